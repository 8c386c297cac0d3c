/*
 * Renders the real-estate section of a tax return as iText (com.lowagie) tables added to the
 * shared PDF document. printInternal prints one table per property category, each driven by an
 * ImmeublesKeys object that supplies the data-model keys and label keys, then a totals table, an
 * optional observations table and finally the works-cost tables. Values are read through a
 * DataModelUtil built in initalize, and labels are translated under the label.print.immeubles
 * prefix. While the category rows are written, a works-cost table pair is built for each flagged
 * property and buffered in travauxTables, so that buffer is complete only after every category
 * table has been printed. Column widths come from the nested Cols enum, which merges a shared base
 * width list down to the column count each table needs.
 */
package ch.fendenix.tax.ge.pp.engine.printer;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesCommerciauxKeys;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesHLMKeys;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesKeys;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesLocatifsKeys;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesOccupesKeys;
import ch.fendenix.tax.ge.pp.engine.printer.immeubles.ImmeublesPPEKeys;
import ch.fendenix.tax.ge.pp.engine.printer.utils.PDFTableHelper;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds per-print state (dmUtil, dataResource, travauxTables) that is set or filled while
 * printing, so an instance works on the item it was initialized with; the suppression covers the
 * == comparisons between Cols constants in getWidths.
 */
@SuppressWarnings("ObjectEquality")
public class ImmeublesPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

	/**
	 * Prefix for every label this printer translates: getMessage("error") resolves
	 * "label.print.immeubles.error".
	 */
	private static final String LABEL_KEY = "label.print.immeubles";

	/**
	 * Data-model table holding the summary values; both the totals table and the observations
	 * table read their keys under it.
	 */
	private static final String KEY_TABLE_IMMEUBLES_RECAPITUALTION = "Immeubles.Recapitulation";

	/**
	 * Sub key of the message used as the text of each FormRendererException thrown when the
	 * document rejects a table.
	 */
	private static final String LABEL_SUB_KEY_ERROR = "error";

	/**
	 * Null until initalize runs; every printing method dereferences it, so initalize must come
	 * first.
	 */
	private DataModelUtil dmUtil = null;

	/**
	 * Used only by addFirstRow, to turn a capitalisation-rate value into printable text for
	 * non-HLM categories.
	 */
	private DataResource dataResource;

	/**
	 * Filled by createTravauxTable while category rows are written, and emptied onto the page only
	 * by printTablesTravaux. Entries come in pairs: a works table, then its additional-rows table.
	 * Nothing here clears the list.
	 */
	private final List<PdfPTable> travauxTables = new ArrayList<>();

	@Override
	protected void initalize(CustomPrinterDTO item) {
		// Wraps the item's data model so later calls can read values by dotted key paths such as
		// "table.index.field".
		dmUtil = new DataModelUtil(item.getDataModel());
		this.dataResource = item.getDataResource();
	}

	/**
	 * Shorthand that resolves a sub key under LABEL_KEY; the optional arguments fill placeholders
	 * in the translated text.
	 */
	private String getMessage(String subLabelKey, @Nullable Object... replacementArguments) {
		assert subLabelKey != null;
		return getMessage(LABEL_KEY, subLabelKey, replacementArguments);
	}

	/**
	 * Translates labelKey.subLabelKey. A translation failure is turned into the unchecked
	 * InternalFailureException, not FormRendererException, so it is not reported as a
	 * document-rendering error.
	 */
	private String getMessage(String labelKey, String subLabelKey, @Nullable Object... replacementArguments) {
		assert labelKey != null;

		// The key is built here only for the failure message; translate receives its own
		// concatenation of the same two parts.
		String key = labelKey + '.' + subLabelKey;

		try {
			return getGlobalConverterContext().getLocalizationHelper().translate(labelKey + '.' + subLabelKey,
					replacementArguments);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			// Since this should never fail and not linked to some data this is an internalFailure
			throw new InternalFailureException("Failed to translate message: " + key, e);
		}
	}

	/**
	 * The order is required: the five printTable calls fill travauxTables as a side effect, so
	 * printTablesTravaux must run last. The offsets are not used here; every table is added to the
	 * document flow.
	 */
	@Override
	protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
		printTable(new ImmeublesOccupesKeys());
		printTable(new ImmeublesLocatifsKeys());
		printTable(new ImmeublesCommerciauxKeys());
		printTable(new ImmeublesPPEKeys());
		printTable(new ImmeublesHLMKeys());
		printTableTotal();
		printTableObservation();
		printTablesTravaux();
	}

	private void printTablesTravaux() throws FormRendererException {
		try {
			// When no property asked for a works table, nothing is added at all, not even the page
			// break or the header.
			if (notEmpty(travauxTables)) {
				// Previous contents go on their page anyway, so move to a new page. Unless empty...
				getDocumentContext().getDocument().newPage();

				// We add a little header just once, for all the tables
				getDocumentContext().getDocument().add(
						new Paragraph(getMessage("travaux.header"), PDFTableHelper.FONT_TITLE_BOLD));

				// Print all tables one after another :)
				for (PdfPTable table : travauxTables) {
					getDocumentContext().getDocument().add(table);
				}
			}
		} catch (DocumentException e) {
			throw new FormRendererException(getMessage(LABEL_SUB_KEY_ERROR), e);
		}
	}

	/**
	 * Builds the works-cost tables for one property, but only when its FraisTravaux state flag is
	 * true. The main table lists each works entry and then the FraisEffectifs lines and the
	 * recapitulation totals; a second, narrower table carries the deductible amounts. Both are
	 * only buffered, not printed.
	 */
	private void createTravauxTable(ImmeublesKeys keys, String basekeyImmeuble, int countCodeImmeuble) {
		boolean printThis = dmUtil.getBoolean(basekeyImmeuble + '.' + keys.getKeyStateFraisTravaux());
		if (printThis) {
			// Separate Table for each immoveable's "Balken" }--------Property-tax--------{
			String basekeyTravaux = basekeyImmeuble + ".FraisSupplementaires.FraisTravauxEffectifs";
			// Each row index of the works sub-table becomes one numbered row, in the order the
			// returned set iterates.
			Set<Object> collTravaux = dmUtil.getTableRowIndexes(basekeyTravaux);

			// Start building the table..
			PdfPTable table = PDFTableHelper.getPdfPTable(Cols.TABLE_TRAVAUX.getWidths(), 2, true);

			String parcelle = dmUtil.getString(basekeyImmeuble + '.' + keys.getKeyParcelle());
			// The dash is added only when a parcel exists, so a blank parcel leaves no dangling
			// separator in the title.
			parcelle = StringUtils.isBlank(parcelle) ? "" : "-" + parcelle;
			String situation = dmUtil.getString(basekeyImmeuble + '.' + keys.getKeySituation());
			long codeLieu = dmUtil.getLong(basekeyImmeuble + '.' + keys.getKeyCodeLieu());
			// For example, location code 12, parcel "345" and situation "Rue A" give "12-345: Rue
			// A (category title)"; with no parcel it gives "12: Rue A (category title)".
			String title = codeLieu + parcelle + ": " + situation + " (" + getMessage(keys.getTableTitleSubKey()) + ')';
			// Uses the same code and counter as addFirstRow, so the works table carries the same
			// label as its property's row in the category table.
			addTravauxTitle(table, keys.getCode() + '-' + countCodeImmeuble, title);

			addTravauxColumnsHeader(table);

			int countCodeTravaux = 1;
			for (Object keyIndexTravaux : collTravaux) {
				addTravauxRow(table, basekeyTravaux + '.' + keyIndexTravaux.toString(), countCodeTravaux);
				countCodeTravaux++;
			}

			// The effective-cost lines go after the works rows and before the totals row.
			addFraisEffectifs(table, basekeyImmeuble + ".FraisEffectifs");

			addTravauxTotalRow(table, basekeyImmeuble + ".Recapitulation");

			// The main table is added before its additional-rows table, so printTablesTravaux
			// prints each pair together and in this order.
			travauxTables.add(table);

			PdfPTable travauxAdditionalRows = PDFTableHelper.getPdfPTable(Cols.TRAVAUX_ADDITIONAL.getWidths(), 0, true);
			addTravauxAdditionalRows(travauxAdditionalRows, basekeyImmeuble);
			travauxTables.add(travauxAdditionalRows);
		}
	}

	/**
	 * Fills the title rows of an 11-column works table: code (span 2), empty, title (span 3), a
	 * span-4 cell with the nested cost-type headers, then one empty cell for the total column,
	 * giving 2+1+3+4+1 = 11.
	 */
	private void addTravauxTitle(PdfPTable table, String code, String title) {
		PDFTableHelper.addPdfCellTextBottomBorder(table, code, 2, false, true);
		PDFTableHelper.addPdfCellEmpty(table);

		PDFTableHelper.addPdfCellTitle1(table, title, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 3);

		// Headers
		PdfPTable headersTypeFrais = PDFTableHelper.getPdfPTable(Cols.TRAVAUX_HEADERS.getWidths(), 1, false);
		// The heading spans all four columns of the nested table, and the four cost-type headers
		// then fill the next row.
		PDFTableHelper.addPdfCellTitle1(headersTypeFrais, getMessage("travaux.colheader.repartition"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, 4);
		PDFTableHelper.addPdfCellTitle3(headersTypeFrais, getMessage("travaux.colheader.eco"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(headersTypeFrais, getMessage("travaux.colheader.ent"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(headersTypeFrais, getMessage("travaux.colheader.fapa"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(headersTypeFrais, getMessage("travaux.colheader.aut"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);

		// No padding and no border, so the nested header columns line up with the four amount
		// columns beneath it (TRAVAUX_HEADERS uses the same four base widths as those columns).
		PdfPCell cell = new PdfPCell();
		cell.setColspan(4);
		cell.setPadding(0);
		cell.setBorder(PdfPCell.NO_BORDER);
		cell.addElement(headersTypeFrais);
		table.addCell(cell);

		PDFTableHelper.addPdfCellEmpty(table);
	}

	/**
	 * Writes 11 - 8 = 3 fillers under the code area, then eight headers: date, company,
	 * description, the four amounts and the total.
	 */
	private void addTravauxColumnsHeader(PdfPTable table) {
		PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns()- 8);
		// The current tax year is passed as the placeholder argument of the date header.
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.date", ApplicationConfig.getInstance().getJahr()), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.entreprise"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.nature"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.eco.detail"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.ent.detail"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.fapa.detail"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.aut.detail"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("travaux.colheader.total"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
	}

	/**
	 * Writes 11 cells: filler, the entry's number, filler, date, company, description, four
	 * amounts and the row total.
	 */
	private void addTravauxRow(PdfPTable table, String basekey, int code) {
		PDFTableHelper.addPdfCellEmpty(table);
		PDFTableHelper.addPdfCellTextBottomBorder(table, code, false, true);
		PDFTableHelper.addPdfCellEmpty(table);
		PDFTableHelper.addPdfCellDate(dmUtil, table, basekey, "Date");
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, "Entreprise");
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, "TravauxDescription");
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, "MontantEco");
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, "MontantEnt");
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, "MontantFapa");
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, "MontantAut");
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "MontantTotal", true);
	}

	private void addFraisEffectifs(PdfPTable table, String basekey) {
		// 11 - 5 = 6: the label spans the first six columns, leaving five cells for the amount
		// area.
		final int colspan = table.getNumberOfColumns() - 5;
		addLineFraisEffectifs("travaux.totalrow.impotImmoCompl", "ImpotImmobilierComplementaire", table, basekey, colspan);
		addLineFraisEffectifs("travaux.totalrow.assuranceBatiment", "AssuranceBatiment", table, basekey, colspan);
		addLineFraisEffectifs("travaux.totalrow.chargesPPE", "ChargesPPEHorsChauffage", table, basekey, colspan);
		addLineFraisEffectifs("travaux.totalrow.VersementAuFondsDeRenovation", "VersementAuFondsDeRenovation", table, basekey, colspan);
		addLineFraisEffectifs("travaux.totalrow.TaxeEpurationDesEaux", "TaxeEpurationDesEaux", table, basekey, colspan);
		addLineFraisEffectifs("travaux.totalrow.FraisDeJardinier", "FraisDeJardinier", table, basekey, colspan);

		// Only for "Locative" Immoveables
		if (basekey.contains("ImmeublesLoues")) {
			addLineFraisEffectifs("travaux.totalrow.ChargeDecompteDeGerance", "ChargeDecompteDeGerance", table, basekey, colspan);
			addLineFraisEffectifs("travaux.totalrow.FraisDecompteDeChauffage", "FraisDecompteDeChauffage", table, basekey, colspan);
		}

	}

	/**
	 * Writes the label across colspan columns, then one blank, the amount and three blanks. In an
	 * 11-column works table the amount therefore falls in the second amount column, index 7.
	 */
	private void addLineFraisEffectifs(String subKeyTitle, String subkeyValue, PdfPTable table, String basekey, int colspan) {
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage(subKeyTitle), Element.ALIGN_RIGHT, colspan, false);
		PDFTableHelper.addPdfBlankCell(table);
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, subkeyValue);
		PDFTableHelper.addPdfBlankCell(table);
		PDFTableHelper.addPdfBlankCell(table);
		PDFTableHelper.addPdfBlankCell(table);
	}

	private void addTravauxTotalRow(PdfPTable table, String basekey) {
		// The label spans 6 columns, and the five totals fall under the four amount columns and
		// the total column.
		final int colspan = table.getNumberOfColumns() - 5;
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.total"), Element.ALIGN_RIGHT, colspan, false);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "FraisTravauxEffectifsEco", true);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "FraisTravauxEffectifsEnt", true);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "FraisTravauxEffectifsFapa", true);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "FraisTravauxEffectifsAut", true);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey, "FraisTravauxEffectifsTotal", true);
	}

	/**
	 * TRAVAUX_ADDITIONAL has five columns: a wide label, the amount and three narrow ones. Each
	 * row here writes exactly five cells.
	 */
	private void addTravauxAdditionalRows(PdfPTable table, String basekey) {
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.deductibles"), Element.ALIGN_RIGHT, 1, false);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey + ".Recapitulation", "FraisTravauxDeductibles", false);
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.deductibles.plus"), Element.ALIGN_CENTER, 1, false);
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.deductibles.non"), Element.ALIGN_CENTER, 1, false);
		PDFTableHelper.addPdfBlankCell(table);

		// Carried-over costs are only printed when non-zero
		Object value =  dmUtil.getValue(basekey + ".FraisEffectifs.FraisReportes");
		// Only a Long that is not zero is printed, negative values included; a missing value or
		// one of another type drops the whole row.
		if (value != null && value instanceof Long && ((Long) value).longValue() != 0) {
			// The previous tax year is passed as a String placeholder argument.
			Object vorjahr = String.valueOf(ApplicationConfig.getInstance().getVorjahr());
			PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.fraisReportes", vorjahr), Element.ALIGN_RIGHT, 1, true);
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey + ".FraisEffectifs", "FraisReportes", true);
			// 5 - 2 = 3 fillers complete the row after label and amount.
			PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns() - 2);
		}

		// Deductible amount, always printed
		PDFTableHelper.addPdfCellTextNoBorder(table, getMessage("travaux.totalrow.deductibles.icc.ifd"), Element.ALIGN_RIGHT, 1, true);
		PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, basekey + ".Recapitulation", "FraisTravauxDeductiblesPrint", true);
		PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns() - 2);
	}

	/**
	 * Prints three summary rows. Each passes five optional keys in the order of the five money
	 * columns: fortune ICC, revenue IFD, charges IFD, revenue ICC, charges ICC. A null key
	 * produces a blank cell in that column.
	 */
	private void printTableTotal() throws FormRendererException {
		try {

			// IMMEUBLE_TOTAUX merges the base widths into 8 columns, matching the 8 cells written
			// by each addTotalRow call.
			PdfPTable table = PDFTableHelper.getPdfPTable(Cols.IMMEUBLE_TOTAUX.getWidths(), 0, false);

			String labelKey = "total.deduction";
			// The first row has no code; addTotalRow still writes an empty code cell so the
			// columns stay aligned.
			String code = null;
			String keyFortuneICC = "TotalFortuneImmeublesCommerciauxPpeEtHlmICCImmExploitation";
			String keyRevenuIFD = "TotalRevenuImmeublesCommerciauxPpeEtHlmIFDImmExploitation";
			String keyChargesFraisIFD = "TotalRevenuFraisEntretienImmeublesCommerciauxPpeEtHlmIFDImmExploitation";
			String keyRevenuICC = "TotalRevenuImmeublesCommerciauxPpeEtHlmICCImmExploitation";
			String keyChargesFraisICC = "TotalRevenuFraisEntretienImmeublesCommerciauxPpeEtHlmICCImmExploitation";
			addTotalRow(table, code, labelKey, KEY_TABLE_IMMEUBLES_RECAPITUALTION, keyFortuneICC, keyRevenuIFD, keyChargesFraisIFD, keyRevenuICC,
					keyChargesFraisICC);

			labelKey = "total.revenu.fortune";
			code = "15.00";
			keyFortuneICC = "SommeTotalFortuneTousLesImmeublesICCImposable";
			keyRevenuIFD = "SommeTotalRevenuTousLesImmeublesIFDImposable";
			// Row "15.00" fills only the fortune and revenue columns; the two charges columns stay
			// blank.
			keyChargesFraisIFD = null;
			keyRevenuICC = "SommeTotalRevenuTousLesImmeublesICCImposable";
			keyChargesFraisICC = null;
			addTotalRow(table, code, labelKey, KEY_TABLE_IMMEUBLES_RECAPITUALTION, keyFortuneICC, keyRevenuIFD, keyChargesFraisIFD, keyRevenuICC,
					keyChargesFraisICC);

			labelKey = "total.charges.fras.entretien";
			code = "58.00";
			// Row "58.00" is the opposite case: only the two charges columns are filled.
			keyFortuneICC = null;
			keyRevenuIFD = null;
			keyChargesFraisIFD = "SommeTotalRevenuFraisEntretienTousLesImmeublesIFDImposable";
			keyRevenuICC = null;
			keyChargesFraisICC = "SommeTotalRevenuFraisEntretienTousLesImmeublesICCImposable";
			addTotalRow(table, code, labelKey, KEY_TABLE_IMMEUBLES_RECAPITUALTION, keyFortuneICC, keyRevenuIFD, keyChargesFraisIFD, keyRevenuICC,
					keyChargesFraisICC);

			// Empty line at the end
			PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns());

			getDocumentContext().getDocument().add(table);

		} catch (DocumentException e) {
			throw new FormRendererException(getMessage(LABEL_SUB_KEY_ERROR), e);
		}
	}

	private void printTableObservation() throws FormRendererException {
		// The observations table is printed only when the yes/no flag in the summary table is
		// true.
		boolean printThis = dmUtil.getBoolean(KEY_TABLE_IMMEUBLES_RECAPITUALTION + '.' + "ObservationsOuiNon");
		if (printThis) {
			try {
				// ONE_CELL_ROW merges all 18 base widths into one column, so each cell takes the
				// full row.
				PdfPTable table = PDFTableHelper.getPdfPTable(Cols.ONE_CELL_ROW.getWidths(), 1, true);

				PDFTableHelper.addPdfCellTitle1(table, getMessage("observations"), Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, table.getNumberOfColumns());
				PDFTableHelper.addPdfCellObservation(dmUtil, table, KEY_TABLE_IMMEUBLES_RECAPITUALTION, "ObservationsA", table.getNumberOfColumns());
				PDFTableHelper.addPdfCellObservation(dmUtil, table, KEY_TABLE_IMMEUBLES_RECAPITUALTION, "ObservationsB", table.getNumberOfColumns());
				PDFTableHelper.addPdfCellObservation(dmUtil, table, KEY_TABLE_IMMEUBLES_RECAPITUALTION, "ObservationsC", table.getNumberOfColumns());

				getDocumentContext().getDocument().add(table);

			} catch (DocumentException e) {
				throw new FormRendererException(getMessage(LABEL_SUB_KEY_ERROR), e);
			}
		}
	}

	/**
	 * Writes one row of 8 cells: code, filler, label, then the five money columns. A null key
	 * becomes a blank cell rather than a skipped one, which keeps later cells in their columns.
	 */
	private void addTotalRow(PdfPTable table, String code, String labelKey, String keyTableName,
			String keyFortuneICC, String keyRevenuIFD, String keyChargesFraisIFD, String keyRevenuICC, String keyChargesFraisICC) {

		//Code
		if (code != null) {
			// A null code still gets an empty bordered cell, so the first column looks the same on
			// every row.
			PDFTableHelper.addPdfCellTextBottomBorder(table, code, true, false);
		} else {
			PDFTableHelper.addPdfCellTextBottomBorder(table, "", true, false);
		}
		PDFTableHelper.addPdfCellEmpty(table);

		// Label
		PDFTableHelper.addPdfCellTextBottomBorder(table, getMessage(labelKey), true, false);

		if (keyFortuneICC != null) {
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, keyTableName, keyFortuneICC, true);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}
		if (keyRevenuIFD != null) {
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, keyTableName, keyRevenuIFD, true);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}
		if (keyChargesFraisIFD != null) {
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, keyTableName, keyChargesFraisIFD, true);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}
		if (keyRevenuICC != null) {
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, keyTableName, keyRevenuICC, true);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}
		if (keyChargesFraisICC != null) {
			PDFTableHelper.addPdfTotalCellNumber(dmUtil, table, keyTableName, keyChargesFraisICC, true);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}
	}

	/**
	 * Prints one category table if its data-model table has rows; an empty or missing table prints
	 * nothing, and no works tables are built for it.
	 */
	private void printTable(ImmeublesKeys keys) throws FormRendererException {
		try {
			Set<Object> coll = dmUtil.getTableRowIndexes(keys.getTableName());
			if (notEmpty(coll)) {

				// Only these three categories have a principal-residence column, which makes their
				// table 18 columns instead of 17.
				boolean isLoueOrOccupesOrCommerciaux = keys.getTableName().contains("ImmeublesLoues") || keys.getTableName().contains("ImmeublesOccupes")
						|| keys.getTableName().contains("ImmeublesCommerciaux");

				// Both layouts keep the five money columns at the same share of the row: merging
				// never changes the sum of the widths, and the two base lists differ only in how
				// one width is split.
				PdfPTable table = PDFTableHelper.getPdfPTable(
						isLoueOrOccupesOrCommerciaux ? Cols.TABLE_IMMEUBLES_OCCUPE_LOUE.getWidths() : Cols.TABLE_IMMEUBLES.getWidths(), 2, true);

				// Order of rows: title, column headers, one block per property, then the
				// category's extra rows.
				addTitle(keys, table, isLoueOrOccupesOrCommerciaux);

				addColumnsHeader(keys, table, isLoueOrOccupesOrCommerciaux);

				addImmeubles(keys, table);

				addAdditionalRows(keys, table);

				getDocumentContext().getDocument().add(table);
			}
		} catch (DocumentException e) {
			throw new FormRendererException(getMessage(LABEL_SUB_KEY_ERROR), e);
		}
	}

	private void addImmeubles(ImmeublesKeys keys, PdfPTable table) {
		int countCode = 1;
		// Reads the row indexes again; the numbering starts at 1 for each category.
		Set<Object> coll = dmUtil.getTableRowIndexes(keys.getTableName());
		if (notEmpty(coll)) {
			for (Object object : coll) {
				String keyIndex = object.toString();
				// Each property's key path is the table name followed by its row index.
				String basekey = keys.getTableName() + '.' + keyIndex;

				// Line 1
				addFirstRow(table, basekey, countCode, keys);

				// Line 2 (optional)
				addSecondRow(table, basekey, keys);

				// Line 3 (optional)
				addThirdRow(table, basekey, keys);

				// Separate Table for each immoveable's "Balken" }--------Property-tax--------{
				createTravauxTable(keys, basekey, countCode);

				// The counter increases only after the works table is built, so the row label and
				// the works-table label share the same number.
				countCode++;
			}
		}
	}

	/**
	 * Writes 17 header cells, or 18 with the residence column, one for each column of the table
	 * built in printTable.
	 */
	private void addColumnsHeader(ImmeublesKeys keys, PdfPTable table, boolean isLoueOrOccupesOrCommerciaux) {
		PDFTableHelper.addPdfCellEmpty(table, 2);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.exploitation"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.possessionAnneePrecedente"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		if (isLoueOrOccupesOrCommerciaux) {
			PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.residence.principale"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		}

		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.code.lieu"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.commune.parcelle"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		// The situation and date headers depend on the category and are middle-aligned, unlike the
		// top-aligned generic headers.
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderColumnSituation()), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderDate()), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.part.contrib"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.part.conjoint"), Element.ALIGN_CENTER, Element.ALIGN_TOP);

		// A blank cell stands in for a missing header so every later header stays in its column.
		if (keys.getHeaderCapital() != null) {
			PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderCapital()), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}

		if (keys.getHeaderAbattementTaux() != null) {
			PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderAbattementTaux()), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}

		PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderFortuneICC()), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderRevenuIFD()), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.charges.frais.entretien"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage(keys.getHeaderRevenuICC()), Element.ALIGN_CENTER, Element.ALIGN_TOP);
		PDFTableHelper.addPdfCellColumnHeader(table, getMessage("titre.headerrow.2.charges.frais.entretien"), Element.ALIGN_CENTER, Element.ALIGN_TOP);
	}

	private void addTitle(ImmeublesKeys keys, PdfPTable table, boolean isLoueOrOccupesOrCommerciaux) {
		// The title spans 13 or 12 columns; together with the 5-column cell below, it fills an 18-
		// or 17-column row.
		PDFTableHelper.addPdfCellTitle1(table, getMessage(keys.getTableTitleSubKey()), 0, 5, isLoueOrOccupesOrCommerciaux ? 13 : 12);

		// Headers
		PdfPTable tableTitle = PDFTableHelper.getPdfPTable(Cols.IMMEUBLE_HEADERS.getWidths(), 1, false);
		// IMMEUBLE_HEADERS gives the nested table 3 columns: fortune ICC, then IFD and ICC, each
		// spanning their revenue and charges columns. These three tax headings fill one row and
		// the three numbered headings fill the next.
		PDFTableHelper.addPdfCellTitle2(tableTitle, getMessage("titre.headerrow.2.icc"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle2(tableTitle, getMessage("titre.headerrow.2.ifd"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle2(tableTitle, getMessage("titre.headerrow.2.icc"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(tableTitle, "2. " + getMessage("titre.headerrow.2.fortune"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(tableTitle, "3. " + getMessage("titre.headerrow.2.revenu"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		PDFTableHelper.addPdfCellTitle3(tableTitle, "1. " + getMessage("titre.headerrow.2.revenu"), Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);

		// With no padding and no border, the nested headers sit directly over the last five
		// columns of the category table.
		PdfPCell cell = new PdfPCell();
		cell.setColspan(5);
		cell.setPadding(0);
		cell.setBorder(PdfPCell.NO_BORDER);
		cell.addElement(tableTitle);
		table.addCell(cell);
	}

	private void addFirstRow(PdfPTable table, String basekey, int countCode, ImmeublesKeys keys) {
		// The first cell is the row's visible label, the category code and the 1-based position,
		// which the works table reuses.
		PDFTableHelper.addPdfCellTextBottomBorder(table, keys.getCode() + '-' + countCode, false, true);

		PDFTableHelper.addPdfCellEmpty(table);
		PDFTableHelper.addPdfCellBoolean(dmUtil, table, basekey, keys.getKeyExploitation());
		PDFTableHelper.addPdfCellBoolean(dmUtil, table, basekey, keys.getKeyPossessionAnneePrecedente(), "O", "N");

		// The residence cell is written only for the three categories whose table has that column,
		// and the rented category reads a different key.
		if (keys.getTableName().contains("ImmeublesLoues")) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyResidencePrincipaleLoues());
		} else if (keys.getTableName().contains("ImmeublesOccupes") || keys.getTableName().contains("ImmeublesCommerciaux")) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyResidencePrincipale());
		}

		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyCodeLieu());
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyParcelle());
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeySituation());
		// A year key, when the category has one, takes priority over the date key.
		if (keys.getKeyYear() != null) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyYear());
		} else {
			PDFTableHelper.addPdfCellDate(dmUtil, table, basekey, keys.getKeyDate());
		}
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyPartContribuable());
		PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyPartConjoint());

		if (keys.getKeyCapital() != null) {
			PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyCapital());
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}

		// The rate column shows the first available choice: the reduction rate, then for HLM
		// tables the capitalisation rate as plain text, then the capitalisation rate resolved
		// through dataResource, and otherwise a blank cell.
		if (keys.getKeyAbattementTaux() != null) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyAbattementTaux());
		} else if (keys.getKeyTauxCapitalisation() != null && keys.getTableName().contains("HLM")) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyTauxCapitalisation());
		} else if (keys.getKeyTauxCapitalisation() != null) {
			PDFTableHelper.addPdfCellText(dmUtil, table, basekey, keys.getKeyTauxCapitalisation(), dataResource, keys.getResourceKeyTauxCapitalisation());
		} else {
			PDFTableHelper.addPdfBlankCell(table);
		}

		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyFortuneICC());
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyRevenuIFD());
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyChargesFraisEntretienIFD());
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyRevenuICC());
		PDFTableHelper.addPdfCellNumber(dmUtil, table, basekey, keys.getKeyChargesFraisEntretienICC());
	}

	/**
	 * Optional second line showing book value and, for categories that print exonerations, the
	 * four exoneration values. A full-width empty spacer row is always added afterwards.
	 */
	private void addSecondRow(PdfPTable table, String basekey, ImmeublesKeys keys) {

		Boolean exoArt24 = dmUtil.getBooleanObject(basekey + '.' + keys.getKeyExonerationArt24());
		Boolean exoArt78 = dmUtil.getBooleanObject(basekey + '.' + keys.getKeyExonerationArt78());
		Long exoRevEtFor = dmUtil.getLongObject(basekey + '.' + keys.getKeyExoRevenuEtFortune());
		Long exoIIC = dmUtil.getLongObject(basekey + '.' + keys.getKeyExoPourcentageIIC());
		// isValue treats null, zero and negative amounts as absent, so only positive percentages
		// count as an exoneration.
		boolean hasExoneration = (is(exoArt24) || is(exoArt78) || isValue(exoRevEtFor) || isValue(exoIIC));

		Long valeurComptable = dmUtil.getLongObject(basekey + '.' + keys.getKeyValeurComptable());
		// Example: exoneration art. 24 set but printing of exonerations disabled, and a book value
		// of 0, gives no second line; a book value of 1 alone is enough to print it.
		boolean printSecondRow = isValue(valeurComptable) || (keys.isPrintExoneration() && hasExoneration);
		if (printSecondRow) {

			// IMMEUBLE_EXONERATION merges 24 widths into 12 columns; the cells below add up to 1 +
			// 8 + 2 + 1 = 12.
			PdfPTable tableSecondRow = PDFTableHelper.getPdfPTable(Cols.IMMEUBLE_EXONERATION.getWidths(), 0, false);

			PDFTableHelper.addPdfCellEmpty(tableSecondRow, 1);

			// Exonerations
			if (keys.isPrintExoneration()) {
				PDFTableHelper.addPdfCellText(tableSecondRow, getMessage("exoneration.article.24"));
				PDFTableHelper.addPdfCellBoolean(tableSecondRow, exoArt24);
				PDFTableHelper.addPdfCellText(tableSecondRow, getMessage("exoneration.article.78"));
				PDFTableHelper.addPdfCellBoolean(tableSecondRow, exoArt78);
				PDFTableHelper.addPdfCellText(tableSecondRow, getMessage("exoneration.revenu.et.fortune"));
				PDFTableHelper.addPdfCellPercent(tableSecondRow, exoRevEtFor);
				PDFTableHelper.addPdfCellText(tableSecondRow, getMessage("exoneration.iic"));
				PDFTableHelper.addPdfCellPercent(tableSecondRow, exoIIC);

			} else {
				// Filler cells
				PDFTableHelper.addPdfCellEmpty(tableSecondRow, 8);
			}

			// Book value
			PDFTableHelper.addPdfCellText(tableSecondRow, getMessage("valeur.comptable"));
			PDFTableHelper.addPdfCellNumber(tableSecondRow, valeurComptable);

			PDFTableHelper.addPdfCellEmpty(tableSecondRow, 1);

			// Add the row
			PdfPCell cell = new PdfPCell();
			// The nested row is placed in a single cell spanning 17 columns of the category table.
			cell.setColspan(17);
			cell.setPadding(0);
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.addElement(tableSecondRow);
			table.addCell(cell);
		}

		PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns());

	}

	private void addThirdRow(PdfPTable table, String basekey, ImmeublesKeys keys) {

		// The third line needs a key for the outside-Switzerland flag; a key string containing
		// "null" is treated like no key.
		if (keys.getKeyIsOusideOfCH() != null && !keys.getKeyIsOusideOfCH().contains("null")) {

			// A missing flag counts as false, so no foreign-currency line is printed.
			boolean isOutsideOfCH = is(dmUtil.getBooleanObject(basekey + '.' + keys.getKeyIsOusideOfCH()));
			if (isOutsideOfCH) {

				// IMMEUBLE_ETRANGER uses its ten widths as given, and the ten cells below fill one
				// row.
				PdfPTable tableThirdRow = PDFTableHelper.getPdfPTable(Cols.IMMEUBLE_ETRANGER.getWidths(), 0, false, 130);

				PDFTableHelper.addPdfCellEmpty(tableThirdRow, 1);
				PDFTableHelper.addPdfCellText(tableThirdRow, getMessage("etranger.date"));
				PDFTableHelper.addPdfCellDate(dmUtil, tableThirdRow, basekey, keys.getKeyEtrangerDate());
				PDFTableHelper.addPdfCellText(tableThirdRow, getMessage("etranger.devise"));
				PDFTableHelper.addPdfCellText(dmUtil, tableThirdRow, basekey, keys.getKeyEtrangerDevise());
				PDFTableHelper.addPdfCellText(tableThirdRow, getMessage("etranger.taux"));
				PDFTableHelper.addPdfCellText(dmUtil, tableThirdRow, basekey, keys.getKeyEtrangerTaux());
				PDFTableHelper.addPdfCellText(tableThirdRow, getMessage("etranger.montant"));
				PDFTableHelper.addPdfCellNumber(dmUtil, tableThirdRow, basekey, keys.getKeyEtrangerMontant());

				PDFTableHelper.addPdfCellEmpty(tableThirdRow, 1);
				// Add the row
				PdfPCell cell = new PdfPCell();
				// The nested row spans 10 columns of the category table, and a full-width spacer
				// row follows it.
				cell.setColspan(10);
				cell.setPadding(3);
				cell.setBorder(PdfPCell.NO_BORDER);
				cell.addElement(tableThirdRow);
				table.addCell(cell);

				PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns());
			}
		}
	}

	// Small helpers:
	private boolean is(Boolean testMe) {
		// Null counts as false.
		return (testMe != null && testMe);
	}

	private boolean isValue(Long testMe) {
		// Null, zero and negative values all count as no value.
		return (testMe != null && testMe > 0);
	}

	private boolean notEmpty(@Nullable Collection testMe) {
		// Null counts as empty.
		return (testMe != null && !testMe.isEmpty());
	}

	/**
	 * Adds the optional reduction and subsidy rows to a category table. Example with 17 columns:
	 * the reduction label spans 17 - 4 = 13 columns, so its amount falls in the revenue ICC
	 * column. The subsidy label spans 17 - 7 = 10 columns, so its two amounts fall in the revenue
	 * IFD and revenue ICC columns, with blanks in between.
	 */
	private void addAdditionalRows(ImmeublesKeys keys, PdfPTable table) {
		if (keys.getCodeSubvention() != null) {
			// A spacer row is added before the rows below, but only when the category has a
			// subsidy code.
			PDFTableHelper.addPdfCellEmpty(table, table.getNumberOfColumns());
		}

		if (keys.getKeyTotalReduction() != null) {
			PDFTableHelper.addPdfCellTextBottomBorder(table, "", false, true);
			PDFTableHelper.addPdfCellEmpty(table);
			PDFTableHelper.addPdfCellTextBottomBorder(table, getMessage("reduction.valeurLocativeSiTauxEffort"), table.getNumberOfColumns() - 4, false,
					true);
			PDFTableHelper.addPdfCellNumber(dmUtil, table, keys.getKeyTotalReduction());
			PDFTableHelper.addPdfCellTextBottomBorder(table, "", false, true);
		}

		if (keys.getCodeSubvention() != null) {
			PDFTableHelper.addPdfCellTextBottomBorder(table, keys.getCodeSubvention(), false, true);
			PDFTableHelper.addPdfCellEmpty(table);
			PDFTableHelper.addPdfCellTextBottomBorder(table, getMessage("subvention.epargne"), table.getNumberOfColumns() - 7, false, true);
			PDFTableHelper.addPdfCellEmpty(table);
			PDFTableHelper.addPdfCellNumber(dmUtil, table, keys.getKeyTotalSubventionRevenuIFD());
			PDFTableHelper.addPdfCellEmpty(table);
			PDFTableHelper.addPdfCellNumber(dmUtil, table, keys.getKeyTotalSubventionRevenuICC());
			PDFTableHelper.addPdfCellEmpty(table);
		}

	}

	/**
	 * Each constant lists, for each entry of a base width list, whether that width starts a new
	 * column (USE), is added to the previous column (ADD) or is dropped (IGNORE). Its list must be
	 * at least as long as the base list it is read against, and ADD must never come before the
	 * first USE.
	 */
	@SuppressWarnings({ "AbbreviationAsWordInName", "JavaDoc" })
	private enum Cols {

		TABLE_IMMEUBLES(DO.USE, DO.ADD, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE),
		TABLE_IMMEUBLES_OCCUPE_LOUE(DO.USE, DO.ADD, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE),
		TABLE_TRAVAUX(DO.USE, DO.USE, DO.USE, DO.USE, DO.ADD, DO.ADD, DO.USE, DO.ADD, DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE),
		IMMEUBLE_HEADERS(DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.USE, DO.USE, DO.ADD, DO.USE, DO.ADD),
		IMMEUBLE_EXONERATION(DO.USE, DO.ADD, DO.ADD, DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.ADD, DO.ADD,
				DO.USE, DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD),
		IMMEUBLE_ETRANGER(DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE),
		IMMEUBLE_TOTAUX(DO.USE, DO.ADD, DO.USE, DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.USE, DO.USE, DO.USE, DO.USE, DO.USE),
		TRAVAUX_ADDITIONAL(DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.USE, DO.ADD, DO.USE, DO.USE, DO.USE),
		TRAVAUX_HEADERS(DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.IGNORE, DO.USE, DO.USE, DO.USE, DO.USE, DO.IGNORE),
		ONE_CELL_ROW(DO.USE, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD, DO.ADD);

		@SuppressWarnings("UtilityClass")
		private static enum DO {
			USE,
			ADD,
			IGNORE
		}

		// Base list of 18 widths, used by every constant except the three that getWidths handles
		// separately.
		private static final List<Float> COL_WIDTHS =
				Arrays.asList(3f, 1.51f, .56f, 1.75f, 1.75f, 3.01f, 6.39f, 19.55f, 6.95f, 4.02f, 4.02f, 7.33f, 3.57f, 7.53f, 7.53f, 6.77f, 7.89f, 6.77f);

		// 19 widths: the same as COL_WIDTHS except that 6.39 is split into 1.75 and 4.64, which
		// adds the residence column while keeping the same sum.
		private static final List<Float> COL_WIDTHS_IMMEUBLES = Arrays.asList(3f, 1.51f, .56f, 1.75f, 1.75f, 1.75f, 3.01f, 4.64f, 19.55f, 6.95f, 4.02f, 4.02f,
				7.33f, 3.57f, 7.53f, 7.53f, 6.77f, 7.89f, 6.77f);

		// 24 finer widths for the exoneration line, read only by IMMEUBLE_EXONERATION.
		private static final List<Float> COL_WIDTHS_EXO = Arrays.asList(3f, 1.51f, .56f, 1.75f, 1.75f, 3.01f, 6.39f, 2f, 4f, 2f, 8.55f, 3f, 3.95f, 3f, 4.02f,
				4.02f, 1.33f, 6f, 3.57f, 7.53f, 7.53f, 6.77f, 7.89f, 6.77f);

		// Read only by IMMEUBLE_ETRANGER, whose ten USE entries keep these ten widths as they are.
		private static final List<Float> COL_WIDTHS_ETRANGER = Arrays.asList(9f, 18f, 11f, 20f, 6f, 6f, 12f, 17f, 12f, 1f);

		private final DO[] todos;

		Cols(DO... todos) {
			this.todos = todos;
		}

		public float[] getWidths() {
			if (IMMEUBLE_EXONERATION == this) {
				float[] widths = new float[COL_WIDTHS_EXO.size()];

				int length = 0;
				for (int i = 0; i < COL_WIDTHS_EXO.size(); i++) {
					switch (todos[i]) {
						case USE:
							widths[length] = COL_WIDTHS_EXO.get(i);
							length++;
							break;
						case ADD:
							// An ADD before any USE would index widths at -1 and throw.
							widths[length - 1] += COL_WIDTHS_EXO.get(i);
							break;
						case IGNORE:
							break;
					}
				}

				// The array is sized for the whole base list, so it is trimmed to the number of
				// columns actually produced.
				return Arrays.copyOf(widths, length);

			} else if (IMMEUBLE_ETRANGER == this) {
				float[] widths = new float[COL_WIDTHS_ETRANGER.size()];

				int length = 0;
				for (int i = 0; i < COL_WIDTHS_ETRANGER.size(); i++) {
					switch (todos[i]) {
						case USE:
							widths[length] = COL_WIDTHS_ETRANGER.get(i);
							length++;
							break;
						case ADD:
							widths[length - 1] += COL_WIDTHS_ETRANGER.get(i);
							break;
						case IGNORE:
							break;
					}
				}

				return Arrays.copyOf(widths, length);

			} else if (TABLE_IMMEUBLES_OCCUPE_LOUE == this) {
				float[] widths = new float[COL_WIDTHS_IMMEUBLES.size()];

				int length = 0;
				for (int i = 0; i < COL_WIDTHS_IMMEUBLES.size(); i++) {
					switch (todos[i]) {
						case USE:
							widths[length] = COL_WIDTHS_IMMEUBLES.get(i);
							length++;
							break;
						case ADD:
							widths[length - 1] += COL_WIDTHS_IMMEUBLES.get(i);
							break;
						case IGNORE:
							break;
					}
				}

				return Arrays.copyOf(widths, length);
			}

			// Default branch for the remaining constants, all read against the 18-entry
			// COL_WIDTHS.
			float[] widths = new float[COL_WIDTHS.size()];
			int length = 0;
			for (int i = 0; i < COL_WIDTHS.size(); i++) {
				switch (todos[i]) {
					case USE:
						widths[length] = COL_WIDTHS.get(i);
						length++;
						break;
					case ADD:
						widths[length - 1] += COL_WIDTHS.get(i);
						break;
					case IGNORE:
						break;
				}
			}
			return Arrays.copyOf(widths, length);
		}
	}
}
