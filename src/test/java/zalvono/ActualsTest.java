/*
 * Robolectric tests of the actuals screen, opened from the main screen's actual button. One test
 * starts the main screen while a local content server runs, then stops the server in a finally
 * block before any row is read. It checks the group titles, a child link button that starts a view
 * intent, and that expanding one group collapses the other. The other test points the server
 * setting at a closed port and expects the alert saying no information was found.
 */
package zalvono;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;
import zalvono.View.ActualActivity;
import zalvono.View.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActualsTest {

    /**
     * Sets up the main screen and taps its actual button; tap asserts that the started intent
     * targets ActualActivity and then builds that screen from it.
     */
    private static ActualActivity openActuals() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        return AppTestSupport.tap(main, R.id.actualButton, ActualActivity.class);
    }

    private static View row(ExpandableListView list, long packedPosition) {
        return AppTestSupport.listRow(list, packedPosition);
    }

    @Test
    public void actualsListTheirSuppliersWhoseButtonsOpenTheirSites() throws Exception {
        ContentServer server = AppTestSupport.startContentServer();
        AppTestSupport.freshDevice(server.getPort());
        ActualActivity actuals;
        try {
            actuals = openActuals();
        } finally {
            // Stopped in finally so that a failing start never leaves the server's port bound; the
            // list checks below run with no server at all.
            server.stop();
        }
        ExpandableListView list = actuals.findViewById(R.id.expandableListViewActualScreen);
        assertEquals("Zomerfeest in het Mastbos", ((TextView) row(list, ExpandableListView.getPackedPositionForGroup(0))
                .findViewById(R.id.actualTextViewGroupName)).getText().toString());

        // Tapping the group's fake button expands group 0, so its child at position 1 has a row
        // and can be fetched as the tickets button.
        row(list, ExpandableListView.getPackedPositionForGroup(0)).findViewById(R.id.actualFakeButton).performClick();
        Button tickets = (Button) row(list, ExpandableListView.getPackedPositionForChild(0, 1));
        assertEquals("Kaartjes", tickets.getText().toString());
        tickets.performClick();
        Intent site = shadowOf(actuals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.example.org/kaartjes", site.getDataString());

        // Expanding group 1 must close group 0, so only one actual is open at a time.
        row(list, ExpandableListView.getPackedPositionForGroup(1)).findViewById(R.id.actualFakeButton).performClick();
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void withoutActualsTheScreenSaysSo() throws Exception {
        AppTestSupport.freshDevice(AppTestSupport.closedPort());
        openActuals();
        assertTrue(AppTestSupport.latestAlertMessage().startsWith("Er is geen informatie gevonden."));
    }
}
