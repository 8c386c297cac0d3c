package ch.fendenix.tax.common.presentation.cd.resourcetools.index;

import ch.fendenix.tax.common.presentation.cd.help.event.IModelChangedListener;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;
import ch.fendenix.tax.common.presentation.cd.help.parser.HelpContentHandler;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * In this dialog you can add new topics in the help system.
 * </p>
 */
public class IndexNewGui extends Dialog implements SelectionListener,
		KeyListener, FocusListener, ISelectionChangedListener,
		IModelChangedListener
{
	private Browser browser;

	private Text searchTerm;

	private Text description;

	private Text indexTopic;

	private Button ok;

	private IndexGui indexGui;

	private IToolCommunicationGui callback = null;

	private IndexModel model = null;

	private List selectedHelpItems;

	private ListViewer viewer;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *            The parent shell of this dialog
	 * @param indexGui
	 *            The index gui, which called this dialog
	 */
	public IndexNewGui(Shell parentShell, IndexGui indexGui)
	{
		super(parentShell);
		callback = indexGui.getCallback();
		this.indexGui = indexGui;
	}
	
	/**
	 * Builds the dialog area and the button bar on the given composite.
	 */
	protected Control createContents(Composite composite)
	{

		// initialize page
		applyDialogFont(composite);
		// initialize the dialog units
		initializeDialogUnits(composite);
		// create the dialog area and button bar
		dialogArea = createDialogArea(composite);
		// The button bar is null because OK and Cancel are placed inside the index topic composite
		// instead.
		buttonBar = createButtonBar(composite);

		return composite;
	}


	/**
	 * Create the dialog area, which has the search composite, the found topics
	 * composite, the description composite and the index topic composite with
	 * the ok, cancel button.
	 * @param parent	The parent composite
	 * @return Composite	The dialog area where all content will be displayed
	 */
	protected Control createDialogArea(org.eclipse.swt.widgets.Composite parent)
	{

		Composite panel = new Composite(parent, SWT.NONE);
		
		// set the title of this gui
		getShell().setText("New topic");
		// set the size of the panel
		panel.setSize(800, 600);
		// set the layout of the panel
		FormLayout formLayout = new FormLayout();
		panel.setLayout(formLayout);
		
		/**
		 * Search composite
		 */
		Composite searchComposite = new Composite(panel, SWT.BORDER);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		searchComposite.setLayoutData(data);

		formLayout = new FormLayout();
		searchComposite.setLayout(formLayout);

		Label searchTermLabel = new Label(searchComposite, SWT.NONE);
		searchTermLabel.setText("Search term :");
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(20, 0);
		data.top = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -10);
		searchTermLabel.setLayoutData(data);

		searchTerm = new Text(searchComposite, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(searchTermLabel, 5, SWT.DEFAULT);
		data.right = new FormAttachment(60, 0);
		data.top = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -10);
		searchTerm.setLayoutData(data);

		Button searchButton = new Button(searchComposite, SWT.PUSH);
		searchButton.setText("Search");
		// The Integer stored on each button is the action code that widgetSelected dispatches on:
		// 0 search, 1 change description, 2 remove, 3 cancel, 4 OK. A new button needs a distinct
		// code and a matching case.
		searchButton.setData(new Integer(0));
		searchButton.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(searchTerm, 10, SWT.DEFAULT);
		data.right = new FormAttachment(80, 0);
		data.top = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -10);
		searchButton.setLayoutData(data);

		/**
		 * Found topics composite
		 */		
		Composite foundComposite = new Composite(panel, SWT.BORDER);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(searchComposite, 0, SWT.DEFAULT);
		// The vertical bands are fixed percentages of the panel: the found topics area ends at
		// 76%, the description area at 88%, and the index topic area takes the rest.
		data.bottom = new FormAttachment(76, 0);
		foundComposite.setLayoutData(data);

		formLayout = new FormLayout();
		foundComposite.setLayout(formLayout);

		// Create sash
		Sash sash = new Sash(foundComposite, SWT.VERTICAL);
		sash.addSelectionListener(this);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// The sash starts at 30% of the width. The list is attached to its left side and the
		// browser to its right side, so moving the sash resizes both.
		data.left = new FormAttachment(30, 0);
		sash.setLayoutData(data);

		// Create help item viewer
		Composite listFoundComposite = new Composite(foundComposite, SWT.BORDER);

		data = new FormData();
		// Both the list and the browser start at 8% of the found composite's height, leaving the
		// same gap above each of them.
		data.top = new FormAttachment(8, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(sash, 0);
		listFoundComposite.setLayoutData(data);

		listFoundComposite.setLayout(new FillLayout());
		
		createListViewer(listFoundComposite, callback);

		// Create the html browser
		Composite browserFoundComposite = new Composite(foundComposite,
				SWT.BORDER);

		data = new FormData();
		data.top = new FormAttachment(8, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(sash, 0);
		data.right = new FormAttachment(100, 0);
		browserFoundComposite.setLayoutData(data);

		browserFoundComposite.setLayout(new FillLayout());
		browser = new Browser(browserFoundComposite, SWT.NONE);

		displayHTML();

		/**
		 * Description composite
		 */		
		Composite descriptionComposite = new Composite(panel, SWT.BORDER);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(foundComposite, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(88, 0);
		descriptionComposite.setLayoutData(data);

		formLayout = new FormLayout();
		descriptionComposite.setLayout(formLayout);

		Label descriptionLabel = new Label(descriptionComposite, SWT.NONE);
		descriptionLabel.setText("Description :");
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, 0);
		data.top = new FormAttachment(0, 10);
		descriptionLabel.setLayoutData(data);

		description = new Text(descriptionComposite, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(descriptionLabel, 0, SWT.DEFAULT);
		data.right = new FormAttachment(100, -10);
		data.top = new FormAttachment(0, 10);
		description.setLayoutData(data);

		Button changeDescription = new Button(descriptionComposite, SWT.PUSH);
		changeDescription.setText("Change description");
		changeDescription.setData(new Integer(1));
		changeDescription.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(description, 10, SWT.DEFAULT);
		changeDescription.setLayoutData(data);

		Button removeFromList = new Button(descriptionComposite, SWT.PUSH);
		removeFromList.setText("Remove from list");
		removeFromList.setData(new Integer(2));
		removeFromList.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(25, 0);
		data.right = new FormAttachment(50, -10);
		data.top = new FormAttachment(description, 10, SWT.DEFAULT);
		removeFromList.setLayoutData(data);

		/**
		 * Index topic composite
		 */		
		Composite indexTopicComposite = new Composite(panel, SWT.BORDER);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(descriptionComposite, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, 0);
		indexTopicComposite.setLayoutData(data);

		formLayout = new FormLayout();
		indexTopicComposite.setLayout(formLayout);

		Label indexTopicLabel = new Label(indexTopicComposite, SWT.NONE);
		indexTopicLabel.setText("Index topic :");
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(15, 0);
		data.top = new FormAttachment(0, 10);
		indexTopicLabel.setLayoutData(data);

		indexTopic = new Text(indexTopicComposite, SWT.BORDER);
		indexTopic.addKeyListener(this);
		data = new FormData();
		data.left = new FormAttachment(indexTopicLabel, 0, SWT.DEFAULT);
		data.right = new FormAttachment(100, -10);
		data.top = new FormAttachment(0, 10);
		indexTopic.setLayoutData(data);

		ok = new Button(indexTopicComposite, SWT.PUSH);
		ok.setText("OK");
		// OK starts disabled. keyReleased enables it only while the index topic field is
		// non-empty, so ok() never sees an empty name typed through the keyboard.
		ok.setEnabled(false);
		ok.setData(new Integer(4));
		ok.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(40, 0);
		data.top = new FormAttachment(indexTopic, 10, SWT.DEFAULT);
		ok.setLayoutData(data);

		Button cancel = new Button(indexTopicComposite, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setData(new Integer(3));
		cancel.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(60, 0);
		data.right = new FormAttachment(80, 0);
		data.top = new FormAttachment(indexTopic, 10, SWT.DEFAULT);
		cancel.setLayoutData(data);

		return panel;

	}

	/**
	 * No button bar is created for this dialog.
	 * 
	 * @param parent
	 * @return null
	 */
	protected Control createButtonBar(Composite parent)
	{
		return null;
	}

	/**
	 * No button bar is created for this dialog.
	 * 
	 * @param parent
	 * @return null
	 */
	protected Control createButtonBar(org.eclipse.swt.widgets.Composite parent)
	{
		return null;
	}

	/**
	 * Handles sash drags and the button actions.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		if (e.getSource() instanceof Sash)
		{
			Sash sash = (Sash) e.getSource();
			((FormData) sash.getLayoutData()).left = new FormAttachment(0, e.x);
			sash.getParent().layout();
		} else if (e.getSource() instanceof Button)
		{
			Button selectedButton = (Button) e.getSource();

			int data = ((Integer) selectedButton.getData()).intValue();
			switch (data)
			{
			case 0:
				search();
				break;
			case 1:
				changeDescription();
				break;
			case 2:
				removeFromList();
				break;
			case 3:
				cancel();
				break;
			case 4:
				ok();
				break;
			}
		}
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener
	 */
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener
	 */
	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * @see IModelChangedListener
	 */
	public void refreshView(HelpItem topic, String property)
	{
	}

	/**
	 * @see IModelChangedListener
	 */
	public void refreshView(HelpRoot topic, String property)
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		if (event.getSource() instanceof ListViewer)
		{
			ListViewer viewer = (ListViewer) event.getSource();
			if (viewer.getSelection() instanceof StructuredSelection)
			{
				StructuredSelection selection = (StructuredSelection) viewer
						.getSelection();
				// selectedHelpItems is only assigned here. changeDescription, removeFromList and
				// ok read it, so a list selection must have happened before those buttons are
				// used.
				selectedHelpItems = selection.toList();
				displayHTML((HelpItem) selection.getFirstElement());
			}
		}
	}

	/**
	 * Creates the ListViewer and sets the index model as its content and
	 * label provider.
	 */
	private void createListViewer(Composite parent, IToolCommunicationGui callBack)
	{
		viewer = new ListViewer(parent);
		// The model receives the field callback, which the constructor took from indexGui, and the
		// viewer whose input it sets after each search.
		model = new IndexModel(callback, viewer);
		viewer.setContentProvider(model);
		viewer.setLabelProvider(model);
		viewer.addSelectionChangedListener(this);
	}

	/**
	 * Displays the html file, which is defined in item in the browser
	 * @param item The help item with the file to display
	 */
	private void displayHTML(HelpItem item)
	{
		String mainHelpDir = callback.toolGetCurrentMainHelpDirectory()
				+ callback.toolGetCurrentLanguage();
		try
		{
			// The file URL is built from the help directory, the language and the item's topic,
			// which is a bare file name for items created by search.
			URL url = new URL("file:" + mainHelpDir + "/" + item.getTopic());
			File file = new File(url.getFile());
			// A file is shown only if it exists and is not a directory; otherwise the browser is
			// cleared.
			if (url != null && file.exists() && !file.isDirectory())
			{
				browser.setUrl(url.toExternalForm());
			} else
			{
				browser.setText("");
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Dummy
	 */
	private void displayHTML()
	{
	}

	/**
	 * Call this method to search for the terms.
	 */
	private void search()
	{
		try
		{
			model.search(searchTerm.getText());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Changes the description of the selected item to the value of the input
	 * field with the label: Description
	 */
	private void changeDescription()
	{
		// This acts only when exactly one item is selected. It changes the name, which is the
		// shown label, and leaves the topic used for display untouched.
		if (selectedHelpItems.size() == 1)
		{
			String newDesc = description.getText();
			((HelpItem) selectedHelpItems.get(0)).setName(newDesc);
			viewer.refresh();
		}
	}

	/**
	 * Removes the selected item from the list
	 */
	private void removeFromList()
	{
		if (selectedHelpItems.size() > 0)
		{
			boolean hasToDeleteTopic = MessageDialog
					.openConfirm(getShell(), "Select an option",
							"Would you really like to delete the selected topic ?");
			if (hasToDeleteTopic)
			{
				// This is the same list object the model fills. Removing from it and setting it
				// again as input makes the viewer run getElements once more.
				ArrayList input = (ArrayList) viewer.getInput();
				for (int i = 0; i < selectedHelpItems.size(); i++)
				{
					input.remove(selectedHelpItems.get(i));
				}
				viewer.setInput(input);
			}
		}
	}

	/**
	 * Saves the whole topic list under a new root topic named after the
	 * index topic field
	 */
	private void ok()
	{
		HelpItem newRootHelpItem = new HelpItem();
		newRootHelpItem.setParent(callback.toolGetMainHelpIndexModel());
		newRootHelpItem.setName(indexTopic.getText());
		// The selected items are reparented to the new root here, and the loop below reparents
		// and adds every item in the list to it.
		for (int i = 0; selectedHelpItems != null && i < selectedHelpItems.size(); i++)
		{
			((HelpItem) selectedHelpItems.get(i))
					.setParent(newRootHelpItem);
		}
		
		// Add all topic from the topic list
		ArrayList input = (ArrayList) viewer.getInput();
		for (int i = 0; i < input.size(); i++)
		{
			((HelpItem) input.get(i)).setParent(newRootHelpItem);
			newRootHelpItem
				.addItem((HelpItem) input.get(i));
		}
		// the 2 is the nr. of the index topic root
		((HelpRoot) HelpContentHandler.getHelpModel().getRoots()
				.get(2)).addItem(newRootHelpItem);
		indexGui.refreshView((HelpRoot) HelpContentHandler.getHelpModel()
				.getRoots().get(2), "");
		this.close();
	}

	/**
	 * Cancels the action.
	 */
	private void cancel()
	{
		this.close();
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	public boolean close()
	{
		// The model reference is dropped on every close path, both OK and Cancel, before the
		// dialog is disposed.
		model = null;
		return super.close();
	}

	/**
	 * @see org.eclipse.swt.events.KeyListener
	 */
	public void keyPressed(KeyEvent e)
	{

	}

	/**
	 * @see org.eclipse.swt.events.KeyListener
	 */
	public void keyReleased(KeyEvent e)
	{
		// An empty field disables OK; any text, including blanks, enables it.
		if (indexTopic.getText().equals(""))
		{
			ok.setEnabled(false);
		} else
		{
			ok.setEnabled(true);
		}
	}
}
