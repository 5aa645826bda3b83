// Stand-in for the host platform's com.ulcjava.base.application.util.Dimension: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.util;

public class Dimension {

    public Dimension(int a0, int a1) {
        }
}
