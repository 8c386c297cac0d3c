/*
 * Holds the federal-level results. With initValue true it reloads the rate-determining,
 * Swiss-taxable and non-taxable income from the data model; otherwise it clears the FEDERAL
 * session column sums. saveInstance writes those three income figures back, and these are the same
 * keys the constructor reads, so a later instance built with initValue true starts from what was
 * last saved. Wealth figures are neither loaded nor saved here.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale.results;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

public final class RepartitionInternationaleResults extends
	RepartitionResults {

	/**
	 * Passed as the last argument of every setValue call in saveInstance.
	 */
	private static final String TRUE = "true";

	public RepartitionInternationaleResults(LogicModelItem.ProtectedMap dataModel,
		boolean initValue) {
		super(dataModel, RepartitionHierarchie.FEDERAL);
		if (initValue) {
			setRevenuDeterminantPourLeTaux(this.dmUtil
				.getLong("Recapitulation.CalculImpot.RevenuIFDDeterminantPourLeTaux"));
			setRevenuTotalImposable(this.dmUtil
				.getLong("Recapitulation.CalculImpot.RevenuIFDPartImposableSuisse"));
			setRevenuTotalNonImposable(this.dmUtil
				.getLong("Recapitulation.CalculImpot.RevenuIFDPartNonImposable"));
		} else {
			resetSessionAttributes();
		}
	}

	@Override
	public void saveInstance(RepartitionItem item) {
		// The rate-determining income is written twice: once in the international distribution
		// section and once in the tax calculation section that the constructor reads.
		item.setValue(this.dataModel,
			"Recapitulation.RepartitionInternationale.RevenuDeterminantPourLeTaux",
			new ModelItemDTO(getRevenuDeterminantPourLeTaux()), TRUE);
		item.setValue(this.dataModel,
			"Recapitulation.CalculImpot.RevenuIFDDeterminantPourLeTaux",
			new ModelItemDTO(getRevenuDeterminantPourLeTaux()), TRUE);
		item.setValue(this.dataModel,
			"Recapitulation.CalculImpot.RevenuIFDPartImposableSuisse",
			new ModelItemDTO(getRevenuTotalImposable()), TRUE);
		item.setValue(this.dataModel,
			"Recapitulation.CalculImpot.RevenuIFDPartNonImposable",
			new ModelItemDTO(getRevenuTotalNonImposable()), TRUE);
	}
}
