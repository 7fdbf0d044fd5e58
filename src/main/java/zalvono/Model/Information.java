/*
 * Records an id, title, source and category id. Only id and categoryId have getters, so title and
 * source cannot be read back.
 */
package zalvono.Model;

public class Information {

    private int id;
    private String title;
    private String source;
    private int categoryId;

    public Information(int id, String title, String source, int categoryId) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
