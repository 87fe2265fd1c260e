package au.com.obbetix.configuration;

import au.id.loone.util.ConfigData;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.ClassUtils;

/**
 * Holds one settings bean per class, filled through its setters from the classpath file named
 * after the class, for example HealthCheckConfigData.properties. Each value is read by the
 * valueOf(String) of its setter's type; keys the file lacks keep the bean's defaults.
 */
public class ConfigurationManager
{
    private static final Map<Class<?>, ConfigData> configurations = new HashMap<Class<?>, ConfigData>();

    public static synchronized ConfigData get(Class<? extends ConfigData> type)
    {
        // Under the lock each class is loaded once and the same bean is handed back on every call,
        // so a setter called on it is seen by every later caller. A load that throws stores
        // nothing, so the next call tries the file again.
        return configurations.computeIfAbsent(type, ConfigurationManager::load);
    }

    private static ConfigData load(Class<?> type)
    {
        String fileName = type.getSimpleName() + ".properties";
        // The leading slash makes the name absolute, so the file is looked up at the classpath
        // root, not in the class's package.
        try (InputStream in = type.getResourceAsStream("/" + fileName))
        {
            if (in == null)
            {
                throw new IllegalStateException(fileName + " is not on the classpath");
            }
            Properties properties = new Properties();
            properties.load(in);
            ConfigData configuration = (ConfigData) type.getDeclaredConstructor().newInstance();
            for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors())
            {
                String value = properties.getProperty(property.getName());
                if (value != null && property.getWriteMethod() != null)
                {
                    // Primitive types have no valueOf, so int reads through Integer.valueOf("1"),
                    // for example. Boolean.valueOf gives false for any text but "true", in any
                    // case.
                    Class<?> valueType = ClassUtils.primitiveToWrapper(property.getPropertyType());
                    property.getWriteMethod().invoke(configuration, valueType.getMethod("valueOf", String.class).invoke(null, value.trim()));
                }
            }
            return configuration;
        }
        catch (Exception e)
        {
            // A missing file is also reported here, with the message from above as the cause.
            throw new IllegalStateException("Cannot load the settings in " + fileName, e);
        }
    }
}
