// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the data storage service. The stand-in serves the entity sets from a local
 * folder, read afresh on every request.
 * <p>
 * The base URI (registry {@code [bpp]} key {@code base-url}) is a {@code file:} URI of the
 * folder: absolute ({@code file:/opt/bppdata/}) or relative to the working directory
 * ({@code file:stubs/bppdata/}). Any other scheme, or a folder without {@code $metadata.json},
 * is an unreachable service (reason code 3). The folder holds:
 * <ul>
 * <li>{@code $metadata.json}: an object with one member per entity set, for example
 * <pre>
 * { "Customers": { "key": "CustomerId",
 *                  "properties": { "CustomerId": "Int32", "Name": "String" },
 *                  "links": { "Orders": { "target": "Orders", "from": "CustomerId",
 *                                         "to": "CustomerId" } } } }
 * </pre>
 * Property types are the Edm names of {@link ODataType} (Binary, Boolean, Byte, DateTime,
 * Decimal, Double, Int16, Int32, Int64, Single, String; an "Edm." prefix is allowed); "key"
 * names the key property and defaults to the first one. Link "Orders" of a Customers entity
 * leads to the Orders entities whose "to" property equals the entity's "from" property.
 * An entity set missing here is unknown (reason code 4).</li>
 * <li>{@code <EntitySet>.json}: a JSON array of entities, each an object of property values
 * (DateTime as ISO-8601 text, Binary as base64 text). Properties not in the schema are ignored;
 * a missing file is an empty entity set; a value that does not fit its type is reason code 1.</li>
 * </ul>
 * An entity set name may be a set path, {@code Set(key)/Link(key)/...}: key is the OData literal
 * of a key value ({@code 1}, {@code 'abc'}) and selects that entity; each link name follows that
 * navigation link from the entities reached so far. The navigation links of a returned entity
 * are such paths, for example {@code Customers(1)/Orders}. Order by text is
 * {@code Prop [asc|desc], ...}; a bad one is reason code 2.
 */
public class StorageService implements IStorageService {
    private static final ObjectMapper MAPPER =
        new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    /**
     * One segment of a set path: name, then an optional key literal in parentheses
     */
    private static final Pattern SEGMENT =
        Pattern.compile("(\\w+)(?:\\(\\s*('(?:[^']|'')*'|[^()'/]*?)\\s*\\))?");

    private final URI _baseUri;

    /**
     * @param baseUri The URI of the data folder
     */
    public StorageService(URI baseUri) {
        _baseUri = baseUri;
    }

    @Override
    public ISchemaResults getSchema(String entitySet) throws DataStorageServiceException {
        final EntitySet set = resolve(entitySet,
            new RequestInfo(url(entitySet + "/$metadata"), entitySet, null, null));
        return new ISchemaResults() {
            @Override
            public Map<String, ODataType> getProperties() {
                return set.props;
            }
        };
    }

    @Override
    public IQueryResults query(String entitySet, FilterBuilder filter, String orderBy)
            throws DataStorageServiceException {
        RequestInfo info = new RequestInfo(url(entitySet), entitySet,
            filter == null ? null : filter.toString(), orderBy);
        EntitySet set = resolve(entitySet, info);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : set.rows) {
            if (filter == null || filter.matches(row)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(ordering(orderBy, set, info));
        }
        return results(set, rows);
    }

    @Override
    public IQueryResults navigate(String navigationLink) throws DataStorageServiceException {
        EntitySet set = resolve(navigationLink,
            new RequestInfo(url(navigationLink), navigationLink, null, null));
        return results(set, set.rows);
    }

    private String url(String path) {
        String base = _baseUri.toString();
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /**
     * Reads the entity set (with its entities) that a set path leads to.
     */
    private EntitySet resolve(String path, RequestInfo info) throws DataStorageServiceException {
        if (!"file".equalsIgnoreCase(_baseUri.getScheme())) {
            throw new DataStorageServiceException(3,
                "Only file: storage is available: " + _baseUri, info, null);
        }
        File dir = new File(_baseUri.isOpaque()
            ? _baseUri.getSchemeSpecificPart() : _baseUri.getPath());
        File metaFile = new File(dir, "$metadata.json");
        if (!metaFile.isFile()) {
            throw new DataStorageServiceException(3,
                "No storage service at " + _baseUri + " (" + metaFile + " missing)", info, null);
        }
        JsonNode meta;
        try {
            meta = MAPPER.readTree(metaFile);
        }
        catch (IOException e) {
            throw new DataStorageServiceException(1, "Cannot read " + metaFile, info, e);
        }

        String p = path == null ? "" : path.trim();
        Matcher m = SEGMENT.matcher(p);
        EntitySet set = null;
        int pos = 0;
        do {
            m.region(pos, p.length());
            if ((set != null && p.charAt(pos - 1) != '/') || !m.lookingAt()) {
                throw new DataStorageServiceException(4, "Unknown entity set: " + p, info, null);
            }
            if (set == null) {
                set = entitySet(dir, meta, m.group(1), info);
            }
            else {
                set = follow(dir, meta, set, m.group(1), info);
            }
            if (m.group(2) != null) {
                Iterator<Map<String, Object>> it = set.rows.iterator();
                while (it.hasNext()) {
                    if (!ODataType.literal(it.next().get(set.key)).equals(m.group(2))) {
                        it.remove();
                    }
                }
            }
            pos = m.end() + 1;
        } while (pos <= p.length());
        return set;
    }

    /**
     * Follows a navigation link from the entities of a set.
     */
    private EntitySet follow(File dir, JsonNode meta, EntitySet from, String linkName,
            RequestInfo info) throws DataStorageServiceException {
        JsonNode link = from.links.get(linkName);
        if (link == null) {
            throw new DataStorageServiceException(4,
                "Unknown navigation link " + linkName + " of entity set " + from.name, info, null);
        }
        EntitySet target = entitySet(dir, meta, link.path("target").asText(), info);
        String fromProp = link.path("from").asText();
        String toProp = link.path("to").asText();
        ODataType toType = target.props.get(toProp);
        if (!from.props.containsKey(fromProp) || toType == null) {
            throw new DataStorageServiceException(1,
                "Invalid navigation link " + linkName + " of entity set " + from.name, info, null);
        }
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> row : from.rows) {
            values.add(convert(toType, row.get(fromProp), info));
        }
        Iterator<Map<String, Object>> it = target.rows.iterator();
        while (it.hasNext()) {
            Object value = it.next().get(toProp);
            boolean linked = false;
            for (Object v : values) {
                linked |= value != null && ODataType.same(value, v);
            }
            if (!linked) {
                it.remove();
            }
        }
        return target;
    }

    /**
     * Reads an entity set's schema from the metadata and its entities from its file.
     */
    private static EntitySet entitySet(File dir, JsonNode meta, String name, RequestInfo info)
            throws DataStorageServiceException {
        JsonNode def = meta.get(name);
        if (def == null || !def.isObject()) {
            throw new DataStorageServiceException(4, "Unknown entity set: " + name, info, null);
        }
        EntitySet set = new EntitySet(name, def.path("links"));
        Iterator<Map.Entry<String, JsonNode>> props = def.path("properties").fields();
        while (props.hasNext()) {
            Map.Entry<String, JsonNode> prop = props.next();
            String type = prop.getValue().asText().replaceFirst("^Edm\\.", "");
            try {
                set.props.put(prop.getKey(), ODataType.valueOf(type.toUpperCase(Locale.ROOT)));
            }
            catch (IllegalArgumentException e) {
                throw new DataStorageServiceException(1,
                    "Unknown type " + type + " of " + name + "." + prop.getKey(), info, e);
            }
        }
        set.key = def.path("key").asText(
            set.props.isEmpty() ? "" : set.props.keySet().iterator().next());

        File file = new File(dir, name + ".json");
        if (file.isFile()) {
            List<Map<String, Object>> entities;
            try {
                entities = MAPPER.readValue(file, new TypeReference<List<Map<String, Object>>>() { });
            }
            catch (IOException e) {
                throw new DataStorageServiceException(1, "Cannot read " + file, info, e);
            }
            for (Map<String, Object> entity : entities) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, ODataType> prop : set.props.entrySet()) {
                    row.put(prop.getKey(), convert(prop.getValue(), entity.get(prop.getKey()), info));
                }
                set.rows.add(row);
            }
        }
        return set;
    }

    private static Object convert(ODataType type, Object value, RequestInfo info)
            throws DataStorageServiceException {
        try {
            return type.convert(value);
        }
        catch (InvalidTypeConversionException e) {
            throw new DataStorageServiceException(1, e.getMessage(), info, e);
        }
    }

    /**
     * Builds the row order of an order by text; nulls sort first.
     */
    private static Comparator<Map<String, Object>> ordering(String orderBy, EntitySet set,
            RequestInfo info) throws DataStorageServiceException {
        Comparator<Map<String, Object>> order = null;
        for (String term : orderBy.split(",")) {
            String[] words = term.trim().split("\\s+");
            final String prop = words[0];
            if (!set.props.containsKey(prop) || words.length > 2
                || (words.length == 2 && !words[1].matches("(?i)asc|desc"))) {
                throw new DataStorageServiceException(2, "Invalid order by: " + orderBy, info, null);
            }
            Comparator<Map<String, Object>> byProp = (a, b) -> {
                Object x = a.get(prop);
                Object y = b.get(prop);
                Integer c = ODataType.compare(x, y);
                return c != null ? c : x == null ? (y == null ? 0 : -1) : (y == null ? 1 : 0);
            };
            if (words.length == 2 && words[1].equalsIgnoreCase("desc")) {
                byProp = byProp.reversed();
            }
            order = order == null ? byProp : order.thenComparing(byProp);
        }
        return order;
    }

    private static IQueryResults results(final EntitySet set, final List<Map<String, Object>> rows) {
        return new IQueryResults() {
            private int _row = -1;

            @Override
            public boolean next() {
                return ++_row < rows.size();
            }

            @Override
            public Map<String, Object> getAllProperties() {
                return rows.get(_row);
            }

            @Override
            public Map<String, String> getAllLinks() {
                Map<String, String> links = new LinkedHashMap<String, String>();
                Object key = rows.get(_row).get(set.key);
                Iterator<String> names = set.links.fieldNames();
                while (key != null && names.hasNext()) {
                    String name = names.next();
                    links.put(name, set.name + "(" + ODataType.literal(key) + ")/" + name);
                }
                return links;
            }
        };
    }

    /**
     * An entity set as read for one request
     */
    private static final class EntitySet {
        final String name;

        final JsonNode links;

        final Map<String, ODataType> props = new LinkedHashMap<String, ODataType>();

        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        String key;

        EntitySet(String name, JsonNode links) {
            this.name = name;
            this.links = links;
        }
    }
}
