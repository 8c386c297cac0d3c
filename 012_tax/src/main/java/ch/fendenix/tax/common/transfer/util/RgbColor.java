/*
 * Holds a named RGB triple whose fields cannot change after construction and formats it as an
 * upper-case #RRGGBB string.
 */
package ch.fendenix.tax.common.transfer.util;

public class RgbColor {
    private final int       red;
    private final int       green;
    private final int       blue;
    private final String    name;

    /**
     * Creates a new RgbColor. Its inner values equals the ones of the passed one. Only the name is different.
     */
    public RgbColor(final String name, final RgbColor color) {
        this.name = name;
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
    }
    /**
     * Stores the channels as given, without range checks.
     */
    public RgbColor(final String name, int red, int green, int blue) {
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
    public int getRed() {
        return this.red;
    }

    public int getGreen() {
        return this.green;
    }

    public int getBlue() {
        return this.blue;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Example: red 10, green 255 and blue 0 give #0AFF00.
     */
    public String getHexColor() {
        final StringBuffer sb = new StringBuffer(7);
        sb.append("#");
        appendColor(sb, getRed());
        appendColor(sb, getGreen());
        appendColor(sb, getBlue());
        return sb.toString();

    }

    private void appendColor(final StringBuffer sb, final int color) {
        // Pads one-digit hex values to two. The seven-character form holds only for channels from
        // 0 to 255: a larger value adds digits, and a negative one prints as eight hex digits
        // after the padding zero.
        if (color < 16)
            sb.append("0");
        sb.append(Integer.toHexString(color).toUpperCase());
    }

}
