/*
 * A modal dialog that maps the current screen to a main-help page and a short-help page, each
 * chosen by file name and previewed in an embedded browser. The callback supplies the starting
 * names, the help directories, the language and the keys under which results are stored. Buttons
 * are told apart by an Integer in their data and dispatched from widgetSelected. Text fields carry
 * a "main" or "short" tag, which focusLost uses to redraw the matching preview. OK writes the
 * short mapping through ShortHelpMapping and the main one through Messages, then closes; Cancel
 * closes without writing.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.mapping;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.help.util.ShortHelpMapping;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Gui Dialog used to map Short Help and Main Help on various Java-GUI Screens
 */
public class HelpMappingGui extends Dialog implements SelectionListener, FocusListener {
	/**
	 * Shows the file named in mainLinkDesc, or a blank page when no regular file exists at the
	 * built path; shortBrowser does the same for shortLinkDesc.
	 */
	private Browser mainBrowser;
	private Browser shortBrowser;
	/**
	 * Holds a bare file name, resolved against the short-help directory plus language by the
	 * preview and stored as-is by ok.
	 */
	private Text shortLinkDesc;
	private Text mainLinkDesc;
	/**
	 * Source of directories, language, file names, storage keys and refresh hooks.
	 */
	private IToolCommunicationGui callback = null;
	
	/**
	 * Constructor for HelpMappingGui
	 * @param callback Callback used
	 */
	public HelpMappingGui(IToolCommunicationGui callback) {
		// Dereferences callback at once, so a null callback throws here; ToolCommunication checks
		// for null before it constructs the dialog.
		super(callback.getCallBackShell());
		this.callback = callback;
	}
	
	/**
	 * Get the Callback object that has been provided in the Constructor <code>HelpMappingGui(IToolCommunicationGui)</code>
	 * @return the callback
	 */
	public IToolCommunicationGui getCallback()
	{
		return callback;
	}

	/**
	 * Overrides DialogArea
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		// Get the parent composite
		((Shell) parent).setText("Taxme Tools");

		// Set the layout
		parent.setSize(800, 600);
		// Everything below is placed by percentages of the shell's client area: the main group
		// takes the top 45 percent, the short group runs from just below it to 90 percent, and OK
		// and Cancel sit underneath.
		FormLayout f = new FormLayout();
		parent.setLayout(f);

		// Main help mapping components
		// Create the group
		Group mainHelp = new Group(parent, SWT.NONE);
		mainHelp.setText("Main Help");
		// Add specific layout
		FormData data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 0);
		// Bottom edge at 45 percent minus 5 pixels; for a client area 560 pixels high, that is 252
		// - 5 = 247.
		data.bottom = new FormAttachment(45, -5);
		mainHelp.setLayoutData(data);
		// Set the layout
		f = new FormLayout();
		mainHelp.setLayout(f);

		Label mainLinkDescLabel = new Label(mainHelp, SWT.NONE);
		mainLinkDescLabel.setText("Link Description");
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		// The left column spans 0 to 25 percent of the group's width and holds the label, name
		// field and Browse button; the preview fills 25 to 100 percent.
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(0, 10);
		mainLinkDescLabel.setLayoutData(data);

		Label mainHtmlPreview = new Label(mainHelp, SWT.NONE);
		mainHtmlPreview.setText("HTML Preview");
		data = new FormData();
		data.left = new FormAttachment(25, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 10);
		mainHtmlPreview.setLayoutData(data);

		mainLinkDesc = new Text(mainHelp, SWT.BORDER);
		// Must be set before displayHTMLMain below, which builds the preview from this field's
		// text; SWT's Text.setText rejects null, so the callback must return a non-null name.
		mainLinkDesc.setText(callback.toolGetCurrentMainHelpFileName());
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(mainLinkDescLabel, 10, SWT.DEFAULT);
		mainLinkDesc.setData("main");
		mainLinkDesc.addFocusListener(this);
		mainLinkDesc.setLayoutData(data);

		Button mainBrowse = new Button(mainHelp, SWT.PUSH);
		mainBrowse.setText("Browse");
		// The Integer routes clicks in widgetSelected: 0 is OK, 1 is Cancel, 2 is main Browse and
		// 3 is short Browse.
		mainBrowse.setData(new Integer(2));
		mainBrowse.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(mainLinkDesc, 10, SWT.DEFAULT);
		mainBrowse.setLayoutData(data);

		mainBrowser = new Browser(mainHelp, SWT.NONE);
		displayHTMLMain();
		data = new FormData();
		data.left = new FormAttachment(25, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(mainHtmlPreview, 10, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, 0);
		mainBrowser.setLayoutData(data);

		// Short help mapping components
		// Create the group
		Group shortHelp = new Group(parent, SWT.NONE);
		shortHelp.setText("Short Help");
		// Add specific layout
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(mainHelp, 5, SWT.DEFAULT);
		// The top is 5 pixels under the main group and the bottom is at 90 percent, which leaves
		// the lowest tenth for the OK and Cancel row.
		data.bottom = new FormAttachment(90, 0);
		shortHelp.setLayoutData(data);
		// Set the layout
		f = new FormLayout();
		shortHelp.setLayout(f);

		Label shortLinkDescLabel = new Label(shortHelp, SWT.NONE);
		shortLinkDescLabel.setText("Link Description");
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(0, 10);
		shortLinkDescLabel.setLayoutData(data);

		Label shortHtmlPreview = new Label(shortHelp, SWT.NONE);
		shortHtmlPreview.setText("HTML Preview");
		data = new FormData();
		data.left = new FormAttachment(25, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 10);
		shortHtmlPreview.setLayoutData(data);

		shortLinkDesc = new Text(shortHelp, SWT.BORDER);
		// Set before displayHTMLShort reads it, for the same reason as the main field.
		shortLinkDesc.setText(callback.toolGetCurrentShortHelpFileName());
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(shortLinkDescLabel, 10, SWT.DEFAULT);
		shortLinkDesc.addFocusListener(this);
		shortLinkDesc.setData("short");
		shortLinkDesc.setLayoutData(data);

		Button shortBrowse = new Button(shortHelp, SWT.PUSH);
		shortBrowse.setText("Browse");
		shortBrowse.setData(new Integer(3));
		shortBrowse.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(25, -10);
		data.top = new FormAttachment(shortLinkDesc, 10, SWT.DEFAULT);
		shortBrowse.setLayoutData(data);

		shortBrowser = new Browser(shortHelp, SWT.NONE);
		displayHTMLShort();
		data = new FormData();
		data.left = new FormAttachment(25, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(shortHtmlPreview, 10, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, 0);
		shortBrowser.setLayoutData(data);

		// OK-button
		Button ok = new Button(parent, SWT.PUSH);
		ok.setText("OK");
		ok.setData(new Integer(0));
		ok.addSelectionListener(this);
		data = new FormData();
		// OK spans 30 to 48 percent and Cancel 52 to 70 percent, leaving a 4-percent gap centred
		// at 50.
		data.left = new FormAttachment(30, 0);
		data.right = new FormAttachment(48, 0);
		data.top = new FormAttachment(shortHelp, 10, SWT.DEFAULT);
		ok.setLayoutData(data);

		// Cancel-button
		Button cancel = new Button(parent, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setData(new Integer(1));
		cancel.addSelectionListener(this);
		data = new FormData();
		data.left = new FormAttachment(52, 0);
		data.right = new FormAttachment(70, 0);
		data.top = new FormAttachment(shortHelp, 10, SWT.DEFAULT);
		cancel.setLayoutData(data);

		parent.layout();
		
		return parent;
	}

	/**
	 * Overrides Button Bar
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		// Returning null leaves out the standard JFace button bar, since OK and Cancel are built
		// inside the dialog area.
		return null;
	}

	/**
	 * Example: directory "help/", language "de" and field text "a.html" give the URL
	 * "file:help/de/a.html", whose getFile is "help/de/a.html", resolved by File against the
	 * working directory. An existing regular file is loaded. An empty field gives "help/de/",
	 * which is a directory, so the preview is blanked.
	 */
	private void displayHTMLMain() {
		String mainHelpDir = callback.toolGetCurrentMainHelpDirectory() + callback.toolGetCurrentLanguage();
		try {
			URL url = new URL("file:" + mainHelpDir + "/" + mainLinkDesc.getText());
			System.out.println("URL = " + url);
			File file = new File(url.getFile());
			if (url != null && file.exists() && !file.isDirectory()) {
				mainBrowser.setUrl(url.toExternalForm());
			} else {
				mainBrowser.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the no-argument version, but takes the name as given rather than from the field and
	 * catches only MalformedURLException; used after browsing and on focus loss.
	 */
	private void displayHTMLMain(String fileName) {
		String mainHelpDir = callback.toolGetCurrentMainHelpDirectory() + callback.toolGetCurrentLanguage();
		try {
			URL url = new URL("file:" + mainHelpDir + "/" + fileName);
			System.out.println("URL = " + url);
			File file = new File(url.getFile());
			if (url != null && file.exists() && !file.isDirectory()) {
				mainBrowser.setUrl(url.toExternalForm());
			} else {
				mainBrowser.setText("");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Short-help counterpart of displayHTMLMain, using the short-help directory and shortLinkDesc.
	 */
	private void displayHTMLShort() {
		String shortHelpDir = callback.toolGetCurrentShortHelpDirectory() + callback.toolGetCurrentLanguage();
		try {
			URL url = new URL("file:" + shortHelpDir + "/" + shortLinkDesc.getText());
			System.out.println("URL = " + url);
			File file = new File(url.getFile());
			if (url != null && file.exists() && !file.isDirectory()) {
				shortBrowser.setUrl(url.toExternalForm());
			} else {
				shortBrowser.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayHTMLShort(String fileName) {
		String shortHelpDir = callback.toolGetCurrentShortHelpDirectory() + callback.toolGetCurrentLanguage();
		try {
			URL url = new URL("file:" + shortHelpDir + "/" + fileName);
			System.out.println("URL = " + url);
			File file = new File(url.getFile());
			if (url != null && file.exists() && !file.isDirectory()) {
				shortBrowser.setUrl(url.toExternalForm());
			} else {
				shortBrowser.setText("");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}	
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#getLayout()
	 */
	protected Layout getLayout() {
		// The shell that Window creates gets this layout, and createDialogArea then sets a fresh
		// FormLayout on the same shell.
		return new FormLayout();
	}	
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite composite){
		// Replaces the JFace version so the dialog area is built directly on the shell, without
		// the extra composite and standard button bar.
		applyDialogFont(composite);
		initializeDialogUnits(composite);
		// The composite passed here is the Shell itself, which is what lets createDialogArea cast
		// it to Shell and set its title and size.
		dialogArea = createDialogArea(composite);
		buttonBar = createButtonBar(composite);
		return composite;
	}	
	

	/**
	 * Overrides close
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	public boolean close() {
		return super.close();
	}

	/**
	 * Implements methode widgetSelected to react on Button clicks 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button selectedButton = (Button) e.getSource();
			// Every button registered with this listener holds an Integer, so the cast holds;
			// values outside 0 to 3 are ignored.
			int data = ((Integer) selectedButton.getData()).intValue();
			switch (data) {
			case 0:
				ok();
				break;
			case 1:
				cancel();
				break;
			case 2:
				browseMain();
				break;
			case 3:
				browseShort();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Implements methode widgetDefaultSelected (nothing) 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Does the OK Button
	 *
	 */
	private void ok() {
		// An empty short name removes the screen's mapping instead of storing an empty one; in
		// both cases the mapping is saved and the caller refreshed.
		if (shortLinkDesc.getText() != null) {
			if (!shortLinkDesc.getText().equals("")) {
				ShortHelpMapping.setValue(callback.toolGetCurrentScreenName(), shortLinkDesc.getText());
				ShortHelpMapping.saveMapping();
				callback.toolRefreshHelpMappings();
			} else {
				ShortHelpMapping.removeValue(callback.toolGetCurrentScreenName());
				ShortHelpMapping.saveMapping();
				callback.toolRefreshHelpMappings();
			}
		}
		// The main name goes into Messages under the callback's main-help name, with the same
		// empty-means-remove rule; no save or refresh call follows for this part.
		if (mainLinkDesc.getText() != null) {
			if (!mainLinkDesc.getText().equals("")) {
				Messages.setString(callback.toolGetCurrentMainHelpName(), mainLinkDesc
						.getText());
			} else {
				Messages.removeString(callback.toolGetCurrentMainHelpName());
			}
		}
		// Closing comes last because close disposes the widgets, and reading the text fields after
		// that would throw.
		close();
	}

	/**
	 * Does the Cancel Button
	 *
	 */
	private void cancel() {
		close();
	}

	/** 
	 * Goes to a file browser to select the main help 
	 *
	 */
	private void browseMain() {
		FileDialog fileBrowser = new FileDialog(getShell(), SWT.OPEN);
		String mainHelpDir = callback.toolGetCurrentMainHelpDirectory() + callback.toolGetCurrentLanguage();
		fileBrowser.setFilterPath(mainHelpDir);
		String fileToOpen = fileBrowser.open();
		if (fileToOpen != null && !fileToOpen.equals("")) {
			// Only the bare file name is kept, so picking "/tmp/x.html" stores "x.html" and
			// previews "help/de/x.html" relative to the help directory.
			String linkDesc = fileBrowser.getFileName();
			mainLinkDesc.setText(linkDesc);
			displayHTMLMain(linkDesc);
		}
	}

	/**
	 * Does the file browser to select the short help
	 *
	 */
	private void browseShort() {
		FileDialog fileBrowser = new FileDialog(getShell(), SWT.OPEN);
		String shorthelpDir = callback.toolGetCurrentShortHelpDirectory() + callback.toolGetCurrentLanguage();
		fileBrowser.setFilterPath(shorthelpDir);
		String fileToOpen = fileBrowser.open();
		if (fileToOpen != null && !fileToOpen.equals("")) {
			String linkDesc = fileBrowser.getFileName();
			shortLinkDesc.setText(linkDesc);
			displayHTMLShort(linkDesc);
		}
	}

	/**
	 * Implements methode focusGained (nothing) 
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
	}
	
	/*
	 * Refreshes the matching preview when a link text field loses focus
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// Both name fields register this listener, and their tag picks which preview to redraw, so
		// a typed name is previewed once focus leaves the field.
		if (e.getSource() instanceof Text) {
			Text textComponent = (Text) e.getSource();
			String text = textComponent.getText();
			if (textComponent.getData().equals("main")) {
				displayHTMLMain(text);
			} else if (textComponent.getData().equals("short")) {
				displayHTMLShort(text);
			}
		}
	}
}
