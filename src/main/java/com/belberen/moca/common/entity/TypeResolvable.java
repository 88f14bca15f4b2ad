/*
 * Marker interface whose annotations send Jackson type handling for every implementer through
 * EntityTypeResolver.
 */
package com.belberen.moca.common.entity;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeResolver;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
@JsonTypeResolver(EntityTypeResolver.class)
public interface TypeResolvable {
    
}
