/*
 * Holds the health-check settings, which the checks fetch through ConfigurationManager. It is a
 * ConfigData subclass with a getter and setter for each setting. Interval settings are looked up
 * again on every scheduler run. Thresholds and counts are copied into a check only when that check
 * is constructed.
 */
package au.com.obbetix.health;

import au.id.loone.util.ConfigData;

public class HealthCheckConfigData extends ConfigData
{
    /**
     * Seconds between scheduler runs, and the default interval of every check that does not
     * override it. Both uses multiply by 1000, so 30 means 30000 ms.
     */
    long basicIntervalInSeconds;
    /**
     * Seconds between deadlock checks, multiplied by 1000. ThreadDeadlockDetector throws for any
     * value under 300, so the check only runs with 300 or more.
     */
    long threadDeadlockDetectorIntervalInSeconds;
    /**
     * OutOfMemoryEarlyDetection reads this field directly rather than through its getter, so it
     * must stay visible within the package.
     */
    long outOfMemoryEarlyDetectorIntervalInSeconds;
    /**
     * Read only in the manager's private constructor, so it decides once, when that singleton is
     * created, whether a deadlock check is registered.
     */
    boolean enableDeadlockDetection;
    /**
     * Like the deadlock flag, read once when the manager singleton is created to decide whether
     * the out-of-memory check is registered.
     */
    boolean enableMemoryEarlyDetection;
    /**
     * Whole-number percentage of elapsed time spent in GC since the previous run. It is compared
     * with >=, so 0 makes the GC condition hold on every run.
     */
    int outOfMemoryEarlyDetectorGCTimePercentageThreshold;
    /**
     * Compared with the percentage of BLOCKED threads, not their number. This condition and the GC
     * condition must both hold for a run to count as failing.
     */
    int outOfMemoryEarlyDetectorBlockedThreadsThreshold;
    /**
     * Failing runs in a row before WARN. The error count is tested first, so a warning count not
     * below the error count means WARN is never returned.
     */
    int outOfMemoryEarlyDetectorConsecutiveFailuresForWarning;
    /**
     * Failing runs in a row before FAIL; from this count on, every further failing run stays FAIL.
     */
    int outOfMemoryEarlyDetectorConsecutiveFailuresForError;

    /**
     * Read by HealthServer when it starts, to check every connection of ConnectionManager.
     */
    boolean enableAllConnectionValidation;
    boolean enableAllConnectionPoolValidation;

    /**
     * A fraction such as 0.95 rather than a percentage: the pool check multiplies it by 100 only
     * when logging it.
     */
    double connectionPoolBusyConnectionThreshold;
    /**
     * Busy runs in a row before the pool check moves from WARN to FAIL.
     */
    int connectionPoolBusyConnectionConsecutiveFailuresForError;
    
    public boolean isEnableAllConnectionValidation()
    {
        return enableAllConnectionValidation;
    }

    public void setEnableAllConnectionValidation(boolean enableAllConnectionValidation)
    {
        this.enableAllConnectionValidation = enableAllConnectionValidation;
    }

    public boolean isEnableAllConnectionPoolValidation()
    {
        return enableAllConnectionPoolValidation;
    }

    public void setEnableAllConnectionPoolValidation(boolean enableAllConnectionPoolValidation)
    {
        this.enableAllConnectionPoolValidation = enableAllConnectionPoolValidation;
    }

    public double getConnectionPoolBusyConnectionThreshold()
    {
        return connectionPoolBusyConnectionThreshold;
    }

    public void setConnectionPoolBusyConnectionThreshold(double connectionPoolBusyConnectionThreshold)
    {
        this.connectionPoolBusyConnectionThreshold = connectionPoolBusyConnectionThreshold;
    }

    public int getConnectionPoolBusyConnectionConsecutiveFailuresForError()
    {
        return connectionPoolBusyConnectionConsecutiveFailuresForError;
    }

    public void setConnectionPoolBusyConnectionConsecutiveFailuresForError(int connectionPoolBusyConnectionConsecutiveFailuresForError)
    {
        this.connectionPoolBusyConnectionConsecutiveFailuresForError = connectionPoolBusyConnectionConsecutiveFailuresForError;
    }

    public long getBasicIntervalInSeconds()
    {
        return basicIntervalInSeconds;
    }

    public void setBasicIntervalInSeconds(long basicIntervalInSeconds)
    {
        this.basicIntervalInSeconds = basicIntervalInSeconds;
    }

    public long getThreadDeadlockDetectorIntervalInSeconds()
    {
        return threadDeadlockDetectorIntervalInSeconds;
    }

    public void setThreadDeadlockDetectorIntervalInSeconds(long threadDeadlockDetectorIntervalInSeconds)
    {
        this.threadDeadlockDetectorIntervalInSeconds = threadDeadlockDetectorIntervalInSeconds;
    }

    public long getOutOfMemoryEarlyDetectorIntervalInSeconds()
    {
        return outOfMemoryEarlyDetectorIntervalInSeconds;
    }

    public void setOutOfMemoryEarlyDetectorIntervalInSeconds(long outOfMemoryEarlyDetectorIntervalInSeconds)
    {
        this.outOfMemoryEarlyDetectorIntervalInSeconds = outOfMemoryEarlyDetectorIntervalInSeconds;
    }

    public boolean isEnableDeadlockDetection()
    {
        return enableDeadlockDetection;
    }

    public void setEnableDeadlockDetection(boolean enableDeadlockDetection)
    {
        this.enableDeadlockDetection = enableDeadlockDetection;
    }

    public boolean isEnableMemoryEarlyDetection()
    {
        return enableMemoryEarlyDetection;
    }

    public void setEnableMemoryEarlyDetection(boolean enableMemoryEarlyDetection)
    {
        this.enableMemoryEarlyDetection = enableMemoryEarlyDetection;
    }

    public int getOutOfMemoryEarlyDetectorGCTimePercentageThreshold()
    {
        return outOfMemoryEarlyDetectorGCTimePercentageThreshold;
    }

    public void setOutOfMemoryEarlyDetectorGCTimePercentageThreshold(int outOfMemoryEarlyDetectorGCTimePercentageThreshold)
    {
        this.outOfMemoryEarlyDetectorGCTimePercentageThreshold = outOfMemoryEarlyDetectorGCTimePercentageThreshold;
    }

    public int getOutOfMemoryEarlyDetectorBlockedThreadsThreshold()
    {
        return outOfMemoryEarlyDetectorBlockedThreadsThreshold;
    }

    public void setOutOfMemoryEarlyDetectorBlockedThreadsThreshold(int outOfMemoryEarlyDetectorBlockedThreadsThreshold)
    {
        this.outOfMemoryEarlyDetectorBlockedThreadsThreshold = outOfMemoryEarlyDetectorBlockedThreadsThreshold;
    }

    public int getOutOfMemoryEarlyDetectorConsecutiveFailuresForWarning()
    {
        return outOfMemoryEarlyDetectorConsecutiveFailuresForWarning;
    }

    public void setOutOfMemoryEarlyDetectorConsecutiveFailuresForWarning(int outOfMemoryEarlyDetectorConsecutiveFailuresForWarning)
    {
        this.outOfMemoryEarlyDetectorConsecutiveFailuresForWarning = outOfMemoryEarlyDetectorConsecutiveFailuresForWarning;
    }

    public int getOutOfMemoryEarlyDetectorConsecutiveFailuresForError()
    {
        return outOfMemoryEarlyDetectorConsecutiveFailuresForError;
    }

    public void setOutOfMemoryEarlyDetectorConsecutiveFailuresForError(int outOfMemoryEarlyDetectorConsecutiveFailuresForError)
    {
        this.outOfMemoryEarlyDetectorConsecutiveFailuresForError = outOfMemoryEarlyDetectorConsecutiveFailuresForError;
    }
}
