// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.session;

/**
 * Equal by name, since sessions use it as a map key.
 */
public class Subscription {

    private final String name;

    public Subscription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Subscription && name.equals(((Subscription) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
