package com.belberen.moca.servlet;

import org.springframework.context.annotation.Configuration;

/**
 * Spring java config for configurable webservices
 *
 */
@Configuration
public class ConfigurableWebserviceConfiguration {

}
