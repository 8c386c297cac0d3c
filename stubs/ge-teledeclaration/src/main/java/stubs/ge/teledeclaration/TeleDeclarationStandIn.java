/*
 * Stand-in for the Geneva tax office's tele-declaration service (AFC, PM and PP contracts) and
 * its e-démarches login page, on this machine (localhost). Start:
 *   mvn -q -pl stubs/ge-teledeclaration exec:exec [-Dteledeclaration.port=8097]
 *       [-Dteledeclaration.periode.pm=2025] [-Dteledeclaration.periode.pp=2025]
 * It uses its own RSA key pair keys/afc-key.private and keys/afc-key.public (the public key is what
 * the apps encrypt the session key with).
 */
package stubs.ge.teledeclaration;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.Year;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

/**
 * Publishes, on one HTTP server bound to localhost:
 * <ul>
 * <li>/teledeclaration/pm and /teledeclaration/pp: the SOAP endpoints (WSDL at ?wsdl);</li>
 * <li>/login/pm and /login/pp: the login page of a DEPOT; /logout: the logout page.</li>
 * </ul>
 */
public final class TeleDeclarationStandIn {

	private TeleDeclarationStandIn() {
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("teledeclaration.port", 8097);
		HttpServer serveur = demarrer(port, periode("teledeclaration.periode.pm"), periode("teledeclaration.periode.pp"),
			Paths.get(System.getProperty("teledeclaration.keys", "keys")));
		String base = "http://localhost:" + serveur.getAddress().getPort();
		System.out.println("Tele-declaration stand-in running:");
		System.out.println("  televersement.web.service.url = " + base + "/teledeclaration/pm?wsdl  (GE PP: " + base + "/teledeclaration/pp?wsdl)");
		System.out.println("  televersement.login.url       = " + base + "/login/pm  (GE PP: " + base + "/login/pp)");
		System.out.println("  televersement.logout.url      = " + base + "/logout");
	}

	/**
	 * Starts the server (port 0 = any free port) with the given accepted tax years and the key pair
	 * found in the given folder.
	 */
	static HttpServer demarrer(int port, int periodePm, int periodePp, Path cles) throws IOException, GeneralSecurityException {
		PrivateKey clePrivee = Guichet.lireClePrivee(cles.resolve("afc-key.private"));
		PublicKey clePublique = Guichet.lireClePublique(cles.resolve("afc-key.public"));
		Guichet pm = new Guichet(Contrat.PM, periodePm, clePrivee, clePublique);
		Guichet pp = new Guichet(Contrat.PP, periodePp, clePrivee, clePublique);

		HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serveur.setExecutor(Executors.newCachedThreadPool());
		Endpoint.create(new TeleDeclarationWSPm(pm)).publish(serveur.createContext("/teledeclaration/pm"));
		Endpoint.create(new TeleDeclarationWSPp(pp)).publish(serveur.createContext("/teledeclaration/pp"));
		serveur.createContext("/login/pm", new PageLogin(pm));
		serveur.createContext("/login/pp", new PageLogin(pp));
		serveur.createContext("/logout", PageLogin::deconnecter);
		serveur.start();
		System.out.println("Accepted tax years: PM " + periodePm + ", PP " + periodePp);
		return serveur;
	}

	/** Tax year from a system property; empty = the previous calendar year (the year being declared). */
	private static int periode(String propriete) {
		String valeur = System.getProperty(propriete, "").trim();
		return valeur.isEmpty() ? Year.now().getValue() - 1 : Integer.parseInt(valeur);
	}

	/** Reads an MTOM attachment (null stays null). */
	static byte[] lire(DataHandler donnees) {
		if (donnees == null) {
			return null;
		}
		try (InputStream in = donnees.getInputStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new WebServiceException("Cannot read attachment " + donnees.getName(), e);
		}
	}
}
