/*
 * Carries three int identifiers as AuthenticationData; all are fixed at construction and only read
 * back afterwards.
 */
package ch.fendenix.tax.be.common.integration.login;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

public class BatchAuthenticationData implements AuthenticationData {

    private final int steuerjahr;
    private final int zpv;
    private final int fallid;

    public BatchAuthenticationData(int steuerjahr, int zpv, int fallid) {
        this.steuerjahr = steuerjahr;
        this.zpv = zpv;
        this.fallid = fallid;
    }

    public int getSteuerjahr() {
        return steuerjahr;
    }

    /**
     * Returns the value passed to the constructor as zpv, even though the getter's name differs
     * from the field's.
     */
    public int getZpvNummer() {
        return zpv;
    }

    public int getFallId() {
        return fallid;
    }
}
