package com.belberen.moca.server.repository;

import java.io.Serializable;

/**
 * A component level: a named group of commands and triggers, usually delivered by one component
 * library. Levels with a higher sort sequence take precedence: their commands override the
 * commands of the same name at lower levels.
 */
public class ComponentLevel implements Serializable {

    private static final long serialVersionUID = 5238760384310285167L;

    public ComponentLevel(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public int getSortseq() {
        return _sortseq;
    }

    /**
     * MocaCommandRepository orders levels and commands only when they are added. Changing this
     * afterwards does not reorder them.
     */
    public void setSortseq(int sortseq) {
        _sortseq = sortseq;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * @return the Java package of the level's component library (holding its ComponentLibrary
     * class and the classes of its Java commands), or null
     */
    public String getPackage() {
        return _package;
    }

    public void setPackage(String packageName) {
        _package = packageName;
    }

    /**
     * @return the namespace of the level's managed library, or null if it has none
     */
    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public String getProduct() {
        return _product;
    }

    public void setProduct(String product) {
        _product = product;
    }

    /**
     * MocaTrigger compares and hashes levels through this string, so two levels with the same name
     * count as the same level there.
     */
    @Override
    public String toString() {
        return _name;
    }

    private final String _name;
    /**
     * This is 0 until setSortseq is called.
     */
    private int _sortseq;
    private String _description;
    private String _package;
    private String _namespace;
    private String _product;
}
