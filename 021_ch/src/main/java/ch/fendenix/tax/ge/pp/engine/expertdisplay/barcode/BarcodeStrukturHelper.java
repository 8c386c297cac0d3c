/*
 * Emits the begin and end table and row markers that go around barcode elements, one getStruktur
 * call per element, by comparing each element's cell sequence number with the previous element's.
 * The two flags and the stored previous element carry state between calls. A marker is written
 * only when its flag changes, so a repeated open or close adds nothing. getStrukturcleanup closes
 * what is still open and forgets the previous element.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

public class BarcodeStrukturHelper {

	private BarcodeElement oldElement = null;
	private boolean tableRowOpen = false;
	private boolean tableOpen = false;
	private static final int DEFAULT_ZELLEN_NR = 1;

	/**
	 * A changed number ends the current row, and a lower number also ends the table; any number
	 * other than 1 then makes sure a table and a row are open. For the numbers 1, 2, 3, 2 the
	 * outputs are: nothing; table start and row start; row end and row start; row end, table end,
	 * table start and row start.
	 */
	protected String getStruktur(BarcodeElement element) {
		StringBuffer buffer = new StringBuffer();
		int newZellenLaufNummer = element.getZellenLaufNummer().intValue();
		if (oldElement != null) {
			if (newZellenLaufNummer != oldElement.getZellenLaufNummer().intValue()) {
				closeRow(buffer);
				if (newZellenLaufNummer < oldElement.getZellenLaufNummer().intValue()) {
					closeTable(buffer);
				}
				if (newZellenLaufNummer != DEFAULT_ZELLEN_NR) {
					openTable(buffer);
					openRow(buffer);
				}
			} else {
				if (newZellenLaufNummer != DEFAULT_ZELLEN_NR) {
					openTable(buffer);
					openRow(buffer);
				}
			}
		} else {
			if (newZellenLaufNummer != DEFAULT_ZELLEN_NR) {
				openTable(buffer);
				openRow(buffer);
			}
		}
		oldElement = element;
		return buffer.toString();
	}

	private void openRow(StringBuffer buffer) {
		if (!tableRowOpen) {
			buffer.append(printStartTableRow());
			tableRowOpen = true;
		}
	}

	private void openTable(StringBuffer buffer) {
		if (!tableOpen) {
			buffer.append(printStartTable());
			tableOpen = true;
		}
	}

	private void closeTable(StringBuffer buffer) {
		if (tableOpen) {
			buffer.append(printEndTable());
			tableOpen = false;
		}
	}

	private void closeRow(StringBuffer buffer) {
		if (tableRowOpen) {
			buffer.append(printEndTableRow());
			tableRowOpen = false;
		}
	}

	protected String getStrukturcleanup() {
		StringBuffer buffer = new StringBuffer();
		closeRow(buffer);
		closeTable(buffer);
		oldElement = null;
		return buffer.toString();
	}

	/**
	 * Unlike getStrukturcleanup, this keeps oldElement, so the next getStruktur call still
	 * compares against the last element.
	 */
	protected String getCleanupTable() {
		StringBuffer buffer = new StringBuffer();
		closeRow(buffer);
		closeTable(buffer);
		return buffer.toString();
	}

	/**
	 * Each marker is its code followed by CRLF.
	 */
	private Object printEndTable() {
		StringBuffer buf = new StringBuffer(10);
		buf.append(BarcodeCodes.END_TABLE);
		buf.append(BarcodeCodes.CRLF);
		return buf;
	}

	private Object printEndTableRow() {
		StringBuffer buf = new StringBuffer(10);
		buf.append(BarcodeCodes.END_TABLE_ROW);
		buf.append(BarcodeCodes.CRLF);
		return buf;
	}

	private Object printStartTable() {
		StringBuffer buf = new StringBuffer(10);
		buf.append(BarcodeCodes.BEGIN_TABLE);
		buf.append(BarcodeCodes.CRLF);
		return buf;
	}

	private Object printStartTableRow() {
		StringBuffer buf = new StringBuffer(10);
		buf.append(BarcodeCodes.BEGIN_TABLE_ROW);
		buf.append(BarcodeCodes.CRLF);
		return buf;
	}

}
