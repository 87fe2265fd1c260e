/*
 * Watches the share of busy connections in one named pool and escalates over several runs. Each
 * run above the threshold increments a counter that is kept between calls. The check returns WARN
 * until that counter reaches the configured count, and FAIL from then on. A run at or below the
 * threshold resets the counter and returns OK. The field defaults are replaced in the constructor
 * from the health-check configuration, so that configuration must be available before an instance
 * is created.
 */
package au.com.obbetix.health;

import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;
import au.com.obbetix.util.connection.ConnectionPoolValidator;

import org.apache.log4j.Logger;

public class ConnectionPoolHealthCheck extends PeriodicHealthCheck
{
    private static Logger log = Logger.getLogger(ConnectionPoolHealthCheck.class);

    String connectionName;
    /**
     * Counts runs in a row above the threshold. Only a healthy run resets it; an exception leaves
     * it as it was.
     */
    long consecutiveFailureCounter = 0;
    
    double connectionPoolBusyConnectionThreshold = 0.95;
    int connectionPoolBusyConnectionConsecutiveFailuresForError = 3;

    
    public ConnectionPoolHealthCheck(String connectionName)
    {
        this.connectionName = connectionName;
        connectionPoolBusyConnectionThreshold = getConfiguration().getConnectionPoolBusyConnectionThreshold();
        connectionPoolBusyConnectionConsecutiveFailuresForError = getConfiguration().getConnectionPoolBusyConnectionConsecutiveFailuresForError();
    }

    @Override
    protected HealthCheckTestResult performCheck()
    {
        try
        {
            double busyConnectionsRate = ConnectionPoolValidator.getBusyConnectionsRate(connectionName);
            log.debug("recorded a busy state of " + busyConnectionsRate * 100 +"% for connection" + connectionName);
            // Strictly greater, so a rate equal to the threshold (0.95 against 0.95) counts as
            // healthy.
            if (busyConnectionsRate > connectionPoolBusyConnectionThreshold)
            {
                log.debug("busy connection rate of " + busyConnectionsRate * 100 +"% for connection" + connectionName
                        + "is above the threshold of" + connectionPoolBusyConnectionThreshold * 100 +"%");
                consecutiveFailureCounter++;
                // With a count of 3, three busy runs in a row give WARN, WARN, FAIL, and later
                // busy runs stay FAIL. A count of 1 or less gives FAIL on the first busy run.
                if (consecutiveFailureCounter >= connectionPoolBusyConnectionConsecutiveFailuresForError)
                {
                    return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionPoolLimit,
                        HealthCheckStatus.FAIL);                    
                }
                return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionPoolLimit,
                    HealthCheckStatus.WARN);
            }
            else
            {
                log.debug("busy connection rate of " + busyConnectionsRate * 100 +"% for connection" + connectionName
                        + "is below the threshold of" + connectionPoolBusyConnectionThreshold * 100 +"%");
                consecutiveFailureCounter = 0;
                return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionPoolLimit,
                    HealthCheckStatus.OK);
            }
        }
        catch (Exception e)
        {
            // If the rate cannot be read, the check reports FAIL at once without touching the
            // counter.
            return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionPoolLimit,
                HealthCheckStatus.FAIL);
        }
    }
}
