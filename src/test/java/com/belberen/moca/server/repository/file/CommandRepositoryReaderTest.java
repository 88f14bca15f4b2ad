/*
 * Builds a two-level command source tree in a temporary folder, reads it once per test with
 * CommandRepositoryReader, and checks lookup and error reporting. The @Before method writes level
 * low (sortseq 10) and level high (sortseq 20), each with a local_syntax command named list thing,
 * plus two bad files in high. Errors the reader reports are collected as "file: message" strings.
 * Tests resolve commands through resolveCommand, passing the command found before to walk an
 * override chain downwards.
 */
package com.belberen.moca.server.repository.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.server.exec.CommandDescriptor;
import com.belberen.moca.server.exec.CommandNotFoundException;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.LocalSyntaxCommand;
import com.belberen.moca.server.repository.MocaCommandRepository;
import com.belberen.moca.server.repository.file.xml.XMLRepositoryFileReaderFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML repository as CommandRepositoryReader reads it: level precedence, {@code ^} overrides,
 * and bad files.
 */
public class CommandRepositoryReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by reportError while read runs, in the order the reader reports;
     * badFilesAreReportedAndLeftOut expects broken.mcmd before nameless.mcmd.
     */
    private final List<String> _errors = new ArrayList<String>();
    private MocaCommandRepository _repo;

    @Before
    public void read() throws IOException {
        File src = tmp.newFolder("cmdsrc");
        level(src, "low", 10, "publish data where at = 'low'");
        // The high syntax begins with a ^ call to the same command name, the override form that
        // reaches the next lower level.
        level(src, "high", 20, "^list thing | publish data where at = 'high'");
        // Unclosed XML: it must be reported as a read error while the rest of the tree is still
        // read.
        write(new File(src, "high/broken.mcmd"), "<command><name>broken</name>");
        // Well-formed but without a name element; expected to fail with "<command> has no name".
        write(new File(src, "high/nameless.mcmd"), "<command><syntax>noop</syntax></command>");
        _repo = new CommandRepositoryReader(new XMLRepositoryFileReaderFactory(),
            new CommandRepositoryReader.RepositoryReaderEvents() {
                @Override
                public void reportWarning(String source, String message) {
                }

                @Override
                public void reportError(String source, RepositoryReadException e) {
                    _errors.add(new File(source).getName() + ": " + e.getMessage());
                }
            }).read(Collections.singletonList(src));
    }

    @Test
    public void higherLevelWinsAndOverrideReachesTheNextLowerLevel() throws Exception {
        // The name is padded and mixed-case, so lookup must trim and ignore case; without override
        // the higher sortseq wins, 20 over 10.
        Command top = resolve(" List   THING ", false, null);
        assertEquals("high", top.getLevel().getName());
        assertTrue(((LocalSyntaxCommand) top).getSyntax().startsWith("^list thing"));

        // With override true and the high command as current, resolution starts below its level
        // and finds low; repeated from low there is nothing lower, so CommandNotFoundException
        // follows.
        Command below = resolve("list thing", true, top);
        assertEquals("low", below.getLevel().getName());
        try {
            resolve("list thing", true, below);
            fail("an override below the lowest level resolved");
        }
        catch (CommandNotFoundException e) {
            assertEquals(CommandNotFoundException.CODE, e.getErrorCode());
        }
    }

    @Test
    public void badFilesAreReportedAndLeftOut() {
        // Two errors and two commands, the list thing of each level; neither bad file adds an
        // entry.
        assertEquals(2, _errors.size());
        assertTrue(_errors.get(0), _errors.get(0).startsWith("broken.mcmd: "));
        assertTrue(_errors.get(1), _errors.get(1).startsWith("nameless.mcmd: <command> has no name"));
        assertNull(_repo.getCommandByName("broken"));
        assertEquals(2, _repo.getAllCommands().size());
    }

    /**
     * Unwraps the CommandDescriptor that resolveCommand returns to its Command definition, which
     * carries the level and the syntax.
     */
    private Command resolve(String name, boolean override, Command current) throws Exception {
        return ((CommandDescriptor) _repo.resolveCommand(name, override, current)).getCommandDef();
    }

    /**
     * Writes level.xml and list_thing.mcmd under src/name; the syntax goes in CDATA so it is taken
     * as text exactly as given.
     */
    private static void level(File src, String name, int sortseq, String syntax) throws IOException {
        write(new File(src, name + "/level.xml"), "<level><name>" + name + "</name><sortseq>"
            + sortseq + "</sortseq><product>moca</product></level>");
        write(new File(src, name + "/list_thing.mcmd"), "<command><name>list thing</name>"
            + "<type>local_syntax</type><syntax><![CDATA[" + syntax + "]]></syntax></command>");
    }

    private static void write(File file, String text) throws IOException {
        // Level folders are not created beforehand, so parents are made here; mkdirs returning
        // false for existing folders is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
