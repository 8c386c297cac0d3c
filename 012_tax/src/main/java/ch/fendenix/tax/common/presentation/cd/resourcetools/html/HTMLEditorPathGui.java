/*
 * Dialog for choosing the path of an external HTML editor: a text field filled from the
 * ToolHtmlEditorName config value, a Browse button that opens a file chooser, and Ok and Cancel
 * buttons. The controls are laid out with FormLayout directly on the shell instead of a standard
 * button bar, and widgetSelected dispatches each button by the Integer stored in its data. Ok
 * closes the dialog only when the typed path exists, and it first hands that path to the
 * callback's toolSaveHtmlEditorName.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.html;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HTMLEditorPathGui extends Dialog implements SelectionListener {
	
	private Shell shell;
	private Text path;
	private String htmlEditorPath;
	
	private IToolCommunicationGui callback = null;
	
	public HTMLEditorPathGui(Shell parentShell, IToolCommunicationGui callback ) {
		super(parentShell);
		this.initPath();
		this.shell = parentShell;
		this.callback = callback;
	}
	
	/**
	 * The callback's shell serves both as the dialog parent and as the parent of the error message
	 * in okClicked.
	 */
	public HTMLEditorPathGui(IToolCommunicationGui callback) {
		super(callback.getCallBackShell());
		this.initPath();
		this.shell = callback.getCallBackShell();
		this.callback = callback;
	}
	
	/**
	 * If the config has no ToolHtmlEditorName value, an empty one is stored; createDialogArea
	 * reads the same key again to fill the text field.
	 */
	private void initPath() {
		this.htmlEditorPath = TaxmeConfig.getString("ToolHtmlEditorName");
		if (this.htmlEditorPath == null) {
			TaxmeConfig.setValue("ToolHtmlEditorName", "");
		}
		System.out.println("PATH = "+this.path);
	}
	
	public IToolCommunicationGui getCallback () {
		return callback;
	}
	
	
	/**
	 * parent is the dialog's shell here, because createContents passes its composite straight
	 * through; the FormData below depend on the FormLayout returned by getLayout.
	 */
	protected Control createDialogArea(Composite parent) {
		((Shell)parent).setText("Taxme Tools");
		parent.setSize(600,150);
		
		Label choosePath = new Label(parent, SWT.NONE );
		choosePath.setText("Please choose an extern HTML editor");
		FormData data = new FormData();
		data.left = new FormAttachment(0,5);
		data.right = new FormAttachment(100,0);
		data.top = new FormAttachment(0,5);
		choosePath.setLayoutData(data);

		path = new Text(parent, SWT.BORDER);
		path.setText(TaxmeConfig.getString("ToolHtmlEditorName"));
		data = new FormData();
		data.left = new FormAttachment(0,5);
		data.right = new FormAttachment(75,0);
		data.top = new FormAttachment(choosePath,10);
		path.setLayoutData(data);
		
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("Browse");
		browse.addSelectionListener(this);
		// The data tags drive widgetSelected: 0 is Browse, 1 is Ok, 2 is Cancel.
		browse.setData(new Integer(0));

		data = new FormData();
		data.left = new FormAttachment(path,5);
		data.right = new FormAttachment(100,-5);
		data.top = new FormAttachment(choosePath,10);
		browse.setLayoutData(data);

		Button ok = new Button(parent, SWT.PUSH);
		ok.setText("Ok");
		ok.setData(new Integer(1));
		ok.addSelectionListener(this);

		data = new FormData();
		data.left = new FormAttachment(25,0);
		data.right = new FormAttachment(45,0);
		data.top = new FormAttachment(path,10);
		ok.setLayoutData(data);
		
		Button cancel = new Button(parent, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setData(new Integer(2));
		cancel.addSelectionListener(this);
		
		data = new FormData();
		data.left = new FormAttachment(55,0);
		data.right = new FormAttachment(75,0);
		data.top = new FormAttachment(path,10);
		cancel.setLayoutData(data);
		
		parent.layout();
		return parent;
	}
	
	/**
	 * Reads the Integer tag of the pressed button; a tag outside 0 to 2 does nothing.
	 */
	public void widgetSelected (SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button selectedButton = (Button)e.getSource();
			int data = ((Integer)selectedButton.getData()).intValue();
			switch(data){
				case 0:
				browseClicked();
				break;
				case 1:
				okClicked();
				break;
				case 2:
				cancelClicked();
				break;
				default:
				break;
			}
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * The shell gets this FormLayout, which every FormData set in createDialogArea needs.
	 */
	protected Layout getLayout() {
		return new FormLayout();
	}
	
	/**
	 * Replaces Dialog's default contents, so no standard button bar is created and only the dialog
	 * area is built, directly on the given composite.
	 */
	protected Control createContents(Composite composite) {
		dialogArea = createDialogArea(composite);
		return composite;
	}
	
	/**
	 * Reads the text field rather than htmlEditorPath, so it reflects typing and Browse results;
	 * it can only work after createDialogArea has created the field.
	 */
	public String getHtmlEditorPath() {
		return this.path.getText();
	}
	
	/**
	 * Opens a file chooser that starts at C:/ and, unless it is cancelled, rebuilds the full path
	 * from the chosen folder and file name; on Windows, folder C:\Tools and file edit.exe give
	 * C:\Tools\edit.exe.
	 */
	private void browseClicked () {
		FileDialog fileBrowser = new FileDialog(this.getShell(),SWT.OPEN);
		fileBrowser.setFilterPath("C:/");
		String fileToOpen = fileBrowser.open();
		if(fileToOpen!=null && !fileToOpen.equals("")) {
			this.path.setText(fileBrowser.getFilterPath()+System.getProperty("file.separator")+fileBrowser.getFileName());
		}
	}
	
	/**
	 * A blank path or a path that does not exist shows a message and leaves the dialog open;
	 * otherwise the callback saves the path before the dialog closes.
	 */
	private void okClicked () {
		// Test if a path is given and the file exists
		File editor = new File(this.getHtmlEditorPath());
		if (this.getHtmlEditorPath().trim().equals("") || !editor.exists()) {
			MessageDialog.openInformation(this.shell, "Error", "No valid HTML editor has been defined");
		} else {
			this.getCallback().toolSaveHtmlEditorName(this.getHtmlEditorPath());
			this.close();
		}
	}
	
	/**
	 * Closes without touching the config or the callback.
	 */
	private void cancelClicked() {
		this.close();
	}
	

}
