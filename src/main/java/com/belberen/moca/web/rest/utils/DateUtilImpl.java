/*
 * Implements DateUtil by handing each call to WebDateUtils. Any IllegalArgumentException from the
 * parse calls is rethrown as DateParseException, so a malformed value becomes a 400 web service
 * error.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.server.webservices.utils.WebDateUtils;

import java.util.Date;
import java.util.Map;

public class DateUtilImpl implements DateUtil {
    
    @Override
    public Date parseDate(String stringDate) throws DateParseException {
        try {
        return WebDateUtils.parseDate(stringDate);
        }
        catch (IllegalArgumentException e) {
            throw new DateParseException(e);
        }
    }

    @Override
    public Date parseDate(Object obj) throws DateParseException {
        try {
            return WebDateUtils.parseDate(obj);
        }
        catch (IllegalArgumentException e) {
            throw new DateParseException(e);
        }
    }

    @Override
    public Object translateDate(Object obj) {
        // When the parse yields null, the caller gets its original object back unchanged.
        Date parsedDate = parseDate(obj);
        if (parsedDate != null) {
            return parsedDate;
        }
        return obj;
    }

    @Override
    public Map<String, Object> parseDates(Map<String, Object> args) {
        // Values are replaced in place, and the same map is returned. A put on a key that is
        // already present only swaps its value, so the key set walked by this loop stays the same.
        for (Map.Entry<String, Object> mapEntry : args.entrySet()) {
            String key = mapEntry.getKey();
            // A value that fails to parse throws DateParseException and stops the loop, leaving
            // any earlier replacements in the map.
            Date date = parseDate(mapEntry.getValue());
            if (date != null) {
                args.put(key, date);
            }
        }
        return args;
    }

    @Override
    public String format(Date date) {
        return WebDateUtils.format(date);
    }

    @Override
    public boolean isDateFormatted(String stringDate) {
        return WebDateUtils.isDateFormatted(stringDate);
    }
    
}
