/*
 * Serializable identity of a declaration dossier: the key number, the taxpayer number, the
 * references of the taxpayer and the spouse, and the period. newDossierDeclaPP writes these onto a
 * DossierDeclaPP as key/value properties and numbered reference fields.
 * loadIdentificationFromDossier reads them back from such a dossier and checks that each required
 * property is present and numeric. A separate mutable released flag is held alongside these
 * values.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.ge.afc.ael.bo.depotdeclaration.pp.dto.DossierDeclaPP;
import ch.ge.afc.ael.bo.depotdeclaration.pp.dto.ProprieteDeclaPP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static ch.fendenix.tax.ge.pp.transfer.dto.ProprieteDeclaPPKey.ANNEE_PERIODE;
import static ch.fendenix.tax.ge.pp.transfer.dto.ProprieteDeclaPPKey.NUMERO_CONTRIBUABLE;
import static ch.fendenix.tax.ge.pp.transfer.dto.ProprieteDeclaPPKey.NUMERO_REFERENCE;
import static ch.fendenix.tax.ge.pp.transfer.dto.ProprieteDeclaPPKey.NUMERO_REFERENCE_CONJOINT;

public class DossierMetaData implements Serializable {
	private static final Logger LOG = LoggerFactory.getLogger(DossierMetaData.class);

	private final String idDossier;

	private final String numeroContribuable;

	private final int refContribuable;

	private final int refConjoint;

	private final int periode;

	/**
	 * Not set by the constructor, so it starts false; it changes only through setReleased and is
	 * left out of toString.
	 */
	private boolean released;

	/**
	 * Private, so instances are created only through loadIdentificationFromDossier, which checks
	 * the inputs explicitly. The assert here only fires when assertions are enabled.
	 */
	private DossierMetaData(String idDossier, String numeroContribuable,
							int refContribuable, int refConjoint, int periode) {
		assert idDossier != null && numeroContribuable != null;
		this.idDossier = idDossier;
		this.numeroContribuable = numeroContribuable;
		this.refContribuable = refContribuable;
		this.refConjoint = refConjoint;
		this.periode = periode;
	}

	/**
	 * Numéro interne du dossier (clé principale) pour identifier la déclaration.
	 *
	 * @return celle-ci.
	 */
	@Nonnull
	public String getIdDossier() {
		return idDossier;
	}

	@SuppressWarnings("WeakerAccess")
	public int getRefContribuable() {
		return refContribuable;
	}

	/**
	 * Numéro du contribuable.
	 *
	 * @return celui-ci
	 */
	@Nonnull
	public String getNumeroContribuable() {
		return numeroContribuable;
	}

	public int getPeriode() {
		return periode;
	}

	/**
	 * Crée un nouveau {@link DossierDeclaPP} dont les propriétés contiennent les identifiants de ce dossier.
	 * La période fiscale est celle de la configuration de l'application.
	 * */
	public DossierDeclaPP newDossierDeclaPP() {
		DossierDeclaPP dossier = new DossierDeclaPP();
		dossier.setKeyNumber(idDossier);
		// Four properties are added, so the initial capacity of 8 is never exceeded.
		List<ProprieteDeclaPP> properties = new ArrayList<>(8);
		properties.add(new ProprieteDeclaPP(NUMERO_CONTRIBUABLE.key(), numeroContribuable));
		String refContribuableStr = String.valueOf(refContribuable);
		properties.add(new ProprieteDeclaPP(NUMERO_REFERENCE.key(), refContribuableStr));
		// Each reference is written twice, once as a property and once into the numbered reference
		// field, so both stay consistent.
		dossier.setNumRef1(refContribuableStr);
		String refConjointStr = String.valueOf(refConjoint);
		properties.add(new ProprieteDeclaPP(NUMERO_REFERENCE_CONJOINT.key(), refConjointStr));
		dossier.setNumRef2(refConjointStr);
		// This local shadows the field. The period written comes from the application
		// configuration, not from this object, so a load followed by newDossierDeclaPP can yield a
		// different period.
		int periode = ApplicationConfig.getInstance().getJahr();
		properties.add(new ProprieteDeclaPP(ANNEE_PERIODE.key(), String.valueOf(periode)));
		dossier.setPeriodeFiscale(periode);
		dossier.setListePropriete(properties);
		return dossier;
	}

	/**
	 * Extrait les identifiants du dossier stockés sur les «propriétés».
	 */
	public static DossierMetaData loadIdentificationFromDossier(final String numeroReference, final String cxafc,
																final DossierDeclaPP dossier) {
		// All three arguments must be non-null, otherwise a NullPointerException with a message is
		// thrown before the dossier is read.
		if (numeroReference == null) {
			throw new NullPointerException("Reference number cannot be null");
		}

		if (cxafc == null) {
			throw new NullPointerException("Security token cxafc cannot be null");
		}

		if (dossier == null) {
			throw new NullPointerException("File cannot be null");
		}

		String idDossier = dossier.getKeyNumber();
		if (idDossier == null) {
			throw new IllegalArgumentException("Field idDossier (keyNumber) from dossier is null");
		}

		List<ProprieteDeclaPP> properties = dossier.getListePropriete();
		if (properties == null) {
			throw new IllegalArgumentException("Dossier has null property list");
		}
		// On a duplicated key the later entry wins. For example, entries K=1 then K=2 leave K=2 in
		// the map and log a warning that shows the discarded 1.
		Map<String, String> propertiesMap = new HashMap<>(properties.size());
		for (ProprieteDeclaPP property: properties) {
			String key = property.getCle();
			String previousValue = propertiesMap.put(key, property.getValeur());
			if (previousValue != null) {
				LOG.warn("Ignoring duplicated property {} with value {}", key, previousValue);
			}
		}

		String numeroContribuable = getProperty(propertiesMap, NUMERO_CONTRIBUABLE);
		int refContribuable = getIntegerProperty(propertiesMap, NUMERO_REFERENCE);
		// The spouse reference is optional: if it is absent, it becomes 0. A missing taxpayer
		// number, taxpayer reference or period throws IllegalArgumentException.
		int refConjoint = getIntegerProperty(propertiesMap, NUMERO_REFERENCE_CONJOINT, false);
		int periode = getIntegerProperty(propertiesMap, ANNEE_PERIODE);

		return new DossierMetaData(idDossier, numeroContribuable, refContribuable, refConjoint, periode);
	}

	private static String getProperty(Map<String, String> properties, ProprieteDeclaPPKey property) {
		return getProperty(properties, property, true);
	}

	private static String getProperty(
		Map<String, String> properties,
		ProprieteDeclaPPKey property,
		boolean required) {
		assert properties != null && property != null;

		// A key that is present with a null value is treated the same as a missing key.
		String value = properties.get(property.key());
		if (required && value == null) {
			throw new IllegalArgumentException("Missing required property: " + property);
		}
		return value;
	}

	private static int getIntegerProperty(Map<String, String> properties, ProprieteDeclaPPKey property) {
		return getIntegerProperty(properties, property, true);
	}

	private static int getIntegerProperty(
		Map<String, String> properties,
		ProprieteDeclaPPKey property,
		boolean required) {
		assert properties != null && property != null;

		String valueStr = getProperty(properties, property, required);
		// A null value can only reach this point when the property is not required, because the
		// required case has already thrown inside getProperty.
		if (valueStr == null) {
			assert !required;
			return 0;
		}

		try {
			// A signed decimal integer is accepted, so "42" gives 42. Surrounding spaces, decimals
			// or values beyond the int range, such as "3000000000", cause a NumberFormatException,
			// which is rethrown as IllegalArgumentException with the property and the raw text.
			int value = Integer.parseInt(valueStr);
			return value;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Cannot parse number property '" + property + "' as an integer: "
				+ valueStr, e);
		}
	}

	/**
	 * Final, and it lists the identifiers only; the released flag is not shown.
	 */
	@Override
	public final String toString() {
		return new ToStringBuilder(this)
			.append("refContribuable", refContribuable)
			.append("refConjoint", refConjoint)
			.append("idDossier", idDossier)
			.append("numeroContribuable", numeroContribuable)
			.append("periode", periode)
			.build();
	}

	public boolean isReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}
}
