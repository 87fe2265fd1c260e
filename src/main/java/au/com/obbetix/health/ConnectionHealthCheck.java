/*
 * Turns the state of one named connection into a health result. The check reports OK only when the
 * validator returns AVAILABLE. Any other state, or any exception thrown while validating, gives
 * FAIL.
 */
package au.com.obbetix.health;

import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;
import au.com.obbetix.util.connection.ConnectionState;
import au.com.obbetix.util.connection.ConnectionValidator;

import org.apache.log4j.Logger;

public class ConnectionHealthCheck extends PeriodicHealthCheck
{
    private static Logger log = Logger.getLogger(ConnectionHealthCheck.class);

    String connectionName;

    public ConnectionHealthCheck(String connectionName)
    {
        this.connectionName = connectionName;
    }

    @Override
    protected HealthCheckTestResult performCheck()
    {
        try
        {
            ConnectionState connectionState = ConnectionValidator.validateConnection(connectionName);
            // Calls equals on the returned state, so a null state throws here and ends in the
            // catch block as FAIL. The same test constant is used for OK and FAIL alike.
            if (connectionState.equals(ConnectionState.AVAILABLE))
            {
                return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionUnavailable,
                    HealthCheckStatus.OK);
            }

            return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionUnavailable,
                HealthCheckStatus.FAIL);
        }
        catch (Exception e)
        {
            return new HealthCheckTestResult(HealthCheckTests.dataSourceConnectionUnavailable,
                HealthCheckStatus.FAIL);
        }
    }
}
