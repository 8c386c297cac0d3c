/*
 * Holds the cantonal results of the intercantonal split for income and wealth and writes them back
 * to the data model. The constructor either loads the six values from Recapitulation.CalculImpot
 * paths or resets the session attributes. saveInstance writes the same six values back to those
 * paths. It also writes the two rate-determining values a second time under
 * Recapitulation.RepartitionIntercantonale.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale.results;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

/**
 * Classe pour le stockage des resultats de la repartition intercantonale.
 *
 */
public final class RepartitionIntercantonaleResults extends RepartitionResults {

	/**
	 * Passed as the last argument of every setValue call in saveInstance.
	 */
	private static final String TRUE = "true";

	/**
	 * @param dataModel le datamodel
	 * @param initValue true si doit recuperer les valeurs initiales du datamodel, sinon les attributs sont
	 * reinitialises.
	 */
	public RepartitionIntercantonaleResults(LogicModelItem.ProtectedMap dataModel, boolean initValue) {
		// The hierarchy is fixed to CANTONAL for every intercantonal result.
		super(dataModel, RepartitionHierarchie.CANTONAL);
		if (initValue) {
			setRevenuDeterminantPourLeTaux(dmUtil.getLong("Recapitulation.CalculImpot.RevenuICCDeterminantPourLeTaux"));
			setRevenuTotalImposable(dmUtil.getLong("Recapitulation.CalculImpot.RevenuICCPartImposableGeneve"));
			setRevenuTotalNonImposable(dmUtil.getLong("Recapitulation.CalculImpot.RevenuICCPartNonImposable"));
			setFortuneDeterminantePourLeTaux(dmUtil.getLong("Recapitulation.CalculImpot.FortuneICCDeterminantePourLeTaux"));
			setFortuneTotalImposableGeneve(dmUtil.getLong("Recapitulation.CalculImpot.FortuneICCPartImposableGeneve"));
			setFortuneTotalNonImposable(dmUtil.getLong("Recapitulation.CalculImpot.FortuneICCPartNonImposable"));
		} else {
			// When initValue is false, values are reset instead of read, so nothing from an
			// earlier computation carries over.
			resetSessionAttributes();
		}
	}

	@Override
	public void saveInstance(RepartitionItem item) {
		// Les valeurs determinantes pour le taux sont stockees deux fois
		item.setValue(dataModel, "Recapitulation.RepartitionIntercantonale.RevenuDeterminantPourLeTaux", new ModelItemDTO(getRevenuDeterminantPourLeTaux()), TRUE);
		// The CalculImpot paths written here are the ones the constructor reads when initValue is
		// true, so a later instance built with true starts from these saved values.
		item.setValue(dataModel, "Recapitulation.CalculImpot.RevenuICCDeterminantPourLeTaux", new ModelItemDTO(getRevenuDeterminantPourLeTaux()), TRUE);
		item.setValue(dataModel, "Recapitulation.CalculImpot.RevenuICCPartImposableGeneve", new ModelItemDTO(getRevenuTotalImposable()), TRUE);
		item.setValue(dataModel, "Recapitulation.CalculImpot.RevenuICCPartNonImposable", new ModelItemDTO(getRevenuTotalNonImposable()), TRUE);

		// Same pattern for wealth: the rate-determining value goes to both sections, and the
		// Geneva and non-taxable parts go only to CalculImpot.
		item.setValue(dataModel, "Recapitulation.RepartitionIntercantonale.FortuneDeterminantePourLeTaux", new ModelItemDTO(getFortuneDeterminantePourLeTaux()), TRUE);
		item.setValue(dataModel, "Recapitulation.CalculImpot.FortuneICCDeterminantePourLeTaux", new ModelItemDTO(getFortuneDeterminantePourLeTaux()), TRUE);
		item.setValue(dataModel, "Recapitulation.CalculImpot.FortuneICCPartImposableGeneve", new ModelItemDTO(getFortuneTotalImposableGeneve()), TRUE);
		item.setValue(dataModel, "Recapitulation.CalculImpot.FortuneICCPartNonImposable", new ModelItemDTO(getFortuneTotalNonImposable()), TRUE);
	}

}
