/*
 * Copies the expenses ("Spesen") of an electronic tax statement into a temporary model and later
 * moves them into the securities deductions table. writeExpensesTemporaryModel writes one table
 * row per expense below the tax-statement row, plus a totals block. transferExpenses finds those
 * rows in dataModel and turns each one into a SpesenDTO. TSUtils.handleTransferIfNeeded then
 * writes the DTO into an existing or new target row. All writes are sent as change maps to the
 * shared updater, and all reads go through logicModel and dataModel.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Expense;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Spesen;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.util.Result;
import ch.fendenix.tax.ju.JuModelConstants;
import ch.fendenix.tax.ju.transfer.Category;
import ch.fendenix.tax.ju.transfer.TransferMessage;
import ch.fendenix.tax.ju.transfer.dto.SpesenDTO;
import ch.fendenix.tax.ju.utils.TaxStatementModelMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.tuple.Pair;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

@Slf4j
public class Expenses {

	private final @NonNull Map<String, LogicModelItem> logicModel;

	private final Map<String, ModelItemDTO> dataModel;

	/**
	 * Receives every batch of changes this class makes; no method here writes to dataModel
	 * directly.
	 */
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;

	public Expenses(
		@NonNull final Map<String, LogicModelItem> logicModel,
		final Map<String, ModelItemDTO> dataModel,
		@NonNull final Consumer<Map<String, ModelItemDTO>> updater) {

		this.logicModel = logicModel;
		this.dataModel = dataModel;
		this.updater = updater;
	}

	public void writeExpensesTemporaryModel(
		@NonNull final Steuerauszug steuerauszug,
		final LogicModelItem.ProtectedMap protectedData,
		@NonNull final DMK taxStatementRow) {

		final Spesen spesen = steuerauszug.getSpesen();

		// The Spesen key is built even when there are no expenses, because the totals at the end
		// are written in every case.
		final DMK spesenDmk = taxStatementRow.append("Spesen");
		final boolean hasSpesen = spesen != null && spesen.getExpenses() != null;
		if (hasSpesen) {

			final DMK expensesTableDmk = spesenDmk.append("Expenses");
			final LogicModelItem.TableItem expensesTable =
				(LogicModelItem.TableItem) this.logicModel.get(JuModelConstants.TAX_STATEMENTS_EXPENSES.toExternalForm());

			spesen.getExpenses().forEach(expense -> {
				// protectedData and the table definition are passed so each expense gets the next
				// free row index under Spesen.Expenses; the index is fetched inside the loop, once
				// per expense.
				final int expenseIdx = EngineUtil.getNextTableItemIndex(
					protectedData,
					expensesTable,
					expensesTableDmk.toExternalForm());
				final DMK expenseRow = expensesTableDmk.toTableRow(expenseIdx);

				// Each expense row is sent as its own change batch, in the order getExpenses
				// returns them.
				this.updater.accept(getExpenseItems(expenseRow, expense).getChanges());
			});
		}
		// Runs even when spesen is null, in which case TSUtils.extract gets a null source for each
		// of the three totals.
		this.updater.accept(getSpesenItems(spesenDmk, spesen).getChanges());
	}

	public List<Result<TransferMessage, Optional<TransferMessage>>> transferExpenses(final DMK srcRow) {

		log.info("EREF---> beginning import Expenses");

		final DMK aktienTable = srcRow.merge(JuModelConstants.TAXSTATEMENT_TABLE_EXPENSES);

		// With no rows in the temporary table the set is empty, so nothing is enabled and an empty
		// list is returned.
		final Set<DMK> rowDmks = aktienTable.findRowDMKs(dataModel).orElse(Collections.emptySet());
		log.info("EREF---> Expenses to be imported: " + rowDmks.size());

		// The deductions checkbox is set once, and only when at least one expense row is about to
		// be transferred.
		if (rowDmks.size()  > 0){
			TSUtils.enableToplevelCheckbox(
				logicModel,
				dataModel,
				updater,
				LMK.parse("Wertschriften.Selektion.CheckAbzuege"));
		}

		// One Result per source row; the order follows the set's iteration order, not the table
		// index.
		final List<Result<TransferMessage, Optional<TransferMessage>>> result = rowDmks.stream()
			.map(this::transferExpense)
			.collect(Collectors.toList());

		return result;
	}

	private @NonNull Result<TransferMessage, Optional<TransferMessage>> transferExpense(@NonNull final DMK srcRow) {

		Objects.requireNonNull(srcRow);

		final LMK givenIdentifier =
			JuModelConstants.TAX_STATEMENTS_EXPENSES.append("ValorenNr").toLMK();

		// The valor number is the expense name with all whitespace removed, as stored in writeExpensesToStek.
		final String expenseName =
			TSUtils.asString(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				JuModelConstants.TAXSTATEMENT_TABLE_EXPENSES.append("Name"),
				srcRow));
		final String valorNumber = expenseName == null ? null : expenseName.replaceAll("\\s+", "");

		// Looks for a target row whose ValorenNr equals the stripped name; a match is passed on so
		// the writer can reuse that row.
		final Pair<DMK, String> duplicateEntry = TSUtils.getDuplicateEntry(
			logicModel,
			dataModel,
			JuModelConstants.TAX_STATEMENTS_EXPENSES,
			givenIdentifier,
			valorNumber);

		// buildExpensesDTO reads the source row, and writeExpensesToStek stores the DTO, possibly
		// into the duplicate row found above.
		return TSUtils.handleTransferIfNeeded(
			this.dataModel,
			duplicateEntry,
			srcRow,
			Category.WERTSCHRIFTEN,
			this::buildExpensesDTO,
			this::writeExpensesToStek);
	}



	private @NonNull Result<TransferMessage, SpesenDTO> buildExpensesDTO(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);

		LMK spesenTableLmk =
			LMK.parse("TaxStatement.TaxStatementTable.Spesen.Expenses");

		// The column keys below are appended to this merged key and turned back into LMKs, then
		// resolved against srcRow.
		final DMK spesenTableDmk =
			srcRow.merge(spesenTableLmk);

		// The statement Id is required: a missing value makes requireNonNull throw, and a
		// non-String value makes the cast fail.
		String eStAId =
			Objects.requireNonNull((String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					JuModelConstants.TAXSTATEMENT_TABLE_ID,
					srcRow));

		// The second constructor argument is a fixed 0D. The rest are read from the
		// ExpensesDeductible, Expenses, Iban, Name, Amount, UebrigeExpenses and DepotNumber
		// columns.
		SpesenDTO spesen = new SpesenDTO(
			eStAId,
			0D,
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				spesenTableDmk.append("ExpensesDeductible").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				spesenTableDmk.append("Expenses").toLMK(),
				srcRow)),
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					spesenTableDmk.append("Iban").toLMK(),
					srcRow),
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					spesenTableDmk.append("Name").toLMK(),
					srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				spesenTableDmk.append("Amount").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				spesenTableDmk.append("UebrigeExpenses").toLMK(),
				srcRow)),
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					spesenTableDmk.append("DepotNumber").toLMK(),
					srcRow));

		// Always ok; a failed read surfaces as an exception, not as an error Result.
		return Result.ok(spesen);
	}

	private void writeExpensesToStek(
		@NonNull final SpesenDTO spesen,
		@Nullable final DMK existingRow) {

		Objects.requireNonNull(spesen);

		// Reuses existingRow when a duplicate was found, otherwise adds a new row to the
		// securities deductions table.
		final DMK spesenRow = TSUtils.createNewRowIfNotExisting(logicModel, dataModel, JuModelConstants.WERTSCHRIFTEN_ABZUEGE, existingRow);
		final TaxStatementModelMap spesenItems = new TaxStatementModelMap(spesenRow);

		spesenItems.add("Name", spesen.getName());
		spesenItems.add("Iban", spesen.getIban());
		// Amount takes the DTO's expenses value, which buildExpensesDTO read from the Expenses
		// column.
		spesenItems.add("Amount", spesen.getExpenses());
		spesenItems.add("ESteuerauszugId", spesen.geteStAId());
		// The name with all whitespace removed is stored as ValorenNr, for example "Depot Fee 1"
		// gives "DepotFee1". A null name stores a null ValorenNr.
		spesenItems.add("ValorenNr", spesen.getName() == null ? null : spesen.getName().replaceAll("\\s+", ""));

		// All five fields go to the updater as one batch.
		this.updater.accept(spesenItems.getChanges());
	}

	/**
	 * Copies each expense field one to one onto the given row; the map's keys are the temporary
	 * table's column names.
	 */
	private TaxStatementModelMap getExpenseItems(final DMK expenseRow, final Expense expense) {

		final TaxStatementModelMap newExpenseItems = new TaxStatementModelMap(expenseRow);

		newExpenseItems.add("ReferenceDate", expense.getReferenceDate());
		newExpenseItems.add("Name", expense.getName());
		newExpenseItems.add("Iban", expense.getIban());
		newExpenseItems.add("BankAccountNumber", expense.getBankAccountNumber());
		newExpenseItems.add("DepotNumber", expense.getDepotNumber());
		newExpenseItems.add("AmountCurrency", expense.getAmountCurrency());
		newExpenseItems.add("Amount", expense.getAmount());
		newExpenseItems.add("ExchangeRate", expense.getExchangeRate());
		newExpenseItems.add("Expenses", expense.getExpenses());
		newExpenseItems.add("ExpensesDeductible", expense.getExpensesDeductible());
		newExpenseItems.add("ExpensesDeducitbleCanton", expense.getExpensesDeductibleCanton());

		return newExpenseItems;
	}

	private TaxStatementModelMap getSpesenItems(
		@NonNull final DMK spesenDmk,
		@Nullable final Spesen spesen) {

		final TaxStatementModelMap newSpesenItems = new TaxStatementModelMap(spesenDmk);

		// Each total is taken through TSUtils.extract, so a null spesen is handled there rather
		// than here.
		newSpesenItems.add("TotalExpenses", TSUtils.extract(spesen, Spesen::getTotalExpenses));
		newSpesenItems.add("TotalExpensesDeductible", TSUtils.extract(spesen, Spesen::getTotalExpensesDeductible));
		newSpesenItems.add("TotalExpensesDeductibleCanton", TSUtils.extract(spesen, Spesen::getTotalExpensesDeductibleCanton));

		return newSpesenItems;
	}
}
