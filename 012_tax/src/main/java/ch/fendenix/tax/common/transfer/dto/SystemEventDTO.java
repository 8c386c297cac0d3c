/*
 * An event carrying one int type: engines updated, resources updated or system state changed. The
 * type is set only in the constructor.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class SystemEventDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ENGINES_UPDATED = 1;
    public static final int RESORUCES_UPDATED = 2;
    public static final int SYSTEM_STATE_CHANGED = 3;

    private int type;

    public SystemEventDTO(final int type) {
        super();
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
