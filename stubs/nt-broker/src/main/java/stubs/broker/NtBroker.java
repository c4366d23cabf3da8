// Stand-in for the notification server, which can't be had: a small STOMP over WebSocket broker
// for runs and tests on this machine, written from what the client sends.
package stubs.broker;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.codec.stomp.StompSubframeDecoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts CONNECT, keeps each connection's subscriptions (id to destination), and routes a frame
 * sent to /nt-destination/notification to the subscribers of
 * /nt-broker/notification/kafkas/&lt;identifier of the body's destination&gt; as a MESSAGE frame
 * with the same JSON body. Its port is the first argument, 9093 by default.
 */
public class NtBroker {

    private static final int MAX_LENGTH = 65536;

    private final Map<Channel, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9093;
        Channel server = new NtBroker().start(port);
        System.out.println("Broker listening on " + server.localAddress());
        server.closeFuture().sync();
    }

    /**
     * Binds the port (0 takes a free one) and returns the server channel; closing it stops the
     * broker.
     */
    public Channel start(int port) throws InterruptedException {
        EventLoopGroup group = new NioEventLoopGroup();
        ChannelFuture bound = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(MAX_LENGTH),
                                new WebSocketServerProtocolHandler("/nt-endpoint/websocket"),
                                new TextFrameDecoder(), new StompSubframeDecoder(),
                                new StompSubframeAggregator(MAX_LENGTH), new FrameHandler());
                    }
                }).bind(port);
        // A failed bind closes the channel too, so the group is released either way.
        bound.channel().closeFuture().addListener(future -> group.shutdownGracefully());
        return bound.sync().channel();
    }

    /**
     * Hands the text of each WebSocket frame on to the STOMP decoder.
     */
    private static class TextFrameDecoder extends MessageToMessageDecoder<TextWebSocketFrame> {

        @Override
        protected void decode(ChannelHandlerContext ctx, TextWebSocketFrame frame, List<Object> out) {
            out.add(frame.content().retain());
        }
    }

    private class FrameHandler extends SimpleChannelInboundHandler<StompFrame> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws IOException {
            String id = frame.headers().getAsString(StompHeaders.ID);
            String destination = frame.headers().getAsString(StompHeaders.DESTINATION);
            switch (frame.command()) {
                case CONNECT:
                    break;
                case SUBSCRIBE:
                    subscriptions.get(ctx.channel()).put(id, destination);
                    break;
                case UNSUBSCRIBE:
                    subscriptions.get(ctx.channel()).remove(id);
                    break;
                default:
                    if ("/nt-destination/notification".equals(destination)) {
                        route(frame.content().toString(StandardCharsets.UTF_8));
                    }
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            subscriptions.put(ctx.channel(), new ConcurrentHashMap<>());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            subscriptions.remove(ctx.channel());
        }
    }

    private void route(String body) throws IOException {
        String target = "/nt-broker/notification/kafkas/"
                + mapper.readTree(body).path("destination").path("identifier").asText();
        subscriptions.forEach((channel, ids) -> ids.forEach((id, destination) -> {
            if (destination.equals(target)) {
                channel.writeAndFlush(new TextWebSocketFrame(
                        "MESSAGE\ndestination:" + destination + "\nsubscription:" + id + "\n\n" + body + "\000"));
            }
        }));
    }
}
