/*
 * Stand-in for the Geneva tax office's e-démarches login page of a DEPOT: the page the GE PM and
 * GE PP apps open in their embedded browser (UploadLoginDialog, URL from ReleaseAction.buildLoginURL).
 * It asks for a login, then shows the JSON outcome {"code":..., "resultat":...} that the app reads
 * from the page; "resultat" is the signature encrypted with the session key. The real sign-in
 * service is not rebuilt: any non-empty login and password are taken.
 */
package stubs.ge.teledeclaration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class PageLogin implements HttpHandler {

	private final Guichet guichet;

	PageLogin(Guichet guichet) {
		this.guichet = guichet;
	}

	@Override
	public void handle(HttpExchange echange) throws IOException {
		try {
			Map<String, String> params = lireParametres(echange.getRequestURI().getRawQuery());
			if (!"POST".equalsIgnoreCase(echange.getRequestMethod())) {
				repondre(echange, "text/html", formulaire(params, null));
				return;
			}
			params.putAll(lireParametres(new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			// Both fields are removed from the parameters before guichet.connecter sees them, so
			// the outcome never depends on which credentials were typed, unlike the real
			// e-démarches sign-in, which checks them against an account.
			if (vide(params.remove("identifiant")) | vide(params.remove("motDePasse"))) {
				repondre(echange, "text/html", formulaire(params, "Veuillez saisir votre identifiant et votre mot de passe."));
				return;
			}
			Guichet.Resultat resultat = guichet.connecter(params);
			StringBuilder json = new StringBuilder("{\"code\":\"").append(resultat.code).append('"');
			if (resultat.contenu != null) {
				json.append(",\"resultat\":\"").append(Base64.getUrlEncoder().withoutPadding().encodeToString(resultat.contenu)).append('"');
			}
			repondre(echange, "text/plain", json.append('}').toString());
		} finally {
			echange.close();
		}
	}

	/** Page the app loads after reading the outcome (televersement.logout.url). */
	static void deconnecter(HttpExchange echange) throws IOException {
		try {
			repondre(echange, "text/html", "<html><body><p>Vous &ecirc;tes d&eacute;connect&eacute;.</p></body></html>");
		} finally {
			echange.close();
		}
	}

	private String formulaire(Map<String, String> params, String message) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"><title>e-d&eacute;marches - connexion</title></head><body>\n");
		html.append("<h3>T&eacute;l&eacute;d&eacute;claration ").append(guichet.getContrat())
			.append(" - connexion (service de remplacement local)</h3>\n");
		if (message != null) {
			html.append("<p><b>").append(echapper(message)).append("</b></p>\n");
		}
		html.append("<form method=\"post\">\n");
		for (Map.Entry<String, String> param : params.entrySet()) {
			html.append("<input type=\"hidden\" name=\"").append(echapper(param.getKey())).append("\" value=\"")
				.append(echapper(param.getValue())).append("\">\n");
		}
		html.append("<p>Identifiant<br><input type=\"text\" name=\"identifiant\"></p>\n");
		html.append("<p>Mot de passe<br><input type=\"password\" name=\"motDePasse\"></p>\n");
		html.append("<p><input type=\"submit\" value=\"Se connecter\"></p>\n");
		html.append("</form></body></html>\n");
		return html.toString();
	}

	private static Map<String, String> lireParametres(String texte) {
		Map<String, String> params = new LinkedHashMap<>();
		if (texte == null || texte.isEmpty()) {
			return params;
		}
		for (String paire : texte.split("&")) {
			int egal = paire.indexOf('=');
			String nom = egal < 0 ? paire : paire.substring(0, egal);
			String valeur = egal < 0 ? "" : paire.substring(egal + 1);
			params.put(URLDecoder.decode(nom, StandardCharsets.UTF_8), URLDecoder.decode(valeur, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static boolean vide(String valeur) {
		return valeur == null || valeur.trim().isEmpty();
	}

	private static String echapper(String texte) {
		return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void repondre(HttpExchange echange, String type, String contenu) throws IOException {
		byte[] octets = contenu.getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		echange.sendResponseHeaders(200, octets.length);
		try (OutputStream out = echange.getResponseBody()) {
			out.write(octets);
		}
	}
}
