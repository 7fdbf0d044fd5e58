/*
 * One point of a route with float coordinates. The id and order are stored but have no getters, so
 * this class cannot be used to sort points.
 */
package zalvono.Model;

public class RouteCoordinate {

    private int id;
    private float latitude;
    private float longitude;
    private int order;

    public RouteCoordinate(int id, float latitude, float longitude, int order) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.order = order;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
