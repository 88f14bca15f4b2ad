/*
 * Passes or blocks log4j events by whether the logger name starts with any string in a list. In
 * the default mode, matching events stay NEUTRAL and all others are denied; with denyWhenPresent
 * set, matching events are denied instead. NEUTRAL leaves the final decision to later filters in
 * the chain.
 */
package com.belberen.moca.server.log.filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Filter that allows logging entries based on the loggers package name.
 */
public class PackageNameFilter extends Filter {

    public PackageNameFilter() {
    }

    /**
     * The list reference is stored as given, so later changes to it by the caller change what this
     * filter matches.
     */
    public PackageNameFilter(List<String> lst) {
        this.filters = lst;
    }
    
    /**
     * Wraps the single prefix in a new ArrayList, so it can be grown later through getFilters().
     */
    public PackageNameFilter(String filter) {
        this.filters = new ArrayList<String>();
        this.filters.add(filter);
    }
    
    public PackageNameFilter(List<String> lst, boolean def) {
        this(lst);
        this.denyWhenPresent = def;
    }
    
    /**
     * Determines if a message should be denied when its
     * logger name matches one of the package filters
     */
    public boolean getDenyWhenPresent() {
        return this.denyWhenPresent;
    }
    
    public void setDenyWhenPresent(boolean def) {
        this.denyWhenPresent = def;
    }
    
    public List<String> getFilters() {
        return this.filters;
    }
    
    public void setFilters(List<String> lst) {
        this.filters = lst;
    }

    @Override
    public int decide(LoggingEvent loggingEvent) {
        // A null list makes every event NEUTRAL, whatever the mode, while an empty list finds no
        // match, so it denies every event unless denyWhenPresent is set.
        if (this.filters != null) {
            final boolean found = checkFilterList(loggingEvent, this.filters);
            // DENY comes when the match result agrees with the mode: a match in deny mode, or no
            // match in allow mode.
            if ((this.denyWhenPresent && found) ||
                (!this.denyWhenPresent && !found)) {
                return Filter.DENY;
            }
        }
        return Filter.NEUTRAL;
    }
    
    /**
     * Scanning stops at the first prefix that matches, so the order of the list affects only the
     * debug output, not the result.
     */
    protected boolean checkFilterList(LoggingEvent loggingEvent, List<String> lst) {
        final String name = loggingEvent.getLoggerName();
        LogLog.debug("Matching '" + name + "' against filter list");
        boolean found = false;
        for (String filter : lst) {
            if (name.startsWith(filter)) {
                LogLog.debug("Found match for '" + name + "' in filter list");
                found = true;
                break;
            }
        }
        return found;
    }
    
    protected boolean denyWhenPresent = false;
    private List<String> filters;
}
