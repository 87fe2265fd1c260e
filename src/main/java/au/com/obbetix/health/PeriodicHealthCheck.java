/*
 * Base for checks that the manager runs on a schedule. A subclass supplies performCheck and may
 * override getInterval; by default, getInterval reads the basic interval on each call and converts
 * it from seconds to milliseconds.
 */
package au.com.obbetix.health;

import au.com.obbetix.configuration.ConfigurationManager;
import au.com.obbetix.health.data.HealthCheckTestResult;

public abstract class PeriodicHealthCheck
{
    protected abstract HealthCheckTestResult performCheck();

    public long getInterval()
    {
        return ((HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class)).getBasicIntervalInSeconds() * 1000;
    }
    
    protected static HealthCheckConfigData getConfiguration()
    {
        return ((HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class));
    }
}
