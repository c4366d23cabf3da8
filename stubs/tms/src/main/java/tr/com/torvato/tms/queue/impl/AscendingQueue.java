// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.queue.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Session;

/**
 * Keeps what is offered; commit sends it through the session in ascending timestamp order.
 */
public class AscendingQueue implements Queue {

    private final List<Message> messages = new ArrayList<>();
    private final Session session;

    public AscendingQueue(Session session) {
        this(session, null);
    }

    public AscendingQueue(Session session, QueueOptions options) {
        this.session = session;
    }

    @Override
    public synchronized boolean offer(Message message) {
        return messages.add(message);
    }

    @Override
    public synchronized void commit() {
        messages.sort(Comparator.comparingLong(Message::getTimestamp));
        for (Message message : messages) {
            session.send(message);
        }
        messages.clear();
    }
}
