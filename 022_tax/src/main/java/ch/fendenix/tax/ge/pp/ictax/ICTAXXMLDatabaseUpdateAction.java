/*
 * Menu action that finds the XML database provider through ServiceLoader and runs its URL update
 * for the configured year inside a cancellable progress dialog. UpdateJob hands performURLUpdate
 * to a single-thread executor and polls it once a second, so a cancel in the dialog is noticed
 * between polls. After the dialog returns, the job's updatePerformed flag selects the "done" or
 * "none" message. Update failures come back as InvocationTargetException, and an IOException cause
 * gets the network error message. A cancel ends as InterruptedException and is only logged.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICTAXXMLDatabaseUpdateAction extends ActionBase {

    private static final Logger LOG = LoggerFactory.getLogger(ICTAXXMLDatabaseUpdateAction.class);

    public ICTAXXMLDatabaseUpdateAction() {
        // Message key for the action's menu entry.
        super("menu.util.update.valor");
    }

    @Override
    public void run() {
        // A menu invocation is never headless, so result dialogs are shown.
        run(false);
    }

    /**
     * Headless only suppresses the result dialogs; the progress dialog still runs and failures are
     * still logged.
     */
    public void run(boolean headless) {
        ICTAXXMLDatabaseProvider xmlDBProvider = null;
        ServiceLoader<ICTAXDataBaseProvider> providers = ServiceLoader.load(ICTAXDataBaseProvider.class);
        // The first provider that is an ICTAXXMLDatabaseProvider is used; any others are ignored.
        for (ICTAXDataBaseProvider provider : providers) {
            if (provider instanceof ICTAXXMLDatabaseProvider) {
                xmlDBProvider = (ICTAXXMLDatabaseProvider) provider;
                break;
            }
        }
        if (xmlDBProvider == null) {
            throw new InternalFailureException("Failed to lookup XML database provider.");
        }

        ProgressMonitorDialog dlg = new ProgressMonitorDialog(TaxmeController.getInstance().getShell());

        try {
            UpdateJob job = new UpdateJob(xmlDBProvider);
            // fork=true runs the job off the UI thread, and cancelable=true enables the dialog's
            // cancel button that the job polls.
            dlg.run(true, true, job);

            if (job.updatePerformed) {
                if (!headless) {
                    DialogUtil.showInfoDialog("valorUpdate.action.done");
                }
            } else {
                if (!headless) {
                    DialogUtil.showInfoDialog("valorUpdate.action.none");
                }
            }
        } catch (InvocationTargetException e) {
            LOG.error("Failed to proceed with the valor update.", e);

            // An IOException cause gets the network message; any other cause gets the generic
            // error.
            if (e.getCause() instanceof IOException) {
                if (!headless) {
                    DialogUtil.showErrorDialog("valorUpdate.action.error.network");
                }
            } else {
                if (!headless) {
                    DialogUtil.showErrorDialog("valorUpdate.action.error");
                }
            }
        } catch (InterruptedException e) {
            // A cancel shows no dialog, even when not headless.
            LOG.debug("Operation cancelled.", e);
        }
    }

    private class UpdateJob implements IRunnableWithProgress {

        final ICTAXXMLDatabaseProvider provider;

        /**
         * Volatile because it is written on the forked thread and read on the calling thread after
         * dlg.run returns.
         */
        volatile boolean updatePerformed = false;

        UpdateJob(ICTAXXMLDatabaseProvider provider) {
            assert provider != null;
            this.provider = provider;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            // The monitor is passed on so the provider can report progress; the year comes from
            // ApplicationConfig.
            Future<Boolean> task = Executors.newSingleThreadExecutor()
                    .submit(() -> provider.performURLUpdate(monitor, ApplicationConfig.getInstance().getJahr()));

            while (true) {
                if (task.isDone()) {
                    break;
                }
                try {
                    // Waits up to one second; when the task has finished, its Boolean becomes
                    // updatePerformed.
                    updatePerformed = task.get(1, TimeUnit.SECONDS);
                } catch (ExecutionException e) {
                    // Unwrapping the ExecutionException makes the provider's own exception the
                    // cause that run(boolean) checks for IOException.
                    throw new InvocationTargetException(e.getCause());
                } catch (TimeoutException e) {
                    // Each timeout checks for cancel; cancel(true) interrupts the worker, and
                    // InterruptedException tells the dialog that the job was cancelled.
                    if (monitor.isCanceled()) {
                        task.cancel(true);
                        throw new InterruptedException();
                    }
                }
            }
        }
    }
}
