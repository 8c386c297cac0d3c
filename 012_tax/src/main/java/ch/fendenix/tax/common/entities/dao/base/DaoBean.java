/*
 * A concrete DAO whose EntityManager comes from @PersistenceContext injection or from
 * _FTO_setEntityManager; all CRUD logic is inherited from DaoBeanAbstract.
 */
package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.entities.base.EntityAbstract;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class DaoBean<E extends EntityAbstract, PK> extends DaoBeanAbstract<E, PK>
{

	@PersistenceContext
	private EntityManager entityManager;

	public DaoBean(final Class<? extends E> entityClass)
	{
		super(entityClass);
	}

	@Override
	public EntityManager getEntityManager()
	{
		return this.entityManager;
	}

	public void _FTO_setEntityManager(final EntityManager em)
	{
		// Replaces any injected manager, and every later DAO call uses this one.
		this.entityManager = em;
	}
}
