package ch.fendenix.tax.vd.presentation.cd.pdf.table;

/**
 * A column is described only by its type and width; a width of AUTO_EXPAND asks for the width to
 * be adapted automatically.
 */
public class ColumnDefinition {

	/**
	 * The type of column.
	 */
	public enum Type {
		/**
		 * Column containing arbitrary text.
		 */
		LITERAL,
		/**
		 * Column suitable for entering codes (e.g. CH for Switzerland).
		 */
		CODE,
		/**
		 * Column suitable for entering values.
		 */
		VALUE;
	}

	/**
	 * This constant may be used as column width to indicate that the width of said column is automatically adapted.
	 */
	public static final int AUTO_EXPAND = -1;

	/**
	 * The column type.
	 */
	public final Type type;
	/**
	 * The column width.
	 */
	public final float width;

	public ColumnDefinition(float width) {
		this(Type.LITERAL, width);
	}

	/**
	 * Width is not checked, so any float including AUTO_EXPAND or zero is kept as given.
	 */
	public ColumnDefinition(Type type, float width) {
		if (type == null) {
			throw new NullPointerException("Type cannot be null");
		}

		this.type = type;
		this.width = width;
	}

	@Override
	public String toString() {
		return type + "(" + width + ")";
	}
}
