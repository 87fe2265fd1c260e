/*
 * Tests single health checks by calling performCheck directly: out-of-memory detection over runs
 * of hits and misses, deadlock detection with two really deadlocked threads, the lower bound on
 * the deadlock interval, and the connection and pool checks against the main, unknown and down
 * names.
 */
package au.com.obbetix.health;

import static au.com.obbetix.health.data.HealthCheckStatus.FAIL;
import static au.com.obbetix.health.data.HealthCheckStatus.OK;
import static au.com.obbetix.health.data.HealthCheckStatus.WARN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import au.com.obbetix.configuration.ConfigurationManager;
import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.util.connection.ConnectionManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.Test;

public class HealthChecksTest
{
    @Test
    public void outOfMemoryDetectionWarnsThenFailsOnHitsInARowAndStartsAgainAfterAMiss()
    {
        OutOfMemoryEarlyDetection detection = new OutOfMemoryEarlyDetection();
        // Both thresholds at zero make each run a hit, so the status climbs OK, WARN, FAIL over
        // three runs in a row.
        detection.gcTimePercentageThreshold = 0;
        detection.blockedThreadsThreshold = 0;
        assertEquals(OK, detection.performCheck().getStatus());
        assertEquals(WARN, detection.performCheck().getStatus());
        assertEquals(FAIL, detection.performCheck().getStatus());

        // At 101 the run is a miss and falls back to OK; the next hit gives OK rather than FAIL,
        // so the hits are counted from zero again.
        detection.blockedThreadsThreshold = 101;
        assertEquals(OK, detection.performCheck().getStatus());
        detection.blockedThreadsThreshold = 0;
        assertEquals(OK, detection.performCheck().getStatus());
    }

    @Test
    public void deadlockDetectorWarnsOnceTwoThreadsAreDeadlocked() throws Exception
    {
        ThreadDeadlockDetector detector = new ThreadDeadlockDetector();
        assertEquals(OK, detector.performCheck().getStatus());

        Object first = new Object();
        Object second = new Object();
        // Each thread takes its first lock, then waits until the other holds its own, so both
        // surely block on their second lock instead of one finishing first.
        CountDownLatch bothHoldOne = new CountDownLatch(2);
        lockInTurn(first, second, bothHoldOne);
        lockInTurn(second, first, bothHoldOne);
        HealthCheckStatus status = OK;
        // Polls every 100 ms, for up to about 5 s, until the detector reports anything but OK.
        for (int i = 0; i < 50 && status == OK; i++)
        {
            Thread.sleep(100);
            status = detector.performCheck().getStatus();
        }
        assertEquals(WARN, status);
    }

    @Test
    public void deadlockIntervalMayNotBeUnderFiveMinutes()
    {
        HealthCheckConfigData config = (HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class);
        // 300000 ms is the five-minute default; the bean is the one ConfigurationManager caches,
        // so 299 s stays set for later tests in the same JVM.
        assertEquals(300000, new ThreadDeadlockDetector().getInterval());
        config.setThreadDeadlockDetectorIntervalInSeconds(299);
        assertThrows(IllegalArgumentException.class, () -> new ThreadDeadlockDetector().getInterval());
    }

    @Test
    public void connectionCheckFailsForAnUnknownNameOrAnUnreachableDatabase()
    {
        assertEquals(OK, new ConnectionHealthCheck("main").performCheck().getStatus());
        assertEquals(FAIL, new ConnectionHealthCheck("unknown").performCheck().getStatus());
        assertEquals(FAIL, new ConnectionHealthCheck("down").performCheck().getStatus());
    }

    @Test
    public void poolCheckWarnsThenFailsWhileEveryConnectionIsBusy() throws Exception
    {
        ConnectionPoolHealthCheck check = new ConnectionPoolHealthCheck("main");
        BasicDataSource pool = ConnectionManager.getDataSource("main");
        List<Connection> busy = new ArrayList<Connection>();
        // Takes exactly maxTotal connections so all are busy: 8 of 8 gives 1.0, over the 0.95
        // threshold.
        while (busy.size() < pool.getMaxTotal())
        {
            busy.add(pool.getConnection());
        }
        assertEquals(WARN, check.performCheck().getStatus());
        assertEquals(WARN, check.performCheck().getStatus());
        assertEquals(FAIL, check.performCheck().getStatus());

        // Closing returns each connection to the pool, so the busy rate drops to zero and the next
        // run is OK.
        for (Connection connection : busy)
        {
            connection.close();
        }
        assertEquals(OK, check.performCheck().getStatus());
    }

    private static void lockInTurn(Object held, Object wanted, CountDownLatch bothHoldOne)
    {
        Thread thread = new Thread(() -> {
            synchronized (held)
            {
                bothHoldOne.countDown();
                try
                {
                    bothHoldOne.await();
                }
                catch (InterruptedException e)
                {
                    return;
                }
                synchronized (wanted)
                {
                }
            }
        });
        // Daemon, so the deadlocked threads never keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
