// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.session;

public interface Destination {
}
