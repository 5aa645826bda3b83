package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

public class ApplyFlexFieldsToUnit extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor{
    /**
     * The Spring bean id.
     */
    public static final String BEAN_ID = "applyFlexFieldsToUnit";

    /**
     * Applies the flex fields of the holder's transaction.
     *
     * @param inTvHolder TransactionAndVisitHolder
     * @throws BizViolation
     */
    @Override
    public void execute(TransactionAndVisitHolder inTvHolder) throws BizViolation {
        // Precondition: the holder must carry a transaction, because execute(IUnitBean)
        // dereferences it directly.
        execute(inTvHolder.getTran());
    }

    /**
     * Applies the transaction's flex fields to its unit and unit facility visit.
     *
     * @param inTran IUnitBean
     * @throws BizViolation
     */
    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        // Without a unit there is no target, so this only logs a warning and the gate workflow
        // continues.
        Unit unit = inTran.getTranUnit();
        if (unit != null) {
            UnitFacilityVisit ufv = inTran.getTranUfv();
            copyFlexFieldsFromTransaction(inTran, unit, ufv);
        } else {
            // If unit is null, don't know which object to apply the transactions
            //  flex fields to.  Hence, log a warning, but don't abort.
            LOGGER.warn("Unit is null.");
        }
    }

    /**
     * This method applies the flex fields stored in the transaction to the unit and its facility visit
     * @param inTran
     * @param inUnit
     * @param inUfv
     */
    private static void copyFlexFieldsFromTransaction(IUnitBean inTran, Unit inUnit, UnitFacilityVisit inUfv) {
        // Copy transaction unit flex string field values into unit (are there GLOBAL versions of these constants for framework?).
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING01, inTran.getTranUnitFlexString01());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING02, inTran.getTranUnitFlexString02());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING03, inTran.getTranUnitFlexString03());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING04, inTran.getTranUnitFlexString04());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING05, inTran.getTranUnitFlexString05());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING06, inTran.getTranUnitFlexString06());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING07, inTran.getTranUnitFlexString07());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING08, inTran.getTranUnitFlexString08());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING09, inTran.getTranUnitFlexString09());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING10, inTran.getTranUnitFlexString10());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING11, inTran.getTranUnitFlexString11());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING12, inTran.getTranUnitFlexString12());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING13, inTran.getTranUnitFlexString13());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING14, inTran.getTranUnitFlexString14());
        inUnit.setFieldValue(InventoryField.UNIT_FLEX_STRING15, inTran.getTranUnitFlexString15());

        // Copy transaction UFV flex string and date field values into the UFV.
        if (inUfv != null) {
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING01, inTran.getTranUfvFlexString01());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING02, inTran.getTranUfvFlexString02());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING03, inTran.getTranUfvFlexString03());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING04, inTran.getTranUfvFlexString04());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING05, inTran.getTranUfvFlexString05());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING06, inTran.getTranUfvFlexString06());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING07, inTran.getTranUfvFlexString07());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING08, inTran.getTranUfvFlexString08());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING09, inTran.getTranUfvFlexString09());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_STRING10, inTran.getTranUfvFlexString10());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_DATE01, inTran.getTranUfvFlexDate01());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_DATE02, inTran.getTranUfvFlexDate02());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_DATE03, inTran.getTranUfvFlexDate03());
            inUfv.setFieldValue(InventoryField.UFV_FLEX_DATE04, inTran.getTranUfvFlexDate04());
        }
    }

    private static final Logger LOGGER = Logger.getLogger(ApplyFlexFieldsToUnit.class);

}
