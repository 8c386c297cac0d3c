/*
 * Builds a dialog for editing a help tree. A tree of the main help root sits on the left, and on
 * the right are text fields for the selected item's name and topic, an embedded browser showing
 * the topic's HTML file, and buttons that move, add, delete and save items. Selecting a tree item
 * stores it, subscribes the dialog to its changes, and fills the fields and browser. Field edits
 * go back into the item when a field loses focus, and model notifications arrive through
 * refreshView, which updates the fields and browser and refreshes the tree. Every button is
 * dispatched through an Integer stored as its widget data.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.treestructure;

import ch.fendenix.tax.common.presentation.cd.help.event.IModelChangedListener;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeContentProvider;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeLabelProvider;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeViewer;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpModel;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;
import ch.fendenix.tax.common.presentation.cd.help.parser.HelpContentHandler;
import ch.fendenix.tax.common.presentation.cd.help.parser.HelpModelBuilder;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class TreeStructureGui extends Dialog implements SelectionListener, FocusListener, ISelectionChangedListener,
	IModelChangedListener
{
	/**
	 * Model written by saveClicked; it comes from HelpContentHandler or setModel, not from the
	 * root shown in the tree.
	 */
	private HelpModel helpModel;

	/**
	 * Item last chosen in the tree and the item the dialog is registered on as a listener; null
	 * until the first non-empty selection and never cleared afterwards.
	 */
	private HelpItem selectedHelpItem;

	private Browser browser;

	private TabFolder tabFolder;

	private Text linkDescription;

	private Text htmlDoc;

	/**
	 * Parent shell, reused as the parent of the new-item dialogs.
	 */
	private Shell shell;

	private Button newSubroot;

	private Button delete;

	private Button save;

	private Button newRoot;

	/**
	 * Supplies the main help root plus the help directory and language used to locate HTML files.
	 */
	private IToolCommunicationGui callback = null;

	/**
	 * Single tree viewer, created once for the only tab.
	 */
	private HelpTreeViewer viewer;

	public TreeStructureGui(Shell parentShell, IToolCommunicationGui callback)
	{
		super(parentShell);
		this.shell = parentShell;
		this.callback = callback;

		helpModel = HelpContentHandler.getHelpModel();
	}

	/**
	 * Here parent is the shell itself, because createContents passes its composite straight
	 * through, so the cast and the FormData on its children rely on that override and on
	 * getLayout.
	 */
	protected Control createDialogArea(Composite parent)
	{
		((Shell) parent).setText("TreeStructure GUI");
		parent.setSize(700, 400);

		// SASH
		Sash sash = new Sash(parent, SWT.VERTICAL);
		sash.addSelectionListener(this);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// Initial split at 30% of the width; moveSash replaces this with a pixel offset once the
		// sash is dragged.
		data.left = new FormAttachment(30, 0);
		sash.setLayoutData(data);

		/**
		 * create navigation
		 */
		Composite navigationPart = new Composite(parent, SWT.BORDER);
		data = new FormData();
		// Both panes start at 8% of the height, leaving an empty strip above them.
		data.top = new FormAttachment(8, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		// Attaching to the sash makes a sash move resize both panes.
		data.right = new FormAttachment(sash, 0);
		navigationPart.setLayoutData(data);

		tabFolder = new TabFolder(navigationPart, SWT.TOP);

		navigationPart.setLayout(new FillLayout());

		Composite toolsViewPart = new Composite(parent, SWT.BORDER);
		data = new FormData();
		data.top = new FormAttachment(8, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(sash, 0);
		data.right = new FormAttachment(100, 0);
		toolsViewPart.setLayoutData(data);

		FormLayout formLayout = new FormLayout();
		toolsViewPart.setLayout(formLayout);

		/**
		 * create mainTabItem
		 */
		/* Buttons */
		Composite itemDescription = new Composite(toolsViewPart, SWT.BORDER);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = true;

		itemDescription.setLayout(gridLayout);

		data = new FormData();

		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		itemDescription.setLayoutData(data);

		// button ids: 0 move up, 1 move down, 2 browse, 3 new root, 4 new subroot, 5 save, 6 delete
		Button moveUp = new Button(itemDescription, SWT.PUSH);
		moveUp.setText("Move up");
		// This id is read back in widgetSelected and must match its case there.
		moveUp.setData(new Integer(0));
		moveUp.addSelectionListener(this);

		GridData gridData = new GridData();

		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.BEGINNING;

		moveUp.setLayoutData(gridData);

		Button moveDown = new Button(itemDescription, SWT.PUSH);
		moveDown.setText("Move Down");
		moveDown.setData(new Integer(1));
		moveDown.addSelectionListener(this);
		gridData = new GridData();

		gridData.verticalAlignment = GridData.BEGINNING;
		// Spanning the three remaining columns of the four-column grid makes the following label
		// start a new row.
		gridData.horizontalSpan = 3;

		moveDown.setLayoutData(gridData);

		/* LinkDescription */
		Label labelLinkDescription;
		labelLinkDescription = new Label(itemDescription, SWT.NONE);
		labelLinkDescription.setText("Link Description :");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;

		labelLinkDescription.setLayoutData(gridData);

		linkDescription = new Text(itemDescription, SWT.BORDER);
		// The string key is how focusLost tells the two text fields apart.
		linkDescription.setData("linkDescription");
		linkDescription.addFocusListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.horizontalSpan = 3;
		linkDescription.setLayoutData(gridData);

		/* HTML */
		Label labelhtmlDoc;
		labelhtmlDoc = new Label(itemDescription, SWT.NONE);
		labelhtmlDoc.setText("HTML Document : ");
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;

		labelhtmlDoc.setLayoutData(gridData);

		htmlDoc = new Text(itemDescription, SWT.BORDER);
		htmlDoc.setData("htmlDoc");
		htmlDoc.addFocusListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		// One label, two text columns and the Browse button together fill the four columns.
		gridData.horizontalSpan = 2;

		htmlDoc.setLayoutData(gridData);
		htmlDoc.addFocusListener(this);

		Button browse = new Button(itemDescription, SWT.PUSH);
		browse.setText("Browse");

		browse.setData(new Integer(2));
		browse.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		browse.setLayoutData(gridData);

		/* New Root, tree operations */
		Composite validateChange = new Composite(toolsViewPart, SWT.BORDER);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = true;

		validateChange.setLayout(gridLayout);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		validateChange.setLayoutData(data);

		newRoot = new Button(validateChange, SWT.PUSH);
		newRoot.setText("New Root");
		newRoot.setData(new Integer(3));
		newRoot.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		newRoot.setLayoutData(gridData);

		newSubroot = new Button(validateChange, SWT.PUSH);
		newSubroot.setText("New Subroot");
		newSubroot.setData(new Integer(4));
		// Stays disabled until selectionChanged sees a non-empty selection; the same holds for
		// Delete.
		newSubroot.setEnabled(false);
		newSubroot.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		newSubroot.setLayoutData(gridData);

		save = new Button(validateChange, SWT.PUSH);
		save.setText("Save");
		save.setData(new Integer(5));
		save.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		save.setLayoutData(gridData);

		delete = new Button(validateChange, SWT.PUSH);
		delete.setText("Delete");
		delete.setData(new Integer(6));
		delete.setEnabled(false);
		delete.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		delete.setLayoutData(gridData);

		/** Browser for HTML Display */
		Composite viewPart = new Composite(toolsViewPart, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The browser pane is stretched between the field group above and the button row below.
		data.top = new FormAttachment(itemDescription, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(validateChange, 0, SWT.DEFAULT);
		viewPart.setLayoutData(data);

		viewPart.setLayout(new FillLayout());
		browser = new Browser(viewPart, SWT.NONE);

		// Only this root gets a tab, and the tab is named after it.
		HelpRoot root = callback.toolGetMainHelpModel();
		// add a tab item for the main root
		TabItem item = new TabItem(tabFolder, SWT.NONE);

		item.setText(root.getName());

		Composite composite = new Composite(tabFolder, SWT.BORDER);
		composite.setLayout(new FillLayout());
		item.setControl(composite);
		createViewer((Composite) item.getControl(), root);

		parent.layout();
		return parent;
	}

	/**
	 * Returning null removes the standard button bar, so the dialog is closed only through the
	 * shell.
	 */
	protected Control createButtonBar(Composite parent)
	{
		return null;
	}

	/**
	 * Handles both sash drags and button presses; a sash event fails the Button test and goes no
	 * further.
	 */
	public void widgetSelected(SelectionEvent e)
	{

		if (e.getSource() instanceof Sash)
		{
			moveSash(e);
		}
		
		/* got Button selection */

		if (e.getSource() instanceof Button)
		{
			Button selectedButton = (Button) e.getSource();

			// Assumes every Button listened to carries Integer data; ids 0 to 6 map to the
			// handlers below.
			switch (((Integer) selectedButton.getData()).intValue())
			{
				case 0:
				{
					moveUpClicked();
					break;
				}

				case 1:
				{
					moveDownClicked();
					break;
				}
				case 2:
				{
					handleBrowseButton();
					break;
				}
				case 3:
				{
					newRootClicked();
					break;
				}
				case 4:
				{
					newSubRootClicked();
					break;
				}
				case 5:
				{
					saveClicked();
					break;
				}
				case 6:
				{
					deleteClicked();
					break;
				}

			}
		}

	}

	/**
	 * e.x is the sash's new x position in its parent, so an offset from 0% pins it at that pixel;
	 * dragging to x = 250 gives FormAttachment(0, 250), and the relayout resizes both attached
	 * panes.
	 */
	private void moveSash(SelectionEvent e)
	{
		Sash sash = (Sash) e.getSource();

		((FormData) sash.getLayoutData()).left = new FormAttachment(0, e.x);

		sash.getParent().layout();
	}

	/**
	 * Opens an HTML file chooser in the help directory plus language. Only the chosen file's name,
	 * without its folder, becomes the topic, so the topic is always taken relative to that
	 * directory. Cancelling, or having no selected item, changes nothing.
	 */
	private void handleBrowseButton()
	{
		// handle the browse button press!
		FileDialog fileBrowser = new FileDialog(getShell(), SWT.OPEN);

		String[] fileExtension = new String[]
		{ "*.html;*.htm" };

		fileBrowser.setFilterExtensions(fileExtension);

		// Directory and language are joined with no separator, so any separator must already be
		// part of the directory string.
		String mainHelpDir = (new StringBuffer()).append(callback.toolGetCurrentMainHelpDirectory()).append(
			callback.toolGetCurrentLanguage()).toString();

		fileBrowser.setFilterPath(mainHelpDir);

		String fileToOpen = fileBrowser.open();

		if (fileToOpen != null && !fileToOpen.equals("") && selectedHelpItem != null)
		{
			selectedHelpItem.setTopic(fileBrowser.getFileName());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	private void createViewer(Composite itemComposite, HelpRoot root)
	{
		// MULTI allows several selected items, but every handler acts on the first one only.
		viewer = new HelpTreeViewer(itemComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		HelpTreeContentProvider contentProvider = new HelpTreeContentProvider();
		viewer.setContentProvider(contentProvider);
		HelpTreeLabelProvider labelProvider = new HelpTreeLabelProvider();
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(root);
		
		/* get selection from viewer */
		viewer.addSelectionChangedListener(this);

	}

	/**
	 * Enables Subroot and Delete according to whether anything is selected. A non-empty selection
	 * then becomes the current item and fills the fields and browser. Reselecting the same item
	 * removes and re-adds the listener, so it is never registered twice.
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		// activate Buttons
		newSubroot.setEnabled(!event.getSelection().isEmpty());
		delete.setEnabled(!event.getSelection().isEmpty());
		TreeViewer viewer = ((TreeViewer) event.getSource());
		if (viewer.getSelection() instanceof StructuredSelection)
		{
			StructuredSelection selection = ((StructuredSelection) viewer.getSelection());
			if (!selection.isEmpty())
			{
				// Assumes the content provider yields HelpItem elements.
				HelpItem itemSelected = (HelpItem) selection.getFirstElement();
				// The dialog listens only to the selected item. The previous one is unsubscribed
				// here, and close unsubscribes the last one.
				if (selectedHelpItem != null)
					selectedHelpItem.removeModelChangedListener(this);
				itemSelected.addModelChangedListener(this);

				selectedHelpItem = itemSelected;
				displayHTML(itemSelected);

				// fill Description

				linkDescription.setText(itemSelected.getName());
				// don't fill HTML description if HTMLDoc is null
				if (itemSelected.getTopic() != null)
				{
					htmlDoc.setText(itemSelected.getTopic());
				}
				else
				{
					htmlDoc.setText("");
				}

			}
		}

	}

	/**
	 * Builds a file URL of directory, language, a slash and the topic, and shows it only if it
	 * names an existing file. A missing file or a directory blanks the browser. A null topic is
	 * appended as the text "null". A malformed URL is only printed and leaves the browser
	 * unchanged.
	 */
	private void displayHTML(HelpItem item)
	{
		String mainHelpDir = (new StringBuffer()).append(callback.toolGetCurrentMainHelpDirectory()).append(
			callback.toolGetCurrentLanguage()).toString();
		URL url = null;

		try
		{
			url = new URL((new StringBuffer()).append("file:").append(mainHelpDir).append("/").append(item.getTopic())
				.toString());

			File file = new File(url.getFile());

			if (url == null || !file.exists() || file.isDirectory())
			{
				browser.setText("");

			}
			else
			{
				browser.setUrl(url.toExternalForm());
			}
		}

		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Changes only what saveClicked writes; the tree keeps showing the callback's root.
	 */
	public void setModel(HelpModel model)
	{
		this.helpModel = model;
	}

	/**
	 * Gives the shell a FormLayout, which the FormData set in createDialogArea requires.
	 */
	protected Layout getLayout()
	{
		return new FormLayout();
	}

	/**
	 * Unlike the default, passes the shell directly to createDialogArea instead of a nested
	 * GridLayout composite. Dialog units are initialised first because later size conversions
	 * depend on them.
	 */
	protected Control createContents(Composite composite)
	{
		// initialize dialog units

		applyDialogFont(composite);

		initializeDialogUnits(composite);

		// create the dialog area and button bar
		dialogArea = createDialogArea(composite);
		buttonBar = createButtonBar(composite);

		return composite;

	}

	/**
	 * Callback for item changes. Fields are filled from the notifying item, but the browser
	 * redisplays selectedHelpItem. A null topic leaves the previous htmlDoc text in place. A null
	 * property throws a NullPointerException at the equals checks.
	 */
	public void refreshView(HelpItem item, String property)
	{
		linkDescription.setText(item.getName());
		if (item.getTopic() != null)
		{
			htmlDoc.setText(item.getTopic());
		}

		displayHTML(selectedHelpItem);
		/*
		 * The tree viewer is only refreshed if the changed property affects
		 * the labels or the structure of the tree.
		 */
		if (property.equals("name") || property.equals("move")
			|| property.equals("add")
			|| property.equals("delete"))
		{
			viewer.refresh();
		}

	}

	/**
	 * Root-level changes, received while newRootClicked is subscribed, always refresh the whole
	 * tree.
	 */
	public void refreshView(HelpRoot root, String property)
	{
		viewer.refresh();
	}

	public void focusGained(FocusEvent e)
	{
		// Just do Nothing
	}

	/**
	 * Commits a field's text to the selected item when focus leaves the field, so an edit made
	 * before anything is selected is discarded. Text widgets with other data keys are ignored.
	 */
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() instanceof Text)
		{
			Text focusedText = (Text) e.getSource();
			if (((String) focusedText.getData()).equals("linkDescription"))
			{
				if (selectedHelpItem != null)
					selectedHelpItem.setName(focusedText.getText());
			}
			else if (((String) focusedText.getData()).equals("htmlDoc"))
			{
				if (selectedHelpItem != null)
					selectedHelpItem.setTopic(focusedText.getText());
			}

		}
	}
	

	/**
	 * Removes the listener from the last selected item before closing.
	 */
	public boolean close()
	{
		if (selectedHelpItem != null)
			selectedHelpItem.removeModelChangedListener(this);
		return super.close();
	}

	/**
	 * Moves the first selected item; the tree is refreshed only if the item's change notification
	 * reaches refreshView with "move".
	 */
	private void moveUpClicked()
	{
		System.out.println("moveUpClicked");
		StructuredSelection selection = ((StructuredSelection) viewer.getSelection());
		if (!selection.isEmpty())
		{
			HelpItem selectedTopic = (HelpItem) selection.getFirstElement();

			selectedTopic.moveUp();

		}

	}

	private void moveDownClicked()
	{
		System.out.println("moveDownClicked");
		StructuredSelection selection = ((StructuredSelection) viewer.getSelection());
		if (!selection.isEmpty())
		{
			HelpItem selectedTopic = (HelpItem) selection.getFirstElement();

			selectedTopic.moveDown();

		}

	}

	/**
	 * Listens to the main root only while the modal dialog is open. Because setBlockOnOpen(true)
	 * makes open() return after that dialog closes, the listener is removed only afterwards. Null
	 * is passed where newSubRootClicked passes the selected item.
	 */
	private void newRootClicked()
	{
		System.out.println("newRootClicked");
		callback.toolGetMainHelpModel().addModelChangedListener(this);
		TreeStructureNewGui helpTreeStructure = new TreeStructureNewGui(shell, callback, null);
		helpTreeStructure.setBlockOnOpen(true);
		helpTreeStructure.create();
		helpTreeStructure.open();
		callback.toolGetMainHelpModel().removeModelChangedListener(this);

	}

	/**
	 * Subscribes to nothing extra, so changes reach this dialog only through its listener on
	 * selectedHelpItem.
	 */
	private void newSubRootClicked()
	{
		System.out.println("newSubRootClicked");
		
		TreeStructureNewGui helpTreeStructure = new TreeStructureNewGui(shell, callback, selectedHelpItem);
		helpTreeStructure.setBlockOnOpen(true);
		helpTreeStructure.create();
		helpTreeStructure.open();

	}

	private void saveClicked()
	{
		System.out.println("saveClicked");
		// Hands helpModel to the builder singleton, not the root shown in the tree.
		HelpModelBuilder.singleton().createRootElement(helpModel);
	}

	/**
	 * Deletes only the first selected item; the tree is refreshed once refreshView is called with
	 * "delete".
	 */
	private void deleteClicked()
	{
		StructuredSelection selection = ((StructuredSelection) viewer.getSelection());
		if (!selection.isEmpty())
		{
			HelpItem selectedTopic = (HelpItem) selection.getFirstElement();
			selectedTopic.delete();

		}
	}
}
