/*
 * Mediates between a connection and its topics and queues. Connection state is tracked in an
 * atomic reference; connect moves it to CONNECTED and close to DISCONNECTED, after which connect
 * is allowed again. subscribe and unsubscribe require CONNECTED. They keep the
 * subscription-to-topic map in step and dispatch STOMP SUBSCRIBE or UNSUBSCRIBE messages over the
 * connection. Mutating calls mostly hold a private mutex, while lookups read the concurrent maps
 * directly.
 */
package tr.com.torvato.nt.client;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import tr.com.torvato.logging.SysLogger;
import tr.com.torvato.logging.SysLoggerCache;
import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

/**
 * NTClient mediator to gather <code>NtConnection</code> to <code>Topic</code>.
 * 
 *
 */
public class NtSession implements Session {
    
    private final SysLogger<NtSession> log = SysLoggerCache.getInstance().getOrCreateLogger(NtSession.class);
    
    /**
     * Starts at INITIAL and changes only through checkpoint.
     */
    private final AtomicReference<ConnectionState> state = new AtomicReference<ConnectionState>(ConnectionState.INITIAL);
    /**
     * Keyed by Subscription, so lookups depend on that type's equals and hashCode.
     */
    private final ConcurrentHashMap<Subscription, Topic> topics = new ConcurrentHashMap<Subscription, Topic>(32);
    private final ConcurrentHashMap<String, Queue> queues = new ConcurrentHashMap<String, Queue>(16);
    private Connection connection;
    /**
     * Replaced in connect by the manager that the new connection creates.
     */
    private SessionManager manager;
    
    private final Object mutex = new Object();

    public NtSession(NtConnection connection, SessionManager manager) {
        this.connection = connection;
        this.manager = manager;
    }

    protected void checkpoint(final ConnectionState cs) {
        // Arguments are evaluated left to right: getAndSet stores cs and returns the old state,
        // then get reads the new one. Connecting from INITIAL therefore logs "from INITIAL to
        // CONNECTED".
        log.info("Client status has changed from {} to {}.", this.state.getAndSet(cs), this.state.get());
    }
    
    @Override
    public void flush() throws IOException {
        // not implemented
    }

    @Override
    public void commit() throws TMSException {
        synchronized (this.mutex) {
            // Commits queues in map iteration order, which is not defined. A TMSException from one
            // queue stops the loop, and later queues are not committed.
            for (Map.Entry<String, Queue> entry : queues.entrySet()) {
                Queue value = entry.getValue();
                value.commit();
            }
            
            try {
                flush();
            } catch (IOException e) {
                // Wraps the checked IOException because commit only declares TMSException.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void connect(Connection connection) {
        synchronized (this.mutex) {
            // Only CONNECTED is rejected, so connecting from INITIAL or DISCONNECTED is allowed.
            // The check holds the mutex, so two connects cannot both pass it.
            if(this.state.get().equals(ConnectionState.CONNECTED)) {
                log.error("You cannot connect since you already connected.");
                throw new IllegalStateException("Client already connected.");
            }

            // Both the connection and the manager given to the constructor are replaced here.
            this.manager = connection.createSessionManager();
            this.connection = connection;
            checkpoint(ConnectionState.CONNECTED);   
        }
    }

    @Override
    public void close() throws IOException {
        // Only changes the state; the connection, topics and queues are left as they are, and the
        // mutex is not taken.
        checkpoint(ConnectionState.DISCONNECTED);
    }

    @Override
    public ConnectionState state() {
        return this.state.get();
    }

    @Override
    public Topic subscribe(Subscription subscription) {
        if(!this.state.get().equals(ConnectionState.CONNECTED)) {
            log.error("You cannot connect since you already connected.");
            throw new IllegalStateException("Client is not connected.");
        }
        
        synchronized (this.mutex) {
            // Subscribing again with an equal subscription replaces the stored topic and sends
            // another SUBSCRIBE.
            Topic created = this.manager.createTopic(subscription.getName());
            this.topics.put(subscription, created);
            
            NtMessage msg = new NtMessage(StompCommand.SUBSCRIBE);
            // The subscription name serves as both id and destination. unsubscribe sends the same
            // id so the server can match it.
            msg.setHeaderProperty(StompHeaders.ID, subscription.getName());
            msg.setHeaderProperty(StompHeaders.DESTINATION, subscription.getName());
            this.connection.dispatch(msg);
            // Because the put above runs under the same mutex, this returns the topic just
            // created.
            return this.topics.get(subscription);
        }
    }

    @Override
    public Topic unsubscribe(Subscription subscription) {
        if(!this.state.get().equals(ConnectionState.CONNECTED)) {
            log.error("You cannot connect since you already connected.");
            throw new IllegalStateException("Client is not connected.");
        }
        
        // An unknown subscription returns null and sends nothing.
        if(!this.topics.containsKey(subscription)) {
            return null;
        }
        
        synchronized (this.mutex) {
            NtMessage m = new NtMessage(StompCommand.UNSUBSCRIBE);
            m.setHeaderProperty(StompHeaders.ID, subscription.getName());
            this.connection.dispatch(m);
            // Returns the removed topic, which is the one subscribe stored.
            return this.topics.remove(subscription);
        }
    }

    @Override
    public Topic getTopic(Subscription subscription) {
        return this.topics.get(subscription);
    }

    @Override
    public void send(Message message) {
        synchronized (this.mutex) {
            // Holds the mutex so that synchronous dispatches do not interleave. sendAsync does not
            // take it and returns the connection's future directly.
            this.connection.dispatch(message);
        }
    }

    @Override
    public Future<Object> sendAsync(Message message) {
        return this.connection.dispatchAsync(message);
    }

    @Override
    public Queue addQueue(String qid, Queue queue) {
        synchronized (this.mutex) {
            if(this.queues.containsKey(qid)) {
                log.error("Given Queue with qid is already exist, queues cannot be overridden.");
                throw new IllegalStateException("Queue exists with given qid, queues cannot be overridden.");
            }

            // put returns the previous mapping, and the check above ensures there is none, so
            // callers receive null rather than the added queue.
            return this.queues.put(qid, queue);
        }
    }

    @Override
    public Queue removeQueue(String qid) {
        // Does not take the mutex; returns the removed queue, or null for an unknown qid.
        return this.queues.remove(qid);
    }

    @Override
    public Queue getQueue(String qid) {
        return this.queues.get(qid);
    }

    @Override
    public boolean offer(String qid, Message message) {
        synchronized (this.mutex) {
            Queue queue = this.queues.get(qid);
            if (queue != null) {
                // Returns the queue's own offer result; an unknown qid yields false with no error.
                return queue.offer(message);    
            }   
            return false;
        }
    }

    public SessionManager getManager() {
        return this.manager;
    }
}
