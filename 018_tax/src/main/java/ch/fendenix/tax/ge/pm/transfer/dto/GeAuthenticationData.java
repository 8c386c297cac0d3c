/*
 * Immutable AuthenticationData carrying a login mode, an idDossier, a numRefSender and a cxafc
 * token. The constructor checks the four arguments in parameter order and throws
 * NullPointerException at the first null one, so that argument decides the message. The @Nonnull
 * annotations alone do not enforce this at run time, so these checks are what guarantee that the
 * getters never return null.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class GeAuthenticationData implements AuthenticationData {
    private static final long serialVersionUID = 1L;
    private final LoginMode mode;
    private final String idDossier;
    private final String numRefSender;
    private final String cxafc;

    public GeAuthenticationData(@Nonnull LoginMode mode, @Nonnull String idDossier, @Nonnull String numRefSender, @Nonnull String cxafc) {
        if (mode == null) {
            throw new NullPointerException("Mode cannot be null.");
        }

        if (idDossier == null) {
            throw new NullPointerException("File identifier cannot be null.");
        }

        if (numRefSender == null) {
            throw new NullPointerException("Reference number cannot be null.");
        }

        if (cxafc == null) {
            throw new NullPointerException("Security token cxafc cannot be null.");
        }

        this.mode = mode;
        this.idDossier = idDossier;
        this.numRefSender = numRefSender;
        this.cxafc = cxafc;
    }

    @Nonnull
    public LoginMode getMode() {
        return this.mode;
    }

    @Nonnull
    public String getIdDossier() {
        return this.idDossier;
    }

    @Nonnull
    public String getNumRefSender() {
        return this.numRefSender;
    }

    @Nonnull
    public String getCxafc() {
        return this.cxafc;
    }

    /**
     * Lists mode, idDossier and numRefSender but not cxafc, so the token never appears in any text
     * built by this method, such as log lines.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("mode", mode)
                .append("idDossier", this.idDossier)
                .append("numRefSender", this.numRefSender)
                .build();
    }
}
