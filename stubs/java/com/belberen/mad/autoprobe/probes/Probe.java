// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.autoprobe.probes;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.DefaultNameFactory;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadName;

/**
 * Base of probes whose names take group and type from the class's {@link ProbeGroup} and
 * {@link ProbeType}.
 */
public abstract class Probe {

    protected MadFactory getFactory() {
        return MadMetrics.getFactory();
    }

    /**
     * Name group:type=&lt;ProbeType&gt;,scope=scope,name=name.
     */
    protected MadName getMadName(String scope, String name) {
        return new DefaultNameFactory(getClass().getAnnotation(ProbeGroup.class).value(),
                getClass().getAnnotation(ProbeType.class).value(), scope).name(name);
    }
}
