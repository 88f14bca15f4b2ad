package com.belberen.moca.client.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.server.webservices.custom.CWSResults;
import com.belberen.moca.server.webservices.custom.CWSUtils;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Writes MocaResults as a JSON array with one object per row (column name: value, values through
 * the mapper's own serializers, so dates and strings are written as configured). Rows of results
 * that belong to a CWS resource also get a <code>resourceId</code> made of their primary key
 * values. The results' own cursor is left where it was.
 */
public class SimpleMocaResultsSerializer extends JsonSerializer<MocaResults> {

    @Override
    public Class<MocaResults> handledType() {
        return MocaResults.class;
    }

    @Override
    public void serialize(MocaResults results, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        int columns = results.getColumnCount();
        jgen.writeStartArray();
        RowIterator rows = results.getRows();
        while (rows.next()) {
            jgen.writeStartObject();
            // A new map for each row, keeping the key columns sorted by name.
            TreeMap<String, Object> pks = new TreeMap<>();
            for (int i = 0; i < columns; i++) {
                String name = results.getColumnName(i);
                Object value = rows.getValue(i);
                provider.defaultSerializeField(name, value, jgen);
                // Called for every column; identifyPk decides which columns are primary keys.
                CWSUtils.identifyPk(results, pks, name, value);
            }
            // Written after the columns, so it is the last field; a column also named resourceId
            // would appear twice.
            if (results instanceof CWSResults && !pks.isEmpty()) {
                jgen.writeStringField("resourceId", CWSUtils.getResourceId(pks));
            }
            jgen.writeEndObject();
        }
        jgen.writeEndArray();
    }
}
