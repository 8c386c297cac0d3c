package ch.fendenix.tax.common.presentation.common.util;

import java.io.Serializable;

/**
 * an instance of this class maintains following informations of a particular table:
 *  - which column is used for sorting
 *  - which direction is used for sorting (asc or desc)
 * This information is stored for each Table -> HashMap Table/TableSort
 */
public class TableSort implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean asc;
	/**
	 * Defaults to 0 with the no-arg constructor; negative or out-of-range values are treated as no
	 * sorting by TableSortHelper.
	 */
	private int index;

	public TableSort() {
	}

	public TableSort(boolean asc, int index) {
		this.asc = asc;
		this.index = index;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
