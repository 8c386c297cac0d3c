/*
 * Builds a fixed tree of supporting-document categories. Each node holds its sub-categories and
 * the Justificatif constants whose category matches its own. The tree is created once in the
 * static block and shared through getCategoryTree. AUTRES is the only root with children, which
 * are the three annex categories. Node equality rests on the category alone.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CategoryTreeEntry implements Serializable {

        private static final long serialVersionUID = 6051526585911044435L;

        @Nonnull
        private final Category category;

        @Nonnull
        private final Set<CategoryTreeEntry> children;

        @Nonnull
        private final Set<Justificatif> justificatifs;

        @Nonnull
        private static final Set<CategoryTreeEntry> ROOT;

        static {
            LinkedHashSet<CategoryTreeEntry> rootCategories = new LinkedHashSet<>();
            rootCategories.add(new CategoryTreeEntry(Category.TITRES));
            rootCategories.add(new CategoryTreeEntry(Category.INDEPENDANT));
            rootCategories.add(new CategoryTreeEntry(Category.IMMOBILIER));
            rootCategories.add(new CategoryTreeEntry(
                Category.AUTRES,
                new CategoryTreeEntry(Category.REVENU_DEPENDANT),
                new CategoryTreeEntry(Category.AUTRES_REVENUS_FORTUNES),
                new CategoryTreeEntry(Category.INTERES_DETTES)
            ));
            // Roots keep insertion order, TITRES, INDEPENDANT, IMMOBILIER, AUTRES, and callers
            // cannot change the outer set.
            ROOT = Collections.unmodifiableSet(rootCategories);
        }

        /**
         * Scans all Justificatif values in declaration order and keeps those with the given
         * category. A category with none gives an empty set.
         */
        @Nonnull
        private static LinkedHashSet<Justificatif> findJustificatifs(@Nonnull Category category) {

            LinkedHashSet<Justificatif> justificatifs = new LinkedHashSet<>();

            for (Justificatif justificatif : Justificatif.values()) {
                if (justificatif.getCategory() == category) {
                    justificatifs.add(justificatif);
                }
            }

            return justificatifs;
        }

        /**
         * Private, so the nodes built in the static block are the only ones. Children with the
         * same category collapse to one entry in the set.
         */
        private CategoryTreeEntry(@Nonnull Category category, @Nonnull CategoryTreeEntry... children) {

            this.category = category;
            LinkedHashSet<CategoryTreeEntry> childSet = new LinkedHashSet<>();
            childSet.addAll(Arrays.asList(children));
            this.children = childSet;

            // Computed at construction, so each node's document set stays fixed for the life of
            // the class.
            this.justificatifs = Collections.unmodifiableSet(findJustificatifs(category));
        }

        @Nonnull
        public static Set<CategoryTreeEntry> getCategoryTree() {
            return ROOT;
        }

        @Nonnull
        public Category getCategory() {
            return category;
        }

        @Nonnull
        public Set<CategoryTreeEntry> getChildren() {
            return children;
        }

        @Nonnull
        public Set<Justificatif> getJustificatifs() {
            return justificatifs;
        }

        /**
         * Two entries are equal when their categories match, whatever their children or documents;
         * hashCode follows the same rule.
         */
        @Override
        public boolean equals(@Nullable Object o) {

            if (this == o) {
                return true;
            }

            if (!(o instanceof CategoryTreeEntry)) {
                return false;
            }

            CategoryTreeEntry that = (CategoryTreeEntry) o;
            return category == that.category;
        }

        @Override
        public int hashCode() {
            return category.hashCode();
        }
    }
