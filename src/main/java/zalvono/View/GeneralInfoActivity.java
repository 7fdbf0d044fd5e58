/*
 * Shows generalinformation.html from "Mastbos beleef/General information" on external storage,
 * with a button that opens the map, but only once RoutesController reports a chosen route. Each
 * onResume first asks for that route, and without one a dialog closes the screen. With a route but
 * no readable page, the WebView and button are hidden and a dialog offers to start the route on
 * the map anyway. The options menu opens the routes, map, actuals and settings screens.
 */
package zalvono.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import zalvono.Controller.RoutesController;
import zalvono.R;

public class GeneralInfoActivity extends Activity {

    /**
     * The button and the WebView are shown and hidden together; both dialogs are kept in fields
     * once created.
     */
    private Button generalStartRouteButton;
    private WebView generalInformationWebView;
    private AlertDialog noRouteChosenDialog;
    private AlertDialog noGeneralInformationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_info);

        generalInformationWebView = (WebView) findViewById(R.id.generalInformationWebView);
        generalInformationWebView.getSettings().setJavaScriptEnabled(true);
        // The page lies on shared storage: its script may not read other files
        generalInformationWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        generalInformationWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        generalStartRouteButton = (Button) findViewById(R.id.generalStartRouteButton);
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
            case R.id.menu_actueel:
                Intent actualScreen = new Intent(this, ActualActivity.class);
                startActivity(actualScreen);
                break;
            case R.id.menu_instellingen:
                Intent settingsScreen = new Intent(this, SettingsActivity.class);
                startActivity(settingsScreen);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so choosing a route elsewhere and returning is noticed; without
        // a route, the WebView and button keep whatever visibility they had.
        if (RoutesController.getInstance().getChosenRoute(this) != null) {
            // Hiding the WebView when the page is missing means a later resume, once the file is
            // there, passes the visibility test below and loads it.
            if (!generalInformationPageFound()) {
                generalInformationWebView.setVisibility(View.GONE);
                generalStartRouteButton.setVisibility(View.GONE);
                showNoGeneralInformationDialog();
            } else if (generalInformationWebView.getVisibility() != View.VISIBLE) {
                // Alpha 25 out of 255 gives a white background about 10 percent opaque.
                int alpha = 25;
                File generalInformationDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/General information");
                // Uses the same directory and file name that generalInformationPageFound checks.
                generalInformationWebView.loadUrl("file:///" + generalInformationDirectory + "/generalinformation.html");
                generalInformationWebView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                generalInformationWebView.setVisibility(View.VISIBLE);
                generalStartRouteButton.setVisibility(View.VISIBLE);
            }
        } else {
            showNoRouteChosenDialog();
        }
    }

    /**
     * Takes a View so it can serve as an onClick handler named in a layout; it opens the map
     * screen without finishing this one, which stays on the back stack.
     */
    public void openMapsScreen(View view) {
        Intent mapsScreen = new Intent(this, MapsActivity.class);
        startActivity(mapsScreen);
    }

    // Method returns true if the general information page is found
    public Boolean generalInformationPageFound() {
        // Stays false unless storage is mounted and the file exists.
        Boolean generalInformationPageFound = false;

        if (isSDCardReadable()) {
            File generalInformationPage = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/General information/generalinformation.html");
            if (generalInformationPage.exists()) {
                generalInformationPageFound = true;
            }
        }

        return generalInformationPageFound;
    }

    // Method returns true if the SD card is readable
    public boolean isSDCardReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable, since the page is only read.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // Makes and shows Alertdialog
    private void showNoRouteChosenDialog() {
        AlertDialog.Builder noRouteChosenAlertDialogBuilder = new AlertDialog.Builder(this);
        // Cannot be cancelled, and its only button finishes the activity, since the screen has
        // nothing to show without a route.
        noRouteChosenAlertDialogBuilder
                .setMessage("Geen gekozen route gevonden.\nKies eerst een route!")
                .setCancelable(false)
                .setPositiveButton("Terug", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GeneralInfoActivity.this.finish();
                    }
                });
        noRouteChosenDialog = noRouteChosenAlertDialogBuilder.create();
        noRouteChosenDialog.show();
        TextView alertDialogMessageTextView = (TextView) noRouteChosenDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }

    // Makes and shows Alertdialog
    private void showNoGeneralInformationDialog() {
        AlertDialog.Builder noGeneralInfoAlertDialogBuilder = new AlertDialog.Builder(this);
        noGeneralInfoAlertDialogBuilder
                .setMessage("Geen algemene informatie gevonden.\nWilt u de route starten?")
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent mapsScreen = new Intent(GeneralInfoActivity.this, MapsActivity.class);
                        startActivity(mapsScreen);
                    }
                })
                .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GeneralInfoActivity.this.finish();
                    }
                });
        noGeneralInformationDialog = noGeneralInfoAlertDialogBuilder.create();
        noGeneralInformationDialog.show();
        // The message view only exists after show(), so it is looked up afterwards to centre it at
        // 15 sp.
        TextView alertDialogMessageTextView = (TextView) noGeneralInformationDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }
}
