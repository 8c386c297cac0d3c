/*
 * Shows a title-area dialog where the user chooses between a default application and a custom
 * executable picked with a file chooser. The constructor stores the starting title, path and mode,
 * and createDialogArea seeds the radio buttons, the read-only path field and the browse button
 * from them. Radio changes run refreshContentState, which enables the path controls only for the
 * custom choice and writes that choice back into useCustomApplication, and then
 * refreshButtonBarState, which keeps OK disabled while the custom choice has no path. Callers read
 * getPath and isUseCustomApplication once the dialog has closed.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetApplicationPathDialog extends TaxmeTitleAreaDialog {

    public static final String TITLE_KEY = "label.dialog.setapplicationpath.title";

    public static final String CUSTOM_APPLICATION_KEY = "label.dialog.setapplicationpath.custom";
    public static final String DEFAULT_APPLICATION_KEY = "label.dialog.setapplicationpath.default";
    public static final String MESSAGE_KEY = "label.dialog.setapplicationpath.msg";

    private final String applicationTitle;
    /**
     * Both fields are changed by the widget listeners while the dialog is open, so they hold the
     * user's last choices even when the dialog is cancelled.
     */
    private volatile String path;
    private volatile boolean useCustomApplication;
    private Button customApplicationRadio;
    private Button browseBtn;
    private Text fileNameTxt;

    /**
     * A null title is rejected at once; a null path becomes an empty string because it is later
     * passed to Text.setText and measured with length() in refreshButtonBarState.
     */
    public SetApplicationPathDialog(final Shell shell, String applicationTitle, boolean useCustomApplication, String path) {
        super(shell);
        if(applicationTitle == null) {
            throw new NullPointerException("Application title cannot be null");
        }
        if(path == null) {
            path = "";
        }
        this.applicationTitle = applicationTitle;
        this.path = path;
        this.useCustomApplication = useCustomApplication;
    }

    /**
     * Returns the last path chosen through browsing, even if the default radio was selected
     * afterwards, so it is meaningful only when isUseCustomApplication is true.
     */
    public String getPath() {
        return path;
    }

    public boolean isUseCustomApplication() {
        return useCustomApplication;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.configurableTranslate(TITLE_KEY));
        newShell.setSize(600, 300);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        setTitle(applicationTitle);
        setMessage(Messages.configurableTranslate(MESSAGE_KEY));

        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        // This GridData instance is also given to the group below; each later widget gets a fresh
        // instance.
        GridData gridData = new GridData(GridData.FILL_BOTH);
        panel.setLayout(layout);
        panel.setLayoutData(gridData);

        Group selGroup = new Group(panel, SWT.SHADOW_IN);
        selGroup.setLayoutData(gridData);
        selGroup.setLayout(new GridLayout(2, false));
        selGroup.setText(applicationTitle);

        Button defaultApplicationRadio = new Button(selGroup, SWT.RADIO);
        defaultApplicationRadio.setText(Messages.configurableTranslate(DEFAULT_APPLICATION_KEY));
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        defaultApplicationRadio.setLayoutData(gridData);
        defaultApplicationRadio.setSelection(!useCustomApplication);
        // SWT also notifies a radio button when it loses its selection, so this listener runs when
        // either radio is clicked and no listener is needed on the custom radio.
        defaultApplicationRadio.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                refreshContentState();
                refreshButtonBarState();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent evt) {
                widgetSelected(evt);
            }
        });

        customApplicationRadio = new Button(selGroup, SWT.RADIO);
        customApplicationRadio.setText(Messages.configurableTranslate(CUSTOM_APPLICATION_KEY));
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        customApplicationRadio.setLayoutData(gridData);
        customApplicationRadio.setSelection(useCustomApplication);

        // Read-only, so the path can change only through the browse dialog.
        fileNameTxt = new Text(selGroup, SWT.READ_ONLY | SWT.BORDER);
        fileNameTxt.setText(path);
        gridData = new GridData();
        gridData.widthHint = 400;
        fileNameTxt.setLayoutData(gridData);

        browseBtn = new Button(selGroup, SWT.PUSH);
        browseBtn.setText(Messages.configurableTranslate("label.button.browse"));
        browseBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent evt) {
                widgetSelected(evt);
            }

            @Override
            public void widgetSelected(SelectionEvent evt) {
                showBrowseDialog();
            }
        });

        // Runs after all three controls exist because it reads them; the OK button does not exist
        // yet, since JFace builds the button bar after the dialog area.
        refreshContentState();

        return panel;
    }

    private void refreshContentState() {
        // Example: custom radio selected gives true, so browse and the path field are enabled and
        // useCustomApplication becomes true.
        boolean customControlsEnabled = customApplicationRadio != null && customApplicationRadio.getSelection();
        browseBtn.setEnabled(customControlsEnabled);
        fileNameTxt.setEnabled(customControlsEnabled);
        useCustomApplication = customControlsEnabled;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, Messages.configurableTranslate("label.button.ok"), true);
        // Replaces the inherited button creation only so the OK state can be set right after the
        // buttons exist.
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.configurableTranslate("label.button.cancel"), false);

        refreshButtonBarState();
        
    }

    private void refreshButtonBarState() {
        // Example: custom mode with path "" gives false and disables OK; default mode gives true
        // whatever the path is.
        boolean okBtnEnabled = !useCustomApplication || fileNameTxt.getText().length() > 0;
        Button okBtn = getButton(IDialogConstants.OK_ID);
        // getButton returns null before the button bar is built, which is the case when
        // refreshContentState runs from createDialogArea.
        if(okBtn != null) {
            okBtn.setEnabled(okBtnEnabled);
        }
    }

    private void showBrowseDialog() {
        FileDialog dlg = new FileDialog(getShell());
        dlg.setText(applicationTitle);
        // On Windows the chooser lists *.exe files with *.* as a fallback; on other systems no
        // filter list is passed.
        String[] filterExt = OsSupport.isWindowsOs() ? new String[]{"*.exe", "*.*"} : null;
        dlg.setFilterExtensions(filterExt);
        // open blocks until the chooser closes and returns null on cancel, in which case the field
        // and path keep their old values.
        String newPath = dlg.open();
        if (newPath != null) {
            fileNameTxt.setText(newPath);
            path = newPath;
        }
        refreshButtonBarState();
    }
}
