// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.HardCodedResourceKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

public class HardCodedResourceKey {

    public static com.talbero.framework.presentation.lovs.key.LovKey valueOf(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.String a1) { return null; }
}
