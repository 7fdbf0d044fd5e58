/*
 * Robolectric tests of the routes screen and the flows that start from it. Every test runs against
 * a fresh content server and fresh singletons; openRoutes sets up the main screen, which the tests
 * keep for reading settings, and taps through to the routes list. The tests cover listing routes
 * and choosing one by expanding its group, downloading a category's information after a confirm
 * dialog, the two ways that download can fail, rows that the adapter reuses, choosing in a long
 * scrolled list, unticking categories that share points, and the general information screen that
 * leads on to the map.
 */
package zalvono;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import zalvono.Controller.RoutesController;
import zalvono.Model.Category;
import zalvono.Model.PointOfInterest;
import zalvono.Model.Route;
import zalvono.View.GeneralInfoActivity;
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
public class RoutesTest {

    /**
     * May be replaced within a test by a new server on the same port; tearDown stops whichever
     * server the field holds at the end.
     */
    private ContentServer server;
    /**
     * Set by openRoutes and used as the context for reading the shared settings and the chosen
     * route.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startContentServer();
        AppTestSupport.freshDevice(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RoutesActivity openRoutes() {
        main = Robolectric.setupActivity(MainActivity.class);
        return AppTestSupport.tap(main, R.id.routesButton, RoutesActivity.class);
    }

    /**
     * Null when the key is absent, and an empty string once collapsing a route has cleared the
     * choice.
     */
    private String chosenRoute() {
        return PreferenceManager.getDefaultSharedPreferences(main).getString("chosenroute", null);
    }

    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    private static List<Integer> ids(List<PointOfInterest> pois) {
        List<Integer> ids = new ArrayList<>();
        for (PointOfInterest poi : pois) {
            ids.add(poi.getId());
        }
        return ids;
    }

    @Test
    public void listsRoutesAndExpandingChoosesARouteThatCollapsingClears() {
        RoutesActivity routes = openRoutes();
        ExpandableListView list = routes.findViewById(R.id.expandableListView);
        View firstRoute = AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Boswandeling", ((TextView) firstRoute.findViewById(R.id.textViewRouteName)).getText().toString());
        // The row shows the distance with one decimal and km, and the start button takes the
        // route's colour as background.
        assertEquals("5.5 km", ((TextView) firstRoute.findViewById(R.id.textViewRouteDistance)).getText().toString());
        assertEquals(Color.parseColor("#2E7D32"),
                ((ColorDrawable) firstRoute.findViewById(R.id.startRouteButton).getBackground()).getColor());

        // Tapping route 1's button expands it and makes it the chosen route; its category at child
        // position 1 is Kunst.
        AppTestSupport.tapRouteButton(routes, 1);
        assertTrue(list.isGroupExpanded(1));
        assertEquals("Kunstroute", RoutesController.getInstance().getChosenRoute(main).getName());
        assertEquals("Kunst", ((TextView) AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForChild(1, 1))
                .findViewById(R.id.textViewCategoryName)).getText().toString());

        View secondRoute = AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForGroup(1));
        // Clicking the expanded group's row collapses it, which clears the chosen route to an
        // empty string.
        list.performItemClick(secondRoute, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertEquals("", chosenRoute());
    }

    @Test
    public void withoutRoutesTheRoutesScreenSaysSo() throws Exception {
        // With the port closed before the first start no routes load, so the routes screen shows
        // its alert.
        AppTestSupport.pointServerAt(AppTestSupport.closedPort());
        openRoutes();
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("Er zijn geen routes gevonden."));
    }

    @Test
    public void tickingACategoryOfARouteNotOnTheDeviceDownloadsItsInformation() throws Exception {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        // Ticking a category whose information is not saved yet asks before downloading and leaves
        // the box unticked until the download ends.
        AppTestSupport.categoryBox(routes, 0, 0).performClick();
        assertTrue(AppTestSupport.latestAlertMessage().endsWith("Wilt u deze informatie nu downloaden?"));
        assertFalse(AppTestSupport.categoryBox(routes, 0, 0).isChecked());

        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        // The download runs in the background; waitUntil keeps idling the main looper until the
        // box shows ticked.
        AppTestSupport.waitUntil(() -> AppTestSupport.categoryBox(routes, 0, 0).isChecked());

        // The saved page refers to its media by paths inside its own folder and to the shared
        // stylesheet and script two folders up, at the root of the app folder.
        String page = new String(Files.readAllBytes(AppTestSupport.saved("Information/100/index.html").toPath()));
        assertTrue(page.contains("src=\"Image/image.png\"") && page.contains("src=\"Video/video.mp4\"")
                && page.contains("src=\"Audio/audio.mp3\""));
        assertTrue(page.contains("href=\"../../content.css\"") && page.contains("src=\"../../readmore.js\""));
        // Ticking one category saves the media of information 100, 101 and 110 alike.
        for (String information : asList("100", "101", "110")) {
            assertTrue(AppTestSupport.saved("Information/" + information + "/Image/image.png").isFile());
            assertTrue(AppTestSupport.saved("Information/" + information + "/Video/video.mp4").isFile());
            assertTrue(AppTestSupport.saved("Information/" + information + "/Audio/audio.mp3").isFile());
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        // All points are cached as a JSON object keyed by route, and the list under key 1 starts
        // with point 10.
        assertTrue(settings.getString("allpois", "").startsWith("{\"1\":[{\"id\":10,"));
        // Points 10 and 11 hold the ticked category and become the chosen route's points, in that
        // order.
        assertEquals(asList(10, 11), ids(RoutesController.getInstance().getChosenRoute(main).getChosenRoutePointsOfInterest()));
    }

    @Test
    public void downloadingWithTheServerUnreachableSaysSoAndSavesNothing() throws Exception {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        // The server is stopped before the confirm, so the failure alert is already up once answer
        // has idled the looper, with no waiting.
        server.stop();
        AppTestSupport.categoryBox(routes, 0, 0).performClick();
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppTestSupport.latestAlertMessage().startsWith("De server is niet bereikbaar."));
        assertFalse(AppTestSupport.categoryBox(routes, 0, 0).isChecked());
        // A failed download leaves no Information folder and no cached points.
        assertFalse(AppTestSupport.saved("Information").exists());
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("allpois", null));
    }

    @Test
    public void downloadingARouteThatTheServerDoesNotSendSaysSoAndSavesNothing() throws Exception {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        int port = server.getPort();
        server.stop();
        // A server on the same port serving an empty folder answers but sends no content, a
        // different failure from a closed port that ends in the same alert.
        server = new ContentServer(port, Files.createTempDirectory("empty-site"));
        AppTestSupport.categoryBox(routes, 0, 0).performClick();
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        // This failure only shows once the request returns, so the alert is awaited.
        AppTestSupport.waitUntil(() -> AppTestSupport.latestAlertMessage().startsWith("De server is niet bereikbaar."));
        assertFalse(AppTestSupport.categoryBox(routes, 0, 0).isChecked());
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("allpois", null));
    }

    @Test
    public void aRecycledCategoryRowShowsAndChangesOnlyItsOwnCategory() throws Exception {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        AppTestSupport.downloadCategory(routes, 0, 0);
        ExpandableListView list = routes.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View natuurRow = AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForChild(0, 0));
        View geschiedenisRow = AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForChild(0, 1));

        // The Natuur row passed as the reused view for the Geschiedenis position must show
        // Geschiedenis unticked, not keep Natuur's tick.
        View reused = adapter.getChildView(0, 1, false, natuurRow, list);
        assertFalse(((CheckBox) reused.findViewById(R.id.checkBoxCategory)).isChecked());
        // Rebinding the other way round must not fire a check change that alters the chosen
        // categories or points.
        adapter.getChildView(0, 0, false, geschiedenisRow, list);
        Route chosen = RoutesController.getInstance().getChosenRoute(main);
        // Only Natuur stays chosen, with points 10 and 11, so neither rebind changed the route.
        assertEquals(asList("Natuur"), names(chosen.getChosenRouteCategories()));
        assertEquals(asList(10, 11), ids(chosen.getChosenRoutePointsOfInterest()));
    }

    @Test
    public void inALongScrolledListTheTappedRouteIsChosenAndMarked() throws Exception {
        List<Route> manyRoutes = new ArrayList<>();
        for (int id = 1; id <= 12; id++) {
            // Twelve routes with the same two categories and no points are cached before the main
            // screen starts, and with no server reachable this cache is what loads.
            manyRoutes.add(new Route(id, "Route " + id, 1.0, "2e7d32", new ArrayList<>(asList(new Category(1, "Natuur"), new Category(2, "Kunst"))), new ArrayList<>()));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("routes", new Gson().toJson(manyRoutes)).apply();
        AppTestSupport.pointServerAt(AppTestSupport.closedPort());
        RoutesActivity routes = openRoutes();
        ExpandableListView list = routes.findViewById(R.id.expandableListView);

        AppTestSupport.tapRouteButton(routes, 0);
        // setSelection scrolls the list; listRow subtracts the first visible position from the
        // flat position, so tapRouteButton still finds a scrolled row by its group.
        list.setSelection(1);
        AppTestSupport.tapRouteButton(routes, 6);
        list.setSelection(list.getCount() - 1);
        // Group 11 holds Route 12, since the ids start at 1.
        AppTestSupport.tapRouteButton(routes, 11);
        list.setSelection(list.getCount() - 1);

        View lastRoute = AppTestSupport.listRow(list, ExpandableListView.getPackedPositionForGroup(11));
        // The last row, bound again after scrolling, must still show the chosen route's Start
        // label.
        assertEquals("Start", ((Button) lastRoute.findViewById(R.id.startRouteButton)).getText().toString());
        assertEquals("Route 12", RoutesController.getInstance().getChosenRoute(main).getName());
    }

    @Test
    public void untickingACategoryKeepsThePointsThatAnotherChosenCategoryHolds() throws Exception {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        AppTestSupport.downloadCategory(routes, 0, 0);

        // Ticking Geschiedenis adds no new points: 10 and 11 stay, in order.
        AppTestSupport.categoryBox(routes, 0, 1).performClick();
        Route chosen = RoutesController.getInstance().getChosenRoute(main);
        assertEquals(asList(10, 11), ids(chosen.getChosenRoutePointsOfInterest()));

        // Unticking Natuur keeps point 10, which Geschiedenis also holds, and drops point 11.
        AppTestSupport.categoryBox(routes, 0, 0).performClick();
        chosen = RoutesController.getInstance().getChosenRoute(main);
        assertEquals(asList(10), ids(chosen.getChosenRoutePointsOfInterest()));
        assertEquals(asList("Geschiedenis"), names(chosen.getChosenRouteCategories()));

        // Unticking the last chosen category leaves the route with no points.
        AppTestSupport.categoryBox(routes, 0, 1).performClick();
        assertTrue(RoutesController.getInstance().getChosenRoute(main).getChosenRoutePointsOfInterest().isEmpty());
    }

    @Test
    public void startingTheExpandedRouteShowsTheGeneralInformationAndThenTheMap() {
        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        // The second tap on the expanded route's button starts it and opens the general
        // information screen.
        AppTestSupport.tapRouteButton(routes, 0);
        GeneralInfoActivity generalInfo = AppTestSupport.follow(routes, GeneralInfoActivity.class);

        WebView page = generalInfo.findViewById(R.id.generalInformationWebView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The general page is loaded as a file from the app folder on external storage.
        assertEquals("file:///" + AppTestSupport.saved("General information/generalinformation.html"), shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs() || page.getSettings().getAllowUniversalAccessFromFileURLs());
        AppTestSupport.tap(generalInfo, R.id.generalStartRouteButton, MapsActivity.class);
    }

    @Test
    public void generalInformationSaysSoWithoutAChosenRouteOrASavedPage() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Opened straight after the main screen, with no route expanded, the general information
        // screen has no chosen route and alerts.
        Robolectric.setupActivity(GeneralInfoActivity.class);
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("Geen gekozen route gevonden."));

        RoutesActivity routes = openRoutes();
        AppTestSupport.tapRouteButton(routes, 0);
        // With the saved page deleted, the screen alerts and hides its start button, so the map
        // cannot be reached from it.
        assertTrue(AppTestSupport.saved("General information/generalinformation.html").delete());
        AppTestSupport.tapRouteButton(routes, 0);
        GeneralInfoActivity generalInfo = AppTestSupport.follow(routes, GeneralInfoActivity.class);
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("Geen algemene informatie gevonden."));
        assertEquals(View.GONE, generalInfo.findViewById(R.id.generalStartRouteButton).getVisibility());
    }
}
