package ch.fendenix.tax.ju.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.ju.upload.cd.UploadException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog utility class.
 *
 */
public final class JuDialogUtil {
	/**
	 * Loaded once when the class is first used, so the image registry must be ready by then.
	 */
	private static final Image TITLE_IMAGE = GuiUtil.getImageRegistry().get("icon.window.app");



	private JuDialogUtil() {
		// Nothing to do
	}


	public static void showDialog(Shell parentShell, UploadException e) {
		// The exception already holds translated texts, so they skip Messages.translate; a single
		// "OK" button is the default.
		showDialogInternal(parentShell, e.getLocalizedTitle(), e.getUserMessage(), MessageDialog.ERROR, new String[] {"OK"}, 0);
	}

	/**
	 * Shows a dialog box
	 * @param parentShell The parent shell. Can be null.
	 * @param titleKey The resource key for the dialog title
	 * @param msgKey The resource key for the dialog message
	 * @param dialogMessageType The dialog message type, one of: MessageDialog
	 * 		INFORMATION, QUESTION, WARNING or ERROR
	 * @param labels Array of labels for the buttons. At least one element is required.
	 * @param defaultIndex The default shown button. 0-based.
	 * @return The clicked button index, 0 based.
	 * @throws NullPointerException if `labels` is null.
	 * @throws IllegalArgumentException if `labels` has 0 size.
	 * @throws ArrayIndexOutOfBoundsException if `defaultIndex` is not smaller
	 * 		than `labels` size.
	 */
	public static int showDialog(
			Shell parentShell,
			String titleKey,
			String msgKey,
			int dialogMessageType,
			String[] labels,
			int defaultIndex)
	{
		if (labels == null)
			throw new NullPointerException("Invalid null argument: labels");
		if (labels.length < 1)
			throw new IllegalArgumentException("At lease one label should be specified.");
		// A negative defaultIndex passes this check and goes straight to MessageDialog.
		if (defaultIndex >= labels.length)
			throw new ArrayIndexOutOfBoundsException("Label array size: " + labels.length
					+ " - Default index: " + defaultIndex);
		final String title = Messages.translate(titleKey);
		final String msg = Messages.translate(msgKey);
		final String[] resolvedLabels = resolveMsgs(labels);
		return showDialogInternal(parentShell, title, msg, dialogMessageType, resolvedLabels, defaultIndex);
	}


	/**
	 * Shows a dialog box
	 * @param parentShell The parent shell. Can be null.
	 * @param title The dialog translated title
	 * @param msg The dialog translated message
	 * @param dialogMessageType The dialog message type, one of: MessageDialog
	 * 		INFORMATION, QUESTION, WARNING or ERROR
	 * @param labels Array of labels for the buttons. At least one element is required.
	 * @param defaultIndex The default shown button. 0-based.
	 * @return The clicked button index, 0 based.
	 */
	private static int showDialogInternal(
			Shell parentShell,
			String title,
			String msg,
			int dialogMessageType,
			String[] labels,
			int defaultIndex)
	{
		MessageDialog dlg = new MessageDialog(parentShell, title, TITLE_IMAGE, msg,  dialogMessageType, labels, defaultIndex);
		return dlg.open();
	}



	/**
	 * Resolves an array of keys to an array of translated messages.
	 * @param keys Array of message keys to translate. Not null.
	 * @return Array of translated message with same size as `keys`.
	 */
	private static String[] resolveMsgs(String[] keys) {
		assert keys != null;
		final String[] msgs = new String[keys.length];
		for (int i = 0; i < keys.length; ++i)
			msgs[i] = Messages.translate(keys[i]);
		return msgs;
	}



	/** Font name for the default bold font. */
	public static final String BOLD_FONT = "JuDefBold";

	/** Font name for the default italic font. */
	private static final String ITALIC_FONT = "JuDefItalic";

	/** Font name for the default header bold font. */
	public static final String BOLD_HEADER_FONT = "JuHeaderBold";

	/** Serves as indicator for the font registry init done state. */
	private static volatile boolean fontRegistryInitDone = false;

	/**
	 * Gets a font based on the special font name {@link #BOLD_FONT},
	 * {@link #BOLD_HEADER_FONT} and {@link #ITALIC_FONT}.
	 * @param name Font name.
	 * @return Font instance registered for the specified name.
	 * @throws NullPointerException if `name` is null.
	 */
	public static Font getFont(String name) {
		if (name == null)
			throw new NullPointerException("Font name cannot be null");
		final FontRegistry fontRegistry = GuiUtil.getFontRegistry();
		// The bold, header and italic fonts are registered on the first call; later calls only
		// look them up.
		if (!fontRegistryInitDone) {
			FontDescriptor fd = GuiUtil.getFontRegistry().defaultFontDescriptor();
			fd = fd.setStyle(SWT.BOLD);
			fontRegistry.put(BOLD_FONT, fd.getFontData());
			// The header font is the bold font one point taller, so with a 9 pt default it becomes
			// 10 pt bold.
			fd = fd.increaseHeight(1);
			fontRegistry.put(BOLD_HEADER_FONT, fd.getFontData());
			// Set before the italic font is registered, so another thread seeing true may briefly
			// not find ITALIC_FONT yet.
			fontRegistryInitDone = true;

			fd = GuiUtil.getFontRegistry().defaultFontDescriptor();
			fd = fd.setStyle(SWT.ITALIC);
			fontRegistry.put(ITALIC_FONT, fd.getFontData());
		}
		// Names outside the three registered fonts fall through to whatever the registry returns
		// for an unknown key.
		return fontRegistry.get(name);
	}
}
