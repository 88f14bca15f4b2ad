package com.belberen.moca.common.search;

/**
 * One entry of the search index history, as listed by the index status endpoint.
 */
public interface IndexHistory {
}
