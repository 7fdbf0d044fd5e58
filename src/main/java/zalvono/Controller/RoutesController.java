package zalvono.Controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zalvono.Model.Actual;
import zalvono.Model.Category;
import zalvono.Model.Horeca;
import zalvono.Model.Information;
import zalvono.Model.Parking;
import zalvono.Model.PointOfInterest;
import zalvono.Model.Route;
import zalvono.R;

/**
 * De RoutesController houdt alle informatie over de routes in Mastbos Beleef bij.
 */
public class RoutesController {

    /**
     * Dit is een singleton.
     */
    private static RoutesController routesController = null;
    /**
     * De RestController om informatie op te halen uit de server.
     */
    private RestController restController = null;
    /**
     * De verzameling van routes.
     */
    private List<Route> routes = null;
    /**
     * De momenteel gekozen route. Wanneer de gebruiker nog geen route heeft gekozen, is deze null.
     */
    private Route chosenRoute = null;
    /**
     * Alle parkings van Mastbos Beleef.
     */
    private List<Parking> parkings = null;
    /**
     * Alle horecagelegenheden van Mastbos Beleef.
     */
    private List<Horeca> horecas = null;
    /**
     * Alle actuals van Mastbos Beleef.
     */
    private List<Actual> actuals = null;
    /**
     * Houdt bij aan de hand van de checkbox waarop geklikt werd, of we aan het downloaden zijn van de informatie voor een route.
     * Wanneer hij op null staat, betekent dat we niet aan het downloaden zijn.
     */
    private CheckBox routeCategoryCheckBoxClickedForDownload;
    /**
     * Houdt bij welk punt van interesse van de gekozen route momenteel wordt weergegeven.
     */
    private int currentPoiID;
    /**
     * Houdt bij of de MapsActivity op de voorgrond staat (true) of niet (false).
     */
    private Boolean mapsActivityInForeground = false;

    /**
     * Interface om na het uitvoeren van een AsyncTask nog een standaard method op te roepen.
     * De verdere afhandeling na het uitvoeren van de taak wordt uitgevoerd in de finishedCallBack
     * method van het object dat deze interface implementeerd.
     */
    public interface AsyncTaskCallBack {
        /**
         * Called from onPostExecute, so it runs on the main thread.
         */
        public void finishedCallBack();
    }

    public RoutesController() {
        restController = new RestController();
    }

    /**
     * Getter voor de enige RoutesController instantie.
     *
     * @return de enige routesController instantie
     */
    public static RoutesController getInstance() {
        // Created on the first call. The public constructor can still create other instances, and
        // those share none of this state.
        if (routesController == null) {
            routesController = new RoutesController();
        }
        return routesController;
    }

    /**
     * Maakt bij het opstarten van de app alle nodige SharedPreferences en haalt de routes, parkings, horecagelegenheden en actuals op van de server.
     *
     * @param mainContext de context van de MainActivity.
     */
    public void startUpApp(Context mainContext) {
        // Settings come first so the preference keys exist before other code reads them. Each
        // fetch falls back on its own stored copy, so one failing request does not affect the
        // others.
        setGeneralSettings(mainContext);
        getRoutesFromServer(mainContext);
        getParkingsFromServer(mainContext);
        getHorecasFromServer(mainContext);
        getActualsFromServer(mainContext);
        getColofonFromServer();
        getGeneralInformationFromServer();
    }

    /**
     * Maakt bij het opstarten van de app de nodige SharedPreferences.
     *
     * @param mainContext de context van de MainActivity.
     */
    public void setGeneralSettings(Context mainContext){
        // Only missing keys are seeded, so values already set are never overwritten. The empty
        // "chosenroute" value is the marker for no chosen route.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
        if(sharedPrefs.getString("notifications", null) == null){
            sharedPrefs.edit().putString("notifications", "on").apply();
        }
        if(sharedPrefs.getString("help", null) == null){
            sharedPrefs.edit().putString("help", "on").apply();
        }
        if(sharedPrefs.getString("chosenroute", null) == null){
            sharedPrefs.edit().putString("chosenroute", "").apply();
        }
    }

    /**
     * Haalt alle routes op die de RestController via een API call kan vinden en voegt hieraan de punten van interesse toe die per route al in de SharedPreferences staan.
     * Lukt het ophalen niet, dan worden de routes uit de SharedPreferences gelezen.
     *
     * @param mainContext de context van de MainActivity.
     */
    public void getRoutesFromServer(Context mainContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
        List<Route> routesResponse = restController.requestAllRoutes();
        // An empty server list counts like a failed request, and the stored copy is kept and used.
        // Without a stored copy the list is empty, never null.
        if(routesResponse != null && routesResponse.size() >= 1) {
            routes = routesResponse;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            // This JSON is made before the stored points of interest are merged in below, so the
            // stored "routes" holds the routes as the server sent them.
            String routesJson = gson.toJson(routes);
            editor.putString("routes", routesJson);
            editor.apply();
        }
        else{
            Gson gson = new Gson();
            String routesPreferencesJson = sharedPrefs.getString("routes", null);
            Type type = new TypeToken<ArrayList<Route>>() {}.getType();
            List<Route> routesInPreferences = gson.fromJson(routesPreferencesJson, type);
            if(routesInPreferences != null){
                routes = routesInPreferences;
            }
            else{
                routes = new ArrayList<Route>();
            }
        }

        //Alle punten van interesse voor de routes waarvan we de data al hebben opgehaald staan in de SharedPreferences.
        //Voor elke route zoeken we in de gevonden allPois HashMap de bijhorende punten van interesse en voegen deze toe aan de route.

        if(!routes.isEmpty()) {
            String allPoisPreferencesJson = sharedPrefs.getString("allpois", null);
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Integer, List<PointOfInterest>>>() {}.getType();
            HashMap<Integer, List<PointOfInterest>> allPoisInPreferences = gson.fromJson(allPoisPreferencesJson, type);
            if (allPoisInPreferences != null) {
                // Routes without an "allpois" entry keep their points unchanged. Entries for ids
                // that are no longer among the routes are ignored.
                for (Route route : routes) {
                    Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
                    while (allPoisIterator.hasNext()) {
                        Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                        if (routePointsOfInterest.getKey().equals(route.getId())) {
                            route.setAllRoutePointsOfInterest(routePointsOfInterest.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Getter voor de chosenRoute (gekozen route).
     *
     * @param context de context
     * @return de gekozen route, null indien er (nog) geen route werd gekozen
     */
    public Route getChosenRoute(Context context) {
        // Reads the route again from the "chosenroute" preference on every call and replaces
        // chosenRoute with that fresh copy. Changes made to an object returned earlier are lost
        // unless setChosenRoute stored them first. A missing key and the empty marker written by
        // setChosenRoute(null, ...) both leave chosenRoute null.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String chosenRoutePreferencesJson = sharedPrefs.getString("chosenroute", null);
        if(chosenRoutePreferencesJson != "") {
            Type type = new TypeToken<Route>() {}.getType();
            Route chosenRouteInPreferences = gson.fromJson(chosenRoutePreferencesJson, type);
            if(chosenRouteInPreferences != null){
                chosenRoute = chosenRouteInPreferences;
            }
            else{
                chosenRoute = null;
            }
        }
        else{
            chosenRoute = null;
        }
        return chosenRoute;
    }

    /**
     * Getter voor de chosenRoute (gekozen route).
     *
     * @return de gekozen route
     */
    public Route getChosenRoute() {
        return chosenRoute;
    }

    /**
     * Getter voor de variabele routes, de verzameling van alle routes.
     *
     * @param context de context
     * @return alle routes.
     */
    public List<Route> getRoutes(Context context) {
        // Replaces the in-memory routes with the stored copy, which lacks the points of interest
        // attached by getRoutesFromServer.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String routesPreferencesJson = sharedPrefs.getString("routes", null);
        Type type = new TypeToken<ArrayList<Route>>() {}.getType();
        List<Route> routesInPreferences = gson.fromJson(routesPreferencesJson, type);
        if(routesInPreferences != null){
            routes = routesInPreferences;
        }
        else{
            routes = new ArrayList<Route>();
        }
        return routes;
    }

    /**
     * Getter voor currentPoiID.
     *
     * @return het punt van interesse dat momenteel wordt weergegeven.
     */
    public int getCurrentPoiID() {
        return currentPoiID;
    }

    /**
     * Setter voor de currentPoiID.
     *
     * @param currentPoiID het punt van interesse dat momenteel wordt weergegeven.
     */
    public void setCurrentPoiID(int currentPoiID) {
        this.currentPoiID = currentPoiID;
    }

    /**
     * Setter voor de chosenRoute (gekozen route).
     *
     * @param tempChosenRoute de route die we al dan niet opgeslagen moeten worden als de gekozen route
     * @param context de context
     */
    public void setChosenRoute(Route tempChosenRoute, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The route is serialised through the singleton, so the stored value matches
        // tempChosenRoute only when this is the instance returned by getInstance.
        if (tempChosenRoute != null) {
            chosenRoute = tempChosenRoute;
            Gson gson = new Gson();
            String chosenRouteJson = gson.toJson(RoutesController.getInstance().getChosenRoute());
            sharedPrefs.edit().putString("chosenroute", chosenRouteJson).apply();
        }
        else{
            // The lists are emptied in place before the reference is dropped, so any other holder
            // of this object also sees them empty.
            if(chosenRoute != null) {
                chosenRoute.getChosenRoutePointsOfInterest().clear();
                chosenRoute.getChosenRouteCategories().clear();
                chosenRoute = null;
            }
            // This is the same empty marker that setGeneralSettings seeds; getChosenRoute(Context)
            // reads it as no chosen route.
            sharedPrefs.edit().putString("chosenroute", "").apply();
        }
    }

    /**
     * Setter voor de variabele routes, de verzameling van alle routes.
     *
     * @param routes de nieuwe verzameling van alle routes
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    /**
     * Download alle informatie voor de punten van interesse van de route waarvan de id werd meegegeven.
     *
     * @param routesContext de context
     * @param routeId de id van de route waarvan we alle informatie voor de punten van interesse moeten downloaden
     * @param routeCategoryCheckBoxClickedForDownload de checkbox waarop werd geklikt
     */
    public void downloadAllPointsOfInterestForRoute(Context routesContext, int routeId, CheckBox routeCategoryCheckBoxClickedForDownload) {
        // Only one download is tracked. A second call before saveAllPointsOfInterestForRoute
        // replaces the checkbox that will be ticked.
        this.routeCategoryCheckBoxClickedForDownload = routeCategoryCheckBoxClickedForDownload;
        //De informatie van alle punten van de gekozen route halen we op van de restController.
        restController.requestAllInformationForRoute(routeId, routesContext);
    }

    /**
     * Slaat alle gedownloade punten van interesse van de route met de meegegeven id op in de SharedPreferences.
     * De chosenRoute wordt ook meteen aangepast.
     * Vinkt de checkbox aan waarop geklikt werd voor het downloaden en zet de verwijzing ernaar terug op null.
     *
     * @param downloadedPoisForRoute de lijst met gedownloade poi's
     * @param routeId de id van de route waarvan de informatie zojuist is gedownload
     * @param routesContext de context
     */
    public void saveAllPointsOfInterestForRoute(List<PointOfInterest> downloadedPoisForRoute, int routeId, Context routesContext) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(routesContext);
        String allPoisInPreferencesJson = sharedPrefs.getString("allpois", null);

        // A null or empty download changes nothing: no preference is written, the checkbox stays
        // unticked and its reference is kept. The route chosen at this moment receives the points,
        // and the "allpois" entry for routeId is filled from it, so routeId is expected to be the
        // chosen route.
        if (downloadedPoisForRoute != null && downloadedPoisForRoute.size() >= 1) {
            //De nieuwe punten van interesse voor de route slaan we op in de variabele allRoutePointsOfInterest van de gekozen route.
            getChosenRoute(routesContext).setAllRoutePointsOfInterest(downloadedPoisForRoute);
            // Stores the copy changed just above. This must happen before the next
            // getChosenRoute(routesContext), because that call re-reads the preference and would
            // drop the points just set.
            setChosenRoute(RoutesController.getInstance().getChosenRoute(), routesContext);

            // "allpois" maps a route id to that route's downloaded points, one entry per route.
            // When no map is stored yet, a new one is started with just this route.
            if (allPoisInPreferencesJson == null) {
                HashMap<Integer, List<PointOfInterest>> allPoisMap = new HashMap<>();
                allPoisMap.put(routeId, getChosenRoute(routesContext).getAllRoutePointsOfInterest());

                SharedPreferences.Editor editor = sharedPrefs.edit();
                Gson gson = new Gson();
                String allPoisJson = gson.toJson(allPoisMap);
                editor.putString("allpois", allPoisJson);
                editor.apply();
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<Integer, List<PointOfInterest>>>() {}.getType();
                HashMap<Integer, List<PointOfInterest>> allPoisInPreferences = gson.fromJson(allPoisInPreferencesJson, type);
                if (!allPoisInPreferences.isEmpty()) {

                    boolean foundPoisForRoute = false;
                    // Replaces the entry for routeId if present, otherwise adds it, so a route id
                    // never appears twice.
                    Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
                    while (allPoisIterator.hasNext()) {
                        Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                        if (routePointsOfInterest.getKey().equals(routeId)) {
                            foundPoisForRoute = true;
                            routePointsOfInterest.setValue(getChosenRoute(routesContext).getAllRoutePointsOfInterest());
                        }
                    }
                    if(!foundPoisForRoute) {
                        allPoisInPreferences.put(routeId, getChosenRoute().getAllRoutePointsOfInterest());
                    }
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    String allPoisJson = gson.toJson(allPoisInPreferences);
                    editor.putString("allpois", allPoisJson);
                    editor.apply();
                } else {
                    allPoisInPreferences.put(routeId, getChosenRoute().getAllRoutePointsOfInterest());
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    String allPoisJson = gson.toJson(allPoisInPreferences);
                    editor.putString("allpois", allPoisJson);
                    editor.apply();
                }
            }
            // Expects downloadAllPointsOfInterestForRoute to have stored the checkbox. Clearing
            // the reference afterwards marks that no download is in progress.
            routeCategoryCheckBoxClickedForDownload.setChecked(true);
            routeCategoryCheckBoxClickedForDownload = null;
        }
    }

    /**
     * Stelt de gedownloade punten van interesse van de route met de meegegeven id in als alle punten van interesse van de gekozen route.
     *
     * @param routeId id van de route waarvoor we alle gedownloade punten van interesse willen hebben
     * @param routesContext de context
     */
    public void getAllPointsOfInterestForRouteFromPreferences(int routeId, Context routesContext) {
        // Expects "allpois" to be stored. Only the entry whose key equals routeId is used; when
        // none matches, the chosen route is left as it was.
        String allPoisInPreferencesJson = PreferenceManager.getDefaultSharedPreferences(routesContext).getString("allpois", null);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<Integer, List<PointOfInterest>>>() {
        }.getType();
        HashMap<Integer, List<PointOfInterest>> allPoisInPreferences = gson.fromJson(allPoisInPreferencesJson, type);
        if (!allPoisInPreferences.isEmpty()) {
            Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
            while (allPoisIterator.hasNext()) {
                Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                if (routePointsOfInterest.getKey().equals(routeId)) {
                    getChosenRoute(routesContext).setAllRoutePointsOfInterest(routePointsOfInterest.getValue());
                    setChosenRoute(RoutesController.getInstance().getChosenRoute(), routesContext);
                }
            }
        }
    }

    /**
     * Getter voor alle Route objecten waarvan we de informatie hebben gedownload.
     *
     * @param settingsContext de context
     * @return Lijst met routes
     */
    public List<Route> getRoutesWithDownloadedInformationFromPreferences(Context settingsContext) {
        String allPoisInPreferencesJson = PreferenceManager.getDefaultSharedPreferences(settingsContext).getString("allpois", null);
        List<Route> downloadedInformationForRoutes = new ArrayList<>();
        if(allPoisInPreferencesJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Integer, List<PointOfInterest>>>() {
            }.getType();
            HashMap<Integer, List<PointOfInterest>> allPoisInPreferences = gson.fromJson(allPoisInPreferencesJson, type);
            if (!allPoisInPreferences.isEmpty()) {
                Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
                while (allPoisIterator.hasNext()) {
                    Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                    // routes is loaded from the preference once, and only when nothing is in
                    // memory yet.
                    if(routes == null){
                        getRoutes(settingsContext);
                    }

                    // One route is added per stored entry whose key matches a route id, in the
                    // map's iteration order. Stored entries for routes that are no longer known
                    // are left out.
                    for (Route route: routes) {
                        if(route.getId() == routePointsOfInterest.getKey()){
                            downloadedInformationForRoutes.add(route);
                        }
                    }
                }
            }
        }
        return downloadedInformationForRoutes;
    }

    /**
     * Verwijderd alle informatie van de route met meegegeven id.
     *
     * @param downloadRouteId id van de route waarvan we de informatie willen verwijderen
     * @param settingsContext de context
     * @param downloadedRoutesListView De listview met alle gedownloade routes.
     */
    public void deleteDownloadedInformationForRoute(int downloadRouteId, final Context settingsContext, final ListView downloadedRoutesListView) {
        AsyncDeleteInformationForRouteTask deleteInformationForRouteTask = new AsyncDeleteInformationForRouteTask(new AsyncTaskCallBack() {
            @Override
            public void finishedCallBack() {
                // The adapter is rebuilt from the preference, which no longer lists the deleted
                // route.
                downloadedRoutesListView.setAdapter(new DownloadedRoutesAdapter(settingsContext, RoutesController.getInstance().getRoutesWithDownloadedInformationFromPreferences(settingsContext), downloadedRoutesListView));
                RoutesController.getInstance().showRouteInformationDeletedDialog(settingsContext);
            }
        });
        deleteInformationForRouteTask.setDeleteInformationForRouteId(downloadRouteId);
        deleteInformationForRouteTask.setSettingsContext(settingsContext);
        deleteInformationForRouteTask.execute();
    }

    /**
     * Voegt alle punten van interesse waarbij een informatie object voorkomt waarvan de id van het categorie object overeenkomt met de meegegeven categorie id, toe aan de chosenRoute van de RoutesController.
     * Stelt ook de chosenroute als sharedpreference in (gebeurt in setChosenRoute()).
     *
     * @param categoryIdToAdd de id van het categorie object waarvan de punten van interesse met informatie van dezelfde categorie moeten toegevoegd worden.
     * @param context de context
     */
    public void addChosenPointsOfInterestByCategoryToRoute(int categoryIdToAdd, Context context) {
        // Both lists come from the copy read here. The call in the loop below re-reads the
        // preference and replaces chosenRoute, so setting the lists back at the end is what moves
        // them onto the current object. Requires a chosen route.
        List<Category> toAddCategories = getChosenRoute(context).getChosenRouteCategories();
        List<PointOfInterest> toAddChosenPois = chosenRoute.getChosenRoutePointsOfInterest();
        for (Category category : getChosenRoute(context).getAllRouteCategories()) {
            if (category.getId() == categoryIdToAdd) {
                if(!toAddCategories.isEmpty()){
                    if(!toAddCategories.contains(category)){
                        toAddCategories.add(category);
                    }
                }
                else {
                    toAddCategories.add(category);
                }
            }
        }

        // Keeps the chosen categories in name order, which is also the order of category names in
        // the marker snippets.
        Collections.sort(toAddCategories, new CategoryComparator());
        getChosenRoute().setChosenRouteCategories(toAddCategories);

        for (PointOfInterest poi : getChosenRoute().getAllRoutePointsOfInterest()) {
            for (Information information : poi.getInformationList()) {
                // A point is added once, however many of its information items match, as far as
                // contains recognises it through PointOfInterest.equals.
                if (information.getCategoryId() == categoryIdToAdd && !toAddChosenPois.contains(poi)) {
                    toAddChosenPois.add(poi);
                }
            }
        }
        getChosenRoute().setChosenRoutePointsOfInterest(toAddChosenPois);
        setChosenRoute(getChosenRoute(), context);
    }

    /**
     * Verwijderd alle punten van interesse met een informatie object waarvan de id van het categorie object overeenkomt met de meegegeven categorie id, van de chosenRoute van de RoutesController.
     * Punten van interesse die ook informatie van een andere gekozen categorie bevatten, blijven behouden.
     *
     * @param categoryIdToRemove de id van het categorie object waarvan de punten van interesse met informatie van dezelfde categorie moeten verwijderd worden.
     * @param context de context
     */
    public void removeChosenPointsOfInterestByCategoryFromRoute(int categoryIdToRemove, Context context) {
        // A point with a single information item is removed when that item has the category. A
        // point with two or more is removed only when it has the category and none of its items
        // belongs to another category that stays chosen. Example: a point has items in categories
        // 2 and 5, and both 2 and 5 are chosen; removing 2 keeps the point, but if only 2 was
        // chosen it is removed. Points without information items are never removed.
        Iterator<PointOfInterest> chosenPoisIterator = getChosenRoute(context).getChosenRoutePointsOfInterest().iterator();
        while (chosenPoisIterator.hasNext()) {
            PointOfInterest chosenPoi = chosenPoisIterator.next();
            if (chosenPoi.getInformationList().size() == 1) {
                // With a single item, remove is called at most once for this point.
                for (Information information : chosenPoi.getInformationList()) {
                    if (information.getCategoryId() == categoryIdToRemove) {
                        chosenPoisIterator.remove();
                    }
                }
            } else if (chosenPoi.getInformationList().size() >= 2) {
                boolean foundCategoryToRemove = false;
                for (Information information : chosenPoi.getInformationList()) {
                    if (information.getCategoryId() == categoryIdToRemove) {
                        foundCategoryToRemove = true;
                    }
                }
                boolean foundOtherChosenCategories = false;
                if (foundCategoryToRemove) {
                    // getChosenRoute() without a context returns the same object iterated above,
                    // not a fresh read.
                    for (Category chosenCategory : getChosenRoute().getChosenRouteCategories()) {
                        // The category being removed is still in the chosen list here, so it is
                        // skipped explicitly.
                        if (chosenCategory.getId() != categoryIdToRemove) {
                            for (Information information : chosenPoi.getInformationList()) {
                                if (information.getCategoryId() == chosenCategory.getId()) {
                                    foundOtherChosenCategories = true;
                                }
                            }
                        }
                    }
                }
                if (foundCategoryToRemove && !foundOtherChosenCategories) {
                    chosenPoisIterator.remove();
                }
            }
        }
        // Runs after the points are filtered. Dropping the category here does not change which
        // points stay, since the check above already skips it.
        Iterator<Category> chosenCategoriesIterator = getChosenRoute().getChosenRouteCategories().iterator();
        while (chosenCategoriesIterator.hasNext()) {
            Category chosenCategory = chosenCategoriesIterator.next();
            if (chosenCategory.getId() == categoryIdToRemove) {
                chosenCategoriesIterator.remove();
            }
        }
        setChosenRoute(getChosenRoute(), context);
    }

    /**
     * Getter voor de lijn die de gekozen route weergeeft.
     *
     * @param polyWidth breedte van de lijnen
     * @param context  de context
     * @return de lijn die de gekozen route weergeeft
     */
    public PolylineOptions getRouteLine(int polyWidth, Context context) {
        String color = getChosenRoute(context).getColor();
        try {
            // Values of at most six characters are taken as hex without '#'; for example "1a2b3c"
            // becomes "#1A2B3C". Longer values pass to Color.parseColor unchanged.
            if (color.length() <= 6) {
                color = "#" + color;
                color = color.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Geodesic segments follow the shortest path over the earth's surface.
        PolylineOptions polyOptions = new PolylineOptions().width(polyWidth).color(Color.parseColor(color)).geodesic(true);

        // Points are added in the stored coordinate order, which is the order in which the line is
        // drawn.
        for (int z = 0; z < getChosenRoute().getRouteCoordinates().size(); z++) {
            LatLng point = new LatLng(getChosenRoute().getRouteCoordinates().get(z).getLatitude(), getChosenRoute().getRouteCoordinates().get(z).getLongitude());
            polyOptions.add(point);
        }
        return polyOptions;
    }

    /**
     * Getter voor de MarkerOptions van alle punten van interesse.
     *
     * @param context de context
     * @return de MarkerOptions van alle punten van interesse
     */
    public HashMap<Integer, MarkerOptions> getPointsOfInterestMarkers(Context context) {
        // Keyed by point id, so a repeated id keeps only the last marker.
        HashMap<Integer, MarkerOptions> poiMarkerOptionsMap = new HashMap<Integer, MarkerOptions>();

        for (PointOfInterest poi : getChosenRoute(context).getChosenRoutePointsOfInterest()) {
            MarkerOptions poiMarkerOptions = new MarkerOptions();
            poiMarkerOptions.position(poi.getPosition());
            poiMarkerOptions.title(poi.getTitle());

            String chosenCategoriesForPoi = "";
            // Names follow the order of the chosen categories and are joined with ", ". A category
            // is named once per matching information item, so two items of the same category
            // repeat its name. A point with no match gets an empty snippet.
            for (Category chosenCategory : getChosenRoute().getChosenRouteCategories()) {
                for (Information information : poi.getInformationList()) {
                    if (information.getCategoryId() == chosenCategory.getId()) {
                        if (chosenCategoriesForPoi.equals("")) {
                            chosenCategoriesForPoi = chosenCategory.getName();
                        } else {
                            chosenCategoriesForPoi += ", " + chosenCategory.getName();
                        }
                    }
                }
            }
            poiMarkerOptions.snippet(chosenCategoriesForPoi);
            poiMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_marker));

            // Centres the icon on the position instead of using the default bottom-centre anchor.
            poiMarkerOptions.anchor(0.5f, 0.5f);
            poiMarkerOptionsMap.put(poi.getId(), poiMarkerOptions);
        }

        return poiMarkerOptionsMap;
    }

    /**
     * Getter voor de variabele actuals, de verzameling van alle actuals van Mastbos Beleef.
     *
     * @param context de context
     * @return alle actuals.
     */
    public List<Actual> getActuals(Context context) {
        // Reads only the stored copy, which holds what getActualsFromServer last stored, or an
        // empty list when nothing was stored.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String actualsPreferencesJson = sharedPrefs.getString("actuals", null);
        Type type = new TypeToken<ArrayList<Actual>>() {}.getType();
        List<Actual> actualsInPreferences = gson.fromJson(actualsPreferencesJson, type);
        if(actualsInPreferences != null){
            actuals = actualsInPreferences;
        }
        else{
            actuals = new ArrayList<Actual>();
        }
        return actuals;
    }

    /**
     * Haalt alle parkings op van de server en slaat deze op in de SharedPreferences.
     * Als er geen parkings worden teruggekregen, worden ze uit de SharedPreferences gelezen.
     *
     * @param context de context
     */
    public void getParkingsFromServer(Context context) {
        List<Parking> parkingsResponse = restController.requestAllParkings();
        // An empty server list counts like a failed request, and the stored copy is kept. The same
        // rule holds for horecas and actuals below.
        if(parkingsResponse != null && parkingsResponse.size() >= 1) {
            parkings = parkingsResponse;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            String parkingsJson = gson.toJson(parkings);
            editor.putString("parkings", parkingsJson);
            editor.apply();
        }
        else{
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String parkingsPreferencesJson = sharedPrefs.getString("parkings", null);
            Type type = new TypeToken<ArrayList<Parking>>() {}.getType();
            ArrayList<Parking> preferencesParkings = gson.fromJson(parkingsPreferencesJson, type);
            if(preferencesParkings != null){
                parkings = preferencesParkings;
            }
            else{
                parkings = new ArrayList<Parking>();
            }
        }
    }

    /**
     * Haalt alle horecagelegenheden op van de server en slaat deze op in de SharedPreferences.
     * Als er geen horecagelegenheden worden teruggekregen, worden ze uit de SharedPreferences gelezen.
     *
     * @param context de context
     */
    public void getHorecasFromServer(Context context) {
        List<Horeca> horecasResponse = restController.requestAllHorecas();
        if(horecasResponse != null && horecasResponse.size() >= 1) {
            horecas = horecasResponse;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            String horecasJson = gson.toJson(horecas);
            editor.putString("horecas", horecasJson);
            editor.apply();
        }
        else{
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String horecasPreferencesJson = sharedPrefs.getString("horecas", null);
            Type type = new TypeToken<ArrayList<Horeca>>() {}.getType();
            ArrayList<Horeca> preferencesHorecas = gson.fromJson(horecasPreferencesJson, type);
            if(preferencesHorecas != null){
                horecas = preferencesHorecas;
            }
            else{
                horecas = new ArrayList<Horeca>();
            }
        }
    }

    /**
     * Haalt alle actuals op van de server en slaat deze op in de SharedPreferences.
     * Als er geen actuals worden teruggekregen, worden ze uit de SharedPreferences gelezen.
     *
     * @param context de context
     */
    public void getActualsFromServer(Context context) {
        List<Actual> actualsResponse = restController.requestAllActuals();
        if(actualsResponse != null && actualsResponse.size() >= 1) {
            actuals = actualsResponse;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            String actualsJson = gson.toJson(actuals);
            editor.putString("actuals", actualsJson);
            editor.apply();
        }
        else{
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String actualsPreferencesJson = sharedPrefs.getString("actuals", null);
            Type type = new TypeToken<ArrayList<Actual>>() {}.getType();
            ArrayList<Actual> preferencesActuals = gson.fromJson(actualsPreferencesJson, type);
            if(preferencesActuals != null){
                actuals = preferencesActuals;
            }
            else{
                actuals = new ArrayList<Actual>();
            }
        }
    }

    /**
     * Haalt het colofon op van de server.
     */
    public void getColofonFromServer() {
        restController.requestColofon();
    }

    /**
     * Haalt de algemene informatie op van de server.
     */
    public void getGeneralInformationFromServer() {
        restController.requestGeneralInformation();
    }

    /**
     * Vormt de punten van interesse voor alle parkings en horecagelegenheden om tot MarkerOptions.
     *
     * @return de parkings en horecagelegenheden markering opties.
     */
    public List<MarkerOptions> getParkingsAndHorecaMarkers() {
        // Uses the lists from the last fetch or fallback; before that they are null and are
        // skipped. Parking markers come before horeca markers.
        List<MarkerOptions> parkingAndHorecaMarkers = new ArrayList<>();
        if (parkings != null) {
            for (Parking parking : parkings) {
                MarkerOptions parkingMarkerOptions = new MarkerOptions();
                parkingMarkerOptions.position(new LatLng(parking.getLatitude(), parking.getLongitude()));
                parkingMarkerOptions.title(parking.getName());
                parkingMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking_marker));
                parkingMarkerOptions.anchor(0.5f, 0.5f);
                parkingAndHorecaMarkers.add(parkingMarkerOptions);
            }
        }
        if (horecas != null) {
            for (Horeca horeca : horecas) {
                MarkerOptions horecaMarkerOptions = new MarkerOptions();
                horecaMarkerOptions.position(new LatLng(horeca.getLatitude(), horeca.getLongitude()));
                horecaMarkerOptions.title(horeca.getName());
                // Horeca without a URL get no snippet.
                if(horeca.getUrl() != null && !horeca.getUrl().equals("")){
                    horecaMarkerOptions.snippet(horeca.getUrl());
                }
                horecaMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_restaurant_marker));
                horecaMarkerOptions.anchor(0.5f, 0.5f);
                parkingAndHorecaMarkers.add(horecaMarkerOptions);
            }
        }
        return parkingAndHorecaMarkers;
    }

    /**
     * Controleert of de SD kaart van het apparaat beschrijfbaar is of niet.
     *
     * @return true wanneer de SD kaart beschrijfbaar is, anders false.
     */
    public boolean isSDCardWritable() {
        boolean isSDCardWritable = true;
        String status = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including MEDIA_MOUNTED_READ_ONLY, counts as not
        // writable.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            isSDCardWritable = false;
        }
        return isSDCardWritable;
    }

    /**
     * Getter voor de variabele die aanduidt of de MapsActivity in de foreground staat of niet.
     *
     * @return true als de MapsActivity op de voorgrond staat, anders false.
     */
    public Boolean getMapsActivityInForeground() {
        return mapsActivityInForeground;
    }

    /**
     * Stelt de variabele in die aanduidt of de MapsActivity in de foreground staat of niet.
     *
     * @param mapsActivityInForeground true als de MapsActivity op he voorgrond staat, false als de MapsActivity op de achtergrond staat
     */
    public void setMapsActivityInForeground(Boolean mapsActivityInForeground) {
        this.mapsActivityInForeground = mapsActivityInForeground;
    }

    /**
     * Definieert de dialogue om te laten zien dat de informatie van een route werd verwijderd.
     *
     * @param activityContext de context waarin de dialoog getoond wordt
     */
    private void showRouteInformationDeletedDialog(Context activityContext) {
        AlertDialog.Builder routeInformationDeletedDialogBuilder = new AlertDialog.Builder(activityContext);
        routeInformationDeletedDialogBuilder.setMessage("De informatie van deze route is van het apparaat verwijderd!").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog routeInformationDeletedDialog = routeInformationDeletedDialogBuilder.create();
        routeInformationDeletedDialog.show();
        // The message view is looked up after show(), once the dialog's content exists.
        TextView alertDialogMessageTextView = (TextView) routeInformationDeletedDialog.findViewById(android.R.id.message);
        alertDialogMessageTextView.setGravity(Gravity.CENTER);
        alertDialogMessageTextView.setTextSize(15);
    }

    /**
     * Verwijderd alle informatie van de route waarvan de id wordt opgeven in de AsyncTask.
     * Alles gebeurt in de AsyncTask achtergrondthread zodat we op de main thread kunnen doorgaan met het gebruiken van de app.
     * Na afloop wordt de callback opgeroepen, die hier de listview met de resterende gedownloade routes opnieuw opvult en een dialoog toont dat alles is verwijderd.
     */
    private class AsyncDeleteInformationForRouteTask extends AsyncTask<String, Void, Void> {
        private static final String TAG = "AsyncDeleteInformationForRouteTask";
        private Context settingsContext;
        private ProgressDialog dialog;
        private int deleteInformationForRouteId;
        AsyncTaskCallBack asyncTaskCallBack;

        public AsyncDeleteInformationForRouteTask(AsyncTaskCallBack asyncTaskCallBack) {
            this.asyncTaskCallBack = asyncTaskCallBack;
        }

        public void setDeleteInformationForRouteId(int deleteInformationForRouteId) {
            this.deleteInformationForRouteId = deleteInformationForRouteId;
        }

        public void setSettingsContext(Context settingsContext) {
            this.settingsContext = settingsContext;
        }

        /**
         * Runs on the main thread before the background work. settingsContext must be set before
         * execute because the progress dialog needs it. The user cannot dismiss the dialog, so it
         * stays until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(settingsContext);
            dialog.setMessage("Een moment geduld aub! \nRoute informatie aan het verwijderen...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            deleteInformationForRoute();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after deleteInformationForRoute has finished. The callback
            // refreshes the list and shows its dialog before the progress dialog is closed.
            asyncTaskCallBack.finishedCallBack();
            dialog.dismiss();
        }

        /**
         * Verwijdert de punten van interesse van de route uit de SharedPreferences.
         * De bestanden van een Information object op de SD kaart worden enkel verwijderd wanneer dat Information object niet meer voorkomt in 1 van de andere routes.
         * Maakt ook de punten van interesse van de route in het routes array leeg en maakt de gekozen route leeg indien het om die route gaat.
         */
        public void deleteInformationForRoute() {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(settingsContext);
            // Keys are the ids of the information items of the deleted route. A value turns false
            // when another stored route still uses that item, and only items left true have their
            // files removed. Example: the deleted route uses items 10 and 11 and another route
            // uses 11, so the folder for 10 is deleted and the folder for 11 is kept.
            HashMap<Integer, Boolean> toDeleteInformationObjectsAreDeletable = new HashMap<Integer, Boolean>();
            String allPoisInPreferencesJson = sharedPrefs.getString("allpois", null);
            if (allPoisInPreferencesJson != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<Integer, List<PointOfInterest>>>() {}.getType();
                HashMap<Integer, List<PointOfInterest>> allPoisInPreferences = gson.fromJson(allPoisInPreferencesJson, type);
                if (!allPoisInPreferences.isEmpty()) {
                    Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
                    while (allPoisIterator.hasNext()) {
                        Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                        if (routePointsOfInterest.getKey().equals(this.deleteInformationForRouteId)) {
                            // Removing through the iterator keeps the traversal valid. The removed
                            // entry's points are still read below to collect its item ids.
                            allPoisIterator.remove();
                            Iterator<PointOfInterest> iterator = routePointsOfInterest.getValue().iterator();
                            while (iterator.hasNext()) {
                                PointOfInterest poi = iterator.next();
                                for (Information information : poi.getInformationList()) {
                                    toDeleteInformationObjectsAreDeletable.put(information.getId(), true);
                                }
                            }
                        }
                    }
                }
                // The preference is written before any files are touched. The route therefore
                // counts as not downloaded even when storage is not writable or the folder is
                // missing and its files stay.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                String allPoisJson = gson.toJson(allPoisInPreferences);
                editor.putString("allpois", allPoisJson);
                editor.apply();

                if (!allPoisInPreferences.isEmpty()) {
                    Iterator<Map.Entry<Integer, List<PointOfInterest>>> allPoisIterator = allPoisInPreferences.entrySet().iterator();
                    while (allPoisIterator.hasNext()) {
                        Map.Entry<Integer, List<PointOfInterest>> routePointsOfInterest = allPoisIterator.next();
                        if (!routePointsOfInterest.getKey().equals(deleteInformationForRouteId)) {
                            Iterator<PointOfInterest> iterator = routePointsOfInterest.getValue().iterator();
                            while (iterator.hasNext()) {
                                PointOfInterest poi = iterator.next();
                                for (Information currentInformation : poi.getInformationList()) {
                                    Iterator<Map.Entry<Integer, Boolean>> toDeleteInformationsIterator = toDeleteInformationObjectsAreDeletable.entrySet().iterator();
                                    while(toDeleteInformationsIterator.hasNext()){
                                        Map.Entry<Integer, Boolean> toDeleteInformationEntry = toDeleteInformationsIterator.next();
                                        if(currentInformation.getId() == toDeleteInformationEntry.getKey()){
                                            toDeleteInformationEntry.setValue(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //In deze fase bevat de map toDeleteInformationObjectsAreDeletable als keys de id's van de Information objecten van de verwijderde route,
                //met als value true wanneer het object in geen enkele andere route meer voorkomt en dus verwijderd mag worden.

                if(isSDCardWritable()) {
                    File informationsDirectory = new File(Environment.getExternalStorageDirectory() + "/Mastbos beleef/Information");
                    if (informationsDirectory.exists() && informationsDirectory.isDirectory()) {
                        Iterator<Map.Entry<Integer, Boolean>> toDeleteInformationsIterator = toDeleteInformationObjectsAreDeletable.entrySet().iterator();
                        while (toDeleteInformationsIterator.hasNext()) {
                            Map.Entry<Integer, Boolean> toDeleteInformationEntry = toDeleteInformationsIterator.next();
                            if (toDeleteInformationEntry.getValue() == true) {
                                // Each item's files live in a folder named after its id under the
                                // "Mastbos beleef/Information" folder of external storage.
                                File informationDirectory = new File(informationsDirectory + "/" + toDeleteInformationEntry.getKey());
                                if (informationDirectory.exists()) {
                                    deleteInformationFilesRecursive(informationDirectory);
                                }
                            }
                        }
                    }
                }
                // Only the in-memory copy of the route loses its points; the stored "routes"
                // preference is left as it is.
                for (Route route: routes) {
                    if(route.getId() == deleteInformationForRouteId){
                        //Hierdoor wordt enkel getAllRoutePointsOfInterest van de verwijderde route leeg gemaakt.
                        route.getAllRoutePointsOfInterest().clear();
                    }
                }
                // When the deleted route is the chosen one, the choice is cleared and the empty
                // marker is stored.
                if(RoutesController.getInstance().getChosenRoute(settingsContext) != null) {
                    if (deleteInformationForRouteId == RoutesController.getInstance().getChosenRoute().getId()) {
                        RoutesController.getInstance().getChosenRoute().getChosenRoutePointsOfInterest().clear();
                        RoutesController.getInstance().getChosenRoute().getChosenRouteCategories().clear();
                        RoutesController.getInstance().setChosenRoute(null, settingsContext);
                    }
                }
            }
        }

        /**
         * Verwijdert recursief een bestand of een directory met al zijn inhoud.
         *
         * @param fileOrDirectory het bestand of de directory die verwijderd moet worden
         */
        public void deleteInformationFilesRecursive(File fileOrDirectory) {
            // Children are deleted first because File.delete only removes a directory that is
            // empty.
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles()) {
                    deleteInformationFilesRecursive(child);
                }
            fileOrDirectory.delete();
        }
    }

    /**
     * Comparator voor een verzameling van categorie objecten.
     * De categorieen worden op naam gesorteerd.
     */
    public class CategoryComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.getName().compareTo(c2.getName());
        }
    }
}
