/*
 * Loads the reference data that the tax engine asks for from text files under config/cd/resources
 * and keeps each result in a static map, so every instance shares one cache per JVM. Callers go
 * through get(code, option, extra): each case checks its cache field, calls a private reader only
 * while that field is null, and returns the map. Most readers split lines on tabs, skip lines
 * starting with "#" and keep file order in a LinkedHashMap; rate and bracket files use "=" or ";"
 * instead. Several lookups are different filters over the same communesCantonsPays file, and some
 * readers fill two or three caches in one pass.
 */
package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.BaremeImpotDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ge.pm.transfer.dto.ExchangeRatesDTO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the <code>DataResource</code> interface which is used by the engine to get data from different
 * sources. This particular implementation reads values from text files, which are located in the
 * <code>config</code> folder.
 */
public class DataResourceImpl implements DataResource {
	private static final Logger LOG = LoggerFactory.getLogger(DataResourceImpl.class);

	private static final String ERROR_READING_FILE = "error reading file ";
	private static final String ERROR_PARSING_FILE = "error parsing file ";

	/**
	 * Used by formatPropertyString to strip one pair of enclosing double quotes from a field.
	 */
	private static final char QUOTE = '\"';
	private static final char SEMICOLON = ';';
	/**
	 * Separator scanned by getStringsBetweenTabs; unlike fileDelimiter, it is used to keep empty
	 * fields.
	 */
	private static final char TAB = '\t';
	@SuppressWarnings("unused")
	private static final String SPACE = " ";
	private static final String TXT = ".txt";

	private static final String COMMENT = "#";
	private static final String EQUALS = "=";

	/**
	 * Upper bound on the data lines readValoren takes after its header line; any further lines are
	 * ignored.
	 */
	private static final int MAX_INPUT_FILE_LINES = 50000;

	/**
	 * Shared by every date parse; SimpleDateFormat is not thread-safe, so asDate locks on it, and
	 * the static block below sets its time zone.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Charset given to every reader built by getReader.
	 */
	private static final String ENCODING = "UTF-8";

	/**
	 * Each cache below stays null until its reader has run; get treats null as "not loaded yet". A
	 * reader that fails before its assignment leaves the field null, so the next call tries again.
	 */
	private static Map<String, String> constants;
	private static Map<String, OptionItemDTO> communesGeneve;
	private static Map<String, OptionItemDTO> communesGeneveForAnnexeF;
	private static Map<String, OptionItemDTO> cantons;
	private static Map<String, OptionItemDTO> allCantons;
	private static Map<String, OptionItemDTO> pays;
	private static Map<String, OptionItemDTO> cantonsEtPays;
	private static Map<String, OptionItemDTO> cantonsEtPaysForAnnexeF;
	private static Map<String, OptionItemDTO> communesGeneveEtCantons;
	/**
	 * Outer key is the place type from the fourth column (1, 2 or 3 as Long); inner maps are keyed
	 * by the place code as text.
	 */
	private static Map<Long, Map<String, OptionItemDTO>> communesCantonsPays;
	private static Map<String, OptionItemDTO> communesCantonsPaysChoix;
	/**
	 * Additional-cents rate per commune code, filled by readCommunesGeneve from the third column.
	 */
	private static Map<Long, Double> centimesAdditionnels;
	private static Map<String, Object> barcode;
	private static Map<Long, String> communesToDisplay;
	private static Map<String, OptionItemDTO> mutations;
	private static Map<String, OptionItemDTO> genreRendement;
	private static Map<String, OptionItemDTO> monnaies;
	private static Map<String, OptionItemDTO> actifsSiegeOuLocalises;
	private static Map<String, OptionItemDTO> actifsMobiles;
	private static Map<String, OptionItemDTO> capitalDotation;
	private static Map<String, OptionItemDTO> selonTotalOuAppreciation;
	/**
	 * Cache for the default branch of get and for getLocalized, both keyed by the bare code and
	 * guarded by this map's own lock; whichever method reads a code first decides the form stored
	 * under it.
	 */
	private static final Map<String, Map<String, OptionItemDTO>> fileContents = new HashMap<>();
	/**
	 * Keyed by the valor number, in the designation order produced by sortValorDatabaseDTOs.
	 */
	private static Map<Long, ValorDatabaseDTO> valoren;
	private static Map<String, OptionItemDTO> tauxCapitalisationAnnexeF;
	private static Map<String, BigDecimal> tauxAnnexeG;
	private static Map<String, BigDecimal> tauxAnnexeGYearMinus1;
	private static Map<String, BigDecimal> tauxAnnexeGYearMinus2;
	private static Map<String, BigDecimal> modelConfig;
	private static Map<String, BigDecimal> modelConfigBefore;
	private static Map<String, BigDecimal> modelConfigMoreBefore;
	/**
	 * Keyed by the lower bound of each bracket as parsed from the first ";" field.
	 */
	private static Map<Double, BaremeImpotDTO> baremeImpotBenefice;
	private static Map<Double, BaremeImpotDTO> baremeImpotCapital;

	/**
	 * One entry per currency asked for; each entry holds the date-to-rate map merged from the
	 * three exchange-rate files.
	 */
	private static final Map<String, ExchangeRatesDTO> exchangeRates = new LinkedHashMap<>();

	/**
	 * Passed to String.split and StringTokenizer; split keeps empty inner fields while
	 * StringTokenizer merges adjacent tabs, so the two kinds of reader see blank columns
	 * differently.
	 */
	private static final String fileDelimiter = "\t";

	/**
	 * When the project.base.dir system property is set the folder sits below it, otherwise the
	 * path is relative to the working directory.
	 */
	private static final String fileDir = (System.getProperty("project.base.dir") != null ? System.getProperty("project.base.dir") + "/" : "") + "config/cd/resources/";
	private static final String fileConstants = fileDir + "constants.txt";
	private static final String fileValoren = fileDir + "valoren.txt";

	private static final String fileMutations = fileDir + "mutations.txt";
	private static final String fileGenreRendement = fileDir + "genreRendement.txt";
	private static final String fileCommunesCantonsPaysChoix = fileDir + "communesCantonsPaysChoix.txt";
	private static final String fileCommunesCantonsPays = fileDir + "communesCantonsPays.txt";
	private static final String fileMonnaies = fileDir + "monnaies.txt";
	private static final String fileActifsSiegeOuLocalises = fileDir + "actifsSiegeOuLocalises.txt";
	private static final String fileActifsMobiles = fileDir + "actifsMobiles.txt";
	private static final String fileCapitalDotation = fileDir + "capitalDotation.txt";
	private static final String fileSelonTotalOuAppreciation = fileDir + "selonTotalOuAppreciation.txt";

	private static final String fileTauxAnnexeG = fileDir + "tauxAnnexeG.txt";
	private static final String fileTauxCapitalisationAnnexeF = fileDir + "tauxCapitalisation.txt";
	private static final String fileTauxAnnexeGYearMinus1 = fileDir + "tauxAnnexeGYearMinus1.txt";
	private static final String fileTauxAnnexeGYearMinus2 = fileDir + "tauxAnnexeGYearMinus2.txt";
	private static final String fileTaux = fileDir + "taux.txt";
	private static final String fileModelConfig = fileDir + "modelConfig.txt";
	private static final String fileModelConfigBefore = fileDir + "modelConfigBefore.txt";
	private static final String fileModelConfigMoreBefore = fileDir + "modelConfigMoreBefore.txt";

	private static final String fileBaremeImpotBenefice = fileDir + "baremeImpotBenefice.txt";
	private static final String fileBaremeImpotCapital = fileDir + "baremeImpotCapital.txt";

	private static final String FILE_EXCHANGE_RATES = fileDir+ "exchangeRates.txt";
	private static final String FILE_QUANTITY_CURRENCY = fileDir+ "quantite-monnaies.txt";
	private static final String FILE_EXCHANGE_RATES_YEAR_MINUS_1 = fileDir+ "exchangeRatesYearMinus1.txt";
	private static final String FILE_EXCHANGE_RATES_YEAR_MINUS_2 = fileDir+ "exchangeRatesYearMinus2.txt";

	/**
	 * Values of the fourth column of communesCantonsPays.txt that tell a commune, a canton and a
	 * country apart.
	 */
	private static final String TYPE_LIEU_COMMUNE = "1";
	private static final String TYPE_LIEU_CANTON = "2";
	private static final String TYPE_LIEU_PAYS = "3";
	/**
	 * Place codes that several readers filter out by comparing them with the first column as text.
	 */
	private static final String CANTON_DE_GENEVE = "9025";
	private static final String PAYS_SUISSE = "8100";

	/**
	 * Codes accepted by get; for the default branch and for BARCODE the code is also the base name
	 * of the file read.
	 */
	private static final String CONSTANTS = "constants";
	private static final String COMMUNES_GENEVE = "communesGeneve";
	private static final String CANTONS = "cantons";
	private static final String ALL_CANTONS = "allCantons";
	private static final String PAYS = "pays";
	private static final String CANTONS_ET_PAYS = "cantonsEtPays";
	private static final String COMMUNES_GENEVE_ET_CANTONS = "communesGeneveEtCantons";
	private static final String COMMUNESCANTONSPAYS = "communesCantonsPays";
	private static final String COMMUNESCANTONSPAYSCHOIX = "communesCantonsPaysChoix";
	private static final String COMMUNES_TO_DISPLAY = "communesToDisplay";
	private static final String VALEUR = "valor";
	private static final String MUTATIONS = "mutations";
	private static final String GENRE_RENDEMENT = "genreRendement";
	private static final String MONNAIES = "monnaies";
	private static final String ACTIFS_SIEGEOULOCALISES = "actifsSiegeOuLocalises";
	private static final String ACTIFS_MOBILES = "actifsMobiles";
	private static final String CAPITAL_DOTATION = "capitalDotation";
	private static final String SELON_TOTALOUAPPRECIATION = "selonTotalOuAppreciation";

	public static final String TAUX_ANNEXE_G = "tauxAnnexeG";
	public static final String TAUX_CAPITALISATION_ANNEXE_F = "tauxCapitalisation";
	public static final String TAUX_ANNEXE_G_YEAR_MINUS_1 = "tauxAnnexeGYearMinus1";
	public static final String TAUX_ANNEXE_G_YEAR_MINUS_2 = "tauxAnnexeGYearMinus2";

	public static final String TAUX = "taux";
	public static final String MODEL_CONFIG = "modelConfig";
	public static final String MODEL_CONFIG_BEFORE = "modelConfigBefore";
	public static final String MODEL_CONFIG_MORE_BEFORE = "modelConfigMoreBefore";
	private static final String CENTIMES_ADDITIONNELS = "centimesAdditionnels";
	private static final String COMMUNES_GENEVE_FOR_ANNEXE_F = "communesGeneveForAnnexeF";
	private static final String CANTONS_ET_PAYS_FOR_ANNEXE_F = "cantonsEtPaysForAnnexeF";

	private static final String BAREME_IMPOT_BENEFICE = "baremeImpotBenefice";
	private static final String BAREME_IMPOT_CAPITAL = "baremeImpotCapital";

	private static final String BARCODE = "barcode";

	private static final String EXCHANGE_RATES = "exchangeRates";
	public static final String FILE_QUANTITY = "fileQuantity";

	static {
		// Makes parsed dates follow the application time zone rather than the JVM default.
		SDF.setTimeZone(ApplicationConfig.TIMEZONE);
	}

	/**
	 * Returns the quantity of a currency.
	 *
	 * @param monnaie currency code
	 * @return the quantity, 1 if none is found
	 */
	public Double readQuantityCurrency(@NonNull String monnaie) {
		// Scans the whole file on every call; nothing here is cached.
		try {
			BufferedReader in = getReader(FILE_QUANTITY_CURRENCY);
			String line;
			Double result = null;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				// A line is a currency code, a tab and a quantity; a line with no tab yields a
				// one-element array, which the length check below skips.
				String[] record = line.split(fileDelimiter);
				// The loop does not stop at a match, so the last matching line wins; for example a
				// line "EUR" tab "100" gives 100.0.
				if (record[0].equals(monnaie) && record.length > 1) {
					// asDouble strips spaces and quotes; a blank quantity gives null, which the
					// return below turns into 1.0, while a non-numeric quantity throws
					// NumberFormatException out of this method.
					result = asDouble(record[1]);
				}
			}
			in.close();
			// A currency not found in the file counts as a quantity of 1.0.
			return result != null ? result : 1.0;
		} catch (IOException ioe) {
			// A missing or unreadable file is logged and also falls back to 1.0.
			LOG.error("error reading file {}", FILE_QUANTITY_CURRENCY, ioe);
		}
		return 1.0; //default fallback
	}

	// Read all the data from the files
	@Override
	public Map get(@NonNull String code, @Nullable Object option, @Nullable Object extra) {
		// Each case loads its cache on first use; a reader may fill sibling caches too, for
		// instance readCommunesGeneve also fills the Annexe F and additional-cents maps, so the
		// first of those requests loads all three.
		switch (code) {
		case CONSTANTS:
			if (constants == null) {
				// An IllegalArgumentException from a malformed constants line passes straight to
				// the caller and leaves constants null.
				readConstants();
			}
			return constants;
		case COMMUNES_GENEVE:
			if (communesGeneve == null) {
				readCommunesGeneve();
			}
			return communesGeneve;
		case COMMUNES_GENEVE_FOR_ANNEXE_F:
			if (communesGeneveForAnnexeF == null) {
				// Shares its reader with COMMUNES_GENEVE; whichever is asked first loads both
				// maps.
				readCommunesGeneve();
			}
			return communesGeneveForAnnexeF;
		case CANTONS:
			if (cantons == null) {
				readCantons();
			}
			return cantons;
		case ALL_CANTONS:
			if (allCantons == null) {
				readAllCantons();
			}
			return allCantons;
		case PAYS:
			if (pays == null) {
				readPays();
			}
			return pays;
		case CANTONS_ET_PAYS:
			if (cantonsEtPays == null) {
				readCantonsEtPays();
			}
			return cantonsEtPays;
		case CANTONS_ET_PAYS_FOR_ANNEXE_F:
			if (cantonsEtPaysForAnnexeF == null) {
				// readCantonsEtPays fills cantonsEtPays and this map together.
				readCantonsEtPays();
			}
			return cantonsEtPaysForAnnexeF;
		case COMMUNES_GENEVE_ET_CANTONS:
			if (communesGeneveEtCantons == null) {
				readCommunesGeneveEtCantons();
			}
			return communesGeneveEtCantons;
		case COMMUNESCANTONSPAYSCHOIX:
			if (communesCantonsPaysChoix == null) {
				readCommunesCantonsPaysChoix();
			}
			return communesCantonsPaysChoix;
		case COMMUNESCANTONSPAYS: {
			if (communesCantonsPays == null) {
				readCommunesCantonsPays();
			}
			// The outer map has Long keys, so option must be a Long such as 1L; a String or
			// Integer key finds nothing and falls to the empty map.
			Map<String, OptionItemDTO> m = communesCantonsPays.get(option);
			if (m != null) {
				return m;
			} else {
				// A new empty map on each miss; it is not cached.
				return new HashMap<String, OptionItemDTO>();
			}
		}
		case COMMUNES_TO_DISPLAY:
			if (communesToDisplay == null) {
				// communesToDisplay is filled by the same pass as communesCantonsPays.
				readCommunesCantonsPays();
			}
			return communesToDisplay;
		case CENTIMES_ADDITIONNELS:
			if (centimesAdditionnels == null) {
				// The additional-cents rates come out of the communes reader.
				readCommunesGeneve();
			}
			return centimesAdditionnels;
		case MONNAIES:
			if (monnaies == null) {
				readMonnaies();
			}
			return monnaies;
		case ACTIFS_SIEGEOULOCALISES:
			if (actifsSiegeOuLocalises == null) {
				readActifSiegeOuLocalises();
			}
			return actifsSiegeOuLocalises;
		case ACTIFS_MOBILES:
			if (actifsMobiles == null) {
				readActifsMobiles();
			}
			return actifsMobiles;
		case CAPITAL_DOTATION:
			if (capitalDotation == null) {
				readCapitalDotation();
			}
			return capitalDotation;
		case SELON_TOTALOUAPPRECIATION:
			if (selonTotalOuAppreciation == null) {
				readSelonTotalOuAppreciation();
			}
			return selonTotalOuAppreciation;
		case MUTATIONS:
			if (mutations == null) {
				readMutations();
			}
			return mutations;
		case GENRE_RENDEMENT:
			if (genreRendement == null) {
				readGenreRendement();
			}
			return genreRendement;
		case VALEUR: {
			// Locks on the interned constant so that only one thread loads valoren while others
			// wait for the finished map.
			synchronized (VALEUR) {
				if (valoren == null) {
					readValoren();
				}
				return valoren;
			}
		}
		case TAUX_CAPITALISATION_ANNEXE_F:
			// The file is read again on every call with a non-null option, which must be a Boolean
			// or the cast throws ClassCastException; with a null option the last map read is
			// returned, null if none has been read yet.
			if (option != null) {
				tauxCapitalisationAnnexeF = readTauxCapitalisation((Boolean) option, fileTauxCapitalisationAnnexeF);
			}
			return tauxCapitalisationAnnexeF;
		case TAUX_ANNEXE_G:
			if (tauxAnnexeG == null) {
				// Annexe G rates use the same key=decimal format as the model configuration files.
				tauxAnnexeG = readModelConfig(fileTauxAnnexeG);
			}
			return tauxAnnexeG;
		case TAUX_ANNEXE_G_YEAR_MINUS_1:
			if (tauxAnnexeGYearMinus1 == null) {
				tauxAnnexeGYearMinus1 = readModelConfig(fileTauxAnnexeGYearMinus1);
			}
			return tauxAnnexeGYearMinus1;
		case TAUX_ANNEXE_G_YEAR_MINUS_2:
			if (tauxAnnexeGYearMinus2 == null) {
				tauxAnnexeGYearMinus2 = readModelConfig(fileTauxAnnexeGYearMinus2);
			}
			return tauxAnnexeGYearMinus2;
		case MODEL_CONFIG:
			// Year constants of CFModelConfig, CFModelConfigBefore and CFModelConfigMoreBefore
			// (this year, the year before, two years before), read as key=decimal like Annexe G.
			if (modelConfig == null) {
				modelConfig = readModelConfig(fileModelConfig);
			}
			return modelConfig;
		case MODEL_CONFIG_BEFORE:
			if (modelConfigBefore == null) {
				modelConfigBefore = readModelConfig(fileModelConfigBefore);
			}
			return modelConfigBefore;
		case MODEL_CONFIG_MORE_BEFORE:
			if (modelConfigMoreBefore == null) {
				modelConfigMoreBefore = readModelConfig(fileModelConfigMoreBefore);
			}
			return modelConfigMoreBefore;
		case BAREME_IMPOT_BENEFICE:
			if (baremeImpotBenefice == null) {
				readBaremeImpotBenefice();
			}
			return baremeImpotBenefice;
		case BAREME_IMPOT_CAPITAL:
			if (baremeImpotCapital == null) {
				readBaremeImpotCapital();
			}
			return baremeImpotCapital;
		case BARCODE:
			if (barcode == null) {
				// The code doubles as the file name, so the lines come from barcode.txt.
				readBarcode(code);
			}
			return barcode;
		case EXCHANGE_RATES: {
			// option must be a String currency code; another type throws ClassCastException.
			String monnaie = (String) option;
			if (monnaie == null) {
				// With no currency an empty map is returned and nothing is cached.
				return new LinkedHashMap<>();
			}

			// Key is an unit of currency (CHF, EUR, ...);
			// value is an object that contains the corresponding exchange rates.
			if (!exchangeRates.containsKey(monnaie)) {
				// If there is no corresponding currency, reads the exchange rates
				LinkedHashMap<Date, Double> xChgMap = readExchangeRates(monnaie);
				// put the exchange rates in the Map
				exchangeRates.put(monnaie, new ExchangeRatesDTO(monnaie, xChgMap));
			}

			// Once stored, an entry is never reloaded, even when the files gave no rate for that
			// currency.
			return exchangeRates.get(monnaie).getXchangeMap();
		}
		default: {
			// Any other code names a two-column file fileDir + code + ".txt", read once and then
			// served from fileContents under the lock.
			synchronized (fileContents) {
				Map<String, OptionItemDTO> myMap = fileContents.get(code);
				if (myMap == null) {
					myMap = readFile(code);
					fileContents.put(code, myMap);
				}
				return myMap;
			}
		}
		}
	}

	// Read text file with key-value pairs
	private void readConstants() {
		// Values stay strings; converting them is left to the caller.
		Map<String, String> result = new HashMap<>();
		try {
			BufferedReader in = getReader(fileConstants);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				// String.split drops trailing empty fields, so "key" tab with nothing after it
				// yields one token and is rejected like a line with three fields.
				String[] tokens = line.split(fileDelimiter);
				if (tokens.length != 2) {
					throw new IllegalArgumentException("Invalid syntax in constant file: " + Arrays.toString(tokens));
				}
				// Only the key is trimmed; the value is kept exactly as written, spaces included.
				String key = tokens[0].trim();
				String value = tokens[1];
				if (key.length() == 0) {
					throw new IllegalArgumentException("Constant key cannot be empty");
				}
				result.put(key, value);
			}
		} catch (IOException e) {
			// On an I/O error the constants gathered so far, or none if the file could not be
			// opened, are still stored below, so get does not try the file again.
			LOG.error(ERROR_READING_FILE + fileConstants, e);
		}
		constants = result;
	}

	// Read text file with pairs
	private Map<String, OptionItemDTO> readFile(@NonNull String code) {
		// Keeps file order, and a key repeated later replaces the value but keeps its first
		// position.
		Map<String, OptionItemDTO> result = new LinkedHashMap<>();
		try {
			BufferedReader in = getReader(fileDir + code + TXT);
			String line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT)) {
					// Needs at least two tokens; a blank line or a line without a tab throws
					// NoSuchElementException out of get.
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();

					result.put(key, new OptionItemDTO(key, null, value, false));
				}
				line = in.readLine();
			}
			in.close();
		} catch (IOException e) {
			// A missing file yields an empty map, which get then caches under the code.
			LOG.error(ERROR_READING_FILE + fileDir + code + TXT, e);
		}
		return result;
	}

	/**
	 * Returns a map from language ("de", "fr") to that language's key-to-item map, cached in
	 * fileContents under the code; it is typed as a map of items but holds the nested form built
	 * by readLocalizedFile.
	 */
	public Map<String, OptionItemDTO> getLocalized(@NonNull String code, @Nullable Object option, @Nullable Object extra) {
		// Shares the lock with the default branch of get, so the check and the insert happen as
		// one step.
		synchronized (fileContents) {
			Map myMap = fileContents.get(code);
			if (myMap == null) {
				// TODO replace this hard coded "*_de.txt" by the corresponding language
				// TODO the file has to be consolidated per executed logic, necessary language has to be indicated in
				// the request instead of using a map with ALL languages
				myMap = readLocalizedFile(code);
				fileContents.put(code, myMap);
			}
			return myMap;
		}
	}

	// Read text file with communes from Geneva
	private void readCommunesGeneve() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			Map<Long, Double> mapForCA = new LinkedHashMap<>();
			Map<String, OptionItemDTO> mapForAnnexeF = new LinkedHashMap<>();
			// Lines have five tab columns: place code, name, additional-cents rate, place type and
			// a combined code-and-name label.
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				// The key is the numeric value as text, so a code written "06621" is stored under
				// "6621" while the original string stays as the second item field.
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				String tauxCentimesAdditionnels = tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				String codeEtLieu = tokenizer.nextToken();
				// Only communes get into the three maps; cantons and countries are read and
				// dropped.
				if (typeLieu.equals(TYPE_LIEU_COMMUNE)){
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
					myMap.put(codeLieu.toString(), optionItemDTO);
					// The rate must parse as a double; otherwise NumberFormatException leaves all
					// three caches null.
					mapForCA.put(codeLieu, Double.valueOf(tauxCentimesAdditionnels));
					// The Annexe F variant shows the combined code-and-name column instead of the
					// bare name.
					OptionItemDTO optionItemDTOforAnnexeF = new OptionItemDTO(codeLieu, sCodeLieu, codeEtLieu, false);
					mapForAnnexeF.put(codeLieu.toString(), optionItemDTOforAnnexeF);
				}
			}
			// The three caches are assigned together only after the whole file is read, so an I/O
			// error leaves all of them null.
			communesGeneve = myMap;
			centimesAdditionnels = mapForCA;
			communesGeneveForAnnexeF = mapForAnnexeF;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	// Read text file with cantons
	private void readCantons() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				// The rate and the combined label are read only to step past them.
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken();
				// Cantons other than the one whose code is CANTON_DE_GENEVE; the codes are digits,
				// so equalsIgnoreCase acts like equals.
				if (typeLieu.equals(TYPE_LIEU_CANTON) && !sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
					myMap.put(codeLieu.toString(), optionItemDTO);
				}
			}
			cantons = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	// Read text file with all cantons
	private void readAllCantons() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken();
				// Same as readCantons but with no code excluded.
				if (typeLieu.equals(TYPE_LIEU_CANTON)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
					myMap.put(codeLieu.toString(), optionItemDTO);
				}
			}
			allCantons = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	// Read text file with pays
	private void readPays() {
		try {
			Map<String, OptionItemDTO> myPays = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Countries are keyed by their name, and the name fills all three item fields; the
				// numeric code is skipped.
				tokenizer.nextToken();
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken();
				if (typeLieu.equals(TYPE_LIEU_PAYS)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(lieu, lieu, lieu, false);
					// Two lines with the same name leave the later item at the earlier position.
					myPays.put(lieu, optionItemDTO);
				}
			}
			pays = myPays;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	// Read text file with cantons and pays, but without Geneva
	private void readCantonsEtPays() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			Map<String, OptionItemDTO> mapForAnnexeF = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				String codeEtLieu = tokenizer.nextToken();
				// Cantons and countries, without the two codes excluded here; the second item
				// field is a single space instead of the code.
				if ((typeLieu.equals(TYPE_LIEU_CANTON) || typeLieu.equals(TYPE_LIEU_PAYS))
					&& !sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE) && !sCodeLieu.equalsIgnoreCase(PAYS_SUISSE)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, " ", lieu, false);
					myMap.put(codeLieu.toString(), optionItemDTO);
					// The Annexe F variant keeps the code and uses the combined label column.
					OptionItemDTO optionItemDTOforAnnexeF = new OptionItemDTO(codeLieu, sCodeLieu, codeEtLieu, false);
					mapForAnnexeF.put(codeLieu.toString(), optionItemDTOforAnnexeF);
				}
			}
			cantonsEtPays = myMap;
			cantonsEtPaysForAnnexeF = mapForAnnexeF;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	private void readCommunesCantonsPaysChoix() {
		try {
			Map<String, OptionItemDTO> m = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPaysChoix);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Two columns: a numeric id and the text shown; the key is the id as a Long
				// converted back to text.
				Long id = Long.valueOf(tokenizer.nextToken());
				String communesCantonsPays = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ", communesCantonsPays, false);
				m.put(id.toString(), optionItemDTO);
			}
			communesCantonsPaysChoix = m;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPaysChoix, e);
		}
	}

	// Read text file with cantons, pays and geneva communes
	private void readCommunesCantonsPays() {
		try {
			// Groups every place by its type so that get can hand out one type per request.
			Map<Long, Map<String, OptionItemDTO>> communesCantonsPaysChoix = new LinkedHashMap<>();
			Map<Long, String> mapForCommunesToDisplay = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				// The type column must be numeric here, unlike the other readers which only
				// compare it as text.
				Long lTypeLieu = Long.valueOf(typeLieu);

				tokenizer.nextToken();
				// The two excluded codes are dropped from every group.
				if (!sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE) && !sCodeLieu.equalsIgnoreCase(PAYS_SUISSE)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
					Map<String, OptionItemDTO> j = communesCantonsPaysChoix.get(lTypeLieu);
					// The display map gets an entry only when a type's group is created, so it
					// holds the first place of each type; lines of types 1, 1, 2 give the first
					// commune and the first canton.
					if (j == null) {
						j = new LinkedHashMap<>();
						communesCantonsPaysChoix.put(lTypeLieu, j);
						mapForCommunesToDisplay.put(codeLieu, lieu);
					}
					j.put(codeLieu.toString(), optionItemDTO);
				}
			}
			communesCantonsPays = communesCantonsPaysChoix;
			communesToDisplay = mapForCommunesToDisplay;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	// Read text file with cantons and geneva communes
	private void readCommunesGeneveEtCantons() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken();
				// Communes and cantons together, with no code excluded.
				if (typeLieu.equals(TYPE_LIEU_COMMUNE) || typeLieu.equals(TYPE_LIEU_CANTON)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
					myMap.put(codeLieu.toString(), optionItemDTO);
				}
			}
			communesGeneveEtCantons = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCommunesCantonsPays, e);
		}
	}

	private void readMonnaies() {
		try {
			Map<String, OptionItemDTO> kt = new LinkedHashMap<>();
			BufferedReader in = getReader(fileMonnaies);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Three columns are required: id, short currency code and a third column that is
				// read and ignored; the short code fills both text fields.
				Long id = Long.valueOf(tokenizer.nextToken());
				String monnaiesShort = tokenizer.nextToken();
				tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, monnaiesShort, monnaiesShort, false);
				kt.put(id.toString(), optionItemDTO);
			}
			monnaies = kt;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileMonnaies, e);
		}
	}

	/**
	 * Filters the rate file by its optional third column: Boolean.valueOf gives true only for
	 * "true" in any case and false for anything else or a missing column, and a row is kept only
	 * when that flag equals thisYear; a row "x" tab "y" with no flag is kept only for thisYear
	 * false.
	 */
	@NonNull
	private Map readTauxCapitalisation(Boolean thisYear, @NonNull String filePath) {
		try {
			Map<String, OptionItemDTO> kt = new LinkedHashMap<>();
			BufferedReader in = getReader(filePath);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				// Needs at least two columns; a line without a tab throws
				// ArrayIndexOutOfBoundsException.
				String[] params = line.split(fileDelimiter);
				String value = params[0];
				String description = params[1];
				Boolean isThisYear = Boolean.valueOf(params.length > 2 ? params[2] : null);
				OptionItemDTO optionItemDTO = new OptionItemDTO(value, " ", description, false);
				if ((isThisYear && thisYear) || (!isThisYear && !thisYear)) {
					kt.put(value, optionItemDTO);
				}
			}
			in.close();
			return kt;
		} catch (IOException e) {
			// Logs the Annexe F path whatever filePath was given.
			LOG.error(ERROR_READING_FILE + fileTauxCapitalisationAnnexeF, e);
		}
		// An empty map on I/O failure; get stores it as the current rate map.
		return new HashMap();
	}

	private void readActifSiegeOuLocalises() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileActifsSiegeOuLocalises);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Two columns, id and label; the second item field is a single space.
				Long id = Long.valueOf(tokenizer.nextToken());
				String actifsSiegeOuLocalises = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ", actifsSiegeOuLocalises, false);
				myMap.put(id.toString(), optionItemDTO);
			}
			actifsSiegeOuLocalises = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileActifsSiegeOuLocalises, e);
		}
	}

	private void readActifsMobiles() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileActifsMobiles);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Same layout as the sited-assets file: numeric id, then label.
				Long id = Long.valueOf(tokenizer.nextToken());
				String actifsMobiles = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ", actifsMobiles, false);
				myMap.put(id.toString(), optionItemDTO);
			}
			actifsMobiles = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileActifsMobiles, e);
		}
	}

	private void readCapitalDotation() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileCapitalDotation);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Same two-column layout with a numeric id.
				Long id = Long.valueOf(tokenizer.nextToken());
				String capitalDotation = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ", capitalDotation, false);
				myMap.put(id.toString(), optionItemDTO);
			}
			capitalDotation = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileCapitalDotation, e);
		}
	}

	private void readSelonTotalOuAppreciation() {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = getReader(fileSelonTotalOuAppreciation);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Same two-column layout with a numeric id.
				Long id = Long.valueOf(tokenizer.nextToken());
				String selonTotalOuAppreciation = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ", selonTotalOuAppreciation, false);
				myMap.put(id.toString(), optionItemDTO);
			}
			selonTotalOuAppreciation = myMap;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileSelonTotalOuAppreciation, e);
		}
	}

	private void readMutations() {
		try {
			Map<String, OptionItemDTO> m = new LinkedHashMap<>();
			BufferedReader in = getReader(fileMutations);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				Long id = Long.valueOf(tokenizer.nextToken());

				// The second column is the long label and the third the short label, so three
				// columns are required.
				String bezeichnung = tokenizer.nextToken();
				String kurzBezeichnung = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, kurzBezeichnung, bezeichnung, false);
				m.put(id.toString(), optionItemDTO);
			}
			mutations = m;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileMutations, e);
		}
	}

	private void readGenreRendement() {
		try {
			Map<String, OptionItemDTO> m = new LinkedHashMap<>();
			BufferedReader in = getReader(fileGenreRendement);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				Long id = Long.valueOf(tokenizer.nextToken());

				// Same three-column layout as the mutations file.
				String bezeichnung = tokenizer.nextToken();
				String kurzBezeichnung = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, kurzBezeichnung, bezeichnung, false);
				m.put(id.toString(), optionItemDTO);
			}
			genreRendement = m;
			in.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + fileGenreRendement, e);
		}
	}

	private void readValoren() {
		try {
			List<ValorDatabaseDTO> vDTOs = new ArrayList<>();
			BufferedReader br = getReader(fileValoren);
			int line;
			String cur;
			// The first line is a header and never becomes a valor.
			br.readLine(); // skip header line

			// The counter is tested only after a line was read, so at most MAX_INPUT_FILE_LINES
			// data lines are parsed and the rest of the file is left unread.
			for (line = 0, cur = br.readLine(); (cur != null) && (line++ < MAX_INPUT_FILE_LINES); cur = br.readLine()) {
				// A bad number or date throws, the catch below logs it and valoren stays null, so
				// the next request reads the file again.
				ValorDatabaseDTO vDTO = extractDTO(cur);
				vDTOs.add(vDTO);
			}
			br.close();
			// Sorting first makes the later duplicate test depend on designation order, not file
			// order.
			sortValorDatabaseDTOs(vDTOs);

			// Insertion order keeps the sorted designation order for callers that iterate.
			valoren = new LinkedHashMap<>();
			for (Object element : vDTOs) {
				ValorDatabaseDTO vDTO = (ValorDatabaseDTO) element;
				// The list is sorted by designation first. A number found a second time, and every
				// entry not flagged applicable, is stored as a copy that keeps only number, type,
				// designation and currency code, so a number listed twice offers no values.
				if (!vDTO.getAnwendbar() || valoren.containsKey(vDTO.getNummer())) {
					vDTO = getValueLessValorDatabaseDTO(vDTO);
				}
				// A repeated number replaces the earlier value but keeps the key at its first
				// position.
				valoren.put(vDTO.getNummer(), vDTO);
			}
		} catch (Exception e) {
			LOG.error(ERROR_READING_FILE + fileValoren, e);
		}
	}

	private void sortValorDatabaseDTOs(List<ValorDatabaseDTO> vDTOs) {
		// Compares designations ignoring case; Collections.sort is stable, so equal designations
		// keep their file order.
		Collections.sort(vDTOs, new Comparator<ValorDatabaseDTO>() {
			@Override
			public int compare(ValorDatabaseDTO left, ValorDatabaseDTO right) {
				return (left.getBezeichnung()).compareToIgnoreCase(right.getBezeichnung());
			}
		});
	}

	@NonNull
	private Map<String, BigDecimal> readModelConfig(@NonNull String filename) {
		Map<String, BigDecimal> result = new LinkedHashMap<>();
		try {
			BufferedReader br = getReader(filename);
			String line;
			while ((line = br.readLine()) != null) {
				// Lines without "=" are skipped, blank lines included.
				if (line.startsWith(COMMENT) || !line.contains(EQUALS)) {
					continue;
				}
				// The tokenizer merges repeated "=" signs, so "a==1" reads as key "a" and value
				// "1"; "a=" has no second token and throws NoSuchElementException.
				StringTokenizer tokenizer = new StringTokenizer(line, EQUALS);
				String key = tokenizer.nextToken();
				String value = tokenizer.nextToken();
				// The value is not trimmed, so "a = 1.5" fails in BigDecimal with
				// NumberFormatException; BigDecimal keeps the written scale, so "1.50" stays 1.50.
				BigDecimal numVal = new BigDecimal(value);
				result.put(key, numVal);
			}
			br.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + filename, e);
		}
		return result;
	}

	private void readBaremeImpotBenefice() {
		baremeImpotBenefice = readBaremeImpot(fileBaremeImpotBenefice);
	}

	private void readBaremeImpotCapital() {
		baremeImpotCapital = readBaremeImpot(fileBaremeImpotCapital);
	}

	@NonNull
	private Map<Double, BaremeImpotDTO> readBaremeImpot(@NonNull String filename) {
		Map<Double, BaremeImpotDTO> result = new LinkedHashMap<>();
		try {
			BufferedReader br = getReader(filename);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				// Lines without a semicolon are skipped.
				if (line.indexOf(SEMICOLON) == -1) {
					continue;
				}
				// Five fields in order: bracket start, bracket end, rate, maximum of the bracket
				// and tax amount; adjacent semicolons are merged, so an open end must be written
				// as a blank between them.
				StringTokenizer tokenizer = new StringTokenizer(line, String.valueOf(SEMICOLON));

				double startTranche = Double.parseDouble(tokenizer.nextToken());
				String endTrancheString = tokenizer.nextToken();
				double endTranche;
				// A blank end field makes the bracket open-ended; for example "0; ;5;100;0" gives
				// an end of Long.MAX_VALUE as a double.
				if (endTrancheString.trim().length() == 0) {
					endTranche = Long.MAX_VALUE;
				} else {
					endTranche = Double.parseDouble(endTrancheString);
				}
				double taux = Double.parseDouble(tokenizer.nextToken());
				double maxTranche = Double.parseDouble(tokenizer.nextToken());
				double impot = Double.parseDouble(tokenizer.nextToken());
				BaremeImpotDTO dto = new BaremeImpotDTO(startTranche, endTranche, taux, maxTranche, impot);
				// startTranche is used as the key
				result.put(startTranche, dto);
			}
			// A later line with the same start replaces the earlier bracket.
			br.close();
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + filename, e);
		}
		return result;
	}

	private void readBarcode(String code) {
		String filename = fileDir + code + TXT;
		try {
			// The cache is assigned before the file is opened, so on I/O failure it stays an empty
			// map and get does not try again.
			barcode = new LinkedHashMap<>();
			List<String> barcodeLines = new LinkedList<>();
			BufferedReader in = getReader(filename);
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				barcodeLines.add(line);
			}
			in.close();
			// The result holds one entry whose value is the list of non-comment lines in file
			// order.
			barcode.put(BARCODE, barcodeLines);
		} catch (IOException e) {
			LOG.error(ERROR_READING_FILE + filename, e);
		}
	}

	private @NonNull LinkedHashMap<Date, Double> readExchangeRates(String monnaie) {
		LinkedHashMap<Date, Double> result = new LinkedHashMap<>();
		// The current-year file is read first, then the two earlier years; a date found in more
		// than one file takes the value from the last file read.
		final String[] resFiles = new String[] { FILE_EXCHANGE_RATES, FILE_EXCHANGE_RATES_YEAR_MINUS_1, FILE_EXCHANGE_RATES_YEAR_MINUS_2 };
		int fileIndex = 0;
		try {
			// loop through all csv files
			for (; fileIndex < resFiles.length; fileIndex++) {
				BufferedReader in = getReader(resFiles[fileIndex]);
				// read the header of the csv file in an array
				ArrayList<String> header = new ArrayList<>(Arrays.asList(in.readLine().split(";")));
				// the position of the currency
				int columnIndex = header.indexOf(monnaie);
				// Column 0 holds the dates, so only a position above 0 is used; a file without the
				// currency is skipped.
				if (columnIndex > 0) {
					String line;
					while ((line = in.readLine()) != null) {
						String[] record = line.split(";");
						// Rows too short to reach the column are ignored.
						if (record.length > columnIndex) {
							// The first field is parsed as dd.MM.yyyy and the rate with asDouble,
							// so a blank rate is stored as null.
							result.put(asDate(record[0]), asDouble(record[columnIndex]));
						}
					}
				}
				in.close();
			}
		} catch (IOException ioe) {
			// fileIndex still points at the file being read, so the log names it; reading stops
			// there and the rates from earlier files are kept.
			LOG.error(ERROR_READING_FILE + resFiles[fileIndex], ioe);
		} catch (ParseException pe) {
			LOG.error(ERROR_PARSING_FILE + resFiles[fileIndex], pe);
		}
		return result;
	}

	/**
	 * Builds a valor that keeps only the number, type, designation and currency code of the
	 * template; every other field keeps the default of a new ValorDatabaseDTO.
	 */
	private static ValorDatabaseDTO getValueLessValorDatabaseDTO(@NonNull ValorDatabaseDTO template) {
		ValorDatabaseDTO result = new ValorDatabaseDTO();
		result.setNummer(template.getNummer());
		result.setType(template.getType());
		result.setBezeichnung(template.getBezeichnung());
		result.setWaehrungscode(template.getWaehrungscode());
		return result;
	}

	private ValorDatabaseDTO extractDTO(@NonNull String line) throws ParseException {
		ValorDatabaseDTO result = new ValorDatabaseDTO();
		// Fields are split keeping empty ones, so each value stays at its own column position.
		String[] props = getStringsBetweenTabs(line);
		// Columns in order: number, type, designation, tax value, interest, currency, issue year,
		// repayment date, due date, yield, then three flags; columns beyond the line's end are
		// left unset.
		if (props.length > 0) {
			result.setNummer(asLong(props[0]));
		}
		if (props.length > 1) {
			result.setType(asInteger(props[1]));
		}
		if (props.length > 2) {
			result.setBezeichnung(asString(props[2]));
		}
		if (props.length > 3) {
			result.setSteuerwert(asDouble(props[3]));
		}
		if (props.length > 4) {
			result.setZins(asDouble(props[4]));
		}
		if (props.length > 5) {
			result.setWaehrungscode(asString(props[5]));
		}
		if (props.length > 6) {
			result.setEmissionsjahr(asInteger(props[6]));
		}
		if (props.length > 7) {
			result.setRueckzahlung(asDate(props[7]));
		}
		if (props.length > 8) {
			result.setTermin(asDate(props[8]));
		}
		if (props.length > 9) {
			result.setErtrag(asDouble(props[9]));
		}
		if (props.length > 10) {
			// The three flags use Boolean.valueOf on the raw field without trimming or quote
			// stripping, so only an exact "true" in any case reads as true and a quoted "\"true\""
			// reads as false.
			result.setSicavb(Boolean.valueOf(props[10]));
		}
		if (props.length > 11) {
			result.setAnwendbar(Boolean.valueOf(props[11]));
		}
		if (props.length > 12) {
			result.setVstUnterliegend(Boolean.valueOf(props[12]));
		}
		return result;
	}

	/**
	 * Reads code_de.txt and then code_fr.txt, both key tab value, into a map keyed "de" and "fr";
	 * a language whose file has no data lines gets no key, and if the French file cannot be read
	 * the German map is still returned.
	 */
	@NonNull
	private Map<String, Map<String, OptionItemDTO>> readLocalizedFile(@NonNull String code) {
		Map<String, Map<String, OptionItemDTO>> result = new HashMap<>();
		try {
			BufferedReader in = getReader(fileDir + code + "_de" + TXT);
			Map<String, OptionItemDTO> properties = new LinkedHashMap<>();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(COMMENT)) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String key = tokenizer.nextToken();
				String value = tokenizer.nextToken();
				properties.put(key, new OptionItemDTO(key, null, value, false));
				// The German map is stored after each data line, so a file with only comments
				// leaves "de" absent.
				result.put("de", properties);
			}
			properties = new LinkedHashMap<>();
			in = getReader(fileDir + code + "_fr" + TXT);
			line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT)) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					properties.put(key, new OptionItemDTO(key, null, value, false));
				}
				line = in.readLine();
				// Runs after every line, comments included, so "fr" is present whenever the file
				// has any line at all.
				result.put("fr", properties);
			}
		} catch (IOException e) {
			// Only the code is logged, not which language file failed.
			LOG.error(ERROR_READING_FILE + fileDir + code, e);
		}
		return result;
	}

	/**
	 * Splits on every tab and keeps empty fields, trailing ones included, so "a", tab, tab, "b",
	 * tab gives four fields "a", "", "b" and "".
	 */
	private String[] getStringsBetweenTabs(@NonNull String line) {
		List<String> result = new ArrayList<>();
		int begin = 0;
		int end = line.indexOf(TAB);
		while (end >= 0) {
			result.add(line.substring(begin, end));
			end++;
			begin = end;
			end = line.indexOf(TAB, begin);
		}
		// The text after the last tab, or the whole line when there is none, is always added, so
		// the result has one more field than the line has tabs.
		result.add(line.substring(begin));
		return result.toArray(new String[result.size()]);
	}

	private Integer asInteger(@NonNull String prop) {
		Integer result = null;
		String s = formatPropertyString(prop);
		// An empty field after trimming and unquoting gives null; a non-empty one that is not an
		// integer throws NumberFormatException.
		if (s.length() > 0) {
			result = Integer.valueOf(s);
		}
		return result;
	}

	private Long asLong(@NonNull String prop) {
		Long result = null;
		String s = formatPropertyString(prop);
		if (s.length() > 0) {
			result = Long.valueOf(s);
		}
		return result;
	}

	private Double asDouble(@NonNull String prop) {
		Double result = null;
		String s = formatPropertyString(prop);
		// Same rule as asInteger: empty gives null, non-numeric throws NumberFormatException.
		if (s.length() > 0) {
			result = Double.valueOf(s);
		}
		return result;
	}

	private Date asDate(@NonNull String prop) throws ParseException {
		Date result = null;
		String s = formatPropertyString(prop);
		// An empty field gives a null date, so exchange rows with a blank date are stored under a
		// null key.
		if (s.length() > 0) {
			// SDF is shared by all threads, so the parse runs under its lock.
			synchronized (SDF) {
				result = SDF.parse(s);
			}
		}
		return result;
	}

	private String asString(@NonNull String prop) {
		return formatPropertyString(prop);
	}

	private String formatPropertyString(@Nullable String prop) {
		if (prop == null) {
			return "";
		}
		// Trims, removes one pair of enclosing quotes, then trims again; a field written with
		// spaces, a quote, " 12 ", a quote and spaces becomes "12", and a lone quote character is
		// left as it is.
		String s = prop.trim();
		if (s.length() > 1 && s.charAt(0) == QUOTE && s.charAt(s.length() - 1) == QUOTE) {
			s = s.substring(1, s.length() - 1);
		}
		return s.trim();
	}

	// get the BufferedReader from the file path
	private static BufferedReader getReader(@NonNull String fileName) throws IOException {
		// A missing file raises FileNotFoundException, an IOException, which each reader catches
		// and logs; closing the returned reader is up to the caller.
		InputStream fis = new BufferedInputStream(new FileInputStream(fileName));
		InputStreamReader isr = new InputStreamReader(fis, ENCODING);
		return new BufferedReader(isr);
	}
}
