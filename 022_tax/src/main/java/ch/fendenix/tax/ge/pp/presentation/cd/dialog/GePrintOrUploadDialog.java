/*
 * Print dialog that adds an upload choice. The upper half has a print-all checkbox and an upload
 * checkbox, both enabled only in navigation states 1 and 2, plus Justificatifs print buttons. The
 * lower half lays out single-form checkboxes in two columns with a select-all box.
 * createDialogArea fills the inherited buttonsAlle and buttonsEinzeln lists. When OK is pressed
 * with the upload box ticked, okPressed runs GeUploadAction and sets skipPrint, so
 * buildPrintAction returns null. Otherwise buildPrintAction wraps the base print action with the
 * GE configuration and, when Barcode# is printed, a newly generated barcode and timestamp.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintAllAction;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.dialog.PrintDialog;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.cd.util.SystemIdentifier;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ge.pp.engine.expertdisplay.BarcodeProfile;
import ch.fendenix.tax.ge.pp.engine.expertdisplay.GePPBarcodeGenerator;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeUploadAction;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Druckdialog mit zusätzlicher Upload-Funktionalität.
 */
public final class GePrintOrUploadDialog extends PrintDialog {

	private static final Logger LOG = LoggerFactory.getLogger(GePrintOrUploadDialog.class);

	/**
	 * Minimum number of single-print checkboxes in the first column; later items go to the second column.
	 */
	private static final int SINGLE_PRINT_BTN_PER_COL = 9;

	/**
	 * Assigned at the end of createDialogArea. The enable and disable overrides dereference it, so
	 * they must not run before the dialog area exists.
	 */
	private Button singlePrintSelectAllBtn;

	/**
	 * Set by okPressed before super.okPressed, and read by buildPrintAction to suppress printing
	 * after an upload.
	 */
	private boolean skipPrint = false;

	/**
	 * Standard Konstruktor.
	 */
	public GePrintOrUploadDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Konfiguriert den Dialog.
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.shell.print.dialog"));
	}

	/**
	 * Adds two grid cells: the icon label and the header text beside it.
	 */
	private void addIcon(final Composite parent, final String icon, final String msgKey) {
		final Label printIconLbl = new Label(parent, SWT.NONE);
		printIconLbl.setImage(GuiUtil.getImageRegistry().get(icon));
		final Label printLbl = new Label(parent, SWT.NONE);
		printLbl.setText(Messages.translate(msgKey));
		printLbl.setFont(GuiUtil.getFontRegistry().get("font.header.form"));
	}

	/**
	 * The action is stored as widget data so that okPressed can find the upload checkbox with an
	 * instanceof test. The 250 px width hint makes long text wrap.
	 */
	private Button createReleaseButton(final Composite parent, final String btnMsgKey, final Object action, final boolean releaseAllowed) {
		final Button btn = new Button(parent, SWT.WRAP | SWT.CHECK);
		btn.setText(Messages.translate(btnMsgKey));
		btn.setEnabled(releaseAllowed);
		btn.addSelectionListener(new PrintAllSelectionListener(this));
		btn.setLayoutData(GridDataFactory.swtDefaults().hint(250, -1).create());
		btn.setData(action);
		return btn;
	}

	/**
	 * Invisible label that fills exactly one grid cell, keeping the columns aligned.
	 */
	private void addEmptyCell(final Composite parent) {
		assert parent != null;
		final Label emptyLbl = new Label(parent, SWT.NONE);
		emptyLbl.setVisible(false);
	}

	/**
	 * In the four-column upper grid, each loop adds two cells per message. With two messages, the
	 * first loop fills one row (empty, label, empty, label) and the second fills the next row
	 * (empty, button, empty, button). xHints gives each label the width of the control above it.
	 */
	private void addJustificatifsCtrls(final Composite parent, final int[] xHints, final String[] msgs) {
		assert parent != null && msgs != null && xHints != null && xHints.length == msgs.length;

		for (int i = 0; i < msgs.length; i++) {
			String msg = msgs[i];
			addEmptyCell(parent);
			final Label justificatifsLbl = new Label(parent, SWT.WRAP);
			justificatifsLbl.setLayoutData(GridDataFactory.swtDefaults().hint(xHints[i], -1).create());
			justificatifsLbl.setText(Messages.translate(msg));
		}
		// The message text is not used; every button prints the same "Justificatifs#" form.
		for (final String ignored : msgs) {
			addEmptyCell(parent);
			final Button btn = new Button(parent, SWT.PUSH);
			btn.setText(Messages.translate("label.print.upload.button.justificatifs"));
			btn.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent evt) {
					final PrintRequest printRequest = PrintUtilCD.newPrintRequest()
						.withExpertKeys(
							"Justificatifs#")
						.withConfiguration(GeConstants.newPrintConfiguration());

					PrintUtilCD.printForms(printRequest);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent evt) {
					widgetSelected(evt);
				}
			});
		}
	}

	@Override
	protected void enableButtonsEinzeln() {
		super.enableButtonsEinzeln();
		// Select-all is enabled together with the single-print boxes; disabling them below also
		// clears its check.
		singlePrintSelectAllBtn.setEnabled(true);
	}

	@Override
	protected void disableButtonsEinzeln() {
		super.disableButtonsEinzeln();
		singlePrintSelectAllBtn.setSelection(false);
		singlePrintSelectAllBtn.setEnabled(false);
	}

	/**
	 * Bildet die Elemente des Dialoges.
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitle(Messages.translate("title.print.dialog"));
		setMessage(Messages.translate("label.print.message"));

		// Starts the inherited list empty so that it holds only the two checkboxes added below.
		buttonsAlle.clear();

		final TaxmeController ctrl = TaxmeController.getInstance();

		final int stateStek = ctrl.getWizardDisplayInfoDTO().getNavigationDTO().getState();

		// Freigabe nur in den Zuständen 1 und 2
		final boolean releaseAllowed = stateStek == 1 || stateStek == 2;

		final Composite panel = new Composite(parent, SWT.NONE);
		// Two outer columns: the upper panel spans both, the single-print panel takes the first,
		// and the warning, if shown, takes the second.
		final GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 30;
		layout.marginHeight = 30;
		layout.marginRight = 50;
		panel.setLayout(layout);

		/*
		 * Obere Hälfte
		 */
		Composite upperPanel = new Composite(panel, SWT.NONE);
		upperPanel.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		// Row 1 holds two icon and text pairs, row 2 holds empty, print-all, empty and the upload
		// panel, and the Justificatifs rows follow.
		final GridLayout iconLayout = new GridLayout(4, false);
		upperPanel.setLayout(iconLayout);
		addIcon(upperPanel, "icon.print", "label.print.alleformulare");
		addIcon(upperPanel, "icon.upload", "label.print.upload");
		addEmptyCell(upperPanel);

		final Button printAllButton = createReleaseButton(upperPanel, "label.print.button.alleformulare", new PrintAllAction(), releaseAllowed);
		buttonsAlle.add(printAllButton);
		addEmptyCell(upperPanel);
		final Composite releaseTLVPanel = new Composite(upperPanel, SWT.NONE);
		releaseTLVPanel.setLayout(new GridLayout(1, false));
		// The upload checkbox and the FAQ link share a one-column panel, so they stack inside a
		// single grid cell.
		final Button uploadBtn = createReleaseButton(releaseTLVPanel, "label.print.upload.button.prepare", new GeUploadAction(), releaseAllowed);
		buttonsAlle.add(uploadBtn);

		final Link uploadFAQLink = new Link(releaseTLVPanel, SWT.NONE);
		uploadFAQLink.setText(Messages.translate("label.upload.faqlink"));
		uploadFAQLink.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// For a Link, event.text is the target of the clicked anchor, and it is passed to
				// the help action.
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		addJustificatifsCtrls(upperPanel,
			new int[]{ printAllButton.computeSize(-1, -1).x, releaseTLVPanel.computeSize(-1, -1).x
			},
			new String[]{
				"label.print.upload.printJustificatifs",
				"label.print.upload.uploadJustificatifs"
			});

		/*
		 * Untere Hälfte
		 */

		final Composite singlePrintPanel = new Composite(panel, SWT.NONE);
		final GridLayout singlePrintPanelLayout = new GridLayout(2, false);
		singlePrintPanelLayout.horizontalSpacing = 50;
		singlePrintPanel.setLayout(singlePrintPanelLayout);

		final Label singlePrintLbl = new Label(singlePrintPanel, SWT.NONE);
		singlePrintLbl.setFont(GuiUtil.getFontRegistry().getItalic("font.header.section"));
		singlePrintLbl.setText(Messages.translate("label.print.einzelformulare"));
		// gdf is changed by each align call, so every later create keeps span(2, 1): the title is
		// centred, select-all sits left, and the separator fills, each across both columns.
		GridDataFactory gdf = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).span(2, 1);
		singlePrintLbl.setLayoutData(gdf.create());
		final Button singlePrintSelectAllBtn = new Button(singlePrintPanel, SWT.CHECK);
		singlePrintSelectAllBtn.setLayoutData(gdf.align(SWT.LEFT, SWT.FILL).create());
		singlePrintSelectAllBtn.setText(Messages.translate("label.print.einzelformulare.all"));
		final Label singlePrintSepLbl = new Label(singlePrintPanel, SWT.HORIZONTAL | SWT.SEPARATOR);
		singlePrintSepLbl.setLayoutData(gdf.align(SWT.FILL, SWT.FILL).create());

		final List<ExpertDisplayInfoDTO.NavigationDTO> navItems = ctrl.getTmoCdSession().getExpertNavigationItems();
		final List<ExpertDisplayInfoDTO.NavigationDTO> filteredNavItems = new ArrayList<>(navItems.size());
		for (ExpertDisplayInfoDTO.NavigationDTO navigationDTO: navItems) {
			// Keeps only items flagged for single printing whose print state is not 12.
			if (navigationDTO.getPrintState() != 12 && navigationDTO.isPrintEinzeldruck()) {
				filteredNavItems.add(navigationDTO);
			}
		}
		buttonsEinzeln.clear();

		boolean firstCol = true;
		int total = 0;
		boolean singlePrintBtnEnabled = false;
		// Grid cells are filled row by row across two columns, while items run down each column.
		// Even i is the left column, showing item i/2. Odd i is the right column, showing item i/2
		// + perCol (9, or half the items rounded up if that is more). For example, with 11 items,
		// row 0 shows items 0 and 9, and row 2 shows items 2 and
		// 11, which does not exist, so an empty cell is added. The loop ends once every item is
		// placed.
		final int perCol = Math.max(SINGLE_PRINT_BTN_PER_COL, (filteredNavItems.size() + 1) / 2);
		// The loop counts placed items, not cells. With 4 items, perCol is 9. Even i places items
		// 0 to 3, odd i looks for 9 to 12 and adds empty cells, and the loop stops at i = 6 once
		// total reaches 4.
		for (int i = 0; total < filteredNavItems.size(); i++) {
			final int effectiveIndex = firstCol ? (i / 2) : (i / 2 + perCol);

			// With perCol at least half the items rounded up, the left column's index i/2 stays in
			// range while items remain unplaced.
			assert !firstCol || effectiveIndex < filteredNavItems.size();
			assert buttonsEinzeln.size() <= filteredNavItems.size();

			if (effectiveIndex >= filteredNavItems.size()) {
				addEmptyCell(singlePrintPanel);
			} else {
				total++;
				final ExpertDisplayInfoDTO.NavigationDTO navigationDTO = filteredNavItems.get(effectiveIndex);
				final Button buttonEinzeln = new Button(singlePrintPanel, SWT.CHECK);
				buttonEinzeln.setData(navigationDTO);
				buttonEinzeln.setText(Messages.translate("nav.expert." + navigationDTO.getFormName()));
				buttonEinzeln.setFont(GuiUtil.getFontRegistry().getItalic("font.normal"));

				final int state = navigationDTO.getState();
				// Only items in state 1 or 2 can be ticked.
				final boolean enabled = state == 1 || state == 2;
				buttonEinzeln.setEnabled(enabled);
				// Select-all is enabled if at least one single-print box is enabled.
				singlePrintBtnEnabled = singlePrintBtnEnabled || enabled;

				// Keeps buttonsEinzeln in item order: left-column items go to their own index, and
				// right-column items are appended. This only works while the first column holds
				// exactly perCol items.
				buttonsEinzeln.add(firstCol ? effectiveIndex : buttonsEinzeln.size(), buttonEinzeln);

				buttonEinzeln.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent selectionEvent) {
						// Unticking any box clears select-all; ticking a box never sets it.
						if (!buttonEinzeln.getSelection()) {
							singlePrintSelectAllBtn.setSelection(false);
						}
					}
				});
			}

			firstCol = !firstCol; // Toggle after each iteration
		}
		singlePrintSelectAllBtn.setEnabled(singlePrintBtnEnabled);
		singlePrintSelectAllBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent selectionEvent) {
				// Only enabled boxes follow select-all, so disabled ones stay unticked.
				final boolean selected = singlePrintSelectAllBtn.getSelection();
				for (Button btn: buttonsEinzeln) {
					if (btn.isEnabled()) {
						btn.setSelection(selected);
					}
				}
			}
		});
		this.singlePrintSelectAllBtn = singlePrintSelectAllBtn;

		// Wenn Anzahl Buttons nicht korrekt, wurde ein Button nicht erstellt
		assert buttonsEinzeln.size() == filteredNavItems.size();

		/*
		 * Warnung
		 */
		if (!releaseAllowed) {
			// Shown only when release is not allowed; it takes the outer grid cell beside the
			// single-print panel.
			final Label warningLbl = new Label(panel, SWT.WRAP);
			final GridData gdData = new GridData(SWT.CENTER, SWT.BOTTOM, false, false);

			gdData.widthHint = 250;
			warningLbl.setLayoutData(gdData);
			warningLbl.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
			warningLbl.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			warningLbl.setText(Messages.translate("label.print.warnung.nicht.gruen"));
		}

		return panel;
	}

	@Override
	protected void okPressed() {
		// Reset on every OK, so an earlier upload does not suppress a later print.
		skipPrint = false;
		GeUploadAction action = null;
		for (Button button: buttonsAlle) {
			// The print-all box carries a PrintAllAction, so only the upload box can match here.
			if (button.getSelection() && button.getData() instanceof GeUploadAction) {
				action = (GeUploadAction) button.getData();
				break;
			}
		}
		// after an upload no printing takes place, so we must not do both!
		if (action != null) {
			// The upload runs to completion, including its own error dialogs, before the dialog
			// closes through super.okPressed.
			action.run();
			skipPrint = true;
		}
		super.okPressed();
	}

	@Override
	protected PrintableAction buildPrintAction() {
		if (!skipPrint) {
			final PrintableAction action = super.buildPrintAction();
			// A null base action means there is nothing to print, so null is passed on.
			if (action == null) return null;
			final FormRendererConfiguration configuration =
				GeConstants.initPrintConfiguration(action.getConfiguration());
			// contains relies on FormKey.equals to match the expert key "Barcode#".
			if (action.getFormKeys().contains(new FormKey("Barcode#", FormKey.Type.EXPERT))){
				// The same timestamp goes to the generator and to the configuration, so the
				// barcode and the printout carry the same time.
				long timestamp = System.currentTimeMillis();
				final DvbTaxSession session = TaxmeController.getInstance().getTmoCdSession();
				GePPBarcodeGenerator generator = new GePPBarcodeGenerator(
					BarcodeProfile.PRINT,
					timestamp,
					SystemIdentifier.getOSIdentifier(),
					SystemIdentifier.getJVMIdentifier());
				final Barcode2DDataDTO barcode = session.generateBarcode(generator);
				configuration.withTimestamp(timestamp)
					.withProperty("barcode", barcode);

				// Debug only: writes the unzipped barcode data to the working directory. The file
				// name is the taxpayer number followed by "interface.xml", for example
				// "123interface.xml" for number "123".
				if (TaxmeConfig.isDebugEnabled()) {
					String noContribuable = DataModelUtil.getRequiredValue(
						session.getDataModel(),
						String.class,
						"Stammdaten.Declaration.NoContribuable");
					try {
						FileUtils.writeByteArrayToFile(new File(noContribuable + "interface.xml"), ZipHelper.unzip(barcode.getData()));
					} catch (IOException e) {
						// A failed dump is only logged; printing goes on.
						LOG.error("Failed to dump barcode file.", e);
					}
				}
			}
			// Keeps the base action's form keys but supplies the GE configuration built above.
			return new PrintableAction() {
				@Override
				public List<FormKey> getFormKeys() {
					return action.getFormKeys();
				}

				@Override
				public FormRendererConfiguration getConfiguration() {
					return configuration;
				}
			};
		} else {
			// After an upload nothing is printed.
			return null;
		}
	}
}
