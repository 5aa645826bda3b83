/*
 * Checks the transaction's trucking company when the transaction's unit is being seized. A company
 * not flagged as a seized-cargo carrier, or one whose seized-cargo authorization has expired, gets
 * a SEVERE message in the shared message collector. A null transaction, unit or company skips the
 * check.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckingCompanyNotSeizedCargoCarrier extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectTruckingCompanyNotSeizedCargoCarrier";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            if (unit != null && unit.isUnitBeingSeized()) {
                TruckingCompany trkc = tran.getTranTruckingCompany();
                if (trkc != null) {
                    // A null flag counts as false, so a company whose flag was never set is
                    // rejected as not a seized-cargo carrier.
                    if (trkc.getTrkcIsSeizedCargoCarrier() == null ||
                            !trkc.getTrkcIsSeizedCargoCarrier()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER, null, trkc.getBzuId());

                    } else if (trkc.isSeizedCargoAuthorizationExpired()) {
                        // Expiry is only checked for companies that pass the carrier flag test, so
                        // a company gets at most one of the two messages.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__TRKC_SEIZED_CARGO_AUTH_EXPIRED, null,
                                trkc.getBzuId(), trkc.getTrkcSeizedCargoAuthExpiration());
                    }
                }
            }
        }

    }
}
