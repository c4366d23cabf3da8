/*
 * Checks the text frame format that NtMessageEncoder writes and NtMessageDecoder reads back: a
 * command line, header lines, a blank line, an optional JSON body and a NUL. The tests also pin
 * down which properties NtMessage.getHeaders keeps and how NtDestination joins a prefix and an
 * identifier into a path.
 */
package tr.com.torvato.nt.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import tr.com.torvato.tms.util.Maybe;

class NtFrameTest {

    /**
     * Sets every body field and one header, so the encoded frame has both a header line and a JSON
     * body; setFrom ends up as the message's source.
     */
    private static NtMessage notification() {
        NtMessage message = new NtMessage.Builder().setCommand(StompCommand.MESSAGE.name())
                .setFrom(new NtDestination("user0")).setDestination(new NtDestination("user1"))
                .setTitle("t1").setType("DUYURU").setNotified(Boolean.FALSE).setContent("hello world").build();
        message.setTimestamp(1700000000L);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-destination/notification");
        return message;
    }

    @Test
    void subscribeFrameCarriesHeadersAndNoBody() {
        NtMessage message = new NtMessage(StompCommand.SUBSCRIBE);
        message.setHeaderProperty(StompHeaders.ID, "sub-0");
        message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-broker/notification/kafkas/user1");

        // SUBSCRIBE is sent without a body, so the NUL follows the blank line at once. The
        // expected text lists id before destination, the order they were set, so it relies on the
        // property keys keeping insertion order.
        assertEquals("SUBSCRIBE\nid:sub-0\ndestination:/nt-broker/notification/kafkas/user1\n\n\000",
                new NtMessageEncoder(message).encodeTextWebSocketFrame().text());
    }

    @Test
    void messageFrameCarriesJsonBody() {
        NtMessageEncoder encoder = new NtMessageEncoder(notification());
        String frame = encoder.encode();

        assertTrue(frame.startsWith("MESSAGE\ndestination:/nt-destination/notification\n\n{"));
        assertTrue(frame.endsWith("}\000"));
        // The content field is expected under the key text, after the getText getter, and source
        // and destination as objects holding their identifier.
        for (String field : new String[] {"\"source\":{\"identifier\":\"user0\"", "\"destination\":{\"identifier\":\"user1\"",
                "\"title\":\"t1\"", "\"text\":\"hello world\"", "\"timestamp\":1700000000", "\"type\":\"DUYURU\"",
                "\"notified\":false"}) {
            assertTrue(frame.contains(field), field);
        }
        // The argument of encodeBinaryWebSocketFrame is not used, so null still yields this
        // encoder's own frame.
        assertEquals(frame, encoder.encodeBinaryWebSocketFrame(null).content().toString(StandardCharsets.UTF_8));
    }

    @Test
    void decodeReadsBackAnEncodedMessage() {
        NtMessage decoded = new NtMessageDecoder().decode(new NtMessageEncoder(notification()).encode());

        assertEquals("MESSAGE", decoded.getCommand());
        assertEquals("/nt-destination/notification", decoded.getHeaders().get("destination"));
        assertEquals("hello world", decoded.getText());
        assertEquals("user0", decoded.getSource().getIdentifier());
        assertEquals("user1", decoded.getDestination().getPath());
        assertEquals(1700000000L, decoded.getTimestamp());
    }

    @Test
    void decodeWithoutBodyGivesNullTextAndMalformedBodyFails() {
        // Nothing lies between the blank line and the NUL, so the decoder builds an empty message
        // and only the command line and the version header fill it.
        NtMessage decoded = new NtMessageDecoder().decode("CONNECTED\nversion:1.2\n\n\000");
        assertEquals("CONNECTED", decoded.getCommand());
        assertEquals("1.2", decoded.getHeaders().get("version"));
        assertNull(decoded.getText());

        // A body that is not JSON makes the mapper fail, which decode rethrows as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new NtMessageDecoder().decode("MESSAGE\n\nnot json\000"));
    }

    @Test
    void destinationPathJoinsPrefixAndIdentifier() {
        assertEquals("news", new NtDestination("news").getPath());
        assertEquals("news", new NtDestination("", "news").getPath());
        // A prefix with or without its trailing slash gives the same path, and an empty prefix
        // adds no slash.
        assertEquals("topic/news", new NtDestination("topic", "news").getPath());
        assertEquals("topic/news", new NtDestination("topic/", "news").getPath());
    }

    @Test
    void headersKeepStompNamesAndUnwrapMaybe() {
        NtMessage message = new NtMessage(StompCommand.SEND);
        message.setHeaderProperty("Destination", "/a");
        message.setHeaderProperty("x-custom", "dropped");
        message.setHeaderProperty(StompHeaders.ID, new Maybe<>("id-1"));
        message.setHeaderProperty(StompHeaders.RECEIPT, new Maybe<>(null));
        message.setHeaderProperty(StompHeaders.ACK, null);

        // Destination matches a STOMP name ignoring case and keeps its own spelling; x-custom
        // matches none; the present Maybe is unwrapped; the empty Maybe and the null value are
        // dropped, leaving two entries.
        LinkedHashMap<String, Object> headers = message.getHeaders();
        assertEquals("/a", headers.get("Destination"));
        assertEquals("id-1", headers.get("id"));
        assertEquals(2, headers.size());
        assertFalse(headers.containsKey("x-custom"));
    }
}
