/*
 * A request condition that never matches: getMatchingCondition returns null for every request, so
 * any mapping carrying it is skipped when real requests are routed. Combining keeps this instance,
 * and compareTo ranks all instances as equal.
 */
package com.belberen.moca.servlet.spring;

import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.condition.AbstractRequestCondition;

/**
 * Forces a match failure condition for Spring's RequestMappingHandlerMapping.
 */
public class ForcedRequestMatchFailureCondition extends AbstractRequestCondition<ForcedRequestMatchFailureCondition> {

    @Override
    protected Collection<?> getContent() {
        // No content means every instance prints and compares the same way, since the base class
        // builds its text and equality from this collection.
        return Collections.emptyList();
    }

    @Override
    protected String getToStringInfix() {
        return "";
    }

    @Override
    public ForcedRequestMatchFailureCondition combine(
            ForcedRequestMatchFailureCondition other) {
        return this;
    }

    @Override
    public ForcedRequestMatchFailureCondition getMatchingCondition(
            HttpServletRequest request) {
        // A null result is how Spring signals a failed match, so the owning mapping can never
        // serve a request.
        return null;
    }

    @Override
    public int compareTo(ForcedRequestMatchFailureCondition other,
            HttpServletRequest request) {
        return 0;
    }
}
