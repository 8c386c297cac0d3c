/*
 * Takes a property name, a category and a work key from the stack. It looks up the work entry for
 * that category in the IMMEUBLES_TRAVAUX_DETAIL resource and pushes its type, text or short text
 * as a string. If any input is blank or no entry exists, it pushes nothing.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.TravauxImmeublesDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * get immeubles entretien description from options map
 */
public class CFFraisDesTravauxImmeuble implements CalcItem {

	private final DataResource dataResource;

	private enum Property {
		TYPE,
		TEXT,
		SHORTTEXT
	}

	public CFFraisDesTravauxImmeuble(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		String property = StackUtil.getString(stack);
		String categorie = StackUtil.getString(stack);
		String travaux = StackUtil.getString(stack);
		// Returning here takes three values off the stack and pushes none, so the caller must
		// allow for a missing result.
		if (StringUtils.isBlank(property) || StringUtils.isBlank(categorie) || StringUtils.isBlank(travaux) ) {
			return;
		}
		TravauxImmeublesDTO dto = (TravauxImmeublesDTO) dataResource.get(ResourceEnum.IMMEUBLES_TRAVAUX_DETAIL.code(), categorie, null).get(travaux);
		if (dto == null) {
			return;
		}
		String result;
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for any name other
		// than TYPE, TEXT or SHORTTEXT.
		switch (Property.valueOf(property)) {
		case TYPE:
			result = dto.getTypeFrais().toString();
			break;
		case TEXT:
			result = dto.getText().toString();
			break;
		case SHORTTEXT:
			result = dto.getShortText().toString();
			break;
		default:
			return;
		}
		stack.push(result);
	}
}
