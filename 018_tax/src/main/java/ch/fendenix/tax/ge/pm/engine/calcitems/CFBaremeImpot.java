/*
 * Pops an amount and then a bracket-table name, and pushes the tax: the fixed tax of the highest
 * bracket fully passed plus the part above the containing bracket's start times its rate.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.BaremeImpotDTO;

import java.util.Iterator;
import java.util.Map;

public class CFBaremeImpot implements CalcItem {
	
	private final DataResource dataResource;

	public CFBaremeImpot(DataResource dataResource) {
		super();
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		double montant = 0;
		
		
		//ermittelte montant holen
		Object montantObj = stack.pop();
		if (montantObj instanceof Number) {
			montant = ((Number) montantObj).doubleValue();
		}
		// toString on the second pop, so a null table name fails here.
		String filename  = stack.pop().toString();
		double impot = getImpotPourMontant(montant, filename);
		stack.push(impot);
	}
	
	private double getImpotPourMontant(double montant, String filename) {
		double totalImpot = 0;
		
		double anteilRestTranche=0;
		Map baremes = dataResource.get(filename, null, null);
		
		//Haupttranche ist hoechster schaffbarer Tranche
		BaremeImpotDTO hauptTranche = null;
		//restTranche ist tranche des restlichen Anteils
		BaremeImpotDTO restTranche = null;
		// Relies on the map iterating brackets in ascending order; the first bracket whose end
		// exceeds the amount stops the walk. With A (0 to 10000, impot 500) and B (10000 to 50000,
		// taux 0.08), 25000 gives 500 + 15000 × 0.08 = 1700.
		Iterator iter = baremes.values().iterator();
		while(iter.hasNext()) {
			BaremeImpotDTO tranche = (BaremeImpotDTO) iter.next();
			if (tranche.getEndTranche() > montant) {
				restTranche = tranche;
				break;
			}
			hauptTranche = tranche;
			restTranche = tranche;
		}
		// Past the last bracket, that bracket's start and rate apply; with an empty table the
		// whole amount is added unchanged.
		if (restTranche != null) {
			anteilRestTranche = montant - restTranche.getStartTranche();
		}
		else {
			anteilRestTranche = montant;
		}
		if (hauptTranche !=null) {
			totalImpot = hauptTranche.getImpot();
		}
		if (anteilRestTranche > 0) {
			if (restTranche != null) {
				totalImpot += anteilRestTranche * restTranche.getTaux();
			}
			else {
				totalImpot += anteilRestTranche;
			}
		}
		return totalImpot;
	}

}
