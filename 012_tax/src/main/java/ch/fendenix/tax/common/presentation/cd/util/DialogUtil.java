package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility Klasse fuer Dialoge wie Fehlermeldung, Frage, ...
 *
 */
public class DialogUtil
{
	private static final String[] YES_NO_CANCEL_BUTTONS = { "label.button.ja", "label.button.nein", "label.button.cancel" };
	private static final String[] YES_NO_BUTTONS = { "label.button.ja", "label.button.nein" };
	private static final String[] CONFIRMATION_BUTTONS = { "label.button.ok", "label.button.cancel" };
	private static final String[] OK_BUTTON = { "label.button.ok" };

	/**
	 * Indexes into the button arrays, as returned by MessageDialog.open(); the order of the label
	 * keys in the arrays above must stay yes, no, cancel.
	 */
	public static final int YES = 0;
	public static final int NO = 1;
	public static final int CANCEL = 2;

	private DialogUtil()
	{
	}

	/**
	 * The one-argument forms take a message key (with its arguments) or, as older callers pass
	 * it, the text itself.
	 */
	public static void showErrorDialog(String message, Object... args)
	{
		showDialog(MessageDialog.ERROR, "title.error", OK_BUTTON, MessageDialog.OK, getText(message, args));
	}

	public static void showWarningDialog(String message, Object... args)
	{
		showDialog(MessageDialog.WARNING, "title.warning", OK_BUTTON, MessageDialog.OK, getText(message, args));
	}

	public static boolean showYesNoDialog(String message, Object... args)
	{
		// Defaults to "No". Closing the window is not 0, so it also counts as no.
		int rc = showDialog(MessageDialog.QUESTION, "title.question", YES_NO_BUTTONS, NO, getText(message, args));
		return rc == YES;
	}

	public static int showYesNoCancelDialog(String message, Object... args)
	{
		return showDialog(MessageDialog.QUESTION, "title.question", YES_NO_CANCEL_BUTTONS, CANCEL, getText(message, args));
	}

	public static void showInfoDialog(String message, Object... args)
	{
		showDialog(MessageDialog.INFORMATION, "title.info", OK_BUTTON, MessageDialog.OK, getText(message, args));
	}

	public static boolean showConfirmDialog(String message, Object... args)
	{
		// NO equals 1, which here selects the cancel button of CONFIRMATION_BUTTONS as default;
		// only the OK button at index 0 returns true.
		int rc = showDialog(MessageDialog.QUESTION, "title.confirm", CONFIRMATION_BUTTONS, NO, getText(message, args));
		return rc == YES;
	}

	/**
	 * The (Shell, key) variants show the text of a message key, with its arguments, over the given
	 * shell.
	 */
	public static void showErrorDialog(Shell parent, String messageKey, Object... args)
	{
		showDialog(parent, MessageDialog.ERROR, "title.error", OK_BUTTON, MessageDialog.OK, Messages.translate(messageKey, args));
	}

	public static void showWarningDialog(Shell parent, String messageKey, Object... args)
	{
		showDialog(parent, MessageDialog.WARNING, "title.warning", OK_BUTTON, MessageDialog.OK, Messages.translate(messageKey, args));
	}

	public static void showInfoDialog(Shell parent, String messageKey, Object... args)
	{
		showDialog(parent, MessageDialog.INFORMATION, "title.info", OK_BUTTON, MessageDialog.OK, Messages.translate(messageKey, args));
	}

	public static boolean showYesNoDialog(Shell parent, String messageKey, Object... args)
	{
		int rc = showDialog(parent, MessageDialog.QUESTION, "title.question", YES_NO_BUTTONS, NO, Messages.translate(messageKey, args));
		return rc == YES;
	}

	public static boolean showConfirmDialog(Shell parent, String messageKey, Object... args)
	{
		int rc = showDialog(parent, MessageDialog.QUESTION, "title.confirm", CONFIRMATION_BUTTONS, NO, Messages.translate(messageKey, args));
		return rc == YES;
	}

	/**
	 * Places the shell, with its current size, in the middle of the monitor the main window is on.
	 */
	public static void centerInCurrentMonitor(Shell shell)
	{
		Shell mainShell = TaxmeController.getInstance().getShell();
		Monitor monitor = mainShell != null ? mainShell.getMonitor() : shell.getMonitor();
		Rectangle area = monitor.getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}

	/**
	 * Lets the user choose a declaration file, starting in the folder last stored under the
	 * configuration key (else the save folder).
	 *
	 * @return the path of the chosen file, null if the user cancelled
	 */
	public static String showOpenfileDialog(String lastDirKey)
	{
		FileDialog dlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.OPEN);
		dlg.setFilterPath(TaxmeConfig.getString(lastDirKey, TaxmeConfig.getSaveDir().getAbsolutePath()));
		dlg.setFilterExtensions(new String[] { "*" + TaxFileConfig.getInstance().getFileNameExtension() });
		return dlg.open();
	}

	/**
	 * The text of a message key with its arguments; a text that is no key of the bundle is shown
	 * as it is.
	 */
	private static String getText(String keyOrText, Object[] args)
	{
		String text = Messages.getStringWithoutTranslation(keyOrText);
		if (text.equals('!' + keyOrText + '!')) {
			return keyOrText;
		}
		return Messages.translate(keyOrText, args);
	}

	/**
	 * Must run on the UI thread: Display.getCurrent() is null on other threads, which fails here.
	 * Returns the index of the pressed button.
	 */
	private static int showDialog(int image, String titleKey, String[] buttonKeys, int defButton,
			String message)
	{
		return showDialog(Display.getCurrent().getActiveShell(), image, titleKey, buttonKeys, defButton, message);
	}

	private static int showDialog(Shell parent, int image, String titleKey, String[] buttonKeys, int defButton,
			String message)
	{
		String[] buttons = new String[buttonKeys.length];
		for (int i = 0; i < buttons.length; i++)
		{
			// Button labels are resolved per call, so the array lengths define the indices the
			// callers compare against.
			buttons[i] = Messages.getString(buttonKeys[i]);
		}

		MessageDialog dlg = new MessageDialog(parent, Messages.getString(titleKey),
				null, message,
				image, buttons, defButton);
		return dlg.open();
	}
}
