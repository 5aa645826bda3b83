// Stand-in for the host platform's com.ulcjava.base.application.util.Color: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.util;

public class Color {

    public static java.lang.Object blue;
}
