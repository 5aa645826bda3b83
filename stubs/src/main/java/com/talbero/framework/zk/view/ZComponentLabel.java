// Stand-in for the host platform's com.talbero.framework.zk.view.ZComponentLabel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZComponentLabel {

    public org.zkoss.zul.Label getLabel() { return null; }
}
