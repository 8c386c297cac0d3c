package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Boite de dialogue de confirmation de transmission du formulaire DI */
@SuppressWarnings("CheckReturnValue")
public final class EnvoiElectroniqueDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueDialog.class);

	/** The internal id of the print button */
	private static final int PRINT_ID = 15;

	/** Largeur de la boite de dialogue */
	private static final int DIALOG_WIDTH = 800;

	/** JavaScript to execute in the loaded window to print it */
	private static final String PRINT_SCRIPT = "window.print();";

	/** The files to be copied in the temporary folder when an interaction takes place */
	private static final File MESSAGE_FILES_DIR =
  new File(TaxmeConfig.getDocumentDir(false), "envoi_message_files");

	/** the root URL containing the HTML message */
	private final URL messageURL;

	/**
   * optional debug message that gets displayed (if debug is enabled) to allow a more robust diagnostic to identy
   * the error
    */
	private final String debug;

	private enum Controls {
		PRINT,
		CONFIRM
	}

	private final Controls ctrls;

  /** the browser widget */
  private Browser browser;

  /**
   * messageURL and ctrls must not be null; a null debug is replaced by a translated placeholder so
   * the debug label always has text.
   */
  private EnvoiElectroniqueDialog(Shell parentShell, final URL messageURL, final String debug, Controls ctrls) {
    super(parentShell);
    assert messageURL != null && ctrls != null;
    if (debug != null) {
    	this.debug = debug.trim();
    } else {
    	this.debug = Messages.translate("label.dialog.envoi.debug.none");
    }
    this.messageURL = messageURL;
    this.ctrls = ctrls;
	}

	@Override
	public boolean isResizable() {
		return true;
  }

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("label.dialog.envoi.title"));
		if (TaxmeConfig.getBoolean("centerPopups")) {
			// The height of 700 is set here only so the dialog can be centred; without
			// centerPopups the default JFace size is used.
			newShell.setBounds(0, 0, DIALOG_WIDTH, 700);
			DialogUtil.centerInCurrentMonitor(newShell);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		// The debug label is shown only outside production and only when debug is enabled; in that
		// case the browser gets its own child composite so the label can sit below it in a
		// one-column grid.
		final boolean isProd = Environment.getCurrentEnvironment() == Environment.PRODUCTION;
    Composite browserPanel = panel;
		if (!isProd && TaxmeConfig.isDebugEnabled()) {
      browserPanel = new Composite(panel, SWT.NONE);
			final GridLayout layout = new GridLayout(1, true);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			panel.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).numColumns(1).equalWidth(true).create());
		}

    // The 30 pixel margins apply on every side of the browser, in both layouts.
    final FillLayout fl = new FillLayout();
    fl.marginHeight = 30;
		fl.marginWidth = 30;
		browserPanel.setLayout(fl);
		// Grabbing both directions lets the browser take all spare space, so the debug label keeps
		// only its wrapped height.
		browserPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		this.browser = new Browser(browserPanel, SWT.BORDER);
		this.browser.setUrl(messageURL.toExternalForm());

		if (!isProd && TaxmeConfig.isDebugEnabled()) {
			final String debugMsg = Messages.translate("label.dialog.envoi.debug", debug);
			final Label debugLbl = new Label(panel, SWT.WRAP);
      	debugLbl.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			// The width hint makes the label wrap at the dialog width instead of widening the
			// dialog to fit a long stack trace.
			debugLbl.setLayoutData(GridDataFactory.fillDefaults().hint(DIALOG_WIDTH, SWT.DEFAULT).create());
			debugLbl.setText(debugMsg);
		}
    return panel;
 }

	@Override
	protected void buttonPressed(int buttonId) {
		assert browser != null;
		// The print button is handled in place and returns early, so printing never closes the
		// dialog.
		if (buttonId == PRINT_ID) {
			this.browser.execute(PRINT_SCRIPT);
			return;
		}
		super.buttonPressed(buttonId);
	}

  @Override
	protected void createButtonsForButtonBar(Composite parent) {
		// PRINT shows only a close button; CONFIRM makes cancel the default button, so pressing
		// Enter declines the overwrite.
		switch (ctrls) {
			case PRINT:
				createButton(parent, OK, Messages.translate("label.button.envoi.close"), true);
				break;
			case CONFIRM:
				createButton(parent, OK, Messages.translate("label.button.envoi.overwrite.confirm"), false);
				createButton(parent, CANCEL, Messages.translate("label.button.envoi.overwrite.cancel"), true);
				break;
			default:
				assert false : "Unknown enum: " + ctrls;
		}
	}

	/**
	 * Shows service responses in dialogs on the UI thread while being called from a worker thread;
	 * all messages share one temporary folder.
	 */
	public static class DialogUploadCallbackHandler implements UploadUserCallbackHandler {

		/** Needed to create the dialog with */
		private final Shell parentShell;

		/** The temporary folder containing the html message and all its resources */
		private File htmlMessageDir;

		public DialogUploadCallbackHandler(Shell parentShell) {
			this.parentShell = parentShell;
		}

		@Override
		public void showMsg(final EnvoiElectroniqueServiceResponse response) throws EnvoiElectroniqueServiceException {
			// The HTML file is written on the calling thread before the UI thread opens the
			// dialog.
			final URL messageURL = prepareMessage(response.toHTML());

			// syncExec blocks the caller until the dialog is closed, so the next service step
			// waits for the user.
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					final EnvoiElectroniqueDialog dlg = new EnvoiElectroniqueDialog(
						DialogUploadCallbackHandler.this.parentShell,
						messageURL,
						response.getDebug(),
						Controls.PRINT);
					dlg.open();
				}

			});
		}

		@Override
    public boolean showConfirmMsg(final EnvoiElectroniqueServiceResponse response)
    	throws EnvoiElectroniqueServiceException {
      final ConfirmRunnable task = new ConfirmRunnable(parentShell, response);
			Display.getDefault().syncExec(task);
			return task.confirmed;	// syncExec waits for the UI thread, so the result is set by now
		}

		/** The task that is run in the UI thread */
    private class ConfirmRunnable implements Runnable {

    	/** parent shell of the dialog */
			private final Shell parentShell;

			/** the debug message associated with this event */
			private final String debug;

			/** the URL that contains the HTML message to be shown */
			private final URL messageURL;

			/**
			 * the result of the user interaction, set in the UI thread and read in the original invoker thread
       */
			private volatile boolean confirmed;

      /**
       * The message file is prepared in the constructor, on the calling thread, so IO errors
       * surface as checked exceptions there and not inside the UI runnable.
       */
      ConfirmRunnable(Shell parentShell, EnvoiElectroniqueServiceResponse response)
      	throws EnvoiElectroniqueServiceException {
        assert response != null;
        this.parentShell = parentShell;
				this.debug = response.getDebug();
				this.messageURL = prepareMessage(response.toHTML());
			}

			@Override
			public void run() {
        final EnvoiElectroniqueDialog dlg =
          new EnvoiElectroniqueDialog(this.parentShell, this.messageURL, this.debug, Controls.CONFIRM);
				this.confirmed = dlg.open() == OK;
			}

		}

		/**
		 * Synchronized because the lazy creation of the folder and the rewrite of message.html
		 * must not interleave between callers. The folder and its resources are copied once; every
		 * later call only overwrites message.html, so the URL returned is the same each time.
		 */
		private synchronized URL prepareMessage(String htmlMessage) throws EnvoiElectroniqueServiceException {
			try {
				if (this.htmlMessageDir == null) {
					this.htmlMessageDir = VdUtil.createTempDir("vaudtax_upload", ".tmp");
					this.htmlMessageDir.deleteOnExit();

					// copy the message html files in it
					if (!MESSAGE_FILES_DIR.exists()) {
						// A missing resource folder fails the whole preparation; the folder is
						// already created, but no files are copied.
						throw new IOException("No such file or directory: " + MESSAGE_FILES_DIR.getAbsolutePath());
					}
					if (!MESSAGE_FILES_DIR.isDirectory()) {
						throw new IOException("Not a directory: " + MESSAGE_FILES_DIR.getAbsolutePath());
					}
					FileUtils.copyDirectory(MESSAGE_FILES_DIR, this.htmlMessageDir);
					try {
						// Failure here is only logged, because the message can still be shown.
						FileUtils.forceDeleteOnExit(this.htmlMessageDir);
					} catch (IOException e) {
						LOG.warn(
							"Failed to schedule delete-on-exit on temporary message folder: {}",
							this.htmlMessageDir.getAbsolutePath(),
							e);
					}
				}

				final File messageFile = new File(this.htmlMessageDir, "message.html");
				messageFile.deleteOnExit();
				FileUtils.write(messageFile, htmlMessage, StandardCharsets.UTF_8.name());
				// return the global message URL
				return messageFile.toURI().toURL();
			} catch (IOException e) {
				// Every IO failure, including the missing resource folder, is reported as a
				// service exception.
				throw new EnvoiElectroniqueServiceException("Cannot prepare HTML message files", e);
			}
		}
	}

}
