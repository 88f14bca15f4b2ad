/*
 * Lets XStream handle the JDK's unmodifiable map wrapper as an ordinary map: writing is inherited
 * from MapConverter, reading fills a fresh map and wraps it.
 */
package com.belberen.moca.servlet.xstream.converters;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the maps of {@link Collections#unmodifiableMap(Map)} like any map (entries, not the
 * wrapper's fields) and reads them back as unmodifiable maps.
 */
public class UnmodifiableMapConverter extends MapConverter {

    public UnmodifiableMapConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        // The wrapper class is learned from a sample wrapper because it cannot be named in source;
        // a null type is not converted.
        return type != null && UNMODIFIABLE_MAP.isAssignableFrom(type);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Insertion order keeps the entries in the order they were read.
        Map map = new LinkedHashMap();
        populateMap(reader, context, map);
        return Collections.unmodifiableMap(map);
    }

    private static final Class<?> UNMODIFIABLE_MAP = Collections.unmodifiableMap(new HashMap<>()).getClass();
}
