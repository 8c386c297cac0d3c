/*
 * Builds a printable commune label from a commune code and a canton code popped from the stack. It
 * looks the commune up in the per-canton commune resource and pushes "name NPA", prefixed by
 * "canton/" unless the canton is "EX". A commune that is not found pushes null.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import org.apache.commons.lang3.StringUtils;

public class CFPrintCommuneOrPaysWithCodes implements CalcItem {

	private final DataResource dataResource;

	public CFPrintCommuneOrPaysWithCodes(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		String result = null;
		int codeCommune = 0;
		// A Number is truncated to int, and a String is parsed, which throws NumberFormatException
		// if it is not numeric. Any other type leaves the code at 0.
		Object codeCommuneObject = stack.pop();
		if (codeCommuneObject instanceof Number) {
			codeCommune = ((Number) codeCommuneObject).intValue();
		} else if (codeCommuneObject instanceof String) {
			codeCommune = Integer.parseInt((String) codeCommuneObject);
		}
		String codeCanton = StackUtil.getString(stack);

		// With a blank canton the method returns without pushing anything, so the stack ends up
		// two elements shorter.
		if (StringUtils.isBlank(codeCanton)) {
			return;
		}

		// The lookup key is the parsed int as a string, so "0123" is looked up as "123".
		CommuneDTO communeDTO = (CommuneDTO) dataResource.get(ResourceEnum.COMMUNES_PAR_CANTON.code(), codeCanton, null).get(String.valueOf(codeCommune));
		if (communeDTO != null) {
			// in the form "Genève 1211"
			result = communeDTO.getNom() + " " + communeDTO.getNpa();
			// Example: canton "GE" and a commune Genève with NPA 1211 give "GE/Genève 1211";
			// canton "EX" gives just the name and NPA.
			if (!codeCanton.equals("EX")) {
				result = codeCanton + "/" + result;
			}
		}
		stack.push(result);
	}

}
