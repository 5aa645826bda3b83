// Stand-in for the host platform's com.ulcjava.base.application.util.Font: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.util;

public class Font {

    public static java.lang.Object BOLD;

    public float deriveFont(int a0) { return 0f; }

    public float deriveFont(java.lang.Object a0) { return 0f; }

    public float getSize() { return 0f; }
}
