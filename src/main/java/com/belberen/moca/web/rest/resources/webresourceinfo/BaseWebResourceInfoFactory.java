/*
 * Creates a new BaseWebResourceInfo on each getObject call and gives it the injected
 * CustomizablePropertyDescriptorFactory, so every info it makes shares that one descriptor
 * factory. Callers that cast the result to EditableWebResourceInfo, as BaseWebResourceInfoProvider
 * does, can rely on that cast because BaseWebResourceInfo implements it.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.resources.webresourceinfo.propertydescriptors.CustomizablePropertyDescriptorFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Factory class to create {@link WebResourceInfo} objects
 */
public class BaseWebResourceInfoFactory implements ObjectFactory<WebResourceInfo> {

    private CustomizablePropertyDescriptorFactory _cpdFactory;

    @Override
    public WebResourceInfo getObject() throws FactoryException {
        // Each call returns a separate empty table; nothing is cached here.
        BaseWebResourceInfo baseWebResourceInfo = new BaseWebResourceInfo();

        baseWebResourceInfo.setCustomizablePropertyDescriptorFactory(_cpdFactory);

        return baseWebResourceInfo;
    }

    /**
     * Setter
     * @param cpdFactory the CustomizablePropertyDescriptorFactory
     */
    @Autowired
    public void setCustomizablePropertyDescriptorFactory(CustomizablePropertyDescriptorFactory cpdFactory) {
        // If this is never injected, each created info receives a null descriptor factory.
        _cpdFactory = cpdFactory;
    }
}
