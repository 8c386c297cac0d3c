/*
 * Holds one titled column of the repartition table as a sparse map from row index to cell value,
 * kept sorted by index so getRows yields rows in ascending order.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.table;

import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a column of the repartition table
 */
public class RepartitionColumn {

	private String title;
	private final Map<Integer, Object> rows = new TreeMap<>();

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void put(final int rowIndex, final Object value) {
		rows.put(rowIndex, value);
	}

	public Object get(final int rowIndex) {
		return rows.get(rowIndex);
	}

	public Map<Integer, Object> getRows() {
		return rows;
	}
}
