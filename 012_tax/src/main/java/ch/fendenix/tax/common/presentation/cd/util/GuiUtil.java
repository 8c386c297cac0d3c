/*
 * Provides application-wide SWT resources that are built on first use on the default display: a
 * colour registry seeded from ColorConstants plus wizard-page colours, a font registry of Arial
 * fonts sized from a configured base size, and an image registry of icons from the icon folder.
 * Each registry lives in a static field, so later register calls change the shared instance. The
 * same base size drives both the font sizes and getZoomFactor/zoom for scaling layout values.
 * Changing the font size or variant disposes the current fonts and rebuilds the registry;
 * scrollToVisible and getImage are independent helpers.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ColorConstants;
import ch.fendenix.tax.common.transfer.util.RgbColor;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Utility Klasse fuer Gui relevante Funktionen wie Schriftarten, Farben, Bilder ...
 *
 */
public class GuiUtil {
	/**
	 * Only getImage logs, when an image stream cannot be read.
	 */
	private static final Logger log = Logger.getLogger(GuiUtil.class);

    /**
     * Each registry stays null until its getter first builds it; disposeFontRegistry sets
     * font_registry back to null, so the next getFontRegistry builds a fresh one.
     */
    private static FontRegistry font_registry = null;
    private static ColorRegistry color_registry = null;
    private static ImageRegistry image_registry = null;

    /**
     * Keys taken from ColorConstants; getColorRegistry stores every colour from
     * ColorConstants.getColors() under its getName(), and the wizard-page defaults look up their
     * colours through these keys.
     */
    public static final String COLOR_RED = ColorConstants.COLOR_RED.getName();
    public static final String COLOR_YELLOW = ColorConstants.COLOR_YELLOW.getName();
    public static final String COLOR_WHITE = ColorConstants.COLOR_WHITE.getName();
    public static final String COLOR_BLACK = ColorConstants.COLOR_BLACK.getName();
    public static final String COLOR_GREY = ColorConstants.COLOR_GREY.getName();
    public static final String COLOR_GREY_LIGHT = ColorConstants.COLOR_GREY_LIGHT.getName();
    public static final String COLOR_GREY_DARK = ColorConstants.COLOR_GREY_DARK.getName();
	public static final String COLOR_GREEN = ColorConstants.COLOR_GREEN.getName();
    public static final String COLOR_BLUE = ColorConstants.COLOR_BLUE.getName();
    public static final String COLOR_BLUE_LIGHT = ColorConstants.COLOR_BLUE_LIGHT.getName();
    public static final String COLOR_ORANGE = ColorConstants.COLOR_ORANGE.getName();

    /**
     * Colours of the parts of a wizard page; an application may register its own (registerColor).
     */
    public static final String COLOR_FORM_HEADER_BACKGROUND = "color.form.header.background";
    public static final String COLOR_FORM_HEADER_FOREGROUND = "color.form.header.foreground";
    public static final String COLOR_SECTION_HEADER_BACKGROUND = "color.section.header.background";
    public static final String COLOR_SECTION_HEADER_FOREGROUND = "color.section.header.foreground";
    public static final String COLOR_SECTION_LABEL_BACKGROUND = "color.section.label.background";
    public static final String COLOR_SECTION_LABEL_FOREGROUND = "color.section.label.foreground";
    public static final String COLOR_TABLE_HEADER_BACKGROUND = "color.table.header.background";
    public static final String COLOR_TABLE_HEADER_FOREGROUND = "color.table.header.foreground";
    public static final String COLOR_TABLE_CELL_BACKGROUND = "color.table.cell.background";


    /**
     * Keys of the font registry; getSmallFontRegistry and getLargeFontRegistry both register all
     * six of them.
     */
    public static final String FONT_NORMAL = "font.normal";
    public static final String FONT_DISABLED = "font.disabled";
    public static final String FONT_NAVIGATION = "font.navigation";
    public static final String FONT_HEADER_FORM = "font.header.form";
    public static final String FONT_HEADER_TABLE = "font.header.table";
    public static final String FONT_HEADER_SECTION = "font.header.section";

	/**
	 * Used when the configured font.size reads as 0.
	 */
	public static final int FONT_SIZE_DEFAULT = 8;
	/**
	 * Base point size for every registry font and for getZoomFactor; it is set from configuration
	 * when the class loads and changed by setFontSize.
	 */
	private static int font_size_basis;

    /**
     * Pixels of margin that scrollToVisible keeps above and below the target rectangle.
     */
    private static final int SCROLL_BORDER = 25;
	/**
	 * Records which font variant setUseLargeFonts last built; it stays false until that first
	 * happens.
	 */
	private static boolean useLargeFonts;

	/**
	 * Runs when the class loads, so TaxmeConfig must be readable before GuiUtil is first used.
	 */
	static
	{
		int fontsize = TaxmeConfig.getInt("font.size");
		if (fontsize == 0) {
			fontsize = FONT_SIZE_DEFAULT;
		}

		font_size_basis = fontsize;
	}

	public static boolean isUseLargeFonts() {
		return useLargeFonts;
	}

	/**
	 * Liefert den Fakator mit welchen Positionen und Abmessungen multipliziert werden muessen,
	 * damit diese zu der Grundschriftgroesse relativ sind.
	 */
	public static float getZoomFactor() {
		// A base size of 8 gives 0.8 and a base size of 10 gives 1.0; dividing by 10.0f keeps the
		// fraction that integer division would lose.
		return font_size_basis / 10.0f;
	}

	public static int zoom(int x) {
		// With base size 8, zoom(25) is round(20.0) = 20; with base size 9 it is round(22.5) = 23.
		return Math.round(getZoomFactor() * x);
	}

    public static ColorRegistry getColorRegistry()
    {
        // The registry is built once; later calls return the same instance, including any colours
        // added by registerColor.
        if (color_registry == null) {
            color_registry = new ColorRegistry(Display.getDefault());
            // Each ColorConstants colour is stored under its own name, so the COLOR_* keys above
            // resolve in this registry.
            for (Iterator it = ColorConstants.getColors().values().iterator(); it.hasNext();) {
                RgbColor col = (RgbColor) it.next();
                color_registry.put(col.getName(), new RGB(col.getRed(), col.getGreen(), col.getBlue()));
            }
            // the parts of a wizard page start with the colours the framework has always used
            color_registry.put(COLOR_FORM_HEADER_BACKGROUND, color_registry.getRGB(COLOR_GREY_DARK));
            // These lookups depend on the colours registered by the loop above, so they must stay
            // after it.
            color_registry.put(COLOR_FORM_HEADER_FOREGROUND, color_registry.getRGB(COLOR_WHITE));
            color_registry.put(COLOR_SECTION_HEADER_BACKGROUND, color_registry.getRGB(COLOR_WHITE));
            color_registry.put(COLOR_SECTION_HEADER_FOREGROUND, color_registry.getRGB(COLOR_BLACK));
            color_registry.put(COLOR_SECTION_LABEL_BACKGROUND, color_registry.getRGB(COLOR_GREY_LIGHT));
            color_registry.put(COLOR_SECTION_LABEL_FOREGROUND, color_registry.getRGB(COLOR_BLACK));
            color_registry.put(COLOR_TABLE_HEADER_BACKGROUND, color_registry.getRGB(COLOR_GREY_DARK));
            color_registry.put(COLOR_TABLE_HEADER_FOREGROUND, color_registry.getRGB(COLOR_WHITE));
            color_registry.put(COLOR_TABLE_CELL_BACKGROUND, color_registry.getRGB(COLOR_WHITE));
        }
        return color_registry;
    }

    /**
     * Registers a colour under the key, replacing the colour the key had.
     */
    public static void registerColor(String key, int red, int green, int blue)
    {
        // getColorRegistry creates the registry and its defaults first if needed, so a colour
        // registered here replaces the default for the same key and is not overwritten later.
        getColorRegistry().put(key, new RGB(red, green, blue));
    }

    /**
     * Registers an Arial font of the size and style (SWT.NORMAL, SWT.BOLD ...) under the key.
     */
    public static void registerFont(String key, int size, int style)
    {
        // The font goes into the current registry only; setUseLargeFonts and setFontSize drop the
        // whole registry, and the rebuilt one does not contain fonts registered here.
        getFontRegistry().put(key, new FontData[] { new FontData("Arial", size, style) });
    }

    /**
     * Registers the icon file of the icon folder under the key, replacing the icon the key had.
     */
    public static void registerIcon(String key, String fileName)
    {
        ImageRegistry registry = getImageRegistry();
        try {
            // a key whose image was never created only gets the new descriptor
            registry.put(key, createIconDesc(fileName));
        } catch (IllegalArgumentException imageInUse) {
            // remove disposes the image already created for the key, after which the key accepts
            // the new descriptor.
            registry.remove(key);
            registry.put(key, createIconDesc(fileName));
        }
    }

    public static FontRegistry getFontRegistry()
    {
        // The first call, and the first call after setFontSize, runs initializeFontRegistry, which
        // also decides between the large and the small variant.
        if (font_registry == null)
        {
			initializeFontRegistry();
        }
        return font_registry;
    }

	public static void setUseLargeFonts(boolean large)
	{
		// The old fonts are disposed before font_registry is replaced, so they are not left
		// allocated.
		disposeFontRegistry();
		if (large) {
			// Both methods build a new registry, assign it to font_registry and return nothing.
			getLargeFontRegistry();
		} else {
			getSmallFontRegistry();
		}

		useLargeFonts = large;
	}

	public static void initializeFontRegistry()
	{
		boolean large;

		// On Linux the choice comes from the fonts.large setting; on any other system the large
		// set is used only when OsSupport reports macOS.
		if (OsSupport.isLinuxOs())
		{
			large = TaxmeConfig.getBoolean("fonts.large");
		} else {
			large = OsSupport.isMacOs();
		}
		setUseLargeFonts(large);
	}

	public static void setFontSize(int fontSize) {
		// The size is stored and persisted, but the registry is only dropped; fonts are rebuilt at
		// the new size on the next getFontRegistry, and the large or small choice is made again
		// from configuration at that point. getZoomFactor reflects the new size at once.
		font_size_basis = fontSize;
		TaxmeConfig.setValue("font.size", fontSize);
        disposeFontRegistry();
	}

    private static void getSmallFontRegistry()
    {
		String fontname = "Arial";
		font_registry = new FontRegistry(Display.getDefault());
		// With base size 8: 8 pt for normal, disabled and navigation, 12 pt bold for form headers,
		// and 10 pt bold for table and section headers. The disabled font is bold in this set but
		// normal in the large set.
		font_registry.put(FONT_NORMAL, new FontData[] { new FontData(fontname, font_size_basis, SWT.NORMAL) });
		font_registry.put(FONT_DISABLED, new FontData[] { new FontData(fontname, font_size_basis, SWT.BOLD) });
		font_registry.put(FONT_NAVIGATION, new FontData[] { new FontData(fontname, font_size_basis, SWT.NORMAL) });
		font_registry.put(FONT_HEADER_FORM, new FontData[] { new FontData(fontname, font_size_basis + 4, SWT.BOLD) });
		font_registry.put(FONT_HEADER_TABLE,
						  new FontData[] { new FontData(fontname, font_size_basis + 2, SWT.BOLD) });
		font_registry.put(FONT_HEADER_SECTION,
						  new FontData[] { new FontData(fontname, font_size_basis + 2, SWT.BOLD) });
    }

    private static void getLargeFontRegistry()
    {
		String fontname = "Arial";
		font_registry = new FontRegistry(Display.getDefault());
		// With base size 8: 11 pt for normal, disabled and navigation, 14 pt bold for form
		// headers, and 12 pt bold for table and section headers.
		font_registry.put(FONT_NORMAL, new FontData[] { new FontData(fontname, font_size_basis + 3, SWT.NORMAL) });
		font_registry.put(FONT_DISABLED, new FontData[] { new FontData(fontname, font_size_basis + 3, SWT.NORMAL) });
		font_registry.put(FONT_NAVIGATION, new FontData[] { new FontData(fontname, font_size_basis + 3, SWT.NORMAL) });
		font_registry.put(FONT_HEADER_FORM, new FontData[] { new FontData(fontname, font_size_basis + 6, SWT.BOLD) });
		font_registry.put(FONT_HEADER_TABLE,
						  new FontData[] { new FontData(fontname, font_size_basis + 4, SWT.BOLD) });
		font_registry.put(FONT_HEADER_SECTION,
						  new FontData[] { new FontData(fontname, font_size_basis + 4, SWT.BOLD) });
    }

    public static ImageRegistry getImageRegistry()
    {
        if (image_registry == null)
        {
            // Only descriptors are registered here; each Image is created on the first get of its
            // key and then kept by the registry.
            image_registry = new ImageRegistry(Display.getDefault());
            image_registry.put("icon.state.error", createIconDesc("icon_red.gif"));
            image_registry.put("icon.state.error.transparent", createIconDesc("icon_red_disabled.gif"));
            image_registry.put("icon.state.ok", createIconDesc("icon_green.gif"));
            image_registry.put("icon.state.ok.transparent", createIconDesc("icon_green_disabled.gif"));
            image_registry.put("icon.state.missingvalue", createIconDesc("icon_white.gif"));
            image_registry.put("icon.state.missingvalue.transparent", createIconDesc("icon_white_disabled.gif"));
            image_registry.put("icon.state.warning", createIconDesc("icon_yellow.gif"));
            image_registry.put("icon.state.warning.transparent", createIconDesc("icon_yellow_disabled.gif"));
            image_registry.put("icon.state.transparent", createIconDesc("icon_crossed.gif"));
            image_registry.put("icon.state.transparent.transparent", createIconDesc("icon_crossed_disabled.gif"));
			image_registry.put("icon.button.add", createIconDesc("icon_add.gif"));
			image_registry.put("icon.button.edit", createIconDesc("icon_edit.gif"));
			image_registry.put("icon.button.delete", createIconDesc("delete.gif"));
			image_registry.put("icon.button.ok", createIconDesc("ok.gif"));
			image_registry.put("icon.button.cancel", createIconDesc("cancel.gif"));
			image_registry.put("icon.button.previous", createIconDesc("previous.gif"));
			image_registry.put("icon.button.next", createIconDesc("next.gif"));
			image_registry.put("image.about", createIconDesc("about.gif"));
			image_registry.put("table.new.row", createIconDesc("newRow.gif"));
			image_registry.put("icon.window.app", createIconDesc("mainframe16.gif"));
			image_registry.put("icon.window.about", createIconDesc("mainframe16.gif"));

			image_registry.put("icon.menu.file.dossier", createIconDesc("dossier.gif"));
			image_registry.put("icon.menu.file.dossier.disabled", createIconDesc("dossier-disabled.gif"));
			image_registry.put("icon.menu.edit.redo", createIconDesc("redo.gif"));
			image_registry.put("icon.menu.edit.redo.disabled", createIconDesc("redo-disabled.gif"));
			image_registry.put("icon.menu.edit.undo", createIconDesc("undo.gif"));
			image_registry.put("icon.menu.edit.undo.disabled", createIconDesc("undo-disabled.gif"));
			image_registry.put("icon.menu.file.close", createIconDesc("close.gif"));
			image_registry.put("icon.menu.file.close.disabled", createIconDesc("close-disabled.gif"));
			// Several keys use the same file (cancel.gif, save.gif, mainframe16.gif), but each key
			// gets its own descriptor and therefore its own Image.
			image_registry.put("icon.menu.file.exit", createIconDesc("cancel.gif"));
			image_registry.put("icon.menu.file.exit.disabled", createIconDesc("cancel-disabled.gif"));
			image_registry.put("icon.menu.file.new", createIconDesc("new.gif"));
			image_registry.put("icon.menu.file.new.disabled", createIconDesc("new-disabled.gif"));
			image_registry.put("icon.menu.file.open", createIconDesc("open.gif"));
			image_registry.put("icon.menu.file.open.disabled", createIconDesc("open-disabled.gif"));
			image_registry.put("icon.menu.file.import", createIconDesc("import.gif"));
			image_registry.put("icon.menu.file.import.disabled", createIconDesc("import-disabled.gif"));
			image_registry.put("icon.menu.file.print", createIconDesc("print.gif"));
			image_registry.put("icon.menu.file.print.disabled", createIconDesc("print-disabled.gif"));
			image_registry.put("icon.menu.file.save", createIconDesc("save.gif"));
			image_registry.put("icon.menu.file.save.disabled", createIconDesc("save-disabled.gif"));
			image_registry.put("icon.menu.file.save.as", createIconDesc("save.gif"));
			image_registry.put("icon.menu.file.save.as.disabled", createIconDesc("save-disabled.gif"));
			image_registry.put("icon.menu.help.mainhelp", createIconDesc("mainHelp.gif"));
			image_registry.put("icon.menu.help.mainhelp.disabled", createIconDesc("mainHelp-disabled.gif"));
			image_registry.put("icon.menu.help.shorthelp", createIconDesc("help.gif"));
			image_registry.put("icon.menu.help.shorthelp.disabled", createIconDesc("help-disabled.gif"));
			image_registry.put("icon.menu.view.mode.expert", createIconDesc("expert.gif"));
			image_registry.put("icon.menu.view.mode.expert.disabled", createIconDesc("expert-disabled.gif"));
			image_registry.put("icon.menu.view.mode.wizard", createIconDesc("wizard.gif"));
			image_registry.put("icon.menu.view.mode.wizard.disabled", createIconDesc("wizard-disabled.gif"));
			image_registry.put("icon.menu.util.model.reload", createIconDesc("reload.gif"));
			image_registry.put("icon.upload", createIconDesc("upload.gif"));
			// opens an earlier summary PDF (upload history); the web site link (ButtonOpenLinkAction)
			image_registry.put("icon.menu.file.show", createIconDesc("show.gif"));
			image_registry.put("icon.link.www", createIconDesc("www.gif"));

			image_registry.put("icon.help.back", createIconDesc("helpback.gif"));
			image_registry.put("icon.help.back.disabled", createIconDesc("helpback-disabled.gif"));
			image_registry.put("icon.help.next", createIconDesc("helpvor.gif"));
			image_registry.put("icon.help.next.disabled", createIconDesc("helpvor-disabled.gif"));

			image_registry.put("icon.help.tree.opened", createIconDesc("helpopened.gif"));
			image_registry.put("icon.help.tree.closed", createIconDesc("helpclosed.gif"));
			image_registry.put("icon.help.tree.leaf", createIconDesc("helpleaf.gif"));
			image_registry.put("icon.help.menu.quit", createIconDesc("quitHelp.gif"));
			image_registry.put("icon.help.menu.index", createIconDesc("helpIndex.gif"));
			image_registry.put("icon.help.menu.bedienung", createIconDesc("helpTaxme_be.gif"));
			image_registry.put("icon.help.menu.wegleitung", createIconDesc("helpWegleitung.gif"));
		}
        return image_registry;
    }

    private static void disposeFontRegistry()
    {
        // Every font in the key set is disposed before the field is nulled, so a later
        // getFontRegistry starts from an empty registry.
        if (font_registry != null)
        {
            Iterator iter = font_registry.getKeySet().iterator();
            while (iter.hasNext())
            {
                font_registry.get((String) iter.next()).dispose();
            }
            font_registry = null;
        }
    }

    /**
     * Returns the state icon from the image registry, using the key's .transparent variant when
     * enabled is false; the registry holds the image, so callers get a shared instance.
     */
    public static Image createStateImage(int state, boolean enabled)
    {
        // Statuscodes: 2 Warnung, 3 fehlender Wert, 4 Fehler, 11/12 durchgestrichen, sonst ok
        switch (state)
        {
            case ModelItemDTO.STATE_WARNING:
                return enabled ? getImageRegistry().get("icon.state.warning") : getImageRegistry()
                        .get("icon.state.warning.transparent");
            case ModelItemDTO.STATE_MISSINGVALUE:
                return enabled ? getImageRegistry().get("icon.state.missingvalue") : getImageRegistry()
                        .get("icon.state.missingvalue.transparent");
            case ModelItemDTO.STATE_ERROR:
                return enabled ? getImageRegistry().get("icon.state.error") : getImageRegistry()
                        .get("icon.state.error.transparent");
            // STATE_TRANSPARENT and STATE_DISABLED share the crossed icon; any code not listed
            // here, including unknown ones, falls through to the ok icon.
            case ModelItemDTO.STATE_TRANSPARENT:
            case ModelItemDTO.STATE_DISABLED:
                return enabled ? getImageRegistry().get("icon.state.transparent") : getImageRegistry()
                        .get("icon.state.transparent.transparent");
            default:
                return enabled ? getImageRegistry().get("icon.state.ok") : getImageRegistry()
                        .get("icon.state.ok.transparent");
        }
    }

    private static ImageDescriptor createIconDesc(String name)
	{
		try
		{
			// Builds a file: URL from TaxmeConfig.getIconFilePath; the file is not read here, so a
			// missing icon only shows up when the registry creates the image.
			URL url = new URL("file:" + TaxmeConfig.getIconFilePath(name));
			return ImageDescriptor.createFromURL(url);
		}
		catch (MalformedURLException e) {
			// Turns the checked exception into an unchecked one, so the registry setup code needs
			// no exception handling.
			throw new RuntimeException("malformed url", e);
		}
	}

	/**
	 * Scrolls only vertically and only as far as needed: the origin moves up to the rectangle's
	 * top, or down until its bottom is visible. The passed rectangle is changed in place.
	 */
	public static void scrollToVisible(ScrolledComposite composite, Rectangle rect)
	{
		if (composite == null || rect == null) {
			return;
		}

		// erweitere den Bereich um ein wenig um den Kontext zu zeigen
		if (rect.y > SCROLL_BORDER) {
			// A top of 25 or less is left as it is, so the margin never makes y negative; for
			// example, y 10 stays 10 and y 100 becomes 75.
			rect.y -= SCROLL_BORDER;
		}
		// The height always grows by 50, covering the margin above the top and one below the
		// bottom.
		rect.height += 2 * SCROLL_BORDER;

		// hat's genug Platz?
		Point orig = composite.getOrigin();

		// Example: origin y 300 and rectangle y 100, adjusted to 75, so the view scrolls up to 75.
		if (rect.y < orig.y) {
			orig.y = rect.y;
			composite.setOrigin(orig);
		} else {
			// koennte unten raus laufen
			Rectangle ca = composite.getClientArea();
			// Example: origin 0, client height 400, rectangle y 380 and height 30 become y 355 and
			// height 80; the bottom is at 435, so the view scrolls down by 35.
			int bottomDiff = rect.y + rect.height - (orig.y + ca.height);
			if (bottomDiff > 0) {
				orig.y += bottomDiff;
				composite.setOrigin(orig);
			}
		}
	}

	/**
	 * Liest ein Bild als SWT Bild. Das Bild muss bereits in einer ImageSource vorhanden sein, dies kann zum Beispiel ein
	 * classloader sein. Die ImageSource stellt das Bild als InputStream zur Verfuegung.
	 */
	public static Image getImage(ImageSource imageSoruce, String name, ImageRegistry imageRegistry)
	{
		// The given registry works as a cache: the first call for a name reads the stream and
		// stores the Image under that name, and later calls return the stored one.
		Image img = imageRegistry.get(name);
		if (img == null)
		{
			InputStream is = null;
			try
			{
				is = imageSoruce.getImageAsStream(name);
				img = new Image(Display.getCurrent(), is);
				imageRegistry.put(name, img);
			}
			catch (IOException e)
			{
				log.error(e);
				// Nothing is cached on failure, so the next call for the same name tries to read
				// the stream again.
				return null;
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return img;
	}
}
