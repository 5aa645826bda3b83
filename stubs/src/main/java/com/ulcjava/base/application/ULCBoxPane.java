// Stand-in for the host platform's com.ulcjava.base.application.ULCBoxPane: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCBoxPane extends com.ulcjava.base.application.ULCComponent {

    public ULCBoxPane() {
        }

    public ULCBoxPane(boolean a0) {
        }

    public ULCBoxPane(int a0, int a1) {
        }

    public ULCBoxPane(int a0, int a1, int a2, int a3) {
        }

    public static java.lang.Object BOX_CENTER_CENTER;

    public java.lang.Object BOX_CENTER_EXPAND;

    public java.lang.Object BOX_CENTER_TOP;

    public static java.lang.Object BOX_EXPAND_CENTER;

    public static java.lang.Object BOX_EXPAND_EXPAND;

    public static java.lang.Object BOX_EXPAND_TOP;

    public java.lang.Object BOX_LEFT_CENTER;

    public java.lang.Object BOX_LEFT_TOP;

    public java.lang.Object BOX_RIGHT_BOTTOM;

    public static java.lang.Object BOX_RIGHT_CENTER;

    public java.lang.Object BOX_RIGHT_TOP;

    public void add(com.ulcjava.base.application.ULCFiller a0) {}

    public void add(int a0, java.lang.Object a1, com.ulcjava.base.application.ULCContainer a2) {}

    public void add(int a0, java.lang.Object a1, com.ulcjava.base.application.ULCFiller a2) {}

    public void add(int a0, java.lang.Object a1, java.lang.Object a2) {}

    public void add(java.lang.Object a0) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCBoxPane a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCButton a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCCardPane a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCComboBox a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCComponent a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCContainer a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCHtmlPane a1) {}

    public void add(java.lang.Object a0, com.ulcjava.base.application.ULCLabel a1) {}

    public void add(java.lang.Object a0, java.lang.Object a1) {}

    public void set(int a0, int a1, java.lang.Object a2, com.ulcjava.base.application.ULCButton a3) {}

    public void setName(java.lang.String a0) {}

    public void setPreferredSize(com.ulcjava.base.application.util.Dimension a0) {}
}
