package radar.exception;

/**
 * Base class of the radar exceptions. It provides the set of exception constructors.
 */
public abstract class BaseRadarException extends Exception {

    private static final long serialVersionUID = -8288186813326871419L;

// -------------------------------------------------------------------------
//
// Constructors
//
// -------------------------------------------------------------------------

    public BaseRadarException() {
    }

    /**
     * Passes the message to Exception with no cause, so getCause() stays null unless initCause is
     * called later.
     */
    public BaseRadarException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the throwable as the cause so stack traces show the underlying failure.
     */
    public BaseRadarException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
