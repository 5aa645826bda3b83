// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCCarinaButton: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

public class ULCCarinaButton {

    public void addActionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener a0) {}

    public void setEnabled(boolean a0) {}
}
