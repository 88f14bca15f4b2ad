/*
 * Loads configurable web service definitions with CustomWebserviceRepository and checks what it
 * accepts and refuses. readCommands reads the command repository under prod/src/cmdsrc once,
 * ignoring warnings and errors, and every repository built here checks its action commands against
 * it. The first test loads the shipped files under prod/ws. The others write small .action and
 * .resource XML files into fresh temporary directories through the action and resource helpers and
 * pass them straight to the constructor. A refused definition surfaces as IllegalStateException or
 * CWSInvalidConfigurationException from the constructor, matched by part of its message.
 */
package com.belberen.moca.server.webservices.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.file.CommandRepositoryReader;
import com.belberen.moca.server.repository.file.RepositoryReadException;
import com.belberen.moca.server.repository.file.xml.XMLRepositoryFileReaderFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The checks the configurable web service definitions pass when they are loaded: the shipped
 * example (prod/ws) over the shipped command repository, and the definitions that are refused.
 */
public class CustomWebserviceRepositoryTest {

    @BeforeClass
    public static void readCommands() {
        // Relative paths resolve against the working directory, so these tests must run from the
        // project root for prod/src/cmdsrc and prod/ws to be found.
        _commands = new CommandRepositoryReader(new XMLRepositoryFileReaderFactory(),
            new CommandRepositoryReader.RepositoryReaderEvents() {
                @Override
                public void reportWarning(String source, String message) {
                }

                @Override
                public void reportError(String source, RepositoryReadException e) {
                }
            }).read(Collections.singletonList(new File("prod/src/cmdsrc")));
    }

    @Test
    public void testShippedExampleLoadsLinkedToItsResource() throws Exception {
        // The filter keeps the files the repository reads; listFiles returns null when prod/ws is
        // missing, and Arrays.asList then throws NullPointerException.
        List<File> files = Arrays.asList(new File("prod/ws").listFiles(CustomWebserviceRepository.RESOURCES_AND_ACTIONS_AND_LINKS_FILTER));
        CustomWebserviceRepository repo = new CustomWebserviceRepository(files, _commands, "/ws/cws");

        // getResources is keyed by resource id; notes has note_id as its only key column and five
        // linked actions.
        Resource notes = repo.getResources().get("notes");
        assertEquals(Collections.singletonList("note_id"), new ArrayList<>(notes.getPks()));
        assertEquals(5, notes.getActions().size());
        Action get = repo.getActions().get("getNote");
        assertSame(notes, get.getResource());
        assertTrue(get.isPrimary());
        // getExactHref keeps the key column name in the path, while getHref puts the generic
        // {resourceId} in its place.
        assertEquals("/ws/cws/notes/{note_id}", get.getExactHref());
        assertEquals("/ws/cws/notes/{resourceId}", get.getHref());
        assertEquals(Collections.singletonList("optNotesRead"), get.getAuth());
    }

    @Test
    public void testActionWithoutAuthGetsAdministratorOption() throws Exception {
        // The empty auth argument writes no auth block, and such an action then needs
        // optMocaAdmin.
        CustomWebserviceRepository repo = load(action("a", "list", "/things", "GET", "list notes", "", ""));
        assertEquals(Collections.singletonList("optMocaAdmin"), repo.getActions().get("a").getAuth());
    }

    @Test
    public void testListBlockSetsTheListFlags() throws Exception {
        // Only filterable and pageable are given, so sortable stays false.
        Action a = load(action("a", "list", "/things", "GET", "list notes", "",
            "<list><filterable>true</filterable><pageable>true</pageable></list>")).getActions().get("a");
        assertTrue(a.isFilterable() && a.isPageable() && !a.isSortable());
    }

    @Test
    public void testRefusedDefinitions() throws Exception {
        // Unknown command name: every action's command must exist in the repository read by
        // readCommands.
        assertRefused("references unknown command", action("a", "list", "/things", "GET", "list nothing at all", "", ""));
        // Two actions with the same href and method, differing only in id, collide.
        assertRefused("already being used", action("a", "list", "/things", "GET", "list notes", "", ""),
            action("b", "list", "/things", "GET", "list notes", "", ""));
        // A get href with one path variable and no declared argument is refused; with two path
        // variables and one path argument the message mentions multiple.
        assertRefused("if and only if", action("a", "get", "/things/{id}", "GET", "get note", "", ""));
        assertRefused("multiple", action("a", "get", "/things/{id}/{x}", "GET", "get note",
            "<argument name=\"id\" type=\"integer\" required=\"true\" location=\"path\"/>", ""));
        // A null command leaves out the command element entirely.
        assertRefused("must have a command", action("a", "list", "/things", "GET", null, "", ""));
        // A resource may link only to actions that were loaded, and only under the action's own
        // type: ref b when only a exists fails, as does linking list action a as get.
        assertRefused("unknown action [b]", action("a", "list", "/things", "GET", "list notes", "", ""),
            resource("r", "<action ref=\"b\" type=\"list\"/>"));
        assertRefused("does not match", action("a", "list", "/things", "GET", "list notes", "", ""),
            resource("r", "<action ref=\"a\" type=\"get\"/>"));
        // Two list actions linked to one resource are refused even with different hrefs.
        assertRefused("Duplicate CRUD action", action("a", "list", "/things", "GET", "list notes", "", ""),
            action("b", "list", "/others", "GET", "list notes", "", ""),
            resource("r", "<action ref=\"a\" type=\"list\"/><action ref=\"b\" type=\"list\"/>"));
        // A null id writes the resource with no id element, to a file named noid.resource.
        assertRefused("must have an ID", resource(null, ""));
    }

    /**
     * Passes only when loading throws one of the two exception types with a message containing the
     * given text; any other exception propagates and fails the test.
     */
    private static void assertRefused(String message, File... files) {
        try {
            load(files);
            fail("Loaded although: " + message);
        }
        catch (IllegalStateException | CWSInvalidConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    private static CustomWebserviceRepository load(File... files) {
        return new CustomWebserviceRepository(Arrays.asList(files), _commands, "/ws/cws");
    }

    /**
     * Builds one action file; auth is raw XML appended after impl, so an empty string gives no
     * auth block, and a list block can be passed in the same slot.
     */
    private static File action(String id, String type, String href, String method, String command,
            String arguments, String auth) throws Exception {
        return write(id + ".action", "<action><id>" + id + "</id><type>" + type + "</type><ws><href>" + href
            + "</href><method>" + method + "</method></ws><impl>"
            + (command == null ? "" : "<command>" + command + "</command>")
            + "<arguments>" + arguments + "</arguments></impl>" + auth + "</action>");
    }

    private static File resource(String id, String actions) throws Exception {
        return write((id == null ? "noid" : id) + ".resource", "<resource>" + (id == null ? "" : "<id>" + id + "</id>")
            + "<actions>" + actions + "</actions></resource>");
    }

    /**
     * Names such as a.action repeat across calls, so each file gets a new directory of its own;
     * deleteOnExit deletes in reverse order of registration, so the file goes before its
     * directory.
     */
    private static File write(String name, String xml) throws Exception {
        File dir = Files.createTempDirectory("cws").toFile();
        dir.deleteOnExit();
        File file = new File(dir, name);
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Set once before any test and passed to every repository built here.
     */
    private static CommandRepository _commands;
}
