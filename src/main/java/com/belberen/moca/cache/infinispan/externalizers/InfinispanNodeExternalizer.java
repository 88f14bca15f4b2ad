/*
 * Infinispan externalizer for InfinispanNode that writes only the node's address and, on read,
 * builds a new node around that address, so no other node state survives marshalling.
 */
package com.belberen.moca.cache.infinispan.externalizers;

import com.belberen.moca.cluster.infinispan.InfinispanNode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Set;

import org.infinispan.commons.marshall.AdvancedExternalizer;
import org.infinispan.commons.util.Util;
import org.infinispan.remoting.transport.Address;

public class InfinispanNodeExternalizer implements AdvancedExternalizer<InfinispanNode> {
    private static final long serialVersionUID = -1951267373003834761L;

    @Override
    public void writeObject(ObjectOutput output, InfinispanNode object) throws IOException {
        output.writeObject(object.getAddress());
    }

    @Override
    public InfinispanNode readObject(ObjectInput input) throws IOException, ClassNotFoundException {
        // The cast relies on writeObject having written exactly one Address object, so the two
        // methods must keep the same layout.
        return new InfinispanNode((Address)input.readObject());
    }

    @Override
    public Set<Class<? extends InfinispanNode>> getTypeClasses() {
        return Util.asSet(InfinispanNode.class); 
    }

    @Override
    public Integer getId() {
        // No id is returned here, so Infinispan must get this externalizer's id when it is
        // registered.
        return null;
    }
}
