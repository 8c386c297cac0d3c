/*
 * Lazily builds process-wide JFace registries of colors, fonts and icons on the default SWT
 * display, keyed by the string constants declared here, and adds a few widget helpers that use
 * them. The color and icon registries are filled once, on the first call to their getter. The font
 * registry can be rebuilt at any time through setUseLargeFonts, which disposes the old fonts
 * before filling a new registry with one of two size sets. createStateImage turns numeric state
 * codes into keys of the icon registry, scrollToVisible shifts a ScrolledComposite vertically so a
 * padded rectangle comes into view, and getImage caches images read from an ImageSource in a
 * registry the caller passes in.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Utility-Klasse für das Gui. Wird verwendet für das
 * Rergistrieren von Icons und Schriftartendefinitionen.
 * 
 *  @See ImageRegistry
 *  @See FontRegistry
 */
public class GuiUtil {

  /**
   * Used only by getImage, to log a failed image read before it returns null.
   */
  private static final Logger log = Logger.getLogger(GuiUtil.class);

  /**
   * Null until getFontRegistry or setUseLargeFonts first runs, and set back to null by
   * disposeFontRegistry so the next getFontRegistry call rebuilds it.
   */
  private static FontRegistry font_registry = null;
  /**
   * Stays null until the first getColorRegistry call and is never reset afterwards.
   */
  private static ColorRegistry color_registry = null;
  /**
   * Stays null until the first getImageRegistry call, which fills it with every icon key the
   * application uses.
   */
  private static ImageRegistry image_registry = null;

  /**
   * Keys for getColorRegistry; each one is registered with a fixed RGB on the first call.
   */
  public static final String COLOR_RED          = "color.red";
  public static final String COLOR_YELLOW       = "color.yellow";
  public static final String COLOR_WHITE        = "color.white";
  public static final String COLOR_BLACK        = "color.black";
  public static final String COLOR_GREY         = "color.grey";
  public static final String COLOR_GREY_LIGHT   = "color.grey.light";
  public static final String COLOR_GREY_DARK    = "color.grey.dark";
  public static final String COLOR_GREEN        = "color.green";
  public static final String COLOR_BLUE         = "color.blue";
  public static final String COLOR_BLUE_LIGHT   = "color.blue.light";
  public static final String COLOR_ORANGE       = "color.orange";
  
  /**
   * Keys for getFontRegistry; both the small and the large builder register all six of them, so a
   * lookup works whichever size set is active.
   */
  public static final String FONT_NORMAL        = "font.normal";
  public static final String FONT_DISABLED      = "font.disabled";
  public static final String FONT_NAVIGATION    = "font.navigation";
  public static final String FONT_HEADER_FORM   = "font.header.form";
  public static final String FONT_HEADER_TABLE  = "font.header.table";
  public static final String FONT_HEADER_SECTION = "font.header.section";

  /**
   * Margin in pixels added above and below the target rectangle in scrollToVisible, so the target
   * does not end flush with the visible edge.
   */
  private static final int SCROLL_BORDER = 25;

  /**
   * The first call creates the registry and puts every color key; later calls return that same
   * instance unchanged.
   */
  public static ColorRegistry getColorRegistry() {
    if (color_registry == null) {
      color_registry = new ColorRegistry(Display.getDefault());

      color_registry.put(COLOR_RED, new RGB(0xFF, 0, 0));
      color_registry.put(COLOR_YELLOW, new RGB(0xFF, 0xFF, 0));
      color_registry.put(COLOR_ORANGE, new RGB(0xFF, 0xA5, 0));
      color_registry.put(COLOR_WHITE, new RGB(0xFF, 0xFF, 0xFF));
      color_registry.put(COLOR_BLACK, new RGB(0, 0, 0));
      // All three greys have equal channels: 230 is the light variant, 204 the plain one and 153
      // the dark one.
      color_registry.put(COLOR_GREY, new RGB(204, 204, 204));
      color_registry.put(COLOR_GREY_LIGHT, new RGB(230, 230, 230));
      color_registry.put(COLOR_GREY_DARK, new RGB(153, 153, 153));
      color_registry.put(COLOR_GREEN, new RGB(0, 0xFF, 0));
      color_registry.put(COLOR_BLUE, new RGB(0, 0, 0xFF));
      color_registry.put(COLOR_BLUE_LIGHT, new RGB(170, 200, 250));
    }

    return color_registry;
  }

  /**
   * On the first call the size set is chosen by platform: small fonts on macOS, large fonts
   * elsewhere. Once a registry exists, an earlier explicit setUseLargeFonts choice is kept and no
   * new detection runs.
   */
  public static FontRegistry getFontRegistry() {
    if (font_registry == null) {
      //depend on os, use bigger or smaller fonts
      setUseLargeFonts( ! OsSupport.isMacOs() );
    }
    return font_registry;
  }

  public static void setUseLargeFonts(boolean large) {
          // Disposing first releases every font of the previous registry. Any Font a widget
          // fetched earlier is disposed by this call, so callers must fetch fonts again from
          // getFontRegistry after switching sizes.
          disposeFontRegistry();
          if (large) {
        	      //use larger fonts, i.e. for non-Mac systems
                  getLargeFontRegistry();
          } else {
        	      getSmallFontRegistry();
          }
  }

  /** use smaller fonts, i.e. for Mac */
  private static void getSmallFontRegistry() {
      // Small set: body, disabled and navigation at 8 points, form header at 12 and table and
      // section headers at 10. Unlike the large set, the disabled font here is bold.
      String fontname = "Arial";

      font_registry = new FontRegistry(Display.getDefault());

      font_registry.put(FONT_NORMAL, new FontData[]
            { new FontData(fontname, 8, SWT.NORMAL) }
      );

      font_registry.put(FONT_DISABLED, new FontData[]
            { new FontData(fontname, 8, SWT.BOLD) }
      );

      font_registry.put(FONT_NAVIGATION, new FontData[]
            { new FontData(fontname, 8, SWT.NORMAL) }
      );

      font_registry.put(FONT_HEADER_FORM, new FontData[]
           { new FontData(fontname, 12, SWT.BOLD) }
      );

      font_registry.put(FONT_HEADER_TABLE, new FontData[]
           { new FontData(fontname, 10, SWT.BOLD) }
      );

      font_registry.put(FONT_HEADER_SECTION, new FontData[]
           { new FontData(fontname, 10, SWT.BOLD) }
      );
  }
  
  /** User larger fonts, i.e. for non-Mac systems */
  private static void getLargeFontRegistry() {
        // Large set: body, disabled and navigation at 11 points, form header at 14 and table and
        // section headers at 12, each two or three points above the small set.
        String fontname = "Arial";

        font_registry = new FontRegistry(Display.getDefault());

        font_registry.put(FONT_NORMAL, new FontData[]
                                                    { new FontData(fontname, 11, SWT.NORMAL) }
        );

        font_registry.put(FONT_DISABLED, new FontData[]
                                                      { new FontData(fontname, 11, SWT.NORMAL) }
        );

        font_registry.put(FONT_NAVIGATION, new FontData[]
                                                        { new FontData(fontname, 11, SWT.NORMAL) }
        );

        font_registry.put(FONT_HEADER_FORM, new FontData[]
                                                   { new FontData(fontname, 14, SWT.BOLD) }
        );

        font_registry.put(FONT_HEADER_TABLE, new FontData[]
                                                    { new FontData(fontname, 12, SWT.BOLD) }
        );

        font_registry.put(FONT_HEADER_SECTION, new FontData[]
                                                      { new FontData(fontname, 12, SWT.BOLD) }
        );
  }
  
  public static ImageRegistry getImageRegistry() {
    // Built once; each entry is an ImageDescriptor for a file whose path comes from TaxmeConfig.
    // Several keys share one file: both window icons use mainframe16.gif, save and save.as use
    // save.gif, and file exit reuses cancel.gif like the cancel button.
    if (image_registry == null) {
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

  /**
   * Does nothing when no registry exists. Otherwise it disposes the font under every key, then
   * clears the field so the next getFontRegistry builds a new registry.
   */
  private static void disposeFontRegistry() {
    if (font_registry != null) {
      Iterator iter = font_registry.getKeySet().iterator();
      while (iter.hasNext()) {
        Font font = font_registry.get((String)iter.next());
        font.dispose();
      }
      font_registry = null;
    }
  }


  /** Maps an error state code to its state icon; unknown states show the ok icon. */
  public static Image createStateImage(int state, boolean enabled) {
    // Codes 2, 3 and 4 pick the warning, missing-value and error icons, while 11 and 12 share the
    // crossed icon. Every other code, including 0 and 1, falls through to the ok icon. The enabled
    // flag chooses the normal key or its ".transparent" variant; for example, createStateImage(4,
    // false) returns the image under "icon.state.error.transparent".
    switch (state) {
    case 2:
      return enabled ?
          getImageRegistry().get("icon.state.warning") :
            getImageRegistry().get("icon.state.warning.transparent");
    case 3:
      return enabled ?
          getImageRegistry().get("icon.state.missingvalue") :
            getImageRegistry().get("icon.state.missingvalue.transparent");
    case 4:
      return enabled ? 
          getImageRegistry().get("icon.state.error") :
            getImageRegistry().get("icon.state.error.transparent");
    case 11:
    case 12:
      return enabled ?
          getImageRegistry().get("icon.state.transparent") :
            getImageRegistry().get("icon.state.transparent.transparent");
    //TODO handle more states
    }
    return enabled ?
        getImageRegistry().get("icon.state.ok") :
          getImageRegistry().get("icon.state.ok.transparent");
  }


  private static ImageDescriptor createIconDesc(String name) {
    try {
      // TaxmeConfig resolves the bare icon name to a file path, and the "file:" prefix turns that
      // path into a URL for ImageDescriptor.createFromURL.
      String filename = TaxmeConfig.getIconFilePath( name );
      URL url = new URL("file:" + filename);
      return ImageDescriptor.createFromURL(url);
    } catch (MalformedURLException ex) {
      // Rethrowing unchecked makes getImageRegistry fail at once instead of registering a missing
      // descriptor; this also leaves image_registry set to a partly filled registry.
      throw new RuntimeException("malformed url", ex);
    }
  }


  /**
   * Only the vertical origin is changed, and the x coordinate is kept. The Rectangle passed in is
   * changed in place by the margin adjustment, so callers see the padded values afterwards.
   */
  public static void scrollToVisible(ScrolledComposite composite, Rectangle rec) {
    if (composite == null || rec == null) {
      return;
    }

    // The top margin is subtracted only when y exceeds 25, so a rectangle near the top never gets
    // a negative y. The height always grows by 50, which pads both edges. Example: y=100 and
    // height=20 become y=75 and height=70.
    if (rec.y > SCROLL_BORDER) {
      rec.y -= SCROLL_BORDER;
    }
    rec.height += (2*SCROLL_BORDER);

    Point orig = composite.getOrigin();

    // If the padded top lies above the visible area, the view scrolls up until that top is the
    // first visible row.
    if (rec.y < orig.y) {
      orig.y = rec.y;
      composite.setOrigin(orig);
    }
    else {
      Rectangle ca = composite.getClientArea();
      // How far the padded bottom extends past the visible bottom. Example: origin y=0, client
      // height 200, padded rec y=175 and height 70 give 245-200=45, so the origin moves to 45.
      // When the value is zero or negative, the view is left unchanged.
      int bottomDiff = rec.y + rec.height - (orig.y + ca.height);
      if (bottomDiff > 0) {
        orig.y += bottomDiff;
        composite.setOrigin(orig);
      }
    }
  }


  /**
   * Returns a cached image from the ImageRegistry. If there is no image for the
   * name it reads the image file from the ImageSource and registers it.
   * 
   * @param imageSoruce
   *          where the image files are stored (i.e. in an archive)
   * @param name
   *          of the image file
   * @param imageRegistry
   *          where the images are stored
   * @return the image, or null if it could not be read
   */
  public static Image getImage(ImageSource imageSoruce, String name, ImageRegistry imageRegistry) {
    // A cache hit returns the registered image without touching the ImageSource.
    Image img = imageRegistry.get(name);
    if (img == null) {
      InputStream is = null;
      try {
        is = imageSoruce.getImageAsStream(name);
        // The image is created on the current thread's display and put into the registry, so later
        // calls with the same name take the cache path above.
        img = new Image(Display.getCurrent(), is);
        imageRegistry.put(name, img);
      } catch (IOException e) {
        log.error(e);
        // Nothing is registered on failure, so the next call with this name tries the read again.
        return null;
      } finally {
        // The stream is closed on both the success and the failure path. A failed close is only
        // printed, so the image already created is still returned.
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return img;
  }
}
