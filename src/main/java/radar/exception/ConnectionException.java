/*
 * Exception type for connectivity failures; it needs both a message and the underlying cause, and
 * hands both to WrappedException.
 */
package radar.exception;

/**
 * Wrapped exception for connectivity problems.
 */

public class ConnectionException extends WrappedException {

    private static final long serialVersionUID = 6070051046678901487L;

// -------------------------------------------------------------------------
//
// Constructors
//
// -------------------------------------------------------------------------

    public ConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
