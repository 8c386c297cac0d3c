package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Checked exception with no message or cause; only its type carries meaning.
 */
public class InvalidAuthenticationException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;
}
