package ch.fenvolix.ste.support.logging.logdir;

/**
 * Versucht die Property <code>fenvolix.log.dir</code> zu lesen.
 */
public class FenvolixLogDirStrategy implements LogDirStrategy
{
    /**
     * Returns null if the property is not set.
     */
    public String getLogDir()
    {
        return System.getProperty("fenvolix.log.dir");
    }
}
