/*
 * Maps between MOCA result sets, web resource beans, column names and composite key ids by
 * reflecting over the property descriptors that a WebResourceInfoProvider supplies. Result rows go
 * through a mapper built once per result set; it matches lower-cased columns to writable
 * properties by alias, @Column name or property name and fills one factory-made bean per row. Keys
 * are joined into "*!"-separated ids for self links and parsed back in descriptor order, and
 * createResourceLink copies a source resource's values into a target key to obtain its link.
 * Property-to-column and column-to-getter maps are cached per class in concurrent maps shared by
 * all callers. Collaborators arrive through setters and must be injected before any of these
 * methods is used.
 */
package com.belberen.moca.web.rest.resources.utils;

import com.google.common.collect.Maps;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaValue;
import com.belberen.moca.PagedResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.exceptions.BadResourceIdException;
import com.belberen.moca.web.rest.exceptions.IncompleteWebResourcePKRuntimeException;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.SelfLinkedResource;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.custom.WebResourcePropertyCustomizationService;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.UriBuilder;
import com.belberen.moca.web.rest.response.paging.PagedArrayList;
import com.belberen.moca.web.rest.response.paging.PagedList;
import com.belberen.moca.web.rest.utils.DateUtil;
import com.belberen.moca.web.rest.utils.TypeConversionUtil;
import com.belberen.moca.web.rest.utils.WebServiceApiVersionUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.GenericTypeResolver;

/**
 * Provides methods allowing for quick retrieval of information relating to a
 * WebResource along with providing consistent implementations for common tasks
 * such as composite key id management.
 */
public class WebResourceUtilImpl implements WebResourceUtil {

    public WebResourceUtilImpl() {

        // Fills propertyFilter before anything reads it; the filtered descriptor lookups
        // throughout this class depend on it.
        loadPropertyFilter();
        // ConcurrentHashMap lets concurrent callers share the caches; entries are only ever added
        // through putIfAbsent and never removed.
        annotationCrossReferenceCache =
                new ConcurrentHashMap<Class<?>, Map<String, String>>();
        methodCrossReferenceCache =
                new ConcurrentHashMap<Class<?>, Map<String, Method>>();
    }

    /**
     * Returns null when the API rules forbid linking the resource; otherwise the URI holds the
     * endpoint plus, when the resource has a key, its composite id. An incomplete key propagates
     * as IncompleteWebResourcePKRuntimeException from buildCompositeResourceId.
     */
    @Override
    public MocaRestUri createSelfLink(String serviceEndpoint,
            IdentifiableWebResource<?> resource)
            throws IncompleteWebResourcePKRuntimeException {

        UriBuilder builder = getSelfInitializedUriBuilder(serviceEndpoint, resource);

        // No builder means the resource may not be linked from here
        if (builder == null) {
            return null;
        }

        return builder.build();
    }

    /**
     * Each call starts a fresh builder from the factory, so the caller may extend it before
     * build(). Path order is endpoint, then id: for endpoint "items" and a key with values A and
     * 5, "items" is appended and then "A*!5".
     */
    @Override
    public UriBuilder getSelfInitializedUriBuilder(String serviceEndpoint,
            IdentifiableWebResource<?> resource)
            throws IncompleteWebResourcePKRuntimeException {

        // Refusing here keeps an API response from carrying a link to a resource that is not part
        // of the API; the caller receives null instead of a builder.
        if (isInvalidReferencebyAPI(resource))
            return null;

        UriBuilder builder = webFactory.getMocaRestUriBuilder();

        builder.appendPathElement(serviceEndpoint);

        String resourceId = buildCompositeResourceId(resource);
        // A null id comes from a resource whose getPk() returned null; the builder then addresses
        // the endpoint alone.
        if (resourceId != null) {
            builder.appendPathElement(resourceId);
        }
        return builder;
    }

    /**
     * True only when the current request is served as the API and the resource is not an API
     * resource; both checks are delegated to apiVersionUtil, and the refusal is logged at debug
     * level.
     */
    private boolean isInvalidReferencebyAPI(
            IdentifiableWebResource<?> resource) {
        if (apiVersionUtil.isApi() && !apiVersionUtil.isApiResource(resource)) {
            logger.debug("Improper API linkage to private resource ["
                    + resource.getClass().getName() + "] attempted");
            return true;
        }
        return false;
    }
    
    @Override
    public Map<String, Object> mapPropertiesToColumns(Object bean) {
        
        if (bean == null || !(WebResourcePK.class.isAssignableFrom(bean.getClass()) || WebResource.class.isAssignableFrom(bean.getClass()))) {
            return null;
        }
        
        Map<String, Object> properties = new HashMap<String, Object>();
        
        Map<String, String> annotationCrossReferenceMap = 
                getColumnAnnotationCrossReferenceMap(bean.getClass());
        
        WebResourceInfo resourceInfo = 
                webResourceInfoProvider.getWebResourceInfo(bean.getClass());
        
        try {
            // Descriptors come from the filtered list for this bean, so self_uri never becomes a
            // column.
            for (PropertyDescriptor property : resourceInfo.getPropertyDescriptors(propertyFilter, bean)) {
    
                String name = property.getName();
                
                // Only properties that can be both read and written are mapped, so getters without
                // setters never appear as columns.
                if (property.getReadMethod() == null) {
                    logger.debug("Skipped mapping property ["
                            + name + "] - No read method");
                    continue;
                }
                
                if (property.getWriteMethod() == null) {
                    logger.debug("Skipped mapping property ["
                            + name + "] - No write method");
                    continue;
                }
                
                if (annotationCrossReferenceMap.containsKey(name)) {
                    properties.put(annotationCrossReferenceMap.get(name), 
                            resourceInfo.readProperty(bean, name));
                }
                else
                {
                    properties.put(name, resourceInfo.readProperty(bean, name));
                }
            }
        } catch (PropertyNotFoundException e) {
            // Ignored
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (MethodInvocationException e) {
            throw new RuntimeException(e);
        }
        // A PropertyNotFoundException from readProperty ends the loop and the columns gathered up
        // to that point are returned; argument and invocation failures are rethrown as unchecked
        // RuntimeException.
        return properties;
    }
    
    /**
     * Maps every filtered, readable property of the bean to its getter.
     */
    private Map<String, Method> mapSourceBeanReadMethods(Object bean) {
        return mapSourceBeanReadMethods(bean, (String[]) null);
    }
    
    /**
     * Builds the property-name-to-getter map that mapProperties and createResourceLink consume.
     * With no names it takes all filtered readable properties; with names it looks each one up
     * directly, which bypasses propertyFilter, and silently drops names that are unknown or have
     * no getter. For names code and missing, where only code exists, the map holds one entry.
     */
    private Map<String, Method> mapSourceBeanReadMethods(Object bean,
            String... propertyNames) {
        
        logger.debug("Mapping bean properties to read methods");
        Map<String, Method> properties = new HashMap<String, Method>();
        WebResourceInfo resourceInfo =
                webResourceInfoProvider.getWebResourceInfo(bean.getClass());
        
        if (propertyNames == null || propertyNames.length == 0) {
            for (PropertyDescriptor property : resourceInfo
                    .getPropertyDescriptors(propertyFilter)) {
                Method method = property.getReadMethod();
                if (method != null) {
                    properties.put(property.getName(), method);
                }
            }
        } else {
            for (String propertyName : propertyNames) {
                PropertyDescriptor property =
                        resourceInfo.getPropertyDescriptor(propertyName);
                if (property != null) {
                    Method method = property.getReadMethod();
                    if (method != null) {
                        properties.put(property.getName(), method);
                    }
                }
            }
        }
        return properties;
    }
    
    /**
     * Copies values by name: for each writable, filtered property of the destination whose name is
     * a key in properties, the source getter is invoked and its result passed to the destination
     * setter. Source getters with no matching destination setter are ignored. Access and target
     * exceptions are wrapped in RuntimeException; a value of the wrong type makes Method.invoke
     * throw IllegalArgumentException, which passes through unwrapped.
     */
    private void mapProperties(Map<String, Method> properties, 
            Object sourceBean, Object destinationBean) {
        
        logger.debug("Copying values from source bean to destination bean");
        
        // An empty map, for example when none of the requested names exist on the source, leaves
        // the destination untouched.
        if (properties == null || properties.isEmpty()) {
            logger.debug("Unable to copy value - Properties map was empty!");
            return;
        }
        
        // Destination descriptors drive the loop because the destination may be a different class
        // from the source, such as a key object filled from a resource.
        WebResourceInfo resourceInfo =
                webResourceInfoProvider.getWebResourceInfo(destinationBean
                        .getClass());
        
        for (PropertyDescriptor property : resourceInfo
                .getPropertyDescriptors(propertyFilter)) {
            Method method = property.getWriteMethod();
            if (method == null) {
                continue;
            }
            if (properties.containsKey(property.getName())) {
                try {
                    Object value =
                            properties.get(property.getName()).invoke(
                                    sourceBean);
                    method.invoke(destinationBean, value);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            } else {
                logger.debug("Property [" + property.getName()
                        + "] was not found on source bean");
            }
        }
    }

    /**
     * Copies every filtered readable property that has a same-named setter on the target.
     */
    @Override
    public void copyProperties(Object copyFrom, Object copyTo) {
        copyProperties(copyFrom, copyTo, (String[]) null);
    }

    /**
     * A null on either side is logged and ignored rather than thrown. Property names, when given,
     * limit the copy to those source properties.
     */
    @Override
    public void copyProperties(Object copyFrom, Object copyTo,
            String... propertyNames) {

        if ( copyFrom == null || copyTo == null ) {
            logger.debug("Unable to copy properties - Either copyFrom or copyTo was null!");
            return;
        }
        
        logger.debug("Copying properties from obj1[" + copyFrom.getClass()
                + "] to obj2[" + copyTo.getClass() + "]");
        
        Map<String, Method> properties = mapSourceBeanReadMethods(copyFrom, propertyNames);
        mapProperties(properties, copyFrom, copyTo);
    }
    
    @Override
    public <T extends WebResource> List<T> mapMocaResultsToWebResource(
            MocaResults res, Class<T> clazz) {
        // No property aliases, pass null
        return mapMocaResultsToWebResource(res, clazz, (String[])null);
    }
    
    /**
     * The runtime type of the results picks the return shape: PagedResults yield a PagedList
     * carrying paging totals, any other MocaResults a plain ArrayList. Aliases take the form
     * property=column.
     */
    @Override
    public <T extends WebResource> List<T> mapMocaResultsToWebResource(
            MocaResults res, Class<T> clazz, String... aliases) {
        logger.debug("Mapping MocaResults to class [" + clazz.getName() + "]");
        if ( res instanceof PagedResults ) {
            return mapPagedResultsToPagedList( (PagedResults) res, clazz,
                    aliases );
        }
        return mapMocaResultsToList( res, clazz, aliases );
    }
    
    private <T extends WebResource> List<T> mapMocaResultsToList(
            MocaResults res, Class<T> clazz, String... aliases) {
        List<T> resourceList = new ArrayList<T>();
        
        // An empty result returns an empty list without building a mapper.
        if (res.getRowCount() == 0) {
            logger.debug("Results Set is empty");
            return resourceList;
        }
        mapMocaResultsToWebResourceList(resourceList, res, clazz, aliases);

        return resourceList;
    }
    
    /**
     * Paging metadata is copied even when no rows came back, so a caller still learns the total
     * count, limit and offset of an empty page.
     */
    private <T extends WebResource> PagedList<T> mapPagedResultsToPagedList(
            PagedResults res, Class<T> clazz, String... aliases) {
        PagedList<T> resourceList = new PagedArrayList<T>();
        
        if (res.getRowCount() == 0) {
            logger.debug("Results Set is empty");
        } else {
            mapMocaResultsToWebResourceList(resourceList, res, clazz, aliases);
        }
        
        resourceList.setTotalCount(res.getTotalRowCount());
        resourceList.setLimit(res.getRowLimit());
        resourceList.setOffset(res.getStartRow());
        
        return resourceList;
    }
    
    /**
     * The mapper is built once from the column list and reused for every row, so
     * column-to-property matching happens once per result set, not per row.
     */
    private <T extends WebResource> void mapMocaResultsToWebResourceList(
            List<T> resourceList, MocaResults res, Class<T> clazz, String... aliases) {
        
        String[] mocaResultsColumns = new String[res.getColumnCount()];

        for (int i = 0; i < res.getColumnCount(); i++) {
            // Iterate through columns and lowercase them.
            // Resolved column names are lowercase, so not doing this could
            // result in incorrect column name comparisons when reconciling
            // returned columns against a WebResource instance.
            mocaResultsColumns[i] = res.getColumnName(i).toLowerCase();
        }

        MocaResultsToWebResourceMapper<T> mapper =
            new MocaResultsToWebResourceMapper<T>(clazz, mocaResultsColumns, aliases);

        // Map each row iterated against our mapper
        RowIterator rows = res.getRows();
        // Rows are appended in iterator order, so the list keeps the order of the results.
        while (rows.next()) {
            resourceList.add(mapper.map(rows));
        }
    }
    
    /**
     * Automatically copies column values from a RowIterator
     * to a WebResource type. Based on the property set of the WebResource the
     * the class will look for the matching column result and copy the value to
     * the class.
     *
     * @param <T> - A WebResource type
     */
    private class MocaResultsToWebResourceMapper<T extends WebResource> {
        /**
         * The resolver must exist before initializePropertyColumns runs, because its second pass
         * asks the resolver for each property's column.
         */
        private MocaResultsToWebResourceMapper(Class<T> webResourceClass,
                String[] mocaResultsColumns, String[] propertyAliases) {
            logger.debug("Creating MocaResultsToWebResourceMapper for class ["
                    + webResourceClass.getName() + "]");
            this.webResourceClass = webResourceClass;

            webResourceInfo =
                    webResourceInfoProvider.getWebResourceInfo(this.webResourceClass);
            
            /* 
            *********************************************************************
            **** IMPORTANT
            ***
            **** To resolve columns, a ColumnNameResolver should be used. 
            **** DO NOT attempt to utilize annotationCrossReferenceMap outside 
            **** of ColumnNameResolver else risk introducing inconsistency into 
            **** MocaResults to WebResource mapping process.
            *********************************************************************
            */
            columnNameResolver =
                    new ColumnNameResolver(getColumnAnnotationCrossReferenceMap(this.webResourceClass), propertyAliases);
            initializePropertyColumns(mocaResultsColumns, propertyAliases);
        }
        
        /**
         * Builds the list of columns to copy in three passes over a map keyed by lower-cased
         * column name. A custom column that a property also resolves to ends up as an ordinary
         * matched column, because the second pass overwrites its type and clears isCustom. If two
         * properties resolve to one column, the later descriptor replaces propertyName and only
         * that property is filled.
         */
        private void initializePropertyColumns(String[] mocaResultsColumnNames, String[] aliases) {
            Map<String, PropertyColumn> propertyColumnsMap =
                    new HashMap<String, PropertyColumn>();
            PropertyColumn col;
            
            /*
             ************************************************************************
             ***** 1st pass, add custom columns
             ************************************************************************
             */
            for (String columnName : mocaResultsColumnNames) {
                
                col = new PropertyColumn();
                col.columnName = columnName;
                // Custom columns get their type from the customization service and keep the column
                // name as property name, since no bean property has to exist for them.
                col.isCustom = CustomizableUtils.isCustom(columnName);
                
                if (col.isCustom) {
                    col.type = customizationService.resolveCustomPropertyType(columnName);
                    col.propertyName = columnName;
                }
                
                propertyColumnsMap.put(columnName, col);
            }

            /*
             ***********************************************************************
             ***** 2nd pass - Process property columns
             ***********************************************************************
             */
            for (PropertyDescriptor property : webResourceInfo
                    .getPropertyDescriptors()) {

                // The unfiltered descriptor list is walked here, and only properties with a setter
                // can claim a column.
                String propertyName = property.getName();

                // The resolver lower-cases its answer to match the lower-cased keys from the first
                // pass; property orderNumber with no alias or annotation resolves to
                // "ordernumber".
                col =
                        propertyColumnsMap.get(columnNameResolver.resolve(propertyName)); 
                
                if (col != null && property.getWriteMethod() != null) {

                    col.propertyName = propertyName;
                    col.type = property.getPropertyType();
                    col.isCustom = false;
                    col.isMatched = true;
                } else {
                    logger.debug("Skipping resource property ["
                            + propertyName
                            + "] because it's not included in the MocaResults");
                }
            }
            /*
             ************************************************************************
             ***** 3rd pass - Match up results columns
             ************************************************************************
             */
            // Only store columns that have a matching property on the WebResource or are custom
            propertyColumns = new ArrayList<PropertyColumn>(mocaResultsColumnNames.length);
            
            // Iteration follows HashMap value order, which is unspecified, so the order in which
            // map() writes properties is not the column order of the results.
            for (PropertyColumn column : propertyColumnsMap.values()) {
                if ( column.isMatched || column.isCustom ) {
                    // A null type, possible for a custom column, counts as supported; map() then
                    // copies the raw row value.
                    if (isSupportedType(column.type)) {
                        propertyColumns.add(column);
                        if (column.isCustom) {
                            // Recorded so map() calls the customization service only when at least
                            // one custom column will be written.
                            hasCustomColumns = true;
                        }
                    } else {
                        logger.debug("Skipping property ["
                                + column.propertyName
                                + "] because it's an unsupported data type.");
                    }
                }
                else
                {
                    logger.debug("Skipping column [" + column.columnName + "] because it doesn't match a property on the WebResource.");
                }
            }
        }
        
        /**
         * Creates one new bean per row from the factory and fills it from the prepared columns.
         * Boxed types read SQL null as null through isNull, dates go through MocaValue.asDate on
         * the raw value, and write failures are rethrown as WebServiceRuntimeException.
         */
        @SuppressWarnings("unchecked")
        protected T map(RowIterator row) {
            T bean = webFactory.getWebResource(webResourceClass);
            
            // Apply any necessary customizations only if we have custom columns!
            if (hasCustomColumns) {
                // Customization runs before any value is written, so the customized instance is
                // the one that receives the column values, custom ones included.
                bean = (T) customizationService.customize(bean);
            }
            
            for (PropertyColumn col : propertyColumns) {

                Object value = null;

                // A column with no known type is copied as whatever object the row holds.
                if (col.type == null) {
                    value = row.getValue(col.columnName);
                }
                // Map data-type
                else if (String.class.isAssignableFrom(col.type)) {
                    value = row.getString(col.columnName);
                } else if (Integer.class.isAssignableFrom(col.type)) {
                    // Boxed branches precede the primitive ones, but
                    // Integer.class.isAssignableFrom(int.class) is false, so an int property still
                    // falls through to the primitive branch below.
                    value =
                            row.isNull(col.columnName) ? null : row
                                    .getInt(col.columnName);
                } else if (Double.class.isAssignableFrom(col.type)) {
                    value =
                            (row.isNull(col.columnName) ? null : row
                                    .getDouble(col.columnName));
                } else if (Boolean.class.isAssignableFrom(col.type)) {
                    value =
                            (row.isNull(col.columnName) ? null : row
                                    .getBoolean(col.columnName));
                }
                // We must do some special handling to get Date objects from the
                // MOCA results
                else if (Date.class.isAssignableFrom(col.type)) {
                    value =
                            new MocaValue(null, row.getValue(col.columnName))
                                    .asDate();
                }
                // Map primitives
                else if (int.class.isAssignableFrom(col.type)) {
                    // Primitive types make no isNull check; whatever the row getter returns is
                    // written.
                    value = row.getInt(col.columnName);
                } else if (double.class.isAssignableFrom(col.type)) {
                    value = row.getDouble(col.columnName);
                } else if (boolean.class.isAssignableFrom(col.type)) {
                    value = row.getBoolean(col.columnName);
                }

                // Set retrieved value to the pojo
                try {
                    // Note - Null values are permitted
                    webResourceInfo.writeProperty(bean, col.propertyName, value);
                } catch (PropertyNotFoundException e) {
                    throw new WebServiceRuntimeException(e);
                } catch (MethodInvocationException e) {
                    throw new WebServiceRuntimeException(e);
                }
            }
            return bean;
        }
        
        /**
         * Accepts the types that map() has a read branch for, plus null, so every kept column
         * reaches a branch; adding a type to one list without the other would leave its value
         * null.
         */
        private boolean isSupportedType(Class<?> type) {
            if (type == null || 
                    (String.class.isAssignableFrom(type)) ||
                    (Integer.class.isAssignableFrom(type)) ||
                    (Double.class.isAssignableFrom(type)) ||
                    (Boolean.class.isAssignableFrom(type)) ||
                    (Date.class.isAssignableFrom(type)) ||
                    (int.class.isAssignableFrom(type)) ||
                    (double.class.isAssignableFrom(type)) ||
                    (boolean.class.isAssignableFrom(type))) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * Set during construction and read by every map() call.
         */
        private boolean hasCustomColumns = false;
        private Class<T> webResourceClass;
        private WebResourceInfo webResourceInfo;
        /**
         * Filled by initializePropertyColumns; holds only matched or custom columns of a supported
         * type.
         */
        private List<PropertyColumn> propertyColumns;
        private ColumnNameResolver columnNameResolver;
        
        /**
         * Turns a property name into the lower-cased column it is read from, with per-call aliases
         * taking priority over the class-wide annotation map.
         */
        private class ColumnNameResolver {
            private Map<String, String> propertyAliases;
            private Map<String, String> annotationCrossReferenceMap;
            
            public ColumnNameResolver(Map<String, String> annotationCrossReferenceMap, 
                    String[] aliases) {
                this.annotationCrossReferenceMap = annotationCrossReferenceMap;
                propertyAliases = createAliasMap(aliases);
            }
            
            /**
             * Each alias is property=column split on "="; for "orderId=ord_id" the map gains
             * orderId mapped to ord_id. A later alias for the same property replaces an earlier
             * one.
             */
            private Map<String,String> createAliasMap(String[] aliases) {
                Map<String, String> propertyAliases = Maps.newHashMap();
                
                if ( aliases != null && aliases.length > 0 )
                {
                    String[] tokens;
                    String propertyName;
                    String columnName;
                    
                    for ( String alias : aliases )
                    {
                        tokens = alias.split(ALIAS_SEPARATOR_REGEX);
                        propertyName = tokens[0];
                        columnName = tokens[1];
                        logger.debug("Adding alias [" + columnName + "] as [" + propertyName + "]");
                        
                        propertyAliases.put(propertyName,columnName);
                    }
                }
                return propertyAliases;
            }
            
            /**
             * Sequentially scan for the existence the following:
             * 
             * 1. A property alias
             * 2. The annotation cross reference cache (resolves propertyName to ColumnName) -- by default jpa.Column("name") mapping
             * 3. propertyName
             */
            public String resolve(String propertyName) {
                // For property orderId with alias ord_id this returns "ord_id"; without an alias
                // but with @Column(name="ORD_ID") on its field it returns "ord_id"; with neither
                // it returns "orderid".
                String columnMatchingName = propertyAliases.get(propertyName);
                
                if (!StringUtils.isEmpty(columnMatchingName)) {
                    logger.debug("Using aliased column [" + columnMatchingName + "] for property [" + propertyName + "]");
                }
                else if ( annotationCrossReferenceMap.containsKey(propertyName)) {
                    columnMatchingName = annotationCrossReferenceMap.get(propertyName);
                }
                else {
                    columnMatchingName = propertyName;
                }
                return columnMatchingName.toLowerCase();
            }
        }
        
        /**
         * Per-column mapping state: isMatched marks a column claimed by a writable bean property,
         * isCustom one kept for the customization service, and propertyName is the name passed to
         * writeProperty.
         */
        private class PropertyColumn {
            private String propertyName; // May or may not exist on WebResource.
            private String columnName;
            private boolean isCustom;
            private Class<?> type;
            private boolean isMatched;
        }
    }

    /**
     * Reverses buildCompositeResourceId: the id is split on the "*!" separator, the field count
     * must equal the key's property count, and each field is converted to its setter's parameter
     * type in descriptor order. For a key with String code and Integer seq, "A*!5" sets code to
     * "A" and seq to 5, while "A*!5*!7" throws BadResourceIdException. Both methods walk the same
     * descriptor list, so positions line up only while that list keeps one order.
     */
    @Deprecated
    @Override
    public <T extends WebResourcePK> T parseCompositeResourceId(String id,
            Class<T> pkClass) throws BadResourceIdException, NumberFormatException, 
                IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        
        // String.split drops trailing empty strings, so an id whose last field is empty yields too
        // few fields and fails the count check.
        String[] fields = id.split(RESOURCE_ID_REGEX);
        List<PropertyDescriptor> properties =
                webResourceInfoProvider.getWebResourceInfo(pkClass)
                        .getPropertyDescriptors();
        
        if (fields.length != properties.size()) {
                throw new BadResourceIdException(id);
        }
        
        T pk = webFactory.getWebResourcePK(pkClass);

        int i = 0;
        
        for (PropertyDescriptor property : properties) {

            Method method = property.getWriteMethod();
            
            // Double, Integer, Boolean and Date parameters are converted; any other type receives
            // the raw string, and numeric parse failures surface as NumberFormatException.
            Class<?> parameterClass = method.getParameterTypes()[0];

            // Convert each field to the setter's parameter type
            if (Double.class.equals(parameterClass)) {
                method.invoke(pk, Double.parseDouble(fields[i++]));
            } else if (Integer.class.equals(parameterClass)) {
                method.invoke(pk, Integer.parseInt(fields[i++]));
            } else if (Boolean.class.equals(parameterClass)) {
                method.invoke(pk, Boolean.parseBoolean(fields[i++]));
            } else if (Date.class.equals(parameterClass)) {
                method.invoke(pk, dateUtil.parseDate(fields[i++]));
            } else {
                method.invoke(pk, fields[i++]);
            }
        }

        return pk;
    }

    /**
     * Delegates to the key overload; a resource without a key yields null.
     */
    @Override
    public String buildCompositeResourceId(IdentifiableWebResource<?> resource)
            throws IncompleteWebResourcePKRuntimeException {
        return buildCompositeResourceId(resource.getPk());
    }
    
    /**
     * Joins the key's property values in descriptor order with the literal separator "*!",
     * formatting Date values through dateUtil and others with toString. For values "A" and 5 the
     * builder holds "A*!5*!" and the trailing separator is trimmed to give "A*!5". Slashes are
     * then written as %2F so the id stays one path element: "A/B" becomes "A%2FB".
     */
    @Override
    public String buildCompositeResourceId(WebResourcePK pk) throws IncompleteWebResourcePKRuntimeException {
        if (pk == null) {
            logger.debug("Building Composite Resource Id - pk object was null!");
            return null;
        }
        
        Class<?> pkClass = pk.getClass();
        List<PropertyDescriptor> properties =
                webResourceInfoProvider.getWebResourceInfo(pkClass)
                        .getPropertyDescriptors();

        StringBuilder compositeKey = new StringBuilder();
        for (PropertyDescriptor property : properties) {
            Method method = property.getReadMethod();

            Object value;
            try {
                value = method.invoke(pk);
                // A null key value cannot be encoded, so the whole id is refused with
                // IncompleteWebResourcePKRuntimeException; an empty value is only logged and still
                // written, leaving an empty field between separators.
                if (value == null) {
                    logger.debug("WARNING - PK property ["
                            + property.getName() + "] is null");
                    throw new IncompleteWebResourcePKRuntimeException(pkClass);
                } else if (value.toString().isEmpty()) {
                    logger.debug("WARNING - PK property ["
                            + property.getName() + "] is empty!");
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }

            // The getter's declared return type, not the value's runtime type, decides whether
            // dateUtil formatting applies.
            Class<?> returnType = method.getReturnType();

            if (Date.class.equals(returnType)) {
                compositeKey.append(dateUtil.format((Date) value));
            } else {
                compositeKey.append(value);
            }
            // Removing the backslashes turns the regex into the literal two-character separator
            // "*!".
            compositeKey.append(RESOURCE_ID_REGEX.replace("\\", ""));
        }
        // Drops the final separator appended by the loop.
        compositeKey.delete(compositeKey.length() - RESOURCE_ID_REGEX.replace("\\", "").length(),
                compositeKey.length());

        return compositeKey.toString().replaceAll("/", "%2F");
    }

    /**
     * Creates a HashMap where WebResourcePK property names are stored as a key
     * value and the annotation find in the field (not the method) is the value.
     * This method will perform a cross reference of the annotations for the
     * WebResource and its WebResourcePK if applicable.
     * 
     * Ultimately if no annotation is found, the method will assume the property
     * name is the same as the annotation
     * 
     * @param clazz the WebResource or WebResourcePK class
     * @return property names and their associated annotation values
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getColumnAnnotationCrossReferenceMap(
            Class<?> clazz) {
        Map<String, String> annotationCrossReferenceMap =
                new HashMap<String, String>();
        
        // A null class yields a fresh empty map that is not cached.
        if ( clazz == null ) {
            return annotationCrossReferenceMap;
        }
        
        if (WebResourcePK.class.isAssignableFrom(clazz) || WebResource.class.isAssignableFrom(clazz)) {
            
            Class<?> implClass;
            
            // Annotations sit on implementation fields, so an interface is replaced by the class
            // of an instance the factory creates for it, and the cache is keyed by that class.
            if ( clazz.isInterface() ) {
                if ( WebResource.class.isAssignableFrom(clazz)) {
                    implClass = webFactory.getWebResource((Class<WebResource>) clazz).getClass();
                }
                else
                {
                    implClass = webFactory.getWebResourcePK((Class<WebResourcePK>) clazz).getClass();
                }
            }
            else {
                implClass = clazz;
            }
            
            // The cached map is the same instance every caller receives, so a change made by one
            // caller would be seen by all.
            Map<String, String> cachedCrossReference = annotationCrossReferenceCache.get(implClass);
            
            if ( cachedCrossReference != null ) {
                return cachedCrossReference;
            }

            annotationCrossReferenceMap.putAll(createAnnotationCrossReferenceMap(implClass));
            
            // Key properties are merged after the resource's own, so when both define a property
            // name the key's column name wins. A type with no resolvable key type gives null here,
            // which adds nothing.
            Class<?> IWR_PK_Class = getWebResourcePKClass(implClass);
            annotationCrossReferenceMap
                    .putAll(createAnnotationCrossReferenceMap(IWR_PK_Class));
            
            // putIfAbsent settles a race between threads building the same entry: the first stored
            // map is kept and returned to the later thread, so all callers share one instance.
            Map<String, String> existingCrossReferenceMap = annotationCrossReferenceCache.putIfAbsent(implClass, annotationCrossReferenceMap);
            
            if ( existingCrossReferenceMap != null ) {
                return existingCrossReferenceMap;
            }
        }

        // Types that are neither resources nor keys also end here, with an empty, uncached map.
        return annotationCrossReferenceMap;
    }

    @Override
    public Map<String, Method> getColumnMethodCrossReferenceMap(Class<?> clazz)
            throws Exception {
        
        Map<String, Method> cachedCrossReference = methodCrossReferenceCache.get(clazz);
        
        if ( cachedCrossReference != null ) {
            return cachedCrossReference;
        }
        
        Map<String, Method> methodCrossReferenceMap = new HashMap<String, Method>();
        
        if (WebResourcePK.class.isAssignableFrom(clazz) || WebResource.class.isAssignableFrom(clazz)) {
            methodCrossReferenceMap
                    .putAll(createMethodCrossReferenceMap(clazz));
            
            Class<?> pkClass = getWebResourcePKClass(clazz);
            
            methodCrossReferenceMap
                    .putAll(createMethodCrossReferenceMap(pkClass));
            
            Map<String, Method> existingCrossReferenceMap = methodCrossReferenceCache.putIfAbsent(clazz, methodCrossReferenceMap);

            if ( existingCrossReferenceMap != null) {
                return existingCrossReferenceMap;
            }
        }

        return methodCrossReferenceMap;
    }

    /**
     * Resolves the key type from the IdentifiableWebResource type argument with Spring's
     * GenericTypeResolver; null comes back for types that are not identifiable resources or whose
     * argument cannot be resolved.
     */
    private Class<?> getWebResourcePKClass(Class<?> clazz) {
        if ( !IdentifiableWebResource.class.isAssignableFrom(clazz)) {
            return null;
        }
        return GenericTypeResolver.resolveTypeArgument(clazz, IdentifiableWebResource.class);
    }
    
    private Map<String, String> createAnnotationCrossReferenceMap(
            Class<?> clazz) {
        Map<String, String> annotationCrossReference =
                new HashMap<String, String>();

        if (clazz == null || !(WebResourcePK.class.isAssignableFrom(clazz) || WebResource.class.isAssignableFrom(clazz))) {
            return annotationCrossReference;
        }

        WebResourceInfo resourceInfo =
                webResourceInfoProvider.getWebResourceInfo(clazz);

        for (PropertyDescriptor property : resourceInfo
                .getPropertyDescriptors(propertyFilter)) {

            try {
                Field field = getField(clazz, property.getName());
                Column annotation = field.getAnnotation(Column.class);
                if (annotation != null && annotation.name() != null && !annotation.name().isEmpty()) {
                    annotationCrossReference.put(property.getName(), annotation.name());
                }
                else {
                    annotationCrossReference.put(property.getName(), property.getName());
                }
            } catch (NoSuchFieldException ignored) {
                annotationCrossReference.putAll((createAnnotationCrossReferenceMap(clazz.getSuperclass())));
            }
        }
        return annotationCrossReference;
    }

    /**
     * Backing fields may be named _name or name; the underscore form is tried first, so for
     * property code a field _code wins over a field code. Only fields declared on this class are
     * searched, not inherited ones.
     */
    private Field getField(Class<?> clazz, String propertyName) throws NoSuchFieldException {
    	try {
	        return clazz.getDeclaredField(PROPERTY_PREFIX + propertyName);
        } 
        catch (NoSuchFieldException ignored) {
        	return clazz.getDeclaredField(propertyName);
        }
    }
    
    /**
     * Uses the same field lookup and superclass merge as createAnnotationCrossReferenceMap, but is
     * keyed by column name and holds the property's getter, which is null for a write-only
     * property.
     */
    private Map<String, Method> createMethodCrossReferenceMap(Class<?> clazz)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Map<String, Method> methodCrossReference = new HashMap<String, Method>();

        if (clazz == null || !(WebResourcePK.class.isAssignableFrom(clazz) || WebResource.class.isAssignableFrom(clazz))) {
            return methodCrossReference;
        }

        WebResourceInfo resourceInfo =
                webResourceInfoProvider.getWebResourceInfo(clazz);

        for (PropertyDescriptor property : resourceInfo
                .getPropertyDescriptors(propertyFilter)) {
            try {
                // We'll need the annotation if it exists
                Field field = getField(clazz, property.getName());

                Column fieldAnnotation = field.getAnnotation(Column.class);

                if (fieldAnnotation != null && fieldAnnotation.name() != null && !fieldAnnotation.name().isEmpty()) {
                    // Cross reference the annotation name against the actual
                    // property name
                    methodCrossReference.put(fieldAnnotation.name(),
                            property.getReadMethod());
                }
                else {
                    methodCrossReference.put(property.getName(),
                            property.getReadMethod());
                }
            }
            // No field, no annotation
            catch (NoSuchFieldException ignored) {
                methodCrossReference
                        .putAll(createMethodCrossReferenceMap(clazz
                                .getSuperclass()));
            }
        }
        return methodCrossReference;
    }

    /**
     * self_uri is excluded from the filtered descriptor lookups, so a resource's link is not
     * copied between beans, mapped as a column or cross-referenced.
     */
    private void loadPropertyFilter() {
        propertyFilter = new HashSet<String>();
        propertyFilter.add("self_uri");
    }
    
    /**
     * Builds the self link of a target resource type from values held by a source resource: the
     * source's getters are copied onto the target's key, then the target supplies its own
     * self_uri. An alias source=target renames a source property to the target key property it
     * should fill. Returns null when the copied values leave the key incomplete.
     */
    @Override
    public <T extends IdentifiableWebResource<?> & SelfLinkedResource> MocaRestUri createResourceLink(
            WebResource sourceResource,
            Class<T> targetResourceClass, 
            String... aliases) {
        
        IdentifiableWebResource<?> wResource =
                webFactory.getWebResource(targetResourceClass);

        Map<String, Method> properties = mapSourceBeanReadMethods(sourceResource);
        Method method;
        String[] tokens;

        // Process Aliases
        if (aliases != null && aliases.length > 0) {

            for (String alias : aliases) {
                
                // Empty aliases and ones that do not split into exactly two parts are skipped:
                // "a=b=c" gives three tokens, and "a=" gives one because split drops the trailing
                // empty string.
                if (alias == null || alias.isEmpty()) {
                    continue;
                }
                
                // Resolve alias
                tokens = alias.split(ALIAS_SEPARATOR_REGEX);
                
                if (tokens.length != 2) {
                    continue;
                }
                
                // Get aliased Method
                method = properties.remove(tokens[0]);
                // Removing the old key keeps the getter from also filling a target property that
                // has the source's original name; an alias for an unknown source property has no
                // effect.
                if (method != null) {
                    properties.put(tokens[1], method);
                }
            }
        }

        // Values land in the target's key object, not in the resource itself.
        mapProperties(properties, sourceResource, wResource.getPk());
        
        try {
            // An IncompleteWebResourcePKRuntimeException here means some key property stayed null;
            // it is swallowed and null is returned.
            return ((SelfLinkedResource) wResource).getSelf_uri();
        } catch (IncompleteWebResourcePKRuntimeException ignored) {};
        
        return null;
    }
    
    /**
     * Reads through the cached annotation map, so it returns the same column name that result
     * mapping uses, before lower-casing; a property missing from that map, including any on a
     * non-resource type, raises PropertyNotFoundException.
     */
    @Override
    public String getColumnName(Class<?> clazz, String propertyName) throws PropertyNotFoundException {
        String columnName = getColumnAnnotationCrossReferenceMap(clazz).get(propertyName);
        
        if (columnName == null) {
            throw new PropertyNotFoundException(propertyName);
        }
        return columnName;
    }
    
    /**
     * Converts the value to the type the property's getter returns, then writes it through the
     * info object. A missing property, or one without a getter, raises PropertyNotFoundException
     * even if a setter exists, because the getter's return type is the conversion target. Null is
     * written as-is without conversion.
     */
    @Override
    public void setValue(Object bean, String propertyName, Object value)
            throws PropertyNotFoundException, MethodInvocationException {
        WebResourceInfo info = webResourceInfoProvider
                .getWebResourceInfo(bean.getClass());
        PropertyDescriptor propertyDescriptor = info.
                getPropertyDescriptor(propertyName);
        
        if ( propertyDescriptor == null ) {
            logger.debug("Property [" + propertyName
                    + "] does not exist on web resource ["
                    + bean.getClass().getSimpleName() + "].");
            throw new PropertyNotFoundException(bean.getClass(), propertyName);
        }
        
        Method readMethod = propertyDescriptor.getReadMethod();
        
        if ( readMethod == null ) {
            logger.debug("Property [" + propertyName + "] on web resource ["
                    + bean.getClass().getSimpleName()
                    + "] does not possess a \"read\" method.");
            throw new PropertyNotFoundException(bean.getClass(), propertyName);
        }
        
        info.writeProperty(bean, 
                propertyName,
                (value == null 
                ? null 
                : typeConversionUtil.parseAsType(value, readMethod.getReturnType())));
    }
    
    /**
     * Setter injection: each collaborator arrives after construction, and the "dateUtil" qualifier
     * selects that named bean for formatting and parsing dates in ids.
     */
    @Autowired
    @Qualifier("dateUtil")
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

    @Autowired
    public void setWebResourceInfoProvider(
            WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }

    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }

    @Autowired
    public void setWebServiceApiVersionUtil(WebServiceApiVersionUtil apiVersionUtil) {
        this.apiVersionUtil = apiVersionUtil;
    }
    
    @Autowired
    public void setTypeConversionUtil(TypeConversionUtil typeConversionUtil) {
        this.typeConversionUtil = typeConversionUtil;
    }
    
    @Autowired
    public void setWebResourcePropertyCustomizationService(
            WebResourcePropertyCustomizationService customizationService) {
        this.customizationService = customizationService;
    }
    
    /**
     * Collaborators set only by the setters above and dereferenced without null checks, so all
     * must be injected before use.
     */
    private MocaWebFactory webFactory;
    private DateUtil dateUtil;
    private Set<String> propertyFilter;
    private WebResourceInfoProvider webResourceInfoProvider;
    private WebServiceApiVersionUtil apiVersionUtil;
    private TypeConversionUtil typeConversionUtil;
    private WebResourcePropertyCustomizationService customizationService;
    
    /**
     * Per-class caches filled lazily by the two cross-reference getters; the annotation cache is
     * keyed by implementation class, the method cache by the class passed in.
     */
    private ConcurrentHashMap<Class<?>, Map<String, String>> annotationCrossReferenceCache;
    private ConcurrentHashMap<Class<?>, Map<String, Method>> methodCrossReferenceCache;

    /**
     * Regex form of the id separator: split uses it directly, while buildCompositeResourceId
     * strips the backslashes to get the literal "*!".
     */
    private static final String RESOURCE_ID_REGEX = "\\*\\!";
    /**
     * Prefix that getField tries first when locating a property's backing field.
     */
    private static final String PROPERTY_PREFIX = "_";
    /**
     * Separates the two names in an alias such as property=column.
     */
    private static final String ALIAS_SEPARATOR_REGEX = "=";

    private static final Log logger = Log.getLogger();
}
