package com.belberen.moca;

import java.io.Serializable;

/**
 * Describes a component library: the product (license) it belongs to and its version.
 */
public class MocaLibInfo implements Serializable {
    private static final long serialVersionUID = -5470937720361428416L;

    public MocaLibInfo(String license) {
        // Version stays null when only the license is known.
        this(null, license);
    }

    /**
     * Both are strings with version first, so swapped arguments compile unnoticed.
     */
    public MocaLibInfo(String version, String license) {
        _version = version;
        _license = license;
    }

    public String getVersion() {
        return _version;
    }

    public String getLicense() {
        return _license;
    }

    private final String _version;
    private final String _license;
}
