/*
 * Common base for the per-level distribution results. Scalar wealth and income totals are plain
 * fields, each starting at 0. Per-column sums are RepartitionColumnSum objects kept in the data
 * model's session attributes, so they persist across results instances built on the same data
 * model. Each session key is the given key, a dot, and the hierarchy's string form, which keeps
 * the sums of different levels apart. Subclass constructors decide whether to reset those sums,
 * and subclasses implement saveInstance to write their totals back.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.results;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.RepartitionColumnSum;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;

public abstract class RepartitionResults {
	protected LogicModelItem.ProtectedMap dataModel = null;
	private final String sessionAttributePrefix;
	protected DataModelUtil dmUtil = null;

	private Long fortuneDeterminantePourLeTaux = 0L;

	private Long fortuneTotalImposableGeneve = 0L;
	private Long fortuneTotalNonImposable = 0L;

	private Long revenuDeterminantPourLeTaux = 0L;
	private Long revenuTotalImposable = 0L;
	private Long revenuTotalNonImposable = 0L;

	@SuppressWarnings("unchecked")
	protected RepartitionResults(LogicModelItem.ProtectedMap dataModel,
		RepartitionHierarchie sessionAttributePrefix) {
		this.dataModel = dataModel;
		// Only the enum's string form is kept; it becomes the suffix of every session key built by
		// this class.
		this.sessionAttributePrefix = sessionAttributePrefix.toString();
		this.dmUtil = new DataModelUtil(this.dataModel);
	}

	public Long getFortuneTotalImposableGeneve() {
		return this.fortuneTotalImposableGeneve;
	}

	public void setFortuneTotalImposableGeneve(Long fortuneTotalImposableGeneve) {
		this.fortuneTotalImposableGeneve = fortuneTotalImposableGeneve;
	}

	public Long getFortuneTotalNonImposable() {
		return this.fortuneTotalNonImposable;
	}

	public void setFortuneTotalNonImposable(Long fortuneTotalNonImposable) {
		this.fortuneTotalNonImposable = fortuneTotalNonImposable;
	}

	public Long getRevenuTotalImposable() {
		return this.revenuTotalImposable;
	}

	public void setRevenuTotalImposable(Long revenuTotalImposable) {
		this.revenuTotalImposable = revenuTotalImposable;
	}

	public Long getRevenuTotalNonImposable() {
		return this.revenuTotalNonImposable;
	}

	public void setRevenuTotalNonImposable(Long revenuTotalNonImposable) {
		this.revenuTotalNonImposable = revenuTotalNonImposable;
	}

	public Long getFortuneDeterminantePourLeTaux() {
		return this.fortuneDeterminantePourLeTaux;
	}

	public void setFortuneDeterminantePourLeTaux(
		Long fortuneDeterminantePourLeTaux) {
		this.fortuneDeterminantePourLeTaux = fortuneDeterminantePourLeTaux;
	}

	public Long getRevenuDeterminantPourLeTaux() {
		return this.revenuDeterminantPourLeTaux;
	}

	public void setRevenuDeterminantPourLeTaux(Long revenuDeterminantPourLeTaux) {
		this.revenuDeterminantPourLeTaux = revenuDeterminantPourLeTaux;
	}

	private String getSessionAttributeFullKey(String key) {
		// Example: the key Recapitulation.CalculImpot.RevenuNet with a hierarchy rendering as
		// FEDERAL gives Recapitulation.CalculImpot.RevenuNet.FEDERAL.
		return key + "." + this.sessionAttributePrefix;
	}

	@SuppressWarnings("unchecked")
	protected RepartitionColumnSum getSessionAttribute(String key) {
		String fullKey = getSessionAttributeFullKey(key);
		// A missing or null entry is replaced by an empty sum that is stored before being
		// returned, so callers that add to it update the shared instance.
		if (this.dataModel.getSessionAttributes().get(fullKey) != null) {
			return (RepartitionColumnSum) this.dataModel.getSessionAttributes()
				.get(fullKey);
		}
		RepartitionColumnSum tmp = new RepartitionColumnSum();
		this.dataModel.getSessionAttributes().put(fullKey, tmp);
		return tmp;
	}

	public RepartitionColumnSum getActifsBrutsLocalises() {
		return getSessionAttribute("Recapitulation.CalculImpot.ActifsBrutsLocalises");
	}

	public RepartitionColumnSum getFortuneNette() {
		return getSessionAttribute("Recapitulation.CalculImpot.FortuneNette");
	}

	public RepartitionColumnSum getFortuneTotale() {
		return getSessionAttribute("Recapitulation.CalculImpot.FortuneTotale");
	}

	public RepartitionColumnSum getRevenuNet() {
		return getSessionAttribute("Recapitulation.CalculImpot.RevenuNet");
	}

	public RepartitionColumnSum getRendementBrutDeFortune() {
		return getSessionAttribute("Recapitulation.CalculImpot.RendementBrutDeFortune");
	}

	public RepartitionColumnSum getFortuneBrute() {
		return getSessionAttribute("Recapitulation.CalculImpot.FortuneNette");
	}

	@SuppressWarnings("unchecked")
	private void resetSessionAttribute(String key) {
		String fullKey = getSessionAttributeFullKey(key);

		// Unlike getSessionAttribute, this replaces any existing sum with a fresh empty one,
		// discarding accumulated values.
		RepartitionColumnSum tmp = new RepartitionColumnSum();
		this.dataModel.getSessionAttributes().put(fullKey, tmp);
	}

	/**
	 * Subclass constructors call this when initValue is false, so a new calculation on that level
	 * starts from empty column sums; the scalar totals are not touched.
	 */
	protected void resetSessionAttributes() {
		resetSessionAttribute("Recapitulation.CalculImpot.ActifsBrutsLocalises");
		resetSessionAttribute("Recapitulation.CalculImpot.FortuneNette");
		resetSessionAttribute("Recapitulation.CalculImpot.FortuneTotale");
		resetSessionAttribute("Recapitulation.CalculImpot.RevenuNet");
		resetSessionAttribute("Recapitulation.CalculImpot.RendementBrutDeFortune");
		resetSessionAttribute("Recapitulation.CalculImpot.FortuneNette");
	}

	/**
	 * Each subclass chooses which of its totals are written to the data model through the item.
	 */
	public abstract void saveInstance(RepartitionItem item);
}
