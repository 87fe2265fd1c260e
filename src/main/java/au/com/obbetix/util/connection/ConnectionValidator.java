package au.com.obbetix.util.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Validates a connection taken from a named pool.
 */
public class ConnectionValidator
{
    private static final int VALIDATION_TIMEOUT_SECONDS = 5;

    /**
     * @throws IllegalArgumentException when no connection of that name is set up
     */
    public static ConnectionState validateConnection(String connectionName)
    {
        // Closing gives the connection back to the pool. On a full pool, getConnection waits up to
        // the pool's max wait, then throws and gives UNAVAILABLE.
        try (Connection connection = ConnectionManager.getDataSource(connectionName).getConnection())
        {
            return connection.isValid(VALIDATION_TIMEOUT_SECONDS) ? ConnectionState.AVAILABLE : ConnectionState.UNAVAILABLE;
        }
        catch (SQLException e)
        {
            return ConnectionState.UNAVAILABLE;
        }
    }
}
