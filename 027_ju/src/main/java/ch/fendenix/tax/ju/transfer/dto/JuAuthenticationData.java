/*
 * Holds one user's authentication context for a tax year as an immutable value: taxpayer number,
 * year, tax file id, codeDI and SwissID details, fiduciaire identifiers, personal contact details
 * and values to prefill fields. Every field is final and set once by the constructor. The two
 * with-methods build changed copies by calling that same constructor and passing every other field
 * through unchanged. isSameAuth compares two instances field by field but skips the prefill map.
 * equals and hashCode are not overridden, so equals stays identity-based.
 */
package ch.fendenix.tax.ju.transfer.dto;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Authentication data of a user, such as taxpayer number, year, tax file and identification details.
 */
@SuppressWarnings("checkstyle:MemberName")
public class JuAuthenticationData implements AuthenticationData {
	private static final long serialVersionUID = 1L;
	/**
	 * Public constant that a caller can pass as taxFileId; nothing in this class treats -1
	 * differently from any other id.
	 */
	public static final long NEW_FILE_ID = -1;
	private final @Nullable NoContribuable taxPayerNumber;
	private final int year;
	private final long taxFileId;
	private final @Nullable String codeDI;
	private final @Nullable String swissID;
	private final @Nullable IdentificationLevel identificationLevel;
	/**
	 * After construction this is always an unmodifiable view and never null.
	 */
	private final @NonNull Map<PrefillableField, String> prefillTextValueMap;
	private final boolean isCodeDILight;
	private final boolean isFiduciaire;
	private final @Nullable String fiduciaireUserId;
	private final @Nullable String fiduciaireOrganisationId;
	private final @Nullable String mobilePhone;
	private final @Nullable String fullName;
	private final @Nullable String levelOfTrust;
	private final @Nullable String swissIdSub;
	

	/**
	 * Every reference argument may be null except the prefill map. Nothing else is validated, so
	 * year and taxFileId are stored exactly as given, including NEW_FILE_ID.
	 */
	public JuAuthenticationData(
			@Nullable NoContribuable taxPayerNumberInput,
			int yearInput,
			long taxFileIdInput,
			@Nullable String codeDIInput,
			@Nullable String swissIDInput,
			@Nullable IdentificationLevel identificationLevel,
			@NonNull Map<PrefillableField, @NonNull String> prefillTextValueMapInput,
			boolean isCodeDILightInput,
			boolean isFiduciaireInput,
			@Nullable String fiduciaireUserIdInput,
			@Nullable String fiduciaireOrganisationIdInput,
			@Nullable String mobilePhone,
			@Nullable String fullName,
			@Nullable String levelOfTrust,
			@Nullable String swissIdSub){
		taxPayerNumber = taxPayerNumberInput;
		year = yearInput;
		this.taxFileId = taxFileIdInput;
		codeDI = codeDIInput;
		swissID = swissIDInput;
		this.identificationLevel = identificationLevel;
		// requireNonNull fails fast with a NullPointerException carrying this message. The
		// unmodifiable wrapper blocks writes through this object, but it still reflects later
		// changes the caller makes to the map it passed in.
		this.prefillTextValueMap= Collections.unmodifiableMap(Objects.requireNonNull(prefillTextValueMapInput,"Pre-fill map cannot be null."));

		isCodeDILight = isCodeDILightInput;
		isFiduciaire = isFiduciaireInput;
		fiduciaireUserId= fiduciaireUserIdInput;
		fiduciaireOrganisationId=fiduciaireOrganisationIdInput;
		
		this.mobilePhone = mobilePhone;
		this.fullName = fullName;
		this.levelOfTrust = levelOfTrust;
		this.swissIdSub = swissIdSub;

	}

	/**
	 * Creates a clone of instance and set its taxFileId to taxFileIdInput.
	 */
	@SuppressWarnings("PMD.NonThreadSafeSingleton")
	public @NonNull JuAuthenticationData withTaxFileId(final long taxFileIdInput) {
		// Passes the already wrapped prefill map, so the copy shares the same underlying entries
		// and wraps them once more.
		return new JuAuthenticationData(taxPayerNumber, year, taxFileIdInput, codeDI, swissID, identificationLevel, prefillTextValueMap,
				isCodeDILight, isFiduciaire, fiduciaireUserId, fiduciaireOrganisationId, mobilePhone, fullName, levelOfTrust, swissIdSub);
	}
	
	/**
	 * Creates a clone of instance and set its isCodeDILight to isCodeDILightInput.
	 */
	@SuppressWarnings("PMD.NonThreadSafeSingleton")
	public @NonNull JuAuthenticationData withIsCodeDILight(final Boolean isCodeDILightInput) {
		// The Boolean argument is unboxed for the constructor's boolean parameter, so passing null
		// throws a NullPointerException.
		return new JuAuthenticationData(taxPayerNumber, year, taxFileId, codeDI, swissID, identificationLevel, prefillTextValueMap,
				isCodeDILightInput, isFiduciaire, fiduciaireUserId, fiduciaireOrganisationId, mobilePhone, fullName, levelOfTrust, swissIdSub);
	}

	/**
	 * Returns true only when authData is non-null and all fourteen fields other than the prefill
	 * map match. For example, two instances that differ only in their prefilled values count as
	 * the same authentication. Primitive fields are boxed for Objects.equals, which gives the same
	 * result as ==. The taxpayer numbers are compared by NoContribuable.equals, which uses the
	 * dotted form.
	 */
	@SuppressWarnings({"checkstyle:CyclomaticComplexity", "PMD.CyclomaticComplexity"})
	public boolean isSameAuth(@Nullable final JuAuthenticationData authData) {
		return authData != null
				&& Objects.equals(getTaxPayerNumber(), authData.getTaxPayerNumber())
				&& Objects.equals(getYear(), authData.getYear())
				&& Objects.equals(authData.getTaxFileId(), getTaxFileId())
				&& Objects.equals(getSwissID(), authData.getSwissID())
				&& Objects.equals(getIdentificationLevel(), authData.getIdentificationLevel())
				&& Objects.equals(getCodeDI(), authData.getCodeDI())
				&& Objects.equals(isCodeDILight(), authData.isCodeDILight())
				&& Objects.equals(isFiduciaire(), authData.isFiduciaire())
				&& Objects.equals(getFiduciaireUserId(), authData.getFiduciaireUserId())
				&& Objects.equals(getFiduciaireOrganisationId(), authData.getFiduciaireOrganisationId())
				&& Objects.equals(getMobilePhone(), authData.getMobilePhone())
				&& Objects.equals(getFullName(), authData.getFullName())
				&& Objects.equals(getLevelOfTrust(), authData.getLevelOfTrust())
				&& Objects.equals(getSwissIdSub(), authData.getSwissIdSub());
	}

	/**
	 * Lists every field, including the prefill entries, mobile phone and full name, so the
	 * returned text contains all of them in readable form.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("taxPayerNumber", getTaxPayerNumber())
				.append("year", getYear())
				.append("swissID", getSwissID())
				.append("identificationLevel", getIdentificationLevel())
				.append("taxFileId", getTaxFileId())
				.append("codeDI", getCodeDI())
				.append("prefill", getPrefillTextValueMap().entrySet())
				.append("isCodeDILight", isCodeDILight())
				.append("isFiduciaire", isFiduciaire())
				.append("fiduciaireUserId", getFiduciaireUserId())
				.append("fiduciaireOrganisationId", getFiduciaireOrganisationId())
				.append("mobilePhone", getMobilePhone())
				.append("fullName", getFullName())
				.append("levelOfTrust", getLevelOfTrust())
				.append("swissIdSub", getSwissIdSub())
				.build();
	}

	public @Nullable NoContribuable getTaxPayerNumber() {
		return taxPayerNumber;
	}

	public int getYear() {
		return year;
	}

	public long getTaxFileId() {
		return taxFileId;
	}

	public @Nullable String getCodeDI() {
		return codeDI;
	}

	public @Nullable String getSwissID() {
		return swissID;
	}

	public @Nullable IdentificationLevel getIdentificationLevel() {
		return identificationLevel;
	}

	/**
	 * Callers get the unmodifiable view, so any attempt to put or remove entries throws
	 * UnsupportedOperationException.
	 */
	public @NonNull Map<PrefillableField, String> getPrefillTextValueMap() {
		return prefillTextValueMap;
	}

	public boolean isCodeDILight() {
		return isCodeDILight;
	}

	public boolean isFiduciaire() {
		return isFiduciaire;
	}

	@Nullable
	public String getFiduciaireUserId() {
		return fiduciaireUserId;
	}

	@Nullable
	public String getFiduciaireOrganisationId() {
		return fiduciaireOrganisationId;
	}

	@Nullable
	public String getMobilePhone() {
		return mobilePhone;
	}

	@Nullable
	public String getFullName() {
		return fullName;
	}

	@Nullable
	public String getLevelOfTrust() {
		return levelOfTrust;
	}

	@Nullable
	public String getSwissIdSub() {
		return swissIdSub;
	}

	
}
