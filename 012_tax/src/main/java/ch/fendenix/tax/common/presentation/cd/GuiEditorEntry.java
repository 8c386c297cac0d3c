package ch.fendenix.tax.common.presentation.cd;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Metadata for GuiEditor entry (Wrapper for updating xpath lines for form size)
 */
public class GuiEditorEntry {
	/**
	 * Separator between XPath chunk and size chunk
	 */
	private static final String SEPARATOR = ":";

	public enum Type {
		E_VALUE ("e-value"),
		E_VALUE_POS ("e-value-pos"),
		E_LABEL ("e-label");


		private final String tag;

		Type(final String tag) {
			this.tag = tag;
		}

		@Override
		public String toString() {
			return tag;
		}
	}

	/** position of the markable area (e.g. @see TabDvbItem)*/
	private Point2D.Float position;
	/** size of the markable area */
	private Point2D.Float size;

	/** unique key of the site within configuration-> Mapping to TaxPage */
	private final String form;

	/** key of the e-value / e-label based at where the position was catched */
	private final String key;
	private final String optionPosition;
	private final Type type;

	public GuiEditorEntry(
			final Point2D.Float position, final Point2D.Float size, final String form,
			final Type type, final String key, final String optionPositon) {
		this.position = position;
		this.size = size;
		this.form = form;
		this.type = type;
		this.key = key;
		this.optionPosition = optionPositon;
	}

	public void setPosition(final Point2D.Float position) {
		this.position = position;
	}

	public void setSize(final Point2D.Float size) {
		this.size = size;
	}

	public String printXPath() {
		final StringBuilder xPathAndSettings = new StringBuilder(
				"//e-form[@name=\"" + form + "\"]/");

		if (type == Type.E_LABEL) {
			xPathAndSettings.append(Type.E_LABEL.toString());
			xPathAndSettings.append("[@key=\"");
		} else {
			xPathAndSettings.append(Type.E_VALUE.toString());
			xPathAndSettings.append("[@value=\"");
		}
		xPathAndSettings.append(key).append("\"]");
		if (type == Type.E_VALUE_POS) {
			xPathAndSettings.append("/").append(type.toString());
			xPathAndSettings.append("[@value=\"").append(optionPosition).append("\"]");
		}

		xPathAndSettings.append(SEPARATOR);

		try {
			xPathAndSettings.append("x=\"").append(render(position.x));
			xPathAndSettings.append("\" y=\"").append(render(position.y));
			xPathAndSettings.append("\" width=\"").append(render(size.x));
			xPathAndSettings.append("\" height=\"").append(render(size.y)).append("\"");
		} catch (final NullPointerException e) {
			xPathAndSettings.append("\" keine Werte");
		}
		return xPathAndSettings.toString();
	}

	private String render(final float in) {
		// At most one decimal, rounded, with no trailing zero: 2.0 gives "2" and 1.25 gives "1.2"
		// under half-even rounding.
		final NumberFormat nf = new DecimalFormat("0.#");
		return nf.format(in);
	}
}
