// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.connection;

import java.util.concurrent.Future;

import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.spi.SessionManager;

public interface Connection {

    void dispatch(Message message);

    Future<Object> dispatchAsync(Message message);

    SessionManager createSessionManager();
}
