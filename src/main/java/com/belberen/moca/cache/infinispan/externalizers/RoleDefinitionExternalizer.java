/*
 * Marshals a RoleDefinition as its role id alone, written with writeUTF; reading creates an empty
 * definition and sets only that id, so no other field of the definition is carried across.
 */
package com.belberen.moca.cache.infinispan.externalizers;

import com.belberen.moca.cluster.RoleDefinition;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Set;

import org.infinispan.commons.marshall.AdvancedExternalizer;
import org.infinispan.commons.util.Util;

public class RoleDefinitionExternalizer implements AdvancedExternalizer<RoleDefinition> {
    private static final long serialVersionUID = 7919743829200379940L;

    @Override
    public void writeObject(ObjectOutput output, RoleDefinition object) throws IOException {
        // Under the DataOutput contract, writeUTF rejects a string whose modified UTF-8 encoding
        // is longer than 65535 bytes, which caps the length of a role id that can be marshalled.
        output.writeUTF(object.getRoleId());
    }

    @Override
    public RoleDefinition readObject(ObjectInput input) throws IOException, ClassNotFoundException {
        String roleId = input.readUTF();
        RoleDefinition def = new RoleDefinition();
        def.setRoleId(roleId);
        
        return def;
    }

    @Override
    public Set<Class<? extends RoleDefinition>> getTypeClasses() {
        return Util.asSet(RoleDefinition.class); 
    }

    @Override
    public Integer getId() {
        return null;
    }
}
