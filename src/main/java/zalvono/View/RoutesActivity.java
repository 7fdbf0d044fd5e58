/*
 * Shows the stored routes in an expandable list and offers a menu that opens the other screens.
 * onCreate and onResume each ask RoutesController for the routes. When it returns null or an empty
 * list, a dialog that cannot be cancelled is shown, and its only button closes the activity.
 * Otherwise a new RoutesExpandableListAdapter is built on the list view. When the "help"
 * preference is "on", onCreate also shows a full-screen image overlay that is dismissed by a tap.
 */
package zalvono.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalvono.Controller.RoutesController;
import zalvono.Controller.RoutesExpandableListAdapter;
import zalvono.R;

public class RoutesActivity extends Activity {
	/**
	 * Assigned only when routes exist, so it stays null while the no-routes dialog is shown.
	 */
	ExpandableListView routesExpandableListView;
	RoutesExpandableListAdapter routesExpandableListViewAdapter;
	/**
	 * Kept so showNoRoutesDialog can tell whether its own dialog is already on screen.
	 */
	private AlertDialog noRoutesAlertDialog;
	
	/**
	 * Suppresses the lint warning for getActionBar, which older API levels lack.
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds back navigation button on supporting APIs
		if(getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled( true );
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);
        
        // Shows help overlay if necessary
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the exact value "on" shows the overlay, and any other stored value skips it.
        String helpPreference = sharedPreferences.getString("help", null);
        if(helpPreference.equals("on"))
        	showHelpOverlay();
        
        // getRoutes is called with this activity as context, up to twice. Null and empty both lead
        // to the dialog, and the list setup is then skipped.
        if(RoutesController.getInstance().getRoutes(this) == null || RoutesController.getInstance().getRoutes(this).isEmpty()) {
        	showNoRoutesDialog();
        }else {
        	// Instantiates list view and adapter
	        routesExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	        routesExpandableListView.setDividerHeight(2);
	        // Removes the default expand arrow from group rows.
	        routesExpandableListView.setGroupIndicator(null);
	        routesExpandableListView.setClickable(false);
	        // The adapter gets both the activity and the list view it is attached to.
	        routesExpandableListViewAdapter = new RoutesExpandableListAdapter(this, routesExpandableListView);
	        routesExpandableListView.setAdapter(routesExpandableListViewAdapter);
        }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Opens the selected activity when an action bar or action item is clicked
		switch (item.getItemId()) {
		case R.id.menu_kaart:
			Intent kaartScreen = new Intent(this, MapsActivity.class);
			startActivity(kaartScreen);
			return true;
		case R.id.menu_instellingen:
			Intent settingsScreen = new Intent(this, SettingsActivity.class);
			startActivity(settingsScreen);
			return true;
		case R.id.menu_actueel:
			Intent actualScreen = new Intent(this, ActualActivity.class);
			startActivity(actualScreen);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first launch the adapter is built a
		// second time. Each resume replaces it with a fresh one so the list matches the
		// controller's current routes.
		if(RoutesController.getInstance().getRoutes(this) == null || RoutesController.getInstance().getRoutes(this).isEmpty()) {
			showNoRoutesDialog();
		}else {
			// Update list with possible new routes
			routesExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	        routesExpandableListViewAdapter = new RoutesExpandableListAdapter(this, routesExpandableListView);
	        routesExpandableListView.setAdapter(routesExpandableListViewAdapter);
		}
	}
	
	/**
	 * Builds and shows the modal message, with a button that finishes the activity.
	 */
	private void showNoRoutesDialog() {
		// onResume follows onCreate: the dialog is shown once
		if (noRoutesAlertDialog != null && noRoutesAlertDialog.isShowing())
			return;
		// setCancelable(false) keeps the back key from dismissing the dialog, so the button is the
		// only way out.
		AlertDialog.Builder noRoutesAlertDialogBuilder = new AlertDialog.Builder(this);
		noRoutesAlertDialogBuilder
		.setMessage("Er zijn geen routes gevonden.\nStart de app opnieuw op!")
		.setCancelable(false)
		.setPositiveButton("Terug",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						RoutesActivity.this.finish();
					}
		});
		
		// Show AlertDialog
		noRoutesAlertDialog = noRoutesAlertDialogBuilder.create();
		noRoutesAlertDialog.show();
		// The message view is looked up only after show(), once the dialog's views exist.
		TextView alertDialogMessageTextView = (TextView)noRoutesAlertDialog.findViewById(android.R.id.message);
		alertDialogMessageTextView.setGravity(Gravity.CENTER);
		// The float overload of setTextSize uses scaled pixels, so this is 15sp.
		alertDialogMessageTextView.setTextSize(15);
	}

    /**
     * Opens a translucent full-screen dialog with no title bar that shows this screen's help
     * image.
     */
    private void showHelpOverlay() {
    	final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    	dialog.setContentView(R.layout.help_overlay_view);
    	ImageView helpOverlayImageView = (ImageView)dialog.findViewById(R.id.helpOverlayImageView);
    	helpOverlayImageView.setImageResource(R.drawable.routes_screen_help);

    	// Clicking on the help overlay to dismiss it 
    	LinearLayout helpOverlayLayout = (LinearLayout)dialog.findViewById(R.id.helpOverlayLayout);
    	
    	// The dialog is final so this listener can capture it. A tap anywhere on the layout closes
    	// the overlay.
    	helpOverlayLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
        	}
    	});

    	dialog.show();
	}
}
