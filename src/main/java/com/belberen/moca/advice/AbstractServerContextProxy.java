package com.belberen.moca.advice;

import com.belberen.util.AbstractInvocationHandler;

import org.aspectj.lang.annotation.Aspect;

/**
 * This class actually proxies SessionContexts and reports
 * various changes to administration 
 * 
 */
@Aspect
public abstract class AbstractServerContextProxy extends AbstractInvocationHandler {
    /**
     * The current admin being used
     */
    ServerContextAdministration _localAdmin;
    
    /**
     * Plain field write with no synchronization. Each proxy method copies the field into a local
     * before the null check, so one call sees a single admin even if this is reset.
     */
    public void setCurrentAdmin(ServerContextAdministration admin) {
        _localAdmin = admin;
    }

}
