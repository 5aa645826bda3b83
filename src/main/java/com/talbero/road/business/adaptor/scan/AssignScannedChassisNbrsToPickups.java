/*
 * Chassis variant of the pickup assignment: execute passes EquipClassEnum.CHASSIS to the shared
 * routine in AssignScannedEquipmentNbrsToPickups.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class AssignScannedChassisNbrsToPickups extends AssignScannedEquipmentNbrsToPickups {
    public static final String BEAN_ID = "assignScannedChassisNbrsToPickups";

    @Override
    public void execute(TransactionAndVisitHolder inTvTran) throws BizViolation {
        execute(inTvTran, EquipClassEnum.CHASSIS);
    }
}
