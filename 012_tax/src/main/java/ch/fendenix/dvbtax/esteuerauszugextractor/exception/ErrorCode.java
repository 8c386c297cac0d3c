package ch.fendenix.dvbtax.esteuerauszugextractor.exception;

/**
 * Why an e-tax statement was not imported.
 */
public enum ErrorCode {

	/** The statement's XML is missing or cannot be read. */
	INVALID_XML,
	/** A statement with the same id was imported already. */
	DUPLICATE_UPLOAD,
	/** The statement is for another tax period than the declaration. */
	WRONG_TAX_PERIOD,
	/** The declaration lacks data the import needs. */
	INTERNAL_ERROR

}
