/*
 * A Hibernate Configuration that logs each mapping resource name and records it in call order,
 * then passes it on to the base class. getResources returns a copy of these names.
 */
package com.belberen.moca.db.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;

/**
 * Configuration that logs and remembers every resource added to it, so the
 * resources can be retrieved later.
 */
public final class HibernateConfiguration extends Configuration {

    private static final long serialVersionUID = 1L;
    private static final Logger _logger = LogManager.getLogger(); 

    HibernateConfiguration() {
        super();
    }

    @Override
    public Configuration addResource (String resourceName)
        throws MappingException {

        _logger.info("Adding resource {}", resourceName);
        // The name is recorded before the base call, so it stays in the list even when super
        // throws MappingException. Duplicates are kept.
        _resources.add(resourceName);
        return super.addResource(resourceName);
    }

    public List<String> getResources () {

        // Returns a new list on each call, so callers cannot alter the recorded names.
        return new ArrayList<String>(_resources);
    }

    private final List<String> _resources = new ArrayList<String>();
}
