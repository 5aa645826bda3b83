// Stand-in for the host platform's com.ulcjava.base.application.ULCHtmlPane: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCHtmlPane {

    public void setOpaque(boolean a0) {}

    public void setPreferredSize(com.ulcjava.base.application.util.Dimension a0) {}
}
