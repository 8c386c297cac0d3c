/*
 * Opens the user documents dialog for the current session, showing either every resolved
 * required-document category or only the one whose label matches the translated titles category.
 * Both execute() and external callers go through run(), which makes sure the file is saved before
 * picking the variant by modus. Each variant opens a document store in try-with-resources, so the
 * store is closed once the dialog's open() returns. An IOException is logged and reported to the
 * user in an error dialog.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocumentsByCategory;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDocumentsAction extends ActionBase implements ButtonCommand {
	
	private static final Logger LOG = LoggerFactory.getLogger(UserDocumentsAction.class);
	/**
	 * Any value other than MODUS_STANDARD takes the filtered titles path, not only MODUS_TITRES.
	 */
	private int modus = MODUS_STANDARD;
	public static final int MODUS_STANDARD = 0;
	public static final int MODUS_TITRES = 1;

	/**
	 * Defaults to standard mode, so all categories are shown.
	 */
	public UserDocumentsAction() {
		super("documents.action", null, "icon.menu.file.dossier");
	}
	
	public UserDocumentsAction(int modus) {
		super("documents.action", null, "icon.menu.file.dossier");
		this.modus = modus;
	}

	@Override
	@SuppressWarnings("RedundantMethodOverride")
	public void init(IButtonItem buttonDTO) {
		// no initialisation necessary
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}

	public void run() {
	    TaxmeController ctrl = TaxmeController.getInstance();
	    GeDvbTaxCdSession session =
	        (GeDvbTaxCdSession) ctrl.getTmoCdSession();
	    
	    // if this is a new file we need to force a save first
	    if (session.getFile() == null) {
	        // A session without a file must be saved first: declining the prompt or a failed
	        // saveFile() ends run() before any store is opened.
	        if (!DialogUtil.showYesNoDialog(TaxmeController.getInstance().getShell(),
	            "documents.action.save")) {
		        return;
		    }
		    if (!ctrl.saveFile()) {
		        return;
		    }
		}
	
		// The choice is made after saving, so both variants see a session with a file.
		if (modus == MODUS_STANDARD) {
			openDocumentStore(ctrl, session);
		} else {
			openDocumentStoreTitles(ctrl, session);
		}
	}

	private void openDocumentStore(TaxmeController ctrl, GeDvbTaxCdSession session) {
		// we can now use the documents dialog to manage user submitted documents
		    try (FSDocumentStore documentStore = session.openDocumentStore()) {
		        List<RequiredDocumentsByCategory> categories =
			        RequiredDocumentsByCategory.resolveAll(session.getDataModel(), session.getLogicModel());
		        UserDocumentsDialog dlg =
			        new UserDocumentsDialog(ctrl.getShell(), documentStore, categories, null);
		        dlg.open();
		    } catch (IOException e) {
		        LOG.error("Cannot retrieve document store instance", e);
		        DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		    }
	}

	private void openDocumentStoreTitles(TaxmeController ctrl, GeDvbTaxCdSession session) {
		// we can now use the documents dialog to manage user submitted documents
		try (FSDocumentStore documentStore = session.openDocumentStore()) {
			List<RequiredDocumentsByCategory> categories =
				RequiredDocumentsByCategory.resolveAll(session.getDataModel(), session.getLogicModel());

			// Matching compares each label with the current translation of the titles key, so a
			// category is kept only if its label equals that translated text exactly; with no
			// match, the dialog opens with an empty category list.
			List<RequiredDocumentsByCategory> filteredCategories = categories.stream()
				.filter(category -> category.getLabel()
					.equals(Messages.translate("label.justificatifs.category.titres"))).collect(Collectors.toList());

			UserDocumentsDialog dlg =
				new UserDocumentsDialog(ctrl.getShell(), documentStore, filteredCategories, null);
			dlg.open();
		} catch (IOException e) {
			LOG.error("Cannot retrieve document store instance", e);
			DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
		}
	}
}
