/*
 * Identifies the case a session works on by steuerjahr, ZPV number and fallId, and converts that
 * triple to and from a case id string such as 2023X123X45. parseCaseId reads back what getCaseID
 * writes. Two sentinel rules depend on fallId: the demo-mode value 999999 and the Steuerdossier
 * threshold of 90000. loginCount travels with the object and is cloned and printed, but it takes
 * no part in equality or hashing.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.StringTokenizer;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class TmoIdentificationDTO implements DvbTaxIdentification {

    private static final long serialVersionUID = 1L;

    /**
     * Because this value is above 90000, a demo-mode identification also returns true from
     * isSteuerDossierMode.
     */
    private static final int DEMO_MODE_FALL_ID = 999999;

    private int steuerjahr;
    private int zpvForSelectedCase;
    private int fallId;
    private int loginCount;

    public TmoIdentificationDTO() {
        this(0, 0, 0);
    }

    public TmoIdentificationDTO(int steuerjahr, int zpvNummer, int fallId) {
        super();
        this.steuerjahr = steuerjahr;
        this.zpvForSelectedCase = zpvNummer;
        this.fallId = fallId;
        this.loginCount = 0;
    }

    /**
     * Splits on every 'X' and skips empty pieces, so '2023X123X45' gives year 2023, ZPV 123 and
     * case 45, and '2023XX123X45' parses the same way. A wrong number of pieces raises
     * InvalidAuthenticationException. A non-numeric piece escapes as a NumberFormatException, and
     * a null caseId fails before any check.
     */
    public static TmoIdentificationDTO parseCaseId(String caseId) throws InvalidAuthenticationException {
        StringTokenizer st = new StringTokenizer(caseId, "X");
        if (st.countTokens() != 3) {
            throw new InvalidAuthenticationException("The id is invalid: " + caseId);
        }
        int jahr = Integer.parseInt(st.nextToken());
        int zpvNo = Integer.parseInt(st.nextToken());
        int fallId = Integer.parseInt(st.nextToken());
        return new TmoIdentificationDTO(jahr, zpvNo, fallId);
    }

    /**
     * Overwrites the real case id, so getCaseID afterwards ends in 999999 and the original fallId
     * is lost.
     */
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

    /**
     * loginCount is left out, so two identifications of the same case compare equal however many
     * logins they record. Using getClass rather than instanceof means a subclass instance never
     * equals an instance of this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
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

    /**
     * Built from the same three fields as equals, so equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).
            append(steuerjahr).
            append(zpvForSelectedCase).
            append(fallId).
            toHashCode();
    }

    public String getCaseID() {
        return steuerjahr + "X" + zpvForSelectedCase+ "X" + fallId;
    }

    /**
     * Any fallId of 90000 or more counts, including the demo value 999999.
     */
    public boolean isSteuerDossierMode() {
        return this.getFallId() >= 90000;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TmoIdentificationDTO that = new TmoIdentificationDTO();
        that.setSteuerjahr(this.getSteuerjahr());
        that.setZpvForSelectedCase(this.getZpvForSelectedCase());
        that.setFallId(this.getFallId());
        that.setLoginCount(this.getLoginCount());
        return that;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("steuerjahr", steuerjahr)
            .append("zpvForSelectedCase", zpvForSelectedCase)
            .append("fallId", fallId)
            .append("loginCount", loginCount)
            .build();
    }
}
