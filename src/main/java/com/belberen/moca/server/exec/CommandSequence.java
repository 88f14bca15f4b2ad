package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A CommandSequence represents a group of {@link CommandStream}s that can be
 * executed serially. Only the results of the last stream is returned.
 */
public class CommandSequence implements Serializable, ExecutableComponent, Hintable {
    /**
     * Gets the list of {@link CommandStream}s that can be executed.
     * @return the streams
     */
    public List<CommandStream> getStreams() {
        // Returns the live list; changes made through it alter what execute runs.
        return _streams;
    }

    /**
     * Adds a new {@link CommandStream} to the sequence.
     * @param stream the stream to be added to the sequence
     */
    public void addStream(CommandStream stream) {
        _streams.add(stream);
    }
    
    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        // Stays null when the sequence has no streams, so an empty sequence returns null rather
        // than empty results.
        MocaResults res = null;
        Iterator<CommandStream> i = _streams.iterator();
        while (i.hasNext()) {
            CommandStream stream = i.next();
            res = stream.execute(exec);
            
            // Clear the error state between statements; only the last
            // statement's error state is kept.
            if (i.hasNext()) {
                exec.clearError();
            }
        }
        return res;
    }
    
    @Override
    public String toString() {
        // Streams are joined with "; " inside braces, e.g. two streams a and b print as {a; b}.
        StringBuilder tmp = new StringBuilder("{");
        Iterator<CommandStream> i = _streams.iterator();
        while (i.hasNext()) {
            CommandStream stream = i.next();
            tmp.append(stream);
            if (i.hasNext()) {
                tmp.append("; ");
            }
        }
        tmp.append('}');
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
    
    /**
     * Streams run in insertion order; only the last one's results are returned.
     */
    private final List<CommandStream> _streams = new ArrayList<CommandStream>();
    
    private static final long serialVersionUID = 6843629792467515246L;
    
    private final HintManager _hints = new HintManager();
}
