package ch.fendenix.stvbe.security.saml.filter;

import ch.fendenix.stvbe.security.saml.util.StringUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet Filter, that checks the PasswordExpired Role of the User. If the User has this role set (the IS sets it, if
 * the user password expired), then redirect the User to the reset password page of the Idendity Store.
 */
public class PasswordExpirationFilter implements Filter {

	/** default password reset page */
	private static final String DEFAULT_PW_EXP_PAGE =
		"https://password-reset.example/iisadmpwd/aexp2.asp";

	/** The role that the User gets when the password is expired */
	private static final String DEFAULT_PW_EXP_ROLE =
		"PasswordExpired";

	private static final Log log =
		LogFactory.getLog(PasswordExpirationFilter.class);

	private String passwordExpiredPage;
	private String passwordExpiredRole;

	/** Reads the page and role from the init parameters, falling back to the defaults */
	@Override
	public void init(FilterConfig conf) throws ServletException {
		passwordExpiredPage = conf.getInitParameter("password.expired.page");
		// An absent parameter (null from getInitParameter) or a value StringUtils.isEmpty accepts
		// falls back to the default page. The role below follows the same rule.
		if (StringUtils.isEmpty(passwordExpiredPage)) {
			passwordExpiredPage = DEFAULT_PW_EXP_PAGE;
		}
		log.info("PasswordExpired Page: "+ passwordExpiredPage);

		passwordExpiredRole = conf.getInitParameter("password.expired.role");
		if (StringUtils.isEmpty(passwordExpiredRole)) {
			passwordExpiredRole = DEFAULT_PW_EXP_ROLE;
		}
		log.info("PasswordExpired Role: "+ passwordExpiredRole);
	}

	@Override
	public void destroy() {
	}

	/** Filter request for Principal Role */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// A non-HTTP response skips the role check and goes straight down the chain. The request
		// cast below assumes an HTTP response always comes with an HTTP request.
		if (response instanceof HttpServletResponse) {
			HttpServletResponse httpResonse = (HttpServletResponse)response;
			HttpServletRequest httpRequest = (HttpServletRequest)request;

			if (httpRequest.isUserInRole(passwordExpiredRole)) {
				//session ungueltig machen und user auf pw expired page redirecten
				httpRequest.getSession(true).invalidate();
				// The session is invalidated before the redirect, so the user arrives at the reset
				// page without it. The return keeps the rest of the chain from seeing this
				// request.
				httpResonse.sendRedirect(passwordExpiredPage);
				return;
			}
		}
		//normal chain
		chain.doFilter(request, response);
	}

}
