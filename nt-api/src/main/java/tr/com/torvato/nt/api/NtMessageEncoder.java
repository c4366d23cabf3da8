/*
 * Turns one non-null NtMessage into a STOMP text frame and wraps it as a Netty text or binary
 * WebSocket frame.
 */
package tr.com.torvato.nt.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.stomp.StompCommand;

import java.util.Map;

import tr.com.torvato.tms.util.ObjectMapperBuilder;
import tr.com.torvato.tms.util.Standards;

public class NtMessageEncoder {

    private final NtMessage message;

    public NtMessageEncoder(NtMessage stomp) {
        if (stomp == null) {
            throw new IllegalArgumentException("Null NtMessage.");
        }
        this.message = stomp;
    }

    @Override
    public String toString() {
        return encode();
    }

    /**
     * Layout is the command line, one "key:value" line per header, a blank line, an optional JSON
     * body and a NUL byte. For example, SUBSCRIBE with header destination=/q gives
     * "SUBSCRIBE\ndestination:/q\n\n\0".
     */
    public String encode() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(message.getCommand());
        buffer.append("\n");
        for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
            buffer.append(header.getKey());
            buffer.append(":");
            buffer.append(header.getValue());
            buffer.append("\n");
        }
        buffer.append("\n");
        // The body is the whole message serialized by Jackson, not only its text, and a new mapper
        // is built on every call.
        if (hasPayload(message)) {
            try {
                ObjectMapper mapper = new ObjectMapperBuilder().build();
                buffer.append(mapper.writeValueAsString(this.message));
            }
            catch (JsonProcessingException e) {
                throw new IllegalStateException("Cannot write json.", e);
            }
        }
        buffer.append('\000');
        return buffer.toString();
    }

    /**
     * CONNECT, SUBSCRIBE and UNSUBSCRIBE frames carry no body; a null command throws
     * NullPointerException here.
     */
    private boolean hasPayload(NtMessage m) {
        if (m.getCommand().equals(StompCommand.CONNECT.name())) {
            return false;
        }
        if (m.getCommand().equals(StompCommand.SUBSCRIBE.name())) {
            return false;
        }
        if (m.getCommand().equals(StompCommand.UNSUBSCRIBE.name())) {
            return false;
        }
        return true;
    }

    public TextWebSocketFrame encodeTextWebSocketFrame() {
        return new TextWebSocketFrame(this.encode());
    }

    /**
     * Encodes this encoder's message, converts it to bytes in Standards.CHARSET and copies them
     * into an unpooled buffer.
     */
    public BinaryWebSocketFrame encodeBinaryWebSocketFrame(NtMessage stomp) {
        return new BinaryWebSocketFrame(Unpooled.copiedBuffer(this.encode().getBytes(Standards.CHARSET)));
    }

}
