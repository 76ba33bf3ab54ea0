package radar.exception;

/**
 * Radar exception that is created without a message or a cause.
 */

public class PlainRadarException extends BaseRadarException {

    /**
     * Adds no constructors, so only the no-argument form exists and getMessage() is null.
     */
    private static final long serialVersionUID = 7473831695848023911L;

}
