// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.LovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

public class LovKey {

    public java.lang.Object getFilter() { return null; }

    public java.lang.Object getKey() { return null; }
}
