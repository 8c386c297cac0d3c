package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Fetches terminal items from the data model.
 */
public class DataModelUtil {

	/**
	 * Returned when the requested DMK has no value.
	 */
	private static final Number ZERO = 0;

	/**
	 * Matches a numeric table index between dots, e.g. "A.12.B" becomes "A.B".
	 */
	private static final Pattern DMK_TABLE_INDEX_PTN = Pattern.compile("\\.[0-9]+\\.");

	/**
	 * The data model and associated logic model items info.
	 */
	private final Map<String, ModelItemDTO> dataModel;
	/**
	 * Keyed by data model keys with table indices removed, see removeTableIndices.
	 */
	private final Map<String, LogicModelItemInfoDTO> lmiInfoMap;

	public DataModelUtil(DvbTaxSession session) {
		if (session == null) {
			throw new NullPointerException("Session cannot be null");
		}

		// Keeps the session's maps themselves, so later changes in the session show through here.
		this.dataModel = session.getDataModel();
		this.lmiInfoMap = session.getLogicModelItemsInfo();
	}

	/**
	 * Fetches a string from the data model. The default value is always {@code null}. The logic model item information
	 * must be present in the session (otherwise, an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk the item key
	 * @return the item value or {@code null}
	 */
	public String getString(String dmk) {
		return get(dmk, String.class, null);
	}

	/**
	 * Fetches a string from the data model. The logic model item information must be present in the session (otherwise,
	 * an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk          the item key
	 * @param defaultValue the default value (may be null)
	 * @return the item value or the specified default value
	 */
	public String getString(String dmk, String defaultValue) {
		return get(dmk, String.class, defaultValue);
	}

	/**
	 * Fetches a boolean from the data model. The default value is always {@code false}. The logic model item information
	 * must be present in the session (otherwise, an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk the item key
	 * @return the item value or {@code false}
	 */
	public boolean getBoolean(String dmk) {
		return get(dmk, Boolean.class, false);
	}

	/**
	 * Fetches a number from the data model. The default value is always {@code 0}. The logic model item information must
	 * be present in the session (otherwise, an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk the item key
	 * @return the item value or {@code 0}
	 */
	public Number getNumber(String dmk) {
		return getNumber(dmk, ZERO);
	}

	/**
	 * Fetches a number from the data model. The logic model item information must be present in the session (otherwise,
	 * an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk          the item key
	 * @param defaultValue the default value (may be null)
	 * @return the item value or the specified default value
	 */
	public Number getNumber(String dmk, Number defaultValue) {
		return get(dmk, Number.class, defaultValue);
	}

	/**
	 * Fetches a date from the data model. The default value is always {@code null}. The logic model item information
	 * must be present in the session (otherwise, an {@link IllegalArgumentException} is thrown).
	 *
	 * @param dmk the item key
	 * @return the item value or {@code null}
	 */
	public Date getDate(String dmk) {
		return get(dmk, Date.class, null);
	}

	/**
	 * Fetches a property from the data model.
	 *
	 * @param dmk          the property key
	 * @param type         the property type
	 * @param defaultValue the default value of the property
	 * @param <T>          return type
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property with the specified key does not exist or of the specified value
	 *                                  type
	 */
	public <T> T get(String dmk, Class<T> type, T defaultValue) {
		if (dmk == null) {
			throw new NullPointerException("Data model key cannot be null");
		}

		if (type == null) {
			throw new NullPointerException("Value type cannot be null");
		}

		// A missing item is not an error; only a key unknown to the logic model is.
		final ModelItemDTO item = dataModel.get(dmk);

		// The key is checked against the logic model with indices removed, e.g. "T.3.X" is looked
		// up as "T.X".
		if (!lmiInfoMap.containsKey(removeTableIndices(dmk))) {
			throw new IllegalArgumentException("No logic model item form DMK: " + dmk);
		}

		Object obj = item != null ? item.getValue() : null;

		// A missing item and an item without a value both yield the default value.
		if (obj == null) {
			return defaultValue;
		}

		// The type check comes after the null check, so a default of any value is returned without
		// checking it.
		if (!type.isInstance(obj)) {
			throw new IllegalArgumentException("Wrong element type, expected: " + type.getName() + " got: " + obj.getClass().getName() + " for DMK: " + dmk);
		}

		return type.cast(obj);
	}

	/**
	 * Creates an iterator over the contents of a table.
	 *
	 * @param tableDmk the data model key of the table
	 * @return the table iterator
	 */
	public TableIterator getTableIterator(String tableDmk) {
		if (tableDmk == null) {
			throw new NullPointerException("Data model key cannot be null");
		}

		if (!lmiInfoMap.containsKey(removeTableIndices(tableDmk))) {
			throw new IllegalArgumentException("No logic model item form data model key: " + tableDmk);
		}

		// Raw Set is used because the table value holds its row indices; the element type is not
		// checked.
		Set<String> indexes = get(tableDmk, Set.class, null);

		// A table with no value yields the shared empty iterator instead of null.
		if (indexes == null) {
			return TableIterator.EMPTY;
		}

		List<String> indexesSorted = new ArrayList<>(indexes);
		// Indices are sorted as strings, so "10" comes before "9"; rows follow that order.
		Collections.sort(indexesSorted);
		return new TableIterator(tableDmk, indexesSorted.iterator(), indexesSorted.size());
	}

	/**
	 * Returns the logic model key by replacing all occurrences of a table entry index by ".". This allows getting the
	 * corresponding logic model item for table entries.
	 *
	 * @param dmk the data model key
	 * @return the data model key without the table entry indices
	 */
	private static String removeTableIndices(String dmk) {
		// Only the private callers reach here, and they check dmk for null first.
		assert dmk != null;
		// replaceAll runs on the original string, so adjacent indices like ".1.2." leave ".2."
		// behind.
		return DMK_TABLE_INDEX_PTN.matcher(dmk).replaceAll(".");
	}
}
