/*
 * Checks a configured update server for a newer application build and, after the user confirms,
 * downloads it and closes the application. run() first gates startup requests by a stored
 * interval. It then runs UpdateSearch and UpdateDownload one after the other through a cancelable
 * progress dialog. Both steps share one Updater, whose search result is read back between the two
 * steps. Errors and the "nothing new" result are shown for menu requests, while startup requests
 * stay quiet apart from an optional communication error dialog and download errors.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.lib.update.IProgressListener;
import ch.fendenix.lib.update.UpdateManager;
import ch.fendenix.lib.update.exception.CommunicationException;
import ch.fendenix.lib.update.type.UpdateConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.dialog.UpdateCommunicationErrorDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu util update action
 */
public class UtilUpdateAction extends ActionBase {
    /**
     * These are the values for requestSource: USER_REQUEST reports each outcome in a dialog, while
     * STARTUP_REQUEST is limited by the interval check and suppresses most messages.
     */
    public static final int USER_REQUEST = 0;
    public static final int STARTUP_REQUEST = 1;

    private static final Logger LOG = LoggerFactory.getLogger(UtilUpdateAction.class);
    /**
     * An unlisted value skips the interval check yet gets the startup error handling, because
     * isUpdateNeeded compares against STARTUP_REQUEST while the error branches compare against
     * USER_REQUEST.
     */
    private int requestSource = USER_REQUEST;

    /**
     * @param nameKey       action name
     * @param requestSource USER_REQUEST or STARTUP_REQUEST
     */
    public UtilUpdateAction(String nameKey, int requestSource) {
        super(nameKey);
        this.requestSource = requestSource;
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        // For startup requests this also records now as the last check time before the search
        // runs, so a failed search still counts toward the interval.
        if (!isUpdateNeeded()) {
            return;
        }
        Shell parentShell = TaxmeController.getInstance().getShell();
        Updater updater;
        try {
            // A fresh Updater, and so a fresh UpdateManager, is built on each run; it carries the
            // search result into the download step.
            updater = new Updater();
            // A search the user cancels ends the action without any message.
            if (!run(new UpdateSearch(updater))) {
                return;
            }
        } catch (InvocationTargetException e) {
            LOG.error("update search failed", e);
            if (requestSource == USER_REQUEST) {
                String msgKey;
                // The cause of the InvocationTargetException decides between the communication
                // message and the generic one.
                if (e.getCause() instanceof CommunicationException) {
                    msgKey = "label.application.update.error.communication";
                } else {
                    msgKey = "label.application.update.error";
                }
                DialogUtil.showErrorDialog(TaxmeController.getInstance().getShell(), msgKey);
            } else {
                String sShowStartupUpdateErrorView = TaxmeConfig
                    .getString("update.atStartup.showStartupUpdateErrorView");
                // Boolean.valueOf yields false for a missing entry or for anything other than
                // "true" in any letter case, so this dialog appears only when the entry is
                // explicitly enabled.
                boolean showStartupUpdateErrorView = Boolean.valueOf(sShowStartupUpdateErrorView);
                if (showStartupUpdateErrorView) {
                    UpdateCommunicationErrorDialog dialog = new UpdateCommunicationErrorDialog(parentShell);
                    dialog.open();
                    int returnCode = dialog.getReturnCode();
                    // The dialog's checkbox is persisted whichever button closed it, letting the
                    // user switch this view off for later startups.
                    TaxmeConfig.setValue("update.atStartup.showStartupUpdateErrorView", String
                        .valueOf(dialog.isShowStartupUpdateErrorView()));
                    if (returnCode == Window.OK) {
                        // OK starts the action again from the top, including the isUpdateNeeded
                        // gate.
                        run();
                    }
                }
            }
            return;
        } catch (Exception e) {
            LOG.error("update search failed", e);
            if (requestSource == USER_REQUEST) {
                DialogUtil.showErrorDialog(parentShell, "label.application.update.error");
            }
            return;
        }

        try {
            // Reads the flag that searchUpdate set while the progress dialog was running.
            if (!updater.isUpdateAvailable()) {
                if (requestSource == USER_REQUEST) {
                    DialogUtil.showInfoDialog(parentShell, "label.application.update.nothing");
                }
                return;
            }
            // Declining the confirmation leaves without any download.
            if (!DialogUtil.showConfirmDialog(parentShell, "label.application.update.ask")) {
                return;
            }

            // Only a download that was not cancelled leads to the finished message and then to
            // closing the application.
            if (run(new UpdateDownload(updater))) {
                DialogUtil.showInfoDialog(parentShell, "label.application.update.finished");
                TaxmeController.getInstance().close();
            }
        } catch (InvocationTargetException e) {
            LOG.error("update download failed", e);
            String msgKey;
            if (e.getCause() instanceof CommunicationException) {
                msgKey = "label.application.update.error.communication";
            } else {
                msgKey = "label.application.update.error";
            }
            DialogUtil.showErrorDialog(parentShell, msgKey);
        } catch (Exception e) {
            LOG.error("update download failed", e);
            DialogUtil.showErrorDialog(parentShell, "label.application.update.error");
        }
    }

    /**
     * checks if update is needed according to last update and the update interval
     * <p>
     * if yes store the actual date as last update
     *
     * @return true if an update check should be done
     */
    private boolean isUpdateNeeded() {
        // Menu requests skip all of this and return true without touching the stored time.
        if (requestSource == STARTUP_REQUEST) {
            int updateIntervalInHours = 5; // default set to 5 hours
            String sUpdateIntervalInHours = TaxmeConfig.getString("update.atStartup.intervalInHours");
            try {
                // A missing or non-numeric entry keeps the 5 hour default; parseInt throws
                // NumberFormatException for null as well.
                updateIntervalInHours = Integer.parseInt(sUpdateIntervalInHours);
            } catch (NumberFormatException nfe) {
                LOG.error("no correct update interval set", nfe);
            }

            long lLastUpdate = 0;
            // The last check is stored as epoch milliseconds; a missing, zero or unparsable value
            // means there was no earlier check and lets the search go ahead.
            String sLastUpdate = TaxmeConfig.getString("update.atStartup.lastUpdate");
            if (sLastUpdate != null) {
                try {
                    lLastUpdate = Long.parseLong(sLastUpdate);
                } catch (NumberFormatException nfe) {
                    LOG.error("last update date not set", nfe);
                }
            }
            Date actualDate = new Date();
            if (lLastUpdate > 0L) {
                // With 5 hours the interval is 5*60*60*1000 = 18,000,000 ms; with the last check
                // at 1,000,000,000, the next one is allowed from 1,018,000,000. The long literal
                // 60L makes the whole product long arithmetic, so large intervals do not overflow
                // int.
                long updateIntervalInHoursAsMiliseconds = updateIntervalInHours * 60L // minutes
                    * 60 // seconds
                    * 1000; // milisecond
                long lNextUpdate = lLastUpdate + updateIntervalInHoursAsMiliseconds;
                Date nextUpdate = new Date(lNextUpdate);
                if (actualDate.before(nextUpdate)) {
                    return false; // next update the next time
                }
            }
            // Written whenever the check passes, so the interval counts from this attempt, not
            // from a successful update.
            TaxmeConfig.setValue("update.atStartup.lastUpdate", String.valueOf(actualDate.getTime()));
        }
        return true;
    }

    /**
     * Runs a runnable with progress monitor dialog
     *
     * @param r
     * @return true if finished gracefully, false if interrupted
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    private boolean run(IRunnableWithProgress r) throws InvocationTargetException, InterruptedException {
        // The same dialog setup serves both the search step and the download step.
        TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(TaxmeController.getInstance().getShell());
        dlg.run(true, true, r);

        // A cancelled run returns false rather than throwing, so callers treat cancel as a quiet
        // stop.
        return !dlg.getProgressMonitor().isCanceled();
    }

    /**
     * Search for updates
     */
    private static class UpdateSearch extends ImmediatelyCancelable {
        private final Updater updater;

        public UpdateSearch(Updater updater) {
            this.updater = updater;
        }

        /**
         * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#runInternal(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected void runInternal(IProgressMonitor mon) throws Exception {
            // The total is UNKNOWN because the search reports no progress steps.
            mon.beginTask(Messages.translate("label.application.update.search"), IProgressMonitor.UNKNOWN);
            // The result is kept in the shared Updater instead of being returned, because the
            // runnable has no return value.
            updater.searchUpdate();
            mon.done();
        }
    }

    /**
     * Download update
     */
    private static class UpdateDownload extends ImmediatelyCancelable {
        private final Updater updater;
        /**
         * Holds the last percent already passed to the monitor; it is used to turn absolute
         * percentages into increments.
         */
        private int progress;

        public UpdateDownload(Updater updater) {
            this.updater = updater;
        }

        /**
         * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#runInternal(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected void runInternal(IProgressMonitor mon) throws Exception {
            mon.beginTask(Messages.translate("label.application.update.downloading"), 100);
            progress = 0;
            IProgressListener pl = new IProgressListener() {
                @Override
                public void updateProgress(String resource) {
                    // Shows the name of the resource being fetched beneath the main task.
                    mon.subTask(resource);
                }

                @Override
                public void updateProgress(int percent) {
                    // Reports of 30, 25 and 40 give worked(30), nothing, then worked(10), so the
                    // bar never moves back and adds up to at most 100 while percent stays within
                    // 0..100.
                    int advance = percent - progress;
                    if (advance > 0) {
                        mon.worked(advance);
                        progress = percent;
                    }
                }

                @Override
                public void updateFinished() {
                    mon.done();
                }

                @Override
                public void updateCancelled() {
                    mon.done();
                }
            };
            updater.downloadUpdate(pl);
        }

        /**
         * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#canceled()
         */
        @Override
        protected void canceled() {
            // Stops the UpdateManager so that a running download ends when this cancel hook is
            // called.
            updater.cancel();
        }
    }

    /**
     * Wrapper for the UpdateManager
     */
    private static class Updater {
        /**
         * Because the field is static, the four update.* settings are read once, when Updater is
         * first initialized, and later config changes are not seen while the program runs.
         */
        private static final UpdateConfig updateConfig = new UpdateConfig(
            TaxmeConfig.getString("update.protocol"),
            TaxmeConfig.getString("update.server"),
            TaxmeConfig.getInt("update.port"),
            TaxmeConfig.getString("update.path"));
        private boolean updateAvailable;
        private final UpdateManager updateManager;

        public Updater() {
            updateManager = new UpdateManager(updateConfig);
            // The package is only unpacked when its signature verifies with the key the launcher
            // set.
            updateManager.setSignatureVerifier(TaxmeConfig.getUpdateSignatureVerifier());
        }

        public boolean isUpdateAvailable() {
            return updateAvailable;
        }

        public void searchUpdate() throws Exception {
            // This step only asks the server; the download happens later in downloadUpdate.
            updateAvailable = updateManager.isUpdateAvailable();
        }

        public void downloadUpdate(IProgressListener pl) throws Exception {
            // A null listener means the update runs without progress reporting.
            if (pl != null) {
                updateManager.addProgressListener(pl);
            }
            updateManager.update();
        }

        /**
         * Cancel the update
         */
        public void cancel() {
            updateManager.cancel();
        }
    }
}
