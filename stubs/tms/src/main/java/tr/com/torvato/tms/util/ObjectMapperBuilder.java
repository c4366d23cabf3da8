// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds a mapper that reads back what it wrote: getter-only values, such as a destination's
 * path, are skipped on reading.
 */
public class ObjectMapperBuilder {

    public ObjectMapper build() {
        return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }
}
