/*
 * Adapts the Taxme main window for Vaud. When an open declaration has FinAssujettissement set, it
 * changes the title and shows a status-line notice. It keeps the finAssujettissement field in step
 * with the welcome page's JavaScript through a load hook and a callable browser function.
 * VdDvbTaxCdSession.login reads that field to choose the taxation year when no file is loaded. One
 * static attachments action is added after the print item in both the File menu and the toolbar.
 * Its enabled state is recomputed from the session model on each setMenuState or
 * refreshToolbarButtons call.
 */
package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.attachment.AttachmentsAction;
import ch.fendenix.tax.vd.attachment.utils.VdResources;
import ch.fendenix.tax.vd.presentation.cd.action.VdPrintAction;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.util.Map;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vaudtax specific implementation of taxme window.
 */
public class VaudTaxWindow extends Taxme {

	private static final Logger LOG = LoggerFactory.getLogger(VaudTaxWindow.class);

	// flag, used while the window is displayed.
	private boolean finAssujettissement;

    /**
     * Read by VdDvbTaxCdSession.login when no file is loaded, to pick the effective year and the
     * initial FinAssujettissement value.
     */
    public boolean isFinAssujettissement() {
        return finAssujettissement;
    }

    // delegate-action to attach documents to declaration
	public static final AttachmentsAction attachDocsAction = new AttachmentsAction();

	// overridden to assure that the vd resources are initialized
	@Override
	public int open() {
		// Runs before super.open(), which builds the window contents, so VD resources are ready
		// when createContents executes.
		VdResources.init();
		return super.open();
	}

	// visualize status display also after opening a file - and react when fin assuj is toggled on welcome page
	@SuppressWarnings("checkstyle:AnonInnerLength")
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		final TaxmeController ctrl = TaxmeController.getInstance();

		// no status line if no document is open
		StatusLineManager statusLineManager = getStatusLineManager();
		// Clears earlier items so that each createContents call rebuilds the status line without
		// leaving a stale notice behind.
		statusLineManager.removeAll();
		assert (statusLineManager != null) : "Status line support was removed from super class.";

		if (ctrl.isDeclarationOpen()) {

			final boolean finAssuj = VdUtil.getModelValue(
			    ctrl.getTmoCdSession().getDataModel(),
			    Boolean.class,
			    "Stammdaten.Declaration.FinAssujettissement")
				.booleanValue();

			if (finAssuj) {
				ctrl.setTitle("taxme.cd.title.finAssuj");
				// The label is created only when the status line fills this item, using the
				// "statusLine" font and colour from VdUtil's registries.
				statusLineManager.add(new ContributionItem() {
					@Override
					public void fill(Composite parent) {
						Label lbl = new Label(parent, SWT.NONE);
						lbl.setFont(VdUtil.getFontRegistry().get("statusLine"));
						lbl.setText(Messages.translate("status.line.finAssuj"));
						lbl.setForeground(VdUtil.getColorRegistry().get("statusLine"));
					}
				});
			}
		}

		// A forced update redraws the line even when nothing was added, so a notice removed above
		// also disappears from the screen.
		statusLineManager.update(true);



		// add a hook on the welcome page. FinAssuj may be toggled there
		final Browser welcome = getWelcome();
		if (welcome != null) {
			welcome.addProgressListener(new ProgressAdapter() {
				@Override
				public void completed(ProgressEvent progressEvent) {
					// After each page load, the Java-side flag is pushed into the page's
					// setFinAssujettissement script. If execute returns false, the field is reset
					// to false so both sides agree on "unset".
					if (!welcome.execute("setFinAssujettissement(" + finAssujettissement + ");")) {
						LOG.error("Failed to reset end-of-subjection flag in DOM, assume unset.");
						finAssujettissement = false;
					}
				}
			});
			// Exposes toggleFinAssujettissement to the welcome page's JavaScript. It accepts only
			// a Boolean first argument: no argument, or a non-Boolean one, throws
			// IllegalStateException. On success it stores the value and returns null to the
			// script.
			new BrowserFunction(welcome, "toggleFinAssujettissement") {
				@Override
				public Object function(Object[] objects) {
					Boolean finAssuj = null;
					if (objects != null && objects.length > 0) {
						final Object arg = objects[0];
						if (arg instanceof Boolean) {
							finAssuj = (Boolean)arg;
						}
					}

					if (finAssuj == null) {
						throw new IllegalStateException("Cannot retrieve boolean argument for method toggleFinAssujettissement().");
					}

					finAssujettissement = finAssuj.booleanValue();
					LOG.debug("Updated flag \"Fin Assujettissement\" to value: {}", finAssuj);
					return null;
				}
			};
		}
		return contents;
	}

	// add new menubutton to attach documents
	@Override
	protected MenuManager createMenuManager() {
		MenuManager mgr = super.createMenuManager();
		final MenuManager fileMgr = (MenuManager) mgr.find("menu.file");
		// Inserted after the item whose id is VdPrintAction's class name, so the print action must
		// already be in the File menu under that id.
		fileMgr.insertAfter(VdPrintAction.class.getName(), attachDocsAction);

		return mgr;
	}

	// add new toolbarbutton to attach documents
	@Override
	protected ToolBarManager createToolBarManager(int style) {
		ToolBarManager tbm = super.createToolBarManager(style);
		// The toolbar uses the same static action instance as the menu, so one setEnabled call
		// updates both.
		tbm.insertAfter(VdPrintAction.class.getName(), attachDocsAction);

		return tbm;
	}

	// sync attachment button availability on menu state update
	@Override
	public void setMenuState() {
		super.setMenuState();
		checkAttachmentsButtonEnabled();
	}

	/**
	 * A static entry point, so code without a window reference can resync the attachments button.
	 */
	public static void refreshToolbarButtons() {
		checkAttachmentsButtonEnabled();
	}

	// helper method to sync status of attachments button
	private static void checkAttachmentsButtonEnabled() {
		final TaxmeController ctrl = TaxmeController.getInstance();
		// Assumes the controller's session is a VdDvbTaxCdSession; any other session type fails
		// this cast.
		final VdDvbTaxCdSession session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();

		Map<String, ModelItemDTO> model = session.getDataModel();
		// If the model is null, the button keeps its current state.
		if (model != null) {
			if (model.containsKey("Stammdaten.Declaration.FinAssujettissement")) {
				Boolean finAsj = (Boolean)model.get("Stammdaten.Declaration.FinAssujettissement").getValue();
				// A true FinAssujettissement disables attachments whatever EnableAttachments says.
				// For example, FinAssuj=false with EnableAttachments=true leads to enabled, and a
				// missing EnableAttachments key leads to disabled.
				if (finAsj.booleanValue()) {
					attachDocsAction.setEnabled(false);
					return;
				}
			}
			if (model.containsKey("Einkommen.Selection.EnableAttachments")) {
				Boolean enableAttachments = (Boolean)model.get("Einkommen.Selection.EnableAttachments").getValue();
				attachDocsAction.setEnabled(enableAttachments);
			} else {
				attachDocsAction.setEnabled(false);
			}
		}
	}
}
