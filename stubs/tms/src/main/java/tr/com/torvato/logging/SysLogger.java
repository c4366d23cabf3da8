// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.logging;

import org.slf4j.Logger;

/**
 * Passes on to SLF4J.
 */
public class SysLogger<T> {

    private final Logger logger;

    SysLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
    }
}
