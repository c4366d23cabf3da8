/*
 * Callback contract for the outcome of sending a message. Both cases get the session manager and
 * the message, and on failure the error comes wrapped in an Optional.
 */
package tr.com.torvato.nt.api;

import tr.com.torvato.commons.lambda.Optional;
import tr.com.torvato.tms.listener.CompletionListener;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.spi.SessionManager;

public interface NtMessageSentListener extends CompletionListener {

    void onSuccess(SessionManager manager,
                   Message message);

    void onError(SessionManager manager,
                 Message message, Optional<Throwable> error);

}
