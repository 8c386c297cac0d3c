/*
 * Starts the desktop tax application. It fixes the default time zone, checks the configuration,
 * registers the button commands and a browser action, and then runs the GUI in a loop that repeats
 * while the static restart flag is set; once the flag is clear it ends the JVM. Each pass of
 * launchApplication shows a splash with a progress bar, and TaxmeController builds the main shell
 * from an async runnable. The pass then may run a startup update check and autosave, and pumps SWT
 * events until the main shell is disposed. Other code requests another pass through setRestart,
 * and the flag must be true when the pass returns, because the loop resets it to false before each
 * pass.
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

import java.util.TimeZone;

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

/**
 * Launch the taxme application.
 */
public class TaxmeLauncher {

    // default time zone: the one of ApplicationConfig.TIMEZONE, in which the prints render the dates typed
    private static final String DEFAULT_TIMEZONE = "Europe/Zurich";

    /**
     * Read by the do-while after each pass and cleared before the next one, so one request yields
     * exactly one extra pass.
     */
    private static boolean restart;
    /**
     * True while the main shell lives; the dispose listener clears it, which ends the event loop
     * in launchApplication.
     */
    private static boolean open;

    /**
     * Launch taxme.
     */
    public static void launchTaxme() {
        // The whole process runs in Swiss time, so date handling does not depend on the host's zone
        // setting.
        TimeZone.setDefault(TimeZone.getTimeZone(DEFAULT_TIMEZONE));

        // make sure all settings are valid
        TaxmeConfig.check();
        // Set after TaxmeConfig.check so the import code receives the checked settings.
        ImportUtil.setConfig(TaxmeConfig.getImportConfig());

        // Registered once, before the loop, so these commands stay registered across restarts
        // instead of being registered again on each pass.
        ButtonCommands.register("/print.cmd", new FilePrintAction(), false);
        ButtonCommands.register("/valor.search.cmd", new ButtonValorSearchAction(), false);
        ButtonCommands.register("/recalc.cmd", new ButtonRecalculateAction(), false);

        BrowserUtil.registerBrowserAction("https://start.cmd/", new FileStartAction());
        ConnectionUtil.configure();
        FormRendererUtil.setApplicationVersion(TaxmeConfig.getApplicationVersion());

        // A pass returns when its main shell is disposed; if setRestart(true) was called by then,
        // a new splash and shell are built on the same display.
        do {
            restart = false;
            launchApplication();
        } while (restart);

        // Reached only when no restart was requested, and it ends the whole process with status 0.
        System.exit(0);
    }

    public static void setRestart(boolean newValue) {
        TaxmeLauncher.restart = newValue;
    }

    public static boolean isRestart() {
        return TaxmeLauncher.restart;
    }

    @SuppressWarnings("checkstyle:executablestatementcount")
    private static void launchApplication() {
        // Display.getDefault creates the display on the first pass and returns that same display
        // on later passes.
        Display display = Display.getDefault();

        // create and display splash
        final Shell splash = new Shell(SWT.ON_TOP);
        splash.setText(Messages.getString("taxme.cd.title", splash));
        GridLayout layout = new GridLayout(1, false);
        splash.setLayout(layout);
        // SWT images hold native resources, so this one is disposed explicitly in the runnable
        // below, right after the splash closes.
        final Image image = new Image(display, TaxmeConfig.getIconFilePath(TaxmeConfig.getString("splash.icon")));
        Label label = new Label(splash, SWT.NONE);
        label.setImage(image);

        // create progress bar
        final ProgressBar bar = new ProgressBar(splash, SWT.NONE);
        // The bar spans the full width of the one-column layout, under the image.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        bar.setLayoutData(gridData);
        splash.pack();

        // center splash on primary monitor
        Rectangle splashRect = splash.getBounds();
        Rectangle displayRect = display.getBounds();
        // For example, a display 1920 wide and a splash 600 wide give x = (1920 - 600) / 2 = 660.
        int x = (displayRect.width - splashRect.width) / 2;
        int y = (displayRect.height - splashRect.height) / 2;
        splash.setLocation(x, y);

        // Only made visible: open() would give the splash the keyboard focus, which after a restart
        // the main window could not take back (its fields give their values when they are left).
        splash.setVisible(true);

        // create gui and populate form
        display.asyncExec(new Runnable() {
            @Override
            public void run() {

                // Runs inside the readAndDispatch loop below while the splash is visible, and the
                // bar lets startup report its progress. The splash closes first and only then is
                // its image disposed, so the label never shows a disposed image.
                TaxmeController.getInstance().startup(bar);
                splash.close();
                image.dispose();
            }
        });

        TaxmeController controller = TaxmeController.getInstance();
        // The async runnable only runs when this loop dispatches events, and the controller has a
        // shell only after startup has built it, so this loop waits for the main window.
        while (controller.getShell() == null) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // check for updates depending on config
        String updateAtStartupEnabled = TaxmeConfig.getString("update.atStartup.enabled");
        // Only the exact string "true" enables the check; null, "TRUE" or any other value leaves
        // it off.
        if (updateAtStartupEnabled != null && updateAtStartupEnabled.equals("true")) {
            new UtilUpdateAction("startup.update", 1).run();
        }

        // start autosave if enabled
        String autosaveEnabled = TaxmeConfig.getString("autosave.enabled");
        String passwordEnabled = TaxmeConfig.getString("password.enabled");

        if (autosaveEnabled != null && autosaveEnabled.equals("true")) {
            // Autosave and password protection are exclusive: with both set to "true" an error
            // dialog is shown and no autosave starts.
            if (passwordEnabled == null || !passwordEnabled.equals("true")) {
                Autosave.startAutosave();

            } else {
                DialogUtil.showErrorDialog(Messages.getString("error.autosave.passwordActivated"));
            }
        }

        // If the shell is already disposed, no dispose event would ever arrive, so the listener
        // and the event loop are skipped and the pass ends at once.
        open = !controller.getShell().isDisposed();
        if (open) {
            controller.getShell().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent ev) {
                    open = false;
                }

            });

            // Runs until the dispose listener clears open.
            while (open) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        // Runs at the end of every pass, so after a restart autosave starts only if the next pass
        // enables it again.
        Autosave.stopAutosave();
    }
}
