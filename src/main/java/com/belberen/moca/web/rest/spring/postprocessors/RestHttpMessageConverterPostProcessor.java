/*
 * Adds the two REST converters to the RequestMappingHandlerAdapter's converter list, editing the
 * list returned by getMessageConverters directly. The JSON WebResource converter goes ahead of the
 * plain Jackson converter, and the XML converter goes ahead of the XStream XML converter. Spring
 * uses the first converter that can read or write a type and media type, so these positions let
 * the REST converters claim requests before the general ones.
 */
package com.belberen.moca.web.rest.spring.postprocessors;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.servlet.spring.messageconverters.XmlXstreamHttpMessageConverter;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.web.rest.spring.messageconverters.JsonWebResourceHttpMessageConverter;
import com.belberen.moca.web.rest.spring.messageconverters.XmlHttpMessageConverter;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

public class RestHttpMessageConverterPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        
        log.debug("Configuring the MOCA REST HttpMessageConverters");
        
        RequestMappingHandlerAdapter requestMappingHandlerAdapter = springContext
                .getBean(RequestMappingHandlerAdapter.class);

        List<HttpMessageConverter<?>> httpMessageConverters = requestMappingHandlerAdapter
                .getMessageConverters();
        
        // Both positions default to 0, so if a class is absent its REST converter goes to the
        // front of the list. Matching compares exact classes, so subclasses are not found, and if
        // a class occurs twice its last index wins.
        int jacksonPos = 0, xstreamPos = 0;
        
        for (int i = 0; i < httpMessageConverters.size(); i++) {
            HttpMessageConverter<?> httpMessageConverter = httpMessageConverters.get(i);
            
            if (MappingJackson2HttpMessageConverter.class.equals(httpMessageConverter.getClass())) {
                jacksonPos = i;
            }  else if (XmlXstreamHttpMessageConverter.class.equals(httpMessageConverter.getClass())) {
                xstreamPos = i;
            }
        }
        
        // The second insert still lands before its target converter in either order. With Jackson
        // at 6 and XStream at 3, the XML converter goes to 3 and pushes Jackson to 7; the JSON
        // converter then goes to 6, ahead of Jackson, now at 8. With Jackson at 3 and XStream at
        // 6, inserting at 6 leaves Jackson at 3, so the JSON converter goes right before it.
        httpMessageConverters.add(xstreamPos, springContext.getBean(XmlHttpMessageConverter.class));

        httpMessageConverters.add(jacksonPos, springContext.getBean(JsonWebResourceHttpMessageConverter.class));
    }
    
    private static final Log log = Log.getLogger();

}
