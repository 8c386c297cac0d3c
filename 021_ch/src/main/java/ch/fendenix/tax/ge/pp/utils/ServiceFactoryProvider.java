package ch.fendenix.tax.ge.pp.utils;

/**
 * Service Provider fï¿½r Service Registries.
 * Kommuniziert das Service Registry an den Service Registry Loader im ServiceLoader.
 */
public abstract class ServiceFactoryProvider {
	
	/**
	 * Holt die Service Registry.
	 * 
	 * @return Service Registry abzurufen
	 */
	public abstract ServiceFactory getServiceRegistry();

}
