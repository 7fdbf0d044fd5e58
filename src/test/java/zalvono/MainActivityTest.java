package zalvono;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalvono.Controller.RoutesController;
import zalvono.View.MainActivity;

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
        assertEquals("on", settings.getString("notifications", null));
        assertEquals("on", settings.getString("help", null));
        assertEquals("", settings.getString("chosenroute", null));
        assertTrue(RoutesController.getInstance().getRoutes(main).isEmpty());
        assertEquals("Routes", ((Button) main.findViewById(R.id.routesButton)).getText().toString());
        assertEquals("Kaart", ((Button) main.findViewById(R.id.mapButton)).getText().toString());
        assertEquals("Actueel", ((Button) main.findViewById(R.id.actualButton)).getText().toString());
    }
}
