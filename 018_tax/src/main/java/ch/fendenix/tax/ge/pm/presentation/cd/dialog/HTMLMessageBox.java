/*
 * Shows a modal message dialog whose body is HTML rendered in an embedded browser next to a system
 * icon, with one OK button. The constructor checks that the style is one of four allowed values
 * and keeps it as the system image id. While the dialog is built, createDialogArea fills the
 * template's placeholders with CSS taken from the shell's colours and first font, via
 * replaceProperties and CssStyle, so the HTML matches the native dialog. create then sets the
 * window title and application icon on the finished shell.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.ge.pm.envoi.GeEnvoiConfiguration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analoger Ersatz von MessageBox.  Anstatt statischen Plaintext wird eine HTML-Fläche dargestellt.
 */
public class HTMLMessageBox extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(HTMLMessageBox.class);

	private final String windowTitle;

	private final String htmlContent;

	private final int htmlWidgetWidth;

	private final int htmlWidgetHeight;

	private final int iconId;

	public HTMLMessageBox(
		Shell parent,
		int style,
		String windowTitle,
		String htmlContent,
		int htmlWidgetWidth,
		int htmlwidgetHeight
	) {
		super(parent);
		// Application modal, with only a close box in the trim.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE);
		// Accepts only SWT.NONE or one of the three icon constants; anything else, including
		// combined bits, throws IllegalArgumentException.
		validateStyle(style);
		iconId = style;
		this.windowTitle = windowTitle;
		this.htmlContent = htmlContent;
		this.htmlWidgetWidth = htmlWidgetWidth;
		this.htmlWidgetHeight = htmlwidgetHeight;
	}

	private static void validateStyle(int style) {
		if (style != SWT.NONE &&
			style != SWT.ICON_INFORMATION &&
			style != SWT.ICON_WARNING &&
			style != SWT.ICON_ERROR) {
			throw new IllegalArgumentException("Style not allowed: " + style);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.translate("button.suite"), true);
		GeEnvoiConfiguration.getUploadWindowUrl();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	@Override
	public void create() {
		// The shell exists only after super.create, so the title and icon are set afterwards; the
		// app icon is optional and skipped when the registry has none.
		super.create();
		getShell().setText(windowTitle);

		final Image img = GuiUtil.getImageRegistry().get("icon.window.app");
		if (img != null) {
			getShell().setImage(img);
		}
	}

	/**
	 * Needs a live shell, because colours and font are read from it; createDialogArea calls it
	 * while the dialog is created. String.replace substitutes every occurrence and ignores
	 * placeholders the template lacks.
	 */
	private String replaceProperties(String htmlContentTemplate) {
		CssStyle css = new CssStyle();

		// Colors
		Color fgColor = getShell().getForeground();
		Color bgColor = getShell().getBackground();
		Font font = getShell().getFont();

		String enrichedContent = htmlContentTemplate;

		// A background of red 240, green 240, blue 240 becomes rgb(240,240,240).
		css.backgroundColor = "rgb(" + bgColor.getRed() + "," + bgColor.getGreen() + "," + bgColor.getBlue() + ')';
		css.foregroundColor = "rgb(" + fgColor.getRed() + "," + fgColor.getGreen() + "," + fgColor.getBlue() + ')';

		// Font
		FontData[] allFontData = font.getFontData();
		// Only the first FontData is used; with none, the font fields keep their inherit defaults.
		// A 9-point bold font gives 9pt, bold and normal.
		if (allFontData != null && allFontData.length > 0) {
			FontData fontData = allFontData[0];
			css.fontName = fontData.getName();
			css.fontSize = fontData.getHeight() + "pt";
			css.fontWeight = ((fontData.getStyle() & SWT.BOLD) != 0 ? "bold" : "normal");
			css.fontStyle = ((fontData.getStyle() & SWT.ITALIC) != 0 ? "italic" : "normal");
		}
		enrichedContent = enrichedContent.replace("$$BackgroundColorCSS$$", css.backgroundColor);
		enrichedContent = enrichedContent.replace("$$ForegroundColorCSS$$", css.foregroundColor);
		enrichedContent = enrichedContent.replace("$$FontName$$", css.fontName);
		enrichedContent = enrichedContent.replace("$$FontSizeCSS$$", css.fontSize);
		enrichedContent = enrichedContent.replace("$$FontWeightCSS$$", css.fontWeight);
		enrichedContent = enrichedContent.replace("$$FontStyleCSS$$", css.fontStyle);
		// This placeholder takes all six declarations joined by spaces, in one string.
		enrichedContent = enrichedContent.replace("$$InheritAllStyles$$", css.getAllStyles());
		return enrichedContent;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		final RowLayout containerLayout = new RowLayout(SWT.HORIZONTAL);
		containerLayout.fill = true;
		container.setLayout(containerLayout);

		final Label iconLabel = new Label(container, SWT.NONE);
		// iconId is the validated style, so the label shows the matching system icon.
		final Image icon = Display.getCurrent().getSystemImage(iconId);
		iconLabel.setImage(icon);

		Browser messageBrowser = null;
		try {
			messageBrowser = BrowserUtil.createBrowser(container);
			// The constructor's width and height give the browser its size in pixels within the
			// row.
			RowData mbLayoutData = new RowData(htmlWidgetWidth, htmlWidgetHeight);
			messageBrowser.setLayoutData(mbLayoutData);
		} catch (BrowserNotSupportedException e) {
			LOG.error("Failed to create browser area", e);
			return null;
		}


		String enrichedContent = replaceProperties(this.htmlContent);
		messageBrowser.setText(enrichedContent);

		container.pack();

		return container;
	}


	/**
	 * Holds one CSS value per placeholder; every field starts as inherit, so values not read from
	 * the shell defer to the surrounding HTML.
	 */
	static final private class CssStyle {
		public String backgroundColor = "inherit";
		public String foregroundColor = "inherit";
		public String fontName;
		public String fontSize = "inherit";
		public String fontWeight = "inherit";
		public String fontStyle = "inherit";

		public CssStyle() {
			fontName = "inherit";
		}

		public String getBackgroundColorStyle() {
				return "background-color: " + this.backgroundColor +  ';';
		}
		public String getForegroundColorStyle() {
			return "color: " + this.foregroundColor +  ';';
		}
		public String getFontNameStyle() {
			return "font-name: " +  this.fontName +  ';';
		}
		public String getFontSizeStyle() {
			return "font-size: " +  this.fontSize +  ';';
		}
		public String getFontWeightStyle() {
			return "font-weight: " +  this.fontWeight +  ';';
		}
		public String getFontStyleStyle() {
			return "font-style: " +  this.fontStyle +  ';';
		}

		/**
		 * With all defaults this yields background-color: inherit; then color: inherit; and so on,
		 * each declaration ending in a semicolon.
		 */
		public String getAllStyles() {
			return this.getBackgroundColorStyle() + " "
				+ this.getForegroundColorStyle() + " "
				+ this.getFontNameStyle() + " "
				+ this.getFontSizeStyle() + " "
				+ this.getFontWeightStyle() + " "
				+ this.getFontStyleStyle();
		}
	}
}
