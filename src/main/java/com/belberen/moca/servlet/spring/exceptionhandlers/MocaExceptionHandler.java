/*
 * Handles MocaException by logging it and copying its error code into both the moca-status header
 * and the body's error code. The HTTP status is chosen by the exception's exact class.
 */
package com.belberen.moca.servlet.spring.exceptionhandlers;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.dispatch.ErrorMessageBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MocaExceptionHandler extends AbstractExceptionHandler<MocaException> {

	public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, MocaException e) {
		logException(request, e);
		setMocaStatusHeader(response, e.getErrorCode());
		return handleException(response, request, getUserMessage(e), Integer.toString(e.getErrorCode()), getHttpStatus(e));
	}

	protected String getUserMessage(MocaException e) {
		// The message is built with the message resolver of the current server context.
		return new ErrorMessageBuilder(e, ServerUtils.getCurrentContext().getMessageResolver()).getMessage();
	}
}
