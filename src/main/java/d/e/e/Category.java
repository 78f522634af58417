/*
 * One category as the server sent it, an id and a name, both fixed once built.
 */
package d.e.e;

public class Category {
    public final String id;
    public final String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // A row of the list shows the category's name.
    @Override
    public String toString() {
        return name;
    }
}
