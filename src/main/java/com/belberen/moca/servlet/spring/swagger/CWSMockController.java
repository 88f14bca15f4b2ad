package com.belberen.moca.servlet.spring.swagger;

/**
 * The handler that the Swagger documentation of configurable web service actions points to (see
 * MocaSwaggerConfiguration): its only method stands for every action. The mappings that use it
 * never match a request; the actions themselves run through ActionRunner.
 */
public class CWSMockController {

    public Object action() {
        // Throws if it is ever called, since the mappings that use it never match a request.
        throw new UnsupportedOperationException("Configurable web service actions run through ActionRunner");
    }
}
