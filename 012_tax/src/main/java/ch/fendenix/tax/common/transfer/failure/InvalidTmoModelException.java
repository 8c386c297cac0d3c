/*
 * Checked exception for a rejected model; the constructors accept either a nested cause or a plain
 * message.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class InvalidTmoModelException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidTmoModelException(Throwable nestedException) {
        super(nestedException);
    }

    public InvalidTmoModelException(String message) {
        super(message);
    }
}
