package ch.fendenix.tax.common.transfer.dto;

import java.util.Locale;

/**
 * Supplies the current locale and translates resource keys with arguments.
 */
public interface LocalizationHelper {
    public class LocalizationHelperException extends Exception {
        private static final long serialVersionUID = 1L;

        public LocalizationHelperException(String message) {
            super(message);
        }

        public LocalizationHelperException(java.lang.String arg0, java.lang.Throwable arg1) {
            super(arg0, arg1);
        }
    }


    public Locale getCurrentLocale() throws LocalizationHelperException;


    /**
     * Arguments are passed as an array, in the order the translated text expects them.
     */
    public String translate(String key, Object[] arguments) throws LocalizationHelperException;

    /**
     * Text of a key without arguments.
     */
    public default String translate(String key) throws LocalizationHelperException {
        return translate(key, null);
    }
}
