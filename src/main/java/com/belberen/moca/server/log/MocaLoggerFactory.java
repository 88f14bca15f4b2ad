/*
 * Creates MocaLogger instances by name, so a hierarchy using this factory hands out server loggers
 * instead of plain log4j ones.
 */
package com.belberen.moca.server.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Factory class which returns Moca loggers 
 * 
 *
 */
public class MocaLoggerFactory implements LoggerFactory {

    @Override
    public Logger makeNewLoggerInstance(String name) {
       return new MocaLogger(name);
    }

}
