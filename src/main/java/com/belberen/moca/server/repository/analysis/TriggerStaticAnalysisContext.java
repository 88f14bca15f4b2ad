package com.belberen.moca.server.repository.analysis;

import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.ImmutableTrigger;
import com.belberen.moca.server.repository.MocaTrigger;
import com.belberen.moca.server.repository.Trigger;

/**
 * An immutable analysis view of one trigger. It does not extend AbstractStaticAnalysisContext, so
 * it carries no triggers or command definition of its own.
 */
public final class TriggerStaticAnalysisContext {

    private final Trigger _triggerDef;

    /**
     * A reference to the local syntax static analysis portion of this trigger
     * def. If there was no specified syntax, this would be null
     */
    private final LocalSyntaxStaticAnalysisContext _lsContext;

    /**
     * A reference to the repository used to derive this context
     */
    private final CommandRepository _repo;

    /**
     * The cached static analyzer that was used to derive this {@code
     * TriggerStaticAnalysisContext}
     */
    private final StaticAnalyzer _analyzer;

    /**
     * The static accessor for the builder of this class
     * @return Returns a new instance of the Builder class
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Private constructor called by the static builder class for this
     * class
     * @param builder The building class
     */
    private TriggerStaticAnalysisContext(Builder builder) {
        this._lsContext = builder._lsContext;
        this._analyzer = builder._analyzer;
        this._repo = builder._repo;
        // The check runs at build time, so a null or non-MocaTrigger definition fails with
        // IllegalArgumentException. The stored trigger is an ImmutableTrigger wrapper, not the
        // instance that was passed in.
        if  (!(builder._triggerDef instanceof MocaTrigger)) {
            throw new IllegalArgumentException("Invalid trigger type. Only " +
                                                       "MocaTrigger types are" +
                                                       " accepted.");
        }
        this._triggerDef = new ImmutableTrigger((MocaTrigger)
                                                        builder._triggerDef);
    }

    /**
     * The {@link LocalSyntaxStaticAnalysisContext} for the trigger. This may be null
     * if there is no local syntax for the trigger
     * @return The {@link LocalSyntaxStaticAnalysisContext} for the trigger, if
     * it has local syntax.
     */
    public LocalSyntaxStaticAnalysisContext getLsContext() {
        return _lsContext;
    }

    /**
     * The definition object for the trigger
     * @return the {@code Trigger} object for the context
     */
    public Trigger getTriggerDef() {
        return _triggerDef;
    }

    /**
     * The cached {@link StaticAnalyzer} for this analysis object. This may be
     * necessary for calling internal constructors that would need the context
     * @return The {@code StaticAnalyzer} used to create this context
     */
    public StaticAnalyzer getAnalyzer() {
        return _analyzer;
    }

    /**
     * The repository that was set on the builder; it is null if none was set.
     */
    public CommandRepository getCommandRepository() {
        return _repo;
    }

    /**
     * The builder class for the {@link TriggerStaticAnalysisContext}
     */
    public static class Builder {
        private Trigger _triggerDef;
        private LocalSyntaxStaticAnalysisContext _lsContext;
        private StaticAnalyzer _analyzer;
        private CommandRepository _repo;

        /**
         * Private constructor used only by enclosing class {@link
         * TriggerStaticAnalysisContext}
         */
        private Builder() {

        }

        /**
         * Sets the trigger definition object
         * @param triggerDef the trigger definition
         * @return This builder instance
         */
        public Builder setTriggerDef(Trigger triggerDef) {
            this._triggerDef = triggerDef;
            return this;
        }

        /**
         * Sets the created local syntax context for this trigger
         * @param lsContext The local syntax context derived from the trigger
         *                  def
         * @return This builder instance
         */
        public Builder setLsContext(LocalSyntaxStaticAnalysisContext lsContext) {
            this._lsContext = lsContext;
            return this;
        }

        /**
         * Sets the static analyzer that created the context
         * @param staticAnalyzer The static analyzer creating this context
         * @return This builder instance
         */
        public Builder setAnalyzer(StaticAnalyzer staticAnalyzer) {
            this._analyzer = staticAnalyzer;
            return this;
        }

        /**
         * Sets the repository connected to this analysis
         * @param repo The repository used to derive this context
         * @return This builder instance
         */
        public Builder setCommandRepo(CommandRepository repo) {
            this._repo = repo;
            return this;
        }

        /**
         * Creates the final constant static analysis context for the trigger
         * @return a new instance for the static analysis context
         */
        public TriggerStaticAnalysisContext build() {
            return new TriggerStaticAnalysisContext(this);
        }

    }
}
