/*
 * Wraps an existing argument definition so callers can read it but not change it: each getter
 * shown forwards to the wrapped instance, and setComment throws UnsupportedOperationException.
 */
package com.belberen.moca.server.repository;

/**
 * An immutable view of an argument definition. All getters delegate to the
 * wrapped instance and all mutators throw
 * {@link UnsupportedOperationException}.
 */
public class ImmutableArgumentInfo extends ArgumentInfo {

    private static final long serialVersionUID = 7351157332209027344L;

    private final ArgumentInfo _delegate;

    public ImmutableArgumentInfo(ArgumentInfo delegate) {
        // The superclass is seeded with the delegate's name, alias, type, default and required
        // flag, but the overridden getters below read the delegate, not these copies.
        super(delegate.getName(), delegate.getAlias(), delegate.getDatatype(),
                delegate.getDefaultValue(), delegate.isRequired());

        _delegate = delegate;
    }

    @Override
    public String getAlias() {
        return _delegate.getAlias();
    }

    @Override
    public String getComment() {
        return _delegate.getComment();
    }

    @Override
    public ArgType getDatatype() {
        return _delegate.getDatatype();
    }

    @Override
    public String getDefaultValue() {
        return _delegate.getDefaultValue();
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public boolean isRequired() {
        return _delegate.isRequired();
    }

    @Override
    public void setComment(String comment) {
        throw new UnsupportedOperationException("This object is immutable.");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a plain ArgumentInfo is never equal to a wrapper, even one
        // around itself; two wrappers are equal when their delegates are.
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableArgumentInfo that = (ImmutableArgumentInfo) o;

        return _delegate.equals(that._delegate);
    }

    @Override
    public int hashCode() {
        return _delegate.hashCode();
    }
}
