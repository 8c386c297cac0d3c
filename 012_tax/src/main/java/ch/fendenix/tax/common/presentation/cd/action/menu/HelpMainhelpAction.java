package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

public class HelpMainhelpAction extends ActionBase
{
    private HelpApplication helpApplication;
    private DisposeListener mainShellListener;
    /** parent of the help window, null for a window of its own */
    private Shell parentShell;
    /** page of the main help to show, null for the page of the current form */
    private String topic;

    public HelpMainhelpAction()
    {
        super("menu.help.mainhelp...", "F1", "icon.menu.help.mainhelp");
    }

    /**
     * Shows the given page (file name in the help folder of the language) of the main help.
     */
    public HelpMainhelpAction(String topic)
    {
        this(null, topic);
    }

    /**
     * Shows the given page of the main help in a window over the given shell, e.g. from a modal
     * dialog.
     */
    public HelpMainhelpAction(Shell parentShell, String topic)
    {
        this();
        this.parentShell = parentShell;
        this.topic = topic;
    }

    @Override
    public void run () {
        try {
            // A new help window is created if none exists or if its shell has been disposed.
            // Otherwise the existing window is reused.
            if (helpApplication == null || (helpApplication.getShell() != null && helpApplication.getShell().isDisposed())) {
                openHelpWindow();
            }
            refreshHelp();
        } catch (SWTError e) {
            // Bei Browser Fehler Application auf null setzen, damit sie beim naechsten Mal neu gestartet wird
            helpApplication = null;
            // The error is printed before a platform-specific message is chosen, because the cause
            // of a browser failure differs between Linux, Mac and other systems.
            e.printStackTrace();
            String msg;
            if (OsSupport.isLinuxOs()) {
                msg = Messages.getString("error.browser.linux");
            } else if (OsSupport.isMacOs()) {
                msg = Messages.getString("error.browser.mac");
            } else {
                msg = Messages.getString("error.browser.general");
            }
            DialogUtil.showErrorDialog(msg);
        }
    }

    private void openHelpWindow() {
        // With no parent, the help window is a top-level window of its own, and
        // setBlockOnOpen(false) stops open from waiting until it closes.
        helpApplication = new HelpApplication(parentShell);
        helpApplication.setBlockOnOpen(false);
        helpApplication.create();
        helpApplication.open();

        mainShellListener = new DisposeListener() {

            public void widgetDisposed(DisposeEvent ev)
            {
                // Helpfenster auch schliessen, wenn Hauptfenster geschlossen wird
                // (auf Mac OS nur bei einem Neustart)
                if (helpApplication != null
                    && helpApplication.getShell() != null
                    && !helpApplication.getShell().isDisposed()
                    && (TaxmeLauncher.isRestart()  ||  !OsSupport.isMacOs() )
                    )
                {
                    helpApplication.getShell().dispose();
                }
            }
        };
        // This listener is held in a field so that it can be removed again when the help window
        // itself closes.
        TaxmeController.getInstance().getShell().addDisposeListener(mainShellListener);

        helpApplication.getShell().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent ev) {
                // Clearing the reference makes the next run open a fresh help window.
                helpApplication = null;

                // Listener vom Hauptfenster wieder entfernen
                if (mainShellListener != null) {
                    Shell shell = TaxmeController.getInstance().getShell();
                    if (shell != null && !shell.isDisposed()) {
                        shell.removeDisposeListener(mainShellListener);
                    }
                    mainShellListener = null;
                }
            }
        });
    }


    private void refreshHelp() {
        if (topic != null) {
            helpApplication.showTopic(topic);
        } else {
            helpApplication.showCurrent();
        }
        Shell helpShell = helpApplication.getShell();
        // A minimized help window is restored before it gets focus, so that pressing F1 actually
        // brings it into view.
        if (helpShell.getMinimized()) {
            helpShell.setMinimized(false);
        }
        helpShell.setFocus();
    }
}
