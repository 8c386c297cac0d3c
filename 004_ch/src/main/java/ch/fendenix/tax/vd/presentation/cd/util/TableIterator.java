package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.engine.util.EngineUtil;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A data model iterator on a table, returned by {@link DataModelUtil#getTableIterator(String)}.
 */
public class TableIterator {

	/**
	 * An empty iterator.
	 */
	private static final Iterator<String> EMPTY_ITERATOR = new Iterator<String>() {

		// Read-only empty iterator shared by EMPTY.
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public String next() {
			throw new NoSuchElementException("Iterator is empty");
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Iterator is read-only");
		}
	};
	/**
	 * For empty tables. See {@link DataModelUtil#getTableIterator(String)}.
	 */
	static final TableIterator EMPTY = new TableIterator("", EMPTY_ITERATOR, 0);

	/**
	 * The DMK of the table over which we are iterating.
	 */
	private final String tableDmk;
	/**
	 * The wrapped iterator.
	 */
	private final Iterator<String> wrappedItr;
	/**
	 * The number of elements in the table.
	 */
	private final int size;

	/**
	 * The data model key of the current element.
	 */
	private String entryDmk = null;

	/**
	 * Size is passed in separately since the wrapped iterator cannot report how many rows it
	 * holds.
	 */
	TableIterator(String tableDmk, Iterator<String> wrappedItr, int size) {
		assert tableDmk != null && wrappedItr != null && size >= 0;

		this.tableDmk = tableDmk;
		this.wrappedItr = wrappedItr;
		this.size = size;
	}

	public boolean hasNext() {
		return wrappedItr.hasNext();
	}

	/**
	 * Unlike Iterator.next, this returns false at the end instead of throwing, and then keeps the
	 * last entry key.
	 */
	public boolean next() {
		if (wrappedItr.hasNext()) {
			// For table "T" and index "3" the current entry key becomes "T.3".
			entryDmk = tableDmk + "." + wrappedItr.next();
			return true;
		}
		return false;
	}

	/**
	 * Needs next to have succeeded at least once; otherwise there is no current row to merge with.
	 */
	public String merge(String lmk) {
		if (lmk == null) {
			throw new NullPointerException("Logic model item key cannot be null");
		}

		if (entryDmk == null) {
			throw new IllegalStateException("Call 'next' first");
		}

		return EngineUtil.mergeModelKey(lmk, entryDmk);
	}

	public String append(String dmkSuffix) {
		if (dmkSuffix == null) {
			throw new NullPointerException("Data model key suffix cannot be null");
		}

		if (entryDmk == null) {
			throw new IllegalStateException("Call 'next' first");
		}

		// For entry "T.3" and suffix "Nom" this returns "T.3.Nom".
		return entryDmk + "." + dmkSuffix;
	}

	public int getSize() {
		return size;
	}
}
