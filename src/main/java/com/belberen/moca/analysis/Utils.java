/*
 * Serves the analysis setup from a Spring context loaded from "analysis.xml" when the class is
 * first used. It turns RuleSet beans into rules by reflection and lazily loads and initializes the
 * shared command repository. It also folds filter beans and extra filters into one command
 * predicate and one trigger predicate, and hands results to every reporter bean.
 */
package com.belberen.moca.analysis;

import com.belberen.moca.analysis.filter.StaticAnalysisCommandFilter;
import com.belberen.moca.analysis.filter.StaticAnalysisTriggerFilter;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.SpringTools;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.Trigger;
import com.belberen.moca.server.repository.file.Mbuild;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class Utils
{
    /**
     * Uses every RuleSet bean in the context.
     */
    public static Collection<IdentifiedRule> getRules()
    {
        return getRules(_applicationContext.getBeansOfType(RuleSet.class).values());
    }

    /**
     * Only methods declared by each bean's own class are scanned, private ones included and
     * inherited ones excluded. A method counts when it is annotated and its return type is Issue
     * or a supertype of Issue. If two methods share an id, the whole result is an empty list: for
     * example, beans A and B both declaring id "R1" yield no rules, and the clash is only logged
     * at info level.
     */
    public static Collection<IdentifiedRule> getRules(Collection<RuleSet> ruleSet)
    {
        List<IdentifiedRule> methods = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for(RuleSet rule: ruleSet){
            for (Method method : rule.getClass().getDeclaredMethods())
            {
                if (method.isAnnotationPresent(StaticAnalysisRule.class) 
                    && method.getReturnType().isAssignableFrom(Issue.class))
                {
                    String id = method.getAnnotation(StaticAnalysisRule.class).id();
                    if (ids.add(id))
                    {
                        methods.add(new IdentifiedRule(rule, method));
                    } else {
                        _logger.info(String.format("Found conflicting Static Analysis Rule id: %s. Fix and rerun given all ids: %s", id, ids));
                        return Collections.emptyList();
                    }
                }
            }
        }
        return methods;
    }

    public static Collection<RuleResultsReporter> getReporters()
    {
        return _applicationContext.getBeansOfType(RuleResultsReporter.class).values();
    }

    /**
     * Synchronized lazy load: the first call reads the repository through Mbuild and initializes
     * each component level, and later calls return the same instance. A configuration failure is
     * rethrown unchecked, keeping only its message.
     */
    public static synchronized CommandRepository getCommandRepository()
    {
        if (_repo == null)
        {
            _repo = Mbuild.getCommandRepository();
            
            for (ComponentLevel level : _repo.getLevels())
            {
                try
                {
                    DefaultServerContextFactory.initializeLevel(
                        ServerUtils.getCurrentContext(),
                        level);
                }
                catch (SystemConfigurationException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
        return _repo;
    }

    /**
     * Every reporter bean gets the same results object; with no reporters nothing is shown.
     */
    public static void displayResults(RuleResults res)
    {
        for(RuleResultsReporter reporter: getReporters())
        {
            reporter.reportResults(res);
        }
    }

    /**
     * ANDs the predicates of the filter beans and then of the extra filters. For example, a bean
     * filter A and a name filter N give A.and(N), which stops at the first false. With no filters
     * at all the result accepts every command.
     */
    public static Predicate<Command> getCommandFilters(Collection<StaticAnalysisCommandFilter> additionalFilters) 
    {
        Collection<StaticAnalysisCommandFilter> commandPredicates = _applicationContext.getBeansOfType(StaticAnalysisCommandFilter.class).values();
        
        return Stream.concat(commandPredicates.stream(), additionalFilters.stream())
            .map(StaticAnalysisCommandFilter::getCommandPredicate)
            .reduce(Predicate::and)
            .orElse(x -> true);
    }

    /**
     * Uses the filter beans alone.
     */
    public static Predicate<Command> getCommandFilters() {
        return getCommandFilters(Collections.emptyList());
    }

    /**
     * Same combination as for commands: all predicates are ANDed, and with none every trigger
     * passes.
     */
    public static Predicate<Trigger> getTriggerFilters(Collection<StaticAnalysisTriggerFilter> additionalFilters)
    {
        Collection<StaticAnalysisTriggerFilter> triggerPredicates = _applicationContext.getBeansOfType(StaticAnalysisTriggerFilter.class).values();
        
        return Stream.concat(triggerPredicates.stream(), additionalFilters.stream())
            .map(StaticAnalysisTriggerFilter::getTriggerPredicate)
            .reduce(Predicate::and)
            .orElse(x -> true);
    }

    public static Predicate<Trigger> getTriggerFilters() {
        return getTriggerFilters(Collections.emptyList());
    }

    private static CommandRepository _repo = null;
    private static final Logger _logger = LogManager.getLogger(Utils.class);
    /**
     * The context is built during class initialization, so a failure here surfaces as an
     * initialization error on first use of Utils.
     */
    private static final ApplicationContext _applicationContext = SpringTools.getContextUsingDataDirectories("analysis.xml");
}
