// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.Collection;
import java.util.Set;

/**
 * A set of attributes registered under a name ({@link MadFactory#register}): shown over JMX and
 * written by the reporters every report interval.
 */
public interface Probe {
    Set<String> getAttributeNames();

    Collection<Attribute> getAttributes();

    Attribute getAttribute(String name);

    /**
     * Seconds between two reports of this probe.
     */
    int getReportInterval();
}
