package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.entities.base.EntityAbstract;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;

/**
 * The main cruds
 *
 * @param <E> specific entity
 * @param <PK> specific PK
 */
public interface GenericDao<E extends EntityAbstract, PK>
{
	/**
	 * Persist.
	 *
	 * @param entity the E entity
	 * @return the E persistet entity
	 */
	E persist(E entity);

	/**
	 * Merge entity.
	 *
	 * @param entity the E entity
	 * @return E entity
	 */
	E merge(E entity);

	/**
	 * Removes the entity.
	 *
	 * @param primaryKey
	 */
	void remove(PK primaryKey) throws EntityNotFoundException;

	/**
	 * Search entity.
	 *
	 * @param primaryKey
	 * @return E entity or null
	 */
	E search(PK primaryKey);

	/**
	 * Find entity.
	 *
	 * @param primaryKey
	 * @return E
	 */
	E find(PK primaryKey) throws EntityNotFoundException;

	/**
	 * Pagination List
	 *
	 * @param startPosition
	 * @param pageSize
	 * @return List list
	 */
	List<E> list(int startPosition, int pageSize);

	/**
	 * check, if exists
	 *
	 * @param primaryKey
	 * @return boolean exists
	 */
	boolean exist(PK primaryKey);

	/**
	 * Liefert den EntityManager.
	 *
	 * @return EntityManager
	 */
	EntityManager getEntityManager();
}
