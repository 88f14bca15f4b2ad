/*
 * Checks the security.private-session-salt and security.domain registry settings in sequence.
 * runCheck requires a non-empty salt, then a non-empty domain, then a '#' within the domain, and
 * reports the first requirement not met. The result is healthy only when all three hold.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.MocaException;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;

/**
 * Verifies that session salt and security domain is configured properly.
 * 
 */
@AutoHealthCheck(id = "Session Security Check", severity = HealthCheck.Severity.WARN)
public class SessionSecurityHealthCheck extends MocaBasedHealthCheck {

    @Override
    public HealthCheckResult runCheck(MocaHealthCheckContext tools) throws MocaException {
        String salt = tools.getGlobalContext()
                .getConfigurationElement("security.private-session-salt");
        // Null and empty strings are treated alike, so a key present with no value fails the same
        // way as a missing one.
        if (salt != null && !salt.isEmpty()) {
            String domain = tools.getGlobalContext()
                    .getConfigurationElement("security.domain");
            if (domain != null && !domain.isEmpty()) {
                // The domain must contain a '#': "public#private" passes, while "public" alone is
                // flagged. A '#' in any position is accepted, including first or last.
                if (domain.indexOf('#') == -1) {
                    return HealthCheckResult.unhealthy("The security.domain registry"
                            + " setting is not configured with a private "
                            + "portion. This setting should be configured with "
                            + "a public and private portion e.g., <b>domain=public#private.</b> "
                            + "Doing so helps protect against request forgery "
                            + "attacks.");
                }
                else {
                    return HealthCheckResult.healthy("The session private salt and security domain "
                            + "are properly configured. Using these settings helps protect "
                            + "against request forgery attacks.");
                }
            }
            else {
                return HealthCheckResult.unhealthy("The security.domain registry"
                        + " setting is not configured. This setting should "
                        + "be configured with a public "
                        + "and private portion to help protect against request forgery "
                        + "attacks.");
            }
        }
        else {
            // The salt test runs first, so with both settings missing only the salt message is
            // returned.
            return HealthCheckResult.unhealthy("The security.private-session-salt"
                    + " registry setting is not configured. This setting should "
                    + "be set to a secret string value "
                    + "to help protect against request forgery attacks.");
        }
    }

}
