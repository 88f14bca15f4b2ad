/*
 * Registers a single NonTypedSerializerProvider as a singleton Spring bean so other components can
 * have it injected.
 */
package com.belberen.moca.common.config;

import com.belberen.moca.common.webservice.viewrenderer.NonTypedSerializerProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MocaJacksonConfiguration {

    @Bean
    public NonTypedSerializerProvider nonTypedSerializerProvider() {
        return new NonTypedSerializerProvider();
    }

}
