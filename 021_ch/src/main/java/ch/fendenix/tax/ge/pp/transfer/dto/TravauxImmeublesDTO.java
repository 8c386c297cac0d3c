/*
 * Selectable option for building work that also carries an expense category.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

/**
 * This is a dto of a travaux immeubles
 */
public class TravauxImmeublesDTO extends OptionItemDTO {

	private final TypeFrais typeFrais;

	/**
	 * The four display and value arguments go unchanged to OptionItemDTO; typeFrais is stored as
	 * given and may be null.
	 */
	public TravauxImmeublesDTO(Object value, String shortText, String text, boolean isResourceKey, TypeFrais typeFrais) {
		super(value, shortText, text, isResourceKey);
		this.typeFrais = typeFrais;
	}

	public TypeFrais getTypeFrais() {
		return typeFrais;
	}

	public enum TypeFrais {

		ENT,
		ECO,
		FAPA,
		AUT

	}
}
