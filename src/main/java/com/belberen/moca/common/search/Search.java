/*
 * Runtime-retained marker annotation with no members, so reflection can detect it.
 */
package com.belberen.moca.common.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Search {
    // Just a marker annotation
}
