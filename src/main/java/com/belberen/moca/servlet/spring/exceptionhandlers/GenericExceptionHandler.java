package com.belberen.moca.servlet.spring.exceptionhandlers;

import com.belberen.moca.exceptions.UnexpectedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Handles any other exception raised by a web service: it is an unexpected error to MOCA
 * (moca-status 502), with the HTTP status of its class' mapping, else 500.
 */
public class GenericExceptionHandler extends AbstractExceptionHandler<Exception> {

	@Override
	public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Exception e) {
		_logger.warn("Unexpected exception raised from WS request {}", request.getPathInfo(), e);
		setMocaStatusHeader(response, UnexpectedException.CODE);
		// A missing message falls back to the class name, so the error body always has a user
		// message. For example, "java.lang.NullPointerException".
		String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		// An exception whose class is mapped, such as NotFoundException, keeps its mapped status
		// even here.
		return handleException(response, request, message, Integer.toString(UnexpectedException.CODE), getHttpStatus(e));
	}
}
