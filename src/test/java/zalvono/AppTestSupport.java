package zalvono;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import zalvono.Controller.GeofenceController;
import zalvono.Controller.RoutesController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test and the launcher start from: a device as the app finds it on its first start. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Fresh app singletons, a mounted SD card, and the server setting pointed at the given port on this machine. */
    public static void freshDevice(int serverPort) throws Exception {
        resetSingleton(RoutesController.class, "routesController");
        resetSingleton(GeofenceController.class, "geofenceController");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pointServerAt(serverPort);
    }

    /** Points the server setting at a port; it is read when the app creates its RestController. */
    public static void pointServerAt(int serverPort) {
        System.setProperty("zalvono.server.port", String.valueOf(serverPort));
    }

    public static ContentServer startContentServer() throws IOException {
        return new ContentServer(0, Paths.get("stubs/server/site"));
    }

    /** A port on 127.0.0.1 that nothing listens on: the server is unreachable there. */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Lets background tasks finish and their results reach the main thread, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void resetSingleton(Class<?> singletonClass, String fieldName) throws Exception {
        Field field = singletonClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
