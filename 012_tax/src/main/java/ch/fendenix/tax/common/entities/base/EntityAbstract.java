package ch.fendenix.tax.common.entities.base;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Base class of all entities handled by the DAOs; each subclass holds its own key.
 */
@MappedSuperclass
public abstract class EntityAbstract implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each subclass returns its own key type, so callers only get the key as Object.
	 */
	public abstract Object getId();

}
