/*
 * Declares the Spring beans of the REST tier: filters and providers that describe web resources,
 * URI writers and Jackson (de)serializers, request argument builders, response wrappers, property
 * expanders, input validation and exception handling. Calls from one @Bean method to another go
 * through the configuration proxy, so the same singleton beans are shared and are not copied.
 * Prototype beans such as the response wrappers, the interceptor and ExpandedUri are created only
 * to read their runtime class, and object factories then build fresh instances of that class.
 * Settings read from ServerUtils.globalContext() set the upload limit and choose which URI writer
 * classes are used. The @Autowired configureObjectMapper method changes the shared objectMapper
 * bean in place rather than declaring a new one.
 */
package com.belberen.moca.web.rest.config;

import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.belberen.moca.common.config.MocaJacksonConfiguration;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.common.factory.ObjectFactoryServer;
import com.belberen.moca.common.factory.SimpleObjectFactory;
import com.belberen.moca.common.factory.SimpleObjectFactoryServer;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.server.webservices.inputfilter.RequestParameterValidator;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.web.rest.jackson.ObjectMapperConfigurator;
import com.belberen.moca.web.rest.jackson.deserializers.MocaRestUriDeserializer;
import com.belberen.moca.web.rest.jackson.serializers.ExpandedUriSerializer;
import com.belberen.moca.web.rest.jackson.serializers.MocaRestUriSerializer;
import com.belberen.moca.web.rest.jackson.serializers.ResourceAggregationSerializer;
import com.belberen.moca.web.rest.jackson.serializers.ResponseBodyWrapperSerializer;
import com.belberen.moca.web.rest.jackson.serializers.WebResourceBeanSerializer;
import com.belberen.moca.web.rest.jackson.serializers.WebResourceSerializer;
import com.belberen.moca.web.rest.request.arguments.transformers.BaseUriArgumentTransformer;
import com.belberen.moca.web.rest.request.arguments.transformers.PageLimitArgumentTransformer;
import com.belberen.moca.web.rest.request.arguments.transformers.PageOffsetArgumentTransformer;
import com.belberen.moca.web.rest.request.arguments.transformers.ReservedUriArgumentTransformer;
import com.belberen.moca.web.rest.request.arguments.transformers.UriArgumentTransformer;
import com.belberen.moca.web.rest.request.builders.RequestContextBuilder;
import com.belberen.moca.web.rest.request.builders.modules.PagingUriArgumentsModule;
import com.belberen.moca.web.rest.request.builders.modules.ReferenceClassBuilderModule;
import com.belberen.moca.web.rest.request.builders.modules.RequestContextBuilderModule;
import com.belberen.moca.web.rest.request.builders.modules.RequestParameterBuilderModule;
import com.belberen.moca.web.rest.request.inputfilter.RestRequestParameterValidator;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetailImplFactory;
import com.belberen.moca.web.rest.request.parameters.RequestParameterImplFactory;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.custom.BaseWebResourcePropertyCustomizationService;
import com.belberen.moca.web.rest.resources.custom.WebResourcePropertyCustomizationService;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResource;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResourceInterceptor;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResourceInterceptorFactory;
import com.belberen.moca.web.rest.resources.proxies.GenericWebResourceDecorator;
import com.belberen.moca.web.rest.resources.proxies.WebResourceDecorator;
import com.belberen.moca.web.rest.resources.webresourceinfo.BaseWebResourceInfoFactory;
import com.belberen.moca.web.rest.resources.webresourceinfo.BaseWebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.CustomizableWebResourceFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.EnhancedWebResourceFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.ExpandableWebResourceFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.FilterableWebResourceFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.IdentifiableWebResourceFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.WebResourceInfoFilter;
import com.belberen.moca.web.rest.resources.webresourceinfo.propertydescriptors.CustomizablePropertyDescriptorFactory;
import com.belberen.moca.web.rest.response.BaseResponseBodyWrapper;
import com.belberen.moca.web.rest.response.ResponseBodyWrapper;
import com.belberen.moca.web.rest.response.expansion.BaseWebResourcePropertyExpansionService;
import com.belberen.moca.web.rest.response.expansion.WebResourcePropertyExpansionService;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.BaseExpandedUri;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedUri;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.BasePropertyExpanderProvider;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.MocaRestUriExpander;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.PropertyExpander;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.PropertyExpanderProvider;
import com.belberen.moca.web.rest.response.linking.ConfigurableBasePathUriWriter;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUriFactory;
import com.belberen.moca.web.rest.response.linking.MocaRestUriWriter;
import com.belberen.moca.web.rest.response.linking.RequestMirroringBasePathUriWriter;
import com.belberen.moca.web.rest.response.linking.StdMocaRestUriBuilderFactory;
import com.belberen.moca.web.rest.response.paging.BasePagedResponseBodyWrapper;
import com.belberen.moca.web.rest.response.paging.PagedResponseBodyWrapper;
import com.belberen.moca.web.rest.response.propertyfiltering.PropertyFilter;
import com.belberen.moca.web.rest.spring.exceptionhandlers.WebServiceExceptionHandler;
import com.belberen.moca.web.rest.spring.exceptionhandlers.WebServiceHandlerExceptionResolver;
import com.belberen.moca.web.rest.spring.exceptionhandlers.WebServiceRuntimeExceptionHandler;
import com.belberen.moca.web.rest.spring.postprocessors.MvcConversionServicePostProcessor;
import com.belberen.moca.web.rest.spring.postprocessors.RestHttpMessageConverterPostProcessor;
import com.belberen.moca.web.rest.spring.postprocessors.WebResourceReturnValueHandlerPostProcessor;
import com.belberen.moca.web.rest.spring.typeconverters.StringToWebResourcePKConverterFactory;
import com.belberen.moca.web.rest.utils.LinkBuilder;
import com.belberen.moca.web.rest.utils.LinkBuilderImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Scope;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * With the classpath*: prefix, Spring collects matching resources from every classpath root, so
 * any file ending in -config.xml, at any depth under the rest package tree and in any jar, adds
 * its bean definitions to this context.
 */
@Configuration
@ImportResource("classpath*:com/belberen/moca/web/rest/**/*-config.xml")
@Import({ MocaJacksonConfiguration.class })
public class MocaRestConfiguration {
    /**************************************************************************
     * <br>
     *                          RESOURCE TYPE CONVERTERS <br>
     * <br>
     *************************************************************************/

    @Bean
    public StringToWebResourcePKConverterFactory
        stringToWebResourcePKConverterFactory() {
        return new StringToWebResourcePKConverterFactory();
    }

    // The DispatcherServlet looks up its multipart resolver by the bean name multipartResolver, so
    // this method name must stay as it is.
    @Bean
    public CommonsMultipartResolver multipartResolver(){
        CommonsMultipartResolver result = new CommonsMultipartResolver();
        // The setting is read once, when this singleton is built. The string default of 1000
        // applies when server.ws-max-upload-size-kb is absent, and later changes to the setting do
        // not affect this instance.
        String maxUploadSizeKb = ServerUtils.globalContext()
            .getConfigurationElement("server.ws-max-upload-size-kb",
                "1000");
        // Kilobytes become bytes by multiplying by 1000, not 1024: the default 1000 gives
        // 1,000,000 bytes and a setting of 250 gives 250,000. Long.parseLong throws
        // NumberFormatException on a blank or non-numeric value, and that stops this bean from
        // being created.
        result.setMaxUploadSize(Long.parseLong(maxUploadSizeKb) * 1000);
        return result;
    }

    /**************************************************************************
     * <br>
     *                          Object Mapper <br>
     * <br>
     *************************************************************************/
    @Bean
    public ObjectMapper requestParameterObjectMapper() {
        // A bare ObjectMapper with default settings. configureObjectMapper below changes only the
        // mapper qualified as objectMapper, so none of the serializers registered there are added
        // to this one by this class.
        return new ObjectMapper();
    }

    /**************************************************************************
     * <br>
     *                          WEB RESOURCE FILTERS <br>
     * <br>
     *************************************************************************/
    @Bean
    public WebResourceInfoFilter expandableWebResourceFilter() {
        // Five beans share the WebResourceInfoFilter type, so an injection point that asks for a
        // single filter by type alone is ambiguous. baseWebResourceInfoProvider instead refers to
        // each filter through its method.
        return new ExpandableWebResourceFilter();
    }

    @Bean
    public WebResourceInfoFilter filterableWebResourceFilter() {
        return new FilterableWebResourceFilter();
    }

    @Bean
    public WebResourceInfoFilter identifiableWebResourceFilter() {
        return new IdentifiableWebResourceFilter();
    }
    
    @Bean
    public WebResourceInfoFilter customizableWebResourceFilter() {
        return new CustomizableWebResourceFilter();
    }
    
    @Bean
    public WebResourceInfoFilter enhancedWebResourceFilter() {
        return new EnhancedWebResourceFilter();
    }

    /**************************************************************************
     * <br>
     *                      WEB RESOURCE INFO PROVIDERS <br>
     * <br>
     *************************************************************************/
    @Bean
    public WebResourceInfoProvider baseWebResourceInfoProvider() {
        // Each filter call goes through the configuration proxy, so the provider receives the same
        // singleton filters that the container exposes as beans, not new copies.
        WebResourceInfoProvider result = new BaseWebResourceInfoProvider();
        // Filters reach addFilter in a fixed order: expandable, filterable, identifiable,
        // customizable, enhanced. This method passes only these five, so a new filter bean must
        // also be added here before this method gives it to the provider.
        result.addFilter(expandableWebResourceFilter());
        result.addFilter(filterableWebResourceFilter());
        result.addFilter(identifiableWebResourceFilter());
        result.addFilter(customizableWebResourceFilter());
        result.addFilter(enhancedWebResourceFilter());
        return result;
    }

    /**************************************************************************
     * <br>
     *                          WEB RESOURCE LINKING <br>
     * <br>
     *************************************************************************/

    /**
     * The {@link MocaRestUriBuilderFactory} implementation used for
     * {@link MocaRestUriBuilder}s created in the rest services tier.
     * 
     * @return the standard {@link MocaRestUriBuilderFactory} implementation
     */
    @Bean
    public StdMocaRestUriBuilderFactory stdMocaRestUriBuilderFactory(){
        return new StdMocaRestUriBuilderFactory();
    }

    /**
     * MocaRestUriFactory which builds {@link MocaRestUri}s for the web
     * services tier.
     *
     * @return a MocaRestUri factory which is capable of returning
     *         {@link MocaRestUri}s in the rest services tier.
     */
    @Bean
    public MocaRestUriFactory mocaRestUriFactory(){
        return new MocaRestUriFactory();
    }

    /**
     * WebResourcePropertyCustomizationService which customizes
     * {@link Map}s of {@link WebResourceProperty}s.
     *
     * @return a {@link WebResourcePropertyCustomizationService} implementation
     *         which is configured for the web services tier.
     */
    @Bean
    public WebResourcePropertyCustomizationService
    webResourcePropertyCustomizationService(){
        return new BaseWebResourcePropertyCustomizationService();
    }

    /**************************************************************************
     * <br>
     *                      PROPERTY DESCRIPTOR FACTORIES <br>
     * <br>
     *************************************************************************/
    @Autowired
    @Bean
    @SuppressWarnings("unchecked")
    public ObjectFactory<WebResourceInfo> webResourceInfoFactory() {
        // The method takes no parameters, so @Autowired has nothing to inject here. The bean is a
        // single BaseWebResourceInfoFactory exposed under the ObjectFactory<WebResourceInfo> type.
        return new BaseWebResourceInfoFactory();
    }

    @Bean
    public CustomizablePropertyDescriptorFactory
        customizablePropertyDescriptorFactory() {
        return new CustomizablePropertyDescriptorFactory();
    }

    /**************************************************************************
     * <br>
     *                          PROPERTY FILTER FACTORIES <br>
     * <br>
     *************************************************************************/

    @Autowired
    @Bean
    @SuppressWarnings("unchecked")
    public ObjectFactory<PropertyFilter>
        propertyFilterFactory(PropertyFilter objToCopy) {
        // The injected PropertyFilter is used only for its runtime class, and the factory makes
        // new objects of that class. The container must therefore resolve exactly one
        // PropertyFilter bean, or this factory cannot be created. SimpleObjectFactory is built raw
        // here, which is why unchecked warnings are suppressed.
        return new SimpleObjectFactory(objToCopy.getClass());
    }
    /**************************************************************************
     * <br>
     *                          RequestParameter Factories <br>
     * <br>
     *************************************************************************/
    @Bean
    public ObjectFactory<RequestParameter> requestParameterFactory() {
        return new RequestParameterImplFactory();
    }

    @Bean
    public ObjectFactory<RequestParameterDetail>
        requestParameterDetailFactory() {
        return new RequestParameterDetailImplFactory();
    }

    /**************************************************************************
     * <br>
     *                          WEB RESOURCE DECORATORS <br>
     * <br>
     *************************************************************************/
    @Scope("prototype")
    @Bean
    public EnhancedWebResourceInterceptor
        enhancedWebResourceInterceptor() {
        // Prototype scope means each lookup or injection of this bean yields a new interceptor.
        // enhancedWebResourceInterceptorFactory receives one such instance only to learn its
        // class.
        return new EnhancedWebResourceInterceptor();
    }

    @Autowired
    @Bean
    @SuppressWarnings("unchecked")
    public ObjectFactory<EnhancedWebResourceInterceptor>
        enhancedWebResourceInterceptorFactory(EnhancedWebResourceInterceptor objToCopy) {
        // Only the class of objToCopy is passed on, so the factory can make fresh interceptors of
        // whatever class the container supplied for this bean, instead of reusing the one injected
        // instance.
        return new EnhancedWebResourceInterceptorFactory(objToCopy.getClass());
    }

    @Autowired
    @Bean
    @SuppressWarnings("unchecked")
    public WebResourceDecorator<EnhancedWebResource>
        enhancedWebResourceDecorator (
            ObjectFactory<EnhancedWebResourceInterceptor>
                enhancedWebResourceInterceptorFactory) {
        // Both the interface to add, EnhancedWebResource, and the interceptor factory injected
        // above are set before the decorator is returned, so the container never holds a partly
        // configured decorator.
        GenericWebResourceDecorator<EnhancedWebResource> result =
            new GenericWebResourceDecorator<EnhancedWebResource>();
        result.setDecoratingInterface(EnhancedWebResource.class);
        result.setInterceptorFactory(enhancedWebResourceInterceptorFactory);
        return result;
    }
    /**************************************************************************
     * <br>
     *                          RESPONSE BODY WRAPPERS <br>
     * <br>
     *************************************************************************/
    @Scope("prototype")
    @Bean
    public PagedResponseBodyWrapper pagedResponseBodyWrapper() {
        // Prototype scope means every lookup of this bean yields a new
        // BasePagedResponseBodyWrapper.
        return new BasePagedResponseBodyWrapper();
    }

    @Bean
    public ObjectFactory<PagedResponseBodyWrapper>
        pagedResponseBodyWrapperFactory() {
        // Because pagedResponseBodyWrapper is a prototype, this call through the container creates
        // one throwaway wrapper whose only use is getClass(). The factory then creates wrappers of
        // that class when asked.
        return new SimpleObjectFactory<>(pagedResponseBodyWrapper().getClass());
    }

    @Scope("prototype")
    @Bean
    public ResponseBodyWrapper responseBodyWrapper() {
        return new BaseResponseBodyWrapper();
    }

    @Bean
    public ObjectFactory<ResponseBodyWrapper> responseBodyWrapperFactory() {
        // This follows the same pattern as pagedResponseBodyWrapperFactory: one prototype instance
        // is created only to read the class the container returns for responseBodyWrapper.
        return new SimpleObjectFactory<>(responseBodyWrapper().getClass());
    }

    /**************************************************************************
     * <br>
     *                       WEB RESOURCE LOAD FACTORIES OBJECTS
     * <br>
     ************************************************************************/
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Bean
    public ObjectFactoryServer<WebResource> webResourceFactoryServer() {
        // SimpleObjectFactoryServer is created raw and cast to the raw interface so that it can be
        // returned as ObjectFactoryServer<WebResource>. Generic types are not checked at runtime,
        // hence the rawtypes and unchecked suppressions.
        return (ObjectFactoryServer)new SimpleObjectFactoryServer();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Bean
    public ObjectFactoryServer<WebResourcePK> webResourcePKFactoryServer() {
        // This is a separate SimpleObjectFactoryServer instance, not shared with
        // webResourceFactoryServer. The two beans have the same raw type and differ only by their
        // generic parameter and their name.
        return (ObjectFactoryServer)new SimpleObjectFactoryServer();
    }

    /**************************************************************************
     * <br>
     *                          WEB RESOURCE SERIALIZERS <br>
     * <br>
     *************************************************************************/
    @SuppressWarnings("rawtypes")
    @Autowired
    public void configureObjectMapper(
        @Qualifier("objectMapper") ObjectMapper objectMapper,
        WebResourceSerializer webResourceSerializer,
        WebResourceBeanSerializer webResourceBeanSerializer,
        ExpandedUriSerializer expandedUriSerializer,
        ResourceAggregationSerializer resourceAggregationSerializer,
        ResponseBodyWrapperSerializer responseBodyWrapperSerializer,
        MocaRestUriSerializer mocaRestUriSerializer,
        MocaRestUriDeserializer mocaRestUriDeserializer) {
        // Spring calls this @Autowired method once while it initialises the configuration bean. It
        // passes the mapper named objectMapper and seven (de)serializers resolved by type, for
        // example mocaWebServiceUriSerializer and mocaRestUriDeserializer declared below. The
        // mapper is changed in place, so every component that uses the objectMapper bean sees the
        // result.
        ObjectMapperConfigurator configurator =
            new ObjectMapperConfigurator(objectMapper);
        configurator.webResourceSerializer(webResourceSerializer);
        configurator.webResourceBeanSerializer(webResourceBeanSerializer);
        configurator.expandedUriSerializer(expandedUriSerializer);
        configurator
            .resourceAggregationSerializer(resourceAggregationSerializer);
        configurator.responseBodyWrapperSerializer(responseBodyWrapperSerializer);
        configurator.mocaRestUriSerializer(mocaRestUriSerializer);
        configurator.mocaRestUriDeserializer(mocaRestUriDeserializer);
        // configure() is called last, after every serializer has been given to the configurator,
        // so any setter added later must go above this call.
        configurator.configure();
    }

    /**************************************************************************
     * <br>
     *                          URI SERIALIZERS <br>
     * <br>
     *************************************************************************/
    @Bean
    public MocaRestUriSerializer mocaWebServiceUriSerializer() {
        // The writer passed in is the singleton from serializationMocaRestUriWriter, so this
        // serializer uses whichever writer that method chose at startup.
        return new MocaRestUriSerializer(serializationMocaRestUriWriter());
    }

    /**
     * MocaRestUriWriter used by the {@link MocaRestUriSerializer} when
     * serializing {@link MocaRestUri}s in the web services tier.
     * 
     * @return a {@link MocaRestUriWriter} implementation
     */
    @Bean
    public MocaRestUriWriter<MocaRestUri> serializationMocaRestUriWriter() {
        // server.ws-base-url is read once, when this singleton is created. StringUtils.isEmpty
        // counts both null (setting absent) and the empty string as unset, while a value of only
        // spaces counts as set and is used as is.
        String baseUrl = ServerUtils.globalContext().getConfigurationElement(
            "server.ws-base-url");

        if(!StringUtils.isEmpty(baseUrl)){
            logger.info("Loading serialization uri writer class [{}] " +
                    "configured with base path [{}] from the [{}] registry " +
                    "property.", ConfigurableBasePathUriWriter.class.getName(),
                    baseUrl, "server.ws-base-url");

            // The configured value becomes the base path of ConfigurableBasePathUriWriter. The log
            // line records the class, the value and the property name it came from.
            return new ConfigurableBasePathUriWriter(baseUrl);
        }

        logger.info("Loading serialization uri writer class [{}]",
            RequestMirroringBasePathUriWriter.class.getName());

        // Without a base URL setting, RequestMirroringBasePathUriWriter is used. It is built with
        // no arguments and so takes no configured base path.
        return new RequestMirroringBasePathUriWriter();
    }

    /**
     * MocaRestUriWriter used by the {@link MocaRestUriExpander} when
     * expanding {@link MocaRestUri}s in the web services tier.
     * 
     * @return a {@link MocaRestUriWriter} implementation
     */
    @Bean
    public MocaRestUriWriter<MocaRestUri> expansionMocaRestUriWriter() {
        // There are three outcomes, checked in this order. With no base URL, the request-mirroring
        // writer is used. With both a base URL and an expansion URL, a configurable writer takes
        // the expansion URL. With a base URL but no expansion URL, a configurable writer takes the
        // base URL.
        String baseUrl = ServerUtils.globalContext().getConfigurationElement(
            "server.ws-base-url");


        if(StringUtils.isEmpty(baseUrl)){
            logger.info("Loading expansion uri writer class [{}]",
                RequestMirroringBasePathUriWriter.class.getName());

            // server.ws-expansion-url is not read on this path, so an expansion URL set without a
            // base URL has no effect and the request-mirroring writer is used.
            return new RequestMirroringBasePathUriWriter();
        }

        // This is reached only when a base URL is set.
        String expansionUrl = ServerUtils.globalContext().
            getConfigurationElement("server.ws-expansion-url");

        if(!StringUtils.isEmpty(expansionUrl)){
            logger.info("Loading expansion uri writer class [{}] " +
                    "configured with base path [{}] from the [{}] registry " +
                    "property.", ConfigurableBasePathUriWriter.class.getName(),
                expansionUrl, "server.ws-expansion-url");

            // Example: with the base set to value A and the expansion set to value B, expanded
            // URIs get base path B, while serializationMocaRestUriWriter keeps A for serialized
            // URIs.
            return new ConfigurableBasePathUriWriter(expansionUrl);
        }

        logger.info("Loading expansion uri writer class [{}] " +
                "configured with base path [{}] from the [{}] registry " +
                "property.", ConfigurableBasePathUriWriter.class.getName(),
            baseUrl, "server.ws-base-url");

        // Example: with the base set to A and no expansion value, this writer and the
        // serialization writer both get base path A.
        return new ConfigurableBasePathUriWriter(baseUrl);
    }

    @Bean
    public MocaRestUriDeserializer mocaRestUriDeserializer() {
        return new MocaRestUriDeserializer();
    }

    /**************************************************************************
     * <br>
     *                          SPRING POST PROCESSORS <br>
     * <br>
     *************************************************************************/
    @Bean
    public ApplicationContextPostProcessor webResourceReturnValueHandlerPostProcessor() {
        // Three beans share the ApplicationContextPostProcessor type, so they are told apart only
        // by bean name. Each is a singleton built with its no-argument constructor.
        return new WebResourceReturnValueHandlerPostProcessor();
    }

    @Bean
    public ApplicationContextPostProcessor restHttpMessageConverterPostProcessor() {
        return new RestHttpMessageConverterPostProcessor();
    }

    @Bean
    public ApplicationContextPostProcessor mvcConversionServicePostProcessor() {
        return new MvcConversionServicePostProcessor();
    }

    /**************************************************************************
     * <br>
     *                          REQUEST ARGUMENT BUILDERS <br>
     * <br>
     *************************************************************************/

    @Bean
    public RequestContextBuilder requestContextBuilder() {
        // Each call returns the container singleton for that module. Modules are registered in the
        // order paging, request parameter, reference class, which differs from the order in which
        // the module beans are declared below.
        RequestContextBuilder builder = new RequestContextBuilder();

        builder.registerBuilderModule(pagingUriArgumentsModule());
        builder.registerBuilderModule(requestParameterBuilderModule());
        builder.registerBuilderModule(referenceClassBuilderModule());

        return builder;
    }

    @Bean
    public RequestContextBuilderModule pagingUriArgumentsModule() {
        return new PagingUriArgumentsModule();
    }
    @Bean
    public RequestContextBuilderModule referenceClassBuilderModule() {
        return new ReferenceClassBuilderModule();
    }

    @Bean
    public RequestContextBuilderModule requestParameterBuilderModule() {
        // The bean is declared as RequestContextBuilderModule, but the local variable keeps the
        // concrete RequestParameterBuilderModule type because registerTransformer is called on it.
        RequestParameterBuilderModule builder =
            new RequestParameterBuilderModule();

        // Transformers are registered in the order base URI, reserved URI, page limit, page
        // offset. Each call returns the container singleton, so these are the same instances as
        // the UriArgumentTransformer beans below.
        builder.registerTransformer(baseUriArgumentTransformer());
        builder.registerTransformer(reservedUriArgumentTransformer());
        builder.registerTransformer(pageLimitArgumentTransformer());
        builder.registerTransformer(pageOffsetArgumentTransformer());

        return builder;
    }

    @Bean
    public UriArgumentTransformer reservedUriArgumentTransformer() {
        // Four beans share the UriArgumentTransformer type, so one requested by type alone is
        // ambiguous. requestParameterBuilderModule refers to each through its method instead.
        return new ReservedUriArgumentTransformer();
    }
    @Bean
    public UriArgumentTransformer baseUriArgumentTransformer() {
        return new BaseUriArgumentTransformer();
    }
    @Bean
    public UriArgumentTransformer pageLimitArgumentTransformer() {
        return new PageLimitArgumentTransformer();
    }
    @Bean
    public UriArgumentTransformer pageOffsetArgumentTransformer() {
        return new PageOffsetArgumentTransformer();
    }
    /**************************************************************************
     * <br>
     *                          LINK BUILDERS <br>
     * <br>
     *************************************************************************/

    @Bean
    public LinkBuilder linkBuilder() {
        return new LinkBuilderImpl();
    }

    /**************************************************************************
     * <br>
     *                          EXPANDED URI <br>
     * <br>
     *************************************************************************/
    @Bean
    @Scope("prototype")
    public ExpandedUri expandedUri() {
        // Prototype scope means every lookup yields a new BaseExpandedUri. expandedUriFactory
        // creates one only to read its class.
        return new BaseExpandedUri();
    }

    @Bean
    @SuppressWarnings("unchecked")
    public ObjectFactory<ExpandedUri> expandedUriFactory() {
        // As with the response wrapper factories, this factory is built from the class of one
        // throwaway prototype instance and then makes fresh ExpandedUri objects of that class.
        return new SimpleObjectFactory<>(expandedUri().getClass());
    }

    /**************************************************************************
     * <br>
     *                         WEB RESOURCE PROPERTY EXPANSION SERVICES <br>
     * <br>
     *************************************************************************/

    @Bean
    public WebResourcePropertyExpansionService webResourcePropertyExpansionService() {
        return new BaseWebResourcePropertyExpansionService();
    }

    /**************************************************************************
     * <br>
     *                          PROPERTY EXPANDERS <br>
     * <br>
     *************************************************************************/

    @Bean
    public PropertyExpander mocaWebServiceUriExpander() {
        return new MocaRestUriExpander();
    }

    @Bean
    public PropertyExpanderProvider propertyExpanderProvider() {
        // The provider gets a new mutable list that holds only the mocaWebServiceUriExpander
        // singleton. A new PropertyExpander bean must be added to this list for this method to set
        // it on the provider.
        BasePropertyExpanderProvider propertyExpanderProvider = new BasePropertyExpanderProvider();

        List<PropertyExpander> propertyExpanders = Lists.newArrayList();
        propertyExpanders.add(mocaWebServiceUriExpander());

        propertyExpanderProvider.setPropertyExpanders(propertyExpanders);

        return propertyExpanderProvider;
    }

    /**************************************************************************
     * <br>
     *                          INPUT FILTERS <br>
     * <br>
     *************************************************************************/
    @Bean
    public RequestParameterValidator requestParameterValidator() {
        // The bean is exposed under the general RequestParameterValidator type, so code that
        // injects that type gets the RestRequestParameterValidator made here, as long as it is the
        // only bean of that type.
        return new RestRequestParameterValidator();
    }

    /**************************************************************************
     * <br>
     *                          EXCEPTION HANDLERS <br>
     * <br>
     *************************************************************************/

    @Bean
    public WebServiceHandlerExceptionResolver webServiceHandlerExceptionResolver() {
        // One resolver and two handlers are declared as separate singletons, each built with its
        // no-argument constructor and given no collaborators by this class.
        return new WebServiceHandlerExceptionResolver();
    }

    @Bean
    public WebServiceExceptionHandler webServiceExceptionHandler() {
        return new WebServiceExceptionHandler();
    }

    @Bean
    public WebServiceRuntimeExceptionHandler webServiceRuntimeExceptionHandler() {
        return new WebServiceRuntimeExceptionHandler();
    }
    
    // The logger is declared last, but because it is static it is initialised when the class
    // loads, before Spring calls any bean method that logs through it.
    private static final Log logger = Log.getLogger();
}
