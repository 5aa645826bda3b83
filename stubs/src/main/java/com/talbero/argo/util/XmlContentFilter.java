// Stand-in for the host platform's com.talbero.argo.util.XmlContentFilter: which element and attribute names a response may hold.
package com.talbero.argo.util;

/**
 * A name is let in when it was included; else, when all are excluded, it is left out; else it is let in
 * unless it was excluded.
 */
public class XmlContentFilter {

    private final java.util.Set<java.lang.String> _included = new java.util.HashSet<java.lang.String>();
    private final java.util.Set<java.lang.String> _excluded = new java.util.HashSet<java.lang.String>();
    private boolean _excludeAll;

    public void exclude(java.lang.String a0) {
        _excluded.add(a0);
        _included.remove(a0);
    }

    public void excludeAll(boolean a0) {
        _excludeAll = a0;
    }

    public void include(java.lang.String a0) {
        _included.add(a0);
        _excluded.remove(a0);
    }

    public boolean isIncluded(java.lang.String inName) {
        if (_included.contains(inName)) {
            return true;
        }
        return !_excludeAll && !_excluded.contains(inName);
    }
}
