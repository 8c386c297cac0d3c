/*
 * Checked exception that carries a message and a cause about an unsupported browser.
 */
package ch.fendenix.tax.common.presentation.cd.util;

public class BrowserNotSupportedException extends Exception
{

    private static final long serialVersionUID = 4978511594480769952L;

    public BrowserNotSupportedException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
