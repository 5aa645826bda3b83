package com.talbero.road.business.adaptor.transaction;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import org.springframework.util.StringUtils;

public class SetNextStage extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	// The name by which this adaptor is registered in the spring application context.
	public static final String BEAN_ID = "SetNextStage";

	public SetNextStage() {
	}
	
	/**
	 * Copies the nextStageId parameter onto the transaction unless that stage is an exchange lane
	 * assignment booth. A missing configuration or an unknown stage ID counts as not a booth.
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckTransaction tran = inOutDao.getTran();
		final TruckVisitDetails tvdtls = inOutDao.getTv();
		String nextStageId = (String)inOutDao.get ("nextStageId");
		Boolean isExchangeLaneAssignmentBooth = false;
		if (nextStageId != null) {
			CachedGateConfiguration config = tvdtls.getGateConfiguration();
			if (config != null) {
				CachedGateStage stage = config.getStage (nextStageId);
				if (stage != null) {
					isExchangeLaneAssignmentBooth = stage.isExchangeLaneAssignmentBooth();
				}
			}
		}
		// The next stage is left unchanged when it is an exchange lane assignment booth.
		if (!isExchangeLaneAssignmentBooth) {
			tran.setTranNextStageId (nextStageId);
			// An empty stage ID is stored as null.
			if (!StringUtils.hasLength(tran.getTranNextStageId())) {
				// it's not set to anything, so let's set it to null instead of empty string
				tran.setTranNextStageId (null);
			}
			// The status is reset for the new stage only while the transaction is ok.
			if (tran.isOk()) {
				tran.setStatusOkForStage();
			}
		}
	}	
}
