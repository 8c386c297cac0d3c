/*
 * Checked exception for session-state failures, made from either a text message or a wrapped
 * cause, never both.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class InvalidSessionStateException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidSessionStateException(String msg) {
        super(msg);
    }

    public InvalidSessionStateException(Throwable cause) {
        super(cause);
    }
}
