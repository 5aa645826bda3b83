/*
 * Moves hazard data between a unit and a truck transaction depending on direction. For a delivery
 * it copies the unit's goods hazards and hazardous flag onto the transaction. For a receival it
 * hands the transaction's hazards to RoadBizUtil to attach to the unit. Any other transaction is
 * left alone.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Copies hazards from the unit to the transaction on delivery, and from the transaction to the unit on receival
 *
 */
public class ApplyContainerHazards extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "applyContainerHazards";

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
        if (inTran.isDelivery()) {
            if (unit != null) {
                Goods gds = inTran.getTranUnit().getUnitGoods();
                if (gds != null) {
                    Hazards goodsHazards = gds.getGdsHazards();
                    if (goodsHazards != null) {
                        // The hazards are deep-cloned and saved before being set on the
                        // transaction, so the transaction holds its own persisted copy rather than
                        // the unit's instance.
                        Hazards clonedHazards = goodsHazards.deepClone();
                        Roastery.getHibernateApi().save(clonedHazards);
                        inTran.setTranHaz(clonedHazards);
                    }
                    // Set even when the goods have no hazards; a null hazardous flag becomes
                    // FALSE.
                    inTran.setTranIsHazard(gds.getGdsIsHazardous() == null ? Boolean.FALSE : gds.getGdsIsHazardous());
                }
            }
        } else if (inTran.isReceival()){
            // Unlike the delivery branch, this is reached with whatever unit and hazards the
            // transaction holds, null values included.
            RoadBizUtil.attachClonedHazardsToUnit(unit, inTran.getTranHaz());
        }
    }

}
