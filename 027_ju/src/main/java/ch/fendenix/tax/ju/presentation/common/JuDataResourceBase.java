/*
 * Parses line-based reference files into insertion-ordered maps, which the base DataResourceBase
 * hands out by code. getResource turns a code into a ResourceEnum constant. That constant's
 * parse(ResourceProvider) opens its fileCode plus .txt and passes the reader to its own
 * parse(Reader). The reader is closed afterwards. Most parsers read a fixed number of columns per
 * line and key each entry by the first column. With LinkedHashMap, a later line with an existing
 * key replaces the value but keeps the first position. Some constants pass a second file code, so
 * several resources read the same file.
 */
package ch.fendenix.tax.ju.presentation.common;

import ch.fendenix.tax.common.engine.DataResourceBase;
import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.engine.util.ResourceLineIterator;
import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.transfer.dto.DeductionPersonnesAgeesOuInfirmesMariesModelItem;
import ch.fendenix.tax.ju.transfer.dto.DeductionPersonnesAgeesOuInfirmesNonMariesModelItem;
import ch.fendenix.tax.ju.transfer.dto.ImpotDTO;
import ch.fendenix.tax.ju.transfer.dto.ImpotsCommunauxModelItem;

import java.io.IOException;
import java.io.Reader;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.checkerframework.checker.nullness.qual.NonNull;

public abstract class JuDataResourceBase extends DataResourceBase {

	public JuDataResourceBase(@NonNull ResourceProvider resourceProvider) {
		super(resourceProvider);
	} 

	public enum ResourceEnum implements Resource {
		
		/**
		 * Reads eight columns but uses only the first, third and fourth. Column one is parsed with
		 * Long.valueOf, so non-numeric text throws NumberFormatException. It is keyed by its
		 * decimal string, so an id of 007 is stored under "7".
		 */
		COMMUNES_JU("communesJU") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> communesJU = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(8);
					Long key = Long.valueOf(tokens[0]);
					String shortText = tokens[2];
					String bezeichnung = tokens[3];
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, shortText, bezeichnung, false);
					communesJU.put(key.toString(), optionItemDTO);
				}
				return communesJU;
			}
		},

		/**
		 * Column two becomes the long text and column three the short text, the reverse of their
		 * order in the file.
		 */
		PROFESSION("profession") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> myMap = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					Long key = Long.valueOf(tokens[0]);
					String description = tokens[1];
					String activitePrincipale = tokens[2];
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, activitePrincipale, description, false);
					myMap.put(key.toString(), optionItemDTO);
				}
				return myMap;
			}
		},

		/**
		 * Reads the same communesJU file as COMMUNES_JU but keeps columns five to eight instead of
		 * the names, so both maps share the same string keys.
		 */
		IMPOTS_COMMUNAUX("impotsCommunaux", "communesJU") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> impotsCommunaux = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(8);
					Long key = Long.valueOf(tokens[0]);
					String quotiteCommune = tokens[4];
					String pourcentCatholique = tokens[5];
					String pourcentReforme = tokens[6];
					String pourcentTaxeImmobiliereCommune = tokens[7];
					ImpotsCommunauxModelItem impotCommunauxModelItem =
						new ImpotsCommunauxModelItem(key, quotiteCommune, pourcentCatholique, pourcentReforme, pourcentTaxeImmobiliereCommune);
					impotsCommunaux.put(key.toString(), impotCommunauxModelItem);
				}
				return impotsCommunaux;
			}
		},

		/**
		 * Reuses the cantonsEtEtranger file and parser, then drops the ETRANGER_ID entry. The
		 * assert only runs with assertions enabled; otherwise a missing entry goes unnoticed.
		 */
		CANTONS("cantons", "cantonsEtEtranger") {
			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map cantons = CANTONS_ET_ETRANGER.parse(reader);
				boolean idFound = cantons.remove(ETRANGER_ID) != null;
				assert idFound;
				return cantons;
			}
		},

		CANTONS_ET_ETRANGER("cantonsEtEtranger") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> myCantonsEtEtranger = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					Long key = Long.valueOf(tokens[0]);
					String bezeichnung = tokens[1];
					String kurzbezeichnung = tokens[2];
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurzbezeichnung, bezeichnung, false);
					myCantonsEtEtranger.put(key.toString(), optionItemDTO);
				}
				return myCantonsEtEtranger;
			}
		},

		/**
		 * The lower bound is stored as written but keyed after a Long round trip. A bound of 0050
		 * gives key "50", while the item still holds "0050".
		 */
		DEDUCTION_PERSONNE_AGEE_NON_MARIEES("deductionPersonneAgeeNonMariee") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> myMap = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					String fourchetteMontantMin = tokens[0];
					Long key = Long.valueOf(fourchetteMontantMin);
					String fourchetteMontantMax = tokens[1];
					String montant = tokens[2];
					DeductionPersonnesAgeesOuInfirmesNonMariesModelItem deductionModel =
						new DeductionPersonnesAgeesOuInfirmesNonMariesModelItem(fourchetteMontantMin, fourchetteMontantMax, montant);
					myMap.put(key.toString(), deductionModel);
				}
				return myMap;
			}
		},

		/**
		 * Same bracket keying as the unmarried table, with a fourth column for the second amount.
		 */
		DEDUCTION_PERSONNE_AGEE_MARIEE("deductionPersonneAgeeMariee") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> myMap = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(4);
					String fourchetteMontantMin = tokens[0];
					Long key = Long.valueOf(fourchetteMontantMin);
					String fourchetteMontantMax = tokens[1];
					String montantUnique = tokens[2];
					String montantDouble = tokens[3];
					DeductionPersonnesAgeesOuInfirmesMariesModelItem deductionModel =
						new DeductionPersonnesAgeesOuInfirmesMariesModelItem(fourchetteMontantMin, fourchetteMontantMax, montantUnique, montantDouble);
					myMap.put(key.toString(), deductionModel);
				}
				return myMap;
			}
		},

		/**
		 * Skips the header line and loads every row. It then sorts the rows by lower-cased
		 * designation with the application-locale collator and keys them by number in that order.
		 */
		VALOR("valoren") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				// The capacity only presizes the list; larger files still load.
				List<ValorDatabaseDTO> vDTOs = new ArrayList<>(100000);
				ResourceLineIterator itr = new ResourceLineIterator(reader);

				itr.next(); // Headzeile überspringen
				while (itr.hasNext()) {
					vDTOs.add(extractDTO(itr));
				}

				Collator collator = Collator.getInstance(JuUtil.APPLICATION_LOCALE);

				// Lower-casing first makes case irrelevant to the order; toLowerCase uses the JVM
				// default locale, not the collator's.
				Collections.sort(vDTOs, (o1, o2) -> collator.compare(
						o1.getBezeichnung().toLowerCase(),
						o2.getBezeichnung().toLowerCase()));

				// Valoren die sich mehrmals verwendet werden nicht mehr angezeigt, ausser immer die erste bzw die komplette
				Map<Comparable, Object> valoren = new LinkedHashMap<>();
				// A first, applicable row for a number is stored whole. A non-applicable row
				// becomes a reduced copy without tax value. An applicable row whose number is
				// already present becomes a reduced copy that keeps its tax value. Because put
				// replaces by key, the last row per number wins: applicable rows A then B for
				// number 5 leave B's reduced copy under 5.
				for (ValorDatabaseDTO vDTO : vDTOs) {
					boolean anwendbar = vDTO.getAnwendbar();
					if (!anwendbar || valoren.containsKey(vDTO.getNummer())) {
						vDTO = getValueLessValorDTO(vDTO, anwendbar && valoren.containsKey(vDTO.getNummer()));
					}
					valoren.put(vDTO.getNummer(), vDTO);
				}

				return valoren;
			}
		},

		/**
		 * Keys by the raw first column and packs the other two into one text joined by
		 * FILE_DELIMITER: 1200 and 3.5 become 1200, a tab, then 3.5.
		 */
		IMPOT_ICC_FORTUNE("impotIccFortune") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				LinkedHashMap<Comparable, Object> fortuneTmp = new LinkedHashMap<>();
				final ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					String montantDeterminant = tokens[0];
					String impotAnnuel = tokens[1];
					String par1000CHFSupp = tokens[2];
					String values = impotAnnuel + FILE_DELIMITER + par1000CHFSupp;
					OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);
					fortuneTmp.put(montantDeterminant, optionItemDTO);
				}
				return fortuneTmp;
			}
		},

		/**
		 * Keys stay raw text, so 0100 and 100 are distinct entries; the three columns go into an
		 * ImpotDTO.
		 */
		IMPOT_ICC_SUR_REVENU_CELIBATAIRE("impotIccSurRevenuCelibataire") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				LinkedHashMap<Comparable, Object> revenuTmp = new LinkedHashMap<>();
				final ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					String montantDeterminant = tokens[0];
					String impotAnnuel = tokens[1];
					String par100CHFSupp = tokens[2];
					ImpotDTO dto = new ImpotDTO(montantDeterminant, impotAnnuel, par100CHFSupp);
					revenuTmp.put(montantDeterminant, dto);
				}
				return revenuTmp;
			}
		},

		/**
		 * Same layout and keying as the single-person table, read from its own file.
		 */
		IMPOT_ICC_SUR_REVENU_MARIE("impotIccSurRevenuMarie") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				LinkedHashMap<Comparable, Object> revenuTmp = new LinkedHashMap<>();
				final ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					String montantDeterminant = tokens[0];
					String impotAnnuel = tokens[1];
					String par100CHFSupp = tokens[2];
					ImpotDTO dto = new ImpotDTO(montantDeterminant, impotAnnuel, par100CHFSupp);
					revenuTmp.put(montantDeterminant, dto);
				}
				return revenuTmp;
			}
		},

		/**
		 * Both federal tables use readSimpleMap: a key column and a value column.
		 */
		IMPOT_IFD_MARIE("impotIfdMarie") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				return readSimpleMap(reader);
			}
		},

		IMPOT_IFD_CELIBATAIRE("impotIfdCelibataire") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				return readSimpleMap(reader);
			}
		},

		/**
		 * The one designation column is used as both short and long text.
		 */
		MONNAIE("monnaie") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Comparable, Object> tmpMonnaie = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(2);
					Long key = Long.valueOf(tokens[0]);
					String designation = tokens[1];
					OptionItemDTO optionItemDTO = new OptionItemDTO(key, designation, designation, false);
					tmpMonnaie.put(key.toString(), optionItemDTO);
				}
				return tmpMonnaie;
			}
		},

		/**
		 * Keys by the raw first column and passes true as the fourth option argument, where the
		 * other option lists pass false.
		 */
		ORIGINE_TITRES("origineTitres") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {

				LinkedHashMap<Comparable, Object> origineTmp = new LinkedHashMap<>();
				final ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(3);
					String value = tokens[0];
					String shortText = tokens[1];
					String text = tokens[2];
					OptionItemDTO optionItemDTO = new OptionItemDTO(value, shortText, text, true);
					origineTmp.put(value, optionItemDTO);
				}
				return origineTmp;
			}
		},

		RESOURCES_TO_PRINT("resourcesToPrint") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<String, String> result = new LinkedHashMap<>();
				final ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					// Splits on "=" rather than the iterator's default separator, and reads two
					// fields per line into a String-to-String map.
					String[] tokens = itr.splitNext("=", 2);
					String key = tokens[0];
					String value = tokens[1];
					result.put(key, value);
				}

				return result;
			}
		},
		
		/**
		 * Reads communesJU again, mapping column one to column two as Long keys and values. A
		 * lookup with a String key, as used for the other commune maps, finds nothing.
		 */
		COMMUNES_NO_FEDERAUX("communesNoFederaux", "communesJU") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				Map<Long, Long> communesNoFederaux = new LinkedHashMap<>();
				ResourceLineIterator itr = new ResourceLineIterator(reader);
				while (itr.hasNext()) {
					String[] tokens = itr.splitNext(8);
					Long key = Long.valueOf(tokens[0]);
					Long noFederal = Long.valueOf(tokens[1]);
					communesNoFederaux.put(key, noFederal);
				}
				return communesNoFederaux;
			}
		},

		CONFIGURATIONS("configurations") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				// Properties syntax applies here, including comments and backslash escapes, and
				// the result is a Hashtable, so file order is lost.
				return readProperties(reader);
			}
		},

		SHORT_HELP_MAPPING("shortHelpMapping") {
			@Override
			@NonNull
			Map<?, ?> parse(@NonNull Reader reader) throws IOException {
				return readProperties(reader);
			}
		};

		private final String code;
		private final String fileCode;
		
		/**
		 * The first column serves as both key and option value and the second as long text, with
		 * no short text.
		 */
		@NonNull Map<?, ?> readSimpleMap(Reader reader) throws IOException {
			Map<String, OptionItemDTO> result = new LinkedHashMap<>();
			final ResourceLineIterator itr = new ResourceLineIterator(reader);
			while (itr.hasNext()) {
				String[] tokens = itr.splitNext(2);
				String key = tokens[0];
				String value = tokens[1];
				result.put(key, new OptionItemDTO(key,null,value,false));
			}
			return result;
		}
		
		@NonNull Map<?, ?> readProperties(Reader reader) throws IOException {
			final Properties props = new Properties();
			props.load(reader);
			
			return props;
		}

		/**
		 * Thirteen columns per row. A bad number throws NumberFormatException and ends the whole
		 * parse. Boolean.valueOf gives false for anything but "true" in any case.
		 */
		ValorDatabaseDTO extractDTO(ResourceLineIterator itr){
			ValorDatabaseDTO result = new ValorDatabaseDTO();
			String[] tokens = itr.splitNext(13);
			result.setNummer(Long.valueOf(tokens[0]));
			result.setType(Integer.valueOf(tokens[1]));
			result.setBezeichnung(tokens[2]);
			result.setSteuerwert(Double.valueOf(tokens[3]));
			result.setZins(Double.valueOf(tokens[4]));
			result.setWaehrungscode(String.valueOf(tokens[5]));
			result.setEmissionsjahr(Integer.valueOf(tokens[6]));
			result.setRueckzahlung(parseDate(tokens[7]));
			result.setTermin(parseDate(tokens[8]));
			result.setErtrag(Double.valueOf(tokens[9]));
			result.setSicavb(Boolean.valueOf(tokens[10]));
			result.setAnwendbar(Boolean.valueOf(tokens[11]));
			result.setVstUnterliegend(Boolean.valueOf(tokens[12]));
			return result;
		}
		
		/**
		 * A null or empty column gives null. Otherwise the text must be day, month and year
		 * separated by dots, and a parse failure is rethrown as IllegalArgumentException naming
		 * the token. The formatter is lenient by default, so a day of 32 rolls into the next
		 * month.
		 */
		private Date parseDate(
				String token) {
			if(token == null || token.isEmpty())
				return null;
			try {
				return new SimpleDateFormat("dd.MM.yyyy").parse(token);
			}
			catch (ParseException e) {
				throw new IllegalArgumentException("Malformed date: " + token, e);
			}
		}

		/**
		 * With one argument the code doubles as the file name; the two-argument form lets several
		 * codes share one file.
		 */
		ResourceEnum(String code) {
			this(code,code);
		}

		ResourceEnum(String code, String fileCode) {
			this.code = code;
			this.fileCode = fileCode;
		}

		/**
		 * Linear scan over all constants. An unknown code, null included, throws
		 * IllegalArgumentException.
		 */
		public static ResourceEnum forCode(String code) {
			for (ResourceEnum res : ResourceEnum.values()) {
				if (res.code.equals(code)) {
					return res;
				}
			}
			throw new IllegalArgumentException("No resource defined with code: " + code);
		}

		@Override
		public String getCode() {
			return code;
		}
		

		@NonNull
		abstract Map<?, ?> parse(@NonNull Reader reader) throws IOException;

		@Override
		@NonNull
		public Map<?, ?> parse(@NonNull ResourceProvider resourceProvider) throws IOException {
		
			// CANTONS thus opens cantonsEtEtranger.txt. closeQuietly in finally releases the
			// reader even when parsing throws, and ignores errors on close.
			Reader reader = resourceProvider.getReader(fileCode + ".txt");
			try {
				return parse(reader);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}

		@Override
		public int getIndirectionLevelCount() {
			return 0;
		}
	}

	@Override
	@NonNull
	protected Resource getResource(String code) {
		return ResourceEnum.forCode(code);
	}


	/**
	 * Joins the two wealth-tax values in one text, so code reading that text must split on the
	 * same tab.
	 */
	public static final String FILE_DELIMITER = "\t";

	/**
	 * Must match the string key CANTONS_ET_ETRANGER builds from column one, or CANTONS removes
	 * nothing.
	 */
	private static final String ETRANGER_ID = "1";


	/**
	 * Copies only number, type, designation and currency; the tax value is copied only when
	 * mehrzeiler is true, and all other fields are left unset.
	 */
	private static ValorDatabaseDTO getValueLessValorDTO(ValorDatabaseDTO template, boolean mehrzeiler) {
		ValorDatabaseDTO result = new ValorDatabaseDTO();
		result.setNummer(template.getNummer());
		result.setType(template.getType());
		result.setBezeichnung(template.getBezeichnung());
		result.setWaehrungscode(template.getWaehrungscode());
		if(mehrzeiler)
			result.setSteuerwert(template.getSteuerwert());

		return result;
	}
}
