package com.belberen.moca.common.search.hibernate.bridge;

import com.belberen.moca.common.util.DateUtils;

import java.util.Date;

import org.hibernate.search.bridge.builtin.StringBridge;

/**
 * Custom bridge for storing times as a pure time in the index instead of the
 * full date/time.
 * 
 * 
 */
public class TimeBridge extends StringBridge {
    
    @Override
    public String objectToString(Object object) {
        if (object instanceof Date) {
            Date d = (Date)object;
            // Dates are indexed as time of day only.
            return dateUtils.dateToTime(d);
        }
        else {
            // Let this fail
            return (String)object;
        }
    }
    
    private static final DateUtils dateUtils = new DateUtils();

}
