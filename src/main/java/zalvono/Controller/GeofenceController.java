package zalvono.Controller;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import zalvono.Model.Geofence;
import zalvono.R;
import zalvono.View.InfoActivity;

/**
 * Receiver and singleton in one. All state is read through getInstance(), so any instance that
 * receives the broadcast sees the shared markers and geofences.
 */
public class GeofenceController extends BroadcastReceiver
{

    /**
     * Action of the proximity intents; createGeofence and registerGeofenceListener must use the
     * same string or alerts are never received.
     */
    private static final String PROX_ALERT_INTENT = "com.javacodegeeks.android.lbs.ProximityAlert";

    /** POI geofences **/
    private static GeofenceController geofenceController = null;
    /**
     * Copy-on-write lets the delayed unregister task iterate on its worker thread while geofences
     * are still being added. Each loop sees a snapshot.
     */
    private List<Geofence> geofencesList = new CopyOnWriteArrayList<Geofence>();
    /**
     * Keyed by POI id. The same id is also the PendingIntent request code and the notification id.
     */
    private final HashMap<Integer,Marker> poiMarkers = new HashMap<Integer,Marker>();
    private LocationManager locationManager;
    private Boolean registeredAsReceiver = false;

    /** Notifications variables */
    private NotificationManager mNotifyMgr = null;

    //Singleton constructor
    public static GeofenceController getInstance()
    {
        if (geofenceController == null)
        {
            geofenceController = new GeofenceController();
        }

        return geofenceController;
    }

    //Override from BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent geofenceIntent) {
        //Get settings set by user. If notifications on, display notification
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get the POI ID
        int poiId = geofenceIntent.getExtras().getInt("poiId");

        // Check if user enters or leaves POI geofence
        boolean geofenceEntered = geofenceIntent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);

        //If user entering geofence, show the alert
        //If entering, create the notification with app's launch icon, title, content text and vibrate pattern
        if (geofenceEntered) {
            //Show the info window of the POI marker, if it is known
            if (getInstance().poiMarkers.containsKey(poiId)) {
                getInstance().poiMarkers.get(poiId).showInfoWindow();
            }
            //Check if notifications are turned on
            if ("on".equals(sharedPrefs.getString("notifications", null))) {
                //If the MapsActivity is in foreground, don't show notification, otherwise show notification
                if (!RoutesController.getInstance().getMapsActivityInForeground()) {
                    createNotification(context, poiId, getInstance().poiMarkers.get(poiId).getTitle());
                }
            }
        }
        //If the user is leaving the geofence area and in the process of displaying the alert, close it
        else {
            if (getInstance().poiMarkers.containsKey(poiId)) {
                // Leaving cancels the notification only when the info window was showing.
                if (getInstance().poiMarkers.get(poiId).isInfoWindowShown()) {
                    getInstance().poiMarkers.get(poiId).hideInfoWindow();
                    //also remove the notification
                    removeNotification(context, poiId);
                }
            }
        }
    }

    //Creates a geofence
    public void createGeofence(Context context, LatLng poiLocation, float poiRadius, int poiID){

        // Create intent with POI ID
        Intent intent = new Intent(PROX_ALERT_INTENT);
        // The POI id is also the request code. Extras do not make PendingIntents distinct, so
        // without it every POI would share one alert intent.
        intent.putExtra("poiId", poiID);

        //Create pending intent for the proximity alert
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, poiID, intent, 0);

        //Add the geofence to the geofences list (needed for closing the proximity alerts)
        getInstance().geofencesList.add(new Geofence(poiLocation.latitude, poiLocation.longitude, poiRadius, AlarmManager.INTERVAL_HOUR*6, pendingIntent));

        //If location manager doesn't exist, create it
        if (getInstance().locationManager == null) {
            // Created on the first geofence only. The remove and reload methods use it, so they
            // depend on createGeofence having run.
            getInstance().locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Expires after 6 * 3,600,000 = 21,600,000 ms. The same value is stored in the Geofence so
        // reloads reuse it.
        getInstance().locationManager.addProximityAlert(poiLocation.latitude, poiLocation.longitude, poiRadius, AlarmManager.INTERVAL_HOUR*6, pendingIntent);
    }

    //Registers the geofence listener
    public void registerGeofenceListener(Context context){
    	
    	// register the receiver of the proximity alert intent
    	IntentFilter intentFilter = new IntentFilter(PROX_ALERT_INTENT);
        // The singleton is registered so that unregisterReceiver can later be given the exact same
        // instance.
        context.registerReceiver(getInstance(), intentFilter);
        getInstance().registeredAsReceiver = true;
    }

    //Unregisters the geofence listener, executes after 6 hours (expiration time of geofence)
    public void unRegisterGeofenceListener(final Context context){
       //Delay execution with Executors
        ScheduledExecutorService worker =
                Executors.newSingleThreadScheduledExecutor();
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                //Unregister the broadcast receiver
                context.unregisterReceiver(getInstance());
                getInstance().registeredAsReceiver = false;
                //Remove all geofences
                for(Geofence g : getInstance().geofencesList){
                    getInstance().locationManager.removeProximityAlert(g.getPendingIntent());
                }
                //Clear the geofences list
                getInstance().geofencesList.clear();
            }
        };
        // Delay matches the 6-hour proximity alert expiration.
        worker.schedule(task, 6L, TimeUnit.HOURS);
        // shutdown() still lets the already scheduled delayed task run, then the thread ends.
        worker.shutdown();
    }

    //Reloads geofences. This is needed, because proximity alerts of geofences will expire after a specific time (currently 6 hours).
    public void reloadGeofencesProximityAlerts(){
        //First remove all geofences
        for(Geofence g : getInstance().geofencesList){
            getInstance().locationManager.removeProximityAlert(g.getPendingIntent());
        }
        //Then add all of these geofences again with updated expiration time
        for(Geofence g : getInstance().geofencesList){
            // Reuses each stored PendingIntent and expiration, so ids stay the same and the 6
            // hours count again from now.
            getInstance().locationManager.addProximityAlert(g.getLatitude(), g.getLongitude(), g.getRadius(), g.getExpiration(), g.getPendingIntent());
        }
    }

    /** Getters, setters and adaption methods */

    //Add a Marker to the poiMarkers HashMap
    public void addPoiMarkerToHashMap(Integer id, Marker m){
        getInstance().poiMarkers.put(id, m);
    }

    public HashMap<Integer, Marker> getPoiMarkers(){
        // Returns the live map, not a copy.
        return this.poiMarkers;
    }

    public Boolean getRegisteredAsReceiver(){
        return this.registeredAsReceiver;
    }

    public List<Geofence> getGeofencesList(){
        // Returns the live list, not a copy.
        return this.geofencesList;
    }

    /** Notification methods */

    //Creates a new notification with launch icon of app, title of POI and comment on open the app for more info
    private void createNotification(Context context, int poiId, String poiTitle) {
        //Create intent to show the activity
        Intent resultIntent = new Intent(context, InfoActivity.class);
        resultIntent.putExtra("poiTitle", poiTitle);
        // Sent as a String under "poiID", unlike the int "poiId" extra of the broadcast.
        // InfoActivity must read this key and type.
        resultIntent.putExtra("poiID", String.valueOf(poiId));

        //Decide what happens when user clicks on notification, in this case, start the info activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(InfoActivity.class);
        // Request code poiId with FLAG_UPDATE_CURRENT gives each POI its own content intent and
        // refreshes its extras.
        stackBuilder.addNextIntent(resultIntent);

        //Stucturing the pending intent for content, one per POI so that each notification opens its own POI
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(poiId, PendingIntent.FLAG_UPDATE_CURRENT);

        //Creating the actual notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getInstance().poiMarkers.get(poiId).getTitle())
                .setContentText("Open de app voor meer info!")
                .setContentIntent(resultPendingIntent)
                .setVibrate(new long[]{400,400,400,400});

        //Using the built builder
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id is the POI id. A repeat alert replaces that POI's notification, and
        // removeNotification cancels it by the same id.
        mNotifyMgr.notify(poiId, mBuilder.getNotification());
    }

    //Removes a notification given the ID (equals the POI ID)
    private void removeNotification(Context context, int poiId) {
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(poiId);
    }
}
