/*
 * Lets the user pick how the current declaration is released: online deposit (DEPOT), TLV
 * submission (SOUMISSION) and, only when debug mode and a config entry allow it, XML print
 * (PRINT). Each mode button calls setReleaseMode. That method checks the flags given to the
 * constructor and the session's currency state, may open a follow-up dialog that changes or clears
 * the choice, and closes the dialog with OK only when a mode is left set. After open() returns,
 * the caller reads getReleaseMode(), which stays null after Cancel or when no choice was accepted.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeResources;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ReleaseDialog extends Dialog {

	/**
	 * The debug-only XML print button appears only when the "xml.generation.button" config entry
	 * equals this value, ignoring case.
	 */
	public static final String CODE_PRINT_XML_ENABLED = "888";

	/**
	 * Fixed at construction and read only by setReleaseMode: readyForRelease blocks every mode
	 * when false; an available but incorrect declaration code blocks every mode; an unavailable
	 * code blocks DEPOT and SOUMISSION; withAttachments turns PRINT into a follow-up choice.
	 */
	private final boolean withAttachments, readyForRelease, codeDeclaAvailable, codeDeclaCorrect;
	/**
	 * Written only by setReleaseMode, so it stays null until a mode button passes every check.
	 */
	private ReleaseMode releaseMode;
	private GeDvbTaxCdSession session;

	/**
	 * @param parentShell the parent shell.
	 * @param withAttachments whether the current declaration has attachments.
	 */
	public ReleaseDialog(Shell parentShell, boolean withAttachments, boolean readyForRelease, boolean codeDeclaAvailable, boolean codeDeclaCorrect) {
		super(parentShell);
		this.withAttachments = withAttachments;
		this.readyForRelease = readyForRelease;
		this.codeDeclaAvailable = codeDeclaAvailable;
		this.codeDeclaCorrect = codeDeclaCorrect;
		// The cast throws ClassCastException here if the controller's session is not a
		// GeDvbTaxCdSession, so this dialog can only be built for that session type.
		session = (GeDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession();
	}

	/**
	 * Returns null when the dialog was cancelled, or when the last choice was rejected or cleared
	 * and the user then closed the dialog.
	 */
	@Nullable
	public ReleaseMode getReleaseMode() {
		return releaseMode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("release.dialog.title"));
	}

	/**
	 * Lays out a one-column main panel: a title grid and a two-column panel for each mode, plus
	 * the optional print panel. In each mode panel the button spans as many rows as it has bullet
	 * labels, so the labels fill the right column beside it and the help link starts a new
	 * full-width row.
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
	@Override
	protected Control createDialogArea(Composite parent) {

		final int upperPanelsWidth = 370; //width of the upper panels.
		// Leaves a 15-pixel margin inside the 370-pixel panel width, so text gets 355 pixels.
		final int upperPanelsTextWidth = upperPanelsWidth - 15;

		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new GridLayout(1, false));

		//
		// Text above the buttons.
		//
		Label introLbl = new Label(mainPanel, SWT.NONE);
		introLbl.setText(Messages.translate("release.dialog.intro"));
		introLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

		//build the listeners now in order to not copy them for every link.
		SelectionListener openHelpLst = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// For an SWT Link, event.text is the href of the clicked anchor, so each help link
				// opens the help topic named in its own translated text.
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// A default selection from the keyboard opens the same help topic as a click.
				widgetSelected(event);
			}
		};

		//
		// Grid parent pour le Titre et bouton "Depot en ligne"
		//
		Composite title1Grid = new Composite(mainPanel, SWT.NONE);
		title1Grid.setLayout(new GridLayout(2, false));

		Label depotLblTitle = new Label(title1Grid, SWT.CENTER | SWT.WRAP);
		depotLblTitle.setText(Messages.translate("release.dialog.depot.title.part"));
		depotLblTitle.setFont(GeResources.Font.DIALOG_TITLE.get());
		depotLblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1 ));
		// Uses the shell's background so the title blends with the dialog.
		depotLblTitle.setBackground(getShell().getBackground());

		//
		// 1st comp: "Depot en ligne" panel with button + messages
		//
		Composite depotPanel = new Composite(mainPanel, SWT.NONE);
		depotPanel.setLayout(new GridLayout(2, false));

		//row 1
		Button depotBtn = new Button(depotPanel, SWT.CENTER);
		depotBtn.setText(Messages.translate("release.dialog.depot.btn"));
		depotBtn.setAlignment(SWT.CENTER);
		depotBtn.setFont(GeResources.Font.SMALL.get());
		// The vertical span of 5 matches the five bullet labels added next, so in this two-column
		// grid they take the right column of rows 1 to 5 and the help link drops to row 6.
		GridData depotBtnGd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 5);
		depotBtnGd.widthHint = 100;
		depotBtnGd.heightHint = 50;
		depotBtn.setLayoutData(depotBtnGd);
		depotBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The choice goes through validation; the dialog only closes if setReleaseMode
				// accepts it.
				setReleaseMode(ReleaseMode.DEPOT);
			}
		});

		//right column: one bullet label per line
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).hint(upperPanelsTextWidth, -1).grab(true, false);
		Label depotLbl1 = new Label(depotPanel, SWT.NONE);
		depotLbl1.setText("\u2022 " + Messages.translate("release.dialog.depot.label.1"));
		Label depotLbl2 = new Label(depotPanel, SWT.NONE);
		depotLbl2.setText("\u2022 " + Messages.translate("release.dialog.depot.label.2"));
		Label depotLbl3 = new Label(depotPanel, SWT.NONE);
		depotLbl3.setText("\u2022 " + Messages.translate("release.dialog.depot.label.3"));
		Label depotLbl4 = new Label(depotPanel, SWT.NONE);
		depotLbl4.setText("\u2022 " + Messages.translate("release.dialog.depot.label.4"));
		Label depotLbl5 = new Label(depotPanel, SWT.NONE);
		depotLbl5.setText("\u2022 " + Messages.translate("release.dialog.depot.label.5"));

		//row 2
		Link depotHelpLnk = new Link(depotPanel, SWT.NONE);
		depotHelpLnk.setText(Messages.translate("release.dialog.depot.help"));
		depotHelpLnk.addSelectionListener(openHelpLst);
		depotHelpLnk.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		//
		// Grid parent pour le Titre et bouton "TLV"
		//
		Composite title2Grid = new Composite(mainPanel, SWT.NONE);
		title2Grid.setLayout(new GridLayout(2, false));

		// 2e title
		Label tlvTitleLbl = new Label(title2Grid, SWT.CENTER | SWT.WRAP);
		tlvTitleLbl.setFont(GeResources.Font.DIALOG_TITLE.get());
		tlvTitleLbl.setText(Messages.translate("release.dialog.tlv.title"));
		tlvTitleLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// 2e comp: "paquet DI" with button + messages
		Composite tlvPanel = new Composite(mainPanel, SWT.NONE);
		tlvPanel.setLayout(new GridLayout(2, false));

		//composite "TLV" with one column with buttons and one column with panels.
		Button tlvBtn = new Button(tlvPanel, SWT.PUSH);
		tlvBtn.setText(Messages.translate("release.dialog.tlv.btn"));
		tlvBtn.setAlignment(SWT.CENTER);
		// The span of 4 matches the four TLV bullet labels, so the help link again starts the row
		// below them.
		GridData tlvBtnGd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 4);
		tlvBtnGd.widthHint = 100;
		tlvBtnGd.heightHint = 50;
		tlvBtn.setLayoutData(tlvBtnGd);
		tlvBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				setReleaseMode(ReleaseMode.SOUMISSION);
			}
		});

		Label tlvLbl = new Label(tlvPanel, SWT.NONE);
		tlvLbl.setText("\u2022 " + Messages.translate("release.dialog.tlv.label.1"));
		Label tlvLbl2 = new Label(tlvPanel, SWT.NONE);
		tlvLbl2.setText("\u2022 " + Messages.translate("release.dialog.tlv.label.2"));
		Label tlvLbl3 = new Label(tlvPanel, SWT.NONE);
		tlvLbl3.setText("\u2022 " + Messages.translate("release.dialog.tlv.label.3"));
		Label tlvLbl4 = new Label(tlvPanel, SWT.NONE);
		tlvLbl4.setText("\u2022 " + Messages.translate("release.dialog.tlv.label.4"));

		Link tlvHelpLnk = new Link(tlvPanel, SWT.NONE);
		tlvHelpLnk.setText(Messages.translate("release.dialog.tlv.help"));
		tlvHelpLnk.addSelectionListener(openHelpLst);
		tlvHelpLnk.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// The print panel is built only when debug is enabled and the config entry is present and
		// matches; the null check comes first so equalsIgnoreCase is never called on null.
		if (TaxmeConfig.isDebugEnabled() && TaxmeConfig.getString("xml.generation.button") != null
				&& TaxmeConfig.getString("xml.generation.button").equalsIgnoreCase(CODE_PRINT_XML_ENABLED)) {
			// container element for print button
			Composite printPanel = new Composite(mainPanel, SWT.BORDER);
			GridData gridData =
				new GridData(SWT.FILL, SWT.FILL, true, false);
			printPanel.setLayoutData(gridData);
			printPanel.setLayout(new GridLayout(1, false));

			//composite for button
			Button printBtn = new Button(printPanel, SWT.PUSH);
			printBtn.setText(Messages.translate("release.dialog.print.btn.xml"));
			printBtn.setAlignment(SWT.CENTER);
			GridData printBtnGd = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 3);
			printBtnGd.widthHint = 160;
			printBtnGd.heightHint = 30;
			printBtn.setLayoutData(printBtnGd);
			printBtn.setFont(GeResources.Font.DIALOG_TITLE.get());
			// The override calls setReleaseMode with PRINT directly, which is the same mode given
			// to the listener's constructor.
			printBtn.addSelectionListener(new ReleaseButtonListener(ReleaseMode.PRINT) {

				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					setReleaseMode(ReleaseMode .PRINT);
				}
			});
		}

		//make same height for both panels
		int lblHeight = Math.max(depotPanel.computeSize(-1, -1).y, tlvPanel.computeSize(-1, -1).y);
		depotPanel.setLayoutData(GridDataFactory.swtDefaults().hint(-1, lblHeight).create());
		tlvPanel.setLayoutData(GridDataFactory.swtDefaults().hint(-1, lblHeight).create());

		// Lays the panel out again so the height hints just set take effect before the dialog is
		// sized.
		mainPanel.layout();
		return mainPanel;
	}

	/**
	 * Fills the first column of a two-column grid with a bullet, so the label created right after
	 * it lands beside it in the second column.
	 */
	private void addBullet(Composite panel) {
		Label bulletLbl = new Label(panel, SWT.NONE);
		bulletLbl.setText("\u2022 ");
		bulletLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).create());
	}

	/**
	 * Applies the checks in order. A state that is not ready, or a declaration code that is
	 * present but wrong, shows a warning and returns without touching the stored mode or closing.
	 * A functional-currency session only warns and goes on. The mode-specific step may then
	 * replace or clear the choice. Example: ready, code unavailable, DEPOT clicked, so the
	 * explanation dialog opens, the mode becomes null and the dialog stays open.
	 */
	private void setReleaseMode(ReleaseMode releaseMode) {
		// Only checked when assertions are enabled; callers always pass a constant.
		assert releaseMode != null;

		if (!readyForRelease) {
			DialogUtil.showWarningDialog(getShell(), "release.dialog.error.state");
			return;
		}

		if (codeDeclaAvailable && !codeDeclaCorrect) {
			DialogUtil.showWarningDialog(getShell(), "release.dialog.error.codeDecla");
			return;
		}

		// Only informs the user; the release continues after the warning is closed.
		if (session.isMonnaieFonctionelle()) {
			DialogUtil.showWarningDialog(getShell(), "release.dialog.warning.monnaie");
		}

		switch (releaseMode) {

		case DEPOT:
		case SOUMISSION:
			// Without a declaration code the online modes cannot go ahead, so the explanation
			// dialog below is shown instead of closing.
			if (!codeDeclaAvailable) {
				MessageDialog dlg = new MessageDialog(getShell(), Messages.translate("title.warning"), null,
						Messages.translate("release.dialog.error.codeDecla.1"),
						MessageDialog.WARNING,
						new String[] { Messages.translate("label.button.ok") },
						0) {

							@Override
							protected Control createCustomArea(Composite parent) {
								// Two columns so that each addBullet cell sits to the left of the
								// label added after it, while the intro label spans both.
								Composite panel = new Composite(parent, SWT.NONE);
								panel.setLayout(new GridLayout(2, false));

								Label lbl = new Label(panel, SWT.NONE);
								lbl.setText(Messages.translate("release.dialog.error.codeDecla.2"));
								lbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

								addBullet(panel);
								lbl = new Label(panel, SWT.NONE);
								lbl.setText(Messages.translate("release.dialog.error.codeDecla.2a"));

								addBullet(panel);
								lbl = new Label(panel, SWT.NONE);
								lbl.setText(Messages.translate("release.dialog.error.codeDecla.2b"));

								return panel;
							}
				};
				dlg.open();
				// Clearing the parameter makes the final step store null and skip okPressed, so
				// the main dialog stays open for another choice.
				releaseMode = null;
			}
			break;

		case PRINT:
			if (withAttachments) {
				PrintWithAttachmentsDialog printWithAttDialog = new PrintWithAttachmentsDialog(getShell());
				printWithAttDialog.open();
				// The follow-up dialog leaves this as SOUMISSION or PRINT from its buttons, or
				// null if it is closed another way, which keeps this dialog open.
				releaseMode = printWithAttDialog.releaseMode;
			}
			break;

		default:
			// Reached only if ReleaseMode has a member that this switch does not handle.
			throw new AssertionError("Unknown enum member: " + releaseMode);
		}

		// Stores the result even when it is null, so a cleared choice also resets any earlier
		// stored mode.
		this.releaseMode = releaseMode;
		if (releaseMode != null) {
			okPressed();
		}
	}

	/**
	 * Holds one fixed mode and forwards a click on its button to setReleaseMode.
	 */
	private class ReleaseButtonListener extends SelectionAdapter {

		final ReleaseMode releaseMode;

		ReleaseButtonListener(ReleaseMode releaseMode) {
			assert releaseMode != null;
			this.releaseMode = releaseMode;
		}

		@Override
		public void widgetSelected(SelectionEvent selectionEvent) {
			setReleaseMode(releaseMode);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is the only bar button because the mode buttons take the place of OK; it gets the
		// initial focus.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.configurableTranslate("label.button.cancel"), false)
		.setFocus();
	}

	/**
	 * Asks whether a declaration with attachments should go through TLV submission instead of
	 * printing, and keeps the answer in releaseMode for the outer setReleaseMode to read once
	 * open() returns.
	 */
	private class PrintWithAttachmentsDialog extends IconAndMessageDialog {

		ReleaseMode releaseMode;

		PrintWithAttachmentsDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.translate("title.warning"));
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			// Adds the icon from getImage ahead of the custom content.
			createMessageArea(parent);

			Composite mainPanel = new Composite(parent, SWT.NONE);
			mainPanel.setLayout(RowLayoutFactory.swtDefaults().spacing(10).type(SWT.VERTICAL).create());

			Label lbl1 = new Label(mainPanel, SWT.NONE | SWT.WRAP);
			lbl1.setText(Messages.translate("release.dialog.print.withAttachments.1"));

			Label lbl2 = new Label(mainPanel, SWT.NONE | SWT.WRAP);
			lbl2.setText(Messages.translate("release.dialog.print.withAttachments.2"));

			Composite btnPanel = new Composite(mainPanel, SWT.NONE);
			// Four columns hold the label, TLV button, label and print button on one row.
			btnPanel.setLayout(new GridLayout(4, false));

			Label printAttachLbl1 = new Label(btnPanel, SWT.NONE);
			printAttachLbl1.setText(Messages.translate("release.dialog.print.withAttachments.choice.1"));

			Button tlvBtn = new Button(btnPanel, SWT.PUSH);
			tlvBtn.setText(Messages.translate("release.dialog.tlv.btn"));
			tlvBtn.setAlignment(SWT.CENTER);
			tlvBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					// Records the choice before okPressed closes the dialog, so the value is ready
					// when open() returns.
					releaseMode = ReleaseMode.SOUMISSION;
					okPressed();
				}
			});
			tlvBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

			Label printAttachLbl2 = new Label(btnPanel, SWT.NONE);
			printAttachLbl2.setText(Messages.translate("release.dialog.print.withAttachments.choice.2"));

			Button printBtn = new Button(btnPanel, SWT.PUSH);
			printBtn.setText(Messages.translate("release.dialog.print.btn"));
			printBtn.setAlignment(SWT.CENTER);
			printBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					releaseMode = ReleaseMode.PRINT;
					okPressed();
				}
			});

			//make the two labels same hints for wrapping
			RowDataFactory lblGdFty = RowDataFactory.swtDefaults().hint(btnPanel.computeSize(-1, -1).x, -1);
			lblGdFty.applyTo(lbl1);
			lblGdFty.applyTo(lbl2);

			return mainPanel;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// no button bar: the choice buttons close the dialog
		}

		@Override
		protected Image getImage() {
			// Display.getCurrent() is the display of the calling UI thread, on which this dialog
			// is built.
			return Display.getCurrent().getSystemImage(SWT.ICON_WARNING);
		}
	}
}
