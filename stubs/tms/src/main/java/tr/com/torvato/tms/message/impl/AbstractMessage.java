// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import tr.com.torvato.tms.message.Message;

/**
 * Holds the message properties, in the order they were first set, and the timestamp.
 */
public abstract class AbstractMessage implements Message {

    private final Map<String, Object> properties = new LinkedHashMap<>();
    private long timestamp;

    public Enumeration<String> propertyKeys() {
        return Collections.enumeration(properties.keySet());
    }

    public Object getObjectProperty(String name) {
        return properties.get(name);
    }

    public void setObjectProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
