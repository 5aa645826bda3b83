package com.talbero.road.business.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatistics;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.lanes.StraddleLaneAssignmentJob;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

	private static final Logger							LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

	RoadManager 												_roadMgr;
	{
		// The manager is looked up once per instance. Only canEnableProceedToNextStageButton uses
		// this field, while the other methods fetch the bean again.
		_roadMgr = (RoadManager)Roastery.getBean("roadManager");
	}


	@Override
	public void cancelTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys          = (Serializable[]) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
		Serializable   cancelReasonGkey   = (Serializable) inRequest.getParameterValue(RoadField.CR_CODE.toString());
		CancelReason cancelReason  = null;
		// The cancel reason is optional, and null is passed on when none was chosen.
		if (cancelReasonGkey != null) {
			cancelReason = (CancelReason) HibernateApi.getInstance().load(CancelReason.class, cancelReasonGkey);
		}
		// The flag is true only when the parameter is Boolean.TRUE. An absent or null value means
		// no plan back to yard.
		boolean planBackToYard = Boolean.TRUE.equals((Boolean) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));

		List vaos = new ArrayList();
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		for (int i=0; i<tranGkeys.length; i++) {
			Serializable tranGkey = tranGkeys[i];
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			rm.cancelTruckTransaction(tran, cancelReason, planBackToYard);
			// The result lists the transactions in the same order as the requested gkeys.
			vaos.add(tran.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	@Override
	public void closeTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());

		List vaos = new ArrayList();
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		for (int i=0; i<tranGkeys.length; i++) {
			Serializable tranGkey = tranGkeys[i];
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			TranStatusEnum status = tran.getTranStatus();
			// The check throws on the first closed transaction it meets, so transactions earlier
			// in the array have already been passed to closeTruckTransaction by then.
			if (TranStatusEnum.CLOSED.equals(status)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, tran.getTranNbr(), status);
			}
			rm.closeTruckTransaction(tran);
			vaos.add(tran.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	@Override
	public void getGateConfiguration(final BizRequest inRequest, final BizResponse inResponse) {
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateId);
		ValueObject vao = new ValueObject("GateConfigXMLObject");
		vao.setFieldValue(MetafieldIdFactory.valueOf("configObj"), config);
		inResponse.setResult(vao);
	}

	@Override
	public void getValidGateMenuIdsForFcy(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		List gates = Gate.findAllGates();
		// The array has one slot per gate, but a gate whose active-stage list is null leaves its
		// slot null.
		ValueHolder[] gateObjs = new ValueObject[gates.size()];
		for (int i = 0; i < gates.size(); i++) {
			ValueObject gateObj = new ValueObject(Gate.class.getSimpleName());
			Gate gate = (Gate)gates.get(i);
			List gateStages = gate.getGateMenuIdsForActiveStages();
			if (gateStages != null) {
				ValueObject[] gateStageObjs = new ValueObject[gateStages.size()];
				Iterator stageIterator = gateStages.iterator();
				int j = 0;
				while (stageIterator.hasNext()) {
					GateConfigStage stage = (GateConfigStage) stageIterator.next();
					ValueObject vao = stage.getValueObject();
					GateConfiguration config = stage.getStageGateConfig();
					// Gate id and config id are added only for stages that have a gate
					// configuration. Other stages go out with their plain value object.
					if (config != null) {
						vao.setFieldValue(RoadField.GATE_ID, gate.getGateId());
						vao.setFieldValue(RoadField.STAGE_GATE_CONFIG, config.getGateConfigId());
					}
					gateStageObjs[j] = vao;
					j++;
				}
				gateObj.setFieldValue(RoadField.GATE_CONFIG_STAGES, gateStageObjs);
				gateObjs[i] = gateObj;
			}
		}
		ValueObject vao = new ValueObject("DynaMenus");
		vao.setFieldValue(MetafieldIdFactory.valueOf("DynaGateStages"), gateObjs);
		inOutResponse.setResult(vao);
	}

	@Override
	public void printDocument(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		FieldChanges fields = getFieldChanges(inRequest);
		Long docGkey = null;
		Long printerGkey = null;
		DocumentType docType = null;
		// The copy count is zero unless a non-null Long is supplied.
		int noofcopies = 0;
		if (fields.hasFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES)) {
			Long copies = (Long) fields.getFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES).getNewValue();
			if (copies != null) {
				noofcopies = copies.intValue();
			}
		}
		// Every other print field is optional and reaches printDocument as null when absent.
		if (fields.getFieldChange(RoadField.DOC_PK) != null) {
			docGkey = (Long) fields.getFieldChange(RoadField.DOC_PK).getNewValue();
		}
		if (fields.getFieldChange(ArgoField.DOCTYPE_ID) != null) {
			String docTypeStr = (String) fields.getFieldChange(ArgoField.DOCTYPE_ID).getNewValue();
			docType = DocumentType.findDocumentType(docTypeStr);
		}
		if (fields.getFieldChange(ArgoField.HW_GKEY) != null) {
			printerGkey = (Long) fields.getFieldChange(ArgoField.HW_GKEY).getNewValue();
		}
		((RoadManager)Roastery.getBean("roadManager")).printDocument(docGkey, printerGkey, docType, noofcopies);
	}

	@Override
	public void startRoadCallUp(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke startRoadCallUp");
		}
		// node to execute Job get from parameters.
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		// The facility path name is part of the job name, so each facility gets its own call-up
		// job.
		String fullJobName = "roadCallUp" + facility.getFcyPathName();
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, StraddleLaneAssignmentJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		// CLLUP_INTERVAL is read in seconds and scaled to milliseconds, so 30 gives 30000. The
		// long literal keeps the product from overflowing int.
		long repeatInterval = 1000L * RoadConfig.CLLUP_INTERVAL.getValue(ContextHelper.getThreadUserContext());
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		// A blank node leaves the job unclustered. Otherwise it is pinned to the requested cluster
		// node.
		if (!StringUtils.isBlank(node)) {
				qj.setJobClustered(true);
				qj.setExecutionNode(node);
		}
		qj.fire();

		// Starting the job is reported as a warning registered on the response, not as a failure.
		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__CALLUP_TASK_STARTED,null, facility.getFcyPathName());
		inOutResponse.registerExceptions(bw);

	}

	@Override
	public void calcStatisticTruckTurn(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{

		RoadStatistics stats = (RoadStatistics)Roastery.getBean("roadStatistics");
		Map map = stats.calcTruckTurnTimes();

		// The statistic map is wrapped in a value object with an empty entity name.
		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);

		inOutResponse.setResult(vao);

	}

	@Override
	public void getTrucksInYardGadget(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{

		RoadStatistics stats = (RoadStatistics)Roastery.getBean("roadStatistics");
		stats.getTrucksInYardGadget(inRequest,inOutResponse);
	}

	@Override
	public void getLaneByConsoleGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
		String conGkey = (String)inRequest.getParameterValue(RoadField.GATECONSOLE_GKEY.getFieldId());

		ValueObject vao = null;

		// No result is set when the console gkey is absent or the console has no lane selected.
		if(conGkey!=null){
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if(lane!=null){
				vao = lane.getValueObject();
				inOutResponse.setResult(vao);
			}
		}
	}

	@Override
	public void getTruckCompanyDriverForDriverCard(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

		String driverCardId = (String)inRequest.getParameterValue(RoadField.DRIVER_CARD_ID.getFieldId());
		if(driverCardId!=null){
			DomainQuery dqDrv = QueryUtils.createDomainQuery("TruckDriver").addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, driverCardId));
    	  	TruckDriver driver = null;
			List<TruckDriver> driverList = _hibernateApi.findEntitiesByDomainQuery(dqDrv);

			// When several drivers share a card id, the first match is used.
			if (driverList != null && !driverList.isEmpty())
				driver = driverList.get(0);

			if(driver!=null){
				DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver").addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, driver.getDriverGkey()));

				List<TruckCompanyDriver> list = _hibernateApi.findEntitiesByDomainQuery(dq);
				if (list != null && !list.isEmpty()) {
					// Only the first company link is used, and the result is that link's driver
					// value object, not the company.
					TruckCompanyDriver first = list.get(0);
					TruckDriver trkcDriver = first.getTrkcdrvDriver();
					ValueObject vao = trkcDriver.getValueObject();
					inOutResponse.setResult(vao);
				}
			}
		}
	}

	@Override
	public void getGateConfigKeyForGateStage(BizRequest inRequest,BizResponse inOutResponse){
		Long gateStageGkey = (Long)inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
		if(gateStageGkey!=null){
			GateConfigStage gateStage = (GateConfigStage)HibernateApi.getInstance().load(GateConfigStage.class, gateStageGkey);
			if(gateStage!=null){
				Long gateConfigGkey = gateStage.getStageGateConfig().getGateConfigGkey();
				ValueObject gateStageVao = gateStage.getValueObject();
				// The stage value object is extended with its configuration's gkey, so callers get
				// both in one result.
				gateStageVao.setFieldValue(RoadField.GATE_CONFIG_GKEY, gateConfigGkey);
				inOutResponse.setResult(gateStageVao);
			}
		}
	}

	@Override
	public void getLaneByGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

		Long laneGkey = (Long)inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		if(laneGkey!=null){
			GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, laneGkey);
			ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
			if(lane!=null){
				ValueObject laneVao = lane.getValueObject();
				// The scan image id is null when the lane has no scan set.
				laneVao.setFieldValue(RoadBizMetafield.LANE_SCAN_IMAGE_ID, scan!=null?scan.getScanImageId():null);
				inOutResponse.setResult(laneVao);
			}
		}
	}

	@Override
	public void updateTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Only the first CRUD operation of the request is used.
		CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
		FieldChanges fc = crud.getFieldChanges();
		// The transaction number is always removed, so this update never applies a new one.
		fc.removeFieldChange(RoadField.TRAN_NBR);
		Long tvGkey = (Long)inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		if (tvdtls != null) {
			String stageId = inRequest.getParameterStringValue(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId());
			CachedGateConfiguration config = tvdtls.getGateConfiguration();
			CachedGateStage stage = config.getStage(stageId);
			// A lane field that is absent from the changes counts as null, not as a cleared value.
			Serializable entryLaneGkey = fc.getFieldChange(RoadField.TVDTLS_ENTRY_LANE) != null ? (Serializable)fc.getFieldChange(RoadField.TVDTLS_ENTRY_LANE).getNewValue() : null;
			Serializable exitLaneGkey = fc.getFieldChange(RoadField.TVDTLS_EXIT_LANE) != null ? (Serializable)fc.getFieldChange(RoadField.TVDTLS_EXIT_LANE).getNewValue() : null;
			String laneId = null;
			// When both lanes are supplied the entry lane wins. laneId stays null if neither is
			// given or the lane is not found.
			Serializable laneGkey = (entryLaneGkey != null) ? entryLaneGkey : exitLaneGkey;
			if (laneGkey != null) {
	        	GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
	        	if  (lane != null) {
	    			laneId = lane.getLaneId();
	        	}
			}
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			rm.updateTruckVisit(tvdtls, tvdtls.getTvdtlsGate(), stage, laneId, fc);
		}
	}

	@Override
	public void startAutoCloseTruckVisitJob(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke AutoCloseTruckVisit");
		}
		// node to execute Job get from parameters.
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		String fullJobName = "AUTO CLOSE TRUCK VISIT" +facility.getFcyPathName();
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, AutoCloseTruckVisitJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		// This frequency is already in milliseconds, so unlike the call-up job it is not
		// multiplied by 1000.
		long repeatInterval = TruckVisitDetails.getAutoCloseTruckVisitJobFrequencyInMilliSecs();
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		if (!StringUtils.isBlank(node)) {
				qj.setJobClustered(true);
				qj.setExecutionNode(node);
		}
		qj.fire();

		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__AUTO_CLOSE_TRUCK_VISIT_STARTED,null, facility.getFcyPathName());
		inOutResponse.registerExceptions(bw);

	}

	/**
	 * Determines if Truck can proceed to next stage automatically or not.
	 */
	@Override
	public Boolean canTruckProceed(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey, 
			String inCurrentStageId) {
		boolean canProceed = true;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		// An unknown truck visit passes both checks and the truck may proceed.
		if (tvdtls != null && tvdtls.hasIncompleteTransaction()) {
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_INCOMPLETE_TRANSACTIONS, null, null);
			canProceed = false;
		}
		// The stage id is compared with the literal "yard". Both checks always run, so the
		// collector can receive both messages.
		if (inCurrentStageId != null && inCurrentStageId.equals("yard") && tvdtls != null && tvdtls.hasBreakbulkTransactionAtYard()) {
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BREAKBULK_TRAN_YARD_STAGE_NOT_COMPLETED, 
					null, null);
			canProceed = false;
		}
		return canProceed;
	}

	/**
	 * Determines if the proceed to next stage button should be enabled or not.
	 */
	@Override
	public Boolean canEnableProceedToNextStageButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		boolean canEnable = true;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		// An unknown visit leaves the button enabled. It is disabled only when the visit has
		// trouble or incomplete work and the manager refuses to let it proceed.
		if (tvdtls != null && tvdtls.hasTroubleOrIncompleteTransaction()) {
			if (!_roadMgr.canTruckProceedIfTrouble(tvdtls, tvdtls.getGateConfiguration())) {
				canEnable = false;
			}
		}
		return canEnable;
	}

	/**
	 * Determines if Truck visit can be proceeded further in next stage configured in Gate Configuration.
	 */
	@Override
	public Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		boolean canProceed = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		// Here an unknown visit gives false, the opposite default to the button checks above.
		if (tvdtls != null && !tvdtls.hasPendingTransaction()) {
			canProceed = true;
		}
		return canProceed;
	}

	/**
	 * Determines if Truck visit can be proceeded further from current stage configured in Gate Configuration.
	 */
	@Override
	public Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMc, Long inTvGkey, String inStageId) {
		boolean canProceed = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		// Only pending transactions of the given stage are considered.
		if (tvdtls != null && !tvdtls.hasPendingTransaction(inStageId)) {
			canProceed = true;
		}
		return canProceed;
	}
	
	/**
	 * Determines if the proceed to trouble button should be enabled or not.
	 */
	@Override
	public Boolean canEnableProceedToTroubleButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		boolean canEnable = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		// Either a visit-level trouble or a trouble transaction enables the button. An unknown
		// visit does not.
		if (tvdtls != null && (tvdtls.hasTruckVisitTrouble() || tvdtls.hasTroubleTransaction())) {
			canEnable = true;
		}
		return canEnable;
	}

	/**
	 * Opens the gate arm for a truck visit at its next stage.
	 */
	@Override
	public void openGateArm(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null) {
			try {
				String stageId = tvdtls.getTvdtlsNextStageId();
				// With no gate configuration the arm task is told to send to trouble. Otherwise
				// the stage's openBarrierOnTrouble setting decides.
				Boolean sendToTrouble = true;
				CachedGateConfiguration config = tvdtls.getGateConfiguration();
				if (config != null) {
					CachedGateStage stage = config.getRequiredStage(stageId);
					sendToTrouble = stage.openBarrierOnTrouble();
				}
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.executeOpenGateArmTask(tvdtls, stageId, sendToTrouble);
			} catch (BizViolation bv) {
				inMessageCollector.appendMessage(bv);
			}
		}
	}

	/**
	 * Formats menu text for a truck transaction stage.  Only activated stages are listed.
	 */
	@Override
	public String getMenuTextForTroubleTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey) {
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        String stageMenu = null;
        if (tran != null) {
        	Gate gate = tran.getTranTruckVisit().getTvdtlsGate();
        	String stageId = tran.getTranStageId();
        	stageMenu = getMenuTextForGateStage(gate, stageId);
        	// A null menu text means the stage is not active for the gate. The warning uses an
        	// empty gate id when the visit has no gate.
        	if (stageMenu == null){
        		LOGGER.warn("Stage " + stageId + " is not active for gate " + ((gate != null)?gate.getGateId():""));
        	}
        }
		return stageMenu;
	}

}
