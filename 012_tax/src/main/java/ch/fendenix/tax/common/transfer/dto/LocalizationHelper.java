/*
 * Defines how message keys are turned into text, with optional MessageFormat arguments, and
 * includes a factory for a helper fixed to one locale and backed by Messages. Methods declare an
 * unchecked exception, so callers are not forced to catch it.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.presentation.cd.Messages;

import java.text.MessageFormat;
import java.util.Locale;

public interface LocalizationHelper {
    /**
     * Extends RuntimeException, so the throws clauses below are documentation only and callers
     * need not catch it.
     */
    public class LocalizationHelperException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public LocalizationHelperException(String message) {
            super(message);
        }

        public LocalizationHelperException(java.lang.String message, java.lang.Throwable cause) {
            super(message, cause);
        }
    }


    public Locale getCurrentLocale() throws LocalizationHelperException;


    public String translate(String key, Object... arguments) throws LocalizationHelperException;

    /**
     * Text of a key without arguments.
     */
    public default String translate(String key) throws LocalizationHelperException {
        // The cast passes null as the argument array itself, not as an array holding one null, so
        // implementations must accept null arguments, as newInstance does.
        return translate(key, (Object[]) null);
    }

    /**
     * A helper translating with the application's messages in the given language, whatever the
     * current language of the application is.
     */
    public static LocalizationHelper newInstance(final Locale locale) {
        return new LocalizationHelper() {
            public Locale getCurrentLocale() {
                return locale;
            }

            public String translate(String key, Object... arguments) {
                String text = Messages.getStringWithoutTranslation(locale, key);
                // When there are no arguments or no brace, MessageFormat is skipped and the text
                // is returned as it stands; this keeps apostrophes, which MessageFormat would
                // treat as quote marks, so "l'impôt" stays unchanged.
                if (arguments == null || arguments.length == 0 || text.indexOf('{') < 0) {
                    return text;
                }
                // Passing the locale makes numbers and dates in the arguments format in that
                // language's style.
                return new MessageFormat(text, locale).format(arguments);
            }
        };
    }
}
