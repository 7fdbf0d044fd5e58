/*
 * Fetches tour data from a REST server and copies its HTML content onto external storage so it can
 * be viewed offline. The constructor opens a socket to the server once and stores whether that
 * worked in a flag. Every request method checks that flag before it starts a background task. The
 * list, colofon and general information requests wait for their task with execute().get() and then
 * return or leave behind what the task wrote into the outer fields. The route download runs
 * asynchronously behind a progress dialog and reports back through a callback. Downloaded pages
 * have their server-absolute links rewritten to relative paths that match the folder layout
 * written under "Mastbos beleef".
 */
package zalvono.Controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import zalvono.Model.Actual;
import zalvono.Model.ActualSupplier;
import zalvono.Model.Category;
import zalvono.Model.Horeca;
import zalvono.Model.Information;
import zalvono.Model.Parking;
import zalvono.Model.PointOfInterest;
import zalvono.Model.Route;
import zalvono.Model.RouteCoordinate;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tasks write into the outer fields instead of returning values. A result field can therefore
 * be read only after its task has finished. The blocking get() calls ensure this for every request
 * except the route download, which hands its result on through a callback instead.
 */
public class RestController {
    /**
     * Reads the host from a JVM system property and falls back to the literal when the property is
     * unset. The same host serves both the socket probe and every URL built below.
     */
    private final String serverHost = System.getProperty("zalvono.server.host", "203.0.113.10");
    /**
     * Integer.getInteger gives 80 when the property is missing or cannot be parsed as an integer.
     */
    private final int serverPort = Integer.getInteger("zalvono.server.port", 80);
    private final String serverUrl = "http://" + serverHost + ":" + serverPort;
    /**
     * API base that each task appends its path to; "routes" gives ".../api/routes" and route id 5
     * gives ".../api/route/5".
     */
    public final String requestUrl = serverUrl + "/api/";
    /**
     * Shared by all tasks: each task overwrites it just before building its URL, so its value is
     * only meaningful inside the task that set it.
     */
    private String path = "";
    /**
     * Each list field is replaced by a fresh empty list at the start of its request and then
     * filled by the task on the background thread.
     */
    private List<Route> routes;
    private List<Parking> parkings;
    private List<Horeca> horecas;
    private List<Actual> actuals;
    /**
     * Set to an empty list before a route download. Set to null when that download hits a network
     * or JSON error. Otherwise filled with one entry per point of interest.
     */
    private List<PointOfInterest> poisForRoute;
    /**
     * Written by every reachability probe; stays false until a probe manages to connect.
     */
    private boolean serverIsReachable = false;
    /**
     * Route id that the route-information task reads when it builds "route/<id>";
     * requestAllInformationForRoute sets it before the task starts.
     */
    int routeIdForDownload = 0;
    /**
     * Context used to show the progress dialog of the route download; it is set per download call.
     */
    private Context routeInformationDownloadContext;

    /**
     * Probes the server once so the request methods know whether to contact it. get() blocks the
     * constructing thread until the connect attempt succeeds or gives up after 2 seconds.
     */
    public RestController() {
        AsyncGetServerReachabilityTask serverReachabilityTask =  new AsyncGetServerReachabilityTask();
        try {
            serverReachabilityTask.execute().get();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the flag keeps whatever the probe has written so far, or
            // false if it has written nothing.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list on every call. The list stays empty when the last probe failed, when the
     * reply is the text "null", or when the HTTP call throws. get() makes the return wait until
     * the task has filled the field.
     */
    public List<Route> requestAllRoutes() {
        // Assigned before the task starts because the task's parser appends straight into this
        // field.
        routes = new ArrayList<Route>();
        if (serverIsReachable) {
            // A new task object is created per call, since an AsyncTask instance can be executed
            // only once.
            AsyncGetRoutesTask asyncGetRoutesTask = new AsyncGetRoutesTask();
            try {
                // A NumberFormatException from the parser is not a JSONException. It leaves
                // doInBackground and arrives here wrapped in an ExecutionException, which is
                // printed. Entries parsed before it stay in the returned list.
                asyncGetRoutesTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return routes;
    }

    /**
     * Same flow as requestAllRoutes against the "parking" path; returns an empty list when the
     * server is unreachable or the call fails.
     */
    public List<Parking> requestAllParkings() {
        parkings = new ArrayList<Parking>();
        if (serverIsReachable) {
            AsyncGetParkingsTask asyncGetParkingsTask = new AsyncGetParkingsTask();
            try {
                asyncGetParkingsTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return parkings;
    }

    /**
     * Same flow against the "horeca" path; each entry also carries a url taken from the reply.
     */
    public List<Horeca> requestAllHorecas() {
        horecas = new ArrayList<Horeca>();
        if (serverIsReachable) {
            AsyncGetHorecasTask asyncGetHorecasTask = new AsyncGetHorecasTask();
            try {
                asyncGetHorecasTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return horecas;
    }

    /**
     * Same flow against the "actual" path; each entry carries its own nested supplier list.
     */
    public List<Actual> requestAllActuals() {
        actuals = new ArrayList<Actual>();
        if (serverIsReachable) {
            AsyncGetActualsTask asyncGetActualsTask = new AsyncGetActualsTask();
            try {
                asyncGetActualsTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return actuals;
    }

    /**
     * Downloads the colofon page together with the shared stylesheet, script and fonts. The files
     * on external storage are the only result. Does nothing when the last probe failed.
     */
    public void requestColofon() {
        if (serverIsReachable) {
            AsyncGetColofonTask asyncGetColofonTask = new AsyncGetColofonTask();
            try {
                asyncGetColofonTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as requestColofon, but for the general information page and its folder.
     */
    public void requestGeneralInformation() {
        if (serverIsReachable) {
            AsyncGetGeneralInformationTask asyncGetGeneralInformationTask = new AsyncGetGeneralInformationTask();
            try {
                asyncGetGeneralInformationTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a download of all points of interest and their content for one route and returns
     * before it finishes. The result reaches the route singleton through the callback on the UI
     * thread. Unlike the list requests, it probes the server again first, so a change in
     * reachability since construction is noticed.
     */
    public void requestAllInformationForRoute(final int routeidfordownload, final Context routeInformationDownloadContext) {
        // Stored in fields because the task's onPreExecute and URL building read them from the
        // outer instance rather than from parameters.
        this.routeInformationDownloadContext = routeInformationDownloadContext;
        this.routeIdForDownload = routeidfordownload;
        // Starts empty so that a reply with zero points leaves an empty list rather than the
        // previous route's points.
        poisForRoute = new ArrayList<PointOfInterest>();

        // A new probe task is needed because the one run in the constructor cannot be executed a
        // second time.
        AsyncGetServerReachabilityTask serverReachabilityTask =  new AsyncGetServerReachabilityTask();
        try {
            // Blocks until the new probe has set serverIsReachable, so the check below sees the
            // fresh result.
            serverReachabilityTask.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (serverIsReachable) {
            // The callback closes over this method's final parameters, which shadow the field
            // names. It therefore uses the id and context passed to this particular call.
            AsyncGetRouteInformationTask asyncGetRouteInformationTask = new AsyncGetRouteInformationTask(new AsyncTaskCallBack() {
                @Override
                public void finishedCallBack() {
                    //No points of interest came from the server: nothing is saved, and the user is told
                    if (poisForRoute == null) {
                        showServerNotAvailableDialog(routeInformationDownloadContext);
                    }
                    // Runs once the task has finished, with the list as the task left it: filled,
                    // empty, or null after an error. The route id and context from this call go
                    // along with it.
                    RoutesController.getInstance().saveAllPointsOfInterestForRoute(poisForRoute, routeidfordownload, routeInformationDownloadContext);
                }
            });
            // Runs without get(), so this method returns at once. onPreExecute and onPostExecute
            // run on the UI thread around the background work.
            asyncGetRouteInformationTask.execute();
        }
        else {
            // Reached when the fresh probe failed; no task runs and the singleton is not called.
            showServerNotAvailableDialog(routeInformationDownloadContext);
        }
    }

    /**
     * Shows a dialog telling the user that the server is not reachable
     *
     * @param activityContext The context where the dialog needs to be created
     */
    private void showServerNotAvailableDialog(Context activityContext) {
        final AlertDialog.Builder serverNotAvailableDialogBuilder = new AlertDialog.Builder(activityContext);
        // Set non-cancelable, so the back key does not close it; only the button dismisses it.
        serverNotAvailableDialogBuilder.setMessage("De server is niet bereikbaar.\nControleer uw internet verbinding of probeer het later opnieuw!")
                .setCancelable(false)
                .setPositiveButton("Terug",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        final AlertDialog serverNotAvailableDialog = serverNotAvailableDialogBuilder.create();
        // show() comes before findViewById because the dialog builds its message view when it is
        // first shown; looking it up earlier finds nothing.
        serverNotAvailableDialog.show();
        TextView alertDialogMessageTextView = (TextView)serverNotAvailableDialog.findViewById(android.R.id.message);
        // Centres the message text. setTextSize(float) takes scaled pixels, so the value 15
        // follows the user's font scale setting.
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }

    /**
     * Returns true if the external storage is mounted, otherwise false
     */
    public boolean isSDCardWritable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so gives false, which makes the
        // storage writes below skip entirely.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * One-method hook that the route download calls from onPostExecute, so its body runs on the UI
     * thread after the background work, whatever the outcome.
     */
    public interface AsyncTaskCallBack {
        void finishedCallBack();
    }

    /**
     * Tests only whether a TCP connection to the host and port can be opened; no HTTP request is
     * sent. The String parameters are ignored.
     */
    private class AsyncGetServerReachabilityTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsGetServerReachTask";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // A separate unconnected socket is created so that connect can be given a timeout.
                final Socket socket = new Socket();
                final SocketAddress socketAddress = new InetSocketAddress(serverHost, serverPort);
                // Waits at most 2000 ms. A refused connection, an unknown host or a timeout each
                // raise an IOException.
                socket.connect(socketAddress, 2000);
                // Closed right away, because the connection only serves as a probe.
                socket.close();
                serverIsReachable = true;
            } catch (IOException e) {
                // This also clears the flag after an earlier successful probe, so later requests
                // treat the server as down.
                serverIsReachable = false;
            }
            return null;
        }
    }

    /**
     * Fetches the route list on AsyncTask's background executor; the String parameters are not
     * used.
     */
    private class AsyncGetRoutesTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetRoutesTask";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            getAllRoutesJson();
            return null;
        }

        public void getAllRoutesJson() {
            // Sets the shared path before the URL is built, giving ".../api/routes".
            path = "routes";
            HttpClient client = new DefaultHttpClient();
            HttpGet get;
            try {
                get = new HttpGet(requestUrl + path);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as text for 2xx replies. For status 300
                // and above it throws HttpResponseException, a ClientProtocolException, which
                // leaves the list empty.
                String result = client.execute(get, responseHandler);
                // The server may answer with the literal text "null" instead of an array. The
                // comparison is exact, so any other body goes to the parser.
                if (!result.equals("null"))
                    parseRoutesJson(result);
                else {
                    // Replacing the list gives the same empty result the caller started with.
                    routes = new ArrayList<Route>();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void parseRoutesJson(String routesJsonString) {
            try {
                // The body must be a JSON array at the top level; anything else throws a
                // JSONException at once and leaves the list empty.
                final JSONArray routesJson = new JSONArray(routesJsonString);
                for (int rj = 0; rj < routesJson.length(); rj++) {
                    final JSONObject routeJson = routesJson.getJSONObject(rj);
                    // Numeric fields are read with getString and then parsed. A non-numeric value
                    // throws NumberFormatException, which the JSONException catch below does not
                    // handle.
                    final int routeId = Integer.parseInt(routeJson.getString("id"));
                    final String routeName = routeJson.getString("name");
                    final double routeDistance = Double.parseDouble(routeJson.getString("distance"));
                    final String routeColor = routeJson.getString("color");
                    // The coordinates field is read as a string and reparsed as an array. The
                    // length check only skips the loop, so a route without coordinates still gets
                    // an empty list.
                    final JSONArray routeCoordinatesJson = new JSONArray(routeJson.getString("coordinates"));
                    final List<RouteCoordinate> routeCoordinates = new ArrayList<RouteCoordinate>();
                    if (routeCoordinatesJson.length() != 0) {
                        for (int rcoj = 0; rcoj < routeCoordinatesJson.length(); rcoj++) {
                            final JSONObject coordinateJson = routeCoordinatesJson.getJSONObject(rcoj);
                            final int coordinateId = Integer.parseInt(coordinateJson.getString("id"));
                            final float coordinateLat = Float.parseFloat(coordinateJson.getString("latitude"));
                            final float coordinateLon = Float.parseFloat(coordinateJson.getString("longitude"));
                            // The order value is stored with each coordinate. The list keeps the
                            // array order of the reply and is not sorted here.
                            final int coordinateOrder = Integer.parseInt(coordinateJson.getString("order"));
                            routeCoordinates.add(new RouteCoordinate(coordinateId, coordinateLat, coordinateLon, coordinateOrder));
                        }
                    }
                    // Categories follow the same pattern as coordinates: read as a string,
                    // reparsed as an array, one Category per element.
                    final JSONArray routeCategoriesJson = new JSONArray(routeJson.getString("categories"));
                    final List<Category> routeCategories = new ArrayList<Category>();
                    if (routeCategoriesJson.length() != 0) {
                        for (int rcaj = 0; rcaj < routeCategoriesJson.length(); rcaj++) {
                            final JSONObject categorieJson = routeCategoriesJson.getJSONObject(rcaj);
                            final int categorieId = Integer.parseInt(categorieJson.getString("id"));
                            final String categorieName = categorieJson.getString("name");
                            routeCategories.add(new Category(categorieId, categorieName));
                        }
                    }
                    // A route is appended only after all its coordinates and categories have
                    // parsed. A JSONException in route n leaves routes 0 to n-1 in the list.
                    routes.add(new Route(routeId, routeName, routeDistance, routeColor, routeCategories, routeCoordinates));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches parkings from ".../api/parking" into the parkings field, with the same "null" and
     * error handling as the route task.
     */
    private class AsyncGetParkingsTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetParkingsTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            getAllParkingsJson();
            return null;
        }

        public void getAllParkingsJson() {
            path = "parking";
            HttpClient client = new DefaultHttpClient();
            HttpGet get;
            try {
                get = new HttpGet(requestUrl + path);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String result = client.execute(get, responseHandler);
                // A reply of exactly "null" yields an empty list; any other body is parsed as an
                // array.
                if (!result.equals("null"))
                    parseParkingsJson(result);
                else {
                    parkings = new ArrayList<Parking>();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void parseParkingsJson(String parkingsJsonString) {
            try {
                // Each element yields one Parking from its id, name, latitude and longitude.
                // Coordinates are parsed as float, which keeps about seven significant digits.
                final JSONArray parkingsJson = new JSONArray(parkingsJsonString);
                for (int pj = 0; pj < parkingsJson.length(); pj++) {
                    final JSONObject parkingJson = parkingsJson.getJSONObject(pj);
                    final int parkingId = Integer.parseInt(parkingJson.getString("id"));
                    final String parkingName = parkingJson.getString("name");
                    final float parkingLat = Float.parseFloat(parkingJson.getString("latitude"));
                    final float parkingLon = Float.parseFloat(parkingJson.getString("longitude"));
                    parkings.add(new Parking(parkingId, parkingName, parkingLat, parkingLon));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches horeca entries from ".../api/horeca" into the horecas field.
     */
    private class AsyncGetHorecasTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetHorecasTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            getAllHorecasJson();
            return null;
        }

        public void getAllHorecasJson() {
            path = "horeca";
            HttpClient client = new DefaultHttpClient();
            HttpGet get;
            try {
                get = new HttpGet(requestUrl + path);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String result = client.execute(get, responseHandler);
                if (!result.equals("null"))
                    parseHorecasJson(result);
                else {
                    horecas = new ArrayList<Horeca>();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void parseHorecasJson(String horecasJsonString) {
            try {
                // Same parsing as parkings plus a url string. A missing url key throws a
                // JSONException and stops the loop at that entry, keeping the ones before it.
                final JSONArray horecasJson = new JSONArray(horecasJsonString);
                for (int hj = 0; hj < horecasJson.length(); hj++) {
                    final JSONObject horecaJson = horecasJson.getJSONObject(hj);
                    final int horecaId = Integer.parseInt(horecaJson.getString("id"));
                    final String horecaName = horecaJson.getString("name");
                    final float horecaLat = Float.parseFloat(horecaJson.getString("latitude"));
                    final float horecaLon = Float.parseFloat(horecaJson.getString("longitude"));
                    final String horecaUrl = horecaJson.getString("url");
                    horecas.add(new Horeca(horecaId, horecaName, horecaLat, horecaLon, horecaUrl));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches actuals from ".../api/actual" into the actuals field.
     */
    private class AsyncGetActualsTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetActualsTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            getAllActualsJson();
            return null;
        }

        public void getAllActualsJson() {
            path = "actual";
            HttpClient client = new DefaultHttpClient();
            HttpGet get;
            try {
                get = new HttpGet(requestUrl + path);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String result = client.execute(get, responseHandler);
                if (!result.equals("null"))
                    parseActualsJson(result);
                else {
                    actuals = new ArrayList<Actual>();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void parseActualsJson(String actualsJsonString) {
            try {
                // Each actual holds its title and the suppliers read from its offerItems field. An
                // actual with no offer items is still added, with an empty supplier list.
                final JSONArray actualsJson = new JSONArray(actualsJsonString);
                for (int hj = 0; hj < actualsJson.length(); hj++) {
                    final JSONObject actualJson = actualsJson.getJSONObject(hj);
                    final int actualId = Integer.parseInt(actualJson.getString("id"));
                    final String actualTitle = actualJson.getString("title");
                    // offerItems is read as a string and reparsed as an array. Every supplier
                    // needs an id, a title and a url, or the JSONException ends the whole parse.
                    final JSONArray actualSuppliersJson = new JSONArray(actualJson.getString("offerItems"));
                    final List<ActualSupplier> actualSuppliers = new ArrayList<>();
                    if (actualSuppliersJson.length() != 0) {
                        for (int asj = 0; asj < actualSuppliersJson.length(); asj++) {
                            final JSONObject actualSupplierJson = actualSuppliersJson.getJSONObject(asj);
                            final int actualSupplierId = Integer.parseInt(actualSupplierJson.getString("id"));
                            final String actualSupplierTitle = actualSupplierJson.getString("title");
                            final String actualSupplierUrl = actualSupplierJson.getString("url");
                            actualSuppliers.add(new ActualSupplier(actualSupplierId, actualSupplierTitle, actualSupplierUrl));
                        }
                    }
                    actuals.add(new Actual(actualId, actualTitle, actualSuppliers));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one route's points of interest and, while parsing, every linked content file to
     * external storage. It is the only task here with a progress dialog and a completion callback.
     */
    private class AsyncGetRouteInformationTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetRouteInformationTask";
        private ProgressDialog dialog;
        AsyncTaskCallBack asyncTaskCallBack;

        /**
         * The callback is stored and invoked from onPostExecute once the background work has
         * ended.
         */
        public AsyncGetRouteInformationTask(final AsyncTaskCallBack asyncTaskCallBack) {
            this.asyncTaskCallBack = asyncTaskCallBack;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the context stored by requestAllInformationForRoute, so that field has to be
            // set before execute() is called.
            dialog = new ProgressDialog(routeInformationDownloadContext);
            dialog.setMessage("Een moment geduld aub! \nRoute informatie aan het downloaden...");
            dialog.show();
            // The dialog cannot be closed by a touch outside it or by the back key; it closes only
            // in onPostExecute.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            getAllPoisForRouteJson();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The callback runs before dismiss, so the progress dialog is still showing while the
            // callback's code runs on the UI thread.
            this.asyncTaskCallBack.finishedCallBack();
            dialog.dismiss();
        }

        public void getAllPoisForRouteJson() {
            // Builds ".../api/route/<id>" from the id stored before the task started; id 5 gives
            // "route/5".
            path = "route/" + routeIdForDownload;
            HttpClient client = new DefaultHttpClient();
            HttpGet get;
            try {
                get = new HttpGet(requestUrl + path);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String result = client.execute(get, responseHandler);
                if (!result.equals("null"))
                    parseRouteInformationJson(result);
                else {
                    // A reply of exactly "null" means there is no content for this route: the list
                    // becomes empty and nothing is downloaded.
                    poisForRoute = new ArrayList<PointOfInterest>();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Network failures and HTTP error statuses set the result to null, so the callback
                // can tell a failure apart from an empty route.
                poisForRoute = null;
            } catch (IOException e) {
                e.printStackTrace();
                poisForRoute = null;
            }
        }

        public void parseRouteInformationJson(String routeInformationsJsonString) {
            // The shared stylesheet, script and fonts are fetched once per route download, before
            // any point is parsed, and only when external storage is mounted.
            if (isSDCardWritable()) {
                File mastbosBeleefDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef");
                if (!mastbosBeleefDirectory.exists() || !mastbosBeleefDirectory.isDirectory()) {
                    // mkdirs also creates any missing parent folders.
                    mastbosBeleefDirectory.mkdirs();
                }

                getStyleSheetForInformation(mastbosBeleefDirectory);
                getReadMoreJsFile(mastbosBeleefDirectory);

                File fontsDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/fonts");
                if (!fontsDirectory.exists() || !fontsDirectory.isDirectory()) {
                    fontsDirectory.mkdirs();
                }
                // Fonts are fetched only when their files are missing, while the stylesheet and
                // script are overwritten on every call.
                getFonts(fontsDirectory);
            }
            try {
                // This reply is an object, not an array; its points sit under the
                // "pointofinterests" key.
                final JSONObject routeInformationsJson = new JSONObject(routeInformationsJsonString);
                final JSONArray poisJson = routeInformationsJson.getJSONArray("pointofinterests");
                for (int pj = 0; pj < poisJson.length(); pj++) {
                    final JSONObject poiJson = poisJson.getJSONObject(pj);
                    final int poiId = Integer.parseInt(poiJson.getString("id"));
                    final String poiName = poiJson.getString("name");
                    final float poiLat = Float.parseFloat(poiJson.getString("latitude"));
                    final float poiLon = Float.parseFloat(poiJson.getString("longitude"));
                    // informationArray is read as a string and reparsed as the array of
                    // information items for this point.
                    final JSONArray poiInformationsJson = new JSONArray(poiJson.getString("informationArray"));
                    final List<Information> poiInformations = new ArrayList<Information>();
                    if (poiInformationsJson.length() != 0) {
                        for (int pij = 0; pij < poiInformationsJson.length(); pij++) {
                            final JSONObject poiInformationJson = poiInformationsJson.getJSONObject(pij);
                            final int poiInformationId = Integer.parseInt(poiInformationJson.getString("id"));
                            final String poiInformationTitle = poiInformationJson.getString("title");
                            // Path relative to the external storage root, matching the folder
                            // getInformationData writes; information id 7 gives "/Mastbos
                            // beleef/Information/7/index.html".
                            final String poiInformationSource = "/Mastbos beleef/Information/" + poiInformationId + "/index.html";
                            final int poiInformationCategoryId = Integer.parseInt(poiInformationJson.getString("categoryId"));
                            // Downloads this item's page and media on the background thread before
                            // the item is added. A large video therefore holds up the rest of the
                            // parse.
                            getInformationData(poiId, poiInformationId);
                            poiInformations.add(new Information(poiInformationId, poiInformationTitle, poiInformationSource, poiInformationCategoryId));
                        }
                    }
                    // LatLng takes doubles; the float coordinates are widened and keep any
                    // rounding from the float parse.
                    poisForRoute.add(new PointOfInterest(poiId, poiName, new LatLng(poiLat, poiLon), poiInformations));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("ERROR ", e.toString());
                // A JSON error sets the list to null, dropping everything parsed so far, whereas
                // the list requests keep partial results. Files already downloaded stay on disk.
                poisForRoute = null;
            }
        }

        /**
         * Copies the server's content.css into the app folder, replacing any earlier copy, so
         * every rewritten page can link to one shared stylesheet.
         */
        public void getStyleSheetForInformation(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestStyleSheetUrl = serverUrl + "/content/content.css";
                    final URL url = new URL(requestStyleSheetUrl);
                    final File file = new File(mastbosBeleefDirectory + "/content.css");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    // ByteArrayBuffer starts at 50 bytes and grows as bytes are appended, so the
                    // whole file is held in memory before it is written.
                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    // Reads one byte per call; BufferedInputStream fills its internal buffer in
                    // blocks, so most calls do not touch the network.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    // The output file is opened only after the full body has been read. A failure
                    // during the read therefore leaves any earlier copy untouched.
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same whole-body download as the stylesheet, for readmore.js, which is also overwritten
         * on each call.
         */
        public void getReadMoreJsFile(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestReadMoreJsUrl = serverUrl + "/content/javascript/readmore.js";
                    final URL url = new URL(requestReadMoreJsUrl);
                    final File file = new File(mastbosBeleefDirectory + "/readmore.js");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Fetches two fonts into the fonts folder, skipping each one whose file already exists.
         * Each has its own try, so a failure on the first does not stop the second.
         */
        public void getFonts(File fontsDirectory) {
            if (isSDCardWritable()) {
                final File agrosansFont = new File(fontsDirectory + "/agrosans.ttf");
                if (!agrosansFont.exists()) {
                    try {
                        final String requestAgrosansFont = serverUrl + "/content/fonts/agrosans.ttf";
                        final URL url = new URL(requestAgrosansFont);
                        final File file = new File(fontsDirectory + "/agrosans.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final File verdanaFont = new File(fontsDirectory + "/verdana.ttf");
                if (!verdanaFont.exists()) {
                    try {
                        final String requestVerdanaFont = serverUrl + "/content/fonts/verdana.ttf";
                        final URL url = new URL(requestVerdanaFont);
                        final File file = new File(fontsDirectory + "/verdana.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Builds "Mastbos beleef/Information/<informationId>" and fills it with the page and its
         * three media files. The local folder is keyed by the information id alone, while the
         * server URLs also carry the poi id.
         */
        public void getInformationData(final int poiId, final int poiInformationId){
            if (isSDCardWritable()) {
                File mastbosBeleefDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef");
                if (!mastbosBeleefDirectory.exists() || !mastbosBeleefDirectory.isDirectory())
                    mastbosBeleefDirectory.mkdirs();

                File informationsDirectory = new File(mastbosBeleefDirectory + "/Information");
                if (!informationsDirectory.exists() || !informationsDirectory.isDirectory())
                    informationsDirectory.mkdirs();

                File informationDirectory = new File(informationsDirectory + "/" + poiInformationId);
                if (!informationDirectory.exists() || !informationDirectory.isDirectory())
                    informationDirectory.mkdirs();

                // Page, image, video and audio are fetched one after another. Each catches its own
                // IOException, so a missing media file does not stop the others.
                getInformationIndexPage(poiId, poiInformationId, informationDirectory);
                getInformationImage(poiId, poiInformationId, informationDirectory);
                getInformationVideo(poiId, poiInformationId, informationDirectory);
                getInformationAudio(poiId, poiInformationId, informationDirectory);
            }
        }

        public void getInformationIndexPage(final int poiId, final int poiInformationId, File informationDirectory) {
            // Server layout is /content/pois/<poiId>/<informationId>/; poi 3 with item 7 gives
            // "/content/pois/3/7/index.html".
            final String requestInformationPageUrl = serverUrl + "/content/pois/" + poiId + "/" + poiInformationId + "/index.html";

            try {
                final URL url = new URL(requestInformationPageUrl);
                final File file = new File(informationDirectory + "/index.html");

                final URLConnection ucon = url.openConnection();
                final InputStream is = ucon.getInputStream();
                final BufferedInputStream bis = new BufferedInputStream(is);

                final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // The page is decoded here, and encoded again below, with the platform default
                // charset.
                String outputString = new String(baf.toByteArray());
                // Point the page's server links to the locally stored copies
                final String modifiedOutputString1 = outputString.replace("/content/pois/" + poiId + "/" + poiInformationId + "/image/image.png", "Image/image.png");
                // With poi 3 and item 7, "/content/pois/3/7/video/video.mp4" becomes
                // "Video/video.mp4", the subfolder getInformationVideo writes. String.replace
                // changes every occurrence.
                final String modifiedOutputString2 = modifiedOutputString1.replace("/content/pois/" + poiId + "/" + poiInformationId + "/video/video.mp4", "Video/video.mp4");
                final String modifiedOutputString3 = modifiedOutputString2.replace("/content/pois/" + poiId + "/" + poiInformationId + "/audio/audio.mp3", "Audio/audio.mp3");
                // The page is stored two levels below the app folder, in Information/<id>/, so
                // "../../content.css" reaches the stylesheet saved there.
                final String modifiedOutputString4 = modifiedOutputString3.replace("../../../content.css", "../../content.css");
                // The server's absolute script path becomes the relative path of the copy saved in
                // the app folder.
                final String modifiedOutputString5 = modifiedOutputString4.replace("/content/javascript/readmore.js", "../../readmore.js");

                final FileOutputStream fos = new FileOutputStream(file);
                // The edited string goes through a writer. Closing the writer also closes the file
                // stream under it.
                final OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(modifiedOutputString5);
                osw.flush();
                osw.close();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Streams the image straight to disk in 23552-byte chunks instead of holding it whole in
         * memory, into the Image subfolder that the rewritten page links to.
         */
        public void getInformationImage(final int poiId, final int poiInformationId, File informationDirectory) {
            final String requestInformationImageUrl = serverUrl + "/content/pois/" + poiId + "/" + poiInformationId + "/image/image.png";
            final File informationImageDirectory = new File(informationDirectory + "/Image");
            if (!informationImageDirectory.exists() || !informationImageDirectory.isDirectory())
                informationImageDirectory.mkdirs();
            try {
                final URL url = new URL(requestInformationImageUrl);
                final File file = new File(informationImageDirectory + "/image.png");

                final URLConnection ucon = url.openConnection();
                final InputStream is = ucon.getInputStream();

                // The file is opened before the transfer starts, so an interrupted transfer leaves
                // the bytes received so far in it.
                final FileOutputStream fos = new FileOutputStream(file);

                final BufferedInputStream bis = new BufferedInputStream(is, 23552);
                int len;
                final byte[] baf = new byte[23552];
                // Writes only len bytes, so the last short chunk carries no leftover bytes from
                // the previous read.
                while ((len = bis.read(baf, 0, 23552)) != -1) {
                    fos.write(baf, 0, len);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same chunked copy as the image, into the Video subfolder as video.mp4.
         */
        public void getInformationVideo(final int poiId, final int poiInformationId, File informationDirectory) {
            final String requestInformationVideoUrl = serverUrl + "/content/pois/" + poiId + "/" + poiInformationId + "/video/video.mp4";
            final File informationVideoDirectory = new File(informationDirectory + "/Video");
            if (!informationVideoDirectory.exists() || !informationVideoDirectory.isDirectory())
                informationVideoDirectory.mkdirs();

            try {
                final URL url = new URL(requestInformationVideoUrl);
                final File file = new File(informationVideoDirectory + "/video.mp4");

                final URLConnection ucon = url.openConnection();
                final InputStream is = ucon.getInputStream();

                final FileOutputStream fos = new FileOutputStream(file);

                final BufferedInputStream bis = new BufferedInputStream(is, 23552);
                int len;
                final byte[] baf = new byte[23552];
                while ((len = bis.read(baf, 0, 23552)) != -1) {
                    fos.write(baf, 0, len);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same chunked copy as the image, into the Audio subfolder as audio.mp3.
         */
        public void getInformationAudio(final int poiId, final int poiInformationId, File informationDirectory) {
            final String requestInformationAudioUrl = serverUrl + "/content/pois/" + poiId + "/" + poiInformationId + "/audio/audio.mp3";
            final File informationAudioDirectory = new File(informationDirectory + "/Audio");
            if (!informationAudioDirectory.exists() || !informationAudioDirectory.isDirectory())
                informationAudioDirectory.mkdirs();

            try {
                final URL url = new URL(requestInformationAudioUrl);
                final File file = new File(informationAudioDirectory + "/audio.mp3");

                final URLConnection ucon = url.openConnection();
                final InputStream is = ucon.getInputStream();

                final FileOutputStream fos = new FileOutputStream(file);

                final BufferedInputStream bis = new BufferedInputStream(is, 23552);
                int len;
                final byte[] baf = new byte[23552];
                while ((len = bis.read(baf, 0, 23552)) != -1) {
                    fos.write(baf, 0, len);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the colofon page with the shared stylesheet, script and fonts; requestColofon
     * blocks until it has finished.
     */
    private class AsyncGetColofonTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncGetColofonTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            getColofon();
            return null;
        }

        public void getColofon() {
            // Nothing at all is fetched when external storage is not mounted, including the page
            // itself.
            if (isSDCardWritable()) {
                File mastbosBeleefDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef");
                if (!mastbosBeleefDirectory.exists() || !mastbosBeleefDirectory.isDirectory()) {
                    mastbosBeleefDirectory.mkdirs();
                }

                getStyleSheetForInformation(mastbosBeleefDirectory);
                getReadMoreJsFile(mastbosBeleefDirectory);

                File fontsDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/fonts");
                if (!fontsDirectory.exists() || !fontsDirectory.isDirectory()) {
                    fontsDirectory.mkdirs();
                }
                getFonts(fontsDirectory);

                // Colofon sits one level below the app folder, which is why its links are
                // rewritten to start with "../".
                File colofonDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/Colofon");
                if (!colofonDirectory.exists() || !colofonDirectory.isDirectory()) {
                    colofonDirectory.mkdirs();
                }

                try {
                    final String requestColofonPageUrl = serverUrl + "/content/colofon/colofon.html";
                    final URL url = new URL(requestColofonPageUrl);
                    final File file = new File(colofonDirectory + "/colofon.html");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    String outputString = new String(baf.toByteArray());
                    // "../../../content.css" becomes "../content.css", pointing from
                    // Colofon/colofon.html to the stylesheet in the app folder.
                    final String modifiedOutputString1 = outputString.replace("../../../content.css", "../content.css");
                    // The script link is rewritten the same way, to the readmore.js copy in the
                    // app folder.
                    final String modifiedOutputString2 = modifiedOutputString1.replace("../../../javascript/readmore.js", "../readmore.js");
                    final FileOutputStream fos = new FileOutputStream(file);
                    final OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(modifiedOutputString2);
                    osw.flush();
                    osw.close();
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same stylesheet download as the route task's, declared again as a member of this task.
         */
        public void getStyleSheetForInformation(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestStyleSheetUrl = serverUrl + "/content/content.css";
                    final URL url = new URL(requestStyleSheetUrl);
                    final File file = new File(mastbosBeleefDirectory + "/content.css");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same script download as the route task's, overwriting any earlier copy.
         */
        public void getReadMoreJsFile(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestReadMoreJsUrl = serverUrl + "/content/javascript/readmore.js";
                    final URL url = new URL(requestReadMoreJsUrl);
                    final File file = new File(mastbosBeleefDirectory + "/readmore.js");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same font download as the route task's: each font is fetched only if its file is
         * missing.
         */
        public void getFonts(File fontsDirectory) {
            if (isSDCardWritable()) {
                final File agrosansFont = new File(fontsDirectory + "/agrosans.ttf");
                if (!agrosansFont.exists()) {
                    try {
                        final String requestAgrosansFont = serverUrl + "/content/fonts/agrosans.ttf";
                        final URL url = new URL(requestAgrosansFont);
                        final File file = new File(fontsDirectory + "/agrosans.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final File verdanaFont = new File(fontsDirectory + "/verdana.ttf");
                if (!verdanaFont.exists()) {
                    try {
                        final String requestVerdanaFont = serverUrl + "/content/fonts/verdana.ttf";
                        final URL url = new URL(requestVerdanaFont);
                        final File file = new File(fontsDirectory + "/verdana.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads the general information page with the shared assets; requestGeneralInformation
     * blocks until it has finished.
     */
    private class AsyncGetGeneralInformationTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsGetGeneralInforTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            getGeneralInformation();
            return null;
        }

        public void getGeneralInformation() {
            if (isSDCardWritable()) {
                File mastbosBeleefDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef");
                if (!mastbosBeleefDirectory.exists() || !mastbosBeleefDirectory.isDirectory()) {
                    mastbosBeleefDirectory.mkdirs();
                }

                getStyleSheetForInformation(mastbosBeleefDirectory);
                getReadMoreJsFile(mastbosBeleefDirectory);

                File fontsDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/fonts");
                if (!fontsDirectory.exists() || !fontsDirectory.isDirectory()) {
                    fontsDirectory.mkdirs();
                }
                getFonts(fontsDirectory);

                // This folder, like Colofon, sits one level below the app folder, and the link
                // rewrites below depend on that depth.
                File generalInformationDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/General information");
                if (!generalInformationDirectory.exists() || !generalInformationDirectory.isDirectory()) {
                    generalInformationDirectory.mkdirs();
                }

                try {
                    final String requestGeneralInformationPageUrl = serverUrl + "/content/information/generalinformation.html";
                    final URL url = new URL(requestGeneralInformationPageUrl);
                    final File file = new File(generalInformationDirectory + "/generalinformation.html");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    String outputString = new String(baf.toByteArray());
                    // Same two link rewrites as the colofon page, since both pages sit one level
                    // below the app folder.
                    final String modifiedOutputString1 = outputString.replace("../../../content.css", "../content.css");
                    final String modifiedOutputString2 = modifiedOutputString1.replace("../../../javascript/readmore.js", "../readmore.js");

                    final FileOutputStream fos = new FileOutputStream(file);
                    final OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(modifiedOutputString2);
                    osw.flush();
                    osw.close();
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same stylesheet download as the other tasks, overwriting content.css in the app folder.
         */
        public void getStyleSheetForInformation(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestStyleSheetUrl = serverUrl + "/content/content.css";
                    final URL url = new URL(requestStyleSheetUrl);
                    final File file = new File(mastbosBeleefDirectory + "/content.css");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same script download as the other tasks, overwriting readmore.js in the app folder.
         */
        public void getReadMoreJsFile(File mastbosBeleefDirectory) {
            if (isSDCardWritable()) {
                try {
                    final String requestReadMoreJsUrl = serverUrl + "/content/javascript/readmore.js";
                    final URL url = new URL(requestReadMoreJsUrl);
                    final File file = new File(mastbosBeleefDirectory + "/readmore.js");

                    final URLConnection ucon = url.openConnection();
                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);

                    final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same font download as the other tasks; fonts already on disk are not fetched again.
         */
        public void getFonts(File fontsDirectory) {
            if (isSDCardWritable()) {
                final File agrosansFont = new File(fontsDirectory + "/agrosans.ttf");
                if (!agrosansFont.exists()) {
                    try {
                        final String requestAgrosansFont = serverUrl + "/content/fonts/agrosans.ttf";
                        final URL url = new URL(requestAgrosansFont);
                        final File file = new File(fontsDirectory + "/agrosans.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final File verdanaFont = new File(fontsDirectory + "/verdana.ttf");
                if (!verdanaFont.exists()) {
                    try {
                        final String requestVerdanaFont = serverUrl + "/content/fonts/verdana.ttf";
                        final URL url = new URL(requestVerdanaFont);
                        final File file = new File(fontsDirectory + "/verdana.ttf");

                        final URLConnection ucon = url.openConnection();
                        final InputStream is = ucon.getInputStream();
                        final BufferedInputStream bis = new BufferedInputStream(is);

                        final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        fos.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
