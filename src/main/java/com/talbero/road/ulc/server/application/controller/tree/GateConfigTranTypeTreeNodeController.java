/*
 * Tree node controller for transaction types, whose membership test looks at the type of the stage
 * each transaction type belongs to. It keeps the parent class's listing behaviour and only decides
 * whether a given entity belongs under this node.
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

public class GateConfigTranTypeTreeNodeController extends EntityTreeNodeController {

    public GateConfigTranTypeTreeNodeController(IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, final MetafieldId inNodeIdField, final MetafieldId inNodeParentField, final String inNodeTableId, final String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
    }



    /**
     * Accepts an entity only if it is this node's entity type and the compound path TRANTYPE_STAGE
     * then STAGE_TYPE, read for its primary key, gives IN or OUT; a transaction type on a
     * pre-advise stage, or with no stage type, returns false.
     */
    protected boolean doesEntityBelong(final EntityId inEntityId, final Serializable inPrimaryKey) {
        boolean belongs = false;

        if (inEntityId.equals(getEntityId())) {
            final MetafieldId tranStageType = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRANTYPE_STAGE, RoadField.STAGE_TYPE);
            final GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, tranStageType);
            if (stageType != null && (GateStageTypeEnum.IN.equals(stageType) || GateStageTypeEnum.OUT.equals(stageType))) {
                belongs = true;
            }
        }
        return belongs;
    }
}
