/*
 * Maps Swagger or XML parameter-location text to Argument.Location constants and back, via one
 * shared instance the Java repository uses.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ParameterLocationAdapter extends XmlAdapter<String, Argument.Location> {
    public static final ParameterLocationAdapter INSTANCE = new ParameterLocationAdapter();
    
    @Override
    public Argument.Location unmarshal(String location) throws IllegalArgumentException {
        // The English locale keeps upper-casing free of locale-specific rules, so the same text
        // always yields the same constant name.
        return Argument.Location.valueOf(location.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public String marshal(Argument.Location type) {
        return type.toString();
    }
}
