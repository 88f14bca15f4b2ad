/*
 * Plain holder for a whole API description: version, composite key separator, resources and
 * actions.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Api {

    private String version;
    private String compositeKeySeparator;

    private Collection<Resource> resources;
    private Collection<Action> actions;

    public Api() {
    }

    /**
     * Stores the given collections directly, whereas the setters copy them into new lists.
     */
    public Api(String version, String compositeKeySeparator, Collection<Resource> resources, Collection<Action> actions) {
        this.version = version;
        this.compositeKeySeparator = compositeKeySeparator;
        this.resources = resources;
        this.actions = actions;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompositeKeySeparator() {
        return compositeKeySeparator;
    }

    public void setCompositeKeySeparator(String compositeKeySeparator) {
        this.compositeKeySeparator = compositeKeySeparator;
    }

    public Collection<Resource> getResources() {
        // Returns a read-only view over the stored collection, so callers can't add or remove
        // resources through it.
        return Collections.unmodifiableCollection(resources);
    }

    public void setResources(Collection<Resource> resources) {
        // The setter copies into a new ArrayList, so later changes to the caller's collection
        // don't reach this Api.
        this.resources = new ArrayList<>();
        this.resources.addAll(resources);
    }

    public Collection<Action> getActions() {
        return Collections.unmodifiableCollection(actions);
    }

    public void setActions(Collection<Action> actions) {
        this.actions = new ArrayList<>();
        this.actions.addAll(actions);
    }
}
