/*
 * Manages one STOMP-over-WebSocket client connection on Netty. start builds a fresh handler
 * pipeline and event loop group, connects, waits for the WebSocket handshake and writes a CONNECT
 * frame carrying the credential; dispatch and dispatchAsync then write NtMessage frames on that
 * channel and report each write outcome to the sent listener; stop closes the channel and releases
 * the group. The channelFuture field links these calls: it is null before start and after stop,
 * and both send methods refuse to run while it is null. Connection state lives in an atomic
 * reference that checkpoint updates and logs.
 */
package tr.com.torvato.nt.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.PromiseNotifier;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import tr.com.torvato.commons.lambda.Optional;
import tr.com.torvato.commons.lang.SimpleUUIDGenerator;
import tr.com.torvato.logging.SysLogger;
import tr.com.torvato.logging.SysLoggerCache;
import tr.com.torvato.nt.api.NtConnectedEvent;
import tr.com.torvato.nt.api.NtCredential;
import tr.com.torvato.nt.api.NtDestination;
import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.nt.api.NtMessageListener;
import tr.com.torvato.nt.api.NtMessageSentListener;
import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.event.DisconnectedEvent;
import tr.com.torvato.tms.event.impl.DisconnectedEventImpl;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.message.impl.MapMessageImpl;
import tr.com.torvato.tms.message.impl.ObjectMessageImpl;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

public class NtConnection implements Connection {

    private final SysLogger<NtConnection> log = SysLoggerCache.getInstance().getOrCreateLogger(NtConnection.class);
    /**
     * WebSocket protocol version used by the handshaker created in start.
     */
    public static final WebSocketVersion WEB_SOCKET_VERSION = WebSocketVersion.V13;
    /**
     * Largest aggregated HTTP message, in bytes, that the aggregator built in start accepts.
     */
    private static final int MAX_LENGTH = 8192;
    /**
     * Starts as INITIAL and changes only through checkpoint; isConnected compares it with
     * CONNECTED.
     */
    private final AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.INITIAL);
    /**
     * Generated once per instance and returned by getId.
     */
    private final String uid = new SimpleUUIDGenerator().generate();

    private final NtMessageListener messageListener;
    private final NtMessageSentListener messageSentListener;
    private final ConnectedListener connectedListener;
    private final FailureListener failureListener;
    private final DisconnectedListener disconnectedListener;

    private final ConnectionMetadata metadata;
    private NtInboundHandler inboundHandler;
    private NtOutboundHandler outboundHandler;
    private ChannelInitializer initializer;

    private ChannelFuture channelFuture;
    private EventLoopGroup group;
    /**
     * Copied from the config and put into the DisconnectedEvent raised by stop; an unset config
     * leaves null here and 0 in the status.
     */
    private final String disconnectionPhrase;
    private final int disconnectionStatus;

    private final NtQueueFactory queueFactory;
    private final NtTopicFactory topicFactory;
    private final NtCredential credential;

    /**
     * Reads every setting out of the config once, so setter calls made on the config afterwards do
     * not reach this connection.
     */
    public NtConnection(NtConnectionConfig cfg) {
        this.messageListener = cfg.getMessageListener();
        this.messageSentListener = cfg.getMessageSentListener();
        this.connectedListener = cfg.getConnectedListener();
        this.failureListener = cfg.getFailureListener();
        this.disconnectedListener = cfg.getDisconnectedListener();
        this.metadata = cfg.getMetadata();
        this.disconnectionPhrase = cfg.getDisconnectionPhrase();
        this.disconnectionStatus = cfg.getDisconnectionStatus();
        this.queueFactory = cfg.getQueueFactory();
        this.topicFactory = cfg.getTopicFactory();
        this.credential = cfg.getCredential();
    }

    protected void checkpoint(ConnectionState cs) {
        // Java evaluates arguments left to right, so getAndSet supplies the previous state and get
        // then reads the new one; after a successful start this logs INITIAL then CONNECTED.
        log.info("Connection status has changed from {} to {}.", state.getAndSet(cs), state.get());
    }

    public void close() throws IOException {
        stop();
    }

    /**
     * Creates new handlers and a new event loop group on each call, as codecs and the handshaker
     * serve one channel, so start may follow stop. Blocks until the TCP connect, the WebSocket
     * handshake and the write of the CONNECT frame have all finished.
     */
    public void start() throws TMSException {
        // The handshaker gets the endpoint URI, no subprotocol, extensions allowed and no extra
        // headers.
        this.inboundHandler = new NtInboundHandler(
                WebSocketClientHandshakerFactory.newHandshaker(
                        metadata.uri(),
                        WEB_SOCKET_VERSION,
                        null,
                        true,
                        new DefaultHttpHeaders()
                ),
                messageListener,
                failureListener
        );
        this.outboundHandler = new NtOutboundHandler();
        // A LinkedHashMap keeps insertion order, so the handlers reach NtInitializer in the order
        // listed here.
        LinkedHashMap<String, ChannelHandler> handlers = new LinkedHashMap<>();
        handlers.put("http-codec", new HttpClientCodec());
        handlers.put("decoder", new HttpRequestDecoder());
        handlers.put("aggregator", new HttpObjectAggregator(MAX_LENGTH));
        handlers.put("encoder", new HttpResponseEncoder());
        this.initializer = new NtInitializer(inboundHandler, outboundHandler, handlers);
        this.group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.handler(initializer);

            // sync rethrows the connect failure's cause, so a refused connection ends in the
            // Throwable handler below.
            channelFuture = b.connect(getMetadata().uri().getHost(), getMetadata().port()).sync();
            // The CONNECT frame is written only after the handshake future completes.
            inboundHandler.handshakeFuture().sync();

            NtMessage connectionMessage = new NtMessage(StompCommand.CONNECT);
            connectionMessage.setHeaderProperty(StompHeaders.LOGIN, credential.username());
            connectionMessage.setHeaderProperty(StompHeaders.PASSCODE, credential.password());
            // The listener fires when the CONNECT write finishes, not when the server answers.
            // The promise is notified after that listener, so its checkpoint has run once start
            // returns.
            ChannelPromise connected = channelFuture.channel().newPromise();
            channelFuture.channel().writeAndFlush(connectionMessage).addListener(new ConnectedFutureListener())
                    .addListener(new PromiseNotifier<Void, ChannelFuture>(connected));
            // If the CONNECT write fails, the promise fails with the same cause and sync throws
            // it, which releases the group below.
            connected.sync();
        } catch (InterruptedException e) {
            // Interruption is wrapped as IllegalStateException; every other Throwable propagates
            // unchanged once the event loop group is released.
            throw new IllegalStateException(e);
        } catch (Throwable e) {
            group.shutdownGracefully();
            throw e;
        }
    }

    /**
     * Reacts to the end of the CONNECT write: success notifies the connected listener and records
     * CONNECTED, failure closes the channel and records DISCONNECTED.
     */
    private class ConnectedFutureListener implements FutureListener<Object> {

        public void operationComplete(Future<Object> future) throws Exception {
            if (future.isSuccess()) {
                if (connectedListener != null) {
                    NtMessage response = new NtMessage(StompCommand.CONNECTED);
                    // The synthetic CONNECTED message carries the string form of the write
                    // future's result, which is null for a write.
                    response.setText(String.valueOf(future.get()));
                    ConnectedEvent event = new NtConnectedEvent(response);
                    connectedListener.onConnected(event);
                }
                checkpoint(ConnectionState.CONNECTED);
            } else {
                if (channelFuture != null) {
                    log.error("Connection cannot be established, exception: {}", future.cause());
                }
                channelFuture.channel().close();
                checkpoint(ConnectionState.DISCONNECTED);
            }
        }
    }

    /**
     * Must follow start: it dereferences channelFuture and then sets it to null. It closes the
     * channel and waits for the close; the listener then shuts down the group, raises the
     * disconnected event and records DISCONNECTED.
     */
    public void stop() throws TMSException {
        channelFuture.channel().close();
        channelFuture.channel().closeFuture().addListener(new FutureListener<Object>() {
            public void operationComplete(Future<Object> future) {
                // Skips shutdown when the group is already shut down or shutting down.
                if (!group.isShutdown() && !group.isShuttingDown()) {
                    group.shutdownGracefully();
                }
                // The event is built even when no disconnected listener is set.
                DisconnectedEvent event = new DisconnectedEventImpl(disconnectionPhrase, disconnectionStatus);
                if (disconnectedListener != null) {
                    disconnectedListener.onDisconnected(event);
                }
                checkpoint(ConnectionState.DISCONNECTED);
            }
        }).syncUninterruptibly();
        // addListener returned the close future itself, so the wait above covered the close.
        // Clearing the field makes isConnected false and makes both send methods throw until start
        // runs again.
        channelFuture = null;
    }

    /**
     * Writes and flushes the message. When a sent listener is set, it also waits for the write to
     * finish and has the listener report the outcome; without one it returns at once and the write
     * result is not observed.
     */
    @Override
    public void dispatch(Message message) {
        if (!(message instanceof NtMessage)) {
            log.error("Only NtMessage can be accepted.");
            throw new IllegalArgumentException("Only NtMessage can be accepted.");
        }
        // Both the wrong type and the missing connection are reported as IllegalArgumentException.
        if (channelFuture == null) {
            log.error("Connection is not established.");
            throw new IllegalArgumentException("Connection is not established.");
        }
        final ChannelFuture cf = channelFuture.channel().writeAndFlush(message);
        if (messageSentListener != null) {
            try {
                cf.addListener(new FutureListener<Object>() {
                    public void operationComplete(Future<Object> future) {
                        if (future.isSuccess()) {
                            // A new stateless session manager is created for each callback.
                            messageSentListener.onSuccess(new SessionManagerImpl(), message);
                        } else {
                            // A failed write is reported with the write's cause.
                            messageSentListener.onError(new SessionManagerImpl(), message, Optional.of(future.cause()));
                        }
                    }
                }).await();
            } catch (InterruptedException ex) {
                // Interruption while waiting is wrapped; the write itself stays queued and may
                // still complete.
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Stateless adapter handed to sent listeners and sessions: queue and topic creation go to the
     * factories from the config, map, object and text messages are built directly, and the
     * Destination arguments of the map and object creators are ignored.
     */
    private class SessionManagerImpl implements SessionManager {

        public Queue createQueue(Session session, QueueOptions context) {
            return queueFactory.createQueue(session, context);
        }

        public Queue createQueue(Session session) {
            return queueFactory.createQueue(session);
        }

        @Override
        public Topic createTopic(String name) {
            return topicFactory.createTopic(name);
        }

        public MapMessage createMapMessage() {
            return new MapMessageImpl();
        }

        public MapMessage createMapMessage(Destination destination) {
            return new MapMessageImpl();
        }

        public ObjectMessage createObjectMessage() {
            return new ObjectMessageImpl();
        }

        public ObjectMessage createObjectMessage(Destination destination) {
            return new ObjectMessageImpl();
        }

        public BytesMessage createBytesMessage() {
            // Both bytes message creators throw IllegalStateException.
            throw new IllegalStateException("UnsupportedException.");
        }

        public BytesMessage createBytesMessage(Destination destination) {
            throw new IllegalStateException("UnsupportedException.");
        }

        public TextMessage createTextMessage() {
            // The text message is an NtMessage with the MESSAGE command and no destination.
            return new NtMessage(StompCommand.MESSAGE);
        }

        public TextMessage createTextMessage(Destination destination) {
            // Throws ClassCastException unless the destination is an NtDestination.
            return new NtMessage((NtDestination) destination, null, null);
        }
    }

    /**
     * Same checks and write as dispatch, but returns the write's future. With a sent listener set
     * it still waits, uninterruptibly, for the write to finish, so the returned future is already
     * done in that case.
     */
    @Override
    public java.util.concurrent.Future<Object> dispatchAsync(final Message message) {
        if (!(message instanceof NtMessage)) {
            log.error("Only NtMessage can be accepted.");
            throw new IllegalArgumentException("Only NtMessage can be accepted.");
        }
        if (channelFuture == null) {
            log.error("Connection is not established.");
            throw new IllegalArgumentException("Connection is not established.");
        }
        final ChannelFuture cf = channelFuture.channel().writeAndFlush(message);
        if (messageSentListener != null) {
            cf.addListener(new FutureListener<Object>() {
                public void operationComplete(Future<Object> future) throws Exception {
                    if (future.isSuccess()) {
                        messageSentListener.onSuccess(new SessionManagerImpl(), message);
                    } else {
                        messageSentListener.onError(new SessionManagerImpl(), message, Optional.of(future.cause()));
                    }
                }
            }).awaitUninterruptibly();
        }
        // Netty's Future extends the JDK Future; the raw-typed local lets the ChannelFuture be
        // returned as Future<Object>.
        java.util.concurrent.Future f = cf;
        return f;
    }

    public boolean isConnected() {
        // Both a channel reference and the CONNECTED state are required, so this is false before
        // start and once stop has cleared the field.
        return channelFuture != null && state.get().equals(ConnectionState.CONNECTED);
    }

    public ConnectionMetadata getMetadata() {
        return metadata;
    }

    public Session createSession() {
        // Each session gets a fresh session manager bound to this connection's factories.
        return new NtSession(this, createSessionManager());
    }

    @Override
    public SessionManager createSessionManager() {
        return new SessionManagerImpl();
    }

    public String getId() {
        return uid;
    }

    /**
     * Null before start and after stop.
     */
    public ChannelFuture getChannelFuture() {
        return channelFuture;
    }
}
