package com.belberen.moca.common.search;

/**
 * Default {@link IndexHistory}, created per lookup by MocaCommonConfiguration.
 */
public class DefaultIndexHistory implements IndexHistory {
}
