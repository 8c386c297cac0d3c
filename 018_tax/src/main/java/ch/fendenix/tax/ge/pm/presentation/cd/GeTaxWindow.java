/*
 * Main window for GE: it initialises GeResources before opening, adds the release and
 * attach-documents actions to the inherited menu and toolbar, and enables them only while a
 * declaration is open.
 */
package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pm.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UserDocumentsAction;
import ch.fendenix.tax.ge.pm.presentation.cd.upload.ReleaseAction;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeResources;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;

/**
 * Main window, application class.
 */
public class GeTaxWindow extends Taxme {

	/**
	 * The same instances go into menu and toolbar, so one setEnabled call in setMenuState updates
	 * both.
	 */
	private final ReleaseAction releaseAction = new ReleaseAction();
	private final UserDocumentsAction attachDocsAction = new UserDocumentsAction();

	@Override
	public int open() {
		GeResources.init();
		return super.open();
	}

	@Override
	protected MenuManager createMenuManager() {
		final MenuManager mgr = super.createMenuManager();
		final MenuManager fileMgr = (MenuManager) mgr.find("menu.file");
		// The print action's class name serves as the id of the contribution to insert after.
		fileMgr.insertAfter(GePrintAction.class.getName(), releaseAction);

		final MenuManager links = (MenuManager) mgr.find("menu.links");
		links.insert(4, new Separator());

		return mgr;
	}

	@Override
	protected ToolBarManager createToolBarManager(final int style) {
		final ToolBarManager tbm = super.createToolBarManager(style);
		tbm.insertAfter(GePrintAction.class.getName(), releaseAction);
		// Relies on the release action having just been inserted, since its class name is the
		// anchor here.
		tbm.insertAfter(ReleaseAction.class.getName(), attachDocsAction);
		return tbm;
	}

	@Override
	public void setMenuState() {
		super.setMenuState();
		// Both actions follow this one flag, so they are disabled whenever no declaration is open.
		final boolean hasContent = TaxmeController.getInstance().isDeclarationOpen();
		releaseAction.setEnabled(hasContent);
		attachDocsAction.setEnabled(hasContent);
	}
}
