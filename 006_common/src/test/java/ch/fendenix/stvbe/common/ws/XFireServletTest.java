package ch.fendenix.stvbe.common.ws;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import junit.framework.TestCase;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * XFireServlet in Jetty serves the WSDL of META-INF/xfire/wsdl/<service>.wsdl with the schema
 * imports below ../schemas/ and the endpoint address of the request.
 */
public class XFireServletTest extends TestCase {

	public interface Kanton {
		String name(String code);
	}

	public void testWsdlServedWithAddressOfTheRequest() throws Exception {
		XFire xfire = XFireFactory.newInstance().getXFire();
		ObjectServiceFactory factory = new ObjectServiceFactory(xfire.getTransportManager());
		for (String name : new String[] { "Kanton", "Gemeinde" }) {
			Service service = factory.create(Kanton.class, name, "urn:test:kanton", null);
			xfire.getServiceRegistry().register(service);
		}

		// Port 0 lets Jetty pick a free port; the real one is read from the connector after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/steuer");
		context.addServlet(new ServletHolder(new XFireServlet()), "/services/*");
		server.setHandler(context);
		server.start();
		try {
			String base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/steuer/services/";
			String wsdl;
			try (InputStream in = new URL(base + "Kanton?wsdl").openStream()) {
				wsdl = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			assertTrue(wsdl, wsdl.contains("schemaLocation=\"../schemas/Kanton.xsd\""));
			assertTrue(wsdl, wsdl.contains("location=\"" + base + "Kanton\""));

			// a service without WSDL file
			HttpURLConnection missing = (HttpURLConnection) new URL(base + "Gemeinde?wsdl").openConnection();
			assertEquals(500, missing.getResponseCode());
		} finally {
			server.stop();
		}
	}
}
