package com.belberen.moca.web.rest.jackson.typeidresolvers;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeNameIdResolver;
import com.belberen.moca.web.rest.utils.proxies.ProxyUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.ClassUtils;

/**
 * Name-based type id resolver that names a CGLIB-enhanced object by the class it proxies, so
 * "@type" reads "Foo" rather than the generated "Foo$$EnhancerByCGLIB$$..." name. ProxyUtil strips
 * net.sf.cglib layers; ClassUtils.getUserClass strips a Spring CGLIB proxy.
 */
public class ProxyAwareTypeNameIdResolver extends TypeNameIdResolver {

    protected ProxyAwareTypeNameIdResolver(MapperConfig<?> config, JavaType baseType,
            Map<String, String> typeToId, Map<String, JavaType> idToType) {
        super(config, baseType, typeToId, idToType);
    }

    /**
     * Builds the id maps from the subtypes the same way as {@link TypeNameIdResolver#construct}.
     */
    public static ProxyAwareTypeNameIdResolver construct(MapperConfig<?> config,
            JavaType baseType, Collection<NamedType> subtypes, boolean forSer, boolean forDeser) {
        // Exactly one direction must be requested. Asking for both or neither is rejected.
        if (forSer == forDeser) {
            throw new IllegalArgumentException();
        }
        Map<String, String> typeToId = forSer ? new ConcurrentHashMap<String, String>()
                : new TreeMap<String, String>();
        Map<String, JavaType> idToType = forDeser ? new HashMap<String, JavaType>() : null;
        if (subtypes != null) {
            for (NamedType t : subtypes) {
                Class<?> cls = t.getType();
                // Subtypes without a name get the default id derived from their class.
                String id = t.hasName() ? t.getName() : _defaultTypeId(cls);
                if (forSer) {
                    // Serialization ids are keyed by fully qualified class name.
                    typeToId.put(cls.getName(), id);
                } else {
                    // A more general type already registered under this id is kept.
                    JavaType prev = idToType.get(id);
                    // Example: A and its subclass B both use id "X". If A comes first, B does not
                    // replace it. If B comes first, A replaces it. Either way A wins.
                    if (prev == null || !cls.isAssignableFrom(prev.getRawClass())) {
                        idToType.put(id, config.constructType(cls));
                    }
                }
            }
        }
        return new ProxyAwareTypeNameIdResolver(config, baseType, typeToId, idToType);
    }

    @Override
    protected String idFromClass(Class<?> cls) {
        // Proxy layers are stripped before the id lookup, so a proxied Foo gets Foo's id. A null
        // class is passed on unchanged.
        return super.idFromClass(cls == null ? null : ClassUtils.getUserClass(ProxyUtil.getRootClass(cls)));
    }
}
