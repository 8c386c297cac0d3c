/*
 * Splits wealth between communes in two passes: gross wealth first, then taxable wealth. compute
 * first runs the intercantonal wealth calculation, saves its results into the destination item and
 * keeps its table. getValueRepartitionMode reads that table, so this setup has to happen before
 * either pass. After each pass the running sums in columnsSum are copied into this object's
 * RepartitionIntercommunaleResults: first as gross wealth, then as the rate-determining wealth and
 * the recap columns.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionFortuneCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale.RepartitionIntercantonaleFortuneCalcul;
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

import java.sql.SQLException;
import java.util.ArrayList;

public class RepartitionIntercommunaleFortuneCalcul extends
	RepartitionFortuneCalcul {

    /**
     * Table from the intercantonal wealth run. While it is null, getValueRepartitionMode reads
     * every variable from the data model.
     */
    private RepartitionTable tableFortuneICC = null;
    private final RepartitionIntercommunaleResults results;

    private final RepartitionItem destination;

    public RepartitionIntercommunaleFortuneCalcul(LogicModelItem.ProtectedMap dataModel,
	    DataResource dataResource, RepartitionHierarchie hierarchie,
	    RepartitionItem destination) {
	super(dataModel, dataResource, hierarchie);
	this.destination = destination;
	// The false flag gives the wealth variant of the results; the revenue counterpart passes true.
	results = new RepartitionIntercommunaleResults(dataModel, false);
    }

    @Override
    public RepartitionResults getResults() {
	return results;
    }

    @Override
    public RepartitionTable compute() throws SQLException {
	// The order matters: the cantonal table must exist before the passes read from it, and gross
	// wealth must be saved before the taxable pass adds more to columnsSum.
	initRepartitionIntercantonale();
	initKeyTaxation();
	computeFortuneBrute();
	computeFortuneImposable();
	computeAucuneFortuneImposable();
	return table;
    }

    private void initRepartitionIntercantonale() throws SQLException {
	final RepartitionIntercantonaleFortuneCalcul calculFortuneICC = new RepartitionIntercantonaleFortuneCalcul(
		dataModel, dataResource, RepartitionHierarchie.CANTONAL);

	tableFortuneICC = calculFortuneICC.compute();
	// The cantonal results are saved into destination here, separately from this object's own
	// results.
	calculFortuneICC.getResults().saveInstance(destination);
    }

    private void computeFortuneBrute() throws SQLException {
	RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();

	// First pass: variables with a non-empty wealth label and the sign flag set, split by location
	// or domicile. Their total is written as row 91.00.
	selectVariable.setWhereFortuneLibelleNotEmpty(true);
	selectVariable.setWhereSigne(true);
	selectVariable
		.setWhereFortuneRepartitionCommunale(RepartitionMode.LOCALISATION_OU_DOMICILE);
	processVariables(selectVariable, RevenuFortune.FORTUNE,
		getTypeRepartition());

	addTotalToTable("91.00",
		SharedUtils
			.translate("label.recapitulation.repartition.communale.fortuneBrute"),
		RepartitionCivilite.FO,
		true);

	// Captures columnsSum just after the 91.00 total, before the taxable pass adds its amounts.
	saveFortunesBrutes();
    }

    private void computeFortuneImposable() throws SQLException {
	RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();

	selectVariable.setWhereFortuneLibelleNotEmpty(true);
	// Second pass: variables split in proportion to gross wealth, with the sign flag cleared.
	selectVariable.setWhereSigne(false);
	selectVariable
		.setWhereFortuneRepartitionCommunale(RepartitionMode.FORTUNE_BRUTE);
	processVariables(selectVariable, RevenuFortune.FORTUNE,
		getTypeRepartition());

	addTotalToTable("99.00",
		SharedUtils
			.translate("label.recapitulation.repartition.communale.fortuneTotale"),
		RepartitionCivilite.FO,
		true);
	// Adds 94.75 compensation rows for communes with negative amounts, against the 99.00 total
	// just written.
	computeCommunesNegatives("94.75",
		"label.recapitulation.repartition.communale.fortuneCompensation",
		"99.00",
		"label.recapitulation.repartition.communale.fortuneTotale");

	saveFortuneImposable();
    }

    private void saveFortunesBrutes() {
	getResults().getFortuneBrute().setColumns(columnsSum.getColumns());
	getResults().getFortuneBrute().setSumAllColumns(columnsSum
		.getSumAllColumns());
    }

    private void saveFortuneImposable() {
	// The cast is needed because getResults is declared as the base RepartitionResults type.
	getResults().setFortuneDeterminantePourLeTaux(columnsSum.getSumAllColumns());
	((RepartitionIntercommunaleResults) getResults())
			.setRecapitulationFortuneColumns(columnsSum.getColumns());
    }

    @Override
    protected long getValueRepartitionMode(RepartitionVariable variable,
	    String key, String keyInternationale, String keyIntercommunale,
	    String referencedKey, Object cantonOuCommune) {
	//
	// Recherche sur la table FortuneIntercantonale
	//
	if (tableFortuneICC != null
		&& !RepartitionMode.LOCALISATION_OU_DOMICILE.toString().equals(
			variable.getModeRepartitionFortuneCommunale())) {

	    final RepartitionColumn columnFortuneICCCode = tableFortuneICC
		    .getColumnCode();
	    final RepartitionColumn columnFortuneICCKey = tableFortuneICC
		    .getColumnDatamodelKey();

	    long value = 0;

	    if (columnFortuneICCCode != null && columnFortuneICCKey != null) {
		final ArrayList<Integer> tmpRowIndex = new ArrayList<Integer>();

		final String selectedKey = getSelectedKey(variable, key,
			keyInternationale, keyIntercommunale);

		// Gathers every cantonal row whose code and key both match. For example, if matching rows
		// have GE values 1200 and null, the result is 1200 because null cells are skipped.
		for (int i = 0; i <= tableFortuneICC.getCountRows(); i++) {
		    if (variable.getCode().equals(columnFortuneICCCode.get(i))
			    && selectedKey.equals(columnFortuneICCKey.get(i))) {
			tmpRowIndex.add(i);
		    }
		}

		// Without a GE column the matched rows add nothing, and the value stays 0.
		if (tableFortuneICC.getRepartition() != null
			&& tableFortuneICC.getRepartition().containsKey("GE")) {

		    final RepartitionColumn columnGEFortuneICC = tableFortuneICC
			    .getRepartition().get("GE");

		    for (final Integer row : tmpRowIndex) {
			if (columnGEFortuneICC.get(row) != null) {
			    value += (Long) columnGEFortuneICC.get(row);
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
	// A non-empty communal wealth key selects the communal key; otherwise the general key is used.
	// The international key is never chosen.
	if (variable.getKeyFortuneCommunale() != null
		&& variable.getKeyFortuneCommunale().length() > 0) {
	    return keyCommunale;
	} else {
	    return key;
	}
    }

    @Override
    protected void computeSurestimation(RepartitionVariableSelect selectVariable) {
	// Ne rien faire
    }

    @Override
    protected void setSelectParticipeAssieteType(
	    RepartitionVariableSelect selectVariable) {
	// Ne rien faire
    }

    @Override
    protected RepartitionType getTypeRepartition() {
	return RepartitionType.FORTUNE_COMMUNALE;
    }

}
