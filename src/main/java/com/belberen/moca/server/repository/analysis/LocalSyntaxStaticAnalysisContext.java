package com.belberen.moca.server.repository.analysis;

import com.belberen.moca.server.exec.CommandSequence;
import com.belberen.moca.server.parse.CommandReference;
import com.belberen.moca.server.parse.MocaSyntaxWarning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A static analysis context for any command provided in full local syntax
 * mode. Contains additional information about the command
 * in the form of moca syntax warnings and command references.
 */
public final class LocalSyntaxStaticAnalysisContext
        extends AbstractStaticAnalysisContext {

    /**
     * The raw syntax provided for this command
     */
    private final String _rawCmd;

    /**
     * If this is parsed without error, then this is a reference to the {@link
     * CommandSequence} class related to this command
     */
    private final CommandSequence _parsedCommand;

    /**
     * A collection of command references found by the parser of this command
     */
    private final Collection<CommandReference> _commandReferences;

    /**
     * A collection of warnings raised by the parser of this command
      */
    private final Collection<MocaSyntaxWarning> _warnings;

    /**
     * Private constructor used with builder class
     * @param builder The builder class for a local syntax context
     */
    private LocalSyntaxStaticAnalysisContext(Builder builder) {
        // The base class must run first, because it validates and wraps the triggers.
        super(builder);
        _rawCmd = builder._rawCmd;
        _parsedCommand = builder._parsedCommand;
        // Defensive copies are made, so later changes to the builder's collections do not reach
        // this context. A null collection becomes empty.
        _commandReferences = new ArrayList<>(builder._commandReferences == null
                ? Collections.emptyList() : builder._commandReferences);
        _warnings = new ArrayList<>(builder._warnings == null
                ? Collections.emptyList() : builder._warnings);
    }

    /**
     * The static accessor for the builder class of this
     * @return a new instance of the builder for this class
     */
    public static Builder builder() {
        // The builder's constructor is private, so this method is the only way to obtain a
        // builder.
        return new Builder();
    }

    /**
     * Returns a collection of syntax warnings that were derived from the
     * parsing of the command. These can contain hints to problems with how
     * the syntax is defined
     * @return an unmodifiable collection of syntax warnings
     */
    public Collection<MocaSyntaxWarning> getWarnings() {
        return Collections.unmodifiableCollection(_warnings);
    }

    /**
     * Raw command syntax used in this context.
     * @return the raw syntax of the command
     */
    public String getRawSyntax() {
        return _rawCmd;
    }

    /**
     * If the parse passes this should be a reference to the parsed Moca
     * Command.
     * @return the built command abstraction of parser match
     */
    public CommandSequence getParsedCommand() {
        // The parsed command is null when no parsed command was set on the builder.
        return _parsedCommand;
    }

    /**
     * A collection of command references similar to warnings, that can inform
     * the constructor of how the command may interact with the state system.
     * @return an unmodifiable collection of command references
     */
    public Collection<CommandReference> getCommandReferences() {
        return Collections.unmodifiableCollection(_commandReferences);
    }

    /**
     * The builder class for the static analysis context for local syntax.
     */
    public static class Builder
            extends AbstractStaticAnalysisContext.Builder<Builder> {

        private String _rawCmd;
        private CommandSequence _parsedCommand;
        private Collection<CommandReference> _commandReferences;
        private Collection<MocaSyntaxWarning> _warnings;

        /**
         * Private builder late creation of builder class
         */
        private Builder() {

        }

        /**
         * Creates a new instance of the local syntax class
         * @return a local syntax static analysis context instance
         */
        public LocalSyntaxStaticAnalysisContext build() {
            return new LocalSyntaxStaticAnalysisContext(this);
        }

        /**
         * Returns this builder with its concrete type for setter chaining
         * @return an instance of the builder for this class
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Sets the raw syntax for the context.
         *
         * @param rawCmd A string instance of the command provided
         * @return This builder instance
         */
        public Builder setRawCmd(String rawCmd) {
            // These setters return the concrete builder directly, so they can follow the inherited
            // setters in a chain.
            this._rawCmd = rawCmd;
            return this;
        }

        /**
         * Sets the parsed {@link CommandSequence} class based on this command
         *
         * @param parsedCommand An instance of the CommandSequence class
         * @return This builder instance
         */
        public Builder setParsedCommand(CommandSequence parsedCommand) {
            this._parsedCommand = parsedCommand;
            return this;
        }

        /**
         * A collection of command references that were derived from parsing
         *
         * @param commandReferences all the command references from the parse
         * @return This builder instance
         */
        public Builder setCommandReferences(Collection<CommandReference>
                                                    commandReferences) {
            this._commandReferences = commandReferences;
            return this;
        }

        /**
         * A collection of warnings from the parse of the command
         *
         * @param warnings a collection of warnings for the parse
         * @return This builder instance
         */
        public Builder setWarnings(Collection<MocaSyntaxWarning> warnings) {
            this._warnings = warnings;
            return this;
        }
    }
}
