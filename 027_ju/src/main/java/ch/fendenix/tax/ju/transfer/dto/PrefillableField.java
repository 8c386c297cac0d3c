/*
 * Links each prefillable field, known by an external field name, to a wizard value key (held as
 * dmk) and to a function that turns raw text into the wizard's value type. A static map built when
 * the class loads lets callers find a constant by its external name through forFieldName. The
 * caller then passes the text and the wizard Item to the constant's transformer. The transformer
 * parses with the Item's own renderer-validator, which must be the converter class that
 * transformer expects.
 */
package ch.fendenix.tax.ju.transfer.dto;

import ch.fendenix.tax.common.engine.wizarddisplay.items.Item;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TelConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;
import ch.fendenix.tax.ju.transfer.dto.convert.AhvConverter;
import ch.fendenix.tax.ju.transfer.dto.convert.JuMailConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Enum for fields which can be prefilled with DMK method and which are supported by the wizard.
 */
public enum PrefillableField {
	AVS_NUMBER("AVSNumber", "Stammdaten.Monsieur.NoAvs", Transformers.AHV_TRANSFORMER),
	BIRTH_DATE("BirthDate", "Stammdaten.Monsieur.DateNaissance", Transformers.DATE_TRANSFORMER),
	FIRST_NAME("Firstname", "Stammdaten.Monsieur.Prenom", Transformers.STRING_TRANSFORMER),
	LAST_NAME("Lastname", "Stammdaten.Monsieur.Nom", Transformers.STRING_TRANSFORMER),
	E_MAIL("Email", "Stammdaten.Declaration.AdresseEmail", Transformers.MAIL_TRANSFORMER),
	PHONE("Phone", "Stammdaten.Declaration.TelPrive", Transformers.TEL_TRANSFORMER),
	ZIP("Zip", "Stammdaten.Declaration.Npa", Transformers.STRING_TRANSFORMER),
	CITY("City", "Stammdaten.Declaration.Localite", Transformers.STRING_TRANSFORMER),
	ADDRESS("Address", "Stammdaten.Declaration.RueNo", Transformers.STRING_TRANSFORMER)
	;

	/**
	 * The lambdas sit in a nested class because enum constants are created before the enum's own
	 * static fields, so the constants could not refer to fields declared in the enum body; the
	 * nested class is initialized on first use instead.
	 */
	static class Transformers {

		static final BiFunction<String, Item, Object> STRING_TRANSFORMER = (textValue, item) -> {
			try {
				// If the item's renderer-validator is not a TextConverter, this cast throws
				// ClassCastException at run time; a failed parse becomes an IllegalStateException
				// whose message names the value key and the text.
				return ((TextConverter) (Object) item.getRendererAndValidator()).parseString(textValue);
			} catch (AbstractConverter.ConvertException e) {
				throw new IllegalStateException("Error converting data: " + item.getValueKey() + " = " + textValue);
			}
		};

		static final BiFunction<String, Item, Object> DATE_TRANSFORMER = (textValue, item) -> {
			try {
				return ((DateConverter) (Object) item.getRendererAndValidator()).parseString(textValue);
			} catch (AbstractConverter.ConvertException e) {
				throw new IllegalStateException("Error converting data: " + item.getValueKey() + " = " + textValue);
			}
		};

		static final BiFunction<String, Item, Object> AHV_TRANSFORMER = (textValue, item) -> {
			try {
				// Unlike the other transformers this casts directly, so the declared return type
				// must be castable to AhvConverter at compile time.
				return ((AhvConverter) item.getRendererAndValidator()).parseString(textValue);
			} catch (AbstractConverter.ConvertException e) {
				throw new IllegalStateException("Error converting data: " + item.getValueKey() + " = " + textValue);
			}
		};

		static final BiFunction<String, Item, Object> MAIL_TRANSFORMER = (textValue, item) -> {
			try {
				return ((JuMailConverter) (Object) item.getRendererAndValidator()).parseString(textValue);
			} catch (AbstractConverter.ConvertException e) {
				throw new IllegalStateException("Error converting data: " + item.getValueKey() + " = " + textValue);
			}
		};

		static final BiFunction<String, Item, Object> TEL_TRANSFORMER = (textValue, item) -> {
			try {
				return ((TelConverter) (Object) item.getRendererAndValidator()).parseString(textValue);
			} catch (AbstractConverter.ConvertException e) {
				throw new IllegalStateException("Error converting data: " + item.getValueKey() + " = " + textValue);
			}
		};

	}

	/**
	 * Keyed by fieldName, the exact external name given to each constant, so lookups are
	 * case-sensitive.
	 */
	private static final Map<String, PrefillableField> FIELD_NAMES_MAP;
	static {
		PrefillableField[] values = PrefillableField.values();

		FIELD_NAMES_MAP = new HashMap<>(values.length);
		for (PrefillableField prefillableField : values) {
			// put returns the earlier mapping, so a non-null result means two constants share a
			// field name; the assert checks this only when assertions are enabled.
			boolean duplicate = FIELD_NAMES_MAP.put(prefillableField.fieldName, prefillableField) != null;
			assert !duplicate;
		}
	}

	private final @NonNull String fieldName;
	private final @NonNull String dmk;
	private final @NonNull BiFunction<String, Item, Object> transformer;

	PrefillableField(String fieldName, String dmk, BiFunction<String, Item, Object> transformer) {
		// A null argument here makes enum class initialization fail, so every constant must supply
		// all three values.
		this.fieldName = Objects.requireNonNull(fieldName);
		this.dmk = Objects.requireNonNull(dmk);
		this.transformer = Objects.requireNonNull(transformer);
	}

	public @NonNull String getFieldName() {
		return fieldName;
	}

	public @NonNull String getDmk() {
		return dmk;
	}

	public @NonNull BiFunction<String, Item, Object> getTransformer() {
		return transformer;
	}

	/**
	 * Finds a {@code PrefillableField} for the given field name.
	 * @param fieldName	The name of the {@code PrefillableField} to find
	 * @return	The {@code PrefillableField} if found, {@code null} otherwise
	 */
	public static @Nullable PrefillableField forFieldName(@NonNull String fieldName) {
		if (fieldName == null) {
			throw new NullPointerException("Field name cannot be null.");
		}
		// For example "Zip" returns ZIP, while "zip" or any unknown name returns null.
		return FIELD_NAMES_MAP.get(fieldName);
	}

}
