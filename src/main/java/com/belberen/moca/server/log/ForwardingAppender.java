/*
 * Wraps another log4j appender and passes every Appender call straight to it, so names, filters,
 * layout, error handling and appending all live on the wrapped instance. It keeps no state of its
 * own beyond that reference, which makes it a base for subclasses that override only some calls.
 */
package com.belberen.moca.server.log;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementation of <code>Appender</code> which forwards calls to delegate
 * appender
 * 
 * 
 */
public class ForwardingAppender implements Appender {
    
    /**
     * Constructor which wraps the given delegate appender
     * 
     * @param appender the appender all calls are forwarded to
     */
    public ForwardingAppender(Appender appender) {
        // The reference is stored as given and never checked, so a null delegate fails only when
        // the first forwarded call runs.
        _appender =  appender;
    }
    
    @Override
    public void addFilter(Filter newFilter) {
        _appender.addFilter(newFilter);
    }

    @Override
    public Filter getFilter() {
        return _appender.getFilter();
    }

    @Override
    public void clearFilters() {
        _appender.clearFilters();
    }

    @Override
    public void close() {
        _appender.close();
    }

    @Override
    public void doAppend(LoggingEvent event) {
        _appender.doAppend(event);
    }

    @Override
    public String getName() {
        return _appender.getName();
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        _appender.setErrorHandler(errorHandler);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _appender.getErrorHandler();
    }

    @Override
    public void setLayout(Layout layout) {
        _appender.setLayout(layout);
    }

    @Override
    public Layout getLayout() {
        return _appender.getLayout();
    }

    @Override
    public void setName(String name) {
        _appender.setName(name);
    }
    
    @Override
    public boolean requiresLayout() {
        return _appender.requiresLayout();
    }
    
    /**
     * Set once in the constructor and never replaced; it is protected so subclasses can call the
     * delegate directly around their overrides.
     */
    protected final Appender _appender;
}
