package com.belberen.moca.web.rest.resources.utils;

import com.belberen.moca.MocaResults;
import com.belberen.moca.web.rest.exceptions.IncompleteWebResourcePKRuntimeException;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.SelfLinkedResource;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.UriBuilder;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Provides behavior for managing {@link WebResource} instances and the data
 * those object wrap. This includes:
 * <ul>
 *   <li>
 *      Generating MOCA {@link Command} query parameters to create, update or
 *      delete database records based on a {@link WebResource}
 *   </li>
 *   <li>
 *      Creating {@link WebResource} from database tuples contained by a MOCA
 *      result set.
 *   </li>
 *   <li>
 *      Generating hypermedia links for a {@link WebResource} and its children.
 *      (Note: These children can be instances of collection type or
 *      array of same type).
 *   </li>
 * </ul>
 */
public interface WebResourceUtil {

    /**
     * Creates a self link for the {@link WebResource} instance
     * @param resourceName the resource name
     * @param webResource the web resource to create the self link for
     * @return a MocaRestUri which contains the link
     * @throws IncompleteWebResourcePKRuntimeException if webResource is
     * incomplete (fields are null or empty)
     */
    public MocaRestUri createSelfLink(String resourceName, IdentifiableWebResource<?> webResource) throws IncompleteWebResourcePKRuntimeException;

    /**
     * Creates a UriBuilder for the {@link WebResource} instance using the
     * resource name and the web resource's @GET endpoints
     * @param resourceName the resource name
     * @param webResource webResource the web resource to create the self link
     * for. Note that webResource's fields must not be null
     * @return the newly created UriBuilder with a base uri from the web
     * resource's @GET endpoints
     * @throws IncompleteWebResourcePKRuntimeException if webResource is
     * incomplete (missing fields)
     */
    public UriBuilder getSelfInitializedUriBuilder(String resourceName, IdentifiableWebResource<?> webResource) throws IncompleteWebResourcePKRuntimeException;

    /**
     * Maps the property/value pairs in the specified bean instance to their
     * cross-referenced database table column name. If the cross-reference list
     * is empty, the method will return the shallow toString() representation
     * of the bean's property/value pairs.
     * @param bean the bean instance
     * @return a Map containing the database table column name to value pairs
     */
    public Map<String, Object> mapPropertiesToColumns(Object bean);

    /**
     * Maps each row in the provided MocaResults to a web resource. For each
     * field in the web resource, if a corresponding value exists in the row,
     * that value will be read into the field. It is assumed that every
     * result row has the same fields. Cross-referencing is handled by the
     * getColumnMethodCrossReferenceMap function.
     * @param results the {@link MocaResults} which results will be mapped
     * @param resourceClass the target {@link WebResource} class
     * @return list of <T> which contains the result rows as WebResource objects
     */
    public <T extends WebResource> List<T> mapMocaResultsToWebResource(MocaResults results, Class<T> resourceClass);

    /**
     * Maps each row in the provided MocaResults to a web resource. For each
     * field in the web resource, if a corresponding value exists in the row,
     * that value will be read into the field. It is assumed that every
     * result row has the same fields. Cross-referencing is handled by the
     * getColumnMethodCrossReferenceMap function.
     * @param results the {@link MocaResults} which results will be mapped
     * @param resourceClass the target {@link WebResource} class
     * @param additionalPropertiesToIgnore an array of string which contains
     * names of properties to ignore when mapping the resource (besides the
     * ones that are already ignored by every resource
     * @return list of <T> which contains the result rows as WebResource objects
     */
    public <T extends WebResource> List<T> mapMocaResultsToWebResource(MocaResults results, Class<T> resourceClass, String... additionalPropertiesToIgnore);

    /**
     * Translates the provided id string into a {@link WebResourcePK} instance.
     * @param id the compound id string
     * @param resourcePKClass the {@link WebResourcePK} type
     * @return <T> which type is given to the webResourcePKClass
     * @throws Exception when id cannot be parsed into a pk
     */
    public <T extends WebResourcePK> T parseCompositeResourceId(String id, Class<T> resourcePKClass) throws Exception;

    /**
     * Generates the id which will be used as the resource path parameter.
     * @param pk the composite webResourcePK
     * @return the id which will be used as the resource path parameter.
     * @throws IncompleteWebResourcePKRuntimeException when pk returns null
     */
    public String buildCompositeResourceId(WebResourcePK pk) throws IncompleteWebResourcePKRuntimeException;

    /**
     * Generates the id which will be used as the resource path parameter.
     * @param webResource this is the webResource containing the getPK() method
     * @return the id which will be used as the resource path parameter
     * @throws IncompleteWebResourcePKRuntimeException when the pk is incomplete
     */
    public String buildCompositeResourceId(IdentifiableWebResource<?> webResource) throws IncompleteWebResourcePKRuntimeException;

    /**
     * Copies property values from source to target with no ignored properties.
     */
    public void copyProperties(Object source, Object target);

    /**
     * Copies the property values between "source" object to the "target"
     * object.
     * @param source the source object
     * @param target the target object
     * @param propertiesToIgnore the list of properties to ignore
     */
    public void copyProperties(Object source, Object target, String... propertiesToIgnore);

    /**
     * Fetches the resource mapping between the moca column name and its
     * respective property name. This mapping will be done only on the
     * properties that is annotated with resourceColumnMapping. If the
     * result of the cross-referencing is not desired, using
     * mapPropertiesToColumns instead.
     * @param webResourceClass the resource which the cross-referencing
     * will be created
     * @return returns a Map containing <Column Name, ColumnMapping annotation>
     */
    public Map<String, String> getColumnAnnotationCrossReferenceMap(Class<?> webResourceClass);

    /**
     * Returns a map that maps moca column names to the read methods of their
     * respective properties. All columns and their respective properties are
     * cross referenced, not only the ones annotated by ResourceColumnMapping.
     * Used in tandem with mapMocaResultsToWebResource to load a result row
     * into a web resource.
     * @param webResourceClass the resource to create a cross reference for
     * @return Returns a Map containing <Column Name, read method>
     * @throws Exception if the cross reference cannot be created
     */
    public Map<String, Method> getColumnMethodCrossReferenceMap(Class<?> webResourceClass) throws Exception;

    /**
     * Creates a {@link MocaRestUri} for a {@link SelfLinkedResource}
     * @param webResource the resource to create the link to
     * @param parentResourceClass the parent resource class
     * @param replacements the replacements to apply to each @GET endpoint html
     * path
     * @return a {@link MocaRestUri}
     */
    public <T extends IdentifiableWebResource<?> & SelfLinkedResource> MocaRestUri createResourceLink(WebResource webResource, Class<T> parentResourceClass, String... replacements);

    /**
     * Fetches the target column name by looking up the appropriate
     * {@link WebResourceInfo} for <code>sourceResourceClass</code> and finding
     * the {@link PropertyDescriptor} that matches <code>propertyName</code>.
     * @param sourceResourceClass The source {@link WebResource} object.
     * @param propertyName The name of the property whose corresponding column
     * name we are trying to find.
     * @return The column name that corresponds to <code>propertyName</code>.
     * @throws PropertyNotFoundException Despite reflection checking that the
     * property is contained by <code>sourceResourceClass</code>, we cannot
     * obtain the property's getter method to get its column name.
     */
    public String getColumnName(Class<?> sourceResourceClass, String propertyName) throws PropertyNotFoundException;

    /**
     * Sets the target property's value on a bean.
     * @param bean The {@link WebResource} object.
     * @param propertyName The name of the property we are trying to set the
     * value of.
     * @param propertyValue The value to set.
     * @throws PropertyNotFoundException Despite reflection checking that the
     * property is contained by the class represented by <code>bean</code>, we
     * cannot obtain the property's setter method to set its value.
     */
    public void setValue(Object bean, String propertyName, Object propertyValue) throws PropertyNotFoundException, MethodInvocationException;
}
