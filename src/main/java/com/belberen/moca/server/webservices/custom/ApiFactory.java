/*
 * Builds the Api description served for Java webservices from the JavaWebserviceRepository
 * singleton, with version 1.0 and the *! composite key separator. Actions that belong to any
 * resource are removed from the top-level action list, leaving only standalone actions.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.ArrayList;
import java.util.Collection;

public class ApiFactory {

    public static final ApiFactory INSTANCE = new ApiFactory();

    public Api getApiForJavaWebservices() {
        Api api = new Api();
        api.setVersion("1.0");
        api.setCompositeKeySeparator("*!");
        api.setResources(JavaWebserviceRepository.INSTANCE.getJavaResources().values());

        // We only want to include actions that are not tied to a resource
        Collection<Action> nonResourceActions = new ArrayList<>();
        nonResourceActions.addAll(JavaWebserviceRepository.INSTANCE.getJavaActions());
        for (Resource resource : JavaWebserviceRepository.INSTANCE.getJavaResources().values()) {
            // removeAll matches actions with equals, so only actions equal to one listed under a
            // resource are dropped.
            nonResourceActions.removeAll(resource.getActions());
        }
        api.setActions(nonResourceActions);
        return api;
    }
}
