package au.com.obbetix.monitoring;

import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * A timer whose tasks mark the start and end of each run, so that the time a run took is logged.
 */
public class MonitoringTimer extends Timer
{
    private static Logger log = Logger.getLogger(MonitoringTimer.class);

    private final String name;
    /**
     * A Timer runs its tasks one at a time on a single thread, so one start time serves every task
     * of this timer.
     */
    private long startTime;

    public MonitoringTimer(String name, boolean isDaemon)
    {
        super(name, isDaemon);
        this.name = name;
    }

    public void restartMonitoring()
    {
        startTime = System.currentTimeMillis();
    }

    public void stopMonitoring()
    {
        // The test keeps the message from being built when debug is off.
        if (log.isDebugEnabled()) log.debug(name + " run took " + (System.currentTimeMillis() - startTime) + " ms.");
    }
}
