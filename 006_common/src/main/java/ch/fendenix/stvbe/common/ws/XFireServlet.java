/*
 * XFire servlet whose createController returns a WSDLLocationXFireServletController built from its
 * XFire instance and servlet context, enabling request-adjusted WSDL output.
 */
package ch.fendenix.stvbe.common.ws;

import javax.servlet.ServletException;

import org.codehaus.xfire.transport.http.XFireServletController;

public class XFireServlet extends org.codehaus.xfire.transport.http.XFireServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public XFireServletController createController() throws ServletException {
		return new WSDLLocationXFireServletController(getXFire(), getServletContext());
	}	
}
