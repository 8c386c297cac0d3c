/*
 * Works out, from the current data model and logic model, which documents apply and groups them by
 * category. resolve walks the category map once. A category without add-on keys yields at most one
 * entry. A category with add-on keys yields one entry per concrete key of its first add-on, such
 * as one per table row. getAllDmksFromLmk expands each document's state key through any tables
 * into concrete data-model keys, and only keys whose item is active become documents. The nested
 * CFHasJustificatif reuses the same expansion to push a single boolean into the calculation
 * engine.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class ResolvedCategories implements Serializable{
	private static final long serialVersionUID = -7349928468089290636L;

	private final static char KEY_SEP = '.';
	/**
	 * Quoted so the separator is matched literally; as a bare regex '.' would match any character.
	 */
	private final static Pattern KEY_SEP_PTN = Pattern.compile(Pattern.quote(String.valueOf(KEY_SEP)));

	private final boolean allRequired;
	private final boolean userDocumentsAllowed;

	/**
	 * Insertion-ordered (a LinkedHashMap from resolve), so categories keep the order of
	 * Justificatif.getCategoryMap(). Keys compare by identity because ResolvedCategory does not
	 * override equals.
	 */
	private final Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap;

	private ResolvedCategories(Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap, boolean allRequired, boolean userDocumentsAllowed) {
		assert resolvedMap != null;
		this.resolvedMap = resolvedMap;
		this.allRequired = allRequired;
		this.userDocumentsAllowed = userDocumentsAllowed;
	}

	public boolean isAllRequired() {
		return allRequired;
	}

	public boolean isUserDocumentsAllowed() {
		return userDocumentsAllowed;
	}

	/**
	 * Returns the internal map itself rather than a copy.
	 */
	public Map<ResolvedCategory, Set<ResolvedDocument>> getResolvedMap() {
		return resolvedMap;
	}

	public static @NonNull ResolvedCategories resolve(@NonNull Map<String, ModelItemDTO> dataModel, @NonNull Map<String, LogicModelItem> logicModel) {
		Objects.requireNonNull(dataModel, "Data model cannot be null.");
		Objects.requireNonNull(logicModel, "Logic model cannot be null.");

		// allRequired only mirrors whether this data-model item is active; a missing item yields
		// false.
		final boolean allRequired = isFlagActive(dataModel.get("Stammdaten.FlagJustificatifNouveauCanton"));
		final Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap = new LinkedHashMap<>();

		for (Map.Entry<Category, Set<Justificatif>> categoryEntry : Justificatif.getCategoryMap().entrySet()) {

			final Category category = categoryEntry.getKey();
			final String[] categoryAddOnLmks = category.getAddOnsLmk();
			// A null or empty add-on array selects the simple path, which produces at most one
			// entry for the category.
			if (categoryAddOnLmks != null && categoryAddOnLmks.length > 0) {
				buildDynamicCategories(resolvedMap, dataModel, logicModel, categoryEntry, category, categoryAddOnLmks);
			} else {
				buildSimpleCategory(resolvedMap, dataModel, logicModel, categoryEntry, category);
			}
		}

		// User documents stay allowed unless at least one resolved document is INDEPENDANT_COMPTA
		// or AGRICULTEUR_COMPTA; the labelled break stops both loops at the first match.
		boolean userDocumentsAllowed = true;

		outer:
		for (Set<ResolvedDocument> resolvedDocs : resolvedMap.values()) {
			for (ResolvedDocument resolvedDoc : resolvedDocs) {
				final Justificatif justificatif = resolvedDoc.getJustificatif();
				if (justificatif == Justificatif.INDEPENDANT_COMPTA || justificatif == Justificatif.AGRICULTEUR_COMPTA) {
					userDocumentsAllowed = false;
					break outer;
				}
			}
		}

		return new ResolvedCategories(resolvedMap, allRequired, userDocumentsAllowed);
	}

	/**
	 * Collects the active documents of all justificatifs in the category into one set, stored
	 * under a category key with a null DMK. A category whose documents are all inactive, or expand
	 * to no keys, is left out of the map. The LinkedHashSet keeps justificatif order and drops
	 * repeated (justificatif, DMK) pairs.
	 */
	private static void buildSimpleCategory(Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap, Map<String, ModelItemDTO> dataModel, Map<String, LogicModelItem> logicModel, Map.Entry<Category, Set<Justificatif>> categoryEntry, Category category) throws LocalizationHelper.LocalizationHelperException {
		final Set<ResolvedDocument> docs = new LinkedHashSet<>();
		for (Justificatif justificatif : categoryEntry.getValue()) {
			final List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel, justificatif.getStateLmk());
			buildDocs(dataModel, justificatif, stateDmks, docs);
		}
		if (!docs.isEmpty()) {
			resolvedMap.put(new ResolvedCategory(category, null), Collections.unmodifiableSet(docs));
		}
	}

	/**
	 * Expands the first add-on LMK into its concrete DMKs and builds a separate document set for
	 * each, so a category tied to a table gets one entry per row. For each justificatif, only the
	 * part of its state LMK after the prefix shared with the add-on LMK is expanded. The DMK for
	 * that prefix is seeded from mergeModelKey of the prefix and the current add-on DMK instead of
	 * being expanded over all rows again.
	 */
	private static void buildDynamicCategories(Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap, Map<String, ModelItemDTO> dataModel, Map<String, LogicModelItem> logicModel, Map.Entry<Category, Set<Justificatif>> categoryEntry, Category category, String[] categoryAddOnLmks) throws LocalizationHelper.LocalizationHelperException {
		assert logicModel != null && dataModel != null && categoryEntry != null && categoryAddOnLmks != null;
		assert categoryAddOnLmks.length > 0;

		final String categoryMainAddOnLmk = categoryAddOnLmks[0];
		// Build document list for each category add-on
		for (final String categoryMainAddOnDmk : getAllDmksFromLmk(dataModel, logicModel, categoryMainAddOnLmk)) {
			final Set<ResolvedDocument> docs = new LinkedHashSet<>();
			for (Justificatif justificatif : categoryEntry.getValue()) {

				final String baseLmk = commonBaseLmk(categoryMainAddOnLmk, justificatif.getStateLmk());
				// The LMK builder is seeded with the base so logic-model lookups see full keys.
				// The remainder starts at the separator after the base: for add-on "T.Name" and
				// state "T.Flag", the base is "T" and the remainder ".Flag".
				final List<String> stateDmks = getAllDmksFromLmk(
						dataModel, logicModel,
						new StringBuilder(EngineUtil.mergeModelKey(baseLmk, categoryMainAddOnDmk)),
						new StringBuilder(baseLmk),
						justificatif.getStateLmk().substring(baseLmk.length())
				);

				buildDocs(dataModel, justificatif, stateDmks, docs);
			}

			if (!docs.isEmpty()) {
				resolvedMap.put(new ResolvedCategory(category, categoryMainAddOnDmk), docs);
			}
		}
	}

	/**
	 * Returns the prefix of lmkA up to, but not including, the last separator before the first
	 * differing character. Example: "A.B.C" and "A.B.D" differ at index 4 and the last separator
	 * is at 3, so the result is "A.B". If no character differs, the first minLength characters of
	 * lmkA are returned, e.g. "A.B" for "A.B" and "A.B.C"; differing first characters give an
	 * empty string.
	 */
	private static String commonBaseLmk(String lmkA, String lmkB) {
		assert lmkA != null && lmkB != null;

		int lastSep = 0;
		final int minLength = Math.min(lmkA.length(), lmkB.length());
		for (int i = 0; i < minLength; i++) {
			final char c = lmkA.charAt(i);
			if (c != lmkB.charAt(i)) {
				return lmkA.substring(0, lastSep);
			}
			if (c == KEY_SEP) {
				lastSep = i;
			}
		}

		return lmkA.substring(0, minLength);
	}

	/**
	 * Adds one ResolvedDocument per state DMK whose item is active and skips inactive or missing
	 * items; when docs is a set, pairs already present are not added twice.
	 */
	private static void buildDocs(Map<String, ModelItemDTO> dataModel, Justificatif justificatif, List<String> stateDmks, Collection<? super ResolvedDocument> docs) throws LocalizationHelper.LocalizationHelperException {
		docs.addAll(stateDmks.stream()
				.filter(stateDmk -> isFlagActive(dataModel.get(stateDmk)))
				.map(stateDmk -> new ResolvedDocument(justificatif, stateDmk))
				.collect(Collectors.toList())
		);
	}

	/**
	 * Null counts as inactive; any state other than STATE_DISABLED and STATE_TRANSPARENT counts as
	 * active.
	 */
	public static boolean isFlagActive(@Nullable ModelItemDTO stateItem) {
		return stateItem != null && stateItem.getState() != ModelItemDTO.STATE_DISABLED && stateItem.getState() != ModelItemDTO.STATE_TRANSPARENT;
	}

	/**
	 * Resolves an add-on LMK relative to a context DMK through EngineUtil.mergeModelKey, then
	 * reads it like the overload below.
	 */
	static Object getAddOnValue(Map<String, ModelItemDTO> dataModel, String lmk, String contextDmk) {
		assert dataModel != null && lmk != null && contextDmk != null;
		return getAddOnValue(dataModel, EngineUtil.mergeModelKey(lmk, contextDmk));
	}

	/**
	 * Never returns null: a missing item and a null value both become the empty string.
	 */
	static Object getAddOnValue(Map<String, ModelItemDTO> dataModel, String dmk) {
		assert dataModel != null && dmk != null;
		final ModelItemDTO item = dataModel.get(dmk);
		Object value = item != null ? item.getValue() : "";
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Expands an LMK from scratch, with empty DMK and LMK builders.
	 */
	private static List<String> getAllDmksFromLmk(Map<String, ModelItemDTO> dataModel, Map<String, LogicModelItem> logicModel, String lmk) {
		return getAllDmksFromLmk(dataModel, logicModel, new StringBuilder(), new StringBuilder(), lmk);
	}

	/**
	 * Walks the LMK token by token, building the logic key and the data key side by side; every
	 * LMK prefix must exist in the logic model or IllegalArgumentException is thrown. The first
	 * Table prefix ends the walk: the rest of the LMK is expanded recursively once per row index
	 * and the results are concatenated. Without a table the single built DMK is returned. Both
	 * builders are changed in place, so callers must not rely on their contents afterwards.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> getAllDmksFromLmk(Map<String, ModelItemDTO> dataModel, Map<String, LogicModelItem> logicModel, StringBuilder dmkBuilder, StringBuilder lmkBuilder, String lmk) {
		assert dataModel != null && logicModel != null && lmk != null;

		final Scanner lmkScanner = new Scanner(lmk);
		lmkScanner.useDelimiter(KEY_SEP_PTN);

		// startPos lets remainingLmk be cut from lmk even when the LMK builder arrives pre-filled
		// by a caller or an outer recursion level.
		final int startPos = lmkBuilder.length();
		LogicModelItem lmi;
		while (lmkScanner.hasNext()) {
			final String lmkToken = lmkScanner.next();
			addToken(lmkBuilder, lmkToken);

			lmi = logicModel.get(lmkBuilder.toString());
			if (lmi == null) {
				lmkScanner.close();
				throw new IllegalArgumentException("Cannot retrieve intermediate node " + lmkToken + " in LMK " + lmkBuilder);
			}

			addToken(dmkBuilder, lmkToken);

			// Row indexes go into the DMK only; the LMK carries no index, so logic-model lookups
			// stay on the template keys.
			if (lmi instanceof Table) {
				lmkScanner.close();

				final String tableDmk = dmkBuilder.toString();
				final ModelItemDTO tableItem = dataModel.get(tableDmk);
				// An absent table item or a null value means no rows, so this key expands to
				// nothing.
				if (tableItem == null) return Collections.emptyList();

				final Object indexesObj = tableItem.getValue();
				if (indexesObj == null) return Collections.emptyList();
				if (!(indexesObj instanceof Set)) {
					assert false;
					return Collections.emptyList();
				}

				final List<String> indexes = new ArrayList<>((Set<String>)indexesObj);
				// Sorted as strings, so "10" comes before "2"; this fixes the order of the
				// returned DMKs regardless of set iteration order.
				Collections.sort(indexes);

				final List<String> result = new ArrayList<>();
				final int dmkMark = dmkBuilder.length();
				final int lmkMark = lmkBuilder.length();
				// The characters consumed from lmk equal the growth of lmkBuilder since startPos.
				// Example: lmk "A.T.F" from empty builders leaves lmkBuilder "A.T", so the
				// remainder is ".F", and row "3" yields the DMK "A.T.3.F".
				final String remainingLmk = lmk.substring(lmkBuilder.length() - startPos);
				for (final String index : indexes) {
					addToken(dmkBuilder, index);
					result.addAll(getAllDmksFromLmk(dataModel, logicModel, dmkBuilder, lmkBuilder, remainingLmk));
					// Restoring both builders to their marks before the next row keeps one row's
					// tokens out of the next row's keys.
					dmkBuilder.setLength(dmkMark);
					lmkBuilder.setLength(lmkMark);
				}
				return result;
			}
		}

		return Collections.singletonList(dmkBuilder.toString());
	}

	/**
	 * Joins with a single separator and never starts a key with one.
	 */
	private static void addToken(StringBuilder sb, String token) {
		assert sb != null && token != null;
		if (sb.length() > 0) sb.append('.');
		sb.append(token);
	}

	/**
	 * Calculation item that pushes true when any expanded state DMK of any justificatif is active,
	 * and false otherwise. initializeReferences must run before evaluate, since evaluate uses the
	 * logic model it stores.
	 */
	public static class CFHasJustificatif implements ComplexCalcItem {

		private Map<String, LogicModelItem> logicModel;

		@Override
		public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
			this.logicModel = logicModel;

			// Registers the calculation item as a listener on every justificatif's state item; an
			// absent state LMK fails the model with InvalidModelException.
			for (Justificatif justificatif : Justificatif.values()) {
				final LogicModelItem item = logicModel.get(justificatif.getStateLmk());
				if (item == null) {
					throw new InvalidModelException("Cannot find state item: " + justificatif.getStateLmk());
				}
				item.addDataModelListener(logicModelItem);
			}
		}

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String s) {
			assert logicModel != null;
			boolean result = false;

			for (Justificatif justificatif : Justificatif.values()) {
				final List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel, justificatif.getStateLmk());
				for (String stateDmk : stateDmks) {
					if (isFlagActive(dataModel.get(stateDmk))) {
						result = true;
						// Leaves only the inner loop; later justificatifs are still scanned but
						// cannot set the result back to false.
						break;
					}
				}
			}

			stack.push(result);
		}
	}
}
