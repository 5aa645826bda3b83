/*
 * Tree node controller that lists and accepts only gate stages whose stage type is PREADVVES. The
 * list query and the membership check apply the same stage-type rule, so the entities shown under
 * the node and the entities later recognised as belonging to it agree.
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

public class GateConfigPreadVesselStageTreeNodeController extends EntityTreeNodeController {

    public GateConfigPreadVesselStageTreeNodeController(IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, final MetafieldId inNodeIdField, final MetafieldId inNodeParentField, final String inNodeTableId, final String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
    }


    @Override
    protected DomainQuery createQueryForAllEntities() {
        // Starts from the parent's query for every entity of this node and narrows it with an
        // equality predicate on STAGE_TYPE.
        DomainQuery dq = super.createQueryForAllEntities();
        dq.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.PREADVVES));
        return dq;
    }

    /**
     * Returns true only when the entity type matches this node's entity and the STAGE_TYPE read
     * for that primary key is PREADVVES; a null stage type or any other entity type yields false.
     */
    protected boolean doesEntityBelong(final EntityId inEntityId, final Serializable inPrimaryKey) {
        boolean belongs = false;

        if (inEntityId.equals(getEntityId())) {
            final GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, RoadField.STAGE_TYPE);
            if (stageType != null && GateStageTypeEnum.PREADVVES.equals(stageType)) {
                belongs = true;
            }
        }
        return belongs;
    }
}
