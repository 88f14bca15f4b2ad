/*
 * Converts raw configuration text into a role manager value and into sets of role definitions.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.ng.config.RoleManager;

import java.util.Collection;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A collection of static utilities to help create a node definition
 * 
 */
public class NodeDefinitionUtils {

    public static RoleManager getRoleManager(final String roleManager) {
        if (roleManager != null) {
            try {
                // Case-insensitive, so "fixed" or "Fixed" both give FIXED. Locale.ENGLISH keeps
                // upper-casing independent of the default locale. Unknown names are logged at
                // debug level and fall back to PREFERRED, just as null does.
                return RoleManager.valueOf(roleManager.toUpperCase(Locale.ENGLISH));
            }
            catch (final IllegalArgumentException e) {
                _logger.debug("Invalid manager [" + roleManager
                        + "]. Default to preferred role manager.");
            }
        }
        return RoleManager.PREFERRED;
    }

    public static Collection<RoleDefinition> getRolesFromConfig(final String config) {
        final Collection<RoleDefinition> roles = new TreeSet<RoleDefinition>();
        if (config != null) {
            // Splits on commas and trims each piece, so " a, b " gives roles a and b. The TreeSet
            // merges entries that compare equal.
            for (final String role: config.trim().split(",")) {
                final RoleDefinition def = new RoleDefinition(role.trim());
                roles.add(def);
            }
        }
        return roles;
    }

    private static final Logger _logger = LogManager.getLogger(NodeDefinitionUtils.class);
}
