package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;
import java.util.Set;

/**
 * Vérifie si la parcelle existe dans la commune cadastral specifé
 */
public class CFParcelle implements CalcItem {

	private final DataResource dataResource;

	public CFParcelle(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// retirer les valuers utiles de la pile
		Integer communeCadastrale = StackUtil.getInteger(stack);
		Integer parcelle = StackUtil.getInteger(stack);
		Boolean communeHasParcelle = Boolean.TRUE;

		// chargement de banque de données
		Map<Integer, Set<Integer>> parcellesMap = dataResource.get(ResourceEnum.PARCELLES.code(), null, null);

		// logique du calcule
		if (parcellesMap != null &&
				parcellesMap.containsKey(communeCadastrale)) {

			Set<Integer> parcellesCommune = parcellesMap.get(communeCadastrale);

			// The result is FALSE only when the parcel is listed for the commune, so TRUE means
			// not found.
			if (parcellesCommune.contains(parcelle)) {
				communeHasParcelle = Boolean.FALSE;
			}

		}

		// place le résulta sur la pile
		stack.push(communeHasParcelle);
	}
}
