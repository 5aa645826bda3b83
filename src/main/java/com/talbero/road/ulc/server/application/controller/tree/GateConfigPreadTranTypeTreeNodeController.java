/*
 * Tree node controller for transaction types whose linked stage is PREADVVES or PREADVRAIL. The
 * stage type is read through the compound path TRANTYPE_STAGE then STAGE_TYPE. There is no query
 * override, so only doesEntityBelong applies this test.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;

public class GateConfigPreadTranTypeTreeNodeController extends EntityTreeNodeController {
  public GateConfigPreadTranTypeTreeNodeController(IEntityTreeController inTreeController,
                                                   EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField,
                                                   MetafieldId inNodeParentField, String inNodeTableId,
                                                   String inNodeFormId) {
    super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
  }

  @Override
  protected boolean doesEntityBelong(EntityId inEntityId, Serializable inPrimaryKey) {
    boolean belongs = false;
    if (inEntityId.equals(getEntityId())) {
      MetafieldId tranStageType = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRANTYPE_STAGE, RoadField.STAGE_TYPE);
      GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, tranStageType);
      // Two stage types are accepted, unlike the single-type checks elsewhere. A transaction type
      // whose stage is PREADVVES belongs here, even though
      // GateConfigPreadRailStageTreeNodeController only loads PREADVRAIL stages. A null stage type
      // matches neither and gives false.
      if (stageType != null && (GateStageTypeEnum.PREADVVES.equals(stageType) || GateStageTypeEnum.PREADVRAIL.equals(stageType))) {
        belongs = true;
      }
    }
    return belongs;
  }
}
