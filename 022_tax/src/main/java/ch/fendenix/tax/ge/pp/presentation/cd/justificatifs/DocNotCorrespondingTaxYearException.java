package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * Document has a different tax year than the Tax Return.
 * 
 */
public class DocNotCorrespondingTaxYearException extends DocumentStoreException {
}
