package ch.fendenix.tax.ge.pp.calculimpot;

/**
 * Holds one row per Geneva commune (index = code minus 6601) and one column per RUBRIK constant.
 */
public class GemeindeSteuerModel
{
	private static GemeindeSteuerModel gemeindeSteuerModel = null;
	private boolean steuerBerechnungCorrect = true;
	private boolean contribuableNormal = true;
	private long[][] values = null;
	private long veranlagungsgemeinde;
	public static int ANZAHL_RUBRIK = 26;
	public static int ANZAHL_GEMEINDE = 46;
	public static long GEMEINDE_CODE_PREFIX = 6600;
	public static long FIRST_GE_GEMEINDE_INDEX = 0;
	public static long LAST_GE_GEMEINDE_INDEX = 45;
	public static long FIRST_GE_GEMEINDE_CODE = 6601;
	public static long LAST_GE_GEMEINDE_CODE = 6645;
	public static int EINK_UNSELBST_MANN = 0;
	public static int EINK_UNSELBST_FRAU = 1;
	public static int EINK_SELBST_MANN = 2;
	public static int EINK_SELBST_FRAU = 3;
	public static int VERM_SELBST_MANN = 4;
	public static int VERM_SELBST_FRAU = 5;
	public static int EINK_LIEGENSCHAFT = 6;
	public static int VERM_LIEGENSCHAFT = 7;
	public static int EINK_ANDERE = 8;
	public static int VERM_ANDERE = 9;
	public static int ABZUEGE_EINK_SELBST_MANN = 10;
	public static int ABZUEGE_EINK_SELBST_FRAU = 11;
	public static int ABZUEGE_VERM_SELBST_MANN = 12;
	public static int ABZUEGE_VERM_SELBST_FRAU = 13;
	public static int ABZUEGE_LIEGENSCHAFT = 14;
	public static int ENTSPRECHEND_EINK_UNSELBST_MANN = 15;
	public static int ENTSPRECHEND_EINK_UNSELBST_FRAU = 16;
	public static int ENTSPRECHEND_EINK_UNSELBST = 17;
	public static int EINKOMMEN_MINUS_ABZUEGE = 18;
	public static int VERTEILUNG_NEGATIV_EINKOMMEN = 20;
	public static int EINKOMMEN_VOR_ANDERE_ABZUEGE = 22;
	public static int NETTO_EINKOMMEN = 24;
	public static int NETTO_VERMOEGEN = 25;

	public GemeindeSteuerModel()
	{
		// Codes 6601 to 6645 map to rows 0 to 44; row 45 is reachable only through the int
		// overloads.
		this.values = new long[ANZAHL_GEMEINDE][ANZAHL_RUBRIK];
	}

	/**
	 * Adds the newValue to the former value on the specified RUBRIK
	 * 
	 * @param aRubrik
	 *            the RUBRIK to be modified
	 * @param aValue
	 *            the value to add
	 */
	public void addItem(long gemeindeCode, int aRubrik, long aValue)
	{
		// Code 0 is ignored. Other codes outside 6601..6645 are booked on the Veranlagungsgemeinde
		// and mark the calculation as not correct.
		int gemeindeIndex = 0;
		long prefix = GEMEINDE_CODE_PREFIX; 
		if (gemeindeCode == 0)
		{
			return;
		}
		else if (isGemeindeInGenf(gemeindeCode))
		{
			// Example: code 6612 gives index 12, stored in row 11.
			gemeindeIndex = (int)(gemeindeCode - prefix);
			this.values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(true);
		}
		else
		{
			// Needs setveranlagungsgemeinde called beforehand with a code from 6601 to 6645,
			// otherwise the row index is out of range.
			gemeindeIndex = (int)(this.getveranlagungsgemeinde() - prefix);
			this.values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}
	
	/**
	 * Here the argument is a row index (0..45), not a commune code; other values go to the
	 * Veranlagungsgemeinde row.
	 */
	public void addItem(int gemeinde, int aRubrik, long aValue)
	{
		if (isGemeindeInGenf(gemeinde))
		{
			this.values[gemeinde][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(true);
		}
		else
		{
			int gemeindeIndex = 0;
			long prefix = GEMEINDE_CODE_PREFIX; 
			gemeindeIndex = (int)(this.getveranlagungsgemeinde() - prefix);
			this.values[gemeindeIndex - 1][aRubrik] += aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}
	
	public long[] getAllRubrikForOneGemeinde(int gemeinde)
	{
		long[] temp = new long[ANZAHL_RUBRIK];
		for (int i = 0; i < ANZAHL_RUBRIK; i++)
		{
			temp[i] = this.values[gemeinde][i];
		}
		return temp;
	}
	
	/**
	 * Returns the value of an RUBRIK
	 * 
	 * @param rubrik
	 *            the RUBRIK needed
	 * @return the corresponding value inside the RUBRIK-field
	 */
	public long getItem(int gemeinde, int rubrik)
	{
		return this.values[gemeinde][rubrik];
	}
	
	/**
	 * Returns the value of an RUBRIK
	 * 
	 * @param rubrik
	 *            the RUBRIK needed
	 * @return the corresponding value inside the RUBRIK-field
	 */
	public long getItem(long gemeindeCode, int rubrik)
	{
		int gemeindeIndex = 0;
		long prefix = GEMEINDE_CODE_PREFIX; 
		// Out-of-range codes, including 0, return 0 after printing the stack trace.
		gemeindeIndex = (int)(gemeindeCode - prefix);
		try
		{
			return this.values[gemeindeIndex - 1][rubrik];
		}
		catch(ArrayIndexOutOfBoundsException ex) 
		{
			ex.printStackTrace();			
			return 0;
		}
	}

	public long[] getOneRubrikForAllGemeinde(int rubrik)
	{
		long[] temp = new long[ANZAHL_GEMEINDE];
		for (int i = 0; i < ANZAHL_GEMEINDE; i++)
		{
			temp[i] = this.values[i][rubrik];
		}
		return temp;
	}
	public long getSummeEinerRubrik(int rubrik)
	{
		long summe = 0; 
		for (int i = 0; i < ANZAHL_GEMEINDE; i++)
		{
			summe += this.values[i][rubrik];
		}
		return summe;
	}
	/**
	 * Only positive commune amounts are summed; negative rows contribute nothing.
	 */
	public long getTotalEinkommenMinusAbzuege() 
	{
		long summe = 0; 
		for (int i = 0; i < ANZAHL_GEMEINDE; i++)
		{
			if (this.values[i][EINKOMMEN_MINUS_ABZUEGE] > 0)
			{
				summe += this.values[i][EINKOMMEN_MINUS_ABZUEGE];
			}
		}
		return summe;
	}
	
	/**
	 * Returns Veranlagungsgemeinde
	 * 
	 * @return the Veranlagungsgemeinde
	 */
	public long getveranlagungsgemeinde()
	{
		return this.veranlagungsgemeinde;
	}


	/**
	 * Initializes the model, all values are set to zero
	 */
	public void initialize()
	{
		// Goes through setItem, so the correct flag only stays or stays true; it is not reset
		// here.
		for (int i = 0; i < ANZAHL_GEMEINDE; i++)
		{
			for (int j = 0; j < ANZAHL_RUBRIK; j++)
			{
				this.setItem(i, j, 0);
			}
		}
	}

	public void initializeContribuableNormal(
													boolean newContribuableNormal)
	{
		this.contribuableNormal = newContribuableNormal;
	}

	public void initializeSteuerBerechnungCorrect(
													boolean newSteuerBerechnungCorrect)
	{
		this.steuerBerechnungCorrect = newSteuerBerechnungCorrect;
	}

	/**
	 * to know if the contribuable involved is a "Contribuable Normal" (i.e. not
	 * "taxe conomique, travailleur saisonnier, frontalier" or else than GE)
	 * 
	 * @return Is it a "Contribuable Normal"?
	 */
	public boolean isContribuableNormal()
	{
		return contribuableNormal;
	}
	
	/**
	 * Returns, if the gemeinde code is between FIRST_GE_GEMEINDE_CODE (inclusive) and LAST_GE_GEMEINDE_CODE (inclusive)
	 */
	public boolean isGemeindeInGenf(long gemeindeCode)
	{
		if ((gemeindeCode >= FIRST_GE_GEMEINDE_CODE) && (gemeindeCode <= LAST_GE_GEMEINDE_CODE))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns, if the index of the gemeinde is between 0 (inclusive) and 45 (inclusive)
	 */
	public boolean isGemeindeInGenf(int gemeindeIndex)
	{
		// Compares an int against long constants; the bounds are 0 and 45.
		if ((gemeindeIndex >= FIRST_GE_GEMEINDE_INDEX) && (gemeindeIndex <= LAST_GE_GEMEINDE_INDEX))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * to know if the calculation is "correct" according to OR (Ordinance de
	 * calcul) (i.e. the involved contribuable doesnt have income or
	 * patrimoine/fortune/liegenchaften in taxe conomique, or as frontalier, or
	 * travailleur saisonnier; or in a Gemeinde outside GE)
	 * 
	 * @return Is Calculation "corregt" according to Ordinance de calcul?
	 */
	public boolean isSteuerBerechnungCorrect()
	{
		return steuerBerechnungCorrect;
	}
	public void modifyContribuableNormal(
											boolean newContribuableNormal)
	{
		// AND-combined: once false it stays false until initializeContribuableNormal is called.
		contribuableNormal = contribuableNormal & newContribuableNormal;
	}

	public void modifySteuerBerechnungCorrect(
												boolean newSteuerBerechnungCorrect)
	{
		// AND-combined: once false it stays false until initializeSteuerBerechnungCorrect is
		// called.
		steuerBerechnungCorrect = steuerBerechnungCorrect
									& newSteuerBerechnungCorrect;
	}

	/**
	 * Sets the RUBRIK to the value received as aValue
	 * 
	 * @param aRubrik
	 *            the RUBRIK to be modified
	 * @param aValue
	 *            the new value to be set
	 */
	public void setItem(int gemeinde, int aRubrik, long aValue)
	{
		if (isGemeindeInGenf(gemeinde))
		{
			this.values[gemeinde][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(true);
		}
		else
		{
			int gemeindeIndex = 0;
			long prefix = GEMEINDE_CODE_PREFIX; 
			gemeindeIndex = (int)(this.getveranlagungsgemeinde() - prefix);
			this.values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}

	/**
	 * Same routing as addItem(long, ...) but replaces the value instead of adding.
	 */
	public void setItem(long gemeindeCode, int aRubrik, long aValue)
	{
		int gemeindeIndex = 0;
		long prefix = GEMEINDE_CODE_PREFIX; 
		if (gemeindeCode == 0)
		{
			return;
		}
		else if (isGemeindeInGenf(gemeindeCode))
		{
			gemeindeIndex = (int)(gemeindeCode - prefix);
			this.values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(true);
		}
		else
		{
			gemeindeIndex = (int)(this.getveranlagungsgemeinde() - prefix);
			this.values[gemeindeIndex - 1][aRubrik] = aValue;
			modifySteuerBerechnungCorrect(false);
		}
	}
	
	/**
	 * Set Veranlagungsgemeinde
	 * 
	 * @param aGemeindeCode the code of the Veranlagungsgemeinde
	 */
	public void setveranlagungsgemeinde(long aGemeindeCode)
	{
		this.veranlagungsgemeinde = aGemeindeCode;
	}

	/**
	 * Singleton-method
	 * 
	 * @return GemeindeSteuerModel -Object
	 */
	public static GemeindeSteuerModel singleton()
	{
		// Lazy creation without synchronisation.
		if (gemeindeSteuerModel == null)
		{
			gemeindeSteuerModel = new GemeindeSteuerModel();
		}

		return gemeindeSteuerModel;
	}
}
