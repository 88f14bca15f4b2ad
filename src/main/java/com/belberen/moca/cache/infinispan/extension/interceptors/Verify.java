/*
 * Declares one callback that takes a list of table names plus two maps of named node responses,
 * each keyed by cluster member address.
 */
package com.belberen.moca.cache.infinispan.extension.interceptors;

import com.belberen.moca.cache.infinispan.extension.commands.visitable.NodeResponse;

import java.util.List;
import java.util.Map;

import org.infinispan.remoting.transport.Address;

public interface Verify {
    void verify(List<String> tables, Map<Address, Map<String, NodeResponse>> responses, Map<Address, Map<String, NodeResponse>> currentResponses);
}
