/*
 * Pairs a rule set with one of its rule methods, taking the rule's id from that method's
 * StaticAnalysisRule annotation.
 */
package com.belberen.moca.analysis;

import java.lang.reflect.Method;

public class IdentifiedRule {
    
    private final RuleSet _ruleSet;
    private final Method _method;
    private final String _id;
    
    IdentifiedRule(RuleSet ruleSet, Method method) {
        _ruleSet = ruleSet;
        _method = method;
        // The method must carry StaticAnalysisRule; otherwise getAnnotation returns null and
        // construction throws.
        _id = _method.getAnnotation(StaticAnalysisRule.class).id();
    }

    Method getMethod() {
        return _method;
    }

    RuleSet getRuleSet() {
        return _ruleSet;
    }
    
    @Override
    public String toString() {
        return _id;
    }
    
    public String getId() {
        return _id;
    }
    
}
