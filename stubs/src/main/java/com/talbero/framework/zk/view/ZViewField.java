// Stand-in for the host platform's com.talbero.framework.zk.view.ZViewField: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/** A read-only field shown as a ZK label. */
public class ZViewField extends org.zkoss.zul.Label implements com.talbero.framework.presentation.ui.IAdapterWidget {
}
