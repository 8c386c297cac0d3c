/*
 * Builds a dialog where the user ticks which expert forms to print, then turns the ticks into a
 * PrintableAction when OK is pressed. createDialogArea lays out one checkbox per non-extra
 * navigation item in a two-column grid and keeps them in singleFormBtns in navigation order; a
 * master checkbox toggles all enabled ones. okPressed first shows a bold informational notice,
 * then expands each ticked item into the form keys of its leaf sub-items through getChecked and
 * addSubItems. Callers read the result from getPrintAction after the dialog closes.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.NavigationDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class GePrintDialog extends TitleAreaDialog {

	/**
	 * Rows in the left column; the right column starts at navigation index 9.
	 */
	private static final int SINGLE_PRINT_BTN_PER_COL = 9;

	/**
	 * Checkboxes in navigation order, assigned only at the end of createDialogArea and read by
	 * getChecked when OK is pressed.
	 */
	private List<Button> singleFormBtns;

	private PrintableAction printAction;

	public GePrintDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.shell.print.dialog"));
	}

	private void addEmptyCell(Composite parent) {
		assert parent != null;

		Label emptyLbl = new Label(parent, SWT.NONE);
		// An invisible label still occupies one grid cell, which is how gaps are made in the
		// two-column layout.
		emptyLbl.setVisible(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Dialog Title
		setTitle(Messages.translate("title.print.dialog"));
		setMessage(Messages.translate("label.print.message"));

		final TaxmeController ctrl = TaxmeController.getInstance();
		final Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new GridLayout(1, true));
		mainPanel.setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());

		// GridDataFactory calls change the factory itself and return it, so the align and grab
		// settings made for the master checkbox carry over to the separator's layout data.
		final GridDataFactory gdf = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).span(2, 1);

		// Section: complete print

		// Checkbox print all
		final Button printAllBtn = new Button(mainPanel, SWT.CHECK);
		printAllBtn.setLayoutData(gdf.align(SWT.LEFT, SWT.FILL).grab(true, false).create());
		printAllBtn.setText(Messages.translate("label.print.einzelformulare.all"));

		// Gridline
		final Label singlePrintSepLbl = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		singlePrintSepLbl.setLayoutData(gdf.align(SWT.FILL, SWT.FILL).create());

		List<NavigationDTO> navItems = ctrl.getTmoCdSession().getExpertNavigationItems();
		List<NavigationDTO> filteredNavItems = new ArrayList<>(navItems.size());
		// skip extra forms
		filteredNavItems.addAll(navItems.stream()
			.filter(navigationDTO -> !navigationDTO.isExtraForm())
			.collect(Collectors.toList()));
 		List<Button> singleFormBtns = new ArrayList<>();
		GridDataFactory singleFormBtnLDFty = GridDataFactory.swtDefaults().hint(SWT.DEFAULT, SWT.DEFAULT);

		final Composite singlePrintPanel = new Composite(mainPanel, SWT.NONE);
		singlePrintPanel.setLayout(GridLayoutFactory.swtDefaults()
			.numColumns(2)
			.equalWidth(false)
			.spacing(10, 5).create());
		singlePrintPanel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).create());

		boolean firstCol = true;
		int total = 0;
		boolean singlePrintBtnEnabled = false;
		// Cells fill row by row: even i is a left cell showing item i/2, odd i a right cell
		// showing item i/2 + 9. With 11 items, left holds 0 to 8 and right holds 9 and 10 in rows
		// 0 and 1. Right rows 2 to 7 get empty cells, and the loop stops after i=16 once total
		// reaches 11.
		for (int i = 0; total < filteredNavItems.size(); i++) {
			int effectiveIndex = firstCol ? i / 2 : i / 2 + SINGLE_PRINT_BTN_PER_COL;
			// Left cells never run out before the end: the left column holds up to nine items and
			// the loop stops when all are placed.
			assert !firstCol || effectiveIndex < filteredNavItems.size();
			assert singleFormBtns.size() <= filteredNavItems.size();
			// A missing entry (right column, or left column past row 8) still takes up a grid cell,
			// which keeps later buttons in the correct column.
			if (effectiveIndex >= filteredNavItems.size()
				|| firstCol && effectiveIndex >= SINGLE_PRINT_BTN_PER_COL) {
				// In this case, the last column must have missing entry where other column has entry
				addEmptyCell(singlePrintPanel);
			} else {
				total++;
				NavigationDTO navigationDTO = filteredNavItems.get(effectiveIndex);

				final Button singleFormBtn = new Button(singlePrintPanel, SWT.CHECK | SWT.WRAP);
				singleFormBtn.setData(navigationDTO);
				singleFormBtn.setText(Messages.translate("nav.expert." + navigationDTO.getFormName()));
				int state = navigationDTO.getState();
				// only forms in STATE_OK or STATE_WARNING are printable
				boolean enabled = state == ModelItemDTO.STATE_OK || state == ModelItemDTO.STATE_WARNING;
				singleFormBtn.setEnabled(enabled);
				// The master checkbox ends up enabled only if at least one form is printable.
				singlePrintBtnEnabled |= enabled;

				// Left-column buttons are inserted at their item index and right-column ones
				// appended, which keeps the list in navigation order: for 11 items it grows [0],
				// [0,9], [0,1,9], [0,1,9,10], [0,1,2,9,10] and so on.
				singleFormBtns.add(firstCol ? effectiveIndex : singleFormBtns.size(), singleFormBtn);
				singleFormBtn.setLayoutData(singleFormBtnLDFty.create());
				singleFormBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent selectionEvent) {
						// Unticking any single form clears the master checkbox; ticking one does
						// not set it again.
						if (!singleFormBtn.getSelection()) {
							printAllBtn.setSelection(false);
						}
					}
				});
			}
			firstCol = !firstCol;
		}

		printAllBtn.setEnabled(singlePrintBtnEnabled);
		printAllBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				final boolean selected = printAllBtn.getSelection();
				// Only enabled checkboxes follow the master, so forms that are not printable never
				// get selected.
				singleFormBtns.stream().filter(Control::isEnabled).forEach(btn -> btn.setSelection(selected));
			}
		});

		assert singleFormBtns.size() == filteredNavItems.size();
		this.singleFormBtns = singleFormBtns;

		return parent;
	}

	private List<FormKey> getChecked() {
		final List<FormKey> checked = new ArrayList<>();
		// Each ticked checkbox carries the NavigationDTO set as its widget data when the button
		// was built; the result is empty when nothing is ticked.
		singleFormBtns.stream().filter(Button::getSelection).forEach(
			singleFormBtn -> {
				NavigationDTO navigationDTO = (NavigationDTO) singleFormBtn.getData();
				addSubItems(navigationDTO, checked);
			});
		return checked;
	}

	/**
	 * Walks the tree depth-first; only leaves produce form keys, and a branch with print state STATE_DISABLED
	 * is skipped along with all of its children.
	 */
	private void addSubItems(NavigationDTO navigationDTO, List<FormKey> items) {
		// Only children's print state is checked, so the item passed in from getChecked is
		// expanded whatever its own print state; a non-null but empty sub-item list yields no
		// keys.
		if (navigationDTO.getSubItems() != null) {
			navigationDTO.getSubItems().stream()
				.filter(childDTO -> childDTO.getPrintState() != ModelItemDTO.STATE_DISABLED) // skip children with print state STATE_DISABLED
				.forEach(childDTO -> addSubItems(childDTO, items));
		} else {
			FormKey key = new FormKey(navigationDTO.getAccessKey(), Mode.EXPERT);
			items.add(key);
		}
	}

	public PrintableAction getPrintAction() {
		return printAction;
	}

	@Override
	protected void okPressed() {
		MessageDialog dlg = new MessageDialog(getShell(), Messages.translate("title.info"), null,
			Messages.translate("label.print.warnung.kopie"), MessageDialog.INFORMATION,
			new String[] { Messages.translate("label.button.ok") }, 0
		) {
			@Override
			protected Control createMessageArea(Composite composite) {
				Control ctrl = super.createMessageArea(composite);
				// messageLabel is created inside super.createMessageArea, so the bold font can
				// only be applied after that call.
				messageLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
				return ctrl;
			}
		};

		// open blocks until the notice is closed, so the ticked forms are collected only after the
		// user acknowledges it.
		dlg.open();
		final List<FormKey> checked = getChecked();
		// With nothing ticked no action is built and printAction keeps its previous value, which
		// is null on first use.
		if (!checked.isEmpty()) {
			printAction = new PrintableAction() {
				@Override
				public List<FormKey> getFormKeys() {
					return checked;
				}

				@Override
				public FormRendererConfiguration getConfiguration() {
					// Every print started from this dialog is rendered with the copy watermark.
					return new FormRendererConfiguration()
						.withCopyWatermark(true);
				}
			};
		}

		super.okPressed();
	}


}
