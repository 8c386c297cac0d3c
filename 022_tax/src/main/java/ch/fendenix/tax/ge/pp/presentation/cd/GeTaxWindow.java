package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileImportAction;
import ch.fendenix.tax.ge.pp.ictax.ICTAXXMLDatabaseUpdateAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileImportActionDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileInfoDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileOpenActionDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileNewAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileOpenAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePrintJustificatifsAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.UserDocumentsAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.enums.PdfType;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.ReleaseAction;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;

/**
 * Main window, application class: the framework window with the departure/death entries, the print
 * of the justificatifs, the release and documents actions and the valor database update.
 */
public class GeTaxWindow extends Taxme {

	/**
	 * These instances are added to both the menu and the toolbar, so setMenuState enables both
	 * entries at once.
	 */
	private final ReleaseAction releaseAction = new ReleaseAction();
	private final UserDocumentsAction attachDocsAction = new UserDocumentsAction(PdfType.GENERIC);
	private final FileOpenActionDepartDeces fileOpenDepartDecesAction = new FileOpenActionDepartDeces();
	private final FileImportActionDepartDeces fileImportDepartDecesAction = new FileImportActionDepartDeces();
	private final FileInfoDepartDeces fileInfoDepartDecesAction = new FileInfoDepartDeces();
	private final GePrintJustificatifsAction printJustificatifsAction = new GePrintJustificatifsAction();
	private final ICTAXXMLDatabaseUpdateAction valorUpdateAction = new ICTAXXMLDatabaseUpdateAction();

	/**
	 * Departure/death mode ("départ ou décès"): the declaration covers the year after the default
	 * tax year; set by the DEPARTDECES actions, cleared by the normal new/open.
	 */
	private boolean departDeces = false;

	public boolean isDepartDeces() {
		return departDeces;
	}

	public void setDepartDeces(boolean departDeces) {
		this.departDeces = departDeces;
	}

	@Override
	protected MenuManager createMenuManager() {
		final MenuManager mgr = super.createMenuManager();
		// The file menu is expected to exist; a null here would fail on the first insert.
		final MenuManager fileMgr = (MenuManager) mgr.find("menu.file");
		// the entries of File > New and Open are the ones the launcher registers ("new", "open")
		insertAfter(fileMgr, GeFileNewAction.class.getName(), ActionRegistry.getInstance().getAction(GeConstants.DEPARTDECES));
		insertAfter(fileMgr, GeFileOpenAction.class.getName(), fileOpenDepartDecesAction);
		// The import entry may be missing; the departure/death info entry then goes after the
		// departure/death open entry.
		if (fileMgr.find(FileImportAction.class.getName()) != null) {
			insertAfter(fileMgr, FileImportAction.class.getName(), fileImportDepartDecesAction);
			// This relies on the entry inserted just before it, so the order of these inserts
			// matters.
			insertAfter(fileMgr, FileImportActionDepartDeces.class.getName(), fileInfoDepartDecesAction);
		} else {
			insertAfter(fileMgr, FileOpenActionDepartDeces.class.getName(), fileInfoDepartDecesAction);
		}
		insertAfter(fileMgr, GePrintAction.class.getName(), printJustificatifsAction);
		// The justificatifs entry was placed on the line before, either after the print entry or
		// at the end, so the release action always follows it.
		insertAfter(fileMgr, GePrintJustificatifsAction.class.getName(), releaseAction);

		final MenuManager utilMgr = (MenuManager) mgr.find("menu.util");
		// The util menu is optional; without it the valor update has no menu entry.
		if (utilMgr != null) {
			utilMgr.add(valorUpdateAction);
		}
		return mgr;
	}

	/**
	 * Puts the action behind the entry of the given id, or at the end when the menu lacks it (the
	 * print entry, for instance, is shown only with window.show.print).
	 */
	private static void insertAfter(MenuManager menu, String id, IAction action) {
		if (menu.find(id) != null) {
			menu.insertAfter(id, action);
		} else {
			menu.add(action);
		}
	}

	@Override
	protected ToolBarManager createToolBarManager(final int style) {
		final ToolBarManager tbm = super.createToolBarManager(style);
		if (tbm.find(GePrintAction.class.getName()) != null) {
			tbm.insertAfter(GePrintAction.class.getName(), releaseAction);
		} else {
			tbm.add(releaseAction);
		}
		// The release action was added just before, so the attachments action always finds its
		// anchor.
		tbm.insertAfter(ReleaseAction.class.getName(), attachDocsAction);
		return tbm;
	}

	@Override
	public void setMenuState() {
		super.setMenuState();
		// Also disables the three actions when no declaration is open.
		final boolean hasContent = TaxmeController.getInstance().isDeclarationOpen();
		// Release, attachments and the print of the justificatifs need an open declaration.
		releaseAction.setEnabled(hasContent);
		attachDocsAction.setEnabled(hasContent);
		printJustificatifsAction.setEnabled(hasContent);
	}
}
