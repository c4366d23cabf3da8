// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.session;

import java.io.IOException;
import java.util.concurrent.Future;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.topic.Topic;

public interface Session {

    void flush() throws IOException;

    void commit() throws TMSException;

    void connect(Connection connection);

    void close() throws IOException;

    ConnectionState state();

    Topic subscribe(Subscription subscription);

    Topic unsubscribe(Subscription subscription);

    Topic getTopic(Subscription subscription);

    void send(Message message);

    Future<Object> sendAsync(Message message);

    Queue addQueue(String qid, Queue queue);

    Queue removeQueue(String qid);

    Queue getQueue(String qid);

    boolean offer(String qid, Message message);
}
