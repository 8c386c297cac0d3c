package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.integration.conf.AbstractOnlineApplicationConfig;

/**
 * Factory to create EJB bean injector for the given environment.
 * 
 */
public final class EJBBeanInjectorFactory {

	/**
	 * Current injector instance depends from environment altre first creation.
	 */
	private static EJBBeanInjector injector = null;

	/**
	 * Default, unused constructor.
	 */
	private EJBBeanInjectorFactory() {
	}

	/**
	 * Retrieves the EJB bean injector for the current environment.
	 * 
	 * @return the configured EJB injector, or a JNDI based injector if none is configured.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public static EJBBeanInjector getInjector() throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// The first check runs without the lock, so concurrent first callers can each build and
		// assign their own injector. injector is not volatile, and the null check is not repeated
		// inside the lock.
		if (injector == null) {
			synchronized (EJBBeanInjectorFactory.class) {
				// The configured class wins; a null class from the configuration falls back to the
				// JNDI injector.
				Class<EJBBeanInjector> clazz = AbstractOnlineApplicationConfig.getInstance()
						.getDVEJBBeanInjectorClass();
				if (clazz != null) {
					injector = clazz.newInstance();
				} else {
					injector = new JndiEJBBeanInjector();
				}
			}
		}
		return injector;
	}

}
