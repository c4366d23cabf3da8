package tr.com.torvato.nt.client;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;

import java.util.Map;

/**
 * Channel initializer for NT client.
 * <p>
 * Loads additional handlers and inbound/outbound handlers.
 *
 */
public class NtInitializer extends ChannelInitializer {

    private final NtInboundHandler inboundHandler;
    private final NtOutboundHandler outboundHandler;
    private final Map<String, ChannelHandler> handlers;

    public NtInitializer(NtInboundHandler inboundHandler,
                         NtOutboundHandler outboundHandler,
                         Map<String, ChannelHandler> handlers) {
        this.inboundHandler = inboundHandler;
        this.outboundHandler = outboundHandler;
        this.handlers = handlers;
    }

    /**
     * Adds the named handlers, then the outbound and inbound handlers,
     * to the channel pipeline.
     *
     * @param c client channel
     * @throws Exception upon failure
     */
    @Override
    protected void initChannel(Channel c) throws Exception {
        ChannelPipeline pipeline = c.pipeline();
        // Handlers are added in the map's iteration order. Codec order matters, so the map must
        // have a defined order, such as a LinkedHashMap.
        for (Map.Entry<String, ChannelHandler> entry : handlers.entrySet()) {
            pipeline.addLast(entry.getKey(), entry.getValue());
        }
        // The inbound handler goes last so it sees fully decoded messages. The outbound handler
        // sits in front of it, so NtMessage writes are encoded before reaching the named handlers.
        pipeline.addLast(this.outboundHandler);
        // The same handler instances are added on every call, and NtInboundHandler holds state for
        // one connection. Each initializer therefore serves one channel.
        pipeline.addLast(this.inboundHandler);
    }
}
