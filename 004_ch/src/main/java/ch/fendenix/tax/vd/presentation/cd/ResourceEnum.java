/*
 * Each constant describes one text resource: the code it is looked up by, the file it is read
 * from, and how that file's lines become a map. parse opens the file through a ResourceProvider
 * and hands a line iterator to the constant's own readMap. For constants not using the default
 * year, parse also reads a next-year file and returns both maps keyed by year. forCode resolves
 * codes through a static map filled from all constants. getIndirectionLevelCount tells callers how
 * many map levels wrap the entries.
 */
package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.engine.util.ResourceLineIterator;
import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;
import ch.fendenix.tax.vd.transfer.dto.PaysDTO;
import ch.fendenix.tax.vd.transfer.dto.VdItemDTO;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

public enum ResourceEnum implements Resource {

	// -------------------------------------------------------------------------
	CONSTANTS("constants", "constants", false, false) {
		//code	paramètre	libellé
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// CONSTANTS is year-dependent (useDefaultYear false), so parse wraps this map by year.
			// It uses a HashMap, so unlike the other constants its iteration order does not follow
			// the file.
			Map<String, String> constants = new HashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(2);
				constants.put(tokens[0], tokens[1]);
			}
			return constants;
		}
	},

	// -------------------------------------------------------------------------
	QUOTITE("quotite", "communesVD", false, false) {
		// QUOTITE reads the communesVD files, as COMMUNE_VAUD does, but keeps the raw first field
		// as key and uses the third field with the commune name. The fourth field is ignored, and
		// being year-dependent it has one indirection level.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(4);
				String num = tokens[0];
				String commune = tokens[1];
				String coeff = tokens[2];

				OptionItemDTO optionItemDTO = new OptionItemDTO(num, coeff, commune, false);
				map.put(num, optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	PAYS ("pays"){
		//	NoOrdreOfk	NoRef			Bezeichnung	KurzBezeichnung
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// PAYS uses the default year only. The key goes through Long.valueOf, so "007" becomes
			// "7" and a non-numeric first field aborts the parse. The second and fifth fields are
			// not used.
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(5);
				Long key = Long.valueOf(tokens[0]);
				String bezeichnung = tokens[2];
				String kurzBezeichnung = tokens[3];

				OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurzBezeichnung, bezeichnung, false);
				map.put(key.toString(), optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	PAYSEXT("paysext", "pays"){
		// PAYSEXT reads the same pays file as PAYS under its own code. The second field must also
		// be numeric, and the second to fifth fields go into a PaysDTO.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			Map<String, PaysDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(5);
				Long key = Long.valueOf(tokens[0]);
				Long codeOFS = Long.valueOf(tokens[1]);
				String description = tokens[2];
				String codeXYZ = tokens[3];
				String codeXY = tokens[4];

				PaysDTO paysDTO = new PaysDTO(codeOFS, description, codeXYZ, codeXY);
				map.put(key.toString(), paysDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	PAYSOFG("paysofg", "pays"){
			//NoOrdreOfk	NoRef			Bezeichnung	KurzBezeichnung
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// PAYSOFG reads the pays file as well. It keeps the numeric first and second fields
			// together with both names in a VdItemDTO.
			Map<String, VdItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(5);
				Long key = Long.valueOf(tokens[0]);
				Long codeOFS = Long.valueOf(tokens[1]);
				String bezeichnung = tokens[2];
				String kurzBezeichnung = tokens[3];

				VdItemDTO vdItemDTO = new VdItemDTO(key, codeOFS, kurzBezeichnung, bezeichnung, Boolean.valueOf(false));
				map.put(key.toString(), vdItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	COMMUNE_VAUD("communesVD", "communesVD", false, false) {
		// COMMUNE_VAUD is year-dependent and skips the third field. The map key stays the raw
		// first field, while the DTO receives it parsed as a Long, so it must be numeric.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(4);
				String num = tokens[0];
				String commune = tokens[1];
				String cedi = tokens[3];

				OptionItemDTO optionItemDTO = new OptionItemDTO(Long.valueOf(num), cedi, commune, false);
				map.put(num, optionItemDTO);
			}
			return map;
		}
	},


	// -------------------------------------------------------------------------
	CANTON("cantons") {
		// CANTON expects three fields per line, with the key normalised through Long as in PAYS.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(3);
				Long key = Long.valueOf(tokens[0]);
				String bezeichnung = tokens[1];
				String kurzBezeichnung = tokens[2];

				OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurzBezeichnung, bezeichnung, false);
				map.put(key.toString(), optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	TRANSPORT_PUBLIC("transportPublic") {
		//km	forfait CHF
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// TRANSPORT_PUBLIC keys and values stay Long rather than String, so lookups in this
			// map need a Long km value.
			Map<Long, Long> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(2);
				Long km = Long.valueOf(tokens[0]);
				Long deduction = Long.valueOf(tokens[1]);
				map.put(km, deduction);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	MONNAIE("monnaie") {
		//IPC	designation	Cours	Unité


		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// MONNAIE's third field must be a whole number because it goes through Long.valueOf,
			// and its normalised text is stored, e.g. "0100" becomes "100". The fourth field is
			// ignored.
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(4);
				Long key = Long.valueOf(tokens[0]);
				String designation = tokens[1];
				Long calculCours = Long.valueOf(tokens[2]);

				OptionItemDTO optionItemDTO = new OptionItemDTO(key, calculCours.toString(), designation, false);
				map.put(key.toString(), optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	COMMUNE_IMMEUBLE("communesImmeuble", true, true) {
		// COMMUNE_IMMEUBLE uses the default year but is indirect, giving one indirection level: a
		// Long canton maps to a map from commune code to DTO. Example: lines for canton 22 with
		// codes 5 and 6 give {22 -> {"5" -> ..., "6" -> ...}}.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {

			Map<Long, Map<String, OptionItemDTO>> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(4);
				Long canton = Long.valueOf(tokens[0]);
				Long code = Long.valueOf(tokens[1]);
				String bezeichnung = tokens[2];
				String value = tokens[3];

				OptionItemDTO optionItemDTO = new OptionItemDTO(code, value, bezeichnung, false);
				Map<String, OptionItemDTO> communes = map.get(canton);
				// The first line of a canton creates its inner map. Later lines of that canton add
				// to it in file order, and cantons need not be contiguous.
				if (communes == null) {
					communes = new LinkedHashMap<>();
					map.put(canton,communes);
				}
				communes.put(code.toString(), optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	PAYS_DA1("paysDa1") {
		//numpays	pays	dividende	intérêts	ABR
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(5);
				String num = tokens[0];
				String pays = tokens[1];
				String dividende = tokens[2];
				String interet = tokens[3];
				// Example: dividend "15" and interest "10" give "15", a tab, "10" as one string.
				// The fifth field is read separately by ABREVIATION_PAYS_DA1.
				String values = dividende + "\t" + interet;

				OptionItemDTO optionItemDTO = new OptionItemDTO(num, values, pays, false);
				map.put(num, optionItemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	ABREVIATION_PAYS_DA1("paysAbregeDa1", "paysDa1") {
		//numpays	pays	dividende	intérêts	ABR
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// Reads the paysDa1 file again, mapping the raw first field to the fifth field as a
			// plain String.
			LinkedHashMap<String, String> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(5);
				String num = tokens[0];
				String abreviation = tokens[4];

				map.put(num, abreviation);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	FORTUNE("impotIccFortune", false) {
		//montant_determinant	impot_annuel	par_1000_CHF_sup
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// FORTUNE is year-dependent, so parse yields year -> (raw montant_determinant string
			// -> VdItemDTO of annual tax and amount per extra 1000 CHF).
			Map<String, VdItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(3);
				String montantDeterminant = tokens[0];
				String impotAnnuel = tokens[1];
				String par1000CHFSupp = tokens[2];

				VdItemDTO itemDTO = new VdItemDTO(impotAnnuel, par1000CHFSupp);
				map.put(montantDeterminant, itemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	REVENU_ICC("impotIccRevenu", false) {
		//montant_determinant	impot_annuel	par_1000_CHF_sup
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			// REVENU_ICC has the same layout and parsing as FORTUNE but reads the impotIccRevenu
			// files.
			Map<String, VdItemDTO> map = new LinkedHashMap<>();
			while (linesItr.hasNext()) {
				String[] tokens = linesItr.splitNext(3);
				String montantDeterminant = tokens[0];
				String impotAnnuel = tokens[1];
				String par1000CHFSupp = tokens[2];

				VdItemDTO itemDTO = new VdItemDTO(impotAnnuel, par1000CHFSupp);
				map.put(montantDeterminant, itemDTO);
			}
			return map;
		}
	},

	// -------------------------------------------------------------------------
	VALEUR_LOCATIVE_SURFACE("valeurLocativeSurface") {
		// This constant and the ones after it use the default year, are not indirect, and share
		// readSimpleMap.
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	IMPOT_IFD_CELIBATAIRE("impotIfdCelibataire") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	IMPOT_IFD_MARIE("impotIfdMarie") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	ENFANT_ACTIVITE("enfantActivite") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	COEFFICIENT_ANNEE_CONSTRUCTION("coefficientAnneeConstruction") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	LIEN_PARENTE_ENFANT_INCAPABLE("lienParenteEnfantIncapable") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	DOMICILE("domicile") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	},

	// -------------------------------------------------------------------------
	RENTE_CHARGE("renteCharge") {
		@Override
		Map<?, ?> readMap(ResourceLineIterator linesItr) {
			return readSimpleMap(linesItr);
		}
	};

	// -------------------------------------------------------------------------
	private static Map<String, ResourceEnum> CODES_MAP = new HashMap<>(values().length);
	static {
		// Runs once, after all constants exist. The assert is checked only with assertions
		// enabled; without them a repeated code silently replaces the earlier constant. Codes must
		// be unique, but file codes need not be: PAYS, PAYSEXT and PAYSOFG all read pays.
		for (ResourceEnum resource : ResourceEnum.values()) {
			boolean duplicate = CODES_MAP.put(resource.code, resource) != null;
			assert !duplicate : "Duplicated resource code: " + resource.code;
		}
	}

	// -------------------------------------------------------------------------
	private final String code;
	/**
	 * Base file name: parse appends .txt, and _nextYear.txt for the second year.
	 */
	private final String fileCode;
	/**
	 * When false, parse reads two files and keys the results by year.
	 */
	private final boolean useDefaultYear;
	/**
	 * Number of map levels above the entries: one for the year keys, one for an indirect grouping.
	 * Examples: CANTON 0, FORTUNE 1, COMMUNE_IMMEUBLE 1.
	 */
	private final int indirectionLevelCount;

	// -------------------------------------------------------------------------
	private ResourceEnum(String code) {
		// Code-only form: file named after the code, default year, not indirect.
		this(code, true);
	}

	// -------------------------------------------------------------------------
	private ResourceEnum(String code, boolean useDefaultYear) {
		this(code, useDefaultYear, false);
	}

	// -------------------------------------------------------------------------
	private ResourceEnum(String code, boolean useDefaultYear, boolean indirect) {
		this(code,code,useDefaultYear,indirect);
	}

	// -------------------------------------------------------------------------
	private ResourceEnum(String code, String fileCode) {
		// Separate file code with default year and no indirection, used where several constants
		// share one file.
		this(code, fileCode, true, false);
	}

	// -------------------------------------------------------------------------
	private ResourceEnum(String code, String fileCode, boolean useDefaultYear, boolean indirect) {
		// Checked only when assertions are enabled.
		assert code != null && fileCode != null;
		this.code = code;
		this.fileCode = fileCode;
		this.useDefaultYear = useDefaultYear;
		// Example: useDefaultYear false and not indirect gives 0 + 1 = 1. useDefaultYear true and
		// indirect gives 1 + 0 = 1.
		this.indirectionLevelCount =
			  (indirect ? 1 : 0)
			+ (useDefaultYear ? 0 : 1);
	}

	// -------------------------------------------------------------------------
	@Nonnull
	@Override
	public Map<?, ?> parse(@Nonnull ResourceProvider resourceProvider) {
		// The current file is always parsed first, and for default-year constants that map is
		// returned as is.
		Map<?, ?> map = parseInternal(resourceProvider, fileCode + ".txt");
		if (useDefaultYear) {
			return map;
		}

		// The cast requires the application config to be a VdCdApplicationConfig. With default
		// year Y, the result has Long keys Y and Y+1, the latter read from the _nextYear file. A
		// failure on either file fails the whole call.
		long defaultYear = ((VdCdApplicationConfig)ApplicationConfig.getInstance()).getDefaultYear();
		long nextYear = defaultYear + 1;

		Map<Long, Map<?, ?>> indirectMap = new HashMap<>(2);
		indirectMap.put(defaultYear,map);
		indirectMap.put(nextYear, parseInternal(resourceProvider, fileCode + "_nextYear.txt"));

		return indirectMap;
	}

	// -------------------------------------------------------------------------
	abstract Map<?, ?> readMap(ResourceLineIterator linesItr);

	// -------------------------------------------------------------------------
	private Map<?, ?> parseInternal(ResourceProvider provider, String path) {
		// getReader runs outside the try, so its exceptions pass through unwrapped. Any later
		// exception becomes an IllegalArgumentException naming the path and the iterator's line
		// number, or 0 if the iterator was never built. The reader is closed whether parsing
		// succeeds or fails.
		Reader reader = provider.getReader(path);
		ResourceLineIterator lineItr = null;
		try {
			lineItr = new ResourceLineIterator(reader);
			return readMap(lineItr);
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format(
				"Parsing file %s failed at line %d.", path,
				lineItr == null ? 0 : lineItr.getLineNumber()), e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	// -------------------------------------------------------------------------
	Map<?, ?> readSimpleMap(ResourceLineIterator linesItr) {

		// Each line gives a key and a text. A repeated key keeps the later line's DTO but the
		// first line's position, since re-putting into a LinkedHashMap does not change insertion
		// order.
		Map<String, OptionItemDTO> map = new LinkedHashMap<>();
		while (linesItr.hasNext()) {
			String[] tokens = linesItr.splitNext(2);

			String key = tokens[0];
			String value = tokens[1];

			OptionItemDTO itemDTO = new OptionItemDTO(key, null, value, false);
			map.put(key, itemDTO);
		}
		return map;
	}

	// -------------------------------------------------------------------------
	@Nonnull
	@Override
	public String getCode() {
		return code;
	}

	// -------------------------------------------------------------------------
	@Override
	public int getIndirectionLevelCount() {
		// Callers use this count to know how many map lookups, by year and then by group, come
		// before reaching entries.
		return indirectionLevelCount;
	}

	// -------------------------------------------------------------------------
	@Nonnull
	public static ResourceEnum forCode(String code) {
		// Never returns null: a null code gives NullPointerException and an unknown code gives
		// IllegalArgumentException, which DataResourceImpl.getResource relies on for its @Nonnull
		// result.
		if (code == null) {
			throw new NullPointerException("Resource code cannot be null.");
		}
		ResourceEnum resource = CODES_MAP.get(code);
		if (resource == null) {
			throw new IllegalArgumentException("No resource defined for code: " + code);
		}
		return resource;
	}
}
