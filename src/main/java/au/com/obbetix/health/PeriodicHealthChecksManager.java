/*
 * Runs registered health checks from one timer and keeps the latest result of each. Three parallel
 * lists share one index per check: the check, the time it last ran and its last result, all
 * appended together by addHealthCheck. A timer task started by init walks the list and runs each
 * check whose own interval has passed. It then schedules the next task after the basic interval,
 * so a check runs on the first tick after its interval has elapsed. Init starts nothing if no
 * check is registered yet, and checks added after a run has started are picked up on the next
 * tick.
 */
package au.com.obbetix.health;

import au.com.obbetix.configuration.ConfigurationManager;
import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;
import au.com.obbetix.monitoring.MonitoringTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class PeriodicHealthChecksManager
{
    private static Logger log = Logger.getLogger(PeriodicHealthChecksManager.class);

    /**
     * Created eagerly when the class is first used, so the constructor reads HealthCheckConfigData
     * at that moment; the configuration has to be available by then.
     */
    private static PeriodicHealthChecksManager instance = new PeriodicHealthChecksManager();
    private final MonitoringTimer timer = new MonitoringTimer("HealthCheckPeriodicTestsManagerTimer", true);
    
    /**
     * Gap in ms between the end of one run and the start of the next. It is fixed at construction
     * and, unlike the per-check intervals, not read again.
     */
    long interval = 0;
    private List<PeriodicHealthCheck> periodicHealthChecks = new ArrayList<PeriodicHealthCheck>();
    /**
     * A new check starts at 0, so now minus 0 exceeds any interval and the check runs on the first
     * tick.
     */
    private List<Long> timeOfLastRun = new ArrayList<Long>();
    private List<HealthCheckTestResult> lastTestResults = new ArrayList<HealthCheckTestResult>();

    public static PeriodicHealthChecksManager getInstance()
    {
        return instance;
    }

    public void init()
    {
        if (periodicHealthChecks.size() > 0) 
        {
            // A one-shot first run; every run schedules the next one, so further calls to init add
            // more runs.
            timer.schedule(new HealthCheckPeriodicTimerTask(), 1000);
        }
    }    
    
    public List<HealthCheckTestResult> getLastTestResults()
    {
        // Returns the list itself, whose entries the timer thread replaces by index on each run.
        return lastTestResults;
    }

    private PeriodicHealthChecksManager()
    {
        HealthCheckConfigData config = (HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class);
        if (config.isEnableDeadlockDetection())
        {
            addHealthCheck(new ThreadDeadlockDetector());
        }
        if (config.isEnableMemoryEarlyDetection())
        {
            addHealthCheck(new OutOfMemoryEarlyDetection());
        }    
        // For example, a basic interval of 30 seconds gives a 30000 ms gap between runs.
        interval = config.getBasicIntervalInSeconds() * 1000;
    }

    /**
     * Each name becomes its own ConnectionHealthCheck. Names are not deduplicated, so a repeated
     * name is checked twice.
     */
    public void addConnectionsToCheck(String ... connectionNames)
    {
        for (String connectionName : connectionNames)
        {
            addHealthCheck(new ConnectionHealthCheck(connectionName)); 
        }
    }
    
    public void addHealthCheck(PeriodicHealthCheck check)
    {
        // All three lists are appended together so that index i refers to the same check in each.
        // Changing one without the others would pair results with the wrong check.
        timeOfLastRun.add(0L);
        lastTestResults.add(new HealthCheckTestResult(HealthCheckTests.notRun, HealthCheckStatus.UNKNOWN));
        periodicHealthChecks.add(check);
    }

    /**
     * Runs each registered health check whose own interval has elapsed since its last run.
     */
    private class HealthCheckPeriodicTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (log.isDebugEnabled()) log.debug("Running periodic health checks...");
            
            timer.restartMonitoring();
            for (int i = 0; i < periodicHealthChecks.size(); i++)
            {
                PeriodicHealthCheck periodicHealthCheck = periodicHealthChecks.get(i);
                Long lastRun = timeOfLastRun.get(i);
                long now = System.currentTimeMillis();
                try
                {
                    long intervalForHealthCheck = periodicHealthCheck.getInterval();
                    
                    if (now - lastRun >= intervalForHealthCheck)
                    {
                        if (log.isDebugEnabled()) log.debug("Running " + periodicHealthCheck.getClass().getName());
                        
                        long time = System.currentTimeMillis();
                        HealthCheckTestResult result = periodicHealthCheck.performCheck();
                        lastTestResults.set(i, result);
                        // Records the time taken before the check started, so intervals are
                        // measured from start to start.
                        timeOfLastRun.set(i, now);

                        if (log.isDebugEnabled())
                        {
                            log.debug("Finished " + periodicHealthCheck.getClass().getName() + " in " + (System.currentTimeMillis() - time) + " ms.");
                            log.debug("Result of " + periodicHealthCheck.getClass().getName() + ": " + result.toReflectionString());
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    // The check keeps its last result, and the other checks still run.
                    log.error("Failed running " + periodicHealthCheck.getClass().getName(), e);
                }
            }
            if (log.isDebugEnabled()) log.debug("Finished running periodic health checks...");
            
            timer.stopMonitoring();
            // Scheduling the next task only after this run finishes means a slow check pushes back
            // every later tick.
            timer.schedule(new HealthCheckPeriodicTimerTask(), interval);
        }
    }

}
