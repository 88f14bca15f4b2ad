package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.MocaResults;
import com.belberen.moca.servlet.date.MocaUTCDateFormat;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class CWSUtils {
    
    /**
     * Joins primary key values with "*!" in key-name order, since TreeMap sorts keys; e.g. {a=1,
     * b=x} gives "1*!x". An empty map gives "".
     */
    public static String getResourceId(TreeMap<String, Object> pkMap) {
        
        StringBuilder resourceId = new StringBuilder();
        Iterator<Object> vals = pkMap.values().iterator();
        while (vals.hasNext()) {
            Object val = vals.next();
            
            if(val instanceof Date) {
                // A new formatter per date, so no formatter instance is shared between threads.
                MocaUTCDateFormat disposableDateFormat = new MocaUTCDateFormat();
                resourceId.append(disposableDateFormat.format((Date) val));
            } else {
                resourceId.append(val);
            }
            
            if(vals.hasNext()) {
                resourceId.append("*!");
            }
        }
        
        return resourceId.toString();
    }

    /**
     * Inspects MocaResults and looks for pks with specific key values which can 
     * be useful when building a resourceId used to reference an item that an 
     * action works on.
     * 
     * @param key column name from our results that was found at the current 
     * iterator position  
     * @param value value for the column 
     */
    public static TreeMap<String, Object> identifyPk(MocaResults mocaResults, 
            TreeMap<String, Object> pks, String key, Object value) {
        // Creates the map on first use so callers can pass null and keep the returned map.
        if(pks == null) {
            pks = new TreeMap<>();
        }
        // Plain results have no key information, so nothing is recorded for them.
        if(mocaResults instanceof CWSResults) {
            
            if(((CWSResults) mocaResults).getPks().contains(key)) {
                pks.put(key, value);
            }  
        }
        
        return pks;
    }

    /**
     * Returned, not thrown, so the caller decides where to throw it.
     */
    public static IllegalStateException resourceIdException() {
        return new IllegalStateException("resourceId is a reserved word, rename column!");
    }

}
