package zalvono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import zalvono.Controller.GeofenceController;
import zalvono.Controller.RoutesController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test and the launcher start from: a device as the app finds it on its first start. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Fresh app singletons, a mounted SD card, and the server setting pointed at the given port on this machine. */
    public static void freshDevice(int serverPort) throws Exception {
        // These are static fields that outlive a test; setting them to null keeps routes and
        // geofences from an earlier test out of this one.
        resetSingleton(RoutesController.class, "routesController");
        resetSingleton(GeofenceController.class, "geofenceController");
        // The app saves its pages under external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pointServerAt(serverPort);
    }

    /** Points the server setting at a port; it is read when the app creates its RestController. */
    public static void pointServerAt(int serverPort) {
        System.setProperty("zalvono.server.port", String.valueOf(serverPort));
    }

    public static ContentServer startContentServer() throws IOException {
        // 0 is passed as the port; tests read the real one back with getPort, and RoutesTest
        // reuses it.
        return new ContentServer(0, Paths.get("stubs/server/site"));
    }

    /** A port on 127.0.0.1 that nothing listens on: the server is unreachable there. */
    public static int closedPort() throws IOException {
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves that
        // port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Lets background tasks finish and their results reach the main thread, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, so about 10 seconds of waiting before the assertion fails.
        // Idling the main looper lets posted results run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the last idle, so a result that arrived in the
        // final round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The screen that the last action on a screen started, started in its turn. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Each call consumes one started intent from the shadow's queue, so a second call sees the
        // start after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from that exact intent, so the extras the app put in reach it.
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs work the new screen posted while starting, before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A file or folder that the app saved under its folder on the external storage. */
    public static File saved(String path) {
        // Paths are relative to the app folder; saved("content.css"), for example, is "Mastbos
        // beleef/content.css" on the external storage.
        return new File(Environment.getExternalStorageDirectory(), "Mastbos beleef/" + path);
    }

    /** Taps a button of a screen and follows it to the screen that it starts. */
    public static <T extends Activity> T tap(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return follow(from, screen);
    }

    /** The view that a group or child of an expandable list shows now. */
    public static View listRow(ExpandableListView list, long packedPosition) {
        // Idles first so rows are laid out after an expand, collapse or scroll.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only rows on screen, so the flat position is offset by the first
        // visible one. A row scrolled out of view gives null.
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    /** Taps a route's button in the routes list. */
    public static void tapRouteButton(Activity routes, int group) {
        ExpandableListView list = routes.findViewById(R.id.expandableListView);
        listRow(list, ExpandableListView.getPackedPositionForGroup(group)).findViewById(R.id.startRouteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check box of a category of the expanded route. */
    public static CheckBox categoryBox(Activity routes, int group, int child) {
        ExpandableListView list = routes.findViewById(R.id.expandableListView);
        return listRow(list, ExpandableListView.getPackedPositionForChild(group, child)).findViewById(R.id.checkBoxCategory);
    }

    /** Ticks a category of a route whose information is not on the device yet, and answers "Ja" to download it. */
    public static void downloadCategory(Activity routes, int group, int child) throws InterruptedException {
        categoryBox(routes, group, child).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The download runs in the background, and the box is ticked only once it has finished.
        waitUntil(() -> categoryBox(routes, group, child).isChecked());
    }

    /** Taps a button of the alert dialog on screen. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Works only for static fields, since null is passed as the instance.
     */
    private static void resetSingleton(Class<?> singletonClass, String fieldName) throws Exception {
        Field field = singletonClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
