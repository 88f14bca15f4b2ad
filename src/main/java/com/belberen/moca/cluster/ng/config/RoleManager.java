package com.belberen.moca.cluster.ng.config;

/**
 * Definition for type of role manager.
 * 
 */
public enum RoleManager {
    /**
     * Parsed case-insensitively from configuration; PREFERRED is the default for missing or
     * unknown values.
     */
    PREFERRED,
    FIXED,
    DYNAMIC;
}
