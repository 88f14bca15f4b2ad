package com.belberen.bpp.components.core;

import com.belberen.bpp.BppConfiguration;
import com.belberen.bpp.DataStorageResultsException;
import com.belberen.bpp.NavigationSet;
import com.belberen.bpp.ServiceUnavailableException;
import com.belberen.bpp.UnhandledDataStorageException;
import com.belberen.bpp.UnknownEntitySetException;
import com.belberen.bpp.storage.DataStorageServiceException;
import com.belberen.bpp.storage.FilterBuilder;
import com.belberen.bpp.storage.IQueryResults;
import com.belberen.bpp.storage.ISchemaResults;
import com.belberen.bpp.storage.IStorageService;
import com.belberen.bpp.storage.InvalidTypeConversionException;
import com.belberen.bpp.storage.ODataArgument;
import com.belberen.bpp.storage.ODataOperator;
import com.belberen.bpp.storage.ODataType;
import com.belberen.bpp.storage.RequestInfo;
import com.belberen.bpp.storage.StorageService;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;

import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Provides a wrapper for use in MOCA to perform CRUD operations against
 * a data storage system using OData.
 */
public class DataStorageCrudService {
    /**
     * Column name for the property
     */
    private static final String PropertyName = "PropertyName";
    
    /**
     * Column name for the property type
     */
    private static final String PropertyType = "PropertyType";
    
    /**
     * Column name for navigation set
     */
    private static final String NavSetPropertyName = "NavigationSet";
    
    /**
     * Logger for the class
     */
    private static final Logger _logger =
        Logger.getLogger(DataStorageCrudService.class);
    
    /**
     * The data storage service that we will use to access the OData
     * services
     */
    private IStorageService _svc;
    
    /**
     * Constructor
     * 
     * @throws MocaException  There is no BPP server configured
     */
    public DataStorageCrudService() throws MocaException {
        // Fails fast with the configuration exceptions when no usable base URL is configured.
        _svc = new StorageService(
            BppConfiguration.getBaseUrl());
    }
    
    /**
     * Constructs a service with a given IStorageService implementation.
     * 
     * @param svc Storage service
     */
    public DataStorageCrudService(IStorageService svc) {
        _svc = svc;
    }
    
    /**
     * Executes a query against the given data storage service
     * given an entity set name and some filters.
     * 
     * @param mocaCtx          The MOCA context
     * @param entitySet        Name of the entity set or set path to query
     * @return results         The query results
     * @throws MocaException   The request failed
     */
    public MocaResults queryData(MocaContext mocaCtx, String entitySet) throws MocaException {
        // Created before the try so that partial results, even just columns, can be attached to
        // the thrown exception.
        EditableResults results = mocaCtx.newResults();
        try {

            // Go ahead and grab the columns from the endpoint and save those
            Map<String, ODataType> props =
                buildResultsColumns(entitySet, results);
            
            // Convert each MOCA argument into an OData filter parameter
            MocaArgument[] args = mocaCtx.getArgs();
            // Arguments whose names are not schema properties are silently dropped from the
            // filter.
            FilterBuilder bldr = new FilterBuilder();
            for (MocaArgument arg : args) {
                // First make sure we support the argument
                if (props.containsKey(arg.getName())) {
                    try {
                        // We do, convert the operator and the type
                        // and add it to the filter parameter
                        ODataArgument odataArg =
                            new ODataArgument(arg.getName(),
                                DataStorageCrudService.convertOperator(
                                    arg.getOper()), props.get(arg.getName()),
                                    arg.getValue());
                        
                        // A value that cannot be converted to the property's type is logged and
                        // fails the query rather than widening it.
                        bldr.appendArgument(odataArg);
                    }
                    catch (InvalidTypeConversionException e) {
                        _logger.warn("Argument '" + arg.getName() + "' could not " +
                            "be converted to its appropriate OData type", e);
                        throw new InvalidArgumentException(arg.getName());
                    }
                }
            }
            
            // Now construct the moca results from the entity set
            // in OData
            buildMocaResults(entitySet,
                _svc.query(entitySet, bldr, null), results);
           
            // Reached only when rows exist; buildMocaResults throws NotFoundException when there
            // are none.
            return results;       
        }
        catch (DataStorageServiceException e) {
            RequestInfo info = e.getRequestInfo();
            // Guard against missing request info
            if (info == null) {
                // A RequestInfo with an empty URL keeps the exception builders from dereferencing
                // null.
                info = new RequestInfo("");
            }
            
            // Reason codes: 3 unreachable endpoint, 4 inaccessible entity set,
            // 1 unparseable results
            if (e.getReasonCode() == 3) {
                throw new ServiceUnavailableException(info.getUrl(), results, e);
            }
            else if (e.getReasonCode() == 4) {
                throw new UnknownEntitySetException(info, results, e);
            }
            else if (e.getReasonCode() == 1) {
                throw new DataStorageResultsException(info, results, e);
            }
            // Any other reason code, including those not listed, ends up here.
            throw new UnhandledDataStorageException(info, results, e);
        }
    }
    
    /**
     * Navigates to an entity given the current entity set and the link name to the nav set
     * @param mocaCtx The MOCA context
     * @param navigationKey        Navigation set name
     * @param navigationLink       Link to navigate
     * @return results         Results of the next set
     * @throws MocaException   The request failed
     */
    public MocaResults navigateEntity(MocaContext mocaCtx, String navigationKey, String navigationLink)
            throws MocaException {
        
        EditableResults results = mocaCtx.newResults();
        try {
            // Now construct the moca results from the entity set
            // in OData
            buildMocaResults(navigationKey,
                _svc.navigate(navigationLink), results);
           
            return results;
        }
        catch (DataStorageServiceException e) {
            RequestInfo info = e.getRequestInfo();
            // Guard against missing request info
            if (info == null) {
                info = new RequestInfo("");
            }
            
            // Reason code 4 is not mapped here, so an unknown set while navigating is reported as
            // unhandled.
            if (e.getReasonCode() == 3) {
                throw new ServiceUnavailableException(info.getUrl(), results, e);
            }
            else if (e.getReasonCode() == 1) {
                throw new DataStorageResultsException(info, results, e);
            }
            throw new UnhandledDataStorageException(info, results, e);
        }
    }    
    
    /**
     * Gets the schema of the entity set provided as an argument
     * 
     * @param mocaCtx      The MOCA context
     * @param entitySet    Name of the entity set to obtain the schema.
     * @return             A set of properties for a given schema
     * @throws MocaException The request entailed an unknown, unparseable, or
     *                 unavailable entity set
     */
    public MocaResults getSchema(MocaContext mocaCtx, String entitySet) throws MocaException {
        // The two columns are added before the request, so even a failed call carries its column
        // layout in the exception.
        EditableResults results = mocaCtx.newResults();
        
        results.addColumn(PropertyName, MocaType.STRING);
        results.addColumn(PropertyType, MocaType.STRING);

        try {
            ISchemaResults schema = _svc.getSchema(entitySet);

            Map<String, ODataType> props =
                schema.getProperties();            

            // Rows follow the iteration order of the map returned by the schema.
            for (Map.Entry<String, ODataType> item : props.entrySet()) {
                results.addRow();
                results.setStringValue(PropertyName, item.getKey());
                results.setStringValue(PropertyType,
                    getType(item.getValue()).toString());
            }
            
            return results;
        }
        catch (DataStorageServiceException e) {
            RequestInfo info = e.getRequestInfo();
            // Guard against missing request info
            if (info == null) {
                info = new RequestInfo("");
            }
            
            if (e.getReasonCode() == 3) {
                throw new ServiceUnavailableException(info.getUrl(), results, e);
            }
            else if (e.getReasonCode() == 4) {
                throw new UnknownEntitySetException(info, results, e);
            }
            // Reason code 1 is not mapped here and falls through as unhandled.
            throw new UnhandledDataStorageException(info, results, e);
        }
    }
    
    /**
     * Gets a MOCA type given an OData type
     * 
     * @param type The oData type
     * @return The MOCA equivalent type
     */
    private static MocaType getType(ODataType type) {
        // Any type not listed, including null, maps to STRING.
        if (type == ODataType.BINARY) {
            return MocaType.BINARY;
        }
        else if (type == ODataType.BOOLEAN) {
            return MocaType.BOOLEAN;
        }
        else if (type == ODataType.BYTE || type == ODataType.INT16 ||
            type == ODataType.INT32) {
            return MocaType.INTEGER;
        }
        else if (type == ODataType.DATETIME) {
            return MocaType.DATETIME;
        }
        else if (type == ODataType.DECIMAL || type == ODataType.DOUBLE ||
            type == ODataType.INT64 || type == ODataType.SINGLE) {
            // INT64 maps to DOUBLE rather than INTEGER, since a MOCA INTEGER cannot hold the full
            // 64-bit range; large values can lose precision.
            return MocaType.DOUBLE;
        }
        
        return MocaType.STRING;
    }
    
    /**
     * Converts a MOCA type operator into its corresponding
     * OData operator
     * 
     * @param opr MOCA operator
     * @return The OData equivalent operator
     */
    private static ODataOperator convertOperator(MocaOperator opr) {
        if (opr == MocaOperator.GE) {
            return ODataOperator.GE;
        }
        else if (opr == MocaOperator.GT) {
            return ODataOperator.GT;
        }
        else if (opr == MocaOperator.ISNULL) {
            return ODataOperator.ISNULL;
        }
        else if (opr == MocaOperator.LE) {
            return ODataOperator.LE;
        }
        else if (opr == MocaOperator.LIKE) {
            return ODataOperator.LIKE;
        }
        else if (opr == MocaOperator.LT) {
            return ODataOperator.LT;
        }
        else if (opr == MocaOperator.NE) {
            return ODataOperator.NE;
        }
        else if (opr == MocaOperator.NOTLIKE) {
            return ODataOperator.NOTLIKE;
        }
        else if (opr == MocaOperator.NOTNULL) {
            return ODataOperator.NOTNULL;
        }
        
        // Any operator not listed, including null, becomes EQ.
        return ODataOperator.EQ;
    }
    
    /**
     * Populates MOCA results from the OData query results.
     * 
     * @param eSet The name of the entity set
     * @param qRes The OData query results
     * @param mocaRes The MOCA results we are populating
     * @throws NotFoundException No rows were returned
     * @throws DataStorageServiceException The data storage request failed
     */
    private void buildMocaResults(String eSet, IQueryResults qRes,
        EditableResults mocaRes) throws NotFoundException, DataStorageServiceException {
        
        // Check to see whether the navigation set column is present.  If it isn't
        // because there are no rows, we want to add it anyway.
        if (!mocaRes.containsColumn(NavSetPropertyName)) {
            // On the queryData path the column already exists from buildResultsColumns;
            // navigateEntity reaches here with no columns yet.
            mocaRes.addColumn(NavSetPropertyName, MocaType.OBJECT);
        }
        
        // Now iterate each item and add them to the results
        while (qRes.next()) {
            mocaRes.addRow();

            // Get all of the properties
            Map<String, Object> props = qRes.getAllProperties();
            
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                
                // Skip null values
                if (value == null) {
                    // The column for a null value is not created here, so a property that is null
                    // in every row has no column unless the schema added it.
                    continue;
                }
                // MOCA can't deal with the DateTime object, so turn it into a java date
                else if (value instanceof DateTime) {
                    value = ((DateTime)value).toDate();
                }
                
                // Add the column if not present
                if (!mocaRes.containsColumn(key)) {
                    // Column type comes from the first non-null value seen, and a DateTime has
                    // already been turned into a Date, so its column is typed from Date.
                    mocaRes.addColumn(key,
                        MocaType.lookupClass(value.getClass()));
                }
                
                // Now add the value
                mocaRes.setValue(key, value);
            }
            
            // Add the navigation set as well
            mocaRes.setValue(NavSetPropertyName,
                new NavigationSet(qRes.getAllLinks()));
        }
        
        // If there weren't any rows, then raise that
        if (mocaRes.getRowCount() == 0) {
            // Force the columns to be added if they weren't already added
            if (mocaRes.getColumnCount() == 0) {
                // Only runs when no column exists at all; since the navigation column is added at
                // the top, this branch is skipped in the code shown.
                buildResultsColumns(eSet, mocaRes);
            }
            
            // An empty result is an error here; the exception carries the column layout.
            throw new NotFoundException(mocaRes);
        }
    }
    
    /**
     * Builds the column names from an OData collection,
     * but also returns the properties on the entity set
     * 
     * @param eSet The entity set name
     * @param mocaRes The results that we will obtain the columns
     * @return The properties on the entity set
     * @throws DataStorageServiceException The entity set is not known in OData
     */
    private Map<String, ODataType> buildResultsColumns(String eSet,
        EditableResults mocaRes) throws DataStorageServiceException {
        // Get the schema of the service first
        ISchemaResults schema =
            _svc.getSchema(eSet);

        // The same property map is returned to the caller, so the columns and the filter checks
        // share one schema lookup.
        Map<String, ODataType> props =
            schema.getProperties();            
        
        // Obtain the columns and add them to our results
        for (Map.Entry<String, ODataType> item : props.entrySet()) {
            mocaRes.addColumn(item.getKey(),
                DataStorageCrudService.getType(item.getValue()));
        }
        
        // When a schema property shares this name, the column is added twice; whether that fails
        // depends on EditableResults.
        mocaRes.addColumn(NavSetPropertyName, MocaType.OBJECT);
        
        return props;
    }
}
