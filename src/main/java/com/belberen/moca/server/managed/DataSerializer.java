package com.belberen.moca.server.managed;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.client.FlatResultsDecoder;
import com.belberen.moca.client.FlatResultsEncoder;
import com.belberen.moca.client.ProtocolException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DataSerializer {
    
    /**
     * Creates a ManagedReturnStruct that can be
     * passed to managed code.  This will serialize
     * a set of results in the managed code.
     * @param rc The set of results
     * @return The ReturnStruct
     */
    public static ManagedReturnStruct createManagedReturnStruct(MocaResults rc) {
        // Code 0 with no message or arguments marks success.
        return new ManagedReturnStruct(0, getResults(rc), null, null);
    }
    
    /**
     * Creates a return struct from the specified MocaException
     * @param e The exception
     * @return The return struct
     */
    public static ManagedReturnStruct createManagedReturnStruct(MocaException e) {
        return new ManagedReturnStruct(e.getErrorCode(), 
                                       getResults(e.getResults()), 
                                       e.getMessage(),
                                       serializeExceptionArguments(e.getArgList()));
    }
    
    /**
     * Deserializes arguments from the managed code.
     * @param data The serialized arguments to parse into a map
     * @return The deserialized arguments
     * @throws RuntimeException If there is an error parsing the result set
     */
    public static Map<String, Object> deserializeArguments(String data) 
        throws RuntimeException {
        
        Map<String, Object> ret = new HashMap<String, Object>();
        
        if (data != null && !data.equals("")) {
            String[] args = data.split(":");
            
            for (String argument : args) {
                // Each argument is four parts, name;type;operator;value
                // and we need to pay close attention right now because we don't 
                // always know the type which means we need to pass the 
                // last item to be deserialized
                String[] parts = argument.split(";", 4);
                if (parts.length == 4) {
                    String name = unescapeItem(parts[0]);
                    // An empty type part makes charAt throw StringIndexOutOfBoundsException.
                    MocaType type = MocaType.lookup(parts[1].charAt(0));
                    if (type.equals(MocaType.UNKNOWN)) {
                        continue;
                    }
                    // Unescape the value
                    Object value = parseValue(type, unescapeItem(parts[3]));
                    
                    ret.put(name, value);
                }
            }
        
        }
        
        return ret;
    }
    
    
    
    /**
     * Deserialize a moca result from a flat results format byte array.
     * @param data The data to deserialize
     * @return The results
     * @throws RuntimeException If there is an error parsing the result set
     */
    public static MocaResults deserializeResults(byte[] data)
        throws RuntimeException {
        InputStream in = new ByteArrayInputStream(data);
        FlatResultsDecoder decoder = 
            new FlatResultsDecoder(in, "utf-8");
        try {
            return decoder.decode();
        }
        catch (ProtocolException ex) {
            throw new RuntimeException(ex);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Gets a value from a serialized managed code value
     * @param data The serialized value
     * @return The deserialize value
     */
    public static Object getValue(String data) {
        Object ret = null;
        if (data != null && !data.equals("")) {
            String[] parts = data.split(";",2);
            
            if (parts.length != 2) {
                // No type prefix, so just return what is in the data
                ret = data;
            }
            else {
                // An unknown type matches no branch in parseValue, so the result is null.
                MocaType type = MocaType.lookup(parts[0].charAt(0));
                ret = parseValue(type, parts[1]);
            }
        }
        
        return ret;
    }
    
    /**
     * Serializes an argument
     * 
     * @pre Assumes not already escaped.  Escaping is not recursive
     * @param arg The argument
     * @return The serialized argument
     */
    public static String serializeArgument(MocaArgument arg) {
        if (arg == null) {
            return null;
        }
        else {
            return serializeArgument(arg.getName(), arg.getType(),
                    arg.getOper(), arg.getValue());
        }
    }
    
    /**
     * Serializes an argument using the equals operator
     * 
     * @pre Assumes not already escaped.  Escaping is not recursive.
     * 
     * @param name The name
     * @param type The type
     * @param value The data format for the value
     * @return The serialized argument
     */
    public static String serializeArgument(String name, MocaType type, Object value) {
        return serializeArgument(name, type, MocaOperator.EQ, value);
    }
    
    /**
     * Serializes an argument
     * 
     * @pre Assumes not already escaped.  Escaping isn't recursive.
     * Dates are written in ISO format, other values by their
     * string representation.
     * 
     * @param name The name
     * @param type The type
     * @param oper The operator
     * @param value The data format for the value
     * @return The serialized argument
     */
    public static String serializeArgument(String name, MocaType type, MocaOperator oper,
        Object value) {
        String val = "";
        if (value != null){
            if (value instanceof Date) {
                // Dates are written as ISO-8601 in UTC with milliseconds, for example
                // 2020-01-02T03:04:05.000Z, matching the parser in parseValue.
                val = _dateFormat.print(new DateTime(value, DateTimeZone.UTC));
            }
            else {
                val = value.toString();
            }
        }
        
        // Only the value is escaped. A name containing ';' or ':' would corrupt the record.
        return name + ";" + type.getTypeCode() + ";" + oper.toString()+ ";" + escapeItem(val);
    
    }
    
    /**
     * Serializes a list of arguments to a String array that can be
     * passed up to managed code. Each item in the array will contain
     * one serialized argument.
     * 
     * @pre Assumes not already escaped
     * @param names The names for each argument
     * @param types The moca types for each argument
     * @param args The arguments to serialize
     * @return The String output array of arguments
     */
    public static String[] serializeArguments(String[] names, MocaType[] types,
        Object[] args) {
        String[] retArguments = new String[args.length];
        
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                retArguments[i] = serializeArgument(names[i], types[i], args[i]);
            }
        }
        
        return retArguments;
    }
    
    /**
     * Returns null for null or empty input of any type, so an empty string cannot round-trip as
     * "". Types not listed here also give null. Parse failures surface as RuntimeException.
     */
    static Object parseValue(MocaType type, String value) {
        Object ret = null;
        
        // Nulls and empty strings are just null
        if (value == null || value.equals("")) {
            ret = null;
        }
        else if (type.equals(MocaType.BINARY)) {
            try {
                // Binary data is carried as UTF-8 text, so bytes that are not valid UTF-8 will not
                // survive the round trip.
                ret = value.getBytes(CHARSET);
            }
            catch (UnsupportedEncodingException e) {
                // Just throw a runtime exception since this shouldn't ever
                // happen.
                throw new RuntimeException(e);
            }
        }
        else if (type.equals(MocaType.RESULTS)) {
            byte[] data;
            try {
                data = value.getBytes(CHARSET);
            }
            catch (UnsupportedEncodingException e) {
                // Just throw a runtime exception since this shouldn't ever
                // happen.
                throw new RuntimeException(e);
            }
            InputStream in = new ByteArrayInputStream(data);
            try {
                FlatResultsDecoder decoder = new FlatResultsDecoder(in, CHARSET);
                ret = decoder.decode();
            }
            catch (ProtocolException ex) {
                throw new RuntimeException(ex);
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }       
        }
        else if (type.equals(MocaType.STRING) || type.equals(MocaType.STRING_REF)){
            ret = value;
        }
        else if (type.equals(MocaType.INTEGER)|| type.equals(MocaType.INTEGER_REF)) {
            try {
                ret = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                throw new RuntimeException("error parsing integer: " + value, e);
            }
        }
        else if (type.equals(MocaType.DOUBLE)|| type.equals(MocaType.DOUBLE_REF)) {
            try {
                ret = Double.parseDouble(value);
            }
            catch (NumberFormatException e) {
                throw new RuntimeException("error parsing double: " + value, e);
            }
        }
        else if (type.equals(MocaType.BOOLEAN)) {
            // Any text other than "0" is true, including "false".
            ret = !value.equals("0");
        }
        else if (type.equals(MocaType.DATETIME)) {
            try {
                ret = _dateFormat.parseDateTime(value).toDate();
            }
            catch (Exception e) {
                throw new RuntimeException("error parsing date: " + value, e);
            }
        }

        return ret;
    }
    
    /**
     * Serializes the arguments from a MocaException
     * @param args The args to serialize
     * @return The serialized arguments
     */
    public static String serializeExceptionArguments(MocaException.Args[] args) {
        if (args.length == 0) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder();
        for (MocaException.Args arg : args) {
            if (builder.length() != 0) {
                builder.append(":");
            }
            
            builder.append(escapeItem(arg.getName()));
            builder.append(";");
            builder.append(arg.isLookup() ? "1" : "0");
            builder.append(";");
            builder.append(escapeItem(arg.getValue().toString()));
        }
        
        return builder.toString();
        
    }
    
    /**
     * This unescapes the specified serialized object, restoring
     * the semi-colons and colons that were escaped during
     * serialization.
     * @param item The serialized item to unescape
     * @return The unescaped item
     */
    public static String unescapeItem(String item) {
        if (item == null || item.equals("")) {
            return item;
        }
        // Reverses escapeItem. The semicolon escape is restored first; because the two escape
        // strings do not overlap, the order does not change the result.
        return item.replace(SEMICOLON_ESCAPE, ";").replace(COLON_ESCAPE, ":");
    }
    
    /**
     * Results are flat-encoded in UTF-8; a null result stays null rather than encoding as empty.
     */
    private static byte[] getResults(MocaResults results) {
        if (results == null) {
            return null;
        }
        else {
            return FlatResultsEncoder.encodeResults(results, null, CHARSET);
        }
    }
    
    /**
     * Escapes a string that is about to be passed as an argument
     * to managed code
     * @param item The item to escape
     * @return The escaped string
     */
    private static String escapeItem(String item) {
        if (item == null || item.equals("")) {
            return item;
        }
        return item.replace(";", SEMICOLON_ESCAPE).
                    replace(":", COLON_ESCAPE);
    }
    
    // This date format is used for serialization/de-serialization
    private static final DateTimeFormatter _dateFormat = ISODateTimeFormat.dateTime();
    
    /**
     * Any literal occurrence of these sequences in data is turned back into ';' or ':' when
     * unescaped.
     */
    private static final String COLON_ESCAPE = "&!cc!&";
    private static final String SEMICOLON_ESCAPE = "&!sc!&";
    private static final String CHARSET = "utf8";
}
