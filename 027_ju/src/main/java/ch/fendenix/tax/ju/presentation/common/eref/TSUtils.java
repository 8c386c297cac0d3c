/*
 * Static helpers for importing e-tax statements. A currency table is loaded once from a classpath
 * resource; typed reads take a value from the data model by LMK and row; null-tolerant number and
 * string conversions are provided. Duplicate handling flows through getDuplicateEntry, which finds
 * a matching manually entered row, then getDupeMode, which classifies it, then
 * handleTransferIfNeeded, which builds the new entry and writes it either into the matched row or
 * as a new entry.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ErrorCode;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ExtractionException;
import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.ResourceLineIterator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.util.Result;
import ch.fendenix.tax.ju.JuModelConstants;
import ch.fendenix.tax.ju.transfer.Category;
import ch.fendenix.tax.ju.transfer.TransferMessage;
import ch.fendenix.tax.ju.transfer.esteuerauszug.DupeMode;

import javax.xml.bind.annotation.XmlEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSUtils {

	private static final Logger LOG = LoggerFactory.getLogger(TSUtils.class);

	public static final String CURRENCY_FILEPATH = "ch/fendenix/tax/ju/res/resources/monnaie.txt";
	/**
	 * Filled once by the static initializer and made unmodifiable there; it maps a three-character
	 * designation to its numeric code.
	 */
	public static Map<String, Long> CURRENCY_MAP;
	/**
	 * Value returned by getCurrencyOther.
	 */
	public static Long CURRENCY_OTHER = 48l;

	static {
		// If the resource is absent, this stream is null and the InputStreamReader constructor
		// throws NullPointerException, so class initialisation fails.
		InputStream currencyResource = TSUtils.class.getClassLoader().getResourceAsStream(CURRENCY_FILEPATH);

		Map<String, Long> currencyMap = new HashMap<>();
		try (InputStreamReader is = new InputStreamReader(currencyResource, StandardCharsets.UTF_8)) {
			ResourceLineIterator itr = new ResourceLineIterator(is);
			while (itr.hasNext()) {
				// Each line is split into two tokens: a numeric code, then text whose characters
				// at positions 1 to 3 become the key, so a second token "xABCy" is stored under
				// "ABC".
				String[] tokens = itr.splitNext(2);
				// A non-numeric first token throws NumberFormatException, and a second token
				// shorter than four characters throws StringIndexOutOfBoundsException; both abort
				// class loading.
				Long key = Long.valueOf(tokens[0]);
				String designation = tokens[1].substring(1, 4);
				currencyMap.put(designation, key);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("EREF: impossible to map currency");
		}
		CURRENCY_MAP = Collections.unmodifiableMap(currencyMap);
	}

	/**
	 * Builds the data key by merging the row with the LMK and returns that item's value, or null
	 * when no item exists. The LMK must exist in the logic model, or NullPointerException is
	 * thrown. The unchecked cast means a type mismatch only surfaces as ClassCastException where
	 * the caller uses the result.
	 */
	public static <T> @Nullable T extractValueFromModel(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull LMK lmk,
		@NonNull DMK row
	) {
		Objects.requireNonNull(lmk);
		Objects.requireNonNull(row);

		Objects.requireNonNull(logicModel.get(lmk.toExternalForm()), "LMK does not exist in logicmodel: " + lmk);
		DMK dmk = row.merge(lmk);

		ModelItemDTO modelItemDTO = dataModel.get(dmk.toExternalForm());

		if (modelItemDTO == null) {
			return null;
		}
		return (T) modelItemDTO.getValue();
	}

	/**
	 * Read the Steuerjahr from the model
	 */
	public static long getSteuerjahrFromModel(LogicModelItem.@NonNull ProtectedMap protectedData) {
		ModelItemDTO steuerJahrModelItem = protectedData
				.get("Stammdaten.Declaration.PeriodeTaxation");
		if (null != steuerJahrModelItem && null != steuerJahrModelItem.getValue()) {
			return (long) steuerJahrModelItem.getValue();
		} else {
			throw new ExtractionException(ErrorCode.INTERNAL_ERROR, null);
		}
	}

	/**
	 * Reads the row's IsESteuerauszug flag under the given table; a missing or null flag counts as
	 * false.
	 */
	public static boolean isEsteuerauszug(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		DMK tableDMK,
		DMK row
	) {
		// use ::IsESteuerauszug LMK
		Boolean isESteuerauszug = (Boolean) extractValueFromModel(
			logicModel,
			dataModel,
			tableDMK.append("IsESteuerauszug").toLMK(),
			row
		);

		if (isESteuerauszug != null) {
			return isESteuerauszug;
		}
		return false;
	}

	public static boolean hasGrossRevenueA(@Nullable Double grossRevenueA) {
		return grossRevenueA != null && grossRevenueA > 0;
	}

	/**
	 * Example: dividend 10.0, divisor 4.0 gives 2.5; a null operand or a divisor of 0.0 (or -0.0,
	 * which compares equal) gives defaultValue.
	 */
	public static Double divisionOrDefault(@Nullable Double dividend, @Nullable Double divisor, Double defaultValue) {
		return dividend != null && divisor != null && divisor != 0.0
			? dividend / divisor
			: defaultValue;
	}

	public static double getOrZero(@Nullable Double value) {
		return value != null ? value : 0.0;
	}

	/**
	 * The tax period must be non-null; it is compared as an int against the declared year.
	 */
	public static boolean isWrongYearESteuerauszug(@NonNull Steuerauszug steuerauszug, long steuerJahr) {
		Objects.requireNonNull(steuerauszug.getTaxPeriod());

		return steuerauszug.getTaxPeriod().intValue() != steuerJahr;
	}

	/**
	 * Checks every row of the table, so the cost grows with the number of rows. A row with no id
	 * item is compared as the text "null". Matching ignores whitespace and case, so "AB 12"
	 * matches "ab12".
	 */
	public static @NonNull boolean isDuplicateESteuerauszug(LogicModelItem.@NonNull ProtectedMap protectedData, @NonNull DMK tableDMK, @NonNull String givenEauszugIdentifier) {

		Set<DMK> rowDmks = EngineUtil.findRowDMKs(protectedData, tableDMK);
		for (DMK rowDMK : rowDmks) {
			ModelItemDTO existingId = protectedData.get(
					rowDMK.merge(JuModelConstants.TAX_STATEMENTS_ID.toLMK()).toExternalForm()
				);
			String alreadyExistingEntryIdentifier = String.valueOf(existingId != null ? existingId.getValue() : null);
			if (Objects.requireNonNull(alreadyExistingEntryIdentifier).replaceAll("\\s", "")
				.equalsIgnoreCase(Objects.requireNonNull(givenEauszugIdentifier).replaceAll("\\s", ""))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isStateMissingValue(@NonNull ModelItemDTO modelItemDTO) {
		return modelItemDTO.getState() == ModelItemDTO.STATE_MISSINGVALUE; // MISSING_VALUE
	}

	public static boolean isStateError(@NonNull ModelItemDTO modelItemDTO) {
		return modelItemDTO.getState() == ModelItemDTO.STATE_ERROR; // ERROR
	}

	public static boolean isStateOkOrWarning(@NonNull ModelItemDTO modelItemDTO) {
		return modelItemDTO.getState() == ModelItemDTO.STATE_OK || modelItemDTO.getState() == ModelItemDTO.STATE_WARNING; // OK & WARNING
	}

	/**
	 * Rounds with Math.round, so 2.5 gives 3 and -2.5 gives -2; null stays null.
	 */
	public static @Nullable Long asLong(@Nullable Object value) {
		Double dbl = asDouble(value);
		if (dbl == null) {
			return null;
		}
		return Math.round(dbl);
	}

	/**
	 * Any Number is accepted; any other non-null type throws IllegalArgumentException.
	 */
	public static @Nullable Double asDouble(@Nullable Object value) throws IllegalArgumentException {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		throw new IllegalArgumentException("Falscher Datentyp. Erwarte Double oder BigDecimal.");
	}

	public static @Nullable String asString(@Nullable Object value) {
		return value != null ? String.valueOf(value) : null;
	}

	/**
	 * BigInteger.intValue keeps only the low 32 bits, so values outside the int range wrap.
	 */
	public static @Nullable Integer castInt(@Nullable BigInteger bigInt) {
		return bigInt == null ? null : bigInt.intValue();
	}

	public static @Nullable String castString(@Nullable Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof XmlEnum) {
			return String.valueOf(((XmlEnum) obj).value());
		}
		return obj.toString();
	}

	/**
	 * Checks if a given identifier from an e-tax statement (esteuerauszug) matches an existing entry's identifier.
	 */
	public static boolean identifiersMatch(@Nullable String givenEauszugIdentifier, @Nullable String alreadyExistingEntryIdentifier) {
		if (givenEauszugIdentifier == null || alreadyExistingEntryIdentifier == null) {
			return false;
		}
		// Example: "CH 12 34" and "ch1234" match after whitespace removal and a case-insensitive
		// compare.
		return StringUtils.deleteWhitespace(givenEauszugIdentifier)
			.equalsIgnoreCase(StringUtils.deleteWhitespace(alreadyExistingEntryIdentifier));
	}

	/**
	 * Returns the first row, in the set's iteration order, whose identifier matches, paired with
	 * that stored identifier; it returns (null, null) when nothing matches or the given identifier
	 * is null.
	 */
	public static @NonNull Pair<DMK, String> getDuplicateEntry(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull DMK tableDMK,
		@NonNull LMK givenIdentifier,
		@Nullable String givenEauszugIdentifier)
	{
		if (givenEauszugIdentifier == null) {
			return Pair.of(null, null);
		}

		Set<DMK> rowDmks = tableDMK
			.findRowDMKs(dataModel)
			.orElse(Collections.emptySet());

		for (DMK row : rowDmks) {
			// Rows that came from an e-tax statement are skipped, so only other entries can be
			// reported as duplicates.
			if (isEsteuerauszug(logicModel, dataModel, tableDMK, row)) {
				continue;
			}
			String alreadyExistingEntryIdentifier = TSUtils.asString(
				extractValueFromModel(logicModel, dataModel, givenIdentifier, row)
			);
			if (identifiersMatch(givenEauszugIdentifier, alreadyExistingEntryIdentifier)) {
				return Pair.of(row, alreadyExistingEntryIdentifier);
			}
		}
		return Pair.of(null, null);
	}

	public static Long getCurrencyCode(String waehrung) {
		return TSUtils.CURRENCY_MAP.get(waehrung);
	}

	public static Long getCurrencyOther() {
		return TSUtils.CURRENCY_OTHER;
	}

	/**
	 * Looks up the state of the item stored under the duplicate row's own key. OK, warning,
	 * missing-value and error states all give REPLACE; any other state, or no duplicate row, gives
	 * NO_DUPLICATE.
	 */
	public static @NonNull DupeMode getDupeMode(
		@NonNull Map<String, ModelItemDTO> dataModel,
		@Nullable DMK duplicateEntry
	) {
		if (duplicateEntry == null) {
			return DupeMode.NO_DUPLICATE;
		}
		if (isStateOkOrWarning(dataModel.get(duplicateEntry.toExternalForm()))) {
			return DupeMode.REPLACE;
		}
		if (isStateMissingValue(dataModel.get(duplicateEntry.toExternalForm()))) {
			return DupeMode.REPLACE;
		}
		if (isStateError(dataModel.get(duplicateEntry.toExternalForm()))) {
			return DupeMode.REPLACE;
		}
		return DupeMode.NO_DUPLICATE;
	}

	/**
	 * Extracts a property from an object, if the object is non-null.
	 */
	public static <T, R> @Nullable R extract(@Nullable T t, Function<T, R> extractor) {
		if (t == null) {
			return null;
		}
		return extractor.apply(t);
	}

	/**
	 * Returns the first non-null object from the provided list.
	 */
	@SafeVarargs
	public static <T> @Nullable T coalesce(@Nullable T... values) {
		for (T value : values) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Sets the root-level checkbox for lmk to TRUE with STATE_OK, marked touched, unless it
	 * already reads true; an existing true value means no change is pushed.
	 */
	public static void enableToplevelCheckbox(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull Consumer<Map<String, ModelItemDTO>> updater,
		@NonNull LMK lmk
	) {
		Objects.requireNonNull(lmk);
		DMK dmk = lmk.toRootlevelDMK();

		Boolean enabled = (Boolean) extractValueFromModel(logicModel, dataModel, lmk, DMK.root());

		// if checkbox is already set, we are done
		if (enabled != null && enabled) {
			return;
		}

		// root type, so set on root-level, whether or not there are values inside components
		ModelItemDTO checkedValue = new ModelItemDTO(Boolean.TRUE, ModelItemDTO.STATE_OK).cloneTouched();
		updater.accept(Collections.singletonMap(dmk.toExternalForm(), checkedValue));
	}

	/**
	 * If existingRow not null, it is returned. Otherwise, a new row is created.
	 */
	public static @NonNull DMK createNewRowIfNotExisting(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull DMK newRow,
		@Nullable DMK existingRow
	) {
		// A matched existing row is reused, so the caller writes into it instead of appending a
		// new row.
		if (existingRow != null) {
			return existingRow;
		}

		return createNewRowDMK(logicModel, dataModel, newRow);
	}

	/**
	 * Detects duplicate entries in the existingDuplicate param.
	 * If none, transfers the newEntry. Otherwise, handles existing entries according to the policy returned from getDupeMode():
	 * if REPLACE, overwrites existing entry or if KEEP_OLD, keeps the old entry.
	 */
	public static <T> Result<TransferMessage, Optional<TransferMessage>> handleTransferIfNeeded(
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull Pair<DMK, String> existingDuplicate,
		@NonNull DMK newEntry,
		@NonNull Category category,
		@NonNull Function<DMK, Result<TransferMessage, T>> builderFuncton,
		@NonNull BiConsumer<T, DMK> transferMethod
	) {
		// existingDuplicate's left side is the matched row or null, and its right side is the
		// stored identifier used in the messages.
		DupeMode dupeMode = getDupeMode(dataModel, existingDuplicate.getLeft());

		switch (dupeMode) {
			case REPLACE:
				// The info message uses the existing identifier twice and the reason for REPLACE
				// in this category; it becomes the Optional payload only after the builder
				// succeeds.
				TransferMessage transferInfoMessage = new TransferMessage(category, existingDuplicate.getRight(), dupeMode.getReason(category), existingDuplicate.getRight());
				return builderFuncton
					.apply(newEntry)
					.ifOk(dto -> {
						// With REPLACE the built entry is written into the matched existing row.
						transferMethod.accept(dto, existingDuplicate.getLeft());
					})
					.map(msg -> Optional.of(transferInfoMessage));

			case KEEP_OLD:
				return Result.error(new TransferMessage(category, existingDuplicate.getRight(), dupeMode.getReason(category), existingDuplicate.getRight()));

			case NO_DUPLICATE:
			default:
				return builderFuncton
					.apply(newEntry)
					.ifOk(dto -> {
						// With NO_DUPLICATE the left side is null, so transferMethod receives a
						// null row to write into.
						transferMethod.accept(dto, existingDuplicate.getLeft());
					})
					.map(msg -> Optional.empty());
		}
	}

	/**
	 * Returns the DMK of the table's next free row; it only computes the index and writes nothing
	 * to the model itself. The table must exist in the logic model as a TableItem, or
	 * NullPointerException or ClassCastException is thrown.
	 */
	private static @NonNull DMK createNewRowDMK(
		@NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull DMK tableDMK)
	{
		Objects.requireNonNull(tableDMK);

		LogicModelItem.TableItem tableItem = (LogicModelItem.TableItem) logicModel.get(tableDMK.toExternalForm());
		Objects.requireNonNull(tableItem, "Table not found: " + tableDMK);

		// add model temporary to get proper table row index right away (bit of hackery)
		int rowIdx = EngineUtil.getNextTableItemIndex(new LogicModelItem.ProtectedMap(dataModel, true), tableItem, tableDMK);
		return tableDMK.toTableRow(rowIdx);
	}
}
