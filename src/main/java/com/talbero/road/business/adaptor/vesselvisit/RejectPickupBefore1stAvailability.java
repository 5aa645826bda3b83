/*
 * Blocks a DI pickup that is requested before its inbound vessel visit's first-availability time.
 * The inbound visit comes from the unit facility visit's actual inbound carrier visit. When there
 * is no unit facility visit, it comes from the bill of lading found by import release number and
 * line operator. The requested time is the current time, except at an appointment stage with an
 * appointment, where the appointment's requested date is used instead. A severe message gives the
 * formatted first-availability time and the visit id.
 */
package com.talbero.road.business.adaptor.vesselvisit;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class RejectPickupBefore1stAvailability extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectPickupBefore1stAvailability";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        // A null transaction or any subtype other than DI passes without a check.
        if (tran != null && TranSubTypeEnum.DI.equals(tran.getTranSubType())) {
            UnitFacilityVisit ufv = tran.getTranUfv();
            String importReleaseNbr = tran.getTranImportReleaseNbr();
            // The unit facility visit takes precedence; the release number is consulted only when
            // there is none, and if neither is present no check is made.
            if (ufv != null) {
                CarrierVisit ibCv = ufv.getUfvActualIbCv();
                checkFirstAvailability(tran, ibCv);
            } else if (StringUtils.isNotEmpty(importReleaseNbr)) {
                CarrierVisit ibCv = null;
                ScopedBizUnit lineOp = ScopedBizUnit.findEquipmentOperatorProxy(tran.getTranLineId());
                BillOfLading bl = BillOfLading.findBillOfLading(importReleaseNbr, lineOp, null);
                // If no bill of lading matches the release number and line operator, the pickup
                // passes unchecked.
                if (bl != null) {
                    ibCv = bl.getBlCarrierVisit();
                    checkFirstAvailability(tran, ibCv);
                }
            }
        }
    }

    private void checkFirstAvailability(TruckTransaction inTran, CarrierVisit inIbCv) {
        // Only vessel-mode visits that have visit details are checked; any other carrier mode, or
        // missing details, passes.
        if (inIbCv != null &&
        		LocTypeEnum.VESSEL.equals(inIbCv.getCvCarrierMode()) &&
        		inIbCv.getCvCvd() != null) {
           
            Date firstAvailability = inIbCv.getCvCvd().getCvdTimeFirstAvailability();
            boolean isApptStage = (inTran.getStage() != null && inTran.getStage().isAppointmentStage());
            Date requestedDate = new Date();
            
            // An appointment whose requested date is null makes requestedDate null, and the test
            // below then passes the transaction.
            if (isApptStage && inTran.getTranAppointment() != null) {
                requestedDate = inTran.getTranAppointment().getGapptRequestedDate();
            }
            
            // Strictly before: with first availability at 10:00, a requested 09:30 is rejected,
            // while 10:00 itself passes.
            if (firstAvailability != null && requestedDate != null && requestedDate.before(firstAvailability)) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY,
                        ArgoUtils.formatDateWithTimeZone(inIbCv.getCvCvd().getCvdTimeFirstAvailability()), 
                        inIbCv.getCvId());
            }
        }
    }

}
