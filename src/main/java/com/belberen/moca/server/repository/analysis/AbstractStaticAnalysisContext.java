package com.belberen.moca.server.repository.analysis;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.ImmutableTrigger;
import com.belberen.moca.server.repository.MocaTrigger;
import com.belberen.moca.server.repository.Trigger;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Abstract class for a generic static analysis context to extend.
 */
public abstract class AbstractStaticAnalysisContext {

    /**
     * The command definition for this context. This may be <code>null</code>
     * if it is analysis of just straight command text.
     */
    private final Command _mcmdDef;

    /**
     * The collection of triggers related to the command. Can be empty,
     * if the analyzed command is not from a defined repository command.
     */
    private final Collection<Trigger> _triggers;

    /**
     * A reference to the repository that allowed this analysis assertion
     */
    private final CommandRepository _repo;

    /**
     * Reference to the {@link StaticAnalyzer} that this context was created
     * with
     */
    private StaticAnalyzer _analyzer;

    /**
     * Simple constructor used by child classes
     * @param builder The builder for populating the object
     */
    AbstractStaticAnalysisContext(Builder<?> builder) {
        // The command definition may be null when only raw command text is being analyzed.
        _mcmdDef = builder._mcmdDef;
        // Triggers are wrapped once here, so a non-MocaTrigger entry fails at build time rather
        // than later.
        _triggers = this.getImmutableTriggers(builder._triggers);
        _analyzer = builder._analyzer;
        _repo = builder._repo;
    }

    /**
     * Returns the native Moca conceptual command definition if it exists
     */
    public Command getCommandDefinition() {
        return _mcmdDef;
    }

    /**
     * The list of triggers associated if this analysis is tied to a command.
     * @return An unmodifiable collection list of current triggers
     */
    public Collection<Trigger> getTriggers() {
        // The stored list is already newly built; this view also stops callers from modifying it.
        return Collections.unmodifiableCollection(_triggers);
    }

    /**
     * The {@link StaticAnalyzer} that created this context
     * @return The analyzer of this context
     */
    public StaticAnalyzer getAnalyzer() {
        return _analyzer;
    }

    /**
     * The state repository that used for this analysis
     * @return The repository used to populate this context
     */
    public CommandRepository getCommandRepository() {
        return _repo;
    }

    /**
     * Returns an empty list for null or empty input. Otherwise each trigger becomes an
     * ImmutableTrigger, and any trigger that is not a MocaTrigger throws IllegalArgumentException.
     */
    private Collection<Trigger> getImmutableTriggers(Collection<Trigger>
                                                             triggerByCommandName) {
        if (triggerByCommandName == null || triggerByCommandName.isEmpty()) {
            return Collections.emptyList();
        }
        return triggerByCommandName.stream().map(trigger -> {
            if (!(trigger instanceof MocaTrigger)) {
                throw new IllegalArgumentException("Invalid trigger type." +
                                                           " Only MocaTrigger" +
                                                           " types are accepted.");
            }
            return new ImmutableTrigger((MocaTrigger) trigger);
        }).collect(Collectors.toList());
    }

    /**
     * The building class for the abstract context.
     * @param <T> The type of the generic class used in derived classes.
     */
    public static abstract class Builder<T extends Builder<T>> {
        private Command _mcmdDef;
        private Collection<Trigger> _triggers;
        private StaticAnalyzer _analyzer;
        private CommandRepository _repo;

        /**
         * Sets the command definition for this context.
         * @param mcmdDef The command definition object
         * @return This builder instance
         */
        public T setCommandDef(Command mcmdDef) {
            _mcmdDef = mcmdDef;
            return this.getThis();
        }

        /**
         * Sets the trigger collection for this context.
         * @param triggers The collection of triggers for the command
         * @return This builder instance
         */
        public T setTriggers(Collection<Trigger> triggers) {
            _triggers = triggers;
            return this.getThis();
        }

        /**
         * Sets the {@link StaticAnalyzer} belonging to this context
         * @param staticAnalyzer The static analyzer that created the context
         * @return This builder instance
         */
        public T setAnalyzer(StaticAnalyzer staticAnalyzer) {
            this._analyzer = staticAnalyzer;
            return this.getThis();
        }

        /**
         * The state repository used by this context
         * @param repo The repository used to create this context
         * @return This builder instance
         */
        public T setCommandRepo(CommandRepository repo) {
            this._repo = repo;
            return this.getThis();
        }

        /**
         * Returns the concrete builder so the setters can be chained with
         * the subclass type
         */
        protected abstract T getThis();
    }
}
