/*
 * A message attached to a model item, made of a key, a value of any type and an int type. Two
 * messages are equal when the key, the value and the type all match, with null handled on both
 * sides.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class MessageItemDTO implements Serializable {

    private static final long serialVersionUID = 3258410638316549169L;

    /**
     * These values equal ModelItemDTO.STATE_ERROR and STATE_WARNING, so a message type can be
     * compared directly with an item state.
     */
    public final static int TYPE_ERROR = 4;

    public final static int TYPE_WARNING = 2;
    private String key;
    private Object value;

    private int type;


    public MessageItemDTO(final String key, final Object value, final int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }


    public String getKey() {
        return key;
    }


    public Object getValue() {
        return value;
    }


    public int getType() {
        return type;
    }


    public void setKey(final String key) {
        this.key = key;
    }


    public void setValue(final Object value) {
        this.value = value;
    }

    public void setType(final int type) {
        this.type = type;
    }


    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof MessageItemDTO)) {
            return false;
        }
        final MessageItemDTO theOther = (MessageItemDTO) obj;
        if (key != null) {
            if (!key.equals(theOther.key)) {
                return false;
            }
        } else if (theOther.key != null) {
            return false;
        }
        if (value != null) {
            if (!value.equals(theOther.value)) {
                return false;
            }
        } else if (theOther.value != null) {
            return false;
        }
        return type == theOther.type;
    }


    @Override
    public int hashCode() {
        // Sums the type and the non-null hashes, so equal messages give equal hashes; a setter
        // call after the message is put into a hashed collection changes its hash.
        int result = type;
        if (key != null) {
            result += key.hashCode();
        }
        if (value != null) {
            result += value.hashCode();
        }
        return result;
    }

}
