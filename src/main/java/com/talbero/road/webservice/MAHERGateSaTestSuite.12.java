package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class
		MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

	private GateLane _entryLane1;
	private GateLane _entryLane2;
	private ExchangeArea _xcharea;
	private ExchangeLane _exchangeLane1;
	private ExchangeLane _exchangeLane2;
	private GateLane _exitLane1;
	private GateLane _exitLane2;
	private GateLane _troubleLane1;
	private GateLane _troubleLane2;

	/**
	 * Creates the MAHER gate with its lanes, exchange area, document types and work queue.
	 */
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// "MAHER-MAIN" must match the gate id that the helpers below pass to GateConfigFactory.
		_gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");

		_entryLane1 = rtm.findOrCreateGateLane(_gate, "L1", GateLaneClassEnum.IN);
		// No lane in this gate requires an appointment, which fits the empty
		// createAppointmentTimeSlots override.
		_entryLane1.setGatelnNeedsAppointment(false);
		_entryLane2 = rtm.findOrCreateGateLane(_gate, "L2", GateLaneClassEnum.IN);
		_entryLane2.setGatelnNeedsAppointment(false);

		_xcharea = ExchangeArea.findOrCreate("EX");
		_exchangeLane1 = ExchangeLane.findOrCreate("EX1", _xcharea);
		_exchangeLane2 = ExchangeLane.findOrCreate("EX2", _xcharea);

		_exitLane1 = rtm.findOrCreateGateLane(_gate, "OUT1", GateLaneClassEnum.OUT);
		_exitLane1.setGatelnNeedsAppointment(false);
		_exitLane2 = rtm.findOrCreateGateLane(_gate, "OUT2", GateLaneClassEnum.OUT);
		_exitLane2.setGatelnNeedsAppointment(false);

		_troubleLane1 = rtm.findOrCreateGateLane(_gate, "TR1", GateLaneClassEnum.TROUBLE);
		_troubleLane1.setGatelnNeedsAppointment(false);
		_troubleLane2 = rtm.findOrCreateGateLane(_gate, "TR2", GateLaneClassEnum.TROUBLE);
		_troubleLane2.setGatelnNeedsAppointment(false);

		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), Long.valueOf(1));
	}

	private String getDateString(String inDate) {
		// Keeps characters 0 to 9, the first ten; an input shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		return inDate.substring(0, 10);
	}

	@Override
	protected void configSettings() {
		// Do nothing
	}

	@Override
	protected void createAppointmentTimeSlots() {
	}

	@Override
	protected String getApiMessagesFilename() {
		// API request and response messages for this suite come from this file.
		return "MAHER-messages.xml";
	}

	/**
	 * Returns the gate-level stage for inStageId, not a subtype-specific stage configuration.
	 */
	private CachedGateStage getCachedGateStage(String inStageId) {
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStage stageCfg = gateObj.getStage(inStageId);
		return stageCfg;
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - Stage ID
	 * @param inBizTask - Task that needs to be included in that particular stage configuration
	 */
	private void includeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask) {
		Map<String, String> paramMap = new HashMap();
		includeTask(inTranType,inStageId,inBizTask,paramMap);
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - Stage ID
	 * @param inBizTask - Task that needs to be included in that particular stage configuration
	 * @param inParamMap - Parameter map 
	 */
	private void includeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask, Map inParamMap) {
		// Each configuration edit runs inside its own session, started here and closed by
		// endHibernate.
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType,inStageId);
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		// The lookup is keyed by the transaction subtype's key; an id not found for that subtype
		// fails the assertion below.
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task" ,taskToInclude);
		// Removing first and then adding means a task already in the list is not duplicated and
		// ends up last in ON_SUBMIT order. List.remove drops only the first match, so a task
		// listed twice keeps one copy.
		if(bizTasks.contains(taskToInclude)) {
			bizTasks.remove(taskToInclude);
		}
		if(inParamMap != null && !inParamMap.isEmpty()) {
			Set paramIds = inParamMap.keySet();
			Iterator paramIdsItr = paramIds.iterator();
			while (paramIdsItr.hasNext()) {
				String paramId = (String)paramIdsItr.next();
				if(inParamMap.containsKey(paramId)) {
					String paramValue = (String)inParamMap.get(paramId);
					// Parameters go onto the task object from the master configuration before it
					// is added. A null or empty map leaves its parameters as they are.
					taskToInclude.setParameter(paramId, paramValue);
				}
			}
		}
		bizTasks.add(taskToInclude);
		// The edited list is written back with setTasks, so the change reaches the stage's
		// ON_SUBMIT tasks.
		stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
	}

	/**
	 * @param inStageid - stage id
	 * @param inBizTask - task id
	 * @param inGateTaskTimingEnum - task timing
	 */
	private void includeTruckVisitTask(String inStageid, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum) {
		Map<String, String> paramMap = new HashMap();
		includeTruckVisitTask(inStageid,inBizTask,inGateTaskTimingEnum,paramMap);
	}

	/**
	 *
	 * @param inStageId - stage ID.
	 * @param inBizTask - Task Id
	 * @param inGateTaskTimingEnum - Timing
	 * @param inParamMap - Parameter Map
	 */
	private void includeTruckVisitTask(String inStageId, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum, Map inParamMap) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageVisitConfiguration stageVisitConfig = gateObj.getStageTruckVisitConfig(inStageId);
		List visitBizTasks = stageVisitConfig.getTasks(inGateTaskTimingEnum);
		// Truck-visit tasks are looked up by the stage's leg, not by a transaction subtype as in
		// includeTask.
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(stageVisitConfig.getStage().getLeg(),
				inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task", taskToInclude);

		// Removing before adding keeps one copy of the task, placed last for the given timing.
		if (visitBizTasks.contains(taskToInclude)) {
			visitBizTasks.remove(taskToInclude);
		}
		if(inParamMap != null && !inParamMap.isEmpty()) {
			Set paramIds = inParamMap.keySet();
			Iterator paramIdsItr = paramIds.iterator();
			while (paramIdsItr.hasNext()) {
				String paramId = (String)paramIdsItr.next();
				if(inParamMap.containsKey(paramId)) {
					String paramValue = (String)inParamMap.get(paramId);
					taskToInclude.setParameter(paramId, paramValue);
				}
			}
		}
		visitBizTasks.add(taskToInclude);
		stageVisitConfig.setTasks(visitBizTasks, inGateTaskTimingEnum);
		endHibernate();
	}

	/**
	 * @param inTranType - tran sub type
	 * @param inStageId - stage id
	 * @param inBizTask - task excluded from stage configuration
	 */
	private void excludeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType,inStageId);
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task" ,taskToExclude);
		if(bizTasks.contains(taskToExclude)) {
			bizTasks.remove(taskToExclude);
		}
		stageConfig.setTasks(bizTasks,GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
	}

	/**
	 * @param inStageId - stage id
	 * @param inBizTask - task to be excluded
	 * @param inGateTaskTimingEnum - task timing
	 */
	private void excludeTruckVisitTask(String inStageId, String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum) {
		startHibernateAtYard1111();
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MAHER-MAIN");
		CachedGateStageVisitConfiguration stageVisitConfig = gateObj.getStageTruckVisitConfig(inStageId);
		List visitBizTasks = stageVisitConfig.getTasks(inGateTaskTimingEnum);
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(stageVisitConfig.getStage().getLeg(),
				inBizTask, 1, false);
		assertNotNull(inBizTask + " is not a valid task", taskToExclude);

		if (visitBizTasks.contains(taskToExclude)) {
			visitBizTasks.remove(taskToExclude);
		}
		stageVisitConfig.setTasks(visitBizTasks,inGateTaskTimingEnum);
		endHibernate();
	}
}
