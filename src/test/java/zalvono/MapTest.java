/*
 * Robolectric tests of the map screen for the first route, reached from the routes screen through
 * the general information screen. setUp starts a content server, opens the routes screen, expands
 * route 0 and downloads its first category, so every test begins with that route chosen and its
 * information saved; tearDown stops the server. The tests check what the map draws, where a tapped
 * info window leads, how line width follows zoom, the GPS prompt, the location listener's lifetime
 * and the notifications near a point. walk plays the device's part of a geofence, and notification
 * reads the one posted under a point's id.
 */
package zalvono;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import zalvono.Controller.GeofenceController;
import zalvono.Model.Geofence;
import zalvono.View.GeneralInfoActivity;
import zalvono.View.InfoActivity;
import zalvono.View.MainActivity;
import zalvono.View.MapsActivity;
import zalvono.View.RoutesActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Started for each test in setUp and stopped in tearDown, so no server outlives its test.
     */
    private ContentServer server;
    private MainActivity main;
    /**
     * Left by setUp with route 0 expanded and its first category downloaded; startRoute taps that
     * route's button again.
     */
    private RoutesActivity routes;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startContentServer();
        AppTestSupport.freshDevice(server.getPort());
        main = Robolectric.setupActivity(MainActivity.class);
        routes = AppTestSupport.tap(main, R.id.routesButton, RoutesActivity.class);
        AppTestSupport.tapRouteButton(routes, 0);
        AppTestSupport.downloadCategory(routes, 0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the chosen route from the routes screen, through its general information, onto the map. */
    private ActivityController<MapsActivity> startRoute() {
        // The route is already expanded by setUp, so this tap starts it and opens the general
        // information screen.
        AppTestSupport.tapRouteButton(routes, 0);
        GeneralInfoActivity generalInfo = AppTestSupport.follow(routes, GeneralInfoActivity.class);
        generalInfo.findViewById(R.id.generalStartRouteButton).performClick();
        Intent mapIntent = shadowOf(generalInfo).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), mapIntent.getComponent().getClassName());
        // Built from the captured intent instead of through follow, so callers get the controller
        // and can drive pause, stop and destroy themselves.
        return Robolectric.buildActivity(MapsActivity.class, mapIntent).setup();
    }

    private static GoogleMap mapOf(MapsActivity maps) {
        return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        // Throws instead of returning null, so a missing marker fails the test at the lookup and
        // not at a later call.
        throw new AssertionError("no marker " + title);
    }

    /** The device's part of a geofence: it sends the geofence's intent when the walker enters or leaves it. */
    private void walk(Marker poiMarker, boolean entering) throws Exception {
        for (Geofence geofence : GeofenceController.getInstance().getGeofencesList()) {
            // A geofence belongs to the marker when their latitudes are exactly equal, and every
            // matching geofence is sent the intent.
            if (geofence.getLatitude() == poiMarker.getPosition().latitude) {
                // The entering flag is filled into the pending intent as the proximity-entering
                // extra of LocationManager, the key a proximity alert uses.
                geofence.getPendingIntent().send(main, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
            }
        }
        // Idling the main looper lets whatever the sent intent triggers run before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int poiId) {
        // The tests look a notification up by the point's id, so a point posts under its own id.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(poiId);
    }

    @Test
    public void theMapDrawsTheChosenRouteItsPointsAndTheParkingsAndHoreca() {
        GoogleMap map = mapOf(startRoute().get());

        // The chosen route gives exactly one polyline of three points, drawn in the route's
        // colour.
        PolylineOptions line = map.getPolylines().get(0);
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, line.getPoints().size());
        assertEquals(Color.parseColor("#2E7D32"), line.getColor());
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getTitle() + ": " + marker.getSnippet());
        }
        // Markers in drawing order: the two points of the downloaded category with its name as
        // snippet, then the parkings, then the horeca; only a horeca with a site has a snippet.
        assertEquals(asList("De Grote Eik: Natuur", "Het Ven: Natuur", "Parkeerplaats Mastbosstraat: null",
                "Parkeerplaats Ulvenhoutselaan: null", "Boshuis: www.example.org/boshuis", "Theeschenkerij: null"), markers);
        // One circle of radius 30 and one geofence per point; the first circle is centred on the
        // first point's marker.
        assertEquals(2, map.getCircles().size());
        assertEquals(30.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(marker(map, "De Grote Eik").getPosition(), map.getCircles().get(0).getCenter());
        assertEquals(2, GeofenceController.getInstance().getGeofencesList().size());
    }

    @Test
    public void tappingAnInfoWindowOpensThePointsInformationOrTheHorecasSite() {
        MapsActivity maps = startRoute().get();
        GoogleMap map = mapOf(maps);

        map.clickInfoWindow(marker(map, "De Grote Eik"));
        Intent information = shadowOf(maps).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), information.getComponent().getClassName());
        assertEquals("10", information.getStringExtra("poiID"));
        assertEquals("De Grote Eik", information.getStringExtra("poiTitle"));

        map.clickInfoWindow(marker(map, "Boshuis"));
        Intent site = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.example.org/boshuis", site.getDataString());
    }

    @Test
    public void zoomingInWidensTheLineAndZoomingOutNarrowsItDownToItsLeastWidth() {
        GoogleMap map = mapOf(startRoute().get());
        LatLng here = new LatLng(51.557, 4.782);
        List<Float> widths = new ArrayList<>();
        // Zoom 16, 10 and 11 give widths 10, 6 and 8, so going from zoom 11 down to 10 narrows the
        // line by 2.
        for (float zoom : new float[]{16, 10, 11}) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(here, zoom));
            widths.add(map.getPolylines().get(0).getWidth());
        }
        assertEquals(asList(10f, 6f, 8f), widths);
    }

    @Test
    public void withoutGpsTheMapAsksToTurnItOn() {
        // GPS is off before the map starts, so the screen opens with the prompt to turn it on.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startRoute();
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("GPS is benodigd"));
    }

    @Test
    public void theMapListensToTheBestEnabledProviderUntilItIsClosed() {
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        ActivityController<MapsActivity> mapScreen = startRoute();
        // Turning GPS and passive off after the start must not unregister the screen while another
        // provider stays enabled.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdateListeners().contains(mapScreen.get()));

        // Destroying the screen removes it as a listener; the next start finds GPS still off and
        // prompts again.
        mapScreen.pause().stop().destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(mapScreen.get()));
        startRoute();
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("GPS is benodigd"));
    }

    @Test
    public void nearAPointTheWalkerIsNotifiedWhileTheMapIsNotInFront() throws Exception {
        ActivityController<MapsActivity> mapScreen = startRoute();
        Marker oak = marker(mapOf(mapScreen.get()), "De Grote Eik");
        // Pausing and stopping puts the map in the background, the only state in which these tests
        // see a notification posted.
        mapScreen.pause().stop();

        walk(oak, true);
        assertTrue(oak.isInfoWindowShown());
        Notification notification = notification(10);
        assertEquals("De Grote Eik", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The notification's content intent may hold several intents; the last one must open the
        // information screen for point 10.
        assertEquals(InfoActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals("10", opens[opens.length - 1].getStringExtra("poiID"));
        // Entering a second point leaves notification 10 still opening point 10, so one point's
        // entry does not overwrite another's.
        walk(marker(mapOf(mapScreen.get()), "Het Ven"), true);
        opens = shadowOf(notification(10).contentIntent).getSavedIntents();
        assertEquals("10", opens[opens.length - 1].getStringExtra("poiID"));

        // Leaving the point closes its info window and cancels its notification.
        walk(oak, false);
        assertFalse(oak.isInfoWindowShown());
        assertNull(notification(10));
    }

    @Test
    public void nearAPointNoNotificationWhileTheMapIsInFrontOrNotificationsAreOff() throws Exception {
        ActivityController<MapsActivity> mapScreen = startRoute();
        Marker oak = marker(mapOf(mapScreen.get()), "De Grote Eik");
        // With the map in front, entering only shows the info window and posts nothing.
        walk(oak, true);
        assertTrue(oak.isInfoWindowShown());
        assertNull(notification(10));

        // With the notifications setting off, even a map in the background posts nothing.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("notifications", "off").apply();
        mapScreen.pause().stop();
        walk(oak, true);
        assertNull(notification(10));
    }

    @Test
    public void thePointsInformationHasATabPerInformationOfAChosenCategory() {
        // Ticking the route's second category as well gives the point's information one tab for
        // each chosen category.
        AppTestSupport.categoryBox(routes, 0, 1).performClick();
        MapsActivity maps = startRoute().get();
        mapOf(maps).clickInfoWindow(marker(mapOf(maps), "De Grote Eik"));
        InfoActivity information = AppTestSupport.follow(maps, InfoActivity.class);

        assertEquals("De Grote Eik", information.getTitle().toString());
        assertEquals(2, information.getActionBar().getTabCount());
        String[] tabs = {"Geschiedenis", "Natuur"};
        // Tab i must show the page of information pages[i]: Geschiedenis is information 101 and
        // Natuur is 100, each loaded from its saved folder.
        String[] pages = {"101", "100"};
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(tabs[tab], information.getActionBar().getTabAt(tab).getText().toString());
            // The pager's fragments are found under the tag android:switcher:<pager
            // id>:<position>, and the WebView is the first child of the fragment's view.
            WebView page = (WebView) ((ViewGroup) information.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView()).getChildAt(0);
            assertEquals("file:///" + AppTestSupport.saved("Information/" + pages[tab] + "/index.html"), shadowOf(page).getLastLoadedUrl());
            // Neither file URL access setting may be on for a page read from external storage.
            assertFalse(page.getSettings().getAllowFileAccessFromFileURLs() || page.getSettings().getAllowUniversalAccessFromFileURLs());
        }
    }

    @Test
    public void informationWithoutAChosenRouteSaysToChooseOne() {
        ((ExpandableListView) routes.findViewById(R.id.expandableListView)).collapseGroup(0);
        // Collapsing the only expanded route cleared the chosen route, so the information screen
        // has none to show and alerts instead.
        Intent intent = new Intent(main, InfoActivity.class).putExtra("poiID", "10").putExtra("poiTitle", "De Grote Eik");
        Robolectric.buildActivity(InfoActivity.class, intent).setup();
        assertTrue(AppTestSupport.latestAlertMessage().endsWith("Kies eerst een route!"));
    }
}
