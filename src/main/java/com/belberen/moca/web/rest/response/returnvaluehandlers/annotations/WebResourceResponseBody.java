package com.belberen.moca.web.rest.response.returnvaluehandlers.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that handle Rest based web service requests.
 * Method return values annotated with this will have their return value treated as a complete
 * Http Response
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WebResourceResponseBody {

}
