package ch.fendenix.tax.ju.upload;

/**
 * A validation status of an upload communicated by the upload backend upon successfully completion of upload requests.
 */
@SuppressWarnings("checkstyle:JavadocVariable")
public enum UploadValidationStatus {

	/** No validation attempted by user */
	NOT_VALIDATED,

	/** Validated with code DI */
	VALIDATED_WITH_CODE_DI,

	/** Validated with SwissID */
	VALIDATED_WITH_SWISSID;

}
