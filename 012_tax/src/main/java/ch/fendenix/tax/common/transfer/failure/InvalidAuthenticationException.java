package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Checked exception; its type carries the meaning, the message (if any) the rejected input.
 */
public class InvalidAuthenticationException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidAuthenticationException() {
    }

    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
