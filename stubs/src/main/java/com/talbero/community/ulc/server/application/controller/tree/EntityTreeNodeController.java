// Stand-in for the host platform's com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController: a plain shell holding only the members the module calls.
package com.talbero.community.ulc.server.application.controller.tree;

public class EntityTreeNodeController {

    public EntityTreeNodeController(com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController a0, com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3, com.talbero.framework.metafields.MetafieldId a4, java.lang.String a5, java.lang.String a6) {
        }

    public com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode addEntityNodeInResponseToUiEvent(java.io.Serializable a0) { return null; }

    protected com.talbero.framework.portal.query.DomainQuery createQueryForAllEntities() { return null; }

    protected boolean doesEntityBelong(com.talbero.framework.metafields.entity.EntityId a0, java.io.Serializable a1) { return false; }

    public com.talbero.framework.metafields.entity.EntityId getEntityId() { return null; }

    public com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController getParentController() { return null; }

    public void updateEntityNodeInResponseToUiEvent(java.io.Serializable a0) {}
}
