package radar.exception;

/**
 * Base class of the radar exceptions that wrap an underlying cause.
 */

public abstract class WrappedException extends BaseRadarException {

    private static final long serialVersionUID = -8797412359028490535L;

// -------------------------------------------------------------------------
//
// Constructors
//
// -------------------------------------------------------------------------

    WrappedException(String detailMessage, Throwable throwable) {
        // Package-private, so only classes in radar.exception can subclass it, and each must pass
        // a message and a cause.
        super(detailMessage, throwable);
    }

}
