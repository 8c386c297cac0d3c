/*
 * Static helpers turn attribute strings from an expert-display layout description into display
 * values: millimetre lengths into pixels, colour names or hex codes into ColorDTO, alignment and
 * output-mode keywords into ExpertDisplayInfoDTO constants, and an input-type element into a field
 * type plus converter. Other helpers fill the "#" table-index placeholders of model-item keys from
 * the indices after "#" in a form key, normalise the blank entry of option lists, and walk the
 * LogicModelItem parent chain for inherited disabled or transparent state. Shared state is static:
 * a colour registry that registerColor extends and parseColor reads, and a counter for generated
 * identifiers.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.BooleanConverter;
import ch.fendenix.tax.common.transfer.dto.convert.ComboboxConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DayMonthConverter;
import ch.fendenix.tax.common.transfer.dto.convert.FirstLetterConverter;
import ch.fendenix.tax.common.transfer.dto.convert.Float1Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float2Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float3Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float4Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float5Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float9Converter;
import ch.fendenix.tax.common.transfer.dto.convert.IntConverter;
import ch.fendenix.tax.common.transfer.dto.convert.IntSimpleConverter;
import ch.fendenix.tax.common.transfer.dto.convert.NumberConverter;
import ch.fendenix.tax.common.transfer.dto.convert.PrintZeroConverter;
import ch.fendenix.tax.common.transfer.dto.convert.RadioConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

public class ExpertDisplayUtil {

	/**
	 * Counter behind generateUniqueItemIdentifier; it starts at 0, so the first identifier handed
	 * out is "1", and it is shared by every caller of the class.
	 */
	private static long uiid_incrementer = 0;
	/**
	 * One shared instance that handleBlankItem puts under the null key, so every option map given
	 * a blank entry holds this same object.
	 */
	private static final OptionItemDTO BLANK_ITEM = new OptionItemDTO(null, "", "", false);

	// it is required to collect all colors in this map.
	private static final Map colors = new HashMap();

	static {
		colors.put("black", new ColorDTO(0, 0, 0));
		colors.put("white", new ColorDTO(255, 255, 255));
		colors.put("red", new ColorDTO(255, 0, 0));
		colors.put("green", new ColorDTO(0, 255, 0));
		colors.put("blue", new ColorDTO(0, 0, 255));
		colors.put("orange", new ColorDTO(255, 200, 0));
		colors.put("yellow", new ColorDTO(255, 255, 0));
		colors.put("magenta", new ColorDTO(255, 0, 255));
		colors.put("grey", new ColorDTO(182, 182, 182));
	}

	/**
	 * Lowercases the key to match parseColor's lookup; registering an existing name, including a
	 * built-in one, replaces its colour, and a null name throws NullPointerException.
	 */
	public static void registerColor(String name, ColorDTO color) {
		colors.put(name.toLowerCase(), color);
	}

	/**
	 * Registers a colour given in the transfer form.
	 */
	public static void registerColor(String name, ch.fendenix.tax.common.transfer.dto.ColorDTO color) {
		// Copies the red, green and blue channels into the nested ColorDTO type that the registry
		// stores.
		registerColor(name, new ColorDTO(color.getRed(), color.getGreen(), color.getBlue()));
	}

	/**
	 * Null or empty text gives 0 instead of an exception; any other text must parse as a float,
	 * for example "10" gives 28.35 and rounds to 28.
	 */
	public static int toPixel(String mm) throws NumberFormatException {
		if (mm == null || mm.length() == 0) {
			return 0;
		} else {
			return toPixel(Float.parseFloat(mm));
		}
	}

	/**
	 * Same conversion as the string toPixel but keeps the fractional result, with 0 for null or
	 * empty text.
	 */
	public static float toPixelFloat(String mm) throws NumberFormatException {
		if (mm == null || mm.length() == 0) {
			return 0;
		} else {
			return toPixelFloat(Float.parseFloat(mm));
		}
	}

	/**
	 * Math.round rounds halves up; 25.4 mm gives exactly 72.0 and so 72.
	 */
	public static int toPixel(float mm) throws NumberFormatException {
		return Math.round(toPixelFloat(mm));
	}

	public static float toPixelFloat(float mm) throws NumberFormatException {
		// 25.4 mm per inch and 72 points per inch; dividing first turns millimetres into inches,
		// so 10 mm is about 0.3937 inch times 72, about 28.35.
		return mm / (float) 25.4 * (float) 72;
	}

	public static ColorDTO parseColor(String color, ColorDTO def) {
		if (color == null || color.length() == 0) {
			return def;
		} else {
			ColorDTO colorValue = null;
			// The hex form must have at least seven characters, "#rrggbb"; "#FF8000" gives 255,
			// 128, 0, characters after the seventh are ignored, shorter strings throw
			// StringIndexOutOfBoundsException and non-hex digits NumberFormatException. This
			// branch never consults the registry.
			if (color.startsWith("#")) {
				int r = Integer.parseInt(color.substring(1, 3), 16);
				int g = Integer.parseInt(color.substring(3, 5), 16);
				int b = Integer.parseInt(color.substring(5, 7), 16);
				colorValue = new ColorDTO(r, g, b);
			} else {
				color = color.toLowerCase();
				colorValue = (ColorDTO) colors.get(color);
				if (colorValue == null) {
					// The exception text shows the name already lowercased.
					throw new RuntimeException("invalid color: '" + color + "'");
				}
			}
			return colorValue;
		}
	}

	public static ColorDTO parseColor(String color) {
		// With a null default, null or empty text yields null rather than a colour.
		return (parseColor(color, null));
	}

	public static int parseHAlignment(String alignment) {
		// Matching is case-insensitive and a missing attribute counts as left.
		if (alignment == null || alignment.length() == 0) {
			return ExpertDisplayInfoDTO.ALIGNMENT_LEFT;
		} else {
			alignment = alignment.toLowerCase();
			if (alignment.equals("left")) {
				return ExpertDisplayInfoDTO.ALIGNMENT_LEFT;
			} else if (alignment.equals("center")) {
				return ExpertDisplayInfoDTO.ALIGNMENT_CENTER;
			} else if (alignment.equals("right")) {
				return ExpertDisplayInfoDTO.ALIGNMENT_RIGHT;
			} else {
				throw new RuntimeException("invalid alignment: '" + alignment + "'");
			}
		}
	}

	public static int parseOutputMode(String mode) {
		// A missing mode falls back to first-page output.
		return parseOutputMode(mode, ExpertDisplayInfoDTO.OUTPUT_FIRST_PAGE);
	}

	public static int parseOutputMode(String mode, int def) {
		if (mode == null || mode.length() == 0) {
			return def;
		} else {
			mode = mode.toLowerCase();
			// "false" is accepted as a synonym of nopage, so a boolean-style attribute can switch
			// output off.
			if (mode.equals("false") || mode.equals("nopage")) {
				return ExpertDisplayInfoDTO.OUTPUT_NO_PAGE;
			} else if (mode.equals("firstpage")) {
				return ExpertDisplayInfoDTO.OUTPUT_FIRST_PAGE;
			} else if (mode.equals("lastpage")) {
				return ExpertDisplayInfoDTO.OUTPUT_LAST_PAGE;
			} else if (mode.equals("extrapages")) {
				return ExpertDisplayInfoDTO.OUTPUT_EXTRA_PAGES;
			} else if (mode.equals("allpages")) {
				return ExpertDisplayInfoDTO.OUTPUT_ALL_PAGES;
			} else {
				throw new RuntimeException("invalid output mode: '" + mode + "'");
			}
		}
	}

	/**
	 * Result of parseInputType: type holds one of the ExpertDisplayInfoDTO TYPE_ constants and
	 * converter the formatter chosen for it.
	 */
	public static class TypeAndConverter {
		public int type;
		public AbstractConverter converter;
	}

	/**
	 * Liefert Typ und Converter abhaengig
	 * vom in "type" angegebenen inputType und den
	 * zugeoerigen Parametern (z.B. maxLength)
	 */
	public static TypeAndConverter parseInputType(Element element, AbstractConverter converter) throws ElementParserException {

		// A non-null converter argument replaces the default converter of every recognised type,
		// but the type still comes from this attribute and unknown names still throw; a missing or
		// empty type is handled like "text".
		String inputType = element.getAttributeValue("type");
		final TypeAndConverter result = new TypeAndConverter();
		if (inputType == null || inputType.length() == 0) {
			// nehmen wir mal als default text
			int maxlength = 100;
			// maxlength defaults to 100 and must be numeric when present, otherwise
			// Integer.parseInt throws NumberFormatException; the printZero wrapping below is not
			// applied in this no-type branch.
			if (element.getAttribute("maxlength") != null) {
				maxlength = Integer.parseInt(element.getAttributeValue("maxlength"));
			}
			result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
			result.converter = converter != null ? converter : new TextConverter(maxlength);
		} else {
			inputType = inputType.toLowerCase();
			if (inputType.equals("text")) {
				int maxlength = 100;
				if (element.getAttribute("maxlength") != null) {
					maxlength = Integer.parseInt(element.getAttributeValue("maxlength"));
				}
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new TextConverter(maxlength);
			} else if (inputType.equals("int")) {
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				// Boolean.valueOf is true only for case-insensitive "true", so a missing or other
				// value gives false; the dynamicFP attributes of the float types follow the same
				// rule.
				boolean printZeroIfReadonly = Boolean.valueOf(element.getAttributeValue("printZeroIfReadonly")).booleanValue();
				result.converter = converter != null ? converter : new IntConverter(11, printZeroIfReadonly);
			} else if (inputType.equals("float-1")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float1Converter(14, dynamicFP);
			} else if (inputType.equals("float-2")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float2Converter(14, dynamicFP);
			} else if (inputType.equals("float-3")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float3Converter(15, dynamicFP);
			} else if (inputType.equals("float-4")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float4Converter(16, dynamicFP);
			} else if (inputType.equals("float-5")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float5Converter(17, dynamicFP);
			} else if (inputType.equals("float-9")) {
				boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new Float9Converter(21, dynamicFP);
			} else if (inputType.equals("date")) {
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new DateConverter();
			} else if (inputType.equals("boolean")) {
				result.type = ExpertDisplayInfoDTO.TYPE_BOOLEAN;
				result.converter = converter != null ? converter : new BooleanConverter();
			} else if (inputType.equals("radio")) {
				result.type = ExpertDisplayInfoDTO.TYPE_RADIO;
				result.converter = converter != null ? converter : new RadioConverter();
			} else if (inputType.equals("combobox")) {
				result.type = ExpertDisplayInfoDTO.TYPE_COMBO;
				result.converter = converter != null ? converter : new ComboboxConverter(false);
			} else if (inputType.equals("combobox-short")) {
				result.type = ExpertDisplayInfoDTO.TYPE_COMBO;
				result.converter = converter != null ? converter : new ComboboxConverter(true);
			} else if (inputType.equals("int-simple")) {
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				result.converter = converter != null ? converter : new IntSimpleConverter(11);
			} else if (inputType.equals("day-month")) {
				final String s = element.getAttributeValue("year");
				// A missing year makes new Long(null) fail, as does non-numeric text; catching
				// Throwable turns that and any converter construction failure into an
				// ElementParserException naming the element.
				try {
					final Long year = new Long(s);
					result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
					result.converter = converter != null ? converter : new DayMonthConverter(year);
				} catch (Throwable t) {
					throw new ElementParserException("missing or invalid year reference for day-month input type in " + element.getName(), t);
				}
			} else if (inputType.equals("first-letter")) {
				result.type = ExpertDisplayInfoDTO.TYPE_TEXT;
				final String s = element.getAttributeValue("chars");
				// chars defaults to 1 when the attribute is absent or empty.
				int chars = 1;
				if (s != null && s.length() > 0) {
					chars = Integer.parseInt(s);
				}
				result.converter = converter != null ? converter : new FirstLetterConverter(chars);
			} else {
				// Unknown type names fail with a RuntimeException, not with
				// ElementParserException.
				throw new RuntimeException("invalid alignment: '" + inputType + "'");
			}

			// Runs after any explicit type, also around a caller-supplied converter; only "true"
			// or "false" in any case wrap it, other values leave it unchanged. The cast requires
			// the chosen converter to be a NumberConverter, so for example type "text" with
			// printZero="true" throws ClassCastException.
			if ("true".equalsIgnoreCase(element.getAttributeValue("printZero"))) {
				AbstractConverter printZeroConverter = new PrintZeroConverter((NumberConverter) result.converter, true);
				result.converter = printZeroConverter;
			} else if ("false".equalsIgnoreCase(element.getAttributeValue("printZero"))) {
				AbstractConverter printZeroConverter = new PrintZeroConverter((NumberConverter) result.converter, false);
				result.converter = printZeroConverter;
			}
		}
		return result;
	}

	/**
	 * Liefert die Anzahl der #-Zeichen im uebergebenen String
	 */
	public static int getShapeCount(String s) {
		// Counts every "#" by restarting indexOf one past the last hit; "difference#.#" gives 2
		// and a string without "#" gives 0.
		int result = 0;
		int i = s.indexOf("#");
		while (i >= 0) {
			result++;
			i = s.indexOf("#", i + 1);
		}
		return result;
	}

	/**
	 * Ersetzt alle Platzhalter fuer TableIndizes im uebergebenen Model-Item
	 * Wenn kein vorhanden ist, wird der Model-Item-Name direkt zurueckgeliefert
	 * Beispiel: "difference#" mit formKey "techInsurance#14" resultiert im String-Value
	 * "difference14"
	 * Noch ein Beispiel: "difference#.#" mit formKey "techInsurance#14.22" resultiert im String-Value
	 * "difference14.22"
	 */
	public static String getModelItemKey(LogicModelItem lmi, String formKey) throws InvalidModelItemKeyException {
		// Starts from the name that still contains "#" placeholders; a name without any returns
		// unchanged and formKey is not examined.
		StringBuffer result = new StringBuffer(lmi.getNameWithTableIndexShapes());

		int i = result.indexOf("#");
		StringTokenizer st = null;
		if (i >= 0) {
			// Only text after the first "#" of formKey is read, split on "." into index tokens.
			int sharpPos = formKey.indexOf("#");
			if (sharpPos >= 0) {
				st = new StringTokenizer(formKey.substring(sharpPos + 1), ".");
			} else {
				throw new InvalidModelItemKeyException("insufficient table indices in formKey");
			}
		}

		// Each pass replaces the leftmost remaining "#" with the next token, so placeholders take
		// indices in order; "difference#.#" with "techInsurance#14.22" becomes "difference14.#"
		// then "difference14.22". Surplus tokens are ignored, too few throw
		// InvalidModelItemKeyException.
		while (i >= 0) {
			if (st.hasMoreTokens()) {
				result.replace(i, i + 1, st.nextToken());
				i = result.indexOf("#");
			} else {
				throw new InvalidModelItemKeyException("insufficient table indices in formKey. formKey=" + formKey);
			}
				
		}
		return result.toString();
	}

	/**
	 * Entfernt alle Platzhalter fuer TableIndizes im uebergebenen FormKey
	 */
	public static String getFormKeyWithoutTableIndizes(String formKey) {
		// Drops everything from the first "#", so "techInsurance#14.22" gives "techInsurance".
		int i = formKey.indexOf("#");
		if (i >= 0) {
			return formKey.substring(0, i);
		} else {
			return formKey;
		}
	}

	/**
	 * Ermittelt aus dem uebergebenen formAccessKey den TableIndex fuer die uebergebene
	 * Hierarchiestufe und vergleich ihn mit dem uebergebenen Index.
	 * Liefer true, falls die Werte gleich sind, sonst false
	 * ------------------
	 * Beispiel: formAccessKey = "difference#14.13.12", hierachyLevel = 0, currentTableEntryIndex = "14"
	 * ergibt als Resultat true.
	 * Beispiel: formAccessKey = "difference#14.13.12", hierachyLevel = 1, currentTableEntryIndex = "13"
	 * ergibt als Resultat true.
	 * Beispiel: formAccessKey = "difference#14.13.12", hierachyLevel = 0, currentTableEntryIndex = "15"
	 * ergibt als Resultat false.
	 */
	public static boolean isTableEntrySelected(int hierarchyLevel, Object currentTableEntryIndex, String formAccessKey) {
		// hierarchyLevel is zero-based; the result stays false when formAccessKey has no "#" or
		// has fewer tokens than the level needs. The test compares strings via toString, so an
		// index object printing "14" matches token "14" but not "014".
		boolean result = false;
		int pos = formAccessKey.indexOf("#");
		if (pos >= 0) {
			String indices = formAccessKey.substring(pos + 1);
			StringTokenizer st = new StringTokenizer(indices, ".");
			if (hierarchyLevel < st.countTokens()) {
				for (int i = 0; i < hierarchyLevel; i++) {
					st.nextToken();
				}
				result = currentTableEntryIndex.toString().equals(st.nextToken());
			}
		}
		return result;
	}

	public static boolean getBoolean(String s, boolean defaultValue) {
		// The default applies only to null or empty text; any other text except "true" gives
		// false, not the default.
		return (s == null || s.length() == 0 ? defaultValue : Boolean.valueOf(s).booleanValue());
	}

	public static int getInt(String s, int defaultValue) {
		// Non-numeric text throws NumberFormatException rather than returning the default.
		return (s == null || s.length() == 0 ? defaultValue : Integer.parseInt(s));
	}

	public static float getFloat(String s, float defaultValue) {
		return (s == null || s.length() == 0 ? defaultValue : Float.parseFloat(s));
	}

	public static String getString(String s, String defaultValue) {
		return (s == null || s.length() == 0 ? defaultValue : s);
	}

	public static Set parseLanguages(String languages) {

		// Null or empty input yields null, not an empty set, so callers must handle null.
		if (languages == null || languages.length() == 0) {
			return null;
		}
		final HashSet langSet = new HashSet();
		// Tokens are lowercased but not trimmed, so "de, fr" stores " fr"; StringTokenizer skips
		// empty tokens, so "de,,fr" yields two entries.
		final StringTokenizer st = new StringTokenizer(languages, ",");
		while (st.hasMoreTokens()) {
			langSet.add(st.nextToken().toLowerCase());
		}
		return langSet;
	}

	/**
	 * Entfernt einen vorhandenen leeren Eintrag aus den Optionen und fuegt,
	 * falls blankItem gesetzt ist, einen leeren Eintrag am Anfang ein.
	 */
	public static void handleBlankItem(OptionItemsDTO optionItems, boolean blankItem) {
		if (optionItems == null) {
			return;
		}
		final Map options = optionItems.getOptionItems();
		// Localized items map each locale to its own option map, and each is normalised
		// separately; values that are not maps are skipped. Both branches cast to LinkedHashMap,
		// so option maps must be of that type.
		if (optionItems.isLocalized()) {
			final Iterator locales = options.entrySet().iterator();
			while (locales.hasNext()) {
				Map.Entry me = (Map.Entry) locales.next();
				if (me.getValue() instanceof Map) {
					handleBlankItem((LinkedHashMap) me.getValue(), blankItem);
				}
			}
		} else {
			handleBlankItem((LinkedHashMap) options, blankItem);
		}
	}

	private static void handleBlankItem(LinkedHashMap m, boolean blankItem) {
		// The blank entry lives under the null key; an existing one is removed first so it never
		// appears twice or keeps an old position.
		if (m.containsKey(null)) {
			m.remove(null);
		}
		if (blankItem) {
			// LinkedHashMap keeps insertion order, so building a new map with the blank first and
			// copying it back puts the blank at the start; clearing and refilling m keeps the very
			// map object the OptionItemsDTO holds.
			final Map newMap = new LinkedHashMap();
			newMap.put(null, BLANK_ITEM);
			newMap.putAll(m);
			m.clear();
			m.putAll(newMap);
		}
	}

	/**
	 * Liefert null, falls keine Vorfahren disabled oder transparent sind.
	 * Liefert Integer(12) (disabled), falls einer der Vorfahren disabled ist.
	 * Liefert Integer(11) (transparent), falls ein Vorfahre transparent ist
	 * und keiner der darueberliegenden Vorfahren disabled ist.
	 */
	public static Integer getDisabledOrTransparentParentState(LogicModelItem lmi, ExpertDisplayModel.ProtectedMap dataModel, String dmk) {
		// Recurses up the parent chain, building each ancestor's data-model key by merging its
		// name with dmk; ancestors with no entry or with another state are passed over. The
		// nearest disabled ancestor returns at once, while a transparent one still checks higher
		// ancestors, so a transparent parent under a disabled grandparent yields disabled.
		final LogicModelItem parentLMI = lmi.getParent();
		if (parentLMI != null) {
			String s = EngineUtil.mergeModelKey(parentLMI.getName(), dmk);
			final ModelItemDTO miDTO = dataModel.get(s);
			if (miDTO != null) {
				if (miDTO.getState() == ModelItemDTO.STATE_DISABLED) {
					return new Integer(ModelItemDTO.STATE_DISABLED);
				} else if (miDTO.getState() == ModelItemDTO.STATE_TRANSPARENT) {
					final Integer parentState = getDisabledOrTransparentParentState(parentLMI, dataModel, dmk);
					if (parentState != null && parentState.intValue() == ModelItemDTO.STATE_DISABLED) {
						return new Integer(ModelItemDTO.STATE_DISABLED);
					} else {
						return new Integer(ModelItemDTO.STATE_TRANSPARENT);
					}
				} else {
					return getDisabledOrTransparentParentState(parentLMI, dataModel, dmk);
				}
			} else {
				return getDisabledOrTransparentParentState(parentLMI, dataModel, dmk);
			}
		} else {
			return null;
		}
	}

	public static String generateUniqueItemIdentifier() {
		// Pre-increment yields "1", "2" and so on; the counter is never reset while the class is
		// loaded.
		return Long.toString(++uiid_incrementer);
	}
}
