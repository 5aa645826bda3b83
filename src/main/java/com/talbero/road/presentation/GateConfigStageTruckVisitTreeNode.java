/*
 * Tree node for one truck visit type record under a gate stage. It passes every constructor
 * argument unchanged to GateConfigTreeNode.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GateConfigStageTruckVisitTreeNode extends GateConfigTreeNode {


    public GateConfigStageTruckVisitTreeNode(Serializable inEntityGkey, String inLabel, ITreeNode inParentNode,
                                             @Nullable String inVariformId, @Nullable String inViewVariformId, String inChildVariformId,
                                             String inChildViewVariformid, @Nullable MetafieldId inParentMetafieldId,
                                             @Nullable MetafieldId inPathToParentMetafieldId,
                                             MetafieldId inNaturalKeyFieldId, MetafieldId inSortFieldId, GateStageTypeEnum inGateStageTypeEnum) {
        super(inEntityGkey, inLabel,  inParentNode, inVariformId, inViewVariformId, inChildVariformId,
                inChildViewVariformid, inParentMetafieldId,inPathToParentMetafieldId,  inNaturalKeyFieldId,
                inSortFieldId,
                inGateStageTypeEnum);

    }

    /**
     * Always false, so a truck visit node allows no truck visit children.
     */
    public boolean isTruckVisitAllowed() {
        return false;
    }

    /**
     * Always false, so a truck visit node allows no transaction type children either.
     */
    public boolean isTranTypeAllowed() {
        return false;
    }

}
