/*
 * Loads an INI-style registry file once, at construction, into ordered sections that each hold an
 * ordered map of upper-cased keys to trimmed raw values, and answers every lookup from those maps.
 * A lookup splits its key at the first dot into section and key and upper-cases both. Unless told
 * not to, it passes the value through MocaUtils.expandEnvironmentVariables with this object as the
 * variable source, so expansion reads the environment map given to the constructor. Data files
 * come from the server.prod-dirs setting, and attributes live in a map apart from the registry
 * data.
 */
package com.belberen.moca.server.exec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.belberen.moca.util.MocaUtils;

/**
 * The system context read from the registry, an INI text file: <code>[section]</code>
 * lines and <code>key=value</code> lines, read as <code>section.key</code> with
 * case-insensitive keys. Lines starting with <code>#</code> or <code>;</code> are
 * comments. Values may refer to environment variables as <code>$NAME</code>,
 * <code>${NAME}</code> or <code>%NAME%</code>.
 */
public class RegistrySystemContext implements SystemContext {

    /** The environment variable naming the registry file. */
    public static final String REGISTRY_VARIABLE = "MOCA_REGISTRY";

    public RegistrySystemContext(File registry) throws IOException {
        // The process environment becomes the source that values are expanded from.
        this(registry, System.getenv());
    }

    public RegistrySystemContext(File registry, Map<String, String> environment) throws IOException {
        _environment = environment;
        // No section is open until a header is read, so key lines before the first header are
        // dropped.
        String section = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(registry), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A repeated header such as [server] followed later by [SERVER] reuses the
                    // existing map, so the keys merge and a later duplicate key overwrites the
                    // earlier value.
                    section = line.substring(1, line.length() - 1).trim().toUpperCase(Locale.ROOT);
                    if (!_sections.containsKey(section)) {
                        _sections.put(section, new LinkedHashMap<String, String>());
                    }
                    continue;
                }
                int eq = line.indexOf('=');
                // eq > 0 skips lines with no '=' and lines with an empty name such as "=x". Only
                // the first '=' splits the line, so "url=a=b" stores URL as "a=b".
                if (eq > 0 && !section.isEmpty()) {
                    _sections.get(section).put(line.substring(0, eq).trim().toUpperCase(Locale.ROOT),
                        line.substring(eq + 1).trim());
                }
            }
        }
    }

    @Override
    public String getConfigurationElement(String key) {
        return getConfigurationElement(key, true);
    }

    @Override
    public String getConfigurationElement(String key, boolean expand) {
        // Because the split is at the first dot, "a.b.c" reads key B.C of section A.
        int dot = key.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Map<String, String> section = _sections.get(key.substring(0, dot).toUpperCase(Locale.ROOT));
        String value = section == null ? null
                : section.get(key.substring(dot + 1).toUpperCase(Locale.ROOT));
        // Values are stored raw and expanded on each read, so a change to the environment map
        // shows in later reads.
        return expand ? MocaUtils.expandEnvironmentVariables(this, value) : value;
    }

    @Override
    public String getConfigurationElement(String key, String defaultValue) {
        String value = getConfigurationElement(key);
        // A missing section and a missing key both give the default, and an existing value comes
        // back expanded.
        return value == null ? defaultValue : value;
    }

    @Override
    public Map<String, String> getConfigurationSection(String section, boolean expand) {
        Map<String, String> entries = _sections.get(section.toUpperCase(Locale.ROOT));
        if (entries == null) {
            return null;
        }
        // Builds a new map in file order, so callers can change the result without touching the
        // registry.
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            result.put(entry.getKey(), expand ? MocaUtils.expandEnvironmentVariables(this, entry.getValue()) : entry.getValue());
        }
        return result;
    }

    @Override
    public File[] getDataFiles(FilenameFilter filter, String directory) {
        List<File> files = new ArrayList<File>();
        String prodDirs = getConfigurationElement("server.prod-dirs");
        if (prodDirs != null) {
            // Entries are split on the platform path separator. listFiles returns null for a
            // missing directory, which is then skipped. Each directory's files are sorted by path
            // before being appended, so the order is product directory first, then file path.
            for (String prodDir : prodDirs.split(File.pathSeparator)) {
                File[] found = new File(prodDir, directory).listFiles(filter);
                if (found != null) {
                    Arrays.sort(found);
                    files.addAll(Arrays.asList(found));
                }
            }
        }
        return files.toArray(new File[files.size()]);
    }

    @Override
    public String getVariable(String name) {
        return _environment.get(name);
    }

    @Override
    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    @Override
    public void putAttribute(String name, Object value) {
        _attributes.put(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    private final Map<String, Map<String, String>> _sections = new LinkedHashMap<String, Map<String, String>>();
    /**
     * ConcurrentHashMap throws NullPointerException for a null name or value.
     */
    private final Map<String, Object> _attributes = new ConcurrentHashMap<String, Object>();
    private final Map<String, String> _environment;
}
