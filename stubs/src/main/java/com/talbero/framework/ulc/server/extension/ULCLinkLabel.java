// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCLinkLabel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

/** A label that acts like a button: a click tells its action listeners. */
public class ULCLinkLabel extends com.ulcjava.base.application.ULCButton {

    public ULCLinkLabel() {
    }

    public ULCLinkLabel(String inText) {
        super(inText);
    }
}
