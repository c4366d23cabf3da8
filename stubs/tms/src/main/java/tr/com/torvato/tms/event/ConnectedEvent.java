// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.event;

import tr.com.torvato.tms.message.Message;

public interface ConnectedEvent {

    Message getResponse();
}
