/*
 * Builds the Swagger plugin for each web service servlet and records that servlet's SwaggerCache
 * in a global MocaSwaggerConfigurations shared by all servlets. Spring first calls
 * setApplicationContext and setServletContext and injects the cache, then calls
 * customImplementation, which reads those fields. In the bootstrapper's own context,
 * customImplementation registers one mock mapping per custom webservice action on each Swagger
 * handler mapping. It then adds custom grouping, ordering and an annotation reader, so those
 * actions appear in the documentation. Other contexts get a plain plugin, and
 * setApplicationContext has them scan their class loader for Java web service resources. The
 * server.disable-swagger flag turns the plugin off and skips that scan.
 */
package com.belberen.moca.servlet.spring;

import com.google.common.collect.Ordering;
import com.mangofactory.swagger.configuration.SpringSwaggerConfig;
import com.mangofactory.swagger.core.SwaggerCache;
import com.mangofactory.swagger.models.dto.ApiInfo;
import com.mangofactory.swagger.models.dto.ApiListingReference;
import com.mangofactory.swagger.paths.RelativeSwaggerPathProvider;
import com.mangofactory.swagger.plugin.EnableSwagger;
import com.mangofactory.swagger.plugin.SwaggerSpringMvcPlugin;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.webservices.custom.Action;
import com.belberen.moca.server.webservices.custom.Argument;
import com.belberen.moca.server.webservices.custom.CWSResourceGroupingStrategy;
import com.belberen.moca.server.webservices.custom.CustomWebserviceRepository;
import com.belberen.moca.server.webservices.custom.JavaWebserviceRepository;
import com.belberen.moca.server.webservices.custom.swagger.CWSMappingReader;
import com.belberen.moca.servlet.ConfigurableWebserviceBootstrapper;
import com.belberen.moca.servlet.spring.swagger.CWSMockController;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.condition.ConsumesRequestCondition;
import org.springframework.web.servlet.mvc.condition.ParamsRequestCondition;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.ProducesRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Swagger configuration for the web service servlets.
 */
@Configuration
@EnableSwagger
public class MocaSwaggerConfiguration implements ApplicationContextAware, ServletContextAware {
    
    /**
     * The bean is looked up anew on each call, which works only once setApplicationContext has
     * stored the context.
     */
    public SpringSwaggerConfig springSwaggerConfig() {
        return _applicationContext.getBean(SpringSwaggerConfig.class);
    }

    /**
     * Builds the Swagger plugin that documents every endpoint matching the
     * include patterns.
     */
    @Bean
    public SwaggerSpringMvcPlugin customImplementation() {
        // Every context that builds this bean adds its own cache, so the global object ends up
        // holding one cache per servlet.
        MocaSwaggerConfigurations configurations = ServerUtils.globalAttribute(MocaSwaggerConfigurations.class);
        configurations.addConfig(_cache);

        SpringSwaggerConfig config = springSwaggerConfig();
        // parseBoolean yields true only for "true" in any letter case, so a missing or other value
        // leaves Swagger enabled.
        boolean swaggerDisabled = Boolean.parseBoolean(ServerUtils.globalContext()
                .getConfigurationElement("server.disable-swagger"));

        // Only add the Swagger elements if we are in the same application context than our webservice
        // Bootstrapper.
        if (ConfigurableWebserviceBootstrapper.getContextPath().equals(servletContext.getContextPath())) {

            // The repository's actions feed both the mock mappings and the
            // CWSResourceGroupingStrategy below.
            CustomWebserviceRepository repo = (CustomWebserviceRepository) ServerUtils.globalContext().getAttribute(
                    CustomWebserviceRepository.class.getName());
            // The mock mappings go onto the same handler mappings Swagger scans, so the custom
            // actions are documented as if they were controller methods.
            decorateCWSSwaggerDefinitions(config, repo);

            // includePatterns ".*" documents every path; the ordering puts Java listings first and
            // "Individual Actions" listings last, and CWSMappingReader adds the custom webservice
            // details.
            return new SwaggerSpringMvcPlugin(config)
                        .includePatterns(".*")
                        .resourceGroupingStrategy(new CWSResourceGroupingStrategy(repo))
                        .apiListingReferenceOrdering(ApiListingReferenceOrdering.INSTANCE)
                        .apiVersion("1.0")
                        .enable(!swaggerDisabled)
                        .customAnnotationReaders(Collections.singletonList(CWSMappingReader.INSTANCE))
                        .apiInfo(getApiInfo())
                        .pathProvider(new RelativeSwaggerPathProvider(servletContext));
        }

        // Other servlets get no custom grouping, ordering or reader, so only their own controllers
        // are documented.
        return new SwaggerSpringMvcPlugin(config)
                .includePatterns(".*")
                .apiVersion("1.0")
                .enable(!swaggerDisabled)
                .apiInfo(getApiInfo())
                .pathProvider(new RelativeSwaggerPathProvider(servletContext));
    }

    /**
     * Each action maps to a RequestMappingInfo named by its id and built from its href without the
     * bootstrapper context path. It also carries the action's HTTP method, a required-parameter
     * condition per argument name and JSON for both consumes and produces. The added
     * ForcedRequestMatchFailureCondition keeps these mappings from ever serving a real request.
     */
    private void decorateCWSSwaggerDefinitions(SpringSwaggerConfig config,
            CustomWebserviceRepository repo) {
        for (RequestMappingHandlerMapping requestMappingHandlerMapping : config.swaggerRequestMappingHandlerMappings()) {
            // Computed once per handler mapping; the first entry becomes the handler method of
            // every action's mapping.
            Method[] declaredMethods = CWSMockController.class.getDeclaredMethods();

            for (Map.Entry<String, Action> actionEntry : repo.getActions().entrySet()) {
                Action action = actionEntry.getValue();
                // The null argument is the headers condition, so no header constraint is added.
                requestMappingHandlerMapping.registerMapping(
                        new RequestMappingInfo(
                                action.getId(),
                                new PatternsRequestCondition(stripContextPath(action.getExactHref())),
                                new RequestMethodsRequestCondition(translateMethod(action.getMethod())),
                                new ParamsRequestCondition(getParameters(action.getParameters())),
                                null,
                                new ConsumesRequestCondition("application/json"),
                                new ProducesRequestCondition("application/json"),
                                new ForcedRequestMatchFailureCondition()),
                        new CWSMockController(),
                        declaredMethods[0]);
            }
        }
    }

    /**
     * Strips the Bootstrapper's context path from the start of the given href.
     */
    static String stripContextPath(String href) {
        // A null or empty href stops with IllegalArgumentException, which propagates out of
        // customImplementation.
        if(href == null || href.isEmpty()) {
            throw new IllegalArgumentException("Illegal href [" + href + "]");
        }
        
        String contextPath = ConfigurableWebserviceBootstrapper.getContextPath();
        // With context path "/ws", the href "/ws/orders/{id}" becomes "/orders/{id}", while an
        // href lacking that prefix comes back unchanged.
        if(href.startsWith(contextPath)) {
            href = href.substring(contextPath.length());
        }
        
        return href;
    }

    private static String[] getParameters(Collection<Argument> parameters) {
        // Each name becomes a ParamsRequestCondition expression meaning the parameter must be
        // present; an empty collection adds no parameter constraint.
        return parameters.stream().map(Argument::getName).toArray(String[]::new);
    }

    private static RequestMethod translateMethod(Action.HttpRequestMethod method) {
        // The enum's text is upper-cased with Locale.ENGLISH, so "get" gives RequestMethod.GET
        // whatever the default locale; a name RequestMethod lacks makes valueOf throw
        // IllegalArgumentException.
        return RequestMethod.valueOf(method.toString().toUpperCase(Locale.ENGLISH));
    }
    
    public ApiInfo getApiInfo() {
        // Only title and description are set; the four remaining fields are empty strings.
        ApiInfo apiInfo = new ApiInfo(
                "Acme API Documentation",              
                "Acme's web service API documentation.",
                "",               
                "",                   
                "", 
                "");
        return apiInfo;
    }
  
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stored first because springSwaggerConfig reads it later.
        this._applicationContext = applicationContext;
     
        // Reads the same flag as customImplementation, so disabling Swagger also skips the
        // resource scan below.
        boolean swaggerDisabled = Boolean.parseBoolean(ServerUtils.globalContext()
                .getConfigurationElement("server.disable-swagger"));

        if ((applicationContext instanceof WebApplicationContext) && !swaggerDisabled) {
            WebApplicationContext webAppContext = (WebApplicationContext)applicationContext;
            
            String contextPath = webAppContext.getServletContext().getContextPath();
            // Only servlets outside the bootstrapper's context path scan their own class loader,
            // registering into the shared JavaWebserviceRepository under their context path.
            if(!ConfigurableWebserviceBootstrapper.getContextPath().equals(contextPath)) {
                // This is not the Configurable Webservice Bootstrapper servlet, so we
                // have a servlet implementing a subset of the webservice API.
                JavaWebserviceRepository.INSTANCE.scanForResources(applicationContext.getClassLoader(), contextPath);
            }
        }
    }
    
    
    @Override
    public void setServletContext(ServletContext servletContext) {
        // Used both for the context-path comparison and by RelativeSwaggerPathProvider.
        this.servletContext = servletContext;
    }
    
    /**
     * Ordering for {@link ApiListingReference} instances in the Swagger document.
     * Java definitions come first, dangling "Individual Actions" listings last
     * and everything else in between.
     */
    private static class ApiListingReferenceOrdering extends Ordering<ApiListingReference> {

        /**
         * Holds no state, so one shared instance serves every plugin.
         */
        public static final ApiListingReferenceOrdering INSTANCE = new ApiListingReferenceOrdering();

        @Override
        public int compare(ApiListingReference left, ApiListingReference right) {
            // Listings are ranked 0, 1 or 2 and compared by rank; two listings with the same rank
            // compare as equal.
            return Integer.compare(getOrdinalValue(left), getOrdinalValue(right));
        }

        private static int getOrdinalValue(ApiListingReference apiListingReference) {
            // The dangling test runs first, so a Java-described listing whose path ends in
            // "Individual Actions" still goes last.
            if(isDangling(apiListingReference)) {
                // We put dangling references to the end
                return 2;
            } else if(isJava(apiListingReference)) {
                // Java definitions are listed first
                return 0;
            }
            
            return 1;
        }

        private static boolean isDangling(ApiListingReference left) {
            // A null reference, a null path or a path with no slash never counts as dangling.
            if(left == null || left.getPath() == null || left.getPath().indexOf('/') == -1) {
                return false;
            }
            
            String path = left.getPath();
            // "/api-docs/Individual Actions" has last segment "Individual Actions" and is
            // dangling; "/api-docs/orders" is not.
            return "Individual Actions".equals(path.substring(path.lastIndexOf('/') + 1));
        }

        private static boolean isJava(ApiListingReference listing) {
            String description = listing.getDescription();
            if(description == null) {
                return false;
            }
            
            // Java listings are recognized only by one of two package prefixes at the start of the
            // description; a null description ranks as non-Java.
            return description.startsWith("com.belberen") || description.startsWith("com.welvatia");
        }
    }
    
    private ApplicationContext _applicationContext;
    private ServletContext servletContext;
    
    /**
     * This context's Swagger cache, injected by Spring and added to the global
     * MocaSwaggerConfigurations in customImplementation.
     */
    @Autowired
    private SwaggerCache _cache;
}
