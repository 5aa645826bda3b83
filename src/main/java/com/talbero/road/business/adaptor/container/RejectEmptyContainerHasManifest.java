/*
 * Adds a severe message when a DM sub-type transaction carries a unit that is empty (MTY freight
 * kind), is in the import category and has goods that report being manifested. The message takes
 * the full primary equipment id, the category and the freight kind as arguments.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectEmptyContainerHasManifest extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectEmptyContainerHasManifest";


    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                Unit unit = tran.getTranUnit();
                if (unit != null) {
                    FreightKindEnum freightKind = unit.getUnitFreightKind();
                    UnitCategoryEnum category = unit.getUnitCategory();
                    // Because && short-circuits, the manifest test runs only after both enum tests
                    // pass. Since equals is called on the constants, a null freight kind or
                    // category simply fails its test.
                    if (FreightKindEnum.MTY.equals(freightKind) &&
                            UnitCategoryEnum.IMPORT.equals(category) &&
                            unit.getUnitGoods().isManifested()) {
                        // If the unit has no primary equipment, the first message argument is an
                        // empty string rather than null.
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE
                                , InventoryPropertyKeys.UNITS__EMPTY_HAS_BLS
                                , unit.getPrimaryEq() != null ? unit.getPrimaryEq().getEqIdFull() : ""
                                , unit.getUnitCategory()
                                , unit.getUnitFreightKind()
                        );
                    }

                }

            }
        }


    }

}
