package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.MocaType;
import com.belberen.moca.db.extensibility.CustomColumnInfo;
import com.belberen.moca.db.extensibility.CustomColumnInfoService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds a MocaType for an action argument, first from the action definition, then from custom
 * column metadata.
 */
public class CWSTypeResolver {
    
    /**
     * Static Logger
     */
    private static final Logger _logger = LogManager.getLogger();

    private CustomColumnInfoService _customColumnInfoService = 
            CustomColumnInfoService.getInstance();      


    /**
     * Resolves the type for a given argument
     * 
     * @param action Current action (used for command arguments)
     * @param argumentName name of the argument 
     * @return type if one can be found
     * @throws NullPointerException
     */
    public MocaType resolveType(Action action, String argumentName) {
        // Throws NullPointerException if action or argumentName is null, since both are
        // dereferenced.
        MocaType type = resolveTypeFromAction(action, argumentName);
        
        // Fall back to custom column information if the type is unknown
        // OR our type was OBJECT.
        if(type == null  || MocaType.OBJECT.equals(type)) {
            // OBJECT is treated like unknown because custom column metadata can give a more
            // specific type.
            MocaType customType = resolveTypeFromCustomColumn(argumentName);
            if(customType != null) {
                // The custom column type is more accurate than any previous type.
                type = customType; 
            }
        }

        // Null is a normal outcome; callers must handle an argument with no known type.
        if (type == null) {
            _logger.debug("Type lookup failed to find type information for " 
                    + "argument [" + argumentName + "]");
            return null;
        }
        
        _logger.debug("Type lookup successful.  Using Type [" + type + "] "
                + "for argument [" + argumentName + "]");
        return type;
    }
    
    private MocaType resolveTypeFromAction(Action action, String argumentName) {
        // Argument names match case-insensitively; the first match with a non-null type wins.
        for (Argument arg: action.getArguments()) {
            if(argumentName.equalsIgnoreCase(arg.getName())) {
                Argument.Type type = arg.getType();
                if (type != null) {
                    return type.getMocaType();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null when the column is unknown, its metadata version is below 2, or it has no data
     * type.
     */
    private MocaType resolveTypeFromCustomColumn(String columnName) {
        CustomColumnInfo info = _customColumnInfoService
                .getCustomColumnInfo(columnName, true);    
        
        if(info == null) {
            // No custom column information; caller will have to handle the null
            return null;
        }
        
        // Could not get a type because this validator version is not high
        // enough.
        if(info.getVersion() < 2) {
            return null;
        } 
        
        MocaType type = info.getDataType();
        if(type == null) {
            return null;
        }
        return type;
    }
    
    /**
     * @param customColumnInfoService the customColumnInfoService to set
     */
    public void setCustomColumnInfoService(CustomColumnInfoService customColumnInfoService) {
        this._customColumnInfoService = customColumnInfoService;
    }
}
