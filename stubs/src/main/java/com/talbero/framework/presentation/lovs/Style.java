// Stand-in for the host platform's com.talbero.framework.presentation.lovs.Style: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class Style {

    public static com.talbero.framework.presentation.lovs.Style LABEL1_PAREN_LABEL2;

    public static com.talbero.framework.presentation.lovs.Style LABEL_ONLY;

    public static java.lang.Object LABEL_PAREN_KEY;

    public static java.lang.Object STYLE_DEFAULT;
}
