package ch.fendenix.tax.vd.presentation.cd.pdf;

import java.io.Serializable;

/**
 * Mode d'impression
 */
public enum PrintMode implements Serializable{

	/**
	 * Impression pour envoyer la declaration electroniquement
	 */
	DECLARATION_ELECTRONIQUE,

	/**
	 * Impression de la declaration, pour contribuable qui n'ont pas le Barcode
	 */
	DECLARATION_IMPRESSION,

	/**
	 * Impression d'une copie de la declaration pour archive (ou en mode test)
	 */
	DECLARATION_COPIE,

	/**
	 * Impression du recapitulatif
	 */
	RECAPITULATION

}
