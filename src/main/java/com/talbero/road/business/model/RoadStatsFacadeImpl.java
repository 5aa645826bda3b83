/*
 * A session facade that reads a truck visit gkey, a gate id and a stage id from the request, then
 * passes them to the roadStatsManager bean to record the start of a stage. A BizViolation from the
 * manager is stored on the response rather than thrown.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadStatsFacade;
import com.talbero.road.business.api.RoadStatsManager;

public class RoadStatsFacadeImpl extends BaseSessionPea implements RoadStatsFacade {

    public RoadStatsFacadeImpl() {
		super();
	}


	@Override
	public void recordStageStart(BizRequest inRequest , BizResponse inOutResponse ) throws BizViolation{

		// Each parameter is cast to its expected type, so a value of another type fails with
		// ClassCastException before the manager is reached.
		Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		try {
			// The manager is fetched by bean name on every call.
			RoadStatsManager manager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
			manager.recordStageStart(gateId, stageId,tvGkey);
		} catch (BizViolation bv) {
			// Registering the violation on the response lets the caller read the failure from
			// inOutResponse; this catch does not rethrow.
			inOutResponse.registerExceptions(bv);
		}

	}
}
