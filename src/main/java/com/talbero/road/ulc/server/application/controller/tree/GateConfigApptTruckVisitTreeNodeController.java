/*
 * Tree node controller for truck visit types whose stage type is APPT. The load query filters on
 * the compound field GATE_TV_TYPE_STAGE_TYPE. doesEntityBelong reads the stage type through
 * TVTYPE_STAGE then STAGE_TYPE. Nodes added or updated in response to UI events first pass
 * isValidGateStageType, which fixes the entity name to "GateStageTruckVisitType". A non-APPT row
 * is then skipped instead of reaching the superclass.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode;
import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;

public class GateConfigApptTruckVisitTreeNodeController extends EntityTreeNodeController {
  public GateConfigApptTruckVisitTreeNodeController(IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
    super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
  }

  @Override
  protected DomainQuery createQueryForAllEntities() {
    // Adds one equality predicate on the compound field, so only truck visit types whose stage is
    // APPT are loaded into this node.
    DomainQuery dq = super.createQueryForAllEntities();
    dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_TV_TYPE_STAGE_TYPE, GateStageTypeEnum.APPT));
    return dq;
  }

  @Override
  protected boolean doesEntityBelong(EntityId inEntityId, Serializable inPrimaryKey) {
    boolean belongs = false;
    if (inEntityId.equals(getEntityId())) {
      // Builds the compound path from the truck visit type to its stage and reads that stage's
      // STAGE_TYPE. A null or non-APPT value leaves belongs false.
      MetafieldId tvApptStageType = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVTYPE_STAGE, RoadField.STAGE_TYPE);
      GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, tvApptStageType);
      if (stageType != null && GateStageTypeEnum.APPT.equals(stageType)) {
        belongs = true;
      }
    }
    return belongs;
  }

  @Override
  public EntityTreeNode addEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
    // When the key's stage type is not APPT, no node is created and null is returned, so callers
    // must handle a null node.
    if (isValidGateStageType(inPrimaryKey)) {
      return super.addEntityNodeInResponseToUiEvent(inPrimaryKey);
    }
    return null;
  }

  @Override
  public void updateEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
    // Non-APPT keys are ignored here without any signal; the superclass update runs only for APPT
    // keys.
    if (isValidGateStageType(inPrimaryKey)) {
      super.updateEntityNodeInResponseToUiEvent(inPrimaryKey);
    }
  }

  private boolean isValidGateStageType(Serializable inPrimaryKey) {
    // The entity name is fixed rather than taken from an EntityId, and APPT.equals is used so a
    // null stage type gives false rather than an exception.
    GateStageTypeEnum gateStageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue("GateStageTruckVisitType", inPrimaryKey, RoadCompoundField.GATE_TV_TYPE_STAGE_TYPE);
    return GateStageTypeEnum.APPT.equals(gateStageType);
  }
}
