/*
 * Copies the securities of an electronic tax statement into a temporary table of the tax model,
 * then moves each row into the Aktien, Obligationen, Diverse or DA-1/R-US tables. The first phase,
 * writeSecuritiesTemporaryModel, builds one row per security under a Wertschriften node, plus a
 * block of totals. The second phase, transferSecurities, reads those rows back from dataModel,
 * picks a target from the security type, builds a DTO and writes it. Both phases share logicModel,
 * dataModel and updater, and every change set they build goes out through updater as a map of
 * items. The transfer reads dataModel, so it sees first-phase rows only once those changes are in
 * that map.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Payment;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.PurchaseDisposition;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Security;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Stock;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.TaxValue;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Wertschriften;
import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.util.Result;
import ch.fendenix.tax.ju.JuModelConstants;
import ch.fendenix.tax.ju.transfer.Category;
import ch.fendenix.tax.ju.transfer.TransferMessage;
import ch.fendenix.tax.ju.transfer.dto.AktienDTO;
import ch.fendenix.tax.ju.transfer.dto.DiverseDTO;
import ch.fendenix.tax.ju.transfer.dto.ObligationenDTO;
import ch.fendenix.tax.ju.utils.TaxStatementModelMap;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

public class Securities {

	private static final Logger LOG = LoggerFactory.getLogger(Securities.class);
	/**
	 * Default passed to every divisionOrDefault call below that needs a Double fallback of zero.
	 */
	private static final Double ZEROD = 0d;

	/**
	 * Logic model keyed by external-form paths. It is looked up with TAX_STATEMENTS_SECURITIES to
	 * find the securities table, and passed to every TSUtils read and row-creation call.
	 */
	private final @NonNull Map<String, LogicModelItem> logicModel;
	/**
	 * Data model read when finding source rows and extracting values. It is also given to the
	 * TSUtils helpers that check duplicates and create rows.
	 */
	private final Map<String, ModelItemDTO> dataModel;
	/**
	 * Receives each change map built here. Nothing in this class puts items into the maps itself;
	 * writes happen only by handing getChanges() results to this consumer.
	 */
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;

	/**
	 * Keeps the three references as given. The maps are shared with the caller, not copied.
	 */
	public Securities(
		@NonNull Map<String, LogicModelItem> logicModel,
		Map<String, ModelItemDTO> dataModel,
		@NonNull Consumer<Map<String, ModelItemDTO>> updater) {
		this.logicModel = logicModel;
		this.dataModel = dataModel;
		this.updater = updater;
	}

	/**
	 * Appends a Wertschriften node to the statement row. When the statement has a securities list,
	 * it adds one table row per security, then always writes the totals block. Each security row
	 * is sent to updater on its own, before the totals.
	 */
	public void writeSecuritiesTemporaryModel(
		@NonNull Steuerauszug steuerauszug,
		LogicModelItem.ProtectedMap protectedData,
		@NonNull DMK taxStatementRow) {

		Wertschriften wertschriften = steuerauszug.getWertschriften();

		DMK wertschriftenDmk = taxStatementRow.append("Wertschriften");

		// A missing Wertschriften object and a missing securities list are both treated as having
		// no securities. Only the totals step below still runs.
		boolean hasWertschriften = wertschriften != null && wertschriften.getSecurities() != null;
		if (hasWertschriften) {

			DMK securitiesTableDmk = wertschriftenDmk.append("Securities");
			// The cast assumes the logic model stores a TableItem under this key. Any other item
			// type makes it throw ClassCastException.
			LogicModelItem.TableItem securitiesTable = (LogicModelItem.TableItem) logicModel.get(JuModelConstants.TAX_STATEMENTS_SECURITIES.toExternalForm());

			wertschriften.getSecurities().forEach(security -> {
				// The index is fetched inside the loop, once per security, so each security asks
				// EngineUtil for the next free row instead of sharing one computed index.
				int securityIdx =
						EngineUtil.getNextTableItemIndex(protectedData, securitiesTable, securitiesTableDmk.toExternalForm());

				DMK securityRow = securitiesTableDmk.toTableRow(securityIdx);
				updater.accept(getSecurityItems(securityRow, security).getChanges());
			});
		}

		// Runs even when wertschriften is null. getWertschriftenItems then returns a map with
		// nothing added, so the updater is still called once.
		updater.accept(getWertschriftenItems(wertschriftenDmk, wertschriften).getChanges());

	}

	/**
	 * Finds every row under the securities table of srcRow and transfers each one. It returns one
	 * Result per row.
	 */
	public List<Result<TransferMessage, Optional<TransferMessage>>> transferSecurities(DMK srcRow) {
		LOG.info("EREF---> beginning import Securities");

		DMK aktienTable = srcRow.merge(JuModelConstants.TAXSTATEMENT_TABLE_SECURITY);

		// A table with no rows gives an empty set, so the method logs zero and returns an empty
		// list.
		Set<DMK> rowDmks = aktienTable.findRowDMKs(dataModel).orElse(Collections.emptySet());

		LOG.info("EREF---> Securities to be imported: " + rowDmks.size());

		// The rows come from a Set, so the results follow that set's iteration order, not table
		// index order.
		List<Result<TransferMessage, Optional<TransferMessage>>> result =
				rowDmks
					.stream()
					.map(this::transferSecurity)
					.collect(Collectors.toList());

		return result;
	}

	/**
	 * Flattens one Security into named items under securityRow. It copies direct fields, then the
	 * optional tax value, then figures derived from the payment and stock lists.
	 */
	private TaxStatementModelMap getSecurityItems(
		@NonNull DMK securityRow,
		@NonNull Security security) {

		TaxStatementModelMap newSecurityItems = new TaxStatementModelMap(securityRow);

		newSecurityItems.add("DepotNr", security.getDepotNumber());
		newSecurityItems.add("PositionId", TSUtils.castInt(security.getPositionId()));
		newSecurityItems.add("ValorNumber", security.getValorNumber());
		newSecurityItems.add("Isin", security.getIsin());
		newSecurityItems.add("Country", security.getCountry());
		newSecurityItems.add("City", security.getCity());
		newSecurityItems.add("Currency", security.getCurrency());
		newSecurityItems.add("QuotationType", TSUtils.castString(security.getQuotationType()));
		newSecurityItems.add("NominalValue", security.getNominalValue());
		newSecurityItems.add("SecurityCategory", TSUtils.castString(security.getSecurityCategory()));
		newSecurityItems.add("SecurityType", TSUtils.castString(security.getSecurityType()));
		newSecurityItems.add("SecurityName", security.getSecurityName());
		newSecurityItems.add("IssueDate", security.getIssueDate());
		newSecurityItems.add("RedemptionDate", security.getRedemptionDate());
		newSecurityItems.add("RedemptionDateEarly", security.getRedemptionDateEarly());
		newSecurityItems.add("IssuePrice", security.getIssuePrice());
		newSecurityItems.add("RedemptionPrice", security.getRedemptionPrice());
		newSecurityItems.add("RedemptionPriceEarly", security.getRedemptionPriceEarly());
		newSecurityItems.add("InterestRate", security.getInterestRate());
		newSecurityItems.add("VariableInterest", security.getVariableInterest());
		newSecurityItems.add("Iup", security.getIup());
		newSecurityItems.add("Bfb", security.getBfp());

		// Without a tax value, none of the TaxValue* items are added to the row.
		TaxValue taxValue = security.getTaxValue();
		if (taxValue != null) {
			newSecurityItems.add("TaxValueReferenceDate", taxValue.getReferenceDate());
			newSecurityItems.add("TaxValueName", taxValue.getName());
			newSecurityItems.add("TaxValueQuotationType", TSUtils.castString(taxValue.getQuotationType()));
			newSecurityItems.add("TaxValueQuantity", taxValue.getQuantity());
			newSecurityItems.add("TaxValueBalanceCurrency", taxValue.getBalanceCurrency());
			newSecurityItems.add("TaxValueUnitPrice", taxValue.getUnitPrice());
			newSecurityItems.add("TaxValueBalance", taxValue.getBalance());
			newSecurityItems.add("TaxValueExchangeRate", taxValue.getExchangeRate());
			newSecurityItems.add("TaxValueValue", taxValue.getValue());
			newSecurityItems.add("TaxValueBlocked", taxValue.getBlocked());
			newSecurityItems.add("TaxValueBlockingTo", taxValue.getBlockingTo());
			newSecurityItems.add("TaxValueUndefined", taxValue.getUndefined());
			newSecurityItems.add("TaxValueKursliste", taxValue.getKursliste());
		}
		// PaymentAmount sums amounts in the security's own currency through extractAmount. The two
		// gross-revenue sums read the A or B revenue field of each payment.
		BigDecimal sumAmount = sumErtragFW(security);
		newSecurityItems.add("PaymentAmount", sumAmount);
		// sumErtragCHF does not treat null and empty lists alike. A null list gives zero, while an
		// empty list gives null.
		BigDecimal sumGrossRevenueA = sumErtragCHF(security, true);
		newSecurityItems.add("PaymentGrossRevenueA", sumGrossRevenueA);
		BigDecimal sumGrossRevenueB = sumErtragCHF(security, false);
		newSecurityItems.add("PaymentGrossRevenueB", sumGrossRevenueB);

		// These helpers (getNonRecoverableTaxPercent and the two sums) treat a null payment list
		// like an empty one, as the helpers above do.
		newSecurityItems.add("lumpSumTaxCredit", isLumpSumTaxCredit(security));
		newSecurityItems.add("nonRecoverableTaxPercent", getNonRecoverableTaxPercent(security));
		newSecurityItems.add("nonRecoverableTaxAmount", sumNonRecoverableTaxAmaount(security));

		newSecurityItems.add("additionalWithHoldingTaxUSA", sumAdditionalWithHoldingTaxUSA(security));

		// The last payment is the one with the latest non-null payment date. Its currency, date,
		// rate and quantity fill the single-payment fields below.
		Payment lastPayment = getLastPayment(security.getPayments());
		@Nullable
		BigDecimal lastXChangeRate = null;
		// The payment's own exchange rate is used first. When it is missing, the rate of its
		// purchase disposition is used.
		if (lastPayment != null) {
			lastXChangeRate = TSUtils.coalesce(lastPayment.getExchangeRate(),
					TSUtils.extract(lastPayment.getDisposition(), PurchaseDisposition::getExchangeRate));
		}

		// StockSaleDate is the reference date of the latest reducing mutation, and it stays null
		// when there is none.
		Stock lastSale = getLastSale(security.getStocks());
		@Nullable
		Date lastSaleDate = null;
		if (lastSale != null) {
			lastSaleDate = lastSale.getReferenceDate();
		}
		// extract is given lastPayment even when it is null, which happens when no payment has a
		// date.
		newSecurityItems.add("PaymentAmountCurrency", TSUtils.extract(lastPayment, Payment::getAmountCurrency));
		newSecurityItems.add("PaymentDate", TSUtils.extract(lastPayment, Payment::getPaymentDate));
		newSecurityItems.add("PaymentExchangeRate", lastXChangeRate);
		newSecurityItems.add("PaymentQuantity", TSUtils.extract(lastPayment, Payment::getQuantity));
		newSecurityItems.add("StockSaleDate", lastSaleDate);

		return newSecurityItems;
	}

	/**
	 * Returns null for a null or empty list, and also when every payment lacks a date, because
	 * those payments are filtered out first.
	 */
	private @Nullable Payment getLastPayment(@Nullable List<Payment> payments) {
		if (payments == null || payments.isEmpty()) {
			return null;
		}
		// Stream.max keeps the earlier element on ties, so among payments sharing the latest date
		// the first in list order wins.
		Payment lastPayment = payments.stream()
			.filter(payment -> payment.getPaymentDate() != null)
			.max(Comparator.comparing(Payment::getPaymentDate))
			.orElse(null);
		return lastPayment;
	}

	/**
	 * Picks the latest-dated mutation whose quantity is negative. Entries without a date or
	 * quantity are dropped before the signum call, which would otherwise fail on a null quantity.
	 */
	private @Nullable Stock getLastSale(@Nullable List<Stock> stocks) {
		if (stocks == null || stocks.isEmpty()) {
			return null;
		}

		// Example: +10 on March 1, −5 on June 1 and −3 on September 1, all mutations, gives the
		// September entry. The +10 is dropped because its signum is 1.
		Stock lastSale = stocks.stream()
			.filter(stock -> stock.getReferenceDate() != null)
			.filter(stock -> stock.getQuantity() != null)
			// keep only stocks which are mutations (Vermehrung/Verminderung)
			.filter(stock -> Objects.equals(stock.isMutation(), Boolean.TRUE))
			// keep only sales (Verminderung)
			.filter(stock -> Objects.equals(stock.getQuantity().signum(), -1))
			.max(Comparator.comparing(Stock::getReferenceDate))
			.orElse(null);
		return lastSale;
	}

	/**
	 * Sums the A or B gross revenue of every payment, chosen by rubrikA. A null revenue adds zero.
	 */
	private @Nullable BigDecimal sumErtragCHF(Security security, boolean rubrikA) {
		List<Payment> payments = security.getPayments();
		if (payments == null) {
			return BigDecimal.ZERO;
		}
		// An empty list gives null rather than zero, so PaymentGrossRevenueA/B are written as null
		// for a security with an empty payment list.
		if (payments.isEmpty()) {
			return null;
		}
		// Example: A revenues 100, null and 20.5 sum to 120.5. With rubrikA false, the B fields
		// are summed the same way.
		BigDecimal result =
				payments.stream()
					.map(p -> TSUtils.coalesce(rubrikA ? p.getGrossRevenueA() : p.getGrossRevenueB(),
							BigDecimal.ZERO))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		return result;
	}

	/**
	 * Both a null list and an empty list give zero. Otherwise the per-payment amounts from
	 * extractAmount are added up.
	 */
	private @NonNull BigDecimal sumErtragFW(Security security) {
		List<Payment> payments = security.getPayments();
		if (payments == null) {
			return BigDecimal.ZERO;
		}
		if (payments.isEmpty()) {
			return BigDecimal.ZERO;
		}
		BigDecimal sumAmount =
				payments.stream()
					.map(this::extractAmount)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		return sumAmount;
	}

	/**
	 * True when at least one payment carries a non-recoverable tax percentage. A null or empty
	 * list gives false.
	 */
	private boolean isLumpSumTaxCredit(Security security) {
		List<Payment> payments = security.getPayments();
		if (payments == null || payments.isEmpty()) {
			return false;
		}
		// The reduce visits every payment, with no early exit on the first true.
		boolean result = payments.stream()
			.map(p -> p.getNonRecoverableTaxPercent() != null)
			.reduce(false, Boolean::logicalOr);
		return result;
	}

	/**
	 * Null check shared by getNonRecoverableTaxPercent, as a method reference for its filter.
	 */
	private static boolean hasNonRecoverableTaxPercent(Payment p) {
		return p.getNonRecoverableTaxPercent() != null;
	}

	/**
	 * A null payment list is treated as empty. It returns the
	 * first non-null percentage in list order, not a sum, and zero when no payment carries one.
	 */
	private BigDecimal getNonRecoverableTaxPercent(Security security) {
		List<Payment> payments = security.getPayments();

		BigDecimal result = Optional.ofNullable(payments).orElse(Collections.emptyList()).stream()
			.filter(Securities::hasNonRecoverableTaxPercent)
			.map(Payment::getNonRecoverableTaxPercent)
			.findFirst()
			.orElse(BigDecimal.ZERO);
		return result;
	}

	/**
	 * Treats a null payment list as empty, as getNonRecoverableTaxPercent does. Null amounts are
	 * skipped, and an empty list sums to zero.
	 */
	private BigDecimal sumNonRecoverableTaxAmaount(Security security) {
		List<Payment> payments = security.getPayments();

		BigDecimal result = Optional.ofNullable(payments).orElse(Collections.emptyList()).stream()
			.filter(p -> p.getNonRecoverableTaxAmount() != null)
			.map(Payment::getNonRecoverableTaxAmount)
			.reduce(BigDecimal.ZERO, BigDecimal::add);
		return result;
	}

	/**
	 * Treats a null payment list as empty. Null amounts are skipped, and an empty list gives zero.
	 */
	private BigDecimal sumAdditionalWithHoldingTaxUSA(Security security) {
		List<Payment> payments = security.getPayments();

		BigDecimal result = Optional.ofNullable(payments).orElse(Collections.emptyList()).stream()
			.filter(p -> p.getAdditionalWithHoldingTaxUSA() != null)
			.map(Payment::getAdditionalWithHoldingTaxUSA)
			.reduce(BigDecimal.ZERO, BigDecimal::add);
		return result;
	}

	/**
	 * Uses the payment's amount when present. Otherwise it takes the disposition balance minus the
	 * purchase balances, and gives zero when there is no disposition or it has no balance.
	 */
	private BigDecimal extractAmount(Payment payment) {
		if (payment.getAmount() != null) {
			return payment.getAmount();
		}
		if (payment.getDisposition() == null) {
			return BigDecimal.ZERO;
		}
		if (payment.getDisposition().getBalance() == null) {
			return BigDecimal.ZERO;
		}
		// Example: a disposition balance of 1000 with purchases of 300, 200 and one null balance
		// gives 1000 − 500 = 500. A null purchase list subtracts nothing.
		BigDecimal purchaseSum = payment.getPurchases() == null
				? BigDecimal.ZERO
				: payment.getPurchases().stream()
					.map(purchase -> TSUtils.coalesce(purchase.getBalance(), BigDecimal.ZERO))
					.reduce(BigDecimal.ZERO, BigDecimal::add);

		return payment.getDisposition().getBalance().subtract(purchaseSum);
	}

	/**
	 * Copies the statement-wide totals under the Wertschriften node.
	 */
	private TaxStatementModelMap getWertschriftenItems(
		@NonNull DMK wertschriftenDmk,
		@Nullable Wertschriften wertschriften) {

		TaxStatementModelMap newWertschriftenItems = new TaxStatementModelMap(wertschriftenDmk);
		// Null input yields a map with no items added but the same root node.
		if (wertschriften == null) {
			return newWertschriftenItems;
		}

		newWertschriftenItems.add("TotalTaxValue", wertschriften.getTotalTaxValue());
		newWertschriftenItems.add("TotalGrossRevenueA", wertschriften.getTotalGrossRevenueA());
		newWertschriftenItems.add("TotalGrossRevenueACanton", wertschriften.getTotalGrossRevenueACanton());
		newWertschriftenItems.add("TotalGrossRevenueB", wertschriften.getTotalGrossRevenueB());
		newWertschriftenItems.add("TotalGrossRevenueBCanton", wertschriften.getTotalGrossRevenueBCanton());
		newWertschriftenItems.add("TotalWithHoldingTaxClaim", wertschriften.getTotalWithHoldingTaxClaim());
		newWertschriftenItems.add("TotalLumpSumTaxCredit", wertschriften.getTotalLumpSumTaxCredit());
		newWertschriftenItems.add("TotalNonRecoverableTax", wertschriften.getTotalNonRecoverableTax());
		newWertschriftenItems.add("TotalAdditionalWithHoldingTaxUSA", wertschriften.getTotalAdditionalWithHoldingTaxUSA());

		newWertschriftenItems.add("TotalGrossRevenueIUP", wertschriften.getTotalGrossRevenueIUP());
		newWertschriftenItems.add("TotalGrossRevenueConversion", wertschriften.getTotalGrossRevenueConversion());


		return newWertschriftenItems;
	}

	/**
	 * Reads the valor number and security type of one temporary row and looks for an existing
	 * entry with that valor number. It then hands the row to handleTransferIfNeeded with the
	 * builder and writer of the chosen target table.
	 */
	private @NonNull Result<TransferMessage, Optional<TransferMessage>> transferSecurity(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);

		// The duplicate key is the ValorenNr column of the Aktien table.
		LMK givenIdentifier = JuModelConstants.WERTSCHRIFTEN_AKTIEN.append("ValorenNr").toLMK();

		String valorNumber = TSUtils.asString(TSUtils.extractValueFromModel(
			logicModel,
			dataModel,
			JuModelConstants.TAXSTATEMENT_TABLE_SECURITY.append("ValorNumber"),
			srcRow));

		String type = TSUtils.asString(TSUtils.extractValueFromModel(
			logicModel,
			dataModel,
			JuModelConstants.TAXSTATEMENT_TABLE_SECURITY.append("SecurityType"),
			srcRow));

		// The duplicate lookup always searches the Aktien table. This is the same for rows that
		// are later routed to Obligationen or Diverse.
		Pair<DMK, String> duplicateEntry = TSUtils.getDuplicateEntry(
			logicModel,
			dataModel,
			JuModelConstants.WERTSCHRIFTEN_AKTIEN,
			givenIdentifier,
			valorNumber);

		// bonds go to Obligationen (convertible bonds to Diverse), everything else to Aktien
		if ((type != null) && type.contains("BOND")) {
			// contains matches any type with the substring "BOND", but only the exact value
			// BOND_CONVERTIBLE goes to Diverse. Every other bond type goes to Obligationen, and a
			// null type goes to Aktien.
			if (type.equals("BOND_CONVERTIBLE")) {
				return TSUtils.handleTransferIfNeeded(
					dataModel,
					duplicateEntry,
					srcRow,
					Category.WERTSCHRIFTEN,
					this::buildDiverseDTO,
					this::writeDiverseToStek);
			}
			return TSUtils.handleTransferIfNeeded(
				dataModel,
				duplicateEntry,
				srcRow,
				Category.WERTSCHRIFTEN,
				this::buildObligationDTO,
				this::writeObligationToStek);
		}
		return TSUtils.handleTransferIfNeeded(
			dataModel,
			duplicateEntry,
			srcRow,
			Category.WERTSCHRIFTEN,
			this::buildAktienDTO,
			this::writeAktionToStek);
	}

	/**
	 * Reads the row's fields from the temporary securities table into an AktienDTO. It always
	 * returns ok, and lookup or cast problems surface as exceptions instead.
	 */
	private @NonNull Result<TransferMessage, AktienDTO> buildAktienDTO(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);

		// Merging the fixed table path with srcRow gives the DMK of this row's table. Each column
		// is then reached by appending its name.
		LMK aktienTableLmk = LMK.parse("TaxStatement.TaxStatementTable.Wertschriften.Securities");
		DMK aktienTableDmk = srcRow.merge(aktienTableLmk);

		// The statement id is required, so a row without one throws NullPointerException and no
		// DTO is built.
		String eStAId = Objects.requireNonNull(
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				JuModelConstants.TAXSTATEMENT_TABLE_ID,
				srcRow));

		// The (String) and (Date) casts throw ClassCastException if the model holds another type
		// under those columns. Numbers go through asDouble instead.
		AktienDTO action = new AktienDTO(
			eStAId,
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				aktienTableDmk.append("SecurityName").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				aktienTableDmk.append("ValorNumber").toLMK(),
				srcRow)),
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				aktienTableDmk.append("Currency").toLMK(),
				srcRow));
		action.setTaxValueQuantity(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("TaxValueQuantity").toLMK(),
				srcRow)));
		action.setPaymentQuantity(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("PaymentQuantity").toLMK(),
				srcRow)));
		action.setPaymentAmount(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("PaymentAmount").toLMK(),
				srcRow)));
		action.setTaxValueValue(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("TaxValueValue").toLMK(),
				srcRow)));
		action.setPaymentExchangeRate(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("PaymentExchangeRate").toLMK(),
				srcRow)));
		action.setTaxValueExchangeRate(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("TaxValueExchangeRate").toLMK(),
				srcRow)));
		action.setPaymentGrossRevenueA(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("PaymentGrossRevenueA").toLMK(),
				srcRow)));
		action.setPaymentGrossRevenueB(TSUtils.asDouble(
			TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("PaymentGrossRevenueB").toLMK(),
				srcRow)));
		action.setNonRecoverableTaxAmount(TSUtils.asDouble(
			TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				aktienTableDmk.append("nonRecoverableTaxAmount").toLMK(),
				srcRow)));
		action.setTaxValueUnitPrice(
			TSUtils.asDouble(TSUtils.extractValueFromModel(logicModel, dataModel, aktienTableDmk.append("TaxValueUnitPrice").toLMK(), srcRow)));
		action.setPaymentDate((Date) TSUtils.extractValueFromModel(
			logicModel,
			dataModel,
			aktienTableDmk.append("PaymentDate").toLMK(),
			srcRow));

		action.setAdditionalWithHoldingTaxUSA(TSUtils.asDouble(
			TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				aktienTableDmk.append("additionalWithHoldingTaxUSA").toLMK(),
				srcRow)));

		return Result.ok(action);
	}

	/**
	 * Builds an ObligationenDTO from the same temporary columns as the Aktien builder, plus the
	 * interest, issue-price and date fields that bonds need.
	 */
	private @NonNull Result<TransferMessage, ObligationenDTO> buildObligationDTO(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);

		LMK obligationTableLmk = LMK.parse("TaxStatement.TaxStatementTable.Wertschriften.Securities");
		DMK obligationTableDmk = srcRow.merge(obligationTableLmk);

		String eStAId = Objects.requireNonNull(
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				JuModelConstants.TAXSTATEMENT_TABLE_ID,
				srcRow));

		// The constructor is positional, so the order of these reads must match the
		// ObligationenDTO constructor parameters exactly. Two swapped Double columns would still
		// compile.
		ObligationenDTO obligation = new ObligationenDTO(
			eStAId,
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("SecurityName").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("ValorNumber").toLMK(),
				srcRow)),
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("Currency").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("TaxValueUnitPrice").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("InterestRate").toLMK(),
				srcRow)),
			(Date) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentDate").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("TaxValueBalance").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentGrossRevenueA").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentGrossRevenueB").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentAmount").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("IssuePrice").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentExchangeRate").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("TaxValueExchangeRate").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("TaxValueValue").toLMK(),
				srcRow)),
			(Date) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("TaxValueReferenceDate").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				obligationTableDmk.append("PaymentQuantity").toLMK(),
				srcRow)));

		return Result.ok(obligation);
	}

	/**
	 * Builds a DiverseDTO for convertible bonds. It reads the bond columns plus NominalValue,
	 * RedemptionPrice and RedemptionDate.
	 */
	private @NonNull Result<TransferMessage, DiverseDTO> buildDiverseDTO(@NonNull DMK srcRow) {

		Objects.requireNonNull(srcRow);

		LMK diverseTableLmk = LMK.parse("TaxStatement.TaxStatementTable.Wertschriften.Securities");
		DMK diverseTableDmk = srcRow.merge(diverseTableLmk);

		String eStAId = Objects.requireNonNull(
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				JuModelConstants.TAXSTATEMENT_TABLE_ID,
				srcRow));

		// The arguments are positional, as in buildObligationDTO, and the last three follow the
		// bond fields in the same order.
		DiverseDTO diverse = new DiverseDTO(
			eStAId,
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("SecurityName").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("ValorNumber").toLMK(),
				srcRow)),
			(String) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("Currency").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("TaxValueUnitPrice").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("InterestRate").toLMK(),
				srcRow)),
			(Date) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentDate").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("TaxValueBalance").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentGrossRevenueA").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentGrossRevenueB").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentAmount").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("IssuePrice").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentExchangeRate").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("TaxValueExchangeRate").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("TaxValueValue").toLMK(),
				srcRow)),
			(Date) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("TaxValueReferenceDate").toLMK(),
				srcRow),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("PaymentQuantity").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("NominalValue").toLMK(),
				srcRow)),
			TSUtils.asDouble(TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("RedemptionPrice").toLMK(),
				srcRow)),
			(Date) TSUtils.extractValueFromModel(
				logicModel,
				dataModel,
				diverseTableDmk.append("RedemptionDate").toLMK(),
				srcRow));

		return Result.ok(diverse);
	}

	/**
	 * Writes one share row. A share with any additional US withholding tax or non-recoverable tax
	 * amount is diverted before any Aktien row or checkbox is touched.
	 */
	private void writeAktionToStek(
		@NonNull AktienDTO action,
		@Nullable DMK existingRow) {

		Objects.requireNonNull(action);

		// shares with additional US withholding tax or non-recoverable foreign tax go to the DA-1/R-US sheet
		if ((TSUtils.getOrZero(action.getAdditionalWithHoldingTaxUSA()) > 0d)
			|| (TSUtils.getOrZero(action.getNonRecoverableTaxAmount()) > 0d)) {
			writeDA1RUSToStek(action, existingRow);
			return;
		}

		// Turns on the Aktien selection checkbox before the row is filled, so the section is
		// enabled whenever a share is written there.
		TSUtils.enableToplevelCheckbox(
			logicModel,
			dataModel,
			updater,
			LMK.parse("Wertschriften.Selektion.CheckAktien"));

		// existingRow is the duplicate found earlier. When it is present that row is reused,
		// otherwise a new Aktien row is created.
		DMK actionRow = TSUtils.createNewRowIfNotExisting(
			logicModel,
			dataModel,
			JuModelConstants.WERTSCHRIFTEN_AKTIEN,
			existingRow);
		TaxStatementModelMap actionItems = new TaxStatementModelMap(actionRow);

		// nbrTitleEnd is the quantity at the last payment, and nbrTitle is the quantity behind the
		// year-end tax value.
		Double nbrTitleEnd = action.getPaymentQuantity();
		double nbrTitle = TSUtils.getOrZero(action.getTaxValueQuantity());
		Object currencyObject = action.getCurrency() != null ? TSUtils.getCurrencyCode(action.getCurrency()) : null;
		// The currency code returned for the DTO currency is cast to Long, so any other return
		// type would throw ClassCastException. A missing currency gives code 0.
		Long currencyCode = currencyObject != null ? ((Long) currencyObject).longValue() : 0;
		double paymentGrossRevenueA = TSUtils.getOrZero(action.getPaymentGrossRevenueA());
		double paymentGrossRevenueB = TSUtils.getOrZero(action.getPaymentGrossRevenueB());
		// Revenue A is preferred whenever it is positive, and that choice also sets
		// VSTPflichtigERL.
		boolean withGrossRevenueA = (paymentGrossRevenueA > 0d);
		double payementGrossRevenu = withGrossRevenueA ? paymentGrossRevenueA : paymentGrossRevenueB;

		double totalPaymentAmount = TSUtils.getOrZero(action.getPaymentAmount());
		// A non-positive payment amount falls back to the chosen gross revenue.
		totalPaymentAmount = (totalPaymentAmount > 0d) ? totalPaymentAmount : payementGrossRevenu;
		double payementGrossRevenuPerSecurityCHF;
		// Example: gross A 120 and a tax-value quantity of 40 give 3.0 per share. With no gross
		// revenue but an amount of 80, it is 80 / 40 = 2.0. With a quantity of 0, the payment
		// quantity is used as the divisor.
		if (nbrTitle > 0d) {
			if (payementGrossRevenu > 0d) {
				payementGrossRevenuPerSecurityCHF = TSUtils.divisionOrDefault(payementGrossRevenu, nbrTitle, ZEROD);
			} else {
				payementGrossRevenuPerSecurityCHF = TSUtils.divisionOrDefault(totalPaymentAmount, nbrTitle, ZEROD);
			}
		} else {
			payementGrossRevenuPerSecurityCHF = TSUtils.divisionOrDefault(totalPaymentAmount, nbrTitleEnd, ZEROD);
		}
		Double valueProTitle = action.getTaxValueUnitPrice();
		// Year-end value in the security's currency: unit price times tax-value quantity, for
		// example 50 × 40 = 2000.
		double valueTotal = TSUtils.getOrZero(valueProTitle) * nbrTitle;

		double currencyRate = TSUtils.getOrZero(action.getPaymentExchangeRate());
		double currencyRateEnd = TSUtils.getOrZero(action.getTaxValueExchangeRate());
		// A missing or non-positive year-end rate is replaced by the payment rate.
		currencyRateEnd = currencyRateEnd > 0d ? currencyRateEnd : currencyRate;

		actionItems.add("ESteuerauszugId", action.geteStAId());
		actionItems.add("Herkunft", "1");
		actionItems.add("ValorenNr", TSUtils.asLong(action.getValorNumber()));
		actionItems.add("AnzahlEndeJahr", TSUtils.asLong(nbrTitle));
		actionItems.add("Waehrung", currencyCode);
		actionItems.add("Bezeichnung", action.getSecurityName());
		actionItems.add("DividendenTermin", action.getPaymentDate());
		actionItems.add("AnzahlDividendenTermin", nbrTitleEnd);
		actionItems.add("KeineBerechnung", "false");
		actionItems.add("ErtragProStkERL", payementGrossRevenuPerSecurityCHF);
		actionItems.add("TotalErtragERL", payementGrossRevenu);
		actionItems.add("TotalSteuerwertERL", action.getTaxValueValue());
		actionItems.add("VSTPflichtigERL", withGrossRevenueA);
		actionItems.add("SteuerwertOhneBerechnungFWERL", valueTotal);

		// Only codes above 1 write the foreign-currency fields. Codes 0 and 1 write the unit price
		// straight into SteuerwertProStkERL.
		if (currencyCode.longValue() > 1) {
			// Example: unit price 50 at a year-end rate of 0.9 gives 45 per share, and with 40
			// shares SteuerwertOhneBerechnungERL is 1800.
			double valueProTitleCHF = TSUtils.getOrZero(valueProTitle) * currencyRateEnd;
			actionItems.add("WaehrungskursZins", currencyRate);
			actionItems.add("WaehrungskursEndeJahr", currencyRateEnd);
			// The foreign-currency revenue per share is the per-share figure divided by the
			// payment rate. For example, 3.0 / 0.9 ≈ 3.33.
			actionItems.add(
				"ErtragProStkFWERL",
				TSUtils.divisionOrDefault(payementGrossRevenuPerSecurityCHF, currencyRate, ZEROD));
			actionItems.add("SteuerwertProStkERL", valueProTitleCHF);
			actionItems.add("SteuerwertProStkFWERL", valueProTitle);
			actionItems.add("SteuerwertOhneBerechnungERL", (valueProTitleCHF * nbrTitle));
		} else {
			actionItems.add("SteuerwertProStkERL", valueProTitle);
		}

		updater.accept(actionItems.getChanges());
	}

	/**
	 * Writes a share with extra US or non-recoverable foreign tax into the DA-1/R-US table. Unlike
	 * the other writers, it creates the row before turning on its checkbox.
	 */
	private void writeDA1RUSToStek(
		@NonNull AktienDTO action,
		@Nullable DMK existingRow) {

		DMK actionRow = TSUtils.createNewRowIfNotExisting(
			logicModel,
			dataModel,
			JuModelConstants.WERTSCHRIFTEN_DA1RUS,
			existingRow);
		TaxStatementModelMap actionItems = new TaxStatementModelMap(actionRow);

		TSUtils.enableToplevelCheckbox(
			logicModel,
			dataModel,
			updater,
			LMK.parse("Wertschriften.Selektion.CheckErgaenzungsblaetter"));

		double paymentGrossRevenueA = TSUtils.getOrZero(action.getPaymentGrossRevenueA());
		double paymentGrossRevenueB = TSUtils.getOrZero(action.getPaymentGrossRevenueB());
		actionItems.add("ESteuerauszugId", action.geteStAId());
		actionItems.add("Name", action.getSecurityName());
		actionItems.add("Fortune", action.getTaxValueValue());
		// As in writeAktionToStek, revenue A wins when positive, otherwise revenue B is written.
		actionItems.add("Rendement", (paymentGrossRevenueA > 0d) ? paymentGrossRevenueA : paymentGrossRevenueB);
		actionItems.add("MontantRetenueSupplementaire", action.getAdditionalWithHoldingTaxUSA());
		actionItems.add("MontantImpotEtranger", action.getNonRecoverableTaxAmount());

		updater.accept(actionItems.getChanges());
	}

	/**
	 * Writes one bond row. It always fills the base fields, and when the currency code is not 1 it
	 * adds rate-based figures.
	 */
	private void writeObligationToStek(
		@NonNull ObligationenDTO obligation,
		@Nullable DMK existingRow) {

		Objects.requireNonNull(obligation);

		TSUtils.enableToplevelCheckbox(
			logicModel,
			dataModel,
			updater,
			LMK.parse("Wertschriften.Selektion.CheckObligationen"));

		DMK actionRow = TSUtils.createNewRowIfNotExisting(
			logicModel,
			dataModel,
			JuModelConstants.WERTSCHRIFTEN_OBLIGATIONEN,
			existingRow);
		TaxStatementModelMap obligationItems = new TaxStatementModelMap(actionRow);

		double paymentGrossRevenueA = TSUtils.getOrZero(obligation.getPaymentGrossRevenueA());
		double paymentGrossRevenueB = TSUtils.getOrZero(obligation.getPaymentGrossRevenueB());

		boolean withGrossRevenueA = paymentGrossRevenueA > 0d;
		double payementGrossRevenu = withGrossRevenueA ? paymentGrossRevenueA : paymentGrossRevenueB;
		Object currencyObject = obligation.getCurrency() != null ? TSUtils.getCurrencyCode(obligation.getCurrency()) : null;
		// Same Long cast and missing-currency default of 0 as in writeAktionToStek.
		Long currencyCode = currencyObject != null ? ((Long) currencyObject).longValue() : 0;
		Double taxValueValue = obligation.getTaxValueValue();

		double paymentQuantity = TSUtils.getOrZero(obligation.getPaymentQuantity());
		double interestRate = TSUtils.getOrZero(obligation.getInterestRate());

		// Tax value as a percent of the payment quantity. Example: a tax value of 9800 on a
		// quantity of 10000 gives 98.
		double taux = TSUtils.divisionOrDefault(taxValueValue, paymentQuantity, ZEROD) * 100d;
		// Gross interest is quantity times rate over 100, for example 10000 × 2.5 / 100 = 250.
		double rendementBrut = paymentQuantity * interestRate / 100d;
		// The maturity date is taken from the tax-value reference date, falling back to the
		// payment date.
		Date datumVerfall =
				obligation.getTaxValueReferenceDate() != null
						? obligation.getTaxValueReferenceDate()
						: obligation.getPaymentDate();

		obligationItems.add("ESteuerauszugId", obligation.geteStAId());
		obligationItems.add("Herkunft", "1");
		obligationItems.add("VSTPflichtigERL", withGrossRevenueA);
		obligationItems.add("ValorenNr", TSUtils.asLong(obligation.getValorNumber()));
		obligationItems.add("Bezeichnung", obligation.getSecurityName());
		obligationItems.add("TotalSteuerwert", obligation.getTaxValueBalance());
		obligationItems.add("Waehrung", currencyCode);
		obligationItems.add("DatumEroeffnungERL", obligation.getPaymentDate());
		obligationItems.add("DatumVerfallERL", datumVerfall);
		obligationItems.add("ZinssatzProzentERL", interestRate);
		obligationItems.add("TotalErtragERL", rendementBrut);
		obligationItems.add("SteuerwertProzentERL", taux);
		obligationItems.add("TotalSteuerwertERL", taxValueValue);

		// This test is "not 1", while the share and Diverse writers test "above 1", so here a
		// missing currency (code 0) also takes the foreign-currency branch.
		if (currencyCode.longValue() != 1) {
			Double valNominal = obligation.getPaymentQuantity();
			Double courMonetaire = obligation.getPaymentExchangeRate();
			double valNominalCHF = TSUtils.getOrZero(valNominal) * TSUtils.getOrZero(courMonetaire);
			double rendementCHF = payementGrossRevenu;
			// The chosen gross revenue is used when positive. Otherwise it is the payment amount
			// times the payment rate, for example 250 × 0.95 = 237.5.
			rendementCHF =
					rendementCHF > 0d ? rendementCHF
							: TSUtils.getOrZero(obligation.getPaymentAmount()) * TSUtils.getOrZero(courMonetaire);

			Double taxValueUnitPrice = obligation.getTaxValueUnitPrice();
			Double issuePrice = obligation.getIssuePrice();
			// The nominal value in CHF is quantity times payment rate, for example 10000 × 0.95 =
			// 9500. A product of zero falls back to the raw quantity.
			valNominalCHF = valNominalCHF != 0 ? valNominalCHF : paymentQuantity;

			// Several keys added above, TotalErtragERL, SteuerwertProzentERL and
			// TotalSteuerwertERL, are added again in this branch with values in the
			// foreign-currency sense.
			obligationItems.add("WaehrungskursEndeJahr", obligation.getTaxValueExchangeRate());
			obligationItems.add("WaehrungskursZins", courMonetaire);
			obligationItems.add("NennwertFW", valNominal);
			obligationItems.add("NennwertERL", valNominalCHF);
			obligationItems.add("TotalErtragFWERL", obligation.getPaymentAmount());
			obligationItems.add("TotalErtragERL", rendementCHF);
			// Example: a unit price of 98 against an issue price of 100 gives 98 percent.
			obligationItems
				.add("SteuerwertProzentERL", TSUtils.divisionOrDefault(taxValueUnitPrice, issuePrice, ZEROD) * 100d);
			obligationItems.add("TotalSteuerwertERL", obligation.getTaxValueValue());
			obligationItems.add(
				"TotalSteuerwertFW",
				TSUtils.divisionOrDefault(taxValueValue, courMonetaire, ZEROD));
		}

		updater.accept(obligationItems.getChanges());
	}

	/**
	 * Writes one convertible bond row into the Diverse table. Yield and tax value are derived from
	 * nominal value, interest rate, quantity and redemption price.
	 */
	private void writeDiverseToStek(
		@NonNull DiverseDTO diverse,
		@Nullable DMK existingRow) {

		Objects.requireNonNull(diverse);

		TSUtils.enableToplevelCheckbox(
			logicModel,
			dataModel,
			updater,
			LMK.parse("Wertschriften.Selektion.CheckDiverse"));

		DMK actionRow = TSUtils.createNewRowIfNotExisting(
			logicModel,
			dataModel,
			JuModelConstants.WERTSCHRIFTEN_DIVERSE,
			existingRow);

		TaxStatementModelMap diverseItems = new TaxStatementModelMap(actionRow);

		Double redemptionPrice = diverse.getRedemptionPrice();
		Double interestRate = diverse.getInterestRate();
		Double paymentQuantity = diverse.getPaymentQuantity();
		Double nominalValue = diverse.getNominalValue();
		// The gross yield is nominal value times interest rate, divided by 100, and a missing
		// value or rate gives zero. The tax value per piece is the nominal value divided by the
		// quantity, and the percentage is that value times 100.
		double rendementBrut = TSUtils.getOrZero(nominalValue) * TSUtils.getOrZero(interestRate) / 100d;
		double fiscalValue = TSUtils.divisionOrDefault(nominalValue, paymentQuantity, ZEROD);
		Double paymentExchangeRate = diverse.getPaymentExchangeRate();
		// Both CHF figures divide by the payment rate, passing the unconverted value as the
		// default to divisionOrDefault. For example, a yield of 250 at a rate of 0.5 gives 500.
		double rendementBrutCHF = TSUtils.divisionOrDefault(rendementBrut, paymentExchangeRate, rendementBrut);
		Double fiscalValueCHF = TSUtils.divisionOrDefault(redemptionPrice, paymentExchangeRate, redemptionPrice);
		// Unlike the other writers, there is no cast here; longValue is called directly on the
		// returned code. A missing currency gives 0.
		Long currencyCode =
			(diverse.getCurrency() != null) ? (TSUtils.getCurrencyCode(diverse.getCurrency())).longValue() : 0;
		currencyCode = currencyCode != null ? currencyCode.longValue() : 0;

		diverseItems.add("ESteuerauszugId", diverse.geteStAId());
		diverseItems.add("Herkunft", "1");
		diverseItems.add("VSTPflichtigERL", TSUtils.getOrZero(diverse.getPaymentGrossRevenueA()) > 0d);
		diverseItems.add("ValorenNr", TSUtils.asLong(diverse.getValorNumber()));
		diverseItems.add("Bezeichnung", diverse.getSecurityName());
		diverseItems.add("Waehrung", currencyCode);
		diverseItems.add("Nennwert", nominalValue);
		diverseItems.add("Stueckzahl", paymentQuantity);
		diverseItems.add("DatumEroeffnung", diverse.getPaymentDate());
		diverseItems.add("DatumVerfall", diverse.getRedemptionDate());
		diverseItems.add("ZinssatzProzent", interestRate);
		diverseItems.add("SteuerwertProzent", fiscalValue * 100d);
		diverseItems.add("SteuerwertProStueck", fiscalValue);

		// Only codes above 1 write rates and converted totals, and both the interest-time and
		// year-end rate fields receive the payment rate.
		if (currencyCode.longValue() > 1) {
			diverseItems.add("WaehrungskursZins", paymentExchangeRate);
			diverseItems.add("WaehrungskursEndeJahr", paymentExchangeRate);
			diverseItems.add("TotalErtragFW", diverse.getPaymentAmount());
			diverseItems.add("TotalErtragERL", rendementBrutCHF);
			diverseItems.add("TotalSteuerwertFW", fiscalValueCHF);
			diverseItems.add("TotalSteuerwertERL", redemptionPrice);
		} else {
			// At codes 0 and 1 the yield and redemption price are written unconverted.
			diverseItems.add("TotalErtragERL", rendementBrut);
			diverseItems.add("TotalSteuerwertFW", redemptionPrice);
		}

		updater.accept(diverseItems.getChanges());
	}
}
