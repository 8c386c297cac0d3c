/*
 * Opens the user-documents dialog on the document store of the current tax file. A button click
 * records the outer table row of the button's key and then calls run(). run() first makes sure the
 * session has a saved file, asking the user to save if needed, and then opens the dialog according
 * to the PDF type. GENERIC shows every resolved category. RELEVE_FISCAL_WITH_BARCODE shows only
 * the category whose label equals the translated label.justificatifs.category.titres, and also
 * passes the type and the row key. The UI is refreshed after run() returns.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pp.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.presentation.cd.action.enums.PdfType;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocumentsDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDocumentsAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(UserDocumentsAction.class);

	/**
	 * Chooses the branch in run(); any value other than the two handled cases makes run() throw
	 * IllegalArgumentException.
	 */
	@Nonnull
	private PdfType pdfType;

	/**
	 * Set by execute() before run(). It stays null when run() is called directly, and in that case
	 * the barcode dialog receives null.
	 */
	private String rowDmk = null;

	public UserDocumentsAction(@Nonnull PdfType pdfType){
		super("documents.action", null, "icon.document");
		this.pdfType = pdfType;
	}

	public void init(final IButtonItem buttonDTO) {
	}

	@Override
	public void execute(final IButtonItem buttonDTO) {

		// This must come before run(), because openDocumentStoreEReleve passes this field to the
		// dialog.
		rowDmk = EngineUtil.getOuterTableRowDmk(buttonDTO.getCommandDmk());
		run();

		// Refresh the UI
		TaxmeController.getInstance().update();
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		// A session without a file must be saved first. If the user declines the prompt or the
		// save fails, the method returns without opening anything.
		if (session.getFile() == null) {
			if (!DialogUtil.showYesNoDialog(TaxmeController.getInstance().getShell(), "documents.action.save")) {
				return;
			}
			if (!ctrl.saveFile()) {
				return;
			}
		}
		switch (pdfType){
		case GENERIC:
			// Only the GENERIC branch falls back to a local copy on ReadOnlyFileSystemException;
			// in the barcode branch that exception propagates.
			try {
				openDocumentStore(ctrl, session);
			} catch (ReadOnlyFileSystemException rfe){
				// The tax file lies on a read-only file system: work on a local copy
				openDocumentStoreReadonlyFilesystem(ctrl, session);
			}
			break;
		case RELEVE_FISCAL_WITH_BARCODE:
			openDocumentStoreEReleve(ctrl, session);
			break;
		default:
			throw new IllegalArgumentException("Invalid UserDocumentsAction.BarcodeReadingMode " + pdfType);
		}
	}

	private void openDocumentStoreReadonlyFilesystem(TaxmeController ctrl, GeDvbTaxCdSession session) {
		//try to retrieve document store from local file system.
		//So we first save locally.
		File taxFile = session.getTaxFile().getFile(); //keep this path
		try {
			// The temp file takes the tax file's name as its prefix and an empty suffix, so no
			// extension is added.
			File localFile = File.createTempFile(session.getTaxFile().getFile().getName(), "");
			FileUtils.copyFile(taxFile, localFile);
			//change paths in session
			session.setFile(localFile);
			//document store serialized to local path
			openDocumentStore(ctrl, session);

			//delete local file
			FileUtils.deleteQuietly(localFile);
			//restore session paths
			session.setFile(null);
			session.setFile(taxFile);
		} catch (IOException e) {
			// Failures to create or copy the temp file show the same error dialog as a store that
			// cannot be opened.
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

	private void openDocumentStore(TaxmeController ctrl, GeDvbTaxCdSession session) {
		// try-with-resources closes the store once dlg.open() returns and the block ends, so the
		// dialog only uses it while open.
		try (FSDocumentStore documentStore = session.openDocumentStore()){
			//try to retrieve document store from local file system.
			List<ResolvedCategory> categories = ResolvedCategory.resolveAll(session.getDataModel(), session.getLogicModel());

			//Modal dialog
			UserDocumentsDialog dlg = new UserDocumentsDialog(ctrl.getShell(), documentStore, categories, null);
			dlg.open();

		} catch (IOException e){
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

	private void openDocumentStoreEReleve(TaxmeController ctrl, GeDvbTaxCdSession session) {
		try (FSDocumentStore documentStore = session.openDocumentStore()){
			//try to retrieve document store from local file system.
			List<ResolvedCategory> categories = ResolvedCategory.resolveAll(session.getDataModel(), session.getLogicModel());

			// Categories are matched against the translated text, so the match depends on the
			// active language. If nothing matches, the dialog gets an empty list.
			List<ResolvedCategory> filteredCategories = categories.stream().
				filter(category -> category.getLabel()
					.equals(Messages.translate("label.justificatifs.category.titres"))).collect(Collectors.toList());

			//Modal dialog
			UserDocumentsDialog dlg = new UserDocumentsDialog(ctrl.getShell(), documentStore, filteredCategories, null, pdfType, rowDmk);
			dlg.open();

		} catch (IOException e){
			LOG.error("Cannot retrieve document store instance.");
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}

}
