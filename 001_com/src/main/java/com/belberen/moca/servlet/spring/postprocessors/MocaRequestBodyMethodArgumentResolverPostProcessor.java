package com.belberen.moca.servlet.spring.postprocessors;

import com.belberen.moca.servlet.spring.argumentresolvers.MocaRequestBodyMethodArgumentResolver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * Puts the mocaRequestBodyMethodArgumentResolver first among the handler adapter's argument
 * resolvers, reading bodies through the adapter's own {@code @RequestBody} resolver.
 */
public class MocaRequestBodyMethodArgumentResolverPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        RequestMappingHandlerAdapter adapter = springContext.getBean(RequestMappingHandlerAdapter.class);
        MocaRequestBodyMethodArgumentResolver resolver = springContext.getBean(
                "mocaRequestBodyMethodArgumentResolver", MocaRequestBodyMethodArgumentResolver.class);

        List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>(adapter.getArgumentResolvers());
        resolvers.remove(resolver);
        for (HandlerMethodArgumentResolver r : resolvers) {
            if (r instanceof RequestResponseBodyMethodProcessor) {
                resolver.setDelegate(r);
                break;
            }
        }
        resolvers.add(0, resolver);
        adapter.setArgumentResolvers(resolvers);
    }
}
