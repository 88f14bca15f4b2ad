/*
 * Marshals a Maybe by writing only its wrapped value as an object and wrapping whatever is read
 * back in a new Maybe, so a null value round-trips as a Maybe holding null.
 */
package com.belberen.moca.cache.infinispan.externalizers;

import com.belberen.moca.cache.Maybe;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Set;

import org.infinispan.commons.marshall.AdvancedExternalizer;
import org.infinispan.commons.util.Util;

public class MaybeExternalizer implements AdvancedExternalizer<Maybe> {
    private static final long serialVersionUID = -6837432627638429628L;

    @Override
    public void writeObject(ObjectOutput output, Maybe object) throws IOException {
        output.writeObject(object.getValue());
    }

    @Override
    public Maybe<?> readObject(ObjectInput input) throws IOException, ClassNotFoundException {
        Object obj = input.readObject();
        // The stream does not record the original type argument, so the value is always rebuilt as
        // a Maybe of Object.
        return new Maybe<Object>(obj);
    }

    @Override
    public Set<Class<? extends Maybe>> getTypeClasses() {
        return Util.asSet(Maybe.class); 
    }

    @Override
    public Integer getId() {
        return null;
    }
}
