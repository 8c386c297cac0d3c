/*
 * Parses a five-part, dot-separated key into integer parts for document, ziffer and cell plus two
 * line-number slots, each slot holding either a number or one of the markers "#" or "?". The
 * constructor is the only parser. It fills the template strings, and it fills the matching
 * integers only for numeric slots. getPersistenceKey joins the integer fields back into a dotted
 * string, and the has...Mehrfachvorkommen checks read the template strings.
 */
package ch.fendenix.tax.common.transfer.dto;

/**
 * Parsed Template of a PersistenceKey
 */
public class PersistenceKeyTemplateDTO {

	private static final String MEHRFACHVORKOMMEN = "#";
	private static final String EINZELVORKOMMEN = "?";

	private Integer dokument;
	private Integer ziffer;
	private Integer zelle;
	private String lnDokumentTemplate;
	private String lnZelleTemplate;
	private Integer lnDokument;
	private Integer lnZelle;

	public PersistenceKeyTemplateDTO(String persistenceKey) {
		// The dot is escaped because split takes a regex, and trailing empty parts are dropped, so
		// "1.2.3.4." yields four parts and is rejected below. Example: "1.#.3.4.2" gives dokument
		// 1, template "#" with lnDokument left null, ziffer 3, zelle 4 and lnZelle 2.
		String[] keyParts = persistenceKey.split("\\.");
		if (keyParts.length == 5) {
			setDokument(Integer.valueOf(keyParts[0]));
			setLnDokumentTemplate(keyParts[1]);
			// Any other non-numeric text reaches Integer.valueOf and throws NumberFormatException.
			if (!getLnDokumentTemplate().equals(MEHRFACHVORKOMMEN) && !getLnDokumentTemplate().equals(EINZELVORKOMMEN)) {
				setLnDokument(Integer.valueOf(getLnDokumentTemplate()));
			}
			setZiffer(Integer.valueOf(keyParts[2]));
			setZelle(Integer.valueOf(keyParts[3]));
			setLnZelleTemplate(keyParts[4]);
			if (!getLnZelleTemplate().equals(MEHRFACHVORKOMMEN) && !getLnZelleTemplate().equals(EINZELVORKOMMEN)) {
				setLnZelle(Integer.valueOf(getLnZelleTemplate()));
			}
		} else {
			throw new IllegalArgumentException("Invalid PersistenceKey: " + persistenceKey);
		}
	}

	public String getPersistenceKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(getDokument()).append(".");
		sb.append(getLnDokument()).append(".");
		sb.append(getZiffer()).append(".");
		sb.append(getZelle()).append(".");
		sb.append(getLnZelle());
		return sb.toString();
	}

	public boolean hasDokumentMehrfachvorkommen() {
		return MEHRFACHVORKOMMEN.equals(getLnDokumentTemplate());
	}

	public boolean hasZelleMehrfachvorkommen() {
		return MEHRFACHVORKOMMEN.equals(getLnZelleTemplate());
	}

	public Integer getDokument() {
		return dokument;
	}

	public void setDokument(Integer dokument) {
		this.dokument = dokument;
	}

	public Integer getZiffer() {
		return ziffer;
	}

	public void setZiffer(Integer ziffer) {
		this.ziffer = ziffer;
	}

	public Integer getZelle() {
		return zelle;
	}

	public void setZelle(Integer zelle) {
		this.zelle = zelle;
	}

	public String getLnDokumentTemplate() {
		return lnDokumentTemplate;
	}

	public void setLnDokumentTemplate(String lnDokumentTemplate) {
		this.lnDokumentTemplate = lnDokumentTemplate;
	}

	public String getLnZelleTemplate() {
		return lnZelleTemplate;
	}

	public void setLnZelleTemplate(String lnZelleTemplate) {
		this.lnZelleTemplate = lnZelleTemplate;
	}

	public Integer getLnDokument() {
		return lnDokument;
	}

	public void setLnDokument(Integer lnDokument) {
		this.lnDokument = lnDokument;
	}

	public Integer getLnZelle() {
		return lnZelle;
	}

	public void setLnZelle(Integer lnZelle) {
		this.lnZelle = lnZelle;
	}


}
