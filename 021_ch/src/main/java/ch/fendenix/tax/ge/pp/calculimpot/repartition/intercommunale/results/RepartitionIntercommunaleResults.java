/*
 * Holds the communal-level distribution results. The communal tax amount is kept as a field, and
 * two column maps are kept in the data model's session attributes so they outlive this object. The
 * constructor either loads the communal tax, the Geneva taxable income and the taxable wealth from
 * the data model, or resets the inherited session column sums under the COMMUNAL suffix. Both the
 * fortune and the revenu column maps are read through one lazy accessor, which creates and stores
 * an empty TreeMap when none is present. saveInstance writes only the communal tax back to the
 * data model.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.results;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

import java.util.Map;
import java.util.TreeMap;

public final class RepartitionIntercommunaleResults extends RepartitionResults {

	/**
	 * Starts at zero so the getter returns 0 rather than null when initValue is false and the
	 * setter is never called.
	 */
	private Double impotsCommunaux = 0D;

	public RepartitionIntercommunaleResults(LogicModelItem.ProtectedMap dataModel,
		boolean initValue) {
		super(dataModel, RepartitionHierarchie.COMMUNAL);
		// With initValue true, earlier results are read back from the data model and the session
		// column sums are left untouched; with false, only the session sums are cleared.
		if (initValue) {
			setImpotsCommunaux(this.dmUtil
				.getDouble("Recapitulation.CalculImpot.ImpotsCommunaux"));
			setRevenuTotalImposable(this.dmUtil
				.getLong("Recapitulation.CalculImpot.RevenuICCPartImposableGeneve"));
			setFortuneTotalImposableGeneve(this.dmUtil
				.getLong("Recapitulation.CalculImpot.FortuneICCPartImposableGeneve"));
		} else {
			resetSessionAttributes();
		}
	}

	@SuppressWarnings("unchecked")
	private Map<Object, Long> getRecapitulationFortuneSessionAttribute(
		String key) {
		// Uses the raw key with no hierarchy suffix, unlike RepartitionResults, so one map per key
		// is shared by everything using this data model.
		if (this.dataModel.getSessionAttributes().get(key) != null) {
			return (Map) this.dataModel.getSessionAttributes().get(key);
		}
		// A TreeMap keeps the column keys sorted; it is stored before being returned so later
		// getter calls return the same instance until a setter replaces it.
		Map<Object, Long> tmp = new TreeMap<>();
		this.dataModel.getSessionAttributes().put(key, tmp);
		return tmp;
	}

	public void setRecapitulationFortuneColumns(Map<Object, Long> columns) {
		this.dataModel
			.getSessionAttributes()
			.put("Recapitulation.CalculImpot.RecapitulationFortuneColumns",
				columns);
	}

	public void setRecapitulationRevenuColumns(Map<Object, Long> columns) {
		this.dataModel
			.getSessionAttributes()
			.put("Recapitulation.CalculImpot.RecapitulationRevenuColumns",
				columns);
	}

	public Map<Object, Long> getRecapitulationFortuneColumns() {
		return getRecapitulationFortuneSessionAttribute("Recapitulation.CalculImpot.RecapitulationFortuneColumns");
	}

	public Map<Object, Long> getRecapitulationRevenuColumns() {
		return getRecapitulationFortuneSessionAttribute("Recapitulation.CalculImpot.RecapitulationRevenuColumns");
	}

	public Double getImpotsCommunaux() {
		return this.impotsCommunaux;
	}

	public void setImpotsCommunaux(Double impotsCommunaux) {
		this.impotsCommunaux = impotsCommunaux;
	}

	@Override
	public void saveInstance(RepartitionItem item) {
		// Only the communal tax is persisted; the income and wealth totals loaded in the
		// constructor are not written back here.
		item.setValue(this.dataModel,
			"Recapitulation.CalculImpot.ImpotsCommunaux", new ModelItemDTO(
				getImpotsCommunaux()), "true");

	}

}
