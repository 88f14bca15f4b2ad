package com.belberen.moca.server.log.filter;

/**
 * An interface for looking up if a Java package is present on the stack
 */
public interface PackageLookup {
    /**
     * Looks up if the specified package name is present in the stack
     * @param packageName
     * @return boolean if package is present
     */
    public boolean isPackagePresent(String packageName);
}
