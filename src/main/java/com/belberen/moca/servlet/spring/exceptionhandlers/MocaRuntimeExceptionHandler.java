/*
 * Handles MocaRuntimeException like the checked variant. The difference is that when the
 * exception's own class has no status mapping and it wraps a cause, the HTTP status comes from
 * that cause instead.
 */
package com.belberen.moca.servlet.spring.exceptionhandlers;

import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.dispatch.ErrorMessageBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MocaRuntimeExceptionHandler extends AbstractExceptionHandler<MocaRuntimeException> {

	public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, MocaRuntimeException e) {
		logException(request, e);
		setMocaStatusHeader(response, e.getErrorCode());
		return handleException(response, request, getUserMessage(e), Integer.toString(e.getErrorCode()), getHttpStatusForRuntimeException(e));
	}

	protected String getUserMessage(MocaRuntimeException e) {
		return new ErrorMessageBuilder(e, ServerUtils.getCurrentContext().getMessageResolver()).getMessage();
	}

	/**
	 * Only the direct cause is consulted: a wrapped NotFoundException gives 404, an unmapped cause
	 * gives 500, and with no cause the exception's own lookup decides.
	 */
	private int getHttpStatusForRuntimeException(MocaRuntimeException e) {
		// If the MocaRuntimeException itself has no mapping, use the status of its cause
		if (e.getCause() != null && !hasHttpStatusMapping(e)) {
			return getHttpStatus(e.getCause());
		}
		return getHttpStatus(e);
	}
}
