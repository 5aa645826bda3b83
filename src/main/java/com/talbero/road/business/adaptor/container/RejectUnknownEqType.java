package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

/**
 * A opuc task to determine if the container or chassis type recorded by user for a transaction is unknown or obsolete then error message is shown to the user.
 *
 */
public class RejectUnknownEqType extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectUnknownEqType";

    /**
     * Default constructor
     */
    public RejectUnknownEqType() {
    }

    /**
     * To execute the task.
     *
     * @param inDao input TransactionAndVisitHolder instance
     * @throws BizViolation Throws BizViolation exception
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();

        if (tran == null) { // Nothing to be done if truck transaction is null.
            return;
        }

        // When the equipment is resolved, its own class picks which type id is checked; a blank id
        // for that class skips the check, and other classes are not checked.
        if (tran.getTranEq() != null) { // If equipment is not null then check for the type of equipment.
            // Check for the class of the equipment. If its Container then validate for ctr type or if its chassis then validate for chassis type.
            if (EquipClassEnum.CONTAINER.equals(tran.getTranEq().getEqClass()) && StringUtils.isNotBlank(tran.getTranCtrTypeId())) {
                validateEqType(tran.getTranCtrTypeId(), EquipClassEnum.CONTAINER);
            } else if (EquipClassEnum.CHASSIS.equals(tran.getTranEq().getEqClass()) && StringUtils.isNotBlank(tran.getTranChsTypeId())) {
                validateEqType(tran.getTranChsTypeId(), EquipClassEnum.CHASSIS);
            }
        } else { // Check for equipment which is entered by user.
            // With no resolved equipment, subtypes RC and DC check the chassis type id and every
            // other subtype checks the container type id; the id is passed on without a blank
            // test.
            if (!TranSubTypeEnum.RC.equals(tran.getTranSubType()) && !TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
                validateEqType(tran.getTranCtrTypeId(), EquipClassEnum.CONTAINER);
            } else {
                validateEqType(tran.getTranChsTypeId(), EquipClassEnum.CHASSIS);
            }
        }

    }

    /**
     * This method validates the equipment type enetered by user.
     * @param inEqId type to be validated
     * @param inClassEnum equipment type.
     */
    private void validateEqType(String inEqId, EquipClassEnum inClassEnum) {
        EquipType eqType = EquipType.findEquipType(inEqId);
        // if eqType is null, then report an unknown type to the user.
        if (eqType == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.UNKNOWN_EQTYPE, null, new Object[]{inEqId, inClassEnum});
        } else if (LifeCycleStateEnum.OBSOLETE.equals(eqType.getLifeCycleState())) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE, eqType);
        }
    }
}
