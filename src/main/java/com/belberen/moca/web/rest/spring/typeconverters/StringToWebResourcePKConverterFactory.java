/*
 * Spring converter factory that turns a composite resource id string into the requested
 * WebResourcePK subtype. getConverter builds one converter per target type and hands it the type's
 * WebResourceInfo and the injected helpers. Each converter parses the string through
 * WebResourceUtil and then, if any input filters are registered, passes every PK property value
 * through the MOCA input filter engine. Checked failures come out as runtime exceptions. The three
 * setters must have run before getConverter is called, because getConverter reads the provider and
 * hands the other two fields to the converter.
 */
package com.belberen.moca.web.rest.spring.typeconverters;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterEngine;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;

import java.beans.PropertyDescriptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

/**
 * Converts composite resource id strings into WebResourcePK types; a
 * ConverterFactory is used so that every WebResourcePK subtype is handled.
 * 
 */
public final class StringToWebResourcePKConverterFactory implements ConverterFactory<String, WebResourcePK> {

    private WebResourceUtil webResourceUtil;

    private WebResourceInfoProvider webResourceInfoProvider;
    
    private MocaInputFilterEngine mocaInputFilterEngine;
    
    @Override
    public <T extends WebResourcePK> Converter<String, T> getConverter(Class<T> targetType) {
        // The WebResourceInfo is looked up once per call and captured in the converter, so the
        // converter does not look up property metadata again on each conversion.
        return new StringToWebResourcePKConverter<T>(targetType, webResourceUtil,
                webResourceInfoProvider.getWebResourceInfo(targetType), mocaInputFilterEngine);
    }

    /**
     * Holds everything needed for one target PK type. All its fields are final, so a converter
     * never changes after it is built.
     */
    private final static class StringToWebResourcePKConverter<T extends WebResourcePK> implements Converter<String, T> {

        private final Class<T> pkType;

        private final WebResourceUtil webResourceUtil;
        
        private final MocaInputFilterEngine mocaInputFilterEngine;

        private final WebResourceInfo webResourceInfo;

        public StringToWebResourcePKConverter(Class<T> pkType, WebResourceUtil webResourceUtil, WebResourceInfo webResourceInfo,
                MocaInputFilterEngine mocaInputFilterEngine) {
            this.pkType = pkType;
            this.webResourceUtil = webResourceUtil;
            this.webResourceInfo = webResourceInfo;
            this.mocaInputFilterEngine = mocaInputFilterEngine;
        }

        @Override
        public T convert(String source) {
            try {
                // The string is parsed into a typed PK first, so the filters below see the
                // property values read from that PK and not the raw id text.
                T pk = webResourceUtil.parseCompositeResourceId(source, pkType);
                filterPKProperties(pk);
                return pk;
            }
            catch (WebServiceException e) {
                throw new WebServiceRuntimeException(e);
            }
            catch (MocaException e) {
                throw new MocaRuntimeException(e);
            }
            catch (Exception e) {
                // Any other failure, such as a property read or filter error raised by
                // filterPKProperties, ends up here as a plain RuntimeException unless it is one of
                // the two types above.
                throw new RuntimeException(e);
            }
        }
        
        private void filterPKProperties(T pk) throws MocaInputFilterException, PropertyNotFoundException, MethodInvocationException {
            // With no filters registered, the loop is skipped entirely and the parsed PK is
            // returned without reading any of its properties.
            if (!mocaInputFilterEngine.hasFilters()) {
                return;
            }
            
            for (PropertyDescriptor property : webResourceInfo.getPropertyDescriptors()) {
                // Each property is checked as an equality condition named after the property, in
                // the current MOCA context. A rejection raised by the engine aborts the conversion
                // through the catch clauses in convert.
                mocaInputFilterEngine.processFilters(MocaUtils.currentContext(), property.getName(), MocaOperator.EQ,
                        webResourceInfo.readProperty(pk, property.getName()));
            }
        }
    }

    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        this.webResourceUtil = webResourceUtil;
    }

    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    
    @Autowired
    public void setMocaInputFilterEngine(MocaInputFilterEngine mocaInputFilterEngine) {
        this.mocaInputFilterEngine = mocaInputFilterEngine;
    }
}
