// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

/**
 * Client of the data storage (OData) service. An entity set argument may also be a set
 * path such as {@code Customers(1)/Orders}.
 */
public interface IStorageService {
    /**
     * Gets the schema of an entity set.
     */
    ISchemaResults getSchema(String entitySet) throws DataStorageServiceException;

    /**
     * Queries an entity set.
     *
     * @param entitySet Entity set name or set path
     * @param filter The filter, or null for all entities
     * @param orderBy OData $orderby text ("Prop [asc|desc], ..."), or null
     */
    IQueryResults query(String entitySet, FilterBuilder filter, String orderBy)
        throws DataStorageServiceException;

    /**
     * Follows a navigation link as given by {@link IQueryResults#getAllLinks()}.
     */
    IQueryResults navigate(String navigationLink) throws DataStorageServiceException;
}
