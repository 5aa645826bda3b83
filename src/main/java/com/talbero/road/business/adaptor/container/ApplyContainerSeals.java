/*
 * Writes the transaction's four seal numbers and sealed flag onto its unit. For a receival that
 * creates a new unit, when the holder's recordSealEvent flag is true, it also records a unit seal
 * event listing the seals. Nothing happens unless the transaction has both a unit and a container.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Updates seal list
 *
 */
public class ApplyContainerSeals extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "applyContainerSeals";


    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            Equipment ctr = tran.getTranContainer();
            Unit unit = tran.getTranUnit();
            if (unit != null && ctr != null) {
                // Seal numbers are trimmed first, so blank or whitespace-only entries reach the
                // unit as null; for example, " ABC " becomes "ABC".
                unit.updateSeals(StringUtils.trimToNull(tran.getTranSealNbr1()),
                        StringUtils.trimToNull(tran.getTranSealNbr2()), StringUtils.trimToNull(tran.getTranSealNbr3()),
                        StringUtils.trimToNull(tran.getTranSealNbr4()), tran.getTranCtrIsSealed());
                // All three conditions must hold. An existing unit, or a delivery, gets its seals
                // updated without an event.
                if (tran.isReceival() && inOutDao.isTrue("recordSealEvent") && unit.isNewlyCreatedUnit()) {
                    recordSealEvent(unit, tran);
                }
            }
        }
    }


    /**
     * The services manager is fetched by the bean name servicesManager on each call.
     */
    private void recordSealEvent(final Unit inUnit, final TruckTransaction inTruckTransaction) {
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        FieldChanges changes = new FieldChanges();
        if (inTruckTransaction != null) {
            // The event uses the untrimmed transaction values, skipping only nulls, and records
            // each one as a new value with no old value.
            if (inTruckTransaction.getTranSealNbr1() != null) {
                changes.setFieldChange(InventoryField.UNIT_SEAL_NBR1, inTruckTransaction.getTranSealNbr1());
            }
            if (inTruckTransaction.getTranSealNbr2() != null) {
                changes.setFieldChange(InventoryField.UNIT_SEAL_NBR2, inTruckTransaction.getTranSealNbr2());
            }
            if (inTruckTransaction.getTranSealNbr3() != null) {
                changes.setFieldChange(InventoryField.UNIT_SEAL_NBR3, inTruckTransaction.getTranSealNbr3());
            }
            if (inTruckTransaction.getTranSealNbr4() != null) {
                changes.setFieldChange(InventoryField.UNIT_SEAL_NBR4, inTruckTransaction.getTranSealNbr4());
            }
        }
        // A BizViolation from recording the event is dropped, so the seal update above stands even
        // when no event is written.
        try {
            srvcMgr.recordEvent(EventEnum.UNIT_SEAL, "Seals Updated.", null, null, inUnit, changes);
        } catch (BizViolation violation) {
        }
    }
}
