/*
 * Container variant of the pickup assignment: execute hands EquipClassEnum.CONTAINER to the shared
 * routine in AssignScannedEquipmentNbrsToPickups, so only container ids and container-class
 * outbound transactions are considered.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class AssignScannedContainerNbrsToPickups extends AssignScannedEquipmentNbrsToPickups {
    public static final String BEAN_ID = "assignScannedContainerNbrsToPickups";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inTvTran) throws BizViolation {
        execute(inTvTran, EquipClassEnum.CONTAINER);
    }
}
