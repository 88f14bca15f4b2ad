/*
 * Supplies a QueryAdvisor that changes nothing: the SQL comes back unchanged and both result
 * callbacks are empty. Every call returns the same shared stateless instance.
 */
package com.belberen.moca.db;

import com.belberen.moca.EditableResults;
import com.belberen.moca.server.db.BindList;

public class NullQueryHook implements QueryHook {
    @Override
    public QueryAdvisor getQueryAdvisor() {
        return _instance;
    }
    
    private static class Advisor implements QueryAdvisor {

        @Override
        public String adviseQuery(String sql, BindList bindList) {
            return sql;
        }

        @Override
        public void adviseMetadata(EditableResults res) {
        }

        @Override
        public void adviseRowData(EditableResults res) {
        }
    }
    
    private static final Advisor _instance = new Advisor();
}
