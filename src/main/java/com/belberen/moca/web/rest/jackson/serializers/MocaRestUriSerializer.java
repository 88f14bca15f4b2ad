/*
 * Turns a MocaRestUri into JSON by handing it to an injected MocaRestUriWriter. The generator then
 * serializes whatever the writer returns, so the writer alone decides the shape of the output.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUriWriter;

import java.io.IOException;

public class MocaRestUriSerializer extends JsonSerializer<MocaRestUri> {

    /**
     * The ? super bound also accepts a writer declared for a supertype of MocaRestUri.
     */
    public MocaRestUriSerializer(MocaRestUriWriter<? super MocaRestUri> writer) {
        this.writer = writer;
    }
    
    @Override
    public void serialize(MocaRestUri value, JsonGenerator jgen,
    		              SerializerProvider provider) throws IOException,
                                                              JsonProcessingException  {
        // writeObject goes through the generator's codec, so the writer's result may be a string,
        // a map or a bean.
        jgen.writeObject(writer.write(value));
    }

    @Override
    public Class<MocaRestUri> handledType() {
        return MocaRestUri.class;
    }
	
    private MocaRestUriWriter<? super MocaRestUri> writer;
}
