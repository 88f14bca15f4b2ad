// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.remote.protocol;

/**
 * A message of an application-defined kind, told apart by its custom type.
 */
public abstract class MadMessageCustom {
    private final int _customType;

    public MadMessageCustom(int customType) {
        _customType = customType;
    }

    public int getCustomType() {
        return _customType;
    }
}
