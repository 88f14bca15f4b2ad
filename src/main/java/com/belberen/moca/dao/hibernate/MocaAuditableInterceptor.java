/*
 * Stamps audit properties on entities that implement MocaAuditable. On save it sets both the
 * insert and last-update date and user; on a dirty flush it sets only the last-update pair. Each
 * hook walks the property names, writes into the state array at the matching index, and returns
 * whether it wrote anything. Entities that are not auditable pass through untouched with false.
 */
package com.belberen.moca.dao.hibernate;

import com.belberen.moca.MocaContext;
import com.belberen.moca.db.hibernate.EmptyMocaContextAwareInterceptor;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.type.Type;

/**
 * This interceptor is provided to handle auditable hibernate entities. It stamps the
 * insert and last update date and user id properties. Subclasses are free to override
 * the functionality.
 */
public class MocaAuditableInterceptor extends EmptyMocaContextAwareInterceptor {
    
    /**
     * The default user id to set when no user id is available
     */
    private static final String DEFAULT_USER = "NOUSER";
    
    @Override
    public boolean onFlushDirty(MocaContext context, Object entity, Serializable id,
            Object[] currentState, Object[] previousState,
            String[] propertyNames, Type[] types) {
        if (!(entity instanceof MocaAuditable)) {
            // Quick exit if not auditable
            return false;
        }
        
        boolean changedState = false;
        // propertyNames[i] and currentState[i] describe the same property. Names that match no
        // case are left with their current values.
        for (int i = 0; i < propertyNames.length; i++) {
            String property = propertyNames[i];
            switch (property) {
                case "lastUpdDt" : 
                    currentState[i] = getTimeStamp();
                    // This only sets the flag to true, and once set it stays true.
                    changedState |= true;
                    break;
                case "lastUpdUserId" :
                    currentState[i] = this.getUserId(context);
                    // No break is needed because this is the last case.
                    changedState |= true;
            }
        }
        return changedState;
    }

    @Override
    public boolean onSave(MocaContext context, Object entity, Serializable id, 
            Object[] state,String[] propertyNames, Type[] types) {
        if (!(entity instanceof MocaAuditable)) {
            // Quick exit if not auditable
            return false;
        }
        
        boolean changedState = false;
        for (int i = 0; i < propertyNames.length; i++) {
            String property = propertyNames[i];
            // insDt and lastUpdDt share one case, so both get the same timestamp from a single
            // call. The user id is resolved separately for each user property.
            switch (property) {
                case "insDt" :
                case "lastUpdDt" : 
                    state[i] = getTimeStamp();
                    changedState |= true;
                    break;
                case "insUserId" :
                case "lastUpdUserId" :
                    state[i] = getUserId(context);
                    changedState |= true;
            }
        }
        return changedState;
    }
    
    /**
     * Uses the current time in the default time zone, with milliseconds cleared so the stored
     * values compare equal at whole-second precision.
     */
    private static Date getTimeStamp() {
        Calendar now = Calendar.getInstance();
        
        // Truncate to whole seconds
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }
    
    private String getUserId(MocaContext context) {
        String userId = context.getSystemVariable("USR_ID");
        // A null, empty or whitespace-only USR_ID falls back to NOUSER. Otherwise "jdoe" becomes
        // "JDOE", and the ROOT locale keeps the case mapping independent of the default locale.
        if (StringUtils.isBlank(userId)) {
            return DEFAULT_USER;
        }
        return userId.toUpperCase(Locale.ROOT);
    }
}
