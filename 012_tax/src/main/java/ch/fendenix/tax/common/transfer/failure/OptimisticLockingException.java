/*
 * Checked exception holding either a descriptive message or an underlying cause, passed unchanged
 * to Exception.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class OptimisticLockingException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public OptimisticLockingException(String msg) {
        super(msg);
    }

    public OptimisticLockingException(Throwable cause) {
        super(cause);
    }
}
