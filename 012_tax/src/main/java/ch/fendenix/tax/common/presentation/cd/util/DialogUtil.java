package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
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

	public static void showErrorDialog(String message)
	{
		showDialog(MessageDialog.ERROR, "title.error", OK_BUTTON, MessageDialog.OK, message);
	}

	public static void showWarningDialog(String message)
	{
		showDialog(MessageDialog.WARNING, "title.warning", OK_BUTTON, MessageDialog.OK, message);
	}

	public static boolean showYesNoDialog(String message)
	{
		// Defaults to "No". Closing the window is not 0, so it also counts as no.
		int rc = showDialog(MessageDialog.QUESTION, "title.question", YES_NO_BUTTONS, NO, message);
		return rc == YES;
	}

	public static int showYesNoCancelDialog(String message)
	{
		return showDialog(MessageDialog.QUESTION, "title.question", YES_NO_CANCEL_BUTTONS, CANCEL, message);
	}

	public static void showInfoDialog(String message)
	{
		showDialog(MessageDialog.INFORMATION, "title.info", OK_BUTTON, MessageDialog.OK, message);
	}

	public static boolean showConfirmDialog(String message)
	{
		// NO equals 1, which here selects the cancel button of CONFIRMATION_BUTTONS as default;
		// only the OK button at index 0 returns true.
		int rc = showDialog(MessageDialog.QUESTION, "title.confirm", CONFIRMATION_BUTTONS, NO, message);
		return rc == YES;
	}

	/**
	 * The (Shell, key) variants show the text of a message key over the given shell.
	 */
	public static void showErrorDialog(Shell parent, String messageKey)
	{
		showDialog(parent, MessageDialog.ERROR, "title.error", OK_BUTTON, MessageDialog.OK, Messages.getString(messageKey));
	}

	public static void showInfoDialog(Shell parent, String messageKey)
	{
		showDialog(parent, MessageDialog.INFORMATION, "title.info", OK_BUTTON, MessageDialog.OK, Messages.getString(messageKey));
	}

	public static boolean showConfirmDialog(Shell parent, String messageKey)
	{
		int rc = showDialog(parent, MessageDialog.QUESTION, "title.confirm", CONFIRMATION_BUTTONS, NO, Messages.getString(messageKey));
		return rc == YES;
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
