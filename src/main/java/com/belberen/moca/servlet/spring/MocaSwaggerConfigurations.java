/*
 * Holds the SwaggerCache of each servlet in one list. Adding and reading synchronize on the
 * instance, and getConfigs returns a read-only view of the live list, not a copy.
 */
package com.belberen.moca.servlet.spring;

import com.mangofactory.swagger.core.SwaggerCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MocaSwaggerConfigurations {

    public synchronized List<SwaggerCache> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public synchronized void addConfig(SwaggerCache config) {
        configs.add(config);
    }

    private List<SwaggerCache> configs = new ArrayList<SwaggerCache>();
}
