/*
 * Flags likely memory exhaustion by combining two signals on each run. One is the share of elapsed
 * time spent in garbage collection since the previous run; the other is the share of server
 * threads in BLOCKED state. A run counts as failing only when both reach their thresholds. A
 * counter kept across runs turns repeated failures into WARN and then FAIL, while any run that
 * misses either threshold resets it and reports OK. The previous timestamp and GC total are
 * instance state, so each run measures the window since the one before.
 */
package au.com.obbetix.health;

import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;
import au.com.obbetix.util.RuntimeUtils;

import java.util.Map;

import org.apache.log4j.Logger;

public class OutOfMemoryEarlyDetection extends PeriodicHealthCheck
{
    private static Logger log = Logger.getLogger(OutOfMemoryEarlyDetection.class);

    int gcTimePercentageThreshold;
    int blockedThreadsThreshold;
    int consecutiveFailuresForWarning;
    int consecutiveFailuresForError;

    /**
     * Zero before the first run, so the first window spans the whole epoch time. The first GC
     * delta is then the JVM's whole GC total, which rounds down to 0%.
     */
    long lastTime = 0;
    long lastGCTime = 0;
    long consecutiveFailureCounter = 0;
    
    
    public OutOfMemoryEarlyDetection()
    {
        gcTimePercentageThreshold = getConfiguration().getOutOfMemoryEarlyDetectorGCTimePercentageThreshold();
        blockedThreadsThreshold = getConfiguration().getOutOfMemoryEarlyDetectorBlockedThreadsThreshold();
        consecutiveFailuresForWarning = getConfiguration().getOutOfMemoryEarlyDetectorConsecutiveFailuresForWarning();
        consecutiveFailuresForError = getConfiguration().getOutOfMemoryEarlyDetectorConsecutiveFailuresForError();
    }
    
    
    @Override
    public long getInterval()
    {
        // Overrides the basic interval by reading the field directly and scaling seconds to
        // milliseconds; 60 gives 60000.
        return getConfiguration().outOfMemoryEarlyDetectorIntervalInSeconds * 1000;
    }

    @Override
    protected HealthCheckTestResult performCheck()
    {
        long totalGCTime = RuntimeUtils.getTotalGCTime();
        long duration = System.currentTimeMillis() - lastTime;
        lastTime = System.currentTimeMillis();

        long totalGCTimeSinceLastTime = totalGCTime - lastGCTime;
        
        lastGCTime = totalGCTime;
        // The int cast truncates: 750 ms of GC in a 1000 ms window gives 75. A zero duration
        // yields infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int percentageOfGC = (int) (totalGCTimeSinceLastTime / (double) duration *100);

        if (log.isDebugEnabled())
        {
            log.debug("duration = " + duration);
            log.debug("totalGCTimeSinceLastTime = " + totalGCTimeSinceLastTime);
            log.debug("percentageOfGC = " + percentageOfGC + "%");
        }

        /** Now check for threads in "BLOCKED" state */
        Map<Thread, StackTraceElement[]> threadsMap = RuntimeUtils.getServerThreadSnapshot();
        
        int numberOfThreads = threadsMap.size();
        int numberOfBlockedThreads = 0;
        
        for (Map.Entry<Thread, StackTraceElement[]> entry : threadsMap.entrySet())
        {
            // The state is read from the live Thread object while this loop runs, not from the
            // stack traces in the snapshot.
            if (entry.getKey().getState().equals(Thread.State.BLOCKED))
            {
                numberOfBlockedThreads++;
            }
        }
        
        // For example, 10 blocked threads out of 40 gives 25. An empty snapshot divides 0 by 0.0,
        // giving NaN, which the cast turns into 0.
        int percentageOfBlockedThreads = (int) (numberOfBlockedThreads / (double) numberOfThreads *100);

        if (log.isDebugEnabled())
        {
            log.debug("numberOfThreads = " + numberOfThreads);
            log.debug("numberOfBlockedThreads = " + numberOfBlockedThreads);
            log.debug("percentageOfBlockedThreads = " + percentageOfBlockedThreads + "%");
        }
        
        // High GC with few blocked threads, or the reverse, counts as healthy and clears the
        // counter.
        if (percentageOfGC >= gcTimePercentageThreshold && percentageOfBlockedThreads >= blockedThreadsThreshold)
        {
            consecutiveFailureCounter ++;

            // The error count is tested before the warning count. With a warning count of 2 and an
            // error count of 4, failing runs 1 to 4 give OK, WARN, WARN, FAIL.
            if (consecutiveFailureCounter >= consecutiveFailuresForError)
            {
                log.error("+---------------------------------------------------------------------------------------------");
                log.error("|");
                log.error("| Health Check has detected a potential \"out of memory\" problem !!!");
                log.error("| GC time is " + percentageOfGC + "% (" + totalGCTimeSinceLastTime + " ms.) within a duration of " + duration + " ms. and the total number of blocked threads is " + numberOfBlockedThreads + " out of " + numberOfThreads + " (" + percentageOfBlockedThreads + "%)");
                log.error("|");
                log.error("+---------------------------------------------------------------------------------------------");
                
                return new HealthCheckTestResult(HealthCheckTests.outOfMemoryEarlyDetection, HealthCheckStatus.FAIL);
            }
            else if (consecutiveFailureCounter >= consecutiveFailuresForWarning)
            {
                log.warn("+---------------------------------------------------------------------------------------------");
                log.warn("|");
                log.warn("| Health Check has detected a potential \"out of memory\" problem !!!");
                log.warn("| GC time is " + percentageOfGC + "% (" + totalGCTimeSinceLastTime + " ms.) within a duration of " + duration + " ms. and the total number of blocked threads is " + numberOfBlockedThreads + " out of " + numberOfThreads + " (" + percentageOfBlockedThreads + "%)");
                log.warn("|");
                log.warn("+---------------------------------------------------------------------------------------------");
                
                return new HealthCheckTestResult(HealthCheckTests.outOfMemoryEarlyDetection, HealthCheckStatus.WARN);
            }

            // A failing run still below the warning count reports OK but keeps the counter, so the
            // next failing run continues the count.
            return new HealthCheckTestResult(HealthCheckTests.outOfMemoryEarlyDetection, HealthCheckStatus.OK);
        }
        else
        {
            consecutiveFailureCounter = 0;
            return new HealthCheckTestResult(HealthCheckTests.outOfMemoryEarlyDetection, HealthCheckStatus.OK);
        }
    }
}
