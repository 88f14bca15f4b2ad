/*
 * JAXB adapter that converts argument type names to and from Argument.Type, accepting several
 * spellings of each type.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ArgTypeAdapter extends XmlAdapter<String, Argument.Type> {

    @Override
    // NOTE: allow for fuzzy matches, e.g. 'int' will convert to INTEGER
    public Argument.Type unmarshal(String typeString) throws Exception {
        if (typeString == null) {
            throw new IllegalArgumentException("Illegal type [null]");
        }

        // Matching ignores case and uses the English locale so that upper-casing is the same on
        // every host, avoiding mappings such as the Turkish dotted I. The aliases int, float and
        // bool map to INTEGER, DOUBLE and BOOL. Any other name throws IllegalArgumentException
        // naming the input.
        switch (typeString.toUpperCase(Locale.ENGLISH)) {
            case "DATE":
                return Argument.Type.DATE;
            case "INT":
            case "INTEGER":
                return Argument.Type.INTEGER;
            case "DOUBLE":
            case "FLOAT":
                return Argument.Type.DOUBLE;
            case "STRING":
                return Argument.Type.STRING;
            case "BOOL":
            case "BOOLEAN":
                return Argument.Type.BOOL;
            case "ARRAY":
                return Argument.Type.ARRAY;
            case "OBJECT":
                return Argument.Type.OBJECT;
            default:
                throw new IllegalArgumentException("Unknown argument type ["
                        + typeString + "]");
        }
    }
  
    @Override
    public String marshal(Argument.Type type) throws Exception {
        return type.toString();
    }
}
