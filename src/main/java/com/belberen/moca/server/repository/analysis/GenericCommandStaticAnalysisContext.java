package com.belberen.moca.server.repository.analysis;

/**
 * A command static analysis for any command repository command definition.
 */
public final class GenericCommandStaticAnalysisContext
        extends AbstractStaticAnalysisContext {

    /**
     * Private constructor for a builder
     * @param builder All builder class files
     */
    private GenericCommandStaticAnalysisContext(Builder builder) {
        // All state lives in the abstract base; this type adds no fields of its own.
        super(builder);
    }

    /**
     * The static builder method for this class
     * @return A new instance of the builder for this class
     */
    public static Builder builder() {
        // The builder's constructor is private, so this method is the only way to obtain a
        // builder.
        return new Builder();
    }

    /**
     * The concrete builder class for static analysis context
     */
    public static class Builder
            extends AbstractStaticAnalysisContext.Builder<Builder> {

        /**
         * Private constructor to create builder class
         */
        private Builder() {
        }

        /**
         * The final method for getting the command analysis context
         * @return The created instance of the command context
         */
        public GenericCommandStaticAnalysisContext build() {
            // Any values never set on the builder stay null; only the triggers are normalized to
            // an empty list.
            return new GenericCommandStaticAnalysisContext(this);
        }

        /**
         * Overridden method for parent class methods
         */
        @Override
        protected Builder getThis() {
            return this;
        }

    }
}
