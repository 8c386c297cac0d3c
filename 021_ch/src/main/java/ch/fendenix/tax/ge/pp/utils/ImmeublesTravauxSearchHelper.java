package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.TravauxImmeublesDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Helperklasse fr IMMEUBLES / Travaux entre (Tab Immeuble)
 */
public class ImmeublesTravauxSearchHelper {

	private final DvbTaxSession session;

	public ImmeublesTravauxSearchHelper(DvbTaxSession session) {
		this.session = session;
	}

	/**
	 *
	 * @param callerDmk DMK des Grunstcks, ohne Feld.
	 * @param selectedItem Hauptklasse im Format "1111"
	 */
	public void setNewTravauxCategory(String callerDmk, String selectedItem){
		// Only the part before the first dot is used, so "1111" and "1111.22" both give category
		// "1111"; a null selectedItem throws here.
		String[] categorieCodes = selectedItem.split("\\.");
		Map<String, ModelItemDTO> newModelValue = new HashMap<>();
		Map<String, ModelItemDTO> model = session.getDataModel();
		String categorieCode = categorieCodes[0];
		String categorieDMK = callerDmk + ".TravauxCategorie";
		// An existing item is cloned with the new value so its other state is kept; a missing item
		// is created touched with state 1.
		ModelItemDTO categorieDTO = model.get(categorieDMK);
		ModelItemDTO newCategorieDTO;
		if (categorieDTO != null) {
			newCategorieDTO = categorieDTO.clone(categorieCode);
		} else {
			newCategorieDTO = new ModelItemDTO(categorieCode, ModelItemDTO.STATE_OK);
			newCategorieDTO.setTouched();
		}
		newModelValue.put(categorieDMK, newCategorieDTO);
		// Only the category is written here; sub-category and detail entries already in the model
		// are left as they are.
		session.update(newModelValue, true);
	}

	/**
	 * Gibt eine gefilterte Travaux-Map zurck. Enthlt alle EintrEge der params, bei denen der Schlesel den searchtext enthlt
	 * @param searchText der zu suchende Text
	 * @param fullTravauxMap vollstndige Travauxmap, aus der gefiltert werden soll
	 * @return gefilteret Map
	 */
	public static Map<String, TravauxImmeublesDTO> filteredTravaux(String searchText, Map<String, TravauxImmeublesDTO> fullTravauxMap) {
		// Keys are matched case-insensitively as substrings; a null searchText matches nothing, so
		// the result is empty, never null.
		Map<String, TravauxImmeublesDTO> filteredMap = new HashMap<>();
		for (Map.Entry<String, TravauxImmeublesDTO> dto : fullTravauxMap.entrySet()) {
			if(StringUtils.containsIgnoreCase(dto.getKey(), searchText)){
				filteredMap.put(dto.getKey(), dto.getValue());
			}
		}
		return filteredMap;
	}

	/**
	 *
	 * @param callerDmk DMK des Grunstcks, ohne Feld.
	 * @param selectedItem Sortierklasse im Format "1111.22"
	 */
	public void setNewSousCategory(String callerDmk, TravauxImmeublesDTO selectedItem) {
		String travauxDetailCode = selectedItem.getValue().toString();

		//Unterklasse ermitteln. Wenn die KLasse nur aus 1 Element besteht, wird keine Unterklasse gesetzt
		String[] categorieCode = travauxDetailCode.split("\\.");
		Map<String, ModelItemDTO> newModelValue = new HashMap<>();
		if (categorieCode.length > 1) {
			String sousCategorieDMK = callerDmk + ".TravauxSousCategorie";
			Map<String, ModelItemDTO> model = session.getDataModel();
			ModelItemDTO sousCategorieDTO = model.get(sousCategorieDMK);
			String sousCategorieCode = categorieCode[0] + "." + categorieCode[1];
			ModelItemDTO newSousCategorieDTO;
			if (sousCategorieDTO != null) {
				newSousCategorieDTO = sousCategorieDTO.clone(sousCategorieCode);
			} else {
				newSousCategorieDTO = new ModelItemDTO(sousCategorieCode, ModelItemDTO.STATE_OK);
				newSousCategorieDTO.setTouched();
			}
			newModelValue.put(sousCategorieDMK, newSousCategorieDTO);
		}
		// Called even when the map is empty, so the session gets an update in every case.
		session.update(newModelValue, true);
	}

	/**
	 * Stores the full selected code as the detail value, unlike the category and sub-category
	 * setters, which cut it down.
	 */
	public void setNewDetailCategory(String callerDmk, TravauxImmeublesDTO selectedItem) {
		String travauxDetailCode = selectedItem.getValue().toString();
		Map<String, ModelItemDTO> newModelValue = new HashMap<>();
		String detailCategoryDMK = callerDmk + ".TravauxDetail";
		Map<String, ModelItemDTO> model = session.getDataModel();
		ModelItemDTO detailCategorieDTO= null;
		// Unlike the other setters this one tolerates a null data model and then creates a fresh
		// touched item.
		if(model != null){
			detailCategorieDTO= model.get(detailCategoryDMK);
		}

		ModelItemDTO newDetailCategorieDTO;
		if (detailCategorieDTO != null) {
			newDetailCategorieDTO = detailCategorieDTO.clone(travauxDetailCode);
		} else {
			newDetailCategorieDTO = new ModelItemDTO(travauxDetailCode, ModelItemDTO.STATE_OK);
			newDetailCategorieDTO.setTouched();
		}
		newModelValue.put(detailCategoryDMK, newDetailCategorieDTO);
		session.update(newModelValue, true);
	}
}
