package com.belberen.moca.dao;

import java.io.Serializable;

/**
 * GenericDAO - The generic DAO base interface inherits from
 * UnknownKeyDAO and provides the {@link #read} read-by-key
 * method.
 */
public interface GenericDAO<T, PK extends Serializable> extends UnknownKeyDAO<T> {
    /**
     * Reads an object given its primary key from the database.
     * @param id the objects primary key.
     * @return the object matching the primary key provided or null.
     */
    T read(PK id);
}
