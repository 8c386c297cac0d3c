/*
 * Carries one int session state, chosen from eight numbered constants from 0 to 7, set in the
 * constructor. The values are not checked, so any int is accepted.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class TmoSessionStateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATE_NOT_AUTHENTICATED = 0;

    public static final int STATE_DOWNLOADED = 1;

    public static final int STATE_NOT_UPTODATE = 2;

    public static final int STATE_INITIALIZED = 3;

    public static final int STATE_RELEASED = 4;

    public static final int STATE_DELETED = 5;

    public static final int STATE_LOCKED = 6;

    public static final int STATE_UPLOADED = 7;

    private int state;

    public TmoSessionStateDTO(final int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

}
