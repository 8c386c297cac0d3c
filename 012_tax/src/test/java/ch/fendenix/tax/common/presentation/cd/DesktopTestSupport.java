package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.engine.test.TestDataResourceImpl;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Loads the desktop configuration of the GUI tests (src/test/resources/.../cd/desktop) as a
 * launcher does, with the user's home in a temporary folder.
 */
public final class DesktopTestSupport {

    public static final String CONFIG_DIR = "src/test/resources/ch/fendenix/tax/common/presentation/cd/desktop/";

    private String userHome;
    private File home;

    public void setUp() throws Exception {
        // The previous home is kept so that tearDown can restore it for the tests that follow.
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("taxme-home").toFile();
        System.setProperty("user.home", home.getPath());
        // The path is relative, so the tests must run with the module folder as the working
        // directory.
        TaxmeConfig.load(new File(CONFIG_DIR + "app-config.properties"));
        TaxmeConfig.setDataResource(new TestDataResourceImpl());
        Messages.reload();
        // a launcher sets the file configuration once
        try {
            // A second setInstance throws IllegalStateException, and the instance of the first
            // test in the JVM stays in place.
            TaxFileConfig.setInstance(new TaxFileConfig());
        } catch (IllegalStateException e) {
            // already set by another test of this run
        }
    }

    public void tearDown() throws Exception {
        System.setProperty("user.home", userHome);
        FileUtils.deleteDirectory(home);
    }

    /** What a test types into a dialog before it is confirmed. */
    public interface DialogInput {
        void fill(Shell dialogShell);
    }

    /**
     * Confirms the next dialog the code under test opens (its first button, OK or Yes), after
     * the input has filled it (may be null), as a user would.
     */
    public static void answerNextDialog(final Display display, final DialogInput input) {
        // The dialog opens after this returns, so the check runs every 50 ms until one shows up.
        display.timerExec(50, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                // the dialog opened last
                for (int i = shells.length - 1; i >= 0; i--) {
                    Shell shell = shells[i];
                    if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog) {
                        // Only a dialog with a button whose data is 0 is answered. Other dialogs
                        // are passed over and checked again on the next run.
                        Button first = findButton(shell, Integer.valueOf(0));
                        if (first != null) {
                            if (input != null) {
                                input.fill(shell);
                            }
                            // A selection event is sent, as a click sends it.
                            first.notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /** The button of a JFace dialog with the given id (data). */
    private static Button findButton(Composite parent, Object id) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && id.equals(child.getData())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = findButton((Composite) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
