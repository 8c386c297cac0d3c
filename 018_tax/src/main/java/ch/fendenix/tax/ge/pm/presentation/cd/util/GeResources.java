/*
 * Keeps the app's fonts, colors and icons in GuiUtil's shared registries under symbolic names.
 * init registers every enum constant under its name() and also adds further icons under dotted
 * keys. Each get() looks up that same name, so init must run before any get(). setBoldFont and
 * setItalicFont derive variants from a control's current font, which is registered once per
 * control class.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Gemeinsame GUI Ressourcen (Schriftarten, Farben etc.) der App
 */
public class GeResources {

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private GeResources() {
	}

	public static void init() {
		for (final GeResources.Font font : GeResources.Font.values()) {
			font.register();
		}
		for (final GeResources.Color color : GeResources.Color.values()) {
			color.register();
		}
		for (final GeResources.Icon icon : GeResources.Icon.values()) {
			icon.register();
		}

		// These icons are reached by their string keys, not through the Icon enum.
		GuiUtil.registerIcon("icon.release", "release.gif");
		GuiUtil.registerIcon("icon.release.disabled", "release-disabled.gif");
		GuiUtil.registerIcon("icon.document", "dossier.gif");
		GuiUtil.registerIcon("icon.document.transparent", "dossier-disabled.gif");

		GuiUtil.registerIcon("icon.state.error", "icon_red.gif");
		GuiUtil.registerIcon("icon.state.error", "icon_red.gif");
		GuiUtil.registerIcon("icon.state.error.transparent", "icon_red_disabled.gif");

		GuiUtil.registerIcon("icon.state.ok", "icon_green.gif");
		GuiUtil.registerIcon("icon.state.ok.transparent", "icon_green_disabled.gif");

		GuiUtil.registerIcon("icon.state.missingvalue", "icon_white.gif");
		GuiUtil.registerIcon("icon.state.missingvalue.transparent", "icon_white_disabled.gif");

		GuiUtil.registerIcon("icon.state.warning", "icon_yellow.gif");
		GuiUtil.registerIcon("icon.state.warning.transparent", "icon_yellow_disabled.gif");
	}

	/**
	 * Schriftarten fuer die App
	 */
	public enum Font {

		/**
		 * Each constant carries a size and SWT style bits, which register() passes to
		 * GuiUtil.registerFont.
		 */
		DIALOG_TITLE(12, SWT.BOLD),
		CATEGORY_HEADER(11, SWT.BOLD),
		DOCUMENT_LABEL(9, SWT.NORMAL),
		EMPTY_TABLE_LABEL(9, SWT.BOLD),
		SMALL(8, SWT.NORMAL);

		private final int size;
		private final int style;

		Font(final int size, final int style) {
			this.size = size;
			this.style = style;
		}

		/**
		 * Returns whatever the font registry holds under this constant's name.
		 */
		public org.eclipse.swt.graphics.Font get() {
			return GuiUtil.getFontRegistry().get(name());
		}

		private void register() {
			GuiUtil.registerFont(name(), size, style);
		}

	}

	/**
	 * Farben fuer die App. Es werden nur WidgetFarben (mit rot/grün/blau Farbwerten) hier definiert.
	 */
	public enum Color {

		/**
		 * Red, green and blue components, each from 0 to 255.
		 */
		ODD_ROW(255, 255, 255), EVEN_ROW(255, 255, 255), GRAY_BORDER(200, 200, 200), WHITE(255, 255, 255), HL(255, 0, 0),
		REQUIRED_FIELD(255, 213, 224), RED(255, 0, 0);

		private final int red;
		private final int green;
		private final int blue;

		Color(final int red, final int green, final int blue) {
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		public org.eclipse.swt.graphics.Color get() {
			return GuiUtil.getColorRegistry().get(name());
		}

		private void register() {
			GuiUtil.registerColor(name(), red, green, blue);
		}

	}

	/**
	 * Icons fuer die App
	 */
	public enum Icon {
		/**
		 * Each constant carries the file name that register() passes to GuiUtil.registerIcon under
		 * the constant's name.
		 */
		EDEMARCHES("edemarche.png"), DOC_PRINT("doc-print.gif"), DOC_ADD("doc-add.png"), DOC_EDIT(
				"doc-edit.png"), DOC_PREVIEW("doc-preview.png"), DOC_DELETE("doc-delete.png");

		private final String filename;

		Icon(final String filename) {
			this.filename = filename;
		}

		public Image get() {
			return GuiUtil.getImageRegistry().get(name());
		}

		private void register() {
			GuiUtil.registerIcon(name(), filename);
		}

	}

	/**
	 * Sets the font of the given control to bold, using the font registry.
	 */
	public static void setBoldFont(@Nonnull Control control) {
		Objects.requireNonNull(control, "Target control cannot be null.");
		final FontRegistry registry = GuiUtil.getFontRegistry();
		final String symbolicName = addFontToRegistryIfMissing(registry, control);
		// The font registry derives the bold variant from the font data stored under the control's
		// class name.
		control.setFont(registry.getBold(symbolicName));
	}

	/**
	 * Sets the font of the given control to italic, using the font registry.
	 */
	public static void setItalicFont(@Nonnull Control control) {
		Objects.requireNonNull(control, "Target control cannot be null.");
		final FontRegistry registry = GuiUtil.getFontRegistry();
		final String symbolicName = addFontToRegistryIfMissing(registry, control);
		control.setFont(registry.getItalic(symbolicName));
	}

	/**
	 * Keys the font by the control's class name. The first control of a class fixes the base font
	 * for every later control of that class, even if a later control's own font differs.
	 */
	private static String addFontToRegistryIfMissing(FontRegistry registry, Control control) {
		assert control != null;
		final String symbolicName = control.getClass().getName();
		if (!registry.hasValueFor(symbolicName)) {
			registry.put(symbolicName, control.getFont().getFontData());
		}
		return symbolicName;
	}
}
