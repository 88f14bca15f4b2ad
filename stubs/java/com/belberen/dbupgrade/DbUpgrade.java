// Stand-in for dbupgrade, the product's native database upgrade tool (outside code), kept in stubs/.
package com.belberen.dbupgrade;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an upgrade script of the kind DDLUtils writes on the database of the registry
 * (MOCA_REGISTRY): <code>dbupgrade -f file</code>.
 * <ul>
 * <li><code>#use dir</code> adds an include directory ($NAME expanded), <code>#include &lt;name&gt;</code>
 * reads a file from one, <code>#define NAME body</code> and <code>#define NAME(a, b) body</code> define
 * macros (sqlDataTypes.h holds the types, DDL statements and error codes);</li>
 * <li>the lines between <code>mset command on</code> and <code>RUN_DDL</code> are a command (local
 * syntax, with macros expanded and comments removed), run and committed at RUN_DDL;
 * <code>mset command off</code> ends the command mode.</li>
 * </ul>
 * Exits with 0, or 1 after printing the error of the first command that fails.
 */
public class DbUpgrade {

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[0].equals("-f")) {
            System.err.println("usage: dbupgrade -f file");
            System.exit(1);
        }
        DbUpgrade upgrade = new DbUpgrade();
        try {
            ServerUtils.setupDaemonContext("dbupgrade", true, true);
            upgrade.run(new File(args[1]), MocaUtils.currentContext());
        }
        catch (MocaException | IOException e) {
            System.out.println("ERROR: " + e);
            System.exit(1);
        }
        System.exit(0);
    }

    void run(File script, MocaContext moca) throws IOException, MocaException {
        StringBuilder command = null;
        for (String line : read(script)) {
            String trimmed = line.trim();
            if (trimmed.equalsIgnoreCase("mset command on")) {
                command = new StringBuilder();
            }
            else if (trimmed.equalsIgnoreCase("mset command off")) {
                command = null;
            }
            else if (trimmed.equals("RUN_DDL") && command != null) {
                String text = expand(removeComments(command.toString()), new HashSet<String>()).trim();
                if (!text.isEmpty()) {
                    System.out.println(text);
                    moca.executeCommand(text);
                    moca.commit();
                }
                command = new StringBuilder();
            }
            else if (command != null) {
                command.append(line).append('\n');
            }
            else if (!trimmed.isEmpty() && !trimmed.startsWith("/*")) {
                throw new IOException("Only command blocks (mset command on ... RUN_DDL) are supported: " + line);
            }
        }
    }

    /**
     * @return the lines of the file, without the directives, which it applies
     */
    private List<String> read(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#use ")) {
                _includeDirs.add(MocaUtils.expandEnvironmentVariables(ServerUtils.globalContext(),
                    trimmed.substring(5).trim()));
            }
            else if (trimmed.startsWith("#include ")) {
                read(findInclude(trimmed.substring(9).trim().replaceAll("^[<\"]|[>\"]$", "")));
            }
            else if (trimmed.startsWith("#define ")) {
                define(trimmed.substring(8).trim());
            }
            else {
                lines.add(line);
            }
        }
        return lines;
    }

    private File findInclude(String name) throws IOException {
        for (String dir : _includeDirs) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        throw new IOException("Include file " + name + " not found in " + _includeDirs);
    }

    private void define(String definition) {
        Matcher m = DEFINE.matcher(definition);
        if (m.matches()) {
            List<String> params = m.group(2) == null ? null
                : Arrays.asList(m.group(2).trim().isEmpty() ? new String[0] : m.group(2).trim().split("\\s*,\\s*"));
            _macros.put(m.group(1), new Macro(params, m.group(3) == null ? "" : m.group(3).trim()));
        }
    }

    /**
     * Replaces the macros of the text (outside quotes), then the macros of each replacement; a
     * macro is not expanded inside its own replacement.
     */
    String expand(String text, Set<String> active) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\'') {
                int end = text.indexOf('\'', i + 1);
                end = end < 0 ? text.length() : end + 1;
                out.append(text, i, end);
                i = end;
            }
            else if (Character.isJavaIdentifierStart(c)) {
                int end = i;
                while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                    end++;
                }
                String name = text.substring(i, end);
                Macro macro = active.contains(name) ? null : _macros.get(name);
                int open = end;
                while (macro != null && macro.params != null && open < text.length() && text.charAt(open) == ' ') {
                    open++;
                }
                if (macro == null || (macro.params != null && (open >= text.length() || text.charAt(open) != '('))) {
                    out.append(name);
                    i = end;
                    continue;
                }
                String body = macro.body;
                if (macro.params != null) {
                    List<String> args = new ArrayList<String>();
                    end = splitArgs(text, open, args);
                    Map<String, String> values = new HashMap<String, String>();
                    for (int p = 0; p < macro.params.size(); p++) {
                        values.put(macro.params.get(p), p < args.size() ? expand(args.get(p), active) : "");
                    }
                    body = substitute(body, values);
                }
                Set<String> inner = new HashSet<String>(active);
                inner.add(name);
                out.append(expand(body, inner));
                i = end;
            }
            else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * Collects the comma-separated arguments in the parentheses that open at the position.
     *
     * @return the position after the closing parenthesis
     */
    private static int splitArgs(String text, int open, List<String> args) {
        int depth = 0;
        int start = open + 1;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            }
            else if (c == ')' && --depth == 0) {
                args.add(text.substring(start, i).trim());
                return i + 1;
            }
            else if (c == ',' && depth == 1) {
                args.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        args.add(text.substring(start).trim());
        return text.length();
    }

    private static String substitute(String body, Map<String, String> values) {
        Matcher m = IDENTIFIER.matcher(body);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = values.get(m.group());
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    private static String removeComments(String text) {
        return text.replaceAll("(?s)/\\*.*?\\*/", "");
    }

    private static class Macro {
        Macro(List<String> params, String body) {
            this.params = params;
            this.body = body;
        }

        final List<String> params;
        final String body;
    }

    private final List<String> _includeDirs = new ArrayList<String>();
    private final Map<String, Macro> _macros = new HashMap<String, Macro>();

    private static final Pattern DEFINE = Pattern.compile("([A-Za-z_]\\w*)(?:\\(([^)]*)\\))?(?:\\s+(.*))?");
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_]\\w*");
}
