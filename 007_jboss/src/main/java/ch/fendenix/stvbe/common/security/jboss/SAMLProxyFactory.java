/*
 * Wraps a service object in a dynamic proxy for one interface so each call runs under a SAML
 * identity. Before every call the handler asks the provider for its current assertion and installs
 * it through JBossSecurityUtil.setUser with no subject. It then invokes the wrapped object and
 * afterwards restores the earlier credential, subject and principal.
 */
package ch.fendenix.stvbe.common.security.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.security.auth.Subject;

import org.jboss.security.SecurityAssociation;

public class SAMLProxyFactory {

	private SAMLProxyFactory() {
	}

	public static <E> E createSAMLProxy(SAMLAssertionProvider tokenManager, Object service, Class<E> serviceIf) {
		SAMLInvocationHandler handler = new SAMLInvocationHandler(tokenManager, service);

		// Only the methods of serviceIf reach the handler; the proxy is defined in that
		// interface's class loader.
		Object proxy = Proxy.newProxyInstance(serviceIf.getClassLoader(), new Class<?>[] {serviceIf}, handler);
		return (E) proxy;
	}

	private static class SAMLInvocationHandler implements InvocationHandler {

		private SAMLAssertionProvider tokenManager;
		private Object wrapped;

		public SAMLInvocationHandler(SAMLAssertionProvider tokenManager, Object wrapped) {
			this.tokenManager = tokenManager;
			this.wrapped = wrapped;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object oldCredential = SecurityAssociation.getCredential();
			Subject oldSubject = SecurityAssociation.getSubject();
			Principal oldPrincipal = SecurityAssociation.getPrincipal();
			try {
				JBossSecurityUtil.setUser(tokenManager.getSAMLAssertion());
				return method.invoke(wrapped, args);
			} catch (InvocationTargetException e) {
				// Unwrapping makes callers see the service's own exception rather than the
				// reflection wrapper.
				throw e.getCause();
			} finally {
				SecurityAssociation.setCredential(oldCredential);
				SecurityAssociation.setSubject(oldSubject);
				SecurityAssociation.setPrincipal(oldPrincipal);
			}
		}

	}

}
