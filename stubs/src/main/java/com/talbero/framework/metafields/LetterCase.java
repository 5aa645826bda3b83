// Stand-in for the host platform's com.talbero.framework.metafields.LetterCase: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class LetterCase {

    public static java.lang.Object MIXED;
}
