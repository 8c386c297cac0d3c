/*
 * Builds the parameters of an upload request from a form's data model. build() creates the
 * request, which starts a new CryptoSession and records the creation time. It then uses the
 * "Selection.SA" flag to choose between two sets of data-model keys and reads the company name,
 * the taxpayer number and the declaration code. The declaration code is then extended with a
 * control code computed for the configured tax year. Getters expose the values; one of them also
 * returns the declaration code reduced to its digits.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.util.CodeDeclarationIdentificationCodeCalculator;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pm.utils.InternalFailureException;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Parameters of a Depot export request.
 */
class UploadRequest {

	private final CryptoSession cryptoSession;
	/**
	 * Set once when the object is constructed, in epoch milliseconds, so it records when build()
	 * ran and not when the request is sent.
	 */
	private final long timestamp = System.currentTimeMillis();
	private String companyName;
	private String codeDeclaration;
	private String taxPayerNumber;
	private BarcodeConfiguration barcodeConfiguration;


	@SuppressWarnings("WeakerAccess")
	UploadRequest() {
		try {
			// A security failure is rethrown as the unchecked InternalFailureException, so build()
			// declares no checked exception.
			cryptoSession = CryptoSession.newInstance();
		} catch (GeneralSecurityException e) {
			throw new InternalFailureException("Failed to load cryptographic session.", e);
		}
	}

	/**
	 * Builds the query for the depot query.
	 *
	 * @param barcodeConfiguration barcode configuration for the request.
	 * @param dataModel data model to read the declaration values from.
	 */
	static @NonNull UploadRequest build(@NonNull BarcodeConfiguration barcodeConfiguration,
							   @NonNull Map<String, ModelItemDTO> dataModel) {

		Objects.requireNonNull(barcodeConfiguration, "Barcode configuration cannot be null.");
		Objects.requireNonNull(dataModel, "Data model cannot be null.");

		UploadRequest request = new UploadRequest();

		//check if sa/ss
		String     codeDeclaDmk = "";
		String     raisonSocialeDmk = "";
		String     noContribDmk = "";

		final ModelItemDTO selectionSA = dataModel.get("Selection.SA");

		// A missing item, a null value or FALSE all fall through to the "_af" keys; only an
		// explicit TRUE selects the "Declaration.Form1" keys.
		if (selectionSA != null && selectionSA.getValue() != null && ((Boolean) selectionSA.getValue())){
			codeDeclaDmk = "Declaration.Form1.CodeDeclaration";
			raisonSocialeDmk = "Declaration.Form1.RaisonSociale";
			noContribDmk = "Declaration.Form1.NumeroContribuable";
		}
		else{
			codeDeclaDmk = "Declaration_af.Form1_af.CodeDeclaration";
			raisonSocialeDmk = "Declaration_af.Form1_af.RaisonSociale";
			noContribDmk = "Declaration_af.Form1_af.NumeroContribuable";
		}
		request.companyName = DataModelUtil.getRequiredValue(dataModel, String.class, raisonSocialeDmk);
		request.taxPayerNumber = DataModelUtil.getRequiredValue(dataModel, String.class, noContribDmk);
		// The taxpayer number must already be read, because the control code is computed from it
		// together with the raw declaration code and the "steuerjahr" configuration value.
		request.codeDeclaration = new CodeDeclarationIdentificationCodeCalculator(TaxmeConfig.getString("steuerjahr"))
				.getCodeDeclarationWithControlCode(request.taxPayerNumber,
						DataModelUtil.getRequiredValue(dataModel, String.class, codeDeclaDmk));
		request.barcodeConfiguration = barcodeConfiguration;

		return request;
	}

	//-----------------------------
	// Getters
	//-----------------------------

	@NonNull String getCompanyName() {
		return companyName;
	}

	@NonNull String getCodeDeclaration() {
		return codeDeclaration;
	}

	@NonNull String getTaxPayerNumber() {
		return taxPayerNumber;
	}

	@NonNull CryptoSession getCryptoSession() {
		return cryptoSession;
	}

	long getTimestamp() {
		return timestamp;
	}

	@NonNull BarcodeConfiguration getBarcodeConfiguration() {
		return barcodeConfiguration;
	}

	public @NonNull String getCodeDeclarationWithoutChecksum() {
		// Removes every character that is not a digit; for example "12-AB3" becomes "123".
		return codeDeclaration.replaceAll("[^\\d]", "");
	}
}
