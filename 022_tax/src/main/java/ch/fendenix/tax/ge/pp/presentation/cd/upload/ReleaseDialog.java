/*
 * Offers three ways to release the tax return (DEPOT, SOUMISSION and PRINT) and stores the chosen
 * ReleaseMode, which the caller reads through getReleaseMode after open returns. Every choice
 * button goes through setReleaseMode. That method checks the state flags given to the constructor
 * and may show a warning or a follow-up dialog. It calls okPressed only when a mode survives those
 * checks. A rejected choice or Cancel leaves the mode null. The print button is enabled only when
 * the application window reports isDepartDeces or debug is enabled.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The four flags are fixed at construction and read only by setReleaseMode. releaseMode is the
 * only value that changes while the dialog is open.
 */
public class ReleaseDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(ReleaseDialog.class);
	
	private final boolean withAttachments;
	private final boolean readyForRelease;
	/**
	 * codeDeclaCorrect matters only when codeDeclaAvailable is true. Together they decide whether
	 * DEPOT and SOUMISSION are refused with a warning.
	 */
	private final boolean codeDeclaAvailable;
	private final boolean codeDeclaCorrect;

	/**
	 * Null until a choice passes every check in setReleaseMode. A non-null value always closes the
	 * dialog straight away.
	 */
	private ReleaseMode releaseMode;
	
	public ReleaseDialog(Shell parentShell, boolean withAttachments, boolean readyForRelease,
		boolean codeDeclaAvailable, boolean codeDeclaCorrect) {
		super(parentShell);
		this.withAttachments = withAttachments;
		this.readyForRelease = readyForRelease;
		this.codeDeclaAvailable = codeDeclaAvailable;
		this.codeDeclaCorrect = codeDeclaCorrect;
	}

	/**
	 * Null after Cancel or closing the window; otherwise DEPOT, SOUMISSION or PRINT.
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

	@Override
	protected Control createDialogArea(Composite parent) {
		// Both upper panels are hinted to 370 pixels. Their wrapped text is hinted to 15 less, 355
		// pixels, which leaves room for the bullet column beside it.
		int upperPanelsWidth = 370;
		int upperPanelsTextWidth = upperPanelsWidth - 15;

		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		Label introLbl = new Label(mainPanel, SWT.NONE);
		introLbl.setText(Messages.translate("release.dialog.intro"));
		introLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

		GridDataFactory upperPanelsGdFty = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true);
		GridDataFactory upperPanelsChildGdFty = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false);
		GridDataFactory lblGdFty = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP)
			.hint(upperPanelsTextWidth, SWT.DEFAULT).grab(true, false);
		// All three help links share this listener. A Link puts the clicked anchor's href, or its
		// text if there is no href, into event.text, and that string is handed to
		// HelpMainhelpAction. Keyboard default selection takes the same path.
		SelectionListener openHelpLst = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		};
		// One column with 10 pixels between rows and 10-pixel top and bottom margins. Depot and
		// TLV both use it, so their contents stack the same way.
		GridLayoutFactory upperPanelGLFty = GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true)
			.spacing(0, 10).extendedMargins(0, 0, 10, 10);

		//////////////
		// Depot
		//////////////
		Composite depotPanel = new Composite(mainPanel, SWT.BORDER);
		// This fill-and-grab layout data is provisional. It is replaced once both upper panels
		// exist so their heights can be equalised.
		depotPanel.setLayoutData(upperPanelsGdFty.create());
		depotPanel.setLayout(upperPanelGLFty.create());

		Label depotTitleLbl = new Label(depotPanel, SWT.CENTER | SWT.WRAP);
		// copy() keeps the width hint and FILL alignment off the shared factory, which the button
		// and link still use unchanged.
		depotTitleLbl.setLayoutData(upperPanelsChildGdFty.copy().hint(upperPanelsWidth, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
		depotTitleLbl.setText(Messages.translate("release.dialog.depot"));
		depotTitleLbl.setFont(GeResources.Font.DIALOG_TITLE.get());

		Button depotBtn = new Button(depotPanel, SWT.PUSH);
		depotBtn.setText(Messages.translate("release.dialog.depot.btn"));
		depotBtn.setLayoutData(upperPanelsChildGdFty.create());
		depotBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The dialog closes only if the checks in setReleaseMode pass.
				setReleaseMode(ReleaseMode.DEPOT);
			}
		});

		// Text
		//  - Using a StyledText to have text and the depotentreichung image in the same label
		Image img = GeResources.Icon.EDEMARCHES.get();
		Rectangle imgBounds = img.getBounds();
		Composite depotLblPanel = new Composite(depotPanel, SWT.NONE);
		depotLblPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
		// Each addBullet is followed by one text widget, so in the two-column grid every bullet
		// sits left of its own line.
		addBullet(depotLblPanel);
		Label depotLbl = new Label(depotLblPanel, SWT.WRAP);
		depotLbl.setText(Messages.translate("release.dialog.depot.label.1"));
		depotLbl.setLayoutData(lblGdFty.create());
		addBullet(depotLblPanel);
		StyledText depotStyledLbl = new StyledText(depotLblPanel, SWT.WRAP);
		String lblText1 = Messages.translate("release.dialog.depot.label.2a");
		// The non-breaking space between the two translated parts is the placeholder the image is
		// painted over. It is not a break opportunity, so wrapping does not split the text there.
		depotStyledLbl.setText(lblText1 + "\u00A0" + Messages.translate("release.dialog.depot.label.2b"));
		// Add image in between
		StyleRange style = new StyleRange();
		// Copying the shell background makes the StyledText look like the plain labels beside it.
		depotStyledLbl.setBackground(getShell().getBackground());
		// Example: if label.2a is 12 characters long, the range covers index 12, which is exactly
		// the non-breaking space.
		style.start = lblText1.length();
		style.length = 1;
		// Ascent set to the image height, zero descent and the image width make the line reserve
		// the image's size at the placeholder instead of a space's.
		style.metrics = new GlyphMetrics(imgBounds.height, 0, imgBounds.width);
		depotStyledLbl.setStyleRange(style);
		depotStyledLbl.setLayoutData(lblGdFty.create());
		depotStyledLbl.addPaintObjectListener((event) -> {
			GC gc = event.gc;
			StyleRange paintStyle = event.style;
			int start = paintStyle.start;
			// The listener is called for every range that has metrics, so the image is drawn only
			// where the start matches the placeholder.
			if (start == lblText1.length()) {
				// Draw image in text
				int x = event.x;
				// event.y plus event.ascent is the line's baseline. Subtracting the glyph ascent,
				// which is the image height, puts the image's bottom on the baseline, and the +3
				// shifts it down 3 pixels.
				int y = event.y + event.ascent - paintStyle.metrics.ascent + 3;
				gc.drawImage(img, x, y);
			}
		});
		// Read-only and disabled so it acts as a label and takes neither focus nor edits.
		depotStyledLbl.setEditable(false);
		depotStyledLbl.setEnabled(false);

		Link depotHelpLnk = new Link(depotPanel, SWT.NONE);
		depotHelpLnk.setText(Messages.translate("release.dialog.depot.help"));
		depotHelpLnk.addSelectionListener(openHelpLst);

		//////////////
		// TLV
		//////////////
		Composite tlvPanel = new Composite(mainPanel, SWT.BORDER);
		tlvPanel.setLayoutData(upperPanelsGdFty.create());
		tlvPanel.setLayout(upperPanelGLFty.create());

		Label tlvTitleLbl = new Label(tlvPanel, SWT.CENTER | SWT.WRAP);
		tlvTitleLbl.setFont(GeResources.Font.DIALOG_TITLE.get());
		tlvTitleLbl.setText(Messages.translate("release.dialog.tlv"));
		tlvTitleLbl.setLayoutData(
			upperPanelsChildGdFty.copy().hint(upperPanelsWidth, SWT.DEFAULT).grab(true, false).align(SWT.FILL, SWT.CENTER).create());

		Button tlvBtn = new Button(tlvPanel, SWT.PUSH);
		tlvBtn.setLayoutData(upperPanelsChildGdFty.create());
		tlvBtn.setText(Messages.translate("release.dialog.tlv.btn"));
		tlvBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The TLV button maps to SOUMISSION.
				setReleaseMode(ReleaseMode.SOUMISSION);
			}
		});

		Composite tlvLblPanel = new Composite(tlvPanel, SWT.NONE);
		tlvLblPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
		tlvLblPanel.setLayoutData(upperPanelsChildGdFty.create());
		addBullet(tlvLblPanel);
		Label tlvLbl = new Label(tlvLblPanel, SWT.WRAP);
		tlvLbl.setText(Messages.translate("release.dialog.tlv.label.1"));
		tlvLbl.setLayoutData(lblGdFty.create());
		addBullet(tlvLblPanel);
		tlvLbl = new Label(tlvLblPanel, SWT.WRAP);
		tlvLbl.setText(Messages.translate("release.dialog.tlv.label.2"));
		tlvLbl.setLayoutData(lblGdFty.create());
		addBullet(tlvLblPanel);
		tlvLbl = new Label(tlvLblPanel, SWT.WRAP);
		tlvLbl.setText(Messages.translate("release.dialog.tlv.label.3"));
		tlvLbl.setLayoutData(lblGdFty.create());

		Link tlvHelpLnk = new Link(tlvPanel, SWT.NONE);
		tlvHelpLnk.setText(Messages.translate("release.dialog.tlv.help"));
		tlvHelpLnk.addSelectionListener(openHelpLst);
		tlvHelpLnk.setLayoutData(upperPanelsChildGdFty.create());


		// Set same height for both panels
		int lblHeight = Math.max(depotPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y,
			tlvPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		depotPanel.setLayoutData(GridDataFactory.swtDefaults().hint(SWT.DEFAULT, lblHeight).create());
		tlvPanel.setLayoutData(GridDataFactory.swtDefaults().hint(SWT.DEFAULT, lblHeight).create());

		//////////////
		// Print
		//////////////
		int mainPanelWidth = mainPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		Composite printPanel = new Composite(mainPanel, SWT.BORDER);
		printPanel.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		printPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		Label printTitleLbl = new Label(printPanel, SWT.WRAP);
		printTitleLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		printTitleLbl.setText(Messages.translate("release.dialog.print"));
		printTitleLbl.setFont(GeResources.Font.DIALOG_TITLE.get());
		Label printLbl = new Label(printPanel, SWT.WRAP);
		printLbl.setText(Messages.translate("release.dialog.print.label"));
		printLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).hint(mainPanelWidth, SWT.DEFAULT).create());
		Link printLnk = new Link(printPanel, SWT.NONE);
		printLnk.setText(Messages.translate("release.dialog.print.help"));
		printLnk.addSelectionListener(openHelpLst);
		Button printBtn = new Button(printPanel, SWT.PUSH | SWT.WRAP);
		printBtn.setText(Messages.translate("release.dialog.print.btn"));
		printBtn.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());
		printBtn.setFont(GeResources.Font.SMALL.get());
		// The overriding widgetSelected calls setReleaseMode with the same PRINT mode the listener
		// was built with.
		printBtn.addSelectionListener(new ReleaseButtonListener(ReleaseMode.PRINT) {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				setReleaseMode(ReleaseMode.PRINT);
			}
		});
		// The button is created even when disabled, so the layout stays the same in both cases.
		printBtn.setEnabled(isPrintBarcodeEnabled());

		mainPanel.layout();
		return mainPanel;
	}

	/**
	 * Returns true when the application window reports isDepartDeces or debug is enabled, and
	 * false when there is no window and debug is off. If an application window is present, it must
	 * be a GeTaxWindow for the cast to succeed.
	 */
	private boolean isPrintBarcodeEnabled() {
		Taxme taxmeWindow = TaxmeController.getInstance().getApp();
		boolean departDeces = taxmeWindow != null && ((GeTaxWindow) taxmeWindow).isDepartDeces();

		if (!departDeces && !TaxmeConfig.isDebugEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Fills one grid cell. The caller must add the matching text widget next, or bullets and text
	 * drift out of their columns.
	 */
	private void addBullet(Composite panel) {
		Label bulletLbl = new Label(panel, SWT.NONE);
		bulletLbl.setText("\u2022"); // Bullet the Java way
		bulletLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).create());
	}

	/**
	 * Order matters. A return that is not ready is refused first, then an existing but incorrect
	 * code declaration. Both warnings return before the field is written, so the dialog stays
	 * open.
	 */
	private void setReleaseMode(ReleaseMode releaseMode) {
		// The assert runs only with -ea. A null mode would still fail at the switch with a
		// NullPointerException.
		assert releaseMode != null;
		
		if (!readyForRelease) {
			DialogUtil.showWarningDialog(getShell(), "release.dialog.error.state");
			return;
		}
		
		if (codeDeclaAvailable && !codeDeclaCorrect) {
			DialogUtil.showWarningDialog(getShell(), "release.dialog.error.codeDecla");
			return;
		}

		switch (releaseMode) {
		case DEPOT:
		case SOUMISSION:
			// DEPOT and SOUMISSION need a code declaration. When there is none, a warning is shown
			// and the parameter is cleared, so null is stored below and the dialog stays open.
			if (!codeDeclaAvailable) {
				// A warning MessageDialog with a single OK button at index 0. Its createCustomArea
				// adds a subtitle and two bulleted lines below the main message.
				MessageDialog dlg = new MessageDialog(getShell(), Messages.translate("title.warning"), null,
									     Messages.translate("release.dialog.error.codeDecla.1"), MessageDialog.WARNING,
									     new String[] {Messages.translate("label.button.ok")}, 0) {
					@Override
					protected Control createCustomArea(Composite parent) {
						Composite panel = new Composite(parent, SWT.NONE);
						panel.setLayout(new GridLayout(2, false));
						// Subtitle
						Label lbl = new Label(panel, SWT.NONE);
						lbl.setText(Messages.translate("release.dialog.error.codeDecla.2"));
						lbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
						// Bullet 1
						addBullet(panel);
						lbl = new Label(panel, SWT.NONE);
						// The value of ApplicationConfig.getJahr() is passed as an argument to
						// this message.
						lbl.setText(Messages.translate("release.dialog.error.codeDecla.2a", ApplicationConfig.getInstance().getJahr()));

						// Bullet 2
						addBullet(panel);
						lbl = new Label(panel, SWT.NONE);
						lbl.setText(Messages.translate("release.dialog.error.codeDecla.2b"));

						return panel;
					}
				};
				dlg.open();
				releaseMode = null;
			}
			break;
		case PRINT:
			// Without attachments, PRINT passes straight through. With attachments the sub-dialog
			// decides: SOUMISSION, PRINT, or null if it is closed without a choice, which keeps
			// this dialog open.
			if (withAttachments) {
				PrintWithAttachmentsDialog printWithAttDialog = new PrintWithAttachmentsDialog(getShell());
				printWithAttDialog.open();
				releaseMode = printWithAttDialog.releaseMode;
			}
			break;
		default:
			// A ReleaseMode constant with no case here fails at once instead of being silently
			// ignored.
			throw new AssertionError("Unknown enum member: " + releaseMode);
		}

		this.releaseMode = releaseMode;
		// okPressed sets the return code to OK and closes the dialog.
		if (releaseMode != null) {
			// close dialog
			okPressed();
		}
	}

	/**
	 * Binds one fixed mode to setReleaseMode. Here it serves only as the base of the print
	 * button's listener.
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
		// Cancel is the only button-bar button, and it starts with focus. Pressing it closes with
		// CANCEL and leaves releaseMode null.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.configurableTranslate("label.button.cancel"), false).setFocus();
	}

	/**
	 * Shown when printing with attachments. Its two buttons write releaseMode and close, and
	 * setReleaseMode reads the field after open returns.
	 */
	private class PrintWithAttachmentsDialog extends IconAndMessageDialog {
		/**
		 * Stays null if the window is closed or Escape is pressed.
		 */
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
			// Adds the warning icon from getImage. The message field is never set here, so no
			// message text label is created.
			createMessageArea(parent);
			Composite mainPanel = new Composite(parent, SWT.NONE);
			mainPanel.setLayout(RowLayoutFactory.swtDefaults().spacing(10).type(SWT.VERTICAL).create());

			Label lbl1 = new Label(mainPanel, SWT.WRAP);
			lbl1.setText(Messages.translate("release.dialog.print.withAttachments.1"));

			Label lbl2 = new Label(mainPanel, SWT.WRAP);
			lbl2.setText(Messages.translate("release.dialog.print.withAttachments.2"));

			Composite btnPanel = new Composite(mainPanel, SWT.NONE);
			// Four columns place label, TLV button, label and print button on one row.
			btnPanel.setLayout(new GridLayout(4, false));

			Label printAttachLbl1 = new Label(btnPanel, SWT.NONE);
			printAttachLbl1.setText(Messages.translate("release.dialog.print.withAttachments.choice.1"));

			Button tlvBtn = new Button(btnPanel, SWT.PUSH);
			tlvBtn.setText(Messages.translate("release.dialog.tlv.btn"));
			tlvBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					releaseMode = ReleaseMode.SOUMISSION;
					okPressed();
				}
			});
			tlvBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

			Label printAttachLbl2 = new Label(btnPanel, SWT.NONE);
			printAttachLbl2.setText(Messages.translate("release.dialog.print.withAttachments.choice.2"));

			Button printBtn = new Button(btnPanel, SWT.PUSH);
			printBtn.setText(Messages.translate("release.dialog.print.btn"));
			printBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					releaseMode = ReleaseMode.PRINT;
					okPressed();
				}
			});

			// Measured after all four cells exist, so the two explanation labels wrap at the width
			// of the button row.
			RowDataFactory lblGdFty = RowDataFactory.swtDefaults().hint(btnPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT);
			lblGdFty.applyTo(lbl1);
			lblGdFty.applyTo(lbl2);

			return mainPanel;
		}

		/**
		 * With no button bar, the dialog ends only through the two choice buttons or by closing
		 * the window.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// No buttons necessary
		}

		@Override
		protected Image getImage() {
			return Display.getCurrent().getSystemImage(SWT.ICON_WARNING);
		}
	}
}
