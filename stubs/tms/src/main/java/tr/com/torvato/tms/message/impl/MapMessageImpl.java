// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message.impl;

import java.util.HashMap;
import java.util.Map;

import tr.com.torvato.tms.message.MapMessage;

public class MapMessageImpl extends AbstractMessage implements MapMessage {

    private final Map<String, Object> body = new HashMap<>();

    @Override
    public <T> T getBody(Class<T> type) {
        return type.isInstance(body) ? type.cast(body) : null;
    }
}
