/*
 * Maps a primary-key bean to Lucene fields and back again. set walks every JavaBean property of
 * the key and writes each one under name.property, using the property's own annotated bridge, a
 * NumericField, or an analyzed string. String properties also get an exact copy under
 * name._original_property, and the whole key gets a space-joined string under name. get reverses
 * this: it rebuilds the key class from the name.class field, creates an instance, and sets each
 * property from the document. Bridge lookups share a static cache keyed by class and property.
 */
package com.belberen.moca.common.search.hibernate.bridge;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.hibernate.search.annotations.Parameter;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.ParameterizedBridge;
import org.hibernate.search.bridge.StringBridge;
import org.hibernate.search.bridge.TwoWayFieldBridge;
import org.hibernate.search.bridge.TwoWayStringBridge;

/**
 * This class is designed to handle converting primary keys from an object to a
 * document and from a document back to an object. It is typically used as a
 * FieldBridge on the id property of a searchable entity
 * 
 */
public class PkBridge
    implements TwoWayFieldBridge {
    
    @Override
    public void set(String name, Object pk, Document doc, LuceneOptions options) {
        // Introspection includes the "class" property from getClass. writeProp stores it as the
        // canonical class name under name.class, and get later depends on that field.
        PropertyDescriptor[] pds = getBeanProperties(pk.getClass());
        for (PropertyDescriptor pd : pds) {
            writeProp(pk, pd, name, doc, options);
        }
        // Add a string version of the pk for searching
        doc.add(new Field(name,objectToString(pk),
                Field.Store.YES, Field.Index.NOT_ANALYZED));
    }
    
    @Override
    public Object get(String name, Document doc) {
        // The name.class field must exist, because it holds the canonical class name that set
        // wrote for the "class" property.
        Object pk = createPK(doc.getFieldable(name+".class").stringValue());
        PropertyDescriptor[] pds = getBeanProperties(pk.getClass());
        for (PropertyDescriptor pd : pds) {
            // setPkProp skips "class", so only real key properties are written back through their
            // setters.
            setPkProp(pk, pd, name, doc);
        }
        return pk;
    }
    
    /**
     * Each property value except "class" is followed by one space, so a key whose properties give
     * "AB" and 5 in that order becomes "AB 5 " with a trailing space.
     */
    public String objectToString(Object pk) {
        PropertyDescriptor[] pds = getBeanProperties(pk.getClass());
        StringBuilder sb = new StringBuilder();
        for (PropertyDescriptor pd : pds) {
            if (!pd.getName().equals("class")) {
                sb.append(propToString(pk,pd)).append(' ');
            }
        }
        return sb.toString();
    }
    
    @SuppressWarnings("deprecation")
    protected void writeProp(Object pk, PropertyDescriptor pd, String prefix, Document doc,
            LuceneOptions options) {
        String propName = pd.getName();
        // For a field named "pk" and a property "code", this gives "pk.code", and the exact-text
        // copy goes to "pk._original_code".
        String path = prefix + "." + propName;
        // Store the original string value to be more human-searchable
        String origPath = prefix + "._original_" + propName;
        Class<?> type = pd.getPropertyType();
        
        String stringValue = null;
        
        Object propValue = getPropValue(pk,pd);
        
        // An annotated bridge takes priority over the type-based branches below. A FieldBridge
        // writes its own fields, while a StringBridge only supplies the text for an analyzed
        // field.
        Object bridge = PkBridge.getFieldBridge(pk, pd);
        if (bridge != null) {
            if (bridge instanceof FieldBridge) {
                ((FieldBridge) bridge).set(path, propValue, doc, options); 
            }
            else if (bridge instanceof StringBridge) {
                doc.add(new Field(path, ((StringBridge) bridge).objectToString(propValue), Field.Store.YES, Field.Index.ANALYZED));
            }
        }
        // Handle most Number types with a NumericField
        else if (Number.class.isAssignableFrom(type)) {
            // The NumericField uses a precision step of 4, is stored, and is indexed.
            NumericField nf = new NumericField(path,4,Field.Store.YES,true);
            if (type.equals(Integer.class)) {
                nf.setIntValue((Integer)propValue);
            }
            else if (type.equals(Long.class)) {
                nf.setLongValue((Long)propValue);
            }
            else if (type.equals(Float.class)) {
                nf.setFloatValue((Float)propValue);
            }
            else if (type.equals(Double.class)) {
                nf.setDoubleValue((Double)propValue);
            }
            doc.add(nf);
        }
        // Handle String and all other unsupported Lucene Numeric types
        else {
            // Strings are used as they are, Dates become DateTools text at second resolution, and
            // Class values become canonical names. Every other value uses toString.
            stringValue = valueToString(propValue,type);
            doc.add(new Field(path, stringValue, Field.Store.YES,
                    Field.Index.ANALYZED));
        }
        
        // If we have a string, add it to the original string location
        if (type.equals(String.class)) {
            // stringValue is still null here only when a bridge handled the String property. In
            // that case the raw text is computed again so the _original_ field always holds the
            // unbridged value.
            if (stringValue == null) {
                stringValue = valueToString(propValue, type);
            }
            
            // setPkProp reads String properties back from this exact-text field rather than from
            // name.property.
            doc.add(new Field(origPath,stringValue,
                    Field.Store.YES, Field.Index.NOT_ANALYZED));
            
        }
    }
    
    protected String propToString(Object pk, PropertyDescriptor pd) {
        Object value = getPropValue(pk, pd);
        Class<?> type = pd.getPropertyType();
        return valueToString(value, type);
    }
    
    /**
     * Date text is cut to whole seconds, so a key date with milliseconds reads back through
     * DateTools with the milliseconds dropped.
     */
    protected String valueToString(Object value, Class<?> type) {
        if (type.equals(String.class)) {
            return (String)value;
        }
        else if (type.equals(Date.class)) {
            return DateTools.dateToString((Date)value,
                    DateTools.Resolution.SECOND);
        }
        else if (Class.class.isAssignableFrom(type)) {
            return ((Class<?>)value).getCanonicalName();
        }
        else {
            return value.toString();
        }
    }

    protected Object getPropValue(Object pk, PropertyDescriptor pd) {
        Object propValue;
        try {
            // Reflection failures and exceptions thrown by the getter itself are rethrown as
            // IllegalArgumentException with the original as the cause.
            propValue = pd.getReadMethod().invoke(pk);
        } catch (IllegalArgumentException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }
        return propValue;
    }
    
    @SuppressWarnings("deprecation")
    protected void setPkProp(Object pk, PropertyDescriptor pd, String prefix, Document doc) {
        // The "class" property is fixed by createPK and has no setter to call.
        if (pd.getName().equals("class")) {
            return;
        }
        Object value;
        Class<?> type = pd.getPropertyType();
        String propName = pd.getName();
        
        // String properties skip bridges completely on read and always come from the _original_
        // copy written by writeProp.
        if (type.equals(String.class)) {
            value = doc.getFieldable(prefix+"._original_"+pd.getName()).stringValue();
        }
        else {
            Object bridge = PkBridge.getFieldBridge(pk, pd);
            if (bridge != null) {
                // Only two-way bridges can rebuild a value. A bridge that can only write makes
                // reading the key fail with this exception.
                if (bridge instanceof TwoWayFieldBridge) {
                    value = ((TwoWayFieldBridge) bridge).get(prefix+"."+propName,doc);
                }
                else if (bridge instanceof TwoWayStringBridge) {
                    String stringValue = doc.getFieldable(prefix+"."+propName).stringValue();
                    value = ((TwoWayStringBridge) bridge).stringToObject(stringValue);
                }
                else {
                    throw new IllegalArgumentException("Unhandled bridge type ["
                            + bridge.getClass() + "]");
                }
            }
            else {
                // Try handling numeric types
                String stringValue = doc.getFieldable(prefix+"."+propName).stringValue();
                if (type.equals(Long.class) || type.equals(long.class)) {
                    value = Long.parseLong(stringValue);
                }
                else if (type.equals(Integer.class) || type.equals(int.class)) {
                    value = Integer.parseInt(stringValue);
                }
                else if (type.equals(Double.class) || type.equals(double.class)) {
                    value = Double.parseDouble(stringValue);
                }
                else if (type.equals(Float.class) || type.equals(float.class)) {
                    value = Float.parseFloat(stringValue);
                }
                else if (type.equals(Date.class)) {
                    try {
                        // This expects the DateTools text that valueToString wrote. Other text
                        // raises ParseException, which is wrapped below.
                        value = DateTools.stringToDate(stringValue);
                    }
                    catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
                    value = Boolean.parseBoolean(stringValue);
                }
                else {
                    // Any other type without a bridge cannot be rebuilt from text, so reading
                    // fails instead of leaving the property unset.
                    throw new IllegalArgumentException(String.format(
                            "Unexpected Type [%s] for PK Field. Unable to convert string value [%s] to this type",
                            type, stringValue));
                }
            }
        }
        // Each key property needs a public setter, because the value is written back through the
        // bean's write method.
        Method set = pd.getWriteMethod();
        try {
            set.invoke(pk,value);
        } catch (IllegalArgumentException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }
        
    }

    private static PropertyDescriptor[] getBeanProperties(Class<?> beanCls) {
        try {
            // Introspector results depend only on the class, so set, get and objectToString all
            // see the same property set for a given key type.
            BeanInfo info = Introspector.getBeanInfo(beanCls);
            return info.getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected Object createPK(String clazz) {
        try {
            // The key class must have a public no-argument constructor, since getConstructor only
            // finds public ones.
            return loadClass(clazz).getConstructor().newInstance();
        } catch (SecurityException | ClassNotFoundException
                | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The stored name is a canonical name, which uses dots for nested classes, so a failed lookup
     * retries with the last dot turned into '$'. For example, a.Outer.Mid.Key tries
     * a.Outer.Mid$Key and then a.Outer$Mid$Key before giving up once no dot is left.
     */
    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                throw e;
            }
            return loadClass(name.substring(0, dot) + '$' + name.substring(dot + 1));
        }
    }

    /**
     * Retrieve the field bridge for the particular primary key property. Since
     * this is being done at runtime with reflection, cache these
     * bridges for later retrieval
     * 
     * @param pk
     *            The pk to inspect
     * @param pd
     *            The property to inspect
     * @return the bridge
     */
    private static Object getFieldBridge(Object pk, PropertyDescriptor pd) {
        String propName = pd.getName();
        
        // Skipping "class" keeps it out of the cache and the field lookup, because no declared
        // field by that name exists.
        if (propName.equals("class")) {
            return null;
        }
        
        String cacheKey = pk.getClass().getCanonicalName()+"."+propName;

        
        synchronized (cachedBridges) {
            // containsKey tells a cached null, meaning no bridge, apart from a key never seen, so
            // properties without bridges still avoid repeated reflection.
            if (cachedBridges.containsKey(cacheKey)) {
                return cachedBridges.get(cacheKey);
            }
        }
        
        java.lang.reflect.Field objField;
        try {
            // getDeclaredField only sees fields declared on the key class itself. A property
            // backed by an inherited field, or by a field named other than propName or _propName,
            // raises IllegalArgumentException.
            objField = pk.getClass().getDeclaredField(propName);
        }
        catch (NoSuchFieldException e) {
            // Try starting with an underscore
            try {
            	objField = pk.getClass().getDeclaredField("_"+propName);
            } catch (NoSuchFieldException nsfe) {
                throw new IllegalArgumentException(nsfe);
            }
        }
        
        org.hibernate.search.annotations.Field fieldAnn = objField.getAnnotation(org.hibernate.search.annotations.Field.class);
        org.hibernate.search.annotations.FieldBridge bridgeAnn;
        
        // A bridge set inside @Field wins when its impl is not void. Otherwise a separate
        // @FieldBridge on the field is used.
        if (fieldAnn != null
        		&& void.class != fieldAnn.bridge().impl()) {
        	bridgeAnn = fieldAnn.bridge();
        }
        else {
        	bridgeAnn = objField.getAnnotation(org.hibernate.search.annotations.FieldBridge.class);
        }

        if (bridgeAnn == null) {
            synchronized (cachedBridges) {
                cachedBridges.put(cacheKey, null);
            }
            return null;
        }
        
        Class<?> impl = bridgeAnn.impl();
        
        if (impl == void.class) {
            synchronized (cachedBridges) {
                cachedBridges.put(cacheKey, null);
            }
            return null;
        }
        
        Object instance;
        try {
            instance = impl.newInstance();
            // Parameters are passed only when the annotation lists some and the bridge type
            // accepts them. For example, a BooleanBridge with writeTrueAs=yes gets
            // {"writeTrueAs":"yes"}.
            if (bridgeAnn.params().length > 0 && ParameterizedBridge.class.isAssignableFrom(impl)) {
                Map<String, String> params = new HashMap<>(bridgeAnn.params().length);
                for (Parameter param: bridgeAnn.params()) {
                    params.put(param.name(), param.value());
                }
                ((ParameterizedBridge) instance).setParameterValues(params);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(
                    e);
        }
        
        cachedBridges.put(cacheKey, instance);
        return instance;
    }
    
    /**
     * The map is synchronized, and the explicit blocks above also keep containsKey and get
     * together as one step.
     */
    private static final Map<String,Object> cachedBridges = Collections.synchronizedMap(new HashMap<String,Object>());

}
