/*
 * Rejects a gate transaction that carries reefer data (temperature, vent, humidity, O2 or CO2
 * values) for an equipment type that is not temperature controlled. It appends a severe message to
 * the shared message collector rather than throwing. The holder entry point hands its transaction
 * to execute(IUnitBean), which resolves the equipment type and then asks isReeferDetailsEntered
 * whether any reefer field was filled in.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectReeferDetailsNotRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectReeferDetailsNotRequired";

    public RejectReeferDetailsNotRequired() {

    }

    /**
     * The transaction is passed through without a check here; a null transaction is handled inside
     * execute(IUnitBean), which then does nothing.
     */
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        execute(inOutDao.getTran());
    }

    public void execute(IUnitBean inTran) {
        // The typed container type id takes precedence; the container's own equipment type is used
        // only when no type id was entered. If neither yields a type, nothing is reported.
        if (inTran != null) {
            String ctrTypeId = inTran.getTranCtrTypeId();
            EquipType eqtyp = null;
            if (ctrTypeId == null) {
                Container ctr = inTran.getTranContainer();
                if (ctr != null) {
                    eqtyp = ctr.getEqEquipType();
                }
            } else {
                eqtyp = EquipType.findEquipType(ctrTypeId);
            }

            // Temperature-controlled types may legitimately carry reefer data, so only a
            // non-reefer type with at least one reefer field set is rejected.
            if (eqtyp != null && !eqtyp.isTemperatureControlled()) {
                if (isReeferDetailsEntered(inTran)) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__REJECT_REEFER_NOT_REQUIRED, null, new String[]{ctrTypeId});
                }
            }
        }
    }

    /**
     * Returns true as soon as any of the nine reefer-related fields is non-null. Only null is
     * tested, so an entered value of zero still counts as reefer data.
     */
    private boolean isReeferDetailsEntered(IUnitBean inTran) {

        if (inTran.getTranTempRequired() != null) {
            return true;
        }

        if (inTran.getTranTempObserved() != null) {
            return true;
        }

        if (inTran.getTranTempSetting() != null) {
            return true;
        }


        if (inTran.getTranVentRequired() != null) {
            return true;
        }

        if (inTran.getTranVentSetting() != null) {
            return true;
        }

        if (inTran.getTranVentUnit() != null) {
            return true;
        }

        if (inTran.getTranHumidityRequired() != null) {
            return true;
        }

        if (inTran.getTranO2Required() != null) {
            return true;
        }

        if (inTran.getTranCo2Required() != null) {
            return true;
        }

        return false;
    }
}
