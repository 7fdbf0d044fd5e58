/*
 * Holds a category's id and name, both set by the constructor and read through getters.
 */
package zalvono.Model;

public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
