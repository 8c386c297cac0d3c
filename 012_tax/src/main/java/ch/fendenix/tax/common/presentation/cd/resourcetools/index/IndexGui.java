/*
 * Dialog for editing the main help index. On the left, a tab holds a tree of the HelpRoot that the
 * callback supplies; on the right are move buttons, a link description field, a browser that
 * previews the selected topic's HTML file, and New, Save and Delete buttons. Selecting a tree item
 * registers the dialog as a model-changed listener of that item, shows the item's file and fills
 * in its description. Leaving the description field renames the item, and refreshView calls from
 * the model update the preview and the tree. Save hands helpModel to HelpModelBuilder, and close
 * removes the item listener.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.index;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class IndexGui extends Dialog implements SelectionListener,FocusListener,ISelectionChangedListener,IModelChangedListener {

	/**
	 * The model that Save writes; it comes from HelpContentHandler at construction, setModel can
	 * replace it, and it is separate from the root shown in the tree.
	 */
	private HelpModel helpModel;
	/**
	 * The single item this dialog is registered on as a listener; selectionChanged swaps it and
	 * close unregisters it.
	 */
	private HelpItem selectedHelpItem;
	
	private Browser browser;
	private TabFolder tabFolder;
	private Text linkDescription;
	private Shell shell;
	private Button delete;
	private Button save;
	private Button newButton;
	
	/**
	 * Supplies the index root, the main help model, the help directory and the language.
	 */
	private IToolCommunicationGui callback = null;
	
	private HelpTreeViewer viewer;
	
	/**
	 * Constructor.
	 */
	public IndexGui(Shell parentShell, IToolCommunicationGui callback ) {
		super(parentShell);
		this.shell = parentShell;
		this.callback = callback;
		this.helpModel = HelpContentHandler.getHelpModel();
	}
	
	public IToolCommunicationGui getCallback () {
		return this.callback;
	}

	protected Control createDialogArea(Composite parent) {
				
		((Shell)parent).setText("Index GUI");
		// parent is the shell itself, because createContents passes its composite through; the
		// FormData below depend on the FormLayout returned by getLayout.
		parent.setSize(800,600);		
		
		// Sash representing borders between the two sides of the screen
		// Layout data with fixed size. Size changes will be with dragging
		// with the mouse
		Sash sash = new Sash(parent,SWT.VERTICAL);
		sash.addSelectionListener(this);
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.left = new FormAttachment(30,0);
		// The sash starts at 30% of the width, and both panes attach to it, so dragging it through
		// moveSash resizes them together.
		sash.setLayoutData(data);

		Composite navigationPart = new Composite(parent, SWT.BORDER);
		data = new FormData();
		// Both panes start 8% of the height below the top and reach the bottom.
		data.top = new FormAttachment(8,0);
		data.bottom = new FormAttachment(100,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(sash,0);
		navigationPart.setLayoutData(data);
		
		this.tabFolder = new TabFolder(navigationPart,SWT.TOP);
		// FillLayout makes the tab folder fill the whole navigation pane.
		navigationPart.setLayout(new FillLayout());
		
		// Second part of the screen
		// Creation of a FormLayout for it with 3 sub-parts
		Composite toolsViewPart = new Composite(parent,SWT.BORDER);
		data  = new FormData();
		data.top = new FormAttachment(8,0);
		data.bottom = new FormAttachment(100,0);
		data.left = new FormAttachment(sash,0);
		data.right = new FormAttachment(100,0);
		toolsViewPart.setLayoutData(data);
		
		FormLayout formLayout = new FormLayout();
		toolsViewPart.setLayout(formLayout);
		
		// First part contains the move buttons and the link description
		Composite itemDescription = new Composite(toolsViewPart,SWT.BORDER);
		GridLayout gridLayout = new GridLayout();	
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = true;
		// Four equal columns: Move up sits in the first, right aligned, and Move Down spans the
		// other three; the label and the description field split the next row the same way.
		itemDescription.setLayout(gridLayout);
    	data = new FormData();
    	data.left = new FormAttachment(0,0);
    	data.right = new FormAttachment(100,0);
    	itemDescription.setLayoutData(data);
    	
    	Button moveUp = new Button(itemDescription, SWT.PUSH);
    	moveUp.setText("Move up");
    	// Integer data tags select the handler in widgetSelected: 0 move up, 1 move down, 2 new, 3
    	// save, 4 delete.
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
		gridData.horizontalSpan = 3;
    	moveDown.setLayoutData(gridData);
    	
    	Label labelLinkDescription = new Label(itemDescription,SWT.NONE);
    	labelLinkDescription.setText("Link Description :");
    	gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
    	labelLinkDescription.setLayoutData(gridData);
    	
    	linkDescription = new Text(itemDescription,SWT.BORDER);
    	linkDescription.addFocusListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.horizontalSpan = 3;
    	linkDescription.setLayoutData(gridData);
    	
    	
    	//Third part contains the validation of changes
    	// Creation of a GridLayout with 4 columns
    	Composite validateChange = new Composite(toolsViewPart,SWT.BORDER);
	    gridLayout = new GridLayout();
	    gridLayout.numColumns = 4;
	    gridLayout.makeColumnsEqualWidth = true;
		validateChange.setLayout(gridLayout);
		data = new FormData();
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,0);
	    // Anchored to the bottom, so the preview between this row and the description block gets
	    // the remaining height.
	    data.bottom = new FormAttachment(100,0);
		validateChange.setLayoutData(data);
		
		// Positioning of the new, save and delete buttons
		this.newButton = new Button(validateChange,SWT.PUSH);
		this.newButton.setText("New");
		this.newButton.setData(new Integer(2));
		this.newButton.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		this.newButton.setLayoutData(gridData);
		
		this.save = new Button(validateChange,SWT.PUSH);
		this.save.setText("Save");
		this.save.setData(new Integer(3));
		this.save.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		this.save.setLayoutData(gridData);

		this.delete = new Button(validateChange,SWT.PUSH);
		this.delete.setText("Delete");
		this.delete.setData(new Integer(4));
		// Delete stays disabled until the first tree selection event enables it.
		this.delete.setEnabled(false);
		this.delete.addSelectionListener(this);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		this.delete.setLayoutData(gridData);
		
		// Positioning of the view part of the screen
		Composite viewPart = new Composite(toolsViewPart,SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.top = new FormAttachment(itemDescription);
		data.bottom = new FormAttachment(validateChange);
		// Stretched between the description block above and the button row below; the browser
		// fills it through FillLayout.
		viewPart.setLayoutData (data);
		viewPart.setLayout (new FillLayout());

		this.browser = new Browser(viewPart,SWT.NONE);
		
		// Only one tab is built, for the root returned by the callback, and the tab is titled with
		// the root's name.
		HelpRoot root = this.callback.toolGetMainHelpIndexModel();
		
		//TODO: Display of several TABS
		TabItem item = new TabItem(this.tabFolder,SWT.NONE);
		item.setText(root.getName());
		
		Composite composite = new Composite(this.tabFolder,SWT.BORDER);
		composite.setLayout(new FillLayout());
		
		item.setControl(composite);
		
		createViewer((Composite)item.getControl(), root);
		
		parent.layout();
		return parent;
		
	}
	
	protected Control createButtonBar(Composite parent) {
		// Returning null means there is no standard button bar; the dialog's own New, Save and
		// Delete buttons take its place.
		return null;
	}
	
	public void widgetSelected (SelectionEvent e) {
		// Sash drags and button presses share this listener; the source type picks the branch, and
		// an unknown button tag is ignored.
		if (e.getSource() instanceof Sash) {
			this.moveSash (e);
		}
		if (e.getSource() instanceof Button) {
			Button selectedButton = (Button)e.getSource();
			int data = ((Integer)selectedButton.getData()).intValue();
			switch(data){
				case 0:
				moveUpClicked();
				break;
				case 1:
				moveDownClicked();
				break;
				case 2:
				newClicked();
				break;
				case 3:
				saveClicked();
				break;
				case 4:
				deleteClicked();
				break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Pins the sash at the dragged x in pixels instead of its 30% start, then lays out the parent
	 * so both panes follow; a drag to x = 300 gives FormAttachment(0, 300), which is 0% of the
	 * width plus 300 pixels.
	 */
	private void moveSash (SelectionEvent e) {
		// The horizontal position of the Sash is modified
		Sash sash = (Sash)e.getSource();
		((FormData)sash.getLayoutData()).left = new FormAttachment (0, e.x );
		sash.getParent().layout();
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	
	private void createViewer(Composite itemComposite, HelpRoot root) {
		// Multi selection is allowed, but the handlers below act only on the first selected
		// element.
		viewer = new HelpTreeViewer(itemComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		HelpTreeContentProvider contentProvider = new HelpTreeContentProvider();
		viewer.setContentProvider(contentProvider);
		HelpTreeLabelProvider labelProvider = new HelpTreeLabelProvider();
		viewer.setLabelProvider(labelProvider);
		// The providers are set before setInput, as JFace requires, so the root can be expanded
		// into tree items.
		viewer.setInput(root);
		viewer.addSelectionChangedListener(this);
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		// New and Delete are enabled on every selection event, even one that leaves the selection
		// empty.
		this.newButton.setEnabled(true);
		this.delete.setEnabled(true);
		TreeViewer viewer = (TreeViewer)event.getSource();
		if (viewer.getSelection () instanceof StructuredSelection) {
			if (((StructuredSelection)viewer.getSelection()).isEmpty() == false ) {
				StructuredSelection selection = (StructuredSelection)viewer.getSelection();
				HelpItem itemSelected = (HelpItem)selection.getFirstElement();
				
				// The dialog listens to the currently selected item so renames and moves refresh
				// the view; close() removes the listener on the last selected item.
				if (this.selectedHelpItem!=null) {
					this.selectedHelpItem.removeModelChangedListener(this);
				}
				// Reselecting the same item removes the listener and then adds it again, so this
				// method never registers it twice.
				itemSelected.addModelChangedListener(this);
				this.selectedHelpItem = itemSelected;
				// Display of the documentation
				displayHTML(itemSelected);
				// Display of the description of the item
				linkDescription.setText(itemSelected.getName());

			}
		}
	}

	/**
	 * Builds the topic's path as help directory + language + "/" + topic, with nothing inserted
	 * between the directory and the language; C:/help/, de and a.html give file:C:/help/de/a.html.
	 * A missing file or a directory blanks the browser, and a malformed URL only prints a stack
	 * trace and leaves the old page shown.
	 */
	private void displayHTML(HelpItem item) {
		String mainHelpDir = 
			this.callback.toolGetCurrentMainHelpDirectory()+
			this.callback.toolGetCurrentLanguage();
		URL url;
		try {
			url = new URL("file:"+mainHelpDir+"/"+item.getTopic());
			File file = new File(url.getFile());
			if (url!=null && file.exists() && file.isDirectory()==false) {
				browser.setUrl(url.toExternalForm());
			}
			else {
				browser.setText("");
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Changes only what Save writes; the tree keeps showing the callback's root.
	 */
	public void setModel(HelpModel model) {
		this.helpModel = model;
	}

	protected Layout getLayout() {
		return new FormLayout();
	}
	
	/**
	 * Builds the dialog area directly on the shell rather than on a separate composite; the dialog
	 * font and dialog units are set first, and buttonBar ends up null.
	 */
	protected Control createContents(Composite composite) {
		applyDialogFont(composite);
		initializeDialogUnits(composite);
		dialogArea = createDialogArea(composite);
		buttonBar = createButtonBar(composite);
		return composite;
	}
	
	/**
	 * Model callback for a change to an item. The description takes the name of the item that sent
	 * the notice, but the preview reloads the selected item, and only name, move, add and delete
	 * changes refresh the tree; property must not be null.
	 */
	public void refreshView(HelpItem item, String property) {
		linkDescription.setText(item.getName());
		displayHTML(this.selectedHelpItem);
		// Refresh of the tree view
		if (property.equals("name") || property.equals("move") || property.equals("add") || property.equals("delete"))	this.viewer.refresh();
	}
	
	/**
	 * Any change reported for a root refreshes the whole tree.
	 */
	public void refreshView(HelpRoot root, String property) {
		this.viewer.refresh();
	}
	
	public void focusGained(FocusEvent e) {}
	
	/**
	 * Leaving the description field renames the selected item to the typed text; when nothing is
	 * selected, the text is dropped.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof Text) {
			if (this.selectedHelpItem!=null) {
				this.selectedHelpItem.setName(((Text)e.getSource()).getText());
			}
		}
	}

	/**
	 * Unregisters from the last selected item, so that item no longer calls back into the closed
	 * dialog.
	 */
	public boolean close() {
		if (this.selectedHelpItem!=null) {
		   this.selectedHelpItem.removeModelChangedListener(this);
		}
		return super.close();
	}

	private void moveUpClicked() {
		System.out.println("moveUpClicked");
		// Assumes the viewer reports a StructuredSelection. An empty selection does nothing;
		// otherwise the first element moves itself, and the tree is refreshed only through
		// refreshView, not here.
		StructuredSelection selection = (StructuredSelection)this.viewer.getSelection();
		if(!selection.isEmpty ()) {
			HelpItem selectedTopic = (HelpItem)selection.getFirstElement();
			selectedTopic.moveUp();
		}
	}
	
	private void moveDownClicked() {
		System.out.println("moveDownClicked");
		// Works like moveUpClicked, moving the item one place down.
		StructuredSelection selection = (StructuredSelection)this.viewer.getSelection();
		if(!selection.isEmpty ()) {
			HelpItem selectedTopic = (HelpItem)selection.getFirstElement();
			selectedTopic.moveDown();
		}
	}

	/**
	 * The dialog listens to the main help model only while IndexNewGui is open;
	 * setBlockOnOpen(true) makes open() return only after that dialog closes, so the listener is
	 * removed right afterwards.
	 */
	private void newClicked () {
		System.out.println("newRootClicked");
		// Adding of the observer for the main help model
		// Observer has to be removed afterwards.
		this.callback.toolGetMainHelpModel().addModelChangedListener(this);
		IndexNewGui indexNew = new IndexNewGui(this.shell, this);
		indexNew.setBlockOnOpen(true);
		indexNew.create();
		indexNew.open();
		this.callback.toolGetMainHelpModel().removeModelChangedListener(this);
	}
	
	private void saveClicked () {
		System.out.println("saveClicked");
		// Writes helpModel rather than the root shown in the tree, so setModel decides what is
		// saved.
		HelpModelBuilder.singleton().createRootElement(this.helpModel);
	}
	
	private void deleteClicked () {
		// With no selection nothing happens; otherwise the first selected item deletes itself,
		// without asking for confirmation.
		StructuredSelection selection = (StructuredSelection)viewer.getSelection();
		if(!selection.isEmpty ()) {
			HelpItem selectedTopic = (HelpItem)selection.getFirstElement();
			selectedTopic.delete();
		}
	}
		
}
