/*
 * Checks how RegistrySystemContext reads an INI-style registry file written to a temporary folder:
 * lookups by section.key, case rules, defaults, expansion of variables from a supplied map, and
 * collecting data files from each product directory.
 */
package com.belberen.moca.server.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistrySystemContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Expansion uses the given map, in which LESDIR is /les, and not the process environment.
     */
    private RegistrySystemContext read(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return new RegistrySystemContext(file, Collections.singletonMap("LESDIR", "/les"));
    }

    @Test
    public void keysAreReadAsSectionDotKeyIgnoringCase() throws Exception {
        // Lines starting with # or ; are skipped, and the spaces around = are trimmed. Only the
        // first = splits a line, so name=a=b keeps a=b. A name without a section part finds
        // nothing.
        RegistrySystemContext sys = read("# comment\n[Server]\nQuery-Limit = 10\n; other\n[cluster]\nname=a=b\n");
        assertEquals("10", sys.getConfigurationElement("server.query-limit"));
        assertEquals("10", sys.getConfigurationElement("SERVER.QUERY-LIMIT"));
        assertEquals("a=b", sys.getConfigurationElement("cluster.name"));
        assertNull(sys.getConfigurationElement("server.missing"));
        assertEquals("dflt", sys.getConfigurationElement("server.missing", "dflt"));
        assertNull(sys.getConfigurationElement("nosection"));
    }

    @Test
    public void sectionsHaveUpperCaseKeysAndMissingOnesAreNull() throws Exception {
        // Section maps have upper-case keys. True expands $LESDIR to give /les/x, false keeps the
        // raw text, and a missing section is null.
        RegistrySystemContext sys = read("[security]\nadmin-password=$LESDIR/x\n");
        Map<String, String> section = sys.getConfigurationSection("SECURITY", true);
        assertEquals(Collections.singletonMap("ADMIN-PASSWORD", "/les/x"), section);
        assertEquals("$LESDIR/x", sys.getConfigurationSection("security", false).get("ADMIN-PASSWORD"));
        assertNull(sys.getConfigurationSection("database", false));
    }

    @Test
    public void variablesExpandOnlyWhenAskedAndWhenSet() throws Exception {
        // The ${}, %% and $ forms all expand, and an unset variable stays as written. The false
        // argument turns expansion off.
        RegistrySystemContext sys = read("[a]\nb=${LESDIR}/%LESDIR%/$UNSET_VAR\n");
        assertEquals("/les//les/$UNSET_VAR", sys.getConfigurationElement("a.b"));
        assertEquals("${LESDIR}/%LESDIR%/$UNSET_VAR", sys.getConfigurationElement("a.b", false));
    }

    @Test
    public void dataFilesComeFromEachProductDirectoryInOrder() throws Exception {
        // Each product directory has its own ws subdirectory, and prod-dirs lists them joined by
        // the platform path separator.
        File one = tmp.newFolder("one", "ws");
        File two = tmp.newFolder("two", "ws");
        new File(one, "b.action").createNewFile();
        new File(one, "skip.txt").createNewFile();
        new File(two, "a.action").createNewFile();
        RegistrySystemContext sys = read("[server]\nprod-dirs=" + one.getParent() + File.pathSeparator
            + two.getParent() + "\n");
        // Results follow the order of prod-dirs, so b.action from the first directory comes before
        // a.action. skip.txt is dropped by the filter.
        File[] files = sys.getDataFiles((dir, name) -> name.endsWith(".action"), "ws");
        assertArrayEquals(new File[] { new File(one, "b.action"), new File(two, "a.action") }, files);
    }
}
