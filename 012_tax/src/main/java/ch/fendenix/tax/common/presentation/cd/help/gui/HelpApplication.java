/*
 * Shows help content in a window with tabbed topic trees on the left and an embedded browser on
 * the right, split by a draggable sash. Each root of the model from HelpContentHandler becomes one
 * tab and tree. Picking an entry goes through selectionChanged to displayHTML, which builds a file
 * URL from the main help directory, the language and the entry's topic. Browser location changes
 * set whether back and forward are enabled. The tool callback interface lets tool actions query
 * the current file or model and trigger refreshes. Browser and tab folder exist only after
 * createContents has run.
 */
package ch.fendenix.tax.common.presentation.cd.help.gui;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpAboutAction;
import ch.fendenix.tax.common.presentation.cd.help.action.BackAction;
import ch.fendenix.tax.common.presentation.cd.help.action.ExitAction;
import ch.fendenix.tax.common.presentation.cd.help.action.ForwardAction;
import ch.fendenix.tax.common.presentation.cd.help.action.HelpIndexAction;
import ch.fendenix.tax.common.presentation.cd.help.action.HelpTaxmeAction;
import ch.fendenix.tax.common.presentation.cd.help.action.HelpWegleitungAction;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeContentProvider;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeLabelProvider;
import ch.fendenix.tax.common.presentation.cd.help.gui.model.HelpTreeViewer;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpModel;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;
import ch.fendenix.tax.common.presentation.cd.help.parser.HelpContentHandler;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolEditOnMainHelpAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolHelpIndexAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolHelpTreeStructureAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolHtmlEditorSetAction;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class HelpApplication extends ApplicationWindow implements SelectionListener, ISelectionChangedListener,
        IToolCommunicationGui {
    private ExitAction exitAction;
    private HelpAboutAction helpAction;

    @Override
    public String toolGetCurrentShortHelpFileNameOnField(String sKey) {
        return null;
    }

    /**
     * These are created in field initializers, so they exist before the constructor body calls
     * addMenuBar and addCoolBar, which place them in the menu and toolbar.
     */
    private BackAction backAction = new BackAction(this);
    private ForwardAction forwardAction = new ForwardAction(this);
    private HelpIndexAction helpIndexAction;
    private HelpTaxmeAction helpTaxmeAction;
    private HelpWegleitungAction helpWegleitungAction;

    /**
     * These are built only in createMenuManager when ToolsEnabled is "true"; otherwise they stay
     * null.
     */
    private ToolHelpIndexAction toolHelpIndexAction;
    private ToolHelpTreeStructureAction toolHelpTreeStructureAction;
    private ToolEditOnMainHelpAction toolEditOnMainHelpAction;
    private ToolHtmlEditorSetAction toolHtmlEditorSetAction;

    private HelpModel helpModel;
    private Browser browser;
    private TabFolder tabFolder;
    /**
     * Holds the tree viewer created last or selected from last. selectionChanged reassigns it, so
     * methods that read it follow the tree the user touched most recently.
     */
    private HelpTreeViewer viewer;
    /**
     * Holds every tab's viewer in creation order; toolRefreshTreeSructures walks it.
     */
    private ArrayList viewers;

    /**
     * False only when the HelpIndexEnabled setting is exactly "false". In that case the last root
     * gets no tab and the index action is left out of the Navigate menu.
     */
    private boolean helpIndexEnable;

    /**
     * Selection history filled by selectionChanged; once any selection exists, slot 4 holds the
     * newest one.
     */
    private Object[] selections = { "", "", "", "", "", "", "", "", "" }; // 9 elements

    public HelpApplication(Shell shell) {
        super(shell);
        // A missing value or any other text, including "FALSE", leaves the index enabled, because
        // equals is case-sensitive.
        String indexEnable = TaxmeConfig.getString("HelpIndexEnabled");
        if (indexEnable != null && indexEnable.equals("false")) {
            helpIndexEnable = false;
        } else {
            helpIndexEnable = true;
        }

        helpModel = HelpContentHandler.getHelpModel();
        // These actions must exist before addMenuBar, because JFace's addMenuBar calls
        // createMenuManager at once, and that method adds them to the menus.
        exitAction = new ExitAction(this);
        helpAction = new HelpAboutAction();

        helpIndexAction = new HelpIndexAction(this);
        helpTaxmeAction = new HelpTaxmeAction(this);
        helpWegleitungAction = new HelpWegleitungAction(this);

        viewers = new ArrayList();

        // JFace only honours these add calls while the shell does not exist yet, so they belong in
        // the constructor.
        addMenuBar();
        addCoolBar(SWT.NONE);
        addStatusLine();
    }

    /**
     * JFace calls this when the window is created. It sets the title and an 800 by 600 size, then
     * returns the composite holding the sash, tree tabs and browser.
     */
    @Override
    protected Control createContents(Composite parent) {
        // Anzeigeparameter
        getShell().setText(Messages.getString("taxme.cd.help.title"));
        getShell().setSize(800, 600);

        // The window makes one tab per root. With the index disabled the last root is dropped, so
        // three roots give tabs for roots 0 and 1 only.
        int size = helpModel.getRoots().size();
        if (!helpIndexEnable) {
            size = size - 1;
        }
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(new FormLayout());

        // The sash starts at 30 percent of the width. Both side panes attach to it, so moving it
        // through widgetSelected resizes them.
        Sash sash = new Sash(main, SWT.VERTICAL);
        sash.addSelectionListener(this);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(30, 0);
        sash.setLayoutData(data);

        Composite navigationPart = new Composite(main, SWT.BORDER);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(sash, 0);
        navigationPart.setLayoutData(data);

        Composite viewPart = new Composite(main, SWT.BORDER);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(sash, 0);
        data.right = new FormAttachment(100, 0);
        viewPart.setLayoutData(data);
        viewPart.setLayout(new FillLayout());

        // TabFolder
        tabFolder = new TabFolder(navigationPart, SWT.TOP);
        navigationPart.setLayout(new FillLayout());

        // Browser
        browser = new Browser(viewPart, SWT.NONE);
        // After every completed navigation, the back and forward actions mirror the browser's own
        // history.
        browser.addLocationListener(new LocationAdapter() {
            @Override
            public void changed(LocationEvent event) {
                backAction.setEnabled(browser.isBackEnabled());
                forwardAction.setEnabled(browser.isForwardEnabled());
            }
        });

        // Insert tabs
        for (int i = 0; i < size; i++) {
            HelpRoot root = (HelpRoot) helpModel.getRoots().get(i);
            TabItem item = new TabItem(tabFolder, SWT.NONE);
            item.setText(root.getName());
            // Each tab gets its own bordered composite so the tree can fill it through FillLayout.
            Composite composite = new Composite(tabFolder, SWT.BORDER);
            composite.setLayout(new FillLayout());
            item.setControl(composite);
            createViewer((Composite) item.getControl(), root);
        }
        parent.layout();
        return main;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // e.x is the sash's new x position in its parent. The left edge is re-attached at that
        // absolute pixel offset in place of the initial 30 percent, then the parent lays out
        // again.
        Sash sash = (Sash) e.getSource();
        ((FormData) sash.getLayoutData()).left = new FormAttachment(0, e.x);
        sash.getParent().layout();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
    protected MenuManager createMenuManager() {
        // Menus appear left to right as File, Navigate and Help; Tools is appended last only when
        // enabled.
        MenuManager menuBar = new MenuManager("");

        MenuManager menuFile = new MenuManager(Messages.getString("menu.file"), "menu.file");
        MenuManager menuHelp = new MenuManager(Messages.getString("menu.help"), "menu.help");
        MenuManager menuNavigate = new MenuManager(Messages.getString("menu.navigate"), "menu.navigate");
        MenuManager menuTools = null;
        menuBar.add(menuFile);
        menuBar.add(menuNavigate);
        menuBar.add(menuHelp);

        menuFile.add(exitAction);
        menuFile.add(new Separator());

        menuHelp.add(helpAction);

        menuNavigate.add(backAction);
        menuNavigate.add(forwardAction);
        menuNavigate.add(new Separator());
        menuNavigate.add(helpWegleitungAction);
        menuNavigate.add(helpTaxmeAction);
        // This mirrors createContents: without the index tab, the action that selects tab 2 stays
        // out of the menu.
        if (helpIndexEnable) {
            menuNavigate.add(helpIndexAction);
        }

        // The Tools menu appears only for the exact value "true", and each tool action gets this
        // window as its callback.
        String sToolsEnabled = TaxmeConfig.getString("ToolsEnabled");
        if (sToolsEnabled != null && sToolsEnabled.equals("true")) {
            menuTools = new MenuManager(Messages.getString("menu.tools"), "menu.tools");
            menuBar.add(menuTools);
            // ToolAction
            toolHelpIndexAction = new ToolHelpIndexAction(this);
            menuTools.add(toolHelpIndexAction);
            toolHelpTreeStructureAction = new ToolHelpTreeStructureAction(this);
            menuTools.add(toolHelpTreeStructureAction);
            toolEditOnMainHelpAction = new ToolEditOnMainHelpAction(this);
            menuTools.add(toolEditOnMainHelpAction);
            toolHtmlEditorSetAction = new ToolHtmlEditorSetAction(this);
            menuTools.add(toolHtmlEditorSetAction);
        }

        return menuBar;
    }

    @Override
    protected CoolBarManager createCoolBarManager(int style) {
        CoolBarManager coolBarManager = new CoolBarManager(style);
        ToolBarManager tbm = new ToolBarManager(SWT.FLAT | SWT.WRAP);
        tbm.add(backAction);
        tbm.add(forwardAction);
        // Both start disabled because the browser has no history yet; the location listener
        // enables them later.
        backAction.setEnabled(false);
        forwardAction.setEnabled(false);
        coolBarManager.add(tbm);
        return coolBarManager;
    }

    @Override
    protected StatusLineManager createStatusLineManager() {
        return new StatusLineManager();
    }

    /**
     * Each call overwrites viewer, so after createContents it points at the last tab's tree until
     * a selection changes it. This window listens to the selections of every tree.
     */
    private void createViewer(Composite itemComposite, HelpRoot root) {
        viewer = new HelpTreeViewer(itemComposite, SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        viewers.add(viewer);
        HelpTreeContentProvider contentProvider = new HelpTreeContentProvider();
        viewer.setContentProvider(contentProvider);
        HelpTreeLabelProvider labelProvider = new HelpTreeLabelProvider();
        viewer.setLabelProvider(labelProvider);
        viewer.setInput(root);
        viewer.addSelectionChangedListener(this);
    }

    public HelpTreeViewer getViewer() {
        return viewer;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The source viewer becomes the current one, so getViewer and
        // toolGetCurrentFullHTMLFileName refer to the tree just used.
        viewer = (HelpTreeViewer) event.getSource();
        if (viewer.getSelection() instanceof StructuredSelection) {
            StructuredSelection selection = (StructuredSelection) viewer
                    .getSelection();
            // For example, a first selection A lands in slot 4. For a second selection B, slot 5
            // gets B and arraycopy shifts slots 1 to 8 down to 0 to 7. A moves to slot 3, B to
            // slot 4, and slot 5 takes the old slot 6 value "". So slots 0 to 4 hold the last five
            // selections, the newest in slot 4, and the oldest falls out of slot 0.
            if (selections[4].equals("")) {
                selections[4] = selection;
            } else {
                selections[5] = selection;
                System.arraycopy(selections, 1, selections, 0, selections.length - 1);
            }
            // An empty selection is still recorded in the history but shows no page.
            if (!selection.isEmpty()) {
                HelpItem itemSelected = (HelpItem) selection.getFirstElement();
                displayHTML(itemSelected);

            }
            // Keyboard focus moves from the tree back to the shell after every selection.
            getShell().forceFocus();
        }
    }

    /**
     * Returns the history array itself, so callers see its slots as they change.
     */
    public Object[] getSelections() {
        return selections;
    }

    /**
     * Displays the page that the main application reports as its current main help file.
     */
    public void showCurrent() {
        this.displayHTML();
    }

    /**
     * Shows the given page of the help directory of the current language.
     */
    public void showTopic(String fileName) {
        this.displayHTML(fileName);
    }

    private void displayHTML() {
        displayHTML(TaxmeController.getInstance().getApp().toolGetCurrentMainHelpFileName());
    }

    private void displayHTML(String fileName) {
        // With a null or empty name, a directory of "/help/" and language "de" give
        // file:/help/de/0001.htm. The directory is joined to the language with no separator, so it
        // must end with one.
        if (fileName == null || fileName.equals("")) {
            fileName = "0001.htm";
        }
        String mainHelpDir = new StringBuffer().append(toolGetCurrentMainHelpDirectory()).append(
                toolGetCurrentLanguage()).toString();
        URL url;
        String newUrl;
        try {
            url = new URL(new StringBuffer().append("file:").append(mainHelpDir).append(File.separator).append(
                    fileName).toString());
            File file = new File(url.getFile());
            if (url != null && file.exists() && !file.isDirectory()) {
                newUrl = url.toExternalForm();
                // Skipping a URL the browser already shows avoids reloading that page.
                if (!newUrl.equals(browser.getUrl())) {
                    browser.setUrl(newUrl);
                }
            } else {
                // A missing file or a directory empties the browser rather than loading anything.
                browser.setText("");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same path rule as displayHTML(String), but with the item's topic and no default
     * name. It always loads, even a page already shown, and a missing file gives about:blank.
     */
    private void displayHTML(HelpItem item) {
        String mainHelpDir = new StringBuffer().append(toolGetCurrentMainHelpDirectory()).append(
                toolGetCurrentLanguage()).toString();
        URL url;
        try {
            url = new URL(new StringBuffer().append("file:").append(mainHelpDir).append(File.separator).append(
                    item.getTopic()).toString());
            File file = new File(url.getFile());
            if (url != null && file.exists() && !file.isDirectory()) {
                browser.setUrl(url.toExternalForm());
            } else {
                browser.setUrl("about:blank");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public Browser getBrowser() {
        return browser;
    }

    public TabFolder getTabFolder() {
        return tabFolder;
    }

    @Override
    public Map toolGetAllNlsErrorMessages() {
        return null;
    }

    @Override
    public List toolGetAvailableLanguages() {
        return null;
    }

    /**
     * Uses the main help directory plus the language code, like displayHTML, and returns null if
     * the tree has no selection.
     */
    @Override
    public String toolGetCurrentFullHTMLFileName() {
        // The tree read here is the one in viewer, so the result follows the last tree created or
        // selected from.
        if (viewer.getSelection() instanceof StructuredSelection) {
            StructuredSelection selection = (StructuredSelection) viewer.getSelection();
            HelpItem itemSelected = (HelpItem) selection.getFirstElement();
            if (itemSelected == null) {
                return null;
            }
            String mainHelpDir = new StringBuffer().append(toolGetCurrentMainHelpDirectory()).append(
                    toolGetCurrentLanguage()).toString();
            return new File(new StringBuffer().append(mainHelpDir).append(File.separator).append(
                    itemSelected.getTopic())
                    .toString()).getAbsolutePath();
        }
        return null;
    }

    @Override
    public String toolGetCurrentLanguage() {
        return TaxmeController.getInstance().getLanguage();
    }

    @Override
    public String toolGetCurrentMainHelpDirectory() {
        return TaxmeConfig.getMainhelpDir();
    }

    @Override
    public String toolGetCurrentMainHelpFileName() {
        // Only the last path segment is returned; for example, file:/help/de/0042.htm gives
        // 0042.htm. A URL that does not parse prints a stack trace and yields an empty string.
        String s = browser.getUrl();
        URL file;
        try {
            file = new URL(s);
            return new File(file.getFile()).getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String toolGetCurrentMainHelpName() {
        return null;
    }

    @Override
    public List toolGetCurrentScreenErrorIds() {
        return null;
    }

    @Override
    public String toolGetCurrentScreenName() {
        return null;
    }

    @Override
    public String toolGetCurrentShortHelpDirectory() {
        return null;
    }

    @Override
    public String toolGetCurrentShortHelpFileName() {
        return null;
    }

    @Override
    public String toolGetFullHtmlEditorName() {
        return TaxmeConfig.getString("ToolHtmlEditorName");
    }

    @Override
    public List toolGetGuiModelAsVector(String sFileName) {
        return null;
    }

    @Override
    public Hashtable toolGetGuiModelConfigEntries() {
        return null;
    }

    @Override
    public HelpRoot toolGetMainHelpIndexModel() {
        // Always returns the root at index 2, whether or not a tab was built for it.
        return (HelpRoot) helpModel.getRoots().get(2);
    }

    @Override
    public HelpRoot toolGetMainHelpModel() {
        // Tabs 0 and 1 map to roots 0 and 1. Any other index, including -1 when no tab is
        // selected, gives root 2.
        if (tabFolder.getSelectionIndex() == 0) {
            return (HelpRoot) helpModel.getRoots().get(0);
        } else {
            if (tabFolder.getSelectionIndex() == 1) {
                return (HelpRoot) helpModel.getRoots().get(1);
            }
        }
        return (HelpRoot) helpModel.getRoots().get(2);
    }

    @Override
    public List toolGetNavigationFromFile() {
        return null;
    }

    @Override
    public Hashtable toolGetNavigationNls() {
        return null;
    }

    @Override
    public boolean toolIsErrorsWarningsEnabled() {
        return false;
    }

    @Override
    public boolean toolIsGuiModelsEnabled() {
        return false;
    }

    @Override
    public boolean toolIsHelpIndexEnabled() {
        return true;
    }

    @Override
    public boolean toolIsHelpMappingEnabled() {
        return false;
    }

    @Override
    public boolean toolIsHelpTreestructureEnabled() {
        return true;
    }

    @Override
    public boolean toolIsHtmlEditOnMainHelpEnabled() {
        // Only the exact value "true" enables editing; null or any other text disables it.
        String sMainHelpEnabled = TaxmeConfig.getString("ToolEditMainHelpEnabled");
        if (sMainHelpEnabled != null && sMainHelpEnabled.equals("true")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean toolIsHtmlEditOnMainPanelHelpEnabled() {
        return false;
    }

    @Override
    public boolean toolIsHtmlEditOnShortHelpEnabled() {
        return false;
    }

    @Override
    public boolean toolIsMainNavigationEnabled() {
        return false;
    }

    @Override
    public void toolRefreshCurrentHTML() {
        // Reloads the page the browser currently shows, so changes to its HTML file appear.
        browser.refresh();
    }

    @Override
    public void toolRefreshErrorsWarnings() {
    }

    @Override
    public void toolRefreshGuiModels() {
    }

    @Override
    public void toolRefreshHelpMappings() {
    }

    @Override
    public void toolRefreshNavigation() {
    }

    @Override
    public void toolRefreshTreeSructures() {
        // Each tree is refreshed and its selected item, if any, is shown again. When several tabs
        // have selections, the browser ends on the page of the last such tab.
        for (int i = 0; i < viewers.size(); i++) {
            ((HelpTreeViewer) viewers.get(i)).refresh();
            if (((HelpTreeViewer) viewers.get(i)).getSelection() instanceof StructuredSelection) {
                StructuredSelection selection = (StructuredSelection) ((HelpTreeViewer) viewers.get(i)).getSelection();
                if (!selection.isEmpty()) {
                    HelpItem itemSelected = (HelpItem) selection.getFirstElement();
                    displayHTML(itemSelected);
                }
            }
        }
        getShell().forceFocus();
    }

    @Override
    public void toolSaveAllNlsErrorMessages(Map allNlsErrorMessages) {
    }

    @Override
    public void toolSaveGuiModelFromVector(List vGuiModel, String sFileName) {
    }

    @Override
    public void toolSaveHelpMapping(String mainHelp, String shortHelp) {
    }

    @Override
    public void toolSaveHtmlEditorName(String sFile) {
        // Writes under the same key that toolGetFullHtmlEditorName reads.
        TaxmeConfig.setValue("ToolHtmlEditorName", sFile);
    }

    @Override
    public void toolSaveMainHelpIndexTree(HelpItem root) {
    }

    @Override
    public void toolSaveMainHelpTrees(HelpItem root) {
    }

    @Override
    public void toolSaveNavigationNls(Hashtable navigationNls) {
    }

    @Override
    public Shell getCallBackShell() {
        // This is null until the window has been created, as with any ApplicationWindow.
        return getShell();
    }

    public void back() {
        // Steps through the browser's own history; the location listener then updates the back and
        // forward actions.
        browser.back();
    }

    public void forward() {
        // Steps forward through the browser's history; the location listener then updates both
        // navigation actions.
        browser.forward();
    }

}
