/*
 * Runs a websocket client's side of the connection: channelActive starts the handshake, and the
 * first inbound message finishes it and completes handshakeFuture. After that, text frames are
 * decoded into NT messages and passed to the message listener, while close and pong frames are
 * only logged. Exceptions fail a pending handshake, notify the failure listener and close the
 * channel. The promise must exist before any of this, so handlerAdded has to run first.
 */
package tr.com.torvato.nt.client;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;

import tr.com.torvato.logging.SysLogger;
import tr.com.torvato.logging.SysLoggerCache;
import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.nt.api.NtMessageDecoder;
import tr.com.torvato.nt.api.NtMessageEvent;
import tr.com.torvato.nt.api.NtMessageListener;
import tr.com.torvato.tms.event.FailureEvent;
import tr.com.torvato.tms.event.impl.FailureEventImpl;
import tr.com.torvato.tms.listener.FailureListener;

/**
 * Channel inbound handler for NT client.
 * <p>
 * Maintains client websocket connection state and able to decode
 * incoming STOMP messages. Reports exceptions to the failure listener.
 *
 */
public class NtInboundHandler extends SimpleChannelInboundHandler {
    private final SysLogger log = SysLoggerCache.getInstance().getOrCreateLogger(NtInboundHandler.class);

    private final WebSocketClientHandshaker handshaker;
    private final NtMessageListener messageListener;
    private final FailureListener failureListener;
    /**
     * Null until handlerAdded runs. It completes once: with success after finishHandshake, or with
     * failure on a handshake error, an exception or channel close.
     */
    private ChannelPromise handshakeFuture;
    /**
     * Created on the first text frame and then reused for every later frame on this handler.
     */
    private NtMessageDecoder decoder;

    public NtInboundHandler(WebSocketClientHandshaker handshaker, NtMessageListener messageListener,
                            FailureListener failureListener) {
        this.handshaker = handshaker;
        this.messageListener = messageListener;
        this.failureListener = failureListener;
    }

    /**
     * @return Future used to keep track of handshake status.
     */
    public ChannelFuture handshakeFuture() {
        // Returns null if called before the handler is added to a pipeline, so callers should
        // fetch it after channel initialization.
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // Must exist before channelActive and channelRead0, because both complete this promise.
        this.handshakeFuture = ctx.newPromise();
        log.info("Handler added to channel.");
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Sends the upgrade request. The server's reply comes back through channelRead0 while the
        // handshake is still incomplete.
        this.handshaker.handshake(ctx.channel());
        log.info("Channel active.");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // A handshake still pending when the channel closes fails, so no one waits on it forever.
        this.handshakeFuture.tryFailure(new WebSocketHandshakeException("Channel closed before the handshake."));
        log.info("Channel in-active.");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!this.handshaker.isHandshakeComplete()) {
            try {
                // A message that is not a FullHttpResponse throws ClassCastException here. It is
                // not caught locally, so Netty routes it to exceptionCaught, which fails the
                // future and closes the channel.
                this.handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
                log.info("Connection established, handshake message: {}. \n", msg);
                this.handshakeFuture.setSuccess();
            } catch (WebSocketHandshakeException e) {
                log.info("Handshake error: {}.", e.getMessage());
                this.handshakeFuture.setFailure(e);
            }
            // The handshake response is consumed here and never treated as a websocket frame.
            return;
        }

        // After the handshake, anything that is not a WebSocketFrame is dropped without a log
        // entry.
        if (msg instanceof WebSocketFrame) {
            if (msg instanceof TextWebSocketFrame) {
                decodeMessage((TextWebSocketFrame) msg);
            } else if (msg instanceof CloseWebSocketFrame) {
                decodeCloseFrame((CloseWebSocketFrame) msg);
            } else if (msg instanceof PongWebSocketFrame) {
                decodePongFrame((PongWebSocketFrame) msg);
            } else {
                log.info("Unknown WebSocketFrame received {}.", msg);
            }
        }
    }

    /**
     * Decodes NT message and notifies the message listener.
     *
     * @param frame incoming frame
     */
    protected void decodeMessage(TextWebSocketFrame frame) {
        // text() copies the content into a String, which stays valid after
        // SimpleChannelInboundHandler releases the frame once channelRead0 returns.
        String decoded = frame.text();
        if (decoder == null) {
            decoder = new NtMessageDecoder();
        }
        // Decoding and the listener call run on the event loop thread. An exception from either
        // goes to exceptionCaught and closes the channel.
        NtMessage msg = decoder.decode(decoded);
        NtMessageEvent event = new NtMessageEvent(msg);
        messageListener.onMessage(event);
        log.info("Message received, length: {}", decoded.length());
    }

    protected void decodeCloseFrame(CloseWebSocketFrame frame) {
        // Only logs the frame; this handler does not close the channel itself.
        log.info("Disconnecting frame received with phrase {} and status {} ", frame.reasonText(), frame.statusCode());
    }

    protected void decodePongFrame(PongWebSocketFrame frame) {
        log.info("Pong received.");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // setFailure throws on an already completed promise, so this guard keeps an earlier
        // success or failure intact.
        if (!this.handshakeFuture.isDone()) {
            this.handshakeFuture.setFailure(cause);
        }
        // With no failure listener, the exception is only logged.
        if (failureListener != null) {
            FailureEvent event = new FailureEventImpl(cause);
            failureListener.onError(event);
        }
        log.info("Exception occured: {}.", cause);
        // Closing triggers channelInactive, whose tryFailure does nothing here because the future
        // is already done.
        ctx.close();
    }
}
