/*
 * Holds key-value hints in a map that is created only on the first write, so reads on an instance
 * with no hints return null, false or an empty map. Keys added one at a time are lowercased and
 * trimmed, and lookups lowercase the key.
 */
package com.belberen.moca.server.exec;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HintManager implements Hintable, Serializable {
    
    private Map<String, String> _hints;
    
    
    @Override
    public void addHint(String key, String value) {
        lazyInit();
        // A key of " Foo " is stored as "foo".
        _hints.put(key.toLowerCase().trim(), value.trim());
    }
    
    @Override
    public void addHints(Map<String, String> hints) { 
        // An empty map leaves the backing map unallocated.
        if (hints.size() > 0) {
            lazyInit();
            _hints.putAll(hints);
        }
    }
    
    @Override
    public String getHint(String hintKey) {
        return _hints == null ? null : _hints.get(hintKey.toLowerCase());
    }
    
    @Override
    public boolean hasHint(String hintKey) {
        return _hints == null ? false : _hints.containsKey(hintKey.toLowerCase());
    }
    
    @Override
    public Map<String, String> getHints() {
        // Before any hint is added this is an immutable empty map; after that it is the live
        // backing map.
        return _hints == null ? Collections.<String, String>emptyMap() : _hints;
    }
    
    @Override
    public String toString() {
        lazyInit();
        return _hints.toString();
    }
    
    private void lazyInit() {
        if (_hints == null) {
            _hints = new HashMap<String, String>();
        }
    }
}
