package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;

import java.util.Map;

/**
 * Parses field selection lists of the form {a, b{c, d}} into top-level entries.
 */
public interface RequestParameterPropertyListUtil {

    /**
     * Creates a map from a String source. The expected String source format is
     * '{source}', where {source} is a comma separated list of properties.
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
    Map<String, String> parsePropertyList(String propertyListText) throws BadPropertyListFormatException;

}
