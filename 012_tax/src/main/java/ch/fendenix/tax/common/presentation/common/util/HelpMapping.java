/*
 * Looks up help page paths for dotted keys in a map that the constructor keeps by reference, so
 * later changes to that map show in lookups. contains and get read the map directly, while resolve
 * adds the parent fallback and the default path. Instances come from the static wrap factories or
 * from subclasses.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.util.Map;

public class HelpMapping {
    public static final String DEFAULT_PATH = "kurzhilfeDefault.html";
    private static final char SEP = '.';

    private final boolean fallbackOnParent;
    private final String defaultPath;
    protected final Map<? super String, ? super String> mapping;

    /**
     * Create a new Mapping without fallback, using {@link #DEFAULT_PATH} as default path.
     */
    protected HelpMapping(final Map<? super String, ? super String> mapping){
        this(mapping, false, DEFAULT_PATH);
    }

    /**
     * Create a new, possibly fallback Mapping
     *
     * @param mapping       the Map to wrap
     * @param fallbackOnParent    if the mapping should fall back to the parent,
     *                            for example page.makler.something.pdf can fall
     *                            back to page.makler.pdf and from there to page.pdf
     */
    protected HelpMapping(final Map<? super String, ? super String> mapping, final boolean fallbackOnParent,final  String defaultPath){
        if(mapping == null){
            throw new NullPointerException("Mappings cannot be null");
        }
        this.mapping = mapping;
        this.fallbackOnParent = fallbackOnParent;
        this.defaultPath = defaultPath;
    }

    public boolean contains(final String key){
        if(key == null){
            throw new NullPointerException("Key cannot be null");
        }
        return mapping.containsKey(key);
    }

    public String get(final String key){
        if(key == null){
            throw new NullPointerException("Key cannot be null");
        }
        // Values are cast to String, so a non-String value in the map throws ClassCastException
        // here.
        return ( String ) mapping.get(key);
    }

    public String resolve(final String key) {
        if(key == null){
            throw new NullPointerException("Key cannot be null");
        }
        String path = ( String ) mapping.get(key);
        // A key mapped to a null value is treated the same as a missing key.
        if (path == null) {
            if (fallbackOnParent) {
                // Drops the last dot segment and recurses: with only "page" mapped,
                // "page.makler.pdf" misses, then "page.makler" misses, then "page" hits. An
                // unmapped key without a dot falls through to the default path.
                final int lastSep = key.lastIndexOf(SEP);
                if (lastSep != -1){
                    return resolve(key.substring(0, lastSep));
                }
            }
            path = defaultPath;
        }
        return path;
    }

    public static HelpMapping wrap(final Map<? super String, ? super String> mapping,
                                    final boolean fallbackOnParent){
        return wrap(mapping, fallbackOnParent, DEFAULT_PATH);
    }

    public static HelpMapping wrap(final Map<? super String, ? super String> mapping,
                                        final boolean fallbackOnParent,final String defaultPath){
        return new HelpMapping(mapping, fallbackOnParent, defaultPath);
    }
}
