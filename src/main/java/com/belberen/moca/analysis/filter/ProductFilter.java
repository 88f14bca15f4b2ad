/*
 * Selects commands and triggers whose component level's product equals the given product, ignoring
 * case. A level with a null product never matches, because equalsIgnoreCase returns false for
 * null.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.util.function.Predicate;

public class ProductFilter implements StaticAnalysisTriggerFilter, StaticAnalysisCommandFilter
{
    public ProductFilter(String product)
    {
        _product = product;
    }

    @Override
    public Predicate<Command> getCommandPredicate()
    {
        return command -> _product.equalsIgnoreCase(command.getLevel().getProduct());
    }

    @Override
    public Predicate<Trigger> getTriggerPredicate()
    {
        return trigger -> _product.equalsIgnoreCase(trigger.getLevel().getProduct());
    }
    
    String _product;
}
