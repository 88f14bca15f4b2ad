/*
 * Lets a hook provide a QueryAdvisor that can rewrite SQL using its bind list and adjust result
 * metadata and row data. Each step may throw MocaException.
 */
package com.belberen.moca.db;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.db.BindList;

public interface QueryHook {
    QueryAdvisor getQueryAdvisor();
    
    interface QueryAdvisor {
        String adviseQuery(String sql, BindList bindList) throws MocaException;
        void adviseMetadata(EditableResults res) throws MocaException;
        void adviseRowData(EditableResults res) throws MocaException;
    }
}
