/*
 * Stand-in for the Geneva tax office's tele-declaration service (AFC, "teledeclaration" PM and PP):
 * the two contracts it serves. The real service cannot be had; this one does the same checks on
 * what the GE PM (018_tax) and GE PP (022_tax) apps upload.
 */
package stubs.ge.teledeclaration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The two contracts of the service (companies PM, natural persons PP). They have the same shape;
 * they differ in the error codes their enumerations know and in the attachment types the apps send.
 */
enum Contrat {

	/** Companies: namespace http://pm.teledeclaration.fo.ael.afc.ge.ch/, 018_tax UploadedDocumentType. */
	PM("ERR_DECODAGE", "ERR_CONTROLE_METIER", "ERR_COHERENCE_DATA", "ERR_CONTROLE_METIER",
		"BILAN_COMPTABLE", "CERTIFICAT_SALAIRE", "ETAT_LOCATIF", "REPARTITION_INTERNATIONALE", "AUTRES"),

	/** Natural persons: namespace http://pp.teledeclaration.fo.ael.afc.ge.ch/, 021_ch UserDocumentCategory. */
	PP("ERR_CRYPTAGE", "ERR_PERIODE_INVALIDE", "ERR_PARAMETRE", "ERR_SIGNATURE",
		"DOCUMENT_ANNEXE_F", "DOCUMENT_ANNEXE_B", "DOCUMENT_ANNEXE_D", "DOCUMENT_ANNEXE_V");

	/** Session key or data cannot be decrypted. */
	final String errCryptage;
	/** Tax year not accepted by the service. */
	final String errPeriode;
	/** A parameter is missing. */
	final String errParametre;
	/** DEPOT without a valid signature from the login page. */
	final String errSignature;
	/** Attachment types (PiecesJointes.type) the service accepts. */
	final Set<String> typesPieces;

	Contrat(String errCryptage, String errPeriode, String errParametre, String errSignature, String... typesPieces) {
		this.errCryptage = errCryptage;
		this.errPeriode = errPeriode;
		this.errParametre = errParametre;
		this.errSignature = errSignature;
		this.typesPieces = new HashSet<>(Arrays.asList(typesPieces));
	}
}
