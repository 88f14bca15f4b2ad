package com.belberen.moca.servlet.spring.messageconverters;

import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.server.webservices.custom.CWSResults;
import com.belberen.moca.server.webservices.custom.CWSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.Result;

import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.xstream.XStreamMarshaller;

/**
 * Reads and writes XML bodies (application/xml, text/xml, application/*+xml) with the web
 * services' XStream marshaller. MocaResults are written like their JSON form: a list of rows,
 * each a map of column name to value (plus the resourceId of a CWS resource's rows).
 */
public class XmlXstreamHttpMessageConverter extends MarshallingHttpMessageConverter {

    public XmlXstreamHttpMessageConverter(XStreamMarshaller marshaller) {
        super(marshaller);
    }

    @Override
    protected void writeToResult(Object o, HttpHeaders headers, Result result) throws IOException {
        // MocaResults become plain lists of maps before marshalling, so XStream never sees the
        // results object itself.
        super.writeToResult(o instanceof MocaResults ? rows((MocaResults) o) : o, headers, result);
    }

    private static List<Map<String, Object>> rows(MocaResults results) {
        List<Map<String, Object>> rows = new ArrayList<>();
        RowIterator it = results.getRows();
        // An empty result gives an empty list.
        while (it.next()) {
            // LinkedHashMap keeps the columns in result order in the XML.
            Map<String, Object> row = new LinkedHashMap<>();
            // A TreeMap keeps the key columns sorted by name as they reach getResourceId.
            TreeMap<String, Object> pks = new TreeMap<>();
            for (int i = 0; i < results.getColumnCount(); i++) {
                row.put(results.getColumnName(i), it.getValue(i));
                CWSUtils.identifyPk(results, pks, results.getColumnName(i), it.getValue(i));
            }
            // resourceId is added only for CWS results with identified key columns. A column named
            // resourceId gets replaced by it.
            if (results instanceof CWSResults && !pks.isEmpty()) {
                row.put("resourceId", CWSUtils.getResourceId(pks));
            }
            rows.add(row);
        }
        return rows;
    }
}
