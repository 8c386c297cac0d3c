/*
 * Defines a fixed palette of RgbColor constants, each built from a name key and red, green and
 * blue values, and gathers them into one read-only lookup map keyed by those names. The map is
 * built once when the class initializes and is then shared by every caller of getColors().
 */
package ch.fendenix.tax.common.transfer.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ColorConstants {
    /** red */
    public static final RgbColor COLOR_RED = new RgbColor("color.red", 255, 0, 0);
    /** yellow */
    public static final RgbColor COLOR_YELLOW = new RgbColor("color.yellow", 255, 255, 0);
    /** orange */
    public static final RgbColor COLOR_ORANGE = new RgbColor("color.orange", 255, 165, 0);
    /** white */
    public static final RgbColor COLOR_WHITE = new RgbColor("color.white", 255, 255, 255);
    /** black */
    public static final RgbColor COLOR_BLACK = new RgbColor("color.black", 0, 0, 0);
    /** grey */
    public static final RgbColor COLOR_GREY = new RgbColor("color.grey", 204, 204, 204);
    /** grey (light) */
    public static final RgbColor COLOR_GREY_LIGHT = new RgbColor("color.grey.light", 230, 230, 230);
    /** grey (dark) */
    public static final RgbColor COLOR_GREY_DARK = new RgbColor("color.grey.dark", 153, 153, 153);
    /** green */
    public static final RgbColor COLOR_GREEN = new RgbColor("color.green", 0, 255, 0);
    /** blue */
    public static final RgbColor COLOR_BLUE = new RgbColor("color.blue", 0, 0, 255);
    /** light blue */
    public static final RgbColor COLOR_BLUE_LIGHT = new RgbColor("color.blue.light", 170, 200, 250);

    /**
     * Raw Map from name string to RgbColor; the static block assigns it exactly once.
     */
    private final static Map colors;

    /**
     * Static class Constructor and Initializer
     */
    static {
        // colors
        Map cols = new HashMap();
        // The block must stay after the constant declarations: static initializers run in text
        // order, so moving it up would read null constants and throw NullPointerException.
        cols.put(COLOR_RED.getName(), COLOR_RED);
        cols.put(COLOR_YELLOW.getName(), COLOR_YELLOW);
        cols.put(COLOR_ORANGE.getName(), COLOR_ORANGE);
        cols.put(COLOR_WHITE.getName(), COLOR_WHITE);
        cols.put(COLOR_BLACK.getName(), COLOR_BLACK);
        cols.put(COLOR_GREY.getName(), COLOR_GREY);
        cols.put(COLOR_GREY_LIGHT.getName(), COLOR_GREY_LIGHT);
        cols.put(COLOR_GREY_DARK.getName(), COLOR_GREY_DARK);
        cols.put(COLOR_GREEN.getName(), COLOR_GREEN);
        cols.put(COLOR_BLUE.getName(), COLOR_BLUE);
        cols.put(COLOR_BLUE_LIGHT.getName(), COLOR_BLUE_LIGHT);
        // Wrapping makes put or remove on the returned map throw UnsupportedOperationException;
        // HashMap gives no fixed iteration order.
        colors = Collections.unmodifiableMap(cols);
    }

    /**
     * Returns Map of supported Colors
     * 
     * @return Map of RgbColor Objects
     */
    public static Map getColors() {
        return colors;
    }
}
