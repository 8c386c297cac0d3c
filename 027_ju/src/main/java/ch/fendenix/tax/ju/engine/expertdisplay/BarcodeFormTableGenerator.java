/*
 * Builds, for one data model, a table of barcode items for the securities form. The table is a
 * list of rows, and each row is a list of BarcodeItem. getFormTable is the only public entry
 * point. On the first request it runs generateWertschrifften, which calls the private add methods
 * in a fixed order; each of them reads values from the shared ProtectedMap and appends rows to one
 * list. The finished table is cached per FORM in this instance, so the model is read once and
 * later calls get the same list object.
 */
package ch.fendenix.tax.ju.engine.expertdisplay;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.ProtectedMap;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Responsibles to generate barcode related tables for each wanted barcode form. <br>
 * </p>
 *
 */
public class BarcodeFormTableGenerator {



	/**
	 * Only one form is defined, and getFormTable has a case for it. A new constant also needs a
	 * case there, or requesting it ends in the AssertionError branch.
	 */
	public static enum FORM {WERTSCHRIFFTEN}

	/**
	 * Key suffixes used by more than one section. Each is appended to a row key built from a
	 * section prefix and a line index, so one spelling serves accounts, shares, dividends, bonds,
	 * loans, bank statements and miscellaneous rows.
	 */
	private static final String KEY_TOTAL_ERTRAG_OHNE_VST = ".TotalErtragOhneVST";
	private static final String KEY_TOTAL_ERTRAG_VST = ".TotalErtragVST";
	private static final String KEY_TOTAL_STEUERWERT = ".TotalSteuerwert";
	private static final String KEY_DATUM_EROEFFNUNG = ".DatumEroeffnung";
	private static final String KEY_HERKUNFT = ".Herkunft";

	/**
	 * Per-instance cache of generated tables, keyed by form. It is read and written only inside
	 * the synchronized getFormTable, which keeps concurrent first calls from generating and
	 * storing the table twice.
	 */
	private final Map<FORM, List<List<BarcodeItem>>> tables = new EnumMap<>(FORM.class);

	/**
	 * Passed as the first argument of every BarcodeItem created here, so all items in every table
	 * carry the same form identifier.
	 */
	private static final String FORMULAR_TITRES = "0005";

	/**
	 * Source of every value in the tables. It is final and checked for null in the constructor, so
	 * the add methods call it without null checks.
	 */
	private final ExpertDisplayModel.ProtectedMap dataModel;


	/**
	 * Default constructor.
	 *
	 * @param dataModel
	 *            model to generate the particular table from
	 */
	public BarcodeFormTableGenerator(ExpertDisplayModel.ProtectedMap dataModel) {

		// Failing here means a null model is rejected when the object is built, not later when the
		// first table is requested.
		if (dataModel == null) {
			throw new NullPointerException("Data model cannot be null.");
		}
		this.dataModel = dataModel;
	}


	/**
	 * Returns the table for the requested Formular.
	 *
	 * @param form
	 *            formular to get table of
	 * @return barcode items ordered by rows
	 */
	public synchronized List<List<BarcodeItem>> getFormTable(FORM form) {

		// A cached table is returned as is, so every caller shares the same mutable list, and
		// changes made to the model after the first call do not appear. A null form passes this
		// lookup because EnumMap.get returns null for a null key, and then the switch below throws
		// a NullPointerException.
		List<List<BarcodeItem>> result = tables.get(form);
		if (result != null) {
			return result;
		}

		// Each supported form maps to its own generator method. The result is stored only after
		// generation has finished.
		switch (form) {
			case WERTSCHRIFFTEN:
				result = generateWertschrifften();
				break;
			default:
				// Reached only by a FORM constant that has no case above. It throws instead of
				// caching an empty table.
				throw new AssertionError("Table form not supported: " + form);
		}
		// Caches the result, so the next call for this form returns at the lookup above without
		// reading the model again.
		tables.put(form, result);
		return result;
	}


	/**
	 * Generate the table containing defined barcode groups for formular with bundle index "0005"
	 *
	 * @return the final table containing barcodes for {@link FORM#WERTSCHRIFFTEN}
	 */
	private List<List<BarcodeItem>> generateWertschrifften() {

		// Rows are appended only at the end, so the order of the add calls below is the order of
		// the rows in the final table. Every section appends to this same list.
		List<List<BarcodeItem>> table = new LinkedList<>();

		//einzelne Blöcke aufbauen.
		addComptes(dataModel, table);
		addActions(dataModel, table);
		addDividendes(dataModel, table);
		addObligations(dataModel, table);
		addPrets(dataModel, table);
		addRelevesBanquaires(dataModel, table);
		addDivers(dataModel, table);
		addLoto(dataModel, table);
		// Unlike the sections that loop over line indexes, addLoto adds at most two rows and
		// addDa1Rus at most one, and only when the needed totals have values.
		addDa1Rus(dataModel, table);
		addParticipationSuccession(dataModel, table);
		addDonationsRecues(dataModel, table);
		addDonationsVersees(dataModel, table);

		return table;
	}


	/**
	 * Adds one row for each line index found under the donations-made table. Each row holds up to
	 * seven items with field codes 340.220-01 to 340.226-01, in the order the keys are looked up
	 * below.
	 */
	private static void addDonationsVersees(ProtectedMap dataModel, List<List<BarcodeItem>> table) {

		// A null index list skips the whole section and adds no rows. An empty list has the same
		// effect through the loop.
		final List<String> linesDonationsVersees = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Donation.DonationFaite");
		if (linesDonationsVersees != null) {
			for (String lineKey : linesDonationsVersees) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				// Full keys take the form prefix plus line index plus field suffix. For a line
				// index "0", the amount is read from
				// "Wertschriften.Donation.DonationFaite.0.Montant".
				final String key = "Wertschriften.Donation.DonationFaite." + lineKey;



				// An item is added whenever the model has an entry for the key, even if that
				// entry's value is null. A missing entry just leaves that field out of the row, so
				// rows can differ in length.
				modelItemDTO = dataModel.get(key + ".DonationOuAvancement");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.220-01", "N", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".ImmeubleOuAutre");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.221-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".NomPrenom");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.222-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Adresse");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.223-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".LienParente");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.224-01", "N", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".DateDonation");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.225-01", "D", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Montant");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.226-01", "N", value);
					line.add(item);
				}

				// The row is added even if no field was found, so each line index always yields
				// exactly one row, which may be empty.
				table.add(line);
			}
		}
	}

	/**
	 * Mirrors addDonationsVersees for received donations, reading the same field suffixes under
	 * the DonationRecue prefix and using field codes 340.210-01 to 340.216-01. Each line index
	 * gives one row, even an empty one.
	 */
	private static void addDonationsRecues(ProtectedMap dataModel, List<List<BarcodeItem>> table) {

		final List<String> linesDonationsRecues = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Donation.DonationRecue");
		if (linesDonationsRecues != null) {
			for (String lineKey : linesDonationsRecues) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Donation.DonationRecue." + lineKey;



				modelItemDTO = dataModel.get(key + ".DonationOuAvancement");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.210-01", "N", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".ImmeubleOuAutre");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.211-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".NomPrenom");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.212-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Adresse");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.213-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".LienParente");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.214-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".DateDonation");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.215-01", "D", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Montant");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.216-01", "N", value);
					line.add(item);
				}

				table.add(line);
			}
		}
	}

	/**
	 * Adds one row for each succession line with up to four items: name, address, partition date
	 * and amount, coded 340.200-01 to 340.203-01. As in the other indexed sections, an item is
	 * added when the entry exists, whatever its value.
	 */
	private static void addParticipationSuccession(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesSuccession = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Succession.Succession");
		if (linesSuccession != null) {
			for (String lineKey : linesSuccession) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Succession.Succession." + lineKey;



				modelItemDTO = dataModel.get(key + ".Nom");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.200-01", "A", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Adresse");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.201-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".DatePartage");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.202-01", "D", value);
					line.add(item);
				}

				modelItemDTO = dataModel.get(key + ".Montant");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.203-01", "N", value);
					line.add(item);
				}

				table.add(line);
			}
		}
	}



	/**
	 * Adds at most one summary row built from four single model entries, not from an indexed
	 * table. Unlike the indexed sections, it checks the values as well as the entries.
	 */
	private static void addDa1Rus(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		ModelItemDTO modelItemDTOErtrag = dataModel.get("Wertschriften.Ergaenzungsblaetter.TotalErtragOhneVST");
		ModelItemDTO modelItemDTOSteuerwert = dataModel.get("Wertschriften.Ergaenzungsblaetter.TotalSteuerwert");
		ModelItemDTO modelItemDTORus164MontantRetenueSupplementaire = dataModel.get("Wertschriften.Ergaenzungsblaetter.MontantRetenueSupplementaire");
		ModelItemDTO modelItemDTODa1MontantImpotEtranger = dataModel.get("Wertschriften.Ergaenzungsblaetter.MontantImpotEtranger");

		Object value;
		BarcodeItem item;
		List<BarcodeItem> line = new ArrayList<>();

		// The row is written only if at least one of the two totals has a non-null value. When it
		// is written, it always starts with a fixed text label followed by both total items, even
		// if one of them has no value.
		if ( (modelItemDTOErtrag != null && modelItemDTOErtrag.getValue() != null) || (modelItemDTOSteuerwert != null&& modelItemDTOSteuerwert.getValue() != null)){
			item = new BarcodeItem(FORMULAR_TITRES, "340.82-01", "A", "Report annexe DA-1 et R-US");
			line.add(item);
			// Example: the Ertrag entry is missing and Steuerwert holds 100. The row then has the
			// label, then 340.87-01 with 100, then 340.89-01 with null, then any optional items
			// that follow.
			value = modelItemDTOSteuerwert != null ? modelItemDTOSteuerwert.getValue() : null;
			item = new BarcodeItem(FORMULAR_TITRES, "340.87-01", "N", value);
			line.add(item);
			value = modelItemDTOErtrag != null ? modelItemDTOErtrag.getValue() : null;
			item = new BarcodeItem(FORMULAR_TITRES, "340.89-01", "N", value);
			line.add(item);

			// The two optional amounts are added only when their entry exists and has a non-null
			// value, and they come after the totals in this order.
			if (modelItemDTORus164MontantRetenueSupplementaire != null && modelItemDTORus164MontantRetenueSupplementaire.getValue() != null) {
				value = modelItemDTORus164MontantRetenueSupplementaire.getValue();
				item = new BarcodeItem(FORMULAR_TITRES, "340.890-01", "F2", value);
				line.add(item);
			}

			if (modelItemDTODa1MontantImpotEtranger != null && modelItemDTODa1MontantImpotEtranger.getValue() != null) {
				value = modelItemDTODa1MontantImpotEtranger.getValue();
				item = new BarcodeItem(FORMULAR_TITRES, "340.990-01", "F2", value);
				line.add(item);
			}

			table.add(line);
		}
	}


	/**
	 * Builds up to two rows from four single entries. The first row holds lottery gains and the
	 * federal deduction, and the second holds gains in kind. Each row is added only if it has at
	 * least one value.
	 */
	private static void addLoto(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		ModelItemDTO modelItemDTOErtragVst = dataModel.get("Wertschriften.Lotto.ErtragVST");
		ModelItemDTO modelItemDTOErtragOhneVst = dataModel.get("Wertschriften.Lotto.ErtragOhneVST");
		ModelItemDTO modelItemDTONaturalgewinneOhneVST = dataModel.get("Wertschriften.Lotto.NaturalgewinneOhneVST");
		ModelItemDTO modelItemDTOAbzugLottoBund = dataModel.get("Wertschriften.Lotto.AbzugLottoBund");

		Object value;
		BarcodeItem item;

		List<BarcodeItem> lineLoterie = new ArrayList<>();
		// Items need both an entry and a non-null value here, so the isEmpty check below means
		// that no value was present at all.
		if (modelItemDTOErtragVst != null) {
			value = modelItemDTOErtragVst.getValue();
			if (value != null) {
				lineLoterie.add(new BarcodeItem(FORMULAR_TITRES, "340.68-01", "N", value));
			}
		}
		if (modelItemDTOErtragOhneVst != null) {
			value = modelItemDTOErtragOhneVst.getValue();
			if (value != null) {
				lineLoterie.add(new BarcodeItem(FORMULAR_TITRES, "340.69-01", "N", value));
			}
		}
		if (modelItemDTOAbzugLottoBund != null) {
			value = modelItemDTOAbzugLottoBund.getValue();
			if (value != null) {
				lineLoterie.add(new BarcodeItem(FORMULAR_TITRES, "340.70-02", "N", value));
			}
		}
		//addition block if not empty
		if (!lineLoterie.isEmpty()) {
			// The two label items are inserted at the front after the values are known, so they
			// appear only on rows that carry data. Example: only ErtragOhneVST holds a value. The
			// row becomes 340.61-01 "G", then 340.62-01 with the label text, then 340.69-01 with
			// the value.
			lineLoterie.add(0, new BarcodeItem(FORMULAR_TITRES, "340.61-01", "A", "G"));
			lineLoterie.add(1, new BarcodeItem(FORMULAR_TITRES, "340.62-01", "A", "Gains de loterie, Sport-Toto et PMU"));
			table.add(lineLoterie);
		}

		List<BarcodeItem> lineNature = new ArrayList<>();
		// The gains-in-kind row is built independently of the lottery row and is written only when
		// that single value is non-null. It then gets a label item followed by the value under
		// 340.79-01.
		if (modelItemDTONaturalgewinneOhneVST != null && modelItemDTONaturalgewinneOhneVST.getValue() != null) {
			item = new BarcodeItem(FORMULAR_TITRES, "340.72-01", "A", "Gains en nature");
			lineNature.add(item);
			value = modelItemDTONaturalgewinneOhneVST.getValue();
			item = new BarcodeItem(FORMULAR_TITRES, "340.79-01", "N", value);
			lineNature.add(item);
			table.add(lineNature);
		}
	}


	/**
	 * Adds one row for each miscellaneous securities line. It reads up to ten fields in the fixed
	 * order origin, nominal value, description, opening and expiry dates, two percentages and
	 * three totals, coded 340.50-01 to 340.59-01.
	 */
	private static void addDivers(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesDivers = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Diverse.Diverse");
		if (linesDivers != null) {
			for (String lineKey : linesDivers) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Diverse.Diverse." + lineKey;

				// The shared KEY_ suffixes read the same field names as the other sections. Only
				// the field code passed to BarcodeItem tells this section's items apart from
				// theirs.
				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.50-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Nennwert");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.51-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Bezeichnung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.52-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_DATUM_EROEFFNUNG);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.53-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".DatumVerfall");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.54-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ZinssatzProzent");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.55-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".SteuerwertProzent");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.56-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.57-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.58-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.59-01", "N", value);
					line.add(item);
				}

				// One row per line index, added even when no entries were found.
				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each bank statement line. It reads origin, a combined name field, costs and
	 * three shared totals, then two GV totals with the three-digit codes 340.490-01 and
	 * 340.491-01.
	 */
	private static void addRelevesBanquaires(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesReleveBancaire = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Bankverzeichnis.Bankverzeichnis");
		if (linesReleveBancaire != null) {
			for (String lineKey : linesReleveBancaire) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Bankverzeichnis.Bankverzeichnis." + lineKey;

				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.40-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ConcatNameBezeichnung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.42-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".TotalKosten");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.43-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.47-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.48-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.49-01", "N", value);
					line.add(item);
				}
				// These two GV totals come last in the row, after the shared totals. Like the
				// other fields, they are skipped only when the entry is missing.
				modelItemDTO = dataModel.get(key + ".TotalErtragGV");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.490-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".TotalSteuerwertGV");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.491-01", "N", value);
					line.add(item);
				}

				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each loan line with up to seven items coded 340.30-01 to 340.39-01. It uses
	 * the shared suffixes for origin, opening date and the three totals, plus a printable
	 * description and an expiry date.
	 */
	private static void addPrets(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesPrets = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Darlehen.Darlehen");
		if (linesPrets != null) {
			for (String lineKey : linesPrets) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Darlehen.Darlehen." + lineKey;



				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.30-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".BezeichnungToPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.32-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_DATUM_EROEFFNUNG);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.33-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".DatumVerfall");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.34-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.37-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.38-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.39-01", "N", value);
					line.add(item);
				}
				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each bond line with up to eleven items. Their order in the row follows the
	 * lookup order below, not the numeric order of the field codes.
	 */
	private static void addObligations(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesObligations = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Obligationen.Obligationen");
		if (linesObligations != null) {
			for (String lineKey : linesObligations) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Obligationen.Obligationen." + lineKey;

				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.20-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Nennwert");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.21-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ValorenNr");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					// The security number item, coded 340.2200-01, is placed between the nominal
					// value (340.21-01) and the description (340.22-01), because items are kept in
					// the order they are appended.
					item = new BarcodeItem(FORMULAR_TITRES, "340.2200-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Bezeichnung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.22-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_DATUM_EROEFFNUNG);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.23-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".DatumVerfall");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.24-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ZinssatzProzent");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.25-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".SteuerwertProzent");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.26-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.27-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.28-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.29-01", "N", value);
					line.add(item);
				}
				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each dividend line with up to fourteen items, coded 340.100-01 to
	 * 340.113-01 plus 340.115-01. Besides the three shared totals, it carries per-unit values,
	 * reductions and the taxable amounts.
	 */
	private static void addDividendes(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesDividendes = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Dividendes.Dividendes");
		if (linesDividendes != null) {
			for (String lineKey : linesDividendes) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Dividendes.Dividendes." + lineKey;

				// This section reads a HerkunftPrint entry for the origin instead of the shared
				// KEY_HERKUNFT suffix that the other sections use.
				modelItemDTO = dataModel.get(key + ".HerkunftPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.100-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".AnzahlEndeJahr");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.101-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Bezeichnung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.102-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".KaufToPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.103-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".VerkaufToPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.104-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ErtragProStk");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.105-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".SteuerwertProStk");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.106-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.107-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.108-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.109-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ReductionOhneVST");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.110-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ReductionVST");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.111-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ImposableOhneVST");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.112-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ImposableVST");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.113-01", "N", value);
					line.add(item);
				}

				// The security number is looked up last, so when present it is always the final
				// item of the row.
				modelItemDTO = dataModel.get(key + ".ValorenNr");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.115-01", "A", value);
					line.add(item);
				}

				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each share line with up to eleven items. These use the two-digit codes
	 * 340.10-01 to 340.19-01, plus 340.120-01 for the security number.
	 */
	private static void addActions(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesActions = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Aktien.Aktien");
		if (linesActions != null) {
			for (String lineKey : linesActions) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Aktien.Aktien." + lineKey;

				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.10-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".AnzahlEndeJahr");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.11-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ValorenNr");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					// The security number comes third in the row, after origin and count, because
					// items are kept in append order whatever their code.
					item = new BarcodeItem(FORMULAR_TITRES, "340.120-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Bezeichnung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.12-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".KaufToPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.13-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".VerkaufToPrint");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.14-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".ErtragProStk");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.15-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".SteuerwertProStk");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.16-01", "F4", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.17-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.18-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.19-01", "N", value);
					line.add(item);
				}
				table.add(line);
			}
		}
	}


	/**
	 * Adds one row for each account line and builds the first rows of the table. The suppression
	 * silences the PMD path-count warning that the long chain of independent if blocks triggers.
	 */
	@SuppressWarnings("PMD.NPathComplexity")
	private static void addComptes(ProtectedMap dataModel, List<List<BarcodeItem>> table) {
		final List<String> linesAvoirs = JuUtil.getTableIndexesFromModel(dataModel, "Wertschriften.Konti.Konti");
		if (linesAvoirs != null) {
			for (String lineKey : linesAvoirs) {
				List<BarcodeItem> line = new ArrayList<>();
				BarcodeItem item;
				ModelItemDTO modelItemDTO;
				Object value;
				final String key = "Wertschriften.Konti.Konti." + lineKey;

				// Origin, account number and bank name come first, followed by the opening and
				// closing dates, the costs and the three shared totals.
				modelItemDTO = dataModel.get(key + KEY_HERKUNFT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.00-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Kontonummer");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.01-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".Bankname");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.02-01", "A", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_DATUM_EROEFFNUNG);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.03-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".DatumAufloesung");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.04-01", "D", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".TotalKostenKontiErfasst");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.05-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_STEUERWERT);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.07-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.08-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + KEY_TOTAL_ERTRAG_OHNE_VST);
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.09-01", "N", value);
					line.add(item);
				}
				modelItemDTO = dataModel.get(key + ".KostenKonto");
				if (modelItemDTO != null) {
					value = modelItemDTO.getValue();
					item = new BarcodeItem(FORMULAR_TITRES, "340.05-01", "N", value);
					line.add(item);
				}
				// One row per account line index, possibly empty, in the order the index list
				// returns.
				table.add(line);
			}
		}
	}
}
