/*
 * Opens the user-documents dialog for the current tax session's document store. run() first makes
 * sure the session has a saved file, offering to save it and stopping if the user declines or the
 * save fails. Then, depending on the mode, it shows either every resolved category or only the
 * titles category. When opening the store raises ReadOnlyFileSystemException, the store is opened
 * from a temporary copy of the tax file instead.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pp.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDocumentsAction extends ActionBase implements ButtonCommand {
	private static final Logger LOG = LoggerFactory.getLogger(UserDocumentsAction.class);

	/**
	 * Chooses the dialog variant in run(): MODUS_STANDARD shows all categories, and any other
	 * value shows the titles category only.
	 */
	private int modus = MODUS_STANDARD;
	public final static int MODUS_STANDARD = 0;
	public final static int MODUS_TITRES = 1;

	public UserDocumentsAction() {
		super("documents.action", null, "icon.document");
	}

	public UserDocumentsAction(int modus) {
		super("documents.action", null, "icon.document");
		this.modus = modus;
	}

	public void init(IButtonItem buttonDTO) {
		// not used
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		// Without a saved file there is nothing for openDocumentStore to read, so the user is
		// asked to save first.
		if (session.getFile() == null) {
			boolean openDocuments = DialogUtil.showYesNoDialog(TaxmeController.getInstance().getShell(), "documents.action.save");
			if (openDocuments) {
				if (!ctrl.saveFile()) {
					return;
				}
			}
			else {
				return;
			}
		}

		switch (modus)
		{
			case MODUS_STANDARD:
				try {
					openDocumentStore(ctrl, session);
				}
				catch (ReadOnlyFileSystemException rfe) {
					openDocumentStoreReadonlyFilesystem(ctrl, session);
				}
				break;
			// Reached for MODUS_TITRES and also for any unknown mode value.
			default:
				openDocumentStoreTitles(ctrl, session);
				break;
		}

	}

	private void openDocumentStoreReadonlyFilesystem(TaxmeController ctrl, GeDvbTaxCdSession session) {
		File taxFile = session.getTaxFile().getFile();
		try {
			File localFile = File.createTempFile(session.getTaxFile().getFile().getName(), "");
			FileUtils.copyFile(taxFile, localFile);
			// openDocumentStore reads from the session, so the session must point at the writable
			// copy while the store is open.
			session.setFile(localFile);
			openDocumentStore(ctrl, session);
			// The copy is removed once the store is closed, and the session is pointed back at the
			// original tax file.
			FileUtils.deleteQuietly(localFile);
			session.setFile(null);
			session.setFile(taxFile);

		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

	private void openDocumentStore(TaxmeController ctrl, GeDvbTaxCdSession session) {
		// Try-with-resources closes the store when the block exits after dlg.open() returns.
		try (FSDocumentStore documentStore = session.openDocumentStore()) {
			List<ResolvedCategory> categories = ResolvedCategory.resolveAll(session.getDataModel(), session.getLogicModel());
			UserDocumentsDialog dlg = new UserDocumentsDialog(ctrl.getShell(), documentStore, categories, null);
			dlg.open();
		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

	private void openDocumentStoreTitles(TaxmeController ctrl, GeDvbTaxCdSession session) {
		try (FSDocumentStore documentStore = session.openDocumentStore()) {
			List<ResolvedCategory> categories = ResolvedCategory.resolveAll(session.getDataModel(), session.getLogicModel());
			// Labels are compared exactly against the translated titles label, so a category is
			// kept only if its label equals that text; if none match, the dialog gets an empty
			// list.
			List<ResolvedCategory> filteredCategories = categories.stream().filter(category -> category.getLabel().equals(Messages.translate("label.justificatifs.category.titres"))).collect(
				Collectors.toList());
			UserDocumentsDialog dlg = new UserDocumentsDialog(ctrl.getShell(), documentStore, filteredCategories, null);
			dlg.open();
		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}
}
