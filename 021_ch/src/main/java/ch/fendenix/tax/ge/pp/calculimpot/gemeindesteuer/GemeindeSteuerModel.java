/*
 * Accumulates tax amounts in a grid of 46 commune rows by 26 heading columns, filled during a tax
 * calculation through one shared singleton. Callers address a row either by commune code (a long
 * from 6601 to 6645) or directly by row index (an int from 0 to 45). Amounts for a commune outside
 * Geneva go to the assessment commune's row, so setveranlagungsgemeinde must be set to a Geneva
 * code before such writes. Each write also feeds a flag that records whether any amount went to a
 * non-Geneva commune. The summing methods then read totals per heading.
 */
package ch.fendenix.tax.ge.pp.calculimpot.gemeindesteuer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counter: 0 - Einkommen unselbst. Mann 1 - Einkommen unselbst. Frau 2 - Einkommen selbst. Mann 3 - Einkommen selbst. Frau 4 - Vermögen 5 - Vermögen 6 - Einkommen Liegenschaft 7 - Vermögen
 * Liegenschaft 8 - Einkommen andere 9 - Vermögen andere 10 - Abzüge Einkommen 11 - Abzüge Einkommen 12 - Abzüge Vermögen 13 - Abzüge Vermögen 14 - Abzüge Einkommen Liegenschaft 15 -
 * entsprechend Einkommen unselbst. Mann 16 - entsprechend Einkommen unselbst. Frau 17 - entsprechend Einkommen unselbst. total 18 - Einkommen - Abzüge 19 - Einkommen - Abzüge 20 -
 * Einkommensverteilung 21 - Einkommensverteilung 22 - Einkommen nach Verteilung 23 - Einkommen nach Verteilung 24 - Nettoeinkommen 25 - Nettovermögen
 */
public final class GemeindeSteuerModel {
	private static final Logger LOG = LoggerFactory.getLogger(GemeindeSteuerModel.class);

	private static GemeindeSteuerModel gemeindeSteuerModel = null;
	/**
	 * AND-latched by modifySteuerBerechnungCorrect: once a non-Geneva write sets it false, it
	 * stays false until initializeSteuerBerechnungCorrect resets it.
	 */
	private boolean steuerBerechnungCorrect = true;
	private boolean contribuableNormal = true;
	/**
	 * Indexed as [commune row][heading]. A commune code maps to row code - 6601.
	 */
	private long[][] values = null;
	private long veranlagungsgemeinde;

	private static final int ANZAHL_RUBRIK = 26;
	protected static final int ANZAHL_GEMEINDE = 46;
	private static final long GEMEINDE_CODE_PREFIX = 6600;
	private static final long FIRST_GE_GEMEINDE_INDEX = 0;
	private static final long LAST_GE_GEMEINDE_INDEX = ANZAHL_GEMEINDE - 1;

	/**
	 * Evaluates to 6601, and LAST_GE_GEMEINDE_CODE to 6645. Code 6601 maps to row 0 and 6645 to
	 * row 44. Row 45 can only be reached with an int index.
	 */
	private static final long FIRST_GE_GEMEINDE_CODE = GEMEINDE_CODE_PREFIX + FIRST_GE_GEMEINDE_INDEX + 1;
	private static final long LAST_GE_GEMEINDE_CODE = GEMEINDE_CODE_PREFIX + LAST_GE_GEMEINDE_INDEX;

	protected static final int EINK_UNSELBST_MANN = 0;
	protected static final int EINK_UNSELBST_FRAU = 1;
	protected static final int EINK_SELBST_MANN = 2;
	protected static final int EINK_SELBST_FRAU = 3;
	protected static final int VERM_SELBST_MANN = 4;
	protected static final int VERM_SELBST_FRAU = 5;
	protected static final int EINK_LIEGENSCHAFT = 6;
	protected static final int VERM_LIEGENSCHAFT = 7;
	protected static final int EINK_ANDERE = 8;
	protected static final int VERM_ANDERE = 9;
	protected static final int ABZUEGE_EINK_SELBST_MANN = 10;
	protected static final int ABZUEGE_EINK_SELBST_FRAU = 11;
	protected static final int ABZUEGE_VERM_SELBST_MANN = 12;
	protected static final int ABZUEGE_VERM_SELBST_FRAU = 13;
	protected static final int ABZUEGE_LIEGENSCHAFT = 14;
	protected static final int ENTSPRECHEND_EINK_UNSELBST_MANN = 15;
	protected static final int ENTSPRECHEND_EINK_UNSELBST_FRAU = 16;
	protected static final int ENTSPRECHEND_EINK_UNSELBST = 17;
	protected static final int EINKOMMEN_MINUS_ABZUEGE = 18;
	protected static final int VERTEILUNG_NEGATIV_EINKOMMEN = 20;
	protected static final int EINKOMMEN_VOR_ANDERE_ABZUEGE = 22;
	protected static final int NETTO_EINKOMMEN = 24;
	protected static final int NETTO_VERMOEGEN = 25;

	/**
	 * Constructor. Create a calculation area
	 */
	private GemeindeSteuerModel() {
		// Java sets every cell to 0 here.
		values = new long[ANZAHL_GEMEINDE][ANZAHL_RUBRIK];
	}

	/**
	 * Adds a value for a commune code; codes outside Geneva are booked on the assessment commune.
	 */
	public void addItem(final long gemeindeCode, final int aRubrik, final long aValue) {
		// Code 0 means no commune, and the amount is dropped without touching the flag.
		if(0 == gemeindeCode) {
			return;
		}
		int gemeindeIndex;

		if(isGemeindeInGenf(gemeindeCode)) {
			// Code 6612 gives index 12, so the amount goes to row 11.
			gemeindeIndex = (int) (gemeindeCode - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(true);
		} else {
			// The stored assessment code must itself be between 6601 and 6645, or this index falls
			// outside the array.
			gemeindeIndex = (int) (getveranlagungsgemeinde() - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}

	/**
	 * Takes a row index, not a code. An int argument such as 6612 resolves to this overload and is
	 * booked on the assessment commune, so codes must be passed as long, for example 6612L.
	 */
	public void addItem(final int gemeinde, final int aRubrik, final long aValue) {
		if(isGemeindeInGenf(gemeinde)) {
			values[gemeinde][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(true);
		} else {
			final int gemeindeIndex = (int) (getveranlagungsgemeinde() - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}

	public long[] getAllRubrikForOneGemeinde(final int gemeinde) {
		final long[] temp = new long[ANZAHL_RUBRIK];
		// Returns a copy, so changing the result leaves the grid untouched.
		System.arraycopy(values[gemeinde], 0, temp, 0, ANZAHL_RUBRIK);
		return temp;
	}

	public long getItem(final int gemeinde, final int rubrik) {
		return values[gemeinde][rubrik];
	}

	public long getItem(final long gemeindeCode, final int rubrik) {
		final int gemeindeIndex = (int) (gemeindeCode - GEMEINDE_CODE_PREFIX);
		try {
			// Codes below 6601 or above 6646 land outside the array. The error is logged and 0 is
			// returned, so 6600 gives 0. Because there are 46 rows, code 6646 reads row 45.
			return values[gemeindeIndex - 1][rubrik];

		} catch(final ArrayIndexOutOfBoundsException e) {
			LOG.error("Error getting code commune prefix (6600): ", e);
			return 0L;
		}
	}

	public long[] getOneRubrikForAllGemeinde(final int rubrik) {
		final long[] temp = new long[ANZAHL_GEMEINDE];
		for(int i = 0; i < ANZAHL_GEMEINDE; ++i) {
			// Collects one heading across all rows into a new array. Writes to it do not reach the
			// grid.
			temp[i] = values[i][rubrik];
		}
		return temp;
	}

	public long getSummeEinerRubrik(final int rubrik) {
		long summe = 0;
		for(int i = 0; i < ANZAHL_GEMEINDE; i++) {
			// Includes row 45 and negative values, unlike getTotalEinkommenMinusAbzuege.
			summe += values[i][rubrik];
		}
		return summe;
	}

	/**
	 * Sums only the positive income-minus-deductions values.
	 */
	public long getTotalEinkommenMinusAbzuege() {
		long summe = 0;
		for(int i = 0; i < ANZAHL_GEMEINDE; ++i) {
			// Negative rows are skipped, so rows holding 100 and -40 sum to 100.
			if(values[i][EINKOMMEN_MINUS_ABZUEGE] > 0) {
				summe += values[i][EINKOMMEN_MINUS_ABZUEGE];
			}
		}
		return summe;
	}

	public long getveranlagungsgemeinde() {
		return veranlagungsgemeinde;
	}

	/**
	 * Only clears amounts. Writing zeros through setItem with in-range indexes leaves both flags
	 * as they were, so they need their own initialize calls.
	 */
	public void initialize() {
		for(int i = 0; i < ANZAHL_GEMEINDE; i++) {
			for(int j = 0; j < ANZAHL_RUBRIK; j++) {
				setItem(i, j, 0);
			}
		}
	}

	public void initializeContribuableNormal(final boolean newContribuableNormal) {
		// Replaces the flag, whereas modifyContribuableNormal can only clear it.
		contribuableNormal = newContribuableNormal;
	}

	public void initializeSteuerBerechnungCorrect(final boolean newSteuerBerechnungCorrect) {
		steuerBerechnungCorrect = newSteuerBerechnungCorrect;
	}

	public boolean isContribuableNormal() {
		return contribuableNormal;
	}

	public boolean isGemeindeInGenf(final long gemeindeCode) {
		return gemeindeCode >= FIRST_GE_GEMEINDE_CODE && gemeindeCode <= LAST_GE_GEMEINDE_CODE;
	}

	public boolean isGemeindeInGenf(final int gemeindeIndex) {
		return gemeindeIndex >= FIRST_GE_GEMEINDE_INDEX && gemeindeIndex <= LAST_GE_GEMEINDE_INDEX;
	}

	public boolean isSteuerBerechnungCorrect() {
		return steuerBerechnungCorrect;
	}

	public void modifyContribuableNormal(final boolean newContribuableNormal) {
		// Logical AND: passing true never restores a flag that is already false.
		contribuableNormal &= newContribuableNormal;
	}

	public void modifySteuerBerechnungCorrect(final boolean newSteuerBerechnungCorrect) {
		steuerBerechnungCorrect &= newSteuerBerechnungCorrect;
	}

	public void setItem(final int gemeinde, final int aRubrik, final long aValue) {
		// An index outside 0 to 45 does not fail here. The value overwrites the assessment
		// commune's cell and clears the correctness flag.
		if(isGemeindeInGenf(gemeinde)) {
			values[gemeinde][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(true);
		} else {
			final int gemeindeIndex = (int) (getveranlagungsgemeinde() - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}

	public void setItem(final long gemeindeCode, final int aRubrik, final long aValue) {
		// Same routing as the long addItem, but the cell is overwritten instead of added to.
		if(0 == gemeindeCode) {
			return;
		}
		int gemeindeIndex;

		if(isGemeindeInGenf(gemeindeCode)) {
			gemeindeIndex = (int) (gemeindeCode - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(true);
		} else {
			gemeindeIndex = (int) (getveranlagungsgemeinde() - GEMEINDE_CODE_PREFIX);
			values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}

	public void setveranlagungsgemeinde(final long aGemeindeCode) {
		veranlagungsgemeinde = aGemeindeCode;
	}

	/**
	 * Method to access singelton.
	 */
	public static GemeindeSteuerModel singleton() {
		// Created lazily and shared by all callers. Its grid keeps earlier amounts until
		// initialize is called.
		if(gemeindeSteuerModel == null) {
			gemeindeSteuerModel = new GemeindeSteuerModel();
		}
		return gemeindeSteuerModel;
	}
}
