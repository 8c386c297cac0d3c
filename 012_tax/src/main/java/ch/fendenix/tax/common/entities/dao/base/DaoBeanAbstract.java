/*
 * Implements CRUD and paging for one entity class through the EntityManager that subclasses return
 * from getEntityManager. find, search and exist all look up by primary key, but find throws
 * EntityNotFoundException when nothing matches, search returns null and exist returns false.
 */
package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.entities.base.EntityAbstract;
import ch.fendenix.tax.common.transfer.failure.EntityNotFoundException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public abstract class DaoBeanAbstract<E extends EntityAbstract, PK> implements GenericDao<E, PK>
{
	private final Class<? extends E> entityClass;

	/**
	 * Creates a new instance.
	 *
	 * @param entityClass
	 */
	public DaoBeanAbstract(final Class<? extends E> entityClass)
	{
		this.entityClass = entityClass;
	}

	@Override
	public E persist(final E entity)
	{
		getEntityManager().persist(entity);
		return entity;
	}

	@Override
	public E merge(final E entity)
	{
		return getEntityManager().merge(entity);
	}

	@Override
	public void remove(final PK primaryKey) throws EntityNotFoundException
	{
		// find runs first, so a missing key throws EntityNotFoundException and
		// EntityManager.remove is never reached.
		getEntityManager().remove(find(primaryKey));
	}

	@Override
	public E find(final PK primaryKey) throws EntityNotFoundException
	{
		@SuppressWarnings("unchecked")
		final E result = (E) getEntityManager().find(this.entityClass, primaryKey);
		if (null == result)
		{
			throw new EntityNotFoundException(this.entityClass, primaryKey);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E search(final PK primaryKey)
	{
		return (E) getEntityManager().find(this.entityClass, primaryKey);
	}

	@Override
	public List<E> list(final int startPosition, final int pageSize)
	{
		// The query names the entity by its fully qualified class name. startPosition is a
		// zero-based offset and pageSize the maximum row count, so (20, 10) returns the 21st to
		// 30th rows.
		return getEntityManager().createQuery("from " + this.entityClass.getName()).setFirstResult(startPosition).setMaxResults(pageSize).getResultList();
	}

	@Override
	public boolean exist(final PK primaryKey)
	{
		return getEntityManager().find(this.entityClass, primaryKey) != null;
	}

	@Override
	public abstract EntityManager getEntityManager();

	/**
	 * Returns the first result of the query, or null if there is none.
	 *
	 * @param qry
	 * @return single query result
	 */
	@SuppressWarnings("unchecked")
	protected E getSingleResult(final Query qry)
	{
		// This changes the query that was passed in, so later runs of it also return at most one
		// row; when several rows match, the first in query order is returned.
		qry.setMaxResults(1);
		final List<E> results = qry.getResultList();
		if (results.isEmpty())
			return null;
		else
			return results.get(0);
	}
}
