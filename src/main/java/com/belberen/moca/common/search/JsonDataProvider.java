package com.belberen.moca.common.search;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.common.dataprovider.DataProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for providers that read their data from JSON files, using the shared static mapper.
 */
public abstract class JsonDataProvider<T> extends DataProvider<T> {
 
    @Override
    protected T loadDataFromFiles(List<File> files) {
        
        // Files are tried in order and the first one that parses wins; a file that fails is logged
        // and the next one is tried.
        for (File file: files) {
            JsonFactory jsonFactory = mapper.getJsonFactory();
            
            try {
                JsonParser jp = jsonFactory.createJsonParser(file);
                // The parse target is the concrete type that the subclass declares for T.
                T data = mapper.readValue(jp, dataType());
                jp.close();
                return data;
            } catch (IOException e) {
                log.error("Error parsing json from file [" + file.getAbsolutePath() + "]", e);
            }
        }
        
        // Reached when the list is empty or every file failed to parse.
        throw new IllegalArgumentException("Could not load data from files [" + files + "]");
    }

    private JavaType dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != JsonDataProvider.class) {
            c = c.getSuperclass();
        }
        Type sup = c.getGenericSuperclass();
        Type t = sup instanceof ParameterizedType ? ((ParameterizedType) sup).getActualTypeArguments()[0] : Object.class;
        return mapper.getTypeFactory().constructType(t);
    }

    @Override
    protected String getFileSuffix() {
        return "json";
    }

    protected final static ObjectMapper mapper = new ObjectMapper();
    
    private static final Logger log = LogManager.getLogger();
}
