/*
 * Checked exception raised with a message or a wrapped cause; Throwable keeps whichever one is
 * given.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class NoDataFoundException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    public NoDataFoundException(String msg) {
        super(msg);
    }

    public NoDataFoundException(Throwable cause) {
        super(cause);
    }

}
