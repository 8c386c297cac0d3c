package ch.fendenix.tax.ju;

/**
 * Exception thrown if JU is missing a mandatory parameter in its config.
 */
public class ConfigurationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it when a mandatory setting is absent.
     */
    public ConfigurationException(String msg) {
        super(msg);
    }
}
