/*
 * Holds a named place's coordinates and URL. The id is stored without a getter, and coordinates
 * are floats, unlike the doubles in Geofence.
 */
package zalvono.Model;

public class Horeca {

    private int id;
    private String name;
    /**
     * A float keeps about seven significant digits, so a latitude such as 52.123456 may come back
     * slightly rounded.
     */
    private float latitude;
    private float longitude;
    private String url;

    public Horeca(int id, String name, float latitude, float longitude, String url) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }
}
