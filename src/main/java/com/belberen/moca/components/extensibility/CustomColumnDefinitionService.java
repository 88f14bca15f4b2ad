/*
 * Validates custom column definitions and writes them to the cust_col_definition table through
 * MOCA record commands. Both public methods lowercase the column name and check that it is custom.
 * They then check the version and datatype before the command runs. Changing first reads the
 * stored definition and uses it to fill each argument passed as null. Datatype handling picks the
 * type from the first character, requires or clears length and precision to match, and adds those
 * arguments to the command.
 */
package com.belberen.moca.components.extensibility;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.CustomizableUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The implementation of create and change commands for custom column definition
 * 
 */
public class CustomColumnDefinitionService {
    
    /**
     * Method to create a new custom column definition 
     * 
     * @param jctx
     * @param column_name
     * @param version
     * @param comments
     * @param datatype
     * @param length
     * @param precision
     * @return
     * @throws MocaException
     */
    public MocaResults createCustomColumnDefinition(MocaContext jctx,
            String column_name,
            Integer version,
            String comments,
            String datatype,
            Integer length,
            Integer precision)
                throws MocaException {
        
        // The command name goes into each RequiredArgumentException so the error names the command
        // that failed.
        final String CREATE_COMMAND = "create custom column definition";
        
        // Lowercasing first means the custom check and the stored name both use the lowercase
        // form; a null name stays null and then fails validation.
        column_name = normalizeColumnName(column_name);

        validateColumnName(CREATE_COMMAND, column_name);
        validateVersion(CREATE_COMMAND, version);
        
        MocaCommandBuilder cmd = new MocaCommandBuilderImpl();
        // Insertion goes through the generic create record command, with the target table passed
        // as an argument.
        cmd.setCommand("create record");
        
        // arguments
        cmd.addArgument("table_name", "cust_col_definition");
        cmd.addArgument("column_name", column_name);
        cmd.addArgument("version", version);        
        cmd.addArgument("comments", comments);
        
        // data type and p/l params
        validateAndProcessDataType(cmd, CREATE_COMMAND, datatype, length, precision);
        
        return cmd.execute();
    }
    
    /**
     * Method to change an existing custom column definition 
     * @param jctx
     * @param column_name
     * @param version
     * @param comments
     * @param datatype
     * @param length
     * @param precision
     * @return
     * @throws MocaException
     */
    public MocaResults changeCustomColumnDefinition(MocaContext jctx,
            String column_name,
            Integer version,
            String comments,
            String datatype,
            Integer length,
            Integer precision)
                throws MocaException {
        
        final String CHANGE_COMMAND = "change custom column definition";
        
        column_name = normalizeColumnName(column_name);

        validateColumnName(CHANGE_COMMAND, column_name);
        
        // retrieve the existing column definition
        Map<String, Object> column_def = readCustomColumnDefinition(column_name);
        
        // Each null argument falls back to the stored value, so passing null keeps the current
        // value instead of clearing it.
        if(version == null){
            version = (Integer) column_def.get("version");
        }
        if(comments == null){
            comments = (String) column_def.get("comments");
        }
        if(datatype == null){
            datatype = (String) column_def.get("datatype");
        } 
        if(length == null){
            length = (Integer) column_def.get("length");
        } 
        if(precision == null){
            precision = (Integer) column_def.get("precision");
        }
      
        // Version is checked only after the fallback, so an omitted version passes when the stored
        // one is 1 or more.
        validateVersion(CHANGE_COMMAND, version);
        
        
        MocaCommandBuilder cmd = new MocaCommandBuilderImpl();
        cmd.setCommand("change record");
        
        cmd.addArgument("table_name", "cust_col_definition");
        cmd.addArgument("column_name", column_name);
        cmd.addArgument("version", version);        
        cmd.addArgument("comments", comments);

        // data type and p/l params
        validateAndProcessDataType(cmd, CHANGE_COMMAND, datatype, length, precision);       
        return cmd.execute();
    }
    
    /**
     * Rejects an empty datatype and uppercases it. String, integer and double types need a length
     * of at least 1, and double also needs a precision of at least 0. The other two types always
     * send null length and precision.
     */
    private void validateAndProcessDataType(MocaCommandBuilder cmdbuilder, String command, String datatype, Integer length, Integer precision) 
            throws InvalidArgumentException, RequiredArgumentException{
        
        if(StringUtils.isEmpty(datatype)){
            throw new RequiredArgumentException(command, "datatype");
        }
        
        datatype = datatype.toUpperCase(Locale.ROOT);
        
        // Only the first character decides the type; the full uppercased string is what gets
        // stored.
        MocaType mType = MocaType.lookup(datatype.charAt(0));        
        if(MocaType.STRING.equals(mType)){
            validateLength(command, length);
            // A precision supplied for a string type is discarded rather than rejected.
            precision = null;
        }
        else if(MocaType.DOUBLE.equals(mType)){
            validateLength(command, length);
            validatePrecision(command, precision);
        }
        else if(MocaType.INTEGER.equals(mType)){
            validateLength(command, length);
            precision = null;
        }
        else if(MocaType.DATETIME.equals(mType)){
            length = null;
            precision = null;
        }
        else if(MocaType.BOOLEAN.equals(mType)){
            length = null;
            precision = null;
        }
        else{
            // Any result other than these five types is rejected.
            throw new InvalidArgumentException("datatype");
        }
        
        // In change, the nulls set above override length or precision values read from the stored
        // definition.
        cmdbuilder.addArgument("datatype", datatype);
        cmdbuilder.addArgument("length", length);
        cmdbuilder.addArgument("precision", precision);
    }
    
    /**
     * Example: null length raises RequiredArgumentException, 0 raises InvalidArgumentException,
     * and 1 passes.
     */
    private void validateLength(String command, Integer length) 
            throws RequiredArgumentException, InvalidArgumentException{
        
        if(length == null ){
            throw new RequiredArgumentException(command, "length");
        }
        else if(length < 1) {
            throw new InvalidArgumentException("length");
        }
    }
    
    /**
     * Zero is accepted; only null (required) and negatives such as -1 (invalid) throw.
     */
    private void validatePrecision(String command, Integer precision) 
            throws RequiredArgumentException, InvalidArgumentException{
        
        if(precision == null ){
            throw new RequiredArgumentException(command, "precision");
        }
        else if(precision < 0){
            throw new InvalidArgumentException("precision");
        }
    }
    
    private void validateVersion(String command, Integer version) 
            throws RequiredArgumentException{
        // A version of 0 or below is reported as a missing argument, the same as null.
        if(version == null || version < 1){
            throw new RequiredArgumentException(command, "version");
        }
    }
    
    /**
     * Null or empty names are reported as missing; a name that CustomizableUtils does not treat as
     * custom is reported as invalid.
     */
    private void validateColumnName(String command, String column_name) 
            throws RequiredArgumentException, InvalidArgumentException{

        if(StringUtils.isEmpty(column_name)){
            throw new RequiredArgumentException(command, "column_name");
        }
        else if(!CustomizableUtils.isCustom(column_name)){
            throw new InvalidArgumentException("column_name");
        }
    }
    
    /**
     * Copies the first row of the list command for this column into a map keyed by field name.
     */
    private Map <String, Object> readCustomColumnDefinition(String colname) throws MocaException{
        
        MocaCommandBuilder cmd = new MocaCommandBuilderImpl();
        cmd.setCommand("list custom column definitions");
        cmd.addArgument("column_name", colname);
        
        MocaResults res = null;
        try {
            res = cmd.execute();
            res.next();

            Map<String, Object> output = new HashMap<>();
            
            // isNull is checked first so a database null goes into the map as null instead of
            // being read through getInt.
            output.put("version", res.isNull("version") ? null : res.getInt("version"));
            output.put("comments", res.getString("comments"));
            output.put("datatype", res.getString("datatype"));
            output.put("length", res.isNull("length") ? null : res.getInt("length"));
            output.put("precision", res.isNull("precision") ? null : res.getInt("precision"));
            
            return output;
        }
        finally{
            // The results are closed even when reading a value throws.
            if(res != null){
                res.close();
            }
        }        
    }
    
    /**
     * Normalizes the column name to lowercase
     * 
     * @param column_name
     * @return
     */
    public static String normalizeColumnName(final String column_name) {
        // Null input returns null; Locale.ROOT keeps the lowercasing independent of the default
        // locale.
        String normalizedName = column_name;
        
        if (normalizedName != null) {
            normalizedName = normalizedName.toLowerCase(Locale.ROOT);
        }
        
        return normalizedName;
    }

}
