/*
 * Lets the user toggle two string preferences, "notifications" and "help", each stored as "on" or
 * "off". It also lists routes that have downloaded information. Each switch is set from its stored
 * value first, and only then gets a listener that writes the new value back on every toggle. The
 * list adapter gets its data from RoutesController at creation time. The options menu opens other
 * screens, and the up button closes this one.
 */
package zalvono.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import zalvono.Controller.DownloadedRoutesAdapter;
import zalvono.Controller.RoutesController;
import zalvono.R;

public class SettingsActivity extends Activity {
	/**
	 * Kept as a field so the switch listeners can write to the same preferences object.
	 */
	private SharedPreferences sharedPrefs;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds back navigation button on supporting APIs
		if(getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled( true );
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Retrieve shared preferences and show help overlay if necessary
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
        // The overlay appears only when the stored value is exactly "on".
        String helpPreference = sharedPrefs.getString("help", null);
        if(helpPreference.equals("on"))
        	showHelpOverlay();

		// Notifications switch listener
		Switch notificationsSwitch = (Switch)findViewById(R.id.notificationsSwitch);

		String notificationsPrefs = sharedPrefs.getString("notifications", null);
		// Any value other than "on" leaves the switch off.
		if(notificationsPrefs.equals("on")) {				
			notificationsSwitch.setChecked(true);
		}else {
			notificationsSwitch.setChecked(false);
		}

		// The listener is attached after setChecked, so setting the initial state does not write
		// the preference back.
		notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {				
					// apply() returns at once and commits the edit in the background.
					sharedPrefs.edit().putString("notifications", "on").apply();
				}else {
					sharedPrefs.edit().putString("notifications", "off").apply();
				}
			}
		});	
		
		// Help overlay switch listener
		Switch helpSwitch = (Switch)findViewById(R.id.helpSwitch);

		// Changing this switch affects the overlays only when a screen is next created, since each
		// reads "help" in onCreate.
		String helpPrefs = sharedPrefs.getString("help", null);
		if(helpPrefs.equals("on")) {				
			helpSwitch.setChecked(true);
		}else {
			helpSwitch.setChecked(false);
		}

		helpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {				
					sharedPrefs.edit().putString("help", "on").apply();
				}else {
					sharedPrefs.edit().putString("help", "off").apply();
				}
			}
		});	
		
		// Create custom list adapter for downloaded routes from preferences
		ListView downloadedRoutesListView = (ListView)findViewById(R.id.downloadedRoutesListView);
		// The route list is fetched once here, and onResume does not refresh it.
		DownloadedRoutesAdapter downloadedRoutesAdapter= new DownloadedRoutesAdapter(this,
				RoutesController.getInstance().getRoutesWithDownloadedInformationFromPreferences(this),
				downloadedRoutesListView);
        downloadedRoutesListView.setAdapter(downloadedRoutesAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    // The up button enabled in onCreate is handled here by closing this screen.
	    case android.R.id.home:
	        finish();
	        return true;
		// Opens the selected activity when an action bar or action item is clicked
		case R.id.menu_actueel:
			Intent actualScreen = new Intent(this, ActualActivity.class);
			startActivity(actualScreen);
			return true;
		case R.id.menu_kaart:
			Intent kaartScreen = new Intent(this, MapsActivity.class);
			startActivity(kaartScreen);
			return true;
		case R.id.menu_routes:
			Intent routesScreen = new Intent(this, RoutesActivity.class);
			startActivity(routesScreen);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Takes a View, the signature Android requires of a click handler declared in a layout, and
	 * opens ColofonActivity.
	 */
	public void openColofonScreen(View view) {
		Intent colofonScreen = new Intent(this, ColofonActivity.class);
		startActivity(colofonScreen);
	}
	
    private void showHelpOverlay() {
    	final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    	dialog.setContentView(R.layout.help_overlay_view);
    	ImageView helpOverlayImageView = (ImageView)dialog.findViewById(R.id.helpOverlayImageView);
    	helpOverlayImageView.setImageResource(R.drawable.settings_screen_help);

    	// Clicking on the help overlay to dismiss it 
    	LinearLayout helpOverlayLayout = (LinearLayout)dialog.findViewById(R.id.helpOverlayLayout);
    	
    	helpOverlayLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
        	}
    	});

    	dialog.show();
	}
	
	/**
	 * Only calls the superclass, so switches and list keep the state they were given in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
