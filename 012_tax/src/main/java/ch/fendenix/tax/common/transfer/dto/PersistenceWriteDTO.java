/*
 * Pairs a persistence key with the ModelItemDTO to store under it. Both are set at construction;
 * the item is held by reference and is not copied.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class PersistenceWriteDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String persistenceKey;
    private ModelItemDTO itemValue;

    public PersistenceWriteDTO(final String persistenceKey, final ModelItemDTO itemValue) {
        this.persistenceKey = persistenceKey;
        this.itemValue = itemValue;
    }

    public String getPersistenceKey() {
        return persistenceKey;
    }

    public ModelItemDTO getItemValue() {
        return itemValue;
    }
}
