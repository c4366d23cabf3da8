// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms;

/**
 * Unchecked, since callers throw it without declaring it.
 */
public class TMSException extends RuntimeException {
}
