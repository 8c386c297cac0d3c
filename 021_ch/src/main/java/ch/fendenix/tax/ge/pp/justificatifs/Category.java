/*
 * Lists the supporting-document categories, each tied to a label key and an array of add-on logic
 * model keys.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import javax.annotation.Nonnull;

public enum Category {
        TITRES("label.justificatifs.category.titres"), INDEPENDANT("label.justificatifs.category.annexeB"), IMMOBILIER(
                "label.justificatifs.category.immobilier"), AUTRES("label.justificatifs.category.autres"),
        REVENU_DEPENDANT(
                "label.justificatifs.category.annexeA"), AUTRES_REVENUS_FORTUNES(
                "label.justificatifs.category.annexeC"), INTERES_DETTES(
                "label.justificatifs.category.annexeE");

        private final String key;

        private final String[] addOnsLmk;

        /**
         * Every constant here passes only a label key, so the varargs array, and with it
         * getAddOnsLmk, is empty for each of them.
         */
        Category(String key, String... addOns) {
            assert key != null && addOns != null;
            this.key = key;
            this.addOnsLmk = addOns;
        }

        @Nonnull
        public String getKey() {
            return key;
        }

        @Nonnull
        public String[] getAddOnsLmk() {
            return addOnsLmk;
        }
    }
