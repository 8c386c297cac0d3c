/*
 * Builds the electronic-submission archive for the current session and, once it is written, sends
 * the user to the upload page. The ArchiveGenerationTask knows its output file before it runs, so
 * an existing file can be confirmed for overwrite before any work starts. The task then runs
 * inside a progress dialog. A failure ends in an error box and a cancellation ends silently. Only
 * a successful run shows the ready dialog and opens the browser.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.ge.pm.envoi.ArchiveGenerationTask;
import ch.fendenix.tax.ge.pm.envoi.GeEnvoiConfiguration;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.EnvoiElectroniqueReadyDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeEnvoiElectroniqueAction extends ActionBase {

    private static final Logger LOG = LoggerFactory.getLogger(GeEnvoiElectroniqueAction.class);
    /**
     * Parent for the progress, error and ready dialogs; the overwrite prompt uses the controller's
     * shell instead.
     */
    private final Shell shell;

    public GeEnvoiElectroniqueAction(Shell shell) {
        super("dossier.upload.action");
        this.shell = shell;
    }

    @Override
    public void run() {
        TaxmeController ctrl = TaxmeController.getInstance();
        TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(shell);

        ArchiveGenerationTask generationTask = new ArchiveGenerationTask(ctrl.getTmoCdSession());
        final File outputFile = generationTask.getOutputFile();

        if (outputFile.exists()) {
            MessageBox mb = new MessageBox(TaxmeController.getInstance().getShell(), SWT.YES | SWT.NO);
            mb.setText(Messages.translate("warning.upload.fileoverwrite.title"));
            mb.setMessage(Messages.translate("warning.upload.fileoverwrite", outputFile.getAbsolutePath()));
            int clicked = mb.open();
            switch (clicked) {
                case SWT.YES: {
                    break;
                }
                // Any answer other than YES, including closing the box, ends the action and leaves
                // the existing file as it is.
                default: {
                    return;
                }
            }
        }

        try {
            // Runs the task in a separate thread with cancelling enabled; anything the task throws
            // arrives wrapped in InvocationTargetException.
            dlg.run(true, true, generationTask);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            LOG.error("error generating the file", cause);

            String messageTitle = null;
            String messageKey;
            // An IOException from the task gets its own title and text; any other cause falls back
            // to the generic envoi error keys.
            if (cause instanceof IOException) {
                messageTitle = "title.dialog.envoi.ioexception";
                messageKey = "label.dialog.envoi.ioexception";
            } else {
                messageTitle = "title.dialog.envoi.error";
                messageKey = "label.dialog.envoi.error";
            }
            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText(Messages.translate(messageTitle));
            msg.setMessage(Messages.translate(messageKey));
            msg.open();
            return;
        } catch (InterruptedException e) {
            // cancelled: the ready dialog and upload page are skipped
            return;
        }

        EnvoiElectroniqueReadyDialog msg = new EnvoiElectroniqueReadyDialog(shell, outputFile);
        msg.open();

        // This is reached only when generation finished without an error or a cancellation, and
        // only after the ready dialog's open call has returned.
        BrowserUtil.launchURI(GeEnvoiConfiguration.UPLOAD_WINDOW_URL.toString());
    }
}
