// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.DisconnectedEvent;

public interface DisconnectedListener {

    void onDisconnected(DisconnectedEvent event);
}
