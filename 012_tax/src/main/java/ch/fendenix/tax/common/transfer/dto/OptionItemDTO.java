/*
 * One selectable option: a value, a short and a long text, and a flag that marks the texts as
 * resource keys still to be translated rather than display text.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class OptionItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value = null;
    private String text = null;
    private String shortText = null;

    private boolean isResourceKey = false;

    public OptionItemDTO(final Object value, final String shortText, final String text, final boolean isResourceKey) {
        this.value = value;
        this.shortText = shortText;
        this.text = text;
        this.isResourceKey = isResourceKey;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Returns "" instead of null, so callers can render the text without a null check; the same
     * holds for getShortText.
     */
    public Object getText() {
        if (text != null) {
            return text;
        }
        return "";
    }

    public Object getShortText() {
        if (shortText != null) {
            return shortText;
        }
        return "";
    }

    public boolean isResourceKey() {
        return isResourceKey;
    }

}
