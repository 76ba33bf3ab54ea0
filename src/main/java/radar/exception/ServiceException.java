/*
 * Exception type for remote service failures; it needs both a message and the underlying cause,
 * and hands both to WrappedException.
 */
package radar.exception;

/**
 * Wrapped exception for remote service problems.
 */

public class ServiceException extends WrappedException {

    private static final long serialVersionUID = 1259890691423676285L;

// -------------------------------------------------------------------------
//
// Constructors
//
// -------------------------------------------------------------------------

    public ServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
