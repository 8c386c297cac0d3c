package ch.fendenix.lib.update;

/**
 * Receives the progress of an update download.
 */
public interface IProgressListener {

    /**
     * @param resource name of the resource being worked on
     */
    void updateProgress(String resource);

    /**
     * @param percent absolute progress, 0 to 100
     */
    void updateProgress(int percent);

    void updateFinished();

    /**
     * Called instead of updateFinished when the download was cancelled.
     */
    void updateCancelled();
}
