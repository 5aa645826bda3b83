/*
 * Tree node controller that shows only gate stages whose STAGE_TYPE is PREADVRAIL. The superclass
 * query gets one equality predicate for this, and doesEntityBelong repeats the test for a single
 * entity id and primary key.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;

public class GateConfigPreadRailStageTreeNodeController extends EntityTreeNodeController {
  public GateConfigPreadRailStageTreeNodeController(IEntityTreeController inTreeController,
                                                    EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField,
                                                    MetafieldId inNodeParentField, String inNodeTableId,
                                                    String inNodeFormId) {
    super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
  }

  @Override
  protected DomainQuery createQueryForAllEntities() {
    // Narrows the superclass query, so stages of any other type, including PREADVVES, are not
    // loaded under this node.
    DomainQuery dq = super.createQueryForAllEntities();
    dq.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.PREADVRAIL));
    return dq;
  }


  @Override
  protected boolean doesEntityBelong(EntityId inEntityId, Serializable inPrimaryKey) {
    boolean belongs = false;
    // An entity belongs only when its id matches this node and the stage type read through
    // ViewHelper is PREADVRAIL. A null value or any other type leaves belongs false.
    if (inEntityId.equals(getEntityId())) {
      GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, RoadField.STAGE_TYPE);
      if (stageType != null && GateStageTypeEnum.PREADVRAIL.equals(stageType)) {
        belongs = true;
      }
    }
    return belongs;
  }
}
