// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Standards {

    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
