package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.util.MocaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a group of connected commands using the pipe operator.  Each
 * command is executed with the columns of the previous command's rows
 * placed on the stack as variables.  This has the effect of allowing command
 * output to be automatically passed as input to other commands.
 */
public class CommandStream implements Serializable, ExecutableComponent, Hintable {
    public CommandStream() {
        // The default limit is read from MocaUtils when the stream is built, not when it runs.
        this(MocaUtils.getRowAccumulationLimit());
    }
    
    public CommandStream(long rowAccumulationLimit) {
        _rowAccumulationLimit = rowAccumulationLimit;
    }
    
    /**
     * Gets the list of {@link CommandGroup} to execute.
     * @return the groups
     */
    public List<CommandGroup> getGroups() {
        return _groups;
    }

    /**
     * Adds a new {@link CommandGroup} to the stream.
     * @param group the group to add to the stream.
     */
    public void addGroup(CommandGroup group) {
        _groups.add(group);
    }
    
    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        return executeOnStack(exec, 0);
    }

    @Override
    public String toString() {
        StringBuilder tmp = new StringBuilder();
        Iterator<CommandGroup> i = _groups.iterator();
        while (i.hasNext()) {
            CommandGroup group = i.next();
            tmp.append(group);
            if (i.hasNext()) {
                tmp.append(" | ");
            }
        }
        return tmp.toString();
    }

    @Override
    public void addHint(String key, String value) {
        _hints.addHint(key, value);
    }
    
    @Override
    public String getHint(String hintKey) {
        return _hints.getHint(hintKey);
    }
    
    @Override
    public void addHints(Map<String, String> hints) { 
        _hints.addHints(hints);
    }
    
    @Override
    public boolean hasHint(String hintKey) {
        return _hints.hasHint(hintKey);
    }
    
    @Override
    public Map<String, String> getHints() {
        return _hints.getHints();
    }
    
    private MocaResults executeOnStack(ServerContext exec, int stackLevel)
            throws MocaException {
        
        // Each level of the stack is an independent execution level
        exec.pushStack();
        try {
            // Throws IndexOutOfBoundsException when the stream has no groups, since level 0 is
            // always read.
            CommandGroup group = _groups.get(stackLevel);
            
            // Get the local command results
            MocaResults res = group.execute(exec);
            
            // We aren't the last level
            if (stackLevel < _groups.size() - 1) {
                // set the columns of the results on the stack
                exec.setColumns(res);
                // if there are no rows, the next level is executed once
                if (res.getRowCount() == 0) {
                    // execute the next level with only the columns set
                    res = executeOnStack(exec, stackLevel + 1);
                }
                else {
                    // Results from every row are merged; the limit passed at construction bounds
                    // how many rows may be gathered.
                    ResultsAccumulator accumulator = new ResultsAccumulator(_rowAccumulationLimit);
                    
                    // iterate over the rows
                    RowIterator rows = res.getRows();
                    // Each row starts its own recursive pass through the remaining groups, so
                    // three groups yielding 2 and 3 rows run the last group 2 x 3 = 6 times.
                    while (rows.hasNext()) {
                        rows.next();
                        // set the row on the stack
                        exec.setRow(rows);
                        // execute the next level with the current row bound
                        MocaResults tmpRes = executeOnStack(exec, stackLevel + 1);
                        accumulator.addResults(tmpRes);
                    }
                    res = accumulator.getResults();
                }
            }
            return res;
        }
        finally {
            // Always pop the level that was pushed, even on failure
            exec.popStack(true);
        }
    }

    /**
     * Groups are joined with " | " in toString and run left to right by stack level.
     */
    private List<CommandGroup> _groups = new ArrayList<CommandGroup>();
    private final long _rowAccumulationLimit;
    private final HintManager _hints = new HintManager();
    
    private static final long serialVersionUID = -3964154980691694469L;
}
