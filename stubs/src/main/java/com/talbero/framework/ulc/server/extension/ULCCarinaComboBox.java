// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCCarinaComboBox: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

public class ULCCarinaComboBox extends com.ulcjava.base.application.ULCComboBox {

    public void setPreferredSize(com.ulcjava.base.application.util.Dimension a0) {}
}
