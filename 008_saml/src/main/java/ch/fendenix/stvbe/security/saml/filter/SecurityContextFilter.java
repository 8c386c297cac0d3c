package ch.fendenix.stvbe.security.saml.filter;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.jboss.security.SecurityAssociation;

/**
 * Wraps HTTP requests so that the principal and roles held in
 * SecurityAssociation are available to the rest of the filter chain.
 */
public class SecurityContextFilter implements Filter {

	@Override
	public void init(FilterConfig conf) throws ServletException {
		// nothing
	}

	@Override
	public void destroy() {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// make the security context available
		Object o = request;
		// Only HTTP requests are wrapped; any other request passes down the chain unchanged.
		if (o instanceof HttpServletRequest) {
			o = new SecurityAssociationAwareRequest((HttpServletRequest) o);
		}

		chain.doFilter((ServletRequest) o, response);
	}

	/** HttpServletRequestWrapper making the SecurityContext available. */
	private static class SecurityAssociationAwareRequest extends
			HttpServletRequestWrapper {
		public SecurityAssociationAwareRequest(HttpServletRequest request) {
			super(request);
		}

		@Override
		public Principal getUserPrincipal() {
			// The principal comes from SecurityAssociation, not from the wrapped container
			// request.
			return SecurityAssociation.getCallerPrincipal();
		}

		@Override
		public String getRemoteUser() {
			Principal p = getUserPrincipal();
			if (p == null) {
				return null;
			} else {
				return p.getName();
			}
		}

		@Override
		public boolean isUserInRole(String role) {
			Subject subj = SecurityAssociation.getSubject();

			if (subj == null || subj.getPrincipals() == null) {
				return false;
			}

			// Only group principals count. A role matches any group whose name ends with it, so
			// "Admin" also matches a group named "SuperAdmin".
			for (Principal p : subj.getPrincipals()) {
				if (isGroup(p)) {
					if (p.getName().endsWith(role)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * A group principal (java.security.acl.Group, gone since Java 14) is one with a members()
		 * method.
		 */
		private static boolean isGroup(Principal p) {
			try {
				// Checked by reflection, so no group type is needed at compile time. getMethod
				// sees only public methods, and a members() returning Enumeration or a subtype
				// counts.
				return Enumeration.class.isAssignableFrom(p.getClass().getMethod("members").getReturnType());
			} catch (NoSuchMethodException e) {
				return false;
			}
		}
	}
}
