package au.com.obbetix.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * The named data source pools, read from connections.properties on the classpath as lines
 * name.url, name.username, name.password and name.maxTotal. Each pool is built on first use.
 */
public class ConnectionManager
{
    /**
     * Read once, when the class is first used. A failure here leaves the class unusable for the
     * life of the JVM.
     */
    private static final Properties settings = loadSettings();
    private static final Map<String, BasicDataSource> dataSources = new HashMap<String, BasicDataSource>();

    public static String[] getConnectionNames()
    {
        // Names come only from keys ending in .url, sorted so the order is stable: down.url and
        // main.url give down, then main.
        return settings.stringPropertyNames().stream().filter(key -> key.endsWith(".url"))
            .map(key -> key.substring(0, key.length() - ".url".length())).sorted().toArray(String[]::new);
    }

    /**
     * @throws IllegalArgumentException when no connection of that name is set up
     */
    public static synchronized BasicDataSource getDataSource(String name)
    {
        // A pool is built once per name and kept. An unknown name stores nothing, so it throws on
        // every call.
        return dataSources.computeIfAbsent(name, ConnectionManager::createDataSource);
    }

    private static BasicDataSource createDataSource(String name)
    {
        String url = settings.getProperty(name + ".url");
        if (url == null)
        {
            throw new IllegalArgumentException("No connection named " + name + " in connections.properties");
        }
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl(url);
        // A missing username or password line gives null.
        dataSource.setUsername(settings.getProperty(name + ".username"));
        dataSource.setPassword(settings.getProperty(name + ".password"));
        // maxTotal is 8 when unset. Text that is not a number throws NumberFormatException from
        // getDataSource.
        dataSource.setMaxTotal(Integer.parseInt(settings.getProperty(name + ".maxTotal", "8")));
        // A full pool makes a validation fail after a while rather than hold up every other check.
        dataSource.setMaxWait(Duration.ofSeconds(5));
        return dataSource;
    }

    private static Properties loadSettings()
    {
        Properties properties = new Properties();
        try (InputStream in = ConnectionManager.class.getResourceAsStream("/connections.properties"))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
