/*
 * Names the kinds of health test, each pairing a type with a message. Every check result refers to
 * one of these constants, and all of them use the error type.
 */
package au.com.obbetix.health;

import au.com.obbetix.health.data.HealthCheckTypes;

public enum HealthCheckTests
{
    /**
     * The connection check uses this for both its OK and FAIL results, so the constant names the
     * test rather than the outcome.
     */
    dataSourceConnectionUnavailable(HealthCheckTypes.error, "A data source connection is unavailable. Check the connections dashboard"),
    dataSourceConnectionPoolLimit(HealthCheckTypes.error, "The number of busy connections on a data source connection pool is approaching pool maximum. Check the connections dashboard"),
    deadlockDetection(HealthCheckTypes.error, "A thread deadlock has been detected. This will require a JVM restart by the system administrator to fix"),
    outOfMemoryEarlyDetection(HealthCheckTypes.error, "Memory limit has been reached. GC is consuming most CPU to try and clean up memory without success. "
            + "This will require a JVM restart and probably memory configuration re-tuning to support the number of concurrent threads and memory consumption "
            + "the system is experiencing at the moment."),
    /**
     * The manager stores this with status UNKNOWN as the placeholder result until a check's first
     * run completes.
     */
    notRun(HealthCheckTypes.error, "Test setup and run incomplete");
    
    private HealthCheckTypes type;
    private String message;

    public HealthCheckTypes getType()
    {
        return type;
    }

    public String getMessage()
    {
        return message;
    }
    
    HealthCheckTests(HealthCheckTypes type, String message)
    {
        this.type = type;
        this.message = message;
    }
}
