/*
 * Starts the whole server on a free port, waits for every check to run, then reads the results and
 * the summary in XML and JSON over HTTP.
 */
package au.com.obbetix.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HealthServerTest
{
    @Test
    public void servesTheSummaryAndEveryCheckOnceTheyHaveRun() throws Exception
    {
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HealthServer.start(URI.create("http://localhost:0/"));
        try
        {
            String base = "http://localhost:" + server.getAddress().getPort() + "/health";
            String results = read(base + "/results.xml");
            // Polls up to 50 times at 100 ms until no test is shown as notRun.
            for (int i = 0; i < 50 && results.contains("notRun"); i++)
            {
                Thread.sleep(100);
                results = read(base + "/results.xml");
            }
            // Deadlock and memory checks, then a connection and a pool check for main and down.
            assertEquals(6, results.split("<issue type=").length - 1);
            // One pool-limit issue for each of the two connection names.
            assertEquals(2, results.split("type=\"dataSourceConnectionPoolLimit\"").length - 1);

            // The 19 characters fit a time such as 2014-03-05 00:15:00.
            assertTrue(read(base).matches("<\\?xml.*<health time=\"[-0-9: ]{19}\"><status>FAIL</status><issues><issue .*"));
            String status = read(base + "/status.json");
            // The .json suffix gives JSON whatever the client accepts; the body is passed as the
            // failure message.
            assertTrue(status, status.matches("\\{\"time\":\"[-0-9: ]{19}\",\"status\":\"FAIL\",\"issue\":\\[\\{.*"));
            assertTrue(status, status.contains(HealthCheckTests.dataSourceConnectionUnavailable.getMessage()));
        }
        finally
        {
            server.stop(0);
        }
    }

    private static String read(String url) throws Exception
    {
        try (InputStream in = new URL(url).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
