/*
 * Dialog for choosing forms to print. It lists the session's expert navigation items that allow
 * single printing and are not print-disabled, drops a leading departDeces page, and lays the rest
 * out as check boxes in two columns of up to ten rows, tied to a "print all" box. On OK it shows a
 * copy warning, then collects the form keys of the checked items, expanding groups, into a
 * PrintableAction with a copy watermark. Callers read that action through getPrintAction() after
 * the dialog closes.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class GePrintDialog extends TitleAreaDialog {

	/**
	 * Number of rows in the left column; items from this index onward go to the right column.
	 */
	private static final int SINGLE_PRINT_BTN_PER_COL = 10;
	/**
	 * Filled by createDialogArea in item order; getChecked reads it, so it is only usable after
	 * the dialog area has been built.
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

	/**
	 * The invisible label still takes up a grid cell, so the next control lands in the correct
	 * column.
	 */
	private void addEmptyCell(Composite parent) {
		assert parent != null;

		Label emptyLbl = new Label(parent, SWT.NONE);
		emptyLbl.setVisible(false);
	}

	@SuppressWarnings ("ValueOfIncrementOrDecrementUsed")
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.translate("title.print.dialog"));
		setMessage(Messages.translate("label.print.message"));

		TaxmeController ctrl = TaxmeController.getInstance();

		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new GridLayout(1, true));
		mainPanel.setLayoutData(GridDataFactory.swtDefaults()
			.align(SWT.FILL, SWT.FILL)
			.grab(true, false)
			.create());

		// Print-all button
		GridDataFactory gdf = GridDataFactory.swtDefaults()
			.align(SWT.CENTER, SWT.FILL)
			.span(2, 1);

		final Button printAllBtn = new Button(mainPanel, SWT.CHECK);
		printAllBtn.setLayoutData(gdf
			.align(SWT.LEFT, SWT.FILL)
			.grab(true, false)
			.create());
		printAllBtn.setText(Messages.translate("label.print.einzelformulare.all"));

		// Separator
		Label singlePrintSepLbl = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		singlePrintSepLbl.setLayoutData(gdf
			.align(SWT.FILL, SWT.FILL)
			.create());

		//to print
		List<ExpertDisplayInfoDTO.NavigationDTO> navItems = ctrl.getTmoCdSession().getExpertNavigationItems();
		// Keeps only forms not in print state STATE_DISABLED that allow single printing.
		List<ExpertDisplayInfoDTO.NavigationDTO>  filteredNavItems = new ArrayList<>(navItems.size());

		// Print state STATE_DISABLED: not printed
		filteredNavItems.addAll(navItems.stream()
			.filter(navigationDTO ->
				navigationDTO.getPrintState() != ModelItemDTO.STATE_DISABLED &&
					navigationDTO.isPrintEinzeldruck()
			).collect(Collectors.toList()));

		// Skip the "departDeces" page
		if (!filteredNavItems.isEmpty() && filteredNavItems.get(0).getFormName().contains("departDeces")){
			// Only the first remaining item is tested, so a departDeces form further down the list
			// is kept.
			filteredNavItems.remove(0);
		}
		// Built locally and stored in the field only after the whole grid exists; it shadows the
		// field until then.
		List<Button> singleFormBtns = new ArrayList<>();
		GridDataFactory singleFormBtnLDFty = GridDataFactory.swtDefaults().hint(SWT.DEFAULT, SWT.DEFAULT);
		Composite singlePrintPanel = new Composite(mainPanel, SWT.NONE);
		singlePrintPanel.setLayout(GridLayoutFactory.swtDefaults()
					.numColumns(2)
					.equalWidth(false)
					.spacing(10, 5)
					.create());
		singlePrintPanel.setLayoutData(GridDataFactory.swtDefaults()
			.align(SWT.CENTER, SWT.FILL)
			.create());

		// i counts grid cells, firstCol alternates left and right, and total counts the buttons
		// created; the loop ends once every filtered item has a button.
		boolean firstCol = true;
		int total = 0;
		boolean singlePrintBtnEnabled = false;
		int i = 0;
		while(total < filteredNavItems.size()) {
			// Cell i maps to row i/2; left column shows item i/2 up to row 9, right column item i/2+10.
			// Example with 13 items: i=4 gives left item 2 and i=5 gives right item 12.
			int effectiveIndex = firstCol ? i / 2 : i / 2 + SINGLE_PRINT_BTN_PER_COL;

			assert !firstCol || effectiveIndex < filteredNavItems.size();
			assert singleFormBtns.size() <= filteredNavItems.size();

			// Either column shorter than the other: pad with an invisible label to keep the grid
			// aligned.
			if (effectiveIndex >= filteredNavItems.size() ||
				firstCol && effectiveIndex >= SINGLE_PRINT_BTN_PER_COL) {
				addEmptyCell(singlePrintPanel);
			} else {
				total++;

				// Add button for this item
				ExpertDisplayInfoDTO.NavigationDTO navigationDTO = filteredNavItems.get(effectiveIndex);
				Button singleFormBtn = new Button(singlePrintPanel, SWT.CHECK | SWT.WRAP);
				singleFormBtn.setData(navigationDTO);
				singleFormBtn.setText(Messages.translate("nav.expert." + navigationDTO.getFormName()));
				// Which items are listed depends on the print state, but whether a box is
				// selectable depends on the separate form state.
				int state = navigationDTO.getState();
				// Only states STATE_OK and STATE_WARNING make the form selectable.
				boolean enabled = state == ModelItemDTO.STATE_OK ||
					state == ModelItemDTO.STATE_WARNING;
				singleFormBtn.setEnabled(enabled);
				// The print-all box is enabled only if at least one item box is enabled.
				singlePrintBtnEnabled |= enabled;

				// Left items are inserted at their own index, ahead of right items already
				// appended, which keeps the list in item order. With 13 items: [0], [0,10],
				// [0,1,10], [0,1,10,11], [0,1,2,10,11], and so on.
				singleFormBtns.add(firstCol ? effectiveIndex : singleFormBtns.size(), singleFormBtn);

				singleFormBtn.setLayoutData(singleFormBtnLDFty.create());

				// Uncheck 'All' checkbox if any (enabled) item gets unchecked
				singleFormBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent selectionEvent) {
						if (!singleFormBtn.getSelection()) {
							printAllBtn.setSelection(false);
						}
					}
				});
			}

			i++;
			firstCol = !firstCol;
		}

		printAllBtn.setEnabled(singlePrintBtnEnabled);

		// Only enabled boxes follow the print-all box; disabled ones keep their initial unchecked
		// state, so getChecked never collects them.
		printAllBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				boolean selected = printAllBtn.getSelection();
				singleFormBtns.stream()
					.filter(Control::isEnabled)
					.forEach(btn -> btn.setSelection(selected));
			}
		});

		assert singleFormBtns.size() == filteredNavItems.size();
		this.singleFormBtns = singleFormBtns;

		return parent;
	}

	/**
	 * Walks the boxes in item order and expands each checked one into form keys, so keys come out
	 * in display order.
	 */
	private List<FormKey> getChecked() {
		List<FormKey> checked = new ArrayList<>();

		// Prepare selected einzelformulare to be printed
		singleFormBtns.stream()
			.filter(Button::getSelection)
			.forEach(singleFormBtn -> {
				ExpertDisplayInfoDTO.NavigationDTO navigationDTO =
					(ExpertDisplayInfoDTO.NavigationDTO) singleFormBtn.getData();
				addSubItems(navigationDTO, checked);
			});

		return checked;
	}

	private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List<FormKey> items) {
		// Groups recurse into children not in state STATE_DISABLED; only leaves yield form keys.
		if (navigationDTO.getSubItems() != null) {
			navigationDTO.getSubItems()
				.stream()
				.filter(childDTO -> childDTO.getPrintState() != ModelItemDTO.STATE_DISABLED)
				.forEach(childDTO -> addSubItems(childDTO, items));
		} else {
			// Einzelformular
			FormKey key = new FormKey(navigationDTO.getAccessKey(), Mode.EXPERT);
			items.add(key);
		}
	}

	/**
	 * Stays null after Cancel, and after OK when nothing was checked.
	 */
	public PrintableAction getPrintAction() {
		return printAction;
	}

	@Override
	protected void okPressed() {
		// The warning appears on every OK, even when no form is checked, and must be dismissed
		// before the selection is read.
		MessageDialog dlg = new MessageDialog(getShell(), Messages.translate("title.info"), null,
			Messages.translate("label.print.warnung.kopie"), MessageDialog.INFORMATION,
			new String[] { Messages.translate("label.button.ok") }, 0) {

			@Override
			protected Control createMessageArea(Composite composite) {
				Control ctrl = super.createMessageArea(composite);
				// messageLabel is only created by super.createMessageArea, so the bold font can
				// only be set after that call.
				messageLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
				return ctrl;
			}
		};
		dlg.open();

		// The selection has to be read before super.okPressed(), which closes the dialog and
		// disposes the buttons.
		final List<FormKey> checked = getChecked();
		if (!checked.isEmpty()) {
			// The anonymous action holds the checked list, and each getConfiguration call returns
			// a fresh watermarked configuration.
			printAction = new PrintableAction() {
				public List<FormKey> getFormKeys() {
					return checked;
				}

				public FormRendererConfiguration getConfiguration() {
					return new FormRendererConfiguration().withCopyWatermark(true);
				}
			};
		}

		super.okPressed();
	}
}
