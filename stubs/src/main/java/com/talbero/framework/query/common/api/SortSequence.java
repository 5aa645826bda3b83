// Stand-in for the host platform's com.talbero.framework.query.common.api.SortSequence: a plain shell holding only the members the module calls.
package com.talbero.framework.query.common.api;

public class SortSequence {

    public SortSequence(com.talbero.framework.portal.Ordering a0) {
        }

    public java.lang.Object get(int a0) { return null; }

    public boolean size() { return false; }
}
