/*
 * Builds the ordered, flat list of required-document categories by reading the category tree and
 * resolving logic-model keys (LMKs) against the logic and data models. resolveAll walks the tree
 * depth-first through resolveChildren, so each parent comes before its children and carries its
 * depth as level. A category with add-on LMKs becomes one entry per data-model key of its first
 * add-on. Any other category becomes a single entry. getAllDmksFromLmk expands an LMK into
 * concrete data-model keys, recursing into every row of each table it meets. buildDocs keeps only
 * keys whose state item exists and is neither disabled nor transparent, and buildDoc turns each of
 * them into a translated document label.
 */
package ch.fendenix.tax.ge.pm.justificatifs;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.utils.SharedUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represent category of required documents that are gathered togather.
 */
public class RequiredDocumentsByCategory {

	/**
	 * Separator between key tokens; LMKs and data-model keys are both split and joined with it.
	 */
	private static final char KEY_SEP = '.';
	/**
	 * Quoted so that Scanner matches the dot literally when it splits an LMK, rather than as the
	 * regex wildcard.
	 */
	private static final Pattern KEY_SEP_PTN = Pattern.compile(Pattern.quote(String.valueOf(KEY_SEP)));

	/**
	 * Depth of top-level categories; each nesting step in resolveChildren adds one, and the
	 * printer indents any header above this level.
	 */
	public static final int ROOT_LEVEL = 0;

	@Nonnull
	private final String label;

	@Nonnull
	private final Category category;

	private final int level;

	@Nonnull
	private final Set<RequiredDocument> docs;

	/**
	 * Stores an unmodifiable view of docs, so the set's iteration order is the order in which the
	 * printer lists documents. The builders here pass LinkedHashSets, whose order is insertion
	 * order. When assertions are enabled, null arguments and negative levels are rejected.
	 */
	public RequiredDocumentsByCategory(@Nonnull String label, @Nonnull Category category, int level, Set<RequiredDocument> docs) {
		assert label != null && category != null && docs != null;
		assert level >= ROOT_LEVEL;
		this.label = label;
		this.category = category;
		this.level = level;
		this.docs = Collections.unmodifiableSet(docs);
	}

	/**
	 * Resolves the whole category tree from the root level. Null models are rejected here with
	 * NullPointerException rather than deep in the recursion. An LMK token that is absent from the
	 * logic model surfaces as IllegalArgumentException.
	 */
	public static List<RequiredDocumentsByCategory> resolveAll(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                                           @Nonnull Map<String, LogicModelItem> logicModel) {

		//Defense modelArguments
		if (dataModel == null) {
			throw new NullPointerException("Data model cannot be null.");
		}
		if (logicModel == null) {
			throw new NullPointerException("Logic model cannot be null.");
		}

		Set<CategoryTreeEntry> categoryTree = CategoryTreeEntry.getCategoryTree();

		return resolveChildren(dataModel, logicModel, ROOT_LEVEL, categoryTree);
	}

	@Nonnull
	private static List<RequiredDocumentsByCategory> resolveChildren(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                                                 @Nonnull Map<String, LogicModelItem> logicModel,
	                                                                 int level, @Nonnull Set<CategoryTreeEntry> categoryTree) {

		// Built in tree order: for each entry, its own category or dynamic categories come first,
		// then everything resolved below it.
		List<RequiredDocumentsByCategory> categories = new ArrayList<>();

		for (CategoryTreeEntry entry : categoryTree) {
			// Resolve current category
			Category category = entry.getCategory();
			String[] categoryAddOnLmks = category.getAddOnsLmk();
			Set<RequiredDocumentType> requiredDocumentTypes = entry.getRequiredDocumentTypes();

			RequiredDocumentsByCategory requiredDocumentsByCategory = null;

			// Current category has add-ons
			if (categoryAddOnLmks.length > 0) {
				// Dynamic categories are added before the children are resolved; each one already
				// holds at least one document, so no emptiness check is needed here.
				categories.addAll(
					buildDynamicCategories(dataModel, logicModel, category, level, requiredDocumentTypes, categoryAddOnLmks));
			}
			// Current category does not have add-ons
			else {
				// A simple category is built even when it has no documents; whether it is kept is
				// decided below, once its children are known.
				requiredDocumentsByCategory = buildSimpleCategory(dataModel, logicModel, category, level, requiredDocumentTypes);
			}

			// Resolve child categories
			List<RequiredDocumentsByCategory> childCategories =
				resolveChildren(dataModel, logicModel, level + 1, entry.getChildren());

			// If there are nested categories or this current simple document category has actual documents,
			// add this category as a parent
			if (requiredDocumentsByCategory != null
				&& (!childCategories.isEmpty() || !requiredDocumentsByCategory.getDocs().isEmpty())) {
				// A category with add-ons was already added as its dynamic categories, so
				// requiredDocumentsByCategory stays null in that branch and nothing is added here.
				categories.add(requiredDocumentsByCategory);
			}

			// Add children at the right spot (after their parent)
			categories.addAll(childCategories);
		}

		// Empty when no entry produced any documents; the printer then prints nothing.
		return categories;
	}

	/**
	 * One category holds the documents of every required type, with each type's state LMK expanded
	 * across all table rows. The label is the translated category key with no arguments.
	 */
	@Nonnull
	private static RequiredDocumentsByCategory buildSimpleCategory(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                                               @Nonnull Map<String, LogicModelItem> logicModel,
	                                                               @Nonnull Category category, int level,
	                                                               @Nonnull Set<RequiredDocumentType> requiredDocumentTypes) throws LocalizationHelper.LocalizationHelperException {

		Set<RequiredDocument> docs = new LinkedHashSet<>();
		for (RequiredDocumentType requiredDocumentType : requiredDocumentTypes) {
			List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel, requiredDocumentType.getStateLmk());
			buildDocs(dataModel, requiredDocumentType, stateDmks, docs);
		}

		return new RequiredDocumentsByCategory(SharedUtils.translate(category.getKey()), category, level, docs);
	}

	/**
	 * Tries to build many dynamic categories from &#64;categoryAddOnLmks.
	 */
	@Nonnull
	private static List<RequiredDocumentsByCategory> buildDynamicCategories(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                                                        @Nonnull Map<String, LogicModelItem> logicModel,
	                                                                        @Nonnull Category category, int level,
	                                                                        @Nonnull Set<RequiredDocumentType> requiredDocumentTypes,
	                                                                        @Nonnull String[] categoryAddOnLmks) throws LocalizationHelper.LocalizationHelperException {
		assert logicModel != null && dataModel != null && category != null &&
			requiredDocumentTypes != null && categoryAddOnLmks != null;
		assert categoryAddOnLmks.length > 0;

		List<RequiredDocumentsByCategory> categories = new ArrayList<>();

		// The first add-on LMK drives the expansion: each data-model key it resolves to (one per
		// row when it crosses a table) yields one candidate category.
		String categoryMainAddOnLmk = categoryAddOnLmks[0];
		for (String categoryMainAddOnDmk : getAllDmksFromLmk(dataModel, logicModel, categoryMainAddOnLmk)) {
			Set<RequiredDocument> docs = new LinkedHashSet<>();
			Object[] categoryAddOns = new Object[categoryAddOnLmks.length];

			// Resolve add-ons values
			categoryAddOns[0] = getAddOnValue(dataModel, categoryMainAddOnDmk);
			// The other add-ons are read relative to the main add-on's key. Missing values become
			// empty strings, and all values go in order to the category label translation.
			for (int i = 1; i < categoryAddOnLmks.length; i++) {
				String categoryAddOnLmk = categoryAddOnLmks[i];
				categoryAddOns[i] = getAddOnValue(dataModel, categoryAddOnLmk, categoryMainAddOnDmk);
			}

			// For each linked required document type
			for (RequiredDocumentType requiredDocumentType : requiredDocumentTypes) {
				// Look for necessary docs
				String baseLmk = commonBaseLmk(categoryMainAddOnLmk, requiredDocumentType.getStateLmk());
				// Only the part of the state LMK after the shared base is walked, starting from
				// the base merged with the current main add-on key. For example, 'a.t.x' and
				// 'a.t.s' share 'a.t', which leaves '.s'.
				List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel,
					new StringBuilder(EngineUtil.mergeModelKey(baseLmk, categoryMainAddOnDmk)),
					new StringBuilder(baseLmk),
					requiredDocumentType.getStateLmk().substring(baseLmk.length()));

				// Build each demandes
				buildDocs(dataModel, requiredDocumentType, stateDmks, docs);
			}

			// Only add current category if there is any demand
			if (!docs.isEmpty()) {
				// A main key with no surviving document yields no category; the add-on values
				// become arguments of the label translation.
				categories.add(new RequiredDocumentsByCategory(SharedUtils.translate(category.getKey(), categoryAddOns), category, level, docs));
			}
		}

		return categories;
	}

	/**
	 * Returns the common part of given LMKs.<br/>
	 * Based on the common key separator none can be a substring of the other.
	 *
	 * <pre>
	 *   common('a.b', 'a.b.c') -> 'a.b'
	 *   common('a.b.u', 'a.b.c') -> 'a.b'
	 *   common('a.b.c', 'a') -> 'a'
	 * </pre>
	 */
	@Nonnull
	private static String commonBaseLmk(@Nonnull String lmkA, @Nonnull String lmkB) {
		assert lmkA != null && lmkB != null;

		char c;
		// lastSep starts at 0, so LMKs that differ before any shared separator have an empty base:
		// 'x.y' against 'z.y' gives ''.
		int lastSep = 0;
		int minLength = Math.min(lmkA.length(), lmkB.length());
		for (int i = 0; i < minLength; i++) {
			c = lmkA.charAt(i);
			if (c != lmkB.charAt(i)) {
				// At the first differing character, the prefix stops before the last separator
				// seen. 'a.b.u' against 'a.b.c' differ at index 4 with lastSep 3, which gives
				// 'a.b'.
				return lmkA.substring(0, lastSep);
			} else if (c == KEY_SEP) {
				lastSep = i;
			}
		}

		// No difference within the shorter length means the shorter key is a prefix, and it is
		// returned whole.
		return lmkA.substring(0, minLength);
	}

	/**
	 * Build each docs from their data model keys.
	 */
	private static void buildDocs(@Nonnull Map<String, ModelItemDTO> dataModel,
	                              @Nonnull RequiredDocumentType requiredDocumentType, @Nonnull List<String> stateDmks,
	                              @Nonnull Collection<? super RequiredDocument> docs) throws LocalizationHelper.LocalizationHelperException {

		// Adds into the caller's collection, so documents from several required types collect in
		// one ordered set.
		for (String stateDmk : stateDmks) {
			// Only give good statuses
			ModelItemDTO stateItem = dataModel.get(stateDmk);
			// Missing state items and items in STATE_TRANSPARENT or STATE_DISABLED give no document.
			if (stateItem == null || stateItem.getState() == ModelItemDTO.STATE_DISABLED || stateItem.getState() == ModelItemDTO.STATE_TRANSPARENT) {
				continue;
			}

			RequiredDocument doc = buildDoc(dataModel, requiredDocumentType, stateDmk);
			if (doc != null) {
				//Only non-null doc are added
				docs.add(doc);
			}
		}
	}

	@Nullable
	private static RequiredDocument buildDoc(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull RequiredDocumentType requiredDocumentType,
	                                         @Nonnull String stateDmk) throws LocalizationHelper.LocalizationHelperException {
		assert dataModel != null && requiredDocumentType != null && stateDmk != null;

		// Resolve add-ons
		String[] addOnLmks = requiredDocumentType.getAddOnLmks();
		// Each add-on is read relative to the state key, with '' for missing ones, and passed by
		// position to the label translation.
		Object[] addOns = new Object[addOnLmks.length];
		for (int i = 0; i < addOnLmks.length; i++) {
			addOns[i] = getAddOnValue(dataModel, addOnLmks[i], stateDmk);
		}

		// Resolve demand
		String labelKey = null;
		// A label taken from the model is read from the item at the label LMK merged with the
		// state key. A missing item or a null value yields null, and buildDocs then skips the
		// document.
		if (requiredDocumentType.isGetLabelFromModel()) {
			ModelItemDTO labelItem = dataModel.get(EngineUtil.mergeModelKey(requiredDocumentType.getLabel(), stateDmk));
			if (labelItem != null) {
				Object labelObj = labelItem.getValue();
				if (labelObj != null) {
					labelKey = labelObj.toString();
				}
			}
		} else {
			// Otherwise the configured label is itself the translation key.
			labelKey = requiredDocumentType.getLabel();
		}

		return labelKey == null ?
			null :
			new RequiredDocument(requiredDocumentType, SharedUtils.translate(labelKey, addOns));
	}

	@Nonnull
	private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String lmk, @Nonnull String contextDmk) {
		assert dataModel != null && lmk != null && contextDmk != null;
		return getAddOnValue(dataModel, EngineUtil.mergeModelKey(lmk, contextDmk));
	}

	@Nonnull
	private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String dmk) {
		assert dataModel != null && dmk != null;

		// Never returns null: a missing item and a null value both become the empty string, so
		// translation arguments are never null.
		ModelItemDTO item = dataModel.get(dmk);
		Object value = item != null ?
			item.getValue() :
			"";
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Gets all data model keys found in the given lmk.<br/>
	 * If some tables are involved in the lmk, all related data model keys are also returned.
	 */
	@Nonnull
	private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                              @Nonnull Map<String, LogicModelItem> logicModel,
	                                              @Nonnull String lmk) {

		// Starts with empty builders, so the LMK is walked from the logic-model root.
		return getAllDmksFromLmk(dataModel, logicModel, new StringBuilder(), new StringBuilder(), lmk);
	}

	/**
	 * Gets all data model keys found in the given lmk.<br/>
	 * If some tables are involved in the lmk, all related data model keys are also returned.
	 * <br/>
	 * If a table is found, a recursion happens for each table row.
	 */
	@Nonnull
	private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
	                                              @Nonnull Map<String, LogicModelItem> logicModel,
	                                              @Nonnull StringBuilder dmkBuilder, @Nonnull StringBuilder lmkBuilder, String lmk) {

		assert dataModel != null && logicModel != null && lmk != null;

		// Tokens are consumed one at a time. Both builders grow in step: the LMK builder with
		// logic names, and the DMK builder with the same names plus row indexes.
		Scanner lmkScanner = new Scanner(lmk);
		lmkScanner.useDelimiter(KEY_SEP_PTN);

		// Length already in lmkBuilder on entry; it is used below to work out how much of this
		// call's lmk has been consumed.
		int startPos = lmkBuilder.length();
		while (lmkScanner.hasNext()) {
			String lmkToken = lmkScanner.next();
			addToken(lmkBuilder, lmkToken);

			// Every prefix of the LMK must exist in the logic model; the scanner is closed before
			// throwing.
			LogicModelItem lmi = logicModel.get(lmkBuilder.toString());

			//Defense
			if (lmi == null) {
				lmkScanner.close();
				throw new IllegalArgumentException("Cannot retrieve intermediate node " + lmkToken + " in LMK " + lmkBuilder);
			}

			addToken(dmkBuilder, lmkToken);

			// At the first table, the rest of the LMK is handled by one recursion per row, and
			// this loop stops.
			if ((lmi instanceof Table)) {
				lmkScanner.close();

				String tableDmk = dmkBuilder.toString();

				ModelItemDTO tableItem = dataModel.get(tableDmk);
				if (tableItem == null) {
					return Collections.emptyList();
				}

				// The table item's value must be the set of row indexes; a missing item, a null
				// value or a value that is not a set gives no keys.
				Object indexesObj = tableItem.getValue();
				if (indexesObj == null) {
					return Collections.emptyList();
				}

				assert indexesObj instanceof Set;
				if (!(indexesObj instanceof Set)) {
					return Collections.emptyList();
				}

				List<String> indexes = new ArrayList<>((Set<String>) indexesObj);
				// Indexes sort as strings, so rows '2' and '10' are visited '10' first.
				Collections.sort(indexes);

				List<String> result = new ArrayList<>();

				// The marks let every row start from the same table prefix; both builders are cut
				// back after each recursive call because the recursion appends to them.
				int dmkMark = dmkBuilder.length();
				int lmkMark = lmkBuilder.length();

				// Trace from empty builders with lmk 't.b': once 't' is found to be a table,
				// lmkBuilder is 't' and the rest is '.b'. For row '3', the recursive call extends
				// dmk 't.3' to 't.3.b'.
				String remainingLmk = lmk.substring(lmkBuilder.length() - startPos);
				for (String index : indexes) {
					addToken(dmkBuilder, index);
					result.addAll(getAllDmksFromLmk(dataModel, logicModel, dmkBuilder, lmkBuilder, remainingLmk));

					// Reset for next index
					dmkBuilder.setLength(dmkMark);
					lmkBuilder.setLength(lmkMark);
				}

				return result;
			}
		}

		// Without a table, the LMK maps to exactly one key: the DMK built token by token.
		return Collections.singletonList(dmkBuilder.toString());
	}

	private static void addToken(@Nonnull StringBuilder sb, @Nonnull String token) {
		assert sb != null && token != null;

		// A separator goes only between tokens, so an empty builder gets no leading dot.
		if (sb.length() > 0) {
			sb.append(KEY_SEP);
		}
		sb.append(token);
	}

	@Nonnull
	public String getLabel() {
		return label;
	}

	@Nonnull
	public Category getCategory() {
		return category;
	}

	public int getLevel() {
		return level;
	}

	@Nonnull
	public Set<RequiredDocument> getDocs() {
		return docs;
	}
}
