// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.commons.lambda;

public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public T get() {
        return value;
    }
}
