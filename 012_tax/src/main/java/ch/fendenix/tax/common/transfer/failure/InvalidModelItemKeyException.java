package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Checked exception whose message describes the rejected model item key.
 */
public class InvalidModelItemKeyException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidModelItemKeyException(String msg) {
        super(msg);
    }
}
