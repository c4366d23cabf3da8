// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message;

import tr.com.torvato.tms.TMSException;

public interface Message {

    <T> T getBody(Class<T> type) throws TMSException;

    long getTimestamp();
}
