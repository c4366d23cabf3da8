/*
 * Text message that holds a STOMP command, an optional destination and source, a title, a type, a
 * notified flag and a string body, built either through its constructors or through the nested
 * Builder. getHeaders takes from the inherited property store only the keys whose names match
 * STOMP header names, ignoring case, and unwraps Maybe values. NtMessageEncoder writes the result
 * as frame headers. Jackson leaves out null fields when it serializes the message.
 */
package tr.com.torvato.nt.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.message.impl.AbstractMessage;
import tr.com.torvato.tms.util.Maybe;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NtMessage extends AbstractMessage implements TextMessage {

    /**
     * Boxed so it can stay null and, under NON_NULL, be omitted from JSON.
     */
    private Boolean notified;
    private String title;
    private String type;
    private NtDestination destination;
    private NtDestination source;
    private String command;
    private String content;

    /**
     * Only path that sets title, type and notified at construction; the builder's from value
     * becomes source.
     */
    private NtMessage(Builder b) {
        notified = b.notified;
        title = b.title;
        type = b.type;
        destination = b.destination;
        source = b.from;
        command = b.command;
        content = b.content;
    }

    /**
     * Defaults the command to "UNKNOWN"; destination and content stay null.
     */
    public NtMessage() {
        this(StompCommand.UNKNOWN);
    }

    public NtMessage(StompCommand cmd) {
        this(cmd.name(), null);
    }

    public NtMessage(String command,
                     String content) {
        this(null, command, content);
    }

    /**
     * Title, type, notified and source stay null here and need their setters.
     */
    public NtMessage(NtDestination destination,
                     String command,
                     String content) {
        this.destination = destination;
        this.command = command;
        this.content = content;
    }

    /**
     * Builds a new set on each call, so callers may modify it; insertion order follows the STOMP
     * header names listed below.
     */
    public static LinkedHashSet<String> headers() {
        LinkedHashSet<String> headers = new LinkedHashSet<>();
        headers.add(StompHeaders.ACCEPT_VERSION.toString());
        headers.add(StompHeaders.ACK.toString());
        headers.add(StompHeaders.CONTENT_LENGTH.toString());
        headers.add(StompHeaders.CONTENT_TYPE.toString());
        headers.add(StompHeaders.DESTINATION.toString());
        headers.add(StompHeaders.HEART_BEAT.toString());
        headers.add(StompHeaders.HOST.toString());
        headers.add(StompHeaders.ID.toString());
        headers.add(StompHeaders.LOGIN.toString());
        headers.add(StompHeaders.MESSAGE.toString());
        headers.add(StompHeaders.MESSAGE_ID.toString());
        headers.add(StompHeaders.PASSCODE.toString());
        headers.add(StompHeaders.RECEIPT.toString());
        headers.add(StompHeaders.RECEIPT_ID.toString());
        headers.add(StompHeaders.SERVER.toString());
        headers.add(StompHeaders.SESSION.toString());
        headers.add(StompHeaders.SUBSCRIPTION.toString());
        headers.add(StompHeaders.TRANSACTION.toString());
        headers.add(StompHeaders.VERSION.toString());
        return headers;
    }

    public NtDestination getSource() {
        return source;
    }

    public void setSource(NtDestination source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getNotified() {
        return notified;
    }

    public void setNotified(Boolean notified) {
        this.notified = notified;
    }

    public void setDestination(NtDestination destination) {
        this.destination = destination;
    }

    public LinkedHashMap<String, Object> getHeaders() {
        LinkedHashMap<String, Object> headers = new LinkedHashMap<>(15);
        LinkedHashSet<String> hnames = headers();
        // Nested loop compares each property key with all 19 names, ignoring case. A key with no
        // match, or a matched key whose value is null, leaves value null and is dropped, so other
        // properties never reach the encoded frame. The original key spelling is kept: a property
        // "Content-Type" matches "content-type" and is stored as "Content-Type".
        for (Enumeration en = this.propertyKeys(); en.hasMoreElements();) {
            String key = (String) en.nextElement();
            Object value = null;
            for (String hname : hnames) {
                if (key.equalsIgnoreCase(hname)) {
                    value = this.getObjectProperty(key);
                    break;
                }
            }
            if (value != null) {
                // A Maybe is unwrapped and an empty Maybe adds no entry; any other non-null value
                // is put as is.
                if (value instanceof Maybe) {
                    Maybe element = (Maybe) value;
                    if (element.isPresent()) {
                        headers.put(key, element.get());
                    }
                }
                else {
                    headers.put(key, value);
                }
            }
        }
        return headers;
    }

    /**
     * Only String is supported and returns the content field; any other type yields null rather
     * than an exception.
     */
    public <T> T getBody(Class<T> type) throws TMSException {
        if (String.class.equals(type)) {
            return (T) content;
        }
        return null;
    }

    @Override
    public NtDestination getDestination() {
        return destination;
    }

    /**
     * Same field that getText and getBody(String.class) read.
     */
    public void setText(String utf8Text) {
        this.content = utf8Text;
    }

    public String getText() {
        return content;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Stores the enum's name, so StompCommand.SEND becomes "SEND"; a null argument throws
     * NullPointerException.
     */
    public void setCommand(StompCommand cmd) {
        this.command = cmd.name();
    }

    public String getCommand() {
        return command;
    }

    /**
     * Stored as a plain property; getHeaders reports it only if the name matches a STOMP header
     * name.
     */
    public void setHeaderProperty(CharSequence name, Object value) {
        this.setObjectProperty(name.toString(), value);
    }

    /**
     * Fluent builder whose setters each return the same builder. Unset fields stay null, and build
     * can be called again to make more messages with the same values.
     */
    public static class Builder {

        private Boolean notified;
        private String title;
        private String type;
        private NtDestination destination;
        private NtDestination from;
        private String command;
        private String content;

        public NtMessage.Builder setNotified(Boolean notified) {
            this.notified = notified;
            return this;
        }

        public NtMessage.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NtMessage.Builder setType(String type) {
            this.type = type;
            return this;
        }

        public NtMessage.Builder setDestination(NtDestination destination) {
            this.destination = destination;
            return this;
        }

        public NtMessage.Builder setFrom(NtDestination from) {
            this.from = from;
            return this;
        }

        public NtMessage.Builder setCommand(String command) {
            this.command = command;
            return this;
        }

        public NtMessage.Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public NtMessage build() {
            return new NtMessage(this);
        }
    }

}
