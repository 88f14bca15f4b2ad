package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;

/**
 * Merges the results of the runs of a pipe level into one result set: the columns are the union
 * of all columns (in order of appearance), a row lacking a column holds null there. More rows
 * than the limit (when positive) is an error.
 */
public class ResultsAccumulator {
    public static final int ROW_LIMIT_CODE = 540;

    public ResultsAccumulator(long rowLimit) {
        _rowLimit = rowLimit;
    }

    public void addResults(MocaResults res) throws MocaException {
        if (res == null) {
            return;
        }
        // A single result set is handed on as it is (paged results keep their paging).
        if (_count++ == 0) {
            _single = res;
            return;
        }
        // On the second set, the held first set is replayed through this method so that its
        // columns and rows come first. _count is already non-zero, so it is not held again.
        if (_single != null) {
            MocaResults first = _single;
            _single = null;
            addResults(first);
        }
        for (int c = 0; c < res.getColumnCount(); c++) {
            if (!_results.containsColumn(res.getColumnName(c))) {
                _results.addColumn(res.getColumnName(c), res.getColumnType(c));
            }
        }
        // Rewinds so that every row is read, even from a set that was partly read before.
        res.reset();
        while (res.next()) {
            // Checked before each add. With a limit of 2, the third merged row throws, counting
            // rows from all sets together.
            if (_rowLimit > 0 && _results.getRowCount() >= _rowLimit) {
                MocaException e = new MocaException(ROW_LIMIT_CODE, "Row limit (^limit^) exceeded while piping results");
                e.addArg("limit", _rowLimit);
                throw e;
            }
            _results.addRow();
            for (int c = 0; c < res.getColumnCount(); c++) {
                _results.setValue(res.getColumnName(c), res.getValue(c));
            }
        }
    }

    public MocaResults getResults() {
        // Rewound so the caller reads from the first row.
        MocaResults res = _single != null ? _single : _results;
        res.reset();
        return res;
    }

    private MocaResults _single;
    private int _count;
    private final long _rowLimit;
    private final EditableResults _results = new SimpleResults();
}
