package com.belberen.moca.cluster.dao;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.dao.GenericDAO;

import java.util.List;

/**
 * Data access for role definitions keyed by a String, adding row locking and a read that skips the
 * star roles.
 */
public interface RoleDefinitionDAO extends GenericDAO<RoleDefinition, String>{
    
    /**
     * Locks the given row.
     * @param rd Row to lock
     * @param b lock option
     * @return true if lock is successful.
     */
    public boolean lockRow(RoleDefinition rd, boolean b);
    
    /**
     * Will read all roles but the ones for <code>*</code>.
     * @return The list of all matching roles
     */
    public List<RoleDefinition> readAllWithoutStar(); 
}
