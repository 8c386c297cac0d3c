/*
 * Imports one parsed e-tax statement (a Steuerauszug with its XML and PDF bytes) into the data
 * model, then copies every not-yet-transferred statement row into the effective model sections.
 * execute runs two phases in order. First, importFileToTemporaryModel rejects a duplicate id or a
 * wrong tax year and picks the next tax-statement row. It lets the section helpers write clients,
 * bank accounts, securities, expenses and liabilities under that row, then pushes the statement's
 * header fields. Second, importTemporaryModelToEffectiveModel walks all statement rows, has the
 * same helpers transfer each unflagged row and then marks it, with all helpers sharing one logic
 * model, data model and updater.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Client;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ErrorCode;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ExtractionException;
import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.FileData;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.util.Result;
import ch.fendenix.tax.ju.JuModelConstants;
import ch.fendenix.tax.ju.transfer.TransferMessage;
import ch.fendenix.tax.ju.utils.TaxStatementModelMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports a file to the model (a.k.a transferData function)
 *
 */
public class TSFileImporter {

	private static final Logger LOG = LoggerFactory.getLogger(TSFileImporter.class);

	/**
	 * Live data model keyed by the external form of each DMK; row lookups read it directly, and
	 * protectedData wraps it.
	 */
	private final Map<String, ModelItemDTO> dataModel;

	private final @NonNull Map<String, LogicModelItem> logicModel;

	/**
	 * Receives change maps; every write this class and its helpers make to the model goes through
	 * it.
	 */
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;

	/**
	 * ProtectedMap view over dataModel used for the duplicate check, the tax-year read and the
	 * next-row index.
	 */
	private final LogicModelItem.@NonNull ProtectedMap protectedData;

	private final byte[] pdfBytes;

	private final byte[] xmlBytes;

	private final @NonNull String fileName;

	private final @NonNull Steuerauszug steuerauszug;

	/**
	 * Set only in importFileToTemporaryModel from the declaration's taxation period; it stays 0
	 * until then.
	 */
	private long steuerJahr;

	private Securities securities;
	/**
	 * Not built in the constructor, because it needs steuerJahr; it is created in
	 * importFileToTemporaryModel, so the second phase relies on the first having run on this
	 * instance.
	 */
	private BankAccounts bankAccounts;
	private Clients clients;
	private LiabilityAccounts liabilityAccounts;
	private Expenses expenses;

	public TSFileImporter(@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull Consumer<Map<String, ModelItemDTO>> updater,
		@NonNull Steuerauszug steuerauszug,
		@NonNull String fileName,
		byte[] xmlBytes,
		byte[] pdfBytes
	) {
		this.dataModel = Objects.requireNonNull(dataModel);
		this.logicModel = Objects.requireNonNull(logicModel);
		this.updater = Objects.requireNonNull(updater);
		this.protectedData = new LogicModelItem.ProtectedMap(dataModel, true);

		this.fileName = Objects.requireNonNull(fileName);
		this.steuerauszug = Objects.requireNonNull(steuerauszug);
		// A null XML or PDF array fails here with a NullPointerException, before any model access.
		this.xmlBytes = Objects.requireNonNull(xmlBytes);
		this.pdfBytes = Objects.requireNonNull(pdfBytes);

		this.securities = new Securities(logicModel, dataModel, updater);
		this.clients = new Clients(logicModel, dataModel, updater);
		this.liabilityAccounts = new LiabilityAccounts(logicModel, dataModel, updater);
		this.expenses = new Expenses(logicModel, dataModel, updater);
	}

	/**
	 * The order matters: the first phase creates bankAccounts and writes the new row that the
	 * second phase then transfers.
	 */
	public void execute() throws ExtractionException {
		LOG.info("EREF: beginning file import");
		importFileToTemporaryModel();
		LOG.info("EREF: end file import");

		LOG.info("EREF: beginning model import");
		importTemporaryModelToEffectiveModel();
		LOG.info("EREF: end model import");
	}

	/**
	 * transfer temporary data to model (without db-entities)
	 */
	public void importFileToTemporaryModel() {

		if (xmlBytes == null) {
			throw new ExtractionException(ErrorCode.INVALID_XML, null);
		}

		// The table item is needed only to compute the next free row index below.
		LogicModelItem.TableItem taxStatementsTable = (LogicModelItem.TableItem) logicModel.get(JuModelConstants.TAX_STATEMENTS.toExternalForm());

		// Compares the statement id with the id of every existing statement row, ignoring
		// whitespace and case; a null statement id throws NullPointerException rather than passing
		// the check.
		if (TSUtils.isDuplicateESteuerauszug(protectedData, JuModelConstants.TAX_STATEMENTS, Objects.requireNonNull(steuerauszug.getId()))) {
			throw new ExtractionException(ErrorCode.DUPLICATE_UPLOAD, null);
		}

		// Throws INTERNAL_ERROR when the declaration has no taxation period, so nothing is written
		// for an incomplete declaration.
		steuerJahr = getSteuerjahrFromModel(protectedData);
		// the accounts keep the opening and closing dates of the declared tax year
		this.bankAccounts = new BankAccounts(logicModel, dataModel, updater, steuerJahr);
		// The check compares the statement's tax period as an int with the declared year; any
		// difference aborts before a row index is reserved or any section is written.
		if (TSUtils.isWrongYearESteuerauszug(Objects.requireNonNull(steuerauszug), steuerJahr)) {
			throw new ExtractionException(ErrorCode.WRONG_TAX_PERIOD, null);
		}

		// All five helpers and the header write under this same row, so the row ties the imported
		// sections to one statement.
		int taxStatementIdx = EngineUtil.getNextTableItemIndex(protectedData, taxStatementsTable, JuModelConstants.TAX_STATEMENTS.toExternalForm());
		DMK taxStatementRow = JuModelConstants.TAX_STATEMENTS.toTableRow(taxStatementIdx);

		clients.writeClientsTemporaryModel(steuerauszug, protectedData, taxStatementRow);
		bankAccounts.writeBankaccountsTemporaryModel(steuerauszug, protectedData, taxStatementRow);
		securities.writeSecuritiesTemporaryModel(steuerauszug, protectedData, taxStatementRow);
		expenses.writeExpensesTemporaryModel(steuerauszug, protectedData, taxStatementRow);
		liabilityAccounts.writeLiabilityaccountsTemporaryModel(steuerauszug, protectedData, taxStatementRow);

		// Header fields are pushed last, after the helpers have written their sections under the
		// row.
		updater.accept(getTaxStatementItems(taxStatementRow).getChanges());
	}

	/**
	 * transfer temporary data to Actual model (without db-entities)
	 */
	private void importTemporaryModelToEffectiveModel() {
		List<Result<TransferMessage, Optional<TransferMessage>>> messages = new ArrayList<>();

		Set<DMK> rowDmks = JuModelConstants.TAXSTATEMENT_TABLE_DMK
			.findRowDMKs(dataModel)
			.orElse(Collections.emptySet());

		for (DMK row : rowDmks) {
			// skip already transferred
			if (alreadyTransferred(row)) {
				continue;
			}

			// Each helper returns one result per entry it handled; the results are gathered into
			// messages.
			messages.addAll(bankAccounts.transferKonten(row));
			messages.addAll(securities.transferSecurities(row));
			messages.addAll(liabilityAccounts.transferLiabilityAccountsrealModel(row));
			messages.addAll(expenses.transferExpenses(row));

			// Marks the processed row by setting its StateItem field to true.
			updater.accept(new TaxStatementModelMap(row)
				.add("StateItem", true)
				.getChanges()
			);
		}
		updater.accept(new TaxStatementModelMap(DMK.parse("TaxStatement")).getChanges());

	}

	/**
	 * Reads the row's TAXSTEMENT_TABLE_STATUS value; a missing item or a null value counts as not
	 * transferred.
	 */
	private boolean alreadyTransferred(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);
		Boolean boolVal = (Boolean) TSUtils.extractValueFromModel(
			logicModel,
			dataModel,
			JuModelConstants.TAXSTEMENT_TABLE_STATUS,
			srcRow);

		boolean transferred = boolVal != null && boolVal;
		return transferred;
	}

	/**
	 * Read the Steuerjahr from the model
	 */
	private long getSteuerjahrFromModel(LogicModelItem.@NonNull ProtectedMap protectedData) {
		// The (long) cast unboxes a Long; a value stored as another Number type would throw
		// ClassCastException.
		ModelItemDTO steuerJahrModelItem = protectedData
				.get("Stammdaten.Declaration.PeriodeTaxation");
		if (null != steuerJahrModelItem && null != steuerJahrModelItem.getValue()) {
			return (long) steuerJahrModelItem.getValue();
		} else {
			throw new ExtractionException(ErrorCode.INTERNAL_ERROR, null);
		}
	}

	/**
	 * Builds the header change set for one statement row from the Steuerauszug getters, plus the
	 * file name and both files as FileData items sized by their byte length.
	 */
	private TaxStatementModelMap getTaxStatementItems(
			@NonNull DMK rowDmk
	) {

		TaxStatementModelMap newTaxModelItems = new TaxStatementModelMap(rowDmk);

		newTaxModelItems.add("Id", steuerauszug.getId());
		newTaxModelItems.add("CreationDate", steuerauszug.getCreationDate());
		newTaxModelItems.add("TaxPeriod", steuerauszug.getTaxPeriod());
		newTaxModelItems.add("PeriodFrom", steuerauszug.getPeriodFrom());
		newTaxModelItems.add("PeriodTo", steuerauszug.getPeriodTo());
		newTaxModelItems.add("Country", steuerauszug.getCountry());
		// Canton goes through castString, so a null canton stays null and any other value is
		// stored as text.
		newTaxModelItems.add("Canton", TSUtils.castString(steuerauszug.getCanton()));
		newTaxModelItems.add("TotalTaxValue", steuerauszug.getTotalTaxValue());
		newTaxModelItems.add("TotalGrossRevenueA", steuerauszug.getTotalGrossRevenueA());
		newTaxModelItems.add("TotalGrossRevenueACanton", steuerauszug.getTotalGrossRevenueACanton());
		newTaxModelItems.add("TotalGrossRevenueB", steuerauszug.getTotalGrossRevenueB());
		newTaxModelItems.add("TotalGrossRevenueBCanton", steuerauszug.getTotalGrossRevenueBCanton());
		newTaxModelItems.add("TotalWithHoldingTaxClaim", steuerauszug.getTotalWithHoldingTaxClaim());
		newTaxModelItems.add("Lei", steuerauszug.getLei());
		newTaxModelItems.add("OrganisationName", steuerauszug.getOrganisationName());
		newTaxModelItems.add("FirstClientNumber", getFirstClientNumber(steuerauszug.getClients()));
		newTaxModelItems.add("Uid", steuerauszug.getUid());

		newTaxModelItems.add("TaxStatementFileName", fileName);
		newTaxModelItems.add("ESteuerauszugXml", new FileData("taxStatementXml", fileName, xmlBytes.length, "text/xml", xmlBytes));
		newTaxModelItems.add("TaxStatementPdf",  new FileData("taxStatementPdf", fileName, pdfBytes.length, "application/pdf", pdfBytes));

		return newTaxModelItems;
	}

	/**
	 * Returns the number of the first client in the list, or an empty string when the list is null
	 * or empty or that client has no number.
	 */
	private @NonNull String getFirstClientNumber(@Nullable List<Client> clients) {
		if (clients == null || clients.isEmpty()) {
			return "";
		}

		String clientNumber = clients.get(0).getClientNumber();
		return clientNumber != null
			? clientNumber
			: "";
	}
}
