/*
 * Reports whether the SUPER user still has its default password. runCheck lists that user through
 * MOCA and reads the id and stored password from the first row. It then validates the stored value
 * against the literal password "SUPER" with SHAUtils.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;
import com.belberen.moca.util.SHAUtils;

/**
 * Verify SUPER User login is active or not
 *
 */
@AutoHealthCheck(id = "Super User Login Active Check", severity = HealthCheck.Severity.WARN)
public class SuperUserLoginActiveHealthCheck extends MocaBasedHealthCheck {

	@Override
	public HealthCheckResult runCheck(MocaHealthCheckContext tools) throws MocaException {

		String cmd = "list user where usr_id = 'SUPER'";
		MocaContext moca = tools.getMocaContext();
		MocaResults res = moca.executeCommand(cmd);
		// Both fields start empty, so a missing column leaves an empty string rather than null for
		// the comparisons below.
		String usr_id = "";
		String usr_pswd = "";
		if (res.next()) {
			if (res.containsColumn("usr_id"))
				usr_id = res.getString("usr_id");
			if (res.containsColumn("usr_pswd")) {
				usr_pswd = res.getString("usr_pswd");
			}
			boolean result = SHAUtils.validateHashedPassword("SUPER", "|" + usr_pswd);
			// An unhealthy result needs both a successful validation and a usr_id of exactly
			// "SUPER". Any other outcome, including no returned row, is reported as healthy.
			if (result == true && usr_id.equals("SUPER")) {
				return HealthCheckResult.unhealthy("SUPER admin account is active with default credentials."
						+ " Leaving these credentials intact on a production system is a security risk.");
			} else {
				return HealthCheckResult.healthy("SUPER admin account is inactive.");
			}
		}
		return HealthCheckResult.healthy("SUPER admin account is inactive.");
	}
}
