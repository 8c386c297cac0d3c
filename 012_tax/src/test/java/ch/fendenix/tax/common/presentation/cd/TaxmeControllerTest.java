/*
 * Runs the desktop TaxmeController end to end against a small gzipped model that setUp writes to a
 * temporary file. The model has one input value Kinder, a calc Doppelt that adds Kinder to itself,
 * one wizard page and a few expert forms. setUp points path.model.xml at that file and registers a
 * fresh controller as the shared instance, so menu actions built with no arguments act on it. Most
 * tests call startup, which sets session.class to ApplicationSession, and then open a new
 * declaration with openFile(null, true). Modal dialogs block inside the action that opens them, so
 * their answers are registered beforehand through DesktopTestSupport.answerNextDialog or display
 * timers. tearDown resets every piece of global state the tests change (shells, autosave, restart
 * flag, proxy properties) so later tests start clean.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.WizardPrintAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.EditRedoAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.EditUndoAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpAboutAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilProxySettingsAction;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertContentPart;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.index.IndexModel;
import ch.fendenix.tax.common.presentation.cd.util.ConnectionUtil;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardContentPart;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.viewers.ListViewer;

/**
 * The controller works on the session of the application: the one named in the configuration
 * (session.class), through which File > New opens a declaration (under Xvfb).
 */
public class TaxmeControllerTest extends TestCase {

    /**
     * The XML declares ISO-8859-1, the same charset setUp writes with. The calc is postfix: two
     * references to Kinder and then plus, so Kinder 2 gives Doppelt 4. The empty
     * wizardprintbackground form uses the name PrintUtilTest fetches as the background under
     * printed wizard pages.
     */
    private static final String MODEL =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<model-root name=\"ControllerTest\">"
        + "<logic-model>"
        + "  <module name=\"Stammdaten\">"
        + "    <bool name=\"ExpertModeEnabled\" default=\"true\" readonly=\"true\" has-initial-green-state=\"true\"/>"
        + "    <value name=\"Kinder\"/>"
        + "    <calc name=\"Doppelt\"><rel-ref name=\"Kinder\"/><rel-ref name=\"Kinder\"/><plus/></calc>"
        + "  </module>"
        + "</logic-model>"
        + "<wizard-display-model>"
        + "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section>"
        + "    <w-col-def width=\"300\"/><w-col-def width=\"200\"/>"
        + "    <w-header name=\"form.stammdaten\" colspan=\"2\"/>"
        + "    <w-row><w-label name=\"form.stammdaten\"/><w-item value=\"Stammdaten.Kinder\" type=\"int\"/></w-row>"
        + "  </w-section></w-form>"
        + "</wizard-display-model>"
        + "<expert-display-model>"
        + "  <e-navigation name=\"Stammdaten\" stateItems=\"Stammdaten\"/>"
        + "  <e-form name=\"Stammdaten\" width=\"210\" height=\"297\">"
        + "    <e-value value=\"Stammdaten.Kinder\" type=\"int\" x=\"80\" y=\"30\" width=\"40\" height=\"8\">"
        + "      <e-font name=\"Helvetica\" size=\"9\"/><e-font name=\"Helvetica\" size=\"9\"/></e-value>"
        + "  </e-form>"
        + "  <e-navigation name=\"Beilage\" stateItems=\"Stammdaten\"/>"
        + "  <e-form name=\"Beilage\" width=\"210\" height=\"297\">"
        + "    <e-label key=\"form.stammdaten\" x=\"15\" y=\"15\" width=\"60\" height=\"8\"><e-font name=\"Helvetica\" size=\"9\"/></e-label>"
        + "  </e-form>"
        + "  <e-form name=\"wizardprintbackground\" width=\"210\" height=\"297\"/>"
        + "</expert-display-model>"
        + "</model-root>";

    /**
     * Set up first in setUp and torn down last in tearDown, so the shells disposed before it still
     * have their display.
     */
    private final DesktopTestSupport support = new DesktopTestSupport();
    /**
     * Recreated for every test and passed to setInstance, so no test sees the window or session of
     * an earlier one.
     */
    private TaxmeController controller;
    /**
     * Parent of the ProgressBar that startup reports to; tearDown disposes it when a test created
     * it.
     */
    private Shell splash;
    /**
     * Temporary gzipped model file; deleted in tearDown.
     */
    private File model;

    /** The session class of an application, as VD, JU and GE PM have one. */
    public static class ApplicationSession extends AbstractDvbTaxCdSessionImpl {
        /**
         * The controller builds this session from the class name in session.class, so the model
         * path it reads is the temporary file setUp configured.
         */
        public ApplicationSession() {
            super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
        }
    }

    /**
     * The model file must be written and configured before any test starts the controller, because
     * ApplicationSession reads path.model.xml when it is constructed.
     */
    protected void setUp() throws Exception {
        support.setUp();
        model = File.createTempFile("model", ".xml.gz");
        // Gzip with ISO-8859-1 text, matching the .xml.gz suffix and the charset in the XML
        // declaration.
        Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(model)), "ISO-8859-1");
        w.write(MODEL);
        // Closing finishes the gzip stream; a file left open would lack its trailer and could not
        // be read as a model.
        w.close();
        TaxmeConfig.setValue("path.model.xml", model.getPath());
        // An empty anonymous subclass; setInstance makes it the controller that the no-argument
        // actions such as EditUndoAction operate on.
        controller = new TaxmeController() {
        };
        TaxmeController.setInstance(controller);
    }

    /**
     * Undoes everything a test may have left behind, whether it passed or failed.
     */
    protected void tearDown() throws Exception {
        // The shell is null when a test never called startup, as in testHelpIndexTool.
        if (controller.getShell() != null) {
            controller.getShell().dispose();
        }
        if (splash != null) {
            splash.dispose();
        }
        model.delete();
        // testAutosave starts a timer; stopping it here also covers a test that failed before its
        // own stop call.
        Autosave.stopAutosave();
        // testLanguageChangeRestartsTheApplication sets the restart flag, which would otherwise
        // carry over to later tests.
        TaxmeLauncher.setRestart(false);
        // The proxy properties set by testProxySettings are JVM-wide system properties.
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
        support.tearDown();
    }

    public void testNewDeclarationInTheSessionOfTheApplication() throws Exception {
        TaxmeConfig.setValue("session.class", ApplicationSession.class.getName());
        splash = new Shell();
        controller.startup(new ProgressBar(splash, SWT.NONE));
        // Both session getters must return the same ApplicationSession object, so calculations and
        // display work on one model.
        assertTrue(controller.getTmoCdSession() instanceof ApplicationSession);
        assertSame(controller.getTmoCdSession(), controller.getTmoSession());
        assertEquals("Steuererkl\u00e4rung", controller.getShell().getText());

        // File > New after the caller asked to save: no question, a new declaration
        controller.openFile(null, true);
        assertTrue(controller.isDeclarationOpen());
        assertEquals("Stammdaten", controller.getWizardDisplayInfoDTO().getFormItemDTO().getName());

        // the values the user types are calculated in the application's session
        controller.getTmoCdSession().update(Collections.singletonMap("Stammdaten.Kinder", new ModelItemDTO(Long.valueOf(2))),
            true, false, controller.getDataModelKey());
        assertEquals(Long.valueOf(4), controller.getTmoCdSession().getModelItem("Stammdaten.Doppelt").getValue());

        // an application's window title
        controller.setTitle("taxme.cd.title.test");
        assertEquals("Steuererkl\u00e4rung (Test)", controller.getShell().getText());
    }

    /** Starts the application's window with the session class of the application. */
    private void startup() {
        // Tests that change configuration such as password.enabled or the autosave settings must
        // do it before calling this.
        TaxmeConfig.setValue("session.class", ApplicationSession.class.getName());
        splash = new Shell();
        controller.startup(new ProgressBar(splash, SWT.NONE));
    }

    /** Types a value into the shown page as the wizard does when a field is left. */
    private void type(String dmk, Object value) {
        // The item is marked touched before the update, as for a field the user left.
        // controller.update then refreshes the shown page, so getWizardDisplayInfoDTO reflects the
        // value and its messages.
        ModelItemDTO typed = new ModelItemDTO(value);
        typed.setTouched();
        controller.getTmoCdSession().update(Collections.singletonMap(dmk, typed), true, false,
            controller.getDataModelKey());
        controller.update();
    }

    /** Runs the event loop until the condition holds (dialogs answered by a timer). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds and returns quietly on timeout, leaving the caller's
        // asserts to fail. When no event is pending it sleeps 20 ms instead of spinning.
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    public void testValidationMessagesOfTheShownPage() throws Exception {
        startup();
        controller.openFile(null, true);
        // a negative number of children: the page shows the error in its messages tab
        type("Stammdaten.Kinder", Long.valueOf(-1));
        Collection<?> messages = controller.getWizardDisplayInfoDTO().getFormItemDTO().getMessages();
        assertEquals(1, messages.size());
        assertEquals("error.value.notnegative.default", ((MessageItemDTO) messages.iterator().next()).getKey());
        // the message is shown already, so OK of the page (ButtonOkAction) may close it
        assertFalse(controller.hasCurrentWizardFormNewMessages());
    }

    public void testSaveAndOpenWithPassword() throws Exception {
        // Must be set before startup so the password feature is active in the started controller.
        TaxmeConfig.setValue("password.enabled", "true");
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(3));
        // deleteOnExit removes the file even when an assert fails.
        File file = File.createTempFile("declaration", ".tax");
        file.deleteOnExit();
        controller.getTmoCdSession().setFile(file);
        // File > Change password, then the declaration is saved encrypted
        controller.getTmoCdSession().changePassword("", "geheim");
        try {
            TaxFileUtil.read(new FileInputStream(file), "");
            fail("the file is encrypted with the password");
        } catch (InvalidAuthenticationException expected) {
            // a wrong password
        }
        controller.closeFile();

        // File > Open asks for the password: a wrong one is asked again, then the right one opens it
        DesktopTestSupport.answerNextDialog(Display.getDefault(), new DesktopTestSupport.DialogInput() {
            public void fill(Shell dialog) {
                AppDesktopTestSupport.findControls(dialog, Text.class).get(0).setText("falsch");
                DesktopTestSupport.answerNextDialog(dialog.getDisplay(), new DesktopTestSupport.DialogInput() {
                    public void fill(Shell second) {
                        AppDesktopTestSupport.findControls(second, Text.class).get(0).setText("geheim");
                    }
                });
            }
        });
        controller.openFile(file, true);
        assertTrue(controller.isDeclarationOpen());
        assertEquals(Long.valueOf(3), controller.getTmoCdSession().getModelItem("Stammdaten.Kinder").getValue());
        // the file history (File menu) holds the file
        assertEquals(file, controller.getFileHistory().entries().next());
    }

    public void testCloseAfterAFailedSaveKeepsTheDeclaration() throws Exception {
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(3));
        // the declaration's file lies in a folder that is gone, so saving it fails
        File folder = java.nio.file.Files.createTempDirectory("declaration").toFile();
        controller.getTmoCdSession().setFile(new File(folder, "declaration.tax"));
        folder.delete();

        // File > Close: Yes to saving, OK to the error, then the question comes again: Cancel
        final Display display = Display.getDefault();
        // Set to true once closeFile returns, which stops the timer below from rescheduling
        // itself.
        final boolean[] closed = new boolean[1];
        // The outer answer handles the save question and registers the answer for the error
        // dialog. That answer starts a timer that waits for the repeated question and presses its
        // button whose data is 2.
        DesktopTestSupport.answerNextDialog(display, new DesktopTestSupport.DialogInput() {
            public void fill(Shell question) {
                DesktopTestSupport.answerNextDialog(display, new DesktopTestSupport.DialogInput() {
                    public void fill(Shell error) {
                        display.timerExec(50, new Runnable() {
                            // Counts the reschedules: at most 200 tries, 50 ms apart, about 10
                            // seconds in all.
                            private int tries;

                            public void run() {
                                for (Shell shell : display.getShells()) {
                                    // Only visible JFace dialogs count; their shell data holds the
                                    // Dialog object, which distinguishes them from the main
                                    // window.
                                    if (!shell.isDisposed() && shell.isVisible()
                                        && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog) {
                                        for (Button button : AppDesktopTestSupport.findControls(shell, Button.class)) {
                                            // JFace dialog buttons carry their id as data; in a
                                            // message dialog the id is the button's index, so 2 is
                                            // the third button, Cancel here.
                                            if (Integer.valueOf(2).equals(button.getData())) {
                                                button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Stops once closeFile has returned or after 200 attempts, so a
                                // dialog that never appears does not leave a timer running.
                                if (!closed[0] && ++tries < 200) {
                                    display.timerExec(50, this);
                                }
                            }
                        });
                    }
                });
            }
        });
        controller.closeFile();
        closed[0] = true;
        // Cancelling the repeated question aborts the close, so the declaration is still open with
        // the typed 3.
        assertTrue(controller.isDeclarationOpen());
        assertEquals(Long.valueOf(3), controller.getTmoCdSession().getModelItem("Stammdaten.Kinder").getValue());
    }

    public void testUndoRedo() throws Exception {
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(2));
        new EditUndoAction().run();
        ModelItemDTO undone = controller.getTmoCdSession().getModelItem("Stammdaten.Kinder");
        // After undo the item may be gone from the model or present without a value; both count as
        // undone.
        assertTrue(undone == null || undone.getValue() == null);
        new EditRedoAction().run();
        assertEquals(Long.valueOf(2), controller.getTmoCdSession().getModelItem("Stammdaten.Kinder").getValue());
    }

    public void testSwitchBetweenWizardAndFormView() throws Exception {
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(2));
        // View > Mode > Expert: the form view with its navigation
        controller.setMode(TaxmeController.MODE_EXPERT);
        assertTrue(controller.getApp().getContentPart() instanceof ExpertContentPart);
        assertEquals("Stammdaten", controller.getExpertDisplayInfoDTO().getName());
        Text field = AppDesktopTestSupport.findControls(controller.getApp().getContentPart(),
            Text.class).get(0);
        // The expert form's only text field shows the value typed in the wizard, as text.
        assertEquals("2", field.getText());
        // Focus stays in the form field while the mode changes, to check that switching views with
        // a focused field still works.
        field.setFocus();
        // back to the wizard while a form field has the focus
        controller.setMode(TaxmeController.MODE_WIZARD);
        assertTrue(controller.getApp().getContentPart() instanceof WizardContentPart);
        assertEquals("Stammdaten", controller.getWizardDisplayInfoDTO().getFormItemDTO().getName());
    }

    /** Types into the field of the shown page and leaves the focus in it. */
    private void typeWithoutLeaving(String value) {
        Text field = AppDesktopTestSupport.findControls(controller.getApp().getContentPart(),
            Text.class).get(0);
        field.setFocus();
        field.setText(value);
    }

    public void testNewAndCloseWithTheFocusInAField() throws Exception {
        startup();
        controller.openFile(null, true);
        // File > New while a typed number still has the focus: the new declaration stays empty
        typeWithoutLeaving("3");
        // The 3 still in the focused field must not end up in the new declaration.
        controller.openFile(null, true);
        ModelItemDTO kinder = controller.getTmoCdSession().getModelItem("Stammdaten.Kinder");
        assertTrue(kinder == null || kinder.getValue() == null);
        // File > Close while a field in error has the focus
        typeWithoutLeaving("-1");
        controller.closeFile();
        assertFalse(controller.isDeclarationOpen());
    }

    public void testLanguageChangeRestartsTheApplication() throws Exception {
        startup();
        // Extras > Language > French, confirmed: the window closes and the launcher starts again
        DesktopTestSupport.answerNextDialog(Display.getDefault(), null);
        controller.setLocale(Locale.FRENCH);
        assertTrue(TaxmeLauncher.isRestart());
        assertEquals("fr", TaxmeConfig.getString("language"));
        // After the restart request the window is gone, either never kept or already disposed.
        assertTrue(controller.getShell() == null || controller.getShell().isDisposed());
    }

    public void testProxySettings() throws Exception {
        startup();
        // Extras > Proxy settings: the proxy the update check connects through
        DesktopTestSupport.answerNextDialog(Display.getDefault(), new DesktopTestSupport.DialogInput() {
            public void fill(Shell dialog) {
                // The first button is taken as the enable switch; only editable texts are
                // collected, the first for the host and the second for the port.
                Button enabled = AppDesktopTestSupport.findControls(dialog, Button.class).get(0);
                enabled.setSelection(true);
                java.util.List<Text> texts = new java.util.ArrayList<Text>();
                for (Text text : AppDesktopTestSupport.findControls(dialog, Text.class)) {
                    if (text.getEditable()) {
                        texts.add(text);
                    }
                }
                texts.get(0).setText("proxy.example.ch");
                texts.get(1).setText("3128");
            }
        });
        new UtilProxySettingsAction().run();
        assertEquals("proxy.example.ch", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        // The dialog's result is applied both to the system properties and to the ConnectionUtil
        // proxy configuration.
        assertTrue(ConnectionUtil.getProxyConfig().isProxyEnabled());
    }

    public void testAutosave() throws Exception {
        TaxmeConfig.setValue("autosave.interval", "50");
        // A relative folder name; the test looks for it under user.home.
        TaxmeConfig.setValue("autosave.savedir", "autosave");
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(4));
        Autosave.startAutosave();
        final File dir = new File(System.getProperty("user.home"), "autosave");
        // The folder may not exist yet (listFiles returns null), and a file may exist before
        // anything is written to it, so the wait lasts until the first file is non-empty.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                File[] files = dir.listFiles();
                return files != null && files.length > 0 && files[0].length() > 0;
            }
        });
        Autosave.stopAutosave();
        File[] saved = dir.listFiles();
        assertNotNull(saved);
        assertTrue(saved.length > 0);
        // The autosaved file is read with an empty password and must hold the typed 4.
        java.util.Map<?, ?> model = new ch.fendenix.tax.common.presentation.common.util.TaxFile(saved[0], "").readModel();
        assertEquals(Long.valueOf(4), ((ModelItemDTO) model.get("Stammdaten.Kinder")).getValue());
    }

    public void testHelp() throws Exception {
        startup();
        // the welcome page before a declaration is open
        assertTrue(controller.getApp().getWelcome().getUrl().endsWith("info/de/welcome.html"));
        controller.openFile(null, true);
        // the short help panel shows the page mapped to the form
        assertTrue(controller.getApp().toolGetCurrentFullHTMLFileName().endsWith("shorthelp/de/stammdaten.html"));

        // Help > Help: the help window with a tab per root of help.xml (guide, operation, index)
        new HelpMainhelpAction().run();
        // The help window is found through the data of its shell; if several match, the last one
        // is kept.
        HelpApplication help = null;
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.getData() instanceof HelpApplication) {
                help = (HelpApplication) shell.getData();
            }
        }
        assertNotNull(help);
        TabFolder tabs = help.getTabFolder();
        // Three tabs; the third, at index 2, is labelled Index.
        assertEquals(3, tabs.getItemCount());
        assertEquals("Index", tabs.getItem(2).getText());
        help.getShell().dispose();

        // Help > About: the window with about.html, placed as configured
        final Display display = Display.getDefault();
        // HelpAboutAction.run blocks until the window closes, so a timer records the bounds and
        // closes it first. The one-element array lets the anonymous Runnable store the result.
        final org.eclipse.swt.graphics.Rectangle[] bounds = new org.eclipse.swt.graphics.Rectangle[1];
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof TaxmeAboutWindow) {
                        bounds[0] = shell.getBounds();
                        ((TaxmeAboutWindow) shell.getData()).close();
                        return;
                    }
                }
                // Reschedules every 50 ms until the about window appears; this loop has no try
                // limit.
                display.timerExec(50, this);
            }
        });
        new HelpAboutAction().run();
        assertNotNull(bounds[0]);
        // The width must be the configured 300.
        assertEquals(300, bounds[0].width);
    }

    public void testHelpIndexTool() throws Exception {
        // Tools of the help window (ToolsEnabled): the index of the help pages is built and searched
        final File helpDir = java.nio.file.Files.createTempDirectory("mainhelp").toFile();
        try {
            FileUtils.copyDirectory(new File(DesktopTestSupport.CONFIG_DIR + "mainhelp"), helpDir);
            // A dynamic proxy stands in for the GUI callback: the copied help folder with a
            // trailing slash for the main help directory, "de" for the language, and null for
            // every other method.
            IToolCommunicationGui callback = (IToolCommunicationGui) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { IToolCommunicationGui.class },
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        if (method.getName().equals("toolGetCurrentMainHelpDirectory")) {
                            return helpDir.getPath() + "/";
                        }
                        return method.getName().equals("toolGetCurrentLanguage") ? "de" : null;
                    }
                });
            splash = new Shell();
            // The list lives in the splash shell, so tearDown disposes it.
            ListViewer list = new ListViewer(splash);
            IndexModel index = new IndexModel(callback, list);
            list.setContentProvider(index);
            list.setLabelProvider(index);
            // The search sets the list's input to the matches; exactly one hit is expected, the
            // stammdaten.htm topic.
            index.search("Wohngemeinde");
            java.util.List<?> found = (java.util.List<?>) list.getInput();
            assertEquals(1, found.size());
            assertEquals("stammdaten.htm", ((HelpItem) found.get(0)).getTopic());
        } finally {
            // The copied help folder is deleted even when an assert fails.
            FileUtils.deleteDirectory(helpDir);
        }
    }

    public void testPrintChosenForms() throws Exception {
        // the PDF viewer started after printing (here a program that only ends)
        TaxmeConfig.setValue("acroread.path.use", "true");
        TaxmeConfig.setValue("acroread.path", "true");
        // a print action of the application: a wizard page of the declaration (as BE registers them)
        final WizardPrintAction page = new WizardPrintAction("form.stammdaten", "Stammdaten");
        // ActionRegistry is a shared instance, so the action is registered before startup and
        // removed again after printing.
        ActionRegistry.getInstance().addPrintAction(page);
        startup();
        controller.openFile(null, true);
        type("Stammdaten.Kinder", Long.valueOf(2));
        File printDir = TaxmeConfig.getPdfOutputDir();
        printDir.mkdirs();
        // The count before printing lets the test check that exactly one file was added.
        int before = printDir.list().length;

        // File > Print: the dialog lists the forms, the user chooses the page and confirms
        final boolean[] enabled = new boolean[1];
        DesktopTestSupport.answerNextDialog(Display.getDefault(), new DesktopTestSupport.DialogInput() {
            public void fill(Shell dialog) {
                for (Button button : AppDesktopTestSupport.findControls(dialog, Button.class)) {
                    // The print dialog's buttons carry their print action as data. The test
                    // records the page button's enabled state, then selects it.
                    if (button.getData() == page) {
                        enabled[0] = button.isEnabled();
                        button.setSelection(true);
                    }
                }
            }
        });
        new FilePrintAction().run();
        assertTrue(enabled[0]);
        ActionRegistry.getInstance().getPrintActions().remove(page);

        String[] pdfs = printDir.list();
        assertEquals(before + 1, pdfs.length);
        File pdf = null;
        // Takes the most recently modified file as the new PDF; on equal times the first one
        // listed stays.
        for (File f : printDir.listFiles()) {
            if (pdf == null || f.lastModified() > pdf.lastModified()) {
                pdf = f;
            }
        }
        org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf);
        try {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
            // The extracted text must contain the page's label text and the typed 2.
            assertTrue(text, text.contains("Personalien"));
            assertTrue(text, text.contains("2"));
        } finally {
            doc.close();
        }
    }
}
