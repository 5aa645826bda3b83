package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RejectChassisDamaged extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "rejectChassisDamaged";

    private static final String YES = "YES";
    private static final String NO = "NO";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();

        // If the order behind the transaction says damages are ignored, no damage check runs at
        // all.
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(tran.getTranEqo());
        if (edo != null && Boolean.TRUE.equals(edo.getEqoIgnoreDamages())) {
            return;
        }

        // This number appears only in the rejection message. The entered number is preferred, then
        // the assigned one, and it may be null.
        String tranChsNbr = tran.getTranChsNbr() != null ? tran.getTranChsNbr() : tran.getTranChsNbrAssigned();

        try{
            String tranDamageStr = (String) inOutDao.get("checkTransactionDamages");
            String equipDamageStr = (String) inOutDao.get("checkEquipmentDamages");
            String minorDamageStr = (String) inOutDao.get("includeMinorDamage");
            // Each parameter must be empty, or YES or NO in any case. The first bad value throws,
            // which skips every check, and it is reported through the catch below.
            checkIfValidParameterValue(tranDamageStr);
            checkIfValidParameterValue(equipDamageStr);
            checkIfValidParameterValue(minorDamageStr);

            // Any value other than NO, including an empty one, turns a check on.
            boolean checkTranDamages = isDamageCheckRequired(tranDamageStr);
            boolean checkEquipmentDamages = isDamageCheckRequired(equipDamageStr);
            boolean includeMinorDamages = isDamageCheckRequired(minorDamageStr);
            boolean tranChsDamaged = false;
            boolean chsEquipDamaged = false;

            // If "checkTransactionDamages" is YES, get Transaction damages using getTranChsDmg()
            // and if includeMinorDamages is YES, include MINOR Damages and also MAJOR Damages
            // further if the transaction has Major damage, reject the truck
            if (checkTranDamages) {
                LOGGER.debug("Checking TranChsDamages, Including Minor Damages " + includeMinorDamages);
                UnitEquipDamages tranChsDamages = tran.getTranChsDmg();
                tranChsDamaged = shouldRejectTran(tranChsDamages, includeMinorDamages);
            }
            //If "checkEquipmentDamages" is YES  get UnitEquipmentDamages
            // and if includeMinorDamages is YES, include MINOR Damages and also MAJOR Damages
            // further if the UnitEquipment Damages has Major damage, reject the truck
            if (checkEquipmentDamages) {
                LOGGER.debug("Checking UnitEquipmentDamages, Including Minor Damages " + includeMinorDamages);
                // Equipment damages come from the chassis's active unit equipment. With no chassis
                // or no active unit equipment, this check cannot reject.
                UnitEquipment chsUnitEquip = getChassisUnitEquipment(tran);
                if (chsUnitEquip != null) {
                    UnitEquipDamages chsEquipDamages = chsUnitEquip.getUeDamages();
                    chsEquipDamaged = shouldRejectTran(chsEquipDamages, includeMinorDamages);
                }
            }
            // if Any of the two check fails, an error message is added to reject the transaction
            if ((checkTranDamages && tranChsDamaged) || (checkEquipmentDamages && chsEquipDamaged)) {
                // One SEVERE message is added even when both checks find damage.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_CHS_IS_DAMAGED, null, new String[]{tranChsNbr});
            }
        } catch (BizViolation bv) {
             RoadBizUtil.getMessageCollector().appendMessage(bv);
        }
    }
    // Validate Gate Parameter against the Valid YES/NO string.
    // If the Given String Is not YES or No, throw an BizViolation with error message
    private void checkIfValidParameterValue(String inParameterValue) throws BizViolation {
        // Null is not empty, so a missing parameter is reported as invalid like any other value.
        if (!"".equals(inParameterValue) && !YES.equalsIgnoreCase(inParameterValue) && !NO.equalsIgnoreCase(inParameterValue))   {
            throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, inParameterValue, "RejectChassisDamaged", "YES,NO");
        }
    }
    //ShouldRejectTran returns boolean as true or false,
    // based on the damageSeverity and if the includeMinor is presented
    private boolean shouldRejectTran(UnitEquipDamages inDamages, Boolean inIncludeMinorDamages) {
        // Returns true for MAJOR damage, and also for MINOR damage when minor damage is included.
        // Any other severity never rejects.
        boolean shouldReject = false;
        // if the transaction does not have any damages , reject false is returned
        if (inDamages == null) {
            LOGGER.debug("Damages are null, returning false");
            return shouldReject;
        }
        //calculate the damageSeverity of the transaction damages or UnitEquipmentDamages
        //if the includeMinorDamages is YES, and if the damageSeverityEnum is either MINOR (or) MAJOR, it will return true
        //otherwise if damageSeverityEnum is MAJOR , will return true
        EqDamageSeverityEnum severityEnum = inDamages.calculateDamageSeverity();
        LOGGER.debug("Found damages of severity " + severityEnum.getKey());
        if (inIncludeMinorDamages && severityEnum.equals(EqDamageSeverityEnum.MINOR)) {
            shouldReject = true;
        } else if (severityEnum.equals(EqDamageSeverityEnum.MAJOR)) {
            shouldReject = true;
        }
        return shouldReject;
    }

    private boolean isDamageCheckRequired(String inParameterValue) {
        // The default is true, so only an explicit NO disables the check.
        boolean isRequired = true;
        if (NO.equalsIgnoreCase(inParameterValue)) {
            isRequired = false;
        }
        return isRequired;

    }
    //returns a UnitEquipment(ue),
    // If the transaction does not have  a Chassis  it will return null as UnitEquipment
    @Nullable
    private UnitEquipment getChassisUnitEquipment(TruckTransaction inTran){
        UnitEquipment ue = null;
        if (inTran.getTranChassis() == null) {
            LOGGER.debug("Transaction has no chassis returning null");
            return ue;
        }
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        Chassis chs = inTran.getTranChassis();
        // Matches the chassis in any role on an active unit.
        ue = uf.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), chs);
        LOGGER.debug("Returning UnitEquipment " + ue);
        return ue;
    }

    private static final Logger LOGGER = Logger.getLogger(RejectChassisDamaged.class);

}
