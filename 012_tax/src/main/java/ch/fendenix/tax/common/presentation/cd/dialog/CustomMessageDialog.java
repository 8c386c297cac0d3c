package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog of an application: with given texts, or with message keys translated with their
 * arguments; with bounds it opens in that size in the middle of the monitor of the main window.
 */
public class CustomMessageDialog extends MessageDialog {

	/** size of the dialog, null for the size the dialog computes */
	private final Rectangle bounds;

	/**
	 * @param title            text of the title
	 * @param message          text of the message
	 * @param dialogImageType  MessageDialog.ERROR, QUESTION, ...
	 * @param buttonLabels     texts of the buttons
	 * @param defaultIndex     index of the default button
	 */
	public CustomMessageDialog(Shell parentShell, String title, Image titleImage, String message,
			int dialogImageType, String[] buttonLabels, int defaultIndex) {
		// Null bounds mean JFace computes the dialog's size as usual.
		this(parentShell, title, titleImage, message, dialogImageType, buttonLabels, defaultIndex, null);
	}

	public CustomMessageDialog(Shell parentShell, String title, Image titleImage, String message,
			int dialogImageType, String[] buttonLabels, int defaultIndex, Rectangle bounds) {
		super(parentShell, title, titleImage, message, dialogImageType, buttonLabels, defaultIndex);
		this.bounds = bounds;
	}

	/**
	 * @param titleKey    message key of the title
	 * @param messageKey  message key of the message, formatted with the arguments
	 */
	public CustomMessageDialog(Shell parentShell, int dialogImageType, String titleKey, Image titleImage,
			int defaultIndex, String messageKey, Object[] messageArgs, String[] buttonLabels) {
		this(parentShell, dialogImageType, titleKey, titleImage, defaultIndex, messageKey, messageArgs, buttonLabels, null);
	}

	public CustomMessageDialog(Shell parentShell, int dialogImageType, String titleKey, Image titleImage,
			int defaultIndex, String messageKey, Object[] messageArgs, String[] buttonLabels, Rectangle bounds) {
		// Both keys are translated before the dialog exists; the arguments fill the message only,
		// not the title.
		this(parentShell, Messages.translate(titleKey), titleImage, Messages.translate(messageKey, messageArgs),
			dialogImageType, buttonLabels, defaultIndex, bounds);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (bounds != null) {
			// The size is set first so that the shell is centred at its final size.
			shell.setBounds(bounds);
			DialogUtil.centerInCurrentMonitor(shell);
		}
	}

	@Override
	protected void initializeBounds() {
		// the size given by the application stays; without one the dialog computes its size
		if (bounds == null) {
			super.initializeBounds();
		}
	}
}
