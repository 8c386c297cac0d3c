/*
 * Builds the repartition table column by column. Each addRow call writes one cell into every fixed
 * column and into the value column of the given canton, creating that canton's column the first
 * time it is seen. Canton columns sit in maps sorted by canton name, and every column keeps its
 * cells sorted by row index, so readers can walk columns and rows in order. The getters return the
 * table's own columns and maps, not copies.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.table;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a table with the repartition data, grouped by columns.
 * Besides the fixed columns, there is one value column (and optionally one part column) per canton.
 */
public class RepartitionTable {

	private int countRows = 0;

	private final RepartitionColumn columnCode = new RepartitionColumn();
	private final RepartitionColumn columnLibelle = new RepartitionColumn();
	private final RepartitionColumn columnCivilite = new RepartitionColumn();
	private final RepartitionColumn columnAdmis = new RepartitionColumn();
	/**
	 * Value columns are keyed and titled by canton; a canton appears here as soon as any row has
	 * been added for it.
	 */
	private final Map<String, RepartitionColumn> repartition = new TreeMap<>();
	/**
	 * Part columns exist only for cantons that received a non-zero part, so a canton can have a
	 * value column but no part column, and part cells can be missing for some rows.
	 */
	private final Map<String, RepartitionColumn> repartitionPart = new TreeMap<>();
	private final RepartitionColumn columnDatamodelKey = new RepartitionColumn();

	public RepartitionTable(DataResource dataResource) {
		columnCode.setTitle((SharedUtils.translate("title.col.recapitulation.repartition.code")));
		columnLibelle.setTitle(SharedUtils.translate("title.col.recapitulation.repartition.libelle"));
		columnCivilite.setTitle(SharedUtils.translate("title.col.recapitulation.repartition.civilite"));
		columnAdmis.setTitle(SharedUtils.translate("title.col.recapitulation.repartition.admis"));
		columnDatamodelKey.setTitle("Test");

	}

	public void addRow(
			final int rowIndex,
			final String code,
			final String libelle,
			final RepartitionCivilite civilite,
			final long admis,
			final String canton,
			final long value,
			final double valuePart,
			final String key) {

		columnCode.put(rowIndex, code);
		columnLibelle.put(rowIndex, libelle);
		columnCivilite.put(rowIndex, civilite);
		// Admis is stored as its decimal text, e.g. 1200 becomes "1200", while the canton value
		// and part are stored boxed as Long and Double.
		columnAdmis.put(rowIndex, String.valueOf(admis));
		columnDatamodelKey.put(rowIndex, key);

		final RepartitionColumn column;
		if (repartition.containsKey(canton)) {
			column = repartition.get(canton);
		} else {
			column = new RepartitionColumn();
			column.setTitle(canton);
			repartition.put(canton, column);
		}
		column.put(rowIndex, value);

		if (valuePart != 0) {
			final RepartitionColumn columnPart;
			if (repartitionPart.containsKey(canton)) {
				columnPart = repartitionPart.get(canton);
			} else {
				columnPart = new RepartitionColumn();
				columnPart.setTitle(canton);
				repartitionPart.put(canton, columnPart);
			}
			columnPart.put(rowIndex, valuePart);
		}

		// Records the index passed in the most recent call, not a count or a maximum: adding rows
		// 1, 3, 2 leaves 2. Reusing an index overwrites that row's cells.
		countRows = rowIndex;
	}

	public int getCountRows() {
		return countRows;
	}

	public RepartitionColumn getColumnCode() {
		return columnCode;
	}

	public RepartitionColumn getColumnLibelle() {
		return columnLibelle;
	}

	public RepartitionColumn getColumnCivilite() {
		return columnCivilite;
	}

	public RepartitionColumn getColumnAdmis() {
		return columnAdmis;
	}

	public Map<String, RepartitionColumn> getRepartition() {
		return repartition;
	}

	public Map<String, RepartitionColumn> getRepartitionPart() {
		return repartitionPart;
	}

	public RepartitionColumn getColumnDatamodelKey() {
		return columnDatamodelKey;
	}
}
