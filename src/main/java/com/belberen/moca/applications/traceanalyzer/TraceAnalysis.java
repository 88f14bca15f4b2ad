package com.belberen.moca.applications.traceanalyzer;

import com.belberen.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the currently known analysis about a trace. Currently some
 * analysis is done by the API, and the rest is set as noteworthy for later
 * analysis.
 * 
 * This class is thread safe.
 */
public class TraceAnalysis
{
    /**
     * Each list below is wrapped unmodifiable in the constructor, so getters hand out read-only
     * views and callers cannot alter the analysis.
     */
    private final List<CommandExecution> _allCommands;
    
    /*
     * This list contains all SqlExecutions including those that are not associated with any command.
     */
    private final List<SqlExecution> _allSqlExecutions;
    
    private final List<ClientExecution> _allClientExecutions;
    
    private final List<RequestExecution> _allRequests;
    
    private final List<Execution> _allExecutions;
    
    private final List<TracePause> _allPausesAboveThreshold;
    
    private final List<TraceLine> _allErrorLines;

    /**
     * Each pair holds an error line and the status line that follows it on the same command line.
     */
    private final List<Pair<TraceLine, TraceLine>> _allCommandErrorStatusLines;

    /**
     * Time totals are computed once in the constructor and never change afterwards.
     */
    private final long _totalCommandAppTime;
    
    private final long _totalCommandSqlTime;
    
    private final long _totalRequestTimes;
    
    private final long _totalDeadTime;
    
    private final long _totalSqlExecutionTime;
    
    private final long _pauseThreshold;
    
    private final long _parseTimeMs;
    
    //-- Methods for package access --//
    
    /**
     * Simple constructor. Using this raw TraceAnalysis can lead to 
     * inconsistent analysis.
     */
    TraceAnalysis(List<CommandExecution> allCommands,
        List<SqlExecution> allSqlExecutions, List<ClientExecution> allClientExecutions, 
        List<RequestExecution> allRequests, List<Execution> allExecutions,
        List<TracePause> allPausesAboveThreshold, long pauseThreshold, 
        List<TraceLine> allErrorLines, 
        List<Pair<TraceLine, TraceLine>> allCommandErrorStatusLines, long parseTimeMs)
    {
        // These are views, not copies, so whoever built the lists must stop changing them once
        // they are passed in.
        _allCommands = Collections.unmodifiableList(allCommands);
        _allSqlExecutions = Collections.unmodifiableList(allSqlExecutions);
        _allClientExecutions = Collections.unmodifiableList(allClientExecutions);
        _allRequests = Collections.unmodifiableList(allRequests);
        _allExecutions = Collections.unmodifiableList(allExecutions);
        _allPausesAboveThreshold = Collections.unmodifiableList(allPausesAboveThreshold);
        _pauseThreshold = pauseThreshold;
        _allErrorLines = Collections.unmodifiableList(allErrorLines);
        _allCommandErrorStatusLines = Collections.unmodifiableList(allCommandErrorStatusLines);
        
        // Self times are summed so nested commands are not counted twice; app and SQL time are
        // kept apart so getTotalCommandTime can add them.
        long tempTime = 0, tempTime2 = 0;
        for (CommandExecution execution : allCommands)
        {
            tempTime += execution.getSelfTime();
            tempTime2 += execution.getSelfSqlTime();
        }
        _totalCommandAppTime = tempTime;
        _totalCommandSqlTime = tempTime2;
        
        tempTime = 0;
        for (RequestExecution exec : allRequests)
        {
            tempTime += exec.getExecutionTime();
        }
        _totalRequestTimes = tempTime;
        
        tempTime = 0;
        // The first and last entries are skipped because they fall before the first request and
        // after the last one, not between them. With five gaps, only indexes 1 to 3 are summed.
        // With two or fewer, the total stays zero.
        for (int i = 1; i < _allClientExecutions.size() - 1; i++)
        {
            tempTime += _allClientExecutions.get(i).getExecutionTime();
        }
        _totalDeadTime = tempTime;
        
        // This counts every SQL execution, including those with no parent command, so it can be
        // larger than the command SQL total.
        tempTime = 0;
        for (SqlExecution sql : allSqlExecutions)
        {
            tempTime += sql.getExecutionTime();
        }
        _totalSqlExecutionTime = tempTime;
        _parseTimeMs = parseTimeMs;
    }
    
    //-- Public methods --//
    
    /**
     * Gets the number of pauses that are longer than
     * {@link #getPauseThreshold()} milliseconds.
     */
    public int getNumberOfIrregularPauses()
    {
        return _allPausesAboveThreshold.size();
    }
    
    /**
     * Gets the threshold that was used to determine the counted pauses.
     */
    public long getPauseThreshold()
    {
        return _pauseThreshold;
    }
    
    /**
     * Gets a list of all pauses which are longer than
     * {@link #getPauseThreshold()} milliseconds
     */
    public List<TracePause> getAllPausesAboveThreshold()
    {
        return _allPausesAboveThreshold;
    }
    
    /**
     * Gets a list of all commands that were done.
     */
    public List<CommandExecution> getAllCommandExecutions()
    {
        return _allCommands;
    }
    
    /**
     * Gets the total time in milliseconds spent in commands
     */
    public long getTotalCommandTime()
    {
        // This is the sum of both self-time totals, so app time plus SQL time always equals this
        // value.
        return _totalCommandAppTime + _totalCommandSqlTime;
    }
    
    /**
     * Gets the total time in milliseconds spent in commands
     * excluding sql execution time
     */
    public long getTotalCommandAppTime()
    {
        return _totalCommandAppTime;
    }

    /**
     * Gets the total sql time in milliseconds spent in commands
     */
    public long getTotalCommandSqlTime()
    {
        return _totalCommandSqlTime;
    }
    
    /**
     * As a measure of the application usage, this gets the total number of commands
     * that were executed in the trace.
     */
    public int getNumberOfCommandsExecuted()
    {
        return _allCommands.size();
    }
    
    /**
     * Gets a list of all the sql commands executed. The Sql execution contains information 
     * about the command that executed them if they weren't executed as a result of processing another 
     * command. Otherwise the parent reference will be "null".
     */
    public List<SqlExecution> getAllSqlExecutions()
    {
        return _allSqlExecutions;
    }
    
    /**
     * Gets a list of all the sql commands executed that were slower than the given threshold.
     * The Sql execution contains information about the command that executed them if they weren't
     * executed as a result of processing another command. Otherwise the parent reference will
     * be "null".
     */
    public List<SqlExecution> getAllSqlExecutions(long aboveThresholdMs)
    {
        // The threshold is inclusive: a 100 ms execution is kept when the threshold is 100.
        List<SqlExecution> executionsAboveThreshold = new ArrayList<SqlExecution>();
        for (SqlExecution sql : _allSqlExecutions)
        {
            if (sql.getExecutionTime() >= aboveThresholdMs)
            {
                executionsAboveThreshold.add(sql);
            }
        }
        // A new list is built on every call, so the result reflects only this threshold.
        return Collections.unmodifiableList(executionsAboveThreshold);
    }
    
    /**
     * Gets the total time spent executing Sql in ms
     */
    public long getTotalSqlExecutionTime()
    {
        return _totalSqlExecutionTime;
    }
    
    /**
     * Gets the number of Sql executions done in this transaction
     */
    public int getNumberOfSqlExecutions()
    {
        return _allSqlExecutions.size();
    }
    
    /**
     * Gets the gaps between client executions.
     * 
     * Note: The first and last ClientExecution aren't
     * actually gaps because there would be no client the trace
     * started from.
     */
    public List<ClientExecution> getAllClientExecutionGaps()
    {
        // The first and last entries are included here, even though getTotalClientTime leaves them
        // out.
        return _allClientExecutions;
    }
    
    /**
     * Gets the total time that was spent within transactions on
     * the client. This might be dead time from libmoca sending
     * data slowly, or actual client processing.
     */
    public long getTotalClientTime()
    {
        return _totalDeadTime;
    }
    
    /**
     * Get all the first level request executions within
     * this trace. Nested requests will only add to the total
     * request execution time, but will not appear in this list.
     */
    public List<RequestExecution> getAllRequests()
    {
        return _allRequests;
    }
    
    /**
     * Gets the total time spent servicing all requests within
     * this transaction trace
     */
    public long getTotalRequestTime()
    {
        return _totalRequestTimes;
    }
    
    /**
     * Gets the total number of requests executed
     * within this trace.
     */
    public int getNumerOfRequests()
    {
        return _allRequests.size();
    }

    /**
     * Gets a list of all detectable executions (this sums
     * up all other executions).
     */
    public List<Execution> getAllExecutions()
    {
        return _allExecutions;
    }
    
    /**
     * Gets a list of all the error lines in the MOCA session
     */
    public List<TraceLine> getAllErrorLines()
    {
        return _allErrorLines;
    }

    /**
     * Gets a list of all the errors with their associated statuses after a command
     * is submitted one after the other on the same line
     * Example: set variable ; [ app ] do appcmd ; return status
     */
    public List<Pair<TraceLine, TraceLine>> getAllCommandErrorStatusLines() {
        return _allCommandErrorStatusLines;
    }

    /**
     * Gets the time in ms it took to parse/analyze this trace.
     */
    public long getParseTimeInMs()
    {
        return _parseTimeMs;
    }
}
