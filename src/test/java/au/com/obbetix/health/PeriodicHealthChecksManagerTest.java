package au.com.obbetix.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PeriodicHealthChecksManagerTest
{
    @Test
    public void runsTheChecksOncePerBasicIntervalAndKeepsTheirResults() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        PeriodicHealthChecksManager manager = PeriodicHealthChecksManager.getInstance();
        // A check that throws may not stop the ones after it, nor the next runs.
        manager.addHealthCheck(new PeriodicHealthCheck()
        {
            @Override
            protected HealthCheckTestResult performCheck()
            {
                throw new IllegalStateException("broken check");
            }
        });
        // This check comes after the throwing one, so its runs show that the failure did not stop
        // the ones after it.
        manager.addHealthCheck(new PeriodicHealthCheck()
        {
            @Override
            public long getInterval()
            {
                // An interval of 0 makes this check due on every basic tick.
                return 0;
            }

            @Override
            protected HealthCheckTestResult performCheck()
            {
                runs.incrementAndGet();
                return new HealthCheckTestResult(HealthCheckTests.deadlockDetection, HealthCheckStatus.WARN);
            }
        });
        manager.init();
        // The basic interval is 1 s and the first run comes after 1 s: runs at about 1, 2, 3 and 4 s.
        Thread.sleep(4500);
        // Three or four runs allow for timer jitter within the 4.5 s sleep.
        assertTrue("runs: " + runs.get(), runs.get() >= 3 && runs.get() <= 4);
        assertEquals(HealthCheckStatus.WARN, manager.getLastTestResults().get(3).getStatus());
    }
}
