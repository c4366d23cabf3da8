// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message.impl;

import tr.com.torvato.tms.message.MapMessage;

/**
 * Nothing puts a value in it, so it has no body.
 */
public class MapMessageImpl extends AbstractMessage implements MapMessage {

    @Override
    public <T> T getBody(Class<T> type) {
        return null;
    }
}
