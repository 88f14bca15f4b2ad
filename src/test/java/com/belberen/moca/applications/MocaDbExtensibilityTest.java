/*
 * Builds an H2 database in Oracle mode from the product schema plus extra columns, writes a
 * registry pointing at it, then runs the extensibility tool as a separate Java process with
 * MOCA_REGISTRY and LESDIR set. Afterwards it checks which files the tool wrote under
 * LESDIR/extensibility. The rewritten UserAuthentication class is inspected through a Javassist
 * class pool that reads that directory first. The copied AuditedItem mapping is inspected as text.
 */
package com.belberen.moca.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.server.session.UserAuthentication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.junit.Test;

/**
 * The DB extensibility tool run as its users run it, in a JVM of its own with MOCA_REGISTRY
 * and LESDIR set, on a database whose mapped tables have unmapped vc_/uc_ columns. Mapped are the
 * product's entities (annotated) and the tests' AuditedItem.hbm.xml (whose second class names a
 * table the database does not have).
 */
public class MocaDbExtensibilityTest {

    @Test
    public void testWritesClassesAndHbmCopiesForUnmappedCustomColumnsOnly() throws Exception {
        // A fresh temporary directory serves as LESDIR and holds the database, registry, log and
        // output, so separate runs never share files.
        File lesDir = Files.createTempDirectory("j9").toFile();
        String url = "jdbc:h2:" + new File(lesDir, "db").getAbsolutePath() + ";MODE=Oracle";
        try (Connection conn = DriverManager.getConnection(url, "sa", "");
                Statement stmt = conn.createStatement()) {
            stmt.execute("runscript from 'prod/db/schema.sql'");
            // vc_priority and uc_note carry the custom prefixes and are expected as new
            // properties; other_col has neither prefix and must be skipped.
            stmt.execute("alter table moca_user_auth add (vc_priority number(10), uc_note varchar2(40), "
                + "other_col varchar2(10))");
            // audited_item gets two vc_ columns; the final checks expect vcColor as a new property
            // while vc_label appears at most once in the copied mapping.
            stmt.execute("create table audited_item (item_id varchar2(20) primary key, "
                + "vc_label varchar2(20), vc_color varchar2(20))");
        }
        File registry = new File(lesDir, "registry");
        Files.write(registry.toPath(), ("[database]\nurl=" + url + "\nusername=sa\n")
            .getBytes(StandardCharsets.UTF_8));

        File log = new File(lesDir, "out.log");
        // The child JVM reuses this JVM's java binary and class path; the --add-opens flags open
        // java.lang and java.util for deep reflection from unnamed modules.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), MocaDbExtensibility.class.getName());
        pb.environment().put("MOCA_REGISTRY", registry.getPath());
        pb.environment().put("LESDIR", lesDir.getPath());
        // Output and errors are merged into out.log, whose text becomes the assertion message if
        // the exit code is not 0.
        Process process = pb.redirectErrorStream(true).redirectOutput(log).start();
        // waitFor returns false if the process is still running after 120 seconds, which fails the
        // test.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.exitValue());

        Path ext = new File(lesDir, "extensibility").toPath();
        Set<String> written = new TreeSet<String>();
        // Paths are made relative to the output directory and use '/', so the comparison holds
        // with any file separator.
        for (Path file : Files.walk(ext).filter(Files::isRegularFile).toArray(Path[]::new)) {
            written.add(ext.relativize(file).toString().replace(File.separatorChar, '/'));
        }
        assertEquals(new TreeSet<String>(Arrays.asList(
            "com/belberen/moca/db/hibernate/AuditedItem.class",
            "com/belberen/moca/db/hibernate/AuditedItem.hbm.xml",
            "com/belberen/moca/server/session/UserAuthentication.class")), written);

        // ClassPool(true) starts with the system class path; insertClassPath puts the output
        // directory in front, so get() finds the written class, not the one on the test class
        // path.
        ClassPool pool = new ClassPool(true);
        pool.insertClassPath(ext.toString());
        CtClass auth = pool.get(UserAuthentication.class.getName());
        Set<String> methods = new HashSet<String>();
        for (CtMethod method : auth.getDeclaredMethods()) {
            methods.add(method.getName());
        }
        assertTrue(methods.containsAll(Arrays.asList("getVcPriority", "setVcPriority", "getUcNote", "setUcNote")));
        assertFalse(methods.contains("getOtherCol"));
        // vc_priority was declared number(10) and must come out as Integer; its getter must also
        // carry the JPA Column annotation.
        assertEquals("java.lang.Integer", auth.getDeclaredMethod("getVcPriority").getReturnType().getName());
        assertTrue(auth.getDeclaredMethod("getVcPriority").hasAnnotation("javax.persistence.Column"));

        String hbm = new String(Files.readAllBytes(ext.resolve("com/belberen/moca/db/hibernate/AuditedItem.hbm.xml")),
            StandardCharsets.UTF_8);
        assertTrue(hbm.contains("<property name=\"vcColor\">"));
        // indexOf equal to lastIndexOf means vc_label occurs at most once, so no second property
        // was added for a column already mapped.
        assertEquals(hbm.indexOf("vc_label"), hbm.lastIndexOf("vc_label"));
    }
}
