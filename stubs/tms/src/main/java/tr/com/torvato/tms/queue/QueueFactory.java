// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.queue;

import tr.com.torvato.tms.session.Session;

public interface QueueFactory {

    Queue createQueue(Session session);

    Queue createQueue(Session session, QueueOptions context);
}
