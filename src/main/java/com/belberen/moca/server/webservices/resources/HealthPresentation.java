package com.belberen.moca.server.webservices.resources;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A collection of health checks which together represent a single overall
 * health status.
 *
 */
public class HealthPresentation {
	
	private String _status;
	private String _message;
	private String _id;
	private String _severity;
	/**
	 * Only getSubs carries NON_NULL, so a null list of sub checks is left out of the JSON while
	 * null status, message, id or severity still appear as null fields.
	 */
	private List<HealthPresentation> _subs;
	
	/**
	 * Stores the given list as is, so later changes by the caller show up in getSubs.
	 */
	public HealthPresentation(String status, String message, String id, String severity, List<HealthPresentation> subs){
		_status = status;
		_message = message;
		_id = id;
		_severity = severity;
		_subs = subs;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return _status;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return _message;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @return the severity
	 */
	public String getSeverity() {
		return _severity;
	}
	
	/**
	 * @return the sub healthchecks
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<HealthPresentation> getSubs() {
		return _subs;
	}

}
