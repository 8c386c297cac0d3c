/*
 * Edits which short-help HTML file is mapped to one field key, and previews that file in an
 * embedded browser. The constructor takes a callback that supplies the parent shell, the
 * short-help directory, the current language and the file name now mapped to the key.
 * createContents builds the widgets through createDialogArea, and the dialog is itself the
 * selection and focus listener for them. Buttons are told apart by an Integer stored as widget
 * data, and the preview refreshes when the text field loses focus or a file is picked. OK writes
 * or removes the mapping through ShortHelpMapping, saves it, asks the callback to refresh and then
 * closes.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.mapping;

import ch.fendenix.tax.common.presentation.cd.help.util.ShortHelpMapping;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.File;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens to its own buttons and text field, so all user actions are routed through widgetSelected
 * and focusLost.
 */
public class ShortHelpMappingOnControlsGui extends org.eclipse.jface.dialogs.Dialog implements
        org.eclipse.swt.events.SelectionListener, org.eclipse.swt.events.FocusListener {
    /**
     * Preview browser, created in createDialogArea and reused by both displayHTMLShort methods, so
     * neither may run before the dialog area exists.
     */
    private org.eclipse.swt.browser.Browser shortBrowser = null;

    /**
     * Holds a file name relative to the language-specific short-help directory, and its content is
     * what ok() stores for the key.
     */
    private org.eclipse.swt.widgets.Text shortLinkDesc = null;

    private IToolCommunicationGui callback = null;

    /**
     * Mapping key whose entry this dialog reads, sets or removes.
     */
    private String key = null;

    /**
     * The callback must be non-null, because its shell is fetched before the fields are assigned.
     */
    public ShortHelpMappingOnControlsGui(IToolCommunicationGui callback, String key) {
        super(callback.getCallBackShell());
        this.callback = callback;
        this.key = key;
    }

    public IToolCommunicationGui getCallback() {
        return callback;
    }

    protected Control createDialogArea(Composite parent) {
        ((Shell) parent).setText("Taxme Tools");
        // Gives the shell passed in as parent a fixed size of 800 by 600 pixels.
        parent.setSize(800, 600);

        org.eclipse.swt.layout.FormLayout formLayout = new org.eclipse.swt.layout.FormLayout();
        parent.setLayout(formLayout);

        // The group fills the top 90 percent of the shell with 5-pixel side margins, which leaves
        // the bottom strip for OK and Cancel.
        org.eclipse.swt.widgets.Group shortHelp = new org.eclipse.swt.widgets.Group(parent, SWT.NONE);
        shortHelp.setText("Short Help");
        org.eclipse.swt.layout.FormData data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(0, 5);
        data.right = new org.eclipse.swt.layout.FormAttachment(100, -5);
        data.top = new org.eclipse.swt.layout.FormAttachment(0, 0);
        data.bottom = new org.eclipse.swt.layout.FormAttachment(90, 0);
        shortHelp.setLayoutData(data);
        formLayout = new org.eclipse.swt.layout.FormLayout();
        shortHelp.setLayout(formLayout);

        org.eclipse.swt.widgets.Label shortLinkDescLabel = new org.eclipse.swt.widgets.Label(shortHelp, SWT.NONE);
        shortLinkDescLabel.setText("Link Description");
        data = new org.eclipse.swt.layout.FormData();
        // The left column spans 0 to 25 percent of the group width, and the preview column starts
        // at 25 percent.
        data.left = new org.eclipse.swt.layout.FormAttachment(0, 10);
        data.right = new org.eclipse.swt.layout.FormAttachment(25, -10);
        data.top = new org.eclipse.swt.layout.FormAttachment(0, 10);
        shortLinkDescLabel.setLayoutData(data);

        org.eclipse.swt.widgets.Label shortHtmlPreview = new org.eclipse.swt.widgets.Label(shortHelp, SWT.NONE);
        shortHtmlPreview.setText("HTML Preview");
        data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(25, 0);
        data.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        data.top = new org.eclipse.swt.layout.FormAttachment(0, 10);
        shortHtmlPreview.setLayoutData(data);

        shortLinkDesc = new org.eclipse.swt.widgets.Text(shortHelp, SWT.BORDER);
        // Prefilled with the name currently mapped to the key, so the preview built below shows
        // that file at once.
        shortLinkDesc.setText(callback.toolGetCurrentShortHelpFileNameOnField(key));
        data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(0, 10);
        data.right = new org.eclipse.swt.layout.FormAttachment(25, -10);
        data.top = new org.eclipse.swt.layout.FormAttachment(shortLinkDescLabel, 10, SWT.DEFAULT);
        shortLinkDesc.addFocusListener(this);
        // This marker string is what focusLost checks to recognise this field.
        shortLinkDesc.setData("short");
        shortLinkDesc.setLayoutData(data);

        org.eclipse.swt.widgets.Button shortBrowse = new org.eclipse.swt.widgets.Button(shortHelp, SWT.PUSH);
        shortBrowse.setText("Browse");
        // These Integer values choose the action in widgetSelected: 0 is OK, 1 is Cancel and 2 is
        // Browse.
        shortBrowse.setData(new Integer(2));
        shortBrowse.addSelectionListener(this);
        data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(0, 10);
        data.right = new org.eclipse.swt.layout.FormAttachment(25, -10);
        data.top = new org.eclipse.swt.layout.FormAttachment(shortLinkDesc, 10, SWT.DEFAULT);
        shortBrowse.setLayoutData(data);

        shortBrowser = new org.eclipse.swt.browser.Browser(shortHelp, SWT.NONE);
        // Runs only after shortLinkDesc has been created and filled, because it reads that field's
        // text.
        displayHTMLShort();
        data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(25, 0);
        data.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        data.top = new org.eclipse.swt.layout.FormAttachment(shortHtmlPreview, 10, SWT.DEFAULT);
        data.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        shortBrowser.setLayoutData(data);

        org.eclipse.swt.widgets.Button ok = new org.eclipse.swt.widgets.Button(parent, SWT.PUSH);
        ok.setText("OK");
        ok.setData(new Integer(0));
        ok.addSelectionListener(this);
        data = new org.eclipse.swt.layout.FormData();
        // OK spans 30 to 48 percent and Cancel 52 to 70 percent, which centres the pair with a 4
        // percent gap.
        data.left = new org.eclipse.swt.layout.FormAttachment(30, 0);
        data.right = new org.eclipse.swt.layout.FormAttachment(48, 0);
        data.top = new org.eclipse.swt.layout.FormAttachment(shortHelp, 10, SWT.DEFAULT);
        ok.setLayoutData(data);

        org.eclipse.swt.widgets.Button cancel = new org.eclipse.swt.widgets.Button(parent, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setData(new Integer(1));
        cancel.addSelectionListener(this);
        data = new org.eclipse.swt.layout.FormData();
        data.left = new org.eclipse.swt.layout.FormAttachment(52, 0);
        data.right = new org.eclipse.swt.layout.FormAttachment(70, 0);
        data.top = new org.eclipse.swt.layout.FormAttachment(shortHelp, 10, SWT.DEFAULT);
        cancel.setLayoutData(data);

        parent.layout();

        return parent;
    }

    /**
     * Returning null drops the standard button bar, since OK and Cancel are laid out inside the
     * dialog area instead.
     */
    protected Control createButtonBar(Composite parent) {
        return null;
    }

    private void displayHTMLShort() {
        // The directory and language strings are joined directly, so a directory of help/ plus
        // language de resolves a name under help/de/.
        String shortHelpDir = callback.toolGetCurrentShortHelpDirectory() + callback.toolGetCurrentLanguage();
        try {
            URL url = new URL("file:" + shortHelpDir + "/" + shortLinkDesc.getText());
            System.out.println("URL = " + url);
            File file = new File(url.getFile());
            // A missing file or a directory clears the preview instead of loading it. For example,
            // an empty field gives a path ending in a slash, which names the directory itself when
            // that directory exists.
            if (url != null && file.exists() && !file.isDirectory()) {
                shortBrowser.setUrl(url.toExternalForm());
            } else {
                shortBrowser.setText("");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same lookup as the method above, but for a given name, so Browse and focusLost can
     * preview a name without reading the field again.
     */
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
        }
        catch (java.net.MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected Layout getLayout() {
        return new org.eclipse.swt.layout.FormLayout();
    }

    /**
     * The composite passed in becomes the dialog area itself. Window passes its shell here, which
     * the Shell cast in createDialogArea depends on.
     */
    protected Control createContents(Composite composite) {
        // initialize the dialog units
        applyDialogFont(composite);
        // Dialog units are computed from the font applied just above, so this call must follow
        // applyDialogFont.
        initializeDialogUnits(composite);
        // create the dialog area and button bar
        dialogArea = createDialogArea(composite);
        buttonBar = createButtonBar(composite);
        return composite;
    }

    public boolean close() {
        return super.close();
    }

    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        if (e.getSource() instanceof org.eclipse.swt.widgets.Button) {
            org.eclipse.swt.widgets.Button selectedButton = (org.eclipse.swt.widgets.Button) e.getSource();
            // Every button registered with this listener must carry an Integer as data.
            int data = ((Integer) selectedButton.getData()).intValue();
            switch (data) {
            case 0: {
                ok();
                break;
            }
            case 1: {
                cancel();
                break;
            }
            case 2: {
                browseShort();
                break;
            }
            }
        }
    }

    public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
    }

    private void ok() {
        // The text is stored exactly as typed, so leading or trailing spaces become part of the
        // mapped name.
        if (shortLinkDesc.getText() != null) {
            if (!shortLinkDesc.getText().equals("")) {
                // Set, save and refresh run in this order, so the callback reloads the mappings
                // only after they have been written.
                ShortHelpMapping.setValue(key, shortLinkDesc.getText());
                ShortHelpMapping.saveMapping();
                callback.toolRefreshHelpMappings();
            } else {
                // Es wurde ein leerer String zurückgegeben. In diesem Fall
                // wollen wir dies als Indiaktor interpretieren, dass der
                // Mappint Eintrag gelöscht werden soll.
                ShortHelpMapping.removeValue(key);
                // A removal is saved and passed on to the callback in the same way as an update.
                ShortHelpMapping.saveMapping();
                callback.toolRefreshHelpMappings();
            }
        }
        // Both branches end by closing the dialog.
        close();
    }

    private void cancel() {
        close();
    }

    private void browseShort() {
        // The open dialog is parented to this dialog's shell, and open() blocks until the user
        // picks a file or cancels.
        org.eclipse.swt.widgets.FileDialog fileBrowser = new org.eclipse.swt.widgets.FileDialog(getShell(), SWT.OPEN);
        String shorthelpDir = callback.toolGetCurrentShortHelpDirectory() + callback.toolGetCurrentLanguage();
        fileBrowser.setFilterPath(shorthelpDir);
        String fileToOpen = fileBrowser.open();
        // A null result means the user cancelled, which leaves the field and the preview
        // unchanged.
        if (fileToOpen != null && !fileToOpen.equals("")) {
            // Only the bare file name is kept, because the mapping and the preview resolve names
            // against the language directory. A file picked from another folder is therefore
            // looked up there by its name alone.
            String linkDesc = fileBrowser.getFileName();
            shortLinkDesc.setText(linkDesc);
            displayHTMLShort(linkDesc);
        }
    }

    public void focusGained(FocusEvent event) {
    }

    /**
     * Refreshes the preview when the name field loses focus, so a typed name is checked without
     * pressing any button.
     */
    public void focusLost(FocusEvent event) {
        if (event.getSource() instanceof org.eclipse.swt.widgets.Text) {
            org.eclipse.swt.widgets.Text textComponent = (org.eclipse.swt.widgets.Text) event.getSource();
            String text = textComponent.getText();
            // Compares the widget data with the marker set in createDialogArea, which requires
            // every Text using this listener to have non-null data.
            if (textComponent.getData().equals("short")) {
                displayHTMLShort(text);
            }
        }
    }
}
