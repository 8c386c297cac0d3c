package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Typed read access to ModelItemDTO values keyed by data model key.
 */
public class DataModelUtil {

	/**
	 * Fetches an item from the data model. If the item does not exist or its
	 * value is of an incompatible type, then an exception is thrown.
	 *
	 * @param dataModel The data model to fetch the item from.
	 * @param cls       The target class.
	 * @param dmk       The data model key for the value.
	 * @param <T>       The target type.
	 * @return The requested value.
	 * @throws IllegalArgumentException If the value is not available or of an
	 *                                  incompatible type.
	 */
	@Nonnull
	public static <T> T getRequiredValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull Class<T> cls, @Nonnull final String dmk) {
		if (dataModel == null) {
			throw new NullPointerException("Data model cannot be null.");
		}
		if (cls == null) {
			throw new NullPointerException("Target class cannot be null.");
		}
		if (dmk == null) {
			throw new NullPointerException("Data model key cannot be null.");
		}

		T value = getValue(dataModel, cls, dmk);

		// Null here covers both a missing item and an item whose value is null; neither is
		// distinguished from the other.
		if (value == null) {
			throw new IllegalArgumentException("Missing required model item: " + dmk);
		}

		return value;
	}

	/**
	 * Retrieves a value from the data model. If the item does not exist or its
	 * value is {@code null}, then {@code null} is returned. If its value is
	 * of an incompatible type, then an exception is thrown.
	 *
	 * @param dataModel The data model to fetch the item from.
	 * @param cls       The target class.
	 * @param dmk       The data model key for the value.
	 * @param <T>       The target type.
	 * @return The requested value, or null if isn't available.
	 * @throws IllegalArgumentException If the value is of an incompatible type.
	 */
	@Nullable
	public static <T> T getValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull Class<T> cls, @Nonnull final String dmk) {
		if (dataModel == null) {
			throw new NullPointerException("Data model cannot be null.");
		}
		if (cls == null) {
			throw new NullPointerException("Target class cannot be null.");
		}
		if (dmk == null) {
			throw new NullPointerException("Data model key cannot be null.");
		}

		ModelItemDTO item = dataModel.get(dmk);
		// An item that is present but holds a null value is treated the same as an absent one.
		Object value = item != null ? item.getValue() : null;

		if (value == null) {
			return null;
		}

		// Subclasses are accepted, e.g. an Integer value for cls Number. There is no conversion,
		// so a Long is rejected for cls Integer.
		if (!cls.isAssignableFrom(value.getClass())) {
			throw new IllegalArgumentException(String.format(
					"Incompatible type for required item value: %s, expected: %s, got: %s ([%s])", dmk, cls, value.getClass(), value));
		}

		return cls.cast(value);
	}
}
