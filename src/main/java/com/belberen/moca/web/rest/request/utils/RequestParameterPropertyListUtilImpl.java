package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;

import java.util.HashMap;
import java.util.Map;

public class RequestParameterPropertyListUtilImpl implements RequestParameterPropertyListUtil {

    private static final char PROPERTY_SEPARATOR = ',';
    private static final char CLASS_PROPERTY_LIST_BEGIN = '{';
    private static final char CLASS_PROPERTY_LIST_END = '}';

    /**
     * Creates a map from a String source. The expected String source format is
     * '{source}', where {source} is a comma separated list of properties.
     * The outer braces are added if missing.
     * Each property can have its own property list between braces.
     * Braces are taken into consideration when looking for property separators,
     * so commas inside a nested property list do not split the outer list.
     *
     * Each property is put into the map with its nested property list
     * (including the braces) as value, or null if it has none.
     *
     * For example:
     * {color, name, assignment{value, state}} will result in:
     * {(color, null), (name, null), (assignment, {value, state})}.
     *
     * @return the extracted property list, null if the source is null or empty
     * @throws BadPropertyListFormatException if the braces are not balanced
     */
    @Override
    public Map<String, String> parsePropertyList(String propertyListText) throws BadPropertyListFormatException {
        if (propertyListText == null)
            return null;
        propertyListText = propertyListText.trim();
        if (propertyListText.isEmpty())
            return null;

        // Text that does not start with a brace gets wrapped, so "color,name" is read as
        // "{color,name}".
        propertyListText = addOuterBracing(propertyListText);

        // Only text that already started with a brace can fail this check, for example "{a" or
        // "{a}b".
        if (propertyListText.charAt(0) == CLASS_PROPERTY_LIST_BEGIN
                && propertyListText.charAt(propertyListText.length() - 1) == CLASS_PROPERTY_LIST_END) {

            Map<String, String> resultMap = new HashMap<>();
            int PropertySubstringStart = 1;
            int bracketDepth = 0;
            // Starts and ends inside the outer braces, so they do not count toward the depth.
            for (int i = 1; i < propertyListText.length() - 1; i++) {
                char currentChar = propertyListText.charAt(i);
                // Only commas at depth zero end a property. In "{a,b{c,d}}" the comma between c
                // and d sits at depth 1 and is kept inside the b entry.
                if (currentChar == PROPERTY_SEPARATOR && bracketDepth == 0) {
                    handleProperty(propertyListText.substring(PropertySubstringStart, i), resultMap);
                    PropertySubstringStart = i + 1;
                }
                else if (currentChar == CLASS_PROPERTY_LIST_BEGIN)
                    bracketDepth++;
                else if (currentChar == CLASS_PROPERTY_LIST_END)
                    bracketDepth--;
            }
            // An unclosed brace such as "{a{b}" leaves the depth at 1 and is rejected. Early
            // closes like "{a}b{" end at depth zero and are not caught here.
            if (bracketDepth != 0)
                throw new BadPropertyListFormatException(propertyListText);

            // The last property has no comma after it, so it is flushed after the loop.
            handleProperty(propertyListText.substring(PropertySubstringStart, propertyListText.length() - 1), resultMap);

            return resultMap;
        }
        else
            throw new BadPropertyListFormatException(propertyListText);
    }

    private String addOuterBracing(String propertyList) {
        // Only the first character is checked, so "{a},b" is not wrapped and fails the end-brace
        // check.
        if (propertyList.charAt(0) != CLASS_PROPERTY_LIST_BEGIN)
            propertyList = CLASS_PROPERTY_LIST_BEGIN + propertyList + CLASS_PROPERTY_LIST_END;
        return propertyList;
    }

    private void handleProperty(String propertyValue, Map<String, String> resultMap) {
        // Empty pieces from ",," or a trailing comma are dropped, but a piece of blanks is trimmed
        // afterwards and can still store an empty key.
        if (propertyValue == null || propertyValue.isEmpty())
            return;
        propertyValue = propertyValue.trim();
        String subProperty = null;
        // From the first opening brace to the last closing brace, so "x{a{b}}" gives the key x and
        // the value "{a{b}}".
        int beginOfSubProperty = propertyValue.indexOf(CLASS_PROPERTY_LIST_BEGIN);
        int endOfSubProperty = propertyValue.lastIndexOf(CLASS_PROPERTY_LIST_END);
        if (beginOfSubProperty != -1 && endOfSubProperty != -1) {
            subProperty = propertyValue.substring(beginOfSubProperty, endOfSubProperty+1);
            propertyValue = propertyValue.substring(0, beginOfSubProperty).trim();
        }
        // A repeated property name replaces the earlier entry, so the last occurrence wins.
        resultMap.put(propertyValue, subProperty);
    }

}
