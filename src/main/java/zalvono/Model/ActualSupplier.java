/*
 * Pairs a title with a URL. The id set in the constructor is stored but has no getter.
 */
package zalvono.Model;

public class ActualSupplier {

    private int id;
    private String title;
    private String url;

    public ActualSupplier(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
