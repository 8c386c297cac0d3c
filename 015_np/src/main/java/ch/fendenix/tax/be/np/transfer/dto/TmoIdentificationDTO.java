/*
 * Identifies a case by steuerjahr, zpv_nummer and fall_id, with a count_login number carried
 * alongside. parseCaseId and getCaseID convert to and from the text form joined by "X", such as
 * "1X23X4", while toString joins with "/" instead. equals and hashCode use only the three
 * identifying numbers, so count_login never affects identity. fall_id also drives two modes:
 * 999999 marks demo mode, and any value of 90000 or more counts as steuer dossier mode.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import ch.fendenix.tax.common.integration.TmoIdentification;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.StringTokenizer;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * this class hold all the information for identifing the case.
 *
 */
public class TmoIdentificationDTO implements TmoIdentification {

    private static final long serialVersionUID = 1L;

    /**
     * setDemoMode overwrites fall_id with this value, so the previous case number is lost, and
     * isDemoMode only compares against it.
     */
    private static final int DEMO_MODE_FALL_ID = 999999;

    private int steuerjahr;

    private int zpv_nummer;

    private int fall_id;

    /**
     * Not used by equals, hashCode, getCaseID or toString; it starts at 0 and is copied only by
     * clone.
     */
    private int count_login;

    /**
     * Constructor for one TmoIdentificationDTO.
     */
    public TmoIdentificationDTO() {
        this(0, 0, 0);
    }

    /**
     * Constructor for one TmoIdentificationDTO.
     */
    public TmoIdentificationDTO(int steuerjahr, int zpv_nummer, int fall_id) {
        super();
        this.steuerjahr = steuerjahr;
        this.zpv_nummer = zpv_nummer;
        this.fall_id = fall_id;
        this.count_login = 0;
    }

    /**
     * Static Factory method for TmoIdentificationDTO.
     */
    public static TmoIdentificationDTO parseCaseId(String caseId) throws InvalidAuthenticationException {
        // StringTokenizer skips empty tokens, so repeated, leading or trailing "X" separators
        // still count as one; "1XX23X4" also yields three tokens, and a lowercase "x" is not a
        // separator.
        StringTokenizer st = new StringTokenizer(caseId, "X");

        // Case id must have 3 components separated by "X"
        if (st.countTokens() != 3) {
            throw new InvalidAuthenticationException("The id is invalid: " + caseId);
        }

        // A non-numeric token throws NumberFormatException rather than
        // InvalidAuthenticationException; the new object's count_login is 0.
        int jahr = Integer.parseInt(st.nextToken());
        int zpvNo = Integer.parseInt(st.nextToken());
        int fallId = Integer.parseInt(st.nextToken());

        return new TmoIdentificationDTO(jahr, zpvNo, fallId);
    }

    public void setDemoMode() {
        this.fall_id = DEMO_MODE_FALL_ID;
    }

    public boolean isDemoMode() {
        return (this.fall_id == DEMO_MODE_FALL_ID);
    }

    public int getFall_id() {
        return this.fall_id;
    }

    public int getSteuerjahr() {
        return this.steuerjahr;
    }

    public int getZpv_nummer() {
        return this.zpv_nummer;
    }

    public int getCount_login() {
        return this.count_login;
    }

    public void setFall_id(int fall_id) {
        this.fall_id = fall_id;
    }

    public void setSteuerjahr(int steuerjahr) {
        this.steuerjahr = steuerjahr;
    }

    public void setZpv_nummer(int zpv_nummer) {
        this.zpv_nummer = zpv_nummer;
    }

    public void setCount_login(int count_login) {
        this.count_login = count_login;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class is compared, so a subclass instance is never equal to a
        // TmoIdentificationDTO.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        TmoIdentificationDTO rhs = (TmoIdentificationDTO) obj;
        return new EqualsBuilder()
            .append(this.steuerjahr, rhs.steuerjahr)
            .append(this.zpv_nummer, rhs.zpv_nummer)
            .append(this.fall_id, rhs.fall_id)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(this.steuerjahr)
            .append(this.zpv_nummer)
            .append(this.fall_id)
            .toHashCode();
    }

    /**
     * Inverse of parseCaseId: steuerjahr 1, zpv_nummer 23 and fall_id 4 give "1X23X4", which
     * parses back to an equal object.
     */
    public String getCaseID() {
        return this.steuerjahr + "X" + this.zpv_nummer + "X" + this.fall_id;
    }

    /**
     * The 90000 threshold includes DEMO_MODE_FALL_ID, so an object in demo mode also reports true
     * here.
     */
    public boolean isSteuerDossierMode() {
        return getFall_id() >= 90000;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a new object through the setters instead of calling super.clone(), copying all
        // four fields, count_login included.
        TmoIdentificationDTO that = new TmoIdentificationDTO();
        that.setSteuerjahr(this.getSteuerjahr());
        that.setZpv_nummer(this.getZpv_nummer());
        that.setFall_id(this.getFall_id());
        that.setCount_login(this.getCount_login());
        return that;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(steuerjahr).append("/");
        sb.append(zpv_nummer).append("/");
        sb.append(fall_id);
        return sb.toString();
    }
}
