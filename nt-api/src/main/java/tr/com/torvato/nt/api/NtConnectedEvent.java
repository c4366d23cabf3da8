/*
 * Event with fixed id 172 and name "Connected Event" that carries the NtMessage received as the
 * connection response. The response is set once and never changed.
 */
package tr.com.torvato.nt.api;

import tr.com.torvato.tms.event.ConnectedEvent;

public class NtConnectedEvent implements ConnectedEvent {

    public final static String EVENT_NAME = "Connected Event";
    public final static int EVENT_ID = 172;

    private final NtMessage response;

    @SuppressWarnings("unused")
    private NtConnectedEvent() {
        this(null);
    }

    public NtConnectedEvent(NtMessage response) {
        this.response = response;
    }

    @Override
    public NtMessage getResponse() {
        return response;
    }

    public int id() {
        return EVENT_ID;
    }

    public String name() {
        return EVENT_NAME;
    }

}
