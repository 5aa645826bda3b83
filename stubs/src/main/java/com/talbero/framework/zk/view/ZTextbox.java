// Stand-in for the host platform's ZK text field adapter: a ZK text box that is a form widget's adapter widget.
package com.talbero.framework.zk.view;

/** A text field: a ZK text box. */
public class ZTextbox extends org.zkoss.zul.Textbox implements com.talbero.framework.presentation.ui.IAdapterWidget {
}
