package ch.fendenix.tax.common.ejb.util;

/**
 * Helper class to instrument relations on daos, controllers, facades using the @DVEJB annotation.
 */
public interface EJBBeanInjector {

	/**
	 * Injects all EJBs specified on the given object by using the @DVEJB annotation.
	 *
	 * @param o
	 */
	void instrumentEJBRelations(Object o);

	/**
	 * Injects a specific EJB specified on the given object by using the @DVEJB annotation.
	 *
	 * @param o
	 */
	void instrumentEJBRelations(Object o, String field);

}
