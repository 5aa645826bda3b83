package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckingCompanyBanned extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectTruckingCompanyBanned";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		//If the transaction is null, get the trucking company from the visit instead
		if (tran != null) {
			TruckingCompany trkc = tran.getTranTruckingCompany();
			if (trkc != null) {
				// Status holds one value, so a company gets at most one of the banned and
				// receive-only messages.
				verifyBannedTruckStatus(trkc);

				/**
				 * If we're delivering from the terminal and the trucking company
				 * has a status of receive only, we can't allow the
				 * move to continue.
				 */
				if (tran.isDelivery() && TrkcStatusEnum.RCVONLY.equals(trkc.getTrkcStatus())) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__TRKC_RCV_ONLY, null, new String[] { trkc.getBzuId() });
				}
			}
		} else {
			// With no tran, only a ban is checked, using the visit's company. The receive-only
			// rule needs a delivery tran. The visit is used without a null check.
			TruckVisitDetails tv = inDao.getTv();
			TruckingCompany trkc = tv.getTvdtlsTrkCompany();
			verifyBannedTruckStatus(trkc);
		}
	}

	/**
	 * Adds a severe message when the company is banned. A null company or a null status adds
	 * nothing.
	 */
	public void verifyBannedTruckStatus(TruckingCompany inTrkc) {
		if (inTrkc != null) {
			//Make sure the trucking company status is not banned
			TrkcStatusEnum trkcStatus = inTrkc.getTrkcStatus();
			if (trkcStatus != null && trkcStatus.equals(TrkcStatusEnum.BANNED)) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__TRKC_BANNED, null, new String[] { inTrkc.getBzuId() });
			}
		}
	}
}
