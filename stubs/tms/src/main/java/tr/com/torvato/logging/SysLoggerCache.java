// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.logging;

import org.slf4j.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class SysLoggerCache {

    private static final SysLoggerCache INSTANCE = new SysLoggerCache();

    private final ConcurrentHashMap<Class<?>, SysLogger<?>> loggers = new ConcurrentHashMap<>();

    public static SysLoggerCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> SysLogger<T> getOrCreateLogger(Class<T> type) {
        return (SysLogger<T>) loggers.computeIfAbsent(type, t -> new SysLogger<>(LoggerFactory.getLogger(t)));
    }
}
