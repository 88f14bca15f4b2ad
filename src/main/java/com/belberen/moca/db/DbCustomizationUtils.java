/*
 * Turns underscore-separated column names into Java property, getter and setter names. Each public
 * method delegates to one shared static JpaCodeGeneration instance.
 */
package com.belberen.moca.db;

import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class DbCustomizationUtils {
    private static JpaCodeGeneration codeGenerator = new FancyJpaCodeGeneration();
    
    public static String getPropertyName(String column) {
        return codeGenerator.getPropertyName(column);
    }
    
    public static String getSetterName(String column) {
        return codeGenerator.getSetterName(column);
    }
    
    public static String getGetterName(String column) {
        return codeGenerator.getGetterName(column);
    }
    
    /**
     * For "ORDER_LINE_ID", lowercasing gives "order_line_id". capitalizeFully with '_' as the
     * delimiter gives "Order_Line_Id", and removing the underscores gives "OrderLineId".
     */
    private static String toCamelCase(String value) {
        // camel case the String
        value = value.toLowerCase(Locale.ROOT);
        value = WordUtils.capitalizeFully(value, '_');
        value = value.replace("_", "");
        return value;
    }
    
    private static class FancyJpaCodeGeneration implements JpaCodeGeneration {
        @Override
        public String getPropertyName(String column) {
            String value = toCamelCase(column);
            // Lowercases the first letter, so "OrderLineId" becomes the field name "orderLineId".
            value = WordUtils.uncapitalize(value);
            return value;
        }

        @Override
        public String getSetterName(String column) {
            // For "ORDER_LINE_ID" this returns "setOrderLineId". The getter below returns
            // "getOrderLineId".
            return "set" + toCamelCase(column);
        }

        @Override
        public String getGetterName(String column) {
            return "get" + toCamelCase(column);
        }
    }
    
    private interface JpaCodeGeneration {
        String getPropertyName(String column);
        String getSetterName(String column);
        String getGetterName(String column);
    }
}
