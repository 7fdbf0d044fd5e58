/*
 * Robolectric tests of the settings screen, which is reached from the main screen through the
 * routes screen's menu. Each test starts a content server and passes its port to
 * AppTestSupport.freshDevice before any activity opens, and tearDown stops the server. openRoutes
 * must run before openSettings, because openSettings clicks the menu on routes and allPois reads
 * preferences through main. The helpers read the downloaded-routes list and tap its delete buttons
 * by asking the adapter for row views. The assertions check switches, shared preferences, files
 * saved under Information, the chosen route and the colofon web view.
 */
package zalvono;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import zalvono.View.ColofonActivity;
import zalvono.View.MainActivity;
import zalvono.View.RoutesActivity;
import zalvono.View.SettingsActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ContentServer server;
    /**
     * main and routes are set only by openRoutes and stay null until it runs; allPois and the
     * preference reads use main as their Context.
     */
    private MainActivity main;
    private RoutesActivity routes;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startContentServer();
        // The server has to be started first, since the device is prepared with the port it
        // actually bound.
        AppTestSupport.freshDevice(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openRoutes() {
        main = Robolectric.setupActivity(MainActivity.class);
        // AppTestSupport.tap is given RoutesActivity.class, and its result is kept as routes for
        // the menu clicks that follow.
        routes = AppTestSupport.tap(main, R.id.routesButton, RoutesActivity.class);
    }

    /**
     * Needs routes from openRoutes: it clicks the settings menu item there and follows on to the
     * SettingsActivity that opens.
     */
    private SettingsActivity openSettings() {
        shadowOf(routes).clickMenuItem(R.id.menu_instellingen);
        return AppTestSupport.follow(routes, SettingsActivity.class);
    }

    /**
     * Each row comes from the adapter's getView with no convertView, so names are read from fresh
     * views and not from what the ListView has laid out; an empty adapter gives an empty list.
     */
    private static List<String> downloadedRoutes(SettingsActivity settings) {
        ListView list = settings.findViewById(R.id.downloadedRoutesListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.downloadedRouteName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the delete button on a freshly built row view at the given position; the caller then
     * answers the dialog that follows with AppTestSupport.answer.
     */
    private static void tapDelete(SettingsActivity settings, int position) {
        ListView list = settings.findViewById(R.id.downloadedRoutesListView);
        list.getAdapter().getView(position, null, list).findViewById(R.id.deleteDownloadedRouteButton).performClick();
    }

    private String allPois() {
        // Null when allpois was never written; the tests compare it as a JSON string, "{}" once
        // nothing is downloaded.
        return PreferenceManager.getDefaultSharedPreferences(main).getString("allpois", null);
    }

    @Test
    public void theSwitchesChangeTheNotificationAndHelpSettings() {
        openRoutes();
        SettingsActivity settings = openSettings();
        Switch notifications = settings.findViewById(R.id.notificationsSwitch);
        Switch help = settings.findViewById(R.id.helpSwitch);
        // On a fresh device both switches start checked.
        assertTrue(notifications.isChecked() && help.isChecked());

        notifications.performClick();
        help.performClick();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("off", preferences.getString("notifications", null));
        assertEquals("off", preferences.getString("help", null));
        // Counts the dialogs shown so far, so the test can check that going back to the routes
        // screen with help switched off shows no further dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(settings).clickMenuItem(R.id.menu_routes);
        AppTestSupport.follow(settings, RoutesActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deletingARouteKeepsTheInformationThatAnotherDownloadedRouteUses() throws Exception {
        openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        // Route 0 is downloaded through category 0 and route 1 through category 1; the list then
        // shows Boswandeling and Kunstroute in that order.
        AppTestSupport.downloadCategory(routes, 0, 0);
        AppTestSupport.tapRouteButton(routes, 1);
        AppTestSupport.downloadCategory(routes, 1, 1);
        SettingsActivity settings = openSettings();
        assertEquals(asList("Boswandeling", "Kunstroute"), downloadedRoutes(settings));

        tapDelete(settings, 0);
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        // The test polls until this exact alert text appears, so the confirmation message in the
        // app and here must match word for word.
        AppTestSupport.waitUntil(() -> "De informatie van deze route is van het apparaat verwijderd!".equals(AppTestSupport.latestAlertMessage()));

        assertEquals(asList("Kunstroute"), downloadedRoutes(settings));
        assertTrue(allPois().startsWith("{\"2\":"));
        // Information/100 and 110 belong only to the deleted route and are gone, while 101 and 200
        // remain because Kunstroute still uses them; allpois keeps only the key 2.
        assertFalse(AppTestSupport.saved("Information/100").exists() || AppTestSupport.saved("Information/110").exists());
        assertTrue(AppTestSupport.saved("Information/101").exists() && AppTestSupport.saved("Information/200").exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("chosenroute", "").contains("\"name\":\"Kunstroute\""));
    }

    @Test
    public void deletingTheChosenRouteAfterJaClearsItAndNeeChangesNothing() throws Exception {
        openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        AppTestSupport.downloadCategory(routes, 0, 0);
        SettingsActivity settings = openSettings();
        // Snapshot after the download, compared after the delete is cancelled.
        String downloaded = allPois();

        tapDelete(settings, 0);
        AppTestSupport.answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative button must leave both allpois and Information/100 as they were.
        assertEquals(downloaded, allPois());
        assertTrue(AppTestSupport.saved("Information/100").exists());

        tapDelete(settings, 0);
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer empties the list; allpois then becomes the empty object and
        // chosenroute the empty string, not null.
        AppTestSupport.waitUntil(() -> downloadedRoutes(settings).isEmpty());
        assertEquals("{}", allPois());
        assertFalse(AppTestSupport.saved("Information/100").exists());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("chosenroute", null));
    }

    @Test
    public void theColofonShowsItsSavedPage() {
        openRoutes();
        SettingsActivity settings = openSettings();
        ColofonActivity colofon = AppTestSupport.tap(settings, R.id.colofonButton, ColofonActivity.class);

        WebView page = colofon.findViewById(R.id.colofonWebView);
        assertEquals("file:///" + AppTestSupport.saved("Colofon/colofon.html"),
                shadowOf(page).getLastLoadedUrl());
        // Pages loaded from file URLs must get neither file-origin nor universal access.
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs() || page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void withoutASavedColofonItSaysSo() throws Exception {
        // The app is pointed at a closed port before the main screen opens, so no colofon is saved
        // and the missing-colofon alert is checked.
        AppTestSupport.pointServerAt(AppTestSupport.closedPort());
        openRoutes();
        SettingsActivity settings = openSettings();
        AppTestSupport.tap(settings, R.id.colofonButton, ColofonActivity.class);
        assertEquals("Er is geen colofon gevonden.", AppTestSupport.latestAlertMessage());
    }
}
