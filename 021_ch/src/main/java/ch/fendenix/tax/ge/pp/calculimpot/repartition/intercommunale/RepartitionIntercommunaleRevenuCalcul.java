/*
 * Splits revenue between communes. compute first runs the intercantonal revenue calculation, saves
 * its results into destination and keeps its table. Three steps follow: net revenue, excess-charge
 * compensation, and taxable revenue, which adds shares of the Geneva-admitted compensation taken
 * from the cantonal table. Both getValueRepartitionMode and computeCompensationPourRevenuCantonal
 * read that table, so the cantonal run has to come first. Net revenue and the rate-determining
 * revenue are taken from columnsSum at the end of their steps and stored in this object's
 * RepartitionIntercommunaleResults.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale.RepartitionIntercantonaleRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.results.RepartitionIntercommunaleResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionColumn;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionTable;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RevenuFortune;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class RepartitionIntercommunaleRevenuCalcul extends
	RepartitionRevenuCalcul {

    private final RepartitionIntercommunaleResults results;

    private final RepartitionItem destination;

    /**
     * Stays null until compute runs the cantonal calculation. While it is null, values come from
     * the data model and no cantonal compensation is added.
     */
    private RepartitionTable tableRevenuICC = null;

    public RepartitionIntercommunaleRevenuCalcul(LogicModelItem.ProtectedMap dataModel,
	    DataResource dataResource, RepartitionHierarchie hierarchie,
	    RepartitionItem destination) {
	super(dataModel, dataResource, hierarchie);
	this.destination = destination;
	// The true flag gives the revenue variant of the results.
	results = new RepartitionIntercommunaleResults(dataModel, true);
    }

    @Override
    public RepartitionResults getResults() {
	return results;
    }

    @Override
    public RepartitionTable compute() throws SQLException {
	initRepartitionIntercantonale();
	initKeyTaxation();
	computeRevenuNet();
	computeExcedentDeChargeCommunaux();
	computeRevenuImposable();
	computeAucunRevenuImposable();
	return table;
    }

    private void computeRevenuNet() throws SQLException {
	RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
	// First pass: labelled revenue variables that take part in the ICC base and are not split by
	// net income. Their total becomes row 92.15.
	selectVariable.setWhereRevenuLibelleNotEmpty(true);
	selectVariable
		.setWhereRevenuRepartitionCommunaleNot(RepartitionMode.REVENUS_NETS);
	selectVariable.setWhereICCParticipeAssiette(true);

	processVariables(selectVariable, RevenuFortune.REVENU,
		getTypeRepartition());

	addTotalToTable(
		"92.15",
		SharedUtils
			.translate("label.recapitulation.repartition.communale.revenuNet"),
		RepartitionCivilite.FO,
		true);

	saveRevenuNet();
    }

    private void initRepartitionIntercantonale() throws SQLException {
	final RepartitionIntercantonaleRevenuCalcul calculRevenuICC = new RepartitionIntercantonaleRevenuCalcul(
		dataModel, dataResource, RepartitionHierarchie.CANTONAL);

	tableRevenuICC = calculRevenuICC.compute();
	calculRevenuICC.getResults().saveInstance(destination);
    }

    private void computeExcedentDeChargeCommunaux() {
	// Delegates to the inherited compensation, which is based on positive net revenues.
	compensationSelonLesRevenusNetsPositifs();
    }

    private void computeRevenuImposable() throws SQLException {
	RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
	// Second pass: variables split according to net incomes, still limited to those in the ICC
	// base.
	selectVariable.setWhereRevenuLibelleNotEmpty(true);
	selectVariable
		.setWhereRevenuRepartitionCommunale(RepartitionMode.REVENUS_NETS);
	selectVariable.setWhereICCParticipeAssiette(true);

	processVariables(selectVariable, RevenuFortune.REVENU,
		getTypeRepartition());

	final String libelleRevenuTotal = "label.recapitulation.repartition.communale.revenuTotal";
	final String libelleCompensation = "label.recapitulation.repartition.compensation";
	// Runs before the 99.00 total so that the compensation rows are included in it.
	computeCompensationPourRevenuCantonal(libelleCompensation);

	addTotalToTable("99.00",
		SharedUtils
			.translate("label.recapitulation.repartition.communale.revenuTotal"),
		RepartitionCivilite.FO,
		true);
	// Adds 94.70 compensation rows for communes with negative amounts, against the 99.00 total.
	computeCommunesNegatives("94.70", libelleCompensation, "99.00",
		libelleRevenuTotal);

	saveRevenuImposable();
    }

    private void computeCompensationPourRevenuCantonal(
	    final String libelleCompensation) {
	if (tableRevenuICC != null) {
	    final RepartitionColumn columnRevenuICCCode = tableRevenuICC
		    .getColumnCode();
	
	    if (columnRevenuICCCode != null) {
		// Looks for a 94.70 row directly followed by a 91.50 row. Each match index is passed to
		// computeCompensation, which reads the GE amount on that row.
		for (int i = 0; i <= tableRevenuICC.getCountRows(); i++) {
		    final int nextRow = i + 1;

		    final boolean isCorrectCompensationCode = "94.70"
			    .equals(columnRevenuICCCode.get(i))
			    && (nextRow) < tableRevenuICC.getCountRows()
			    && "91.50".equals(columnRevenuICCCode
				    .get(nextRow));

		    if (isCorrectCompensationCode) {
			computeCompensation(libelleCompensation, i);
		    }
		}
	    }
	}
    }

    @SuppressWarnings("unchecked")
    private void computeCompensation(final String libelleCompensation, int i) {
	final Long valueColumnAdmisL = (Long) tableRevenuICC
		.getRepartition().get("GE").get(i);
	// A null GE cell counts as 0, and a zero amount adds no rows at all.
	final long valueColumnAdmis = valueColumnAdmisL != null ? valueColumnAdmisL
		.longValue() : 0;
	
	if (valueColumnAdmis != 0) {
	    // Writes an intermediate total first; each commune's percentage is then read from the row
	    // just before rowIndex.
	    addTotalToTable(
		    "99.00",
		    SharedUtils
			    .translate("label.recapitulation.repartition.communale.revenuTotalIntermediaire"),
		    RepartitionCivilite.FO,
		    true);

	    long totalValueAdded = 0;
	    boolean isRowAdded = false;

	    // Communes are visited in the key order of columnsSum, and the last one visited takes the
	    // remainder.
	    final Iterator<Object> it = columnsSum.getColumns().keySet()
		    .iterator();
	    while (it.hasNext()) {
		final String commune = (String) it.next();

		final RepartitionColumn tmpColumnPart = table
			.getRepartitionPart().get(commune);

		if (tmpColumnPart != null
			&& tmpColumnPart.get(rowIndex - 1) != null) {
		    final double part = (Double) tmpColumnPart.get(rowIndex - 1);

		    // Example: an amount of 1000 split 33.3, 33.3 and 33.4 gives 333 and 333, and the last
		    // commune gets 1000 - 666 = 334. longValue drops any fraction left after the
		    // two-decimal ceiling.
		    BigDecimal bdValue = BigDecimal.valueOf(valueColumnAdmis
			    * part / 100.0);
		    bdValue = bdValue.setScale(2, BigDecimal.ROUND_CEILING);
		    long value = bdValue.longValue();

		    // The last commune receives the remainder so the parts add up to the total
		    if (it.hasNext()) {
			totalValueAdded += value;
		    } else {
			value = valueColumnAdmis - totalValueAdded;
		    }

		    // Each commune's share goes into the row at rowIndex, with the full admitted amount
		    // and the percentage stored beside it.
		    table.addRow(rowIndex,
			    "94.70",
			    SharedUtils.translate(libelleCompensation),
			    RepartitionCivilite.FO,
			    valueColumnAdmis,
			    commune,
			    value,
			    part,
			    "");

		    addToColumnTotal(commune, value);
		    isRowAdded = true;
		}
	    }
	    // rowIndex only moves forward if at least one commune had a part.
	    if (isRowAdded) {
		rowIndex++;
	    }
	}
    }

    private void saveRevenuImposable() {
	// Stores the rate-determining revenue here, because computeRevenuDeterminantTaux is a no-op in
	// this class.
	getResults().setRevenuDeterminantPourLeTaux(
		columnsSum.getSumAllColumns());
	((RepartitionIntercommunaleResults) getResults())
			.setRecapitulationRevenuColumns(columnsSum.getColumns());
    }

    @Override
    protected long getValueRepartitionMode(RepartitionVariable variable,
	    String key, String keyInternationale, String keyIntercommunale,
	    String referencedKey, Object cantonOuCommune) {
	//
	// Recherche sur la table revenusIntercantonal
	//
	if (tableRevenuICC != null 
		&& !RepartitionMode.LOCALISATION_OU_DOMICILE.toString().equals(
			variable.getModeRepartitionFortuneCommunale())) {

	    final RepartitionColumn columnRevenuICCCode = tableRevenuICC
		    .getColumnCode();
	    final RepartitionColumn columnRevenuICCKey = tableRevenuICC
		    .getColumnDatamodelKey();

	    long value = 0;

	    if (columnRevenuICCCode != null && columnRevenuICCKey != null) {
		final ArrayList<Integer> tmpRowIndex = new ArrayList<Integer>();

		final String selectedKey = getSelectedKey(variable, key,
			keyInternationale, keyIntercommunale);

		for (int i = 0; i <= tableRevenuICC.getCountRows(); i++) {
		    if (variable.getCode().equals(columnRevenuICCCode.get(i))
			    && selectedKey.equals(columnRevenuICCKey.get(i))) {
			tmpRowIndex.add(i);
		    }
		}

		if (tableRevenuICC.getRepartition() != null
			&& tableRevenuICC.getRepartition().containsKey("GE")) {

		    final RepartitionColumn columnGERevenuICC = tableRevenuICC
			    .getRepartition().get("GE");

		    for (final Integer row : tmpRowIndex) {
			if (columnGERevenuICC.get(row) != null) {
			    value += (Long) columnGERevenuICC.get(row);
			}
		    }
		}
	    }

	    return value;
	} else {
	    //
	    // Cas normal
	    //
	    if (!"EX".equals(cantonOuCommune)) {
		return getValue(
			variable,
			getSelectedKey(variable, key, keyInternationale,
				keyIntercommunale), referencedKey);
	    } else {
		return 0;
	    }
	}

    }

    @Override
    protected String getSelectedKey(RepartitionVariable variable, String key,
	    String keyInternationale, String keyCommunale) {
	// A non-empty communal revenue key selects the communal key; otherwise the general key is
	// used.
	if (variable.getKeyRevenuCommunal() != null
		&& variable.getKeyRevenuCommunal().length() > 0) {
	    return keyCommunale;
	} else {
	    return key;
	}
    }

    @Override
    protected RepartitionType getTypeRepartition() {
	return RepartitionType.REVENU_COMMUNAL;
    }

    private void saveRevenuNet() {
	// Captures columnsSum right after the 92.15 total, before the later steps change it.
	getResults().getRevenuNet().setColumns(columnsSum.getColumns());
	getResults().getRevenuNet().setSumAllColumns(
		columnsSum.getSumAllColumns());
    }

    @Override
    protected void computeRevenuDeterminantTaux() {
	// Ne rien faire
    }

    @Override
    protected void setSelectParticipeAssieteType(
	    RepartitionVariableSelect selectVariable) {
	// Ne rien faire
    }

    @Override
    protected void setSelectRevenuRepartitionRevenusNets(
	    RepartitionVariableSelect selectVariable) {
	// On ne fait rien
    }

    @Override
    protected void setSelectRevenuRepartitionTypeNotRevenusNets(
	    RepartitionVariableSelect selectVariable) {
	// On ne fait rien
    }
}
