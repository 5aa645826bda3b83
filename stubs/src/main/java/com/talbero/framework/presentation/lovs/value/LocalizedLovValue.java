// Stand-in for the host platform's com.talbero.framework.presentation.lovs.value.LocalizedLovValue: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.value;

public class LocalizedLovValue {

    public LocalizedLovValue(java.lang.Object a0, java.lang.String a1) {
        }

    public LocalizedLovValue(java.lang.String a0, java.lang.Object a1) {
        }
}
