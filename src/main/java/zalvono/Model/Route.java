/*
 * Describes one route: id, name, distance, a color string, its categories and coordinates, and
 * lists of all and of chosen points of interest and categories. Categories and coordinates come
 * from the caller, while the other three lists start empty and are filled later through their
 * getters or setters.
 */
package zalvono.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Route {

    private int id;
    private String name;
    private double distance;
    private String color;
    private List<Category> allRouteCategories;
    private List<Category> chosenRouteCategories;
    private List<RouteCoordinate> routeCoordinates;
    private List<PointOfInterest> allRoutePointsOfInterest;
    private List<PointOfInterest> chosenRoutePointsOfInterest;

    /**
     * The chosen lists and the list of all points of interest start as empty
     * CopyOnWriteArrayLists, which let code walk a list while items are added or removed elsewhere
     * without a ConcurrentModificationException; the two lists passed in are kept by reference.
     */
    public Route(int id, String name, double distance, String color, List<Category> allRouteCategories, List<RouteCoordinate> routecoordinates) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.color = color;
        this.allRouteCategories = allRouteCategories;
        this.chosenRouteCategories = new CopyOnWriteArrayList<Category>();
        this.routeCoordinates = routecoordinates;
        this.allRoutePointsOfInterest = new CopyOnWriteArrayList<PointOfInterest>();
        this.chosenRoutePointsOfInterest = new CopyOnWriteArrayList<PointOfInterest>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return this.color;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Getters hand out the live lists, so adding to a returned list changes this route.
     */
    public List<RouteCoordinate> getRouteCoordinates() { return routeCoordinates; }

    public List<Category> getAllRouteCategories() { return allRouteCategories; }

    public List<Category> getChosenRouteCategories() { return chosenRouteCategories; }

    public List<PointOfInterest> getAllRoutePointsOfInterest() { return allRoutePointsOfInterest; }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) { this.color = color; }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setAllRouteCategories(List<Category> allRouteCategories) {
        this.allRouteCategories = allRouteCategories;
    }

    public void setChosenRouteCategories(List<Category> chosenRouteCategories) {
        this.chosenRouteCategories = chosenRouteCategories;
    }

    public void setRouteCoordinates(List<RouteCoordinate> routecoordinates) {
        this.routeCoordinates = routecoordinates;
    }

    public void setAllRoutePointsOfInterest(List<PointOfInterest> allRoutePointsOfInterest) {
        this.allRoutePointsOfInterest = allRoutePointsOfInterest;
    }

    /**
     * Walks every point and keeps the last one whose id matches, or returns null if none does;
     * with ids 3, 5 and 3, a search for 3 returns the third point, not the first.
     */
    public PointOfInterest getPointOfInterestFromRoute(int poiId) {
        PointOfInterest returnPoi = null;

        for (PointOfInterest poi : getAllRoutePointsOfInterest()) {
            if (poi.getId() == poiId) {
                returnPoi = poi;
            }
        }

        return returnPoi;
    }

    public List<PointOfInterest> getChosenRoutePointsOfInterest() { return chosenRoutePointsOfInterest; }

    /**
     * Replaces the list outright, so a list of another type given here loses the copy-on-write
     * behaviour set up in the constructor.
     */
    public void setChosenRoutePointsOfInterest(List<PointOfInterest> chosenRoutePointsOfInterest) {
        this.chosenRoutePointsOfInterest = chosenRoutePointsOfInterest;
    }
}
