// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.queue;

import tr.com.torvato.tms.message.Message;

public interface Queue {

    boolean offer(Message message);

    void commit();
}
