/*
 * Identifies one tax file by its numeric id and bundles it with the authentication data, dossier
 * metadata and a lock value, all fixed at construction. The tax year and demo flag are not stored;
 * each call reads them from the ApplicationConfig singleton. The touchModel flag is the only
 * mutable state and marks that some model field has changed and needs persisting.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data related to the identification of the tax file.
 */
public final class GeIdentificationDTO implements DvbTaxIdentification {

	private static final Logger LOG = LoggerFactory.getLogger(GeIdentificationDTO.class);

	private static final long serialVersionUID = 1L;

	private final long taxFileId;

	private final GeAuthenticationData geAuthData;

	private final DossierMetaData dossierMetaData;

	private final long lock;

	// Indicates that at least one field within the model has changed which needs persistence
	private boolean touchModel = false;

	/**
	 * Only the two object references are null-checked; taxFileId and lock accept any long,
	 * including zero or negative.
	 */
	public GeIdentificationDTO(long taxFileId, GeAuthenticationData geAuthData, DossierMetaData dossierMetaData,
		long lock) {
		if (geAuthData == null) {
			throw new NullPointerException("Authentication data cannot be null.");
		}
		if (dossierMetaData == null) {
			throw new NullPointerException("Dossier meta data cannot be null.");
		}
		this.taxFileId = taxFileId;
		this.geAuthData = geAuthData;
		this.dossierMetaData = dossierMetaData;
		this.lock = lock;
	}

	public long getTaxFileId() {
		return taxFileId;
	}

	@Nonnull
	public GeAuthenticationData getGeAuthData() {
		return geAuthData;
	}

	@Nonnull
	public DossierMetaData getDossierMetaData() {
		return dossierMetaData;
	}

	@Override
	public int getSteuerjahr() {
		// Read from global configuration on every call, so all instances report the same year and
		// follow any change in that configuration.
		return ApplicationConfig.getInstance().getJahr();
	}

	public long getLock() {
		return lock;
	}

	/**
	 * Returns true if the application should start as Demo-Version
	 */
	public boolean isDemoMode(){
		// Falls back to false when the "demo.version" key is absent.
		return ApplicationConfig.getInstance().getBoolean("demo.version", false);
	}

	public boolean isTouchModel() {
		return touchModel;
	}

	public void setTouchModel(boolean touchModel){
		this.touchModel = touchModel;
	}

	@Override
	public final String toString() {
		// touchModel is not included, and the authentication data prints through its own toString,
		// which omits the token.
		return new ToStringBuilder(this).append("geAuthData", geAuthData).append("dossierMetaData", dossierMetaData)
			.append("lock", lock).append("taxFileId", taxFileId).build();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// When the copy succeeds, Object.clone copies field by field, so the clone shares the same
		// authentication and metadata objects and starts with the current touchModel value.
		return super.clone();
	}
}
