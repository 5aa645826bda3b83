/*
 * Gate task that checks, for a delivery transaction, whether the trucking company picking up a
 * unit is the one the unit is assigned to, and appends a severe message when it is not. Any other
 * transaction type gets an invalid-task message instead. execute takes the company from the
 * transaction, falling back to the truck visit, and then chooses one reference from the unit's
 * routing: the routing trucking company, the routing group, or the import delivery order's
 * outbound carrier. Each private validator accepts a house trucker of the transaction's line.
 * Results go only to the road message collector; nothing is returned or thrown.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Checks the Trucking Company of a delivery transaction vs the Trucking Company assigned at the unit routing,
 * the routing group or the import delivery order. House truckers of the transaction's line are accepted.
 */

public class RejectTruckingCompanyNotAssignedForPickup extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    /**
     * Id under which the task is fetched as a bean; it is also the argument of the invalid-task
     * message.
     */
    public static final String BEAN_ID = "rejectTruckingCompanyNotAssignedForPickup";

    /**
     * Precedence value, compared ignoring case, that lets a non-empty routing group win over the
     * routing trucking company when the routing has both.
     */
    public static final String VALIDATE_BY_GROUP="group";
    
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        if (!tran.isDelivery()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__INVALID_TASK, null, new Object[] { BEAN_ID });
        } else {
            TruckingCompany trkc = tran.getTranTruckingCompany();
            Unit unit = tran.getTranUnit();
            ScopedBizUnit line = tran.getTranLine();
            boolean validateByGroup = false;
            // A transaction without its own trucking company is checked against the truck visit's
            // company.
            if (trkc == null) {
                TruckVisitDetails tv = inDao.getTv();
                trkc = tv.getTvdtlsTrkCompany();
            }
            // If the company, the unit or its routing is missing, nothing is checked and no
            // message is added, so the task passes.
            if (trkc != null && unit != null && unit.getUnitRouting() != null) {
                ScopedBizUnit unitTrkc = unit.getUnitRouting().getRtgTruckingCompany();
                Group group =unit.getUnitRouting().getRtgGroup();
                ImportDeliveryOrder ido = unit.getUnitImportDeliveryOrder();
                // Read from the holder under the key "precedence"; a missing value is null, and
                // null never equals VALIDATE_BY_GROUP, so the routing trucking company decides.
                String precedence = (String) inDao.get("precedence");
                if(group!=null) {
                    validateByGroup = isTrkcValidationByGroup(precedence, group);
                }
                // Example: a routing with trucking company TVT01 and a group holding TVT01 and
                // TVT02. For a TVT02 transaction the default precedence fails against TVT01, while
                // precedence "group" passes because TVT02 is a member.
                if(unitTrkc !=null && group!=null) {
                    if(validateByGroup) {
                        validateTrkcWithGroupTruck(unit.getUnitId(), trkc, group, line);
                    } else {
                        validateTrkWithUnitTrkc(unit.getUnitId(), trkc, unitTrkc, line);
                    }
                } else if(unitTrkc!=null) {
                    validateTrkWithUnitTrkc(unit.getUnitId(),trkc,unitTrkc,line);
                } else if(ido != null) {
                    validateTrkcWithIdoTrkc(unit.getUnitId(), ido.getIdoObCarrierOperator(), trkc, line);
                } else if(group!=null) {
                    validateTrkcWithGroupTruck(unit.getUnitId(),trkc,group,line);
                }
            }
        }
    }

    /**
     * True only for the group precedence and a group with at least one member, so an empty group
     * never replaces the routing trucking company.
     */
    private static boolean isTrkcValidationByGroup(String inPrecedenceParameter, Group inGroup) {
        return VALIDATE_BY_GROUP.equalsIgnoreCase(inPrecedenceParameter) && inGroup.getGrpBzuSet() != null && !inGroup.getGrpBzuSet().isEmpty();
    }

    private static void validateTrkcWithIdoTrkc(String inUnitId, ScopedBizUnit inIdoTrrkc, TruckingCompany inTranTrkc, ScopedBizUnit inLine) {
        // With no designated carrier on the delivery order, only house truckers of the line may
        // pick up, and the failure uses a separate message key.
        if(inIdoTrrkc == null) {
            if(!inTranTrkc.isHouseTrucker(inLine)) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ONLY_HOUSE_TRUCKER_ALLOWED_IF_NONE__DESIGNATED,
                        inTranTrkc.getBzuId(),  inLine.getBzuId());
            }
        } else { 
            if(!inTranTrkc.equals(inIdoTrrkc) && (!inTranTrkc.isHouseTrucker(inLine))) {
                logNotAssignedMessage(inUnitId, inIdoTrrkc.getBzuId(), inTranTrkc);
            }
        }
    }
    
    private static void validateTrkcWithGroupTruck(String inUnitId, TruckingCompany inTranTrkc,
            Group inGroup, ScopedBizUnit inLine) {
        // An empty group sets no restriction, so any company passes.
        if(inGroup.getGrpBzuSet() != null && !inGroup.getGrpBzuSet().isEmpty()) {
            if(!inGroup.isMember(inTranTrkc) && (!inTranTrkc.isHouseTrucker(inLine))) {
                // The group's sample member ids stand in as the expected company in the message.
                logNotAssignedMessage(inUnitId, inGroup.getGrpSampleBzuIds(), inTranTrkc);
            } 
        } 
    }

    private static void validateTrkWithUnitTrkc(String inUnitId, TruckingCompany inTranTrkc, ScopedBizUnit inUnitTrkc, ScopedBizUnit inLine) {
        if(!inTranTrkc.equals(inUnitTrkc) && (!inTranTrkc.isHouseTrucker(inLine))) {
            logNotAssignedMessage(inUnitId, inUnitTrkc.getBzuId(), inTranTrkc);
        } 
    }

    /**
     * Message arguments are, in order: the actual company id, the unit id and the expected id or
     * ids.
     */
    private static void logNotAssignedMessage(String inUnitId, String inExpectedTrkcId, TruckingCompany inActualTrkc) {
        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCKING_COMPANY_NOT_ASSIGNED_FOR_PICKUP,
                inActualTrkc.getBzuId(), inUnitId, inExpectedTrkcId);
    }
}
