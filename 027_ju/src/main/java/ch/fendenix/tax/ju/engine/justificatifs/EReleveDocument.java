package ch.fendenix.tax.ju.engine.justificatifs;

import ch.fendenix.tax.common.engine.FileData;

/**
 * Class to store eReleve information.
 */
public class EReleveDocument {

	private String fileName;
	private String organisationName;
	private String clientsFullNames;
	private FileData taxStatementPdf;

	/**
	 * Constructor to set mandatory values
	 */
	public EReleveDocument(String fileName, String organisationName, String clientsFullNames, FileData taxStatementPdf) {

		this.fileName = fileName;
		this.organisationName = organisationName;
		this.clientsFullNames = clientsFullNames;
		this.taxStatementPdf = taxStatementPdf;

	}

	/**
	 * @return fileName file name of the E-Releve file
	 */
	public String getFileName() {

		return fileName;
	}

	/**
	 * @param fileName file name of the E-Releve file
	 */
	public void setFileName(String fileName) {

		this.fileName = fileName;
	}

	/**
	 * @return organisationName  the name of the tax organisation from which the tax dte comes from
	 */
	public String getOrganisationName() {

		return organisationName;
	}

	/**
	 * @param organisationName the name of the tax organisation from which the tax declaration comes from
	 */
	public void setOrganisationName(String organisationName) {

		this.organisationName = organisationName;
	}

	/**
	 * @return clientsFullNames the full name of the declarant
	 */
	public String getClientsFullNames() {

		return clientsFullNames;
	}

	/**
	 * @param clientsFullNames the full name of the declarant
	 */
	public void setClientsFullNames(String clientsFullNames) {

		this.clientsFullNames = clientsFullNames;
	}

	/**
	 * @return taxStatementPdf the pdf of the tax declaration including the barcode
	 */
	public FileData getTaxStatementPdf() {

		return taxStatementPdf;
	}
}
