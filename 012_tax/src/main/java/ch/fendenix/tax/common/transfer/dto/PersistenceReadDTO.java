/*
 * Describes one persistence read: a data model key template, a persistence key template and a flag
 * for importing the previous value. All three are fixed at construction.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class PersistenceReadDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dataModelKeyTemplate;
    private String persistenceKeyTemplate;

    private boolean importPrevious;

    public PersistenceReadDTO(
        final String dataModelKeyTemplate,
        final String persistenceKeyTemplate,
        final boolean importPrevious) {
        this.dataModelKeyTemplate = dataModelKeyTemplate;
        this.persistenceKeyTemplate = persistenceKeyTemplate;
        this.importPrevious = importPrevious;
    }

    public String getDataModelKeyTemplate() {
        return dataModelKeyTemplate;
    }

    public String getPersistenceKeyTemplate() {
        return persistenceKeyTemplate;
    }

    /**
     * This getter has no "is" prefix, so JavaBeans introspection does not report it as a property.
     */
    public boolean importPrevious() {
        return importPrevious;
    }
}
