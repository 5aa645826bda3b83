// Stand-in for the host platform's com.talbero.framework.presentation.ui.BaseTreeNode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class BaseTreeNode {

    public BaseTreeNode(java.io.Serializable a0, java.lang.String a1, int a2, com.talbero.framework.presentation.ui.ITreeNode a3) {
        }

    public static java.lang.Object STAGE_TYPE_ENTITY_NAME_MAP;

    public void resetVariformAndRedraw() {}

    public java.lang.Object size() { return null; }
}
