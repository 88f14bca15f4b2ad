/*
 * Defines a Log4j2 appender plugin that accepts log events and discards them. Log4j builds it
 * through the factory method, which passes on the configured name and filter. The appender itself
 * writes nothing.
 */
package com.belberen.moca.server.log.appender;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * MocaNullAppender is the base Moca Null Appender.  This will do nothing on append of a event.
 */
@Plugin(
        name = "MocaNullAppender",
        category= "Core",
        elementType = "appender",
        printObject = false
)
public final class MocaNullAppender extends AbstractAppender {

    private static final long serialVersionUID = 2537167611648839097L;

    protected MocaNullAppender(final String name, final Filter filter,
            final boolean ignoreExceptions ) {
        // Passes null as the layout, since append never formats an event.
        super(name, filter, null, ignoreExceptions);
    }
    
    /**
     * Left empty, so every event that reaches this appender is dropped without any output.
     */
    @Override
    public void append(final LogEvent event) {
        
    }
    
    @PluginFactory
    public static MocaNullAppender createAppender(
            @PluginAttribute("name") final String name,
            @PluginElement("Filter") final Filter filter,
            @PluginAttribute("otherAttribute") final String otherAttribute) {
        // Appenders built from configuration always have ignoreExceptions set to true.
        return new MocaNullAppender(name, filter, true);
    }

}
