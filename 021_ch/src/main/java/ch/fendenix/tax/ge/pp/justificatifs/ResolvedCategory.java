/*
 * Turns the static tree of justificatif categories into a flat, ordered list of categories holding
 * the documents that the current data model calls for. resolveAll walks the tree depth first. Each
 * entry becomes either one simple category or, when it declares add-on keys, one category per row
 * of its main add-on. Each LMK is expanded into concrete DMKs by inserting table row indexes, and
 * each resulting state DMK may yield one translated ResolvedDocument. Labels are translated
 * through SharedUtils, with add-on values as arguments.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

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
 * Immutable once built: a translated label, the depth level in the category tree and a read-only
 * set of documents.
 */
public class ResolvedCategory {
	private static final char KEY_SEP = '.';
	private static final Pattern KEY_SEP_PTN = Pattern.compile(Pattern.quote(String.valueOf(KEY_SEP)));

	public static final int ROOT_LEVEL = 0;

	@Nonnull
	private final String label;
	@Nonnull
	private final Category category;
	private final int level;

	@Nonnull
	private final Set<ResolvedDocument> docs;

	private ResolvedCategory(@Nonnull String label, @Nonnull Category category, int level,
			Set<ResolvedDocument> docs) {
		assert label != null && category != null && docs != null;
		assert level >= 0;
		this.label = label;
		this.category = category;
		this.level = level;
		// Wraps the caller's set in a read-only view. The LinkedHashSet built by the factories
		// keeps document insertion order and drops documents that are equal per
		// ResolvedDocument.equals.
		this.docs = Collections.unmodifiableSet(docs);
	}

	public static List<ResolvedCategory> resolveAll(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel) {
		if (dataModel == null) throw new NullPointerException("Data model cannot be null.");
		if (logicModel == null) throw new NullPointerException("Logic model cannot be null.");
		Set<CategoryTreeEntry> categoryTree = CategoryTreeEntry.getCategoryTree();
		return resolveChildren(dataModel, logicModel, ROOT_LEVEL, categoryTree);
	}

	/**
	 * Produces a pre-order list in which each category comes before the categories of its subtree,
	 * and level counts depth from ROOT_LEVEL. A simple category is kept only if it has documents
	 * or some descendant survived, so empty branches disappear. Children of a dynamic entry are
	 * appended after all its per-row categories, even when no row produced one.
	 */
	@Nonnull
	private static List<ResolvedCategory> resolveChildren(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel, int level, @Nonnull Set<CategoryTreeEntry> categoryTree) {
		List<ResolvedCategory> categories = new ArrayList<>();
		for (CategoryTreeEntry entry : categoryTree) {
			Category category = entry.getCategory();
			String[] categoryAddOnLmks = category.getAddOnsLmk();
			Set<Justificatif> justificatifs = entry.getJustificatifs();

			ResolvedCategory resolvedCategory = null;
			if (categoryAddOnLmks.length > 0) {
				categories.addAll(buildDynamicCategories(dataModel, logicModel, category, level, justificatifs,
						categoryAddOnLmks));
			} else {
				resolvedCategory = buildSimpleCategory(dataModel, logicModel, category, level, justificatifs);
			}

			List<ResolvedCategory> childCategories = resolveChildren(dataModel, logicModel, level + 1, entry.getChildren());
			// For dynamic categories resolvedCategory stays null: they were already added above.
			if (resolvedCategory != null && (!childCategories.isEmpty() || !resolvedCategory.getDocs().isEmpty())) {
				categories.add(resolvedCategory);
			}
			categories.addAll(childCategories);
		}
		return categories;
	}

	/**
	 * Collects, for every justificatif, one document per DMK of its state LMK. The category is
	 * returned even with no documents, and resolveChildren decides whether to keep it.
	 */
	@Nonnull
	private static ResolvedCategory buildSimpleCategory(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull Category category, int level,
			@Nonnull Set<Justificatif> justificatifs) throws LocalizationHelper.LocalizationHelperException {
		Set<ResolvedDocument> docs = new LinkedHashSet<>();
		for (Justificatif justificatif : justificatifs) {
			List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel, justificatif.getStateLmk());
			buildDocs(dataModel, justificatif, stateDmks, docs);
		}
		return new ResolvedCategory(SharedUtils.translate(category.getKey()), category, level, docs);
	}

	/**
	 * Creates one category per DMK of the first add-on LMK, for example one per table row, and
	 * returns only those that end up with at least one document. The first add-on value is read at
	 * that DMK itself, and the others are read relative to it.
	 */
	@Nonnull
	private static List<ResolvedCategory> buildDynamicCategories(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull Category category, int level,
			@Nonnull Set<Justificatif> justificatifs, @Nonnull String[] categoryAddOnLmks) throws LocalizationHelper.LocalizationHelperException {
		assert logicModel != null && dataModel != null && category != null && justificatifs != null && categoryAddOnLmks != null;
		assert categoryAddOnLmks.length > 0;
		List<ResolvedCategory> categories = new ArrayList<>();
		String categoryMainAddOnLmk = categoryAddOnLmks[0];
		for (String categoryMainAddOnDmk : getAllDmksFromLmk(dataModel, logicModel, categoryMainAddOnLmk)) {
			Set<ResolvedDocument> docs = new LinkedHashSet<>();
			Object[] categoryAddOns = new Object[categoryAddOnLmks.length];

			categoryAddOns[0] = getAddOnValue(dataModel, categoryMainAddOnDmk);
			for (int i = 1; i < categoryAddOnLmks.length; i++) {
				String categoryAddOnLmk = categoryAddOnLmks[i];
				categoryAddOns[i] = getAddOnValue(dataModel, categoryAddOnLmk, categoryMainAddOnDmk);
			}

			for (Justificatif justificatif : justificatifs) {
				// Expansion starts from the part shared with the main add-on LMK, with the DMK
				// prefix already pinned to the current row, so only that row's documents are
				// found.
				String baseLmk = commonBaseLmk(categoryMainAddOnLmk, justificatif.getStateLmk());
				List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel,
						new StringBuilder(EngineUtil.mergeModelKey(baseLmk, categoryMainAddOnDmk)), new StringBuilder(baseLmk),
						justificatif.getStateLmk().substring(baseLmk.length()));
				buildDocs(dataModel, justificatif, stateDmks, docs);
			}
			if (!docs.isEmpty()) {
				categories
						.add(new ResolvedCategory(SharedUtils.translate(category.getKey(), categoryAddOns), category, level, docs));
			}
		}
		return categories;
	}

	/**
	 * Returns the longest prefix of lmkA that ends before a separator both keys share. Example:
	 * "a.b.c" and "a.b.d" differ at index 4, where lastSep is 3, so the result is "a.b". When one
	 * key is a prefix of the other, the shorter length is used: "a.b" and "a.b.c" give "a.b". Keys
	 * that differ before any separator give an empty string.
	 */
	@Nonnull
	private static String commonBaseLmk(@Nonnull String lmkA, @Nonnull String lmkB) {
		assert lmkA != null && lmkB != null;
		int lastSep = 0;
		int minLength = Math.min(lmkA.length(), lmkB.length());
		for (int i = 0; i < minLength; i++) {
			char c = lmkA.charAt(i);
			if (c != lmkB.charAt(i)) return lmkA.substring(0, lastSep);
			if (c == KEY_SEP) lastSep = i;
		}
		return lmkA.substring(0, minLength);
	}

	/**
	 * Adds the document of each usable state DMK. With the LinkedHashSet that callers pass,
	 * identical documents collapse into one.
	 */
	private static void buildDocs(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull Justificatif justificatif,
			@Nonnull List<String> stateDmks, @Nonnull Collection<? super ResolvedDocument> docs) throws LocalizationHelper.LocalizationHelperException {
		for (String stateDmk : stateDmks) {
			ModelItemDTO stateItem = dataModel.get(stateDmk);
			// Items missing from the data model, or in state STATE_DISABLED or STATE_TRANSPARENT, produce no document.
			if (stateItem == null || stateItem.getState() == ModelItemDTO.STATE_DISABLED
					|| stateItem.getState() == ModelItemDTO.STATE_TRANSPARENT) {
				continue;
			}
			ResolvedDocument doc = buildDoc(dataModel, justificatif, stateDmk);
			if (doc != null) {
				docs.add(doc);
			}
		}
	}

	/**
	 * Returns null, so that no document is produced, when the label must come from the model and
	 * the item at the justificatif label merged with the state DMK is missing or holds null.
	 * Otherwise the label key is translated with add-on values read relative to the state DMK.
	 */
	@Nullable
	private static ResolvedDocument buildDoc(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Justificatif justificatif, @Nonnull String stateDmk) throws LocalizationHelper.LocalizationHelperException {
		assert dataModel != null && justificatif != null && stateDmk != null;
		String[] addOnLmks = justificatif.getAddOnLmks();
		Object[] addOns = new Object[addOnLmks.length];
		for (int i = 0; i < addOnLmks.length; i++) {
			addOns[i] = getAddOnValue(dataModel, addOnLmks[i], stateDmk);
		}
		String labelKey = null;
		if (justificatif.isGetLabelFromModel()) {
			ModelItemDTO labelItem = dataModel.get(EngineUtil.mergeModelKey(justificatif.getLabel(), stateDmk));
			if (labelItem != null) {
				Object labelObj = labelItem.getValue();
				if (labelObj != null) {
					labelKey = labelObj.toString();
				}
			}
		} else {
			labelKey = justificatif.getLabel();
		}
		return labelKey == null ? null : new ResolvedDocument(justificatif, SharedUtils.translate(labelKey, addOns));
	}

	@Nonnull
	private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String lmk,
			@Nonnull String contextDmk) {
		assert dataModel != null && lmk != null && contextDmk != null;
		return getAddOnValue(dataModel, EngineUtil.mergeModelKey(lmk, contextDmk));
	}

	/**
	 * Never returns null: a missing item or a null value becomes the empty string, so every
	 * translation argument is present.
	 */
	@Nonnull
	private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String dmk) {
		assert dataModel != null && dmk != null;
		ModelItemDTO item = dataModel.get(dmk);
		Object value = item != null ? item.getValue() : "";
		if (value == null) value = "";
		return value;
	}

	@Nonnull
	private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull String lmk) {
		return getAllDmksFromLmk(dataModel, logicModel, new StringBuilder(), new StringBuilder(), lmk);
	}

	/**
	 * Walks the LMK one dot-separated token at a time, appends each token to both builders and
	 * requires the partial LMK to exist in the logic model. At a Table node it recurses on the
	 * rest of the LMK once per row index stored as the table's value, and inserts the index into
	 * the DMK only. Example: if t is a table holding {"1","0"}, then "a.t.x" yields "a.t.0.x" and
	 * "a.t.1.x". Without tables the result is the single DMK of the joined tokens.
	 */
	@Nonnull
	private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
			@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull StringBuilder dmkBuilder,
			@Nonnull StringBuilder lmkBuilder, String lmk) {
		assert dataModel != null && logicModel != null && lmk != null;
		Scanner lmkScanner = new Scanner(lmk);
		lmkScanner.useDelimiter(KEY_SEP_PTN);
		int startPos = lmkBuilder.length();
		while (lmkScanner.hasNext()) {
			String lmkToken = lmkScanner.next();
			addToken(lmkBuilder, lmkToken);
			LogicModelItem lmi = logicModel.get(lmkBuilder.toString());
			if (lmi == null) {
				lmkScanner.close();
				throw new IllegalArgumentException("Cannot retrieve intermediate node " + lmkToken + " in LMK " + lmkBuilder);
			}
			addToken(dmkBuilder, lmkToken);
			if (!(lmi instanceof Table)) continue;
			// Noeud de table : on résout le reste du LMK pour chaque index de ligne
			lmkScanner.close();
			String tableDmk = dmkBuilder.toString();
			ModelItemDTO tableItem = dataModel.get(tableDmk);
			// A table that is absent from the data model or has no index set has no rows, so
			// nothing below it resolves.
			if (tableItem == null) return Collections.emptyList();
			Object indexesObj = tableItem.getValue();
			if (indexesObj == null) return Collections.emptyList();
			if (!(indexesObj instanceof Set)) {
				assert false;
				return Collections.emptyList();
			}
			@SuppressWarnings("unchecked")
			List<String> indexes = new ArrayList<>((Set<String>) indexesObj);
			// Indexes are sorted as strings, so "10" comes before "2". This fixes the order of the
			// returned DMKs, and therefore of the documents and the dynamic categories.
			Collections.sort(indexes);
			List<String> result = new ArrayList<>();
			int dmkMark = dmkBuilder.length();
			int lmkMark = lmkBuilder.length();
			// lmkBuilder has grown by exactly the consumed tokens and separators since startPos,
			// so this suffix is the part of lmk still to walk, starting at its separator. Example:
			// "a.t.x" with an empty start gives ".x".
			String remainingLmk = lmk.substring(lmkBuilder.length() - startPos);
			for (String index : indexes) {
				addToken(dmkBuilder, index);
				result.addAll(getAllDmksFromLmk(dataModel, logicModel, dmkBuilder, lmkBuilder, remainingLmk));
				// The builders are shared with the recursive calls, which extend them. Truncating
				// back to the marks lets the next index start again from the table's own prefix.
				dmkBuilder.setLength(dmkMark);
				lmkBuilder.setLength(lmkMark);
			}
			return result;
		}
		return Collections.singletonList(dmkBuilder.toString());
	}

	private static void addToken(@Nonnull StringBuilder sb, @Nonnull String token) {
		assert sb != null && token != null;
		// No separator is added before the first token, so a key never begins with one.
		if (sb.length() > 0) sb.append(KEY_SEP);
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
	public Set<ResolvedDocument> getDocs() {
		return docs;
	}
}
