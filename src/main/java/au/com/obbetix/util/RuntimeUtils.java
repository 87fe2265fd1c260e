package au.com.obbetix.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Map;

/**
 * Readings of the running JVM.
 */
public class RuntimeUtils
{
    /**
     * Milliseconds spent in collection by all of the JVM's garbage collectors since it started;
     * a collector that cannot tell (-1) adds nothing.
     */
    public static long getTotalGCTime()
    {
        long total = 0;
        for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans())
        {
            // The total only grows, so a share of time spent in collection takes two readings and
            // their difference.
            total += Math.max(0, collector.getCollectionTime());
        }
        return total;
    }

    /**
     * The live threads and their stacks.
     */
    public static Map<Thread, StackTraceElement[]> getServerThreadSnapshot()
    {
        // Each call is a new snapshot. A thread may end while the map is in use, and a stack may
        // be empty.
        return Thread.getAllStackTraces();
    }
}
