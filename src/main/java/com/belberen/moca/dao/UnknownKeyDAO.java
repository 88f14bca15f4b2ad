package com.belberen.moca.dao;

import java.util.List;

/**
 * UnknownKeyDAO - The unknown key DAO interface defines those
 * DAO operations that do not require knowledge of the object's
 * primary key: create, save, update and delete.
 * @param <T> the DAO object type.
 */
public interface UnknownKeyDAO<T> {
    /**
     * Reads all objects from the database.
     * @return the list of all objects or an empty list.
     */
    List<T> readAll();

    /**
     * Saves the object to the database. If the object is new,
     * it is inserted; otherwise the matching row is updated.
     * @param object to be saved.
     * @deprecated use {@link #saveOrUpdate} or {@link #persist} instead
     */
    @Deprecated
    void save(T object);

    /**
     * Saves the object to the database. If the object is new,
     * it is inserted; otherwise the matching row is updated.
     * @param object to be saved.
     */
    void saveOrUpdate(T object);

    /**
     * Persists the given object to the database
     * @param object to be persisted.
     */
    void persist(T object);

    /**
     * Deletes the object from the database.
     * @param object to be deleted.
     */
    void delete(T object);

    /**
     * Flushes pending operations to the database.
     */
    void flush();

    /**
     * Creates an empty criteria that allows specifying constraints through the
     * {@link DAOCriteria#eq} method. Calling the {@link DAOCriteria#list()}
     * method of the criteria will return all records.
     * 
     * @return an empty criteria
     */
    DAOCriteria<T> createEmptyCriteria();
}
