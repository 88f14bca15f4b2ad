/*
 * JAXB adapter that converts action type names to and from Action.ActionType.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ActionTypeAdapter extends XmlAdapter<String, Action.ActionType> {

    @Override
    public Action.ActionType unmarshal(String typeString) throws Exception {
        // Upper-cases with the English locale, so list maps to LIST; an unknown name makes valueOf
        // throw IllegalArgumentException.
        return Action.ActionType.valueOf(typeString.toUpperCase(Locale.ENGLISH));
    }
  
    @Override
    public String marshal(Action.ActionType type) throws Exception {
        return type.toString();
    }
}
