/*
 * Declares the four controllers for custom columns, custom column definitions, custom column
 * tables and extendable tables as Spring beans, separately from the resource and manager beans in
 * MocaExtensibilityWebConfiguration.
 */
package com.belberen.moca.web.extensibility.spring;

import com.belberen.moca.web.extensibility.services.customcolumns.controllers.CustomColumnController;
import com.belberen.moca.web.extensibility.services.customcolumns.controllers.CustomColumnDefinitionController;
import com.belberen.moca.web.extensibility.services.customcolumns.controllers.CustomColumnTableController;
import com.belberen.moca.web.extensibility.services.customcolumns.controllers.ExtendableTableController;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MocaExtensibilityWebServiceControllersConfiguration
{
    /**
     * None of these beans names a scope, so each controller is a single instance shared by all
     * requests and built with its no-argument constructor.
     */
    @Bean
    public CustomColumnDefinitionController customColumnDefinitionController()
    {
        return new CustomColumnDefinitionController();
    }

    @Bean
    public ExtendableTableController extendableTableController()
    {
        return new ExtendableTableController();
    }

    @Bean
    public CustomColumnController customColumnController()
    {
        return new CustomColumnController();
    }
    
    @Bean
    public CustomColumnTableController customColumnTableController()
    {
        return new CustomColumnTableController();
    }
}
