package com.belberen.moca.server.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a common representation of a registry entry.  This class
 * should likely never be instantiated directly but instead used through the
 * {@link Configurations#read(com.belberen.moca.server.exec.SystemContext, Configuration)}
 * mechanism.
 *
 * @param <T> the type of the registry entry
 */
final class Configuration<T> {

    /**
     * Constructs a configuration for a registry entry.  The methods for creating
     * the configuration actually typically exist on the respective class that
     * loads the configuration.
     * 
     * @param key the registry entries unique key
     * @param parser the parser to interpret the string value of this registry
     *  entry into the correct type
     * @param defaultValue optional default value used if nothing
     *  is in the registry
     * @param validators the list of validators for this registry entry
     * @param needsExpansion true if the registry manager should expand
     *  system properties on the value
     * @param isRequired true if it is a required value, otherwise throws
     *  exception
     */
    Configuration(String key, Parser<T> parser, T defaultValue, 
            List<Validator<T>> validators, 
            boolean needsExpansion, 
            boolean isRequired) {
        this._key = key;
        this._parser = parser;
        this._defaultValue = defaultValue;
        // The validator list is copied, so later addValidator calls on the builder do not change
        // this configuration.
        this._validator = new ArrayList<>(validators);
        this._needsVariableExpansion = needsExpansion;
        this._isRequired = isRequired;
    }
    
    /**
     * @return the key used to store the registry entry, this is typically a
     *  key used like defined in the moca-registry.xml
     */
    public String getKey() {
        return _key;
    }
    
    /**
     * @return the default value will be empty if there is not a defined default
     *  value
     */
    public T getDefaultValue() {
        // May be null when the builder never set a default.
        return _defaultValue;
    }
    
    /**
     * @return the list of validators that should check this registry entry
     */
    public List<Validator<T>> getValidators() {
        // The returned list is the internal one, so callers that add to it change this
        // configuration.
        return _validator;
    }
    
    /**
     * @return true if this key should expand system properties and moca local
     *  variable references
     */
    public boolean needsVariableExpansion() {
        return _needsVariableExpansion;
    }
    
    /**
     * @return true if this key needs a value, this may or may not have a default
     *  value
     */
    public boolean isRequired() {
        return _isRequired;
    }
    
    /**
     * Parser runtime exceptions propagate to the caller, which wraps them.
     */
    T parseValue(String value) {
        return _parser.parseValue(value);
    }
    
    private final String _key;
    private final T _defaultValue;
    private final Parser<T> _parser; 
    private final List<Validator<T>> _validator;
    private final boolean _needsVariableExpansion;
    private final boolean _isRequired;
}
