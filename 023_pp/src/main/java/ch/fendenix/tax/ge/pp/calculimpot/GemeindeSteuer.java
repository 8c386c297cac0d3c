/*
 * Splits a taxpayer's income and wealth across municipalities for the municipal part of the tax
 * computation. Inputs are read from the engine's data model under dotted keys and accumulated per
 * commune in a GemeindeSteuerModel. The constructor binds the data model and sets the assessment
 * commune on the model returned by GemeindeSteuerModel.singleton().
 * setNettoEinkommenUndVermoegenProGemeinde then fills the model column by column: per-category
 * amounts, pro-rata spreading of unlocated deductions and of negative balances, and finally
 * NETTO_EINKOMMEN and NETTO_VERMOEGEN per commune. The getters only read columns that this method
 * has written, and any missing or non-Long input counts as 0.
 */
package ch.fendenix.tax.ge.pp.calculimpot;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Als Wurzelklasse für gemeindespezifische Berechnungen.
 * 
 */
public class GemeindeSteuer {

	// HauptDatenmodel vom Berechnungsengine
	// Wird herausgeholt Werte für die Berechnung des Ordentlichen Teil
	private LogicModelItem.ProtectedMap dataModel = null;

	// GemeindeSteuerModel mit allem gemeindespezifischen Status
	GemeindeSteuerModel aGemeindeSteuerModel = null;
	
	/**
	 * Standard Konstruktor.
	 */
	public GemeindeSteuer() {
	}

	/**
	 * Konstruktor mit Parametern.
	 * 
	 * @param dataModel Das HauptDatenModel
	 * @param iVeranlagungsgemeinde Der Code der Wohngemeinde
	 */
	public GemeindeSteuer(LogicModelItem.ProtectedMap  dataModel, long iVeranlagungsgemeinde) {
		
		// The map is kept for getItemLongValue, which reads every input of the computation through
		// it. The no-argument constructor leaves it and the model null, so the getters and the
		// computation need this constructor.
		this.dataModel = dataModel;
		
		// The model is obtained from the static GemeindeSteuerModel.singleton() call, not created
		// here. The assessment commune set next is stored on that object, and every later
		// getveranlagungsgemeinde() call in the computation reads it back from there.
		aGemeindeSteuerModel = GemeindeSteuerModel.singleton();
		aGemeindeSteuerModel.setveranlagungsgemeinde(iVeranlagungsgemeinde);
	}

	/**
	 * Liefert ein Referent des GemeindeSteuerModel.
	 * 
	 * @return Die GemeindeSteuerModel-Referenz
	 */
	public GemeindeSteuerModel getAGemeindeSteuerModel() {
		
		// Returns the model the constructor obtained, or null if the no-argument constructor was
		// used.
		return aGemeindeSteuerModel;
	}
	
	/**
	 * Liefert Anzahl der Gemeinden.
	 * 
	 * @return Anzahl Gemeinden
	 */
	public long getAnzahlGemeinde() {
		
		// Static constant of the model. It is the same bound every per-commune loop in the
		// computation runs up to.
		return GemeindeSteuerModel.ANZAHL_GEMEINDE;
	}
	
	/**
	 * Liefert Netto_Einkommen_Fuer_EinEinGemeinde.
	 * 
	 * @param iGemeinde Der Index der Gemeinde
	 * @return Netto Einkommen
	 */
	public long getNettoEinkommenFuerEinGemeinde(int iGemeinde) {
	
		// Reads NETTO_EINKOMMEN by loop position. The value only reflects the taxpayer after
		// setNettoEinkommenUndVermoegenProGemeinde has filled that column.
		return aGemeindeSteuerModel.getItem(iGemeinde,aGemeindeSteuerModel.NETTO_EINKOMMEN);
	}
	
	/**
	 * Liefert Netto_Einkommen_Fuer_EinEinGemeinde.
	 * 
	 * @param iGemeinde Der Code der Gemeinde
	 * @return Netto Einkommen
	 */
	public long getNettoEinkommenFuerEinGemeinde( long iGemeinde) {
	
		// Same column, but through the long overload of getItem, so the argument's static type
		// decides which lookup is used. Passing an int literal selects the index variant above.
		return aGemeindeSteuerModel.getItem(iGemeinde,aGemeindeSteuerModel.NETTO_EINKOMMEN);
	}
	
	/**
	 * Liefert Netto_Vermoegen_Fuer_EinEinGemeinde.
	 * 
	 * @param iGemeinde Der Index der Gemeinde
	 * @return Netto Vermoegen
	 */
	public long getNettoVermoegeFuerEinGemeinde(int iGemeinde) {
	
		// Reads NETTO_VERMOEGEN by loop position. That column holds wealth after the final
		// pro-rata wealth deductions only once the computation has run.
		return aGemeindeSteuerModel.getItem(iGemeinde,aGemeindeSteuerModel.NETTO_VERMOEGEN);
	}

	/**
	 * Liefert Netto_Vermoegen_Fuer_EinEinGemeinde.
	 * 
	 * @param iGemeinde Der Code der Gemeinde
	 * @return Netto Vermoegen
	 */
	public long getNettoVermoegenFuerEinGemeinde(long iGemeinde) {
	
		// Long overload of the wealth lookup. The same int-versus-long rule decides which getItem
		// variant runs.
		return aGemeindeSteuerModel.getItem(iGemeinde,aGemeindeSteuerModel.NETTO_VERMOEGEN);
	}

	/**
	 * Liefert Total Netto_Einkommen über alle Gemeinden.
	 * 
	 * @return Netto Einkommen
	 */
	public long getTotalNettoEinkommen() {
	
		// Sums the column over all communes. Because the computation clamps each commune's net
		// income at 0, this total can be larger than a total taken before clamping.
		return aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.NETTO_EINKOMMEN);
	}

	/**
	 * Liefert Total_Netto_Vermoegen über alle Gemeinden.
	 * 
	 * @return Total Netto Vermoegen
	 */
	public long getTotalNettoVermoegen() {
	
		// Sum of per-commune net wealth. It is affected by the same per-commune clamping at 0 as
		// the income total.
		return aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.NETTO_VERMOEGEN);

	}
	
	/**
	 * Liefert  die Tablerowindexe wobei man diese nach aufsteignde Order sortiert.
	 * 
	 * @param sTable Table
	 * @param dataModel Das Datenmodel
	 * @return Collection of table row indexes in an increasing order
	 */
	protected Collection getTableRowIndexes(String sTable,  LogicModelItem.ProtectedMap  dataModel) {

		// Whatever is stored under the table key is cast to Set, so a value of another type throws
		// ClassCastException. Each element identifies one row of the table.
		Set tableRowIndexes = (Set) getValue(sTable, dataModel);
		
		// A null or empty result is returned unchanged rather than as an empty list. For this
		// reason every table loop in the computation tests both conditions before iterating.
		if (tableRowIndexes == null || tableRowIndexes.isEmpty()) {

			return tableRowIndexes;
		}

		// sort the table indexes in an increasing order
		List sortedTableRowIndexes = new ArrayList(tableRowIndexes);
		// Sorts a copy in the natural order of its elements, leaving the stored set untouched.
		// Callers cast the elements to String, so the order is by characters: row "10" comes
		// before row "2".
		Collections.sort(sortedTableRowIndexes);

		return sortedTableRowIndexes;

	}
	
	/**
	 * Liefert einen Value specifiziert mit key vom Datenmodel.
	 * 
	 * @param key Der Name vom Parameter
	 * @param dataModel Das Datenmodel
	 * @return Value Value 
	 */
	protected Object getValue(String key, LogicModelItem.ProtectedMap  dataModel) {

		 // Fetches the ModelItemDTO wrapper for the key. An absent key gives null here, and this
		 // method passes that null on instead of throwing.
		 ModelItemDTO mi = dataModel.get(key);

		// Only the wrapper is null-checked. Its value may itself be null, which callers must
		// handle.
		if (mi != null) {
			return mi.getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Liefert Item-Value vom dataModel.
	 * 
	 * @param key Der Name des Item
	 * @return Item_Wert
	 */
	protected long getItemLongValue(String key) {

		// Always reads from the map stored by the constructor, unlike getValue, which takes the
		// map as a parameter.
		Object lValue = getValue(key,  dataModel);

		// Only Long values are converted. Integer, String or missing values all yield 0, so an
		// absent input item adds nothing to any sum and leaves a commune code of 0.
		if ((lValue != null) && (lValue instanceof Long)) {
			return ((Long) lValue).longValue();
		}
		else {return 0;}
	}
	
	/**
		 * Berechnet Netto_Einkommen_Und_Vermoegen_ProGemeinde.
		 * 
		 */
		 public void setNettoEinkommenUndVermoegenProGemeinde() {
			// Called before anything is added, because every later step accumulates with addItem
			// or builds on earlier columns. Each column starts from whatever state initialize()
			// establishes.
			aGemeindeSteuerModel.initialize();
			String sTable = null;
			Collection tableRowIndexes = null;
			long lGemeinde, lOnePerson;
			long lEinkommenSelbstMann = 0; 		// Einkommen_Selbst_Mann
			long lEinkommenSelbstFrau = 0; 		// Einkommen_Selbst_Frau
			long lEinkommenLiegenschaft = 0; 		// Einkommen_Liegenschaft
			long lVermoegenSelbstMann = 0; 		// Vermoegen_Selbst_Mann
			long lVermoegenSelbst_Frau = 0;		// Vermoegen_Selbst_Frau
			long lVermoegenLiegenschaft =0; 		// Vermoegen_Liegenschaft
			long lAbzuegeEinkommenSelbstMann =0;	// AbzuegeEinkommenSelbstMann
			long lAbzuegeEinkommenSelbstFrau = 0;	// AbzuegeEinkommenSelbstFrau
			long lAbzuegeLiegenschaft = 0;			// AbzuegeLiegenschaft
			long lOtherEinkommen_Genf = 0;				// Übriges Einkommen einer Person
			long lOtherVermoegen = 0;					// Übriges Vermoegen einer Person
			long lOtherVermoegenGenf = 0;
			long lOtherEinkommenGenf = 0;
			long lOtherGemeinde = 0;
			// new Boolean(String) is true only for "true" in any letter case. Any other text, or a
			// null setting, turns the trace off; all console output in this method is guarded by
			// this flag.
			boolean DEBUG = (new Boolean(TaxmeConfig.getString("DebugEnabled"))).booleanValue();
			if (DEBUG) {
				System.out.println("----------------------------------------");
				System.out.println("setNettoEinkommenUndVermoegenProGemeinde");
				System.out.println("----------------------------------------");
		}
		// 1. Revenu DEPENDANTE DU CONTRIBUABLE
		// 1.1 IndRevDepenContriRev : Revenu d'activite dependante du contribuable
		sTable = "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable";
		// Step 1.1 walks the taxpayer's dependent-activity rows. Each row adds its RevenuBrut to
		// EINK_UNSELBST_MANN of the commune named in its Commune field, so two rows of 50000 and
		// 20000 in the same commune give 70000.
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				// Row identifiers must be Strings; any other element type throws
				// ClassCastException at this cast.
				String sTableRowIndex = (String) iTableRowIndexes.next();
				// Item keys are built as table key, ".", row index, ".", field name. For example,
				// the commune of row "1" is read from the table key followed by ".1.Commune".
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				// A row without a commune yields code 0, which is passed to addItem like any other
				// code.
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".Commune").toString());
				lOnePerson = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuBrut").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_UNSELBST_MANN, lOnePerson);
			}
		}
      // 1.2  Autres revenus
      long lBonusRevenu =0;
      long lBonusCommune =0;
      long lTantiemesRevenu =0;
      long lTantiemesCommune =0;
      long lActionsRevenu =0;
      long lActionsCommune =0;
      long lVacancesRevenu =0;
      long lVacancesCommune =0;
      long lPrestationsRevenu =0;
      long lPrestationsCommune =0;
      long lDeductionActiviteDependanteContribuable =0;
      long lDeductionActiviteDependanteConjoint =0;

      
      // 1.2.1  Autres revenus contribuable
         
      lBonusRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.BonusRevenu");
      // Step 1.2.1 handles five single amounts outside the table: bonus, tantièmes, shares,
      // holidays and benefits. Each has its own commune field and goes into the same
      // EINK_UNSELBST_MANN column, so it also takes part in the pro-rata split of step 6.1.
      lBonusCommune = getItemLongValue("Revenu.AutresRevenusContribuable.BonusCommune");
      aGemeindeSteuerModel.addItem(lBonusCommune, aGemeindeSteuerModel.EINK_UNSELBST_MANN, lBonusRevenu);
      
      lTantiemesRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesRevenu");
      lTantiemesCommune = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesCommune");            
      aGemeindeSteuerModel.addItem(lTantiemesCommune, aGemeindeSteuerModel.EINK_UNSELBST_MANN, lTantiemesRevenu);
      
      lActionsRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsRevenu");
      lActionsCommune = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsCommune");            
      aGemeindeSteuerModel.addItem(lActionsCommune, aGemeindeSteuerModel.EINK_UNSELBST_MANN, lActionsRevenu);
      
      lVacancesRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesRevenu");
      lVacancesCommune = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesCommune");            
      aGemeindeSteuerModel.addItem(lVacancesCommune, aGemeindeSteuerModel.EINK_UNSELBST_MANN, lVacancesRevenu);
      
      lPrestationsRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsRevenu");
      lPrestationsCommune = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsCommune");            
      aGemeindeSteuerModel.addItem(lPrestationsCommune, aGemeindeSteuerModel.EINK_UNSELBST_MANN, lPrestationsRevenu);      
      
         
	  if (DEBUG) {
		// The trace prints only communes whose value is nonzero, which keeps the list short. The
		// same pattern is repeated after each later step.
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_MANN) != 0) {
				System.out.println("Revenu dÈpendant Contribuable ["+iGemeinde +"] : " + 
								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_MANN));
			}
		}
	  }
	  
	  // 1.3   Revenu dependant d'activite Conjoint
	  sTable = "Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint";
		// Step 1.3 mirrors 1.1 for the spouse's table but fills EINK_UNSELBST_FRAU. The two
		// columns are kept apart because steps 6.1 and 6.2 each spread a separate deduction over
		// them.
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".Commune").toString());
				lOnePerson = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuBrut").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lOnePerson);
			}
		}
	  
	  // 1.3.1 Autre Revenus Conjoint
	  lBonusRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.BonusRevenu");
	  // The spouse's five single amounts follow the same pattern as the taxpayer's, each placed in
	  // the commune given beside it.
	  lBonusCommune = getItemLongValue("Revenu.AutresRevenusConjoint.BonusCommune");
	  aGemeindeSteuerModel.addItem(lBonusCommune, aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lBonusRevenu);						  
			  
	  lTantiemesRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesRevenu");
	  lTantiemesCommune = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesCommune");            
	  aGemeindeSteuerModel.addItem(lTantiemesCommune, aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lTantiemesRevenu);
	  
	  lActionsRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsRevenu");
	  lActionsCommune = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsCommune");            
	  aGemeindeSteuerModel.addItem(lActionsCommune, aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lActionsRevenu);
	  
	  lVacancesRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesRevenu");
	  lVacancesCommune = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesCommune");            
	  aGemeindeSteuerModel.addItem(lVacancesCommune, aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lVacancesRevenu);
	  
	  lPrestationsRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsRevenu");
	  lPrestationsCommune = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsCommune");            
	  aGemeindeSteuerModel.addItem(lPrestationsCommune, aGemeindeSteuerModel.EINK_UNSELBST_FRAU, lPrestationsRevenu);
	  
		  
	  if (DEBUG) {
		  for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_FRAU) != 0) {
				  System.out.println("Revenu dÈpendant Conjoint ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_FRAU));
			  }
		  }
	  }
	  
	  // 2.   Einkommen et Vermoegen INDEPENDANTE
	  // 2.1  EINKOMMEN UND VERMOEGEN CONTRIBUABLE
	  sTable = "Revenu.ActiviteIndependanteContribuable.IndependantContribuable";
		// Step 2.1 reads each independent-activity row of the taxpayer. It puts three values on
		// the business commune (CoordonneesEntreprise.Commune): net profit as income, total
		// capital as wealth, and the ICC deductions. Step 15 subtracts those deductions only in
		// the same commune, without spreading them.
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CoordonneesEntreprise.Commune").toString());
				lEinkommenSelbstMann = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuEtFortune.BeneficeNet").toString());
				lVermoegenSelbstMann = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuEtFortune.TotalCapital").toString());
				lAbzuegeEinkommenSelbstMann = getItemLongValue (new StringBuffer().append(sKey).append(".Deductions.TotalDeductionsICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_SELBST_MANN, lEinkommenSelbstMann);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_SELBST_MANN, lVermoegenSelbstMann);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN, lAbzuegeEinkommenSelbstMann);
			}
		}	
	  if (DEBUG) {
		  for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_SELBST_MANN) != 0) {
				  System.out.println("Revenu indÈpendant Contribuable ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_SELBST_MANN));
			  }
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.VERM_SELBST_MANN) != 0) {
				  System.out.println("Fortune indÈpendant Contribuable ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_SELBST_MANN));
			  }
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN) != 0) {
				  System.out.println("DÈduction sur revenu indÈpendant Contribuable ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN));
			  }
	  }
	  }


	  // 2.2 EINKOMMEN UND VERMOEGEN CONJOINT	

	  sTable = "Revenu.ActiviteIndependanteConjoint.IndependantConjoint";
		// Step 2.2 repeats 2.1 for the spouse's businesses and writes to the FRAU columns. Step 15
		// later combines both spouses per commune.
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CoordonneesEntreprise.Commune").toString());
				lEinkommenSelbstFrau = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuEtFortune.BeneficeNet").toString());
				lVermoegenSelbst_Frau = getItemLongValue (new StringBuffer().append(sKey).append(".RevenuEtFortune.TotalCapital").toString());
				lAbzuegeEinkommenSelbstFrau = getItemLongValue (new StringBuffer().append(sKey).append(".Deductions.TotalDeductionsICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_SELBST_FRAU, lEinkommenSelbstFrau);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_SELBST_FRAU, lVermoegenSelbst_Frau);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_FRAU, lAbzuegeEinkommenSelbstFrau);
			}
		}

	  if (DEBUG) {
		  for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_SELBST_FRAU) != 0) {
				  System.out.println("Revenu indÈpendant Conjoint ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_SELBST_FRAU));
			  }
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.VERM_SELBST_FRAU) != 0) {
				  System.out.println("Fortune indÈpendant Conjoint ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_SELBST_FRAU));
			  }
			  if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_FRAU) != 0) {
				  System.out.println("DÈduction sur revenu indÈpendant Conjoint ["+iGemeinde +"] : " + 
						  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_FRAU));
			  }
		  }
	  }

	  // 3. LIEGENSCHAFT

	  sTable = "Immeubles.ImmeublesOccupes.ImmeublesOccupes";
		// Step 3 walks five property tables. All of them write to the same three LIEGENSCHAFT
		// columns, keyed by CommunesPays, but each table takes its income, wealth and deduction
		// from differently named fields. Owner-occupied rows use the cantonal rental value,
		// capital after abatement and a flat-rate or actual cost amount.
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CommunesPays").toString());
				lEinkommenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".ValeurLocativeCantonale").toString());
				lVermoegenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".CapitalApresAbattement").toString());
				lAbzuegeLiegenschaft = getItemLongValue (new StringBuffer().append(sKey).append(".MontantForfaitaireOuEffectifICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_LIEGENSCHAFT, lEinkommenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_LIEGENSCHAFT, lVermoegenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, lAbzuegeLiegenschaft);

			}
		}
		// Rented properties use collected rents, capitalised rents or the property's wealth, and
		// actual costs.
		sTable = "Immeubles.ImmeublesLoues.ImmeublesLoues";
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CommunesPays").toString());
				lEinkommenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".LoyersEncaissesICC").toString());
				lVermoegenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".MontantLoyersCapitalisesOuFortuneImmeuble").toString());
				lAbzuegeLiegenschaft = getItemLongValue (new StringBuffer().append(sKey).append(".MontantEffectifICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_LIEGENSCHAFT, lEinkommenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_LIEGENSCHAFT, lVermoegenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, lAbzuegeLiegenschaft);

			}
		}

		// Commercial properties use collected rents, capital according to estimate, and actual
		// costs.
		sTable = "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux";
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CommunesPays").toString());
				lEinkommenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".LoyersEncaissesICC").toString());
				lVermoegenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".CapitalSelonEstimation").toString());
				lAbzuegeLiegenschaft = getItemLongValue (new StringBuffer().append(sKey).append(".MontantEffectifICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_LIEGENSCHAFT, lEinkommenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_LIEGENSCHAFT, lVermoegenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, lAbzuegeLiegenschaft);

			}
		}			

		// Rows of this table use the rental value after abatement, and otherwise the same wealth
		// and deduction fields as owner-occupied property.
		sTable = "Immeubles.ImmeublesPPE.ImmeublesPPE";
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CommunesPays").toString());
				lEinkommenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".ValeurLocativeApresAbattementICC").toString());
				lVermoegenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".CapitalApresAbattement").toString());
				lAbzuegeLiegenschaft = getItemLongValue (new StringBuffer().append(sKey).append(".MontantForfaitaireOuEffectifICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_LIEGENSCHAFT, lEinkommenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_LIEGENSCHAFT, lVermoegenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, lAbzuegeLiegenschaft);
			}
		}			
		
		
		// Rows of this table use collected rents, the state of capitalised rents, and actual
		// costs.
		sTable = "Immeubles.ImmeublesHLM.ImmeublesHLM";
		tableRowIndexes = getTableRowIndexes(sTable,  dataModel);
		if (tableRowIndexes != null && ! tableRowIndexes.isEmpty()) {
			Iterator iTableRowIndexes = tableRowIndexes.iterator();
			// =======================      Tablenrow such =======================
			while (iTableRowIndexes.hasNext()) {
				String sTableRowIndex = (String) iTableRowIndexes.next();
				String sKey = new StringBuffer().append(sTable).append(".").append(sTableRowIndex).toString();
				lGemeinde = getItemLongValue (new StringBuffer().append(sKey).append(".CommunesPays").toString());
				lEinkommenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".LoyersEncaissesICC").toString());
				lVermoegenLiegenschaft = getItemLongValue  (new StringBuffer().append(sKey).append(".EtatDesLoyersCapitalises").toString());
				lAbzuegeLiegenschaft = getItemLongValue (new StringBuffer().append(sKey).append(".MontantEffectifICC").toString());
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.EINK_LIEGENSCHAFT, lEinkommenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.VERM_LIEGENSCHAFT, lVermoegenLiegenschaft);
				aGemeindeSteuerModel.addItem(lGemeinde,aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, lAbzuegeLiegenschaft);
		}
		}


		if (DEBUG) {
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_LIEGENSCHAFT) != 0) {
				System.out.println("Revenu sur immeubles ["+iGemeinde +"] : " + 
								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_LIEGENSCHAFT));
			}
			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.VERM_LIEGENSCHAFT) != 0) {
				System.out.println("Fortune sur immeubles ["+iGemeinde +"] : " + 
								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_LIEGENSCHAFT));
			}
			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT) != 0) {
				System.out.println("DÈductions sur immeubles ["+iGemeinde +"] : " + 
								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT));
			}
		}
		// These cross-commune totals of the property columns are printed only when the trace is
		// enabled.
		System.out.println("Revenu total immeubles : " + aGemeindeSteuerModel.getSummeEinerRubrik (aGemeindeSteuerModel.EINK_LIEGENSCHAFT));
		System.out.println("Fortune total immeubles : " + aGemeindeSteuerModel.getSummeEinerRubrik (aGemeindeSteuerModel.VERM_LIEGENSCHAFT));
		System.out.println("DÈduction total immeubles : " + aGemeindeSteuerModel.getSummeEinerRubrik (aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT));

	  }
		
		

      // Andere Einkommen und Vermoegen, nur wenn die Gemeinde in Genf liegt
			// 5.1 Andere_Einkommen fuer diese Gemeinde
			lOtherGemeinde =  getItemLongValue ("AutreRevenuEtFortune.Autres.RevenuCommuneContribuable");
			// Step 5.1 handles three other-income amounts (taxpayer, spouse, children), each with
			// its own commune code. An amount is placed in its commune only when isGemeindeInGenf
			// accepts the code, and placed amounts are summed into lOtherEinkommenGenf. That sum
			// is later subtracted from the residence-commune income, so the same amount is not
			// counted twice.
			lOtherEinkommen_Genf = getItemLongValue  ("AutreRevenuEtFortune.Autres.RevenuContribuable");		
		   
			
	        // An amount whose commune fails this check is neither placed here nor added to
	        // lOtherEinkommenGenf. It is therefore not subtracted from the residence-commune sum
	        // built further down.
	        if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)){
	        	aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.EINK_ANDERE, lOtherEinkommen_Genf);
	        	 lOtherEinkommenGenf +=   lOtherEinkommen_Genf;
			}
			
			lOtherGemeinde = getItemLongValue ("AutreRevenuEtFortune.Autres.RevenuCommuneConjoint");
			lOtherEinkommen_Genf =  getItemLongValue ("AutreRevenuEtFortune.Autres.RevenuConjoint");					  
			
				   
					
		  if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)){
			  aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.EINK_ANDERE, lOtherEinkommen_Genf);
			  lOtherEinkommenGenf +=   lOtherEinkommen_Genf;
		}
		  
		  lOtherGemeinde = getItemLongValue ("AutreRevenuEtFortune.Autres.RevenuCommuneEnfants");
		  lOtherEinkommen_Genf =  getItemLongValue ("AutreRevenuEtFortune.Autres.RevenuEnfants");
			
		   
				
		 if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)){
			 aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.EINK_ANDERE, lOtherEinkommen_Genf);
			 lOtherEinkommenGenf +=   lOtherEinkommen_Genf;
		} 
		 
		// 5.2 Andere_Vermoegen fuer diese Gemeinde
		lOtherGemeinde =  getItemLongValue ("AutreRevenuEtFortune.Autres.FortuneCommuneContribuable");
		// Step 5.2 applies the same rule to wealth. Accepted amounts go to VERM_ANDERE of their
		// commune and into lOtherVermoegenGenf, which is subtracted from the residence-commune
		// wealth later.
		lOtherVermoegen = getItemLongValue  ("AutreRevenuEtFortune.Autres.FortuneContribuable");				 
		             

		 if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)) {
		 	aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.VERM_ANDERE, lOtherVermoegen);
		 	lOtherVermoegenGenf +=  lOtherVermoegen;
		 }
		 
		lOtherGemeinde = getItemLongValue  ("AutreRevenuEtFortune.Autres.FortuneCommuneConjoint" );
		lOtherVermoegen =  getItemLongValue ("AutreRevenuEtFortune.Autres.FortuneConjoint");
		 

		if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)) {
			aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.VERM_ANDERE, lOtherVermoegen);
			lOtherVermoegenGenf +=  lOtherVermoegen;
		}
		lOtherGemeinde = getItemLongValue ("AutreRevenuEtFortune.Autres.FortuneCommuneEnfants");
		lOtherVermoegen =  getItemLongValue ("AutreRevenuEtFortune.Autres.FortuneEnfants");
		

		if (aGemeindeSteuerModel.isGemeindeInGenf(lOtherGemeinde)) {
			aGemeindeSteuerModel.addItem(lOtherGemeinde, aGemeindeSteuerModel.VERM_ANDERE, lOtherVermoegen);
			lOtherVermoegenGenf +=  lOtherVermoegen;
		}

		if (DEBUG) {
            for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
                if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINK_ANDERE) != 0) {
                	System.out.println("Autres revenus ‡ GenËve ["+iGemeinde +"] : " + 
                					aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_ANDERE));
                }
            }
            for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
                if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.VERM_ANDERE) != 0) {
                	System.out.println("Autres fortunes ‡ GËnËve ["+iGemeinde +"] : " + 
                					aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_ANDERE));
                }
            }

	    }

//		 6. Verteilung der Abzuege fuer aktivitie dependente
//		6.1 De Monsieur

		long lEinkommenUnselbstMannTotal;
		
		// Step 6.1 takes the taxpayer's dependent income over all communes as the divisor of the
		// pro-rata split. If it is not positive, the else branch below is used instead.
		lEinkommenUnselbstMannTotal = aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.EINK_UNSELBST_MANN);
		    
		if (DEBUG) {
			System.out.println("Total des revenus dÈpendants Monsieur : " + lEinkommenUnselbstMannTotal);
		}
		
	    // The taxpayer's dependent-activity deduction is a single figure without a commune. It is
	    // spread in proportion to each commune's share of dependent income.
	    lDeductionActiviteDependanteContribuable = getItemLongValue ("Recapitulation.Deductions.DeductionRevenuDependantContribuableICC");
		
	    if (DEBUG) {
			System.out.println("Total des dÈductions non localisÈes Monsieur : " + lDeductionActiviteDependanteContribuable );
		}
        if (lEinkommenUnselbstMannTotal >  0) {
			for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				// The integer product is formed before dividing, and the result truncates toward
				// zero. With 60000 and 40000 in two communes and a 5000 deduction: 60000 -
				// 5000*60000/100000 = 57000 and 40000 - 2000 = 38000. A commune whose
				// EINK_UNSELBST_MANN is 0 gets 0.
				long lAbzuegeUnselbstMann_Canton = aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_MANN) - (lDeductionActiviteDependanteContribuable *  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_MANN))/lEinkommenUnselbstMannTotal;
    		    
				aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN, lAbzuegeUnselbstMann_Canton);
				}
		}	else {
			// Ohne Einkommen gehen die Abzuege ganz an die Wohngemeinde
			aGemeindeSteuerModel.setItem(aGemeindeSteuerModel.getveranlagungsgemeinde(), aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN,  0 - lDeductionActiviteDependanteContribuable);
	        }
		
		if (DEBUG) {
			for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN) != 0) {
					System.out.println("Revenu de Monsieur aprËs affectation des dÈductions au prorata ["+iGemeinde +"] : " + 
									aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN));
				}
			}
		}
		
//		6.2 De Madame

		
		long lEinkommenUnselbstFrauTotal;
		
		// Step 6.2 mirrors 6.1 for the spouse. It uses the spouse's own total and deduction and
		// writes ENTSPRECHEND_EINK_UNSELBST_FRAU.
		lEinkommenUnselbstFrauTotal = aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.EINK_UNSELBST_FRAU);
		    
		if (DEBUG) {
			System.out.println("Total des revenus dÈpendants Madame : " + lEinkommenUnselbstFrauTotal);
		}
		
	    lDeductionActiviteDependanteConjoint = getItemLongValue ("Recapitulation.Deductions.DeductionRevenuDependantConjointICC");
		
	    if (DEBUG) {
			System.out.println("Total des dÈductions non localisÈes Madame: " + lDeductionActiviteDependanteConjoint);
		}
        if (lEinkommenUnselbstFrauTotal >  0) {
			for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				// Same truncating formula as for the taxpayer. For example, a single commune with
				// 30000 and a 3000 deduction gives 30000 - 3000*30000/30000 = 27000.
				long lAbzuegeUnselbstFrau_Canton = aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_FRAU) - (lDeductionActiviteDependanteConjoint *  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_UNSELBST_FRAU))/lEinkommenUnselbstFrauTotal;
    		    
				aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU, lAbzuegeUnselbstFrau_Canton);
				}
		}	else {
			// Ohne Einkommen gehen die Abzuege ganz an die Wohngemeinde
			aGemeindeSteuerModel.setItem(aGemeindeSteuerModel.getveranlagungsgemeinde(), aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU,  0 - lDeductionActiviteDependanteConjoint);
	        }
		
		if (DEBUG) {
			for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU) != 0) {
					System.out.println("Revenu de Madame aprËs affectation des dÈductions au prorata ["+iGemeinde +"] : " + 
									aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU));
				}
			}
		}

// 9.   Unselbstaendiges Einkommen von Monsieur und Madame pro Gemeinde zusammenzaehlen
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
			// Step 9 overwrites ENTSPRECHEND_EINK_UNSELBST for every commune with the sum of the
			// two prorated columns. For that reason the residence-commune addition of unlocated
			// income must come after this loop.
			aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST,
						aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN)
						+  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU));
} 

		if (DEBUG) {
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST) != 0) {
					System.out.println("Revenu de Monsieur ET Madame aprËs affectation des dÈductions au prorata ["+iGemeinde +"] : " + 
									aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST));
				}
			}
		}

// Affectation de autres revenus ‡ la wohnort

            if (DEBUG) {
                // These trace lines print only the input items used in the residence-commune
                // income sum, each beside its form code.
                System.out.println("   14.00 : " + getItemLongValue ("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC"));
                System.out.println(" - 56.20 : " + getItemLongValue ("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC"));
                System.out.println(" + 13.00 : " + getItemLongValue ("Recapitulation.RevenuEtFortune.RevenuPrestationsICC"));
                System.out.println(" + 17.00 : " + getItemLongValue ("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC"));
                System.out.println(" + 16.00 : " + getItemLongValue ("Recapitulation.RevenuEtFortune.RevenuAutresICC"));
                System.out.println(" - autre revenu genËve : " + lOtherEinkommenGenf);
                System.out.println(" + 11.50 : " + getItemLongValue ("Revenu.AutresRevenusContribuable.PerteDeSalaire"));
                System.out.println(" + 21.50 : " + getItemLongValue ("Revenu.AutresRevenusConjoint.PerteDeSalaire"));
                System.out.println(" + 11.51 : " + getItemLongValue ("Revenu.AutresRevenusContribuable.RevenuMinimum"));
                System.out.println(" + 21.51 : " + getItemLongValue ("Revenu.AutresRevenusConjoint.RevenuMinimum"));
                System.out.println("- 59.10 : " + getItemLongValue ("Recapitulation.Deductions.FraisDeGardeICC"));
    		}
			
            
// Besteuerungsgemeinde fuer andere revenus et fortune
// 6. Andere Einkommen ‡ Genf
            long lAndere_EinkommenGemeinde =  getItemLongValue ("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC") -           // Positif
                                              getItemLongValue ("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC")             // Negatif         
                                              + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuPrestationsICC")                        // Positif
                                              + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC")                        // Positifs
                                              + getItemLongValue("AutreRevenuEtFortune.TotalAutresRevenus")                               // Positifs 
                                              - lOtherEinkommenGenf                                                                        // Negatif
                         					  + getItemLongValue("Revenu.AutresRevenusContribuable.PerteDeSalaire")
                         					  + getItemLongValue("Revenu.AutresRevenusConjoint.PerteDeSalaire")
                         					  + getItemLongValue("Revenu.AutresRevenusContribuable.RevenuMinimum")
                 							  + getItemLongValue("Revenu.AutresRevenusConjoint.RevenuMinimum")
                 							  - getItemLongValue("Recapitulation.Deductions.FraisDeGardeICC");
		
		// lAndere_EinkommenGemeinde is income with no commune of its own. It is movable income
		// less its deduction, plus benefits, AVS/AI annuities and total other income, minus what
		// step 5.1 placed. It then adds both spouses' lost-salary and minimum-income items and
		// subtracts childcare costs, and it can be negative.
		if (DEBUG) {
			System.out.println("Autres revenus attribuÈs ‡ la commune de domicile : " + lAndere_EinkommenGemeinde);
		}
        // The unlocated income is added to the residence commune only. From here on, that
        // commune's ENTSPRECHEND_EINK_UNSELBST carries both prorated dependent income and
        // unlocated income, and step 15 takes the column as a whole.
        aGemeindeSteuerModel.addItem(aGemeindeSteuerModel.getveranlagungsgemeinde(), aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST, lAndere_EinkommenGemeinde);
        
        if (DEBUG) {
        	for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
        			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST) != 0) {
        				System.out.println("Revenu de Monsieur ET Madame aprËs affectation des autres revenus de la commune de domicile ["+iGemeinde +"] : " + 
        								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST));
        			}
        		}
        	
        }

        
// Besteuerungsgemeinde fuer anderen abzuege
// 6. Andere Abzuege ‡ Genf
        long  lAndere_Abzuege_Einkommen =    getItemLongValue ("Recapitulation.Deductions.PrimesAssuranceICC")             // Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.PensionsICC")	                    // Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.RentesViageresPayeesICC") 	        // Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.InteretsEtDettesICC")	                // Negatif
        	         					   + getItemLongValue ("Recapitulation.Deductions.AutresDeductionsICC")  					// Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.FraisHandicapICC")		    	// Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.PertesReporteesContribuableICC")	// Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.PertesReporteesConjointICC")	    // Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.FraisMedicauxICC") 					// Negatif
        								   + getItemLongValue ("Recapitulation.Deductions.DonsICC"); 							// Negatif
        
        // The ten income deductions are summed as positive amounts. Step 16 applies the sign by
        // subtracting each commune's pro-rata share of this total.
        if (DEBUG) {
        	System.out.println("Autres dÈductions sur revenu non localisÈes : " + lAndere_Abzuege_Einkommen);
        }
        
//         6. Andere Vermoegen ‡ Genf
        
        long lAndereVermoegenGemeinde = getItemLongValue  ("Recapitulation.RevenuEtFortune.FortunePrestationsICC")                      
								       + getItemLongValue  ("Recapitulation.RevenuEtFortune.FortuneMobilierNonCommerciauxTotal")                     
								       + getItemLongValue  ("AutreRevenuEtFortune.TotalAutreFortune")                            
								       - lOtherVermoegenGenf
								       + getItemLongValue  ("Recapitulation.RevenuEtFortune.FortuneRachatAssuranceVieICC");
        
        // lAndereVermoegenGemeinde adds wealth from benefits, non-commercial movable wealth and
        // total other wealth, minus what step 5.2 placed, plus life-insurance surrender value. It
        // is assigned to the residence commune only.
        if (DEBUG) {
        	System.out.println("Autres fortune attribuÈes ‡ la commune de domicile : " + lAndereVermoegenGemeinde);
        }

// Besteuerungsgemeinde fuer anderen abzuege
// 6. Andere Abzuege ‡ Genf
        
        long  lAndere_Abzuege_Vermoegen = getItemLongValue ("Recapitulation.Deductions.FortuneRentesViageresPayeesICC")
        								+ getItemLongValue ("Recapitulation.Deductions.FortuneInteretsEtDettesICC")
        								+ getItemLongValue ("Recapitulation.Deductions.FortunePertesReporteesContribuableICC")
        								+ getItemLongValue ("Recapitulation.Deductions.FortunePertesReporteesConjointICC")
        								+ getItemLongValue ("Recapitulation.Deductions.DeductionSocialeICC");
        // The five wealth deductions are summed here and spread in step 17.1 according to each
        // commune's share of wealth.
        if (DEBUG) {
        	System.out.println("Autres dÈduction sur fortune non localisÈes : " + lAndere_Abzuege_Vermoegen);
        }
       


//    13.  Brutto-Vermoegen pro Gemeinde ermitteln

     for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
        // Step 13 overwrites NETTO_VERMOEGEN with the gross sum of the four wealth columns.
        // Despite the column name, the wealth deductions are applied only in step 17.1, and the
        // residence-commune addition must follow this loop or it would be overwritten.
        aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN,
                                    aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_SELBST_MANN)
                                    +  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_SELBST_FRAU)
                                    +  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_LIEGENSCHAFT)
                                    +  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERM_ANDERE));
    
      }

   
      if (DEBUG) {
          for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
              if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
              	System.out.println("Fortune totale brutte ["+iGemeinde +"] : " + 
              					aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN));
              }
          }
      }
      

// Affectation de autres fortunes ‡ la wohnort
        
        aGemeindeSteuerModel.addItem(aGemeindeSteuerModel.getveranlagungsgemeinde(), aGemeindeSteuerModel.NETTO_VERMOEGEN, lAndereVermoegenGemeinde);
        
        // At this point the residence commune also holds the unlocated wealth, so its value can
        // differ from the step 13 trace above.
        if (DEBUG) {
        	for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
        			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
        				System.out.println("Fortune total aprËs affectation des autres fortune de la commune de domicile ["+iGemeinde +"] : " + 
        								aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN));
        			}
        		}
        	
        }

      // 15.  Das Einkommen nach direkt zugeordneten Abzuegen gemeindeweise bestimmen
        for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
        	// Step 15 computes, per commune, prorated dependent income plus independent and
        	// property income, minus the deductions tied to those sources, plus other income
        	// placed in the commune. For example, 30000 dependent income with 10000 property
        	// income and 12000 property deductions gives 28000, while 5000 property income with
        	// 9000 deductions gives -4000.
        	aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE, aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST)
						+  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_SELBST_MANN)
						+  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_SELBST_FRAU)
						-  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN)
						-  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_EINK_SELBST_FRAU)
						+  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_LIEGENSCHAFT)
						-  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT)
						+  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINK_ANDERE));
        }
  
      if (DEBUG) {
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE) != 0) {
					System.out.println("Solde du revenu aprËs dÈduction directement liÈes ["+iGemeinde +"] : " + 
									aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE));
				}
			}
		}

      // Negatives Einkommen einer Gemeinde anteilmaessig auf die Gemeinden mit positivem Einkommen verteilen
      for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
			// Each commune with a negative balance has that balance spread over every other
			// commune whose balance is positive, weighted by the size of the positive balance. The
			// inner loop reads current values, so communes already zeroed no longer count as
			// positive.
			long lNegativEinkommen_A = aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE);
			if (lNegativEinkommen_A < 0) {
				for(int iAndereGemeinde=0; iAndereGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iAndereGemeinde ++ ) {
					long lNegativEinkommen_B =  aGemeindeSteuerModel.getItem(iAndereGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE);
						if (iGemeinde != iAndereGemeinde && lNegativEinkommen_B > 0 ) {
							// Evaluated in float and then rounded. If
							// getTotalEinkommenMinusAbzuege returns 20000, then A = -4000 and B =
							// 28000 give round(4000*28000/20000) = 5600. Float keeps about seven
							// significant digits, and the divisor is queried anew for each share.
							long lNettoEinkommen_Anteil = Math.round((float) Math.abs(lNegativEinkommen_A) * lNegativEinkommen_B/aGemeindeSteuerModel.getTotalEinkommenMinusAbzuege());
							// The share is added to what is already there, so when several
							// municipalities are negative each positive one keeps the sum of all shares.
							aGemeindeSteuerModel.setItem(iAndereGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN, aGemeindeSteuerModel.getItem(iAndereGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN) + lNettoEinkommen_Anteil);
						}
					}
				// The negative commune ends with 0 in both columns. Zeroing
				// EINKOMMEN_MINUS_ABZUEGE makes step 16 yield 0 for it and keeps it out of later
				// positive tests.
				aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN, 0);
				aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE, 0);
			}
		}
		

     if (DEBUG) {
		for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN) != 0) {
					System.out.println("RÈpartition du revenu nÈgatif["+iGemeinde +"]"
							+ aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN));
				}
			}
		}
    

      // 16.  Das Einkommen vor anderen Abzuegen gemeindeweise bestimmen

      for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
          
        // Step 16 subtracts, per commune, the share of negative income it received from its
        // balance. A commune whose received share exceeds its balance ends negative here.
        aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE, aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE)
						-  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN));
      }
     
  if (DEBUG) {
	for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
			if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) != 0) {
				System.out.println("Sous-total avant rÈpartition autres dÈductions["+iGemeinde +"]"
						+ aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE));
			}
		}
	}


        // This total of the step 16 sub-totals is the divisor for spreading
        // lAndere_Abzuege_Einkommen.
        long lEinkommen_VOR_ANDERE_ABZUEGE_Total = aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE);

        if (DEBUG) {
            System.out.println("Somme des revenus avant rÈpartition des autres dÈductions : " + lEinkommen_VOR_ANDERE_ABZUEGE_Total);
        }
      // If the total is 0 or less, the loop is skipped. NETTO_EINKOMMEN is written nowhere else in
      // this method, so it then keeps the value it had after initialize().
      if ( lEinkommen_VOR_ANDERE_ABZUEGE_Total > 0 ) {
	      for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
    		// Divided in float, multiplied, then cast, which truncates toward zero. A commune with
    		// 28000 of a 40000 total and 8000 of deductions gets 0.7*8000 = 5600. A commune with a
    		// negative sub-total gets a negative share.
    		long lAnteil_Andere_Abzuege = (long)(aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE)/ (float)lEinkommen_VOR_ANDERE_ABZUEGE_Total*lAndere_Abzuege_Einkommen);
    		
			if (DEBUG) {
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) != 0) {
			   		System.out.println("REVENU AVANT DEDUCTION[" + iGemeinde + "] : " + aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE));
	        		System.out.println("DEDUCTION AU PRORATA[" + iGemeinde + "] : " + lAnteil_Andere_Abzuege);
				}	    
			}
     		
    		// Clamped at 0: a commune whose share equals or exceeds its sub-total gets 0, and the
    		// excess is not moved to any other commune.
    		if (aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) - lAnteil_Andere_Abzuege > 0 ) {
    			aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN, aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) - lAnteil_Andere_Abzuege);
    		} else {
    			aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN, 0);
    		}
			if (DEBUG) {  
				if (aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN) != 0) {	
					System.out.println("REVENU NET APRES DEDUCTION[" + iGemeinde + "] : " + aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN));
				}
			}
	      }
      
      }
      
     if (DEBUG) {
	for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
				if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN) != 0) {
					System.out.println("Revenu net aprËs dÈductions non localisÈes["+iGemeinde +"]"
							+ " : " + aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_EINKOMMEN));
				}
			}
		}

	  // 17. Andere Abzuege gemeindeweise bestimmen
	  // 17.1 Vermoegen
     long lVermoegen_Total1= aGemeindeSteuerModel.getSummeEinerRubrik(aGemeindeSteuerModel.NETTO_VERMOEGEN);
      
     // Total wealth, including the residence addition, is read once before the loop. Overwriting a
     // commune inside the loop therefore does not change later shares. If the total is 0 or less,
     // wealth stays gross and no wealth deductions are applied.
     if (lVermoegen_Total1 >  0) {
		    for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {
				// Uses the same float formula as for income. For example, 300000 of a 500000 total
				// with 50000 of deductions gives a 30000 share, leaving the commune 270000.
				long lAnteil_Andere_Abzuege = (long)(aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN)/ (float)lVermoegen_Total1*lAndere_Abzuege_Vermoegen);
				long lVermoegen =  aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN);
				// Clamped at 0 like income, so a deduction share larger than the commune's wealth
				// is not carried over to any other commune.
				if (lVermoegen - lAnteil_Andere_Abzuege > 0 ) {
					aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN,lVermoegen - lAnteil_Andere_Abzuege);
				} else {
					aGemeindeSteuerModel.setItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN,0);
				}
		     }
		 
      }
      
     // The final trace lists the net wealth per commune that getNettoVermoegenFuerEinGemeinde and
     // getTotalNettoVermoegen return.
     if (DEBUG) {
	      for(int iGemeinde=0; iGemeinde<aGemeindeSteuerModel.ANZAHL_GEMEINDE; iGemeinde ++) {	
	          if ( aGemeindeSteuerModel.getItem (iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
	          	System.out.println("Fortune nette ["+iGemeinde +"] : " + 
	          					aGemeindeSteuerModel.getItem(iGemeinde, aGemeindeSteuerModel.NETTO_VERMOEGEN));
	          }
	      }
      }

   
	}

}
