// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCLinkLabel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

public class ULCLinkLabel {

    public java.lang.Object addActionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener a0) { return null; }
}
