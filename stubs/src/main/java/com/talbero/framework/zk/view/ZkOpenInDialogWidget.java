// Stand-in for the host platform's com.talbero.framework.zk.view.ZkOpenInDialogWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/** A widget shown as a button that opens its value in a dialog. */
public class ZkOpenInDialogWidget extends org.zkoss.zul.Hbox implements com.talbero.framework.presentation.ui.IAdapterWidget {
}
