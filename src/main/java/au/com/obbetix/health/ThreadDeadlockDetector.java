/*
 * Asks the JVM's thread MXBean for deadlocked threads on each run and logs the stack of each one
 * at error level. The check reports WARN once any deadlocked threads have been recorded, and OK
 * otherwise. A later run that finds none does not reset the recorded threads, so WARN persists
 * after the first detection. The interval comes from its own setting and is rejected below five
 * minutes.
 */
package au.com.obbetix.health;

import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.log4j.Logger;

public class ThreadDeadlockDetector extends PeriodicHealthCheck
{
    // 5 minutes in milliseconds
    private static final long MINIMUM_CHECK_INTERVAL = 300000;

    private static Logger log = Logger.getLogger(ThreadDeadlockDetector.class);

    private final ThreadMXBean mbean = ManagementFactory.getThreadMXBean();

    private ThreadInfo[] detectedDeadLockThreadInfo;

    @Override
    protected HealthCheckTestResult performCheck()
    {
        checkForDeadlocks();

        if (getDetectedDeadLockThreadInfo() != null && getDetectedDeadLockThreadInfo().length>0)
        {
            return new HealthCheckTestResult(HealthCheckTests.deadlockDetection, HealthCheckStatus.WARN);
        }
        return new HealthCheckTestResult(HealthCheckTests.deadlockDetection, HealthCheckStatus.OK);
    }

    @Override
    public long getInterval()
    {
        long interval = getConfiguration().getThreadDeadlockDetectorIntervalInSeconds() * 1000;
        // Throwing here inside the timer run skips this check on every run, so the configured
        // interval must be at least 300 seconds.
        if (interval < MINIMUM_CHECK_INTERVAL)
        {
            throw new IllegalArgumentException(String.format("deadlockCheckinterval is below the minum %sms",
                MINIMUM_CHECK_INTERVAL));
        }
        return interval;
    }

    private synchronized ThreadInfo[] getDetectedDeadLockThreadInfo()
    {
        return detectedDeadLockThreadInfo;
    }


    private synchronized void setDetectedDeadLockThreadInfo(ThreadInfo[] detectedDeadLockThreadInfo)
    {
        this.detectedDeadLockThreadInfo = detectedDeadLockThreadInfo;
    }

    private void checkForDeadlocks()
    {
        long[] ids = findDeadlockedThreads();
        if (ids != null && ids.length > 0)
        {
            // Integer.MAX_VALUE requests the full stack depth of each thread, so the logged traces
            // are complete.
            ThreadInfo[] deadlockedThreads = mbean.getThreadInfo(ids, Integer.MAX_VALUE);
            for (ThreadInfo deadlockedThread : deadlockedThreads)
            {
                // The exception is never thrown; it only carries the deadlocked thread's stack so
                // the logger prints it as a trace.
                RuntimeException e = new RuntimeException();
                e.setStackTrace(deadlockedThread.getStackTrace());
                log.error("Deadlocked thread detected", e);
            }
            setDetectedDeadLockThreadInfo(deadlockedThreads);
        }

    }

    private long[] findDeadlockedThreads()
    {
        // findDeadlockedThreads also covers ownable synchronizers such as ReentrantLock. When the
        // JVM cannot monitor those, only object-monitor deadlocks are searched. Both calls return
        // null when no deadlock exists.
        if (mbean.isSynchronizerUsageSupported())
        {
            return mbean.findDeadlockedThreads();
        } else
        {
            return mbean.findMonitorDeadlockedThreads();
        }
    }

}
