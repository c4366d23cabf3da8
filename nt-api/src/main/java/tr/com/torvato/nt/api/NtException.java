/*
 * Unchecked exception type for this API. Each constructor passes its arguments unchanged to
 * RuntimeException, so callers need not declare or catch it.
 */
package tr.com.torvato.nt.api;

public class NtException extends RuntimeException {

    public NtException() {
        super();
    }

    public NtException(String message) {
        super(message);
    }

    public NtException(String message, Throwable cause) {
        super(message, cause);
    }

    public NtException(Throwable cause) {
        super(cause);
    }

    /**
     * Disabling writableStackTrace skips capturing the stack trace.
     */
    public NtException(String message, Throwable cause,
                       boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
