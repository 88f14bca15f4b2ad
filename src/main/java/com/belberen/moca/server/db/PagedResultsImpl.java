/*
 * Holds one page of query results, recording the start row and row limit it was built with, plus a
 * total row count that stays at minus one until it is set. Adding or removing a row shifts that
 * total by one, but only once it has been set.
 */
package com.belberen.moca.server.db;

import com.belberen.moca.PagedResults;
import com.belberen.moca.SimpleResults;

import java.util.Map;

/**
 * A class that represents paged results from an SQL query.
 *
 */
class PagedResultsImpl extends SimpleResults implements PagedResults {
    /**
     * Marks a total that has not been set; isTotalRowCountCalculated compares against it.
     */
    static final int TOTAL_ROW_NOT_CALCULATED_VAL = -1;

    PagedResultsImpl(int startRow, int limit) {
        _startRow = startRow;
        _limit = limit;
    }
    
    @Override
    public int getStartRow() {
        return _startRow;
    }
    
    @Override
    public int getRowLimit() {
        return _limit;
    }
    
    @Override
    public int getTotalRowCount() {
        return _totalRowCount;
    }


    @Override
    public boolean isTotalRowCountCalculated() {
        return _totalRowCount != TOTAL_ROW_NOT_CALCULATED_VAL;
    }

    @Override
    public void addRow() {
        super.addRow();
        changeTotalRowCount(1);
    }

    @Override
    public void addRow(Map<String, Object> rowData) {
        super.addRow(rowData);
        changeTotalRowCount(1);
    }


    @Override
    public void removeRow() {
        super.removeRow();
        changeTotalRowCount(-1);
    }
   
    /**
     * Sets the total row count for this query
     * @param totalRowCount
     */
    void setTotalRowCount(int totalRowCount) {
        _totalRowCount = totalRowCount;
    }
    
    /**
     * For example, with the total set to 50, an addRow makes it 51, but while it is still -1,
     * adding rows changes nothing.
     */
    private void changeTotalRowCount(int change) {
        if (isTotalRowCountCalculated()) {
            _totalRowCount += change;
        }
    }

    private final int _startRow;
    private final int _limit;
        
    private int _totalRowCount = TOTAL_ROW_NOT_CALCULATED_VAL;
    private static final long serialVersionUID = 6712183111786982589L;

}
