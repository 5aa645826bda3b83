// Stand-in for the host platform's com.talbero.framework.zk.view.ZPopupLov: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/** A list-of-values drop-down: a ZK combobox of the LOV's entries. */
public class ZPopupLov extends org.zkoss.zul.Combobox implements com.talbero.framework.presentation.ui.IAdapterWidget {
}
