// Stand-in for the host platform's com.ulcjava.base.application.ULCLabel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCLabel {

    public ULCLabel() {
        }

    public ULCLabel(com.ulcjava.base.application.util.ULCIcon a0) {
        }

    public com.ulcjava.base.application.util.Font getFont() { return null; }

    public void setFont(float a0) {}

    public void setForeground(java.lang.Object a0) {}

    public void setName(java.lang.String a0) {}

    public void setText(java.lang.Object a0) {}

    public void setText(java.lang.String a0) {}
}
