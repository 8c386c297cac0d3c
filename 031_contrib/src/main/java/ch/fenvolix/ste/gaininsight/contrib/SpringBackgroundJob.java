package ch.fenvolix.ste.gaininsight.contrib;

import ch.fenvolix.ste.gaininsight.nesko.model.GIBackgroundTask;

import java.util.concurrent.Callable;

import org.springframework.scheduling.support.MethodInvokingRunnable;

/**
 * A subclass of the spring runnable that does the necessary GI hooks.
 * <p>
 * The jobname is a spring-configured property.
 */
public class SpringBackgroundJob extends MethodInvokingRunnable {


    /**
     * Used as the task name when no job name is configured.
     */
    private String mJobname = "Unknown";

    public String getJobname() {
        return mJobname;
    }

    public void setJobname(String jobname) {
        mJobname = jobname;
    }

    @Override
    public void run() {
        try {
            // The Spring invocation runs inside the background-task wrapper, so work done there is
            // attributed to this job name.
            GIBackgroundTask.asBackgroundTask(mJobname, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    doRun();
                    return null;
                }
            }).call();
        } catch (Exception e) {
            // Checked exceptions from the wrapper are rethrown unchanged without being declared,
            // because run() cannot throw them.
            UncheckedThrow.throwUnchecked(e);
        }
    }

    /* Do the actual run under the background-task aspect */
    protected void doRun() {
        super.run();
    }
}
