/*
 * Opens the attachments dialog for the current tax session in elaboration mode. An unsaved session
 * is first saved, but only if the user agrees. If opening the store fails with
 * ReadOnlyFileSystemException, the tax file is copied to a temporary file and the session points
 * at that copy while the dialog is open. Afterwards the copy is deleted and the original file is
 * set back.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.vd.attachment.category.AttachmentCategoryGroup;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that opens the document dialog.
 */
public class AttachmentsAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(AttachmentsAction.class);

	public AttachmentsAction() {
		super("attachments.action.name", null, "icon.document");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IButtonItem buttonDTO) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}

	/**
	 * Opens the document dialog.
	 */
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		VdDvbTaxCdSession session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();

		// With no file, declining the prompt or a failed save ends the action here with no dialog.
		if (session.getFile() == null) {
			if (!DialogUtil.showYesNoDialog(TaxmeController.getInstance().getShell(), "message.asksave")) {
				return;
			}
			if (!ctrl.saveFile()) {
				return;
			}
		}

		try {
			openDocumentStore(ctrl, session);
		} catch(ReadOnlyFileSystemException rfe) {
			// ReadOnlyFileSystemException is unchecked, so it passes the IOException handler
			// inside openDocumentStore and is caught here.
			openDocumentStoreReadonlyFilesystem(ctrl, session);
		}
	}

	private void openDocumentStore(TaxmeController ctrl, VdDvbTaxCdSession session) {
		// The store is closed by try-with-resources once dlg.open() returns or throws.
		try (AttachmentsDocumentStore documentStore = session.openDocumentStore()) {
			List<AttachmentCategoryGroup> categories =
				AttachmentCategoryGroup.resolveAll(session.getDataModel(), session.getLogicModel());

			AttachmentsDialog dlg = new AttachmentsDialog(ctrl.getShell(), documentStore,
				categories, AttachmentsModes.ELABORATION);

			dlg.open();
		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

	private void openDocumentStoreReadonlyFilesystem(TaxmeController ctrl, VdDvbTaxCdSession session) {
		File taxFile = session.getTaxFile().getFile();

		try {
			// File.createTempFile needs a prefix of at least three characters. The empty suffix
			// keeps a .tmp ending off the copy's name.
			File localFile = File.createTempFile(session.getTaxFile().getFile().getName(), "");
			FileUtils.copyFile(taxFile, localFile);
			// From here until the restore below, the session reads from the writable copy.
			session.setFile(localFile);

			openDocumentStore(ctrl, session);

			FileUtils.deleteQuietly(localFile);
			session.setFile(null);
			session.setFile(taxFile);
		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}
}
