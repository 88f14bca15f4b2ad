/*
 * Presents a read-only, analysis-only view of a MocaTrigger. Every getter forwards to the wrapped
 * trigger, so values track that trigger rather than the snapshot passed to the superclass
 * constructor. Every setter shown, along with addArgument and overrideTrigger, throws
 * UnsupportedOperationException, and execute refuses to run. A wrapper can therefore be handed to
 * analysis code without letting that code alter or fire the trigger.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.exec.ServerContext;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * An immutable view of a trigger definition, intended for analysis only.
 * All getters delegate to the wrapped instance; mutators and execution throw
 * {@link UnsupportedOperationException}.
 */
public class ImmutableTrigger extends MocaTrigger {

    private static final long serialVersionUID = -4587088036204803708L;
    /**
     * The wrapped trigger; all reads go through it, and equality and hashing include it.
     */
    private final MocaTrigger _delegate;

    public ImmutableTrigger(MocaTrigger delegate) {
        // Only name, command and level are passed up; this superclass state is what super.equals
        // and super.hashCode below compare.
        super(delegate.getName(), delegate.getCommand(), delegate.getLevel());

        _delegate = delegate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both the superclass fields and the delegates must match, and the getClass check keeps a
        // bare MocaTrigger from ever equalling a wrapper.
        if (!super.equals(o)) return false;

        ImmutableTrigger that = (ImmutableTrigger) o;

        return _delegate.equals(that._delegate);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the delegate's hash into the superclass hash with the usual 31 multiplier, so
        // objects that are equal under equals also hash alike.
        result = 31 * result + _delegate.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return _delegate.toString();
    }

    @Override
    public List<ArgumentInfo> getArguments() {
        List<ArgumentInfo> arguments = _delegate.getArguments();
        // A null or empty list comes back as the shared empty list, so callers never receive null.
        if (arguments == null || arguments.isEmpty()) {
            return Collections.emptyList();
        } else {
            // An unmodifiable view, not a copy: it rejects changes made through it but still
            // reflects later changes made to the delegate's list.
            return Collections.unmodifiableList(arguments);
        }
    }

    @Override
    public String getCommand() {
        return _delegate.getCommand();
    }

    @Override
    public String getDescription() {
        return _delegate.getDescription();
    }

    @Override
    public String getDocumentation() {
        return _delegate.getDocumentation();
    }

    @Override
    public File getFile() {
        return _delegate.getFile();
    }

    @Override
    public String getFileName() {
        return _delegate.getFileName();
    }

    @Override
    public int getFireSequence() {
        return _delegate.getFireSequence();
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public int getSortSequence() {
        return _delegate.getSortSequence();
    }

    @Override
    public String getSyntax() {
        return _delegate.getSyntax();
    }

    @Override
    public String getVersion() {
        return _delegate.getVersion();
    }

    @Override
    public boolean isDisabled() {
        return _delegate.isDisabled();
    }

    @Override
    public void overrideTrigger(Trigger trigger) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void execute(ServerContext ctx) throws MocaException {
        // Execution is refused outright, even with a valid context, because this wrapper exists
        // only for inspection.
        throw new UnsupportedOperationException("This object is for analysis purposes only.");
    }

    @Override
    public void setDescription(String description) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void addArgument(ArgumentInfo arg) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setDisabled(boolean disabled) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setDocumentation(String documentation) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setFile(File file) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setFireSequence(int sequence) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setSortSequence(int sortSequence) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setSyntax(String syntax) {
        throw new UnsupportedOperationException("This object is immutable");
    }

    @Override
    public void setVersion(String version) {
        throw new UnsupportedOperationException("This object is immutable");
    }
}
