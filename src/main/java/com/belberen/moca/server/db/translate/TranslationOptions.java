package com.belberen.moca.server.db.translate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a translation asks of the caller besides the statement itself:
 * statements to run before it and after it, in the order added.
 */
public class TranslationOptions {

    public void addPreStatement(String sql) {
        _preStatements.add(sql);
    }

    public void addPostStatement(String sql) {
        _postStatements.add(sql);
    }

    /**
     * Returns the list itself, not a copy, so what the caller adds is kept.
     */
    public List<String> getPreStatements() {
        return _preStatements;
    }

    public List<String> getPostStatements() {
        return _postStatements;
    }

    /**
     * Both lists only grow, in the order filters add to them.
     */
    private final List<String> _preStatements = new ArrayList<String>();
    private final List<String> _postStatements = new ArrayList<String>();
}
