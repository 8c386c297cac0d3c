/*
 * Renders a securities movement list into the PDF document, one table for each securities row that
 * has transactions. initalize must run first: it stores the data and logic models that every
 * helper reads. printInternal then collects and sorts the rows. For each row it writes a header
 * line and an opening balance row, then one row per transaction ordered by date with a running
 * balance, then a closing row. Each value is fetched by merging a field key with the row key, and
 * each thread has its own formatter copies.
 */
package ch.fendenix.tax.ge.pp.engine.printer;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.convert.ComboboxConverter;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ge.pp.engine.comparators.TitresTableRowComparatorProvider;
import ch.fendenix.tax.ge.pp.engine.printer.utils.PDFTableHelper;
import ch.fendenix.tax.ge.pp.ictax.ICTAXUtils;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TitresTransactionsPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

	/**
	 * Message carried by the NullPointerException that Variation throws when a transaction lacks
	 * its date, its count or its rendered type.
	 */
	private static final String INVALID_DMK = "Invalid data model.";
	private static final Font BODY_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL);
	private static final Font BOLD_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD);

	/**
	 * Both models stay null until initalize copies them from the DTO, and printInternal asserts
	 * that they are set.
	 */
	private Map<String, LogicModelItem> logicModel = null;
	private LogicModelItem.ProtectedMap dataModel = null;

	private static final Logger LOG = LoggerFactory.getLogger(TitresTransactionsPrinter.class);

	// We use thread local formatters because they are not thread safe.
	private static final ThreadLocal<DateFormat> DATE_FMT = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			// Day and month only, e.g. 5 March prints "05.03". The time zone is taken from the
			// application config, so the day shown follows it rather than the JVM default.
			DateFormat df = new SimpleDateFormat("dd.MM", GeConstants.DEFAULT_LOCALE);
			df.setTimeZone(ApplicationConfig.TIMEZONE);
			return df;
		}
	};

	private static final ThreadLocal<NumberFormat> VARATION_FMT = new ThreadLocal<NumberFormat>() {
		@Override
		protected NumberFormat initialValue() {
			// A sign is always printed and there is no grouping, with up to three decimals: 12.5
			// gives "+12.5", -3 gives "-3" and 0 gives "+0".
			final NumberFormat nf = new DecimalFormat("+#;-#", DecimalFormatSymbols.getInstance(GeConstants.DEFAULT_LOCALE));
			nf.setMaximumFractionDigits(3);
			return nf;
		}
	};

	private static final ThreadLocal<NumberFormat> NUMBER_FMT = new ThreadLocal<NumberFormat>() {
		@Override
		protected NumberFormat initialValue() {
			// Locale number format with grouping and at most three decimals, used for balances.
			final NumberFormat nf = NumberFormat.getInstance(GeConstants.DEFAULT_LOCALE);
			nf.setMaximumFractionDigits(3);
			return nf;
		}
	};

	/**
	 * Keeps references to the DTO's models; must be called before printInternal(float, float).
	 */
	@Override
	protected void initalize(@Nonnull CustomPrinterDTO item) {
		this.dataModel = item.getDataModel();
		this.logicModel = item.getLogicModel();
	}

	/**
	 * The offsets are not used; any DocumentException from layout is rethrown as
	 * FormRendererException.
	 */
	protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
		assert this.logicModel != null && this.dataModel != null;

		try {
			printInternal();
		} catch (DocumentException e) {
			throw new FormRendererException("Failed to render transaction list.", e);
		}
	}

	private void printInternal() throws DocumentException {
		// The value is the set of row index strings; null or empty means nothing is printed.
		@SuppressWarnings("unchecked")
		Set<String> indexes = DataModelUtil.getValue(this.dataModel, Set.class, "Titres.Divers.DiversTable");

		if (indexes == null || indexes.isEmpty()) {
			return;
		}

		// Compare two variations based on date
		final VariationComparator cmp = new VariationComparator();

		// First pass keeps only rows whose transaction table is non-empty, so no table is printed
		// for a security without movements.
		List<TitresTableRowComparatorProvider.Entry> entries = new ArrayList<>(indexes.size());
		for (String index : indexes) {
			// Create row key
			String rowDMK = "Titres.Divers.DiversTable." + index;

			// Create transactions table key
			String transactionTableDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable", rowDMK);

			@SuppressWarnings("unchecked")
			Set<String> transactionIndexes = DataModelUtil.getValue(this.dataModel, Set.class, transactionTableDMK);

			if (transactionIndexes == null || transactionIndexes.isEmpty()) {
				// Rows without transactions are skipped
				continue;
			}

			entries.add(TitresTableRowComparatorProvider.Entry.load(this.dataModel, rowDMK));
		}

		if (entries.isEmpty()) {
			return;
		}

		// Orders rows by the Entry's own natural ordering before any output.
		Collections.sort(entries);

		for (final TitresTableRowComparatorProvider.Entry entry : entries) {
			final String rowDMK = entry.getRowDMK();

			// Add empty line before each table
			getDocumentContext().getDocument().add(new Phrase(6, "\n", BODY_FONT));

			// Type and ownership are option values, rendered to their labels through renderSelect.
			final String type = renderSelect("Titres.Divers.DiversTable.TypeDeFortune", rowDMK);
			final String designation = getString("Titres.Divers.DiversTable.Designation", rowDMK);

			// Prefixes the security number: an ISIN keeps "ISIN ", anything else gets "NV " (e.g.
			// "NV 1234567"). The assert only runs with assertions enabled; a missing number gives
			// an empty string.
			String noValeur = getString("Titres.Divers.DiversTable.Titres.NoValeur", rowDMK);
			if (noValeur != null) {
				if (ICTAXUtils.isISIN(noValeur)) {
					noValeur = "ISIN " + noValeur;
				} else {
					assert ICTAXUtils.isValorNumber(noValeur);
					noValeur = "NV " + noValeur;
				}
			} else {
				noValeur = "";
			}

			Double valeurNominal = getDouble("Titres.Divers.DiversTable.Titres.ValeurNominaleInitial", rowDMK);
			// A typed security bought in the year may have no number on 1 January: the running
			// balance starts at 0.
			if (valeurNominal == null) {
				valeurNominal = 0d;
			}

			// Married or with children selects the ownership field with more options; a null flag
			// counts as false, while a non-Boolean value would throw ClassCastException.
			final Object isMarriedOrChildObject = getValue("Stammdaten.SituationContribuable.IsMarriedOrHasChild", rowDMK, Object.class);
			final boolean isMarriedOrChild = isMarriedOrChildObject != null ? (Boolean) isMarriedOrChildObject : false;
			final String appartenance = isMarriedOrChild
				? renderSelect("Titres.Divers.DiversTable.Titres.Appartenance", rowDMK)
				: renderSelect("Titres.Divers.DiversTable.Titres.AppartenanceSingle", rowDMK);

			// Content
			PdfPTable pdfTable = PDFTableHelper.getPdfPTable(new float[]{ 0.15f, 0.19f, 0.47f, 0.19f }, 2, false);

			// Header
			Phrase header = new Phrase();
			header.setFont(BODY_FONT);
			header.add(type + " - ");

			// Only the designation is bold, giving "type - designation - number - ownership".
			Chunk c = new Chunk(designation, BOLD_FONT);
			header.add(c);
			header.add(" - " + noValeur + " - " + appartenance);
			PdfPCell cell = new PdfPCell(header);
			cell.setBorder(PdfPCell.NO_BORDER);
			// Spanning all four columns makes the header a full-width line above the column
			// labels.
			cell.setColspan(4);
			pdfTable.addCell(cell);

			// Column labels are translated keys, in the same order as the data cells added below.
			pdfTable.addCell(newLabelCell("label.printer.titres.transactions.date"));
			pdfTable.addCell(newLabelCell("label.printer.titres.transactions.nombrePart"));
			pdfTable.addCell(newLabelCell("label.printer.titres.transactions.mouvements"));
			pdfTable.addCell(newLabelCell("label.printer.titres.transactions.solde"));

			// Opening row: period start date, two gray cells for the empty count and movement
			// columns, and the initial balance.
			pdfTable.addCell(newCell(renderDate("Stammdaten.Declaration.DebutPeriodeTaxation", rowDMK)));
			pdfTable.addCell(newGrayedCell());
			pdfTable.addCell(newGrayedCell());
			pdfTable.addCell(newCell(renderNumber(valeurNominal), Element.ALIGN_RIGHT));

			// Add transactions
			String transactionTableDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable", rowDMK);

			@SuppressWarnings("unchecked")
			Set<String> transactionIndexes = DataModelUtil.getValue(this.dataModel, Set.class, transactionTableDMK);

			assert transactionIndexes != null && !transactionIndexes.isEmpty() : "Empty or null transactions table should already have been filtered.";

			List<Variation> variations = new ArrayList<>(transactionIndexes.size());
			for (String transactionIndex : transactionIndexes) {
				// Each transaction row key is the table key plus "." plus its index.
				String transactionRowDMK = transactionTableDMK + '.' + transactionIndex;

				variations.add(new Variation(transactionRowDMK));
			}

			// Collections.sort is stable, so transactions with the same date keep the set's
			// iteration order.
			Collections.sort(variations, cmp);

			for (final Variation variation : variations) {
				// Render variation
				pdfTable.addCell(newCell(renderDate(variation.date)));

				StringBuilder description = new StringBuilder(variation.genre);
				if (variation.genreAutre != null) {
					description.append(": ");
					description.append(variation.genreAutre);
				}

				// The signed count fills the second column and the text of the movement fills the
				// third.
				pdfTable.addCell(newCell(renderVariation(variation.montant)));
				pdfTable.addCell(newCell(description.toString(), Element.ALIGN_LEFT));
				// Running balance in double arithmetic: start 100, then +50 and -30, shows 150
				// then 120, and the closing row repeats 120.
				valeurNominal += variation.montant;
				pdfTable.addCell(newCell(renderNumber(valeurNominal), Element.ALIGN_RIGHT));
			}

			// Closing row: period end date and the final running balance after every transaction.
			pdfTable.addCell(newCell(renderDate("Stammdaten.Declaration.FinPeriodeTaxation", rowDMK)));
			pdfTable.addCell(newGrayedCell());
			pdfTable.addCell(newGrayedCell());
			pdfTable.addCell(newCell(renderNumber(valeurNominal), Element.ALIGN_RIGHT));

			// The table is added to the document only once all its rows are built.
			getDocumentContext().getDocument().add(pdfTable);
		}
	}

	@Nonnull
	private PdfPCell newCell(@Nonnull String text) {
		// Default alignment is centred; balances and descriptions pass their own alignment.
		return newCell(text, Element.ALIGN_CENTER);
	}

	@Nonnull
	private PdfPCell newCell(@Nonnull String text, int align) {
		PdfPCell cell = new PdfPCell();
		Phrase phrase = new Phrase(text, BODY_FONT);
		cell.setPhrase(phrase);
		cell.setHorizontalAlignment(align);
		return cell;
	}

	private PdfPCell newLabelCell(String key) {
		// Label keys are translated by the document context's localization helper.
		return newCell(getDocumentContext().getGlobalConverterContext().getLocalizationHelper().translate(key));
	}

	private PdfPCell newGrayedCell() {
		PdfPCell cell = new PdfPCell();
		// Empty cell with a light gray fill, used to mark columns that do not apply on the opening
		// and closing rows.
		cell.setGrayFill(0.9f);
		return cell;
	}

	@Nullable
	private Double getDouble(@Nonnull String lmk, @Nonnull String rowDMK) {
		return getValue(lmk, rowDMK, Double.class);
	}

	@SuppressWarnings("unused")
	@Nullable
	private BigDecimal getBigDecimal(@Nonnull String lmk, @Nonnull String rowDMK) {
		// Same lookup as the other typed getters, asking for BigDecimal.
		return getValue(lmk, rowDMK, BigDecimal.class);
	}

	@Nullable
	private Date getDate(@Nonnull String lmk, @Nonnull String rowDMK) {
		return getValue(lmk, rowDMK, Date.class);
	}

	@Nullable
	private String getString(@Nonnull String lmk, @Nonnull String rowDMK) {
		return getValue(lmk, rowDMK, String.class);
	}

	@Nullable
	private Boolean getBoolean(@Nonnull String lmk, @Nonnull String rowDMK) {
		return getValue(lmk, rowDMK, Boolean.class);
	}

	@Nullable
	private <T> T getValue(@Nonnull String lmk, @Nonnull String rowDMK, @Nonnull Class<T> type) {
		// Every getter goes through here: the field key is merged with the row key to address this
		// row's value, and the result is cast to the requested type.
		String dmk = EngineUtil.mergeModelKey(lmk, rowDMK);

		return DataModelUtil.getValue(this.dataModel, type, dmk);
	}

	@Nonnull
	private String renderNumber(@Nullable Number value) {
		// Null renders as an empty cell text instead of failing.
		return value != null ? NUMBER_FMT.get().format(value) : "";
	}

	@Nonnull
	private String renderVariation(@Nullable Number value) {
		// Same null handling as renderNumber, but uses the always-signed format.
		return value != null ? VARATION_FMT.get().format(value) : "";
	}

	@Nonnull
	private String renderDate(@Nonnull String lmk, @Nonnull String rowDMK) {
		// Reads the row's date, then formats it as "dd.MM", or returns an empty string when it is
		// absent.
		return renderDate(getDate(lmk, rowDMK));
	}

	@Nonnull
	private String renderDate(@Nullable Date value) {
		return value != null ? DATE_FMT.get().format(value) : "";
	}

	@Nullable
	private String renderSelect(@Nonnull String lmk, @Nonnull String rowDMK) {
		// Renders an option field: the raw value is read, the field key is looked up in the logic
		// model and cast to Select (a non-Select item would throw ClassCastException), and its
		// options for this row are passed to ComboboxConverter, which returns the label.
		String dmk = EngineUtil.mergeModelKey(lmk, rowDMK);

		Object value = getValue(lmk, rowDMK, Object.class);

		Select item = (Select) this.logicModel.get(lmk);

		return new ComboboxConverter(false).getRenderedValue(value, false, item.getOptionItems(this.dataModel, dmk), getGlobalConverterContext().withDmk(dmk));
	}

	/**
	 * Internal class holding one transaction row, ordered by {@link VariationComparator}.
	 */
	private class Variation {
		@Nonnull
		private final Date date;

		@Nonnull
		private final Double montant;

		@Nonnull
		private final String genre;

		@Nullable
		private final String genreAutre;

		@Nullable
		private final boolean sousJacentVenduJustificatif;

		@Nullable
		private final boolean plusValue;

		@Nullable
		private final boolean methodeFixationPrix;

		@Nullable
		private final boolean genreVR;

		@Nullable
		private final boolean genrePAR;

		Variation(String rowDMK) {
			// Date and count are mandatory, so a missing one fails at once with INVALID_DMK
			// instead of producing a row that cannot be sorted or summed.
			this.date = Objects.requireNonNull(getDate("Titres.Divers.DiversTable.Titres.TransactionsTable.Date", rowDMK), INVALID_DMK);
			this.montant = Objects.requireNonNull(getDouble("Titres.Divers.DiversTable.Titres.TransactionsTable.MutationNombreDeParts", rowDMK), INVALID_DMK);

			// Underlying sold with justification flag
			this.sousJacentVenduJustificatif = Boolean.TRUE.equals(getBoolean("Titres.Divers.DiversTable.Titres.TransactionsTable.SousJacentVenduJustificatif", rowDMK));

			// Plus value flag
			this.plusValue = Boolean.TRUE.equals(getBoolean("Titres.Divers.DiversTable.Titres.TransactionsTable.PlusValue", rowDMK));

			// Each flag counts as true only when stored as Boolean.TRUE; null and false both give
			// false.
			this.methodeFixationPrix = Boolean.TRUE.equals(getBoolean("Titres.Divers.DiversTable.Titres.TransactionsTable.MethodeFixationPrix", rowDMK));

			this.genreVR = Boolean.TRUE.equals(getBoolean("Titres.Divers.DiversTable.Titres.TransactionsTable.GenreVR", rowDMK));

			// Participation collaborateur ?
			this.genrePAR = Boolean.TRUE.equals(getBoolean("Titres.Divers.DiversTable.TypeParticipationCollaborateur", rowDMK));

			// Genre
			if (this.genreVR) {
				// Type text: with GenreVR and not PAR it is a plain sale; with PAR it depends on
				// plusValue and then on methodeFixationPrix. Otherwise the exercise label is used
				// when the underlying was sold with justification, and the Genre select value in
				// all other cases.
				if (!this.genrePAR) {
					this.genre = SharedUtils.translate("label.titres.divers.transaction.genre.minus.vente");
				} else if(!this.plusValue) {
					this.genre = SharedUtils.translate("label.titres.divers.transaction.genre.minus.vente.sans.plus.value.print");
				} else if (this.methodeFixationPrix) {
					this.genre = SharedUtils.translate("label.titres.divers.transaction.genre.minus.vente.avec.plus.value.methode.diff.print");
				} else {
					this.genre = SharedUtils.translate("label.titres.divers.transaction.genre.minus.vente.sans.plus.value.meme.methode.print");
				}
			} else if (this.sousJacentVenduJustificatif) {
				this.genre = SharedUtils.translate("label.titres.divers.transaction.genre.minus.exercice.print");
			} else {
				this.genre = Objects.requireNonNull(renderSelect("Titres.Divers.DiversTable.Titres.TransactionsTable.Genre", rowDMK), INVALID_DMK);
			}

			// Optional free text; when present it is appended after a colon to the type in the
			// description cell.
			this.genreAutre = getString("Titres.Divers.DiversTable.Titres.TransactionsTable.GenreAutre", rowDMK);
		}
	}

	private static class VariationComparator implements Comparator<Variation>, Serializable {

		private static final long serialVersionUID = 5250000579351024702L;

		@Override
		public int compare(Variation o1, Variation o2) {
			// Orders by transaction date only; equal dates compare as 0 and keep their relative
			// order.
			return o1.date.compareTo(o2.date);
		}
	}
}
