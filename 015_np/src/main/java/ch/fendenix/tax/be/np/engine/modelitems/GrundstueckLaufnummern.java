package ch.fendenix.tax.be.np.engine.modelitems;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.TableSum;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Diese Klasse zählt die vorkommenden 'Laufnummern' aus den Grundstücknummern zusammen. Eine Grundstücknummer
 * beginnt mit '9999-99' und besteht aus mindestens fünf durch '-' getrennten Teilen; der fünfte Teil ist die Laufnummer.
 * Das Resultat ist eine Map von Laufnummer zu Anzahl Grundstücknummern mit dieser Laufnummer.
 */
public class GrundstueckLaufnummern extends TableSum {
	
	

	
	/**
	 * Konstruktor
	 */
	public GrundstueckLaufnummern(String name, Reference relRef) {
		super(name, null, relRef);
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void dataChanged(ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		
		
		
		
		// The map of counts lives under this item's own name merged with the row key.
		String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
		
		if(changedEventsOnlyOutsideOfThisTable != null) {
			if(mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
				return;
			}
		}
		ModelItemDTO oldNumbersDTO =
				dataModel.get(mergedKey);
		Map<Integer, Integer> newNumbers = null;
		
		
		// A copy is taken so the map held by the previous DTO is not changed in place.
		if(oldNumbersDTO != null && oldNumbersDTO.getValue() instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Integer, Integer> oldNumbers = (Map<Integer, Integer>)oldNumbersDTO.getValue();
			newNumbers = new HashMap<Integer, Integer>(oldNumbers);
		} else {
			newNumbers = new HashMap<Integer, Integer>();
		}

		Integer oldLn = get_9999_99_Laufnummer(oldValue);
		if(oldLn != null) {
			// Counts are never decremented below zero, and an entry that reaches zero stays in the
			// map with value 0.
			Integer i = newNumbers.get(oldLn);
			if(i != null && i > 0) {
				newNumbers.put(oldLn, i - 1);
			}
		}
		// Processed after the removal, so replacing a number with one that has the same Laufnummer
		// leaves its count unchanged.
		Integer newLn = get_9999_99_Laufnummer(newValue);
		if(newLn != null) {
			Integer i = newNumbers.get(newLn);
			if(i == null) {
				i = 0;
			}
			newNumbers.put(newLn, i + 1);
		}
		
		superSetValue(dataModel, mergedKey,
				new ModelItemDTO(newNumbers), changedEventsOnlyOutsideOfThisTable);
	}
	
	
	/**
	 * 
	 * Erfragt aus der gegebenen Grundstücknummer die Laufnummer. Diese ist der fünfte durch '-' getrennte Teil
	 * einer Nummer, die mit '9999-99' beginnt.
	 * @param grundstueckNummerDTO die Grundstücknummer
	 * @return die Laufnummer oder null wenn grundstueckNummerDTO keine korrekte Grundstücknummer enthält.
	 */
	public static Integer get_9999_99_Laufnummer(ModelItemDTO grundstueckNummerDTO) {
		if(grundstueckNummerDTO == null || grundstueckNummerDTO.getValue() == null) {
			return null;
		}
		String s = grundstueckNummerDTO.getValue().toString();
		// A value that does not start with this prefix is not counted at all.
		if(!s.startsWith("9999-99")) {
			return null;
		}
		// StringTokenizer skips empty tokens, so "9999-99--1-2-3" has only the tokens 9999, 99, 1,
		// 2 and 3, and the fifth token is 3.
		StringTokenizer st = new StringTokenizer(s, "-");
		if(st.countTokens() < 5) {
			return null;
		}
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String ln = st.nextToken();
		// A non-numeric or overflowing fifth part yields null and so is not counted.
		try {
			return Integer.valueOf(ln);
		} catch(Exception e) {
			return null;
		}
	}
	
}
