/*
 * Extends ZuordnungsItemDTO with a map of MappingZifferZelleItem entries keyed by strings such as
 * "7:2:1", and is identified by zpvNummer and lnDokument. Callers fill the map with
 * addZifferZelle. getDescription then reads the four fixed keys through getZifferZelleValue, which
 * turns a missing entry or a null value into an empty string. It passes the four results as
 * message arguments to a LocalizationHelper.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ZuordnungsItemDTO;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrundstueckeZuordnungsItemDTO extends ZuordnungsItemDTO {
	private static final Logger LOG = LoggerFactory
			.getLogger(GrundstueckeZuordnungsItemDTO.class);

	public static final String GRUNDSTUECK_GRUNDSTUECKNUMMER = "7:2:1";
	public static final String GRUNDSTUECK_LAGEBEZEICHNUNG = "7:2:2";
	public static final String GRUNDSTUECK_KANTON = "7:1:1";
	public static final String GRUNDSTUECK_GEMEINDE = "7:1:2";

	// value: MappingZifferZelleItem
	private Map zifferZellen = new HashMap();

	private int zpvNummer;
	private int dokument;
	private int lnDokument;

	public GrundstueckeZuordnungsItemDTO(int zpvNummer, int lnDokument) {
		this.zpvNummer = zpvNummer;
		// Always 7 right after construction, the same number that leads all four key constants;
		// only setDokument changes it.
		this.dokument = 7;
		this.lnDokument = lnDokument;
	}

	/**
	 * Joins only zpvNummer and lnDokument, so zpvNummer 1234 with lnDokument 2 gives "1234:2";
	 * dokument is not part of the key.
	 */
	public String getKey() {
		return zpvNummer + ":" + lnDokument;
	}

	public int getZpvNummer() {
		return zpvNummer;
	}

	public void setZpvNummer(int zpvNummer) {
		this.zpvNummer = zpvNummer;
	}

	public int getDokument() {
		return dokument;
	}

	public void setDokument(int dokument) {
		this.dokument = dokument;
	}

	public int getLnDokument() {
		return lnDokument;
	}

	public void setLnDokument(int lnDokument) {
		this.lnDokument = lnDokument;
	}

	public Map getZifferZellen() {
		return zifferZellen;
	}

	public void setZifferZellen(Map zifferZellen) {
		this.zifferZellen = zifferZellen;
	}

	/**
	 * A second put under the same key replaces the earlier entry, and the replaced entry (or null)
	 * is returned; getDescription only ever reads the four constant keys.
	 */
	public Object addZifferZelle(String key, MappingZifferZelleItem value) {
		return zifferZellen.put(key, value);
	}

	public String getDescription(String msgKey,
			LocalizationHelper locHelper) {
		Object[] args = new Object[4];
		// Prefixing "" turns each value into its string form; indexes 0 to 3 follow the constant
		// order GRUNDSTUECKNUMMER, LAGEBEZEICHNUNG, KANTON, GEMEINDE, which the message
		// placeholders must match.
		args[0] = "" + getZifferZelleValue(GRUNDSTUECK_GRUNDSTUECKNUMMER);
		args[1] = "" + getZifferZelleValue(GRUNDSTUECK_LAGEBEZEICHNUNG);
		args[2] = "" + getZifferZelleValue(GRUNDSTUECK_KANTON);
		args[3] = "" + getZifferZelleValue(GRUNDSTUECK_GEMEINDE);

		try {
			return locHelper.translate(msgKey, args);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			// A translation failure is logged with the key and gives an empty description instead
			// of propagating.
			LOG.warn("could not translate key: " + msgKey, e);
			return "";
		}
	}

	private Object getZifferZelleValue(String key) {
		MappingZifferZelleItem zifferZelle = (MappingZifferZelleItem) zifferZellen
				.get(key);
		// A missing entry and an entry whose value is null both give ""; a map set through
		// setZifferZellen with other value types makes the cast above throw ClassCastException.
		if (zifferZelle != null && zifferZelle.value != null) {
			return zifferZelle.value;
		} else {
			return "";
		}
	}

	/**
	 * One map entry; ziffer and zelle are stored beside the value, but getDescription uses only
	 * value.
	 */
	public static class MappingZifferZelleItem {

		private int ziffer;
		private int zelle;
		private Object value;

		public MappingZifferZelleItem(int ziffer, int zelle, Object value) {
			this.ziffer = ziffer;
			this.zelle = zelle;
			this.value = value;
		}

		public int getZiffer() {
			return ziffer;
		}

		public void setZiffer(int ziffer) {
			this.ziffer = ziffer;
		}

		public int getZelle() {
			return zelle;
		}

		public void setZelle(int zelle) {
			this.zelle = zelle;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}
}
