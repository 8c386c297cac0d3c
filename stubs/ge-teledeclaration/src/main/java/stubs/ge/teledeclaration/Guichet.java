/*
 * Stand-in for the Geneva tax office's tele-declaration service (AFC): the checks the service makes
 * on an upload (televerserDeclarationV3) and on the DEPOT login, and the summary PDF it answers
 * with. The real service cannot be had; this one works with its own RSA key pair (keys/), whose
 * public key the apps are configured with.
 */
package stubs.ge.teledeclaration;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One counter per contract: decrypts and checks what the app sends, answers with a code and, on
 * success, the summary PDF encrypted with the session key (AES/ECB/PKCS5Padding, the key being the
 * one the app wrapped with the service's RSA public key).
 */
final class Guichet {

	private static final Logger LOG = Logger.getLogger(Guichet.class.getName());

	static final String OK = "OK";
	static final String ERR_DECODAGE = "ERR_DECODAGE";
	static final String ERR_COHERENCE_DATA = "ERR_COHERENCE_DATA";
	static final String ERR_PIECE_JOINTE = "ERR_PIECE_JOINTE";
	static final String ERR_INTERNE = "ERR_INTERNE";

	private static final String SESSION_KEY_ALG = "AES";
	private static final String ENC_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String PUBLIC_KEY_ALG = "RSA";
	private static final String SIGNATURE_ALG = "SHA256withRSA";

	/** Outcome of an upload or of a login: code, optional info and optional content. */
	static final class Resultat {
		final String code;
		final String info;
		final byte[] contenu;

		Resultat(String code, String info, byte[] contenu) {
			this.code = code;
			this.info = info;
			this.contenu = contenu;
		}
	}

	/** One attachment as received: type in clear, the rest encrypted. */
	static final class PieceJointe {
		final int id;
		final String type;
		final byte[] filename;
		final byte[] description;
		final byte[] contenu;

		PieceJointe(int id, String type, byte[] filename, byte[] description, byte[] contenu) {
			this.id = id;
			this.type = type;
			this.filename = filename;
			this.description = description;
			this.contenu = contenu;
		}
	}

	/** Refusal with an error code, thrown by the checks. */
	private static final class Refus extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		final String info;

		Refus(String code, String info) {
			super(code + ": " + info);
			this.code = code;
			this.info = info;
		}
	}

	private final Contrat contrat;
	private final int periode;
	private final PrivateKey clePrivee;
	private final PublicKey clePublique;

	Guichet(Contrat contrat, int periode, PrivateKey clePrivee, PublicKey clePublique) {
		this.contrat = contrat;
		this.periode = periode;
		this.clePrivee = clePrivee;
		this.clePublique = clePublique;
	}

	static PrivateKey lireClePrivee(Path fichier) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance(PUBLIC_KEY_ALG).generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(fichier)));
	}

	static PublicKey lireClePublique(Path fichier) throws IOException, GeneralSecurityException {
		return KeyFactory.getInstance(PUBLIC_KEY_ALG).generatePublic(new X509EncodedKeySpec(Files.readAllBytes(fichier)));
	}

	Contrat getContrat() {
		return contrat;
	}

	int getPeriode() {
		return periode;
	}

	/**
	 * Login of a DEPOT (e-démarches page): checks the parameters of the login URL and answers with
	 * the signature (SHA256withRSA over period, taxpayer number and wrapped session key), encrypted
	 * with the session key. The upload of the DEPOT must carry that signature.
	 */
	Resultat connecter(Map<String, String> params) {
		try {
			byte[] cleEnveloppee = decoderUrl(requis(params.get("cleSession"), "cleSession"));
			int periodeDemandee = lirePeriode(requis(params.get("periode"), "periode"));
			SecretKey cle = cleSession(cleEnveloppee);
			String sno = new String(dechiffrer(cle, decoderUrl(requis(params.get("sno"), "sno")), "sno"), StandardCharsets.UTF_8);
			String idDecla = new String(dechiffrer(cle, decoderUrl(requis(params.get("idDecla"), "idDecla")), "idDecla"), StandardCharsets.UTF_8);
			verifierPeriode(periodeDemandee);
			byte[] signature = signer(periodeDemandee, sno, cleEnveloppee);
			LOG.info(contrat + " login OK: sno=" + sno + " idDecla=" + idDecla + " version=" + params.get("version")
				+ " provider=" + params.get("provider"));
			return new Resultat(OK, null, chiffrer(cle, signature));
		} catch (Refus r) {
			LOG.info(contrat + " login refused: " + r.getMessage());
			return new Resultat(r.code, r.info, null);
		} catch (GeneralSecurityException e) {
			LOG.severe(contrat + " login failed: " + e);
			return new Resultat(ERR_INTERNE, e.getMessage(), null);
		}
	}

	/**
	 * Upload (televerserDeclarationV3): decrypts session key, declaration XML and PDF and the
	 * attachments, checks period, taxpayer number, signature (DEPOT) and attachment types, and
	 * answers with the encrypted summary PDF.
	 */
	Resultat televerser(int periodeDemandee, byte[] cleEnveloppee, byte[] xmlChiffre, byte[] pdfChiffre,
		String operation, byte[] signatureChiffree, List<PieceJointe> pieces) {
		try {
			requis(cleEnveloppee, "cleSession");
			requis(xmlChiffre, "declarationXml");
			requis(pdfChiffre, "declarationPdf");
			requis(operation, "operation");
			SecretKey cle = cleSession(cleEnveloppee);
			byte[] xml = dechiffrer(cle, xmlChiffre, "declarationXml");
			byte[] pdf = dechiffrer(cle, pdfChiffre, "declarationPdf");
			verifierPeriode(periodeDemandee);

			Element racine = lireXml(xml);
			Element ii = enfant(racine, "ii");
			Element id = enfant(racine, "id");
			if (!String.valueOf(periodeDemandee).equals(ii.getAttribute("period"))) {
				throw new Refus(ERR_COHERENCE_DATA, "period " + ii.getAttribute("period") + " != periode " + periodeDemandee);
			}
			String sno = id.getAttribute("sno");
			if (sno.isEmpty()) {
				throw new Refus(ERR_COHERENCE_DATA, "sno");
			}
			if (!estPdf(pdf)) {
				throw new Refus(ERR_DECODAGE, "declarationPdf is no PDF");
			}

			if ("DEPOT".equals(operation)) {
				if (signatureChiffree == null) {
					throw new Refus(contrat.errSignature, "DEPOT without signature");
				}
				byte[] signature = dechiffrer(cle, signatureChiffree, "signature");
				if (!verifier(periodeDemandee, sno, cleEnveloppee, signature)) {
					throw new Refus(contrat.errSignature, "signature");
				}
			} else if (!"SOUMISSION".equals(operation)) {
				throw new Refus(contrat.errParametre, "operation " + operation);
			}

			StringBuilder recus = new StringBuilder();
			for (PieceJointe piece : pieces) {
				String info = String.valueOf(piece.id);
				if (piece.type == null || !contrat.typesPieces.contains(piece.type)
					|| piece.filename == null || piece.description == null || piece.contenu == null) {
					throw new Refus(ERR_PIECE_JOINTE, info);
				}
				String nom;
				String description;
				byte[] contenu;
				try {
					nom = new String(aes(cle, Cipher.DECRYPT_MODE, piece.filename), StandardCharsets.UTF_8);
					description = new String(aes(cle, Cipher.DECRYPT_MODE, piece.description), StandardCharsets.UTF_8);
					contenu = aes(cle, Cipher.DECRYPT_MODE, piece.contenu);
				} catch (GeneralSecurityException e) {
					throw new Refus(ERR_PIECE_JOINTE, info);
				}
				if (!estPdf(contenu)) {
					throw new Refus(ERR_PIECE_JOINTE, info);
				}
				recus.append(piece.type).append(" - ").append(nom).append(" - ").append(description)
					.append(" (").append(contenu.length).append(" octets)\n");
			}

			String quittance = contrat + "-" + periodeDemandee + "-" + hex(MessageDigest.getInstance("SHA-256").digest(pdf)).substring(0, 12).toUpperCase();
			byte[] synthese = synthese(operation, periodeDemandee, sno, id.getAttribute("iddecla"), quittance, xml.length, pdf, recus.toString());
			LOG.info(contrat + " " + operation + " accepted: sno=" + sno + " quittance=" + quittance + " pieces=" + pieces.size());
			return new Resultat(OK, quittance, chiffrer(cle, synthese));
		} catch (Refus r) {
			LOG.info(contrat + " upload refused: " + r.getMessage());
			return new Resultat(r.code, r.info, null);
		} catch (GeneralSecurityException | DocumentException e) {
			LOG.severe(contrat + " upload failed: " + e);
			return new Resultat(ERR_INTERNE, e.getMessage(), null);
		}
	}

	private void verifierPeriode(int periodeDemandee) throws Refus {
		if (periodeDemandee != periode) {
			throw new Refus(contrat.errPeriode, "periode " + periodeDemandee + " (accepted: " + periode + ")");
		}
	}

	private <T> T requis(T valeur, String nom) throws Refus {
		if (valeur == null) {
			throw new Refus(contrat.errParametre, nom);
		}
		return valeur;
	}

	private int lirePeriode(String valeur) throws Refus {
		try {
			return Integer.parseInt(valeur.trim());
		} catch (NumberFormatException e) {
			throw new Refus(contrat.errParametre, "periode " + valeur);
		}
	}

	private byte[] decoderUrl(String valeur) throws Refus {
		try {
			return Base64.getUrlDecoder().decode(valeur.trim());
		} catch (IllegalArgumentException e) {
			throw new Refus(contrat.errCryptage, "base64");
		}
	}

	/** Unwraps the AES session key with the service's private key. */
	private SecretKey cleSession(byte[] cleEnveloppee) throws Refus {
		try {
			Cipher rsa = Cipher.getInstance(PUBLIC_KEY_ALG);
			rsa.init(Cipher.UNWRAP_MODE, clePrivee);
			return (SecretKey) rsa.unwrap(cleEnveloppee, SESSION_KEY_ALG, Cipher.SECRET_KEY);
		} catch (GeneralSecurityException e) {
			throw new Refus(contrat.errCryptage, "cleSession");
		}
	}

	private byte[] dechiffrer(SecretKey cle, byte[] donnees, String nom) throws Refus {
		try {
			return aes(cle, Cipher.DECRYPT_MODE, donnees);
		} catch (GeneralSecurityException e) {
			throw new Refus(contrat.errCryptage, nom);
		}
	}

	private static byte[] chiffrer(SecretKey cle, byte[] donnees) throws GeneralSecurityException {
		return aes(cle, Cipher.ENCRYPT_MODE, donnees);
	}

	private static byte[] aes(SecretKey cle, int mode, byte[] donnees) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ENC_TRANSFORMATION);
		cipher.init(mode, cle);
		return cipher.doFinal(donnees);
	}

	private byte[] signer(int periodeSignee, String sno, byte[] cleEnveloppee) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE_ALG);
		signature.initSign(clePrivee);
		signature.update(donneesSignees(periodeSignee, sno, cleEnveloppee));
		return signature.sign();
	}

	private boolean verifier(int periodeSignee, String sno, byte[] cleEnveloppee, byte[] signee) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE_ALG);
		signature.initVerify(clePublique);
		signature.update(donneesSignees(periodeSignee, sno, cleEnveloppee));
		try {
			return signature.verify(signee);
		} catch (java.security.SignatureException e) {
			return false;
		}
	}

	/** The taxpayer number counts by its digits only (the barcode and the login may format it differently). */
	private static byte[] donneesSignees(int periodeSignee, String sno, byte[] cleEnveloppee) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes((periodeSignee + ";" + sno.replaceAll("\\D", "") + ";").getBytes(StandardCharsets.UTF_8));
		out.writeBytes(cleEnveloppee);
		return out.toByteArray();
	}

	/** Parses the barcode XML (root doc, children ii and id, namespace or not). */
	private static Element lireXml(byte[] xml) throws Refus {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element racine = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
			if (!"doc".equals(racine.getLocalName())) {
				throw new Refus(ERR_DECODAGE, "declarationXml root " + racine.getLocalName());
			}
			return racine;
		} catch (Refus r) {
			throw r;
		} catch (Exception e) {
			throw new Refus(ERR_DECODAGE, "declarationXml: " + e.getMessage());
		}
	}

	private static Element enfant(Element parent, String nom) throws Refus {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && nom.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		throw new Refus(ERR_DECODAGE, "declarationXml without " + nom);
	}

	private static boolean estPdf(byte[] donnees) {
		return donnees.length > 4 && new String(donnees, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
	}

	private static String hex(byte[] octets) {
		StringBuilder sb = new StringBuilder();
		for (byte b : octets) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The summary page ("page de synthèse") the app stores and opens. */
	private byte[] synthese(String operation, int periodeRecue, String sno, String idDecla, String quittance, int tailleXml,
		byte[] pdf, String pieces) throws DocumentException, GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, out);
		document.open();
		Font titre = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
		Font texte = FontFactory.getFont(FontFactory.HELVETICA, 10);
		document.add(new Paragraph("Télédéclaration " + contrat + " - page de synthèse", titre));
		document.add(new Paragraph("(service de remplacement local)", texte));
		document.add(new Paragraph(" ", texte));
		document.add(new Paragraph("Opération : " + operation, texte));
		document.add(new Paragraph("Période fiscale : " + periodeRecue, texte));
		document.add(new Paragraph("N° de contribuable : " + sno, texte));
		document.add(new Paragraph("Code déclaration : " + idDecla, texte));
		document.add(new Paragraph("Reçu le : " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), texte));
		document.add(new Paragraph("Quittance : " + quittance, texte));
		document.add(new Paragraph(" ", texte));
		document.add(new Paragraph("Déclaration (XML) : " + tailleXml + " octets", texte));
		document.add(new Paragraph("Déclaration (PDF) : " + pdf.length + " octets, SHA-256 "
			+ hex(MessageDigest.getInstance("SHA-256").digest(pdf)), texte));
		document.add(new Paragraph("Pièces jointes :" + (pieces.isEmpty() ? " aucune" : ""), texte));
		if (!pieces.isEmpty()) {
			document.add(new Paragraph(pieces, texte));
		}
		document.close();
		return out.toByteArray();
	}
}
