/*
 * OptionItemDTO subtype that passes the option value and texts to its parent unchanged and adds
 * one fixed TypeFrais category: ENT, ECO, FAPA or AUT.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

public class TravauxImmeublesDTO extends OptionItemDTO {
	private final TypeFrais typeFrais;

	public TravauxImmeublesDTO(Object value, String shortText, String text, boolean isResourceKey, TypeFrais typeFrais) {
		super(value, shortText, text, isResourceKey);
		this.typeFrais = typeFrais;
	}

	public TypeFrais getTypeFrais() {
		return typeFrais;
	}

	public enum TypeFrais{ENT,ECO,FAPA,AUT}
}
