package com.belberen.moca.server.log.filter;

/**
 * This PackageLookup returns true for classes which start with a specified 
 * string.
 */
public class SinglePackageLookup implements PackageLookup {
    
    public SinglePackageLookup(String presentPackage) {
        this.presentPackage = presentPackage;
    }
    
    @Override
    public boolean isPackagePresent(String packageName) {
        // This is a plain prefix match, so "com.foo" also matches "com.foobar"; a null packageName
        // throws.
        return packageName.startsWith(presentPackage);
    }

    private final String presentPackage;
}
