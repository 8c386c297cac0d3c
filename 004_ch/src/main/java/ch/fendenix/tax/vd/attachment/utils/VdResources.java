package ch.fendenix.tax.vd.attachment.utils;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Repository for images, fonts and colors.
 */
public class VdResources {

    private VdResources() {
    }


    /**
     * Must run before any Font, Color or Icon get() call, since get() only reads the registries
     * filled here.
     */
    public static void init() {

        for (final Font font : Font.values()) {
            font.register();
        }

        for (final Color color : Color.values()) {
            color.register();
        }

        for (final Icon icon : Icon.values()) {
            icon.register();
        }

        GuiUtil.registerIcon("icon.release", "release.gif");
        GuiUtil.registerIcon("icon.release.disabled", "release-disabled.gif");
        GuiUtil.registerIcon("icon.document", "dossier.gif");
        GuiUtil.registerIcon("icon.document.transparent", "dossier-disabled.gif");
        GuiUtil.registerIcon("icon.state.error", "icon_red.gif");
        // Registering the same key twice is repeated here, so the key still maps to the same file.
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
     * Fonts are registered under the constant name, so renaming a constant changes its registry
     * key.
     */
    public enum Font {
        DIALOG_TITLE(12, SWT.BOLD),
        CATEGORY_HEADER(11, SWT.BOLD),
        DOCUMENT_LABEL(9, SWT.NORMAL),
        EMPTY_TABLE_LABEL(9, SWT.BOLD),
        SMALL(8, SWT.NORMAL),
        ;


        private final int size;
        private final int style;


        Font(int size, int style) {
            this.size = size;
            this.style = style;
        }


        /**
         * Returns the registry entry for this name; without init() it is not registered.
         */
        public org.eclipse.swt.graphics.Font get() {
            return GuiUtil.getFontRegistry().get(name());
        }


        private void register() {
            GuiUtil.registerFont(name(), size, style);
        }
    }


    /**
     * ODD_ROW and EVEN_ROW are both white, so alternating rows look the same.
     */
    public enum Color {
        ODD_ROW(255, 255, 255),
        EVEN_ROW(255, 255, 255),
        GRAY_BORDER(200, 200, 200),
        WHITE( 255, 255, 255 ),
        /**
         * HL has the same values as RED but is a separate registry entry.
         */
        HL( 255, 0, 0 ),
        REQUIRED_FIELD(255, 213, 224),
        RED(255, 0, 0),
        ;

        private final int red;
        private final int green;
        private final int blue;


        Color(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }


        /**
         * Looks up by constant name in the shared color registry.
         */
        public org.eclipse.swt.graphics.Color get() {
            return GuiUtil.getColorRegistry().get(name());
        }


        private void register() {
            GuiUtil.registerColor(name(), red, green, blue);
        }
    }


    /**
     * Icons are registered under the constant name with the given file name.
     */
    public enum Icon {
        EDEMARCHES("edemarche.png"),
        DOC_PRINT("doc-print.gif"),
        DOC_ADD("doc-add.png"),
        DOC_EDIT("doc-edit.png"),
        DOC_PREVIEW("doc-preview.png"),
        DOC_DELETE("doc-delete.png"),
        ;

        private final String filename;


        Icon(String filename) {
            this.filename = filename;
        }


        /**
         * Returns the registered image for this name; the registry, not the caller, holds it.
         */
        public Image get() {
            return GuiUtil.getImageRegistry().get(name());
        }


        private void register() {
            GuiUtil.registerIcon(name(), filename);
        }
    }


    /**
     * Changes the specified control's font to the bold variant of the font specified by
     * {@link #addFontToRegistryIfMissing(FontRegistry, Control)}.
     *
     * @param control the control whose font is to be changed (must not be {@code null})
     */
    public static void setBoldFont(@Nonnull Control control) {
        Objects.requireNonNull(control, "Target control cannot be null.");

        final FontRegistry registry = GuiUtil.getFontRegistry();
        final String symbolicName = addFontToRegistryIfMissing(registry, control);

        control.setFont(registry.getBold(symbolicName));
    }


    /**
     * Changes the specified control's font to the italic variant of the font specified by
     * {@link #addFontToRegistryIfMissing(FontRegistry, Control)}.
     *
     * @param control the control whose font is to be changed (must not be {@code null})
     */
    public static void setItalicFont(@Nonnull Control control) {
        Objects.requireNonNull(control, "Target control cannot be null.");

        final FontRegistry registry = GuiUtil.getFontRegistry();
        final String symbolicName = addFontToRegistryIfMissing(registry, control);

        control.setFont(registry.getItalic(symbolicName));
    }


    /**
     * Adds the font of the specified control to the font registry if it's not already there.
     *
     * @param registry the registry to add the font to (must not be {@code null})
     * @param control the control whose font is to be added (must not be {@code null})
     * @return the symbolic name of the font in the registry
     */
    private static String addFontToRegistryIfMissing(FontRegistry registry, Control control) {

        assert control != null;

        // The key is the control's class name, so all controls of one class share the font first
        // registered for that class.
        final String symbolicName = control.getClass().getName();

        // Only the first control of a class records its font; later controls of that class get the
        // same bold or italic variant even if their own font differs.
        if (!registry.hasValueFor(symbolicName)) {
            registry.put(symbolicName, control.getFont().getFontData());
        }

        return symbolicName;
    }
}
