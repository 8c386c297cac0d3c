/*
 * Mutable holder of the system availability and a map of messages. state starts as 0, which is
 * AVAILABLE, until setState is called, and messages starts as null.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Map;

public class SystemStateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int AVAILABLE = 0;

    public static final int UNAVAILABLE = -1;

    private int state;

    private Map messages;

    public Map getMessages() {
        return messages;
    }

    public void setMessages(final Map messages) {
        this.messages = messages;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }

}
