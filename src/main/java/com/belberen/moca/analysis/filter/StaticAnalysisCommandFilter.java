/*
 * Supplies a command predicate; Utils ANDs every such filter's predicate together.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.server.repository.Command;

import java.util.function.Predicate;

public interface StaticAnalysisCommandFilter
{
    Predicate<Command> getCommandPredicate();
}
