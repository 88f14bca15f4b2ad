/*
 * Converts HTTP method names between XML text and the enum. Reading accepts any letter case, and
 * writing emits the constant's toString text.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class HttpRequestMethodAdapter extends
        XmlAdapter<String, Action.HttpRequestMethod> {

    @Override
    public Action.HttpRequestMethod unmarshal(String typeString) throws Exception {
        // The English locale keeps upper-casing the same under any default locale; unknown names
        // throw from valueOf.
        return Action.HttpRequestMethod.valueOf(typeString.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public String marshal(Action.HttpRequestMethod type) throws Exception {
        return type.toString();
    }
}
