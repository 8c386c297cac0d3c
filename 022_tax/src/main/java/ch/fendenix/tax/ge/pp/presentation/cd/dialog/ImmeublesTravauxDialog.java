/*
 * A resizable dialog that lists the keys of a map of TravauxImmeublesDTO entries in a
 * single-selection SWT List, narrows that list as the user types in a search box, and hands back
 * the DTO for the chosen key. The constructor only stores the map, and createDialogArea builds the
 * widgets and fills the list. Each edit of the search text clears the list and refills it from
 * ImmeublesTravauxSearchHelper.filteredTravaux. Pressing OK, or double-clicking in the list area,
 * runs okPressed, which maps the selected string back to its DTO; callers read it through
 * getSelectedItemDTO once the dialog has closed.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pp.transfer.dto.TravauxImmeublesDTO;
import ch.fendenix.tax.ge.pp.utils.ImmeublesTravauxSearchHelper;

import java.util.Map;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ImmeublesTravauxDialog extends TitleAreaDialog {

	/**
	 * Holds the displayed keys, and its selected string is used directly as the map key in
	 * okPressed.
	 */
	private List listOfTravauxDisplay;
	/**
	 * Read only: the list shows its keys in the map's iteration order, and the filter is applied
	 * to it on every search edit. It must be non-null by the time the dialog area is built.
	 */
	private Map<String, TravauxImmeublesDTO> travauxImmeublesDTO;
	/**
	 * Stays null until okPressed runs, and is set back to null there when nothing is selected.
	 */
	private TravauxImmeublesDTO selectedItem;
	ScrolledComposite scrolledComposite;

	public ImmeublesTravauxDialog(Shell parentShell, Map<String, TravauxImmeublesDTO> travauxImmeublesDTO) {
		super(parentShell);
		this.travauxImmeublesDTO = travauxImmeublesDTO;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("immeubles.travaux.dialog.title"));
	}

	@Nonnull
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.translate("immeubles.travaux.dialog.info.title"));
		setMessage(Messages.translate("immeubles.travaux.dialog.info.message"));
		return createContent(parent);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
	private static void createField(Composite parent, String labelText) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	}

	private Composite createForm() {
		// Create a Composite to hold the form
		Composite result = new Composite(scrolledComposite, SWT.NONE);
		result.setLayout(new GridLayout(2, false));

		createField(result, "Title");
		createField(result, "Salutation");
		createField(result, "First name");
		createField(result, "Middle name");
		createField(result, "Last name");
		createField(result, "Maiden name");
		createField(result, "Street");
		createField(result, "Street supplement");
		createField(result, "PO Box");
		createField(result, "Zip code");
		createField(result, "City");
		createField(result, "State");
		createField(result, "Country");
		createField(result, "Private Phone");
		createField(result, "Mobile Phone");
		createField(result, "Email address");
		createField(result, "Web site");

		return result;
	}

	@Nonnull
	private Control createContent(Composite parent) {
		Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		mainArea.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());

		Composite searchPanel = new Composite(mainArea, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 20;
		layout.marginLeft = 20;
		layout.marginBottom = 20;
		layout.marginRight = 20;
		searchPanel.setLayout(layout);
		// A bare GridData does not grab space, so the search row keeps its natural size, which is
		// set mostly by the 300 px width hint on the text below.
		searchPanel.setLayoutData(new GridData());

		Label resolvedCatLabel = new Label(searchPanel, SWT.NONE);
		resolvedCatLabel.setText(Messages.translate("immeubles.travaux.dialog.filter.search"));
		resolvedCatLabel.setFont(GeResources.Font.DIALOG_TITLE.get());

		Text searchText = new Text(searchPanel, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 300;
		searchText.setLayoutData(gd);

		SashForm sash = new SashForm(mainArea, SWT.VERTICAL);
		sash.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_GRAY));
		sash.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		final Composite detailsTravauxPanel = new Composite(sash, SWT.NONE);
		detailsTravauxPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());

		detailsTravauxPanel.setLayoutData(GridDataFactory.fillDefaults().create());
		Label searchLabel = new Label(detailsTravauxPanel, SWT.NONE);
		searchLabel.setText(Messages.translate("label.Immeubles.FraisTravauxEffectifs.TravauxChooserButton"));
		searchLabel.setFont(GeResources.Font.DIALOG_TITLE.get());
		// Create a ScrolledComposite to hold the list
		ScrolledComposite scrollPanel = new ScrolledComposite(detailsTravauxPanel, SWT.BORDER | SWT.V_SCROLL);
		scrollPanel.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true)
				.indent(0, 5).create());
		scrollPanel.addListener (SWT.Activate, e -> scrollPanel.setFocus());
		// Create a Composite to hold the list
		Composite travauxDetailListPanel = new Composite(scrollPanel, SWT.NONE);
		scrollPanel.setContent(travauxDetailListPanel);
		travauxDetailListPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).spacing(0,0).equalWidth(false).margins(0,0).create());
		travauxDetailListPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());

		listOfTravauxDisplay = new List(travauxDetailListPanel, SWT.SINGLE | SWT.V_SCROLL);
		// With both expand flags on, the content is stretched to the viewport, and a scrollbar
		// appears only when the viewport is smaller than the minimum size.
		scrollPanel.setExpandVertical(true);
		scrollPanel.setExpandHorizontal(true);
		scrollPanel.setMinSize(-1,200);
		// Recomputes the minimum size for the current client width on each resize, so the
		// content's required height matches the width it will actually get, rather than staying at
		// the initial 200 px height.
		scrollPanel.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle r = scrollPanel.getClientArea();
				scrollPanel.setMinSize(travauxDetailListPanel.computeSize(r.width, SWT.DEFAULT));
			}
		});

		// a double click confirms the selection
		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				// Closes the dialog with whatever is selected at that moment, so a double click
				// where the selection is empty returns a null DTO.
				okPressed();
			}
		};

		// Runs after the list exists, so the recursion reaches scrollPanel, travauxDetailListPanel
		// and the list; controls created later would not get the listener.
		addMouseListener(scrollPanel, mouseListener);

		//fill up results from map
		travauxImmeublesDTO.forEach((key, value) -> listOfTravauxDisplay.add(String.valueOf(key)));

		// filter results by keyentry from searchbar
		ModifyListener listener = e -> {
			// Clearing first means the list shows only the latest filter result; any earlier
			// selection is lost with the old items.
			listOfTravauxDisplay.removeAll();
			ImmeublesTravauxSearchHelper.filteredTravaux(searchText.getText(), travauxImmeublesDTO)
					.forEach((key, value) -> listOfTravauxDisplay.add(String.valueOf(key)));
		};

		searchText.addModifyListener(listener);

		return mainArea;
	}

	/**
	 * Walks the control tree depth-first and adds the same listener instance to each control and
	 * to every descendant of a Composite.
	 */
	private void addMouseListener(Control ctrl, MouseListener me) {
		ctrl.addMouseListener(me);
		if(ctrl instanceof Composite) {
			for (Control aCtrl: ((Composite)ctrl).getChildren()) {
				addMouseListener(aCtrl, me);
			}
		}
	}

	@Override
	protected void okPressed() {
		String[] selection = listOfTravauxDisplay.getSelection();
		// The list is SWT.SINGLE, so at most one string is selected; for example, selection ["A"]
		// gives travauxImmeublesDTO.get("A"), and an empty selection gives null.
		selectedItem = selection.length > 0 ? travauxImmeublesDTO.get(selection[0]) : null;
		// The result is stored before super.okPressed closes the dialog, so it can still be read
		// afterwards.
		super.okPressed();
	}


	/**
	 * Returns null if the dialog was cancelled or OK was pressed with no selection.
	 */
	public TravauxImmeublesDTO getSelectedItemDTO() {
		return selectedItem;
	}
}
