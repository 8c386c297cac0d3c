/*
 * Checks whether a taxpayer number agrees with a number rebuilt from a family name, a birth date
 * and a sex, as a stack-driven calculation item. evaluate pops the three inputs and builds the
 * expected digits twice, once as a man and once as a woman. It pushes true if either matches the
 * first eight characters of the number after dots and dashes are removed. The expected digits join
 * three groups: a name code from the rank of the normalized name in a sorted prefix table, the
 * last two digits of the birth year, and a code built from month, day and sex. Any
 * IllegalArgumentException raised by a bad name or date makes it push false.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.text.Collator;
import java.util.Date;

/**
 * Holds no instance state: all tables and constants are static, so one instance can be evaluated
 * repeatedly.
 */
public class CFIsNoContribuableCorrect implements CalcItem {


	/**
	 * le mode AVS
	 */
	private static final boolean MODE_AVS = true;

	/**
	 * Le message d'erreur pour le sexe
	 */
	private static final String ERR_SEXE = "Le sexe est incorrect";

	/**
	 * Le message d'erreur pour la date de naissance
	 */
	private static final String ERR_DATENAISS = "La date de naissance est incoh\u00e9rente";

	/**
	 * Le message d'erreur pour le nom de famille
	 */
	private static final String ERR_NOM = "Le nom de famille n'est pas correct";

	/**
	 * Correspondance Nom => code
	 */
	private static final String[] CORRESPONDANCE_NOM_CODE = { "A", "ABI", "ABL", "AC", "AF", "AG", "AL", "ALD", "ALL",
			"ALM", "AM", "AMD", "AMM", "AMO", "AMS", "AN", "ANDO", "ANE", "ANN", "AO", "AR", "ARNO", "ARO", "AS", "AU",
			"B", "BACH", "BACHM", "BAD", "BAG", "BAL", "BALL", "BALM", "BALS", "BAM", "BAN", "BAR", "BARC", "BARM",
			"BART", "BAS", "BAT", "BAU", "BAUE", "BAUM", "BAUMB", "BAUMG", "BAUN", "BAV", "BAY", "BE", "BED", "BEF",
			"BEL", "BEN", "BER", "BERG", "BERH", "BERN", "BERNE", "BERO", "BERT", "BES", "BEU", "BF", "BI", "BIE", "BIER",
			"BIF", "BIL", "BIN", "BIO", "BIS", "BISE", "BIT", "BL", "BLAS", "BLAT", "BLE", "BLU", "BO", "BOD", "BOF",
			"BOH", "BOI", "BOL", "BOLL", "BOLLI", "BOLM", "BOM", "BON", "BOO", "BOR", "BORG", "BORN", "BOS", "BOSS",
			"BOSSH", "BOT", "BOV", "BR", "BRAG", "BRAN", "BRAP", "BRAU", "BRE", "BREG", "BREL", "BRES", "BRI", "BRO",
			"BROF", "BRON", "BRONN", "BROO", "BRU", "BRUD", "BRUG", "BRUH", "BRUL", "BRUN", "BRUND", "BRUNN", "BRUNO",
			"BRUO", "BU", "BUCH", "BUCHI", "BUCHO", "BUCI", "BUD", "BUH", "BUHLM", "BUHM", "BUI", "BUR", "BURG",
			"BURGI", "BURH", "BURK", "BURKH", "BURKI", "BURL", "BURR", "BURS", "BUS", "BUSS", "BUT", "BUTT", "BY", "C",
			"CAI", "CAM", "CAN", "CAR", "CAS", "CAST", "CAT", "CAV", "CE", "CH", "CHAR", "CHE", "CHI", "CHR", "CI", "CL",
			"CO", "COM", "COR", "CORN", "COS", "CR", "CRI", "CU", "D", "DAM", "DAS", "DE", "DEG", "DEL", "DEM", "DEP",
			"DES", "DET", "DI", "DIE", "DIG", "DO", "DOR", "DR", "DU", "DUB", "DUC", "DUD", "DUM", "DUP", "DUR", "DUS",
			"DUV", "E", "EBI", "EC", "EG", "EGGEN", "EGGER", "EGGF", "EGH", "EH", "EHRE", "EI", "EICHF", "EID", "EIN",
			"EK", "EM", "EN", "ENG", "ENI", "EO", "ER", "ERN", "ES", "ET", "EU", "F", "FAH", "FAI", "FAN", "FAR", "FAS",
			"FASS", "FAT", "FAV", "FAW", "FE", "FEL", "FELI", "FEM", "FET", "FI", "FIN", "FISCH", "FISD", "FIT", "FL",
			"FLE", "FLI", "FLU", "FLUD", "FO", "FON", "FOR", "FORR", "FOS", "FR", "FRAN", "FRAP", "FRE", "FREI", "FREK",
			"FREY", "FRI", "FRIE", "FRIF", "FRIS", "FRIT", "FRO", "FROI", "FRU", "FU", "FUD", "FUI", "FUR", "FUS", "G",
			"GAF", "GAL", "GAM", "GAN", "GAP", "GAS", "GASS", "GAT", "GAV", "GE", "GEH", "GEI", "GEL", "GEO", "GER",
			"GERD", "GES", "GF", "GI", "GIG", "GIL", "GIM", "GIR", "GIS", "GL", "GLE", "GM", "GO", "GOM", "GR", "GRAF",
			"GRAG", "GRE", "GRES", "GRI", "GRIM", "GRO", "GROS", "GROT", "GRU", "GRUP", "GS", "GU", "GUD", "GUG", "GUI",
			"GUN", "GUT", "GW", "H", "HAB", "HABI", "HAC", "HAD", "HAF", "HAFL", "HAFN", "HAG", "HAH", "HAL", "HALL",
			"HAM", "HAN", "HANN", "HAO", "HAR", "HART", "HAS", "HAT", "HAU", "HAUS", "HAUSF", "HAUT", "HAV", "HE", "HEE",
			"HEG", "HEI", "HEIN", "HEL", "HELF", "HELL", "HEM", "HEN", "HENG", "HENO", "HEO", "HER", "HERM", "HERR",
			"HERS", "HERZ", "HES", "HET", "HI", "HIM", "HIR", "HIRT", "HIS", "HO", "HOF", "HOFF", "HOFM", "HOFN", "HOG",
			"HOL", "HOM", "HOR", "HOT", "HU", "HUBF", "HUC", "HUG", "HUGI", "HUH", "HUN", "HUNI", "HUNZ", "HUO", "HUR",
			"HURN", "HUS", "HUT", "HUW", "I", "IM", "IN", "IS", "IT", "J", "JAD", "JAH", "JAN", "JAR", "JE", "JEC",
			"JEH", "JEN", "JEP", "JO", "JOL", "JOR", "JOS", "JOT", "JU", "JUF", "JUN", "JUNK", "JUO", "K", "KAH", "KAL",
			"KAM", "KAN", "KAR", "KAS", "KASP", "KAT", "KAU", "KE", "KEL", "KEM", "KES", "KET", "KI", "KIF", "KIM", "KIR",
			"KIS", "KL", "KLE", "KLI", "KN", "KNO", "KO", "KOC", "KOD", "KOH", "KOL", "KOLL", "KOM", "KOP", "KOR", "KOT",
			"KR", "KRAP", "KRE", "KRI", "KRU", "KU", "KUC", "KUH", "KUI", "KUN", "KUNZ", "KUNZI", "KUO", "KUR", "KUS",
			"L", "LAF", "LAN", "LANG", "LANH", "LAO", "LAT", "LAU", "LAUD", "LAV", "LE", "LED", "LEE", "LEH", "LEHN",
			"LEI", "LEIP", "LEK", "LEO", "LER", "LEU", "LEUE", "LEUF", "LEUT", "LEV", "LI", "LIE", "LIEC", "LIED", "LIF",
			"LIN", "LIND", "LINE", "LIO", "LIS", "LO", "LOF", "LOO", "LOR", "LOT", "LU", "LUD", "LUG", "LUI", "LUS",
			"LUT", "LUTH", "LUTI", "LUU", "LY", "M", "MAD", "MAG", "MAI", "MAK", "MAR", "MARG", "MART", "MARTIN", "MARU",
			"MAS", "MAT", "MATT", "MAU", "MAY", "ME", "MEIER", "MEIF", "MEK", "MER", "MES", "MET", "MEY", "MEYER",
			"MEYF", "MI", "MIC", "MID", "MIN", "MIR", "MO", "MOI", "MON", "MONN", "MONO", "MOO", "MOR", "MORE", "MORG",
			"MOS", "MOSE", "MOSI", "MOT", "MU", "MUH", "MUL", "MULL", "MUM", "MUR", "MUS", "N", "NAG", "NE", "NEG", "NEU",
			"NI", "NIE", "NIEDERG", "NIEF", "NIF", "NO", "NOT", "NU", "NY", "NYF", "O", "OBI", "OC", "OD", "OF", "OK",
			"OP", "OS", "OT", "OU", "P", "PAG", "PAN", "PAR", "PAT", "PE", "PEL", "PER", "PERRI", "PERS", "PES", "PET",
			"PEU", "PF", "PFI", "PH", "PI", "PIG", "PIR", "PL", "PO", "POR", "PR", "PU", "Q", "R", "RAM", "RAN", "RAS",
			"RAU", "RE", "REC", "REI", "REIN", "REK", "REN", "RENI", "REO", "REY", "RH", "RI", "RIC", "RID", "RIE",
			"RIEG", "RIF", "RIN", "RIO", "RIT", "RIV", "RO", "ROC", "ROD", "ROH", "ROHR", "ROI", "ROM", "ROO", "ROS",
			"ROSS", "ROT", "ROTH", "ROTHA", "ROTI", "ROU", "RU", "RUC", "RUD", "RUF", "RUG", "RUH", "RUP", "RUS", "RUT",
			"RY", "S", "SAL", "SAM", "SAR", "SAV", "SB", "SCH", "SCHAD", "SCHAF", "SCHAL", "SCHAR", "SCHARB", "SCHARL",
			"SCHAS", "SCHAU", "SCHAV", "SCHE", "SCHEL", "SCHEN", "SCHER", "SCHEU", "SCHI", "SCHIL", "SCHL", "SCHLE",
			"SCHLU", "SCHM", "SCHMID", "SCHMIDA", "SCHMIE", "SCHMO", "SCHN", "SCHNEI", "SCHNEK", "SCHNI", "SCHNY",
			"SCHO", "SCHON", "SCHOO", "SCHOR", "SCHR", "SCHU", "SCHUL", "SCHUM", "SCHUR", "SCHUS", "SCHW", "SCHWAB",
			"SCHWAC", "SCHWAR", "SCHWARZ", "SCHWE", "SCHWEI", "SCHWEIZ", "SCHWEK", "SCHWI", "SE", "SEI", "SEN", "SEO",
			"SF", "SI", "SIEG", "SIF", "SIM", "SK", "SO", "SOM", "SP", "SPI", "SPO", "SQ", "ST", "STAH", "STAL", "STAM",
			"STAU", "STE", "STEF", "STEI", "STEIN", "STEK", "STI", "STO", "STOD", "STOL", "STOO", "STR", "STRAU", "STRE",
			"STRI", "STRU", "STU", "STUC", "STUD", "STUF", "STUS", "SU", "SUT", "SV", "T", "TAN", "TAO", "TE", "TER",
			"TH", "THE", "THO", "THON", "THR", "TI", "TIR", "TO", "TOG", "TOR", "TR", "TRE", "TRI", "TRO", "TRU", "TS",
			"TSCHA", "TSCHE", "TSCHU", "TU", "U", "UF", "UL", "UM", "UR", "V", "VAL", "VAM", "VAR", "VAU", "VE", "VET",
			"VI", "VIL", "VIO", "VO", "VOG", "VOGT", "VOH", "VOL", "VON", "VONG", "VONO", "VOO", "VU", "W", "WAG", "WAH",
			"WAL", "WALD", "WALE", "WALL", "WALT", "WAM", "WAP", "WAS", "WAT", "WE", "WEC", "WEH", "WEI", "WEIF", "WEIS",
			"WEIT", "WEK", "WEN", "WER", "WERN", "WES", "WEU", "WI", "WID", "WIE", "WIEL", "WIF", "WIL", "WILE", "WIM",
			"WIP", "WIR", "WIS", "WIT", "WITT", "WO", "WOL", "WU", "WUI", "WUN", "WUR", "WUT", "WY", "WYM", "WYS", "WYSS",
			"WYT", "X", "Z", "ZAM", "ZAU", "ZB", "ZE", "ZEH", "ZEI", "ZEM", "ZF", "ZI", "ZIM", "ZIN", "ZK", "ZO", "ZU",
			"ZUC", "ZUL", "ZUM", "ZUN", "ZUR", "ZUS", "ZW", "ZWE", "ZY" };

	/**
	 * les voyelles
	 */
	private static final String VOYELLES = "AEIOUY";

	/**
	 * Correspondance caracteres accentues
	 */
	private static final String CAR_ACCENTUES = "\u00E1\u00E0\u00E2\u00E4\u00E3\u00E9\u00E8\u00EA\u00EB\u00ED\u00EC\u00EE\u00EF\u00F3\u00F2\u00F4\u00F6\u00F5\u00FA\u00F9\u00FB\u00FC\u00FD\u00FF\u00F1\u00E7"
			.toUpperCase();

	/**
	 * Correspondance caracteres de remplacement
	 */

	private static final String CAR_REMPLACEMENT = "aaaaaeeeeiiiiooooouuuuyync".toUpperCase();

	/**
	 * Le sexe masculin
	 */
	private static final int SEXE_MASCULIN = 1;

	/**
	 * Le sexe feminin
	 */
	private static final int SEXE_FEMININ = 2;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Recuperation des parametres
		Object noContribuableObj = stack.pop();
		// The stack is popped number first, then name, then birth date, so the caller has pushed
		// them in the reverse order.
		Object nomObj = stack.pop();
		Object dateNaissanceObj = stack.pop();

		// conversion
		String noContribuable = "";
		// Inputs of any other type leave these as empty strings. An empty name later raises
		// ERR_NOM, and an empty date fails inside the year group, so both end as false.
		String nom = "";
		String dateNaissance = "";
		if (noContribuableObj instanceof String) {
			noContribuable = noContribuableObj.toString();
		}
		if (nomObj instanceof String) {
			nom = nomObj.toString();
		}
		if (dateNaissanceObj instanceof Date) {
			DateConverter conv = new DateConverter();
			// The parsers below read the day from characters 0-1, the month from 3-4 and the year
			// from 6 onward. A rendered text with another layout gives wrong groups or a parse
			// failure.
			dateNaissance = conv.getRenderedValue(dateNaissanceObj);
		}

		// Calcul
		boolean z = false;
		try {
			// Sex is not an input, so both variants are tried. The two calls differ only in the
			// last group, which adds 400 for a woman.
			boolean iscorrectForMan = controlNoContribuable(noContribuable, nom, dateNaissance, SEXE_MASCULIN);
			boolean isCorrectForWoman = controlNoContribuable(noContribuable, nom, dateNaissance, SEXE_FEMININ);
			z = iscorrectForMan || isCorrectForWoman;
		} catch (IllegalArgumentException iae) {
			// An invalid name or date rejects the number outright instead of letting the exception
			// leave evaluate.
			stack.push(Boolean.FALSE);
			return;
		}
		stack.push(z);
	}

	/**
	 * retourne vrai si le numero est controle pour le sexe pSexe
	 * 
	 * @param pNoContribuable
	 * @param pNom
	 * @param pDateNaissance
	 * @param pSexe
	 * @return
	 * @throws IllegalArgumentException
	 */
	private boolean controlNoContribuable(final String pNoContribuable, final String pNom, final String pDateNaissance,
			final int pSexe) throws IllegalArgumentException {

		// Calcul du numero AVS
		String avsNumber = generateAVSNumber(pNom, pDateNaissance, pSexe);

		// Suppression des points et tirets eventuels du numero CH
		if (pNoContribuable.length() < 9) {
			// Reached only after the expected number was built, so a bad name or date has already
			// thrown before this length test on the raw, unstripped input.
			return false;
		}
		String noContribuable = pNoContribuable;
		noContribuable = noContribuable.replaceAll("\\.", "");
		noContribuable = noContribuable.replaceAll("\\-", "");
		// Stripping can shorten a long enough input below eight characters, e.g. 12.34-5.6 has
		// nine characters but leaves 123456.
		if (noContribuable.length() < 8) {
			return false;
		}
		noContribuable = noContribuable.substring(0, 8);

		// comparaison
		return noContribuable.equals(avsNumber);
	}

	/**
	 * Elimine tous les caracteres accentues et speciaux d'une chaine en les convertissant par un normal.
	 * 
	 * @param pString
	 * @param pMode
	 *            TRUE si AVS false si CH
	 * @return
	 */
	private String elimineCarSpeciaux(String pString, final boolean pMode) {
		// Uppercasing first lets the uppercase accent table match letters of either case.
		pString = pString.toUpperCase();

		for (int i = 0; i < pString.length(); i++) {
			// Each accented letter maps to the letter at the same index in CAR_REMPLACEMENT.
			// replace swaps every occurrence at once, and since it is one char for one char, the
			// length and the loop index stay valid.
			int pos = CAR_ACCENTUES.indexOf(pString.charAt(i));
			if (pos >= 0) {
				// Remplace la voyelle accentuee par une voyelle non accentuee
				pString = pString.replace(CAR_ACCENTUES.charAt(pos), CAR_REMPLACEMENT.charAt(pos));
			}

		}
		// remplacement des doubles code par des simples selon declaration AVS
		pString = remplaceChaine(pString, "AE", "A", pMode);
		// The pairs are reduced in the order AE, OE, UE, each pass working on the result of the
		// previous one.
		pString = remplaceChaine(pString, "OE", "O", pMode);
		pString = remplaceChaine(pString, "UE", "U", pMode);
		// retourne la chaine
		return pString;
	}

	/**
	 * Remplace une chaine selon declaration AVS
	 * 
	 * @param pFromString
	 * @param pToReplace
	 * @param pWithString
	 * @param avsMode
	 *            TRUE si AVS false si CH
	 */
	private String remplaceChaine(String pFromString, final String pToReplace, final String pWithString,
			final boolean avsMode) {
		pFromString = pFromString.toUpperCase();
		int pos = pFromString.indexOf(pToReplace, 0);

		if (avsMode) {
			// Cas du numero AVS
			while (pos >= 0) {
				// In AVS mode a pair is reduced only at the start or after a non-vowel, with Y
				// counted as a vowel. MUELLER becomes MULLER, while in BAUER the UE after A is
				// kept.
				if ((pos == 0) || (VOYELLES.indexOf(pFromString.charAt(pos - 1)) < 0)) {
					pFromString = pFromString.substring(0, pos) + pWithString + pFromString.substring(pos + 2);
				} else {
					// Steps one position past a kept pair so the next search does not find the
					// same pair again.
					pos++;
				}
				// After a replacement the search resumes at the same position, so a run like AEE
				// collapses to A over two passes.
				pos = pFromString.indexOf(pToReplace, pos);
			}
		} else {
			// Cas du numero CH
			while (pos >= 0) {
				if (((pos == 1) | (pos == 2))
						&& (pFromString.startsWith("BAUE") || pFromString.startsWith("GUE")
								|| pFromString.startsWith("HAUET") || pFromString.startsWith("LEUE") || pFromString
									.startsWith("SUEU"))) {
					pos++;
				} else {
					pFromString = pFromString.substring(0, pos) + pWithString + pFromString.substring(pos + 2);
				}
				pos = pFromString.indexOf(pToReplace, pos);
			}
		}
		return pFromString;
	}

	/**
	 * Generation numero AVS.
	 * 
	 * @param pFamilyName
	 *            nom de famille
	 * @param pBirthDate
	 *            date de naissance formatee (jour, mois et annee separes par un caractere)
	 * @param pSexe
	 *            sexe SEXE_MASCULIN ou SEXE_FEMININ
	 * @return numero AVS
	 * @throws IllegalArgumentException
	 *             si les donnees sont incorrectes
	 */
	private String generateAVSNumber(final String pFamilyName, final String pBirthDate, final int pSexe)
			throws IllegalArgumentException {
		// Only 1 and 2 pass this guard. Both this check and the name check report bad input as
		// IllegalArgumentException, which evaluate turns into false.
		if ((pSexe < SEXE_MASCULIN) | (pSexe > SEXE_FEMININ)) {
			throw new IllegalArgumentException(ERR_SEXE);
		}

		if ((pFamilyName == null) || (pFamilyName.length() == 0)) {
			throw new IllegalArgumentException(ERR_NOM);
		}

		// The name is uppercased, stripped of accents and digraph-reduced before lookup. The
		// groups are then concatenated with no separator: name code, year, then month-day-sex
		// code.
		String familyNameMaj = pFamilyName.toUpperCase();
		// On vire les caracteres accentues
		familyNameMaj = elimineCarSpeciaux(familyNameMaj, MODE_AVS);
		// return
		return generateNameGroup(familyNameMaj) + generateBirthYearGroup(pBirthDate) + generateSexAndBirthDateGroup(pBirthDate, pSexe);
	}

	/**
	 * Generation du groupe relatif a l'annee de naissance
	 * 
	 * @param pBirthDate
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String generateBirthYearGroup(final String pBirthDate) throws IllegalArgumentException {
		try {
			String annee = String.valueOf(getYear(pBirthDate));
			// Takes characters 2-3 of the year as written, so 1975 gives 75. A year with fewer
			// than four digits throws, and that or a parse error becomes ERR_DATENAISS.
			return annee.substring(2, 4);
		} catch (Exception e) {
			throw new IllegalArgumentException(ERR_DATENAISS, e);
		}
	}

	/**
	 * Generation du groupe relatif au nom de famille
	 * 
	 * @param pFamilyName
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String generateNameGroup(final String pFamilyName) throws IllegalArgumentException {
		int i = 0;
		int rang = -1;

		Collator collator = GeConstants.getCollator();
		// Recuperation du rang dans le tableau
		while (i < CORRESPONDANCE_NOM_CODE.length) {
			// The linear scan relies on the table being in ascending collator order. It stops at
			// an exact match, or at the first entry greater than the name and takes the one before
			// it, i.e. the last entry not after the name. AARON passes A and stops at ABI, giving
			// rank 0.
			int comparaison = collator.compare(CORRESPONDANCE_NOM_CODE[i], pFamilyName);
			if (comparaison == 0) {
				rang = i;
				break;
			}
			if (comparaison > 0) {
				// If the very first entry already compares greater, rang becomes -1 and the name
				// is rejected below.
				rang = i - 1;
				break;
			}
			i++;
		}
		if (i == CORRESPONDANCE_NOM_CODE.length) {
			// No entry compared greater, so the name sorts at or after the last prefix and takes
			// the last rank.
			rang = i - 1; // dernier rang si la fin du tableau est atteinte
		}
		// Calcul du code
		if (rang > -1) {
			// Every rank from 0 upward falls in exactly one band, so only -1 reaches the throw.
			// Rank 0 gives 100, 700 gives 819, 740 gives 790, 760 gives 863 and 773 gives 798.
			if ((rang <= 680) || (rang >= 775)) {
				return String.valueOf(rang + 100);
			} else if (rang <= 730) {
				return String.valueOf(rang + 119);
			} else if (rang <= 746) {
				return String.valueOf(rang + 50);
			} else if (rang <= 771) {
				return String.valueOf(rang + 103);
			} else if (rang <= 774) {
				return String.valueOf(rang + 25);
			}
		}

		throw new IllegalArgumentException(ERR_NOM);
	}

	/**
	 * Generation du groupe relatf au sexe et au jour anniversaire de l'anne
	 * 
	 * @param pBirthDate
	 * @param pSexe
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String generateSexAndBirthDateGroup(final String pBirthDate, final int pSexe)
			throws IllegalArgumentException {
		try {
			int base = 100;
			int mois = getMonth(pBirthDate);
			// Index or number-format errors from these parsers are caught below and rethrown as
			// ERR_DATENAISS. Day and month are not range-checked.
			int jour = getDay(pBirthDate);
			if (pSexe == SEXE_FEMININ) {
				// Pour les femmes +400
				base += 400;
			}
			// Each earlier month counts 31 days, plus 7 for each completed quarter. 15 March for a
			// man gives 100 + 62 + 15 + 0 = 177, and 577 for a woman; 1 December gives 100 + 341 +
			// 1 + 21 = 463.
			return String.valueOf(base + (31 * (mois - 1)) + jour + ((mois - 1) / 3 * 7));
		} catch (Exception e) {
			throw new IllegalArgumentException(ERR_DATENAISS, e);
		}
	}

	/**
	 * Recuperation du jour
	 * 
	 * @param pBirthDate
	 * @return
	 */
	private int getDay(final String pBirthDate) {
		// Expects a zero-padded two-digit day at the start; an unpadded day misaligns every field.
		return Integer.parseInt(pBirthDate.substring(0, 2));
	}

	/**
	 * Recuperation du mois
	 * 
	 * @param pBirthDate
	 * @return
	 */
	private int getMonth(final String pBirthDate) {
		return Integer.parseInt(pBirthDate.substring(3, 5));
	}

	/**
	 * Recuperation de l'annee
	 * 
	 * @param pBirthDate
	 * @return
	 */
	private int getYear(final String pBirthDate) {
		// Reads from index 6 to the end, so the year width is not fixed here.
		return Integer.parseInt(pBirthDate.substring(6));
	}
}
