package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.integration.TmoIdentification;
import ch.ge.afc.ael.bo.depotdeclaration.pp.dto.DossierDeclaPP;
import ch.ge.afc.ael.bo.depotdeclaration.pp.dto.ProprieteDeclaPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulation of the identification fields used for a session.
 */
public final class TmoIdentificationDTO implements TmoIdentification, Cloneable {

	private static final Logger LOG = LoggerFactory.getLogger(TmoIdentificationDTO.class);

	private static final String STEUER_DOSSIER_ID = "90000";

	private static final long serialVersionUID = 1L;

	/** Dossier id of the demo dossier. */
	private static final String DEMO_ID_DOSSIER = "999999";

	/** Some reference number of the current operation. */
	private final String numRefSender;

	private final int periode;

	private final int refContribuable;

	private final int refConjoint;

	private final String idDossier;

	private final String numeroContribuable;

	private final String idDemandeAfc;

	private final String dateDebut;

	private final String dateFin;

	/**
	 * Volatile because login count and mode change after construction while the identifying fields
	 * stay final.
	 */
	private volatile int countLogin = 0;

	private volatile TmoSessionModeDTO mode = new TmoSessionModeDTO(TmoSessionModeDTO.MODE_EDIT);

	private TmoIdentificationDTO(String numRefSender, int periode, int refContribuable, int refConjoint, String idDemandeAfc, String idDossier, String numeroContribuable, String dateDebut, String dateFin) {
		this.numRefSender = numRefSender;
		this.periode = periode;
		this.refContribuable = refContribuable;
		this.refConjoint = refConjoint;
		this.idDemandeAfc = idDemandeAfc;
		this.idDossier = idDossier;
		this.numeroContribuable = numeroContribuable;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		// Both fields already have these initial values; they are set again here before the
		// completeness check.
		this.countLogin = 0;
		this.mode = new TmoSessionModeDTO(TmoSessionModeDTO.MODE_EDIT);

		// Any construction path must yield a complete identification, so a missing dossier id,
		// taxpayer number or request id fails here.
		if (!isCompletelyInitialized()) {
			throw new IllegalArgumentException("Resulting identification is not completely initialized: " + this.toString());
		}
	}

	/**
	 * Transform this tmo session data into a {@link DossierDeclaPP} object.
	 * <p/>
	 * Note: you can use {@link #loadIdentificationFromDossier(String, DossierDeclaPP)} to do the reverse operation.
	 *
	 * @return a new dossier object
	 */
	public DossierDeclaPP newDossierDeclaPP() {
		DossierDeclaPP dossier = new DossierDeclaPP();

		// The dossier id becomes the key number, which loadIdentificationFromDossier reads back as
		// idDossier.
		dossier.setKeyNumber(idDossier);

		// copy properties
		List<ProprieteDeclaPP> properties = new ArrayList<>(8);
		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.NUMERO_CONTRIBUABLE.key(), numeroContribuable));

		// Each reference is stored both as a property and as a numeric reference field, as
		// strings.
		String refContribuableStr = String.valueOf(refContribuable);
		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.NUMERO_REFERENCE.key(), refContribuableStr));
		dossier.setNumRef1(refContribuableStr);

		String refConjointStr = String.valueOf(refConjoint);
		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.NUMERO_REFERENCE_CONJOINT.key(), refConjointStr));
		dossier.setNumRef2(refConjointStr);

		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.ANNEE_PERIODE.key(), String.valueOf(periode)));
		dossier.setPeriodeFiscale(periode);

		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.ID_DEMANDE_AFC.key(), idDemandeAfc));

		// The dates are optional when loading and may be null here.
		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.DATE_PERIODE_DEBUT.key(), dateDebut));
		properties.add(new ProprieteDeclaPP(ProprieteDeclaPPKey.DATE_PERIODE_FIN.key(), dateFin));

		dossier.setListePropriete(properties);

		return dossier;
	}

	/**
	 * Create a new identification object from a dossier object.
	 *
	 * @param numeroReference see {@link #getNumRefSender()}
	 * @param dossier         see {@link #newDossierDeclaPP()}
	 * @return a new identification object
	 */
	public static TmoIdentificationDTO loadIdentificationFromDossier(String numeroReference, DossierDeclaPP dossier) {
		if (numeroReference == null) {
			throw new NullPointerException("Reference number cannot be null");
		}
		if (dossier == null) {
			throw new NullPointerException("File cannot be null");
		}

		String idDossier = dossier.getKeyNumber();
		if (idDossier == null) {
			throw new NullPointerException("Field idDossier (keyNumber) from dossier is null");
		}

		List<ProprieteDeclaPP> properties = dossier.getListePropriete();
		if (properties == null) {
			throw new NullPointerException("Dossier has null property list");
		}

		// A duplicated key keeps the last value; the warning logs the earlier value that was
		// replaced.
		Map<String, String> propertiesMap = new HashMap<>(properties.size());
		for (ProprieteDeclaPP property : properties) {
			String key = property.getCle();
			String previousValue = propertiesMap.put(key, property.getValeur());
			if (previousValue != null) {
				// this is a problem in the input data: a property should only exist once
				LOG.warn("Ignoring duplicated property {} with value {}", key, previousValue);
			}
		}

		String numeroContribuable = getProperty(propertiesMap, ProprieteDeclaPPKey.NUMERO_CONTRIBUABLE);

		int refContribuable = getIntegerProperty(propertiesMap, ProprieteDeclaPPKey.NUMERO_REFERENCE);
		// The spouse reference is optional and becomes 0 when absent.
		int refConjoint = getIntegerProperty(propertiesMap, ProprieteDeclaPPKey.NUMERO_REFERENCE_CONJOINT, false);

		int periode = getIntegerProperty(propertiesMap, ProprieteDeclaPPKey.ANNEE_PERIODE);

		String idDemandeAfc = getProperty(propertiesMap, ProprieteDeclaPPKey.ID_DEMANDE_AFC);

		// Date de debut
		String dateBegin = getProperty(propertiesMap, ProprieteDeclaPPKey.DATE_PERIODE_DEBUT, false);

		// Date de fin
		String dateEnd = getProperty(propertiesMap, ProprieteDeclaPPKey.DATE_PERIODE_FIN, false);

		// The sender reference number is not part of the dossier and must be passed in.
		return new TmoIdentificationDTO(numeroReference, periode, refContribuable, refConjoint, idDemandeAfc, idDossier, numeroContribuable, dateBegin, dateEnd);
	}

	/**
	 * Utility method for getting a required property.
	 *
	 * @param properties the available properties
	 * @param property   the property to obtain
	 * @return the value of this property
	 */
	private static String getProperty(Map<String, String> properties, ProprieteDeclaPPKey property) {
		return getProperty(properties, property, true);
	}

	/**
	 * Utility method for getting a property.
	 *
	 * @param properties the available properties
	 * @param property   the property to obtain
	 * @param required   if {@code true} an exception will be thrown when the property cannot be obtained
	 * @return the value of this property; may be {@code null} if it could not be found
	 */
	private static String getProperty(Map<String, String> properties, ProprieteDeclaPPKey property, boolean required) {
		assert properties != null && property != null;

		String value = properties.get(property.key());
		if (required && value == null) {
			throw new IllegalArgumentException("Missing required property: " + property);
		}

		return value;
	}

	/**
	 * Utility method for getting a property.
	 *
	 * @param properties the available properties
	 * @param property   the property to obtain
	 * @return the value of this property
	 */
	private static int getIntegerProperty(Map<String, String> properties, ProprieteDeclaPPKey property) {
		return getIntegerProperty(properties, property, true);
	}

	/**
	 * Utility method for getting a property.
	 *
	 * @param properties the available properties
	 * @param property   the property to obtain
	 * @param required   if {@code true} an exception will be thrown when the property cannot be obtained
	 * @return the value of this property; 0 if an optional property is missing
	 */
	private static int getIntegerProperty(Map<String, String> properties, ProprieteDeclaPPKey property, boolean required) {
		assert properties != null && property != null;

		String valueStr = getProperty(properties, property, required);

		if (valueStr == null) {
			// only optional properties may be missing
			assert !required;
			return 0;
		}

		try {
			return Integer.parseInt(valueStr);
		} catch (NumberFormatException e) {
			// A non-numeric or out-of-int-range value, such as "12a" or "3000000000", ends here.
			throw new IllegalArgumentException("Cannot parse number property '" + property + "' as an integer: " + valueStr, e);
		}
	}

	public String getNumRefSender() {
		return numRefSender;
	}

	public String getIdDossier() {
		return idDossier;
	}

	@Override
	public int getSteuerjahr() {
		return periode;
	}

	public int getRefContribuable() {
		return refContribuable;
	}

	public int getRefConjoint() {
		return refConjoint;
	}

	public String getNumeroContribuable() {
		return numeroContribuable;
	}

	public String getIdDemandeAfc() {
		return idDemandeAfc;
	}

	public int getCountLogin() {
		return countLogin;
	}

	public void setCountLogin(int countLogin) {
		this.countLogin = countLogin;
	}

	public TmoSessionModeDTO getMode() {
		return mode;
	}

	public void setMode(TmoSessionModeDTO mode) {
		this.mode = mode;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	/**
	 * Whether this identification refers to the demo dossier.
	 */
	public boolean isDemoMode() {
		return DEMO_ID_DOSSIER.equals(idDossier);
	}

	/**
	 * Check whether this data was completely initialized with a dossier object.
	 */
	public final boolean isCompletelyInitialized() {
		// Negative period or reference counts as incomplete; refConjoint and the dates are not
		// checked.
		return periode >= 0 && refContribuable >= 0 && idDossier != null && numeroContribuable != null && idDemandeAfc != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TmoIdentificationDTO other = (TmoIdentificationDTO) obj;
		// Equality and hashCode use only period, taxpayer reference and dossier id, matching
		// getCaseID; login count and mode do not affect them.
		return new EqualsBuilder()
			.append(periode, other.periode)
			.append(refContribuable, other.refContribuable)
			.append(idDossier, other.idDossier)
			.isEquals()
			;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
			.append(periode)
			.append(refContribuable)
			.append(idDossier)
			.toHashCode()
			;
	}

	public String getCaseID() {
		// Example: period 2023, reference 42, dossier 123 gives "2023X42X123".
		return periode + "X" + refContribuable + "X" + idDossier;
	}

	@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "OverlyComplexBooleanExpression"})
	public boolean isSteuerDossierMode() {

		// Throws NullPointerException if idDossier is null, which the constructor prevents.
		return this.getIdDossier().equals(STEUER_DOSSIER_ID);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy: final fields are shared and countLogin and mode start with the current
		// values.
		return super.clone();
	}

	@Override
	public final String toString() {
		return new ToStringBuilder(this)
			.append("periode", periode)
			.append("refContribuable", refContribuable)
			.append("refConjoint", refConjoint)
			.append("idDossier", idDossier)
			.append("numeroContribuable", numeroContribuable)
			.append("idDemandeAfc", idDemandeAfc)
			.append("dateDebut", dateDebut)
			.append("dateFin", dateFin)
			.append("countLogin", countLogin)
			.append("mode", mode)
			.build()
			;
	}

}
