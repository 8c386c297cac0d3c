/*
 * Copies the liability accounts ("Schulden") of an electronic tax statement into a temporary model
 * and later moves them into the debt tables. writeLiabilityaccountsTemporaryModel writes one row
 * per account, a HasLiabiltyAccounts flag on the tax-statement row and a totals block.
 * transferLiabilityAccountsrealModel reads the temporary rows from dataModel and turns each one
 * into a SchuldenDTO. writeHypothequeRealModel then writes the DTO into the mortgage table or the
 * other-debts table, depending on the creditor name. Every write goes as a change map through the
 * shared updater.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.LiabilityAccount;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Schulden;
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
import ch.fendenix.tax.ju.transfer.dto.SchuldenDTO;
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
public class LiabilityAccounts {
	/**
	 * The temporary rows live under taxStatementRow.LiabilityAccounts.LiabilityAccountsTable,
	 * built from these two suffixes.
	 */
	public static final String LIABILITY_ACCOUNTS_TABLE_DMK_SUFFIX = "LiabilityAccountsTable";
	public static final String LIABILITY_ACCOUNTS_DMK_SUFFIX = "LiabilityAccounts";

	private final @NonNull Map<String, LogicModelItem> logicModel;
	private final Map<String, ModelItemDTO> dataModel;
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;

	public LiabilityAccounts(
		@NonNull final Map<String, LogicModelItem> logicModel,
		final Map<String, ModelItemDTO> dataModel,
		@NonNull final Consumer<Map<String, ModelItemDTO>> updater) {

		this.logicModel = logicModel;
		this.dataModel = dataModel;
		this.updater = updater;
	}

	public void writeLiabilityaccountsTemporaryModel(
		@NonNull final Steuerauszug steuerauszug,
		final LogicModelItem.ProtectedMap protectedData,
		@NonNull final DMK taxStatementRow) {

		final Schulden schulden = steuerauszug.getSchulden();

		// The LiabilityAccounts key is built even without accounts, because the totals below are
		// always written.
		final DMK schuldenDmk = taxStatementRow.append(LIABILITY_ACCOUNTS_DMK_SUFFIX);
		final boolean hasLiabilityAccounts = schulden != null && schulden.getLiabilityAccounts() != null;
		if (hasLiabilityAccounts) {

			final DMK liabilityAccountsTableDmk = schuldenDmk.append(LIABILITY_ACCOUNTS_TABLE_DMK_SUFFIX);
			final LogicModelItem.TableItem liabilityAccountsTable =
				(LogicModelItem.TableItem) this.logicModel.get(JuModelConstants.TAX_STATEMENTS_LIABILITY_ACCOUNTS.toExternalForm());

			schulden.getLiabilityAccounts().forEach(liabilityAccount -> {
				// The next free index is fetched inside the loop, so each account gets its own row
				// in order.
				final int liabilityAccountIdx = EngineUtil.getNextTableItemIndex(
					protectedData,
					liabilityAccountsTable,
					liabilityAccountsTableDmk.toExternalForm());
				final DMK liabilityAccountRow = liabilityAccountsTableDmk.toTableRow(liabilityAccountIdx);

				this.updater.accept(mapLiabilityAccountsTemporaryModel(liabilityAccountRow, liabilityAccount).getChanges());
			});
		}

		// The flag is written on the tax-statement row itself, not below LiabilityAccounts. It is
		// false when schulden or its account list is null.
		this.updater.accept(new TaxStatementModelMap(taxStatementRow)
			.add("HasLiabiltyAccounts", hasLiabilityAccounts)
			.getChanges());

		// Written even when schulden is null; TSUtils.extract then gets a null source for both
		// totals.
		this.updater.accept(mapLiabilityAccountsTotal(schuldenDmk, schulden).getChanges());
	}

	/**
	 * Copies each account field one to one; the map keys are the temporary table's column names,
	 * for example BankAccountNr for the bank account number.
	 */
	private TaxStatementModelMap mapLiabilityAccountsTemporaryModel(
		@NonNull final DMK liabilityAccountRow,
		final LiabilityAccount liabilityAccount) {

		final TaxStatementModelMap newLiabilityAccountItems = new TaxStatementModelMap(liabilityAccountRow);

		newLiabilityAccountItems.add("Iban", liabilityAccount.getIban());
		newLiabilityAccountItems.add("BankAccountNr", liabilityAccount.getBankAccountNumber());
		newLiabilityAccountItems.add("BankAccountName", liabilityAccount.getBankAccountName());
		newLiabilityAccountItems.add("BankAccountCountry", liabilityAccount.getBankAccountCountry());
		newLiabilityAccountItems.add("BankAccountCurrency", liabilityAccount.getBankAccountCurrency());
		newLiabilityAccountItems.add("OpeningDate", liabilityAccount.getOpeningDate());
		newLiabilityAccountItems.add("ClosingDate", liabilityAccount.getClosingDate());
		newLiabilityAccountItems.add("TotalTaxValue", liabilityAccount.getTotalTaxValue());
		newLiabilityAccountItems.add("TotalGrossRevenueB", liabilityAccount.getTotalGrossRevenueB());
		newLiabilityAccountItems.add("ReferenceDate", liabilityAccount.getReferenceDate());
		newLiabilityAccountItems.add("Name", liabilityAccount.getName());
		newLiabilityAccountItems.add("BalanceCurrency", liabilityAccount.getBalanceCurrency());
		newLiabilityAccountItems.add("Balance", liabilityAccount.getBalance());
		newLiabilityAccountItems.add("ExchangeRate", liabilityAccount.getExchangeRate());
		newLiabilityAccountItems.add("Value", liabilityAccount.getValue());

		return newLiabilityAccountItems;
	}

	private TaxStatementModelMap mapLiabilityAccountsTotal(
		@NonNull final DMK schuldenDmk,
		@Nullable final Schulden schulden) {

		final TaxStatementModelMap newSchuldenItems = new TaxStatementModelMap(schuldenDmk);

		newSchuldenItems.add("TotalTaxValue", TSUtils.extract(schulden, Schulden::getTotalTaxValue));
		newSchuldenItems.add("TotalGrossRevenueB", TSUtils.extract(schulden, Schulden::getTotalGrossRevenueB));

		return newSchuldenItems;
	}

	public List<Result<TransferMessage, Optional<TransferMessage>>> transferLiabilityAccountsrealModel(final DMK srcRow) {

		log.info("EREF---> beginning import DEBTS");

		final DMK kontenTable = srcRow.merge(JuModelConstants.TEMP_MODEL_LIABILITYACCOUNTS_TABLE);

		// With no temporary rows the set is empty and an empty list is returned.
		final Set<DMK> tmpMpdeelLiabilityAccountRows =
			kontenTable.findRowDMKs(dataModel).orElse(Collections.emptySet());

		log.info("EREF---> DEBTS to be imported: " + tmpMpdeelLiabilityAccountRows.size());
		// One Result per row, in the set's iteration order.
		final List<Result<TransferMessage, Optional<TransferMessage>>> result = tmpMpdeelLiabilityAccountRows.stream()
			.map(this::transferLiabilityAccount)
			.collect(Collectors.toList());

		return result;
	}

	public @NonNull Result<TransferMessage, Optional<TransferMessage>> transferLiabilityAccount(
		@NonNull final DMK tmpModelLiabilityAccountRow) {

		Objects.requireNonNull(tmpModelLiabilityAccountRow);

		// No duplicate lookup is done for debts: an empty pair is passed in place of a found row.
		return TSUtils.handleTransferIfNeeded(
			dataModel,
			Pair.of(null, null),
			tmpModelLiabilityAccountRow,
			Category.SCHULDEN,
			this::buildSchuldenDTO,
			this::writeHypothequeRealModel);
	}

	/**
	 * The keys below are absolute temporary-model paths, resolved against the given row by
	 * extractValueFromModel.
	 */
	private @NonNull Result<TransferMessage, SchuldenDTO> buildSchuldenDTO(@NonNull final DMK tmpModelLiabilityAccountRow) {

		final LMK ESTEUERAUSZUG_TAXSTATEMENT_ID =
			LMK.parse("TaxStatement.TaxStatementTable.Id");

		final LMK ESTEUERAUSZUG_SCHULDEN_NAME =
			LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable.BankAccountName");

		final LMK ESTEUERAUSZUG_SCHULDEN_KONTONR =
			LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable.Iban");

		final LMK ESTEUERAUSZUG_SCHULDEN_BETRAG =
			LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable.TotalTaxValue");

		final LMK ESTEUERAUSZUG_SCHULDEN_ZINSEN =
			LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable.TotalGrossRevenueB");

		// The interest-rate value is read from the ExchangeRate column of the temporary table.
		final LMK ESTEUERAUSZUG_SCHULDEN_ZINSFUSS =
			LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable.ExchangeRate");

		// Arguments in order: statement Id, Iban, BankAccountName, TotalTaxValue,
		// TotalGrossRevenueB and ExchangeRate. A non-String value in a String column makes its
		// cast throw. The Result is always ok.
		return Result.ok(new SchuldenDTO(
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_TAXSTATEMENT_ID,
					tmpModelLiabilityAccountRow),
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_SCHULDEN_KONTONR,
					tmpModelLiabilityAccountRow),
			(String) TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_SCHULDEN_NAME,
					tmpModelLiabilityAccountRow),
			TSUtils.asDouble(TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_SCHULDEN_BETRAG,
					tmpModelLiabilityAccountRow)),
			TSUtils.asDouble(TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_SCHULDEN_ZINSEN,
					tmpModelLiabilityAccountRow)),
			TSUtils.asDouble(TSUtils
				.extractValueFromModel(
					logicModel,
					dataModel,
					ESTEUERAUSZUG_SCHULDEN_ZINSFUSS,
					tmpModelLiabilityAccountRow))
		));
	}

	private void writeHypothequeRealModel(
		@NonNull final SchuldenDTO liabilityAccountDTO,
		final DMK tmpModelLiabilityAccountRow) {

		Objects.requireNonNull(liabilityAccountDTO);
		// String.valueOf turns a null name into "null", so a nameless debt goes to the other-debts
		// branch and does not throw.
		final String liabilityAccountDescription =
			String.valueOf(liabilityAccountDTO.getBezeichnung()).toLowerCase();
		DMK newLiabilityAccountRow;

		// The test is a case-insensitive substring match: "Hypothek Zürich" becomes "hypothek
		// zürich", which contains "hypo" and so goes to the mortgage table; "Kredit" goes to other
		// debts.
		if (liabilityAccountDescription.contains("hypo")) {
			// The matching top-level checkbox is set before the row is created, once for each
			// transferred debt.
			TSUtils.enableToplevelCheckbox(logicModel, dataModel, updater, JuModelConstants.REAL_MODEL_DETTES_HYPOTECAIRE_CHECKBOX);
			// The temporary row is passed as the existing row, which createNewRowIfNotExisting
			// receives alongside the target table.
			newLiabilityAccountRow = TSUtils.createNewRowIfNotExisting(logicModel, dataModel, JuModelConstants.REAL_MODEL_DETTES_HYPOTECAIRE_TABLE, tmpModelLiabilityAccountRow);
		} else {
			TSUtils.enableToplevelCheckbox(logicModel, dataModel, updater, JuModelConstants.REAL_MODEL_DETTES_AUTRES_CHECKBOX);
			newLiabilityAccountRow = TSUtils.createNewRowIfNotExisting(logicModel, dataModel, JuModelConstants.REAL_MODEL_DETTES_AUTRES_TABLE, tmpModelLiabilityAccountRow);
		}

		// The DTO's name becomes the creditor (Glaeubiger) and its account number, taken from the
		// Iban, becomes Kontonummer.
		final TaxStatementModelMap schuldenItems = new TaxStatementModelMap(newLiabilityAccountRow);

		schuldenItems.add("ESteuerauszugId", liabilityAccountDTO.getEStaId());
		schuldenItems.add("Glaeubiger", liabilityAccountDTO.getBezeichnung());
		schuldenItems.add("Kontonummer", liabilityAccountDTO.getKontoNR());
		// Betrag is the TotalTaxValue and Zins the TotalGrossRevenueB read from the temporary row.
		schuldenItems.add("Betrag", liabilityAccountDTO.getSchuldbetrag());
		schuldenItems.add("Zins", liabilityAccountDTO.getZinsen());

		// All five fields are sent to the updater as one batch.
		this.updater.accept(schuldenItems.getChanges());
	}
}
