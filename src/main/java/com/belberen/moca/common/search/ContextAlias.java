package com.belberen.moca.common.search;

import com.atomikos.beans.PropertyException;
import com.atomikos.beans.PropertyUtils;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Context value but takes a given piece of the current object and sets the result
 * to be the given alias for that property.
 *
 */
public class ContextAlias implements ContextValue {

    public ContextAlias(String path, String alias) {
        this.path = path;
        this.alias = alias;
    }

    @Override
    public String getVariableName() {
        return alias;
    }

    @Override
    public Object getVariableValue(Object object) {
        return getPropertyFromObject(object);
    }

    /**
     * Returns the property from the object via the path string provided.
     * @param object the object to read from
     * @return the value at the path, or null
     */
    private Object getPropertyFromObject(Object object) {
        // The path is split on dots, for example "order.customer.name" reads three levels. A null
        // or non-readable step makes every later step null.
        String [] pathVariables = path.split("\\.");
        Object nextObject = object;

        for (int pathDepth = 0; pathDepth < pathVariables.length; pathDepth++) {
            if (pathDepth == pathVariables.length - 1) {
                return getPropertyFromObject(nextObject, pathVariables[pathDepth]);
            }
            else {
                nextObject = getPropertyFromObject(nextObject, pathVariables[pathDepth]);
            }
        }

        return null;
    }

    /**
     * Returns the property from an object via the string specified. If the object is a
     * Map then it will just get the key with property instead.
     *
     * @param o - Object
     * @param property - String
     * @return the property value, or null
     */
    private Object getPropertyFromObject(Object o, String property) {
        // Maps are read by key instead of by bean property, so a dotted path can cross both maps
        // and beans.
        if (o instanceof Map) {
            return ((Map<?, ?>)o).get(property);
        }
        else {
            if (o != null) {
                // Read the bean property; if it can't be read just return null
                try {
                    return PropertyUtils.getProperty(o, property);
                }
                catch(PropertyException e) {
                    // A missing property is only logged at trace level and gives null, the same as
                    // a null value, so the two cases cannot be told apart.
                    log.trace("Could not get property {} from class.", property);
                    return null;
                }
            }
            else {
                return null;
            }
        }
    }

    private String path;
    private String alias;

    private static final Logger log = LogManager.getLogger();
}
