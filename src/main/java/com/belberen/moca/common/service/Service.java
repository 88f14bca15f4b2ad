package com.belberen.moca.common.service;

/**
 * Marker for a service over entities of type T keyed by PK.
 */
public interface Service<T, PK> {
}
