/*
 * Robolectric tests of the main screen's start. setUp points the server setting at a closed port,
 * so by default a start finds no server. The first test checks the default settings, an empty
 * route list and the button labels. The second test starts once against a content server and
 * checks what that start cached in the shared preferences and saved on external storage. It then
 * resets the singletons, points at a closed port again and starts a second time, expecting routes,
 * markers and actuals to be read back from that cache.
 */
package zalvono;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import zalvono.Controller.RoutesController;
import zalvono.Model.Actual;
import zalvono.Model.Route;
import zalvono.View.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice(AppTestSupport.closedPort());
    }

    @Test
    public void startsWithDefaultSettingsAndButtonsWhenServerIsUnreachable() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        // Defaults written on a first start: both switches on and an empty chosen route; the null
        // fallback of getString makes a missing key fail the check.
        assertEquals("on", settings.getString("notifications", null));
        assertEquals("on", settings.getString("help", null));
        assertEquals("", settings.getString("chosenroute", null));
        assertTrue(RoutesController.getInstance().getRoutes(main).isEmpty());
        assertEquals("Routes", ((Button) main.findViewById(R.id.routesButton)).getText().toString());
        assertEquals("Kaart", ((Button) main.findViewById(R.id.mapButton)).getText().toString());
        assertEquals("Actueel", ((Button) main.findViewById(R.id.actualButton)).getText().toString());
    }

    @Test
    public void startCachesTheServerContentAndSavesThePagesThatALaterStartWithoutServerReads() throws Exception {
        ContentServer server = AppTestSupport.startContentServer();
        AppTestSupport.freshDevice(server.getPort());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        server.stop();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        // Each list is cached as JSON text, and a prefix of [{ means a non-empty array of objects.
        for (String cached : asList("routes", "parkings", "horecas", "actuals")) {
            assertTrue(cached, settings.getString(cached, "").startsWith("[{"));
        }
        for (String page : asList("Colofon/colofon.html", "General information/generalinformation.html")) {
            String html = new String(Files.readAllBytes(AppTestSupport.saved(page).toPath()));
            // Each saved page must link the shared stylesheet and script one folder up, where the
            // next loop expects to find them saved.
            assertTrue(page, html.contains("href=\"../content.css\"") && html.contains("src=\"../readmore.js\""));
        }
        for (String file : asList("content.css", "readmore.js", "fonts/agrosans.ttf", "fonts/verdana.ttf")) {
            assertTrue(file, AppTestSupport.saved(file).isFile());
        }

        // Fresh singletons and an unreachable server force this second start to load everything
        // from the cached settings of the first start.
        AppTestSupport.freshDevice(AppTestSupport.closedPort());
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        RoutesController routesController = RoutesController.getInstance();
        List<String> loaded = new ArrayList<>();
        for (Route route : routesController.getRoutes(again)) {
            loaded.add(route.getName());
        }
        for (MarkerOptions marker : routesController.getParkingsAndHorecaMarkers()) {
            loaded.add(marker.getTitle());
        }
        for (Actual actual : routesController.getActuals(again)) {
            loaded.add(actual.getTitle());
        }
        // Expected order follows the three loops above: two routes, then two parkings and two
        // horeca markers, then two actuals.
        assertEquals(asList("Boswandeling", "Kunstroute", "Parkeerplaats Mastbosstraat", "Parkeerplaats Ulvenhoutselaan",
                "Boshuis", "Theeschenkerij", "Zomerfeest in het Mastbos", "Excursie met de boswachter"), loaded);
    }
}
