/*
 * Spreads tax amounts read from the data model over columns, which are communes when the hierarchy
 * is COMMUNAL and cantons otherwise, and writes them as rows of a RepartitionTable.
 * processVariables walks the selected variables, resolves each amount's column and value, and
 * addRow dispatches on the repartition mode. It either puts the whole amount in one column or
 * splits it in proportion to an existing per-column sum. Every written amount is also passed to
 * columnsSum, which the total, blank-line and negative-compensation steps later read. Column
 * fallbacks read communeOuCantonTaxation, so initKeyTaxation has to run before variables are
 * processed.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.ge.pp.calculimpot.RepartitionCalculAbstract;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionTable;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.RepartitionColumnSum;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RevenuFortune;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class RepartitionCalcul extends RepartitionCalculAbstract {

	/**
	 * Chooses the column kind for every lookup: COMMUNAL gives commune columns, any other value
	 * gives canton columns.
	 */
	public RepartitionHierarchie hierarchie;

	/**
	 * Effective commune or canton of taxation set by initKeyTaxation; it is the fallback column
	 * when an amount has no usable location and the only column used by DOMICILE_PRINCIPAL and the
	 * blank line.
	 */
	protected String communeOuCantonTaxation;

	protected RepartitionTable table;

	/**
	 * Logical row number written into the table; all table rows produced for one amount or one
	 * total share the same index, which then advances once.
	 */
	protected int rowIndex = 0;

	/**
	 * Per-column amounts written so far, read by addTotalToTable, computeCommunesNegatives and
	 * addResultBlankLine.
	 */
	protected RepartitionColumnSum columnsSum = new RepartitionColumnSum();

	/**
	 * Stays false unless initQuasiResident finds a value; this class never reads it.
	 */
	protected boolean quasiResident = false;

	public RepartitionCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource, RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource);
		this.table = new RepartitionTable(dataResource);
		this.hierarchie = hierarchie;
	}

	public abstract RepartitionTable compute() throws SQLException;

	public abstract RepartitionResults getResults();

	protected abstract void setSelectParticipeAssieteType(RepartitionVariableSelect select);

	protected abstract String getSelectedKey(RepartitionVariable variable, String keyCantonale, String keyInternationale, String keyCommunal);

	/**
	 * The column argument is ignored here, so the amount comes only from the key chosen by
	 * getSelectedKey; subclasses may override to use it.
	 */
	protected long getValueRepartitionMode(RepartitionVariable variable, String keyCantonale, String keyInternationale, String keyCommunal, String referencedKey, Object cantonOuCommune) {
		return getValue(variable, getSelectedKey(variable, keyCantonale, keyInternationale, keyCommunal), referencedKey);
	}

	protected void initKeyTaxation() throws ApplicationException {
		// String.valueOf turns a missing value into the text "null", which is why the check below
		// tests for that string and raises the translated error.
		if (hierarchie.equals(RepartitionHierarchie.COMMUNAL)) {
			this.communeOuCantonTaxation = String.valueOf(this.getValue("Stammdaten.CommuneTaxationEffective"));
		} else {
			this.communeOuCantonTaxation = String.valueOf(this.getValue("Stammdaten.CantonTaxationEffectif"));
		}
		if ((this.communeOuCantonTaxation == null) || (this.communeOuCantonTaxation.length() <= 0) || "null".equals(this.communeOuCantonTaxation)) {
			throw new ApplicationException(SharedUtils.translate("label.recapitulation.repartitionintercommunale.cantontaxation.error"));
		}
	}

	protected void initQuasiResident() {
		final String keyValue = String.valueOf(this.getValue("Stammdaten.Declaration.QuasiResident"));
		// Boolean.valueOf gives true only for "true" in any case, so any other present text sets
		// false; an absent value leaves the default.
		if (keyValue != null && keyValue.length() > 0 && !"null".equals(keyValue)) {
			this.quasiResident = Boolean.valueOf(keyValue);
		}
	}

	protected void processVariables(RepartitionVariableSelect selectVariable, RevenuFortune revenuOuFortune, RepartitionType typeRepartition) throws SQLException {
		final List<RepartitionVariable> variables = selectVariable.getVariable();
		for (RepartitionVariable variable : variables) {
			// Variables bound to a table are repeated for each row index of that table, with every
			// key prefixed by the table name and row key, as in "T.3.someKey" for table T and row
			// 3; a null or empty index collection produces nothing.
			if ((variable.getTable() != null) && !"".equals(variable.getTable())) {
				final Collection coll = this.getTableRowIndexes(variable.getTable());
				if (coll != null && !coll.isEmpty()) {
					final Iterator itKeys = coll.iterator();
					while (itKeys.hasNext()) {
						final String key = (String) itKeys.next();
						final String basekey = variable.getTable() + "." + key;
						processVariable(variable,
							basekey + "." + variable.getKeyCantonale(revenuOuFortune),
							basekey + "." + variable.getKeyInternationale(revenuOuFortune),
							basekey + "." + variable.getKeyCommunale(revenuOuFortune),
							basekey + "." + variable.getCanton(),
							basekey + "." + variable.getLocalite(),
							basekey + "." + variable.getReferencedKey(),
							variable.getModeRepartitionFromType(typeRepartition)
						);
					}
				}
			} else {
				processVariable(variable,
					variable.getKeyCantonale(revenuOuFortune),
					variable.getKeyInternationale(revenuOuFortune),
					variable.getKeyCommunale(revenuOuFortune),
					variable.getCanton(),
					variable.getLocalite(),
					variable.getReferencedKey(),
					variable.getModeRepartitionFromType(typeRepartition)
				);
			}
		}
	}

	private void processVariable(RepartitionVariable variable, String key,
								 String keyInternationale, String keyCommunale, String keyCanton, String keyLocalite,
								 String referencedKey, String modeRepartition) throws SQLException {
		// Skips a variable when all three amount keys are null or empty; with a table prefix the
		// keys are never empty, so this only filters variables without a table.
		if (((key != null) && (key.length() > 0)) || ((keyInternationale != null) && (keyInternationale.length() > 0))
			|| ((keyCommunale != null) && (keyCommunale.length() > 0))) {
			final Object cantonOuCommune = getCommuneOuCantonTaxation(keyCanton, keyLocalite);
			long value = getValueRepartitionMode(variable, key, keyInternationale, keyCommunale, referencedKey, cantonOuCommune);
			String selectedKey = getSelectedKey(variable, key, keyInternationale, keyCommunale);
			addRow(variable, cantonOuCommune, value, RepartitionMode.fromString(modeRepartition), selectedKey);
		}
	}

	protected Object getCommuneOuCantonTaxation(String keyCanton, String keyLocalite) {
		if (hierarchie.equals(RepartitionHierarchie.COMMUNAL)) {
			return getCommune(keyCanton, keyLocalite);
		} else {
			return getCanton(keyCanton, keyLocalite);
		}
	}

	private Object getCanton(String keyCanton, String keyLocalite) {
		// Resolution order: explicit canton key, then the canton derived from the locality code,
		// then the taxation canton when both give null or an empty string.
		Object canton = this.getValue(keyCanton);
		if (canton == null) {
			canton = this.getCantonIdentification("" + this.getValue(keyLocalite));
		}
		if ((canton == null) || "".equals(canton)) {
			canton = this.communeOuCantonTaxation;
		}

		return canton;
	}

	private Object getCommune(String keyCanton, String keyLocalite) {
		// Same first two steps as getCanton, but the last fallback is the effective taxation
		// canton from the data model, which String.valueOf makes non-null.
		Object canton = this.getValue(keyCanton);
		if (canton == null) {
			if (keyLocalite != null) {
				canton = this.getCantonIdentification("" + this.getValue(keyLocalite));
			}
		}
		if (canton == null) {
			canton = String.valueOf(this.getValue("Stammdaten.CantonTaxationEffectif"));
		}

		// Inside Geneva the column is the locality itself, falling back to the taxation commune
		// when the locality is missing or empty.
		if (canton.equals("GE")) {
			Object commune = this.getValue(keyLocalite);
			if ((commune == null) || "".equals(commune)) {
				commune = this.communeOuCantonTaxation;
			}
			return commune.toString();
		}
		// every commune outside Geneva is grouped under a single foreign column
		return "EX";
	}

	protected long getValue(RepartitionVariable variable, String key, String referencedKey) {
		// With a non-zero referenced value the amount is taken as that percentage, using long
		// division that truncates: 12345 with 33 gives 407385 / 100 = 4073.
		long value = this.getItemLongValue(key);
		if (variable.hasReferencedKey()) {
			final long referencedValue = this.getItemLongValue(referencedKey);
			if (referencedValue != 0) {
				final long tmp = value * referencedValue;
				value = Math.round(tmp / 100);
			}
		}
		// Variables not flagged as signed are negated, so they reduce the column totals.
		if (!variable.isSigne()) {
			value = value * (-1);
		}
		return value;
	}

	protected void addTotalToTable(String code, String libelle, RepartitionCivilite civilite, boolean addProRata) {

		// Columns are sorted ascending, so the last one visited is the largest; when any column is
		// positive that last column is positive too and receives the remainder.
		final Map<Object, Long> sortedColumnsSum = sortByValue(columnsSum.getColumns());
		final Long totalPositif = getTotalColumnPositive(sortedColumnsSum);
		Iterator<Map.Entry<Object, Long>> it = sortedColumnsSum.entrySet().iterator();
		double totalPart = 0;
		boolean rowAdded = false;
		while (it.hasNext()) {
			Map.Entry<Object, Long> entry = it.next();
			final String canton = (String) entry.getKey();
			final Long value = entry.getValue();
			double part = 0;

			// Shares are computed only over positive columns and rounded up to two decimals:
			// columns 100 and 200 give 33.33… → 33.34, then 100 − 33.34 = 66.66 for the last;
			// non-positive columns keep a share of 0.
			if (addProRata && (totalPositif > 0) && (value > 0)) {
				part = (value.doubleValue() / totalPositif.longValue()) * 100;

				BigDecimal bd = BigDecimal.valueOf(part);

				bd = bd.setScale(2, BigDecimal.ROUND_CEILING);
				part = bd.doubleValue();
				if (it.hasNext()) {
					totalPart += part;
				} else {
					// the last column takes the remainder so that the parts add up to 100
					part = 100 - totalPart;
				}
			}
			this.table.addRow(this.rowIndex, code, libelle, civilite, columnsSum.getSumAllColumns(), "" + canton, value, part, "");
			rowAdded = true;
		}
		// rowIndex advances only if at least one column existed, so an empty column map adds
		// nothing.
		if (rowAdded) {
			this.rowIndex++;
		}
	}

	protected Map<Object, Long> sortByValue(Map<Object, Long> map) {
		// Collections.sort is stable, so columns with equal sums keep the order of the source map.
		List<Map.Entry<Object, Long>> list = new LinkedList<>(map.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<Object, Long>>() {
			@Override
			public int compare(Map.Entry<Object, Long> o1, Map.Entry<Object, Long> o2) {
				return (o1.getValue()).compareTo(o2.getValue());
			}
		});
		Map<Object, Long> result = new LinkedHashMap<>();
		for (Map.Entry<Object, Long> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	protected void addToColumnTotal(Object canton, long value) {
		this.columnsSum.put(canton, value);
	}

	private void addRow(RepartitionVariable variable, Object canton, long value, RepartitionMode modeRepartition, String selectedKey) throws SQLException {

		// Zero amounts produce no rows and leave rowIndex unchanged.
		if (value == 0) {
			return;
		}
		boolean incrementRowIndex = true;
		// A missing mode is treated as LOCALISATION_OU_DOMICILE.
		if (modeRepartition == null) {
			repartitionLocalisationOuDomicile(variable, canton, value, selectedKey);
		} else if (RepartitionMode.LOCALISATION_OU_DOMICILE.equals(modeRepartition)) {
			repartitionLocalisationOuDomicile(variable, canton, value, selectedKey);
		} else if (RepartitionMode.ACTIFS_BRUTS_DE_FORTUNE.equals(modeRepartition)) {
			final RepartitionColumnSum actifsBrutsLocalises = this.getResults().getActifsBrutsLocalises();
			// With no localised gross assets the amount falls back to DOMICILE_PRINCIPAL; that
			// recursive call already advances rowIndex, so this level must not advance it again.
			if (actifsBrutsLocalises.getColumns().isEmpty()) {
				this.addRow(variable, canton, value, RepartitionMode.DOMICILE_PRINCIPAL, selectedKey);
				incrementRowIndex = false;
			} else {
				// Proportional modes advance rowIndex only when they wrote at least one row.
				incrementRowIndex = repartitionSumProportional(variable, value, actifsBrutsLocalises, selectedKey);
			}
		} else if (RepartitionMode.FORTUNE_BRUTE.equals(modeRepartition)) {
			incrementRowIndex = repartitionSumProportional(variable, value, this.getResults().getFortuneBrute(), selectedKey);
		} else if (RepartitionMode.FORTUNE_NETTE.equals(modeRepartition)) {
			incrementRowIndex = repartitionSumProportional(variable, value, this.getResults().getFortuneNette(), selectedKey);
		} else if (RepartitionMode.REVENUS_NETS.equals(modeRepartition)) {
			incrementRowIndex = repartitionSumProportional(variable, value, this.getResults().getRevenuNet(), selectedKey);
		} else if (RepartitionMode.REVENUS_ACTIVITE.equals(modeRepartition)) {
			// Unlike the other proportional modes, rowIndex advances here even if no row was
			// written.
			reparitionRevenusActivite(variable, value, selectedKey);
		} else if (RepartitionMode.DOMICILE_PRINCIPAL.equals(modeRepartition)) {
			repartitionLocalisationOuDomicile(variable, this.communeOuCantonTaxation, value, selectedKey);
		} else {
			throw new ApplicationException(SharedUtils.translate("label.recapitulation.repartition.error.mode") + " : " + modeRepartition);
		}
		if (incrementRowIndex) {
			this.rowIndex++;
		}
	}

	private void reparitionRevenusActivite(RepartitionVariable variable, long value, String selectedKey) throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// The civilité picks which rubrique's income is used as the split basis; any civilité
		// other than CJ or CT is rejected with a translated error.
		if (RepartitionCivilite.CJ.equals(variable.getCivilite())) {
			selectVariable.setWhereRubrique("21.00");
		} else if (RepartitionCivilite.CT.equals(variable.getCivilite())) {
			selectVariable.setWhereRubrique("11.00");
		} else {
			throw new ApplicationException(SharedUtils.translate("label.recapitulation.repartition.error.civilite"));
		}
		final RepartitionColumnSum revenu = getVariablesSum(selectVariable);
		repartitionSumProportional(variable, value, revenu, selectedKey);
	}

	protected RepartitionColumnSum getVariablesSum(RepartitionVariableSelect selectVariable) throws SQLException {
		final List<RepartitionVariable> variables = selectVariable.getVariable();
		// A TreeMap keeps the columns in natural key order and adds values per column, so two
		// entries of 500 and 300 in the same commune give one column of 800.
		final Map<Object, Long> columns = new TreeMap<>();
		Long total = 0L;
		for (RepartitionVariable variable : variables) {
			if ((variable.getTable() != null) && !"".equals(variable.getTable())) {
				// The running total is passed in and returned rather than shared, and it includes
				// negative amounts, unlike the positive-only total used for shares.
				total = computeMultipleValues(columns, total, variable);
			} else {
				total = computeValue(columns, total, variable);
			}
		}
		final RepartitionColumnSum result = new RepartitionColumnSum();
		result.setSumAllColumns(total);
		result.setColumns(columns);
		return result;
	}

	private Long computeMultipleValues(Map<Object, Long> columns, Long total, RepartitionVariable variable) {
		final Collection coll = this.getTableRowIndexes(variable.getTable());
		if (coll != null && !coll.isEmpty()) {
			final Iterator itKeys = coll.iterator();
			while (itKeys.hasNext()) {
				final String key = (String) itKeys.next();
				final String basekey = variable.getTable() + "." + key;
				// Always reads the income (REVENU) cantonal key, whatever repartition is being
				// computed.
				Long valueCanton = getValue(variable, basekey + "." + variable.getKeyCantonale(RevenuFortune.REVENU), basekey + "." + variable.getReferencedKey());
				// Zero amounts are neither added to the total nor create a column.
				if (valueCanton != 0) {
					total += valueCanton;
					final Object cantonOuCommuneVariable = getCommuneOuCantonTaxation(basekey + "." + variable.getCanton(), basekey + "." + variable.getLocalite());
					if (columns.containsKey(cantonOuCommuneVariable)) {
						valueCanton += columns.get(cantonOuCommuneVariable);
					}
					columns.put(cantonOuCommuneVariable, valueCanton);
				}
			}
		}
		return total;
	}

	private Long computeValue(Map<Object, Long> columns, Long total, RepartitionVariable variable) {
		Long valueCanton = getValue(variable, variable.getKeyCantonale(RevenuFortune.REVENU), variable.getReferencedKey());
		if (valueCanton != 0) {
			total += valueCanton;
			final Object cantonOuCommuneVariable = getCommuneOuCantonTaxation(variable.getCanton(), variable.getLocalite());
			if (columns.containsKey(cantonOuCommuneVariable)) {
				valueCanton += columns.get(cantonOuCommuneVariable);
			}
			columns.put(cantonOuCommuneVariable, valueCanton);
		}
		return total;
	}

	private void repartitionLocalisationOuDomicile(RepartitionVariable variable, Object canton, long value, String selectedKey) {
		// The whole amount goes to one column, with a share of 0 and the amount itself as the row
		// total.
		this.table.addRow(this.rowIndex, variable.getCode(), variable.getLibelle(), variable.getCivilite(), value, "" + canton, value, 0, selectedKey);
		addToColumnTotal(canton, value);
	}

	private boolean repartitionSumProportional(RepartitionVariable variable, long value, RepartitionColumnSum columnSum, String selectedKey) {
		// An empty basis returns false, so the caller leaves rowIndex unchanged and no row is
		// written.
		if (columnSum.getColumns().isEmpty()) {
			return false;
		}
		boolean linesAdded = false;
		final Map<Object, Long> sortedColumnsSum = sortByValue(columnSum.getColumns());
		final Long totalPositif = getTotalColumnPositive(sortedColumnsSum);
		if (totalPositif > 0) {
			final Iterator<Map.Entry<Object, Long>> it = sortedColumnsSum.entrySet().iterator();
			long total = 0;
			double totalPart = 0;
			while (it.hasNext()) {
				Map.Entry<Object, Long> entry = it.next();
				final String canton = (String) entry.getKey();
				final Long valueSum = entry.getValue();
				// Columns with a zero or negative basis receive no part of the amount and no row.
				if (valueSum > 0) {
					// Worked case: amount 1000 over columns 1 and 2 gives share 33.34 and
					// round(0.3334 × 1000) = 333 for the first, then 1000 − 333 = 667 and 66.66
					// for the largest, so the split always adds back to the amount.
					double part = (valueSum.doubleValue() / totalPositif.longValue()) * 100;

					BigDecimal bd = BigDecimal.valueOf(part);

					bd = bd.setScale(2, BigDecimal.ROUND_CEILING);
					part = bd.doubleValue();
					long valueRepartie;
					if (it.hasNext()) {
						valueRepartie = Math.round((part / 100) * value);
						total += valueRepartie;
						totalPart += part;
					} else {
						// the last column takes the remainder to avoid rounding differences
						valueRepartie = (value - total);
						part = 100 - totalPart;
					}
					this.table.addRow(this.rowIndex, variable.getCode(), variable.getLibelle(), variable.getCivilite(), value, "" + canton, valueRepartie, part, selectedKey);
					addToColumnTotal(canton, valueRepartie);
					linesAdded = true;
				}
			}
		}
		return linesAdded;
	}

	/**
	 * Adds only strictly positive column values; returns 0 when there are none.
	 */
	private Long getTotalColumnPositive(Map<Object, Long> sortedColumnsSum) {
		Long totalPositif = 0L;
		for (Map.Entry<Object, Long> entry : sortedColumnsSum.entrySet()) {
			final Long valueCanton = entry.getValue();
			if (valueCanton > 0) {
				totalPositif += valueCanton;
			}
		}
		return totalPositif;
	}

	private String getCantonIdentification(String code) {
		// Callers build the code with "" + value, so an absent value arrives as the text "null"
		// and is treated like an empty code.
		if ((code == null) || "".equals(code) || "null".equals(code)) {
			return null;
		}
		// A code is first looked up as a commune, giving that commune's canton; failing that, as a
		// canton, giving its short text; otherwise null.
		final CommuneDTO commune = (CommuneDTO) this.dataResource.get(ResourceEnum.COMMUNES_TOTAL.code(), code, null).get(code);
		if (commune == null) {
			OptionItemDTO canton = (OptionItemDTO) this.dataResource.get(ResourceEnum.CANTONS_INDEX_SORTED.code(), code, null).get(code);
			if (canton != null) {
				return String.valueOf(canton.getShortText());
			}
			return null;
		}
		return commune.getCanton();
	}

	protected void addResultBlankLine(String code, String libelle, RepartitionCivilite civilite) {
		// Writes one zero row in the taxation column only when nothing has been written yet and
		// the column sum is zero, so the table is never left empty.
		if ((columnsSum.getSumAllColumns() == 0) && (this.rowIndex == 0)) {
			final long zero = 0;
			this.table.addRow(this.rowIndex, code, libelle, civilite, columnsSum.getSumAllColumns(), this.communeOuCantonTaxation, zero, 0, "");
			this.rowIndex++;
		}
	}

	protected abstract RepartitionType getTypeRepartition();

	protected void computeCommunesNegatives(String code, String msgKey, String codeTotal, String msgKeyTotal) {
		final Map<Object, Long> sortedColumnsSum = sortByValue(columnsSum.getColumns());
		final Long totalPositif = getTotalColumnPositive(sortedColumnsSum);
		final Long totalNegatif = getTotalColumnNegative(sortedColumnsSum);
		// Runs only when no column is positive and at least one is negative; each column then gets
		// a compensating row with its negated amount, zero columns included.
		if ((totalNegatif < 0) && (totalPositif == 0)) {
			final String libelleCompensation = SharedUtils.translate(msgKey);
			Iterator<Map.Entry<Object, Long>> it = sortedColumnsSum.entrySet().iterator();
			boolean rowAdded = false;
			Long admis = 0L;
			while (it.hasNext()) {
				Map.Entry<Object, Long> entry = it.next();
				final String commune = (String) entry.getKey();
				Long value = entry.getValue();
				value = value * -1;
				// The row total is the running sum of compensations: columns −300 and −100,
				// visited in ascending order, give rows 300 with total 300 and 100 with total 400.
				admis += value;
				this.table.addRow(this.rowIndex, code, libelleCompensation, RepartitionCivilite.FO, admis, commune, value, 0, "");
				addToColumnTotal(commune, value);
				rowAdded = true;
			}
			if (rowAdded) {
				this.rowIndex++;
				// After the compensation rows a pro-rata total row is added under the given total
				// code and label.
				addTotalToTable(codeTotal, SharedUtils.translate(msgKeyTotal), RepartitionCivilite.FO, true);
			}
		}
	}

	private Long getTotalColumnNegative(Map<Object, Long> sortedColumnsSum) {
		// Adds only strictly negative column values, so the result is 0 or below.
		Long totalNegatif = 0L;
		for (Map.Entry<Object, Long> entry : sortedColumnsSum.entrySet()) {
			final Long valueCanton = entry.getValue();
			if (valueCanton < 0) {
				totalNegatif += valueCanton;
			}
		}
		return totalNegatif;
	}

}
