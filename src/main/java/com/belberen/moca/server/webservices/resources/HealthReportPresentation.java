package com.belberen.moca.server.webservices.resources;

import java.util.Date;
import java.util.List;

/**
 * A collection of health checks which together represent a single overall
 * health status.
 *
 */
public class HealthReportPresentation {
	
	/**
	 * Holds the caller's list as is, so the report reflects any later change to it.
	 */
	private final List<HealthPresentation> _checks;
	private final Date _date;
	
	/**
	 * The date and list are kept as given, with no copy or null check.
	 */
	public HealthReportPresentation(Date date, List<HealthPresentation> checks){
		_date = date;
		_checks = checks;
	}

	/**
	 * @return the checks
	 */
	public List<HealthPresentation> getChecks() {
		return _checks;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return _date;
	}

}
