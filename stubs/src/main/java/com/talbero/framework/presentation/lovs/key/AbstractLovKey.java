// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.AbstractLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

/** A key equal to any key of the same name. */
public abstract class AbstractLovKey implements com.talbero.framework.presentation.lovs.key.LovKey {

    public java.lang.Object getFilter() { return null; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return inOther instanceof LovKey && java.util.Objects.equals(getKey(), ((LovKey) inOther).getKey());
    }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(getKey()); }

    @Override
    public java.lang.String toString() { return getKey(); }
}
