/*
 * Turns a fixed tree of attachment categories into the flat, ordered list of document groups a
 * taxpayer is asked to upload. resolveAll walks the tree depth first. Each node becomes one simple
 * group, or, when its category has add-on keys, one group per data-model key found for its first
 * add-on. Both paths expand each attachment type's logic-model state key into concrete data-model
 * keys through getAllDmksFromLmk, which unfolds every table it meets into its sorted rows.
 * buildDocs then turns each state item that is present and not disabled or transparent into an
 * AttachmentEntry with a translated label.
 */
package ch.fendenix.tax.vd.attachment.category;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.attachment.utils.AttachmentUtils;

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
 * Implementation of the generation logic for attachment categories.
 * Each group has a label, a level in the category tree and the docs resolved against the current data model.
 */
public class AttachmentCategoryGroup {
    ////////////////
    // Data Model Keys

    public static final String REVENU_IND_PRI_CTR_DMK = "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsPrincipale";
    public static final String REVENU_IND_PRI_CJT_DMK = "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsPrincipale";
    public static final String REVENU_IND_ACC_CTR_DMK = "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsAccessoire";
    public static final String REVENU_IND_ACC_CJT_DMK = "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsAccessoire";
    public static final String TITRES_REL_BANC_DMK = "Titre.ReleveBancaire.FlagAttachments";
    public static final String TITRES_REL_RUS164_DMK = "Titre.FeuilleComplementaire.Rus164.ReleveFiscal.FlagAttachments";
    public static final String TITRES_REL_DA1_DMK = "Titre.FeuilleComplementaire.Da1.ReleveFiscal.FlagAttachments";
    public static final String LOTERIE_DMK = "Titre.GainLoterie.FlagAttachments";

    ////////////////
    // Key in logic model and data model

    private static final char KEY_SEP = '.';
    /**
     * Quoted so that the separator splits keys on a literal dot rather than on any character, as
     * an unquoted regex dot would.
     */
    private static final Pattern KEY_SEP_PTN = Pattern.compile(Pattern.quote(String.valueOf(KEY_SEP)));

    ////////////////
    // Constants

    public static final int ROOT_LEVEL = 0;

    /**
     * User-friendly context-sensitive label to be displayed for this category.
     */
    @Nonnull
    private final String label;

    /**
     * The category required by this category
     */
    @Nonnull
    private final RequiredAttachmentCategory requiredAttachmentCategory;

    /**
     * Root is zero. First level are children of root, etc.
     */
    private final int level;

    /**
     * The list of docs to upload, already resolved to the current model (tables values are unfolded).
     * Each entry is composed of a label (user-friendly), a document type and a state dmk (to be used as attachment id).
     */
    @Nonnull
    private final Set<AttachmentEntry> docs;

    /**
     * Only the resolve methods call this. The assertions run only when Java assertions are
     * enabled, and docs is stored as an unmodifiable view that keeps the iteration order of the
     * set passed in.
     */
    private AttachmentCategoryGroup(@Nonnull String label, @Nonnull RequiredAttachmentCategory requiredAttachmentCategory, int level, Set<AttachmentEntry> docs) {
        assert label != null && requiredAttachmentCategory != null && docs != null;
        assert level >= 0;

        this.label = label;
        this.requiredAttachmentCategory = requiredAttachmentCategory;
        this.level = level;
        this.docs = Collections.unmodifiableSet(docs);
    }

    /*//////////////
    // Resolve */

    /**
     * Retrieves all the attachments to be asked for this taxpayer.
     */
    public static List<AttachmentCategoryGroup> resolveAll(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull Map<String, LogicModelItem> logicModel) {
        // Null models are rejected with an explicit NullPointerException, while the private
        // helpers rely on assertions. Resolution then starts from the root categories at
        // ROOT_LEVEL.
        if (dataModel == null) {
            throw new NullPointerException("Data model cannot be null.");
        }
        if (logicModel == null) {
            throw new NullPointerException("Logic model cannot be null.");
        }
        final Set<AttachmentCategoryTree> categoryTree = AttachmentCategoryTree.getCategoryTree();

        return resolveChildren(dataModel, logicModel, ROOT_LEVEL, categoryTree);
    }

    @Nonnull
    private static List<AttachmentCategoryGroup> resolveChildren(@Nonnull Map<String, ModelItemDTO> dataModel,
                                                                 @Nonnull Map<String, LogicModelItem> logicModel,
                                                                 int level, @Nonnull Set<AttachmentCategoryTree> categoryTree) {
        // Results come out in pre-order: for each node, in the tree set's order, first its own
        // group or groups, then everything its subtree produced, each one level deeper.
        final List<AttachmentCategoryGroup> categories = new ArrayList<>();

        for (AttachmentCategoryTree entry : categoryTree) {
            final RequiredAttachmentCategory requiredAttachmentCategory = entry.getRequiredAttachmentCategory();
            final String[] categoryAddOnLmks = requiredAttachmentCategory.getAddOnsLmk();
            final Set<RequiredAttachmentType> justificatifs = entry.getAttachments();
            AttachmentCategoryGroup resolvedCategory = null;

            // A category with add-on keys yields one group per data-model key of its first add-on
            // and no group for itself. Otherwise a single group is built here and kept or dropped
            // below.
            if (categoryAddOnLmks.length > 0) {
                final List<AttachmentCategoryGroup> dynamicCategories = buildDynamicCategories(dataModel, logicModel, requiredAttachmentCategory, level, justificatifs,
                        categoryAddOnLmks);
                categories.addAll(dynamicCategories);
            } else {
                resolvedCategory = buildSimpleCategory(dataModel, logicModel, requiredAttachmentCategory, level, justificatifs);
            }

            // Children are resolved once per node, not once per dynamic group, so a dynamic
            // category's descendants appear once, after all of its groups.
            List<AttachmentCategoryGroup> childCategories = resolveChildren(dataModel, logicModel,
                level + 1, entry.getChildren());

            // resolvedCategory is null for dynamic categories, whose groups were already added
            // above, so only a simple category is added here.
            if (resolvedCategory != null && (!childCategories.isEmpty() || !resolvedCategory.getDocs().isEmpty())) {
                // An empty simple category is still kept when some descendant produced a group, so
                // it stays in the list ahead of its children.
                categories.add(resolvedCategory);
            }
            categories.addAll(childCategories);
        }

        return categories;
    }

    @Nonnull
    private static AttachmentCategoryGroup buildSimpleCategory(@Nonnull Map<String, ModelItemDTO> dataModel,
                                                               @Nonnull Map<String, LogicModelItem> logicModel,
                                                               @Nonnull RequiredAttachmentCategory requiredAttachmentCategory,
                                                               int level, @Nonnull Set<RequiredAttachmentType> justificatifs)
        throws LocalizationHelper.LocalizationHelperException {

        // Build doc list
        final Set<AttachmentEntry> docs = new LinkedHashSet<>();
        // Each attachment type's state key is expanded over all table rows, so one type can add
        // several entries. The shared LinkedHashSet drops entries that are equal by label and
        // type.
        for (RequiredAttachmentType justificatif : justificatifs) {
            final List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel, justificatif.getStateLmk());
            buildDocs(dataModel, justificatif, stateDmks, docs);
        }

        // Instantiate category
        return new AttachmentCategoryGroup(AttachmentUtils.translate(requiredAttachmentCategory.getKey()),
            requiredAttachmentCategory, level, docs);
    }

    @Nonnull
    private static List<AttachmentCategoryGroup> buildDynamicCategories(@Nonnull Map<String, ModelItemDTO> dataModel,
                                                                        @Nonnull Map<String, LogicModelItem> logicModel,
                                                                        @Nonnull RequiredAttachmentCategory requiredAttachmentCategory,
                                                                        int level, @Nonnull Set<RequiredAttachmentType> justificatifs,
                                                                        @Nonnull String[] categoryAddOnLmks)
        throws LocalizationHelper.LocalizationHelperException {
        assert logicModel != null && dataModel != null && requiredAttachmentCategory != null && justificatifs != null && categoryAddOnLmks != null;
        assert categoryAddOnLmks.length > 0;

        final List<AttachmentCategoryGroup> categories = new ArrayList<>();

        // Resolve all states of first add-on
        final String categoryMainAddOnLmk = categoryAddOnLmks[0];
        // Each data-model key found for the first add-on, one per table row when the key crosses a
        // table, becomes a candidate group.
        final List<String> categoryMainAddOnDmks = getAllDmksFromLmk(dataModel, logicModel, categoryMainAddOnLmk);

        for (String categoryMainAddOnDmk : categoryMainAddOnDmks) {
            // Build category for each main add-ons
            final Set<AttachmentEntry> docs = new LinkedHashSet<>();

            // Extract add-ons from data-model
            final Object[] categoryAddOns = new Object[categoryAddOnLmks.length];
            // The first add-on is read at its own resolved key and the others are resolved
            // relative to that key, so every add-on of one group comes from the same row. Missing
            // values become empty strings.
            categoryAddOns[0] = getAddOnValue(dataModel, categoryMainAddOnDmk);
            for (int i = 1; i < categoryAddOnLmks.length; i++) {
                String categoryAddOnLmk = categoryAddOnLmks[i];
                categoryAddOns[i] = getAddOnValue(dataModel, categoryAddOnLmk, categoryMainAddOnDmk);
            }

            for (RequiredAttachmentType justificatif : justificatifs) {
                // The state key is re-rooted on the current row. With main add-on key A.B.C and
                // state key A.B.D the shared base is A.B. The data-model builder starts from the
                // key EngineUtil.mergeModelKey builds from A.B and this row's key, and only the
                // remainder .D is still walked.
                final String baseLmk = commonBaseLmk(categoryMainAddOnLmk, justificatif.getStateLmk());
                final List<String> stateDmks = getAllDmksFromLmk(dataModel, logicModel,
                    (new StringBuilder(EngineUtil.mergeModelKey(baseLmk, categoryMainAddOnDmk))),
                    (new StringBuilder(baseLmk)),
                    justificatif.getStateLmk().substring(baseLmk.length()));
                buildDocs(dataModel, justificatif, stateDmks, docs);
            }

            // Rows that yield no document produce no group.
            if (!docs.isEmpty()) {
                categories.add(new AttachmentCategoryGroup(
                    AttachmentUtils.translate(requiredAttachmentCategory.getKey(), categoryAddOns),
                    requiredAttachmentCategory, level, docs));
            }
        }

        return categories;
    }

    @Nonnull
    private static String commonBaseLmk(@Nonnull String lmkA, @Nonnull String lmkB) {
        assert lmkA != null && lmkB != null;

        // lastSep records the last dot seen inside the common part, so the base never ends in the
        // middle of a token.
        int lastSep = 0;
        final int minLength = Math.min(lmkA.length(), lmkB.length());
        for (int i = 0; i < minLength; i++) {
            final char c = lmkA.charAt(i);
            if (c != lmkB.charAt(i)) {
                // For A.B.C and A.B.D the dots at 1 and 3 are recorded, and the mismatch at 4
                // returns A.B without the trailing dot. A mismatch inside the first token returns
                // an empty string.
                return lmkA.substring(0, lastSep); // break at previous .
            }

            if (c == KEY_SEP) {
                lastSep = i;
            }
        }
        // When one key is a prefix of the other, the whole shorter key is the base; for example,
        // A.B and A.B.C give A.B.
        return lmkA.substring(0, minLength);
    }

    private static void buildDocs(@Nonnull Map<String, ModelItemDTO> dataModel,
                                  @Nonnull RequiredAttachmentType justificatif, @Nonnull List<String> stateDmks,
                                  @Nonnull Collection<? super AttachmentEntry> docs)
        throws LocalizationHelper.LocalizationHelperException {

        for (String stateDmk : stateDmks) {
            // Skip missing state items and items in state 12 or 11
            final ModelItemDTO stateItem = dataModel.get(stateDmk);
            // State items absent from the data model are skipped along with the two excluded
            // states.
            if (stateItem != null && stateItem.getState() != ModelItemDTO.STATE_DISABLED && stateItem.getState() != ModelItemDTO.STATE_TRANSPARENT) {
                final AttachmentEntry doc = buildDoc(dataModel, justificatif, stateDmk);
                // buildDoc returns null when the label has to come from the model and that item or
                // its value is missing, so such a row gets no entry.
                if (doc != null) {
                    docs.add(doc);
                }
            }
        }
    }

    @Nullable
    private static AttachmentEntry buildDoc(@Nonnull Map<String, ModelItemDTO> dataModel,
                                            @Nonnull RequiredAttachmentType justificatif, @Nonnull String stateDmk)
        throws LocalizationHelper.LocalizationHelperException {
        assert dataModel != null && justificatif != null && stateDmk != null;

        // Extract add-ons from data-model
        final String[] addOnLmks = justificatif.getAddOnLmks();
        // Add-on keys are resolved relative to the state item's key, so the label's placeholders
        // are filled from the same row as the state.
        final Object[] addOns = new Object[addOnLmks.length];
        for (int i = 0; i < addOnLmks.length; i++) {
            addOns[i] = getAddOnValue(dataModel, addOnLmks[i], stateDmk);
        }

        // Do not take key from model if not enabled
        String labelKey = null;
        // With this flag set, getLabel is not a resource key but a model key. Its data-model
        // value, at the row of stateDmk, holds the key to translate.
        if (justificatif.isGetLabelFromModel()) {
            final ModelItemDTO labelItem = dataModel.get(EngineUtil.mergeModelKey(justificatif.getLabel(), stateDmk));
            if (labelItem != null) {
                final Object labelObj = labelItem.getValue();
                if (labelObj != null) {
                    labelKey = labelObj.toString();
                }
            }
        } else {
            labelKey = justificatif.getLabel();
        }

        return labelKey == null ? null :
                      new AttachmentEntry(justificatif, AttachmentUtils.translate(labelKey, addOns), stateDmk);
    }

    @Nonnull
    private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String lmk, @Nonnull String contextDmk) {
        assert dataModel != null && lmk != null && contextDmk != null;

        return getAddOnValue(dataModel, EngineUtil.mergeModelKey(lmk, contextDmk));
    }

    @Nonnull
    private static Object getAddOnValue(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String dmk) {
        assert dataModel != null && dmk != null;

        final ModelItemDTO item = dataModel.get(dmk);
        // A missing item and a null value both yield an empty string, so translate never receives
        // a null argument.
        Object value = item != null ? item.getValue() : "";
        if (value == null) {
            value = "";
        }

        return value;
    }

    @Nonnull
    private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
                                                  @Nonnull Map<String, LogicModelItem> logicModel, @Nonnull String lmk) {
        // Starting from empty builders means the whole key is walked from the model root.
        return getAllDmksFromLmk(dataModel, logicModel, new StringBuilder(), new StringBuilder(), lmk);
    }

    @Nonnull
    private static List<String> getAllDmksFromLmk(@Nonnull Map<String, ModelItemDTO> dataModel,
                                                  @Nonnull Map<String, LogicModelItem> logicModel,
                                                  @Nonnull StringBuilder dmkBuilder, @Nonnull StringBuilder lmkBuilder, String lmk) {
        assert dataModel != null && logicModel != null && lmk != null;

        // Tokens go into both builders in step. lmkBuilder holds the logic-model path used for
        // lookups, and dmkBuilder holds the data-model path, which also carries row indexes.
        final Scanner lmkScanner = new Scanner(lmk);
        lmkScanner.useDelimiter(KEY_SEP_PTN);
        final int startPos = lmkBuilder.length();

        while (lmkScanner.hasNext()) {
            final String lmkToken = lmkScanner.next();
            addToken(lmkBuilder, lmkToken);

            final LogicModelItem lmi = logicModel.get(lmkBuilder.toString());
            // Every prefix must exist in the logic model; an unknown segment aborts the whole
            // resolution with IllegalArgumentException.
            if (lmi == null) {
                lmkScanner.close();
                throw new IllegalArgumentException("Cannot retrieve intermediate node " + lmkToken + " in LMK " + lmkBuilder);
            }

            addToken(dmkBuilder, lmkToken);
            // At the first table the rest of the key is handled recursively for each row, so this
            // loop stops here. Nested tables multiply the number of results.
            if ((Object) lmi instanceof Table) {
                // Stop scanner before expansion
                lmkScanner.close();

                final String tableDmk = dmkBuilder.toString();

                final ModelItemDTO tableItem = dataModel.get(tableDmk);
                // A missing table, a null value and a value that is not a Set all give an empty
                // list, meaning no documents for this key.
                if (tableItem == null) {
                    // Table not (yet) in data model, return empty result instead of error
                    return Collections.emptyList();
                }

                final Object indexesObj = tableItem.getValue();
                if (indexesObj == null) {
                    // Table has no value for index, return empty result instead of error
                    return Collections.emptyList();
                }

                if (!(indexesObj instanceof Set)) {
                    assert false;

                    // Wrong type, return empty result instead of error
                    return Collections.emptyList();
                }

                // Row indexes are sorted as strings, so the order is lexicographic; for example,
                // 10 comes before 2.
                final List<String> indexes = new ArrayList<>((Set<String>) indexesObj);
                Collections.sort(indexes);

                final List<String> result = new ArrayList<>();
                final int dmkMark = dmkBuilder.length();
                final int lmkMark = lmkBuilder.length();
                // remainingLmk is the part of lmk this call has not yet consumed, measured from
                // the builder length on entry. For lmk T.R.F with table T and rows {1, 0}, the
                // remainder is .R.F and the results are T.0.R.F, then T.1.R.F. The index goes only
                // into the data-model path.
                final String remainingLmk = lmk.substring(lmkBuilder.length() - startPos);
                for (String index : indexes) {
                    addToken(dmkBuilder, index);

                    // The recursion appends to the same builders, so they are cut back to the
                    // marks afterwards. Without that, each row would extend the previous row's
                    // key.
                    result.addAll(getAllDmksFromLmk(dataModel, logicModel, dmkBuilder, lmkBuilder, remainingLmk));

                    // Reset size
                    dmkBuilder.setLength(dmkMark);
                    lmkBuilder.setLength(lmkMark);
                }
                return result;
            }
        }
        lmkScanner.close();

        // With no table on the path, the key maps to exactly one data-model key, whether or not
        // that item exists.
        return Collections.singletonList(dmkBuilder.toString());
    }

    private static void addToken(@Nonnull StringBuilder sb, @Nonnull String token) {
        assert sb != null && token != null;

        // No separator goes before the first token, so an empty builder becomes A and then A.B.
        if (sb.length() > 0) {
            sb.append(KEY_SEP);
        }
        sb.append(token);
    }

    /*/////////////
    // Getter */

    @Nonnull
    public String getLabel() {
        return label;
    }

    @Nonnull
    public RequiredAttachmentCategory getRequiredAttachmentCategory() {
        return requiredAttachmentCategory;
    }

    public int getLevel() {
        return level;
    }

    @Nonnull
    public Set<AttachmentEntry> getDocs() {
        // The set is unmodifiable, and resolveChildren checks whether it is empty to decide
        // whether a simple category is kept.
        return docs;
    }

}
