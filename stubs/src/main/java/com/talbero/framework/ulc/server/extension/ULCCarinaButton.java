// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCCarinaButton: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.extension;

/** The ULC button of a toolkit-neutral carina button. */
public class ULCCarinaButton extends com.ulcjava.base.application.ULCButton {

    public ULCCarinaButton() {
    }

    public ULCCarinaButton(String inText) {
        super(inText);
    }
}
