package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Test for presence of a trucking company assignment on delivery of a unit.
 */
public class RejectTruckingCompanyAssignmentRequired extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID="rejectTruckingCompanyAssignmentRequired";

    /**
     * If delivering, and either the unit routing has a trucking company, the routing group has
     * business units, or the import delivery order has an outbound carrier operator, it is ok,
     * otherwise - reject. Any other transaction is rejected as an invalid task.
     *
     * @param inDao the transaction and visit holder
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        // The tran is used without a null check, so this task needs a tran.
        TruckTransaction tran = inDao.getTran();

        if (tran.isDelivery()) {
            Unit unit = tran.getTranUnit();
            // With no unit, or a unit with no routing, the task adds no message and passes.
            if (unit != null && unit.getUnitRouting() != null) {
                //First check the unit routing for trucking comapny. If it's present, we're good to go.
                ScopedBizUnit unitTrkc = unit.getUnitRouting().getRtgTruckingCompany();

                if (unitTrkc != null) {
                    return;
                }

                //Next, check within the group
                Group group = unit.getUnitRouting().getRtgGroup();
                // A group with an empty business unit set counts the same as having no group.
                if (group != null && group.getGrpBzuSet() != null && group.getGrpBzuSet().size() != 0) {
                    return; //If the group has been filled, we're good to go here.
                }

                // This is the last accepted source: an outbound carrier operator on the import
                // delivery order.
                ImportDeliveryOrder ido = unit.getUnitImportDeliveryOrder();
                ScopedBizUnit idoTrkc = null;
                if(ido != null){
                    idoTrkc = ido.getIdoObCarrierOperator(); // check if it is present. If it is present then we are good to go.
                    if(idoTrkc != null){
                        return;
                    }
                }

                // if all of above fail. Then throw the message
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCKING_COMPANY_ASSIGNMENT_REQUIRED, null, null);
            }
        } else {
            // Running this task on a non-delivery is reported as an invalid task, with the bean ID
            // as the argument.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_TASK, null,
                    new Object[]{BEAN_ID});
        }
    }
}
