/*
 * Reads the health settings, registers connection and pool checks for each configured connection
 * name on the shared checks manager as the two flags ask, starts the manager, then serves
 * HealthService with the suffix filter over the JDK HTTP server.
 */
package au.com.obbetix.health;

import au.com.obbetix.configuration.ConfigurationManager;
import au.com.obbetix.health.services.HealthService;
import au.com.obbetix.health.services.MediaTypeSuffixFilter;
import au.com.obbetix.util.connection.ConnectionManager;

import java.net.URI;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the periodic health checks and serves HealthService.
 */
public class HealthServer
{
    /**
     * Registers the connection checks that the settings ask for, starts the checks and serves
     * HealthService at the base URI.
     */
    public static HttpServer start(URI baseUri)
    {
        HealthCheckConfigData config = (HealthCheckConfigData) ConfigurationManager.get(HealthCheckConfigData.class);
        PeriodicHealthChecksManager manager = PeriodicHealthChecksManager.getInstance();
        if (config.isEnableAllConnectionValidation())
        {
            // The names are those of every .url key in connections.properties, sorted.
            manager.addConnectionsToCheck(ConnectionManager.getConnectionNames());
        }
        if (config.isEnableAllConnectionPoolValidation())
        {
            // One pool check per name, so each pool's load is judged on its own.
            for (String connectionName : ConnectionManager.getConnectionNames())
            {
                manager.addHealthCheck(new ConnectionPoolHealthCheck(connectionName));
            }
        }
        manager.init();
        // The returned server is already serving; callers end it, as the tests do with stop(0).
        return JdkHttpServerFactory.createHttpServer(baseUri, new ResourceConfig(HealthService.class, MediaTypeSuffixFilter.class));
    }

    public static void main(String[] args)
    {
        // With no argument the server listens on localhost port 8080.
        start(URI.create(args.length > 0 ? args[0] : "http://localhost:8080/"));
    }
}
