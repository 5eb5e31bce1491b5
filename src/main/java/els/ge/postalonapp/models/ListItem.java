package els.ge.postalonapp.models;

/**
 * An entry of a list from the web service: its id and its name in the current language. Items
 * are equal when their ids are, and a spinner shows the name.
 */
public class ListItem {

    private int id;
    private String name;

    public ListItem( int id, String name ) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {

        return o instanceof ListItem && ( (ListItem) o ).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
