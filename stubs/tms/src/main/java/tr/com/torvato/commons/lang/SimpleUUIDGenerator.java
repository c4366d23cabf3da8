// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.commons.lang;

import java.util.UUID;

public class SimpleUUIDGenerator {

    public String generate() {
        return UUID.randomUUID().toString();
    }
}
