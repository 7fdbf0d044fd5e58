/*
 * Keeps a name with float coordinates, taken as given and without range checks. The id passed in
 * is stored but has no getter.
 */
package zalvono.Model;

public class Parking {

    private int id;
    private String name;
    private float latitude;
    private float longitude;

    public Parking(int id, String name, float latitude, float longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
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
}
