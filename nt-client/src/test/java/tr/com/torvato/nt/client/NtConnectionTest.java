/*
 * Exercises NtConnection in this JVM against an NtBroker started once on a free port: starting,
 * stopping and restarting, dispatching frames directly or through a Session, sending queued
 * messages on commit, and the refusals when the connection or session is not ready. Each test
 * connects as user1 and subscribes to the path the broker routes user1's notifications to, so
 * every notification a test sends comes back to its own message listener. The listener puts each
 * received text in a queue, which the tests poll with timeouts to check what arrived and in what
 * order.
 */
package tr.com.torvato.nt.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.Channel;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.broker.NtBroker;
import tr.com.torvato.nt.api.NtCredential;
import tr.com.torvato.nt.api.NtDestination;
import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.nt.api.NtMessageSentListener;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.impl.AscendingQueue;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

class NtConnectionTest {

    /**
     * The broker delivers a notification whose body destination has identifier user1 to
     * subscribers of this path.
     */
    private static final Subscription USER1 = new Subscription("/nt-broker/notification/kafkas/user1");

    private static Channel broker;
    /**
     * Texts seen by the message listener, in arrival order; each test gets a fresh instance, so
     * earlier tests leave nothing here.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startBroker() throws InterruptedException {
        broker = new NtBroker().start(0);
    }

    @AfterAll
    static void stopBroker() {
        broker.close();
    }

    /**
     * The URI path has to match the WebSocket path the broker serves; the credential is not
     * checked, since the broker accepts any CONNECT.
     */
    private NtConnectionConfig config() throws Exception {
        int port = ((InetSocketAddress) broker.localAddress()).getPort();
        ConnectionMetadata metadata = new ConnectionMetadata();
        metadata.setPort(port);
        metadata.setUri(new URI("http://127.0.0.1:" + port + "/nt-endpoint/websocket"));
        return new NtConnectionConfig().setCredential(new NtCredential("user1", "secret")).setMetadata(metadata)
                .setMessageListener(event -> received.add(event.getMessage().getText()))
                .setQueueFactory(new NtQueueFactory()).setTopicFactory(new NtTopicFactory());
    }

    /**
     * The destination header makes the broker route the frame, and the body destination user1
     * picks USER1's subscribers; the timestamp orders messages in the queue test.
     */
    private static NtMessage notification(String text, long timestamp) {
        NtMessage message = new NtMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-destination/notification");
        message.setDestination(new NtDestination("user1"));
        message.setText(text);
        message.setTimestamp(timestamp);
        return message;
    }

    private NtConnection started() throws Exception {
        NtConnection connection = new NtConnection(config());
        connection.start();
        return connection;
    }

    @Test
    void connectionStartsDispatchesAndStops() throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch disconnected = new CountDownLatch(1);
        // Gets the message on a successful write and the error on a failed one, so one poll checks
        // either outcome.
        BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
        NtConnection connection = new NtConnection(config()
                .setConnectedListener(event -> connected.countDown())
                .setDisconnectedListener(event -> disconnected.countDown())
                .setMessageSentListener(new NtMessageSentListener() {
                    public void onSuccess(SessionManager manager, Message message) {
                        sent.add(message);
                    }

                    public void onError(SessionManager manager, Message message,
                                        tr.com.torvato.commons.lambda.Optional<Throwable> error) {
                        sent.add(error.get());
                    }
                }));
        connection.start();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertTrue(connection.isConnected());

        NtMessage subscribe = new NtMessage(StompCommand.SUBSCRIBE);
        subscribe.setHeaderProperty(StompHeaders.ID, "s1");
        subscribe.setHeaderProperty(StompHeaders.DESTINATION, USER1.getName());
        connection.dispatch(subscribe);
        // Dispatch reports success through the sent listener with the very object that was
        // dispatched.
        assertSame(subscribe, sent.poll(5, TimeUnit.SECONDS));
        connection.dispatch(notification("one", 1));
        // get waits for the asynchronous write, and since the broker routes one connection's
        // frames in order, one arrives before two.
        connection.dispatchAsync(notification("two", 2)).get(5, TimeUnit.SECONDS);
        assertEquals("one", received.poll(5, TimeUnit.SECONDS));
        assertEquals("two", received.poll(5, TimeUnit.SECONDS));

        // The broker keeps the socket open, so stop has to close it itself.
        assertTimeoutPreemptively(Duration.ofSeconds(10), connection::stop);
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertFalse(connection.isConnected());

        // The broker drops a connection's subscriptions when it goes inactive, so after the
        // restart the subscribe frame has to be sent again before anything arrives.
        connection.start();
        assertTrue(connection.isConnected());
        connection.dispatch(subscribe);
        connection.dispatch(notification("again", 3));
        assertEquals("again", received.poll(5, TimeUnit.SECONDS));

        // A write that fails once the server has gone goes to the sent listener.
        connection.getChannelFuture().channel().close().sync();
        // Clearing first leaves only the outcome of the write that follows.
        sent.clear();
        connection.dispatch(notification("lost", 4));
        assertTrue(sent.poll(5, TimeUnit.SECONDS) instanceof Throwable);
        connection.stop();
    }

    @Test
    void sessionSubscribesSendsAndUnsubscribes() throws Exception {
        NtConnection connection = started();
        Session session = connection.createSession();
        // Subscribing on a session that was never connected throws, as the refusals test shows.
        session.connect(connection);
        Topic topic = session.subscribe(USER1);
        assertSame(topic, session.getTopic(USER1));

        session.send(notification("one", 1));
        assertEquals("one", received.poll(5, TimeUnit.SECONDS));
        session.sendAsync(notification("two", 2)).get(5, TimeUnit.SECONDS);
        assertEquals("two", received.poll(5, TimeUnit.SECONDS));

        assertSame(topic, session.unsubscribe(USER1));
        assertNull(session.getTopic(USER1));
        // Sent between unsubscribe and the new subscribe, this must not arrive; since one
        // connection's frames are routed in order, the next poll would return it before four had
        // it been delivered.
        session.send(notification("while unsubscribed", 3));
        session.subscribe(USER1);
        session.send(notification("four", 4));
        assertEquals("four", received.poll(5, TimeUnit.SECONDS));

        session.close();
        // Closing the session leaves it DISCONNECTED; the connection is stopped separately.
        assertEquals(ConnectionState.DISCONNECTED, session.state());
        connection.stop();
    }

    @Test
    void sessionQueueSendsOnCommitInTimestampOrder() throws Exception {
        NtConnection connection = started();
        Session session = connection.createSession();
        session.connect(connection);
        session.subscribe(USER1);
        session.addQueue("q", new NtQueueFactory().createQueue(session));

        assertTrue(session.offer("q", notification("third", 30)));
        assertTrue(session.offer("q", notification("first", 10)));
        assertTrue(session.offer("q", notification("second", 20)));
        // Offers only hold the messages: nothing reaches the broker before commit.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        session.commit();
        // Commit sends by ascending timestamp, 10, 20, 30, not in the order offered.
        assertEquals("first", received.poll(5, TimeUnit.SECONDS));
        assertEquals("second", received.poll(5, TimeUnit.SECONDS));
        assertEquals("third", received.poll(5, TimeUnit.SECONDS));
        connection.stop();
    }

    @Test
    void sessionManagerCreatesMessagesQueuesAndTopics() throws Exception {
        // The connection is never started: creating a manager and its messages, queues and topics
        // does not need it.
        NtConnection connection = new NtConnection(config());
        SessionManager manager = connection.createSessionManager();
        NtDestination destination = new NtDestination("user1");

        // A text message made with no arguments has the MESSAGE command.
        assertEquals("MESSAGE", ((NtMessage) manager.createTextMessage()).getCommand());
        assertSame(destination, manager.createTextMessage(destination).getDestination());
        assertNotNull(manager.createMapMessage());
        assertNotNull(manager.createObjectMessage(destination));
        assertTrue(manager.createQueue(connection.createSession()) instanceof AscendingQueue);
        assertNotNull(manager.createTopic(USER1.getName()));
    }

    @Test
    void refusals() throws Exception {
        NtConnection connection = new NtConnection(config());
        SessionManager manager = connection.createSessionManager();
        Session session = connection.createSession();

        // The connection was never started, so both dispatch forms throw at once.
        assertThrows(IllegalArgumentException.class, () -> connection.dispatch(notification("x", 1)));
        assertThrows(IllegalArgumentException.class, () -> connection.dispatchAsync(notification("x", 1)));
        assertThrows(IllegalStateException.class, () -> session.subscribe(USER1));
        // Bytes messages are refused with IllegalStateException rather than created.
        assertThrows(IllegalStateException.class, manager::createBytesMessage);

        Queue queue = manager.createQueue(session);
        session.addQueue("q", queue);
        // A second queue under a name already in use is refused, while offering to a name with no
        // queue returns false instead of throwing.
        assertThrows(IllegalStateException.class, () -> session.addQueue("q", queue));
        assertFalse(session.offer("unknown", notification("x", 1)));

        NtConnection open = started();
        // Even on a started connection a map message is refused, so dispatch rejects that message
        // type, not only the stopped state.
        assertThrows(IllegalArgumentException.class, () -> open.dispatch(manager.createMapMessage()));
        open.stop();
    }
}
