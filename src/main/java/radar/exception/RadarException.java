/*
 * Checked radar exception built with a message and an optional cause; RadarStatusManager catches
 * it around the status download and logs it with its cause.
 */
package radar.exception;

/**
 * Radar exception carrying a message and an optional cause.
 */

public class RadarException extends BaseRadarException {

    private static final long serialVersionUID = 2366994777724738077L;

// -------------------------------------------------------------------------
//
// Constructors
//
// -------------------------------------------------------------------------

    public RadarException(String message) {
        super(message);
    }

    /**
     * The cause is kept for getCause and shows up in logged stack traces.
     */
    public RadarException(String message, Throwable cause) {
        super(message, cause);
    }

}
