// Stand-in for the host platform's com.ulcjava.base.application.ULCCardPane: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCCardPane extends com.ulcjava.base.application.ULCComponent {

    public void add(com.ulcjava.base.application.ULCContainer a0, java.lang.String a1) {}

    public void addCard(java.lang.Object a0, java.lang.String a1, com.ulcjava.base.application.ULCBoxPane a2) {}

    public void addCard(java.lang.Object a0, java.lang.String a1, com.ulcjava.base.application.ULCBoxPane a2, boolean a3) {}

    public void addCard(java.lang.String a0, com.ulcjava.base.application.ULCBoxPane a1) {}

    public void addCard(java.lang.String a0, com.ulcjava.base.application.ULCContainer a1) {}

    public java.util.List<java.lang.String> getNames() { return null; }

    public void removeAll() {}

    public void removeCard(java.lang.String a0) {}

    public void setSelectedName(java.lang.String a0) {}
}
