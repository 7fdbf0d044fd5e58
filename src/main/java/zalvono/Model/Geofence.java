/*
 * Describes a circular area as a centre, a radius and an expiration, along with the PendingIntent
 * it carries. Values are stored as given, with no range checks, and can only be read back through
 * the getters.
 */
package zalvono.Model;

import android.app.PendingIntent;

public class Geofence {

    private double latitude;
    private double longitude;
    private float radius;
    private long expiration;
    /**
     * The same PendingIntent object is handed back by getPendingIntent, not a copy.
     */
    private PendingIntent pendingIntent;

    public Geofence(double latitude, double longitude, float radius, long expiration, PendingIntent pendingIntent) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiration;
        this.pendingIntent = pendingIntent;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpiration() {
        return expiration;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
