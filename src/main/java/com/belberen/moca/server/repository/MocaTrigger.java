/*
 * Holds one repository trigger, whose identity (name, command name, level) is fixed at
 * construction and whose content (syntax, fire sequence, disabled flag, texts, arguments, source
 * file) is set afterwards. Execution parses the syntax once and runs the cached sequence; setting
 * the syntax drops the cache. overrideTrigger replaces the content while the identity stays.
 * Equality and hashing rest on that identity alone.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.exec.CommandSequence;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.parse.MocaParser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A trigger defined in the repository. Its syntax is parsed on first execution.
 */
public class MocaTrigger implements Trigger, TriggerOverridable, Serializable {

    private static final long serialVersionUID = 2957148530761359934L;

    /**
     * The command name is kept as given; the repository normalizes it when filing the trigger.
     */
    public MocaTrigger(String name, String command, ComponentLevel level) {
        _name = name;
        _command = command;
        _level = level;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getCommand() {
        return _command;
    }

    @Override
    public ComponentLevel getLevel() {
        return _level;
    }

    public List<ArgumentInfo> getArguments() {
        return _arguments;
    }

    public void addArgument(ArgumentInfo arg) {
        _arguments.add(arg);
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    @Override
    public String getDocumentation() {
        return _documentation;
    }

    public void setDocumentation(String documentation) {
        _documentation = documentation;
    }

    @Override
    public String getSyntax() {
        return _syntax;
    }

    public void setSyntax(String syntax) {
        _syntax = syntax;
        // Clearing the cached parse makes the next execution run the new syntax.
        _parsed = null;
    }

    @Override
    public int getFireSequence() {
        return _fireSequence;
    }

    public void setFireSequence(int sequence) {
        _fireSequence = sequence;
    }

    /**
     * Kept apart from the fire sequence; the repository orders triggers by fire sequence, not by
     * this value.
     */
    public int getSortSequence() {
        return _sortSequence;
    }

    public void setSortSequence(int sortSequence) {
        _sortSequence = sortSequence;
    }

    @Override
    public boolean isDisabled() {
        return _disabled;
    }

    public void setDisabled(boolean disabled) {
        _disabled = disabled;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public File getFile() {
        return _file;
    }

    public void setFile(File file) {
        _file = file;
    }

    public String getFileName() {
        // Null when no file has been set.
        return _file == null ? null : _file.getPath();
    }

    /**
     * Takes the other trigger's description, documentation, syntax, fire sequence and disabled
     * flag (and, from a MocaTrigger, its file, version and arguments).
     */
    @Override
    public void overrideTrigger(Trigger trigger) {
        // Name, command and level are final, so the trigger keeps its identity and its place in
        // the repository's map.
        _description = trigger.getDescription();
        _documentation = trigger.getDocumentation();
        // Goes through setSyntax so the cached parse is dropped along with the old text.
        setSyntax(trigger.getSyntax());
        _fireSequence = trigger.getFireSequence();
        _disabled = trigger.isDisabled();
        // Another Trigger implementation exposes no file, version or arguments, so those keep
        // their current values.
        if (trigger instanceof MocaTrigger) {
            MocaTrigger other = (MocaTrigger) trigger;
            _file = other.getFile();
            _version = other.getVersion();
            // The arguments are copied into this trigger's own list, so later additions to either
            // trigger stay separate.
            _arguments.clear();
            _arguments.addAll(other.getArguments());
        }
    }

    @Override
    public void execute(ServerContext ctx) throws MocaException {
        CommandSequence parsed;
        // The lock lets concurrent first executions share a single parse; the sequence then runs
        // outside the lock.
        synchronized (this) {
            if (_parsed == null) {
                _parsed = new MocaParser(_syntax).parse();
            }
            parsed = _parsed;
        }
        parsed.execute(ctx);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MocaTrigger that = (MocaTrigger) o;
        // Levels are compared through String.valueOf, which uses the level name and turns a null
        // level into "null" rather than failing. Triggers at distinct level objects with the same
        // name are therefore equal. Names compare case-sensitively here, unlike addTrigger's
        // case-insensitive match.
        return Objects.equals(_name, that._name) && Objects.equals(_command, that._command)
                && Objects.equals(String.valueOf(_level), String.valueOf(that._level));
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal triggers get equal hash
        // codes.
        return Objects.hash(_name, _command, String.valueOf(_level));
    }

    @Override
    public String toString() {
        return _name + " on " + _command + " (" + _level + ")";
    }

    private final String _name;
    private final String _command;
    private final ComponentLevel _level;
    private final List<ArgumentInfo> _arguments = new ArrayList<ArgumentInfo>();
    private String _description;
    private String _documentation;
    private String _syntax;
    private int _fireSequence;
    private int _sortSequence;
    private boolean _disabled;
    private String _version;
    private File _file;
    /**
     * Transient, so a deserialized trigger parses its syntax again on its first execution.
     */
    private transient CommandSequence _parsed;
}
