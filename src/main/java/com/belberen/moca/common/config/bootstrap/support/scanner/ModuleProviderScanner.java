package com.belberen.moca.common.config.bootstrap.support.scanner;

import com.google.common.collect.Lists;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * This class is used to accumulate {@link ModuleProvider} implementations
 * for particular module. This scanner takes a predetermined ModuleProvider
 * type that it will scan for during the class path scan.
 * 
 * @param <T> The {@link ModuleProvider} subtype that this scanner should look for. This type
 * must have a default no-arg constructor.
 */
@SuppressWarnings("unchecked")
public class ModuleProviderScanner<T extends ModuleProvider> {

    private static final Logger log = LogManager.getLogger();

    /**
     * Providers found by the initial scan, or null if no scan has run yet
     */
    private List<T> foundModuleProviders = null;
    
    private final String scanRoot;
    
    private final Set<Class<? extends ModuleProvider>> excludedModuleProviders;
    
    private final Class<T> scanForModuleProviderType;
    
    /**
     * Creates an instance that will scan for the given type. The scanner will be
     * created with the default scan root of com.belberen.**.moduleprovider
     * 
     * @param scanForModuleProviderType The {@link ModuleProvider} subtype to scan
     * for during a scan
     */
    public ModuleProviderScanner(Class<T> scanForModuleProviderType) {
        // The pattern matches any package named moduleprovider at any depth below com.belberen.
        this(scanForModuleProviderType, "com.belberen.**.moduleprovider");
    }
    
    /**
     * Creates an instance that will scan for the given type during the class path scan
     * on the specified scan root.
     * 
     * @param scanForModuleProviderType The {@link ModuleProvider} subtype to scan
     * for during a scan
     * @param scanRoot The root package name of the scan
     */
    public ModuleProviderScanner(Class<T> scanForModuleProviderType, String scanRoot) {
        this.scanForModuleProviderType = scanForModuleProviderType;
        this.excludedModuleProviders = new HashSet<Class<? extends ModuleProvider>>();
        this.scanRoot = scanRoot;
    }
    
    /**
     * Excludes a particular subclass of {@link ModuleProvider} from this scanner's
     * scan for providers of the supplied type
     * 
     * @param superType The type to exclude from this scanner
     * @return This instance
     */
    public ModuleProviderScanner<T> excludeTypesOf(Class<? extends ModuleProvider> superType) {
        // Exclusions are read only when the first scan runs, because its result is cached for this
        // instance. A type added after that has no effect.
        excludedModuleProviders.add(superType);
        return this;
    }
    
    /**
     * This method will get the list of {@link ModuleProvider} instances used
     * for matching a given module based on the given criteria. 
     * 
     * @param moduleName The module name the providers must match
     * @return A list of {@link ModuleProvider} implementations matching
     * the given criteria, in reverse of the order they were found by the scan.
     */
    public List<T> getProvidersForModule(ModuleName moduleName) {
        List<T> moduleProviders = new ArrayList<T>();
        for (T provider : findProviders()) {
            // Matching relies on ModuleName.equals, so the given name and each provider's name
            // must compare equal. It does not compare the values returned by name().
            if (moduleName.equals(provider.forModuleName())) {
                moduleProviders.add(provider);
                log.info("Matched provider[{}] for module[{}]", provider.getClass().getCanonicalName(),
                        provider.forModuleName());
            } else {
                log.info("Ignoring provider[{}] for module[{}] because it does not match[{}]",
                        provider.getClass().getCanonicalName(),
                        provider.forModuleName(), moduleName);
            }
        }
        log.info("Matched {} {} implementations for module {}", moduleProviders.size(), scanForModuleProviderType.getSimpleName(), moduleName);
        // This returns a reversed view of the matches. For example, if the scan found providers A,
        // B, C, the caller gets C, B, A.
        return Lists.reverse(moduleProviders);
    }

    /**
     * This method scans for the {@link ModuleProvider} instances.
     */
    private synchronized List<T> findProviders() {
        // If there is a list here, we know we found our list already
        if (foundModuleProviders != null) {
            return foundModuleProviders;
        }
        
        // Passing false turns off the default annotation filters, so a class only needs to be
        // assignable to the scanned type.
        ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false);
            
        scanner.addIncludeFilter(new AssignableTypeFilter(scanForModuleProviderType));
        
        // Exclude all subtypes of the excluded module provider types
        for (Class<? extends ModuleProvider> excludedType : excludedModuleProviders) {
            // Spring checks exclude filters before include filters, so a class assignable to an
            // excluded type is dropped even though it also matches the scanned type.
            scanner.addExcludeFilter(new AssignableTypeFilter(excludedType));
        }
        
        // Scan for the given criteria
        log.info("Running initial scan for implementations of {}...", scanForModuleProviderType.getCanonicalName());
        long startTime = System.currentTimeMillis();
        List<BeanDefinition> beans = Lists.newArrayList(scanner.findCandidateComponents(scanRoot));
        long duration = System.currentTimeMillis() - startTime;
        
        log.info("Initial scan took {}ms and found a total of {} {} implementations:", duration, beans.size(), scanForModuleProviderType.getSimpleName());

        // Instantiate each candidate; candidates that fail are logged and skipped
        foundModuleProviders = new ArrayList<T>(beans.size());
        for (BeanDefinition bean : beans) {
            try {
                Class<?> beanClass = Class.forName(bean.getBeanClassName());
                // Each candidate needs an accessible no-arg constructor. The cast fails if the
                // loaded class is not assignable to the scanned type.
                T provider = scanForModuleProviderType.cast(beanClass.newInstance());
                foundModuleProviders.add(provider);
                log.info("Found provider[{}] for module[{}]", provider.getClass().getCanonicalName(),
                        provider.forModuleName());
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | RuntimeException e) {
                log.error("Scanning for " + scanForModuleProviderType.getSimpleName() + " failed" +
                        " while instantiating a candidate.", e);
            }
        }
        
        return foundModuleProviders;
    }
}
