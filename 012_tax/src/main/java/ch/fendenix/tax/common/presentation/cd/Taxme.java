/*
 * Builds and runs the application's main window on top of JFace's ApplicationWindow. The menu bar,
 * cool bar and status line are assembled from action fields: an application can replace some of
 * them through ActionRegistry, and many appear only when a TaxmeConfig flag allows them. The
 * window body is either a welcome browser or navigation, content and tab parts placed in two
 * nested SashForms, chosen by whether a declaration is open and by the current mode id (1 wizard,
 * 2 expert). The `mode` field is shared by every per-mode config key, so window bounds, sash
 * weights and short-help visibility are saved and read back separately for each mode. The class
 * also answers the help-editing tools through IToolCommunicationGui and enables undo/redo as the
 * snapshot listener reports changes.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.UndoRedoSnapshot;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.EditRedoAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.EditUndoAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileChangePasswordAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileCloseAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileDossierAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileExitAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileHistoryOpenAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileImportAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileNewAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileSaveAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileSaveAsAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FontSizeContributionItem;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpAboutAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpShorthelpAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilProxySettingsAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilReloadModelAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilSelectLanguageAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilSetAcroreadPathAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilSetFontSizeAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilUpdateAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilWindowResizeAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.ViewSelectModeAction;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertContentPart;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertNavigationPart;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertTabPart;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;
import ch.fendenix.tax.common.presentation.cd.help.util.ShortHelpMapping;
import ch.fendenix.tax.common.presentation.cd.parts.HelpPart;
import ch.fendenix.tax.common.presentation.cd.parts.TabPart;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolEditOnMainHelpAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolEditOnShortHelpAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolHelpMappingAction;
import ch.fendenix.tax.common.presentation.cd.resourcetools.action.ToolHtmlEditorSetAction;
import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.FileHistory;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardContentPart;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardNavigationPart;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardTabPart;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Main class of the taxme application. Represents the main window.
 */
public class Taxme extends ApplicationWindow implements IToolCommunicationGui,
        UndoRedoSnapshot.UndoRedoStateListener {

    /**
     * Used only for the debug message in toolGetCurrentScreenName.
     */
    private final static Logger log = Logger.getLogger(Taxme.class);

    /**
     * The window class the controller creates; a canton sets its subclass with setImplementation
     * before TaxmeLauncher.launchTaxme().
     */
    private static Class<? extends Taxme> implementation = Taxme.class;
   
    /**
     * Last value passed to showShortHelp; saveConfiguration writes it under
     * "shorthelp.show.<mode>". It starts as true, so short help shows until something hides it.
     */
    private boolean showShorthelp = true;
    /**
     * Id of the controller's mode when this window last read it (in the constructor or in
     * rebuild). Every "window.bounds", "window.sashweights" and "shorthelp.show" key is built from
     * it, so the same window stores separate layouts for wizard and expert mode.
     */
    private int mode;
    /**
     * True only when config enables both modes; it decides whether the View menu and the tool
     * bar's two mode buttons are added at all.
     */
    private boolean modeSelectionEnabled = false;
    /**
     * Root of the window body, created by createContents. It holds either the welcome browser
     * alone or the navigation part followed by sashForm2. It is null until createContents first
     * runs.
     */
    private SashForm sashForm1 = null;
    /**
     * Holds the content part and then the tab part. It stays null on the welcome page, and
     * showShortHelp and resizeToDefault depend on that to tell that no declaration content exists.
     */
    private SashForm sashForm2 = null;
    /** Navigation part, depending on the Wizard or Expert Mode */
    private Composite partNavigation = null;
    /** Content part, depending on the Wizard or Expert Mode */
    private Composite partContent = null;
    /** Tab part (help, validation alerts), depending on the Wizard or Expert Mode */
    private TabPart partTab = null;
    /** Browser containing the welcome page */
    private Browser welcome;
    private CoolBarManager coolBarManager;
    // actions
    // an application's own actions registered under "new", "open", "import", "save.as" replace
    // the framework's (as "print" below)
    private FileNewAction fileNewAction = registered("new", new FileNewAction());
    private FileOpenAction fileOpenAction = registered("open", new FileOpenAction());
    private FileImportAction fileImportAction = registered("import", new FileImportAction());
    /**
     * Close and save are always the framework's own actions; only the keys passed to registered
     * can be replaced.
     */
    private FileCloseAction fileCloseAction = new FileCloseAction();
    private FileSaveAction fileSaveAction = new FileSaveAction();

    private FileSaveAsAction fileSaveAsAction = registered("save.as", new FileSaveAsAction());
    /**
     * Print has no framework default here: the field holds whatever action the registry has under
     * "print".
     */
    private Action filePrintAction = ActionRegistry.getInstance().getAction(
            "print");
    private FileChangePasswordAction fileChangePasswordAction = 
		new FileChangePasswordAction();
    private FileDossierAction fileDossierAction = new FileDossierAction();
    /**
     * Undo and redo are enabled from two sources: setMenuState sets them from whether a
     * declaration is open, and undoRedoStateChanged sets them from the snapshot. Whichever runs
     * last decides.
     */
    private EditUndoAction editUndoAction = new EditUndoAction();
    private EditRedoAction editRedoAction = new EditRedoAction();
    /**
     * The trailing Mode is the mode this action selects; its id matches the mode values 2 (expert)
     * and 1 (wizard) used elsewhere in this class.
     */
    private ViewSelectModeAction viewExpertModeAction = new ViewSelectModeAction(
            "menu.view.mode.expert", "icon.menu.view.mode.expert", Mode.EXPERT);
    private ViewSelectModeAction viewWizardModeAction = new ViewSelectModeAction(
            "menu.view.mode.wizard", "icon.menu.view.mode.wizard", Mode.WIZARD);
    private UtilWindowResizeAction utilWindowResizeAction = 
		new UtilWindowResizeAction();
    /**
     * Update and valor are the same action class and differ only by message key. Both appear only
     * when an update server is configured; valor also needs its own menu flag.
     */
    private UtilUpdateAction utilUpdateAction = 
		new UtilUpdateAction("menu.util.update", 0);
    private UtilUpdateAction utilValorAction = 
		new UtilUpdateAction("menu.util.valor", 0);
    private UtilSetAcroreadPathAction utilSetAcroreadPathAction = new UtilSetAcroreadPathAction();
    /**
     * The boolean selects large (true) or small (false) fonts. setMenuState refreshes the checked
     * mark of both.
     */
    private UtilSetFontSizeAction largeFontsAction = new UtilSetFontSizeAction(
            "menu.util.fontsize.large", true);
    private UtilSetFontSizeAction smallFontsAction = new UtilSetFontSizeAction(
            "menu.util.fontsize.small", false);
    private UtilProxySettingsAction utilProxySettingsAction = new UtilProxySettingsAction();
    private HelpShorthelpAction helpShorthelpAction = 
		new HelpShorthelpAction();
    /**
     * Exists only when a main help directory is configured; createHelpMenu skips the entry and its
     * separator when this is null.
     */
    private HelpMainhelpAction helpMainhelpAction = TaxmeConfig.getMainhelpDir() == null ? 
			null : new HelpMainhelpAction(); 
    private HelpAboutAction helpAboutAction = new HelpAboutAction();
    /**
     * Boolean.getBoolean reads a JVM system property (for example -Dmodel.reload.enabled=true),
     * not TaxmeConfig. Without it the tool bar has no reload button.
     */
    private UtilReloadModelAction reloadModelAction = Boolean.getBoolean("model.reload.enabled") ? 
        new UtilReloadModelAction(): null;
    /**
     * These four stay null unless createMenuManager finds "ToolsEnabled" set to "true". It then
     * creates them with this window as their IToolCommunicationGui.
     */
    private ToolHelpMappingAction toolHelpMappingAction = null;
    private ToolEditOnMainHelpAction toolEditOnMainHelpAction = null;
    private ToolEditOnShortHelpAction toolEditOnShortHelpAction = null;
    private ToolHtmlEditorSetAction toolHtmlEditorSetAction = null;
    // menu's
    private MenuManager menuFile = new MenuManager(Messages.getString("menu.file"),
            "menu.file");
    private MenuManager menuEdit = new MenuManager(Messages.getString("menu.edit"),
            "menu.edit");
    private MenuManager menuView = new MenuManager(Messages.getString("menu.view"),
            "menu.view");
    private MenuManager menuViewMode = new MenuManager(
            Messages.getString("menu.view.mode"), "menu.view.mode");
    private MenuManager menuUtil = new MenuManager(Messages.getString("menu.util"),
            "menu.util");
    private MenuManager menuLanguage = new MenuManager(
            Messages.getString("menu.util.language"), "menu.util.language");
    private MenuManager menuFontSize = new MenuManager(
            Messages.getString("menu.util.fontsize"), "menu.util.fontsize");
    private MenuManager menuHelp = new MenuManager(Messages.getString("menu.help"),
            "menu.help");
    /**
     * Created together with the tool actions, and only under the same condition.
     */
    private MenuManager menuTools = null;
    private MenuManager menuDocuments = 
		new MenuManager(Messages.getString("label.menu.documents"), "label.menu.documents");
    private MenuManager menuLaws = 
			new MenuManager(Messages.getString("label.menu.law"), "label.menu.law");
    /**
     * The file-menu items currently shown for history entries. They are kept so that
     * refreshFileHistory removes exactly these items and no fixed entries.
     */
    private List fileHistoryItems = new LinkedList();
    /**
     * A single separator and a single Exit item are removed and re-added on every history refresh,
     * which keeps them at the end of the File menu.
     */
    private Separator fileExitSepartor = new Separator();
    private ActionContributionItem fileExitItem = new ActionContributionItem(
            new FileExitAction());
    // menu items that need to reflect the current state
    private List languageActions = new ArrayList();

    /**
     * The menu bar, cool bar and status line are requested in create(); ApplicationWindow creates
     * them when the shell is built, so the config read here already decides which entries exist.
     */
    public Taxme() {
        // A null parent shell makes this a top-level window.
        super(null);
        // The mode is read once here, before any bounds or weights are looked up; rebuild reads it
        // again when the mode changes.
        mode = TaxmeController.getInstance().getMode().getId();
        modeSelectionEnabled = TaxmeConfig.isExpertModeEnabled()
                && TaxmeConfig.isWizardModeEnabled();

        // On macOS the window gets no default image.
        if (!OsSupport.isMacOs()) {
	        setDefaultImage(GuiUtil.getImageRegistry().get(
	                "icon.window.app"));
        }
    }

    /**
     * Sets the window class of the application (a subclass of Taxme with a public constructor
     * without arguments).
     */
    public static void setImplementation(Class<? extends Taxme> implementationClass) {
        // Takes effect only for windows created by createInstance after this call.
        implementation = implementationClass;
    }

    /**
     * Creates the main window of the class set with setImplementation.
     */
    static Taxme createInstance() {
        try {
            // The class needs a no-argument constructor. Any reflective failure is wrapped in a
            // RuntimeException naming the class: a missing or inaccessible constructor, an
            // abstract class, or an exception thrown inside the constructor.
            return implementation.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("can't create the main window " + implementation.getName(), e);
        }
    }

    /**
     * The menu bar, cool bar and status line are requested here, when a canton's subclass is
     * constructed completely (its menus and tool bar entries may be fields).
     */
    public void create() {
        // These calls must come before super.create(), because the bars are built while that call
        // creates the shell; requesting them afterwards would be too late.
        addMenuBar();
        addCoolBar(SWT.NONE);
        addStatusLine();
        super.create();
    }

    /**
     * A null result, meaning no stored width for this mode, maximizes the shell. For example, a
     * window closed while maximized stored width 0, so it opens maximized again; otherwise the
     * stored x, y, width and height are applied.
     */
    protected void initializeBounds() {
        Rectangle bounds = getWindowBounds();
        if (bounds == null) getShell().setMaximized(true);
        else getShell().setBounds(bounds);
    }

    /**
     * Returns the Navigation part of the current mode (Wizard or Expert).
     * @return the Navigation part of the current mode (Wizard or Expert).
     */
    public Composite getNavigationPart() {
        return partNavigation;
    }

    /**
     * @return the Content part of the current mode (Wizard or Expert).
     */
    public Composite getContentPart() {
        return partContent;
    }

    /**
     * @return the Tab part (help, validation alerts) of the current mode 
     * (Wizard or Expert).
     */
    public TabPart getTabPart() {
        return partTab;
    }

    /**
     * @return the browser of the welcome page; null while a declaration is open.
     */
    public Browser getWelcome() {
        return welcome;
    }

    /**
     * The shell takes focus before JFace opens it, and the result of super.open is passed back
     * unchanged.
     */
    public int open() {
        getShell().forceFocus();
        return super.open();
    }

    /** Updates the checked and enabled states of the menu actions */
    public void setMenuState() {
        // Called from createMenuManager before any action is added, and again from rebuild, so the
        // actions carry correct enabled and checked states whenever menus or contents are rebuilt.
        viewExpertModeAction.updateChecked();
        viewWizardModeAction.updateChecked();
        smallFontsAction.updateChecked();
        largeFontsAction.updateChecked();
        for (Iterator it = languageActions.iterator(); it.hasNext();) {
            UtilSelectLanguageAction action = (UtilSelectLanguageAction) it
                    .next();
            action.updateChecked();
        }

        // Most file actions only make sense with an open declaration. Without one, close, print,
        // save, save-as, change-password, undo, redo and the short-help toggle are all disabled.
        boolean hasContent = TaxmeController.getInstance().isDeclarationOpen();
        fileCloseAction.setEnabled(hasContent);
        filePrintAction.setEnabled(hasContent);
        fileSaveAction.setEnabled(hasContent);
        fileSaveAsAction.setEnabled(hasContent);
        fileChangePasswordAction.setEnabled(hasContent);
        
        setModeActionsState();
        // This only enables undo and redo broadly; undoRedoStateChanged later narrows them to what
        // the snapshot can actually undo or redo.
        editRedoAction.setEnabled(hasContent);
        editUndoAction.setEnabled(hasContent);
        helpShorthelpAction.setEnabled(hasContent);
        
        if (fileDossierAction != null) {
            fileDossierAction.setEnabled(hasContent);
        }
    }

    /** Enables the actions to switch between display modes */
    public void setModeActionsState() {
        // Both mode buttons need an open declaration and are off while isInWizardLink is true; the
        // expert button also needs expert mode enabled. Example: declaration open, not in a wizard
        // link, expert disabled → wizard enabled, expert disabled.
        boolean hasContent = TaxmeController.getInstance().isDeclarationOpen();
        boolean inWizardLink = TaxmeController.getInstance().isInWizardLink();
        boolean expertEnabled = TaxmeController.getInstance().isExpertModeEnabled();
        viewExpertModeAction.setEnabled(hasContent && !inWizardLink && expertEnabled);
        viewWizardModeAction.setEnabled(hasContent && !inWizardLink);
    }

    /**
     * Called by ApplicationWindow when the shell is built and by rebuild. Any previous body is
     * disposed and every part field is cleared, so getters return null for parts the new body does
     * not create. The method returns the parent, not the sash form.
     */
    protected Control createContents(Composite parent) {
        if (sashForm1 != null) {
            sashForm1.dispose();
            sashForm1 = null;
        }
        partContent = null;
        partNavigation = null;
        partTab = null;
        sashForm2 = null;
        welcome = null;

        // One horizontal sash form is the single child that all later content hangs from;
        // disposing it clears the whole body.
        sashForm1 = new SashForm(parent, SWT.HORIZONTAL);
        sashForm1.setLayout(new FillLayout());

        // An open declaration gets the mode-specific parts; otherwise only the welcome browser is
        // created.
        if (TaxmeController.getInstance().isDeclarationOpen()) {
            createDataContent();
        } else {
            createWelcomeContent();
        }

        return parent;
    }

    /** Creates the content from the welcome page */
    private void createWelcomeContent() {
        try {
            // If the browser cannot be created, welcome stays null and sashForm1 stays empty.
            welcome = BrowserUtil.createBrowser(sashForm1);
            welcome.setUrl(TaxmeConfig.getWelcomeFilePath());
        } catch (BrowserNotSupportedException e) {
            e.printStackTrace();
            // The warning is queued with asyncExec, so the dialog opens later on the UI thread
            // rather than while the window contents are still being built.
            Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                    String msg;
                    // The warning text is chosen by operating system, with a general message for
                    // systems other than Linux and macOS.
                    if (OsSupport.isLinuxOs()) msg= (Messages.getString("error.browser.linux"));
                    else if (OsSupport.isMacOs())
                        msg=(Messages.getString("error.browser.mac"));
                    else msg=Messages.getString("error.browser.general");
                    DialogUtil.showWarningDialog(msg);
                }
            });
        }
    }

    /** 
     * Creates the content for the current model part (wizard/expert) 
     */
    private void createDataContent() {
        // The navigation part is created first, so it is sashForm1's first child and index 0 of
        // its weights.
        if (expertMode()) {
            partNavigation = new ExpertNavigationPart(
                    sashForm1);
        } else {
            partNavigation = new WizardNavigationPart(
                    sashForm1);
        }
        // The order of creation fixes the weight indexes: sashForm2 is index 1 of sashForm1, and
        // in sashForm2 the content part is index 0 and the tab part index 1.
        sashForm2 = new SashForm(sashForm1, SWT.HORIZONTAL
                | SWT.V_SCROLL);
        sashForm2.setLayout(new FillLayout());
        if (expertMode()) {
            partContent = new ExpertContentPart(sashForm2);
            partTab = new ExpertTabPart(sashForm2);
        } else {
            partContent = new WizardContentPart(sashForm2);
            partTab = new WizardTabPart(sashForm2);
        }
        // Weights come from this mode's config keys. In expert mode, for example, sashForm1 uses
        // "window.sashweights1.2.0" and "window.sashweights1.2.1".
        sashForm1.setWeights(getSashWeights1());
        sashForm2.setWeights(getSashWeights2());
        // Show/hide the shorthelp
        showShortHelp(getShorthelpEnabled());
    }

    /**
     * Shows or hides the shorthelp part.
     */
    public void showShortHelp(boolean show) {
        // Without data content there is no tab part to show or hide, so the call changes nothing,
        // not even the stored flag or the checked mark.
        if (sashForm2 == null) {
            // no data content
            return;
        }
        // Null lets both children share the space. Maximizing the content part hides the tab part,
        // which holds the help.
        if (show)
            sashForm2.setMaximizedControl(null);
        else
            sashForm2.setMaximizedControl(partContent);
        // The flag is kept for saveConfiguration, and the checked mark keeps the menu and tool bar
        // toggle in step with what is shown.
        showShorthelp = show;
        helpShorthelpAction.setChecked(show);
    }

    /** 
     * Creates the application menu
     */
    protected MenuManager createMenuManager() {
        // Enabled states are set before the actions are added, so the first menu already shows
        // them correctly.
        setMenuState();

        MenuManager menuBar = new MenuManager();

        // create the file menu
        menuBar.add(menuFile);

        menuFile.add(fileNewAction);
        menuFile.add(fileOpenAction);
        // The File menu and the tool bar use different flags for import ("window.show.import.menu"
        // here, "window.show.import" in createToolBarManager).
        if (TaxmeConfig.getBoolean("window.show.import.menu")) {
            menuFile.add(fileImportAction);
        }
        menuFile.add(fileCloseAction);
        menuFile.add(new Separator());
        menuFile.add(fileSaveAction);
        menuFile.add(fileSaveAsAction);
        // With password protection the user sets the password of the declaration here.
        if (TaxmeConfig.getBoolean("password.enabled")) {
            menuFile.add(fileChangePasswordAction);
        }
        menuFile.add(new Separator());
        // The same "window.show.print" flag controls print in both the menu and the tool bar.
        if (TaxmeConfig.getBoolean("window.show.print")) {
            menuFile.add(filePrintAction);
        }
        menuFile.add(new Separator());
        menuFile.add(new Separator());
        if (TaxmeConfig.getBoolean("window.show.dossier.menu")) {
            menuFile.add(fileDossierAction);
            menuFile.add(new Separator());
        }
        // The history entries and the exit separator and item are appended last (setFileHistory
        // may have added them before the menu was built); refreshFileHistory later removes and
        // re-adds them so history entries always sit between the fixed entries and Exit.
        refreshFileHistory(TaxmeController.getInstance().getFileHistory());

        // create the edit menu
        menuBar.add(menuEdit);
        menuEdit.add(editUndoAction);
        menuEdit.add(editRedoAction);

        // The View menu exists only when both modes can be chosen; with a single mode there is
        // nothing to switch.
        if (modeSelectionEnabled) {
	        // create the view menu
	        menuBar.add(menuView);
	        menuView.add(menuViewMode);
	        menuViewMode.add(viewWizardModeAction);            
	        menuViewMode.add(viewExpertModeAction);
        }

        // create the util menu
        menuUtil.add(utilWindowResizeAction);
        // A configured update server enables three entries: update, optionally valor, and the
        // proxy settings added further down.
        boolean updateEnabled = TaxmeConfig.getString("update.server") != null;
        if (updateEnabled) {
	        menuUtil.add(utilUpdateAction);
	        if (TaxmeConfig.getBoolean("window.show.update.valor.menu")) {
	            menuUtil.add(utilValorAction);
	        }
        }
        // only in Linux we need to show the acroread dialog for printing and the path to acroread
        if (OsSupport.isLinuxOs() && !TaxmeConfig.getBoolean("window.show.fontsize.menu")) {
		    // The font-size submenu and the tool bar's FontSizeContributionItem depend on opposite
		    // values of "window.show.fontsize.menu". On Linux with the flag off, the submenu is
		    // used; with the flag on, only the tool bar item appears, on any system.
		    menuUtil.add(new Separator());
		    // possibility to set the path to acroread
		    menuUtil.add(utilSetAcroreadPathAction);
	        menuFontSize.add(smallFontsAction);
	        menuFontSize.add(largeFontsAction);
		    menuUtil.add(menuFontSize);
	        menuUtil.add(new Separator());
        }
        // An application can add one more Util entry by registering an action under "treuhand".
        if(ActionRegistry.getInstance().getAction("treuhand")!=null){
        	menuUtil.add(ActionRegistry.getInstance().getAction("treuhand"));
        }
        
        // The language submenu appears only with more than one language. Each "language.<i>" value
        // becomes a Locale; for example, "de" gives the message key "menu.util.language.de".
        int langCnt = TaxmeConfig.getInt("language.count");
        if (langCnt > 1) {
	        menuUtil.add(menuLanguage);
	        for (int i = 0; i < langCnt; i++) {
	            Locale lang = new Locale(TaxmeConfig.getString("language."
	                    + i));
	            String key = "menu.util.language."
	                    + lang.getLanguage().toLowerCase(); 
	            UtilSelectLanguageAction selAction = new UtilSelectLanguageAction(
	                    key, lang);
	            // The action is also kept in languageActions so setMenuState can mark the current
	            // language.
	            languageActions.add(selAction);
	            menuLanguage.add(selAction);
	        }
        }
        
        if (updateEnabled) {
	        menuUtil.add(utilProxySettingsAction);
        }
        // A top-level menu is added only when it received at least one item.
        if(menuUtil.getItems()!=null&&menuUtil.getItems().length>0){
        	menuBar.add(menuUtil);
        }
        
        //添加Law结点
        for(Iterator iter=ActionRegistry.getInstance().getLawActions().iterator();iter.hasNext();){
        	// Law actions from the registry go into their own menu, which is added only when it is
        	// not empty.
        	DocumentAction documentAction=(DocumentAction)iter.next();
        	menuLaws.add(documentAction);
        }
        if(menuLaws.getItems()!=null&&menuLaws.getItems().length>0){
        	menuBar.add(menuLaws);
        }
        
        //添加Documents结点
        for(Iterator iter=ActionRegistry.getInstance().getDocumentActions().iterator();iter.hasNext();){
        	// Document actions follow the same pattern as the law actions.
        	DocumentAction documentAction=(DocumentAction)iter.next();
        	menuDocuments.add(documentAction);
        }
        if(menuDocuments.getItems()!=null&&menuDocuments.getItems().length>0){
        	menuBar.add(menuDocuments);
        }

        // the menus of the application, labelled with their id as message key
        for (Map.Entry<String, List<Action>> customMenu : ActionRegistry.getInstance().getCustomMenus().entrySet()) {
            // Each custom menu uses its map key both as id and as message key, and the menus
            // appear in the map's iteration order before Help.
            MenuManager menu = new MenuManager(Messages.getString(customMenu.getKey()), customMenu.getKey());
            for (Action action : customMenu.getValue()) {
                menu.add(action);
            }
            menuBar.add(menu);
        }

        // Help comes after all application menus; the tools menu, when enabled, is placed after
        // Help.
        createHelpMenu(menuBar);

        // Only the exact string "true" enables the tools; any other value, or no value, leaves the
        // tool fields null.
        String sToolsEnabled = TaxmeConfig.getString("ToolsEnabled");
         if (sToolsEnabled != null && sToolsEnabled.equals("true")) {
             menuTools = new MenuManager(Messages.getString("menu.tools"), "menu.tools");
             menuBar.add(menuTools);
             toolHelpMappingAction = new ToolHelpMappingAction(this);
             menuTools.add(toolHelpMappingAction);
             toolEditOnMainHelpAction = new ToolEditOnMainHelpAction(this);
             menuTools.add(toolEditOnMainHelpAction);
             toolEditOnShortHelpAction = new ToolEditOnShortHelpAction(this);
             menuTools.add(toolEditOnShortHelpAction);
             toolHtmlEditorSetAction = new ToolHtmlEditorSetAction(this);
             menuTools.add(toolHtmlEditorSetAction);
         }

        return menuBar;
    }

    /**
     * Creates the help menu at the end of the menu bar; a canton's window may replace it.
     */
    protected void createHelpMenu(MenuManager menuBar) {
        menuBar.add(menuHelp);
        
        // The toggle starts checked; showShortHelp later sets it to the value stored for the mode
        // once data content exists.
        helpShorthelpAction.setChecked(true);
        menuHelp.add(helpShorthelpAction);
        if(helpMainhelpAction!=null) {
        	menuHelp.add(new Separator());
        	menuHelp.add(helpMainhelpAction);
        }
        menuHelp.add(new Separator());
        // the application's web site (registered as "link.www")
        if (ActionRegistry.getInstance().getAction("link.www") != null) {
            menuHelp.add(ActionRegistry.getInstance().getAction("link.www"));
        }
        menuHelp.add(helpAboutAction);
    }

    /** The action the application registered under the key, else the framework's own. */
    @SuppressWarnings("unchecked")
    private static <A extends Action> A registered(String key, A own) {
        // The registered action must be an instance of the field's type, because the field
        // assignment casts it; with no registered action the framework's own instance is returned.
        Action action = ActionRegistry.getInstance().getAction(key);
        return action != null ? (A) action : own;
    }

    /**
     * These accessors let a subclass that overrides createHelpMenu reuse the standard help menu
     * and its actions.
     */
    protected MenuManager getMenuHelp() {
        return menuHelp;
    }

    protected HelpShorthelpAction getHelpShorthelpAction() {
        return helpShorthelpAction;
    }

    protected HelpAboutAction getHelpAboutAction() {
        return helpAboutAction;
    }

    /** Sets the file history. */
    public void setFileHistory(FileHistory history) {
        // The menu is filled right away and then refilled each time the history notifies its
        // observers. Each call adds another observer.
        refreshFileHistory(history);

        history.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // The observable passed in is the history itself, so the rebuilt entries always
                // reflect its current contents.
                refreshFileHistory((FileHistory) o);
            }
        });
    }
    
    /**
     * Performs a complete rebuild of the view for the current mode.
     */
    public void rebuild() {
        // The configuration is saved before the mode is re-read, so the layout of the mode being
        // left goes under its own keys. Example: switching wizard to expert saves
        // "window.sashweights1.1.*", and createContents then reads "window.sashweights1.2.*".
        saveConfiguration();
        mode = TaxmeController.getInstance().getMode().getId();
        // Before the first createContents there is no body to replace, so only the menu state is
        // refreshed.
        if (sashForm1 != null) {
            // The parent is taken before disposal, because sashForm1 can no longer report it
            // afterwards.
            Composite parent = sashForm1.getParent();
            // Hidden first, so the focus leaves it (e.g. an editor in a table) before its widgets are released.
            sashForm1.setVisible(false);
            sashForm1.dispose();
            sashForm1 = null;
            createContents(parent);
            // A layout pass makes the new body fill the parent, and initializeBounds then applies
            // the new mode's stored bounds.
            parent.layout();
            initializeBounds();
        }
        setMenuState();
    }

    /**
     * The method takes out the old history items, the exit separator and Exit, then appends one
     * entry per file and puts Exit back last. This works even the first time, when nothing has
     * been added yet.
     */
    private void refreshFileHistory(FileHistory history) {

        // remove all old items first
        Iterator it = fileHistoryItems.iterator();
        while (it.hasNext()) {
            menuFile.remove((ActionContributionItem) it.next());
        }
        menuFile.remove(fileExitSepartor);
        menuFile.remove(fileExitItem);
        fileHistoryItems.clear();

        // recreate new menu entries
        Iterator it1 = history.entries();
        while (it1.hasNext()) {
            // The history yields File objects; each gets its own FileHistoryOpenAction.
            File file = (File) it1.next();
            FileHistoryOpenAction action = new FileHistoryOpenAction(file);
            ActionContributionItem item = new ActionContributionItem(
                    action);
            menuFile.add(item);
            fileHistoryItems.add(item);
        }
        menuFile.add(fileExitSepartor);
        menuFile.add(fileExitItem);
    }

    protected StatusLineManager createStatusLineManager() {
        // A plain status line without any extra contributions.
        return new StatusLineManager();
    }

    /** Creates the toolbar */
    protected CoolBarManager createCoolBarManager(int style) {
        // Create the toolbar
        coolBarManager = new CoolBarManager(style);
        // The cool bar holds a single tool bar, built by createToolBarManager so that subclasses
        // can extend it.
        fillCoolBarManager(coolBarManager);
        return coolBarManager;
    }

    /** Fills the content of the toolbar */
    private void fillCoolBarManager(CoolBarManager manager) {
        // add the groups to the toolbar
        manager.add(createToolBarManager(SWT.FLAT | SWT.WRAP));
    }

    /**
     * Creates the tool bar of the cool bar with its actions; a canton's window may add its own.
     */
    protected ToolBarManager createToolBarManager(int style) {
        // The tool bar shares the same action instances as the menus, so enabling or checking an
        // action updates both.
        ToolBarManager tbm1 = new ToolBarManager(style);
        // file actions
        tbm1.add(fileNewAction);
        tbm1.add(fileOpenAction);
        if (TaxmeConfig.getBoolean("window.show.import")) {
            tbm1.add(fileImportAction);
        }
        tbm1.add(fileSaveAction);
        tbm1.add(fileCloseAction);
        tbm1.add(new Separator());
        if (TaxmeConfig.getBoolean("window.show.print")) {
            tbm1.add(filePrintAction);
        }
        tbm1.add(new Separator());
        tbm1.add(editUndoAction);
        tbm1.add(editRedoAction);
        if (modeSelectionEnabled) {
	        tbm1.add(new Separator());
            tbm1.add(viewWizardModeAction);            
	        tbm1.add(viewExpertModeAction);
        }
        tbm1.add(new Separator());
        
        // dossier actions
        if (TaxmeConfig.getBoolean("window.show.dossier")) {
            // The dossier button has its own flag, "window.show.dossier", separate from the menu's
            // "window.show.dossier.menu".
            tbm1.add(fileDossierAction);
            tbm1.add(new Separator());
        }
        
        // The short-help toggle is always on the tool bar, unlike the web-site link and the reload
        // button, which need a registration or a system property.
        tbm1.add(helpShorthelpAction);
        if (ActionRegistry.getInstance().getAction("link.www") != null) {
            tbm1.add(ActionRegistry.getInstance().getAction("link.www"));
        }
        if (reloadModelAction != null) {
        	tbm1.add(reloadModelAction);
        }
        
        // With this flag the font size is set from the tool bar instead of from the Linux-only
        // Util submenu.
        if (TaxmeConfig.getBoolean("window.show.fontsize.menu")) {
	        tbm1.add(new Separator());
	        tbm1.add(new FontSizeContributionItem());
        }
        return tbm1;
    }

    /** We have our own close handling */
    protected boolean canHandleShellCloseEvent() {
        // Returning false stops JFace's Window from calling handleShellCloseEvent when the user
        // closes the shell, so JFace does not close the window by itself.
        return false;
    }

    /**
     * Saves all relevant configuration values of the taxme main window. This
     * includes: - the size/location of the window - the layout of the sash-form
     */
    public void saveConfiguration() {
        // save the window bounds
        if (getShell() != null && !getShell().isDisposed()) {
            // A maximized window stores a zero rectangle through saveWindowBounds(null), which
            // getWindowBounds later turns back into a maximized window.
            if (getShell().getMaximized()) {
                saveWindowBounds(null);
            } else {
                saveWindowBounds(getShell().getBounds());
            }
        }

        // save the window sash configurations.
        if (sashForm1 != null && !sashForm1.isDisposed()) {
            int[] sashWeights1 = sashForm1.getWeights();
            // Only a two-child layout is stored. On the welcome page sashForm1 holds only the
            // browser, so its single weight is not saved.
            if (sashWeights1.length == 2) {
                // only save the two-sash configuration
                for (int i = 0; i < sashWeights1.length; i++) {
                    TaxmeConfig.setValue("window.sashweights1." + mode
                            + "." + i, sashWeights1[i]);
                }
            }
        }
        if (sashForm2 != null && !sashForm2.isDisposed()) {
            int[] sashWeights2 = sashForm2.getWeights();
            if (sashWeights2.length == 2) {
                // only save the two-sash configuration
                for (int i = 0; i < sashWeights2.length; i++) {
                    TaxmeConfig.setValue("window.sashweights2." + mode
                            + "." + i, sashWeights2[i]);
                }
            }
        }
        
        // Stored as the string "true" or "false", which getShorthelpEnabled reads back for the
        // same mode.
        TaxmeConfig.setValue("shorthelp.show." + mode, Boolean.toString(showShorthelp));
    }

    private HelpPart getHelpPart() {
        // Only the wizard tab part exposes a help part; in expert mode this returns null, and the
        // tool methods that use it return null or skip the refresh.
        if (getTabPart() instanceof WizardTabPart) {
            return ((WizardTabPart) getTabPart()).getHelpPart();
        }
        return null;
    }

    // Implement the methods of IToolCommunicationGui
    public Map toolGetAllNlsErrorMessages() {
        return null;
    }

    public List toolGetAvailableLanguages() {
        return null;
    }

    public String toolGetCurrentFullHTMLFileName() {
        // The URL comes from the help part, which exists only in wizard mode.
        HelpPart hp = getHelpPart();
        if (hp != null)
            return hp.getHtmlUrl();
        else
            return null;
    }

    public String toolGetCurrentLanguage() {
        return TaxmeController.getInstance().getLanguage();
    }

    public String toolGetCurrentMainHelpDirectory() {
        return TaxmeConfig.getMainhelpDir();
    }

    public String toolGetCurrentMainHelpFileName() {
        // Reads the controller's wizard display info whatever the current mode is.
        WizardDisplayInfoDTO wizardDisplayInfoDTO = TaxmeController
                .getInstance().getWizardDisplayInfoDTO();

        List children = wizardDisplayInfoDTO.getFormItemDTO().getChildren();
        Iterator it = children.iterator();

        boolean hasSection = false;
        while (it.hasNext()) {
            Object obj = it.next();
            // Section items are scanned in order; the first section whose help id resolves to a
            // message wins.
            if (obj instanceof WizardDisplayInfoDTO.SectionItemDTO) {
                hasSection = true;
                WizardDisplayInfoDTO.HelpItemDTO helpItemDTO = ((WizardDisplayInfoDTO.SectionItemDTO) obj)
                        .getHelp();
                if (helpItemDTO != null) {
                    String value = Messages.getString(helpItemDTO.getId()); //$NON-NLS-1$
                    // A message whose text between its first and last character equals the key is
                    // treated as unresolved; for id "h1", a result such as "!h1!" is skipped.
                    if(!value.substring(1,value.length()-1).equals(helpItemDTO.getId()))
                        return Messages.getString(helpItemDTO.getId()); //$NON-NLS-1$
                    
                }
            }
        }
        // Once any section exists, the "manual." fallback is not tried, even if no section's help
        // resolved.
        if (hasSection) 
            return "";
        
        
        // Without sections, the form's own key is tried as "manual.<thisKey>", with the same
        // unresolved check as above.
        String value = Messages.getString("manual." + wizardDisplayInfoDTO.getThisKey());
        if(!value.substring(1,value.length()-1).equals("manual." + wizardDisplayInfoDTO.getThisKey()))
            return Messages.getString("manual." + wizardDisplayInfoDTO.getThisKey()); //$NON-NLS-1$
        
        return "";
    }

    /**
     * Unlike toolGetCurrentMainHelpFileName, this returns the help id of the first section that
     * has one, without resolving it. Only a form with no such section falls back to
     * "manual.<thisKey>".
     */
    public String toolGetCurrentMainHelpName() {
        WizardDisplayInfoDTO wizardDisplayInfoDTO = TaxmeController
                .getInstance().getWizardDisplayInfoDTO();

        List children = wizardDisplayInfoDTO.getFormItemDTO().getChildren();
        Iterator it = children.iterator();
        WizardDisplayInfoDTO.HelpItemDTO helpItemDTO = null;

        while (it.hasNext() && helpItemDTO == null) {
            Object obj = it.next();
            if (obj instanceof WizardDisplayInfoDTO.SectionItemDTO) {
                helpItemDTO = ((WizardDisplayInfoDTO.SectionItemDTO) obj)
                        .getHelp();
                if (helpItemDTO != null)
                    return helpItemDTO.getId(); //$NON-NLS-1$
            }
        }
        
        return "manual." + wizardDisplayInfoDTO.getThisKey();
    }

    public List toolGetCurrentScreenErrorIds() {
        return null;
    }

    public String toolGetCurrentScreenName() {
        // The mode is read from the controller, not from the field. Mode 1 uses the wizard form
        // item's name, mode 2 the expert display name, and any other id gives "".
        int mode = TaxmeController.getInstance().getMode().getId();
        String key = "";

        if (mode == 1) {
            // Try to determine short help for selected screen
            log.debug("Selected Navigation DTO = "
                    + TaxmeController.getInstance().getWizardDisplayInfoDTO()
                            .getNavigationDTO().getThisKey());
            key = TaxmeController.getInstance().getWizardDisplayInfoDTO()
                    .getFormItemDTO().getName();
        } else if (mode == 2) {
            key = TaxmeController.getInstance().getExpertDisplayInfoDTO()
                    .getName();
        }

        return key;
    }

    public String toolGetCurrentShortHelpDirectory() {
        return TaxmeConfig.getShorthelpDir();
    }

    /**
     * Uses the same screen key as toolGetCurrentScreenName, looked up in ShortHelpMapping; no
     * mapping gives "".
     */
    public String toolGetCurrentShortHelpFileName() {
        // Try to determine short help for selected screen
        int mode = TaxmeController.getInstance().getMode().getId();
        String key = "";

        if (mode == 1) {
            // we are in wizard mode
            WizardDisplayInfoDTO wizardDisplayInfoDTO = TaxmeController
                    .getInstance().getWizardDisplayInfoDTO();
            key = wizardDisplayInfoDTO.getFormItemDTO().getName();

        } else if (mode == 2) {
            // we are in expert mode
            ExpertDisplayInfoDTO expertDisplayInfoDTO = TaxmeController
                    .getInstance().getExpertDisplayInfoDTO();
            key = expertDisplayInfoDTO.getName();
        }

        String value = ShortHelpMapping.getString(key);
        if(value != null)
            return value; //$NON-NLS-1$
        
        return "";
    }

    public String toolGetCurrentShortHelpFileNameOnField(String sKey) {
        // The field key is looked up directly; an unmapped field gives "" rather than null.
        String shortHelp = ShortHelpMapping.getString(sKey);
        if(shortHelp != null)
            return shortHelp; //$NON-NLS-1$
        else
           return ""; //$NON-NLS-1$
    }

    public String toolGetFullHtmlEditorName() {
        // The editor stored by toolSaveHtmlEditorName.
        return TaxmeConfig.getString("ToolHtmlEditorName"); //$NON-NLS-1$
    }

    public List toolGetGuiModelAsVector(String sFileName) {
        return null;
    }

    public Hashtable toolGetGuiModelConfigEntries() {
        return null;
    }

    public HelpRoot toolGetMainHelpIndexModel() {
        return null;
    }

    public HelpRoot toolGetMainHelpModel() {
        return null;
    }

    public List toolGetNavigationFromFile() {
        return null;
    }

    public Hashtable toolGetNavigationNls() {
        return null;
    }

    public boolean toolIsErrorsWarningsEnabled() {
        return false;
    }

    public boolean toolIsGuiModelsEnabled() {
        return false;
    }

    public boolean toolIsHelpIndexEnabled() {
        return false;
    }

    public boolean toolIsHelpMappingEnabled() {
        // Only the exact, case-sensitive string "true" enables the feature; the two other flag
        // checks below follow the same rule.
        String sShortHelpEnabled = TaxmeConfig.getString("ToolEditHelpMappingEnabled"); //$NON-NLS-1$
        if (sShortHelpEnabled != null && sShortHelpEnabled.equals("true"))
            return true;

        return false;
    }

    public boolean toolIsHelpTreestructureEnabled() {
        return false;
    }

    public boolean toolIsHtmlEditOnMainHelpEnabled() {
        // Main help editing is reported as enabled whatever the configuration says.
        return true;
    }

    public boolean toolIsHtmlEditOnMainPanelHelpEnabled() {
        String sMainPanelHelpEnabled = TaxmeConfig.getString("ToolEditMainPanelHelpEnabled"); //$NON-NLS-1$
        if (sMainPanelHelpEnabled != null && sMainPanelHelpEnabled.equals("true"))
            return true;

        return false;
    }

    public boolean toolIsHtmlEditOnShortHelpEnabled() {
        String sShortHelpEnabled = TaxmeConfig.getString("ToolEditShortHelpEnabled"); //$NON-NLS-1$
        if (sShortHelpEnabled != null && sShortHelpEnabled.equals("true"))
            return true;

        return false;
    }

    public boolean toolIsMainNavigationEnabled() {
        return false;
    }

    public void toolRefreshCurrentHTML() {
        // The help part re-renders its page, and focus then returns to the main shell.
        HelpPart hp = getHelpPart();
        if (hp != null) {
            hp.refresh();
        }
        getShell().forceFocus();
    }

    /**
     * The refresh and save callbacks from here down to toolSaveNavigationNls do nothing, except
     * the help-mapping refresh and the editor-name save.
     */
    public void toolRefreshErrorsWarnings() {
    }

    public void toolRefreshGuiModels() {
    }

    public void toolRefreshHelpMappings() {
        // After the mapping changes, the controller's update is triggered.
        TaxmeController.getInstance().update();
    }

    public void toolRefreshNavigation() {
    }

    public void toolRefreshTreeSructures() {
    }

    public void toolSaveAllNlsErrorMessages(Map allNlsErrorMessages) {
    }

    public void toolSaveGuiModelFromVector(List vGuiModel, String sFileName) {
    }

    public void toolSaveHelpMapping(String mainHelp, String shortHelp) {

    }

    public void toolSaveHtmlEditorName(String sFile) {
        // Unlike the other setValue calls in this class, this value is written out at once with
        // store().
        TaxmeConfig.setValue("ToolHtmlEditorName", sFile); //$NON-NLS-1$
        TaxmeConfig.store();
    }

    public void toolSaveMainHelpIndexTree(HelpItem root) {
    }

    public void toolSaveMainHelpTrees(HelpItem root) {
    }

    public void toolSaveNavigationNls(Hashtable navigationNls) {
    }

    public Shell getCallBackShell() {
        // The tools use this shell as the parent of their dialogs.
        return this.getShell();
    }

    /** Persists the basic window bounds */
    private void saveWindowBounds(Rectangle windowBounds) {
        // Null stands for a maximized window and is stored as a zero rectangle, so width 0 later
        // means "maximize".
        if (windowBounds == null) {
            windowBounds = new Rectangle(0, 0, 0, 0);
        }
        TaxmeConfig.setValue("window.bounds." + mode + ".x", windowBounds.x);
        TaxmeConfig.setValue("window.bounds." + mode + ".y", windowBounds.y);
        TaxmeConfig.setValue("window.bounds." + mode + ".width",
                windowBounds.width);
        TaxmeConfig.setValue("window.bounds." + mode + ".height",
                windowBounds.height);
    }

    /** Returns the window bounds. */
    private Rectangle getWindowBounds() {
        // A stored width of 0 yields null, and initializeBounds then maximizes the window.
        if (TaxmeConfig.getInt("window.bounds." + mode + ".width") == 0) {
            return null;
        }

        Rectangle rect = new Rectangle(TaxmeConfig
                .getInt("window.bounds." + mode + ".x"), TaxmeConfig
                .getInt("window.bounds." + mode + ".y"), TaxmeConfig
                .getInt("window.bounds." + mode + ".width"), TaxmeConfig
                .getInt("window.bounds." + mode + ".height"));

        if ( OsSupport.isMacOs() ) {
            // On macOS, y is raised to at least 22; for example, a stored y of 5 becomes 22, while
            // 40 stays 40.
            rect.y = rect.y < 22 ? 22 : rect.y; 
        }
        
        return rect;
    }

    /**
     * Returns the values that represent the sash weights of the first level
     * sash.
     */
    private int[] getSashWeights1() {
        // Index 0 is the navigation part and index 1 is sashForm2, matching the order of creation
        // in createDataContent.
        return new int[] { TaxmeConfig.getInt("window.sashweights1." + mode
                + ".0"), TaxmeConfig.getInt("window.sashweights1." + mode
                + ".1") };
    }

    /**
     * Only the current mode's keys are removed; the other mode keeps its stored layout. The window
     * then reapplies bounds, and with an open declaration (the case where both sash forms exist)
     * also weights and short help, from what the config now returns.
     */
    public void resizeToDefault() {
        TaxmeConfig.remove("window.bounds." + mode + ".x");
        TaxmeConfig.remove("window.bounds." + mode + ".y");
        TaxmeConfig.remove("window.bounds." + mode + ".width");
        TaxmeConfig.remove("window.bounds." + mode + ".height");
        TaxmeConfig.remove("window.sashweights1." + mode + ".0");
        TaxmeConfig.remove("window.sashweights1." + mode + ".1");
        TaxmeConfig.remove("window.sashweights2." + mode + ".0");
        TaxmeConfig.remove("window.sashweights2." + mode + ".1");
        TaxmeConfig.remove("shorthelp.show." + mode );
        initializeBounds();
        if(TaxmeController.getInstance().isDeclarationOpen()){
            sashForm2.setWeights(getSashWeights2());
            sashForm1.setWeights(getSashWeights1());
            showShortHelp(getShorthelpEnabled());
        }
    }

    /**
     * Returns the values that represent the sash weights of the seconds level
     * sash.
     */
    private int[] getSashWeights2() {
        // Index 0 is the content part and index 1 the tab part.
        return new int[] { TaxmeConfig.getInt("window.sashweights2." + mode
                + ".0"), TaxmeConfig.getInt("window.sashweights2." + mode
                + ".1") };
    }

    /**
     * Returns wether short help is enabled for the current mode or not.
     * 
     * @return wether short help is enabled for the current mode or not.
     */
    private boolean getShorthelpEnabled() {
        // A missing or empty value means short help is shown. Otherwise Boolean.valueOf applies:
        // "TRUE" counts as true, while "yes" or "1" count as false.
        String shorthelp = TaxmeConfig.getString("shorthelp.show." + mode);
        if (shorthelp == null || shorthelp.length() == 0)
            return true;
        else
            return Boolean.valueOf(shorthelp);
    }

    /**
     * Returns wether the expert mode is current or not.
     * 
     * @return wether the expert mode is current or not.
     */
    private boolean expertMode() {
        // Only id 2 gives the expert layout; every other id builds the wizard parts.
        return this.mode == 2;
    }

    /**
     * Called with the snapshot's current state. It overrides setMenuState's broad setting; for
     * example, with nothing to redo, redo is disabled even while a declaration is open.
     */
    public void undoRedoStateChanged(boolean isUndoable, boolean isRedoable) {
        // set undo/redo action if we have something to undo or redo
        editUndoAction.setEnabled(isUndoable);
        editRedoAction.setEnabled(
                isRedoable);
    }
}
