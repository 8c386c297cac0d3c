/*
 * Loads reference tables for tax forms from text files under a config directory and caches each
 * table in a static map the first time it is requested. get maps a code string to a dedicated
 * reader. Any unknown code falls back to a generic two-column reader, and getLocalized loads a
 * German and a French variant; both of these cache into fileContents under the code. The single
 * file communesCantonsPays.txt is parsed by several readers, each filtering rows on the place-type
 * column, and some readers fill two or three caches in one pass. For that reason, asking for a
 * secondary cache runs the reader of its primary.
 */
package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.transfer.dto.BaremeImpotDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Every cache is static, so all instances share them, and a table once read stays for the life of
 * the loaded class.
 */
public class DataResourceImpl implements DataResource {
	
	
	/**
	 * Upper bound on data lines read from the valoren file after its header; readValoren silently
	 * ignores any rows beyond it.
	 */
	private static final int MAX_INPUT_FILE_LINES = 50000;
	/**
	 * SimpleDateFormat keeps mutable parse state, so asDate locks on this shared instance; values
	 * look like two-digit day, two-digit month, four-digit year separated by dots.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
	
	/**
	 * getReader decodes every file with this charset, which maps each byte to exactly one
	 * character.
	 */
	private static final String ENCODING = "ISO-8859-1";
	
	/**
	 * Each cache stays null until its reader runs. Readers that assign inside their try block,
	 * after the loop, leave the field null when the read fails, and get then returns null and
	 * retries on the next call. readModelConfig, readModelConfigBefore and the bareme readers
	 * assign even after a failure, so those caches can end up empty or partial.
	 */
	private static Map communesGeneve;
	private static Map communesGeneveForAnnexeF;
	private static Map cantons;
	private static Map allCantons;
	private static Map pays;
	private static Map cantonsEtPays;
	private static Map cantonsEtPaysForAnnexeF;
	private static Map communesGeneveEtCantons;
	private static Map communesCantonsPays;
	private static Map communesCantonsPaysChoix;
	/**
	 * Keyed by Long place code (not by its string form), with Double rates as values.
	 */
	private static Map centimesAdditionnels;
	/**
	 * Keyed by Long place code, with the plain place name String as value.
	 */
	private static Map communesToDisplay;
	private static Map mutations;
	private static Map genreRendement;
	private static Map monnaies;
	private static Map actifsSiegeOuLocalises;
	private static Map actifsMobiles;
	private static Map capitalDotation;
	private static Map selonTotalOuAppreciation;
	/**
	 * Shared by get's fallback and by getLocalized under the bare code, so a code loaded through
	 * one path is returned in that shape by the other as well.
	 */
	private static Map fileContents=new HashMap();
	private static Map valoren;
	private static Map modelConfigThisYear;
	private static Map modelConfigYearBefore;
	/**
	 * Keyed by Long, with Double values, filled from the tauxCapitalisation file rather than a
	 * file of its own name.
	 */
	private static Map valeurFiscaleImmeuble;
	private static Map baremeImpotBenefice;
	private static Map baremeImpotCapital;
	/**
	 * StringTokenizer treats a run of tabs as one separator, so an empty column in these files
	 * shifts every later column left; the valoren file is split with getStringsBetweenTabs
	 * instead, which keeps empty fields.
	 */
	private static String fileDelimiter = "\t";
	/**
	 * Relative to the working directory unless the project.base.dir system property is set; with
	 * it set to x the directory becomes x/config/cd/resources/.
	 */
	private static String fileDir = (System.getProperty("project.base.dir") != null?System.getProperty("project.base.dir")+"/":"")+"config/cd/resources/";
	private static String fileValoren = fileDir +"valoren.txt";
	private static String fileMutations = fileDir +"mutations.txt";
	private static String fileGenreRendement = fileDir +"genreRendement.txt";
	private static String fileCommunesCantonsPaysChoix = fileDir +"communesCantonsPaysChoix.txt";
	private static String fileCommunesCantonsPays = fileDir +"communesCantonsPays.txt";
	private static String fileMonnaies = fileDir +"monnaies.txt";
	private static String fileActifsSiegeOuLocalises = fileDir +"actifsSiegeOuLocalises.txt";
	private static String fileActifsMobiles = fileDir +"actifsMobiles.txt";
	/**
	 * Backs the VALEUR_FISCALE_IMMEUBLE code.
	 */
	private static String fileTauxCapitalisation = fileDir +"tauxCapitalisation.txt";
	private static String fileCapitalDotation = fileDir +"capitalDotation.txt";
	private static String fileSelonTotalOuAppreciation = fileDir +"selonTotalOuAppreciation.txt";
	/**
	 * modelConfig.txt backs MODEL_CONFIG and modelConfigBefore.txt backs MODEL_CONFIG_BEFORE.
	 */
	private static String fileModelConfigThisYear = fileDir +"modelConfig.txt";
	private static String fileModelConfigYearBefore = fileDir +"modelConfigBefore.txt";
	private static String fileBaremeImpotBenefice = fileDir +"baremeImpotBenefice.txt";
	private static String fileBaremeImpotCapital = fileDir +"baremeImpotCapital.txt";
	
	// types de lieus
	private static final String TYPE_LIEU_COMMUNE = "1";
	/**
	 * Compared as strings with the fourth column of communesCantonsPays.txt;
	 * readCommunesCantonsPays parses the same column as a Long to group rows.
	 */
	private static final String TYPE_LIEU_CANTON = "2";
	private static final String TYPE_LIEU_PAYS = "3";
	
	// numero du canton et du pays suisse
	private static final String CANTON_DE_GENEVE = "9025";
	/**
	 * These two codes are left out of several lists built from communesCantonsPays.txt.
	 */
	private static final String PAYS_SUISSE = "8100";
	

	/**
	 * Codes accepted by get; get treats any other code as the base name of a two-column file in
	 * fileDir.
	 */
	public static final String COMMUNES_GENEVE = "communesGeneve";
	public static final String CANTONS = "cantons";
	public static final String ALL_CANTONS = "allCantons";
	public static final String PAYS = "pays";
	public static final String CANTONS_ET_PAYS = "cantonsEtPays";
	public static final String COMMUNES_GENEVE_ET_CANTONS = "communesGeneveEtCantons";
	public static final String COMMUNESCANTONSPAYS = "communesCantonsPays";
	public static final String COMMUNESCANTONSPAYSCHOIX = "communesCantonsPaysChoix";
	public static final String COMMUNES_TO_DISPLAY = "communesToDisplay";
	/**
	 * This code is served from valoren.txt, not from a file named after the code.
	 */
	public static final String VALEUR = "valor";
	public static final String MUTATIONS = "mutations";
	public static final String GENRE_RENDEMENT = "genreRendement";
	public static final String MONNAIES = "monnaies";
	public static final String ACTIFS_SIEGEOULOCALISES = "actifsSiegeOuLocalises";
	public static final String ACTIFS_MOBILES = "actifsMobiles";
	public static final String CAPITAL_DOTATION = "capitalDotation";
	public static final String SELON_TOTALOUAPPRECIATION = "selonTotalOuAppreciation";
	public static final String MODEL_CONFIG = "modelConfig";
	public static final String MODEL_CONFIG_BEFORE = "modelConfigBefore";
	public static final String VALEUR_FISCALE_IMMEUBLE = "valeurFiscaleImmeuble";
	public static final String CENTIMES_ADDITIONNELS = "centimesAdditionnels";
	public static final String COMMUNES_GENEVE_FOR_ANNEXE_F = "communesGeneveForAnnexeF";
	public static final String CANTONS_ET_PAYS_FOR_ANNEXE_F = "cantonsEtPaysForAnnexeF";
	public static final String BAREME_IMPOT_BENEFICE = "baremeImpotBenefice";
	public static final String BAREME_IMPOT_CAPITAL = "baremeImpotCapital";
	
	/**
	 * Holds no state of its own; everything lives in the static caches.
	 */
	public DataResourceImpl() {		
	}
	
	/**
	 * Returns the cached map itself, not a copy, so changes made by one caller are seen by every
	 * later caller. localizeString is used only for COMMUNESCANTONSPAYS, where it selects a
	 * place-type group; sortType is not read.
	 */
	public Map get(String code, Object localizeString, Object sortType) {
		if (code.equals(COMMUNES_GENEVE)) {
			// readCommunesGeneve also fills communesGeneveForAnnexeF and centimesAdditionnels, so
			// the first request for any of the three loads all of them.
			if (communesGeneve == null) {
				readCommunesGeneve();
			}
			return communesGeneve;
		} else if (code.equals(COMMUNES_GENEVE_FOR_ANNEXE_F)) {
			if (communesGeneveForAnnexeF == null) {
				// A null check on the secondary map re-runs the shared reader, which replaces all
				// three maps it fills.
				readCommunesGeneve();
			}
			return communesGeneveForAnnexeF;
		} else if (code.equals(CANTONS)) {
			if (cantons == null) {
				readCantons();
			}
			return cantons;
		} else if (code.equals(ALL_CANTONS)) {
			if (allCantons == null) {
				readAllCantons();
			}
			return allCantons;
		} else if (code.equals(PAYS)) {
			if (pays == null) {
				readPays();
			}
			return pays;
		} else if (code.equals(CANTONS_ET_PAYS)) {
			if (cantonsEtPays == null) {
				readCantonsEtPays();
			}
			return cantonsEtPays;
		} else if (code.equals(CANTONS_ET_PAYS_FOR_ANNEXE_F)) {
			if (cantonsEtPaysForAnnexeF == null) {
				// readCantonsEtPays fills both cantonsEtPays and this map in one pass.
				readCantonsEtPays();
			}
			return cantonsEtPaysForAnnexeF;
		} else if (code.equals(COMMUNES_GENEVE_ET_CANTONS)) {
			if (communesGeneveEtCantons == null) {
				readCommunesGeneveEtCantons();
			}
			return communesGeneveEtCantons;
		} else if (code.equals(COMMUNESCANTONSPAYSCHOIX)) {
			if (communesCantonsPaysChoix == null) {
				readCommunesCantonsPaysChoix();
			}
			return communesCantonsPaysChoix;
		} else if (code.equals(COMMUNESCANTONSPAYS)) {
			if (communesCantonsPays == null) {
				readCommunesCantonsPays();
			}
			// The outer map is keyed by Long place type, so localizeString must be a Long:
			// Long.valueOf(1) returns the communes group, while the String "1" matches nothing and
			// yields the empty map below.
			Map communes = (Map)communesCantonsPays.get(localizeString);
			if (communes != null) {
				return communes;
			} else {
				// A fresh empty map is returned on each miss and is not cached.
				return new HashMap();
			}
		} else if (code.equals(COMMUNES_TO_DISPLAY)) {
			if (communesToDisplay == null) {
				// readCommunesCantonsPays fills communesToDisplay and replaces communesCantonsPays
				// in the same pass.
				readCommunesCantonsPays();
			}
			return communesToDisplay;
		} else if (code.equals(CENTIMES_ADDITIONNELS)) {
			if (centimesAdditionnels == null) {
				readCommunesGeneve();
			}
			return centimesAdditionnels;
		} else if (code.equals(MONNAIES)) {
			if (monnaies == null) {
				readMonnaies();
			}
			return monnaies;
		} else if (code.equals(ACTIFS_SIEGEOULOCALISES)) {
			if (actifsSiegeOuLocalises == null) {
				readActifSiegeOuLocalises();
			}
			return actifsSiegeOuLocalises;
		} else if (code.equals(ACTIFS_MOBILES)) {
			if (actifsMobiles == null) {
				readActifsMobiles();
			}
			return actifsMobiles;
		} else if (code.equals(VALEUR_FISCALE_IMMEUBLE)) {
			if (valeurFiscaleImmeuble == null) {
				readTauxCapitalisation();
			}
			return valeurFiscaleImmeuble;
		} else if (code.equals(CAPITAL_DOTATION)) {
			if (capitalDotation == null) {
				readCapitalDotation();
			}
			return capitalDotation;
		} else if (code.equals(SELON_TOTALOUAPPRECIATION)) {
			if (selonTotalOuAppreciation == null) {
				readSelonTotalOuAppreciation();
			}
			return selonTotalOuAppreciation;		
		} else if (code.equals(MUTATIONS)) {
			if (mutations == null) {
				readMutations();
			}
			return mutations;
		} else if (code.equals(GENRE_RENDEMENT)) {
			if (genreRendement == null) {
				readGenreRendement();
			}
			return genreRendement;
		} else if (code.equals(VALEUR)) {
			// Holding the lock across the null check and the read makes concurrent first callers
			// wait, so the file is parsed once; the other branches take no lock.
			synchronized (VALEUR) {
				if (valoren == null) {
					readValoren();
				}
				return valoren;
			}
		} else if (code.equals(MODEL_CONFIG)) {
			if (modelConfigThisYear == null) {
				readModelConfig();
			}
			return modelConfigThisYear;
		} else if (code.equals(MODEL_CONFIG_BEFORE)) {
			if (modelConfigYearBefore == null) {
				readModelConfigBefore();
			}
			return modelConfigYearBefore;
		} else if (code.equals(BAREME_IMPOT_BENEFICE)) {
			if (baremeImpotBenefice == null) {
				readBaremeImpotBenefice();
			}
			return baremeImpotBenefice;
		} else if (code.equals(BAREME_IMPOT_CAPITAL)) {
			if (baremeImpotCapital == null) {
				readBaremeImpotCapital();
			}
			return baremeImpotCapital;
		} else {
			// The lock covers check, read and put, so each code is read once. readFile never
			// returns null, so an unreadable file caches an empty or partial map that is never
			// retried.
			synchronized (fileContents) {
				Map content = (Map)fileContents.get(code);
				if (content == null) {
					content = readFile(code);
					fileContents.put(code, content);
				}
				return content;
			}
		}
	}
	
	/**
	 * Reads fileDir + code + ".txt", e.g. code foo reads foo.txt, skipping lines that start with
	 * '#'. Keys are the first tab-separated token as a String, and values are OptionItemDTOs built
	 * from the first two tokens. A repeated key replaces the value but keeps its first position. A
	 * blank or one-token line makes nextToken throw NoSuchElementException, which is not caught
	 * and propagates out of get.
	 */
	private Map readFile(String code) {
		Map result = new LinkedHashMap();
		try {
			BufferedReader in = getReader(fileDir+code+".txt");
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, null,
							value, false);
					result.put(key, optionItemDTO);
				}
				line = in.readLine();
			}
			in.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return result;
	}

	/**
	 * Both arguments besides code are ignored. The result maps "de" and "fr" to option maps and is
	 * cached in fileContents under the code itself.
	 */
	public Map getLocalized(String code, Object localizeString, Object sortType) {
		synchronized (fileContents) {
			Map content = (Map)fileContents.get(code);
			if (content == null) {
				content = readLocalizedFile(code);
				fileContents.put(code, content);
			}
			return content;
		}
	}
	
	/**
	 * Has no '#' skip, so every line must be a data row with at least five tab-separated columns:
	 * code, name, additional-cents rate, place type, code-and-name label. The same holds for every
	 * other reader of this file.
	 */
	private void readCommunesGeneve() {
		try {
			Map myMap = new LinkedHashMap();
			Map mapForCA = new LinkedHashMap();
			Map mapForAnnexeF = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				// A non-numeric code throws NumberFormatException, which is unchecked and escapes
				// the catch blocks below.
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				String tauxCentimesAdditionnels = tokenizer.nextToken();
				String typeLieu = tokenizer.nextToken();
				String codeEtLieu = tokenizer.nextToken();
				if (typeLieu.equals(TYPE_LIEU_COMMUNE)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
							(String)lieu, false);
					// Keys are the Long's string form, so leading zeros are dropped: a code column
					// of 0123 becomes key "123".
					myMap.put(codeLieu.toString(), optionItemDTO);
					// The rate column is parsed to a Double, so a rate of 0.45 is stored as 0.45
					// under the Long code.
					mapForCA.put(codeLieu, new Double(tauxCentimesAdditionnels));
					
					// The annex F variant uses the fifth column as its label instead of the name.
					OptionItemDTO optionItemDTOforAnnexeF = new OptionItemDTO(codeLieu, sCodeLieu,
							(String)codeEtLieu, false);
					mapForAnnexeF.put(codeLieu.toString(), optionItemDTOforAnnexeF);
				}
				line = in.readLine();
			}
			// All three caches are published only after the whole file parsed, so a failed read
			// leaves them null.
			communesGeneve = myMap;
			centimesAdditionnels = mapForCA;
			communesGeneveForAnnexeF = mapForAnnexeF;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readCantons() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken(); // code et lieu
				// Excludes the code in CANTON_DE_GENEVE; equalsIgnoreCase acts like equals on
				// these digit strings.
				if (typeLieu.equals(TYPE_LIEU_CANTON) && !sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE)) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
								(String)lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			cantons = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readAllCantons() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken(); // code et lieu
				// Same filter as readCantons but without excluding CANTON_DE_GENEVE.
				if (typeLieu.equals(TYPE_LIEU_CANTON)) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
								(String)lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			allCantons = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readPays() {
		try {
			Map myPays = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken(); // code et lieu
				// Keeps type-3 rows except the code in PAYS_SUISSE.
				if (typeLieu.equals(TYPE_LIEU_PAYS) && !sCodeLieu.equalsIgnoreCase(PAYS_SUISSE)) {
					OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
							(String)lieu, false);
					myPays.put(codeLieu.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			pays = myPays;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	private void readCantonsEtPays() {
		try {
			Map myMap = new LinkedHashMap();
			Map mapForAnnexeF = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				String codeEtLieu = tokenizer.nextToken();

				// Keeps cantons and countries other than the two excluded codes. The main map
				// passes " " where the other lists pass the code string, while the annex F map
				// keeps the code and uses the fifth-column label.
				if ((typeLieu.equals(TYPE_LIEU_CANTON) || typeLieu.equals(TYPE_LIEU_PAYS)) && !sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE) && !sCodeLieu.equalsIgnoreCase(PAYS_SUISSE)) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, " ",
								(String)lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
						OptionItemDTO optionItemDTOforAnnexeF = new OptionItemDTO(codeLieu, sCodeLieu,
								(String)codeEtLieu, false);
						mapForAnnexeF.put(codeLieu.toString(), optionItemDTOforAnnexeF);
				}
				line = in.readLine();
			}
			cantonsEtPays = myMap;
			cantonsEtPaysForAnnexeF = mapForAnnexeF;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readCommunesCantonsPaysChoix() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPaysChoix);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				// Two columns, id and label, with no '#' skip; the id is normalised through Long
				// as in the other readers.
				Long id  =  Long.valueOf(tokenizer.nextToken());
				String communesCantonsPays = tokenizer.nextToken();
				OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ",
						communesCantonsPays, false);
				myMap.put(id.toString(), optionItemDTO);
				line = in.readLine();
			}
			communesCantonsPaysChoix = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	private void readCommunesCantonsPays() {
		try {
			// This local shadows the static communesCantonsPaysChoix field; it is stored into
			// communesCantonsPays below, and the static choix field is left untouched.
			Map communesCantonsPaysChoix = new LinkedHashMap();
			Map mapForCommunesToDisplay = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				// Parsed to Long because groups are keyed by Long type, which is why get needs a
				// Long lookup key.
				Long lTypeLieu = Long.valueOf(typeLieu);
				tokenizer.nextToken(); // code et lieu
					// Both excluded codes are left out of every group.
					if (!sCodeLieu.equalsIgnoreCase(CANTON_DE_GENEVE) && !sCodeLieu.equalsIgnoreCase(PAYS_SUISSE)) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
								(String)lieu, false);
						Map choixMap = (Map) communesCantonsPaysChoix.get(lTypeLieu);
						if(choixMap == null){
							choixMap = new LinkedHashMap();
							communesCantonsPaysChoix.put(lTypeLieu, choixMap);
							// Runs only when a group is created, so communesToDisplay receives
							// just the first place of each type; three place types give at most
							// three entries.
							mapForCommunesToDisplay.put(codeLieu, lieu);
						}
						choixMap.put(codeLieu.toString(), optionItemDTO);
					}
				line = in.readLine();
			}
			// Both maps are published together after the loop.
			communesCantonsPays = communesCantonsPaysChoix;
			communesToDisplay = mapForCommunesToDisplay;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readCommunesGeneveEtCantons() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileCommunesCantonsPays);
			String line = in.readLine();
			while (line != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
				String sCodeLieu = tokenizer.nextToken();
				Long codeLieu = Long.valueOf(sCodeLieu);
				String lieu = tokenizer.nextToken();
				tokenizer.nextToken(); // taux centimes additionnels
				String typeLieu = tokenizer.nextToken();
				tokenizer.nextToken(); // code et lieu

				// Keeps communes and cantons, including the code in CANTON_DE_GENEVE.
				if (typeLieu.equals(TYPE_LIEU_COMMUNE) || typeLieu.equals(TYPE_LIEU_CANTON)) {
						OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu,
								(String)lieu, false);
						myMap.put(codeLieu.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			communesGeneveEtCantons = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readMonnaies() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileMonnaies);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					// Three columns: numeric id, short label, label; the short label becomes the
					// DTO's second argument.
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String monnaiesShort = tokenizer.nextToken();
					String monnaies = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, monnaiesShort,
							monnaies, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			monnaies = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	private void readActifSiegeOuLocalises() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileActifsSiegeOuLocalises);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					// Two columns: numeric id and label, with " " as the DTO's second argument.
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String actifsSiegeOuLocalises = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ",
							actifsSiegeOuLocalises, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			actifsSiegeOuLocalises = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	private void readActifsMobiles() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileActifsMobiles);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String actifsMobiles = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ",
							actifsMobiles, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			actifsMobiles = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	private void readTauxCapitalisation() {
		try {
			Map secondMap = new LinkedHashMap();
			BufferedReader in = getReader(fileTauxCapitalisation);
			String line = in.readLine();

			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					// A line of 5, tab, 6.5 is stored as 5L mapped to 6.5; values are Doubles, not
					// OptionItemDTOs.
					Long value  =  Long.valueOf(tokenizer.nextToken());
					String description = tokenizer.nextToken();
					secondMap.put(value, Double.valueOf(description));
				}
				line = in.readLine();
			}
			valeurFiscaleImmeuble = secondMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readCapitalDotation() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileCapitalDotation);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String capitalDotation = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ",
							capitalDotation, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			capitalDotation = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readSelonTotalOuAppreciation() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileSelonTotalOuAppreciation);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String selonTotalOuAppreciation = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, " ",
							selonTotalOuAppreciation , false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			selonTotalOuAppreciation  = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readMutations() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileMutations);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					// The file lists the long label before the short one, while the DTO receives
					// the short label first.
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String bezeichnung = tokenizer.nextToken();
					String kurzBezeichnung = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, kurzBezeichnung,
							bezeichnung, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			mutations = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void readGenreRendement() {
		try {
			Map myMap = new LinkedHashMap();
			BufferedReader in = getReader(fileGenreRendement);
			String line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					Long id  =  Long.valueOf(tokenizer.nextToken());
					String bezeichnung = tokenizer.nextToken();
					String kurzBezeichnung = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(id, kurzBezeichnung,
							bezeichnung, false);
					myMap.put(id.toString(), optionItemDTO);
				}
				line = in.readLine();
			}
			genreRendement = myMap;
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	/**
	 * Skips a header line, reads at most MAX_INPUT_FILE_LINES rows and sorts them
	 * case-insensitively by bezeichnung, then keys them by nummer in that order. Rows not marked
	 * anwendbar, and repeats of a nummer already present, are stored as value-less copies. Because
	 * put replaces the value in place, two rows with nummer 123 leave one entry, at the first
	 * row's sorted position, holding a value-less copy of the second row.
	 */
	private void readValoren() {
		try {
			List vDTOs = new ArrayList();
			BufferedReader br = getReader(fileValoren);
			br.readLine(); // skip the first line
			String cur = br.readLine();
			int count = 0;
			// count is compared before it is incremented, so exactly MAX_INPUT_FILE_LINES rows are
			// read at most and row 50001 never is.
			while (cur != null && count++ < MAX_INPUT_FILE_LINES) {
				ValorDTO vDTO = extractDTO(cur);
				vDTOs.add(vDTO);
				cur = br.readLine();
			}
			br.close();
			Collections.sort(vDTOs, new Comparator() {
				public int compare(Object left, Object right) {
					return ((ValorDTO)left).getBezeichnung().compareToIgnoreCase(((ValorDTO)right).getBezeichnung());
				}
			});
			// Assigned only after all rows were parsed and sorted, so a parse error from
			// extractDTO, such as a bad number or date, leaves valoren null and the next VALEUR
			// request tries again.
			valoren = new LinkedHashMap();
			Iterator iterator = vDTOs.iterator();
			while (iterator.hasNext()) {
				ValorDTO vDTO = (ValorDTO)iterator.next();
				if (!vDTO.getAnwendbar() || valoren.containsKey(vDTO.getNummer())) {
					vDTO = getValueLessValorDTO(vDTO);
				}
				valoren.put(vDTO.getNummer(), vDTO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readModelConfig() {
		Map result = new LinkedHashMap();
		try {
			BufferedReader br = getReader(fileModelConfigThisYear);
			String line = br.readLine();
			while (line != null) {
				// Accepts key=value lines and parses the value with Double.valueOf, which trims
				// whitespace; the key is not trimmed, so "rate = 0.085" stores key "rate " with
				// 0.085. A non-numeric value throws NumberFormatException, which escapes the catch
				// blocks.
				if( ! line.startsWith("#") && line.indexOf('=') != -1) {
					StringTokenizer tokenizer = new StringTokenizer(line, "=");
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					Number numVal = Double.valueOf(value);
					result.put(key, numVal);
				}
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		// Assigned outside the try, so a missing file still caches an empty map that is never
		// reread.
		modelConfigThisYear = result;
	}

	private void readModelConfigBefore() {
		Map result = new LinkedHashMap();
		try {
			BufferedReader br = getReader(fileModelConfigYearBefore);
			String line = br.readLine();
			while (line != null) {
				if( ! line.startsWith("#") && line.indexOf('=') != -1) {
					StringTokenizer tokenizer = new StringTokenizer(line, "=");
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					Number numVal = Double.valueOf(value);
					result.put(key, numVal);
				}
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		modelConfigYearBefore = result;
	}

	private void readBaremeImpotBenefice() {
		baremeImpotBenefice = readBaremeImpot(fileBaremeImpotBenefice);
	}

	private void readBaremeImpotCapital() {
		baremeImpotCapital = readBaremeImpot(fileBaremeImpotCapital);
	}

	/**
	 * Parses semicolon-separated brackets: start, end, rate, maximum for the bracket, tax.
	 * StringTokenizer collapses adjacent semicolons, so an open upper bound must be written with
	 * whitespace, e.g. "1000; ;0.05;0;0". That gives an end of Long.MAX_VALUE as a double, while
	 * "1000;;0.05;0;0" would read 0.05 as the end. Entries are keyed by Double start in file
	 * order, and a repeated start replaces the earlier bracket.
	 */
	private Map readBaremeImpot(String filename) {
		Map result = new LinkedHashMap();
		BaremeImpotDTO dto;
		try {
			BufferedReader br = getReader(filename);
			String line = br.readLine();
			while(line!=null){
				if( ! line.startsWith("#") && line.indexOf(';') != -1) {
					StringTokenizer tokenizer = new StringTokenizer(line, ";");
					double startTranche = Double.parseDouble(tokenizer.nextToken());
					String endTrancheString = tokenizer.nextToken();
					double endTranche;
					if (endTrancheString.trim().length() == 0) {
						endTranche = Long.MAX_VALUE;
					} else {
						endTranche = Double.parseDouble(endTrancheString);
					}
					double taux = Double.parseDouble(tokenizer.nextToken());
					double maxTranche = Double.parseDouble(tokenizer.nextToken());
					double impot = Double.parseDouble(tokenizer.nextToken());
					dto = new BaremeImpotDTO(startTranche, endTranche, taux, maxTranche, impot);
					result.put(new Double(startTranche), dto);
				}
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies only nummer, type, bezeichnung and waehrungscode; values such as steuerwert, zins and
	 * ertrag stay as a new ValorDTO leaves them.
	 */
	public static ValorDTO getValueLessValorDTO(ValorDTO template) {
		ValorDTO result = new ValorDTO();
		result.setNummer(template.getNummer());
		result.setType(template.getType());
		result.setBezeichnung(template.getBezeichnung());
		result.setWaehrungscode(template.getWaehrungscode());
		return result;
	}
	
	/**
	 * Maps tab-separated fields by position 0 to 12; a row with fewer fields leaves the remaining
	 * properties unset. The boolean fields skip formatPropertyString, and Boolean.valueOf is true
	 * only for "true" in any case, so a quoted "true" or a padded value reads as false.
	 */
	private ValorDTO extractDTO(String line) throws Exception {
		ValorDTO result = new ValorDTO();
		String[] props = getStringsBetweenTabs(line);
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
	 * Reads code_de.txt and then code_fr.txt with the same rules as readFile. A missing German
	 * file throws before the French file is opened, leaving an empty result that getLocalized
	 * still caches.
	 */
	private Map readLocalizedFile(String code) {
		Map result = new HashMap();
		try {
			BufferedReader in = getReader(fileDir+code+"_de.txt");
			String line = in.readLine();
			Map properties = new LinkedHashMap();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, null,
							value, false);
					properties.put(key, optionItemDTO);
				}
				// The put happens inside the loop, so an empty language file adds no key for that
				// language.
				result.put("de", properties);
				line = in.readLine();
			}
			in.close();
			// A new map keeps the French entries from landing in the map already stored under
			// "de".
			properties = new LinkedHashMap();
			in = getReader(fileDir+code+"_fr.txt");
			line = in.readLine();
			while (line != null) {
				if( ! line.startsWith("#")) {
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken();
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, null,
							value, false);
					properties.put(key, optionItemDTO);
				}
				result.put("fr", properties);
				line = in.readLine();
			}
			in.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike StringTokenizer, this keeps empty fields: "a\t\tb" gives ["a", "", "b"], and a
	 * trailing tab adds a final "". The result always has at least one element.
	 */
	private String[] getStringsBetweenTabs(String line) {
		List result = new ArrayList();
		int end, begin = 0;
		for(end = line.indexOf('\t'); end>=0; end = line.indexOf('\t', begin)) {
			result.add(line.substring(begin, end));
			begin = end + 1;
		}
		result.add(line.substring(begin));
		return (String[])result.toArray(new String[0]);
	}

	/**
	 * A blank field gives null; non-numeric text throws NumberFormatException, which readValoren
	 * catches as a whole-file failure.
	 */
	private Integer asInteger(String prop) {
		Integer result = null;
		String s = formatPropertyString(prop);
		if (s.length() > 0) {
			result = new Integer(s);
		}
		return result;
	}
	
	private Long asLong(String prop) {
		Long result = null;
		String s = formatPropertyString(prop);
		if (s.length() > 0) {
			result = new Long(s);
		}
		return result;
	}
	
	private Double asDouble(String prop) {
		Double result = null;
		String s = formatPropertyString(prop);
		if (s.length() > 0) {
			result = new Double(s);
		}
		return result;
	}
	
	/**
	 * A text that does not match the pattern throws ParseException, which readValoren catches as a
	 * whole-file failure.
	 */
	private Date asDate(String prop) throws Exception {
		Date result = null;
		String s = formatPropertyString(prop);
		if (s.length() > 0) {
			synchronized (SDF) {
				result = SDF.parse(s);
			}
		}
		return result;
	}
	
	private String asString(String prop) {
		return formatPropertyString(prop);
	}
	
	/**
	 * Trims, strips one pair of surrounding double quotes, then trims again: ` " AB C " ` becomes
	 * "AB C". A lone quote stays, since at least two characters are required before stripping.
	 */
	private String formatPropertyString(String prop) {
		if (prop == null) {
			return "";
		} else {
			String s = prop.trim();
			if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length()-1) == '"') {
				s = s.substring(1, s.length()-1);
			}
			return s.trim();
		}
	}

	/**
	 * Throws FileNotFoundException when the file is absent; each caller closes the returned reader
	 * itself.
	 */
	private static BufferedReader getReader(String fileName) throws IOException {
		InputStream fis = new BufferedInputStream(new FileInputStream(fileName));
		InputStreamReader isr = new InputStreamReader(fis, ENCODING);
		BufferedReader br = new BufferedReader(isr);
	
		return br;
	}
		
}
