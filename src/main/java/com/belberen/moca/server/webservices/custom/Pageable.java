/*
 * Holds the default and maximum row limits for paged responses, read from XML attributes through
 * JAXB field access. Any limit left null is filled from server configuration by initDefaultValues.
 * Both the public constructor and validate run that method first. validate then checks that both
 * limits are positive, that the default does not exceed the maximum, and that the maximum stays
 * within the server query limit. The enabled flag takes part in equals, hashCode and toString,
 * while compareTo orders by default limit alone.
 */
package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belberen.moca.server.ServerUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageable")
public class Pageable implements Comparable<Pageable>, Validatable<Pageable> {

    @XmlAttribute(name = "default-limit")
    protected Long defaultLimit;
    @XmlAttribute(name = "max-limit")
    protected Long maxLimit;

    /**
     * Not annotated, but under field access JAXB binds it as an element rather than an attribute.
     */
    private boolean enabled;

    /**
     * Leaves both limits null; they get configured defaults only when validate or
     * initDefaultValues runs.
     */
    private Pageable() {
        // For JAXB
    }

    public Pageable(Long defaultLimit, Long maxLimit) {
        this.defaultLimit = defaultLimit;
        this.maxLimit = maxLimit;
        // Null arguments are replaced here with the configured defaults, so this constructor never
        // yields a null limit.
        initDefaultValues();
    }

    @JsonIgnore
    public Long getDefaultLimit() {
        return defaultLimit;
    }

    public void setDefaultLimit(Long defaultLimit) {
        this.defaultLimit = defaultLimit;
    }

    @JsonIgnore
    public Long getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(Long maxLimit) {
        this.maxLimit = maxLimit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Pageable pageable = (Pageable) o;

        if (defaultLimit != null ? !defaultLimit.equals(pageable.defaultLimit) : pageable.defaultLimit != null) {
            return false;
        }
        if (maxLimit != null ? !maxLimit.equals(pageable.maxLimit) : pageable.maxLimit != null) {
            return false;
        }
        return enabled == pageable.enabled;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (defaultLimit != null ? defaultLimit.hashCode() : 0);
        result = 31 * result + (maxLimit != null ? maxLimit.hashCode() : 0);
        // Example: limits 50 and 100 with enabled true hash to 31*(31*50+100)+1 = 51151.
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Values are joined with no separator, so limits 50 and 1000 with enabled true give
        // "501000true".
        String toString = defaultLimit != null ? defaultLimit.toString() : "";
        toString += maxLimit != null ? maxLimit.toString() : "";
        toString += Boolean.toString(enabled);
        return toString;
    }

    @Override
    public Pageable validate(String context) throws CWSInvalidConfigurationException {
        // Runs first so that limits still null, as after JAXB unmarshalling, take the configured
        // defaults before the checks.
        initDefaultValues();
        String queryLimit = ServerUtils.globalContext().getConfigurationElement(
                "server.query-limit", String.valueOf(100000L));

        if (defaultLimit == null) {
            throw new CWSInvalidConfigurationException("Pageable [" + context + "] default limit cannot be null");
        }
        if (maxLimit == null) {
            throw new CWSInvalidConfigurationException("Pageable [" + context + "] max limit cannot be null");
        }
        if (defaultLimit <= 0) {
            throw new CWSInvalidConfigurationException(
                    "Pageable [" + context + "] default limit must be greater than 0");
        }
        if (maxLimit <= 0) {
            throw new CWSInvalidConfigurationException(
                    "Pageable [" + context + "] max limit must be greater than 0");
        }
        // Example: a default of 200 with a maximum of 100 is rejected here.
        if (defaultLimit > maxLimit) {
            throw new CWSInvalidConfigurationException(
                    "Pageable [" + context + "] default limit " + defaultLimit + " cannot exceed maximum limit "
                            + maxLimit);
        }
        // The query limit is read again on each call and defaults to 100000, so a maximum of
        // 200000 fails under that default.
        if (maxLimit > Long.parseLong(queryLimit)) {
            throw new CWSInvalidConfigurationException(
                    "Pageable [" + context + "] max limit " + maxLimit + " cannot exceed query limit " + queryLimit);
        }
        return this;
    }

    /**
     * Fills only limits that are still null, so repeated calls keep values already set; the paging
     * limit falls back to 50 and the maximum to the server query limit.
     */
    public void initDefaultValues() throws CWSInvalidConfigurationException {
        try {
            if (defaultLimit == null) {
                String limit = ServerUtils.globalContext()
                        .getConfigurationElement("server.default-cws-paging-limit", "50");
                defaultLimit = Long.parseLong(limit);
            }
            if (maxLimit == null) {
                String limit = ServerUtils.globalContext()
                        .getConfigurationElement("server.query-limit", String.valueOf(100000L));
                maxLimit = Long.parseLong(limit);
            }
        }
        catch (NumberFormatException ex) {
            // A configured value that is not a whole number surfaces as a configuration error
            // rather than a NumberFormatException.
            throw new CWSInvalidConfigurationException("Paging limit and max limit must be a numeric value.");
        }
    }

    @Override
    public int compareTo(Pageable o) {
        // Ignores maxLimit and enabled, so two instances can compare as 0 yet not be equal.
        return getDefaultLimit().compareTo(o.getDefaultLimit());
    }
}
