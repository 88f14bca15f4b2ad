/*
 * Turns the name, library and product options into command and trigger filters. The builder stores
 * trimmed values, and construction adds one filter per non-empty criterion to both lists. Utils
 * later ANDs these filters together, while the products are ORed into a single filter. For
 * example, name "list.*" with products "a,b" selects items whose name matches and whose product is
 * a or b.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.analysis.Utils;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MocaComboFilter
{
    /**
     * Defaults are empty, so any criterion left unset adds no filter.
     */
    public static class MocaComboFilterBuilder {
        public MocaComboFilterBuilder setName(String name)
        {
            if (name != null) 
            {
                _name = name.trim();
            }
            return this;
        }
    
        public MocaComboFilterBuilder setComponentLevel(String library)
        {
            if (library != null) 
            {
                _library = library.trim();
            }
            return this;
        }
    
        /**
         * Trims the whole string before splitting, and each piece is trimmed again later: " a, b "
         * becomes "a" and " b", then "a" and "b".
         */
        public MocaComboFilterBuilder setProducts(String products)
        {
            if (products != null) 
            {
                _products = products.trim().split(",");
            }
            return this;
        }
        
        public MocaComboFilter build() 
        {
            return new MocaComboFilter(_name, _library, _products);
        }
        
        private String _name = "";
        private String _library = "";
        private String[] _products = {};
    }
    
    /**
     * Private, so instances come only from the builder.
     */
    private MocaComboFilter(String name, String componentLevelName, String[] products)
    {
        if (!name.isEmpty())
        {
            // One object serves both lists because NameFilter implements both filter interfaces.
            NameFilter filter = new NameFilter(name);
            _logger.info("Adding name filter with pattern: " + name);
            _commandFilters.add(filter);
            _triggerFilters.add(filter);
        }
        
        if (!componentLevelName.isEmpty())
        {
            ComponentLevelNameFilter filter = new ComponentLevelNameFilter(componentLevelName);
            _logger.info("Adding library filter with pattern: " + componentLevelName);
            _commandFilters.add(filter);
            _triggerFilters.add(filter);
        }
        
        if (products.length > 0)
        {
            // Starting from false makes the loop an OR chain: "a,b" gives false||a||b, which
            // matches a level whose product is a or b.
            Predicate<Trigger> triggerPredicate = t -> false;
            Predicate<Command> commandPredicate = c -> false;
            
            for (String product : products)
            {
                ProductFilter filter = new ProductFilter(product.trim());
                _logger.info("Adding product filter for product: " + product);
                triggerPredicate = triggerPredicate.or(filter.getTriggerPredicate());
                commandPredicate = commandPredicate.or(filter.getCommandPredicate());
            }
            
            // The predicates are reassigned in the loop, so they are copied into final locals for
            // the lambdas to capture.
            final Predicate<Trigger> finalTriggerPredicate = triggerPredicate;
            final Predicate<Command> finalCommandPredicate = commandPredicate;
            
            _triggerFilters.add(() -> finalTriggerPredicate);
            _commandFilters.add(() -> finalCommandPredicate);
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public Collection<StaticAnalysisCommandFilter> getCommandFilters()
    {
        return _commandFilters;
    }

    public Collection<StaticAnalysisTriggerFilter> getTriggerFilters()
    {
        return _triggerFilters;
    }
    
    private final Collection<StaticAnalysisCommandFilter> _commandFilters = new ArrayList<>();
    
    private final Collection<StaticAnalysisTriggerFilter> _triggerFilters = new ArrayList<>();
    
    private final Logger _logger = LogManager.getLogger(Utils.class);
}
