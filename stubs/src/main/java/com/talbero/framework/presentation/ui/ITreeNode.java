// Stand-in for the host platform's com.talbero.framework.presentation.ui.ITreeNode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface ITreeNode {

    default void addChild(java.lang.Object a0) {}

    default org.jdom.Element getChildren() { return null; }

    default int getNodeLevel() { return 0; }

    default void setDoesShowAll(java.lang.Object a0) {}

    default void setFormController(java.lang.Object a0) {}

    default void setNodeProperties(com.talbero.framework.util.ValueHolder a0) {}
}
