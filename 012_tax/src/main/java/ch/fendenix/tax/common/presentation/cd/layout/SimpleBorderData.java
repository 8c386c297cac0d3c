package ch.fendenix.tax.common.presentation.cd.layout;

/**
 * Layout data for SimpleBorderLayout; region picks one of three slots, and any value outside
 * CENTER..WEST is ignored by the layout.
 */
public class SimpleBorderData {

	/** region is placed in the middle (preferred size) */
	public static final int CENTER = 0;

	/** region is placed on the right side. */
	public static final int EAST = 1;

	/** region is placed on the left side. */
	public static final int WEST = 2;

	/**
	 * Used directly as an index into the layout's controls array, so it must stay in the range
	 * 0..2.
	 */
	public int region;

	public SimpleBorderData() {
		this(CENTER);
	}

	public SimpleBorderData(int region) {
		this.region = region;
	}
}
