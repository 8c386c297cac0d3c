package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.util.CodeDeclarationIdentificationCodeCalculator;
import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Upload request for tax data.
 */
class UploadRequest {

	private final CryptoSession cryptoSession;
	/**
	 * Set when the request is constructed, in epoch milliseconds.
	 */
	private final long timestamp = System.currentTimeMillis();
	private String firstName, lastName;
	private String codeDeclaration;
	private String taxPayerNumber;
	private Boolean departDeces;
	private BarcodeConfiguration barcodeConfiguration;


	/** Creates a new upload request. */
	UploadRequest() {
		try {
			cryptoSession = CryptoSession.newInstance();
		} catch (final GeneralSecurityException e) {
			// A crypto session failure is turned into an unchecked internal failure, so build()
			// declares no checked exception.
			throw new InternalFailureException("Failed to load cryptographic session.", e);
		}
	}

	/**
	 *   Returns a new upload request based on the provided data model and barcode configuration.
	 *
	 * @param barcodeConfiguration The configuration of the barcodes. Cannot be <code>null</code>.
	 * @param dataModel The data model for the taxes. Cannot be <code>null</code>.
	 */
	@Nonnull
	static UploadRequest build(
		@Nonnull final BarcodeConfiguration barcodeConfiguration,
		@Nonnull final Map<String, ModelItemDTO> dataModel
	) {
		Objects.requireNonNull(barcodeConfiguration, "Barcode configuration cannot be null.");
		Objects.requireNonNull(dataModel, "Data model cannot be null.");

		final UploadRequest request = new UploadRequest();

		request.firstName = DataModelUtil.getRequiredValue(
			dataModel,
			String.class,
			"Stammdaten.Contribuable.Prenom");
		request.lastName = DataModelUtil.getRequiredValue(
			dataModel,
			String.class,
			"Stammdaten.Contribuable.Nom");

		request.taxPayerNumber = DataModelUtil.getRequiredValue(
			dataModel,
			String.class,
			"Stammdaten.Declaration.NoContribuableBarcode");

		// Needs taxPayerNumber to be set first; the control code is computed for the tax year
		// taken from the configuration.
		request.codeDeclaration =
			new CodeDeclarationIdentificationCodeCalculator(TaxmeConfig.getString("steuerjahr"))
				.getCodeDeclarationWithControlCode(request.taxPayerNumber, DataModelUtil.getRequiredValue(dataModel,String.class,"Stammdaten.Declaration.CodeDeclaration"));

		request.barcodeConfiguration = barcodeConfiguration;

		request.departDeces = DataModelUtil.getRequiredValue(dataModel, Boolean.class, "Stammdaten.Declaration.DepartDeces");

		return request;
	}

	/** @return the firstName of the contributor */
	@Nonnull
	String getFirstName() {
		return firstName;
	}

	/** @return the lastName of the contributor */
	@Nonnull
	String getLastName() {
		return lastName;
	}

	/** @return the declaration code with checksum */
	@Nonnull
	String getCodeDeclaration() {
		return codeDeclaration;
	}

	/** @return the digits of the declaration code */
	@Nonnull
	String getCodeDeclarationWithoutChecksum() {
		// Keeps only the digits; if the checksum contains digits it stays part of the result.
		String codeWithoutCHecksum = codeDeclaration.replaceAll("[^\\d]", "");
		return codeWithoutCHecksum;
	}

	/** @return the tax payer number */
	@Nonnull
	String getTaxPayerNumber() {
		return taxPayerNumber;
	}

	/** @return the cryptoSession */
	@Nonnull
	CryptoSession getCryptoSession() {
		return cryptoSession;
	}

	/** @return the timestamp */
	long getTimestamp() {
		return timestamp;
	}

	/** @return the configuration of the 2D barcodes */
	@Nonnull
	BarcodeConfiguration getBarcodeConfiguration() {
		return barcodeConfiguration;
	}

	/**
	 * A Boolean read as a required value; it may still be null if getRequiredValue allows that.
	 */
	public Boolean isDepartDeces() {
		return departDeces;
	}
}
