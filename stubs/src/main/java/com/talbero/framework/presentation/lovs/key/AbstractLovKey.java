// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.AbstractLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

public class AbstractLovKey {

    public java.lang.String getKey() { return null; }
}
