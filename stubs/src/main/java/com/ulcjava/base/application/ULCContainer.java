// Stand-in for the host platform's com.ulcjava.base.application.ULCContainer: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCContainer extends com.ulcjava.base.application.ULCComponent {

    public void add(com.ulcjava.base.application.ULCBoxPane a0) {}

    public void removeAll() {}
}
