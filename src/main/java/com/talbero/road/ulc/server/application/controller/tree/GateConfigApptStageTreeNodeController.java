/*
 * Tree node controller that shows only gate stages whose STAGE_TYPE is APPT. The superclass query
 * gets one extra equality predicate, so only such stages are loaded. doesEntityBelong applies the
 * same test to one entity by id and key. It also requires the parent node's entity to be
 * "GateConfigAppointmentStage".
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

public class GateConfigApptStageTreeNodeController extends EntityTreeNodeController {
  public GateConfigApptStageTreeNodeController(IEntityTreeController inTreeController,
                                               EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField,
                                               MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
    super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
  }

  @Override
  protected DomainQuery createQueryForAllEntities() {
    // The superclass query is kept and narrowed, so any conditions it already sets still apply.
    DomainQuery dq = super.createQueryForAllEntities();
    dq.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.APPT));
    return dq;
  }


  @Override
  protected boolean doesEntityBelong(EntityId inEntityId, Serializable inPrimaryKey) {
    boolean belongs = false;
    if (inEntityId.equals(getEntityId())) {
      GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, RoadField.STAGE_TYPE);
      EntityTreeNodeController parentController = getParentController();
      // The parent check means an APPT stage under a node of any other entity name is rejected,
      // even though its stage type matches.
      if (stageType != null && GateStageTypeEnum.APPT.equals(stageType) && "GateConfigAppointmentStage".equals(parentController.getEntityId().getEntityName())) {
        belongs = true;
      }

    }
    return belongs;
  }
}
