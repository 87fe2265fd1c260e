/*
 * Tests the settings loaded through ConfigurationManager, how a result set and HealthCheckStatus
 * combine statuses, and the time and issues of the summary HealthService gives.
 */
package au.com.obbetix.health;

import static au.com.obbetix.health.data.HealthCheckStatus.FAIL;
import static au.com.obbetix.health.data.HealthCheckStatus.OK;
import static au.com.obbetix.health.data.HealthCheckStatus.UNKNOWN;
import static au.com.obbetix.health.data.HealthCheckStatus.WARN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.com.obbetix.configuration.ConfigurationManager;
import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.services.HealthService;
import au.com.obbetix.health.view.HealthCheck;
import au.com.obbetix.health.view.HealthCheckResultSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;

public class HealthResultsTest
{
    @Test
    public void settingsAreFilledFromTheFileNamedAfterTheClass()
    {
        HealthCheckConfigData config = (HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class);
        // Both calls give the same cached bean.
        assertSame(config, ConfigurationManager.get(HealthCheckConfigData.class));
        assertEquals(1, config.getBasicIntervalInSeconds());
        assertEquals(2, config.getOutOfMemoryEarlyDetectorConsecutiveFailuresForWarning());
        // A delta of 0 works since 0.95 from the file is read by Double.valueOf into the same
        // double as the literal.
        assertEquals(0.95, config.getConnectionPoolBusyConnectionThreshold(), 0);
        assertTrue(config.isEnableAllConnectionPoolValidation());
    }

    @Test
    public void overallResultAndStatusMapping()
    {
        HealthCheckResultSet results = new HealthCheckResultSet();
        assertEquals(OK, results.getResult());
        results.add(HealthCheckTests.deadlockDetection, WARN);
        assertEquals(WARN, results.getResult());
        // The worst status so far wins: UNKNOWN added after FAIL leaves FAIL.
        results.add(HealthCheckTests.dataSourceConnectionUnavailable, FAIL);
        results.add(HealthCheckTests.notRun, UNKNOWN);
        assertEquals(FAIL, results.getResult());

        assertEquals(OK, HealthCheckStatus.getStatus(true, true));
        assertEquals(WARN, HealthCheckStatus.getStatus(false, true));
        assertEquals(FAIL, HealthCheckStatus.getStatus(false));
    }

    @Test
    public void summaryShowsTheHourAfterMidnightAsZeroAndAnIssuePerTestNotRun()
    {
        // Pins the Joda clock to 00:15 in the default zone; the summary must print that hour as
        // 00, not 12.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2014, 3, 5, 0, 15).getMillis());
        try
        {
            HealthCheck summary = new HealthService().defaultService();
            assertEquals("2014-03-05 00:15:00", summary.getTime());
            assertEquals("UNKNOWN", summary.getStatus());
            // Expects UNKNOWN and two issues, one for each test that has not run.
            assertEquals(2, summary.getIssues().size());
        }
        finally
        {
            // Restores the system clock even on failure, so later tests see real time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
