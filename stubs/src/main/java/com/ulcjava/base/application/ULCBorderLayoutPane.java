// Stand-in for the host platform's com.ulcjava.base.application.ULCBorderLayoutPane: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCBorderLayoutPane extends com.ulcjava.base.application.ULCComponent {

    public static java.lang.Object CENTER;

    public static java.lang.Object NORTH;

    public static java.lang.Object SOUTH;

    public void add(com.ulcjava.base.application.ULCBoxPane a0, java.lang.Object a1) {}

    public void add(com.ulcjava.base.application.ULCComponent a0, java.lang.Object a1) {}

    public void add(com.ulcjava.base.application.ULCContainer a0, java.lang.Object a1) {}

    public void add(java.lang.Object a0, java.lang.Object a1) {}
}
