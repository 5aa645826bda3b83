// Stand-in for the host platform's com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui;

public interface IDefaultArgoTreeAwareNode {

    default java.io.Serializable getEntityGkey() { return null; }

    default com.talbero.framework.metafields.entity.EntityId getEntityId() { return null; }

    default java.lang.String getNodeName() { return null; }

    default boolean isRootNode() { return false; }

    default boolean isUpdateAllowed() { return false; }

    default java.lang.Object getParent() { return null; }

    default java.lang.Object getVariformId() { return null; }
}
