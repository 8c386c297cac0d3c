/*
 * Immutable holder for the login mode, file identifier, sender reference number and security token
 * of one authenticated session. The constructor rejects any null argument, and toString leaves the
 * token out.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Data related to authentication and authorization
 * */
public class GeAuthenticationData implements AuthenticationData {

	private static final long serialVersionUID = 1L;

	private final LoginMode mode;

	private final String idDossier;

	private final String numRefSender;

	private final String cxafc;

	public GeAuthenticationData(@Nonnull LoginMode mode, @Nonnull String idDossier, @Nonnull String numRefSender,

			@Nonnull String cxafc) {
		// The @Nonnull annotations are not enforced at runtime on their own, so each argument is
		// checked explicitly and the message names the field that was null.
		if (mode == null) {
			throw new NullPointerException("Mode cannot be null.");
		}
		if(idDossier == null){
			throw new NullPointerException("File identifier cannot be null.");
		}
		if(numRefSender == null){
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
		return mode;
	}

	@Nonnull
	public String getIdDossier() {
		return idDossier;
	}

	@Nonnull
	public String getNumRefSender() {
		return numRefSender;
	}

	@Nonnull
	public String getCxafc() {
		return cxafc;
	}

	@Override
	public String toString() {
		// cxafc is deliberately not appended, so the security token never appears in this string
		// or in logs built from it.
		return new ToStringBuilder(this).append("mode", mode).append("idDossier", idDossier).append("numRefSender",
			numRefSender).build();
	}

}
