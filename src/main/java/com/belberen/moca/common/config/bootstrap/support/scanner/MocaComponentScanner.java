package com.belberen.moca.common.config.bootstrap.support.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

/**
 * A class that scans for all beans labeled with a moca component annotation
 * across all modules. 
 */

public class MocaComponentScanner {

    private static final Logger log = LogManager.getLogger();
    
    protected static final String MOCA_COMPONENT_SCAN_ROOT = "com.belberen.moca.servlet.spring";

    /**
     * One static list is shared by every instance of this class, so a scan made by any instance
     * serves all the others.
     */
    private static List<Class<?>> mocaComponents = new ArrayList<Class<?>>();
    
    /**
     * Build and return the list of all moca components
     * 
     * @return A list of all beans labeled with a moca component annotation
     */
    public List<Class<?>> getMocaComponents() {
    
        // An empty list counts as "not scanned yet", so a scan that found nothing runs again on
        // every call.
        if(!mocaComponents.isEmpty()) {
            log.info("Using cached list of moca components from initial scan.");
            return mocaComponents;
        }
        
        log.info("Running initial scan in package {} for moca components...", MOCA_COMPONENT_SCAN_ROOT);
        
        // Setup to run a component scan that just finds moca components
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(true);
        
        // Passing true keeps Spring's default filters, so only classes carrying a component
        // stereotype annotation under this package are found.
        Set<BeanDefinition> mocaComponentBeans = scanner.findCandidateComponents(MOCA_COMPONENT_SCAN_ROOT);
        
        // Use the bean definitions to build a list of moca components
        for(BeanDefinition mocaComponentBean : mocaComponentBeans) {
            // A candidate whose class cannot be loaded is logged and left out, and the remaining
            // candidates are still collected.
            try {
                mocaComponents.add(Class.forName(mocaComponentBean.getBeanClassName()));
            } catch (ClassNotFoundException e) {
                log.error("Unable to resolve class " + mocaComponentBean.getBeanClassName() + " found when scanning for moca components.", e);
            }
        }
        
        // This returns the shared cached list itself, so changes made by a caller show up for all
        // later callers.
        return mocaComponents;
    }
    
}
