/*
 * Scans sensitive values in the SECURITY, DATABASE and ZABBIX configuration sections for a
 * required prefix. runCheck tests six keys in a fixed order and returns the first failure with the
 * shared SUGGESTION text appended, so later keys go unreported until earlier ones pass. The result
 * is healthy only when every present key carries its prefix.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;
import com.belberen.moca.server.exec.SystemContext;

import java.util.Map;

/**
 * Ensures that the proper registry keys have been properly hashed with mpasswd
 */
@AutoHealthCheck(id = "Plaintext Passwords Check", severity = HealthCheck.Severity.INFO)
public class RegistryHashKeyHealthCheck extends MocaBasedHealthCheck {

    @Override
    public HealthCheckResult runCheck(MocaHealthCheckContext tools) {
        // Get configuration
        SystemContext sys = tools.getGlobalContext();
        // All three sections are fetched before any test, and every key below is looked up by its
        // uppercase name.
        Map<String, String> security =
                sys.getConfigurationSection("SECURITY", false);
        Map<String, String> database =
                sys.getConfigurationSection("DATABASE", false);
        Map<String, String> zabbix =
                sys.getConfigurationSection("ZABBIX", false);

        // Check for ADMIN-PASSWORD under SECURITY
        String adminPassword = security.get("ADMIN-PASSWORD");
        // An absent key (null) is not a failure. Only a present value without its prefix is
        // flagged.
        if (adminPassword != null) {
            // ADMIN-PASSWORD is the only key held to the "|H|" prefix; the other five must start
            // with "|B|".
            if (!adminPassword.startsWith("|H|")) {
                return HealthCheckResult.unhealthy("Registry's security "
                        + "admin-password key is not hashed. " + SUGGESTION);
            }
        }

        // Check for PASSWORD under DATABASE
        String dbPassword = database.get("PASSWORD");
        // When both the admin password and the database password lack their prefixes, only the
        // admin message is returned, because that test runs first.
        if (dbPassword != null) {
            if (!dbPassword.startsWith("|B|")) {
                return HealthCheckResult.unhealthy("Registry's database "
                        + "password key is not encrypted. " + SUGGESTION);
            }
        }

        // Check for DBA-PASSWORD under DATABASE
        String dbaPassword = database.get("DBA-PASSWORD");
        if (dbaPassword != null) {
            if (!dbaPassword.startsWith("|B|")) {
                return HealthCheckResult.unhealthy("Registry's database "
                        + "dba-password key is not encrypted. " + SUGGESTION);
            }
        }

        // Check for LDAP-BIND-PASSWORD under SECURITY
        String ldapPassword = security.get("LDAP-BIND-PASSWORD");
        if (ldapPassword != null) {
            if (!ldapPassword.startsWith("|B|")) {
                return HealthCheckResult.unhealthy("Registry's security "
                        + "ldap-bind-password key is not encrypted. " + SUGGESTION);
            }
        }

        // Check for API-PASSWORD under ZABBIX
        String zabbixPassword = zabbix.get("API-PASSWORD");
        if (zabbixPassword != null) {
            if (!zabbixPassword.startsWith("|B|")) {
                return HealthCheckResult.unhealthy("Registry's Zabbix "
                        + "api-password key is not encrypted. " + SUGGESTION);
            }
        }

        // Check for PRIVATE-SESSION-SALT under SECURITY
        String salt = security.get("PRIVATE-SESSION-SALT");
        // The salt is held to the same "|B|" rule as the passwords.
        if (salt != null) {
            if (!salt.startsWith("|B|")) {
                return HealthCheckResult.unhealthy("Registry's security private "
                        + "session salt key is not encrypted. " + SUGGESTION);
            }
        }
        return HealthCheckResult.healthy("All sensitive configured key values in "
                + "the registry are encrypted.");
    }

    /**
     * Appended to every unhealthy message, so each one points to the mpasswd tool.
     */
    static final String SUGGESTION = "It is recommended to encrypt or hash "
            + "sensitive registry settings using "
            + "the mpasswd tool so that sensitive information such as "
            + "passwords are not stored in clear text.";
    static final String ENCRYPTED_MARKER = "|B|";
}
