package ch.fendenix.lib.update.exception;

/**
 * The update settings or the installed version configuration are missing or wrong.
 */
public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Used where the settings are missing, with no underlying exception.
     */
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
