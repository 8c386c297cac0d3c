/*
 * Loads the tax engine's reference tables from text resources into in-memory maps, with one enum
 * constant per table. Each constant's parse method calls processResource, which opens the named
 * .txt file through the ResourceProvider and passes a line iterator to a lambda. That lambda fills
 * a map owned by parse, and parse then returns it. Several constants read the same shared files
 * (cantons, communes, pays) and filter or merge them. forCode turns an identifier into its
 * constant, and getIndirectionLevelCount reports 1 for tables whose values are nested maps. Parse
 * failures come back as IllegalArgumentException naming the file and the line.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.engine.util.ResourceLineIterator;
import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.CentimesAdditionnelsPartPrivilegieeItem;
import ch.fendenix.tax.ge.pp.transfer.dto.AssurancesMaladieDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.BaremeDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.DeductionDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.EgliseDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.TravauxImmeublesDTO;

import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Enum which contains all the supported resources
 */
@SuppressWarnings({ "ConstantConditions", "UnnecessaryLocalVariable" })
public enum ResourceEnum implements Resource {

	// Takes three fields per line from the cantons file and keys each option by the short code in
	// the second field, not by the first field. LinkedHashMap keeps file order, and a repeated
	// short code replaces the earlier value but keeps its first position.
	CANTONS("cantons") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			processResource(resourceProvider, FILE_CANTONS, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String key = tokens[0];
					final String kurzBezeichnung = tokens[1];
					final String bezeichnung = tokens[2];

					// The short code is the first DTO argument and the first field is the second
					// argument, the reverse of CANTONS_INDEX_SORTED below.
					final OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key, bezeichnung, false);
					map.put(kurzBezeichnung, optionItemDTO);
				}
			});

			return map;
		}
	},
	CANTONS_ONLY("cantonsOnly") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			processResource(resourceProvider, FILE_CANTONS, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String key = tokens[0];
					final String kurzBezeichnung = tokens[1];
					final String bezeichnung = tokens[2];

					// Same parsing as CANTONS, but the row whose short code is "EX" is dropped. A
					// file of N rows that includes one EX row therefore yields N-1 entries.
					if ("EX".equals(kurzBezeichnung)) {
						continue;
					}

					final OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key, bezeichnung, false);
					map.put(kurzBezeichnung, optionItemDTO);
				}
			});

			return map;
		}
	},
	PAYS("pays") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// code() is "pays", the same name as FILE_PAYS, so this reads the file that the merged
			// commune tables also use. Each option is keyed by its OFS number, and the name fills
			// both text arguments.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String ofsNumber = tokens[0];
					final String name = tokens[1];

					map.put(ofsNumber, new OptionItemDTO(ofsNumber, name, name, false));
				}
			});

			return map;
		}
	},

	LIST_CURRENCY("listCurrency") {
		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					// Four fields per line, with the third (the currency code) as key. For fields
					// A, B, CHF, X the option text becomes "CHF X - A".
					final String[] tokens = itr.splitNext(4);
					final String key = tokens[2];
					// Devise
					final String value = key + " " + tokens[3] + " - " + tokens[0];

					map.put(key, new OptionItemDTO(key, value, value, false));
				}
			});

			return map;
		}
	},

	TAUX_CHANGE_FORTUNE("tauxChangeFortune") {
		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, SharedUtils.Currency> map = new LinkedHashMap<>();

			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					// Six fields per line, of which only the third, fifth and sixth are used. A
					// non-numeric rate or threshold throws NumberFormatException, which
					// processResource reports with the file and line.
					final String[] tokens = itr.splitNext(6);
					final String key = tokens[2]; // Devise
					final double fortune = Double.parseDouble(tokens[5]); // Montant de fortune supérieur ou égal à
					final double taux = Double.parseDouble(tokens[4]); // Taux de change

					// Keyed by currency, so if a currency appears twice only the last row's rate
					// and threshold remain.
					map.put(key, new SharedUtils.Currency(taux, fortune, key));
				}
			});

			return map;
		}
	},
	PAYS_ETRANGERS("paysEtrangers") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Parses exactly like PAYS, but from its own file paysEtrangers.txt.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String ofsNumber = tokens[0];
					final String name = tokens[1];

					map.put(ofsNumber, new OptionItemDTO(ofsNumber, name, name, false));
				}
			});

			return map;
		}
	},
	COMMUNESGE_CANTONS_PAYS("communesGECantonsPays") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Builds one list from three files in a fixed order: Geneva communes, then the other
			// cantons, then foreign countries. All three passes key by OFS number into one
			// LinkedHashMap, so the order of the passes is the order of the options. A number
			// repeated in a later file replaces the value but keeps its first position.
			processResource(resourceProvider, FILE_COMMUNES, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String ofsNumber = tokens[0];
					final String canton = tokens[2];

					// Communes lines are number, name, canton, and only rows whose third field is
					// GE are kept.
					if (!GENEVA_CANTON_CODE.equals(canton)) {
						continue;
					}

					// A non-numeric number field makes Long.valueOf throw, and processResource
					// reports this as a parse failure at that line.
					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						Long.valueOf(ofsNumber),
						ofsNumber,
						tokens[1],
						false
					);
					map.put(ofsNumber, optionItemDTO);
				}
			});

			// In the cantons file the canton code is the second field, not the third as in the
			// communes file.
			processResource(resourceProvider, FILE_CANTONS, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String ofsNumber = tokens[0];
					final String canton = tokens[1];

					// Geneva is skipped because its communes are already listed one by one above.
					// The EX row is skipped because countries come from the pays file next.
					if (GENEVA_CANTON_CODE.equals(canton) || FOREIGN_COUNTRY_CODE.equals(canton)) {
						continue;
					}

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						Long.valueOf(ofsNumber),
						ofsNumber,
						tokens[2],
						false
					);
					map.put(ofsNumber, optionItemDTO);
				}
			});

			// The pays pass leaves out Switzerland's OFS number, so this pass adds only foreign
			// countries.
			processResource(resourceProvider, FILE_PAYS, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String ofsNumber = tokens[0];

					// Mit Suisse darf nicht verwendet werden
					if (SWITZERLAND_OFS_NUMBER.equals(ofsNumber)) {
						continue;
					}

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						Long.valueOf(ofsNumber),
						ofsNumber,
						tokens[1],
						false
					);
					map.put(ofsNumber, optionItemDTO);
				}
			});

			return map;
		}
	},
	COMMUNESGE_AVEC_CANTON("communesGEavecCanton") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Only the Geneva-commune pass of COMMUNESGE_CANTONS_PAYS, without cantons or
			// countries.
			processResource(resourceProvider, FILE_COMMUNES, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String ofsNumber = tokens[0];
					final String canton = tokens[2];

					if (!GENEVA_CANTON_CODE.equals(canton)) {
						continue;
					}

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						Long.valueOf(ofsNumber),
						ofsNumber,
						tokens[1],
						false
					);
					map.put(ofsNumber, optionItemDTO);
				}
			});

			return map;
		}
	},
	TAUX_CAPITALISATION("tauxCapitalisation") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			// The first field is parsed as a number and its decimal string becomes the key, so a
			// field "07" gives key "7". The second field is ignored here, though
			// VALEUR_FISCALE_IMMEUBLE reads it as a number. The DTO's second argument is a single
			// space.
			processResource(resourceProvider, FILE_TAUX_CAPITALISATION, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final Long value = Long.valueOf(tokens[0]);
					final String description = tokens[2];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						value,
						" ",
						description,
						false
					);
					map.put(String.valueOf(value), optionItemDTO);
				}
			});
			return map;
		}

	},
	IMMEUBLES_TRAVAUX_CATEGORIE("immeublesTravauxCategorie") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();
			// Two fields per line: the enumeration key and a description that fills both text
			// arguments.
			processResource(resourceProvider, FILE_IMMEUBLES_TRAVAUX_CATEGORIE, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String enumeration = tokens[0];
					final String description = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(enumeration, description, description, false);
					map.put(enumeration, optionItemDTO);
				}
			});
			return map;
		}

	},
	IMMEUBLES_TRAVAUX_SOUS_CATEGORIE("immeublesTravauxSousCategorie") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, Map<String, OptionItemDTO>> map = new LinkedHashMap<>();
			// Groups sub-categories under their category. The outer map is keyed by category in
			// first-seen order, and each inner LinkedHashMap by the detailed enumeration. Rows
			// need not be grouped in the file: rows (A,a1), (B,b1), (A,a2) give A->{a1,a2} and
			// B->{b1}.
			processResource(resourceProvider, FILE_IMMEUBLES_TRAVAUX_SOUS_CATEGORIE, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String categorie = tokens[0]; // Catégorie

					final String enumeration = tokens[1]; // Catégorie détaillée
					final String description = tokens[2]; // Description

					final OptionItemDTO optionItemDTO = new OptionItemDTO(enumeration, description, description, false);

					// Creates a category's bucket on the first row of that category.
					Map<String, OptionItemDTO> entriesOfSameCategory = map.get(categorie);
					if (entriesOfSameCategory == null) {
						entriesOfSameCategory = new LinkedHashMap<>();
						map.put(categorie, entriesOfSameCategory);
					}

					entriesOfSameCategory.put(enumeration, optionItemDTO);
				}
			});
			return map;
		}

		// True because the values of the returned map are themselves maps, which makes
		// getIndirectionLevelCount report 1.
		@Override
		boolean isIndirect() {
			return true;
		}
	},

	/**
	 * Es kann vorkommen, dass eine Kategorie und/oder eine {@link TravauxImmeublesDTO.TypeFrais} mehrfach vorkommt
	 * in der Datei immeublesTravauxDetail.txt und dass evt. andere Felder unterschiedliche Werte haben.
	 */
	IMMEUBLES_TRAVAUX_DETAIL("immeublesTravauxDetail") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, Map<String, TravauxImmeublesDTO>> map = new LinkedHashMap<>();
			// Same two-level grouping as the sub-category table, but each line has five fields and
			// yields a TravauxImmeublesDTO that carries its TypeFrais.
			processResource(resourceProvider, FILE_IMMEUBLES_TRAVAUX_DETAIL, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(5);
					final String categorie = tokens[0]; // Catégorie
					final String enumeration = tokens[1]; // Catégorie détaillée
					// valueOf needs the third field to match a TypeFrais constant name exactly,
					// case included. Otherwise it throws IllegalArgumentException, which
					// processResource wraps with the file and line.
					final TravauxImmeublesDTO.TypeFrais typeFrais = TravauxImmeublesDTO.TypeFrais.valueOf(tokens[2]); // TypeFrais
					final String titre = tokens[3]; // Titre
					final String description = tokens[4]; // Description
					// A blank title gives just the description. For title "T" and description "D"
					// the full text is "T: D".
					final String optionItemFullText = StringUtils.isBlank(titre) ? description : titre + ": " + description;

					final TravauxImmeublesDTO optionItemDTO = new TravauxImmeublesDTO(
						enumeration,
						description,
						optionItemFullText,
						false,
						typeFrais);

					Map<String, TravauxImmeublesDTO> entriesOfSameCategory = map.get(categorie);
					if (entriesOfSameCategory == null) {
						entriesOfSameCategory = new LinkedHashMap<>();
						map.put(categorie, entriesOfSameCategory);
					}

					// As the constant's comment warns, entries may repeat. Within one category, a
					// repeated enumeration keeps only the last row's DTO.
					entriesOfSameCategory.put(enumeration, optionItemDTO);
				}
			});
			return map;
		}

		@Override
		boolean isIndirect() {
			return true;
		}
	},

	/**
	 * Liefert die Map mit allen Ausgaben aus {@link ResourceEnum#IMMEUBLES_TRAVAUX_DETAIL}, um nach einzelnen OptionItem
	 * zu suchen
	 */
	IMMEUBLES_TRAVAUX_DETAIL_FULL("immeublesTravauxDetailFull") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, Map<String, TravauxImmeublesDTO>> wrongMap = new LinkedHashMap<>();
			final Map<String, TravauxImmeublesDTO> fullMap = new LinkedHashMap<>();
			// Reads the same detail file as IMMEUBLES_TRAVAUX_DETAIL but returns one flat map, so
			// an option can be found without knowing its category.
			processResource(resourceProvider, FILE_IMMEUBLES_TRAVAUX_DETAIL, itr -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(5);
					final String categorie = tokens[0]; // Catégorie
					final String enumeration = tokens[1]; // Catégorie détaillée
					final TravauxImmeublesDTO.TypeFrais typeFrais = TravauxImmeublesDTO.TypeFrais.valueOf(tokens[2]); // TypeFrais
					final String titre = tokens[3]; // Titre
					final String description = tokens[4]; // Description
					final String optionItemFullText = StringUtils.isBlank(titre) ? description : titre + ": " + description;

					final TravauxImmeublesDTO optionItemDTO = new TravauxImmeublesDTO(
						enumeration,
						description,
						optionItemFullText,
						false,
						typeFrais);

					// Keyed by the string form of the DTO's text. Rows from different categories
					// with equal text therefore collapse into the last one read.
					fullMap.put(optionItemDTO.getText().toString(), optionItemDTO);
				}
			});
			return fullMap;
		}
	},
	PAYS_DA1("paysDa1") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Key and label only, with null as the DTO's second argument.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String key = tokens[0];
					final String bezeichnung = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(key, null, bezeichnung, false);
					map.put(key, optionItemDTO);
				}
			});
			return map;
		}
	},
	PAYS_ENFANT("paysEnfant") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Same layout as PAYS_DA1, read from paysEnfant.txt.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String key = tokens[0];
					final String bezeichnung = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(key, null, bezeichnung, false);
					map.put(key, optionItemDTO);
				}
			});
			return map;
		}
	},

	CONFIGURATIONS("configurations") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Es wird einfach nur die Map erstellt. Spaeter nach jeder moeglichen Konfiguration kann nach Key gesucht
			// werden
			final Map<?, ?> resourceMap = buildSimpleMap(resourceProvider);
			return resourceMap;
		}
	},

	SHORT_HELP_MAPPING("shortHelpMapping") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Plain key=value lookup through buildSimpleMap, read from shortHelpMapping.txt.
			return buildSimpleMap(resourceProvider);
		}
	},

	LINKS("links") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Plain key=value lookup read from links.txt.
			return buildSimpleMap(resourceProvider);
		}
	},

	COMMUNES_GENEVE("communesGeneve") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Keyed by the decimal string of the parsed cadastral commune number, so leading zeros
			// in the file do not appear in the key. The second field (commune code) and the third
			// (short name) fill the DTO's text arguments.
			processResource(resourceProvider, FILE_COMMUNES_GENEVE, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(4);
					final Long communeCadastrale = Long.valueOf(tokens[0]);
					final String sCodeCommune = tokens[1];
					final String kurzBezeichnung = tokens[2];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						communeCadastrale,
						sCodeCommune,
						kurzBezeichnung,
						false);
					map.put(communeCadastrale.toString(), optionItemDTO);
				}
			});
			return map;
		}
	},
	PARCELLES("parcelles"){

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Integer, Set<Integer>> map = new LinkedHashMap<>();

			// Groups parcel numbers per cadastral commune by watching for a change of commune
			// between consecutive lines. The file must therefore list each commune's lines
			// together. A commune that shows up again later gets a fresh set that replaces its
			// earlier one.
			processResource(resourceProvider, code(), (itr) -> {
				Set<Integer> parcellesCommune = new TreeSet<>();
				Integer currentCommune = 1;
				while (itr.hasNext()) {
					// Splits on semicolons, unlike the other files in this enum.
					final String[] tokens = itr.splitNext(SEMICOLON, 2);
					final Integer communeCadastrale = Integer.valueOf(tokens[0]);
					final Integer parcelle = Integer.valueOf(tokens[1]);
					if(!currentCommune.equals(communeCadastrale)){
						map.put(currentCommune, parcellesCommune);
						currentCommune = communeCadastrale;
						parcellesCommune = new TreeSet<>();
					}
					// TreeSet keeps parcels sorted in ascending order and drops repeated parcel
					// numbers.
					parcellesCommune.add(parcelle);
				}
				// Stores the last commune's set once the lines run out. With no lines at all, the
				// map ends as {1=[]}.
				map.put(currentCommune, parcellesCommune);
			});
			return map;
		}
	},

	COMMUNES_TOTAL("communesTotal") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Merges communes of every canton and foreign countries into one map keyed by OFS
			// number. Communes go in first, so a number found in both files keeps its first
			// position but takes the country's DTO.
			final Map<String, CommuneDTO> map = new LinkedHashMap<>();

			// Erst Communes
			processResource(resourceProvider, FILE_COMMUNES, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String ofsNumber = tokens[0];

					// Keeps every commune, whatever its canton, with the canton code taken from
					// the third field.
					final CommuneDTO dto = new CommuneDTO(Long.valueOf(ofsNumber), tokens[1], tokens[2]);

					map.put(ofsNumber, dto);
				}
			});

			// Dann Pays
			processResource(resourceProvider, FILE_PAYS, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String ofsNumber = tokens[0];

					// Mit Suisse darf nicht verwendet werden
					if (SWITZERLAND_OFS_NUMBER.equals(ofsNumber)) {
						continue;
					}

					// Countries carry EX where communes carry their canton code, the same marker
					// that COMMUNES_PAR_CANTON uses for its country bucket.
					final CommuneDTO dto = new CommuneDTO(Long.valueOf(ofsNumber), tokens[1], FOREIGN_COUNTRY_CODE);
					map.put(ofsNumber, dto);
				}
			});

			return map;
		}
	},

	SURESTIMATION_IMMEUBLES("surestimationImmeubles") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// HashMap, so iteration order is not defined; only lookup by the first field matters.
			// The value is the third field parsed as Long.
			final Map<String, Long> map = new HashMap<>();

			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String key = tokens[0];
					final Long value = Long.valueOf(tokens[2]);

					map.put(key, value);
				}
			});

			return map;
		}
	},

	CANTONS_INDEX_SORTED("cantons_index_sorted") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Keyed by the first field instead of the short code, with the first two DTO arguments
			// swapped compared with CANTONS.
			processResource(resourceProvider, FILE_CANTONS, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String key = tokens[0];
					final String kurzBezeichnung = tokens[1];
					final String bezeichnung = tokens[2];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurzBezeichnung, bezeichnung, false);
					map.put(key, optionItemDTO);
				}
			});

			return map;
		}
	},

	IMPOT_BASE_FORTUNE("impotBaseFortune") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Packs the second and third fields into one tab-separated text. Fields 500000, 1200,
			// 3.5 give key "500000" and text "1200\t3.5", which a reader has to split on the tab
			// again.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final String montantDeterminant = tokens[0];
					final String impotAnnuel = tokens[1];
					final String par1000CHFSupp = tokens[2];
					final String values = impotAnnuel + "\t" + par1000CHFSupp;

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						montantDeterminant,
						null,
						values,
						false);
					map.put(montantDeterminant, optionItemDTO);
				}
			});

			return map;
		}
	},

	IMPOT_SUPPL_FORTUNE("impotSupplFortune") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Same layout and tab packing as IMPOT_BASE_FORTUNE, read from impotSupplFortune.txt.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final String montantDeterminant = tokens[0];
					final String impotAnnuel = tokens[1];
					final String par1000CHFSupp = tokens[2];
					final String values = impotAnnuel + "\t" + par1000CHFSupp;

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						montantDeterminant,
						null,
						values,
						false);
					map.put(montantDeterminant, optionItemDTO);
				}
			});

			return map;
		}
	},

	BAREME("bareme") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Collects tax brackets as a list in file order rather than as a map; the capacity of
			// 20 is only a sizing hint. The list is returned read-only as the single value of a
			// singleton map under a null key, so it is fetched with get(null).
			final List<BaremeDTO> tranches = new ArrayList<>(20);

			// Verarbeite bareme.txt
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final long montantDeterminant = Long.parseLong(tokens[0]);
					// A file value of 12.5 is stored as the rate 0.125.
					final double taux = Double.parseDouble(tokens[1]) / 100; // der Wert in der Datei ist in %.
					final double impotCumule = Double.parseDouble(tokens[2]);

					final BaremeDTO dto = new BaremeDTO(montantDeterminant, taux, impotCumule);
					tranches.add(dto);
				}
			});
			// Dummy-map zurueckgeben
			return Collections.singletonMap(null, Collections.unmodifiableList(tranches));
		}
	},

	COMMUNES_PAR_CANTON("communesParCanton") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, Map<String, CommuneDTO>> map = new LinkedHashMap<>();

			// Buckets communes by canton code. The outer map follows first-seen canton order, and
			// each inner map is keyed by OFS number.
			processResource(resourceProvider, FILE_COMMUNES, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);
					final String ofsNumber = tokens[0];
					final String codeCanton = tokens[2];

					final CommuneDTO dto = new CommuneDTO(Long.valueOf(ofsNumber), tokens[1], codeCanton);

					Map<String, CommuneDTO> communesDuCanton = map.get(codeCanton);
					if (communesDuCanton == null) {
						communesDuCanton = new LinkedHashMap<>();
						map.put(codeCanton, communesDuCanton);
					}
					communesDuCanton.put(ofsNumber, dto);
				}
			});

			final Map<String, CommuneDTO> countries = new LinkedHashMap<>();
			// The country bucket is registered empty and filled by the next pass, and it sits
			// after all canton buckets. If the communes file had already made an EX bucket, this
			// put replaces it.
			map.put(FOREIGN_COUNTRY_CODE, countries);

			processResource(resourceProvider, FILE_PAYS, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);
					final String ofsNumber = tokens[0];

					// Mit Suisse darf nicht verwendet werden
					if (SWITZERLAND_OFS_NUMBER.equals(ofsNumber)) {
						continue;
					}

					final CommuneDTO dto = new CommuneDTO(Long.valueOf(ofsNumber), tokens[1], FOREIGN_COUNTRY_CODE);
					countries.put(ofsNumber, dto);
				}
			});

			return map;
		}

		@Override
		boolean isIndirect() {
			return true;
		}
	},

	DEDUCTION_ASSURANCES_MALADIE("deductionAssurancesMaladie") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, AssurancesMaladieDTO> map = new LinkedHashMap<>();

			// Verarbeite deductionAssurancesMaladie.txt
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					// Keyed by age as Long; a repeated age keeps the last deduction read.
					final Long age = Long.valueOf(tokens[0]);
					final Long deduction = Long.valueOf(tokens[1]);

					final AssurancesMaladieDTO dto = new AssurancesMaladieDTO(age, deduction);
					map.put(age, dto);
				}
			});
			return map;
		}
	},

	DEDUCTION_AVS_EINPERSONEN_HAUSHALT("deductionAvsEinpersHaushalt") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, DeductionDTO> map = new LinkedHashMap<>();

			// Verarbeite deductionAvsEinpersHaushalt.txt
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					final Long revenuMax = Long.valueOf(tokens[0]);
					final Long deductionSimple = Long.valueOf(tokens[1]);

					// The third DTO argument is null here, while
					// DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT fills it from a third field.
					final DeductionDTO deduction = new DeductionDTO(revenuMax, deductionSimple, null);
					map.put(revenuMax, deduction);
				}
			});
			return map;
		}
	},

	DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT("deductionAvsMehrpersHaushalt") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, DeductionDTO> deductionsAvsTemp = new LinkedHashMap<>();

			// Verarbeite deductionAvsMehrpersHaushalt.txt
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final Long revenuMax = Long.valueOf(tokens[0]);
					final Long deductionSimple = Long.valueOf(tokens[1]);
					final Long deductionMajoree = Long.valueOf(tokens[2]);

					final DeductionDTO deduction = new DeductionDTO(revenuMax, deductionSimple, deductionMajoree);
					deductionsAvsTemp.put(revenuMax, deduction);
				}

			});

			return deductionsAvsTemp;
		}
	},

	IMPOT_IFD_MARIE("impotIfdMarie") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Keeps the amount as a String key and the annual tax as the option text, with neither
			// parsed.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					final String montantDeterminant = tokens[0];
					final String impotAnnuel = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						montantDeterminant,
						null,
						impotAnnuel,
						false);
					map.put(montantDeterminant, optionItemDTO);
				}
			});

			return map;
		}
	},

	IMPOT_IFD_CELIBATAIRE("impotIfdCelibataire") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			// Same layout as IMPOT_IFD_MARIE, read from impotIfdCelibataire.txt.
			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					final String montantDeterminant = tokens[0];
					final String impotAnnuel = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						montantDeterminant,
						null,
						impotAnnuel,
						false);
					map.put(montantDeterminant, optionItemDTO);
				}
			});

			return map;
		}
	},

	RESOURCES_TO_PRINT("resourcesToPrint") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// Es wird einfach nur die Map erstellt. Spaeter nach jeder moeglichen Konfiguration kann nach Key gesucht
			// werden
			final Map<?, ?> resourceMap = buildSimpleMap(resourceProvider);
			return resourceMap;
		}
	},

	VALEUR_FISCALE_IMMEUBLE("valeurFiscaleImmeuble") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, Double> map = new LinkedHashMap<>();

			// Reads the capitalisation-rate file again, this time mapping the first field as Long
			// to the second field as Double. The third field, which TAUX_CAPITALISATION shows as a
			// description, is ignored.
			processResource(resourceProvider, FILE_TAUX_CAPITALISATION, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final Long value = Long.valueOf(tokens[0]);
					final String description = tokens[1];

					map.put(value, Double.valueOf(description));
				}
			});
			return map;
		}
	},

	VALEUR_IMMEUBLE_LOCATIVE("immeublesValeurLocative") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Double, Double> map = new LinkedHashMap<>();

			processResource(resourceProvider, FILE_IMMEUBLES_VALEUR_LOCATIVE, (itr) -> {
				if (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					final Double value1 = Double.valueOf(tokens[0]);
					final Double value2 = Double.valueOf(tokens[1]);

					map.put(value1, value2);
				}
			});
			return map;
		}
	},

	CENTIMES_ADDITIONNELS("centimesAdditionnels") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, CentimesAdditionnelsPartPrivilegieeItem> map = new LinkedHashMap<>();

			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					// Four fields, keyed by the first as Long. The second is skipped, and the
					// third and fourth are parsed as Double into the item.
					final String[] tokens = itr.splitNext(4);

					final Long codeLieu = Long.valueOf(tokens[0]);
					final Double sPartPrivilegiee = Double.valueOf(tokens[2]);
					final Double sCentimesAddit = Double.valueOf(tokens[3]);

					final CentimesAdditionnelsPartPrivilegieeItem aItem =
						new CentimesAdditionnelsPartPrivilegieeItem(codeLieu, sPartPrivilegiee, sCentimesAddit);

					map.put(codeLieu, aItem);
				}
			});
			return map;
		}
	},

	TAUX_INTERETS_AVS("tauxInteretsAVS") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			// HashMap from the first field to the second parsed as Double, so iteration order is
			// not defined.
			final Map<String, Double> map = new HashMap<>();

			processResource(resourceProvider, code(), (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(2);

					final String key = tokens[0];
					final Double value = Double.valueOf(tokens[1]);

					map.put(key, value);
				}
			});

			return map;
		}
	},

	TYPE_DETTE("typeDette") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) {
			final Map<String, OptionItemDTO> map = new LinkedHashMap<>();

			processResource(resourceProvider, FILE_TYPE_DETTE, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(3);

					final String key = tokens[0];
					final String description = tokens[2];
					// Keyed by the short text in the second field, while the first field becomes
					// the DTO's second argument.
					final String shortText = tokens[1];

					final OptionItemDTO optionItemDTO = new OptionItemDTO(
						shortText,
						key,
						description,
						false);
					map.put(shortText, optionItemDTO);

				}
			});
			return map;
		}
	},
	EGLISES("eglises") {

		@Nonnull
		@Override
		public Map<?, ?> parse(@Nonnull final ResourceProvider resourceProvider) throws IOException {
			final Map<Long, EgliseDTO> map = new LinkedHashMap<>();

			processResource(resourceProvider, FILE_EGLISES, (itr) -> {
				while (itr.hasNext()) {
					final String[] tokens = itr.splitNext(5);

					final Long orCode = Long.valueOf(tokens[0]);
					final String orLibelle = tokens[1]; // Or
					final Double tcrOr = Double.valueOf(tokens[2]); // TCR
					final Double tcfOr = Double.valueOf(tokens[3]); // TCF
					final Double dpfOr = Double.valueOf(tokens[4]); // DPF

					// The first two DTO arguments are null, and the code and the three rates go in
					// the trailing arguments. The map is keyed by the numeric code.
					final EgliseDTO optionItemDTO = new EgliseDTO(null, null, orLibelle, false, orCode, tcrOr, tcfOr, dpfOr);
					map.put(orCode, optionItemDTO);
				}
			});
			return map;
		}
	}
	;

	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");

	// Canton code that marks Geneva rows in the communes and cantons files.
	private static final String GENEVA_CANTON_CODE = "GE";
	// Marks foreign countries. It is the cantons row skipped by the merged lists and the canton
	// code given to country entries.
	public static final String FOREIGN_COUNTRY_CODE = "EX";
	// Switzerland's OFS number, left out whenever the pays file is merged with communes or
	// cantons.
	private static final String SWITZERLAND_OFS_NUMBER = "8100";
	// Separator between key and text in the files read by buildSimpleMap.
	private static final String PROPERTIES_FILE_DELIMITER = "=";
	private static final String SEMICOLON = ";";

	// Liste der Dateien
	private static final String FILE_COMMUNES_GENEVE = "communesGeneve";
	// File base names without extension, to which processResource appends .txt. Some constants
	// read a file other than their own code.
	private static final String FILE_CANTONS = "cantons";
	private static final String FILE_COMMUNES = "communes";
	private static final String FILE_EGLISES = "eglises";
	private static final String FILE_PAYS = "pays";
	private static final String FILE_TAUX_CAPITALISATION = "tauxCapitalisation";
	private static final String FILE_IMMEUBLES_TRAVAUX_CATEGORIE = "immeublesTravauxCategorie";
	private static final String FILE_IMMEUBLES_TRAVAUX_SOUS_CATEGORIE = "immeublesTravauxSousCategorie";
	private static final String FILE_IMMEUBLES_TRAVAUX_DETAIL = "immeublesTravauxDetail";
	private static final String FILE_IMMEUBLES_TRAVAUX_DETAIL_FULL = "immeublesTravauxDetail";
	private static final String FILE_IMMEUBLES_VALEUR_LOCATIVE = "immeublesValeurLocative";
	private static final String FILE_TYPE_DETTE = "typeDette";

	static {
		// Sets the shared date formatter to the application time zone once, when the class is
		// initialised.
		SDF.setTimeZone(ApplicationConfig.TIMEZONE);
	}

	/*
	 * Instance variables and constructor
	 */

	private final String code;

	// The assert runs only with assertions enabled. The code is the lookup key for forCode and,
	// for constants that pass code(), also the file base name.
	ResourceEnum(final String code) {
		assert code != null;
		this.code = code;
	}

	// ---------- Implementation of the Resource interface ----------

	@Override
	public String code() {
		return this.code;
	}

	@Override
	public int getIndirectionLevelCount() {
		// Returns 1 for the constants that override isIndirect, whose map values are themselves
		// maps, and 0 for all others.
		return (this.isIndirect() ? 1 : 0);
	}

	// ---------- Implementation ----------

	void processResource(final ResourceProvider provider, final String code, final ParserDelegate delegate) {
		// Opens the code plus .txt from the provider, so "pays" opens pays.txt, and hands a line
		// iterator to the delegate. The delegate fills a map captured from the calling parse.
		final String fileName = code + ".txt";
		// Obtained outside the try, so a failure here reaches the caller unwrapped.
		final Reader reader = provider.getReader(fileName);
		ResourceLineIterator lineItr = null;

		try {
			lineItr = new ResourceLineIterator(reader);
			delegate.parse(lineItr);
		} catch (final Exception e) {
			throw new IllegalArgumentException(String.format(
				"Parsing file %s failed at line %d.",
				fileName,
				lineItr == null ? 0 : Integer.valueOf(lineItr.getLineNumber())), e);
		} finally {
			// Closes the reader on success and failure alike, and closeQuietly ignores errors
			// raised while closing.
			IOUtils.closeQuietly(reader);
		}
	}

	// Default for flat tables, overridden to true by IMMEUBLES_TRAVAUX_SOUS_CATEGORIE,
	// IMMEUBLES_TRAVAUX_DETAIL and COMMUNES_PAR_CANTON.
	boolean isIndirect() {
		return false;
	}

	// Shared parser for key=value files named after this constant's code, keeping file order. A
	// repeated key keeps its first position with the last value.
	Map<?, ?> buildSimpleMap(final ResourceProvider provider) {
		final Map<String, String> map = new LinkedHashMap<>();

		processResource(provider, this.code(), (itr) -> {
			while (itr.hasNext()) {
				final String[] tokens = itr.splitNext(PROPERTIES_FILE_DELIMITER, 2);
				final String key = tokens[0];
				final String bezeichnung = tokens[1];

				map.put(key, bezeichnung);
			}
		});

		return map;
	}

	// ---------- lookup ----------

	public static ResourceEnum forCode(final String code) {
		// Null gets its own NullPointerException here instead of the not-found message below.
		if (code == null) {
			throw new NullPointerException("Resource code cannot be null.");
		}

		// Linear scan in declaration order with exact, case-sensitive matching. The codes all
		// differ, so at most one constant matches.
		for (final ResourceEnum resource : values()) {
			if (resource.code.equals(code)) {
				return resource;
			}
		}

		throw new IllegalArgumentException(String.format("No resource with specified identifier: '%s'.", code));
	}

	// Callback that consumes the whole iterator. Results leave through the maps captured by each
	// lambda, not through a return value.
	private interface ParserDelegate {
		/**
		 * Parses the specified resource and possibly adds the read values to the internally managed map.
		 */
		void parse(final ResourceLineIterator lineIterator);
	}
}
