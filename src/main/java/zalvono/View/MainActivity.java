package zalvono.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import zalvono.Controller.RoutesController;
import zalvono.R;

/**
 * The starting activity of the app. Is responsible for displaying the mainscreen
 * 
 */
public class MainActivity extends Activity {

	/**
	 * Initializes the activity, sets the contentView to the view which contains the main screen. Is called when this
	 * activity is called by another activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (this.getActionBar() != null) {
			this.getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Set the xml which contains the main screen
		setContentView(R.layout.activity_main);

		// Runs after the layout is set and before the help overlay is shown.
		RoutesController.getInstance().startUpApp(this);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs.getString("help", null).equals("on")) {
			showHelpOverlay();
		}
	}

	/**
	 * Method to katch the intent from the routesbutton and to open the routesactivity
	 * 
	 * @param view
	 *            The view which contains the routes button
	 */
	public void openRoutesScreen(View view) {
		Intent routesScreen = new Intent(this, RoutesActivity.class);
		startActivity(routesScreen);
	}

	/**
	 * Method to katch the intent from the mapsbutton and to open the mapsactivity
	 * 
	 * @param view
	 *            The view which contains the maps button
	 */
	public void openMapScreen(View view) {
		Intent mapsScreen = new Intent(this, MapsActivity.class);
		startActivity(mapsScreen);
	}

	/**
	 * Method to katch the intent from the actualbutton and to open the actualactivity
	 * 
	 * @param view
	 *            The view which contains the actual button
	 */
	public void openActualScreen(View view) {
		Intent actualScreen = new Intent(this, ActualActivity.class);
		startActivity(actualScreen);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Unlike the other screens, no image is set on the overlay here, so it shows whatever
	 * help_overlay_view holds. A touch anywhere on the layout dismisses it.
	 */
	private void showHelpOverlay() {
		final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.help_overlay_view);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.helpOverlayLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
