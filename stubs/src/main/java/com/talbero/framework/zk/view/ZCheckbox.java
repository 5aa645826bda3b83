// Stand-in for the host platform's ZK check box adapter: a ZK check box that is a form widget's adapter widget.
package com.talbero.framework.zk.view;

/** A check box: a ZK check box. */
public class ZCheckbox extends org.zkoss.zul.Checkbox implements com.talbero.framework.presentation.ui.IAdapterWidget {
}
