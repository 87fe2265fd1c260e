package au.com.obbetix.util.connection;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Reads the load of a named pool.
 */
public class ConnectionPoolValidator
{
    /**
     * Busy connections over the pool's maximum, as a fraction: 4 of 8 busy gives 0.5.
     */
    public static double getBusyConnectionsRate(String connectionName)
    {
        BasicDataSource dataSource = ConnectionManager.getDataSource(connectionName);
        // The cast keeps the division in floating point; integer division would give 0 below a
        // full pool.
        return dataSource.getNumActive() / (double) dataSource.getMaxTotal();
    }
}
