package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadTruckingCompany extends BaseGateTaskAdaptor {

	/**
	 * Spring Bean identifier.
	 */
	public static final String BEAN_ID = "readTruckingCompany";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		/*
		 * If tran exists, set its trucking company
		 */
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			//Find the trucking company by the ID on the tran.
			//If there is no ID, take the trucking company of the truck visit.
			String trkcId = tran.getTranTrkcId();
			TruckingCompany trkc;
			if (trkcId != null) {
				trkc = TruckingCompany.findTruckingCompany(trkcId);
			} else {
				// With no ID on the tran, the visit is read without a null check, so a holder that
				// has a tran must also have a visit.
				trkc = inOutDao.getTv().getTvdtlsTrkCompany();
			}
			// If no company is found, the tran is left unchanged and keeps any ID that matched
			// nothing.
			if (trkc != null) {
				tran.setTranTrkcId(trkc.getBzuId());
				tran.setTranTruckingCompany(trkc);
			}
		}
	}
}
