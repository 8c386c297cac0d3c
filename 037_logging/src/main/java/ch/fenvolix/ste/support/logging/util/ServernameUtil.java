/*
 * Derives a server name from the JVM runtime MXBean name and caches it statically, so only the
 * first successful call does the lookup.
 */
package ch.fenvolix.ste.support.logging.util;

import java.lang.management.ManagementFactory;

public class ServernameUtil
{
    private static String sServerName;

    public static String getServerName()
    {
        if (sServerName != null)
        {
            return sServerName;
        }
        else
        {
            try
            {
                String beanName = ManagementFactory.getRuntimeMXBean().getName();
                // The greedy pattern drops everything through the last '@', so "4711@host1"
                // becomes "host1"; a name without '@' stays whole.
                sServerName = beanName.replaceAll(".*@", "");
                return sServerName;
            }
            catch (Exception e)
            {
                //ignore
            }
        }

        // Reached only when the lookup throws; nothing is cached, so the next call retries.
        return null;
    }
}
