/*
 * Builds a digit string from a family name, a birth date and a sex code as a calculation step:
 * evaluate pops the three inputs from the engine stack and pushes the result, or null, back. The
 * name is normalized (upper case, accents folded, AE/OE/UE collapsed after a non-vowel) and
 * located in a sorted prefix table with a collator, and the table position is remapped into a
 * numeric group. The last two digits of the birth year and a day-and-sex number follow, then three
 * zero digits are appended and AhvConverter renders the string. An overload accepts the date as
 * "dd.MM.yyyy" text.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AhvConverter;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no instance state, so one instance can serve repeated evaluate calls; all lookup data
 * lives in static fields.
 */
public class CalculateAhvNumber implements CalcItem {

	private static final String ERR_SEXE = "Le sexe est incorrect";

	private static final String ERR_DATENAISS = "La date de naissance est incohérente";

	private static final String ERR_NOM = "Le nom de famille n'est pas correct";

	/**
	 * Must stay in ascending collator order, because generateNameGroup scans it linearly and stops
	 * at the first entry that sorts after the name.
	 */
	private static final String[] CORRESPONDANCE_NOM_CODE = getNameCode();

	/**
	 * Vowel set checked by remplaceChaine against the character just before a digraph.
	 */
	private static final String voyelle = new String("AEIOUY");

	/**
	 * Parallel to carRemplacement: the folded letter for each accented character sits at the same
	 * index, and both strings have 26 characters after upper-casing.
	 */
	private static final String carAccentues = new String("áàâäãéèêëíìîïóòôöõúùûüýÿñç").toUpperCase();

	private static final String carRemplacement = new String("aaaaaeeeeiiiiooooouuuuyync").toUpperCase();

	/**
	 * Shared by every call of the String overload of generateAVSNumber.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * SEXE_MASCULIN and SEXE_FEMININ double as the lower and upper bounds of the sex check in
	 * generateAVSNumber.
	 */
	public static final int SEXE_MASCULIN = 1;

	public static final int SEXE_FEMININ = 2;

	/**
	 * @see CalcItem#evaluate(LogicModelItem.ProtectedMap, FastStack, String)
	 */
	@Override
	@SuppressWarnings(value = "unchecked")
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		String ahv;
		String nom = null;
		Date dateNaissance = null;
		int sexe = 0;
		// Pops in reverse push order (name on top, then birth date, then sex); all three are
		// popped before any check, so the stack always loses three entries and gains one.
		Object nomObj = stack.pop();
		Object dateNaissanceObj = stack.pop();
		Object sexeObj = stack.pop();

		// A value of any other type is treated as missing, and a sex held as an Integer rather
		// than a Long counts as missing too.
		if (nomObj != null && nomObj instanceof String) {
			nom = ((String) nomObj).toString();
		}
		if (dateNaissanceObj != null && dateNaissanceObj instanceof Date) {
			dateNaissance = (Date) dateNaissanceObj;
		}
		if (sexeObj != null && sexeObj instanceof Long) {
			sexe = ((Long) sexeObj).intValue();
		}
		// Missing input yields a pushed null, but a sex code other than 1 or 2, or a name sorting
		// before the first table entry, makes generateAVSNumber throw IllegalArgumentException out
		// of evaluate.
		if (nom != null && dateNaissance != null && sexe != 0) {
			ahv = generateAVSNumber(nom, dateNaissance, sexe);
			stack.push(ahv);
		} else {
			stack.push(null);
		}
	}

	public String generateAVSNumber(String pFamilyName, Date pBirthDate, int pSexe) throws IllegalArgumentException {
		if ((pSexe < SEXE_MASCULIN) || (pSexe > SEXE_FEMININ)) {
			throw new IllegalArgumentException(ERR_SEXE);
		}
		if (pFamilyName == null || pFamilyName.length() == 0) {
			throw new IllegalArgumentException(ERR_NOM);
		}
		// Upper-cases before folding so that the upper-cased accent table matches.
		String familyNameMaj = pFamilyName.toUpperCase();
		familyNameMaj = elimineCarSpeciaux(familyNameMaj);

		// Groups run name, two-digit year, then sex and date; for example, name group 819, born
		// 15.03.1985, male gives 819 + 85 + 177 = "81985177". Because the name group is built
		// first and the year group second, a null date is reported with ERR_DATENAISS from
		// generateBirthYearGroup rather than failing later.
		String ahvWithoutChecksum = new StringBuffer().append(generateNameGroup(familyNameMaj))
			.append(String.format(Locale.ROOT, "%02d", generateBirthYearGroup(pBirthDate)))
			.append(generateSexAndBirthDateGroup(pBirthDate, pSexe))
			.toString();
		// Three zero digits fill the final positions before rendering.
		String ahvWithChecksum = new StringBuffer().append(ahvWithoutChecksum).append("000").toString();
		AhvConverter converter = new AhvConverter();
		return converter.getRenderedValue(ahvWithChecksum, false, null, (LocalizationHelper) null);
	}

	public String generateAVSNumber(String pFamilyName, String pBirthDate, int pSexe)
		throws IllegalArgumentException {
		try {
			// Returns null instead of throwing when the text cannot be parsed; sex and name errors
			// still throw.
			return generateAVSNumber(pFamilyName, sdf.parse(pBirthDate), pSexe);
		} catch (ParseException e) {
			// SAFE TO IGNORE
			return null;
		}
	}

	/**
	 * For each character found in carAccentues, every occurrence is replaced at once, so later
	 * positions are already folded when the loop reaches them. The digraph passes run after
	 * folding, so "MÜLLER" and "MUELLER" both end as "MULLER".
	 */
	private String elimineCarSpeciaux(String pString) {
		int pos = 0;
		pString = pString.toUpperCase();
		for (int i = 0; i < pString.length(); i++) {
			pos = carAccentues.indexOf(pString.charAt(i));
			if (pos >= 0) {
				pString = pString.replace(carAccentues.charAt(pos), carRemplacement.charAt(pos));
			}
		}
		pString = remplaceChaine(pString, "AE", "A");
		pString = remplaceChaine(pString, "OE", "O");
		pString = remplaceChaine(pString, "UE", "U");
		return pString;
	}

	/**
	 * Takes the year in the default time zone; a null date makes setTime throw, and that is
	 * rethrown as IllegalArgumentException(ERR_DATENAISS).
	 */
	private int generateBirthYearGroup(Date pBirthDate) throws IllegalArgumentException {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(pBirthDate);
			int year = cal.get(Calendar.YEAR);
			// 1985 gives 85, and 2005 gives 5, which the caller pads to "05".
			return year % 100;
		} catch (Exception e) {
			throw new IllegalArgumentException(ERR_DATENAISS);
		}
	}

	/**
	 * Finds the last table entry that sorts at or before the name. For "MULLER", "MULL" sorts
	 * before it and "MUM" after it, so the index of "MULL" is chosen. That index is then remapped
	 * into a number.
	 */
	private String generateNameGroup(String pFamilyName) throws IllegalArgumentException {
		int rang = -1;
		int i;
		int comparaison;
		// Created on every call with the default tertiary strength, so case and accent differences
		// still count in comparisons.
		Collator collator = Collator.getInstance(new Locale("CH", "de"));
		for (i = 0; i < CORRESPONDANCE_NOM_CODE.length; i++) {
			comparaison = collator.compare(CORRESPONDANCE_NOM_CODE[i], pFamilyName);
			if (comparaison == 0) {
				rang = i;
				break;
			}
			if (comparaison > 0) {
				// The current entry is already past the name, so the previous entry is the closest
				// prefix; at i = 0 this leaves -1.
				rang = i - 1;
				break;
			}
		}
		// Only reached without a break, when every entry sorts before the name; the last entry is
		// then used.
		if (i == CORRESPONDANCE_NOM_CODE.length) {
			rang = i - 1;
		}
		// The branches below cover every index from 0 upward, so the final throw is reached only
		// when the name sorts before "A".
		if (rang > -1) {
			// Examples: index 10 gives 110, 700 gives 819, 740 gives 790, 760 gives 863, 773 gives
			// 798 and 775 gives 875.
			if (rang <= 680 || rang >= 775) {
				return String.valueOf(rang + 100);
			}
			if (rang <= 730) {
				return String.valueOf(rang + 119);
			}
			if (rang <= 746) {
				return String.valueOf(rang + 50);
			}
			if (rang <= 771) {
				return String.valueOf(rang + 103);
			}
			if (rang <= 774) {
				return String.valueOf(rang + 25);
			}
		}
		throw new IllegalArgumentException(ERR_NOM);
	}

	/**
	 * Adds 31 per elapsed month plus the day, plus 7 per completed quarter, to a base of 100
	 * (male) or 500 (female). For example, a male born 15 March gives 100 + 62 + 15 + 0 = 177, and
	 * a female born 1 October gives 500 + 279 + 1 + 21 = 801. The range is 101 to 493 for males
	 * and 501 to 893 for females.
	 */
	private String generateSexAndBirthDateGroup(Date pBirthDate, int pSexe) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pBirthDate);
		// Calendar months are zero-based, hence the +1.
		int mois = cal.get(Calendar.MONTH) + 1;
		int jour = cal.get(Calendar.DAY_OF_MONTH);
		int base = 100;
		if (pSexe == SEXE_FEMININ) {
			base += 400;
		}
		return String.valueOf(base + 31 * (mois - 1) + jour + ((mois - 1) / 3) * 7);
	}

	/**
	 * Handles two-character targets only, since it skips pos + 2 when splicing.
	 */
	private String remplaceChaine(String pFromString, String pToReplace, String pWithString) {
		int pos = 0;
		pFromString = pFromString.toUpperCase();
		pos = pFromString.indexOf(pToReplace, 0);
		while (pos >= 0) {
			// Replaces a digraph only at the start or after a non-vowel: "MUELLER" becomes
			// "MULLER", while the "UE" in "BOUER" follows "O" and is kept.
			if ((pos == 0) || (voyelle.indexOf(pFromString.charAt(pos - 1)) < 0)) {
				pFromString = new StringBuffer().append(pFromString.substring(0, pos))
					.append(pWithString)
					.append(pFromString.substring(pos + 2))
					.toString();
			} else {
				// Moves one past a kept match so the same occurrence is not found again.
				pos++;
			}
			// Resumes at the spliced position, so the new letter is checked again as the start of
			// an overlapping digraph.
			pos = pFromString.indexOf(pToReplace, pos);
		}
		return pFromString;
	}

	/**
	 * Needs at least eight leading digits; it weights them 5,4,3,2,7,6,5,4. For "81985177":
	 * 40+4+27 + 16+35 + 6+35+28 = 191, and 191 % 11 = 4, giving 11 - 4 = 7.
	 */
	private int generateChecksum(String ahvAlt) {
		int errorCheckingSum = 0;
		String part1 = ahvAlt.substring(0, 3);
		String part2 = ahvAlt.substring(3, 5);
		String part3 = ahvAlt.substring(5, 8);

		String [] parts = new String []{part1, part2, part3};

		for(int i = 0; i < parts.length; i++) {
			int nr = Integer.parseInt(parts[i]);
			if(i == 0) {
				errorCheckingSum += nr / 100 * 5;
				errorCheckingSum += ((nr % 100) / 10) * 4;
				errorCheckingSum += (nr % 100 % 10) * 3;
			} else if(i == 1) {
				errorCheckingSum += nr / 10 * 2;
				errorCheckingSum += nr % 10 * 7;

			} else if(i == 2) {
				errorCheckingSum += nr / 100 * 6;
				errorCheckingSum += ((nr % 100) / 10) * 5;
				errorCheckingSum += (nr % 100 % 10) * 4;
			}
		}

		// Adding 11 before the modulo does not change the remainder for a non-negative sum; the
		// result lies in 1 to 11, and 10 can occur.
		int realErrorCheckingNumber = 11 - ((errorCheckingSum + 11) % 11);

		// A sum divisible by 11 yields 0 rather than 11.
		if(realErrorCheckingNumber == 11) realErrorCheckingNumber = 0;

		return realErrorCheckingNumber;
	}

	/**
	 * Returns prefixes in ascending order; their positions, not their text, become the name group,
	 * so inserting or removing an entry shifts the result for every later name.
	 */
	private static String[] getNameCode() {
		String retVal[] = { "A", "ABI", "ABL", "AC", "AF", "AG", "AL", "ALD", "ALL", "ALM", "AM", "AMD", "AMM", "AMO",
			"AMS", "AN", "ANDO", "ANE", "ANN", "AO", "AR", "ARNO", "ARO", "AS", "AU", "B", "BACH", "BACHM", "BAD",
			"BAG", "BAL", "BALL", "BALM", "BALS", "BAM", "BAN", "BAR", "BARC", "BARM", "BART", "BAS", "BAT", "BAU",
			"BAUE", "BAUM", "BAUMB", "BAUMG", "BAUN", "BAV", "BAY", "BE", "BED", "BEF", "BEL", "BEN", "BER", "BERG",
			"BERH", "BERN", "BERNE", "BERO", "BERT", "BES", "BEU", "BF", "BI", "BIE", "BIER", "BIF", "BIL", "BIN",
			"BIO", "BIS", "BISE", "BIT", "BL", "BLAS", "BLAT", "BLE", "BLU", "BO", "BOD", "BOF", "BOH", "BOI", "BOL",
			"BOLL", "BOLLI", "BOLM", "BOM", "BON", "BOO", "BOR", "BORG", "BORN", "BOS", "BOSS", "BOSSH", "BOT", "BOV",
			"BR", "BRAG", "BRAN", "BRAP", "BRAU", "BRE", "BREG", "BREL", "BRES", "BRI", "BRO", "BROF", "BRON", "BRONN",
			"BROO", "BRU", "BRUD", "BRUG", "BRUH", "BRUL", "BRUN", "BRUND", "BRUNN", "BRUNO", "BRUO", "BU", "BUCH",
			"BUCHI", "BUCHO", "BUCI", "BUD", "BUH", "BUHLM", "BUHM", "BUI", "BUR", "BURG", "BURGI", "BURH", "BURK",
			"BURKH", "BURKI", "BURL", "BURR", "BURS", "BUS", "BUSS", "BUT", "BUTT", "BY", "C", "CAI", "CAM", "CAN",
			"CAR", "CAS", "CAST", "CAT", "CAV", "CE", "CH", "CHAR", "CHE", "CHI", "CHR", "CI", "CL", "CO", "COM", "COR",
			"CORN", "COS", "CR", "CRI", "CU", "D", "DAM", "DAS", "DE", "DEG", "DEL", "DEM", "DEP", "DES", "DET", "DI",
			"DIE", "DIG", "DO", "DOR", "DR", "DU", "DUB", "DUC", "DUD", "DUM", "DUP", "DUR", "DUS", "DUV", "E", "EBI",
			"EC", "EG", "EGGEN", "EGGER", "EGGF", "EGH", "EH", "EHRE", "EI", "EICHF", "EID", "EIN", "EK", "EM", "EN",
			"ENG", "ENI", "EO", "ER", "ERN", "ES", "ET", "EU", "F", "FAH", "FAI", "FAN", "FAR", "FAS", "FASS", "FAT",
			"FAV", "FAW", "FE", "FEL", "FELI", "FEM", "FET", "FI", "FIN", "FISCH", "FISD", "FIT", "FL", "FLE", "FLI",
			"FLU", "FLUD", "FO", "FON", "FOR", "FORR", "FOS", "FR", "FRAN", "FRAP", "FRE", "FREI", "FREK", "FREY", "FRI",
			"FRIE", "FRIF", "FRIS", "FRIT", "FRO", "FROI", "FRU", "FU", "FUD", "FUI", "FUR", "FUS", "G", "GAF", "GAL",
			"GAM", "GAN", "GAP", "GAS", "GASS", "GAT", "GAV", "GE", "GEH", "GEI", "GEL", "GEO", "GER", "GERD", "GES",
			"GF", "GI", "GIG", "GIL", "GIM", "GIR", "GIS", "GL", "GLE", "GM", "GO", "GOM", "GR", "GRAF", "GRAG", "GRE",
			"GRES", "GRI", "GRIM", "GRO", "GROS", "GROT", "GRU", "GRUP", "GS", "GU", "GUD", "GUG", "GUI", "GUN", "GUT",
			"GW", "H", "HAB", "HABI", "HAC", "HAD", "HAF", "HAFL", "HAFN", "HAG", "HAH", "HAL", "HALL", "HAM", "HAN",
			"HANN", "HAO", "HAR", "HART", "HAS", "HAT", "HAU", "HAUS", "HAUSF", "HAUT", "HAV", "HE", "HEE", "HEG",
			"HEI", "HEIN", "HEL", "HELF", "HELL", "HEM", "HEN", "HENG", "HENO", "HEO", "HER", "HERM", "HERR", "HERS",
			"HERZ", "HES", "HET", "HI", "HIM", "HIR", "HIRT", "HIS", "HO", "HOF", "HOFF", "HOFM", "HOFN", "HOG", "HOL",
			"HOM", "HOR", "HOT", "HU", "HUBF", "HUC", "HUG", "HUGI", "HUH", "HUN", "HUNI", "HUNZ", "HUO", "HUR", "HURN",
			"HUS", "HUT", "HUW", "I", "IM", "IN", "IS", "IT", "J", "JAD", "JAH", "JAN", "JAR", "JE", "JEC", "JEH", "JEN",
			"JEP", "JO", "JOL", "JOR", "JOS", "JOT", "JU", "JUF", "JUN", "JUNK", "JUO", "K", "KAH", "KAL", "KAM", "KAN",
			"KAR", "KAS", "KASP", "KAT", "KAU", "KE", "KEL", "KEM", "KES", "KET", "KI", "KIF", "KIM", "KIR", "KIS", "KL",
			"KLE", "KLI", "KN", "KNO", "KO", "KOC", "KOD", "KOH", "KOL", "KOLL", "KOM", "KOP", "KOR", "KOT", "KR",
			"KRAP", "KRE", "KRI", "KRU", "KU", "KUC", "KUH", "KUI", "KUN", "KUNZ", "KUNZI", "KUO", "KUR", "KUS", "L",
			"LAF", "LAN", "LANG", "LANH", "LAO", "LAT", "LAU", "LAUD", "LAV", "LE", "LED", "LEE", "LEH", "LEHN", "LEI",
			"LEIP", "LEK", "LEO", "LER", "LEU", "LEUE", "LEUF", "LEUT", "LEV", "LI", "LIE", "LIEC", "LIED", "LIF", "LIN",
			"LIND", "LINE", "LIO", "LIS", "LO", "LOF", "LOO", "LOR", "LOT", "LU", "LUD", "LUG", "LUI", "LUS", "LUT",
			"LUTH", "LUTI", "LUU", "LY", "M", "MAD", "MAG", "MAI", "MAK", "MAR", "MARG", "MART", "MARTIN", "MARU", "MAS",
			"MAT", "MATT", "MAU", "MAY", "ME", "MEIER", "MEIF", "MEK", "MER", "MES", "MET", "MEY", "MEYER", "MEYF", "MI",
			"MIC", "MID", "MIN", "MIR", "MO", "MOI", "MON", "MONN", "MONO", "MOO", "MOR", "MORE", "MORG", "MOS", "MOSE",
			"MOSI", "MOT", "MU", "MUH", "MUL", "MULL", "MUM", "MUR", "MUS", "N", "NAG", "NE", "NEG", "NEU", "NI", "NIE",
			"NIEDERG", "NIEF", "NIF", "NO", "NOT", "NU", "NY", "NYF", "O", "OBI", "OC", "OD", "OF", "OK", "OP", "OS",
			"OT", "OU", "P", "PAG", "PAN", "PAR", "PAT", "PE", "PEL", "PER", "PERRI", "PERS", "PES", "PET", "PEU", "PF",
			"PFI", "PH", "PI", "PIG", "PIR", "PL", "PO", "POR", "PR", "PU", "Q", "R", "RAM", "RAN", "RAS", "RAU", "RE",
			"REC", "REI", "REIN", "REK", "REN", "RENI", "REO", "REY", "RH", "RI", "RIC", "RID", "RIE", "RIEG", "RIF",
			"RIN", "RIO", "RIT", "RIV", "RO", "ROC", "ROD", "ROH", "ROHR", "ROI", "ROM", "ROO", "ROS", "ROSS", "ROT",
			"ROTH", "ROTHA", "ROTI", "ROU", "RU", "RUC", "RUD", "RUF", "RUG", "RUH", "RUP", "RUS", "RUT", "RY", "S",
			"SAL", "SAM", "SAR", "SAV", "SB", "SCH", "SCHAD", "SCHAF", "SCHAL", "SCHAR", "SCHARB", "SCHARL", "SCHAS",
			"SCHAU", "SCHAV", "SCHE", "SCHEL", "SCHEN", "SCHER", "SCHEU", "SCHI", "SCHIL", "SCHL", "SCHLE", "SCHLU",
			"SCHM", "SCHMID", "SCHMIDA", "SCHMIE", "SCHMO", "SCHN", "SCHNEI", "SCHNEK", "SCHNI", "SCHNY", "SCHO", "SCHON",
			"SCHOO", "SCHOR", "SCHR", "SCHU", "SCHUL", "SCHUM", "SCHUR", "SCHUS", "SCHW", "SCHWAB", "SCHWAC", "SCHWAR",
			"SCHWARZ", "SCHWE", "SCHWEI", "SCHWEIZ", "SCHWEK", "SCHWI", "SE", "SEI", "SEN", "SEO", "SF", "SI", "SIEG",
			"SIF", "SIM", "SK", "SO", "SOM", "SP", "SPI", "SPO", "SQ", "ST", "STAH", "STAL", "STAM", "STAU", "STE",
			"STEF", "STEI", "STEIN", "STEK", "STI", "STO", "STOD", "STOL", "STOO", "STR", "STRAU", "STRE", "STRI",
			"STRU", "STU", "STUC", "STUD", "STUF", "STUS", "SU", "SUT", "SV", "T", "TAN", "TAO", "TE", "TER", "TH", "THE",
			"THO", "THON", "THR", "TI", "TIR", "TO", "TOG", "TOR", "TR", "TRE", "TRI", "TRO", "TRU", "TS", "TSCHA",
			"TSCHE", "TSCHU", "TU", "U", "UF", "UL", "UM", "UR", "V", "VAL", "VAM", "VAR", "VAU", "VE", "VET", "VI",
			"VIL", "VIO", "VO", "VOG", "VOGT", "VOH", "VOL", "VON", "VONG", "VONO", "VOO", "VU", "W", "WAG", "WAH",
			"WAL", "WALD", "WALE", "WALL", "WALT", "WAM", "WAP", "WAS", "WAT", "WE", "WEC", "WEH", "WEI", "WEIF",
			"WEIS", "WEIT", "WEK", "WEN", "WER", "WERN", "WES", "WEU", "WI", "WID", "WIE", "WIEL", "WIF", "WIL",
			"WILE", "WIM", "WIP", "WIR", "WIS", "WIT", "WITT", "WO", "WOL", "WU", "WUI", "WUN", "WUR", "WUT", "WY",
			"WYM", "WYS", "WYSS", "WYT", "X", "Z", "ZAM", "ZAU", "ZB", "ZE", "ZEH", "ZEI", "ZEM", "ZF", "ZI", "ZIM",
			"ZIN", "ZK", "ZO", "ZU", "ZUC", "ZUL", "ZUM", "ZUN", "ZUR", "ZUS", "ZW", "ZWE", "ZY" };
		return retVal;
	}
}
