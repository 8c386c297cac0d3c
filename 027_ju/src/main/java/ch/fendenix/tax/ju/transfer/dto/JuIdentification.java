/*
 * Carries the identifying keys of one tax file as a DvbTaxIdentification: taxpayer number, tax
 * file id and year, together with codeDI, SwissID, the codeDI light flag and the SwissID subject
 * number. Only the taxpayer number is required. Demo mode is not stored; it is derived from the
 * taxpayer number on each call.
 */
package ch.fendenix.tax.ju.transfer.dto;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class JuIdentification implements DvbTaxIdentification {
	private final NoContribuable taxPayerNumber;
	private final long taxFileId;
	private final int year;

	/** Authentication Code */
	private final String codeDI;

	/** Swiss ID */
	private final String swissID;
	
	/** Is Code DI light */
	private final boolean isCodeDILight;

	/** Swiss ID subject number */
	private final String swissIdSub;

	/**
	 * Throws NullPointerException at run time when the taxpayer number is null, because the
	 * NonNull annotation alone is not enforced. All other arguments are stored without checks.
	 */
	public JuIdentification(@NonNull final NoContribuable taxPayerNumberInput,
							final long taxFileIdInput,
							final int yearInput,
							@Nullable final String codeDIInput,
							@Nullable final String swissIDinput,
							final boolean isCodeDILightInput,
							@Nullable final String swissIdSubInput) {

		if(taxPayerNumberInput == null){
			throw new NullPointerException("Tax payer number cannot be null.");
		}

		taxPayerNumber = taxPayerNumberInput;
		taxFileId=taxFileIdInput;
		year= yearInput;

		codeDI = codeDIInput;
		swissID=swissIDinput;

		isCodeDILight = isCodeDILightInput;

		swissIdSub = swissIdSubInput;
		
	}

	public @NonNull NoContribuable getTaxPayerNumber() {
		return taxPayerNumber;
	}

	public long getTaxFileId(){
		return taxFileId;
	}

	/**
	 * True exactly when NoContribuable.parse marked the number as a dummy.
	 */
	public boolean isDemoMode() {
		return taxPayerNumber.isDummy();
	}

	/**
	 * Exposes the stored year under the interface's getter name.
	 */
	@Override
	public int getSteuerjahr(){
		return year;
	}

	/** Getter for codeDI */
	@Nullable
	public String getCodeDI() {
		return codeDI;
	}

	/** Getter for swissID */
	@Nullable
	public String getSwissID() {
		return swissID;
	}

	/** Getter for isCodeDILight */
	public boolean getIsCodeDILight() {
		return isCodeDILight;
	}

	/** Getter for swissIdSub */
	@Nullable
	public String getSwissIdSub() {
		return swissIdSub;
	}

	/**
	 * Delegates to Object.clone, so any copy shares the same NoContribuable and string references;
	 * all of these have only final fields.
	 */
	@SuppressWarnings("PMD.UselessOverridingMethod")
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
