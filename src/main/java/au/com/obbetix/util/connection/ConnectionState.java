package au.com.obbetix.util.connection;

/**
 * What validating a named connection found.
 */
public enum ConnectionState
{
    /**
     * Only two states: ConnectionValidator reports any SQLException as UNAVAILABLE.
     */
    AVAILABLE, UNAVAILABLE
}
