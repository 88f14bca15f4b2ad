package com.belberen.moca.server.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a Configuration for an entry in the registry.
 *
 * @param <T> The type of the registry setting
 */
class ConfigurationBuilder<T> {

    /**
     * Creates a configuration builder for the registry key with the correct
     * parser to interpret the data. This cannot be changed once set.
     *  
     * @param key the name of the registry entry
     * @param parser the parser used to interpret the registry data
     * @return builder for specifying other settings on the configuration
     */
    public static <T> ConfigurationBuilder<T> forEntry(String key, Parser<T> parser) {
        // The key and parser are fixed here; the other settings start as no default, no
        // validators, no expansion and not required.
        return new ConfigurationBuilder<T>(key, parser);
    }
    
    private ConfigurationBuilder(String key, Parser<T> parser) {
        this._key = key;
        this._parser = parser;
    }
    
    /**
     * Sets a default value for this configuration in the case that the registry
     * does not contain a value. 
     * 
     * @param value the default value
     * @return this builder for further customization
     */
    public ConfigurationBuilder<T> defaultValue(T value) {
        this._defaultValue = value;
        return this;
    }
    
    /**
     * Adds a validator for this configuration.  Validators have more descriptive
     * logic on if a value is valid.
     * 
     * @param validator the validator to add
     * @return this builder for further customization
     */
    public ConfigurationBuilder<T> addValidator(Validator<T> validator) {
        // Validators run in the order they are added.
        _validators.add(validator);
        return this;
    }
    
    /**
     * Adds a convenience to tell the registry manager if variable expansion
     * is needed.
     * 
     * @param enabled true if the property needs expansion, defaults to false
     * @return this builder for further customization
     */
    public ConfigurationBuilder<T> needsVariableExpansion(boolean enabled) {
        _needsVariableExpansion = enabled;
        return this;
    }
    
    /**
     * Tells the system if this configuration entry is required.  If it is, and
     * the registry does not define it, an exception will be thrown.
     * 
     * @param required true if the entry should be required
     * @return this builder for further customization
     */
    public ConfigurationBuilder<T> isRequired(boolean required) {
        _isRequired = required;
        return this;
    }
    
    /**
     * Defines a configuration that can then be used to read the registry
     * settings from the {@link Configurations#read(com.belberen.moca.server.exec.SystemContext, Configuration)}
     * method.
     * 
     * @return the configuration to read
     */
    public Configuration<T> build() {
        // Each build makes a new configuration, so one builder can yield several independent ones.
        return new Configuration<T>(_key, 
                _parser, 
                _defaultValue, 
                _validators, 
                _needsVariableExpansion, 
                _isRequired);
    }
    
    private final String _key;
    private final Parser<T> _parser;
    private T _defaultValue;
    private List<Validator<T>> _validators = new ArrayList<Validator<T>>();
    private boolean _needsVariableExpansion = false;
    private boolean _isRequired = false;
}
