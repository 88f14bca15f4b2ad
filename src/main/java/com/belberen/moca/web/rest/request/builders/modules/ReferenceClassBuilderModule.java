package com.belberen.moca.web.rest.request.builders.modules;

import com.belberen.moca.web.rest.controllers.AbstractIdentifiableWebResourceController;
import com.belberen.moca.web.rest.controllers.AbstractWebResourceController;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Collects the controller plus every WebResource or WebResourcePK type reachable from the request
 * body, the return type and the controller's resource type argument.
 */
public class ReferenceClassBuilderModule implements RequestContextBuilderModule {
        
    @Override
    public RequestContext build(RequestContext requestContext, Map<String, String[]> args, Class<?> controller, Method method) {
        requestContext.addReferenceClasses(getReferenceClasses(controller, method));
        return requestContext;
    }
    
    /**
     * Returns the reference classes of the request.
     * <p>
     * The following cases are considered:
     * <ul>
     * <li> If the {@code @RequestBody} annotation was found on an argument then 
     *      its type is saved.
     * <li> The return type is inspected. Only preserve collections and yield the 
     *      generic type if present in said collection.
     * <li> If the controller services a resource, its resource info is inspected to 
     *      find which object is being handled and its type is added.
     * <li> The above steps are traversed depth wise down the tree of accepted 
     *      object types.
     * </ul>
     * @param controller The controller class
     * @param method The method handling the requests
     * 
     * @return all referenced classes of the given request.
     */
    protected List<Class<?>> getReferenceClasses(Class<?> controller, Method method) {
        // LinkedHashSet drops duplicates while keeping discovery order, so the controller is
        // always first in the returned list.
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        
        // The controller is added directly, bypassing the WebResource filter in addReferenceClass.
        classes.add(controller);
        
        // try to resolve a request body parameter type
        Class<?> clazz = resolveRequestBodyParameterType(method, controller);
        if (clazz != null) {
            addReferenceClass(clazz, classes);
        }
        
        // try to resolve the return type
        clazz = resolveMethodReturnType(method, controller);
        if (clazz != null) {
            addReferenceClass(clazz, classes);
        }
        
        // there may be a typed web resource
        clazz = resolveTypedWebResource(controller);
        if (clazz != null) {
            addReferenceClass(clazz, classes);
        }
        
        return new ArrayList<Class<?>>(classes);
    }
    
    /**
     * If controller is a typed identifiable web resource of generic type X will
     * retrieve the generic type. Else inspects its super type or 
     * AbstractWebResourceController.class to see if it corresponds and then 
     * resolve its generic type or null if not found.
     * 
     * @param clazz The controller class
     * 
     * @return The web resource type argument or <code>null</code>.
     */
    @SuppressWarnings("rawtypes")
    private Class<?> resolveTypedWebResource(Class<?> clazz) {
        // Reaching Object (or an interface or primitive) means no resource controller base was
        // found, so the walk stops with null.
        if (clazz.getSuperclass() == null) {
            return null;
        }
        
        if (!AbstractIdentifiableWebResourceController.class.equals(clazz.getSuperclass()) &&
                !AbstractWebResourceController.class.equals(clazz.getSuperclass())) {
            // Walks up one level at a time until the direct superclass is one of the two resource
            // controller bases.
            return resolveTypedWebResource(clazz.getSuperclass());
        }
        
        // Assumes the subclass names a type argument on the base, for example Foo extends
        // AbstractWebResourceController<Bar> yields Bar; a raw subclass makes this cast throw
        // ClassCastException.
        ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();
        Object typeArgument = type.getActualTypeArguments()[0];
        return typeArgument instanceof Class ? (Class) typeArgument : null;
    }

    /**
     * Resolves the return type of a method. 
     * <p>
     * The resulting Class will be of one of the following:
     * <ul>
     * <li> <code>null</code> if the method returns void
     * <li> An actual class from a (fully or partially) parameterized type.
     * </ul>
     * 
     * @param method The method
     * @param clazz The class type where the method is being handled
     * 
     * @return The resulting class of the method call.
     */
    private Class<?> resolveMethodReturnType(Method method, Class<?> clazz) {
        if (void.class.equals(method.getReturnType())) {
            return null;
        }
        
        // ResolvableType is the Spring provided Facade for protecting the 
        // service from direct use of Java reflection. Compiler voids do not apply here.
        @SuppressWarnings("rawtypes")
        ResolvableType resolvableReturnType = ResolvableType.forMethodReturnType(method, clazz);
        
        // resolve() can return null when the type cannot be resolved, such as an unbound type
        // variable.
        Class<?> actualReturnType = resolvableReturnType.resolve();
        
        // For a List<Order> return type this replaces List with Order; a raw collection resolves
        // its element to null, which callers skip.
        if (actualReturnType != null && Collection.class.isAssignableFrom(actualReturnType)) {
            // Return type is as of the form Collection<T>. Will resolve */<T> if possible
            ResolvableType resolvableType = ResolvableType.forMethodReturnType(method, clazz).asCollection().getGeneric();
            actualReturnType = resolvableType.resolve();
        }
        
        return actualReturnType;
    }
    
    /**
     * Retrieves the class of the parameter marked with {@code #@RequestBody}.
     * <p>
     * The resulting Class will be of one of the following:
     * <ul>
     * <li> null if the method parameter does not have a @RequestBody annotation
     * <li> An actual class from a (fully or partially) parameterized type.
     * </ul>
     * 
     * @param method The method
     * @param clazz The class type where the method is being handled
     * 
     * @return The actual class or <code>null</code> if there is no such a 
     * parameter.
     */
    private Class<?> resolveRequestBodyParameterType(Method method, Class<?> clazz) {
        // ResolvableType is the Spring provided Facade for protecting the 
        // service from direct use of Java reflection. Compiler voids do not apply here.
        Annotation[][] methodAnnotations = method.getParameterAnnotations();
        // Only the first parameter carrying @RequestBody is used; any later ones are ignored.
        for (int i = 0; i < methodAnnotations.length; i++) {
            Annotation[] parameterAnnotations = methodAnnotations[i];
            for (Annotation parameterAnnotation : parameterAnnotations) {
                if (RequestBody.class.equals(parameterAnnotation.annotationType())) {
                    @SuppressWarnings("rawtypes")
                    ResolvableType resolvableParmType = ResolvableType.forMethodParameter(method, i, clazz);
                    
                    Class<?> actualType = resolvableParmType.resolve();
                    
                    // Same unwrapping as the return type: a List<Order> body yields Order.
                    if (actualType != null && Collection.class.isAssignableFrom(actualType)) {
                        ResolvableType resolvableType = ResolvableType.forMethodParameter(method, i, clazz).asCollection().getGeneric();
                        actualType = resolvableType.resolve();
                    }
                    
                    return actualType;
                }
            }
        }
        return null;
    }

    /**
     * Recursive depth-first walk over the readable properties of each resource type.
     */
    private void addReferenceClass(Class<?> clazz, Set<Class<?>> classes) {
        if (clazz == null
                || (!WebResource.class.isAssignableFrom(clazz) && !WebResourcePK.class.isAssignableFrom(clazz))) {
            // exit early for classes that are not of interest
            return;
        }
        
        // Checking membership before recursing stops cycles, for example two resources that
        // reference each other.
        if (classes.contains(clazz)) {
            return;
        }
        
        classes.add(clazz);
        
        WebResourceInfo resourceInfo = webResourceInfoProvider.getWebResourceInfo(clazz);
        
        for (PropertyDescriptor property : resourceInfo.getPropertyDescriptors()) {
            Method readMethod = property.getReadMethod();
            if (readMethod != null) {
                // Each getter's return type is resolved against the resource class, so generic
                // properties declared in a superclass resolve to the concrete type.
                addReferenceClass(resolveMethodReturnType(readMethod, clazz), classes);
            }
        }
    }
    
    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }

    private WebResourceInfoProvider webResourceInfoProvider;
}
