/*
 * Base resource that carries the web factory and the resource utility; the resource factory sets
 * both right after creating each instance.
 */
package com.belberen.moca.web.rest.resources;

import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;

public class AbstractMocaWebResource implements WebResource {

    protected MocaWebFactory _webFactory;

    protected WebResourceUtil _webResourceUtil;

    public void setWebFactory(MocaWebFactory factory) {
        this._webFactory = factory;
    }

    public void setWebResourceUtil(WebResourceUtil util) {
        this._webResourceUtil = util;
    }

}
