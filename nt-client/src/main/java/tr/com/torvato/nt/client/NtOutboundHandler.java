package tr.com.torvato.nt.client;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.util.concurrent.PromiseNotifier;

import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.nt.api.NtMessageEncoder;

/**
 * Channel outbound handler for NT client.
 * <p>
 * Encodes outgoing NT messages into text websocket frames.
 *
 */
public class NtOutboundHandler extends ChannelOutboundHandlerAdapter {

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof NtMessage) {
            NtMessage nt = (NtMessage) msg;
            // A new encoder is built for each message.
            NtMessageEncoder encoder = new NtMessageEncoder(nt);
            TextWebSocketFrame frame = encoder.encodeTextWebSocketFrame();
            // Writing from ctx sends the frame to the handlers before this one, and it is flushed
            // at once. The caller's promise is completed with the outcome of this write.
            ChannelFuture written = ctx.writeAndFlush(frame);
            if (promise != null) {
                written.addListener(new PromiseNotifier<Void, ChannelFuture>(promise));
            }
        } else {
            // Anything else, such as the handshake request or raw frames, passes through
            // unchanged.
            super.write(ctx, msg, promise);
        }
    }
}
