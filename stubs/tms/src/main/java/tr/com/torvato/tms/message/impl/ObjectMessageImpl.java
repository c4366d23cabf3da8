// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message.impl;

import tr.com.torvato.tms.message.ObjectMessage;

/**
 * Nothing sets an object on it, so it has no body.
 */
public class ObjectMessageImpl extends AbstractMessage implements ObjectMessage {

    @Override
    public <T> T getBody(Class<T> type) {
        return null;
    }
}
