package com.belberen.moca.server.registry;

import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.server.exec.SystemContext;

/**
 * Provides a convenient mechanism for reading registry configuration entries.
 */
public class Configurations {

    private Configurations() {
        
    }
    
    /**
     * Reads the registry setting and returns the appropriate value.  This method
     * will throw an exception if the data fails to validate or if the 
     * entry is required but the registry doesn't contain it.
     * 
     * @param sys The system context for reading the registry
     * @param configuration The configuration telling what to read
     * @return The data read from the registry
     * @throws SystemConfigurationException thrown if a validation fails on the 
     *  setting or the registry entry fails to parse.  It also is thrown if 
     *  the entry is configured as required but the registry doesn't have a value.
     */
    public static <T> T read(SystemContext sys, Configuration<T> configuration) 
        throws SystemConfigurationException {
        
        T actualValue;
        // A null value means the key is absent; an empty string still goes to the parser.
        String value = sys.getConfigurationElement(configuration.getKey(), 
                configuration.needsVariableExpansion());
        if (value != null) {
            try {
                // Only RuntimeException is wrapped, so a NumberFormatException from longField
                // becomes a SystemConfigurationException.
                actualValue =  configuration.parseValue(value);
            }
            catch (RuntimeException ex) {
                throw new SystemConfigurationException(String.format("Failed to parse the registry entry for [%s] with the value [%s]",
                        configuration.getKey(), value), ex);
            }
        }
        else if (configuration.isRequired()) {
            // A required key with no value fails even when a default is set.
            throw new SystemConfigurationException(String.format("The registry key [%s] is required and was not set in the registry", 
                    configuration.getKey()));
        }
        else {
            // If no default was set this is null, and validators then see null.
            actualValue = configuration.getDefaultValue();
        }
        
        // Validators run on defaults too; minMax would throw NullPointerException on a null value.
        for (Validator<T> validator : configuration.getValidators()) {
            // The return value is void; a failing validator throws and stops the read.
            validator.isValid(configuration.getKey(), actualValue);
        }
        
        return actualValue;
    }
    
    /**
     * @return an example of a registry entry, a primitive long
     */
    public static Configuration<Long> serverQueryLimit() {
        // Missing gives 100000; a value of 0 or 2000001 fails the range check.
        return ConfigurationBuilder.forEntry("server.query-limit", Parser.longField())
                .defaultValue(100000L)
                .addValidator(Validator.minMax(1L, 2000000L))
                .build();
    }
    
    /**
     * @return an example of a registry entry, a primitive boolean
     */
    public static Configuration<Boolean> dbPoolValidateOnCheckout() {
        return ConfigurationBuilder.forEntry("database.pool-validate-on-checkout", Parser.booleanField())
                .defaultValue(true)
                .build();
    }
    
    /**
     * @return an example entry that has no default, doesn't expand variables and
     *  must not be empty
     */
    public static Configuration<String> clusteringBindAddress() {
        // With no default and not required, an absent key yields null, which notEmpty then
        // rejects.
        return ConfigurationBuilder.forEntry("cluster.jgroups-bind-addr", Parser.stringField())
                .addValidator(Validator.notEmpty())
                .build();
    }
}
