/*
 * Runs the start once as a single Robolectric test and prints a plain-text report in five headed
 * sections: main screen buttons with whether a help dialog shows, routes, parking and horeca
 * markers, actuals with their suppliers, and the files saved under Mastbos beleef. The server is
 * started before anything else and is stopped in the finally block even when a step throws.
 * Nothing is asserted, so the run fails only on an exception.
 */
package zalvono;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import contentserver.ContentServer;
import zalvono.Controller.RoutesController;
import zalvono.Model.Actual;
import zalvono.Model.ActualSupplier;
import zalvono.Model.Route;
import zalvono.View.MainActivity;

/**
 * Starts the app the way a user does, on Robolectric as the device: the content server stand-in, then MainActivity
 * against it. Prints what the main screen shows and what the start loaded and saved. Left out of the test run; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = AppTestSupport.startContentServer();
        try {
            AppTestSupport.freshDevice(server.getPort());
            // freshDevice has to run before MainActivity is set up, as in SettingsTest.
            MainActivity main = Robolectric.setupActivity(MainActivity.class);

            System.out.println("== Main screen ==");
            // Assumes the content view's first child is a ViewGroup whose children are all
            // Buttons; any other view there throws ClassCastException.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                System.out.println("[" + ((Button) buttons.getChildAt(i)).getText() + "]");
            }
            // The most recent dialog Robolectric recorded is reported as the help overlay, and it
            // counts as shown only when it exists and is still showing.
            Dialog help = ShadowDialog.getLatestDialog();
            System.out.println("help overlay: " + (help != null && help.isShowing() ? "shown" : "not shown"));

            // RoutesController comes from getInstance; routes and actuals are read with main as
            // their Context, the markers without one.
            RoutesController routesController = RoutesController.getInstance();
            System.out.println("== Routes ==");
            for (Route route : routesController.getRoutes(main)) {
                System.out.println(route.getName() + ", " + route.getDistance() + " km, colour " + route.getColor()
                        + ", " + route.getAllRouteCategories().size() + " categories");
            }
            System.out.println("== Parkings and horeca ==");
            for (MarkerOptions marker : routesController.getParkingsAndHorecaMarkers()) {
                // A null snippet prints nothing extra: a title X with snippet Y prints "X (Y)",
                // and with no snippet just "X".
                System.out.println(marker.getTitle() + (marker.getSnippet() == null ? "" : " (" + marker.getSnippet() + ")"));
            }
            System.out.println("== Actuals ==");
            for (Actual actual : routesController.getActuals(main)) {
                System.out.println(actual.getTitle());
                for (ActualSupplier supplier : actual.getActualSuppliers()) {
                    System.out.println("  " + supplier.getTitle() + ": " + supplier.getUrl());
                }
            }
            System.out.println("== Saved on the external storage ==");
            Path storage = Environment.getExternalStorageDirectory().toPath();
            // Files.walk throws if the Mastbos beleef folder was never created; try-with-resources
            // closes the stream, and sorting by path keeps the listing stable from run to run,
            // with each path printed relative to the storage root and sized in bytes.
            try (Stream<Path> files = Files.walk(storage.resolve("Mastbos beleef"))) {
                files.filter(Files::isRegularFile).sorted()
                        .forEach(file -> System.out.println(storage.relativize(file) + " (" + file.toFile().length() + " bytes)"));
            }
        } finally {
            server.stop();
        }
    }
}
