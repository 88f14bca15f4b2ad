package com.belberen.moca.server.log.filter;

import org.apache.log4j.MDC;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Filters events by an MDC value. The MDC of the event is checked when an
 * event is passed in, otherwise the MDC of the current thread is used.
 */
public class MDCSessionFilter extends Filter {
    public MDCSessionFilter() {
    }

    public MDCSessionFilter(String key, Object value) {
        this.filterKey = key;
        this.filterValue = value;
        
    }

    public MDCSessionFilter(boolean def, String key, Object value) {
        this(key, value);
        this.denyWhenNotPresent = def;
    }
    
    /**
     * Determines if a message should be denied
     * when no value is present for {@link #getFilterKey()}.
     */
    public boolean getDenyWhenNotPresent() {
        return this.denyWhenNotPresent;
    }
    
    public void setDenyWhenNotPresent(boolean def) {
        this.denyWhenNotPresent = def;
    }
    
    /**
     * The key to filter messages against
     */
    public String getFilterKey() {
        return this.filterKey;
    }
    
    public void setFilterKey(String key) {
        this.filterKey = key;
    }
    
    /**
     * The value of the key to use in filtering
     */
    public Object getFilterValue() {
        return this.filterValue;
    }
    
    public void setFilterValue(Object value) {
        this.filterValue = value;
    }

    /**
     * Returns only NEUTRAL or DENY, so a later filter in the chain still decides on a match. With
     * no key or no value set, the filter passes everything.
     */
    @Override
    public int decide(LoggingEvent loggingEvent) {
        if (this.filterValue != null && this.filterKey != null) {
            // A null event makes the filter read the calling thread's MDC instead of the event's
            // copy.
            Object obj = loggingEvent != null ? loggingEvent.getMDC(this.filterKey) : MDC.get(this.filterKey);
            if (obj != null) {
                // Matching uses equals on the stored value, so the MDC value must be of the same
                // type, for example a String compared with a String.
                return (obj.equals(this.filterValue) ? Filter.NEUTRAL : Filter.DENY);
            }
            else if (this.denyWhenNotPresent) {
                return Filter.DENY;
            }
        }
        return Filter.NEUTRAL;
    }
    
    private boolean denyWhenNotPresent = false;
    private String filterKey;
    private Object filterValue;
}
