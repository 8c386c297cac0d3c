/*
 * Moves bank account data of an e-tax statement through the shared model in two stages. The write
 * stage copies each parsed account, and then the account totals, into rows of the tax statement's
 * bank account table, sending each batch of changes through the updater. The transfer stage later
 * reads those rows back from the data model and builds a KontenDTO per row, including the sum of
 * the expenses that carry the same IBAN. It then hands the DTO to TSUtils, which checks for a
 * duplicate by IBAN and decides whether to write the DTO into the Wertschriften accounts table.
 * Both stages read logicModel and dataModel and change data only through updater.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.BankAccount;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Konten;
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
import ch.fendenix.tax.ju.transfer.dto.KontenDTO;
import ch.fendenix.tax.ju.transfer.dto.SpesenDTO;
import ch.fendenix.tax.ju.utils.TaxStatementModelMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BankAccounts {
	private static final Logger LOG = LoggerFactory.getLogger(BankAccounts.class);
	/**
	 * Model definitions keyed by external form, used to look up table items and passed to every
	 * TSUtils read.
	 */
	private final @NonNull Map<String, LogicModelItem> logicModel;
	private final Map<String, ModelItemDTO> dataModel;
	/**
	 * Receives each batch of changes; every write in this class goes through it rather than into
	 * dataModel directly.
	 */
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;
	/**
	 * Tax year compared against the years of the opening and closing dates in writeKontoToStek.
	 */
	private long steuerJahr;

	public BankAccounts(
		@NonNull final Map<String, LogicModelItem> logicModel,
		final Map<String, ModelItemDTO> dataModel,
		@NonNull final Consumer<Map<String, ModelItemDTO>> updater,
		long steuerJahr) {
		this.logicModel = logicModel;
		this.dataModel = dataModel;
		this.updater = updater;
		this.steuerJahr = steuerJahr;
	}

	/**
	 * Returns one result per bank account row found under srcRow, in the iteration order of the
	 * row set; with no rows the list is empty.
	 */
	public List<Result<TransferMessage, Optional<TransferMessage>>> transferKonten(DMK srcRow) {
		LOG.info("EREF---> beginning import bank accounts");
		DMK kontenTable = srcRow.merge(JuModelConstants.TAXSTATEMENT_BANKACCOUNT_TABLE);
		// An absent Optional from findRowDMKs is treated as zero rows.
		Set<DMK> rowDmks = kontenTable.findRowDMKs(dataModel).orElse(Collections.emptySet());
		LOG.info("EREF---> bank account to be imported: " + rowDmks.size());
		List<Result<TransferMessage, Optional<TransferMessage>>> result = rowDmks.stream()
			.map(this::transferKonto)
			.collect(Collectors.toList());
		return result;
	}

	/**
	 * Each account row gets its index from protectedData via getNextTableItemIndex; the account
	 * rows are written first and the totals afterwards.
	 */
	public void writeBankaccountsTemporaryModel(@NonNull Steuerauszug steuerauszug, LogicModelItem.ProtectedMap protectedData, @NonNull DMK taxStatementRow) {
		Konten konten = steuerauszug.getKonten();
		DMK kontenDmk = taxStatementRow.append("BankAccount");
		// Rows are written only when both the Konten object and its account list are present;
		// otherwise only the totals step below runs.
		boolean hasKonten = konten != null && konten.getBankAccounts() != null;
		if (hasKonten) {
			DMK bankAccountsTableDmk = kontenDmk.append("BankAccountTable");
			LogicModelItem.TableItem bankAccountsTable = (LogicModelItem.TableItem) this.logicModel.get(JuModelConstants.TAX_STATEMENTS_BANK_ACCOUNTS.toExternalForm());
			konten.getBankAccounts().forEach(bankAccount -> {
				// The index is requested anew for each account, inside the loop, and is not
				// computed once for the whole list.
				int bankAccountIdx = EngineUtil.getNextTableItemIndex(protectedData, bankAccountsTable, bankAccountsTableDmk.toExternalForm());
				DMK bankAccountRow = bankAccountsTableDmk.toTableRow(bankAccountIdx);
				this.updater.accept(getBankAccountItems(bankAccountRow, bankAccount).getChanges());
			});
		}
		// Runs whether or not konten is null; getKontenItems takes a nullable Konten and reads
		// each total through TSUtils.extract.
		this.updater.accept(getKontenItems(kontenDmk, konten).getChanges());
	}

	private TaxStatementModelMap getKontenItems(@NonNull DMK kontenDmk, @Nullable Konten konten) {
		final TaxStatementModelMap newKontenItems = new TaxStatementModelMap(kontenDmk);
		newKontenItems.add("TotalTaxValue", TSUtils.extract(konten, Konten::getTotalTaxValue));
		newKontenItems.add("TotalGrossRevenueA", TSUtils.extract(konten, Konten::getTotalGrossRevenueA));
		newKontenItems.add("TotalGrossRevenueB", TSUtils.extract(konten, Konten::getTotalGrossRevenueB));
		newKontenItems.add("TotalWithHoldingTaxClaim", TSUtils.extract(konten, Konten::getTotalWithHoldingTaxClaim));
		return newKontenItems;
	}

	/**
	 * Copies the fields of one parsed account onto the row; the model keys match the getter names
	 * except BankAccountNr.
	 */
	private TaxStatementModelMap getBankAccountItems(DMK bankAccountRow, BankAccount bankAccount) {
		final TaxStatementModelMap newBankAccountItems = new TaxStatementModelMap(bankAccountRow);
		newBankAccountItems.add("Iban", bankAccount.getIban());
		newBankAccountItems.add("BankAccountNr", bankAccount.getBankAccountNumber());
		newBankAccountItems.add("BankAccountName", bankAccount.getBankAccountName());
		newBankAccountItems.add("BankAccountCountry", bankAccount.getBankAccountCountry());
		newBankAccountItems.add("BankAccountCurrency", bankAccount.getBankAccountCurrency());
		newBankAccountItems.add("OpeningDate", bankAccount.getOpeningDate());
		newBankAccountItems.add("ClosingDate", bankAccount.getClosingDate());
		newBankAccountItems.add("TotalTaxValue", bankAccount.getTotalTaxValue());
		newBankAccountItems.add("TotalGrossRevenueA", bankAccount.getTotalGrossRevenueA());
		newBankAccountItems.add("TotalGrossRevenueB", bankAccount.getTotalGrossRevenueB());
		newBankAccountItems.add("TotalWithHoldingTaxClaim", bankAccount.getTotalWithHoldingTaxClaim());
		newBankAccountItems.add("ReferenceDate", bankAccount.getReferenceDate());
		newBankAccountItems.add("Name", bankAccount.getName());
		newBankAccountItems.add("BalanceCurrency", bankAccount.getBalanceCurrency());
		newBankAccountItems.add("Balance", bankAccount.getBalance());
		newBankAccountItems.add("ExchangeRate", bankAccount.getExchangeRate());
		newBankAccountItems.add("Value", bankAccount.getValue());

		return newBankAccountItems;
	}


	/**
	 * Identifies an account by its IBAN. The source row's IBAN is searched among the Kontonummer
	 * values of the Wertschriften accounts table, and the resulting pair tells
	 * handleTransferIfNeeded which row, if any, already holds it.
	 */
	private @NonNull Result<TransferMessage, Optional<TransferMessage>> transferKonto(@NonNull final DMK srcRow) {
		Objects.requireNonNull(srcRow);

		// LMKs and their values used to identify entries
		final LMK givenIdentifier = JuModelConstants.WERTSCHRIFTEN_KONTI_DMK.append("Kontonummer").toLMK();

		final String iban = TSUtils.asString(TSUtils.extractValueFromModel(logicModel, dataModel,
			JuModelConstants.TAXSTATEMENT_BANKACCOUNT_TABLE.append("Iban"), srcRow));

		final Pair<DMK, String> duplicateEntry =
			TSUtils.getDuplicateEntry(logicModel, dataModel, JuModelConstants.WERTSCHRIFTEN_KONTI_DMK, givenIdentifier, iban);

		// The DTO builder and the writer are passed as callbacks; writeKontoToStek takes the
		// existing row as a nullable parameter.
		return TSUtils.handleTransferIfNeeded(dataModel, duplicateEntry, srcRow, Category.KONTEN, this::buildKontenDTO,
			this::writeKontoToStek);
	}

	private @NonNull Result<TransferMessage, KontenDTO> buildKontenDTO(@NonNull final DMK srcRow) {
		Objects.requireNonNull(srcRow);

		// Every field path below is this table path merged with srcRow.
		LMK kontenTableLmk = LMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable");
		DMK kontenTableDmk = srcRow.merge(kontenTableLmk);
		LMK ibanLmk = kontenTableDmk.append("Iban").toLMK();
		LMK waehrungLmk = kontenTableDmk.append("BankAccountCurrency").toLMK();
		LMK kursLmk = kontenTableDmk.append("ExchangeRate").toLMK();
		LMK eroeffnungLmk = kontenTableDmk.append("OpeningDate").toLMK();
		LMK aufloesungLmk = kontenTableDmk.append("ClosingDate").toLMK();
		LMK grossRevenueALmk = kontenTableDmk.append("TotalGrossRevenueA").toLMK();
		LMK grossRevenueBLmk = kontenTableDmk.append("TotalGrossRevenueB").toLMK();
		LMK balanceLmk = kontenTableDmk.append("Balance").toLMK();
		LMK valueLmk = kontenTableDmk.append("Value").toLMK();
		LMK organisationNameLmk = kontenTableDmk.append("OrganisationName").toLMK();
		LMK firstClientNumberLmk = kontenTableDmk.append("FirstClientNumber").toLMK();

		// The statement id is mandatory: requireNonNull throws a NullPointerException when it is
		// missing, so no DTO is built.
		final String eStAId = Objects.requireNonNull((String) TSUtils.extractValueFromModel(logicModel, dataModel, JuModelConstants.TAXSTATEMENT_TABLE_ID, srcRow));
		Double grossRevenueA = TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, grossRevenueALmk, srcRow));
		Double grossRevenueB = TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, grossRevenueBLmk, srcRow));
		// When hasGrossRevenueA accepts revenue A, the account is flagged as subject to
		// withholding tax and revenue A becomes the yield; otherwise revenue B is used. For
		// example, A = 120.0 and B = 5.0 give ertrag 120.0 if A is accepted, and 5.0 if it is not.
		boolean vstPflichtig = TSUtils.hasGrossRevenueA(grossRevenueA);
		Double ertrag = vstPflichtig ? grossRevenueA : grossRevenueB;

		// Expenses are read from a table under the outermost row of srcRow, not from the account
		// row, so they cover the whole statement and are filtered by IBAN later.
		List<SpesenDTO> spesenDTOs = getSpesen(Objects.requireNonNull(srcRow.findOutermostTableRowDMK()));
		// Passed as null to the constructor and set afterwards by setKostenKonto, because the
		// filter needs the IBAN that the finished DTO holds.
		Double kostenKonto = null;

		KontenDTO konto = new KontenDTO(eStAId,
			(String) TSUtils.extractValueFromModel(logicModel, dataModel, ibanLmk, srcRow),
			(String) TSUtils.extractValueFromModel(logicModel, dataModel, JuModelConstants.TAXSTATEMENT_TABLE_ORGANISATION_NAME, srcRow),
			(String) TSUtils.extractValueFromModel(logicModel, dataModel, waehrungLmk, srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, kursLmk, srcRow)),
			(Date) TSUtils.extractValueFromModel(logicModel, dataModel, eroeffnungLmk, srcRow),
			(Date) TSUtils.extractValueFromModel(logicModel, dataModel, aufloesungLmk, srcRow),
			vstPflichtig,
			ertrag,
			kostenKonto,
			TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, balanceLmk, srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, valueLmk, srcRow)),
			(String) TSUtils.extractValueFromModel(logicModel, dataModel,organisationNameLmk, srcRow),
			(String) TSUtils.extractValueFromModel(logicModel, dataModel, firstClientNumberLmk,srcRow ));

		konto.setKostenKonto(getKostenKonto(spesenDTOs, konto));

		return Result.ok(konto);
	}

	/**
	 * Enables the selection checkbox and resolves the target row before it checks any dates, so
	 * both steps happen even when the method returns early.
	 */
	private void writeKontoToStek(@NonNull final KontenDTO konto, @Nullable final DMK existingRow) {
		Objects.requireNonNull(konto);

		// Enable checkboxes for kontenSelektion
		TSUtils.enableToplevelCheckbox(logicModel, dataModel, updater, LMK.parse("Wertschriften.Selektion.CheckKonti"));

		// either create a new row or replace existing one
		DMK kontoRow = TSUtils.createNewRowIfNotExisting(logicModel, dataModel, JuModelConstants.WERTSCHRIFTEN_KONTI_DMK, existingRow);

		final TaxStatementModelMap kontoItems = new TaxStatementModelMap(kontoRow);
		// The closing date decides whether the account's items are written at all. With steuerJahr
		// 2023, a closing in 2022 returns without writing; a closing in 2023 stores the date; a
		// closing in 2024 stores null; no closing date stores null.
		if (konto.getDatumAufloesung() != null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(konto.getDatumAufloesung());
			int yearAufloesung = cal.get(Calendar.YEAR);
			if(yearAufloesung < steuerJahr) {
				return;
			}
			kontoItems.add("DatumAufloesung", yearAufloesung == steuerJahr ? konto.getDatumAufloesung() : null);
		}else {
			kontoItems.add("DatumAufloesung", null);
		}
		if (konto.getDatumEroeffnung() != null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(konto.getDatumEroeffnung());
			int yearEroeffnung = cal.get(Calendar.YEAR);
			// The opening date is kept only when its year equals steuerJahr, for example opened in
			// 2023 with steuerJahr 2023; any other year, or no date, stores null.
			if(yearEroeffnung == steuerJahr) {
				kontoItems.add("DatumEroeffnung", konto.getDatumEroeffnung());
			}else {
				kontoItems.add("DatumEroeffnung", null);
			}
		}else {
			kontoItems.add("DatumEroeffnung", null);
		}
		kontoItems.add("ESteuerauszugId", konto.getEStAId());
		kontoItems.add("Kontonummer", konto.getIban());
		kontoItems.add("Bankname", konto.getBank());
		kontoItems.add("Herkunft", konto.getHerkunft());
		// The currency is mapped to a numeric code, and an unmapped currency falls back to the
		// code for other currencies. With no currency no Waehrung item is added, while
		// Waehrungskurs is added in every case.
		if (konto.getWaehrung() != null) {
			Long waehrungsCode = TSUtils.getCurrencyCode(konto.getWaehrung());
			if(waehrungsCode == null) {
				waehrungsCode = TSUtils.getCurrencyOther();
			}
			kontoItems.add("Waehrung", waehrungsCode);
		}		kontoItems.add("Waehrungskurs", konto.getWaehrungskurs());
		updater.accept(kontoItems.getChanges());

		// The totals go out as a second batch of changes on the same row, after the account items.
		final TaxStatementModelMap kontoTotalen = new TaxStatementModelMap(kontoRow);
		kontoTotalen.add("VSTPflichtig", konto.getVstPflichtig());
		// The foreign-currency yield is always cleared; the yield is written to TotalErtrag
		// instead.
		kontoTotalen.add("TotalErtragFW", null);
		// Amounts are converted from Double to Long through TSUtils.asLong.
		kontoTotalen.add("TotalErtrag", TSUtils.asLong(konto.getErtrag()));
		kontoTotalen.add("TotalSteuerwertFW", TSUtils.asLong(konto.getSteuerwertFW()));
		kontoTotalen.add("TotalSteuerwert", TSUtils.asLong(konto.getSteuerwertCHF()));
		kontoTotalen.add("KostenKonto", TSUtils.asLong(konto.getKostenKonto()));

		updater.accept(kontoTotalen.getChanges());
	}

	/**
	 * Adds up the expenses whose IBAN equals the account's IBAN and skips entries with no amount;
	 * Objects.equals also pairs a null IBAN with a null IBAN. For example, entries (X, 10.5), (X,
	 * null) and (Y, 3.0) for account X give 10.5, and no match gives 0.0.
	 */
	private Double getKostenKonto(List<SpesenDTO> spesenDTOs, KontenDTO konto) {
		return spesenDTOs.stream()
			.filter(spese -> Objects.equals(spese.getIban(), konto.getIban()))
			.filter(spese -> spese.getExpenses() != null)
			.mapToDouble(SpesenDTO::getExpenses)
			.sum();
	}

	/**
	 * Builds one SpesenDTO per row of the expenses table under srcRow. Only the expense amount and
	 * the IBAN are read, and the first two constructor values are always null. When no rows are
	 * found the list is empty.
	 */
	private List<SpesenDTO> getSpesen(@NonNull DMK srcRow) {
		Objects.requireNonNull(srcRow);
		List<SpesenDTO> spesenDTOs = new ArrayList<>();
		final LMK spesenTableLMK = LMK.parse("TaxStatement.TaxStatementTable.Spesen.Expenses");
		final DMK spesenTableDMK = srcRow.merge(spesenTableLMK);

		final LMK expensesDMK = spesenTableDMK.append("Expenses").toLMK();
		final LMK ibanDMK = spesenTableDMK.append("Iban").toLMK();

		final var spesenRowDMKs = spesenTableDMK.findRowDMKs(dataModel).orElse(Collections.emptySet());
		for (final DMK rowDmk : spesenRowDMKs) {
			Double gebuehrenWertschriften = null;
			Double expensesDecuctible = null;

			spesenDTOs.add(new SpesenDTO(
				gebuehrenWertschriften,
				expensesDecuctible,
				TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, expensesDMK, rowDmk)),
				(String) TSUtils.extractValueFromModel(logicModel, dataModel, ibanDMK, rowDmk)));
		}
		return spesenDTOs;
	}

}
