/*
 * Checks a securities row's entered valor number or ISIN against a stored instrument XML, then
 * derives the designation, revenusAvecIA, revenusSansIA, taxable fortune and interest for that row
 * and queues them as asynchronous model updates. validate reads the row and unmarshalls the
 * instrument; on a match, computeDistribution gathers the row's dated purchases and sales in date
 * order and hands them to one compute method per instrument kind. Each compute method replays
 * those holding changes up to every payment date, to know the quantity held when the payment
 * counted, and then up to year end for the fortune. doUpdate writes the six search fields on every
 * call, and Result.NO_SEARCH clears them when nothing was computed.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentType;
import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.QuotationType;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrument;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrumentType;
import ch.fendenix.tax.ge.pp.ictax.ICTAXUtils;
import ch.fendenix.tax.ge.pp.ictax.InstrumentBond;
import ch.fendenix.tax.ge.pp.ictax.InstrumentDerivative;
import ch.fendenix.tax.ge.pp.ictax.InstrumentFund;
import ch.fendenix.tax.ge.pp.ictax.InstrumentShare;
import ch.fendenix.tax.ge.pp.ictax.PaymentBond;
import ch.fendenix.tax.ge.pp.ictax.PaymentDerivative;
import ch.fendenix.tax.ge.pp.ictax.PaymentFund;
import ch.fendenix.tax.ge.pp.ictax.PaymentShare;
import ch.fendenix.tax.ge.pp.ictax.Sign;
import ch.fendenix.tax.ge.pp.ictax.TaxValue;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFDistributeValor implements Validator {

	private static final Logger LOG = LoggerFactory.getLogger(CFDistributeValor.class);

	/**
	 * Read once when the class loads; ex-dates and redemption years are compared against this
	 * year.
	 */
	private static final int FISCAL_YEAR = ApplicationConfig.getInstance().getJahr();
	private static final String CH_ISO_COUNTRY_CODE = "CH";

	public static final String DO_VALOR_SEARCH_CMD = "doSearch";

	private final Reference valorDTORef;
	private final Reference initialPartRef;
	private final Reference exchangeRateRef;
	private final Reference mutationDateRef;
	private final Reference mutationPartRef;

	public CFDistributeValor(Reference valorDTORef, Reference exchangeRateRef, Reference initialPartRef, Reference mutationDateRef, Reference mutationPartRef) {
		this.valorDTORef = valorDTORef;
		this.initialPartRef = initialPartRef;
		this.exchangeRateRef = exchangeRateRef;
		this.mutationDateRef = mutationDateRef;
		this.mutationPartRef = mutationPartRef;
	}

	@Override
	public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem) throws InvalidModelException {
		// The last argument is true only for the two transaction columns, whose names are later
		// resolved against each row of TransactionsTable.
		valorDTORef.registerListenerOnReference(logicModel, logicModelItem, false);
		initialPartRef.registerListenerOnReference(logicModel, logicModelItem, false);
		exchangeRateRef.registerListenerOnReference(logicModel, logicModelItem, false);
		mutationDateRef.registerListenerOnReference(logicModel, logicModelItem, true);
		mutationPartRef.registerListenerOnReference(logicModel, logicModelItem, true);
	}

	@NonNull
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {
		String valorDTODmk = EngineUtil.mergeModelKey(valorDTORef.getName(), dataModelKey);
		String typeStr = DataModelUtil.getValue(dataModel, String.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortune", dataModelKey));
		BigDecimal exchangeRate = DataModelUtil.getValue(dataModel, BigDecimal.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.ExchangeRate", dataModelKey));
		String valorDTOXML = DataModelUtil.getValue(dataModel, String.class, valorDTODmk);
		// The value being validated is the user's entry, which may be either a valor number or an
		// ISIN.
		String valorGiven = (String) modelItemDTO.getValue();

		Result result = Result.NO_SEARCH;
		// Without both the stored XML and the row's type nothing is computed, so result stays
		// NO_SEARCH and doUpdate clears the search fields.
		if (valorDTOXML != null && typeStr != null) {
			// valueOf throws IllegalArgumentException if the stored type string is not a constant
			// name of TypeDeFortune.
			GeConstants.TypeDeFortune titreType = GeConstants.TypeDeFortune.valueOf(typeStr);
			DvbTaxInstrumentType instrumentType = titreType.getInstrumentType();
			// Types without an instrument type have no XML mapping, so no search result is
			// produced for them.
			if (instrumentType != null) {
				DvbTaxInstrument instrument = ICTAXUtils.unmarshall(valorDTOXML, instrumentType);
				if (instrument != null && valorGiven != null) {
					// Accepts either identifier; for example, an entry of "12345" matches an
					// instrument whose valor number is 12345.
					if (valorGiven.equals(String.valueOf(instrument.getValorNumber())) || valorGiven.equals(instrument.getIsin())) {
						result = computeDistribution(dataModel, dataModelKey, instrument, exchangeRate);
						if (result.showPartialImportWarning) {
							// The clone keeps the entered value but marks the item as a warning,
							// telling the user that some amounts could not be computed.
							modelItemDTO = modelItemDTO.clone(
								ModelItemDTO.STATE_WARNING,
								"warning.titres.titres.no.computation",
								null,
								MessageItemDTO.TYPE_WARNING
							);
						}
					} else {
						// On a mismatch the stored instrument XML is queued for removal, while
						// result stays NO_SEARCH so the search fields are cleared too.
						dataModel.getAsyncUpdates().put(valorDTODmk, null);
					}
				}
			}
		}
		// Runs on every path, so the search fields always reflect the current entry, either
		// computed values or nulls.
		doUpdate(dataModel, dataModelKey, result);

		return modelItemDTO;
	}

	private Result computeDistribution(Map<String, ModelItemDTO> dataModel, String dataModelKey, DvbTaxInstrument instrument, @Nullable BigDecimal exchangeRate) {
		Double initialPartDouble = DataModelUtil.getValue(dataModel, Double.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.ValeurNominaleInitial", dataModelKey));
		// BigDecimal.valueOf goes through Double.toString, so an entry of 0.1 stays 0.1 instead of
		// its long binary expansion.
		BigDecimal initialPart = initialPartDouble != null ? BigDecimal.valueOf(initialPartDouble) : null;
		Boolean isPphc = DataModelUtil.getValue(dataModel, Boolean.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.PPHCRule", dataModelKey));
		isPphc = isPphc == null ? false : isPphc;
		String tableDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable", dataModelKey);
		// The table value is the set of row indexes; each row's cells live under the table key
		// plus "." plus the index.
		@SuppressWarnings("unchecked") Set<String> indexes = DataModelUtil.getValue(dataModel, Set.class, tableDmk);
		List<Variation> variationsList = new ArrayList<>();
		if (indexes != null) {
			for (String index : indexes) {
				String rowDMK = tableDmk + "." + index;
				Date mutationDate = DataModelUtil.getValue(dataModel, Date.class, EngineUtil.mergeModelKey(mutationDateRef.getName(), rowDMK));
				Double mutationPart = DataModelUtil.getValue(dataModel, Double.class, EngineUtil.mergeModelKey(mutationPartRef.getName(), rowDMK));
				// Rows lacking either a date or a quantity are ignored and do not change the
				// holding.
				if (mutationDate != null && mutationPart != null) {
					// Converting in GeConstants.TIMEZONE makes the trade date a calendar day, so
					// it can be compared with the LocalDate payment dates.
					variationsList.add(new Variation(new LocalDate(mutationDate, GeConstants.TIMEZONE), BigDecimal.valueOf(mutationPart)));
				}
			}
		}
		// Ascending date order is required because every compute method consumes the deque from
		// its head up to each payment date; Collections.sort is stable, so rows on the same date
		// keep the set's iteration order.
		Collections.sort(variationsList, new VariationDateComparator());
		Deque<Variation> variations = new ArrayDeque<>(variationsList);

		if (instrument instanceof InstrumentShare) {
			return computeShareDistribution((InstrumentShare) instrument, initialPart, variations, exchangeRate, isPphc);
		} else if (instrument instanceof InstrumentBond) {
			return computeBondDistribution((InstrumentBond) instrument, initialPart, variations, exchangeRate);
		} else if (instrument instanceof InstrumentFund) {
			return computeFundDistribution((InstrumentFund) instrument, initialPart, variations, exchangeRate);
		} else if (instrument instanceof InstrumentDerivative) {
			return computeDerivativeDistribution((InstrumentDerivative) instrument, initialPart, variations, exchangeRate);
		}

		// Reached only for an instrument class other than the four handled above.
		throw new InternalFailureException("Unexpected instrument type: " + instrument);
	}

	private Result computeShareDistribution(
			@Nonnull InstrumentShare share,
			@Nullable BigDecimal initialPart,
			@Nullable Deque<Variation> variations,
			@Nullable BigDecimal exchangeRate,
			boolean isPphc
	) {
		String designation = share.getInstitutionIdentifier();
		String designationAppendix = share.getInstitutionIdentifierAppendix();
		if (designationAppendix != null) {
			designation += " - " + designationAppendix;
		}

		BigDecimal revenusAvecIA = null;
		BigDecimal revenusSansIA = null;
		BigDecimal fortuneImposable = null;
		boolean showPartialImportWarning = false;

		// Starts at the initial holding and is advanced as variations are consumed; null means no
		// initial quantity, so no income or fortune is computed.
		BigDecimal numberOfPieces = initialPart;
		boolean swiss = CH_ISO_COUNTRY_CODE.equals(share.getCountry());
		boolean hasSignY = false;

		// A legend containing sign Y stops all income computation: both income totals stay null
		// and the partial warning is set.
		for (String legend : share.getLegends()) {
			if (legend.contains(Sign.Y.toString())) {
				hasSignY =  true;
				break;
			}
		}

		if (!hasSignY) {
			// Starting at zero rather than null lets a share with no counted payments report 0
			// income.
			revenusAvecIA = BigDecimal.ZERO;
			revenusSansIA = BigDecimal.ZERO;
			for (PaymentShare payment : share.getPayments()) {
				Sign sign = payment.getSign();
				if (sign == Sign.I) {
					revenusAvecIA = revenusSansIA = null;
					showPartialImportWarning = true;
					break;
				}
				// Payments signed KEP or IK contribute no income.
				if (sign == Sign.KEP || sign == Sign.IK) {
					continue;
				}
				BigDecimal valueCHF = payment.getValueCHF();
				if (valueCHF == null) {
					continue;
				}

				LocalDate exDate = payment.getExDate();
				// The payment date stands in when there is no ex-date; a payment with neither is
				// skipped.
				if (exDate == null) {
					exDate = payment.getPaymentDate();
					if (exDate == null) {
						continue;
					}
				}

				// A payment with an ex-date before the fiscal year still counts, but the user is
				// warned.
				if (exDate.getYear() < FISCAL_YEAR) {
					showPartialImportWarning = true;
				}

				// Without an initial holding no income is summed, though the loop still scans
				// later payments for sign I.
				if (numberOfPieces == null) {
					continue;
				}

				if (variations != null) {
					while (!variations.isEmpty()) {
						Variation variation = variations.peek();
						int cmp = variation.date.compareTo(exDate);
						boolean achat = variation.value.compareTo(BigDecimal.ZERO) >= 0;
						// A trade is applied before the payment if it precedes the ex-date, or
						// falls on it and is a sale. Holding 100, a sale of -30 on the ex-date
						// leaves 70 entitled, while a purchase of +30 that day is not counted and
						// 100 stay entitled.
						if (cmp > 0 || (achat && cmp == 0)) {
							break;
						}
						variations.pop();
						numberOfPieces = numberOfPieces.add(variation.value);
					}
				}

				BigDecimal income = numberOfPieces.multiply(valueCHF);
				// Income goes to revenusSansIA when the PPHC flag is set, or when the share is
				// foreign and the payment sign is not P; all other payments go to revenusAvecIA.
				if (isPphc || (!swiss && payment.getSign() != Sign.P)) {
					revenusSansIA = revenusSansIA.add(income);
				} else {
					revenusAvecIA = revenusAvecIA.add(income);
				}
			}
		} else {
			showPartialImportWarning = true;
		}

		// Trades after the last payment are applied too, giving the year-end holding for the
		// fortune; this also runs when sign Y skipped the income loop.
		if (numberOfPieces != null && variations != null) {
			while (!variations.isEmpty()) {
				Variation variation = variations.pop();
				numberOfPieces = numberOfPieces.add(variation.value);
			}
		}

		TaxValue taxValue = share.getTaxValue();
		if (taxValue != null && numberOfPieces != null) {
			fortuneImposable = computeFortuneImposable(share, numberOfPieces, taxValue, exchangeRate);
		}

		return new Result(designation, revenusAvecIA, revenusSansIA, fortuneImposable, null, showPartialImportWarning);
	}

	private Result computeBondDistribution(
			InstrumentBond bond,
			@Nullable BigDecimal initialPart,
			Deque<Variation> variations,
			@Nullable BigDecimal exchangeRate
	) {
		// Checked only when assertions are enabled.
		assert bond != null;

		String designation = bond.getInstitutionIdentifier();
		String designationAppendix = bond.getInstitutionIdentifierAppendix();
		if (designationAppendix != null) {
			designation += " - " + designationAppendix;
		}

		BigDecimal revenusAvecIA = null;
		BigDecimal revenusSansIA = null;
		BigDecimal fortuneImposable = null;
		BigDecimal interetsEchusCapitauxEpargne = null;
		boolean showPartialImportWarning = false;

		// Tracks the nominal amount held rather than a piece count; pieces are derived from it
		// only for the fortune.
		BigDecimal nominalValue = initialPart;
		boolean swiss = CH_ISO_COUNTRY_CODE.equals(bond.getCountry());
		LocalDate redemptionDate = bond.getRedemptionDate();
		boolean convertible = bond.getInstrumentType() == InstrumentType.BOND_CONVERTABLE;

		revenusAvecIA = revenusSansIA = BigDecimal.ZERO;

		// This scan reads the deque without popping, so the variations are still there for the
		// payment loop. Any sale of a convertible redeemed after the fiscal year nulls both
		// incomes and warns.
		for (Variation variation : variations) {
			boolean partSold = variation.value.compareTo(BigDecimal.ZERO) < 0;
			if (partSold && convertible && redemptionDate != null && redemptionDate.getYear() > FISCAL_YEAR) {
				revenusAvecIA = revenusSansIA = null;
				showPartialImportWarning = true;
				break;
			}
		}

		// Payments are processed only for a bond that is not flagged by isIup and has a redemption
		// date outside the fiscal year; otherwise income stays as set above and the warning is
		// raised.
		if (!bond.isIup() && redemptionDate != null && redemptionDate.getYear() != FISCAL_YEAR) {
			for (PaymentBond payment : bond.getPayments()) {
				LocalDate paymentDate = payment.getPaymentDate();
				if (paymentDate == null) {
					continue;
				}

				// Skips when there is no initial nominal or when the convertible rule above
				// already nulled the totals.
				if (nominalValue == null || revenusAvecIA == null || revenusSansIA == null) {
					continue;
				}

				// Only trades strictly before the payment date are applied, so a same-day trade of
				// either direction is not yet counted. Share handling differs here.
				while (!variations.isEmpty() && variations.peek().date.isBefore(paymentDate)) {
					Variation variation = variations.pop();
					nominalValue = nominalValue.add(variation.value);
				}

				// For a Swiss bond the coupon is derived from the rate, not from the payment
				// amount: nominal 10000 at rate 2.5 gives 250 per payment. Dividing by 100 always
				// terminates, so no MathContext is needed.
				if (swiss) {
					// interest rate is given in percent, e.g. 2.5 for 2.5%
					BigDecimal income = nominalValue.multiply(bond.getInterestRate() != null ?
																		bond.getInterestRate().divide(BigDecimal.valueOf(100)) :
																		BigDecimal.ZERO);
					revenusAvecIA = revenusAvecIA.add(income);
				} else {
					BigDecimal valueCHF = payment.getValueCHF();
					if (valueCHF == null) {
						continue;
					}
					// Foreign income is pieces times the CHF value per piece: nominal 5000 with
					// nominal amount 1000 gives 5 pieces, and at 12.5 yields 62.5. DECIMAL64 keeps
					// a non-terminating quotient from throwing ArithmeticException.
					revenusSansIA = revenusSansIA.add(nominalValue.divide(bond.getNominalAmount(), MathContext.DECIMAL64).multiply(valueCHF));
				}
			}
		} else {
			showPartialImportWarning = true;
		}

		TaxValue taxValue = bond.getTaxValue();
		if (taxValue != null && nominalValue != null) {
			while (!variations.isEmpty()) {
				nominalValue = nominalValue.add(variations.pop().value);
			}
			// The pieces are needed only for piece quotations; a percent quotation uses the
			// nominal value directly.
			BigDecimal numberOfPieces = nominalValue.divide(bond.getNominalAmount(), MathContext.DECIMAL64);
			fortuneImposable = computeFortuneImposable(numberOfPieces, nominalValue, taxValue, exchangeRate);
		}

		// Convertible bonds leave this null. Others report the income total matching their
		// domicile, which may itself be null.
		if (bond.getInstrumentType() != InstrumentType.BOND_CONVERTABLE) {
			interetsEchusCapitauxEpargne = swiss ? revenusAvecIA : revenusSansIA;
		}

		return new Result(designation, revenusAvecIA, revenusSansIA, fortuneImposable, interetsEchusCapitauxEpargne, showPartialImportWarning);
	}

	private Result computeFundDistribution(
			InstrumentFund fund,
			@Nullable BigDecimal initialPart,
			Deque<Variation> variations,
			@Nullable BigDecimal exchangeRate
	) {
		String designation = fund.getInstitutionIdentifier();
		String designationAppendix = fund.getInstitutionIdentifierAppendix();
		if (designationAppendix != null) {
			designation += " - " + designationAppendix;
		}

		// Both totals start at zero, so a fund with no counted payments reports 0.
		BigDecimal revenusAvecIA = BigDecimal.ZERO;
		BigDecimal revenusSansIA = BigDecimal.ZERO;
		BigDecimal fortuneImposable = null;
		BigDecimal interetsEchusCapitauxEpargne = null;
		boolean showPartialImportWarning = false;

		BigDecimal numberOfPieces = initialPart;
		boolean swiss = CH_ISO_COUNTRY_CODE.equals(fund.getCountry());
		for (PaymentFund payment : fund.getPayments()) {
			Sign sign = payment.getSign();
			// Swiss funds ignore sign G and foreign funds ignore sign KG; these payments add no
			// income.
			if ((swiss && sign == Sign.G) || (!swiss && sign == Sign.KG)) {
				continue;
			}
			if (sign == Sign.I || sign == Sign.IM) {
				revenusAvecIA = revenusSansIA = null;
				showPartialImportWarning = true;
				break;
			}
			BigDecimal valueCHF = payment.getValueCHF();
			if (valueCHF == null) {
				continue;
			}

			LocalDate paymentDate = payment.getPaymentDate();
			if (paymentDate == null) {
				continue;
			}

			if (numberOfPieces == null) {
				continue;
			}

			// As for bonds, only trades strictly before the payment date change the holding used
			// for it.
			while (!variations.isEmpty() && variations.peek().date.isBefore(paymentDate)) {
				Variation variation = variations.pop();
				numberOfPieces = numberOfPieces.add(variation.value);
			}

			// Fund income is split only by domicile; the payment sign plays no part beyond the
			// filters above.
			if (swiss) {
				revenusAvecIA = revenusAvecIA.add(numberOfPieces.multiply(valueCHF));
			} else {
				revenusSansIA = revenusSansIA.add(numberOfPieces.multiply(valueCHF));
			}
		}

		TaxValue taxValue = fund.getTaxValue();
		if (taxValue != null && numberOfPieces != null) {
			while (!variations.isEmpty()) {
				Variation variation = variations.pop();
				numberOfPieces = numberOfPieces.add(variation.value);
			}
			fortuneImposable = computeFortuneImposable(fund, numberOfPieces, taxValue, exchangeRate);
		}

		return new Result(designation, revenusAvecIA, revenusSansIA, fortuneImposable, interetsEchusCapitauxEpargne, showPartialImportWarning);
	}

	private Result computeDerivativeDistribution(
			InstrumentDerivative derivative,
			@Nullable BigDecimal initialPart,
			Deque<Variation> variations,
			@Nullable BigDecimal exchangeRate
	) {
		String designation = derivative.getInstitutionIdentifier();
		String designationAppendix = derivative.getInstitutionIdentifierAppendix();
		if (designationAppendix != null) {
			designation += " - " + designationAppendix;
		}

		BigDecimal revenusAvecIA = null;
		BigDecimal revenusSansIA = null;
		BigDecimal fortuneImposable = null;
		// Starts at zero and is never changed, so derivatives always write 0 for the interest
		// field rather than clearing it.
		BigDecimal interetsEchusCapitauxEpargne = BigDecimal.ZERO;
		boolean showPartialImportWarning = false;

		BigDecimal numberOfPieces = initialPart;
		boolean swiss = CH_ISO_COUNTRY_CODE.equals(derivative.getCountry());
		InstrumentType instrumentType = derivative.getInstrumentType();
		// Only the fund-similar asset type gets income computed; any other derivative keeps null
		// incomes and warns.
		if (instrumentType == InstrumentType.DEVT_FUNDSIMILARASSET) {
			revenusAvecIA = revenusSansIA = BigDecimal.ZERO;
			for (PaymentDerivative payment : derivative.getPayments()) {
				Sign sign = payment.getSign();
				if (sign == Sign.I) {
					showPartialImportWarning = true;
					revenusAvecIA = revenusSansIA = null;
					break;
				}
				BigDecimal valueCHF = payment.getValueCHF();
				if (valueCHF == null) {
					continue;
				}

				LocalDate paymentDate = payment.getPaymentDate();
				if (paymentDate == null) {
					continue;
				}

				if (numberOfPieces == null) {
					continue;
				}

				while (!variations.isEmpty() && variations.peek().date.isBefore(paymentDate)) {
					Variation variation = variations.pop();
					numberOfPieces = numberOfPieces.add(variation.value);
				}

				// Swiss payments go to revenusAvecIA unless signed L; foreign payments and sign L
				// go to revenusSansIA.
				if (swiss && payment.getSign() != Sign.L) {
					revenusAvecIA = revenusAvecIA.add(valueCHF.multiply(numberOfPieces));
				} else {
					revenusSansIA = revenusSansIA.add(valueCHF.multiply(numberOfPieces));
				}
			}
		} else {
			showPartialImportWarning = true;
		}

		TaxValue taxValue = derivative.getTaxValue();
		// The holding is brought to year end regardless of whether income was computed, so the
		// fortune does not depend on the type check above.
		if (numberOfPieces != null && taxValue != null) {
			while (!variations.isEmpty()) {
				Variation variation = variations.pop();
				numberOfPieces = numberOfPieces.add(variation.value);
			}
			fortuneImposable = computeFortuneImposable(derivative, numberOfPieces, taxValue, exchangeRate);
		}

		return new Result(designation, revenusAvecIA, revenusSansIA, fortuneImposable, interetsEchusCapitauxEpargne, showPartialImportWarning);
	}

	private @Nullable BigDecimal computeFortuneImposable(
			DvbTaxInstrument instrument,
			BigDecimal numberOfPieces,
			TaxValue taxValue,
			@Nullable BigDecimal exchangeRate
	) {
		// Derives the nominal value as pieces times the instrument's nominal amount; for example,
		// 20 pieces of 1000 give 20000.
		return computeFortuneImposable(numberOfPieces, numberOfPieces.multiply(instrument.getNominalAmount()), taxValue, exchangeRate);
	}

	private @Nullable BigDecimal computeFortuneImposable(
			BigDecimal numberOfPieces,
			BigDecimal nominalValue,
			TaxValue taxValue,
			@Nullable BigDecimal exchangeRate
	) {
		BigDecimal fortuneImposable;
		// A percent quotation prices the nominal and needs the exchange rate: 10000 at 101.5 with
		// rate 0.9 gives 9135. Without a rate the fortune is null.
		if (taxValue.getQuotationType() == QuotationType.PERCENT) {
			if (exchangeRate == null) {
				return null;
			}
			BigDecimal percent = taxValue.getYearEndPrice().divide(BigDecimal.valueOf(100));
			fortuneImposable = nominalValue.multiply(percent).multiply(exchangeRate);
		} else {
			// Checked only when assertions are enabled; any other quotation type also takes this
			// branch.
			assert taxValue.getQuotationType() == QuotationType.PIECE;
			// A piece price is multiplied by the count with no exchange rate applied.
			fortuneImposable = numberOfPieces.multiply(taxValue.getYearEndPrice());
		}
		return fortuneImposable;
	}

	private void doUpdate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, Result result) {
		// Values are queued in the asynchronous updates map rather than returned, so they reach
		// the model after validation.
		Map<String, ModelItemDTO> updateMap = dataModel.getAsyncUpdates();
		// inSync is false only for NO_SEARCH, so this flag shows whether the other fields came
		// from a matched instrument.
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.SyncSearch", dataModelKey), SharedUtils.createTouchedItem(result.inSync));
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.DesignationSearch", dataModelKey), SharedUtils.createTouchedItem(result.designation));
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.RevenusAvecIASearch", dataModelKey), SharedUtils.createTouchedItem(roundToLong(result.revenusAvecIA)));
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.RevenusSansIASearch", dataModelKey), SharedUtils.createTouchedItem(roundToLong(result.revenusSansIA)));
		// Fortune is subject to rounding
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.FortuneImposableSearch", dataModelKey), SharedUtils.createTouchedItem(roundToLong(result.fortuneImposable)));
		updateMap.put(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.InteretsEchusSearch", dataModelKey), SharedUtils.createTouchedItem(roundToLong(result.interetsEchusCapitauxEpargne)));
	}

	private @Nullable Long roundToLong(@Nullable BigDecimal value) {
		if (value == null) {
			return null;
		}
		// HALF_EVEN rounds ties to the even neighbour: 2.5 gives 2 and 3.5 gives 4. A null amount
		// stays null, which clears the field.
		return value.setScale(0, RoundingMode.HALF_EVEN).longValue();
	}

	private static class Result {
		/**
		 * Shared result for every path without a match: all values null, no warning and inSync
		 * false.
		 */
		static final Result NO_SEARCH = new Result(null, null, null, null, null, false, false);

		final String designation;
		final BigDecimal revenusAvecIA;
		final BigDecimal revenusSansIA;
		final BigDecimal fortuneImposable;
		final BigDecimal interetsEchusCapitauxEpargne;
		final boolean showPartialImportWarning;
		final boolean inSync;

		private Result(
				@Nullable String designation,
				@Nullable BigDecimal revenusAvecIA,
				@Nullable BigDecimal revenusSansIA,
				@Nullable BigDecimal fortuneImposable,
				@Nullable BigDecimal interetsEchusCapitauxEpargne,
				boolean showPartialImportWarning
		) {
			// Every computed result is marked in sync.
			this(designation, revenusAvecIA, revenusSansIA, fortuneImposable, interetsEchusCapitauxEpargne, showPartialImportWarning, true);
		}

		private Result(
				@Nullable String designation,
				@Nullable BigDecimal revenusAvecIA,
				@Nullable BigDecimal revenusSansIA,
				@Nullable BigDecimal fortuneImposable,
				@Nullable BigDecimal interetsEchusCapitauxEpargne,
				boolean showPartialImportWarning,
				boolean inSync
		) {
			this.designation = designation;
			this.revenusAvecIA = revenusAvecIA;
			this.revenusSansIA = revenusSansIA;
			this.fortuneImposable = fortuneImposable;
			this.interetsEchusCapitauxEpargne = interetsEchusCapitauxEpargne;
			this.showPartialImportWarning = showPartialImportWarning;
			this.inSync = inSync;
		}
	}

	/**
	 * One dated change in holding: a positive value is a purchase and a negative one a sale, as
	 * the direction tests above read it.
	 */
	private static class Variation {
		final LocalDate date;
		final BigDecimal value;

		private Variation(LocalDate date, BigDecimal value) {
			this.date = date;
			this.value = value;
		}
	}

	/**
	 * Orders by date only; equal dates compare as 0 and keep their prior order under a stable
	 * sort.
	 */
	private static class VariationDateComparator implements Comparator<Variation> {
		@Override
		public int compare(Variation v1, Variation v2) {
			return v1.date.compareTo(v2.date);
		}
	}
}
