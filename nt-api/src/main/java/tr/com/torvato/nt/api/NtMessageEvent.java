/*
 * Event with fixed id 175 and name "Message Event" that hands listeners the received NtMessage as
 * a TextMessage. The message is fixed at construction.
 */
package tr.com.torvato.nt.api;

import tr.com.torvato.tms.event.TextMessageEvent;
import tr.com.torvato.tms.message.TextMessage;

public class NtMessageEvent implements TextMessageEvent {

    public final static String EVENT_NAME = "Message Event";
    public final static int EVENT_ID = 175;

    private final NtMessage message;

    /**
     * Private no-argument constructor that leaves the message null.
     */
    @SuppressWarnings("unused")
    private NtMessageEvent() {
        this(null);
    }

    public NtMessageEvent(NtMessage message) {
        this.message = message;
    }

    public String name() {
        return EVENT_NAME;
    }

    public int id() {
        return EVENT_ID;
    }

    @Override
    public TextMessage getMessage() {
        return message;
    }

}
