/*
 * Checked exception that carries a list of PersistenceReadDTOs for a failed table entry mapping.
 * The annotation keeps the container from rolling back the transaction when it leaves an EJB
 * method. The list is set by the constructor and can be replaced through the setter.
 */
package ch.fendenix.tax.common.transfer.failure;

import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;

import java.io.Serializable;
import java.util.List;

/**
 * TableEntryMappingException
 *
 */
@javax.ejb.ApplicationException(rollback = false)
public class TableEntryMappingException extends Exception implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * The list is held by reference, not copied, and may be null.
     */
    private List<PersistenceReadDTO> persistenceReadDTOs;

    /**
     * Getter.
     * @return PersistenceReadDTOs
     */
    public List<PersistenceReadDTO> getPersistenceReadDTOs() {
        return persistenceReadDTOs;
    }

    /**
     * Setter.
     * @param persistenceReadDTOs list
     */
    public void setPersistenceReadDTOs(final List<PersistenceReadDTO> persistenceReadDTOs) {
        this.persistenceReadDTOs = persistenceReadDTOs;
    }

    /**
     * Constructor
     * @param persistenceReadDTOs list
     */
    public TableEntryMappingException(final List<PersistenceReadDTO> persistenceReadDTOs) {
        // Only the implicit no-argument super constructor runs, so getMessage() returns null.
        this.persistenceReadDTOs = persistenceReadDTOs;
    }
}
