/*
 * Carries one model field's value together with a validation state, a collection of messages and a
 * touched flag. The clone variants each return a new object with some parts replaced and the rest
 * copied; they share the original messages collection unless a message is added, in which case
 * they build a new list. States are ints ranked by their number, and the transparent and disabled
 * states are excluded from propagation. equals compares value, state, touched flag and messages,
 * while valueIsEqual compares the value only.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ModelItemDTO implements Serializable {

    private static final long serialVersionUID = -1013017344496997291L;
    /**
     * isMoreImportantState ranks states by number, so the order is OK < WARNING < MISSINGVALUE <
     * ERROR < TRANSPARENT < DISABLED.
     */
    public final static int STATE_OK = 1;
    public final static int STATE_WARNING = 2;
    public final static int STATE_MISSINGVALUE = 3;
    public final static int STATE_ERROR = 4;
    /**
     * These two outrank ERROR numerically, but isPropagatableState excludes them.
     */
    public final static int STATE_TRANSPARENT = 11;
    public final static int STATE_DISABLED = 12;
    private Object value;
    private int state;
    /**
     * May be null; the clone methods that add a message fill it with MessageItemDTO elements.
     */
    private Collection messages;

    private boolean touched = false;


    public ModelItemDTO() {
        super();
        // Sets state to 9, which matches none of the named constants; every clone method replaces
        // it right after construction.
        state = 9;
    }


    public ModelItemDTO(final Object value) {
        // Gives state OK and a null messages collection.
        this(value, STATE_OK, null);
    }


    public ModelItemDTO(final Object value, final int state) {
        this(value, state, null);
    }


    public ModelItemDTO(final Object value, final int state, final Collection msg) {
        super();
        this.value = value;
        this.state = state;
        messages = msg;
    }


    /**
     * The result shares the same messages collection object as this item, so a change made through
     * one item's getMessages() shows in the other.
     */
    public ModelItemDTO clone(final Object newValue) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = newValue;
        result.state = state;
        result.messages = messages;
        result.touched = touched;
        return result;
    }


    public ModelItemDTO clone(final int newState) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = value;
        result.state = newState;
        result.messages = messages;
        result.touched = touched;
        return result;
    }


    public ModelItemDTO clone(final Object newValue, final int newState, final Collection msg) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = newValue;
        result.state = newState;
        result.messages = msg;
        result.touched = touched;
        return result;
    }


    public ModelItemDTO clone(final int newState, final Collection msg) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = value;
        result.state = newState;
        result.messages = msg;
        result.touched = touched;
        return result;
    }


    /**
     * Copies the existing messages into a new list before adding, so this item keeps its own list;
     * if this item holds one message, the result holds two and this item still holds one.
     */
    public ModelItemDTO clone(final int newState, final String messageKey, final Object messageValue, final int messageType) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = value;
        result.state = newState;
        result.messages = new ArrayList();
        if (messages != null) {
            result.messages.addAll(messages);
        }
        result.messages.add(new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched = touched;
        return result;
    }


    public ModelItemDTO clone(final String messageKey, final Object messageValue, final int messageType) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = value;
        result.state = state;
        result.messages = new ArrayList();
        if (messages != null) {
            result.messages.addAll(messages);
        }
        result.messages.add(new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched = touched;
        return result;
    }


    public ModelItemDTO clone(
        final Object newValue,
        final int newState,
        final String messageKey,
        final Object messageValue,
        final int messageType) {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = newValue;
        result.state = newState;
        result.messages = new ArrayList();
        if (messages != null) {
            result.messages.addAll(messages);
        }
        result.messages.add(new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched = touched;
        return result;
    }


    /**
     * Shares the messages collection and clears the touched flag, whatever this item's flag is.
     */
    public ModelItemDTO cloneUntouched() {
        final ModelItemDTO result = new ModelItemDTO();
        result.value = value;
        result.state = state;
        result.messages = messages;
        result.touched = false;
        return result;
    }


    /**
     * Same as a shallow copy, but marked as touched (as a user input).
     */
    public ModelItemDTO cloneTouched() {
        final ModelItemDTO result = cloneUntouched();
        result.touched = true;
        return result;
    }


    public Object getValue() {
        return value;
    }


    public int getState() {
        return state;
    }


    public Collection getMessages() {
        return messages;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched() {
        touched = true;
    }

    /**
     * For example, a state of ERROR (4) against WARNING (2) gives true, and equal states give
     * false.
     */
    public boolean hasMoreImportantState(int otherState) {
        return isMoreImportantState(state, otherState);
    }

    public static boolean isMoreImportantState(int state, int otherState) {
        return state > otherState;
    }

    public boolean hasPropagatableState() {
        return isPropagatableState(state);
    }

    /**
     * True for every state except TRANSPARENT and DISABLED, including 9 and any other unnamed
     * value.
     */
    public static boolean isPropagatableState(int state) {
        return state!=STATE_TRANSPARENT && state!=STATE_DISABLED;
    }



    /**
     * valueIsEqual checks instanceof first, so the cast below cannot fail. A ModelItemDTO with a
     * null messages collection is equal only to one whose messages collection is also null, never
     * to one with an empty list.
     */
    public boolean equals(final Object obj) {
        if (!valueIsEqual(obj)) {
            return false;
        }
        final ModelItemDTO miDTO = (ModelItemDTO) obj;
        if (getState() != miDTO.getState()) {
            return false;
        }
        if (isTouched() != miDTO.isTouched()) {
            return false;
        }
        if (messages == null) {
            return miDTO.getMessages() == null;
        } else {
            // Collection.equals decides the result; for lists this means the same messages in the
            // same order.
            return messages.equals(miDTO.getMessages());
        }
    }


    /**
     * Ignores state, messages and touched flag; two items whose values are both null count as
     * equal.
     */
    public boolean valueIsEqual(final Object obj) {
        if (!(obj instanceof ModelItemDTO)) {
            return false;
        }
        if (value == null) {
            return ((ModelItemDTO) obj).getValue() == null;
        } else {
            return value.equals(((ModelItemDTO) obj).getValue());
        }
    }

}
