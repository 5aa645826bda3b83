/*
 * Drives gate booth workflows: a static factory binds a manager to a gate, a stage and either a
 * transaction sub type or a task timing, and those values also build the name used to look up an
 * optional workflow interceptor extension. Each submit method first builds or reuses a
 * TransactionAndVisitHolder together with the cached gate configuration and stage, then picks a
 * task list by timing and runs each task against the holder, bracketed by the interceptor's pre
 * and post hooks. Tasks report problems through the thread's message collector, so errors are read
 * back as the count of SEVERE messages and stored on the holder or on the preadvise parameters.
 * Because the holder and configuration are kept in fields, one manager carries state from call to
 * call.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.external.road.EGateWorkflowInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentActionEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/*
 * Runs the configured gate workflow tasks for transactions, truck visits, appointments and preadvises,
 * wrapped by an optional custom workflow interceptor.
 */
public class WFTransactionManager implements GateConfigurationConstants, GateConfigurationParameterConstants,IRoadGroovyConsts {

	/**
	 * Named values for the trouble-clerk flag; submitAppointment passes NOT_TROUBLE_CLERK to the
	 * holder.
	 */
	public static final boolean IS_TROUBLE_CLERK = true;
	public static final boolean NOT_TROUBLE_CLERK = false;

    /**
     * Copied into every holder that the ensure methods build, so tasks can tell which client
     * submitted.
     */
    private GateClientTypeEnum _clientType;
	/**
	 * Resolved once in the constructor; when null, the pre and post workflow hooks do nothing.
	 */
	private EGateWorkflowInterceptor _wfInterceptor;
	
	// Used to find custom extension
	private Gate _gate;
	private String _stageId;
	/**
	 * At most one of _tranType and _wfTiming is set, depending on which factory built the manager;
	 * both only shape the interceptor name.
	 */
	private TranSubTypeEnum _tranType;
	private GateTaskTimingEnum _wfTiming;
	
	/**
	 * Leading part of every interceptor extension name built by getWorkflowInterceptorName.
	 */
	private static final String EXTENSION_PREFIX = "GateWorkflow";
	
	/**
	 * Never null after construction, because a null argument is replaced by an empty list.
	 */
	private List<? extends Serializable> _extensionData;
	/**
	 * Holder shared by all tasks of a run; replaced by the ensure methods or by the public
	 * executeTasks overload, and returned by each submit method.
	 */
	private TransactionAndVisitHolder _dao;
	/**
	 * Either a transaction sub type stage configuration or a truck visit stage configuration, and
	 * callers cast it to match the path they are on.
	 */
	private CachedGateStageBaseConfiguration _tvOrTranStage;
	private CachedGateStage _gateStage;
	/**
	 * Cached gate configuration; a null value forces the ensure methods to rebuild the holder.
	 */
	private CachedGateConfiguration _gateConfig;
	
	private WFTransactionManager(Gate inGate, String inStageId, TranSubTypeEnum inTranType, GateTaskTimingEnum inTaskTiming, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData){
		_gate = inGate;
		_stageId = inStageId;
		_tranType = inTranType;
		_wfTiming = inTaskTiming;

		// Must come after the four naming fields are assigned, since the interceptor name is built
		// from _gate, _stageId, _tranType and _wfTiming.
		_wfInterceptor = getWorkflowInterceptor();

        this._clientType = inClientType;
		
		// Substitutes an empty list so tasks and getExtensionData never see null.
		_extensionData = inExtensionData != null ? inExtensionData : new ArrayList<Serializable>();
	}
	
	/**
	 * Timing-keyed factory; the interceptor name gets the timing suffix and no transaction type.
	 */
	public static WFTransactionManager getWFManager(Gate inGate, String inStageId, GateTaskTimingEnum inTaskTiming, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) {
		
		return new WFTransactionManager(inGate, inStageId, null, inTaskTiming, inClientType, inExtensionData);
	}
	
	/**
	 * Sub-type-keyed factory; the interceptor name gets the sub type key and no timing.
	 */
	public static WFTransactionManager getWFManager(Gate inGate, String inStageId, TranSubTypeEnum inTranType, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) {

		return new WFTransactionManager(inGate, inStageId, inTranType, null, inClientType, inExtensionData);
	}
	

	public static WFTransactionManager getAppointmentWFManager(Gate inGate, TruckerFriendlyTranSubTypeEnum inTruckerTranType, GateClientTypeEnum inClientType, 
			List<? extends Serializable> inExtensionData) throws BizViolation {
		// The manager is bound to the appointment stage configured for the gate
		CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(inGate, false, true);
		// The appointment stage from the gate configuration becomes the manager's stage id and
		// part of the interceptor name.
		String appointmentStageId = gateConfig.getAppointmentStageId();
		// A gate without an appointment stage cannot build an appointment manager, so a
		// BizViolation is thrown instead.
		if(appointmentStageId == null){
			throw BizViolation.create(RoadPropertyKeys.GATE__NO_APPOINTMENT_STAGE, null, inGate.getGateId());
		}
		// The trucker-facing type is mapped to the internal sub type; a null trucker type leaves
		// both sub type and timing unset.
		return new WFTransactionManager(inGate, appointmentStageId, inTruckerTranType != null ? inTruckerTranType.getInternalTranSubTypeEnum() : null, null, inClientType, inExtensionData);
	}
	
	/*
	 * Executes the booth workflow on the provided transaction
	 */
	public TransactionAndVisitHolder submitTransaction(TruckTransaction inTran, Gate inGate, FieldChanges inAllChanges, Map inOtherFields, boolean inIsTroubleClerk, PrintRequestList inOutPrintRequests) throws BizViolation {
		TruckVisitDetails tvdtls = inTran.getTranTruckVisit();
		
		// The holder is only rebuilt when it does not already belong to this transaction
		ensureTransactionAndVisitHolder(tvdtls, inTran, inGate, inOtherFields, false);
		// Checked before any task runs, so a missing sub type stage reported by the ensure step,
		// or any SEVERE message already in the collector, skips the whole task run.
		boolean hasErrors = hasErrors();

		if (!hasErrors) {
			_dao.setIsTroubleClerk(inIsTroubleClerk);
			_dao.setPrintRequests(inOutPrintRequests);
			_dao.setSubmittedChanges(inAllChanges);

			// Assumes the holder was built on the transaction path, where _tvOrTranStage is a sub
			// type configuration.
			executeTasks(((CachedGateStageTranTypeConfiguration)_tvOrTranStage).getAllTasks(GateTaskTimingEnum.ON_SUBMIT));

			// Re-read after the tasks, because tasks signal failure only by adding SEVERE
			// messages.
			hasErrors = hasErrors();

			// With errors, the transaction is held at its current stage unless that stage allows
			// editing or is an exchange lane assignment booth.
			if (hasErrors && !_tvOrTranStage.getAllowTransactionEdit() && !_tvOrTranStage.getExchangeLaneAssignmentBooth()) {
				// Keep the transaction at the current stage
				inTran.setTranNextStageId(_tvOrTranStage.getStage().getId());
				inTran.setTranNextGate(inGate);
			}
			else { //Find the next stage or indicate trouble or incomplete

				// The handled timestamp is set once, when the stage is OUT or the transaction is
				// complete, and is not overwritten on later submits.
				if((GateStageTypeEnum.OUT.equals(_dao.getStageType()) || inTran.isComplete()) && !inTran.wasHandled()) {
					inTran.setTranHandled(new Date());
				}

				// If any stage has trouble, indicate in the top level transaction status
				if(inTran.doesAnyStageHaveTrouble()){
					inTran.setTranStatus(TranStatusEnum.TROUBLE);
				}
				else if(!_tvOrTranStage.getAllowTransactionEdit()){
					//Sometimes we just need to reset the Transaction Status
					inTran.setStatusOkForStage();
				}
				/** If the CreateTruckTransactionStagesTask task exists in the current tasks list then this
				 * should calculate the next stage based on the queue positions of stgQueIds which is done in up on completion
				 * of createTruckTransactionStagesTask. If it is not included then set the next stage and next stage transition
				 * properly so that no need to add Stage Transition task to all the flows which also has CreateTruckTransactionStages
				 * Task other than IN and OUT flows.
				 */
				if(!_tvOrTranStage.getAllowTransactionEdit() && !_tvOrTranStage.getExchangeLaneAssignmentBooth() && isCreateTruckTransactionStagesTaskIncluded()){
					// When trouble is being resolved at a past stage, the next stage is not recalculated here
					Boolean isResolvingTroubleAtPastStage = false;
					// The stage id stored for the transaction, passed in the other fields, is
					// compared with the stage the transaction is now at.
					if(inOtherFields.containsKey(RoadField.TRAN_STAGE_ID)){
						String dbTranStageId = (String)inOtherFields.get(RoadField.TRAN_STAGE_ID);
						isResolvingTroubleAtPastStage = isResolvingTroubleAtPastStage(inTran, dbTranStageId);
					}
					if(!isResolvingTroubleAtPastStage) {
						// Next stage is recalculated only when trouble is not being resolved at an
						// earlier stage.
						inTran.determineNextStage();
					}
				}

				if(inTran.getTranCargoServiceOrder() != null && inTran.getTranCargoServiceOrderItem() != null){
					ServiceOrderStatusEnum serviceOrderStatusEnum = null;
					// At an OUT stage, complete the delivery order once all ordered quantity has moved
					if(GateStageTypeEnum.OUT.equals(_dao.getStageType()) && hasDeliveryOrderItemMetAllQty(inTran.getTranCargoServiceOrder().getSrvoGkey(),inTran.getTranCargoServiceOrderItem().getCrgsoiGkey())){
						// Example: 10.0 ordered and 10.0 moved at an OUT stage completes the order
						// item; 9.0 moved keeps it INPROGRESS.
						serviceOrderStatusEnum=ServiceOrderStatusEnum.COMPLETED;
					}
					else{
						serviceOrderStatusEnum=ServiceOrderStatusEnum.INPROGRESS;
					}
					// Runs on every submit that carries both an order and an item, so stages other
					// than OUT reset the status to INPROGRESS.
					updateDeliveryOrderStatus(inTran.getTranCargoServiceOrder().getSrvoGkey(),inTran.getTranCargoServiceOrderItem().getCrgsoiGkey(),serviceOrderStatusEnum);
				}

				// Saved only on this branch; a transaction held at its stage by errors is not
				// saved here.
				HibernateApi.getInstance().saveOrUpdate(inTran);
				
				// The visit goes to OK only when neither it nor any of its transactions has
				// trouble or is incomplete, and the stage is not an edit or exchange lane booth.
				if(!tvdtls.hasTruckVisitTrouble() && !tvdtls.hasTroubleOrIncompleteTransaction() && !_tvOrTranStage.getAllowTransactionEdit() && !_tvOrTranStage.getExchangeLaneAssignmentBooth())
				{
					tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);
				}

			}
			
		}
		// Set on every path, including when no task ran because errors existed beforehand.
		_dao.setErrors(hasErrors);
		// The lane and truck status hook has an empty body, so this call has no effect.
		maintainLaneTruckStatus(false);
		return _dao;
	}

	private boolean hasDeliveryOrderItemMetAllQty(Long inDeliveryOrderGkey,Long inDeliveryOrderItemGkey) {
		// Total moved so far for the order item, compared below with the quantity ordered.
		Double qtyMoved = RoadManagerUtil.getTotalItemQuantityMoved(inDeliveryOrderGkey,inDeliveryOrderItemGkey);
		CargoServiceOrderItem delieveryOrderItem = (CargoServiceOrderItem) HibernateApi.getInstance().load(CargoServiceOrderItem.class, inDeliveryOrderItemGkey);
		boolean hasMet = false;
		if(delieveryOrderItem != null){
			// Uses exact equality, so both under- and over-delivery count as not met.
			hasMet = delieveryOrderItem.getCrgsoiQtyOrdered().equals(qtyMoved);
		}
		return hasMet;
	}

	private void updateDeliveryOrderStatus(Long inCrgDeliverOrdGkey,Long inCrgDeliverOrdItemGkey,ServiceOrderStatusEnum inServiceOrderStatusEnum) {
		// Loads the service order by its key; when none is found the status update is skipped.
		DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrder");
		dq.addDqPredicate(PredicateFactory.eq(OrdersField.SRVO_GKEY,inCrgDeliverOrdGkey));
		CargoServiceOrder cargoServiceOrder = (CargoServiceOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		if (cargoServiceOrder != null) {
			cargoServiceOrder.updateCargoServiceOrderStatus(inCrgDeliverOrdItemGkey, inServiceOrderStatusEnum);
		}
	}

	/*
	 * If the CreateTruckTransactionStagesTask task exists in the current tasks list then return true
	 */
	private boolean isCreateTruckTransactionStagesTaskIncluded() {
		Boolean returnFlag = false;
		List<CachedGateTask> taskList = _tvOrTranStage.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		Iterator taskItr = taskList.iterator();
		while(taskItr.hasNext()){
			CachedGateTask task = (CachedGateTask)taskItr.next();
			// A match on bean id ends the scan at the first hit.
			if(task.getBeanId().equals(CREATE_TRUCK_TRANSACTION_STAGES)){
				returnFlag = true;
				break;
			}
		}
		return returnFlag;
	}
/*
	 * Executes the booth workflow troubling section on the provided transaction
	 */
	public TransactionAndVisitHolder submitTroubleTransaction(TruckVisitDetails inTvdtls, TruckTransaction inTran, Gate inGate, Map inOtherFields, boolean inIsTroubleClerk, PrintRequestList inOutPrintRequests, List<UserMessage> inErrorMessages) throws BizViolation {

		// Passing true suppresses the missing sub type stage message, since trouble handling may
		// run without that stage.
		ensureTransactionAndVisitHolder(inTvdtls, inTran, inGate, inOtherFields, true);

		_dao.setIsTroubleClerk(inIsTroubleClerk);
		_dao.setPrintRequests(inOutPrintRequests);
		_dao.setErrorMessages(inErrorMessages);

		List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
		// With no stage configuration the list stays empty, yet executeTasks still runs the
		// interceptor hooks.
		if(_tvOrTranStage != null) {
			tasks.addAll(_tvOrTranStage.getAllTasks(GateTaskTimingEnum.ON_TROUBLE));
		}

		executeTasks(tasks);

		// Invoke the custom trouble transaction groovy if it is installed
		String groovyClass = "CreateTroubleTransactionGroovyImpl";
		// The trouble script is optional; when it is not installed, only an info line is logged.
		String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			// The script receives the same holder the trouble tasks used, so it sees their
			// results.
			CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class<?>[]{TransactionAndVisitHolder.class}, new Object[]{_dao}, groovyClass, "execute");
			// The next stage is recalculated after the script only for generated gate flows that
			// may proceed despite trouble at the current stage.
			if (inTran.isGateFlowGenerated() && inTran.canProceedToNextStageIfTrouble(inTran.getTranStageId())){
				inTran.determineNextStage();
			}
		}
		else {
			LOGGER.info("Could not find groovy "+groovyClass);
		}

		// The error flag also counts any SEVERE messages the script added.
		_dao.setErrors(hasErrors());

		maintainLaneTruckStatus(false);
		return _dao;
	}

	/*
	 * Executes the booth workflow on the provided truck visit
	 */
	public TransactionAndVisitHolder submitTruckVisit(TruckVisitDetails inTvdtls, String inStageId, Gate inGate, Long inScanSetKey, boolean inIsTroubleClerk, PrintRequestList inOutPrintRequests, Boolean inSendToTrouble) throws BizViolation {
		// The holder is built only on the first call, so inStageId and inScanSetKey are ignored
		// once a holder exists.
		ensureVisitHolder(inTvdtls, inStageId, inGate, inScanSetKey, null);
		// Set before the stage check, so the flag is present even when no tasks run.
		_dao.setSendToTrouble(inSendToTrouble);
		
		if(_tvOrTranStage != null) {
			_dao.setIsTroubleClerk(inIsTroubleClerk);

			_dao.setPrintRequests(inOutPrintRequests);


            List tasks = new ArrayList();

            List validationTasks = ((CachedGateStageVisitConfiguration) _tvOrTranStage).getAllTasks(GateTaskTimingEnum.VALIDATION);
            List bizTasks = ((CachedGateStageVisitConfiguration) _tvOrTranStage).getAllTasks(GateTaskTimingEnum.ON_SUBMIT);
            
            // Validation tasks go first in one list, so an abort during validation also skips the
            // on-submit tasks.
            tasks.addAll(validationTasks);
            tasks.addAll(bizTasks);

            executeTasks(tasks);

			_dao.setErrors(hasErrors());

			// A clean run clears an earlier visit trouble flag and lets the visit recompute its
			// status.
			if(!hasErrors() && inTvdtls.hasTruckVisitTrouble())
			{
				inTvdtls.setTvdtlsHasVisitTrouble(false);
				inTvdtls.maintainStatus();
			}

		}
		// The end-of-stage flag has no effect because the called method is empty.
		maintainLaneTruckStatus(true);

		return _dao;
	}

	/*
	 * Executes the booth workflow on the provided truck visit
	 */
	public TransactionAndVisitHolder submitTruckVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, Long inScanSetKey, List inApptNbrs, boolean inIsTroubleClerk, GateTaskTimingEnum inTiming) throws BizViolation {
	    // Same as the full overload with no exchange lane id.
	    return submitTruckVisitTasks(inTvdtls, inGate, inStageId, inExchangeAreaId,  null, inScanSetKey, inApptNbrs, inIsTroubleClerk, inTiming);
	}

	/*
	 * Executes the booth workflow on the provided truck visit
	 */
	public TransactionAndVisitHolder submitTruckVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, String inExchangeLaneId, Long inScanSetKey, List inApptNbrs, boolean inIsTroubleClerk, GateTaskTimingEnum inTiming) throws BizViolation {
		ensureVisitHolder(inTvdtls, inStageId, inGate, inScanSetKey, inApptNbrs);
		_dao.setExchangeAreaId(inExchangeAreaId);
		_dao.setExchangeLaneId(inExchangeLaneId);

		if(_tvOrTranStage != null) {
			_dao.setIsTroubleClerk(inIsTroubleClerk);

			// Tasks come from the visit configuration for the requested timing; a null list runs
			// nothing and leaves hooks uncalled.
			List<CachedGateTask> tasks = ((CachedGateStageVisitConfiguration)_tvOrTranStage).getAllTasks(inTiming);
			if (tasks != null) {
				executeTasks(tasks);
			}
			_dao.setErrors(hasErrors());
		}

		maintainLaneTruckStatus(false);

		return _dao;
	}

	/*
	 * Executes the booth workflow troubling section on the provided truck visit
	 */
	public TransactionAndVisitHolder submitVisitTrouble (TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey, boolean inIsTroubleClerk, List<UserMessage> inErrorMessages) {
		// Unlike the other submit methods, this one declares no checked exception and does not
		// call the lane status hook.
		ensureVisitHolder(inTvdtls, inStageId, inGate, inScanSetKey, null);
		_dao.setIsTroubleClerk(inIsTroubleClerk);

		// A null list leaves whatever messages the holder already had.
		if (inErrorMessages != null) {
			_dao.setErrorMessages(inErrorMessages);
		}

		List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
		if(_tvOrTranStage != null) {
			tasks.addAll(_tvOrTranStage.getAllTasks(GateTaskTimingEnum.ON_TROUBLE));
		}

		executeTasks(tasks);

		_dao.setErrors(hasErrors());

		return _dao;
	}

	public TransactionAndVisitHolder submitAppointment(GateAppointment inAppt, TruckVisitDetails inTvdtls, TruckTransaction inTran, Gate inGate, AppointmentActionEnum inAppointmentAction) throws BizViolation {
		// Defaults to a full run rather than validation only.
		return submitAppointment(inAppt,inTvdtls,inTran,inGate,inAppointmentAction,Boolean.FALSE);
	}

	public TransactionAndVisitHolder submitAppointment(GateAppointment inAppt, TruckVisitDetails inTvdtls, TruckTransaction inTran, Gate inGate, AppointmentActionEnum inAppointmentAction, Boolean inApptValidationOnly) throws BizViolation {
		// Internal and external visits can use different gate configurations.
		_gateConfig = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);
		List apptStageIds = _gateConfig.getApptStageIds();
		// With no appointment stages, the current holder is returned untouched, which is null if
		// no earlier call built one.
		if(apptStageIds == null || apptStageIds.isEmpty()) {
			return _dao;
		}
		// Only the first appointment stage is used; it must be set on the transaction before the
		// ensure step, which reads the stage id from the transaction.
		String apptStageId = (String) apptStageIds.get(0);
		inTran.setTranNextStageId(apptStageId);
		inTran.setTranStageId(apptStageId);

		inTran.setTranGate(inGate);

		// No other fields are passed on the appointment path.
		ensureTransactionAndVisitHolder(inTvdtls, inTran, inGate, null, false);
		_dao.setAppt(inAppt);
		_dao.setIsApptValidationOnly(inApptValidationOnly);
		boolean hasErrors = hasErrors();

		if (!hasErrors) {
			_dao.setIsTroubleClerk(NOT_TROUBLE_CLERK);

			// Dispatch actions run the dispatch task list; every other action runs the ordinary
			// appointment list.
			if (AppointmentActionEnum.DISPATCH.equals(inAppointmentAction)){
				executeTasks(((CachedGateStageTranTypeConfiguration)_tvOrTranStage).getAppointmentDisptachBizTasks());
			}
			else{
				executeTasks(((CachedGateStageTranTypeConfiguration)_tvOrTranStage).getAppointmentBizTasks());
			}

		}

		_dao.setErrors(hasErrors());
		// Copies all collected messages, not just SEVERE ones, onto the holder for the caller.
		_dao.setErrorMessages(RoadBizUtil.getMessageCollector().getMessages());
		maintainLaneTruckStatus(false);

		return _dao;
	}

	/**
	 * Reports whether a task belongs to the appointment task list for a sub type, without building
	 * a manager or holder.
	 */
	public static boolean apptTaskIncluded(CachedGateTask inTask, Gate inGate, TranSubTypeEnum inSubTypeEnum, AppointmentActionEnum inAppointmentAction){
		CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(inGate, false, true);
		String appointmentStageId = gateConfig.getAppointmentStageId();
		// Looks up the sub type stage at the gate's appointment stage; a missing stage returns
		// false.
		CachedGateStageTranTypeConfiguration tranStage = gateConfig.getSubTypeStage(inSubTypeEnum.getKey(),appointmentStageId);
		if(tranStage != null){
			List<CachedGateTask> tasks=null;
			if (inAppointmentAction == AppointmentActionEnum.DISPATCH){
			    tasks = tranStage.getAppointmentDisptachBizTasks();
			}
			else{
				tasks = tranStage.getAppointmentBizTasks();
			}

			// Membership relies on CachedGateTask equality.
			return tasks.contains(inTask);
		}
		return false;
	}

	
	private void ensureTransactionAndVisitHolder(TruckVisitDetails inTvdtls, TruckTransaction inTran, Gate inGate, Map inOtherFields, boolean inIsTrouble) {
		// Rebuilt when any cached piece is missing or the holder belongs to a different
		// transaction; the same transaction reuses the holder and its accumulated state.
		if(_dao == null || _tvOrTranStage == null || _gateConfig == null || !inTran.equals(_dao.getTran())) {
			String stageId = inTran.getTranStageId();
			_dao = new TransactionAndVisitHolder(inGate, stageId, inTvdtls, inTran);
			TranSubTypeEnum subType = inTran.getTranSubType();
			_gateConfig = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);
			_gateStage = _gateConfig.getStage(stageId);
			// Null when the gate configuration has no setup for this sub type at this stage.
			_tvOrTranStage = _gateConfig.getSubTypeStage(subType.getKey(), stageId);
			// Adds a SEVERE message, which the caller's later hasErrors check turns into a skipped
			// task run.
			if (_tvOrTranStage == null && !inIsTrouble) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID, null,
										new String[] {subType.getKey(), stageId});
			}
			_dao.setConfig(_gateConfig);
			_dao.setGate(inGate);

			_dao.setTvOrTranStage(_tvOrTranStage);
			_dao.setStage(_gateStage);
			_dao.addOtherFields(inOtherFields);
			_dao.setGateClientType(_clientType);
			_dao.setExtensionData(_extensionData);
			// The ignore-overridable-errors entry is added only when the visit asks for it.
			if(inTvdtls.getOverrideErrors()){
				_dao.put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,inTvdtls.getOverrideErrors());
			}
			// Failed tasks from the visit are handed to the holder so tasks can see them.
			_dao.setFailedTasks(inTvdtls.getFailedTasks());
		}
	}
	
	private void ensureVisitHolder(TruckVisitDetails inTvdtls, String inStageId, Gate inGate, Long inScanSetKey, List inApptNbrs) {
		// Reused whenever it exists, even for a different visit or stage, because only null fields
		// trigger a rebuild.
		if(_dao == null || _gateConfig == null) {
			_dao = new TransactionAndVisitHolder(inGate, inStageId, inTvdtls, null);
			_gateConfig = GateConfigFactory.getGateConfiguration(inGate, inTvdtls.isInternal(), true);
			_gateStage = _gateConfig.getStage(inStageId);
			// The visit path uses the stage's truck visit configuration rather than a sub type
			// configuration.
			_tvOrTranStage = _gateConfig.getStageTruckVisitConfig(inStageId);
			_dao.setGate(inGate);
			_dao.setScanSetKey(inScanSetKey);
			_dao.setApptNbrs(inApptNbrs);
			_dao.setGateClientType(_clientType);
			_dao.setExtensionData(_extensionData);
			_dao.setStage(_gateStage);
			// Unlike the transaction path, the override flag is always stored, true or false.
			_dao.put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, inTvdtls.getOverrideErrors());
		}
	}
	
	private boolean hasErrors() {
		// Counts every SEVERE message in the thread's collector, including any added before this
		// manager ran.
		return RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0;
	}
	
	/**
	 * Lets a caller run tasks against its own holder and stage; null arguments keep the manager's
	 * current ones.
	 */
	public void executeTasks(List inBizValidations, TransactionAndVisitHolder inDao, CachedGateStage inGateStage)
	{
		if (inDao != null)
		{
			_dao = inDao;
		}
		if (inGateStage != null)
		{
			_gateStage = inGateStage;
		}
		executeTasks(inBizValidations);
	}
	
	
	
	/*
	 * Execution of booth workflow task must occur with the truck visit known by the manager
	 */
	private void executeTasks(List inBizValidations) {
		// The thread data source is set to IN_GATE before any hook or task runs.
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
		customPreWorkflow(inBizValidations);
		
		// The aborted flag is checked before each task, so a task that aborts the holder stops all
		// tasks after it; _dao must already be set.
		for(int i=0;i<inBizValidations.size() && !_dao.isAborted();i++) {
			CachedGateTask task = (CachedGateTask)inBizValidations.get(i);
	
	    	LOGGER.debug(task.getId());
	    	// Tasks share results only through the holder they are given.
	    	task.execute(_dao);
		}
		
		// The post hook runs after the loop whether it finished or was aborted, but not if a task
		// throws.
		customPostWorkflow();
	}

	/*
	 * Currently does nothing
	 */
	private void maintainLaneTruckStatus(boolean inEndOfStage) {
		
	}	

	/*
	 * Executes the booth workflow preadvise section on the provided transaction
     */
	public void submitPreadvise(PreadviseParms inOutPreadviseParms) throws BizViolation
	{
		// The gate configuration is cached, but the task list comes from the stage already on the
		// parameters.
		_gateConfig = GateConfigFactory.getGateConfiguration(inOutPreadviseParms.getGate(), false, true);
		// A missing stage configuration is thrown as a BizViolation, not collected as a message.
		if (inOutPreadviseParms.getTvOrTranStage() == null)
		{
			String stageId = inOutPreadviseParms.getStage() == null ? null : inOutPreadviseParms.getStage().getId();
			throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID, null,
									new String[] {inOutPreadviseParms.getTranSubType().getKey(), stageId});
		}
		executePreadviseTasks(inOutPreadviseParms, ((CachedGateStageTranTypeConfiguration)inOutPreadviseParms.getTvOrTranStage()).getAllTasks(GateTaskTimingEnum.ON_SUBMIT));
		
	}

	/*
	 * Runs the preadvise tasks and records the resulting errors on the parameters
	 */
	private void executePreadviseTasks(PreadviseParms inOutPreadviseParms, List inBizValidations)
	{
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
		customPreWorkflow(inBizValidations);
		// No abort check here: every preadvise task runs.
		for(int i=0;i<inBizValidations.size();i++)
		{
			CachedGateTask task = (CachedGateTask)inBizValidations.get(i);
			task.execute(inOutPreadviseParms);
		}
		customPostWorkflow();

		// Errors and all messages are written back to the parameters, which are the only output.
		inOutPreadviseParms.setErrors(hasErrors());
		inOutPreadviseParms.setErrorMessages(RoadBizUtil.getMessageCollector().getMessages());

	}
		
	// -------------- Appointment Processing

	/*
	 * Executes the booth workflow on the provided truck visit appointment
	 */
	public TransactionAndVisitHolder submitTruckVisitAppointment(TruckVisitAppointment inTvAppt, TruckVisitDetails inTvdtls, Gate inGate) throws BizViolation {
		
		// The truck and driver are looked up only to decide which gate configuration applies.
		Truck truck = Truck.findTruck(inTvAppt.getTvapptTruckId(), inTvAppt.getTvapptTruckLicenseNbr());
		TruckDriver driver = TruckDriver.findDriverByCardId(inTvAppt.getTvapptDriverCardId());
		boolean isInternalTruck = truck != null && truck.isInternal();
		// A driver counts as internal when it has a non-blank CHE logon id.
		boolean isInternalDriver = driver != null && StringUtils.isNotBlank(driver.getDriverCheLogonId());
		// An internal truck or driver selects the internal gate configuration.
		_gateConfig = GateConfigFactory.getGateConfiguration(inGate, isInternalTruck || isInternalDriver, true);
		List tvapptStageIds = _gateConfig.getApptStageIds();
		if(tvapptStageIds == null || tvapptStageIds.isEmpty()) {
			// With no appointment stages, the current holder is returned as is, possibly null.
			return _dao;
		}
		String tvapptStageId = (String) tvapptStageIds.get(0);
		
		ensureVisitHolder(inTvdtls, tvapptStageId, inGate, null, null);
		_dao.setTvAppt(inTvAppt);
		TruckVisitDetails tv = _dao.getTv() == null ? null : _dao.getTv();
		if (tv != null)
			tv.setTvdtlsTruck(truck);
		if(_tvOrTranStage != null) {

            // Only the on-submit tasks are run; no validation tasks are added on this path.
            List bizTasks = _tvOrTranStage.getTasks(GateTaskTimingEnum.ON_SUBMIT);

            executeTasks(bizTasks);

			_dao.setErrors(hasErrors());
		}
		
		maintainLaneTruckStatus(true);

		return _dao;
	}

    /*
     * Executes the booth workflow preadvise section on the provided transaction
     * to validate provided unit id is valid
     */
    public void validateIFTUnit(PreadviseParms inOutPreadviseParms) throws BizViolation {
        // Same stage check as submitPreadvise; it throws before any task runs.
        _gateConfig = GateConfigFactory.getGateConfiguration(inOutPreadviseParms.getGate(), false, true);
        if (inOutPreadviseParms.getTvOrTranStage() == null) {
            String stageId = inOutPreadviseParms.getStage() == null ? null : inOutPreadviseParms.getStage().getId();
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID, null,
                    new String[]{inOutPreadviseParms.getTranSubType().getKey(), stageId});
        }
        // Tasks run first, so their errors and messages are recorded on the parameters even when
        // the check below then throws.
        executeIFTTasks(inOutPreadviseParms, ((CachedGateStageTranTypeConfiguration) inOutPreadviseParms.getTvOrTranStage()).getAllTasks(GateTaskTimingEnum.ON_SUBMIT));

		
			// An import unit with no inbound carrier is rejected regardless of the task results.
			if (inOutPreadviseParms.getTranUnitCategory() == UnitCategoryEnum.IMPORT && inOutPreadviseParms.getTranIbCarrier() == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__IB_CARRIER_NOT_PROVIDED, null);
        }
    }

    /*
     * Runs the IFT tasks and records the resulting errors on the parameters
     */
    private void executeIFTTasks(PreadviseParms inOutPreadviseParms, List inBizValidations) {
        ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
        customPreWorkflow(inBizValidations);
        for (int i = 0; i < inBizValidations.size(); i++) {
            CachedGateTask task = (CachedGateTask) inBizValidations.get(i);
            task.execute(inOutPreadviseParms);
    }
        customPostWorkflow();

        inOutPreadviseParms.setErrors(hasErrors());
        inOutPreadviseParms.setErrorMessages(RoadBizUtil.getMessageCollector().getMessages());

    }

    /*
     * True when the transaction has trouble at its stage, may proceed despite it, and that stage
     * comes after the given current stage.
     */
    public static boolean isResolvingTroubleAtPastStage(TruckTransaction inTran, String inCurrentTranStageId) {
	    Boolean returnFlag = false;
	    // A null transaction or a null stored stage id gives false.
	    if(inTran != null && inCurrentTranStageId != null) {
		    String processingAtStage = inTran.getTranStageId();
		    // Only applies when the transaction has trouble at its processing stage and that
		    // trouble still lets it move on.
		    if(processingAtStage != null && inTran.hasTroubleAtStage(processingAtStage) && inTran.canProceedToNextStageIfTrouble(processingAtStage)){
			    // Stage order is read from the configuration of the transaction's next gate.
			    CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(inTran.getNextGate(), false,false);
			    // Equal stage ids give false before any order check is made.
			    if(gateConfig != null && !processingAtStage.equals(inCurrentTranStageId)){
				    if(gateConfig.isStageAfter(inCurrentTranStageId, processingAtStage)){
					    returnFlag = true;
				    }
			    }
		    }

	    }
	    return returnFlag;
    }
	 // ========================== WORKFLOW INTERCEPTOR METHODS ========================
	
	private void customPreWorkflow(List<CachedGateTask> inTasks) {
		if(_wfInterceptor != null) {
			// The interceptor sees the holder and the full task list before any task runs.
			_wfInterceptor.preWorkflow(_dao, inTasks);
		}
	}
	
	private void customPostWorkflow() {
		if(_wfInterceptor != null) {
			// The post hook receives only the holder.
			_wfInterceptor.postWorkflow(_dao);
		}
	}
	
	// ========================== WORKFLOW INTERCEPTOR FINDER METHODS ========================

	public String getWorkflowInterceptorName() {
		// Example: gate G-1, stage IN and sub type key DI give GateWorkflowG1INDI after
		// non-alphanumerics are stripped.
		StringBuilder ctxName = new StringBuilder( _gate.getGateId() ).append(_stageId);
		if (_tranType != null)
		{
			ctxName.append(_tranType.getKey());
		}
		if (_wfTiming != null)
		{
			StringBuilder timingId = new StringBuilder();
			boolean toUpper = true;
			// Camel-cases the timing key: each alphanumeric run starts upper case and separators
			// are dropped, so a key such as on-submit becomes OnSubmit, while later letters keep
			// their case.
			for (char c : _wfTiming.getKey().toCharArray())
			{
				if (Character.isLetterOrDigit(c))
				{
					timingId.append(toUpper ? Character.toUpperCase(c): c);
					toUpper = false;
				}
				else
					toUpper = true;
			}
			ctxName.append(timingId);
		}
		// The final strip removes any non-alphanumeric characters still left in the gate id, stage
		// id or sub type key.
		return EXTENSION_PREFIX + ctxName.toString().replaceAll("[^a-zA-Z0-9]", "");
	}

	private EGateWorkflowInterceptor getWorkflowInterceptor() {
		// Looked up as a gate workflow interceptor extension in the thread user context; the
		// result may be null.
		return (EGateWorkflowInterceptor)ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(), getWorkflowInterceptorName(),
				RoadExtensionTypes.GATE_WORKFLOW_INTERCEPTOR);
	}

	/**
	 * Returns the list given at construction or the empty list that replaced a null argument.
	 */
	public List<? extends Serializable> getExtensionData() {
		return _extensionData;
	}
	

	private static final Logger LOGGER = Logger.getLogger(WFTransactionManager.class);
	/**
	 * Bean id that isCreateTruckTransactionStagesTaskIncluded matches against the on-submit tasks.
	 */
	private static final String CREATE_TRUCK_TRANSACTION_STAGES = "createTruckTransactionStages";
}
