package stubs.ge.teledeclaration;

import ch.ge.afc.ael.fo.teledeclaration.pm.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.EnumTypeOperationTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pm.ParametreTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.PiecesJointes;
import ch.ge.afc.ael.fo.teledeclaration.pm.ResultatTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.TeleDeclarationService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.ws.soap.MTOMFeature;

import junit.framework.TestCase;

/**
 * An upload made as the GE PM app makes it (018_tax CryptoSession/UploadWSClient: AES-128 session
 * key RSA-wrapped with keys/afc-key.public, MTOM) goes through the PM contract to the stand-in.
 */
public class TeleDeclarationStandInTest extends TestCase {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\r\n<doc>\r\n"
		+ "<ii period=\"2025\" dategeneration=\"12.12.2026\" provider=\"GeTaxPM\" version=\"1.0.0-TLV-J\" justifelec=\"Y\" mode=\"TLV\"/>\r\n"
		+ "<id type=\"SA\" name=\"Exemple SA\" addr=\"Rue du Rh\u00f4ne 1\" zip=\"1204\" city=\"Gen\u00e8ve\" sno=\"060.123.4567\" iddecla=\"12-345-678\"/>\r\n</doc>";
	private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

	private HttpServer serveur;
	private ITeleDeclarationWS ws;
	private SecretKey cle;
	private byte[] cleEnveloppee;

	@Override
	protected void setUp() throws Exception {
		serveur = TeleDeclarationStandIn.demarrer(0, 2025, 2025, Paths.get("keys"));
		URL wsdl = new URL("http://localhost:" + serveur.getAddress().getPort() + "/teledeclaration/pm?wsdl");
		ws = new TeleDeclarationService(wsdl).getTeleDeclarationWSPort(new MTOMFeature(true, 0));

		PublicKey clePublique = KeyFactory.getInstance("RSA").generatePublic(
			new X509EncodedKeySpec(java.nio.file.Files.readAllBytes(Paths.get("keys", "afc-key.public"))));
		KeyGenerator generateur = KeyGenerator.getInstance("AES");
		generateur.init(128);
		cle = generateur.generateKey();
		Cipher rsa = Cipher.getInstance("RSA");
		rsa.init(Cipher.WRAP_MODE, clePublique);
		cleEnveloppee = rsa.wrap(cle);
	}

	@Override
	protected void tearDown() {
		serveur.stop(0);
	}

	public void testTeleverserSoumission() throws Exception {
		ParametreTeleversement params = parametres(2025);
		ResultatTeleversement resultat = ws.televerserDeclarationV3(params);
		assertEquals(resultat.getInfo(), EnumCodeErreurTeleversement.OK, resultat.getCode());
		byte[] synthese = aes(Cipher.DECRYPT_MODE, resultat.getResultat());
		assertEquals("%PDF-", new String(synthese, 0, 5, StandardCharsets.ISO_8859_1));

		// a tax year the office does not accept, and data under another session key
		resultat = ws.televerserDeclarationV3(parametres(2024));
		assertEquals(EnumCodeErreurTeleversement.ERR_CONTROLE_METIER, resultat.getCode());
		assertNull(resultat.getResultat());
		params = parametres(2025);
		params.setDeclarationXml(new DataHandler(source("barcode.xml", XML.getBytes(StandardCharsets.ISO_8859_1))));
		assertEquals(EnumCodeErreurTeleversement.ERR_DECODAGE, ws.televerserDeclarationV3(params).getCode());
	}

	private ParametreTeleversement parametres(int periode) throws Exception {
		ParametreTeleversement params = new ParametreTeleversement();
		params.setPeriode(periode);
		params.setCleSession(cleEnveloppee);
		params.setDeclarationXml(new DataHandler(source("barcode.xml", aes(Cipher.ENCRYPT_MODE, XML.getBytes("ISO-8859-15")))));
		params.setDeclarationPdf(new DataHandler(source("declaration.pdf", aes(Cipher.ENCRYPT_MODE, PDF))));
		params.setOperation(EnumTypeOperationTeleversement.SOUMISSION);
		PiecesJointes piece = new PiecesJointes();
		piece.setId(0);
		piece.setType("BILAN_COMPTABLE");
		piece.setDescription(aes(Cipher.ENCRYPT_MODE, "Comptes 2025".getBytes(StandardCharsets.UTF_8)));
		piece.setFilename(aes(Cipher.ENCRYPT_MODE, "bilan.pdf".getBytes(StandardCharsets.UTF_8)));
		piece.setContenu(new DataHandler(source("bilan.pdf", aes(Cipher.ENCRYPT_MODE, PDF))));
		params.getPiecesJointes().add(piece);
		return params;
	}

	private byte[] aes(int mode, byte[] donnees) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, cle);
		return cipher.doFinal(donnees);
	}

	private static DataSource source(final String nom, final byte[] donnees) {
		return new DataSource() {
			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(donnees);
			}

			@Override
			public OutputStream getOutputStream() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getContentType() {
				return "application/octet-stream";
			}

			@Override
			public String getName() {
				return nom;
			}
		};
	}
}
