package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.entities.base.EntityAbstract;

/**
 * The main cruds
 * Differ: PK is a String
 *
 * @param <E> specific entity
 */
public interface IUuidDao<E extends EntityAbstract> extends GenericDao<E, String>
{

}
