package com.belberen.moca.common.search;

import com.belberen.moca.common.DomainFactory;
import com.belberen.moca.common.search.hibernate.bridge.BooleanBridge;
import com.belberen.moca.common.search.hibernate.bridge.PkBridge;
import com.belberen.moca.common.search.hibernate.bridge.TranslationBridge;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.moca.util.MocaUtils;
import com.belberen.util.Pair;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.collection.AbstractCollectionPersister;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.Parameter;
import org.hibernate.search.annotations.Store;

/**
 * A class used to build the columns config for documents. The code may appear
 * very confusing, but it isn't too bad.
 * 
 */
public class ColumnConfigBuilder {

    /**
     * Scans the given class and returns the columns config for it. This is the
     * same method as {@link #getColumns(Class, Set, Depth)} except it just uses
     * the default depth.
     * 
     * @param cls
     *            the class being looked at
     * @return the columns
     */
    public Map<String, Object> buildConfig(Class<?> cls) {
        return getColumns(cls, null, new Depth());
    }

    public ColumnConfigBuilder() {
        this(true, null);
    }

    public ColumnConfigBuilder(boolean cacheResults) {
        this(cacheResults, null);
    }

    public ColumnConfigBuilder(ColumnVisitor visitor) {
        this(true, visitor);
    }

    public ColumnConfigBuilder(boolean cacheResults, ColumnVisitor visitor) {
        this.cacheResults = cacheResults;
        setVisitor(visitor);
    }

    public void setVisitor(ColumnVisitor visitor) {
        if (visitor == null) {
            this.visitor = new ColumnVisitor() {
                @Override
                public boolean acceptColumn(String name, 
                        Map<String, Object> columnConfig,
                        Map<String, Object> currentColumns,
                        Class<?> columnOwner,
                        Depth depth) {
                    return true;
                }

                @Override
                public void afterColumnsCollected(Map<String, Object> columns,
                        Class<?> owningCls,
                        Depth depth) {
                }
            };
        }
        else {
            this.visitor = visitor;
        }
    }
    
    public ColumnVisitor getVisitor() {
        return this.visitor;
    }
    
    /**
     * The key combines the canonical class name with Depth.toString(), for example "a.B:2" or
     * "a.B:infinity" for an unbounded depth.
     */
    public String getCacheKey(Class<?> clazz, Depth depth) {
        return clazz.getCanonicalName() + ":" + depth;
    }

    /**
     * Clear any cached column information this builder may have stored
     */
    public static void clearCache() {
        synchronized (cachedColumns) {
            cachedColumns.clear();
        }
    }

    /**
     * Scans the given class and returns the columns config for it. This method
     * does the magic to get the config.
     * 
     * @param cls
     *            the class being looked at
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the depth to expand sub documents
     * @return the columns
     */
    private Map<String, Object> getColumns(Class<?> cls, Set<String> visited, Depth depth) {

        String cacheKey = getCacheKey(cls, depth);

        // Check to see if a cached version of the column info exists
        if (cacheResults) {
            // The cache is already a synchronized map, but locking it here keeps the containsKey
            // and get pair atomic against a concurrent clear.
            synchronized (cachedColumns) {
                if (cachedColumns.containsKey(cacheKey)) {
                    return cachedColumns.get(cacheKey);
                }
            }
        }

        // An interface could be represented by multiple documents in a
        // collection
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // An interface has no fields of its own to scan, so each implementation object returned by
        // DomainFactory supplies a concrete class. If DomainFactory returns none, the list stays
        // empty and mergeColumns throws IllegalArgumentException.
        if (cls.isInterface()) {
            for (Object obj : DomainFactory.getAll(cls)) {
                classes.add(obj.getClass());
            }
        }
        else {
            classes.add(cls);
        }

        Map<String, Object> columns = buildColumns(classes, visited, depth);

        // The entry is stored after building finishes, so two threads that miss at once both build
        // the columns and the last one to store wins.
        if (cacheResults) {
            synchronized (cachedColumns) {
                cachedColumns.put(cacheKey, columns);
            }
        }

        return columns;
    }

    /**
     * Builds columns for a given set of concrete classes. This is intended for
     * scenarios where a column is represented by an interface with multiple
     * concrete classes mapping to the index.
     * 
     * @param classes
     *            the concrete classes
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the depth to process subdocuments
     * @return the merged columns
     */
    private Map<String, Object> buildColumns(List<Class<?>> classes,
            Set<String> visited, Depth depth) {
        List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();

        // Build columns for each class
        for (Class<?> cls : classes) {
            configs.add(buildColumnsForClass(cls, visited, depth));
        }

        // Merge the columns into a single set of columns
        return mergeColumns(configs);
    }

    /**
     * Builds the columns for a given class.
     * 
     * @param cls
     *            the class being scanned
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the maximum depth to process sub documents
     * @return the columns, wrapped under "columns" if any were found
     */
    private Map<String, Object> buildColumnsForClass(Class<?> cls, Set<String> visited, Depth depth) {
        // Fields are scanned when any field in the hierarchy carries a search annotation;
        // otherwise bean getters are scanned instead, never both.
        Map<String, Object> columns = new HashMap<String, Object>();

        // Only one of the two branches runs, so annotations placed on getters are ignored as soon
        // as a single field is annotated.
        if (inspectFields(cls)) {
            for (Field field : getFields(cls)) {
                List<Pair<String, Map<String, Object>>> allProps = 
                        getFieldProperties(field, visited, depth);
                
                for (Pair<String, Map<String, Object>> columnProps : allProps) {
                    String name = columnProps.getFirst();
                    Map<String, Object> props = columnProps.getSecond();
                    
                    // Make sure this column can be added
                    if (visitor.acceptColumn(name, props, columns, cls, depth)) {
                        // A later column with the same name overwrites an earlier one, unless the
                        // visitor rejects it.
                        columns.put(name, props);
                    }
                }
            }
        }
        else {
            for (PropertyDescriptor pd : PropertyUtils
                    .getPropertyDescriptors(cls)) {
                List<Pair<String, Map<String, Object>>> allProps = 
                        getMethodProperties(pd, visited, depth);

                for (Pair<String, Map<String, Object>> columnProps : allProps) {
                    String name = columnProps.getFirst();
                    Map<String, Object> props = columnProps.getSecond();
                    
                    // Make sure this column can be added
                    if (visitor.acceptColumn(name, props, columns, cls, depth)) {
                        columns.put(name, props);
                    }
                }
            }
        }
        
        // Notify visitor
        this.visitor.afterColumnsCollected(columns, cls, depth);

        // An empty result is returned unwrapped, which lets callers tell "no columns" apart from a
        // sub-document root.
        if (!columns.isEmpty()) {
            // It is important to let the caller know that this is the root of
            // a sub document so that it can inspect subtypes and know the
            // prefix for the document
            Map<String, Object> wrapped = new HashMap<String, Object>(1);
            wrapped.put("columns", columns);
            return wrapped;
        }
        else {
            return columns;
        }
    }

    /**
     * Builds the column properties for a given field on a class. Ultimately it
     * tries to get any annotations necessary to create the field properties.
     * 
     * @param field
     *            the field being evaluated
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the maximum depth to process sub types
     * @return the list of field properties found
     */
    private List<Pair<String, Map<String, Object>>> getFieldProperties(
            Field field, Set<String> visited, Depth depth) {
        List<Pair<String, Map<String, Object>>> props = getPropsForFields(field);

        // At depth zero embedded sub-documents are not followed, but plain fields and the document
        // id are still collected.
        if (!depth.isZero()) {
            Pair<String, Map<String, Object>> onePair =
                    getPropsForIndexEmbedded(field, visited, depth.copyAndDecrement());
            if (onePair != null) {
                props.add(onePair);
            }
        }

        // The document id is read at the current depth, not the decremented one, so its
        // primary-key columns expand at the same level as the field.
        Pair<String, Map<String, Object>> onePair = getPropsForDocumentId(field, depth);
        if (onePair != null) {
            props.add(onePair);
        }

        return props;
    }

    /**
     * Builds the column properties for a given method. Ultimately it tries to
     * get any annotations necessary to create the field properties.
     * 
     * @param pd
     *            the property descriptor for the method
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the maximum depth to process sub types
     * @return the props of the column for the given method
     */
    private List<Pair<String, Map<String, Object>>> getMethodProperties(
            PropertyDescriptor pd, Set<String> visited, Depth depth) {
        // make sure this has a getter
        Method m = pd.getReadMethod();
        // Write-only properties have no getter and contribute no columns.
        if (m == null) {
            return new ArrayList<Pair<String, Map<String, Object>>>(0);
        }

        // If the method is synthetic it won't have any awareness of the
        // annotations so
        // we need to find the correct actual method to look for
        if (m.isSynthetic()) {
            // A synthetic getter, such as a bridge method with a covariant return type, carries no
            // annotations, so the matching public no-arg method is looked up instead; the result
            // may be null.
            m = MethodUtils.getMatchingAccessibleMethod(m.getDeclaringClass(),
                    m.getName(), emptyParam);
        }

        List<Pair<String, Map<String, Object>>> props = getPropsForFields(m, pd);
        if (!depth.isZero()) {
            Pair<String, Map<String, Object>> onePair =
                    getPropsForIndexEmbedded(m, pd, visited, depth.copyAndDecrement());
            if (onePair != null) {
                props.add(onePair);
            }
        }

        Pair<String, Map<String, Object>> onePair = getPropsForDocumentId(m, pd, depth);
        if (onePair != null) {
            props.add(onePair);
        }

        return props;
    }

    /**
     * Gets the properties for a field based on the {@link Fields} or
     * {@link org.hibernate.search.annotations.Field} annotations. Note that
     * technically there can only be one {@link org.hibernate.search.annotations.Field}
     * for a file, but this method still returns a list.
     * 
     * @param clsField
     *            the field
     * @return the properties if found of an empty collection if none found
     */
    private List<Pair<String, Map<String, Object>>> getPropsForFields(Field clsField) {
        // Fields or Field? - we support optional usage of these annotations
        org.hibernate.search.annotations.Field[] fields;
        // A Fields container takes precedence, and a lone Field annotation on the same member is
        // then ignored.
        Fields fieldAnnotations = clsField.getAnnotation(Fields.class);
        if (fieldAnnotations != null) {
            fields = fieldAnnotations.value();
        }
        else {
            org.hibernate.search.annotations.Field field =
                    clsField.getAnnotation(org.hibernate.search.annotations.Field.class);
            if (field != null) {
                fields = new org.hibernate.search.annotations.Field[] { field };
            }
            else {
                fields = new org.hibernate.search.annotations.Field[0];
            }
        }

        // Get the properties for each field
        List<Pair<String, Map<String, Object>>> props =
                new ArrayList<Pair<String, Map<String, Object>>>();
        for (org.hibernate.search.annotations.Field f : fields) {
            Pair<String, Map<String, Object>> fieldProp = getPropsForField(f, clsField);
            props.add(fieldProp);
        }

        return props;
    }

    /**
     * Transforms {@link org.hibernate.search.annotations.Field} and the current
     * {@link Field} to create the properties for a document column. It also
     * handles applying the proper name for the column.
     * 
     * @param field
     *            the document field annotation
     * @param clsField
     *            the class field
     * @return the properties
     */
    private Pair<String, Map<String, Object>> getPropsForField(org.hibernate.search.annotations.Field field,
            Field clsField) {
        Map<String, Object> props = new HashMap<String, Object>();

        // Projectable
        if (field.store().equals(Store.NO)) {
            props.put("projectable", false);
        }

        // Virtual,
        String name =
                field.name().isEmpty() ? clsField.getName() : field.name();
        // A column whose name differs from the Java member name is flagged as virtual, for example
        // @Field(name="desc") on field "description".
        if (!name.equals(clsField.getName())) {
            props.put("virtual", true);
        }

        // Add in anything from a bridge
        FieldBridge bridge = field.bridge();
        // When the Field annotation has no bridge implementation of its own, a separate
        // @FieldBridge on the member is used instead.
        if (bridge == null || bridge.impl().equals(void.class)) {
            bridge = clsField.getAnnotation(FieldBridge.class);
        }
        if (bridge != null) {
            props.putAll(getBridgeProperties(bridge));
        }

        props.put("type", clsField.getType());
        props.put("classType", getInterfaceSimpleName(clsField.getDeclaringClass()));

        return new Pair<String, Map<String, Object>>(name, props);
    }

    /**
     * Gets the properties for a field based on the {@link Fields} or
     * {@link org.hibernate.search.annotations.Field} annotations. Note that
     * technically there can only be one {@link org.hibernate.search.annotations.Field}
     * for a file, but this method still returns a list.
     * 
     * @param m
     *            the method
     * @param pd
     *            the property descriptor
     * @return the properties if found of an empty collection if none found
     */
    private List<Pair<String, Map<String, Object>>> getPropsForFields(Method m,
            PropertyDescriptor pd) {
        // Fields or Field? - we support optional usage of these annotations
        org.hibernate.search.annotations.Field[] fields;
        Fields fieldAnnotations = getAnnotation(m, Fields.class);
        if (fieldAnnotations != null) {
            fields = fieldAnnotations.value();
        }
        else {
            org.hibernate.search.annotations.Field field = getAnnotation(m,
                    org.hibernate.search.annotations.Field.class);
            if (field != null) {
                fields = new org.hibernate.search.annotations.Field[] { field };
            }
            else {
                fields = new org.hibernate.search.annotations.Field[0];
            }
        }

        // Get the properties for each field
        List<Pair<String, Map<String, Object>>> props =
                new ArrayList<Pair<String, Map<String, Object>>>();
        for (org.hibernate.search.annotations.Field f : fields) {
            Pair<String, Map<String, Object>> fieldProp = getPropsForField(f, m, pd);
            props.add(fieldProp);
        }

        return props;
    }

    /**
     * Transforms {@link org.hibernate.search.annotations.Field} and the current
     * method to create the properties for a document column. It also handles
     * applying the proper name for the column.
     * 
     * @param field
     *            the document field annotation
     * @param m
     *            the class method
     * @param pd
     *            the property descriptor
     * @return the properties
     */
    private Pair<String, Map<String, Object>> getPropsForField(org.hibernate.search.annotations.Field field,
            Method m,
            PropertyDescriptor pd) {
        Map<String, Object> props = new HashMap<String, Object>();

        // Projectable
        if (field.store().equals(Store.NO)) {
            props.put("projectable", false);
        }

        // Virtual,
        String name =
                field.name().isEmpty() ? pd.getName() : field.name();
        // The descriptor name is compared, not the method name, so the getter getFoo yields "foo",
        // which only counts as virtual when the annotation renames it.
        if (!name.equals(pd.getName())) {
            props.put("virtual", true);
        }

        // Add in anything from a bridge
        FieldBridge bridge = field.bridge();
        if (bridge == null || bridge.impl().equals(void.class)) {
            bridge = getAnnotation(m, FieldBridge.class);
        }
        if (bridge != null) {
            props.putAll(getBridgeProperties(bridge));
        }

        props.put("type", m.getReturnType());
        props.put("classType", getInterfaceSimpleName(m.getDeclaringClass()));

        return new Pair<String, Map<String, Object>>(name, props);
    }

    /**
     * Builds a pair of column name and the columns contained by the
     * {@link IndexedEmbedded} annotation from the given field.
     * 
     * @param clsField
     *            the class field with possible indexEmbedded annotation
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the current max depth for processing subclasses
     * @return the pair or null if no annotation
     */
    private Pair<String, Map<String, Object>> getPropsForIndexEmbedded(Field clsField,
            Set<String> visited, Depth depth) {
        // See if there is an indexEmbedded
        IndexedEmbedded idxEmbedded =
                clsField.getAnnotation(IndexedEmbedded.class);
        // minimize lowers the passed depth in place to the annotation's depth. An annotation depth
        // of 0 stops here, and depth 2 under an unbounded depth becomes 2.
        if (idxEmbedded == null || depth.minimize(idxEmbedded.depth()).isZero()) {
            return null;
        }

        // Add in the subdocument if it can be found
        String name = clsField.getName();
        Type nextType = clsField.getGenericType();
        Class<?> owningCls = clsField.getDeclaringClass();
        // A null result means a parameterized type with more or fewer than one type argument, such
        // as a Map, and such embeds are skipped.
        Class<?> nextCls = getImplementationFromHibernate(name, nextType, owningCls);

        if (nextCls == null) {
            return null;
        }

        return getSubColumns(visited, depth, idxEmbedded, name, nextType, owningCls, nextCls);
    }

    /**
     * Builds a pair of column name and the columns contained by the
     * {@link IndexedEmbedded} annotation from the given method.
     * 
     * @param m
     *            the class method with possible indexEmbedded annotation
     * @param pd
     *            the property descriptor for the method
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the current max depth for processing subclasses
     * @return the pair or null if no annotation
     */
    private Pair<String, Map<String, Object>> getPropsForIndexEmbedded(Method m,
            PropertyDescriptor pd,
            Set<String> visited,
            Depth depth) {
        // See if there is an indexEmbedded
        IndexedEmbedded idxEmbedded = getAnnotation(m, IndexedEmbedded.class);
        if (idxEmbedded == null || depth.minimize(idxEmbedded.depth()).isZero()) {
            return null;
        }

        // Add in the subdocument if it can be found
        String name = pd.getName();
        Type nextType = m.getGenericReturnType();
        Class<?> owningCls = m.getDeclaringClass();
        Class<?> nextCls = getImplementationFromHibernate(name, nextType, owningCls);
        
        if (nextCls == null) {
            return null;
        }

        return getSubColumns(visited, depth, idxEmbedded, name, nextType, owningCls, nextCls);
    }

    /**
     * Builds the properties describing a document id for subtypes. Since a
     * {@link DocumentId} is always treated as a string, we don't need to
     * specify as much about it unless the document id uses a "Pk" bridge.
     * 
     * @param clsField
     *            the field possibly containing a DocumentId
     * @return the pair properties or null
     */
    private Pair<String, Map<String, Object>> getPropsForDocumentId(Field clsField,
            Depth depth) {
        DocumentId docId = clsField.getAnnotation(DocumentId.class);
        if (docId == null) {
            return null;
        }

        // Name
        String name =
                docId.name().isEmpty() ? clsField.getName() : docId.name();

        Map<String, Object> props = new HashMap<String, Object>();

        // If a pk type, then we have to set up the fields else we just have a
        // string
        FieldBridge bridge = clsField.getAnnotation(FieldBridge.class);
        if (bridge != null && PkBridge.class.isAssignableFrom(bridge.impl())) {
            props.put("columns", getPkColumns(clsField.getType(), depth));
        }
        else {
            // Else we're just a field
            props.put("type", clsField.getType());
            props.put("classType", getInterfaceSimpleName(clsField.getDeclaringClass()));
        }

        return new Pair<String, Map<String, Object>>(name, props);
    }

    /**
     * Builds the properties describing a document id for subtypes. Since a
     * {@link DocumentId} is always treated as a string, we don't need to
     * specify as much about it unless the document id uses a "Pk" bridge.
     * 
     * @param m
     *            the method possibly containing a DocumentId
     * @param pd
     *            the property descriptor
     * @return the pair properties or null
     */
    private Pair<String, Map<String, Object>> getPropsForDocumentId(Method m,
            PropertyDescriptor pd,
            Depth depth) {
        DocumentId docId = this.getAnnotation(m, DocumentId.class);
        if (docId == null) {
            return null;
        }

        // Name
        String name =
                docId.name().isEmpty() ? pd.getName() : docId.name();

        Map<String, Object> props = new HashMap<String, Object>();

        // If a pk type, then we have to set up the fields else we just have a
        // string
        FieldBridge bridge = getAnnotation(m, FieldBridge.class);
        if (bridge != null && PkBridge.class.isAssignableFrom(bridge.impl())) {
            props.put("columns", getPkColumns(m.getReturnType(), depth));
        }
        else {
            // Else we're just a field
            props.put("type", m.getReturnType());
            props.put("classType", getInterfaceSimpleName(m.getDeclaringClass()));
        }

        return new Pair<String, Map<String, Object>>(name, props);
    }

    /**
     * Gets the class type based on the type of a field. This method will try to
     * look for a more concrete implementation of a concrete implementation of
     * the field based on Hibernate info.
     * 
     * <p>
     * Note the class returned may be an interface or it may truly be a
     * concrete class depending on the declared type or if hibernate or 
     * {@link DomainFactory} could determine a concrete class.
     * <p>
     * 
     * @param name
     *            the name of the field for the record
     * @param nextType
     *            the declared type
     * @param owningCls
     *            the containing class
     * @return the class which may be an interface or concrete instance
     */
    private Class<?> getImplementationFromHibernate(String name, Type nextType, 
            Class<?> owningCls) {
        // Get an actual class
        if (nextType instanceof ParameterizedType) {
            // Collections are reduced to their element type, for example List<Item> becomes Item.
            // A wildcard or type-variable argument would fail the Class cast below.
            Type[] actualTypes =
                    ((ParameterizedType)nextType).getActualTypeArguments();
            if (actualTypes.length != 1) {
                return null;
            }
            nextType = actualTypes[0];
        }

        Class<?> nextCls = (Class<?>)nextType;

        // We'll do this to find the documents of the appropriate type.
        // Essentially for something like an interface that has only one
        // implementation, the Domain Factory won't find any references to it
        if (nextCls.isInterface() && DomainFactory.getAll(nextCls).size() == 0) {
            // Try and get a concrete class from the hibernate metadata
            SessionFactory factory =
                    HibernateTools.getSessionFactory(MocaUtils.currentContext());
            ClassMetadata metaData = factory.getClassMetadata(owningCls);
            org.hibernate.type.Type hibernateType = metaData.getPropertyType(name);
            // Hibernate can only help for simple and collection types
            if (hibernateType.isCollectionType()) {
                Map<?, ?> collectionMeta = factory.getAllCollectionMetadata();
                String collectionPath =
                        owningCls.getCanonicalName() + "." + name;
                Object tempMetaData = collectionMeta.get(collectionPath);
                if (tempMetaData instanceof AbstractCollectionPersister) {
                    AbstractCollectionPersister persister =
                            (AbstractCollectionPersister)tempMetaData;
                    hibernateType = persister.getElementType();
                    // This returns the element type's returned class, which is the class of the
                    // collection's elements.
                    return hibernateType.getReturnedClass();
                }
            }
        }
        return nextCls;
    }

    /**
     * Gets the properties representing the subtype for the indexedEmbedded
     * annotation.
     * 
     * @param visited
     *            the references already visited, may be null
     * @param depth
     *            the current depth
     * @param idxEmbedded
     *            the {@link IndexedEmbedded} annotation
     * @param name
     *            the name of the field
     * @param nextType
     *            the type of the field
     * @param owningCls
     *            the containing class
     * @param nextCls
     *            the field class
     * @return the pair representing the subtype or null if already visited
     */
    private Pair<String, Map<String, Object>> getSubColumns(
            Set<String> visited,
            Depth depth,
            IndexedEmbedded idxEmbedded,
            String name,
            Type nextType,
            Class<?> owningCls,
            Class<?> nextCls) {
        // Check for prefix
        if (!idxEmbedded.prefix().equals(".")) {
            name = idxEmbedded.prefix();
            if (name.endsWith(".")) {
                name = name.substring(0, name.length() - 1);
            }
        }

        if (visited == null) {
            // A set created here is only shared with deeper calls of this branch; sibling branches
            // each start a new set when the caller passed null.
            visited = new HashSet<String>();
        }

        // Avoid following the same reference twice
        String ref =
                owningCls.getCanonicalName() + "." + name
                        + "->" + nextType + ":" + depth;
        if (visited.contains(ref)) {
            return null;
        }
        // The reference is never removed, so while the set is shared, the same reference through
        // another path in the same walk is also skipped.
        visited.add(ref);

        Map<String, Object> subColumns = getColumns(nextCls, visited, depth);

        return new Pair<String, Map<String, Object>>(name, subColumns);
    }

    /**
     * Gets the columns defined on a pk class. When the class is inspected by
     * fields and a field for a property can't be found, null is returned.
     * 
     * @param pkClass
     *            the class to check
     * @param depth
     *            the depth to expand subclasses
     * @return the columns or null
     */
    private Map<String, Object> getPkColumns(Class<?> pkClass, Depth depth) {
        Map<String, Object> columns = new HashMap<String, Object>();
        // Whether to scan fields is decided once for the whole pk class, using the same rule as
        // for documents.
        boolean inspectFields = inspectFields(pkClass);
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(pkClass)) {
            // Skip class method
            if (!pd.getName().equals("class")) {
                Method m = pd.getReadMethod();
                if (m == null) {
                    continue;
                }
                if (m.isSynthetic()) {
                    m = MethodUtils.getMatchingAccessibleMethod(pkClass,
                            m.getName(), emptyParam);
                }
                String name = pd.getName();

                List<Pair<String, Map<String, Object>>> fieldPairs;

                if (inspectFields) {
                    Field field;
                    try {
                        // First just check the class field
                        field = pkClass.getDeclaredField(name);
                    }
                    catch (NoSuchFieldException e) {
                        try {
                            // Now we have to try prefix
                            field = pkClass.getDeclaredField("_" + name);
                        }
                        catch (NoSuchFieldException e1) {
                            // We can't find the field
                            return null;
                        }
                    }
                    fieldPairs = getPropsForFields(field);
                }
                else {
                    fieldPairs = getPropsForFields(m, pd);
                }

                // No field so we just do something based on the method
                if (fieldPairs.isEmpty()) {
                    Map<String, Object> fieldProps =
                            new HashMap<String, Object>(1);
                    fieldProps.put("type", m.getReturnType());
                    fieldProps.put("classType", getInterfaceSimpleName(m.getDeclaringClass()));
                    fieldPairs.add(new Pair<String, Map<String, Object>>(pd
                            .getName(), fieldProps));
                }

                // Put all pks into the columns
                for (Pair<String, Map<String, Object>> fieldPair : fieldPairs) {
                    
                    // Check that this column can be added
                    if (this.visitor.acceptColumn(fieldPair.getFirst(), 
                            fieldPair.getSecond(), 
                            columns, 
                            pkClass, 
                            depth)) {
                        columns.put(fieldPair.getFirst(), fieldPair.getSecond());
                    }
                }
            }
        }

        // Notify visitor
        this.visitor.afterColumnsCollected(columns, pkClass, depth);

        return columns;
    }

    /**
     * Gets the properties on a given field bridge that may need to be added to
     * a field. For example, a {@link TranslationBridge} would need to add
     * 'codeType' to the field.
     * 
     * @param bridge
     *            the bridge on the field
     * @return the properties to set for the field.
     */
    private Map<String, Object> getBridgeProperties(FieldBridge bridge) {
        Map<String, Object> bridgeProps = new HashMap<String, Object>(1);
        if (bridge != null) {
            Parameter[] params = bridge.params();
            // Only TranslationBridge and BooleanBridge, including their subclasses, contribute
            // extra properties. The first matching parameter wins.
            if (TranslationBridge.class.isAssignableFrom(bridge.impl())) {
                // Need to find the columnName parameter
                for (Parameter param : params) {
                    if (param.name().equals("columnName")) {
                        bridgeProps.put("codeType", param.value());
                        break;
                    }
                }
            }
            else if (BooleanBridge.class.isAssignableFrom(bridge.impl())) {
                // Need to find the writeTrueAs parameter
                for (Parameter param : params) {
                    if (param.name().equals("writeTrueAs")) {
                        bridgeProps.put("aliasTrueAs", param.value());
                        break;
                    }
                }
            }
        }
        return bridgeProps;
    }

    /**
     * It is possible an annotation isn't on a child class (perhaps WritableBean
     * subclass) so we need to traverse superclasses to find the annotation if
     * necessary
     * 
     * @param getter
     *            the getter to inspect
     * @param annotation
     *            the annotation type to look for
     * @return the annotation or null if not found
     */
    private <T extends Annotation> T getAnnotation(Method getter,
            Class<T> annotation) {
        if (getter == null) {
            return null;
        }
        // This searches upward through the superclasses only; annotations declared on interfaces
        // are not found.
        T result = getter.getAnnotation(annotation);
        if (result != null) {
            return result;
        }
        else {
            Class<?> parentCls = getter.getDeclaringClass().getSuperclass();
            if (parentCls != null) {
                Method m =
                        MethodUtils.getMatchingAccessibleMethod(parentCls,
                                getter.getName(), emptyParam);
                return this.getAnnotation(m, annotation);
            }
        }

        return null;
    }

    /**
     * Merges a list of columns into one set of columns
     * 
     * @param configs
     *            the configs to merge
     * 
     * @return the new merged column config
     * @exception IllegalArgumentException
     *                if the argument is <code>null</code> or empty.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> mergeColumns(List<Map<String, Object>> configs) {
        // The input list is consumed, since elements are removed, and in the single-element case
        // that element is returned as is, not copied.
        if (configs == null || configs.isEmpty()) {
            throw new IllegalArgumentException("configs cannot be empty or null.");
        }
        else if (configs.size() == 1) {
            return configs.get(0);
        }

        // The merge folds left to right, so for conflicting plain values the earliest config wins.
        Map<String, Object> merged = configs.remove(0);
        while (configs.size() >= 1) {
            Map<String, Object> next = configs.remove(0);
            merged = this.merge2(merged, next);
        }

        return merged;
    }

    /**
     * Merges columns together. Each column is a list of properties... this logic
     * should do a good job merging differing properties.
     * 
     * @param m1
     *            the first column to merge
     * @param m2
     *            the second column to merge
     * @return the merged column
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> merge2(Map<String, Object> m1, Map<String, Object> m2) {
        Map<String, Object> merged = new HashMap<String, Object>();
        Set<String> keys = new HashSet<String>();
        keys.addAll(m1.keySet());
        keys.addAll(m2.keySet());

        for (String key : keys) {
            Object obj1 = m1.get(key);
            Object obj2 = m2.get(key);

            // If we have to merge subcolumns, do it now
            if (obj1 instanceof Map && obj2 instanceof Map) {
                merged.put(key, merge2((Map<String, Object>)obj1, (Map<String, Object>)obj2));
            }
            else if (obj1 instanceof Map) {
                merged.put(key, obj1);
            }
            else if (obj2 instanceof Map) {
                merged.put(key, obj2);
            }
            else {
                // Prefer the first value unless it is missing
                if (obj1 == null) {
                    merged.put(key, obj2);
                }
                else {
                    merged.put(key, obj1);
                }
            }
        }
        return merged;
    }

    /**
     * Gives whether this class should be inspected based on fields - we only
     * inspect based on fields if we find any of the annotations in the Field
     * type.
     * 
     * @param cls
     *            the class to get
     * @return true if we should inspect fields
     */
    private boolean inspectFields(Class<?> cls) {
        List<Field> fields = getFields(cls);
        for (Field field : fields) {
            if (field.getAnnotation(org.hibernate.search.annotations.Field.class) != null
                    || field.getAnnotation(FieldBridge.class) != null
                    || field.getAnnotation(DocumentId.class) != null
                    || field.getAnnotation(IndexedEmbedded.class) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Declared fields of the class come first, then those of each superclass, including private
     * ones; shadowed names appear more than once.
     */
    private List<Field> getFields(Class<?> cls) {
        List<Field> fieldsList = new ArrayList<Field>();
        fieldsList.addAll(Arrays.asList(cls.getDeclaredFields()));
        Class<?> superType = cls.getSuperclass();
        if (superType != null) {
            fieldsList.addAll(getFields(superType));
        }
        return fieldsList;
    }

    /**
     * Gets the most appropriate interface simple name for a given type.
     * @param type
     *            the type to inspect
     * @return the simple name of the chosen interface, or of the type itself
     */
    public String getInterfaceSimpleName(Class<?> type) {
        Class<?> assignableClass = type;
        Class<?> likelyAlternative = null;
        // Get the closest mapping that includes the start of our class name
        for (Class<?> nextInterface : type.getInterfaces()) {
            String interfaceName = nextInterface.getSimpleName();
            // An interface whose simple name is contained in the class name wins at once, for
            // example Order for OrderImpl. Otherwise the last interface whose package name
            // contains "belberen" is used, and failing that, the class itself.
            if (type.getSimpleName().contains(interfaceName)) {
                assignableClass = nextInterface;
                break;
            }
            else if (nextInterface.getCanonicalName().contains("belberen")) {
                likelyAlternative = nextInterface;
            }
        }

        if (assignableClass == type && likelyAlternative != null) {
            assignableClass = likelyAlternative;
        }
        
        return assignableClass.getSimpleName();
    }

    /**
     * Class used to make sure appropriate IndexColumns objects only refer to
     * a maximum depth.
     * 
     */
    public static class Depth {

        /**
         * Builds an infinite Depth.
         */
        public Depth() {
        }

        /**
         * Builds a Depth with this value.
         * 
         * @param depth
         *            the maximum allowed depth
         */
        public Depth(int depth) {
            _depth = depth;
        }

        int value() {
            return _depth;
        }

        boolean isInfinite() {
            return _depth == Integer.MAX_VALUE;
        }

        boolean isZero() {
            return _depth == 0;
        }

        public Depth copyAndDecrement() {
            // Unbounded depth stays unbounded. Decrementing 0 gives -1, which isZero does not
            // treat as zero, so callers check isZero before decrementing.
            return new Depth(_depth == Integer.MAX_VALUE ? _depth : _depth - 1);
        }

        /**
         * @return the depth, or "infinity" when unbounded
         */
        @Override
        public String toString() {
            if (_depth == Integer.MAX_VALUE) {
                return "infinity";
            }
            return Integer.toString(_depth);
        }

        /**
         * Lowers this Depth to the given one if the given value is less than
         * this value.
         * 
         * @param depth
         *            the depth to possibly lower this one to
         * @return returns this modified depth
         */
        public Depth minimize(int depth) {
            if (depth < _depth) {
                _depth = depth;
            }
            return this;
        }

        /**
         * Integer.MAX_VALUE stands for unbounded depth and is never decremented.
         */
        private int _depth = Integer.MAX_VALUE;
    }


    /**
     * Interface used to determine if a column is accepted when building a
     * sub-document column config.
     */
    public interface ColumnVisitor {

        /**
         * Marks whether a column should be added to a set of document
         * configuration.
         * 
         * @param name
         *            column name
         * @param columnConfig
         *            column configuration settings
         * @param currentColumns
         *            current set of configured columns query is building
         * @param columnOwner
         *            class column is defined on
         * @param depth
         *            current sub-depth of config
         * @return true if the column can be added, false otherwise
         */
        boolean acceptColumn(String name,
                Map<String, Object> columnConfig,
                Map<String, Object> currentColumns,
                Class<?> columnOwner, Depth depth);

        /**
         * Allows visitor to perform any set of actions after columns are
         * completely built.
         * 
         * @param columns
         *            the set of currently generated columns
         * @param owningCls
         *            the processed owner document
         * @param depth
         *            current sub-depth processed
         */
        public void afterColumnsCollected(Map<String, Object> columns,
                Class<?> owningCls,
                Depth depth);

    }

    // Parameter types for looking up no-arg getters
    private static final Class<?>[] emptyParam = new Class<?>[0];

    private static final Map<String, Map<String, Object>> cachedColumns =
            Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    private boolean cacheResults = true;

    private ColumnVisitor visitor;
}
