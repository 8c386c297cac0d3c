package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.lib.update.IProgressListener;
import ch.fendenix.lib.update.UpdateManager;
import ch.fendenix.lib.update.exception.CommunicationException;
import ch.fendenix.lib.update.type.UpdateConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.ProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * This class represents the starting action for the search of updates and the corresponding download.
 */
public class UtilUpdateAction extends ActionBase {
	/**
	 * Distinguishes a menu request, which shows every outcome, from a startup request, which stays
	 * silent unless an update is found or the download fails.
	 */
	public static final int USER_REQUEST = 0;
	public static final int STARTUP_REQUEST = 1;
	private static final Logger log = Logger.getLogger(UtilUpdateAction.class);
	private int requestSource = 0;

	/**
	 * Standard constructor which calls the base constructor. See {@link ActionBase#ActionBase(String)}.
	 * @param nameKey the key to retrieve the properties.
	 * @param requestSource the source from where the update request was done
	 */
	public UtilUpdateAction(String nameKey,int requestSource) {
		super(nameKey);
		this.requestSource=requestSource;
	}

	/**
	 * Method runs the search for updates and the corresponding download, please refer to the
	 * {@link IAction} interface for method informations.
	 */
	public void run() {
		if (requestSource==STARTUP_REQUEST) {
			// Fallback interval of 5 hours, kept when the configured value is missing or not a
			// number.
			int updateIntervalInHours = 5;
			final String sUpdateIntervalInHours = TaxmeConfig.getString("update.atStartup.intervalInHours");
			try {
				updateIntervalInHours = Integer.parseInt(sUpdateIntervalInHours);
			} catch (final NumberFormatException nfe) {
				// value already set to a default, so the interval falls back to it
				UtilUpdateAction.log.error("no correct update interval set", nfe);
			}

			// Zero means no earlier check was recorded, so the interval test below is skipped and
			// the search runs.
			long lLastUpdate=0;
			final String sLastUpdate = TaxmeConfig.getString("update.atStartup.lastUpdate");
			if (sLastUpdate!=null) {
				try {
					lLastUpdate=Long.parseLong(sLastUpdate);
				} catch (final NumberFormatException nfe) {
					UtilUpdateAction.log.error("last update date not set", nfe);
				}
			}
			final Date actualDate=new Date();
			if(lLastUpdate>0) {
				// Product of ints, widened only after multiplying: 5 hours gives 5*60*60*1000 =
				// 18,000,000 ms. Values above about 596 hours exceed int range before the
				// widening.
				final long updateIntervalInHoursAsMiliseconds = updateIntervalInHours*60*60*1000;
				final long lNextUpdate=lLastUpdate+updateIntervalInHoursAsMiliseconds;
				final Date nextUpdate = new Date(lNextUpdate);
				// Still inside the interval since the last check, so the startup search is skipped
				// entirely.
				if (actualDate.before(nextUpdate)) {
					return;
				}
			}
			// The timestamp is stored before searching, so a failed or cancelled search also
			// counts as a check for the next interval.
			TaxmeConfig.setValue("update.atStartup.lastUpdate", String.valueOf(actualDate.getTime()));
		}

		Updater updater = null;

		try {
			updater = new Updater();
			// False means the user cancelled the progress dialog; nothing more is shown.
			if (!run(new UpdateSearch(updater))) {
				return;
			}
		} catch (final InvocationTargetException e) {
			UtilUpdateAction.log.error("update search failed", e);

			// Startup checks log errors without a dialog so a failed check does not interrupt
			// launch.
			if (requestSource==USER_REQUEST) {
				String msgKey;
				// The runnable's exception arrives wrapped; its cause picks the
				// connection-specific message.
				if (e.getCause() instanceof CommunicationException) {
					msgKey = "label.application.update.error.communication";
				} else {
					msgKey = "label.application.update.error";
				}
				DialogUtil.showErrorDialog(Messages.getString(msgKey));
			}
			return;

		} catch (final Exception e) {
			UtilUpdateAction.log.error("update search failed", e);
			if (requestSource==USER_REQUEST) {
				DialogUtil.showErrorDialog(Messages.getString("label.application.update.error"));
			}
			return;
		}

		try {
			// Only reached after a completed search, so the flag reflects the server's answer.
			if (!updater.isUpdateAvailable()) {
				if (requestSource==USER_REQUEST) {
					DialogUtil.showInfoDialog(Messages.getString("label.application.update.nothing"));
				}
				return;
			}

			// The download always needs the user's confirmation, for both request sources.
			if (!DialogUtil.showConfirmDialog(Messages.getString("label.application.update.ask"))) {
				return;
			}

			if (!run(new UpdateDownload(updater))) {
				return;
			}

			DialogUtil.showInfoDialog(Messages.getString("label.application.update.finished"));
			// The application closes after a successful download, presumably so the update can
			// take effect.
			TaxmeController.getInstance().close();

		} catch (final InvocationTargetException e) {
			UtilUpdateAction.log.error("update download failed", e);
			String msgKey;
			if (e.getCause() instanceof CommunicationException) {
				msgKey = "label.application.update.error.communication";
			} else {
				msgKey = "label.application.update.error";
			}
			DialogUtil.showErrorDialog(Messages.getString(msgKey));
			return;

		} catch (final Exception e) {
			UtilUpdateAction.log.error("update download failed", e);
			DialogUtil.showErrorDialog(Messages.getString("label.application.update.error"));
			return;
		}
	}

	/**
	 * Method to run a runnable.
	 * @param r the {@link IRunnableWithProgress} which should be executed.
	 * @return true, if the runnable finished, otherwise false is returned for example if the dialog was canceled by
	 * the user.
	 * @throws InvocationTargetException {@link Exception} that propagated from the runnable to the runnable context.
	 * @throws InterruptedException if the operation detects a request to cancel.
	 */
	private boolean run(IRunnableWithProgress r) throws InvocationTargetException, InterruptedException {
		// Must run on the UI thread: Display.getCurrent() is null on any other thread.
		final ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		// Forked and cancelable; the caller waits until the runnable ends or is cancelled.
		dlg.run(true, true, r);

		return !dlg.getProgressMonitor().isCanceled();
	}

	/**
	 * Helper class which searches if updates are available, if so it also starts the download.
	 */
	private static class Updater {
		/**
		 * Read once when the class is first used; later config changes are not picked up in this
		 * session.
		 */
		private static final UpdateConfig updateConfig = new UpdateConfig(TaxmeConfig.getString("update.protocol"),
				TaxmeConfig.getString("update.server"), TaxmeConfig.getInt("update.port"),
				TaxmeConfig.getString("update.path"));
		private boolean updateAvailable;
		private final UpdateManager updateManager = new UpdateManager(Updater.updateConfig);

		/**
		 * @return true if an Update is available, otherwise false.
		 */
		public boolean isUpdateAvailable() {
			return this.updateAvailable;
		}

		/**
		 * Method which searches for an update.
		 * @throws Exception
		 */
		public void searchUpdate() throws Exception {
			this.updateAvailable = this.updateManager.isUpdateAvailable();
		}

		/**
		 * Method which starts the download of a new update.
		 * @param pl the {@link IProgressListener} which is used to show the progress of the download.
		 * @throws Exception
		 */
		public void downloadUpdate(IProgressListener pl) throws Exception {
			// A null listener downloads without progress reporting.
			if (pl != null) {
				this.updateManager.addProgressListener(pl);
			}
			this.updateManager.update();
		}

		/**
		 * Method to cancel the update operation.
		 */
		public void cancel() {
			this.updateManager.cancel();
		}
	}

	/**
	 * Runnable which starts the download of a new update. If the process is canceled the canceled method of
	 * {@link ImmediatelyCancelable} will be called.
	 */
	private static class UpdateDownload extends ImmediatelyCancelable {
		private Updater updater;
		/**
		 * Last reported percentage, so only the increase is passed to worked().
		 */
		private int progress;

		/**
		 * Standard constructor which sets the {@link Updater} which will be used for the download.
		 * @param updater the class which implements the search and download of updates.
		 */
		public UpdateDownload(Updater updater) {
			this.updater = updater;
		}

		/**
		 * Runnable which starts the download of a new update.
		 * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#runInternal(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected void runInternal(IProgressMonitor mon) throws Exception {
			// Total of 100 units so percentages map directly onto monitor work.
			mon.beginTask(Messages.getString("label.application.update.downloading"), 100);
			this.progress = 0;

			final IProgressListener pl = new IProgressListener() {
				public void updateProgress(final String resource) {
					mon.subTask(resource);
				}

				public void updateProgress(final int percent) {
					// Example: reports of 30 then 55 advance the monitor by 30 and 25; a repeated
					// or lower value is ignored.
					final int advance = percent - UpdateDownload.this.progress;
					if (advance > 0) {
						mon.worked(advance);
						UpdateDownload.this.progress = percent;
					}
				}

				public void updateFinished() {
					mon.done();
				}

				public void updateCancelled() {
					mon.done();
				}
			};

			this.updater.downloadUpdate(pl);
		}

		/**
		 * Will be called if the process is canceled. In this case the cancel method of updater class is called.
		 * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#canceled()
		 */
		@Override
		protected void canceled() {
			// Called when the dialog is cancelled; stops the manager's running operation.
			this.updater.cancel();
		}
	}

	/**
	 * Runnable which is used to do the search request.
	 */
	private static class UpdateSearch extends ImmediatelyCancelable {
		private Updater updater;

		/**
		 * Standard constructor which sets the {@link Updater} which will be used for the search.
		 * @param updater the class which implements the search and download of updates.
		 */
		public UpdateSearch(Updater updater) {
			this.updater = updater;
		}

		/**
		 * Runnable which is used to do the search request.
		 * @see ch.fendenix.tax.common.presentation.cd.util.ImmediatelyCancelable#runInternal(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected void runInternal(IProgressMonitor mon) throws Exception {
			// Unknown length: the search reports no progress, so the bar only shows activity.
			mon.beginTask(Messages.getString("label.application.update.search"), IProgressMonitor.UNKNOWN);
			this.updater.searchUpdate();
			mon.done();
		}
	}
}
