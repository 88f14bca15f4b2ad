/*
 * Turns an exception raised by a web service request into an HTTP answer. A subclass's handle
 * method logs the exception, sets the moca-status header and calls handleException.
 * handleException sets the HTTP status and, when the Accept header is empty or admits JSON,
 * returns a view that writes a MocaErrorResponse through the injected Jackson mapper; otherwise
 * the body stays empty. Status codes come from a static table filled once at class load and looked
 * up by the exception's exact class, with 500 for anything unmapped.
 */
package com.belberen.moca.servlet.spring.exceptionhandlers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.belberen.moca.MissingActionArgumentException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.components.crud.PrimaryKeyExistsException;
import com.belberen.moca.exceptions.UniqueConstraintException;
import com.belberen.moca.server.webservices.MocaErrorResponse;
import com.belberen.moca.server.webservices.custom.CWSInvalidRequestException;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.utils.TypeConversionException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

public abstract class AbstractExceptionHandler<T extends Throwable> {

	protected static final Logger _logger = LogManager.getLogger(AbstractExceptionHandler.class);

	/**
	 * Keyed by exact class: a subclass of a mapped exception has no entry of its own and falls
	 * back to 500.
	 */
	private static final Map<Class<?>, Integer> _exceptionMappings = new HashMap<>();
	private ObjectMapper _objectMapper;

	/**
	 * Answers the request that failed with the given exception: status, headers and the view of
	 * the error body.
	 */
	public abstract ModelAndView handle(HttpServletRequest request, HttpServletResponse response, T t);

	protected void setMocaStatusHeader(HttpServletResponse response, int returnCode) {
		response.setHeader("moca-status", String.valueOf(returnCode));
	}

	protected void logException(HttpServletRequest request, T t) {
		// The trailing Throwable has no placeholder, so Log4j logs it as the exception together
		// with its stack trace.
		_logger.debug("Exception raised from WS request {} : {}", request.getPathInfo(), t.toString(), t);
	}

	protected ModelAndView handleException(HttpServletResponse response, HttpServletRequest request,
										   String errorMessage, String errorCode, int status) {
		// The status is set in every case, whether or not a JSON body follows.
		response.setStatus(status, errorMessage);
		if (isSupportedMediaType(request.getHeader(HttpHeaders.ACCEPT))) {
			return createErrorModelAndView(errorMessage, errorCode);
		}
		return new ModelAndView();
	}

	private boolean isSupportedMediaType(String accept) {
		// A missing or empty Accept header counts as accepting JSON.
		if (StringUtils.isEmpty(accept)) {
			return true; // Consider json as default media type
		}

		String[] mediaTypeStrings = accept.split(",");
		List<MediaType> targetMediaTypes = new ArrayList<MediaType>();
		for (String mediaTypeString : mediaTypeStrings) {
			// A malformed entry makes parseMediaType throw InvalidMediaTypeException.
			targetMediaTypes.add(MediaType.parseMediaType(mediaTypeString.trim()));
		}

		for (MediaType targetMediaType : targetMediaTypes) {
			if (targetMediaType.includes(MediaType.APPLICATION_JSON)) {
				return true;
			}
		}
		return false;
	}

	private ModelAndView createErrorModelAndView(String errorMessage, String errorCode) {
		MocaErrorResponse.MocaError error = new MocaErrorResponse.MocaError();
		error.setErrorCode(errorCode);
		error.setUserMessage(errorMessage);

		MocaErrorResponse errorResponse = new MocaErrorResponse();
		// Each error body gets a new random response id and the current time.
		errorResponse.setResponseId(UUID.randomUUID().toString());
		errorResponse.setTimestamp(new Date());
		errorResponse.setErrors(Lists.newArrayList(error));

		MappingJackson2JsonView view = new MappingJackson2JsonView();
		// With a single model entry, the view writes the MocaErrorResponse itself instead of a map
		// keyed by its attribute name.
		view.setExtractValueFromSingleKeyModel(true);
		view.setDisableCaching(true);
		view.setObjectMapper(_objectMapper);

		final ModelAndView mav = new ModelAndView();
		mav.setView(view);
		mav.addObject(errorResponse);
		return mav;
	}

	protected static int getHttpStatus(Throwable t) {
		if (t != null) {
			// Example: a NotFoundException maps to 404, while a null or unmapped throwable gets
			// 500.
			Integer status = _exceptionMappings.get(t.getClass());
			if (status != null) {
				return status;
			}
		}
		// Default generic status code
		return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	}

	/**
	 * Same exact-class rule as getHttpStatus; null gives false.
	 */
	protected static boolean hasHttpStatusMapping(Throwable t) {
		if (t != null) {
			return _exceptionMappings.containsKey(t.getClass());
		}
		return false;
	}

	/**
	 * Spring injects the bean named objectMapper, which every error view built afterwards uses.
	 */
	@Autowired
	@Qualifier(value = "objectMapper")
	public void setObjectMapper(ObjectMapper objectMapper) {
		this._objectMapper = objectMapper;
	}

	static {
		_exceptionMappings.put(NotFoundException.class, HttpServletResponse.SC_NOT_FOUND);
		_exceptionMappings.put(UniqueConstraintException.class, HttpServletResponse.SC_CONFLICT);
		_exceptionMappings.put(PrimaryKeyExistsException.class, HttpServletResponse.SC_CONFLICT);
		_exceptionMappings.put(MocaInputFilterException.class, HttpServletResponse.SC_BAD_REQUEST);
		_exceptionMappings.put(TypeConversionException.class, HttpServletResponse.SC_BAD_REQUEST);
		_exceptionMappings.put(MissingActionArgumentException.class, HttpServletResponse.SC_BAD_REQUEST);
		_exceptionMappings.put(CWSInvalidRequestException.class, HttpServletResponse.SC_BAD_REQUEST);
	}
}
