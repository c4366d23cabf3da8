/*
 * Implements QueueFactory by building a new AscendingQueue for each call. The session is passed
 * in, and the options are also passed when given.
 */
package tr.com.torvato.nt.client;

import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.queue.impl.AscendingQueue;
import tr.com.torvato.tms.session.Session;

/**
 * Default QueueFactory implementation. Creates <code>AscendingQueue</code>
 * instances.
 *
 */
public class NtQueueFactory implements QueueFactory {
    
    @Override
    public Queue createQueue(Session session) {
        return new AscendingQueue(session);
    }

    @Override
    public Queue createQueue(Session session, QueueOptions context) {
        return new AscendingQueue(session, context);
    }
}
