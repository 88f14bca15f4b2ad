package com.belberen.moca;

/**
 * Interface that represents results that are paged.
 * 
 */
public interface PagedResults extends EditableResults {
    
    /**
     * The starting row that these results apply for.
     * @return the start row number
     */
    public int getStartRow();
    
    /**
     * Gets the number of return rows. This is not the total number
     * rows available for the page.
     * 
     * @return the current number of rows returned
     */
    public int getRowLimit();
    
    /**
     * The total number of rows for this dataset. This may need to 
     * be calculated and may require additional work depending on the 
     * implementation of the datastore.
     * <p>
     * Note the only way to get this information may be to re-execute a query.
     * You should call isTotalRowCountCalculated() to determine if this value
     * has been calculated or not.
     * @return the total number of rows for this dataset
     */
    public int getTotalRowCount();
    
    /**
     * Determines whether the total row count information has been
     * calculated.
     * 
     * @return true if the total row count has been calculated
     */
    public boolean isTotalRowCountCalculated();
}
