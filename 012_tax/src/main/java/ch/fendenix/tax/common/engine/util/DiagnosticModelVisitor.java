package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertFormItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertValueItem;
import ch.fendenix.tax.common.engine.modelitems.Module;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Form;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Item;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.SelectConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tree visitor which traverse each items in a data model.
 * <ul>
 * <li>If duplicate persistence key templates are found, then an error is reported (this check is optional).</li>
 * <li>If a model item is editable (read-only attribute is false) and that
 * no persistence key templates are found, then an error is reported (this check is optional)
 * </li>
 * <li>If a model item is not referenced in wizard or expert, then a debug statement is reported</li>
 * <li>For each item, if the expected type does not match with converter target type, an error is reported
 * (a debug statement for read-only items)</li>
 * <li>For each item, if multiple converter target type can be found, then a warning is reported</li>
 * <li>If item is of type Select with mixed value type, then an warning is reported</li>
 * </ul>
 * <p>
 * Important:
 * In order to infer the type of a select option, it is needed to compute the dataModelKey.
 * For that, the table index shapes of the item name are replaced by a fake index and a dummy data model
 * (see getDummyDataModel()) is passed into the select options method. By default the dummy data model is empty.
 * <br/>
 * Warning:
 * In order to infer the data model key from logic model key, the method assume the data model key is in sync
 * with the logic model key except for index. If this is not the case or error could be triggered during execution of
 * bindable method.
 * </p>
 */
public class DiagnosticModelVisitor implements LogicModelVisitor, WizardModelVisitor, ExpertModelVisitor {

	private static final Logger LOG = LoggerFactory.getLogger(DiagnosticModelVisitor.class);

	private final List<String> debugs = new ArrayList<String>();
	private final List<String> warnings = new ArrayList<String>();
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Keyed by logic model item name; insertion order keeps the reports of done() in the order
	 * items were first met.
	 */
	private final Map<String, ModelTuple> summaryMap = new LinkedHashMap<String, ModelTuple>();
	/**
	 * Shared across all items of one run, so a template reused by two editable items is reported
	 * on the second one only.
	 */
	private final Set<String> pKeyTemplatesSet = new HashSet<String>();
	private final boolean pKeyMandatoryForEditableItems;
	private final boolean duplicatePKeyForbidden;
	/**
	 * Set only between start() and done(); the accept methods refuse calls outside that window.
	 */
	private boolean running;

	public DiagnosticModelVisitor() {
		this(false, false);
	}

	/**
	 * @param pKeyMandatoryForEditableItems true is editable item without any pKey generate an error;
	 *                                      false if it generate a debug statement
	 * @param duplicatePKeyForbidden        true if a duplicated pKey template generates an error
	 */
	public DiagnosticModelVisitor(boolean pKeyMandatoryForEditableItems, boolean duplicatePKeyForbidden) {
		this.pKeyMandatoryForEditableItems = pKeyMandatoryForEditableItems;
		this.duplicatePKeyForbidden = duplicatePKeyForbidden;
	}

	/**
	 * Resets every collected result, so each run() reports only on the engine it visited.
	 */
	private void start() {
		debugs.clear();
		warnings.clear();
		errors.clear();
		summaryMap.clear();
		pKeyTemplatesSet.clear();
		running = true;
	}

	@Override
	public void accept(LogicModelItem item) {
		checkRunning();
		// A logic item and the display items bound to it meet in the same tuple, whichever visit
		// reaches the name first.
		getOrCreateTuple(item.getName()).item = item;
	}

	@Override
	public void accept(WizardDisplayModelItem item) {
		checkRunning();
		// get the wizard form
		if (item instanceof Item) {
			Item wizardItem = (Item) item;
			WizardDisplayModelItem root = null;
			// Climbs to the topmost ancestor; the cast below assumes that ancestor is a Form, and
			// a wizard item without parent leaves root null.
			while ((item = item.getParent()) != null) {
				root = item;
			}
			String location = String.format("wizard form %s", ((Form) root).getName());
			DisplayItem displayItem =
				new DisplayItem(wizardItem.getRendererAndValidator(), wizardItem.getValueKey(), location);
			// Wizard items are grouped by value key, which is expected to equal the logic model
			// item name.
			getOrCreateTuple(wizardItem.getValueKey()).displayItems.add(displayItem);
		}
	}

	@Override
	public void accept(ExpertDisplayModelItem item) {
		checkRunning();
		// get the expert form
		if (item instanceof ExpertValueItem) {
			ExpertValueItem expertItem = (ExpertValueItem) item;
			// Starts at the item itself, so an item without parent is its own root and falls back
			// to "[N/A]" unless it is a form.
			ExpertDisplayModelItem root = item;
			while ((item = item.getParent()) != null) {
				root = item;
			}
			String location;
			if (root instanceof ExpertFormItem) {
				location = String.format("expert form %s", ((ExpertFormItem) root).getName());
			} else {
				location = "[N/A]";
			}

			DisplayItem displayItem =
				new DisplayItem(expertItem.getRendererAndInputValidator(), expertItem.getLogicModelItemName(), location);
			getOrCreateTuple(expertItem.getLogicModelItemName()).displayItems.add(displayItem);
		}
	}

	private void postProcess(@Nullable LogicModelItem item, @Nonnull List<DisplayItem> displayItems) {
		// A tuple has either a logic item, a display item, or both; done() never passes an empty
		// tuple.
		assert (displayItems != null && (item != null || !displayItems.isEmpty()));
		// Display items whose name matched no logic item can only be reported; type checks below
		// still run with a null item.
		if (item == null) {
			for (DisplayItem displayItem : displayItems) {
				notifyError("%s bound to unknown model item: %s.", displayItem, displayItem.lmk);
			}
		} else if (!item.isReadonly()
			&& !(item instanceof Module)
			&& !(item instanceof LogicModelItem.TableItem)){
			if (displayItems.isEmpty()) {
				notifyDebug("Logic model item %s is not referenced by any display item.", item.getName(), item.isReadonly());
			}
			List<String> pKeyTemplates = item.getPersistenceKeyTemplates();
			if (pKeyTemplates.isEmpty()) {
				if (pKeyMandatoryForEditableItems) {
					notifyError("Missing persistence key template for item: %s.", item.getName());
				} else {
					notifyDebug("Editable logic model item %s has no pKey defined.", item.getName());
				}
			} else {
				for (String pKeyTemplate : pKeyTemplates) {
					// add() runs even when duplicates are allowed, so later items still see the
					// template as taken.
					if (!pKeyTemplatesSet.add(pKeyTemplate) && duplicatePKeyForbidden) {
						notifyError("Duplicated pKey found %s on item %s", pKeyTemplate, item.getName());
					}
				}
			}
		}

		checkConverters(item, displayItems);
	}

	protected Map<String, ModelItemDTO> getDummyDataModel() {
		return new HashMap<String, ModelItemDTO>();
	}

	@Nonnull
	private Class<?> inferSelectTargetType(Select item) {
		assert item != null;
		LogicModelItem.ProtectedMap dummyDataModel =
			new LogicModelItem.ProtectedMap(Collections.unmodifiableMap(getDummyDataModel()), true);
		// Each index placeholder becomes a fixed index, e.g. a.#.b becomes a.90000.b, so options
		// can be computed for one arbitrary row.
		String dmk = item.getNameWithTableIndexShapes().replaceAll("#", "90000");
		OptionItemsDTO opt = item.getOptionItems(dummyDataModel, dmk);

		Set<String> languages = opt.getLanguageCodes();
		if (languages.isEmpty()) {
			// A single null language lets the loop still read the options of a select without
			// language codes.
			languages = Collections.<String>singleton(null);
		}

		Class<?> targetType = null;
		for (String language : languages) {
			for (OptionItemDTO optItem : opt.getOptionItems(language).values()) {
				Object value = optItem.getValue();
				if (value == null) {
					continue;
				}
				Class<?> valueType = value.getClass();
				if (targetType == null) {
					targetType = valueType;
				} else if (!targetType.equals(valueType)) {
					notifyWarning("Select item %s has mixed value type.", item.getName());
					// Object.class is assignable from anything, so a mixed or empty select never
					// triggers a type mismatch below.
					return Object.class;
				}
			}
		}
		if (targetType == null) {
			notifyWarning("No value found for select item %s.", item.getName());
			return Object.class;
		}
		return targetType;
	}

	private void checkConverters(@Nullable LogicModelItem item, @Nonnull List<DisplayItem> displayItems) {
		assert(displayItems != null && (item != null || !displayItems.isEmpty()));
		Map<Class<?>, List<DisplayItem>> targetTypes = new HashMap<Class<?>, List<DisplayItem>>();

		Class<?> selectTargetType;
		if (item instanceof Select) {
			selectTargetType = inferSelectTargetType((Select) item);
		} else {
			selectTargetType = null;
		}

		Class<?> expectedType = getLogicItemExpectedType(item);

		for (DisplayItem displayItem : displayItems) {
			Class<?> targetType = null;
			AbstractConverter<?> converter = displayItem.converter;
			if (converter instanceof SelectConverter) {
				// A null select type means the item is not a Select; the converter's own target
				// type is used instead.
				if (selectTargetType == null) {
					notifyWarning("%s: select converter bound to non-Select item.", displayItem);
				}
				targetType = selectTargetType;
			} else if (selectTargetType != null) {
				notifyDebug("%s: select item with custom converter.", displayItem);
			}

			if (targetType == null) {
				targetType = converter.getTargetType();
			}
			if (targetType == null) {
				notifyWarning("%s: converter do not define a target type.", converter);
				continue;
			}

			if (expectedType != null && !expectedType.isAssignableFrom(targetType)) {
				String msg = "%s: expected type (%s) does not match converter target type (%s).";
				Object[] fmt = new Object[] { displayItem, expectedType, targetType};
				// Only reached when getLogicItemExpectedType returned a type, which the default
				// never does; item is then assumed non-null.
				if (!item.isReadonly()) {
					notifyError(msg, fmt);
				} else {
					notifyDebug(msg, fmt);
				}
			}

			List<DisplayItem> sameTypeItems = targetTypes.get(targetType);
			if (sameTypeItems == null) {
				sameTypeItems = new ArrayList<DisplayItem>();
				targetTypes.put(targetType, sameTypeItems);
			}
			sameTypeItems.add(displayItem);
		}

		// Display items of one logic item converting to different types are listed grouped by
		// type.
		if (targetTypes.size() > 1) {
			// With a null item, as for unknown names, the name shared by the display items is
			// reported.
			String itemName = item != null ? item.getName() : displayItems.get(0).lmk;
			StringBuilder sb = new StringBuilder("Several target type possible for item " + itemName + ":\n");
			for (Map.Entry<Class<?>, List<DisplayItem>> entry : targetTypes.entrySet()) {
				sb.append("\t- ").append(entry.getKey()).append(":\n");
				for (DisplayItem displayItem : entry.getValue()) {
					sb.append("\t\t").append(displayItem).append("\n");
				}
			}
			notifyWarning(sb.toString());
		}
	}

	/**
	 * Return the expected value type of a logic item. Empty by default, the method does not enforce constraint on
	 * the type. Override this method if needed to have more stricter type checking.
	 * @param item  may be null
	 * @return the expected type of the item.
	 */
	@Nullable
	protected Class<?> getLogicItemExpectedType(@Nonnull LogicModelItem item) {
		// No expected type disables the mismatch check in checkConverters.
		return null;
	}

	private void done() {
		for (ModelTuple tuple : summaryMap.values()) {
			postProcess(tuple.item, tuple.displayItems);
		}
		// Cleared after post-processing, so results can be read but the visitor rejects further
		// direct visits.
		running = false;
	}

	private ModelTuple getOrCreateTuple(String lmk) {
		assert lmk != null;
		ModelTuple tuple = summaryMap.get(lmk);
		if (tuple == null) {
			tuple = new ModelTuple();
			summaryMap.put(lmk, tuple);
		}
		return tuple;
	}

	/**
	 * fmt follows String.format, so a literal percent sign in a message must be written twice.
	 */
	protected void notifyDebug(String warning, Object... fmt) {
		if (warning == null) {
			throw new NullPointerException("Debug statement cannot be null.");
		}
		debugs.add(String.format(warning, fmt));
	}

	protected void notifyWarning(String warning, Object... fmt) {
		if (warning == null) {
			throw new NullPointerException("Warning statement cannot be null.");
		}
		warnings.add(String.format(warning, fmt));
	}

	protected void notifyError(String error, Object... fmt) {
		if (error == null) {
			throw new NullPointerException("Error statement cannot be null.");
		}
		errors.add(String.format(error, fmt));
	}

	public List<String> getDebugs() {
		// Returns the live list; a later run() clears it.
		return debugs;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void log() {
		if (!debugs.isEmpty()) {
			LOG.debug("{} debug statement(s) encountered while visiting the model: {}", debugs.size(), toString(debugs));
		}
		if (!warnings.isEmpty()) {
			LOG.warn("{} warning(s) encountered while visiting the model: {}", warnings.size(), toString(warnings));
		}
		if (!errors.isEmpty()) {
			LOG.error("{} error(s) encountered while visiting the model: {}", errors.size(), toString(errors));
		}
	}

	public void run(@Nonnull Engine engine) {
		if (engine == null) {
			throw new NullPointerException("Engine cannot be null.");
		}
		start();
		// Logic items are visited first, but grouping by name makes the order of the three visits
		// irrelevant to the results.
		engine.visit((LogicModelVisitor) this);
		engine.visit((WizardModelVisitor) this);
		engine.visit((ExpertModelVisitor) this);
		done();
	}

	private String toString(List<String> statements) {
		assert(statements != null && !statements.isEmpty());
		// Puts each statement on its own bulleted line after the log prefix.
		return "\n- " + StringUtils.join(statements, "\n- ");
	}

	private static class ModelTuple {
		LogicModelItem item;
		final List<DisplayItem> displayItems = new ArrayList<DisplayItem>();
	}

	private static final class DisplayItem {
		final AbstractConverter<?> converter;
		final String lmk;
		final String location;

		private DisplayItem(AbstractConverter<?> converter, String lmk, String location) {
			assert(converter != null && lmk != null && location != null);
			this.converter = converter;
			this.lmk = lmk;
			this.location = location;
		}

		@Override
		public String toString() {
			return "[" +
				"lmk=" + lmk +
				", location=" + location +
				", converter=" + converter +
				']';
		}
	}

	private void checkRunning() {
		if (!running) {
			throw new IllegalStateException("Direct invocation of the visitor is forbidden, use run() instead.");
		}
	}
}
