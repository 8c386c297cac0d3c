/*
 * Starts the desktop application and keeps it running. Configuration, import settings, button
 * commands, the browser action, connections and the application version are set up once. The UI is
 * then run repeatedly until no restart is requested, and the JVM exits. Each run shows a splash
 * screen with a progress bar and queues controller startup on the UI thread. It pumps events until
 * the controller's shell exists, optionally runs a startup update and starts autosave, then pumps
 * events until that shell is disposed. The static restart flag is shared with setRestart so that
 * code running inside the event loop can ask for another round.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.action.ButtonRecalculateAction;
import ch.fendenix.tax.common.presentation.cd.action.ButtonValorSearchAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileStartAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.UtilUpdateAction;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.ConnectionUtil;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.presentation.common.print.FormRendererUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class TaxmeLauncher {

    /**
     * Read after each run of launchApplication and cleared before the next one, so another round
     * happens only if setRestart(true) was called during that run.
     */
    private static boolean restart;
    /**
     * True while the main shell is alive; the dispose listener clears it, which ends the second
     * event loop in launchApplication.
     */
    private static boolean open;

    /**
     * Hauptprogramm von TAXme
     */
    public static void launchTaxme() {
        TaxmeConfig.check();
        // ImportUtil receives its settings from TaxmeConfig, so the configuration is checked
        // before anything reads from it.
        ImportUtil.setConfig(TaxmeConfig.getImportConfig());

        // These registrations sit outside the restart loop, so they happen once and stay in effect
        // for every restarted run.
        ButtonCommands.register("/print.cmd", new FilePrintAction(), false);
        ButtonCommands.register("/valor.search.cmd", new ButtonValorSearchAction(), false);
        ButtonCommands.register("/recalc.cmd", new ButtonRecalculateAction(), false);

        BrowserUtil.registerBrowserAction("https://start.cmd/", new FileStartAction());

        ConnectionUtil.configure();
        FormRendererUtil.setApplicationVersion(TaxmeConfig.getApplicationVersion());

        // start
        do {
            // Reset before each run; without this, a restart requested once would repeat the loop
            // forever.
            restart = false;

            launchApplication();
        } while (restart);

        // Ends the JVM with status 0 once a run finishes without a restart request.
        System.exit(0);
    }

    public static void setRestart(boolean restart) {
        TaxmeLauncher.restart = restart;
    }

    public static boolean isRestart() {
        return restart;
    }

    private static void launchApplication() {
        // Splash-Screen und Display initialisieren
        final Display display = Display.getDefault();
        // SWT.ON_TOP keeps the splash above other windows while startup runs.
        final Shell splash = new Shell(SWT.ON_TOP);
        splash.setText(Messages.getString("taxme.cd.title", splash));
        GridLayout layout = new GridLayout(1, false);
        splash.setLayout(layout);
        final Image image = new Image(display, TaxmeConfig.getIconFilePath(TaxmeConfig.getString("splash.icon")));
        Label label = new Label(splash, SWT.NONE);
        label.setImage(image);
        final ProgressBar bar = new ProgressBar(splash, SWT.NONE);
        bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        splash.pack();
        final Rectangle splashRect = splash.getBounds();
        final Rectangle displayRect = display.getBounds();
        // Centers the splash on the display: for 1920x1080 and a 600x400 splash, x = (1920-600)/2
        // = 660 and y = (1080-400)/2 = 340.
        final int x = (displayRect.width - splashRect.width) / 2;
        final int y = (displayRect.height - splashRect.height) / 2;
        splash.setLocation(x, y);
        splash.open();
        // asyncExec only queues the work, so controller startup runs when the loop below
        // dispatches events; splash and image are released there, after startup has driven the
        // progress bar.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                TaxmeController controller = TaxmeController.getInstance();
                controller.startup(bar);
                splash.close();
                image.dispose();
            }
        });

        // warten, bis der Controller seine Shell erzeugt hat
        TaxmeController controller = TaxmeController.getInstance();
        // Dispatching here is what lets the queued startup run; the loop ends only once getShell
        // returns non-null, so the code below always has a shell.
        while (controller.getShell() == null) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        String updateAtStartupEnabled = TaxmeConfig.getString("update.atStartup.enabled");
        // Only the exact string "true" enables the startup update; null or any other value skips
        // it, and the same rule applies to the two flags below.
        if (updateAtStartupEnabled != null && updateAtStartupEnabled.equals("true")) {
            new UtilUpdateAction("startup.update", 1).run();
        }

        final String autosaveEnabled = TaxmeConfig.getString("autosave.enabled");
        final String passwordEnabled = TaxmeConfig.getString("password.enabled");
        if (autosaveEnabled != null && autosaveEnabled.equals("true")) {
            // Autosave and password protection exclude each other: with both enabled an error
            // dialog is shown and autosave is not started.
            if (passwordEnabled != null && passwordEnabled.equals("true")) {
                DialogUtil.showErrorDialog(Messages.getString("error.autosave.passwordActivated"));
            } else {
                Autosave.startAutosave();
            }
        }

        // The shell can already be disposed at this point; then the listener and the event loop
        // are skipped and the run ends at once.
        open = !controller.getShell().isDisposed();
        if (open) {
            controller.getShell().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent ev) {
                    open = false;
                }
            });

            while (open) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }

        // Called whether or not autosave was started, before launchTaxme decides whether to run
        // again.
        Autosave.stopAutosave();
    }
}
