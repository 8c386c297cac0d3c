/*
 * A list of options that is either flat, mapping key to OptionItemDTO, or localized, mapping a
 * language code to its own key-to-option map. The constructor rejects a null map, and for
 * localized lists it rejects any value that is not a Map. Lookups with no locale on a localized
 * list use the first language map in iteration order; lookups with a locale use its language code,
 * and getOptionItems(Locale) falls back to the first map.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OptionItemsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean localized;
    private Map optionItems;

    public OptionItemsDTO(final boolean localized, final Map optionItems) {
        this.localized = localized;
        this.optionItems = optionItems;
        // The field is assigned before this check, but the exception stops the object from being
        // used.
        if (optionItems == null) {
            throw new RuntimeException("optionItems argument in " + this.getClass().getName() + " must not be null");
        }
        if (localized) {
            final Iterator i = optionItems.values().iterator();
            while (i.hasNext()) {
                // Checks only that each value is a Map, not that its entries are OptionItemDTO.
                if (!(i.next() instanceof Map)) {
                    throw new RuntimeException("localized optionItems must contain values instanceof Map");
                }
            }
        }
    }

    /**
     * For a localized list, returns the keys of the first language map, which assumes that every
     * language has the same keys; an empty map gives the empty set.
     */
    public Set getOptionKeys() {
        if (localized) {
            if (optionItems != null) {
                if (optionItems.size() <= 0) {
                    return Collections.EMPTY_SET;
                }
                final Object o = optionItems.values().iterator().next();
                if (o instanceof Map) {
                    final Map m = (Map) o;
                    return m.keySet();
                }
            }
        } else {
            if (optionItems != null) {
                return optionItems.keySet();
            }
        }
        return null;
    }


    /**
     * On a localized list, which map counts as "first" depends on the map's iteration order; with
     * a HashMap, the language chosen is not defined.
     */
    public OptionItemDTO get(final Object key) {
        if (isLocalized()) {
            if (optionItems.size() > 0) {
                final Map optionMap = (Map) (optionItems.values().iterator()).next();
                return (OptionItemDTO) (optionMap.get(key));
            }
            return null;
        }
        return (OptionItemDTO) optionItems.get(key);
    }


    public OptionItemDTO get(final Object key, final Locale locale) {
        if (isLocalized()) {
            // Uses only the language code, so a Swiss German locale looks up "de"; an unknown
            // language gives null, with no fallback here.
            final Map optionMap = (Map) (optionItems.get(locale.getLanguage()));
            if (optionMap != null) {
                return (OptionItemDTO) (optionMap.get(key));
            }
            return null;
        }
        return (OptionItemDTO) optionItems.get(key);
    }


    public Map getOptionItems() {
        return optionItems;
    }


    /**
     * Falls back to the first map: with "de" and "fr" present, an Italian locale looks up "it",
     * finds nothing and returns whichever map comes first.
     */
    public Map getOptionItems(final Locale locale) {
        if (isLocalized()) {
            if (optionItems != null) {
                Map result = (Map) optionItems.get(locale.getLanguage());
                if (result == null) {
                    if (optionItems.size() > 0) {
                        result = (Map) optionItems.values().iterator().next();
                    }
                }
                return result;
            }
            return null;
        }
        return optionItems;
    }


    /**
     * @return the language codes of a localized option list, an empty set otherwise
     */
    public Set<String> getLanguageCodes() {
        if (isLocalized()) {
            return optionItems.keySet();
        }
        return Collections.emptySet();
    }

    /**
     * @return the options of the given language code (of a localized list), or all options of a
     * list that is not localized
     */
    public Map<Object, OptionItemDTO> getOptionItems(final String languageCode) {
        if (isLocalized()) {
            // Unchecked cast; an unknown code returns null, with no fallback.
            return (Map) optionItems.get(languageCode);
        }
        return optionItems;
    }

    public boolean isLocalized() {
        return localized;
    }

}
