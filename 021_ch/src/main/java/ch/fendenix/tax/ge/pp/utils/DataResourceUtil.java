/*
 * Loads tab-, semicolon- or equals-delimited resource files through a DataResourceReader and keeps
 * each parsed table in a static map shared by every instance. get() dispatches on a code string.
 * Each known code has its own cache field, a timestamp and a private read method that rebuilds the
 * map when it is missing or older than TIMEOUT. Any other code falls through to a generic
 * two-column reader cached in fileContents with no expiry. getLocalized() loads German and French
 * variants of a file into that same fileContents map and keeps its own timestamps. Most read
 * methods catch only IOException, so a NumberFormatException or NoSuchElementException from a
 * malformed line reaches the caller of get().
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.CentimesAdditionnelsPartPrivilegieeItem;
import ch.fendenix.tax.ge.pp.transfer.dto.AssurancesMaladieDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.DeductionDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.GeValorDTO;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility zum Lesen der Ressourcen-Dateien.
 */


public class DataResourceUtil {

	private static final String COULD_NOT_READ_FILE = "could not read file";

	private static final Logger LOG = LoggerFactory.getLogger(DataResourceUtil.class);

	/**
	 * Supplies a BufferedReader per resource name. It is the only instance state while every cache
	 * is static, so a map loaded through one instance's reader is what all other instances return
	 * until it expires.
	 */
	private final DataResourceReader reader;
	/**
	 * Shared formatter for dd.MM.yyyy dates; the static block below gives it the application time
	 * zone when the class loads.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");


	/**
	 * Only a '#' in the first column marks a comment. A line with a space before the '#' is parsed
	 * as data.
	 */
	private static final String COMMENT_DEFINITIVE = "#";
	/**
	 * Tab separator for most files. StringTokenizer merges consecutive separators, so an empty
	 * column between two tabs is skipped and the following columns shift left.
	 */
	private static final String FILE_DELIMITER = "\t"; //$NON-NLS-1$
	private static final String SEMICOLON = ";"; //$NON-NLS-1$
	/**
	 * Separator for key=value files and the alternative accepted by getLocalized. With
	 * StringTokenizer, a value that itself contains '=' is cut there: 'a=b=c' yields key 'a' and
	 * value 'b'.
	 */
	public static final String PROPERTIES_FILE_DELIMITER = "=";

	// folgende Daten bleiben statische geladen
	private static Map<String, OptionItemDTO> cantons;
	private static Map<String, OptionItemDTO> communesPays;
	private static Map<String, OptionItemDTO> communesGeneve;
	private static Map<String, OptionItemDTO> communesSuisse;
	private static Map<String, OptionItemDTO> communesGECantonsPays;
	/**
	 * Canton code to (commune code to commune). It is filled in the same pass as communesTotal by
	 * readCommunesParCanton.
	 */
	private static Map<String, Map<String, CommuneDTO>> communesParCanton;
	private static Map<String, CommuneDTO> communesTotal;
	private static Map<String, OptionItemDTO> tauxCapitalisation;
	/**
	 * Built by readTauxCapitalisation from the same file as tauxCapitalisation, with the second
	 * column parsed as a Double.
	 */
	private static Map<Long, Double> valeurFiscaleImmeuble;
	private static Map<Long, GeValorDTO> valoren;
	private static Map<String, OptionItemDTO> impotBaseFortune;
	private static Map<String, OptionItemDTO> impotSupplFortune;
	private static Map<String, OptionItemDTO> bareme;
	private static Map<String, OptionItemDTO> paysDa1;
	private static Map<String, String> resourcesToPrint;
	private static Map<String, Long> surestimationImmeubles;
	/**
	 * Cache for codes without a dedicated field, keyed by the code itself. Both the fallback of
	 * get() and getLocalized() store here, and every access to it is synchronized on this map.
	 */
	private static Map<String, Map<String, OptionItemDTO>> fileContents = new HashMap<>();
	private static Map<Long, Object> centimesAdditionnels;
	private static Map<Long, Object> deductionAssurancesMaladie;
	private static Map<Long, Object> deductionAvsEinpersonenHaushalt;
	private static Map<Long, Object> deductionAvsMehrpersonenHaushalt;
	private static Map<String, OptionItemDTO> cantonsIndexSorted;
	private static Map<String, Double> tauxInteretsAVS;
	private static Map<Integer, Set<Integer>> parcelles;
	private static Map<String, Object> constants;
	private static Map<String, Object> configurations;
	private static Map<String, Object> shortHelpMapping;
	private static Map<String, OptionItemDTO> impotIfdMarie;
	private static Map<String, OptionItemDTO> impotIfdCelibataire;
	private static Map<String, Object> barcodeTypeMapping;
	private static Map<String, Object> links;
	private static Map<String, String> importMapping;

	/**
	 * Each timer holds the System.currentTimeMillis() of the last successful load of its cache.
	 * The starting 0 always counts as expired against TIMEOUT, so the first request reads the
	 * file.
	 */
	private static long timerConstants = 0;
	private static long timerConfigurations = 0;
	private static long timerCantons = 0;
	private static long timerCantonsIndexSorted = 0;
	private static long timerCentimesAdditionnels;
	private static long timerCommunesPays = 0;
	private static long timerCommunesGeneve = 0;
	private static long timerCommunesSuisse = 0;
	private static long timerCommunesGECantonsPays = 0;
	private static long timerCommunesParCanton = 0;
	private static long timerDeductionAssurancesMaladie = 0;
	private static long timerDeductionAvsEinpersonenHaushalt = 0;
	private static long timerDeductionAvsMehrpersonenHaushalt = 0;
	private static long timerTauxCapitalisation = 0;
	private static long timerValeurFiscaleImmeuble = 0;
	private static long timerPaysDa1 = 0;
	private static long timerValor = 0;
	private static long timerImpotBaseFortune = 0;
	private static long timerImpotSupplFortune = 0;
	private static long timerBareme = 0;
	private static long timerImpotIfdMarie = 0;
	private static long timerImpotIfdCelibataire = 0;
	private static long timerResourcesToPrint = 0;
	private static long timerShortHelpMapping = 0;
	private static long timerBarcodeTypeMapping = 0;
	private static long timerLinks = 0;
	private static long timerCommunesTotal = 0;
	private static long timerSurestimationImmeubles = 0;
	private static long timerTauxInteretsAVS = 0;
	private static long timerImportMapping = 0;
	private static long timerParcelles = 0;

	/**
	 * Load times for getLocalized entries only. Entries that get() stores in fileContents have no
	 * timer here and stay until removeFromFileContent.
	 */
	private static Map<String, Long> fileContentTimers = new HashMap<>();

	/**
	 * Cache lifetime in milliseconds: a map loaded at time t is reloaded on the first request
	 * after t + 1,800,000.
	 */
	private static final long TIMEOUT = 1800000; // 0.5 Stunden

	/**
	 * Request codes passed to get(); most also serve as the resource name given to the reader.
	 */
	private static final String CANTONS = "cantons";
	private static final String COMMUNES_PAYS = "communesPays";
	private static final String COMMUNESGE_CANTONS_PAYS = "communesGECantonsPays";
	private static final String TAUX_CAPITALISATION = "tauxCapitalisation";
	private static final String PAYS_DA1 = "paysDa1";
	private static final String BARCODE = "barcode";
	private static final String CONSTANTS = "constants";
	private static final String CONFIGURATIONS = "configurations";
	private static final String SHORT_HELP_MAPPING = "shortHelpMapping";
	private static final String LINKS = "links";
	public static final String COMMUNES_GENEVE = "communesGeneve";
	public static final String PARCELLES = "parcelles";
	public static final String IMPORT_MAPPING = "importMapping";
	public static final String COMMUNES_TOTAL = "communesTotal";
	public static final String SURESTIMATION_IMMEUBLES = "surestimationImmeubles";
	public static final String CANTONS_INDEX_SORTED = "cantons_index_sorted";
	public static final String IMPOT_BASE_FORTUNE = "impotBaseFortune";
	public static final String IMPOT_SUPPL_FORTUNE = "impotSupplFortune";
	public static final String VALOR = "valor";
	public static final String BAREME = "bareme";
	public static final String COMMUNES_SUISSE = "communesSuisse";
	public static final String COMMUNES_PAR_CANTON = "communesParCanton";
	public static final String DEDUCTION_ASSURANCES_MALADIE = "deductionAssurancesMaladie";
	public static final String DEDUCTION_AVS_EINPERSONEN_HAUSHALT = "deductionAvsEinpersHaushalt";
	public static final String DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT = "deductionAvsMehrpersHaushalt";
	public static final String IMPOT_IFD_MARIE = "impotIfdMarie";
	public static final String IMPOT_IFD_CELIBATAIRE = "impotIfdCelibataire";
	public static final String RESOURCES_TO_PRINT = "resourcesToPrint";
	public static final String VALEUR_FISCALE_IMMEUBLE = "valeurFiscaleImmeuble";
	public static final String CENTIMES_ADDITIONNELS = "centimesAdditionnels";
	public static final String RESOURCES = "resources";
	public static final String TAUX_INTERETS_AVS = "tauxInteretsAVS";
	public static final String BARCODE_TYPE_MAPPING = "barcodeTypeMapping";

	/**
	 * File names that differ from request codes. communesPays, communesSuisse and
	 * communesGECantonsPays all come from FILE_COMMUNES_CANTONS_PAYS, both canton variants from
	 * FILE_KANTONE, and valor from FILE_VALOREN.
	 */
	private static final String FILE_COMMUNES_GENEVE = "communesGeneve";   // enthält die Communes de Genève
	private static final String FILE_COMMUNES_CANTONS_PAYS = "communesCantonsPays";  // enthält alle Communes mit Flags für die verschiedenen Listen
	private static final String FILE_KANTONE = "kantone";
	private static final String FILE_VALOREN = "valoren";


	static {
		// Runs once at class load, before any instance exists, so every use of SDF sees the
		// configured zone.
		SDF.setTimeZone(ApplicationConfig.TIMEZONE);

	}


	/**
	 * The reader is held per instance but only used to refill the shared static caches.
	 */
	public DataResourceUtil(DataResourceReader reader) {
		this.reader = reader;
	}


	/**
	 * Returns the cached map for a code, reading its file first when the cache is null or its
	 * timer plus TIMEOUT lies in the past. Codes are compared with equals in a fixed order, so
	 * code must be non-null. A code that matches no branch falls through to fileContents, where
	 * entries never expire on their own.
	 */
	@SuppressWarnings("unchecked")
	public Map<?, ?> get(String code, Object codeCanton, Object editEntscheidID) throws IOException {
		if (code.equals(CANTONS)) {
			// Only this branch also reloads on an empty map; the other branches accept an empty
			// cache until it expires.
			if (cantons == null || cantons.isEmpty() || timerCantons + TIMEOUT < System.currentTimeMillis()) {
				readCantons(false);
			}
			return cantons;
		}
		if (code.equals(CANTONS_INDEX_SORTED)) {
			// readCantons(true) fills only the index-sorted variant and its own timer, leaving the
			// cantons cache untouched.
			if (cantonsIndexSorted == null || timerCantonsIndexSorted + TIMEOUT < System.currentTimeMillis()) {
				readCantons(true);
			}
			return cantonsIndexSorted;
		}
		if (code.equals(COMMUNES_PAR_CANTON)) {
			// Either map missing or either timer expired triggers a reload, because one read
			// builds both maps.
			if (communesParCanton == null || communesTotal == null
				|| timerCommunesParCanton + TIMEOUT < System.currentTimeMillis()
				|| timerCommunesTotal + TIMEOUT < System.currentTimeMillis()) {

				readCommunesParCanton();
			}
			// The canton code is used directly as a String key. An unknown canton, or a code of
			// another type, gives an empty map and not null.
			Map<String, CommuneDTO> m = communesParCanton.get(codeCanton);
			return m != null ? m : new HashMap<>();
		}
		if (code.equals(COMMUNES_TOTAL)) {
			if (communesParCanton == null || communesTotal == null
				|| timerCommunesParCanton + TIMEOUT < System.currentTimeMillis()
				|| timerCommunesTotal + TIMEOUT < System.currentTimeMillis()) {

				readCommunesParCanton();
			}
			return communesTotal;
		}
		if (code.equals(COMMUNES_PAYS)) {
			// The three commune lists below each reread the shared communesCantonsPays file on
			// their own schedule, filtering on a different flag column.
			if (communesPays == null || timerCommunesPays + TIMEOUT < System.currentTimeMillis()) {
				readCommunesPays();
			}
			return communesPays;
		}
		if (code.equals(COMMUNES_GENEVE)) {
			if (communesGeneve == null ||  timerCommunesGeneve + TIMEOUT < System.currentTimeMillis()) {
				readCommunesGeneve();
			}
			return communesGeneve;
		}
		if (code.equals(PARCELLES)) {
			if (parcelles == null ||  timerParcelles + TIMEOUT < System.currentTimeMillis()) {
				readParcelles();
			}
			return parcelles;
		}
		if (code.equals(COMMUNES_SUISSE)) {
			if (communesSuisse == null || timerCommunesSuisse + TIMEOUT < System.currentTimeMillis()) {
				readCommunesSuisse();
			}
			return communesSuisse;
		}
		if (code.equals(COMMUNESGE_CANTONS_PAYS)) {
			if (communesGECantonsPays == null || timerCommunesGECantonsPays + TIMEOUT < System.currentTimeMillis()) {
				readCommunesGECantonsPays();
			}
			return communesGECantonsPays;
		}
		if (code.equals(DEDUCTION_ASSURANCES_MALADIE)) {
			if (deductionAssurancesMaladie == null || timerDeductionAssurancesMaladie + TIMEOUT < System.currentTimeMillis()) {
				readDeductionAssurancesMaladie();
			}
			return deductionAssurancesMaladie;
		}
		if (code.equals(DEDUCTION_AVS_EINPERSONEN_HAUSHALT)) {
			if (deductionAvsEinpersonenHaushalt == null || timerDeductionAvsEinpersonenHaushalt + TIMEOUT < System.currentTimeMillis()) {
				readDeductionAvsEinpersonenHaushalt();
			}
			return deductionAvsEinpersonenHaushalt;
		}
		if (code.equals(DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT)) {
			if (deductionAvsMehrpersonenHaushalt == null || timerDeductionAvsMehrpersonenHaushalt + TIMEOUT < System.currentTimeMillis()) {
				readDeductionAvsMehrpersonenHaushalt();
			}
			return deductionAvsMehrpersonenHaushalt;
		}
		if (code.equals(CENTIMES_ADDITIONNELS)) {
			if (centimesAdditionnels == null || timerCentimesAdditionnels + TIMEOUT < System.currentTimeMillis()) {
				readCentimesAdditionnelsPartPrivilegiee();
			}
			return centimesAdditionnels;
		}
		if (code.equals(TAUX_CAPITALISATION)) {
			if (tauxCapitalisation == null || timerTauxCapitalisation + TIMEOUT < System.currentTimeMillis()) {
				readTauxCapitalisation();
			}
			return tauxCapitalisation;
		}
		if (code.equals(VALEUR_FISCALE_IMMEUBLE)) {
			// readTauxCapitalisation fills tauxCapitalisation and valeurFiscaleImmeuble together
			// and sets both timers, so this branch also refreshes the other cache.
			if (valeurFiscaleImmeuble == null || timerValeurFiscaleImmeuble + TIMEOUT < System.currentTimeMillis()) {
				readTauxCapitalisation();
			}
			return valeurFiscaleImmeuble;
		}
		if (code.equals(IMPOT_BASE_FORTUNE)) {
			if (impotBaseFortune == null || timerImpotBaseFortune + TIMEOUT < System.currentTimeMillis()) {
				readImpotBaseFortune();
			}
			return impotBaseFortune;
		}
		if (code.equals(IMPOT_SUPPL_FORTUNE)) {
			if (impotSupplFortune == null || timerImpotSupplFortune + TIMEOUT < System.currentTimeMillis()) {
				readImpotSupplFortune();
			}
			return impotSupplFortune;
		}
		if (code.equals(BAREME)) {
			if (bareme == null || timerBareme + TIMEOUT < System.currentTimeMillis()) {
				readBareme();
			}
			return bareme;
		}
		if (code.equals(PAYS_DA1)) {
			if (paysDa1 == null || timerPaysDa1 + TIMEOUT < System.currentTimeMillis()) {
				readPaysDa1();
			}
			return paysDa1;
		}
		if (code.equals(RESOURCES_TO_PRINT)) {
			if (resourcesToPrint == null || timerResourcesToPrint + TIMEOUT < System.currentTimeMillis()) {
				readResourcesToPrint();
			}
			return resourcesToPrint;
		}
		if (code.equals(SURESTIMATION_IMMEUBLES)) {
			if (surestimationImmeubles == null || timerSurestimationImmeubles + TIMEOUT < System.currentTimeMillis()) {
				readSurestimationImmeubles();
			}
			return surestimationImmeubles;
		}
		if (code.equals(TAUX_INTERETS_AVS)) {
			if (tauxInteretsAVS == null || timerTauxInteretsAVS + TIMEOUT < System.currentTimeMillis()) {
				readTauxInteretsAVS();
			}
			return tauxInteretsAVS;
		}
		if (code.equals(VALOR)) {
			if (valoren == null || timerValor + TIMEOUT < System.currentTimeMillis()) {
				readValoren();
			}
			return valoren;
		}
		if (code.equals(BARCODE)) {
			// No file is read for this code; the caller gets null rather than an empty map.
			return null;
		}
		if (code.equals(CONSTANTS)) {
			if (constants == null || timerConstants + TIMEOUT < System.currentTimeMillis()) {
				readConstants();
			}
			return constants;
		}
		if (code.equals(CONFIGURATIONS)) {
			if (configurations == null || timerConfigurations + TIMEOUT < System.currentTimeMillis()) {
				readConfigurations();
			}
			return configurations;
		}
		if (code.equals(SHORT_HELP_MAPPING)) {
			if (shortHelpMapping == null || timerShortHelpMapping + TIMEOUT < System.currentTimeMillis()) {
				readShortHelpMapping();
			}
			return shortHelpMapping;
		}
		if (code.equals(IMPOT_IFD_MARIE)) {
			if (impotIfdMarie == null || timerImpotIfdMarie + TIMEOUT < System.currentTimeMillis()) {
				readImpotIfdMarie();
			}
			return impotIfdMarie;
		}
		if (code.equals(IMPOT_IFD_CELIBATAIRE)) {
			if (impotIfdCelibataire == null || timerImpotIfdCelibataire + TIMEOUT < System.currentTimeMillis()) {
				readImpotIfdCelibataire();
			}
			return impotIfdCelibataire;
		}
		if (code.equals(BARCODE_TYPE_MAPPING)) {
			if (barcodeTypeMapping == null || timerBarcodeTypeMapping + TIMEOUT < System.currentTimeMillis()) {
				readBarcodeTypeMapping();
			}
			return barcodeTypeMapping;
		}
		if (code.equals(LINKS)) {
			if (links == null || timerLinks + TIMEOUT < System.currentTimeMillis()) {
				readLinks();
			}
			return links;
		}
		if (code.equals(IMPORT_MAPPING)) {
			if (importMapping == null || timerImportMapping + TIMEOUT < System.currentTimeMillis()) {
				readImportMapping();
			}
			return importMapping;
		}
		// alle anderen Dateien, die einfach eingelesen werden
		synchronized (fileContents) {
			Map<String, OptionItemDTO> optionItemDTOmap = fileContents.get(code);
			if (optionItemDTOmap == null) {
				optionItemDTOmap = readFile(code);
				fileContents.put(code, optionItemDTOmap);
			}
			return optionItemDTOmap;
		}
	}



	@SuppressWarnings("unchecked")
	public Map<String, OptionItemDTO> getLocalized(String code, Object language, Object delimiter) throws IOException {
		// Any delimiter other than exactly '=', including null, leaves the tab separator.
		String fileDelimiter = FILE_DELIMITER;
		if (delimiter != null && PROPERTIES_FILE_DELIMITER.equals(delimiter)) {
			fileDelimiter = PROPERTIES_FILE_DELIMITER;
		}
		synchronized (fileContents) {
			// This shares a key space with get()'s fallback. An entry stored there has no timer,
			// so t is null and the file is reread on this call.
			Map<String, OptionItemDTO> localizedMap = fileContents.get(code);
			Long t = fileContentTimers.get(code);
			if (localizedMap == null || t == null || t + TIMEOUT < System.currentTimeMillis()) {
				// Exceptions reaching this point are mainly runtime ones from malformed lines,
				// since readLocalizedFile handles IOException itself. On failure the old map is
				// returned however old it is, or an empty map if there was none. The timer stays
				// unchanged, so the next call retries.
				try {
					localizedMap = readLocalizedFile(code, fileDelimiter);
					fileContents.put(code, localizedMap);
					fileContentTimers.put(code, System.currentTimeMillis());
				} catch (Exception e) { // NOSONAR
					LOG.error("File cannot be read", e);
					if (localizedMap == null) {
						localizedMap = Collections.emptyMap();
					}
				}
			}
			return localizedMap;
		}
	}



	/**
	 * Forces the next get() fallback or getLocalized() for this id to reread its file; the
	 * dedicated cache fields are not affected.
	 */
	public void removeFromFileContent(String fileContentId) {
		synchronized (fileContents) {
			fileContents.remove(fileContentId);
		}
	}

	/**
	 * Reads three tab columns per line and maps the first to the third as a Long. The second
	 * column must parse as a number but is discarded: 'X\t2\t15' gives X to 15.
	 */
	private void readSurestimationImmeubles() throws IOException {
		Map<String, Long> result = new HashMap<>();

		try {
			BufferedReader br = reader.getReader(SURESTIMATION_IMMEUBLES);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String key = tokenizer.nextToken();
					Long.valueOf(tokenizer.nextToken());
					Long value = Long.valueOf(tokenizer.nextToken());
					result.put(key, value);
				}
			}
			br.close();
			// The cache and timer change only after the whole file has been read, so a failure
			// keeps the previous map and a later get() tries again.
			surestimationImmeubles = result;
			timerSurestimationImmeubles = System.currentTimeMillis();
		} catch (FileNotFoundException e) {   //NOSONAR
			LOG.error(e.toString());
		} catch (IOException e) {   //NOSONAR
			LOG.error(e.toString());
		}
	}


	/**
	 * Maps the first column to the second parsed as a Double. A one-column line throws
	 * NoSuchElementException, which is not caught here.
	 */
	private void readTauxInteretsAVS() throws IOException {
		Map<String, Double> result = new HashMap<>();

		try {
			BufferedReader br = reader.getReader(TAUX_INTERETS_AVS);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String key = tokenizer.nextToken();
					Double value = Double.valueOf(tokenizer.nextToken());
					result.put(key, value);
				}
			}
			br.close();
			tauxInteretsAVS = result;
			timerTauxInteretsAVS = System.currentTimeMillis();
		} catch (FileNotFoundException e) {   //NOSONAR
			LOG.error(e.toString());
		} catch (IOException e) {   //NOSONAR
			LOG.error(e.toString());
		}
	}


	/**
	 * Maps each age in the first column to an AssurancesMaladieDTO holding that age and the
	 * deduction. The LinkedHashMap keeps file order, so iteration sees the rows as written. A
	 * repeated age keeps its first position but takes the last row's values.
	 */
	private void readDeductionAssurancesMaladie() throws IOException {
		try {
			Map<Long, Object> deductionsAMTemp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(DEDUCTION_ASSURANCES_MALADIE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long age = Long.valueOf(tokenizer.nextToken());
					Long deduction = Long.valueOf(tokenizer.nextToken());
					AssurancesMaladieDTO dto = new AssurancesMaladieDTO(age, deduction);
					deductionsAMTemp.put(age, dto);
				}
			}
			in.close();
			deductionAssurancesMaladie = deductionsAMTemp;
			timerDeductionAssurancesMaladie = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * Two columns per line; the DTO gets null in place of the third value that the multi-person
	 * file supplies.
	 */
	private void readDeductionAvsEinpersonenHaushalt() throws IOException {
		try {
			Map<Long, Object> deductionsAvsTemp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(DEDUCTION_AVS_EINPERSONEN_HAUSHALT);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long revenuMax = Long.valueOf(tokenizer.nextToken());
					Long deductionSimple = Long.valueOf(tokenizer.nextToken());
					DeductionDTO deduction = new DeductionDTO(revenuMax, deductionSimple, null);
					deductionsAvsTemp.put(revenuMax, deduction);
				}
			}
			in.close();
			deductionAvsEinpersonenHaushalt = deductionsAvsTemp;
			timerDeductionAvsEinpersonenHaushalt = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * Same layout as the single-person file plus a third column; all three columns are required.
	 */
	private void readDeductionAvsMehrpersonenHaushalt() throws IOException {
		try {
			Map<Long, Object> deductionsAvsTemp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long revenuMax = Long.valueOf(tokenizer.nextToken());
					Long deductionSimple = Long.valueOf(tokenizer.nextToken());
					Long deductionMajoree = Long.valueOf(tokenizer.nextToken());
					DeductionDTO deduction = new DeductionDTO(revenuMax, deductionSimple,
						deductionMajoree);
					deductionsAvsTemp.put(revenuMax, deduction);
				}

			}
			in.close();
			deductionAvsMehrpersonenHaushalt = deductionsAvsTemp;
			timerDeductionAvsMehrpersonenHaushalt = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	private void readCentimesAdditionnelsPartPrivilegiee() throws IOException {
		try {
			Map<Long, Object> centimesAddTemp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(CENTIMES_ADDITIONNELS);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Counting tokens first skips lines with fewer than four columns instead of
				// failing on them; a fifth or later column is ignored.
				if (!line.startsWith(COMMENT_DEFINITIVE) && new StringTokenizer(line, FILE_DELIMITER).countTokens() >= 4) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long codeLieu = Long.valueOf(tokenizer.nextToken());
					tokenizer.nextToken(); // lieu parking
					Double partPrivilegiee = Double.valueOf(tokenizer.nextToken());
					Double sCentimesAddit = Double.valueOf(tokenizer.nextToken());

					CentimesAdditionnelsPartPrivilegieeItem aItem = new CentimesAdditionnelsPartPrivilegieeItem(
						codeLieu, partPrivilegiee, sCentimesAddit);
					centimesAddTemp.put(codeLieu, aItem);
				}
			}
			in.close();
			centimesAdditionnels = centimesAddTemp;
			timerCentimesAdditionnels = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Keeps the first column as key and joins the second and third with a tab as the item's value,
	 * so users split it again. Example: '100000\t250\t3' gives key '100000' with value '250\t3'.
	 * Row order is kept.
	 */
	private void readImpotBaseFortune() throws IOException {
		try {
			LinkedHashMap<String, OptionItemDTO> fortuneTmp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(IMPOT_BASE_FORTUNE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String montantDeterminant = tokenizer.nextToken();
					String impotAnnuel = tokenizer.nextToken();
					String par1000CHFSupp = tokenizer.nextToken();
					String values = impotAnnuel + FILE_DELIMITER + par1000CHFSupp;
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);
					fortuneTmp.put(montantDeterminant, optionItemDTO);
				}
			}
			// The cache is assigned before the reader is closed, but the timer is still set last.
			// If close fails, the new map stays while the timer remains stale, and the next get()
			// reads again.
			impotBaseFortune = fortuneTmp;
			in.close();
			timerImpotBaseFortune = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Same layout and value format as readImpotBaseFortune, read from the supplementary file.
	 */
	private void readImpotSupplFortune() throws IOException {
		try {
			LinkedHashMap<String, OptionItemDTO> fortuneTmp = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(IMPOT_SUPPL_FORTUNE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String montantDeterminant = tokenizer.nextToken();
					String impotAnnuel = tokenizer.nextToken();
					String par1000CHFSupp = tokenizer.nextToken();
					String values = impotAnnuel + FILE_DELIMITER + par1000CHFSupp;
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);
					fortuneTmp.put(montantDeterminant, optionItemDTO);
				}
			}
			impotSupplFortune = fortuneTmp;
			in.close();
			timerImpotSupplFortune = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Reads five columns and stores all of them, rejoined with single tabs, under the second
	 * column, so the first column survives only inside the value. Example: 'T\t50000\t2\t100\t900'
	 * yields key '50000' with the whole row as value.
	 */
	private void readBareme() throws IOException {
		try {
			LinkedHashMap<String, OptionItemDTO> baremeTmp = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(BAREME);
			String line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String tranche = tokenizer.nextToken();
					String montantDeterminant = tokenizer.nextToken();
					String taux = tokenizer.nextToken();
					String impot = tokenizer.nextToken();
					String impotCumule = tokenizer.nextToken();
					String values = tranche + FILE_DELIMITER + montantDeterminant + FILE_DELIMITER + taux
						+ FILE_DELIMITER + impot + FILE_DELIMITER + impotCumule;
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);
					baremeTmp.put(montantDeterminant, optionItemDTO);
				}
				line = in.readLine();
			}
			bareme = baremeTmp;
			in.close();
			timerBareme = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * communesCantonsPays has six columns: code, name and four list flags for Geneva, pays, Swiss
	 * and Geneva-cantons-pays. This reader keeps rows whose fourth column is exactly '1'. All six
	 * columns must be present even though only a few are used.
	 */
	private void readCommunesPays() throws IOException {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(FILE_COMMUNES_CANTONS_PAYS);
			String line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String sCodeLieu = tokenizer.nextToken();
					Long codeLieu = Long.valueOf(sCodeLieu);
					String lieu = tokenizer.nextToken();
					tokenizer.nextToken(); // liste communes canton GE
					String listeCommunesPays = tokenizer.nextToken();
					tokenizer.nextToken(); // liste communes suisses
					tokenizer.nextToken(); // liste communes GE et cantons suisses
					if (listeCommunesPays.equals("1")) {
						OptionItemDTO  optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
						// Keyed by the numeric code's string form, so '007' becomes key '7' while
						// the item keeps the original text '007'.
						myMap.put(codeLieu.toString(), optionItemDTO);
					}
				}
				line = in.readLine();
			}
			communesPays = myMap;
			in.close();
			timerCommunesPays = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Same file and columns as readCommunesPays, selecting rows on the fifth column.
	 */
	private void readCommunesSuisse() throws IOException {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(FILE_COMMUNES_CANTONS_PAYS);
			String line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String sCodeLieu = tokenizer.nextToken();
					Long codeLieu = Long.valueOf(sCodeLieu);
					String lieu = tokenizer.nextToken();
					tokenizer.nextToken(); // liste communes canton GE
					tokenizer.nextToken(); // liste communes Pays
					String listeCommunesSuisse = tokenizer.nextToken();
					tokenizer.nextToken(); // liste communes GE et cantons suisses
					if (listeCommunesSuisse.equals("1")) {
						OptionItemDTO  optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
					}
				}
				line = in.readLine();
			}
			communesSuisse = myMap;
			in.close();
			timerCommunesSuisse = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Same file and columns again, selecting rows on the sixth column.
	 */
	private void readCommunesGECantonsPays() throws IOException {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(FILE_COMMUNES_CANTONS_PAYS);
			String line = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String sCodeLieu = tokenizer.nextToken();
					Long codeLieu = Long.valueOf(sCodeLieu);
					String lieu = tokenizer.nextToken();
					tokenizer.nextToken(); // liste communes canton GE
					tokenizer.nextToken(); // liste communes Pays
					tokenizer.nextToken(); // liste communes suisses
					String listeCommunesGECantonsPays = tokenizer.nextToken();
					if (listeCommunesGECantonsPays.equals("1")) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
					}
				}
				line = in.readLine();
			}
			communesGECantonsPays = myMap;
			in.close();
			timerCommunesGECantonsPays = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * FILE_KANTONE lines are not checked for '#', so every line must hold a numeric code, a short
	 * name and a name. indexSorted picks the key: for '7\tXY\tName' it is '7' with '7' as the
	 * item's first argument, otherwise 'XY' with the code second. The two variants are cached and
	 * timed separately.
	 */
	private void readCantons(boolean indexSorted) throws IOException {
		try {
			Map<String, OptionItemDTO> result = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(FILE_KANTONE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
				Long key = Long.valueOf(tokenizer.nextToken());
				String kurzBezeichnung = tokenizer.nextToken();
				String bezeichnung = tokenizer.nextToken();

				if (indexSorted) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(key.toString(), kurzBezeichnung, bezeichnung, false);
					result.put(key.toString(), optionItemDTO);
				} else {
					OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key.toString(), bezeichnung, false);
					result.put(kurzBezeichnung, optionItemDTO);
				}
			}
			in.close();
			if (indexSorted) {
				cantonsIndexSorted = result;
				timerCantonsIndexSorted = System.currentTimeMillis();
			} else {
				cantons = result;
				timerCantons = System.currentTimeMillis();
			}
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * Columns are code, name, an ignored flag and the canton code. Each commune goes into its
	 * canton's map, created on first sight, and into communesTotal under the same key. A repeated
	 * code replaces the earlier entry in both maps.
	 */
	private void readCommunesParCanton() throws IOException {
		try {
			Map<String, Map<String, CommuneDTO>> cantonsTmp = new LinkedHashMap<>();
			// communesTotal is replaced here and filled as lines are read, while communesParCanton
			// is swapped in only after the loop.
			communesTotal = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(COMMUNES_PAR_CANTON);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String sCodeLieu = tokenizer.nextToken();
					Long codeLieu = Long.valueOf(sCodeLieu);
					String lieu = tokenizer.nextToken();
					tokenizer.nextToken(); // Flag=1, plus utilise
					String codeCanton = tokenizer.nextToken();

					CommuneDTO dto = new CommuneDTO(codeLieu, lieu, codeCanton);

					Map<String, CommuneDTO> communesDuCanton = cantonsTmp.get(codeCanton);
					if (communesDuCanton == null) {
						communesDuCanton = new LinkedHashMap<>();
						cantonsTmp.put(codeCanton, communesDuCanton);
					}
					communesDuCanton.put(codeLieu.toString(), dto);
					communesTotal.put(codeLieu.toString(), dto);
				}
			}
			in.close();
			communesParCanton = cantonsTmp;
			timerCommunesParCanton = System.currentTimeMillis();
			// Both timers get one value, so the expiry checks in get() treat the pair as a single
			// cache.
			timerCommunesTotal = timerCommunesParCanton;
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * Columns are the cadastral commune number, a code string and a short name; the key is the
	 * number's string form.
	 */
	private void readCommunesGeneve() throws IOException {
		try {
			Map<String, OptionItemDTO> result = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(FILE_COMMUNES_GENEVE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long communeCadastrale = Long.valueOf(tokenizer.nextToken());
					String sCodeCommune = tokenizer.nextToken();
					String kurzBezeichnung = tokenizer.nextToken();

					OptionItemDTO optionItemDTO = new OptionItemDTO(communeCadastrale, sCodeCommune, kurzBezeichnung, false);
					result.put(communeCadastrale.toString(), optionItemDTO);
				}
			}
			in.close();
			communesGeneve = result;
			timerCommunesGeneve = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}

	/**
	 * Groups consecutive lines by their first semicolon-separated column and collects the second
	 * into a TreeSet, which sorts and drops duplicates. Grouping starts at commune 1, so a file
	 * whose first row has another commune still gets an empty set under 1. Example: '1;5', '1;3',
	 * '2;7' gives {1=[3, 5], 2=[7]}; an empty file gives {1=[]}.
	 */
	private void readParcelles() throws IOException {
		try {
			Map<Integer, Set<Integer>> result = new LinkedHashMap<>();
			Set<Integer> parcellesCommune = new TreeSet<>();
			Integer currentCommune = Integer.valueOf(1);
			BufferedReader in = reader.getReader(PARCELLES);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, SEMICOLON);
					Integer communeCadastrale = Integer.valueOf(tokenizer.nextToken());
					Integer parcelle = Integer.valueOf(tokenizer.nextToken());
					// A commune that appears again after another one starts a fresh set, which
					// replaces its earlier set when stored.
					if (!currentCommune.equals(communeCadastrale)) {
						result.put(currentCommune, parcellesCommune);
						currentCommune = communeCadastrale;
						parcellesCommune = new TreeSet<>();
					}
					parcellesCommune.add(parcelle);
				}
			}
			in.close();
			// Stores the last group, because the loop closes a group only when the commune
			// changes.
			result.put(currentCommune, parcellesCommune);
			parcelles = result;
			timerParcelles = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * No comment-line check here, so every line needs a key and a name.
	 */
	private void readPaysDa1() throws IOException {
		try {
			Map<String, OptionItemDTO> result = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(PAYS_DA1);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
				String key = tokenizer.nextToken();
				String bezeichnung = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(key, null, bezeichnung, false);
				result.put(key, optionItemDTO);
			}
			in.close();
			paysDa1 = result;
			timerPaysDa1 = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}


	/**
	 * Reads key=value lines into plain strings; a value containing '=' is cut as described at
	 * PROPERTIES_FILE_DELIMITER.
	 */
	private void readResourcesToPrint() throws IOException {
		Map<String, String> result = new HashMap<>();

		try {
			BufferedReader br = reader.getReader(RESOURCES_TO_PRINT);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					result.put(key, value);
				}
			}
			br.close();
			resourcesToPrint = result;
			timerResourcesToPrint = System.currentTimeMillis();
		} catch (FileNotFoundException e) {   //NOSONAR
			LOG.error(e.toString());
		} catch (IOException e) {   //NOSONAR
			LOG.error(e.toString());
		}
	}


	/**
	 * Synchronized on this instance only, so two instances can each rebuild valoren at once. This
	 * reader catches every exception, so one malformed line aborts the reload and leaves the
	 * previous map and timer in place.
	 */
	private synchronized void readValoren() {
		try {
			// sortierte Liste erstellen
			List<GeValorDTO> vDTOs = new ArrayList<>();
			BufferedReader br = reader.getReader(FILE_VALOREN);
			br.readLine(); // Header-Zeile ueberspringen
			for (String cur = br.readLine(); cur != null; cur = br.readLine()) {
				GeValorDTO vDTO = extractDTO(cur);
				vDTOs.add(vDTO);
			}
			br.close();
			// Sorting by name before building the map makes the LinkedHashMap iterate in
			// case-insensitive name order.
			Collections.sort(vDTOs, new Comparator() {
				@Override
				public int compare(Object left, Object right) {
					return ((GeValorDTO)left).getBezeichnung().compareToIgnoreCase(((GeValorDTO)right).getBezeichnung());
				}});

			Map<Long, GeValorDTO> valorenTmp = new LinkedHashMap<>();
			for (GeValorDTO vDTO : vDTOs) {
				// For a repeated number, the later entry in name order loses its tax figures and
				// replaces the earlier value. The key keeps the position of its first occurrence.
				if (valorenTmp.containsKey(vDTO.getNummer())) {
					vDTO = trimTaxInfo(vDTO);
				}
				valorenTmp.put(vDTO.getNummer(), vDTO);
			}
			valoren = valorenTmp;
			timerValor = System.currentTimeMillis();
		} catch (Exception e) { // NOSONAR
			LOG.error(e.toString());
		}
	}



	/**
	 * Parses each line once into two caches. tauxCapitalisation holds the second column as text,
	 * with ' ' as the item's second argument. valeurFiscaleImmeuble holds the same column as a
	 * Double. Example: '3\t0.5' gives '3' mapped to an item and 3 mapped to 0.5. A non-numeric
	 * second column aborts both.
	 */
	private void readTauxCapitalisation() throws IOException {
		try {
			Map<String, OptionItemDTO> myMap = new LinkedHashMap<>();
			Map<Long, Double> secondMap = new LinkedHashMap<>();
			BufferedReader in = reader.getReader(TAUX_CAPITALISATION);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					Long value = Long.valueOf(tokenizer.nextToken());
					String description = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(value, " ", description, false);
					myMap.put(value.toString(), optionItemDTO);
					secondMap.put(value, Double.valueOf(description));
				}
			}
			tauxCapitalisation = myMap;
			valeurFiscaleImmeuble = secondMap;
			in.close();
			timerTauxCapitalisation = System.currentTimeMillis();
			timerValeurFiscaleImmeuble = timerTauxCapitalisation;
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}
	}



	/**
	 * The cache is replaced only after a full read. If the read fails, the previous map and timer
	 * stay, so the next get() tries again. The readers that follow instead replace their cache
	 * before the read, so a failure partway leaves a partial map there.
	 */
	private void readConstants() throws IOException {
		try {
			Map<String, Object> constantsTmp = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(CONSTANTS);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String bezeichnung = tokenizer.nextToken();

					constantsTmp.put(key, bezeichnung);
				}
			}
			in.close();
			constants = constantsTmp;

			timerConstants = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}


	/**
	 * The field itself is replaced and then filled line by line, using '=' as the separator.
	 */
	private void readConfigurations() throws IOException {
		try {
			configurations = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(CONFIGURATIONS);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String bezeichnung = tokenizer.nextToken();

					configurations.put(key, bezeichnung);
				}
			}
			in.close();

			timerConfigurations = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}


	/**
	 * Same key=value handling as readConfigurations, into shortHelpMapping.
	 */
	private void readShortHelpMapping() throws IOException {
		try {
			shortHelpMapping = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(SHORT_HELP_MAPPING);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String bezeichnung = tokenizer.nextToken();

					shortHelpMapping.put(key, bezeichnung);
				}
			}
			in.close();

			timerShortHelpMapping = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}


	/**
	 * Two tab columns; the amount text is both the key and the item's first argument, and the
	 * annual tax text is its value.
	 */
	private void readImpotIfdMarie() throws IOException {
		try {
			impotIfdMarie = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(IMPOT_IFD_MARIE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String montantDeterminant = tokenizer.nextToken();
					String impotAnnuel = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, impotAnnuel, false);
					impotIfdMarie.put(montantDeterminant, optionItemDTO);
				}
			}
			in.close();

			timerImpotIfdMarie = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}


	/**
	 * Same layout and handling as readImpotIfdMarie.
	 */
	private void readImpotIfdCelibataire() throws IOException {
		try {
			impotIfdCelibataire = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(IMPOT_IFD_CELIBATAIRE);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String montantDeterminant = tokenizer.nextToken();
					String impotAnnuel = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, impotAnnuel, false);
					impotIfdCelibataire.put(montantDeterminant, optionItemDTO);
				}
			}
			in.close();

			timerImpotIfdCelibataire = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}


	/**
	 * key=value pairs stored as plain strings, filled directly into the field.
	 */
	private void readBarcodeTypeMapping() throws IOException {
		try {
			barcodeTypeMapping = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(BARCODE_TYPE_MAPPING);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String bezeichnung = tokenizer.nextToken();

					barcodeTypeMapping.put(key, bezeichnung);
				}
			}
			in.close();

			timerBarcodeTypeMapping = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}

	/**
	 * key=value pairs stored as plain strings, filled directly into the field.
	 */
	private void readLinks() throws IOException {
		try {
			links = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(LINKS);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String bezeichnung = tokenizer.nextToken();

					links.put(key, bezeichnung);
				}
			}
			in.close();

			timerLinks = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}

	/**
	 * Maps each old key on the left of '=' to the new key on the right.
	 */
	private void readImportMapping() throws IOException {
		try {
			importMapping = new LinkedHashMap<>();

			BufferedReader in = reader.getReader(IMPORT_MAPPING);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, PROPERTIES_FILE_DELIMITER);
					String pKeyOld = tokenizer.nextToken();
					String pKeyNew = tokenizer.nextToken();

					importMapping.put(pKeyOld, pKeyNew);
				}
			}
			in.close();

			timerImportMapping = System.currentTimeMillis();
		} catch (FileNotFoundException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		} catch (IOException e) {
			LOG.error(COULD_NOT_READ_FILE, e);
		}
	}

	/**
	 * Reads code_de and code_fr and returns a raw map from 'de' and 'fr' to key-to-item maps.
	 * Values are unescaped with Java rules, so a literal backslash followed by n becomes a
	 * newline. An IOException on either file is logged, and whatever was collected is returned.
	 */
	private Map readLocalizedFile(String code, String fileDelimiter) throws IOException {
		Map<String, Map<String, OptionItemDTO>> result = new HashMap<>();

		try {
			BufferedReader in = reader.getReader(code + "_de");
			String line  = in.readLine();
			Map<String, OptionItemDTO>  properties = new LinkedHashMap<>();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = StringEscapeUtils.unescapeJava(tokenizer.nextToken());
					properties.put(key, new OptionItemDTO(key, null, value, false));
				}
				// This put runs on every line read, so a file with no lines yields no 'de' entry
				// at all, while a file of only comments yields an empty one.
				result.put("de", properties);
				line  = in.readLine();
			}
			properties = new LinkedHashMap<>();
			in = reader.getReader(code + "_fr");
			line  = in.readLine();
			while (line != null) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = "";
					// A French line may lack a value and then gets an empty string, whereas a
					// German line without one throws.
					if (tokenizer.hasMoreTokens()) {
						value = StringEscapeUtils.unescapeJava(tokenizer.nextToken());
					}
					properties.put(key, new OptionItemDTO(key, null, value, false));
				}
				result.put("fr", properties);
				line  = in.readLine();
			}
		} catch (IOException e) {
			LOG.error(e.toString());
		}

		return result;
	}

	/**
	 * Rebuilds the DTO keeping number, type, name, quotation type and the CHF flag. The other
	 * three numeric arguments are set to 0 and the last two booleans to false.
	 */
	private static GeValorDTO trimTaxInfo(GeValorDTO valorDTO) {
		assert valorDTO != null;
		return new GeValorDTO(valorDTO.getNummer(), valorDTO.getType(), valorDTO.getBezeichnung(), 0, valorDTO
			.getQuotationType(), 0, valorDTO.isChf(), 0, false, false);
	}

	/**
	 * Expects exactly 15 tab fields. Columns 0 to 5, 7, 11 and 14 feed the constructor, and
	 * columns 13 and 6 feed only the applicability check.
	 */
	private static GeValorDTO extractDTO(String line) {
		// The negative limit keeps trailing empty fields, so they count toward the check below.
		String[] props = line.split(FILE_DELIMITER, -1);
		if (props.length != 15) {
			throw new IllegalArgumentException("Incorrect token count: " + props.length);
		}
		// props[7] counts as true only when it is exactly '1'. The Boolean.valueOf fields accept
		// 'true' in any case and treat anything else as false.
		GeValorDTO valorDTO = new GeValorDTO(Long.parseLong(props[0]), GeValorDTO.Type.forCode(Long.parseLong(props[1])),
			props[2], Double.parseDouble(props[3]), GeValorDTO.QuotationType.valueOf(props[4]), Double.parseDouble(props[5]),
			props[7].equals("1"), Double.parseDouble(props[11]), Boolean.valueOf(props[14]), false);
		boolean anwendbar = Boolean.valueOf(props[13]);
		// A row marked applicable is still trimmed if it is an OBLIGATION flagged in column 6, an
		// OBLIGATION quoted in PERCENT and not in CHF, or of type DIVERS.
		if (anwendbar) {
			GeValorDTO.Type type = valorDTO.getType();
			if (type == GeValorDTO.Type.OBLIGATION) {
				boolean iup = Boolean.valueOf(props[6]);
				if (iup) {
					anwendbar = false;
				} else if (valorDTO.getQuotationType() == GeValorDTO.QuotationType.PERCENT && !valorDTO.isChf()) {
					anwendbar = false;
				}
			} else if (type == GeValorDTO.Type.DIVERS) {
				anwendbar = false;
			}
		}
		if (!anwendbar) {
			valorDTO = trimTaxInfo(valorDTO);
		}
		return valorDTO;
	}


	/**
	 * Generic two-column tab reader for get()'s fallback. It returns a map even after an
	 * IOException, possibly partial or empty, and get() caches that result.
	 */
	private Map<String, OptionItemDTO> readFile(String code) throws IOException {
		Map<String, OptionItemDTO> result = new LinkedHashMap<>();

		try {
			BufferedReader in = reader.getReader(code);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith(COMMENT_DEFINITIVE)) {
					StringTokenizer tokenizer = new StringTokenizer(line, FILE_DELIMITER);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					result.put(key, new OptionItemDTO(key, null, value, false));
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			LOG.error(e.toString());
		} catch (IOException e) {
			LOG.error(e.toString());
		}

		return result;
	}
}
