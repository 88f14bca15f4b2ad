/*
 * Reads a provider's data from JSON files. Given candidate files, it parses the first one Jackson
 * can read into the concrete type a subclass binds to T, and it reports json as its file suffix.
 * Type resolution looks at the runtime subclass, so a subclass must fix T to a real type rather
 * than pass it on as a type variable.
 */
package com.belberen.moca.common.search;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.common.dataprovider.DataProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class JsonDataProvider<T> extends DataProvider<T> {
 
    @Override
    protected T loadDataFromFiles(List<File> files) {
        
        // Files are tried in list order and the first successful parse is returned, so later files
        // are never read. A file whose parse throws IOException is logged and skipped.
        for (File file: files) {
            JsonFactory jsonFactory = mapper.getJsonFactory();
            
            try {
                JsonParser jp = jsonFactory.createJsonParser(file);
                // The parse target is the concrete type that the subclass declares for T.
                T data = mapper.readValue(jp,
                    mapper.getTypeFactory().constructType(getClass()).findTypeParameters(JsonDataProvider.class)[0]);
                jp.close();
                return data;
            } catch (IOException e) {
                log.error("Error parsing json from file [" + file.getAbsolutePath() + "]", e);
            }
        }
        
        // Reached on an empty list or when every file failed to parse.
        throw new IllegalArgumentException("Could not load data from files [" + files + "]");
    }

    @Override
    protected String getFileSuffix() {
        return "json";
    }

    protected final static ObjectMapper mapper = new ObjectMapper();
    
    private static final Logger log = LogManager.getLogger();
}
