/*
 * Shows colofon.html from "Mastbos beleef/Colofon" on external storage in a WebView, or a dialog
 * that closes the screen when the page cannot be read. The check runs in onResume, so a page added
 * or removed while the screen was away is noticed on return. onCreate only sets up the WebView.
 * The options menu opens the routes, map, actuals and settings screens.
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
import android.widget.TextView;

import java.io.File;

import zalvono.R;

public class ColofonActivity extends Activity {

    private WebView colofonWebView;
    private AlertDialog noColofonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colofon);

        colofonWebView = (WebView) findViewById(R.id.colofonWebView);
        colofonWebView.getSettings().setJavaScriptEnabled(true);
        // The page lies on shared storage: its script may not read other files
        colofonWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        colofonWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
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

        // When the page is missing, the WebView is hidden, so a later resume, once the file
        // exists, passes the visibility test below and loads it.
        if (!colofonPageFound()) {
            colofonWebView.setVisibility(View.GONE);
            showNoColofonDialog();
        } else if (colofonWebView.getVisibility() != View.VISIBLE) {
            // Alpha 25 out of 255 gives a white background about 10 percent opaque, so what lies
            // behind the WebView shows through.
            int alpha = 25;
            File colofonDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/Colofon");
            // Builds a file URL from the same directory that colofonPageFound checks, so the
            // existence test and the load point at one file.
            colofonWebView.loadUrl("file:///" + colofonDirectory + "/colofon.html");
            colofonWebView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            colofonWebView.setVisibility(View.VISIBLE);
        }
    }

    // Method returns true if the colofon page is found
    public Boolean colofonPageFound() {
        // Stays false when storage cannot be read, so exists() is only asked when a volume is
        // mounted.
        Boolean colofonPageFound = false;

        if (isSDCardReadable()) {
            File colofonPage = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/Colofon/colofon.html");
            if (colofonPage.exists()) {
                colofonPageFound = true;
            }
        }

        return colofonPageFound;
    }

    // Method returns true if the SDCard is readable
    public boolean isSDCardReadable() {
        String state = Environment.getExternalStorageState();
        // Both a normal and a read-only mount count as readable, since the page is only read.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // Makes and shows Alertdialog
    private void showNoColofonDialog() {
        AlertDialog.Builder noColofonAlertDialogBuilder = new AlertDialog.Builder(this);
        noColofonAlertDialogBuilder
                .setMessage("Er is geen colofon gevonden.")
                .setCancelable(false)
                .setPositiveButton("Terug", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ColofonActivity.this.finish();
                    }
                });
        // The dialog cannot be cancelled, so the button, which finishes this activity, is the only
        // way out. The message view is found after show(), once it exists, and is then centred at
        // 15 sp.
        noColofonDialog = noColofonAlertDialogBuilder.create();
        noColofonDialog.show();
        TextView alertDialogMessageTextView = (TextView) noColofonDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }
}
