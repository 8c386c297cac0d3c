/*
 * Menu and button action that runs the electronic submission of the current declaration. run calls
 * runInternal, which asks to save, requires the declaration state to be OK or WARNING, shows the
 * optional receipt and attachments dialogs, and then calls doEnvoiElectroniqueUpload. That method
 * builds the tax archive and, if attachments are enabled, the attachments ZIP in memory through
 * progress-dialog tasks; it then reads year, control code and taxpayer number from the data model
 * and uploads to the service chosen for that year. Failures become EnvoiElectroniqueException with
 * message keys that run shows as dialogs, while InterruptedException marks a quiet abort.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.attachment.AttachmentsDialog;
import ch.fendenix.tax.vd.attachment.AttachmentsDocumentStore;
import ch.fendenix.tax.vd.attachment.AttachmentsModes;
import ch.fendenix.tax.vd.attachment.category.AttachmentCategoryGroup;
import ch.fendenix.tax.vd.engine.expertdisplay.VdBarcodeGenerator;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.util.VdDialogUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvoiElectroniqueAction extends ActionBase implements ButtonCommand {
    private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueAction.class);

    /**
     * Set by openAttachmentsDialog; runInternal aborts if it is null or if the dialog does not
     * report upload as enabled.
     */
    private AttachmentsDialog attachmentsDialog;

    public EnvoiElectroniqueAction() {
        super("menu.upload", "Ctrl+U", "icon.upload");
    }

    @SuppressWarnings("resource")
    private void runInternal() throws EnvoiElectroniqueException, InterruptedException {
        TaxmeController ctrl = TaxmeController.getInstance();
        // A refused save aborts through InterruptedException, which run logs as a cancellation
        // without showing an error dialog.
        if (!ctrl.askForSave()) {
            throw new InterruptedException("User aborted electronic sumbission process.");
        }

        int state = ctrl.getWizardDisplayInfoDTO().getNavigationDTO().getState();
        // Only the OK and WARNING states may be submitted; any other state shows a warning with a
        // single back button and aborts.
        if (state != ModelItemDTO.STATE_OK && state != ModelItemDTO.STATE_WARNING) {
            VdDialogUtil.showDialog("title.dialog.envoi.incomplet", //
                "label.dialog.envoi.incomplet", IMessageProvider.WARNING, //
                new String[] {"label.button.retour"}, //
                0, null);
            throw new InterruptedException("Declaration not ready, cannot process further.");
        }

        Shell parentShell = ctrl.getShell();
        VdDvbTaxCdSession session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();

        // Cancelling the receipt dialog returns quietly with no exception. Otherwise the checkbox
        // choice is stored on the session for the request built later.
        if (VdDvbTaxCdSession.ACCUSE_RECEPTION_ENABLED) {
            // Open a dialog and display the accuse confirmation
            AccuseReceptionDialog accuseDialog = new AccuseReceptionDialog(parentShell);
            if (accuseDialog.open() == Dialog.CANCEL) {
                return;
            }
            session.setRequestReceipt(accuseDialog.isReceiptSelected());
        }

        if (session.isAttachmentsEnabled()) {
            // present attachment dialog
            openAttachmentsDialog(session, parentShell);
            // The upload goes ahead only if an attachments dialog exists and reports upload as
            // enabled; otherwise the run aborts like a user cancel.
            if (attachmentsDialog == null || !attachmentsDialog.isUploadEnabled()) {
                throw new InterruptedException("Declaration not ready, cannot process further.");
            }

            doEnvoiElectroniqueUpload(parentShell, session);
        } else {
            doEnvoiElectroniqueUpload(parentShell, session);
        }

    }

    @SuppressWarnings("resource")
    private void doEnvoiElectroniqueUpload(Shell parentShell, VdDvbTaxCdSession session) throws EnvoiElectroniqueException, InterruptedException {
        int yearInt;
        String controleCode;
        String noContribuable;
        
        // Both archives are fully buffered in memory, starting at 512 KB each, because their byte
        // lengths are passed to the upload task along with the streams.
        ByteArrayOutputStream taxArchiveStream = new ByteArrayOutputStream(512 * 1024);

        Map<String, ModelItemDTO> dataModel = session.getDataModel();
        // The tax archive is generated first, so a failure here stops the sequence before any
        // attachment work or upload.
        generateTaxArchiveStream(session, taxArchiveStream, parentShell);

        ByteArrayOutputStream attachmentsStream = new ByteArrayOutputStream(512 * 1024);
        if (session.isAttachmentsEnabled()) {
            generateAttachmentsStream(attachmentsStream, parentShell);
        }

        // Containers
        byte[] taxArchiveByteArray = taxArchiveStream.toByteArray();
        ByteArrayInputStream taxArchive = new ByteArrayInputStream(taxArchiveByteArray);

        byte[] attachmentsByteArray = attachmentsStream.toByteArray();
        // When attachments are disabled, no attachments stream is passed, and the length computed
        // below is 0 because the buffer was never written.
        ByteArrayInputStream attachmentsArchive = session.isAttachmentsEnabled()
            ? new ByteArrayInputStream(attachmentsByteArray)
            : null;

        // An IllegalStateException from these lookups is rewrapped as a submission failure that
        // carries no dialog message keys.
        try {
            yearInt = VdUtil.getRequiredModelValue(dataModel, Long.class, EnvoiElectroniqueConfiguration.TAX_YEAR_DMK).intValue();
            controleCode = VdUtil.getRequiredModelValue(dataModel, String.class, "Stammdaten.Declaration.CodeControle");
            noContribuable = VdUtil.getRequiredModelValue(dataModel, String.class, "Stammdaten.Declaration.NoContribuable");

        } catch (IllegalStateException e) {
            throw new EnvoiElectroniqueException("Inconsistent model state", e);
        }

        // The service depends on the year because the host does: even and odd tax years map to
        // different hosts.
        EnvoiElectroniqueService service = EnvoiElectroniqueConfiguration.getService(yearInt);
        EnvoiElectroniqueServiceRequest request;
        // The receipt choice is sent as the string "true" or "false" only when the receipt feature
        // is on; the other arguments are the same in both forms.
        if (!VdDvbTaxCdSession.ACCUSE_RECEPTION_ENABLED) {
            request = new EnvoiElectroniqueServiceRequest(3,
                    controleCode, noContribuable, yearInt);
        } else {
            request = new EnvoiElectroniqueServiceRequest(3,
                    controleCode, noContribuable, yearInt, String.valueOf(session.isRequestReceipt()));
        }

        int taxArchiveLen = taxArchiveByteArray.length;
        int attachmentsArchiveLen = (attachmentsStream != null) ? attachmentsByteArray.length : 0;

        EnvoiElectroniqueUploadTask task = new EnvoiElectroniqueUploadTask(new EnvoiElectroniqueDialog.DialogUploadCallbackHandler(parentShell),
                service, request, taxArchive, attachmentsArchive, taxArchiveLen, attachmentsArchiveLen);

        TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(parentShell);
        try {
            // Runs the upload task in a progress dialog; task failures come back wrapped in
            // InvocationTargetException and are mapped by their cause below.
            dlg.run(true, true, task);
            // Success !

        } catch (InvocationTargetException e) {
            // The cause decides the message. Errors and RuntimeExceptions are rethrown unchanged,
            // and SSL, unavailable-service and IO failures each get their own title and label
            // keys. Protocol failures get no keys.
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof SSLPeerUnverifiedException) {
                throw new EnvoiElectroniqueException("Invalid SSL certificat", e, "label.dialog.envoi.ssl_fail", "title.dialog.envoi.ssl_fail");
            } else if (cause instanceof ServiceUnavailableException) {
                throw new EnvoiElectroniqueException("Service unavailable", e, "label.dialog.envoi.service_unavailable", "title.dialog.envoi.service_unavailable");
            } else if (cause instanceof IOException) {
                // An IOException whose message is exactly "PDF" gets the PDF-editor keys, and run
                // checks the same "PDF" message to size the error dialog at 600x250.
                if ("PDF".equals(cause.getMessage())) {
                    throw new EnvoiElectroniqueException("PDF", e, "label.dialog.envoi.pdfeditor.notpresent", "title.dialog.envoi.pdfeditor");
                } else {
                    throw new EnvoiElectroniqueException("Communication failure", e, "label.dialog.envoi.unreachable", "title.dialog.envoi.unreachable");
                }
            } else if (cause instanceof EnvoiElectroniqueServiceException) {
                throw new EnvoiElectroniqueException("Communication protocol failure", e);

            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException("Undeclared throwable", e);
            }
        }
    }

    /**
     * Generates the tax archive for the current data model into the given stream. The barcode
     * generator and the archive task receive the same timestamp. IOException gets the
     * archive-generation keys, and Errors and RuntimeExceptions are rethrown unchanged.
     */
    private void generateTaxArchiveStream(DvbTaxSession session, OutputStream taxArchiveStream, Shell crtShell)
        throws EnvoiElectroniqueException, InterruptedException {

        Map<String, ModelItemDTO> dataModel = session.getDataModel();

        long timestamp = System.currentTimeMillis();
        byte[] barcode = session.generateBarcode(new VdBarcodeGenerator(timestamp)).getData();

        // Start background tasks within dialog
        TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(crtShell);

        IRunnableWithProgress generationTask =
            new TaxarchiveToStreamTask(taxArchiveStream, dataModel, barcode, timestamp);
        try {

            dlg.run(true, true, generationTask);

        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof IOException) {
                throw new EnvoiElectroniqueException("Archive generation failed", e, "label.dialog.envoi.ioexception", "title.dialog.envoi.ioexception");
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException("Undeclared throwable", e);
            }
        }
    }

    /**
     * Writes the attachments ZIP into the given stream through AttachmentsToStreamTask, mapping
     * failures the same way as generateTaxArchiveStream.
     */
    private void generateAttachmentsStream(OutputStream attachmentsStream, Shell crtShell)
        throws EnvoiElectroniqueException, InterruptedException {

        // Start background tasks within dialog
        TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(crtShell);

        IRunnableWithProgress generationTask =
            new AttachmentsToStreamTask(attachmentsStream);
        try {

            dlg.run(true, true, generationTask);

        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof IOException) {
                throw new EnvoiElectroniqueException("Archive generation failed", e, "label.dialog.envoi.ioexception", "title.dialog.envoi.ioexception");
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException("Undeclared throwable", e);
            }
        }
    }

    //
    // ButtonCommand interface
    //

    @Override
    public void init(IButtonItem buttonDTO) {
        // Do nothing
    }

    @Override
    public void execute(IButtonItem buttonDTO) {
        // Button clicks take the same path as the menu action.
        run();
    }

    //
    // IAction interface
    //

    @Override
    public void run() {
        try {
            // Only InterruptedException and EnvoiElectroniqueException are handled here; other
            // runtime exceptions and errors from runInternal propagate to the caller.
            runInternal();
        } catch (InterruptedException e) {
            // Do nothing special for now
            LOG.info("Electronic submission cancelled.", e);
        } catch (EnvoiElectroniqueException e) {
            LOG.error("Electronic submission failed.", e);
            // The "PDF" message marks the missing PDF editor case, which gets a larger 600x250
            // dialog.
            if (e.getMessage() != null && e.getMessage().equals("PDF")) {
                VdDialogUtil.showDialog(e, new Rectangle(0, 0, 600, 250));
            } else {
                VdDialogUtil.showDialog(e);
            }
        }
    }

    /**
     * Opens the document store and shows the attachments dialog in submission mode, with
     * categories resolved from the data and logic models. A read-only file system and any other IO
     * failure each show an information dialog and return without creating a new dialog.
     */
    private void openAttachmentsDialog(VdDvbTaxCdSession session, Shell parentShell) throws EnvoiElectroniqueException {
        AttachmentsDocumentStore documentStore = null;
        try {
            documentStore = session.openDocumentStore();
        } catch (ReadOnlyFileSystemException e) {
            VdDialogUtil.showDialog("title.dialog.envoi.nas",
                    "label.dialog.envoi.nas", IMessageProvider.INFORMATION,
                    new String[] {"label.button.retour"}, 0, new Rectangle(0, 0 , 600, 300));
            return;
        } catch (IOException e) {
            VdDialogUtil.showDialog("title.dialog.envoi.erreur",
                    "label.dialog.envoi.ouverture.fichier", IMessageProvider.INFORMATION,
                    new String[] {"label.button.retour"}, 0, null);
            return;
        }

        List<AttachmentCategoryGroup> categories = AttachmentCategoryGroup.resolveAll(session.getDataModel(), session.getLogicModel());

        attachmentsDialog = new AttachmentsDialog(parentShell, documentStore, categories, AttachmentsModes.SUBMISSION);
        attachmentsDialog.open();
    }
}
