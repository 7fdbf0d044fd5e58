/*
 * Shows the items from RoutesController.getActuals in an expandable list through
 * ActualsExpandableListAdapter. When that result is null or empty, it shows a dialog instead, and
 * the dialog's only button closes the screen. When the shared preference "help" holds "on", a help
 * image is laid over the screen first. The options menu opens the routes, map and settings
 * screens.
 */
package zalvono.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import zalvono.Controller.ActualsExpandableListAdapter;
import zalvono.Controller.RoutesController;
import zalvono.R;

public class ActualActivity extends Activity {

    ExpandableListView actualsExpandableListView;
    ActualsExpandableListAdapter actualsExpandableListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getActionBar returns null when the theme has no action bar, so the up arrow is only
        // enabled when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actual);

        // Comparing from the literal keeps a missing preference, read as null, from throwing; any
        // value other than "on" skips the overlay.
        if ("on".equals(PreferenceManager.getDefaultSharedPreferences(ActualActivity.this).getString("help", null))) {
            showHelpOverlay();
        }

        // Asks the controller twice, once for null and once for emptiness; the list is only set up
        // when there is at least one item.
        if (RoutesController.getInstance().getActuals(ActualActivity.this) != null && !RoutesController.getInstance().getActuals(ActualActivity.this).isEmpty()) {
            actualsExpandableListView = (ExpandableListView) findViewById(R.id.expandableListViewActualScreen);
            actualsExpandableListView.setDividerHeight(2);
            // Hides the group arrow and turns off clicking on the list view; the adapter gets the
            // list view as well as the activity.
            actualsExpandableListView.setGroupIndicator(null);
            actualsExpandableListView.setClickable(false);
            actualsExpandableListViewAdapter = new ActualsExpandableListAdapter(ActualActivity.this, actualsExpandableListView);
            actualsExpandableListView.setAdapter(actualsExpandableListViewAdapter);
        } else {
            showNoActualsDialog();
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
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_routes:
                Intent routesScreen = new Intent(this, RoutesActivity.class);
                startActivity(routesScreen);
                break;
            case R.id.menu_kaart:
                Intent kaartScreen = new Intent(this, MapsActivity.class);
                startActivity(kaartScreen);
                break;
            case R.id.menu_instellingen:
                Intent settingsScreen = new Intent(this, SettingsActivity.class);
                startActivity(settingsScreen);
                break;
            // Items not handled here, the up arrow among them, go to the base class, and its
            // answer is returned.
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showHelpOverlay() {
        // A translucent dialog with no title covers the screen with the help image; the dialog is
        // final so the click listener can dismiss it.
        final Dialog dialog = new Dialog(ActualActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.help_overlay_view);

        ImageView helpOverlayImageView = (ImageView) dialog.findViewById(R.id.helpOverlayImageView);
        helpOverlayImageView.setImageResource(R.drawable.actuals_screen_help);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.helpOverlayLayout);
        // A tap anywhere on the overlay layout closes it.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showNoActualsDialog() {
        AlertDialog.Builder noActualsAlertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key or a tap outside cannot dismiss it; the only way out is
        // the button, which finishes this activity.
        noActualsAlertDialogBuilder
                .setMessage("Er is geen informatie gevonden.\nStart de app opnieuw op!")
                .setCancelable(false)
                .setPositiveButton("Terug", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActualActivity.this.finish();
                    }
                });
        AlertDialog noActualsAlertDialog = noActualsAlertDialogBuilder.create();
        noActualsAlertDialog.show();
        // The message view exists only after show(), so it is looked up afterwards to centre it
        // and set its size to 15 sp.
        TextView alertDialogMessageTextView = (TextView) noActualsAlertDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }
}
