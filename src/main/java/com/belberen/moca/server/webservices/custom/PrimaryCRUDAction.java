package com.belberen.moca.server.webservices.custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The PrimaryCRUDAction annotation indicates that the action marked with this annotation 
 * might be the one used to represent the resource on the web. It is preferred to put this 
 * annotation on any methods that are GETs at the resource president (i.e. getMethod of 
 * /mocaresource/1) however this might not always be the case. This is mainly done for 
 * convenience so that customers know what action would need to be run to get/update the resource
 * over HTTP. If this annotation is not present in any of the actions for a resource, 
 * the GET resource page will render an error message.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface PrimaryCRUDAction {

}
