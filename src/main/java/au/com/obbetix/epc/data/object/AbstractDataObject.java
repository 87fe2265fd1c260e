package au.com.obbetix.epc.data.object;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Base of data objects.
 */
public abstract class AbstractDataObject
{
    /**
     * The class name and the value of every field.
     */
    public String toReflectionString()
    {
        // Fields are read by reflection, so private ones are shown too.
        return ReflectionToStringBuilder.toString(this);
    }
}
