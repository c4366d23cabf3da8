// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.util;

/**
 * A value that may be absent: a null value is absent.
 */
public class Maybe<T> {

    private final T value;

    public Maybe(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
