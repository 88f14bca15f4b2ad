package com.belberen.moca.dao;

import java.util.List;

/**
 * DAOCriteria - A query over the objects of one DAO, narrowed by equality constraints.
 * @param <T> the DAO object type.
 */
public interface DAOCriteria<T> {
    /**
     * Adds the constraint that the property equals the value.
     * @param propertyName the object's property.
     * @param value the value the property must have.
     * @return this criteria.
     */
    DAOCriteria<T> eq(String propertyName, Object value);

    /**
     * @return the objects that meet every constraint, or an empty list.
     */
    List<T> list();
}
