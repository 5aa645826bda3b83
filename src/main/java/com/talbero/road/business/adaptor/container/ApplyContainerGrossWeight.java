/*
 * Applies only the weight part of the export goods task: the gross weight, the verified gross mass
 * weight and its verifying entity, each only when the transaction supplies it. The holder entry
 * point delegates to the IUnitBean one when a transaction exists. A BizViolation from the unit
 * updates is not caught here.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Updates unit's gross weight and verified gross mass details from the transaction.
 *
 */
public class ApplyContainerGrossWeight extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "applyContainerGrossWeight";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        Unit unit = inTran.getTranUnit();
        if (unit != null) {
            // Same rule as in ApplyContainerExportGoods: a bundled unit keeps its gross weight,
            // and so does a unit whose verified gross weight is set with source VGM.
            if (inTran.getTranCtrGrossWeight() != null && !unit.isUnitBundled()) {
                if (unit.getUnitGoodsAndCtrWtKgVerfiedGross() == null || unit.getUnitGrossWeightSource() == null ||
                        !GrossWeightSourceEnum.VGM.equals(unit.getUnitGrossWeightSource())) {
                    unit.updateGoodsAndCtrWtKg(inTran.getTranCtrGrossWeight());
                }
            }
            // These two updates run for bundled units too, unlike in ApplyContainerExportGoods.
            if (inTran.getTranCtrVGMWeight() != null) {
                unit.updateVerifiedGrossMassWtKg(inTran.getTranCtrVGMWeight());
            }
            if (inTran.getTranCtrVGMEntity() != null) {
                unit.updateVerifiedEntity(inTran.getTranCtrVGMEntity());
            }

        }
    }

}
