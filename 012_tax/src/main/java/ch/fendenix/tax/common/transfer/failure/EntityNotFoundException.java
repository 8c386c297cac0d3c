package ch.fendenix.tax.common.transfer.failure;

/**
 * No rollback here: a failed lookup leaves the current transaction usable, unlike the
 * ApplicationException family.
 */
@javax.ejb.ApplicationException(rollback = false)
public class EntityNotFoundException extends RuntimeException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    private final Class<?> entityClass;

    private final Object pk;

    /**
     * Exception for signalling that an Entity wasn't found.
     *
     * @param entityClass The type of Entity which was looked up
     * @param pk The primary key
     */
    public EntityNotFoundException(Class<?> entityClass, Object pk) {
        // The entity class must not be null or this line throws; a null pk just prints as "null",
        // e.g. "Person (42) not found".
        super(entityClass.getSimpleName() + " (" + pk + ") not found");
        this.entityClass = entityClass;
        this.pk = pk;
    }

    /**
     * @return the entityClass
     */
    public Class<?> getEntityClass() {
        return entityClass;
    }

    /**
     * @return the primary key of the entity, which was not found
     */
    public Object getPk() {
        return pk;
    }

}
