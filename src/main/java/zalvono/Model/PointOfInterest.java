/*
 * Holds one point of interest: an id, a title, a Google Maps LatLng position, a visibility flag
 * and a list of Information entries. Identity rests on the id alone through equals and hashCode,
 * so two objects with the same id count as the same point.
 */
package zalvono.Model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PointOfInterest {

    private int id;
    private String title;
    private LatLng position;
    private Boolean visibility;
    private List<Information> informationList;

    public PointOfInterest(int id, String title, LatLng position, Boolean visibility, List<Information> informationlist) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.visibility = visibility;
        this.informationList = informationlist;
    }

    /**
     * Visibility defaults to true here, while the five-argument constructor and setVisibility take
     * a Boolean that may be null.
     */
    public PointOfInterest(int id, String title, LatLng position, List<Information> informationlist) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.visibility = true;
        this.informationList = informationlist;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    public List<Information> getInformationList() {
        return informationList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    /**
     * Appends to the list stored by reference at construction or by setInformationList, so the
     * caller's list changes too; a null or unmodifiable list makes this throw.
     */
    public void addInformation(Information information) {
        this.informationList.add(information);
    }

    public void setInformationList(List<Information> informationList) {
        this.informationList = informationList;
    }

    // Points of interest are read back from the settings as new objects: the same point is the one with the same id.
    @Override
    public boolean equals(Object other) {
        return other instanceof PointOfInterest && ((PointOfInterest) other).getId() == id;
    }

    /**
     * Returns the id so that equal objects hash alike; while the object sits in a hash-based set
     * or map, change its id with setId only after taking it out, or it can no longer be found
     * there.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
