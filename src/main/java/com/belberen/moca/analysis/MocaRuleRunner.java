/*
 * Runs static analysis rules over a repository's commands and triggers on a fixed thread pool and
 * gathers their issues. processRepo builds a StaticAnalyzer, then for each rule submits one task
 * per accepted command or trigger that the rule method's first parameter can take, passing either
 * the object itself or an analysis context built from it inside the task. Futures are kept per
 * rule in rule order, then awaited with a per-future timeout, and their results go into
 * RuleResults. Tasks read the analyzer field when they run, and cleanup shuts the pool down.
 */
package com.belberen.moca.analysis;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.LocalSyntaxCommand;
import com.belberen.moca.server.repository.Trigger;
import com.belberen.moca.server.repository.analysis.GenericCommandStaticAnalysisContext;
import com.belberen.moca.server.repository.analysis.LocalSyntaxStaticAnalysisContext;
import com.belberen.moca.server.repository.analysis.StaticAnalyzer;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MocaRuleRunner implements RuleRunner {
    private StaticAnalyzer _analyzer;
    private final long _timeout;
    private final ExecutorService _executorService;
    
    /**
     * Shuts down the pool: queued tasks still finish, but later processRepo submissions are not
     * accepted.
     */
    void cleanup() {
        _executorService.shutdown();
    }
    
    public MocaRuleRunner(int size, long timeout) {
        _executorService = Executors.newFixedThreadPool(size);
        _timeout = timeout;
        _logger.info(String.format("Starting Moca Rule Runner with size of %d threads and timeout of %d %s", 
                size, timeout, _unit));
    }
    
    private void processTrigger(IdentifiedRule rule, 
            Set<Future<Issue>> issues,
            Trigger trigger) {
        final Method method = rule.getMethod();
        // Passing the trigger directly wins; otherwise a rule taking a local syntax context gets
        // one built from the trigger's syntax, and a rule taking neither gets no task.
        if (isMethodMatch(method, trigger)) {
            issues.add(invokeRuleMethod(rule.getRuleSet(), method, trigger));
        } else if (method.getParameterTypes()[0].isAssignableFrom(LocalSyntaxStaticAnalysisContext.class)) {
            issues.add(invokeContextMethod(rule.getRuleSet(), method, trigger));
        }
        
    }
    
    private void processCommand(IdentifiedRule rule, 
            Set<Future<Issue>> issues,
            Command command) {
        final Method method = rule.getMethod();
        // Checks run in order: the command itself, then a generic command context, then a local
        // syntax context, so a method whose parameter fits several gets only the first.
        if (isMethodMatch(method, command)) {
            issues.add(invokeRuleMethod(rule.getRuleSet(), method, command));
        } else if (isMethodGenericContextMatch(method, command)) {
            issues.add(invokeContextMethod(rule.getRuleSet(), method, command));
        } else if (isMethodLSContextMatch(method, command)) {
            // The cast selects the LocalSyntaxCommand overload of invokeContextMethod, since
            // overloads are chosen by static type at compile time.
            issues.add(invokeContextMethod(rule.getRuleSet(), method, ((LocalSyntaxCommand)command)));
        }
    }

    private boolean isMethodMatch(final Method method, Object object) {
        // Every rule method needs at least one parameter; only the first one's type is tested
        // against the object's runtime class.
        return method.getParameterTypes()[0].isAssignableFrom(object.getClass());
    }
    
    private boolean isMethodLSContextMatch(final Method method, Command command) {
        // The second test is true when the command's runtime class is LocalSyntaxCommand or a
        // supertype of it.
        return method.getParameterTypes()[0].isAssignableFrom(LocalSyntaxStaticAnalysisContext.class) &&
                command.getClass().isAssignableFrom(LocalSyntaxCommand.class);
    }
    
    private boolean isMethodGenericContextMatch(final Method method, Command command) {
        return method.getParameterTypes()[0].isAssignableFrom(GenericCommandStaticAnalysisContext.class);
    }
    
    private Future<Issue> invokeRuleMethod(final RuleSet rule, 
            final Method method,
            final Object obj) {
        Callable<Issue> issue = new Callable<Issue>() {

            @Override
            public Issue call() throws Exception {
               // Runs on a pool thread; anything the rule throws surfaces later from Future.get as
               // an ExecutionException.
               return (Issue)method.invoke(rule, obj);
            }};
        return _executorService.submit(issue);
    }
    
    private Future<Issue> invokeContextMethod(final RuleSet rule, 
            final Method method,
            final Command command) {
        Callable<Issue> issue = new Callable<Issue>() {
            @Override
            public Issue call() throws Exception {
                // The analysis is done inside the task, so its cost runs on the pool and counts
                // toward the caller's timed wait; _analyzer is read at run time, not at
                // submission.
                final GenericCommandStaticAnalysisContext ctx = _analyzer.analyzeDefinedCommand(command);
                return (Issue) method.invoke(rule, ctx);
            }};
        return _executorService.submit(issue);
    }
    
    private Future<Issue> invokeContextMethod(final RuleSet rule, 
            final Method method,
            final LocalSyntaxCommand command) {
        Callable<Issue> issue = new Callable<Issue>() {
            @Override
            public Issue call() throws Exception {
                final LocalSyntaxStaticAnalysisContext ctx = _analyzer.analyzeLocalSyntaxCommand(command);
                return (Issue) method.invoke(rule, ctx);
            }};
        return _executorService.submit(issue);
    }
    
    private Future<Issue> invokeContextMethod(final RuleSet rule, 
            final Method method,
            final Trigger trigger) {
        Callable<Issue> issue = new Callable<Issue>() {
            @Override
            public Issue call() throws Exception {
                return (Issue) method.invoke(rule, _analyzer.analyzeLocalSyntax(trigger.getSyntax()));
            }};
        return _executorService.submit(issue);
    }

    private final Logger _logger = LogManager.getLogger(getClass());
    /**
     * Instance initialisers run before the constructor body, so _unit and _logger are already set
     * when the constructor logs with them.
     */
    private final TimeUnit _unit = TimeUnit.SECONDS;
    @Override
    public RuleResults processRepo(Collection<IdentifiedRule> rules,
            CommandRepository repository) {
        return processRepo(rules, repository, x -> true, x -> true);
    }
    
    @Override
    public RuleResults processRepo(Collection<IdentifiedRule> rules,
            CommandRepository repository, Predicate<Command> commandFilter, Predicate<Trigger> triggerFilter) {
        // Replaced on every call; tasks read this field when they run.
        _analyzer = new StaticAnalyzer(repository);
        RuleResults ruleResults = new RuleResults();
        // LinkedHashMap keeps rules in iteration order for collection; within a rule the HashSet
        // leaves future order unspecified.
        Map<IdentifiedRule, Set<Future<Issue>>> res = new LinkedHashMap<>();
        
        int totalSize = 0;
        for (IdentifiedRule rule : rules) {
            Set<Future<Issue>> issues = new HashSet<>();
            
            repository.getAllCommands().stream().filter(commandFilter).forEach(command -> processCommand(rule, issues, command));
            repository.getAllTriggers().stream().filter(triggerFilter).forEach(trigger -> processTrigger(rule, issues, trigger));
            // Counts tasks submitted for this rule, e.g. 10 matching commands plus 5 triggers log
            // as 15 executions.
            int size = issues.size();
            totalSize += size;
            _logger.info(String.format("%s found %d executions", rule, size));
            res.put(rule, issues);
        }
        
        _logger.info("Total rules executions: " + totalSize);
        
        for (Map.Entry<IdentifiedRule, Set<Future<Issue>>> ent : res.entrySet()) {
            IdentifiedRule ruleId = ent.getKey();
            for (Future<Issue> issue : ent.getValue()) {
                try {
                    ruleResults.addIssue(ruleId, 
                            issue.get(_timeout, _unit));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; this future's issue is dropped and the loop
                    // goes on.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    _logger.error("Exception from calling rule: " + ruleId);
                    // Prints the rule's own exception when the cause is the reflection
                    // InvocationTargetException wrapping it, otherwise the cause itself.
                    (e.getCause().getCause() != null ? e.getCause().getCause() : e.getCause()).printStackTrace();
                    // Moves on to the rule's remaining futures.
                    continue;
                } catch (TimeoutException e) {
                    _logger.info(String.format("Timeout hit from rule: %s, after: %d %s", 
                            ruleId, _timeout, _unit));
                    // Leaves this rule's remaining futures unread, without cancelling them, and
                    // moves to the next rule.
                    break;
                }
            }
        }
        
        return ruleResults;
    } 
}
