// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public interface ICarinaUIEventListener {

    default com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode getSelectedNode() { return null; }
}
