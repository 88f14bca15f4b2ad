/*
 * Supplies a trigger predicate; Utils ANDs every such filter's predicate together.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.server.repository.Trigger;

import java.util.function.Predicate;

public interface StaticAnalysisTriggerFilter
{
    Predicate<Trigger> getTriggerPredicate();
}
