package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Unchecked exception whose message describes the rejected model item key (the desktop session
 * hands the engine's display calls on without catching it).
 */
public class InvalidModelItemKeyException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = 1L;

    public InvalidModelItemKeyException(String msg) {
        super(msg);
    }
}
