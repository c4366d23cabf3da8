// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.FailureEvent;

public class FailureEventImpl implements FailureEvent {

    private final Throwable cause;

    public FailureEventImpl(Throwable cause) {
        this.cause = cause;
    }
}
