/*
 * Spring configuration for the extensibility web layer. At startup it adds a resource filter to
 * the WebResourceInfoProvider and registers two resource factory providers with the factory server
 * qualified as webResourceFactoryServer. It also declares the custom column definition, custom
 * column table and extendable table resources, together with their keys, as prototype beans. Their
 * managers are declared as beans in the default singleton scope.
 */
package com.belberen.moca.web.extensibility.spring;

import com.belberen.moca.common.factory.ObjectFactoryProvider;
import com.belberen.moca.common.factory.ObjectFactoryServer;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnDefinitionManager;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnDefinitionManagerImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnManager;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnManagerImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnTableManager;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnTableManagerImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.ExtendableTableManager;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.ExtendableTableManagerImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinition;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTableImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTablePK;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTableImpl;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTablePK;
import com.belberen.moca.web.rest.resources.AbstractIdentifiableMocaWebResourceFactoryProvider;
import com.belberen.moca.web.rest.resources.AbstractMocaWebResourceFactoryProvider;
import com.belberen.moca.web.rest.resources.AbstractMocaWebResourceFilter;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class MocaExtensibilityWebConfiguration
{
    /**
     * Singleton filter bean; loadWebResourceInfoFilters hands this same instance to the provider.
     */
    @Bean
    public AbstractMocaWebResourceFilter abstractMocaWebResourceFilter()
    {
        return new AbstractMocaWebResourceFilter();
    }

    /**
     * Add the filter needed to have the correct resource information
     * available for handling the web request
     *
     * @param provider the web resource info provider
     */
    @Autowired
    public void loadWebResourceInfoFilters(final WebResourceInfoProvider provider)
    {
        // Because the class is a @Configuration, this call goes through Spring's proxy and returns
        // the container's singleton filter instead of constructing a second one; the same holds
        // for the two provider calls in loadWebResourceFactoryServer.
        provider.addFilter(abstractMocaWebResourceFilter());
    }

    /**
     * Register the web resource factory providers with the factory server
     *
     * @param factoryServer the web resource factory server
     */
    @Autowired
    @Qualifier("webResourceFactoryServer")
    public void loadWebResourceFactoryServer(
            final ObjectFactoryServer<WebResource> factoryServer)
    {
        // Abstract Moca Web Resource Factory
        factoryServer
                .registerFactoryProvider(abstractMocaWebResourceFactoryProvider());

        // Abstract Identifiable Moca Web Resource Factory
        factoryServer
                .registerFactoryProvider(abstractIdentifiableMocaWebResourceFactoryProvider());

    }

    /**
     * Singleton provider; the instance registered with the factory server is this bean, not a
     * fresh copy.
     */
    @Bean
    public ObjectFactoryProvider<WebResource> abstractMocaWebResourceFactoryProvider()
    {
        return new AbstractMocaWebResourceFactoryProvider();
    }

    /**
     * Registered with the factory server after the plain provider, in that order.
     */
    @Bean
    public ObjectFactoryProvider<WebResource> abstractIdentifiableMocaWebResourceFactoryProvider()
    {
        return new AbstractIdentifiableMocaWebResourceFactoryProvider();
    }

    /**
     * Prototype scope gives each lookup a new definition, so values set on one resource are not
     * seen by another.
     */
    @Bean
    @Scope("prototype")
    public CustomColumnDefinition customColumnDefinition()
    {
        return new CustomColumnDefinitionImpl();
    }

    /**
     * Keys are prototypes for the same reason: every key holds its own column name.
     */
    @Bean
    @Scope("prototype")
    public CustomColumnDefinitionPK customColumnDefinitionPK()
    {
        return new CustomColumnDefinitionPK();
    }

    /**
     * Managers use the default singleton scope, so one instance is shared by all requests and must
     * not keep per-request state in fields.
     */
    @Bean
    public CustomColumnDefinitionManager customColumnDefinitionManager()
    {
        return new CustomColumnDefinitionManagerImpl();
    }

    @Bean
    public CustomColumnManager customColumnManager()
    {
        return new CustomColumnManagerImpl();
    }

    /**
     * A new ExtendableTableImpl is created for each lookup, so its key and comment belong to that
     * instance alone.
     */
    @Bean
    @Scope("prototype")
    public ExtendableTable extendableTable()
    {
        return new ExtendableTableImpl();
    }

    @Bean
    @Scope("prototype")
    public ExtendableTablePK extendableTablePK()
    {
        return new ExtendableTablePK();
    }

    /**
     * A single shared ExtendableTableManagerImpl whose command names and column mapping are set
     * once, in its constructor.
     */
    @Bean
    public ExtendableTableManager extendableTableManager()
    {
        return new ExtendableTableManagerImpl();
    }

    /**
     * A fresh CustomColumnTableImpl is created for each lookup, and its names live in its own key.
     */
    @Bean
    @Scope("prototype")
    public CustomColumnTable customColumnTable()
    {
        return new CustomColumnTableImpl();
    }

    /**
     * Composite keys are also new each time, so setting one key's names leaves the others
     * unchanged.
     */
    @Bean
    @Scope("prototype")
    public CustomColumnTablePK customColumnTablePK()
    {
        return new CustomColumnTablePK();
    }

    @Bean
    public CustomColumnTableManager customColumnTableManager()
    {
        return new CustomColumnTableManagerImpl();
    }
}
