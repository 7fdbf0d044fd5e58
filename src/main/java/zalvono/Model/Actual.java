/*
 * Holds an id, a title and a list of suppliers. Only the title and the supplier list can be read
 * back, because the id has no getter.
 */
package zalvono.Model;

import java.util.List;

public class Actual {

    private int id;
    private String title;
    private List<ActualSupplier> actualSuppliers;

    public Actual(int id, String title, List<ActualSupplier> actualSuppliers) {
        this.id = id;
        this.title = title;
        // The caller's list is kept by reference, so later changes to it show through
        // getActualSuppliers.
        this.actualSuppliers = actualSuppliers;
    }

    public String getTitle() {
        return title;
    }

    public List<ActualSupplier> getActualSuppliers() {
        return actualSuppliers;
    }
}
