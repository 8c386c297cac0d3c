/*
 * Places logs under the JVM temp directory, e.g. "/tmp" gives "/tmp/appserver-logs" on Unix, or
 * returns null when the property is unset.
 */
package ch.fenvolix.ste.support.logging.logdir;

import java.io.File;

/**
 * Ermittelt das LogDir über die System-Property <code>java.io.tmpdir</code>.
 */
public class TmpDirStrategy implements LogDirStrategy
{
    public String getLogDir()
    {
        final String tmpdir = System.getProperty("java.io.tmpdir");
        if(tmpdir == null)
            return null;
        return tmpdir + File.separator + "appserver-logs";
    }
}
