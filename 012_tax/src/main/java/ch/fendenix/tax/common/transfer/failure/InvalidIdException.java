/*
 * Checked exception built from a message or a cause; a cause alone supplies the message through
 * its toString().
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class InvalidIdException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidIdException(String msg) {
        super(msg);
    }

    public InvalidIdException(Throwable cause) {
        super(cause);
    }
}
