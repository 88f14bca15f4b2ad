package com.belberen.moca.server.log.filter;

/**
 * A package lookup that always returns a static value.
 */
public class BooleanPackageLookup implements PackageLookup {

    public BooleanPackageLookup(boolean isPresent) {
        this.isPresent = isPresent;
    }
    
    @Override
    public boolean isPackagePresent(String packageName) {
        // The package name is ignored; every query gives the same answer.
        return isPresent;
    }

    private final boolean isPresent;
}
