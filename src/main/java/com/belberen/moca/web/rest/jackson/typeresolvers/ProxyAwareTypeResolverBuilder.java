/*
 * Makes Jackson's polymorphic type handling look through cglib-enhanced proxy classes. When a
 * value's declared type is an enhanced class, it swaps in the root class from ProxyUtil, together
 * with that class's annotated subtypes, before the standard builder runs. Name-based type ids are
 * handled by ProxyAwareTypeNameIdResolver, while other id kinds and any custom resolver go through
 * the inherited behavior.
 */
package com.belberen.moca.web.rest.jackson.typeresolvers;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.impl.StdTypeResolverBuilder;
import com.belberen.moca.web.rest.jackson.typeidresolvers.ProxyAwareTypeNameIdResolver;
import com.belberen.moca.web.rest.utils.proxies.ProxyUtil;

import java.util.Collection;

import net.sf.cglib.proxy.Enhancer;

public class ProxyAwareTypeResolverBuilder extends StdTypeResolverBuilder {
    
    /**
     * Subtypes are gathered again from the root class's annotations, so the serializer is built as
     * if the proxy were its root class. A base type that is not enhanced passes through unchanged.
     */
    @Override
    public TypeSerializer buildTypeSerializer(SerializationConfig config,
            JavaType baseType, Collection<NamedType> subtypes) {
        //Test whether the base type has been enhanced
        if (Enhancer.isEnhanced(baseType.getRawClass())) {
            //Then get the root class
            Class<?> cls = ProxyUtil.getRootClass(baseType.getRawClass());
            //Then get our annotations
            AnnotatedClass ac = config.introspectClassAnnotations(cls).getClassInfo();
            AnnotationIntrospector ai = config.getAnnotationIntrospector();
            //Then our subtypes
            subtypes = config.getSubtypeResolver().collectAndResolveSubtypes(ac,
                    config, ai);
            //And our base class
            baseType = config.constructType(cls);
        }
        
        return super.buildTypeSerializer(config, baseType, subtypes);
    }
    
    @Override
    protected TypeIdResolver idResolver(MapperConfig<?> config,
            JavaType baseType, Collection<NamedType> subtypes, boolean forSer,
            boolean forDeser) {
        // A resolver set on the builder takes precedence over every id type.
        if (_customIdResolver != null) {
            return _customIdResolver;
        }
        // _idType is set by init(); without it, no kind of id can be chosen.
        if (_idType == null) {
            throw new IllegalStateException("Can not build, 'init()' not yet called");
        }
        // Only NAME ids get the proxy-aware resolver; every other id kind uses the standard
        // resolvers.
        if (_idType.equals(JsonTypeInfo.Id.NAME)) {
            return ProxyAwareTypeNameIdResolver.construct(config, baseType,
                    subtypes, forSer, forDeser);
        } else {
            return super.idResolver(config, baseType, subtypes, forSer,
                    forDeser);
        }
    };

}
