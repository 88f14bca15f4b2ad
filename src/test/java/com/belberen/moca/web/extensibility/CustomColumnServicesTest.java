/*
 * Drives the extensibility web services over HTTP on a server process started once for the whole
 * class and shared by every test, so each test works on its own column names (uc_crud_*, uc_prio,
 * uc_dup). Every request goes through call(), which overwrites the static _body and _location, so
 * json(), names() and tables() always read the reply to the most recent call. hasColumn() bypasses
 * the services and asks the database's JDBC metadata whether a column physically exists. _user
 * picks the credentials sent with each call, and a test that changes it must put it back.
 */
package com.belberen.moca.web.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.server.ServerProcess;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The custom column REST services, their API docs and columns added to and dropped from a table
 * through the dbupgrade stand-in, on the server started by its main class in a process of its own
 * (example registry, free port, new database, stubs/bin on the PATH).
 */
public class CustomColumnServicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The working directory of the test run is taken as the project root, so stubs/bin
        // resolves against it.
        File home = new File(System.getProperty("user.dir"));
        Map<String, String> env = new HashMap<String, String>();
        // the dbupgrade stand-in, run with this class path
        env.put("PATH", new File(home, "stubs/bin") + File.pathSeparator + System.getenv("PATH"));
        env.put("MOCA_CLASSPATH", System.getProperty("java.class.path"));
        _server = ServerProcess.start("/ws/extensibility/api-docs", env, "");
        // Location headers and paging links come back as absolute URLs under this prefix, so the
        // tests compare against _base rather than a relative path.
        _base = _server.base() + "/ws/extensibility";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the process started in startServer so it does not outlive the test run.
        _server.stop();
    }

    @Test
    public void definitionsAreCreatedListedPagedFilteredChangedAndDeleted() throws Exception {
        // Three definitions give the paging below a known set of matches; each POST must answer
        // 201 with a Location pointing at the new definition.
        for (String name : new String[] {"uc_crud_a", "uc_crud_b", "uc_crud_c"}) {
            // The reply body is the failure message, so a refused request shows what the server
            // said.
            assertEquals(_body, 201, call("POST", "/customColumnDefinitions",
                "{\"columnName\":\"" + name + "\",\"version\":1,\"dataType\":\"S\",\"length\":20}"));
            assertEquals(_base + "/customColumnDefinitions/" + name, _location);
        }
        // The trailing '*' in the filter value matches all three uc_crud names; offset=1 with
        // limit=2 skips uc_crud_a and returns the other two, while totalCount still counts all
        // three.
        assertEquals(_body, 200, call("GET", "/customColumnDefinitions?limit=2&offset=1&query="
            + URLEncoder.encode("[{\"column\":\"columnName\",\"operator\":\"EQ\",\"value\":\"uc_crud*\"}]", "UTF-8"), null));
        JsonNode page = json();
        assertEquals(3, page.get("totalCount").asInt());
        assertEquals("uc_crud_b uc_crud_c", names(page.get("data")));
        // Going back from offset 1 by the limit of 2 would give -1, and the previous link uses
        // offset 0 instead.
        assertTrue(page.get("previous").asText(),
            page.get("previous").asText().startsWith(_base + "/customColumnDefinitions?limit=2&offset=0&query="));

        assertEquals(200, call("PUT", "/customColumnDefinitions/uc_crud_b",
            "{\"columnName\":\"uc_crud_b\",\"version\":2,\"comments\":\"B\",\"dataType\":\"S\",\"length\":30}"));
        // exclFields drops the two URI fields so the rest can be compared as exact JSON text, with
        // its fields in alphabetical order and precision present as null.
        assertEquals(200, call("GET", "/customColumnDefinitions/uc_crud_b?exclFields=self_uri,tables_uri", null));
        assertEquals("{\"columnName\":\"uc_crud_b\",\"comments\":\"B\",\"dataType\":\"S\",\"length\":30,\"precision\":null,"
            + "\"resourceId\":\"uc_crud_b\",\"version\":2}", json().get("data").toString());
        assertEquals(200, call("DELETE", "/customColumnDefinitions/uc_crud_b", null));
        // After the delete the definition is gone, so fetching it gives 404.
        assertEquals(404, call("GET", "/customColumnDefinitions/uc_crud_b", null));
    }

    @Test
    public void columnIsAddedToATableListedExportedAndDropped() throws Exception {
        assertEquals(_body, 201, call("POST", "/customColumnDefinitions",
            "{\"columnName\":\"uc_prio\",\"version\":1,\"dataType\":\"I\",\"length\":10}"));
        // Linking the definition to a table answers 201, once for each of the two tables.
        for (String table : new String[] {"ex_note", "code_description"}) {
            assertEquals(_body, 201, call("POST", "/customColumnDefinitions/uc_prio/tables",
                "{\"columnName\":\"uc_prio\",\"tableName\":\"" + table + "\"}"));
        }
        // The POST above must have added a real column to the table, which the metadata lookup is
        // asked for by upper-case names.
        assertTrue(hasColumn("EX_NOTE", "UC_PRIO"));
        // data types are filtered by their description too (code_description)
        assertEquals(200, call("GET", "/customColumnDefinitions?query="
            + URLEncoder.encode("[{\"column\":\"dataType\",\"operator\":\"EQ\",\"value\":\"Integer\"}]", "UTF-8"), null));
        // The other tests create only S and D definitions, so uc_prio is the only one whose type
        // matches.
        assertEquals("uc_prio", names(json().get("data")));
        // expand=tables embeds the linked tables and inclFields=tables keeps only them;
        // code_description comes first although ex_note was linked first.
        assertEquals(200, call("GET", "/customColumnDefinitions/uc_prio?expand=tables&inclFields=tables", null));
        assertEquals("code_description ex_note", tables(json().get("data").get("tables")));
        // Sorting table names descending and keeping the top one leaves ex_note.
        assertEquals(200, call("GET", "/customColumnDefinitions/uc_prio/tables?orderBy=tableName:desc&top=1", null));
        assertEquals("ex_note", tables(json().get("data")));
        // Grouping by columnName with $count{tableName, $total} yields one row for uc_prio, where
        // both tableNameCount and $total come to 2 for its two tables.
        assertEquals(200, call("GET", "/customColumnTables?columnName=uc_prio&groupBy="
            + URLEncoder.encode("columnName,$count{tableName, $total}", "UTF-8"), null));
        assertEquals("[{\"$total\":2,\"tableNameCount\":2,\"columnName\":\"uc_prio\"}]", json().get("data").toString());

        // The export arrives as Base64 text of a zip; the MIME decoder also accepts line breaks
        // inside that text.
        assertEquals(200, call("GET", "/customColumnDefinitions/columnExport", null));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(_body)));
        assertEquals("uc_prio.sql", zip.getNextEntry().getName());

        // A table link's key joins column and table with "*!"; errorsMapToTheirStatus shows that a
        // key without this separator gives 400.
        assertEquals(200, call("DELETE", "/customColumnTables/uc_prio*!ex_note", null));
        // Removing the link drops the physical column from EX_NOTE.
        assertFalse(hasColumn("EX_NOTE", "UC_PRIO"));
        assertEquals(200, call("DELETE", "/customColumnDefinitions/uc_prio", null));
        // Deleting the definition also drops the column from code_description, the table still
        // linked to it.
        assertFalse(hasColumn("CODE_DESCRIPTION", "UC_PRIO"));
        assertEquals(200, call("GET", "/extendableTables?query="
            + URLEncoder.encode("[{\"column\":\"tableName\",\"operator\":\"EQ\",\"value\":\"ex_note\"}]", "UTF-8"), null));
        // Dropping the columns leaves ex_note listed among the extendable tables.
        assertEquals("ex_note", tables(json().get("data")));
    }

    @Test
    public void apiDocsListTheControllers() throws Exception {
        assertEquals(200, call("GET", "/api-docs", null));
        // The api-docs listing has exactly four api entries.
        assertEquals(4, json().get("apis").size());
        assertTrue(_body, _body.contains("/default/custom-column-definition-controller"));
    }

    @Test
    public void pagingLimitsAndParameterRulesAreEnforced() throws Exception {
        // A limit above 200, a negative offset and an orderBy without a direction suffix such as
        // ":desc" are each refused with 400.
        assertEquals(400, call("GET", "/customColumnDefinitions?limit=201", null));
        assertEquals(400, call("GET", "/customColumnDefinitions?offset=-1", null));
        assertEquals(400, call("GET", "/customColumnDefinitions?orderBy=columnName", null));
        // Unparsable query JSON gives 500 rather than 400, and the error code is read from the
        // first entry of the errors list.
        assertEquals(500, call("GET", "/customColumnDefinitions?query=%5Bnot-json", null));
        assertEquals("931", json().get("errors").get(0).get("errorCode").asText());
    }

    @Test
    public void errorsMapToTheirStatus() throws Exception {
        assertEquals(400, call("GET", "/customColumnTables/no-separator", null));
        // extendableTables refuses PUT with 405.
        assertEquals(405, call("PUT", "/extendableTables/ex_note", "{\"tableName\":\"ex_note\"}"));
        assertEquals(201, call("POST", "/customColumnDefinitions", "{\"columnName\":\"uc_dup\",\"version\":1,\"dataType\":\"D\"}"));
        // Posting the same column name a second time gives 409.
        assertEquals(409, call("POST", "/customColumnDefinitions", "{\"columnName\":\"uc_dup\",\"version\":1,\"dataType\":\"D\"}"));
        // A name without the uc_ prefix the other requests use is refused with 500 and the error
        // code checked below.
        assertEquals(500, call("POST", "/customColumnDefinitions", "{\"columnName\":\"dup\",\"version\":1,\"dataType\":\"D\"}"));
        assertEquals("507", json().get("errors").get(0).get("errorCode").asText());
        // A non-admin user is refused with 403; _user is static, so finally restores the admin
        // credentials for every later call.
        _user = "JDOE:jdoe";
        try {
            assertEquals(403, call("GET", "/customColumnDefinitions", null));
        }
        finally {
            _user = "ADMIN:admin";
        }
    }

    /**
     * Opens a new JDBC connection as "sa" with an empty password on each call and reports whether
     * the metadata lists the column.
     */
    private static boolean hasColumn(String table, String column) throws Exception {
        try (Connection db = DriverManager.getConnection(_server.database, "sa", "");
                ResultSet rs = db.getMetaData().getColumns(null, null, table, column)) {
            return rs.next();
        }
    }

    /**
     * Joins the columnName of each item with single spaces, giving "" for an empty list.
     */
    private static String names(JsonNode list) {
        StringBuilder out = new StringBuilder();
        for (JsonNode item : list) {
            out.append(out.length() == 0 ? "" : " ").append(item.get("columnName").asText());
        }
        return out.toString();
    }

    /**
     * Same as names() but for tableName.
     */
    private static String tables(JsonNode list) {
        StringBuilder out = new StringBuilder();
        for (JsonNode item : list) {
            out.append(out.length() == 0 ? "" : " ").append(item.get("tableName").asText());
        }
        return out.toString();
    }

    /**
     * Parses the body of the most recent call.
     */
    private static JsonNode json() throws IOException {
        return new ObjectMapper().readTree(_body);
    }

    /**
     * @return the status; the body and Location header are kept in _body and _location
     */
    private static int call(String method, String path, String body) {
        // Adds the service prefix to the path and sends the current _user as the credentials.
        ServerProcess.Reply reply = _server.call(method, "/ws/extensibility" + path, _user, body);
        _body = reply.body;
        _location = reply.header("Location");
        return reply.status;
    }

    private static String _base;
    /**
     * Admin credentials by default; errorsMapToTheirStatus swaps them for a moment.
     */
    private static String _user = "ADMIN:admin";
    private static String _body;
    private static String _location;
    private static ServerProcess _server;
}
