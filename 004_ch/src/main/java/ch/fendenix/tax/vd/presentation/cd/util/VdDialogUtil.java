package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.CustomMessageDialog;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers that show modal message dialogs parented to the main controller shell, centring
 * them with fixed bounds when "centerPopups" is enabled.
 */
public final class VdDialogUtil {
    private static final Image TITLE_IMAGE = GuiUtil.getImageRegistry().get("icon.window.app");
    private static final String[] CONFIRMATION_BUTTONS = {"label.button.ok", "label.button.cancel"};
    /**
     * Fallback bounds of 600 by 150 used when centring is on and the caller gives no bounds.
     */
    public static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 600, 150);

    private VdDialogUtil() { }
    
    /**
     * Shows an error dialog, based on a caught exception.
     * @param e Exception.
     */
    public static void showDialog(final EnvoiElectroniqueException e) {
        // The single button label "OK" is used as text, not as a message key, so it is never
        // translated; 0 makes it the default button.
        showDialogInternal(e.getLocalizedTitle(), e.getUserMessage(), MessageDialog.ERROR, new String[]{"OK"}, 0, null);
    }

    public static void showDialog(final EnvoiElectroniqueException e, final Rectangle bounds) {
        showDialogInternal(e.getLocalizedTitle(), e.getUserMessage(), MessageDialog.ERROR, new String[]{"OK"}, 0, bounds);
    }
    
    /**
     * Shows standard dialog. Msgs are fetched from the resource manager.
     @param titleKey Message key for the title.
     @param msgKey Message key for the message body.
     @param dialogMessageType Dialog message type.
     */
    public static int showDialog(final String titleKey, final String msgKey, final int dialogMessageType,
            final String[] labels, final int defaultIndex) {
        // Guards are checked before any key is translated, so bad labels fail fast without opening
        // a dialog; a negative defaultIndex is not rejected here.
        if (labels == null) {
            throw new NullPointerException("Invalid null argument: labels");
        }
        if (labels.length < 1) {
            throw new IllegalArgumentException("At lease one label should be specified.");
        }
        if (defaultIndex >= labels.length) {
            throw new ArrayIndexOutOfBoundsException("Label array size: " + labels.length + " - Default index: " + defaultIndex);
        }
        final String[] resolvedLabels = resolveMsgs(labels);
        return showDialogInternal(Messages.translate(titleKey), Messages.translate(msgKey), dialogMessageType, resolvedLabels, defaultIndex, null);
    }

    public static int showDialog(final String titleKey, final String msgKey, final int dialogMessageType,
        final String[] labels, final int defaultIndex, final Rectangle bounds) {
        if (labels == null) {
            throw new NullPointerException("Invalid null argument: labels");
        }
        if (labels.length < 1) {
            throw new IllegalArgumentException("At lease one label should be specified.");
        }
        if (defaultIndex >= labels.length) {
            throw new ArrayIndexOutOfBoundsException("Label array size: " + labels.length + " - Default index: " + defaultIndex);
        }
        final String[] resolvedLabels = resolveMsgs(labels);
        return showDialogInternal(Messages.translate(titleKey), Messages.translate(msgKey), dialogMessageType, resolvedLabels, defaultIndex, bounds);
    }
    
    /**
     * Returns the index of the pressed button as reported by the dialog; bounds only take effect
     * when "centerPopups" is true, otherwise they are ignored.
     */
    private static int showDialogInternal(final String title, final String msg, final int dialogMessageType, final String[] labels, final int defaultIndex, final Rectangle bounds) {
        final CustomMessageDialog dialog;
        if (TaxmeConfig.getBoolean("centerPopups")) {
            // A null bounds means the shared DEFAULT_BOUNDS, e.g. width 600 and height 150.
            final Rectangle dialogBounds = bounds == null ? DEFAULT_BOUNDS : bounds;
            dialog = new CustomMessageDialog(TaxmeController.getInstance().getShell(), title, TITLE_IMAGE, msg, dialogMessageType, labels, defaultIndex, dialogBounds);
        } else {
            dialog = new CustomMessageDialog(TaxmeController.getInstance().getShell(), title, TITLE_IMAGE, msg, dialogMessageType, labels, defaultIndex);
        }
        return dialog.open();
    }
    
    /**
     * Resolves the message keys to the final messages using the resource bundles.
     * @param keys Message keys.
     * @return Array of resolved messages.
     */
    private static String[] resolveMsgs(final String[] keys) {
        // Callers check keys for null first; this assert only documents that precondition when
        // assertions are enabled.
        assert(keys != null);
        final String msgs[] = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            msgs[i] = Messages.translate(keys[i]);
        }
        return msgs;
    }
    
    /**
     * Confirmation dialog.
     * @param shell Shell.
     * @param messageKey Message key.
     * @param args Arguments for message formatting.
     * @return <code>true</code> if the OK button was pressed; otherwise <code>false</code>.
     */
    public static boolean showConfirmDialog(@Nullable final Shell shell, @Nullable Rectangle bounds, @Nonnull final String messageKey, @Nullable final Object... args) {
        // A fresh 600 by 150 rectangle is built here rather than reusing DEFAULT_BOUNDS.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, 600, 150);
        }
        // Default button index 1 is "Cancel", so pressing Enter does not confirm by accident.
        final int rc = showMessageDialog(shell, bounds, MessageDialog.QUESTION, "title.confirm", CONFIRMATION_BUTTONS, 1, messageKey, args);
        // Window.OK is 0, which matches the first button "OK" in CONFIRMATION_BUTTONS.
        return rc == Window.OK;
    }
    
    /**
     Shows a simple dialog with a number of specified buttons. The label for each button is retrieved 
     automatically from the resources and has to be specified as keys in the resource bundle.
     @param shell Shell to be used as a parent. If null, then current display active shell will be used.
     @param imageType One of the MessageDialog image types (QUESTION, ERROR, etc.)
     @param titleKey Dialog title key (must be included in the resources).
     @param buttonKeys Dialog button labels keys (must be included in the resources).
     @param defButton Button to be activated by default.
     @param messageKey Dialog message (must be included in the resources).
     @param msgArgs Arguments for message formatting.
     @return The result code. The result begins with 0 for the first button and increments for further buttons.
     @throws NullPointerException If buttonKeys is null.
     */
    private static int showMessageDialog(final Shell shell, final Rectangle bounds, final int imageType, final String titleKey, final String[] buttonKeys,
            final int defButton, final String messageKey, final Object[] msgArgs) {
        assert(titleKey != null && buttonKeys != null && messageKey != null);
        
        final String[] buttons = new String[buttonKeys.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = Messages.translate(buttonKeys[i]);
        }
        
        // With no shell given, the active shell of the current display is used, so this must run
        // on the UI thread; off that thread Display.getCurrent() returns null.
        final Shell crtShell = shell == null ? Display.getCurrent().getActiveShell() : shell;
        final CustomMessageDialog dialog;
        if (TaxmeConfig.getBoolean("centerPopups")) {
            // Here titleKey and messageKey are passed untranslated together with msgArgs, unlike
            // showDialogInternal, which receives final text.
            dialog = new CustomMessageDialog(crtShell, imageType, titleKey, null, defButton, messageKey, msgArgs, buttons, bounds);
        } else {
            dialog = new CustomMessageDialog(crtShell, imageType, titleKey, null, defButton, messageKey, msgArgs, buttons);            
        }
        return dialog.open();
    }
}
