/*
 * Runs a collection of rules against a command repository and returns their issues. The second
 * form restricts which commands and triggers are analysed by using the given predicates.
 */
package com.belberen.moca.analysis;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.Trigger;

import java.util.Collection;
import java.util.function.Predicate;

public interface RuleRunner
{

    public RuleResults processRepo(Collection<IdentifiedRule> rules,
                                   CommandRepository repo);
    
    public RuleResults processRepo(Collection<IdentifiedRule> rules,
                                   CommandRepository repo,
                                   Predicate<Command> commandPredicate,
                                   Predicate<Trigger> triggerPredicate);

}
