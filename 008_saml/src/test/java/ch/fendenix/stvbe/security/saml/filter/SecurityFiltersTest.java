/*
 * Runs SecurityContextFilter and PasswordExpirationFilter in an embedded Jetty behind LoginFilter,
 * which takes the user from the query string and puts a Subject on the JBoss security association
 * for the request. WhoamiServlet prints the remote user and role checks the request reports, which
 * shows what SecurityContextFilter made of the association. A user whose Subject holds the
 * PasswordExpired group is expected to be redirected to the page configured on
 * PasswordExpirationFilter instead.
 */
package ch.fendenix.stvbe.security.saml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Scanner;

import javax.security.auth.Subject;
import org.eclipse.jetty.server.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

/**
 * SecurityContextFilter and PasswordExpirationFilter in Jetty. The JBoss login (the security
 * association of the request's thread, user from the query string) is played by LoginFilter.
 */
public class SecurityFiltersTest extends TestCase {

	/** a group principal of the JBoss login */
	static class Group extends SimplePrincipal {
		private static final long serialVersionUID = 1L;

		Group(String name) {
			super(name);
		}

		/**
		 * Returns no members, so each group carries its role only through its name.
		 */
		public Enumeration<Principal> members() {
			return Collections.emptyEnumeration();
		}
	}

	public static class LoginFilter implements Filter {
		public void init(FilterConfig conf) {
		}

		public void destroy() {
		}

		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			String user = request.getParameter("user");
			Subject subject = new Subject();
			subject.getPrincipals().add(new SimplePrincipal(user));
			// Every user gets Sachbearbeiter; "otto@fin" also gets PasswordExpired, which the
			// expiration filter reacts to.
			subject.getPrincipals().add(new Group("Sachbearbeiter"));
			if ("otto@fin".equals(user)) {
				subject.getPrincipals().add(new Group("PasswordExpired"));
			}
			SecurityAssociation.setPrincipal(new SimplePrincipal(user));
			SecurityAssociation.setSubject(subject);
			try {
				chain.doFilter(request, response);
			} finally {
				// Cleared after the chain, so a Jetty thread that serves a later request does not
				// start with this user.
				SecurityAssociation.clear();
			}
		}
	}

	public static class WhoamiServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getRemoteUser() + " " + req.isUserInRole("Sachbearbeiter") + " " + req.isUserInRole("Revisor"));
		}
	}

	public void testFilters() throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Filters run in the order they are added: LoginFilter must set the association before
		// SecurityContextFilter and the expiration filter read it.
		context.addFilter(LoginFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(SecurityContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		FilterHolder expiration = new FilterHolder(PasswordExpirationFilter.class);
		expiration.setInitParameter("password.expired.page", "http://localhost/passwort-aendern");
		context.addFilter(expiration, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new WhoamiServlet()), "/whoami");
		server.setHandler(context);
		server.start();
		try {
			String base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/whoami?user=";
			HttpURLConnection anna = (HttpURLConnection) new URL(base + "anna@fin").openConnection();
			try (InputStream in = anna.getInputStream()) {
				// Sachbearbeiter is true from the Subject's group; Revisor is false because
				// LoginFilter never grants it.
				assertEquals("anna@fin true false", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
			HttpURLConnection otto = (HttpURLConnection) new URL(base + "otto@fin").openConnection();
			// The 302 must be read as it arrives; if followed, the request would go on to the
			// configured page.
			otto.setInstanceFollowRedirects(false);
			assertEquals(302, otto.getResponseCode());
			assertEquals("http://localhost/passwort-aendern", otto.getHeaderField("Location"));
		} finally {
			server.stop();
		}
	}
}
