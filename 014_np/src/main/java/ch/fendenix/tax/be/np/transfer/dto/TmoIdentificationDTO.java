/*
 * Holds a tax year, a ZPV number for the selected case and a case id, which together form a case
 * identity, plus a login counter. parseCaseId and getCaseID convert between the object and a
 * string of the form year X zpv X fallId, for example 2020X12345X7. The case id also encodes
 * modes: 999999 marks demo mode, and any id of 90000 or more counts as dossier mode, so demo mode
 * also reports dossier mode. equals and hashCode ignore loginCount, while clone copies it.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.StringTokenizer;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TmoIdentificationDTO implements DvbTaxIdentification {
	private static final long serialVersionUID = 1L;
	private static final int DEMO_MODE_FALL_ID = 999999;
	private int steuerjahr;
	private int zpvForSelectedCase;
	private int fallId;
	private int loginCount;

	public TmoIdentificationDTO() {
		this(0, 0, 0);
	}

	public TmoIdentificationDTO(int steuerjahr, int zpvNummer, int fallId) {
		this.steuerjahr = steuerjahr;
		this.zpvForSelectedCase = zpvNummer;
		this.fallId = fallId;
		this.loginCount = 0;
	}

	/**
	 * Creates a new TmoIdentification based on the passed caseID
	 */
	public static TmoIdentificationDTO parseCaseId(String caseId) throws InvalidAuthenticationException {
		// StringTokenizer skips empty tokens, so "2020XX5X7" still yields three tokens (year 2020,
		// zpv 5, fallId 7); a non-numeric token makes Integer.parseInt throw NumberFormatException
		// rather than InvalidAuthenticationException.
		StringTokenizer st = new StringTokenizer(caseId, "X");
		if (st.countTokens() != 3) {
			throw new InvalidAuthenticationException("The id is invalid: " + caseId);
		}
		int jahr = Integer.parseInt(st.nextToken());
		int zpvNo = Integer.parseInt(st.nextToken());
		int fallId = Integer.parseInt(st.nextToken());
		return new TmoIdentificationDTO(jahr, zpvNo, fallId);
	}

	public void setDemoMode() {
		fallId = DEMO_MODE_FALL_ID;
	}

	public boolean isDemoMode() {
		return fallId == DEMO_MODE_FALL_ID;
	}

	public int getFallId() {
		return fallId;
	}

	public int getSteuerjahr() {
		return steuerjahr;
	}

	public int getZpvForSelectedCase() {
		return zpvForSelectedCase;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setFallId(int fallId) {
		this.fallId = fallId;
	}

	public void setSteuerjahr(int steuerjahr) {
		this.steuerjahr = steuerjahr;
	}

	public void setZpvForSelectedCase(int zpv) {
		this.zpvForSelectedCase = zpv;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Comparing exact classes means an instance of a subclass is never equal to an instance of
		// this class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		TmoIdentificationDTO rhs = (TmoIdentificationDTO) obj;
		return new EqualsBuilder()
				.append(steuerjahr, rhs.steuerjahr)
				.append(zpvForSelectedCase, rhs.zpvForSelectedCase)
				.append(fallId, rhs.fallId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).
				append(steuerjahr).
				append(zpvForSelectedCase).
				append(fallId).
				toHashCode();
	}

	public String getCaseID() {
		return steuerjahr + "X" + zpvForSelectedCase + "X" + fallId;
	}

	public boolean isSteuerDossierMode() {
		return getFallId() >= 90000;
	}

	/**
	 * Builds a fresh object through the setters instead of calling super.clone, so this method
	 * never actually throws CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TmoIdentificationDTO that = new TmoIdentificationDTO();
		that.setSteuerjahr(this.getSteuerjahr());
		that.setZpvForSelectedCase(this.getZpvForSelectedCase());
		that.setFallId(this.getFallId());
		that.setLoginCount(this.getLoginCount());
		return that;
	}

	/**
	 * Uses slashes rather than X, so this output cannot be passed back to parseCaseId.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(steuerjahr).append("/");
		sb.append(zpvForSelectedCase).append("/");
		sb.append(fallId);
		return sb.toString();
	}
}
