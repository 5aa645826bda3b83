// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.DynamicLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

public class DynamicLovKey {

    public DynamicLovKey(java.lang.String a0, java.util.LinkedHashMap a1) {
        }
}
