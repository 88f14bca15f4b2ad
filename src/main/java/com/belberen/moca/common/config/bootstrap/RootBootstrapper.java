package com.belberen.moca.common.config.bootstrap;

import com.belberen.moca.common.DomainFactory;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Provides a key fallback mechanism when MOCA based modules are
 * deployed without a base application context in a Servlet based container.
 * This class will essentially build the entire root application context
 * if no such context has been registered.
 *
 */
public class RootBootstrapper extends Bootstrapper implements ServletContextListener {
    
    /**
     * Default public constructor for <code>RootBootstrapper</code>.
     * Uses the singleton <code>BootstrapperRegistry</code> instance.
     */
    public RootBootstrapper() {
        super();
    }
    
    /**
     * Constructor to allow for injection of a specific registry. 
     * This is not intended to be used by developers and should only be
     * used for testing purposes.
     * 
     * @param registry - an instance of a <code>BootstrapperRegistry</code>
     */
    RootBootstrapper(BootstrapperRegistry registry) {
        super(registry);
    }
    
    /** Variable <code>ROOT_APPLICATION</code> for forwarding */
    public static final ModuleName ROOT_APPLICATION = MocaModuleNames.ROOT_APPLICATION;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleName forModuleName() {
        return ROOT_APPLICATION;
    }
    
    /**
     * Obtains the root application context. If a context is already registered
     * for the root application it is returned; otherwise the currently registered
     * Spring configuration classes are used to build and construct an entire
     * <i>root context</i> on the fly, which is then registered.
     * 
     * @return a fully configured root application context
     */
    public static synchronized AnnotationConfigWebApplicationContext getRootContext() {
        // Synchronized on the class so only one caller can build the root context; any later call
        // gets the same instance back.
        AnnotationConfigWebApplicationContext context = getContextForModule(ROOT_APPLICATION);
        
        if (context == null) {
            BootstrapUtils.init(log, ROOT_APPLICATION);
            final BootstrapperRegistry registry = BootstrapperRegistry.getInstance();
            context = new AnnotationConfigWebApplicationContext();
            
            context.setDisplayName("Root Application Context");
            
            // Registered before configs are gathered and refresh runs, so code that looks up the
            // root context during the refresh finds this instance instead of starting a second
            // build.
            registry.registerConfiguredModule(ROOT_APPLICATION, context);
            
            // The domain context is set before the refresh, so beans built during the refresh can
            // already reach it through DomainFactory.
            DomainFactory.setDomainContext(context);
            
            final Class<?>[] springConfigs = registry.getSpringConfigsForModule(ROOT_APPLICATION);
            
            // With no configs the context is registered and returned without ever being refreshed.
            if (springConfigs.length > 0) {
                log.info("Registering all spring configurations for module[{}]...", ROOT_APPLICATION);
                context.register(springConfigs);
                // If the refresh throws, the half-built context stays registered, and later calls
                // return it without retrying the build.
                context.refresh();
            }
        }
        return context;
    }
    
    /**
     * Forwards the {@link ServletContextEvent} of the servlet context coming up
     * to the underlying {@link ContextLoaderListener}.
     * 
     * @param cle - the event stemming from the servlet context coming up
     * 
     */
    @Override
    public void contextInitialized(ServletContextEvent cle) {
        contextLoaderListener.contextInitialized(cle);
    }

    /**
     * Forwards the {@link ServletContextEvent} of the servlet context going down
     * to the underlying {@link ContextLoaderListener}.
     * 
     * @param cle - the event stemming from the servlet context going down
     * 
     */
    @Override
    public void contextDestroyed(ServletContextEvent cle) {
        contextLoaderListener.contextDestroyed(cle);
    }
    
    /**
     * Goes through and sets up all contexts needed. should only be called once
     * @throws IllegalStateException - as from the implementation of 
     *      {@link AnnotationConfigApplicationContext#refresh()}
     */
    public AnnotationConfigApplicationContext manuallyBootstrapContext() throws IllegalStateException {
        log.info("-----MANUALLY BOOTSTRAPPING CONTEXT-----");
        log.info("Intended only for non-production work (testing, etc)!");
        AnnotationConfigApplicationContext ac = new AnnotationConfigApplicationContext();
        // Replaces the domain context set by any earlier bootstrap with this new, not yet
        // refreshed context.
        DomainFactory.setDomainContext(ac);
        
        init();

        final Class<?>[] springConfigs = getSpringConfigsForModule();
        
        if (springConfigs.length > 0) {
            log.info("Registering all spring configurations for module[{}]...", forModuleName());
            ac.register(springConfigs);        
            // The context is left unrefreshed when no configs are found, so the caller gets a
            // context that has had no beans loaded.
            ac.refresh();
        }
        return ac;
    }
    
    /**
     * Extends the {@link ContextLoaderListener} so we can intercept
     * the broader root context
     *
     */
    private static class RootContextLoaderListener extends ContextLoaderListener {
        
        /**
         * Registers {@link AnnotationConfigWebApplicationContext} as the
         * context type.
         * 
         * {@inheritDoc}
         */
        @Override
        protected Class<?> determineContextClass(ServletContext servletContext) {
            return AnnotationConfigWebApplicationContext.class;
        }
        
        /**
         * Extends the parent context loading logic so that the parent
         * context is the now completed root context
         * 
         * {@inheritDoc}
         */
        @Override
        protected ApplicationContext loadParentContext(ServletContext servletContext) {
            // Every web root context built by this listener gets the shared root context as its
            // parent, which is built on first request.
            return RootBootstrapper.getRootContext();
        }
    }

    /** Variable <code>log</code> for logging */
    private static final Logger log = LogManager.getLogger();
    
    /** Variable <code>contextLoaderListener</code> to intercept the context loading */
    private final RootContextLoaderListener contextLoaderListener = new RootContextLoaderListener();
}
