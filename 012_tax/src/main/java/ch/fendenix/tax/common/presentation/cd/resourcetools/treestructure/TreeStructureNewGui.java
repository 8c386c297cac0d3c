/*
 * Dialog that builds one new help topic, a HelpItem, and attaches it either under a given parent
 * item or at the top of the main help model. The constructor creates an empty item and registers
 * the dialog as its model listener. Edits in the description and document fields are copied into
 * the item when a field loses focus, and the Browse button sets the item's topic. The dialog
 * listens to the item, so refreshView writes the item back into the fields and reloads the HTML
 * preview. OK inserts the item and closes, Cancel only closes, and close always detaches the
 * listener first.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.treestructure;

import ch.fendenix.tax.common.presentation.cd.help.event.IModelChangedListener;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TreeStructureNewGui extends Dialog implements SelectionListener,
		FocusListener, ISelectionChangedListener, IModelChangedListener {

	/**
	 * Item being edited; it starts with empty strings and is set to null by close, so no handler
	 * may run after the dialog has closed.
	 */
	private HelpItem newHelpItem;
	/**
	 * Item the new topic is added under; null means it goes straight into the main help model.
	 */
	private HelpItem parentItem;
	private HelpRoot root;
	private Browser browser;
	private Text linkDescription;
	private Text htmlDoc;
	/**
	 * Source of the help directory, the current language and the main help model.
	 */
	private IToolCommunicationGui callback = null;

	public TreeStructureNewGui(Shell parentShell, IToolCommunicationGui pCallback,
			HelpItem pParentItem) {

		super(parentShell);
		parentItem = pParentItem;
		callback = pCallback;
		// Listening to the item from the start lets every setter call during editing drive
		// refreshView, which keeps the fields and the preview in step.
		newHelpItem = new HelpItem("", "", "");
		newHelpItem.addModelChangedListener(this);
	}

	protected void configureShell(Shell shell) {

		super.configureShell(shell);
		shell.setText("New topic");
		shell.setSize(800, 600);
	}
	
	/**
	 * Replaces the standard dialog area with three stacked strips: the input fields, an HTML
	 * preview filling the height down to 92 percent, and a custom OK/Cancel strip at the bottom.
	 */
	protected Control createDialogArea(Composite parent) {

		ch.fendenix.tax.common.presentation.cd.widgets.Composite panel = new ch.fendenix.tax.common.presentation.cd.widgets.Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		panel.setLayout(formLayout);

		ch.fendenix.tax.common.presentation.cd.widgets.Composite htmlDescriptionComposite = new ch.fendenix.tax.common.presentation.cd.widgets.Composite(panel, SWT.BORDER);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		htmlDescriptionComposite.setLayoutData(data);
		FormLayout fLayout = new FormLayout();
		fLayout.marginHeight = 3;
		fLayout.marginWidth = 3;
		htmlDescriptionComposite.setLayout(fLayout);

		Label linkDescriptionLabel = new Label(htmlDescriptionComposite,
				SWT.NONE);
		linkDescriptionLabel.setText("Link Description");
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		// Labels take the left quarter of the width, so both text fields start at the same column.
		data.right = new FormAttachment(25, 0);
		data.top = new FormAttachment(0, 5);
		linkDescriptionLabel.setLayoutData(data);

		this.linkDescription = new Text(htmlDescriptionComposite, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(linkDescriptionLabel, 0, SWT.DEFAULT);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 3);
		linkDescription.setLayoutData(data);
		// The data tag is how focusLost tells the two text fields apart, so it must match the
		// string tested there.
		linkDescription.setData("description");
		linkDescription.addFocusListener(this);

		Label htmlDocLabel = new Label(htmlDescriptionComposite, SWT.NONE);
		htmlDocLabel.setText("HTML Document");
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(25, 0);
		data.top = new FormAttachment(linkDescriptionLabel, 15, SWT.DEFAULT);
		htmlDocLabel.setLayoutData(data);

		htmlDoc = new Text(htmlDescriptionComposite, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(htmlDocLabel, 0, SWT.DEFAULT);
		// The document field ends at 80 percent of the width, leaving the rest of the row for the
		// Browse button.
		data.right = new FormAttachment(80, 0);
		data.top = new FormAttachment(linkDescription, 8, SWT.DEFAULT);
		htmlDoc.setData("document");
		htmlDoc.addFocusListener(this);
		htmlDoc.setLayoutData(data);

		Button browse = new Button(htmlDescriptionComposite, SWT.PUSH);
		browse.setText("Browse");
		data = new FormData();
		data.left = new FormAttachment(htmlDoc, 10, SWT.DEFAULT);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(linkDescription, 7, SWT.DEFAULT);
		browse.setLayoutData(data);
		browse.addSelectionListener(this);

		ch.fendenix.tax.common.presentation.cd.widgets.Composite htmlDisplayComposite = new ch.fendenix.tax.common.presentation.cd.widgets.Composite(panel, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(htmlDescriptionComposite, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(92, 0);
		htmlDisplayComposite.setLayoutData(data);
		FillLayout fillLayout = new FillLayout();
		htmlDisplayComposite.setLayout(fillLayout);

		Group group0 = new Group(htmlDisplayComposite, SWT.NONE);
		group0.setText("HTML Preview");
		fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		group0.setLayout(fillLayout);
		this.browser = new Browser(group0, 8);
		
		ch.fendenix.tax.common.presentation.cd.widgets.Composite validateComposite = new ch.fendenix.tax.common.presentation.cd.widgets.Composite(panel, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(htmlDisplayComposite, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, 0);
		validateComposite.setLayoutData(data);
		formLayout = new FormLayout ();
		formLayout.marginHeight = 3;
		formLayout.marginWidth = 3;
		validateComposite.setLayout (formLayout);
		
		Button ok = new Button(validateComposite, SWT.PUSH);
		ok.setText("OK");
		data = new FormData();
		data.left = new FormAttachment(30, 0);
		data.right = new FormAttachment(50, -5);
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5); 
		ok.setLayoutData(data);
		ok.addSelectionListener(this);
		
		Button cancel = new Button(validateComposite, SWT.PUSH);
		cancel.setText("Cancel");
		data = new FormData();
		data.left = new FormAttachment(ok, 10, SWT.DEFAULT);
		data.right = new FormAttachment(70, 0);
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(this);
		
		panel.layout();

		return panel;
	}

	protected Control createButtonBar(ch.fendenix.tax.common.presentation.cd.widgets.Composite parent) {

		return null;
	}

	/**
	 * Returning null suppresses the standard JFace button bar, because OK and Cancel are built
	 * inside the dialog area.
	 */
	protected Control createButtonBar(Composite parent) {

		return null;
	}
	
	/**
	 * Buttons are told apart by their label text, so renaming a label without changing these
	 * comparisons leaves that button without an action.
	 */
	public void widgetSelected(SelectionEvent e) {

		if (e.getSource() instanceof Button) {
			Button selectedButton = (Button) e.getSource();

			if (selectedButton.getText().equals("Browse")) {
				browseClicked();
			} else if (selectedButton.getText().equals("OK")) {
				okClicked();
			} else if (selectedButton.getText().equals("Cancel")) {
				cancelClicked();
			}
		}
	}
	
	/**
	 * Lets the user pick an .html or .htm file, starting in the help directory for the current
	 * language.
	 */
	private void browseClicked() {

		FileDialog fileBrowser = new FileDialog(getShell(), SWT.OPEN);
		String [] fileExtension = {"*.html;*.htm"};
		fileBrowser.setFilterExtensions(fileExtension);
		
		StringBuffer mainHelpDir = new StringBuffer();
		mainHelpDir.append(callback.toolGetCurrentMainHelpDirectory());
		// The language is appended directly, with no separator, so the help directory string
		// itself has to end with one.
		mainHelpDir.append(callback.toolGetCurrentLanguage());
		
		fileBrowser.setFilterPath(mainHelpDir.toString());
		String fileToOpen = fileBrowser.open();
		if (fileToOpen != null && !fileToOpen.equals("")) {
			// Only the bare file name becomes the topic; displayHTML later resolves it against the
			// same directory and language.
			newHelpItem.setTopic(fileBrowser.getFileName());
		}
	}
	
	/**
	 * Without a parent, the main help model is fetched at OK time and the item is added at its top
	 * level. In both branches the parent link is set before the item is added to it.
	 */
	private void okClicked() {

		if (parentItem == null) {
			root = callback.toolGetMainHelpModel();
			root.addModelChangedListener(this);
			newHelpItem.setParent(root);
			root.addItem(newHelpItem);
		} else {
			newHelpItem.setParent(parentItem);
			parentItem.addItem(newHelpItem);
		}
		close();
	}
	
	private void cancelClicked() {

		close();
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Builds a file URL from directory, language and topic. For example, a topic of a.html gives
	 * file:<dir><lang>/a.html. An empty topic resolves to the language folder, which is a
	 * directory, so the preview is cleared rather than loaded.
	 */
	private void displayHTML(HelpItem item) {

		StringBuffer mainHelpDir = new StringBuffer();
		mainHelpDir.append(callback.toolGetCurrentMainHelpDirectory());
		mainHelpDir.append(callback.toolGetCurrentLanguage());
		
		try {
			URL url = new URL(new StringBuffer().append("file:").append(mainHelpDir).append("/").append(item.getTopic()).toString());
			File file = new File(url.getFile());
			if (url != null && ! file.isDirectory()) {
				browser.setUrl(url.toExternalForm());
			}
			else {
				browser.setText("");
			}
		} catch (MalformedURLException e) {
			// A malformed URL is only printed, and the preview keeps whatever it showed before.
			e.printStackTrace();
		}
	}
	
	public void focusGained(FocusEvent e) {

	}

	/**
	 * Changes reach the model only when a field loses focus, so text typed just before a click on
	 * OK is committed as focus leaves the field.
	 */
	public void focusLost(FocusEvent e) {

		if (e.getSource() instanceof Text) {
			Text focusedText = (Text) e.getSource();
			if (((String) focusedText.getData()).equals("description")) {
				newHelpItem.setName(focusedText.getText());
			} else if (((String) focusedText.getData()).equals("document")) {
				newHelpItem.setTopic(focusedText.getText());
			}
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {

	}

	/**
	 * The listener is removed before the item reference is dropped, and the null check allows
	 * close to be called more than once.
	 */
	public boolean close() {

		if (newHelpItem != null) {
			newHelpItem.removeModelChangedListener(this);
		}
		newHelpItem = null;
		return super.close();
	}
	
	/**
	 * Refresh view after some model changes.
	 */
	public void refreshView(HelpItem item, String property) {

		if (item != null) {
			this.linkDescription.setText(item.getName());
			this.htmlDoc.setText(item.getTopic());
			displayHTML(item);
		}
	}

	public void refreshView(HelpRoot root, String property) {

	}
}
