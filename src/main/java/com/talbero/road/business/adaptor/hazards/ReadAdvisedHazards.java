/*
 * For autogate clients only, sets the transaction's hazards from the goods of a preadvised unit.
 * If there is no preadvised unit, it falls back to the order-hazard merge task. Other client types
 * leave the hazards untouched.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * A task to read Advised Hazards for preadvised gate-ins
 *
 */
public class ReadAdvisedHazards extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "readAdvisedHazards";

    public void execute(TransactionAndVisitHolder inTvHolder) throws BizViolation {

        TruckTransaction tran = inTvHolder.getTran();
        //Only for Autogate
        if (GateClientTypeEnum.AUTOGATE.equals(inTvHolder.getGateClientType())) {
            // A unit counts only when it exists and is flagged as preadvised.
            Unit preadvice = tran.getTranUnit() != null && tran.getTranUnit().isUnitPreadvised() ? tran.getTranUnit() : null;
            if (preadvice != null) {
                Hazards preadviceHazards = preadvice.getGoods() != null ? preadvice.getGoods().getGdsHazards() : null;
                // The goods hazards may be null, so the copy may be null. A null copy is still
                // assigned below, which leaves the transaction with no hazards.
                Hazards preadviceHazardsCopy = Hazards.cloneHazards(preadviceHazards);
                // The copy is saved only outside the appointment stage, so in the appointment
                // stage the transaction holds a copy that has not been saved.
                if(preadviceHazardsCopy != null && !inTvHolder.getStage().isAppointmentStage()){
                    HibernateApi.getInstance().save(preadviceHazardsCopy);
                }
                tran.setTranHaz(preadviceHazardsCopy);
            } else {
                //Merging Order Hazards
                MergeOrderHazards mergeOrderHazards = (MergeOrderHazards) Roastery.getBean(MergeOrderHazards.BEAN_ID);
                mergeOrderHazards.execute(inTvHolder);
            }
        }
    }


}
