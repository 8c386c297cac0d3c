/*
 * Reports whether the system is AVAILABLE or UNAVAILABLE, together with a map of messages, and
 * converts the state to and from its integer database code.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SystemStateDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum State {
        AVAILABLE(0), UNAVAILABLE(1);

        private int dbValue;

        State(int dbValue) {
            this.dbValue = dbValue;
        }

        public int getDbValue() {
            return dbValue;
        }

        /**
         * Looks the code up by linear search over the constants, so 0 yields AVAILABLE and 1
         * yields UNAVAILABLE. Any other value, such as 2, throws an ApplicationException rather
         * than returning null.
         */
        public static State fromDbValue(int dbValue) {
            for (State state : State.values()) {
                if (state.dbValue == dbValue) {
                    return state;
                }
            }
            throw new ApplicationException("dbValue not implemented: " + dbValue);
        }
    }

    private State state;
    private final Map<String, String> messages;

    public SystemStateDTO(State state, Map<String, String> messages) {
        this.state = state;
        // Exposes the caller's map through a read-only view, so getMessages callers cannot modify
        // it. Later changes to the original map still show through, and a null map makes the
        // constructor throw.
        this.messages = Collections.unmodifiableMap(messages);
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("state", state)
                .append("messages", messages)
                .build();
    }

}
