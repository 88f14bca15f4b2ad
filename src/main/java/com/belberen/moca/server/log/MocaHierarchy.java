package com.belberen.moca.server.log;

import com.belberen.moca.server.log.render.SecureInformationRenderer;
import com.belberen.moca.server.log.render.SecureLogMessage;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Should control all the logging for the MOCA server
 * 
 *
 */
public class MocaHierarchy extends Hierarchy {

    public MocaHierarchy() {
        // Create this root logger thing
        super(new MocaLogger());
        // Messages wrapped in SecureLogMessage go through SecureInformationRenderer whenever log4j
        // renders them.
        addRenderer(SecureLogMessage.class, new SecureInformationRenderer());
        // Set the default log level
        setThreshold(Level.INFO);
    }
    
    @Override
    public Logger getLogger(String name) {
        // Routing through the MOCA factory makes every logger this hierarchy creates a MocaLogger,
        // which gives it the per-thread trace level.
        return this.getLogger(name, defaultFactory);
    }
    
    private LoggerFactory defaultFactory =  new MocaLoggerFactory();
}
