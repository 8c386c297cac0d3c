/*
 * Picks one ServiceFactory during class initialisation through the Java ServiceLoader and shares
 * it as a singleton, whose subclasses create repartition data source providers and resource
 * readers.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.ge.pp.repartition.RepartitionDataSourceProvider;

import java.util.ServiceLoader;

public abstract class ServiceFactory {
	
	private static final ServiceFactory INSTANCE;
	
	static {
		ServiceLoader<ServiceFactoryProvider> loader = ServiceLoader.load(ServiceFactoryProvider.class);
		ServiceFactory instance = null;
		for (ServiceFactoryProvider provider : loader) {
			ServiceFactory candidate = provider.getServiceRegistry();
			// Providers returning null are skipped, and a second non-null registry aborts
			// initialisation, so exactly one provider may supply a registry.
			if (candidate != null) {
				if (instance == null) {
					instance = candidate;
				} else {
					throw new InternalFailureException("Multiple service registry available: " + instance + " / " + candidate);
				}
			}
		}
		// Throwing here fails class initialisation, so getInstance never hands out null.
		if (instance == null) {
			throw new InternalFailureException("No service registry available.");
		}
		INSTANCE = instance;
	}
	
	/**
	 * @return Single instance of this service factory.
	 */
	public static ServiceFactory getInstance() {
		return INSTANCE;
	}
	
	/**
	 * @return A new repartition datasource provider instance.
	 */
	public abstract RepartitionDataSourceProvider newRepartitionDataSourceProvider();
	
	/**
	 * @return A new ressource reader instance.
	 */
	public abstract ResourceProvider newDataResourceReader();
	
}
