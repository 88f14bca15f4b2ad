/*
 * Builds Jackson type handlers for entities: on serialization no type id is written, and on
 * deserialization the type id is read from a "discriminator" property. When the declared type is
 * an interface, DomainFactory is asked for its implementations so that a single implementation can
 * serve as the default concrete class.
 */
package com.belberen.moca.common.entity;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.impl.StdTypeResolverBuilder;
import com.fasterxml.jackson.databind.jsontype.impl.TypeNameIdResolver;
import com.belberen.moca.common.DomainFactory;

import java.util.Collection;
import java.util.Set;

public class EntityTypeResolver extends StdTypeResolverBuilder {
    
    @Override
    public TypeSerializer buildTypeSerializer(SerializationConfig config,
            JavaType baseType, Collection<NamedType> subtypes) {
        
        // Returning null makes Jackson write no type information when serializing these types.
        return null;
    }
    
    @Override
    public TypeDeserializer buildTypeDeserializer(DeserializationConfig config,
            JavaType baseType, Collection<NamedType> subtypes) {
        Class<?> typeToDeserializeWith = baseType.getRawClass();
        // If the MocaEntity is declared as an interface, then look to see if
        // only one class exists when calling domain factory.
        if (typeToDeserializeWith.isInterface()) {
            Set<?> objects = DomainFactory.getAll(typeToDeserializeWith);
            // An interface with no registered implementation cannot be deserialized, so this fails
            // at once instead of later.
            if (objects.isEmpty()) {
                throw new RuntimeException(
                        "Unable to find an implementation for base type["
                                + baseType.getRawClass()
                                + "] for deserializing.");
            } 
            else if (objects.size() == 1) {
                // Only exactly one implementation is picked automatically. With two or more, the
                // interface stays the default, and the discriminator has to name the type.
                typeToDeserializeWith = objects.iterator().next().getClass();
            }
        }
            
        TypeIdResolver idRes = TypeNameIdResolver
                .construct(config, baseType, subtypes, false, true);
        JavaType javaType = config.getTypeFactory().constructSimpleType(
                typeToDeserializeWith, null);
        // "discriminator" is the same value as BaseEntity.DEFAULT_DISCRIMINATOR_PROPERTY. The last
        // argument is the type used when that property is missing.
        return new AsPropertyTypeDeserializer(baseType, idRes,
                "discriminator", false, javaType);
    }
}
