package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.util.PrintUtil;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.PrintRequestList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {
	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());
	/**
	 * For submitting a Truck Visit in TROUBLE
	 *
	 * @param inTranChanges : all the Truck Visit Details metafield changes
	 * @param inTruckVisitDetails : TruckVisitDetails (Optional)
	 * @param inGateId : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inMessages : The user defined messages which can be expected by a potential API caller
	 * @param inClientType the client type
	 * @return TruckVisitDetails : will contain the loaded/created tvDtls object.
	 * @throws BizViolation BizViolations
	 */
	@Override
	public TruckVisitDetails submitTroubleTruckVisit(FieldChanges inTranChanges, TruckVisitDetails inTruckVisitDetails, String inGateId, String inStageId, List<UserMessage> inMessages, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
		TruckVisitDetails tvdtls = inTruckVisitDetails;
		// A visit gkey in the changes takes precedence over the passed visit. If no row matches,
		// tvdtls becomes null and a new visit is created below.
		if (inTranChanges.hasFieldChange(ArgoField.CVD_GKEY)) {
			Serializable tvdtlsGkey = inTranChanges.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, (Long) tvdtlsGkey);
		}

		String truckLicNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR)) {
			truckLicNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		}
		String truckId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_ID)) {
			truckId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_ID);
		}
		// The trucking id is used only when no explicit truck id was given. A numeric value is
		// read as a truck gkey and replaced by that truck's id. If no truck has that gkey, truckId
		// stays null.
		if (truckId == null && inTranChanges.hasFieldChange(RoadBizMetafield.TVDTLS_TRUCKING_ID)) {
			String truckGkeyAsString = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadBizMetafield.TVDTLS_TRUCKING_ID);
			if (truckGkeyAsString != null) {
				try {
					Long truckGkey = Long.parseLong(truckGkeyAsString);
					Truck truck = (Truck) HibernateApi.getInstance().get(Truck.class, truckGkey);
					if (truck != null) {
						truckId = truck.getTruckId();
					}
				} catch (NumberFormatException e) {
					truckId = truckGkeyAsString;
				}
			}
		}

		String driverCardId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID)) {
			driverCardId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_CARD_ID);
		}

		String driverName = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_NAME)) {
			driverName = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_NAME);
		}

		String driverLicenseNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR)) {
			driverLicenseNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_DRIVER_LICENSE_NBR);
		}

		String batNbr = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_BAT_NBR)) {
			batNbr = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_BAT_NBR);
		}

		String truckTagId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID)) {
			truckTagId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
		}

		String trkcId = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRUCKING_CO_ID)) {
			trkcId = RoadBizUtil.getFieldChangeStringValue(inTranChanges, RoadField.TVDTLS_TRUCKING_CO_ID);
		}

		Long trkcGkey = null;
		if (inTranChanges.hasFieldChange(RoadField.TVDTLS_TRK_COMPANY)) {
			trkcGkey = RoadBizUtil.getFieldChangeLongValue(inTranChanges, RoadField.TVDTLS_TRK_COMPANY);
		}
		Gate gate = Gate.findGateById(inGateId, true);
		Truck.findTruck(truckLicNbr, truckId, TruckingCompany.load(trkcGkey), null, null);

		// A visit is created only when none was passed or found by gkey. This means an existing
		// visit keeps its own truck and driver data.
		if(tvdtls == null){
			tvdtls = createTruckVisit(
					inGateId, inStageId, null, null, null,
					truckId, truckTagId,
					truckLicNbr, trkcId, trkcGkey,
					driverCardId, driverLicenseNbr, null,
					batNbr, inTranChanges, inClientType, inExtensionData);
		}
		if (tvdtls != null) {
			// The trouble status and flag are set on both existing and newly created visits. Stats
			// are recorded only when a visit exists.
			tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
			tvdtls.setTvdtlsHasVisitTrouble(Boolean.TRUE);

			RoadStatsManager statsManager = (RoadStatsManager)Roastery.getBean("roadStatsManager");
			statsManager.recordStageHadTrouble(gate, inStageId, tvdtls);

		}

		return tvdtls;
	}

	/**
	 * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config will decide what work flow action to take for for this .
	 *
	 * @param inTvdtls  : TruckVisitDetails
	 * @param inGateId  : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inClientType corresponding client that the gate task is running on
	 * @param inErrorMsgs collection of error messages at various stage
	 */
	@Override
	public void executeTruckVisitTroubleTasks(TruckVisitDetails inTvdtls, String inGateId, String inStageId, List<UserMessage> inErrorMsgs, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) {
		executeTruckVisitTroubleTasks(inTvdtls,inGateId,inStageId,inErrorMsgs,inClientType,inExtensionData,null);
	}
	
	/**
	 * This is an overloaded method to support print requests for visit trouble actions
	 * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config
	 * will decide what work flow action to take for for this .
	 *
	 * @param inTvdtls  : TruckVisitDetails
	 * @param inGateId  : The gate id (optional)
	 * @param inStageId : The stage id (optional)
	 * @param inClientType corresponding client that the gate task is running on
	 * @param inErrorMsgs collection of error messages at various stage
	 * @param inOutValueObject value object with client's response properties
	 */
	@Override
	public void executeTruckVisitTroubleTasks(final TruckVisitDetails inTvdtls, final String inGateId, final String inStageId, final List<UserMessage> inErrorMsgs, final GateClientTypeEnum inClientType, final List<? extends Serializable> inExtensionData, final ValueObject inOutValueObject) {
		// For submitting the visit in trouble
		Gate gate = Gate.findGateById(inGateId, true);
		WFTransactionManager wfMgr = WFTransactionManager.getWFManager(gate, inStageId, GateTaskTimingEnum.ON_TROUBLE, inClientType, inExtensionData);

		TransactionAndVisitHolder tvHolder;
		tvHolder = wfMgr.submitVisitTrouble(
				inTvdtls, gate, inStageId, null, true, inErrorMsgs);

		// Print requests are handed back only when the caller supplied a value object. The shorter
		// overload passes null, so its print requests are dropped.
		if (inOutValueObject != null && tvHolder.getPrintRequests() != null) {
			inOutValueObject.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), tvHolder.getPrintRequests().getEntries());
		}
	}
	
	/**
	 * Finds the chassis profile based either of the keys
	 * @param inTvGkey - TruckVisitDetails.CVD_GKEY
	 * @param inTranGkey - TruckVisitTransaction Gkey
	 * @return - Chassis profile
	 */
	@Override
	public ChassisProfile findChassisProfile(Long inTvGkey, Long inTranGkey) {
		ChassisProfile chassisProfile = null;
		// Keys that are null or not positive count as absent. The visit key wins when both are
		// given, and the transaction key is not tried if the visit key is set.
		if (inTvGkey != null && inTvGkey > 0) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);
			if (tvdtls != null) {
				chassisProfile = tvdtls.getTvdtlsChassisProfile();
			}
		} else if (inTranGkey != null && inTranGkey > 0) {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
			// A transaction with no truck visit yields a null profile.
			if (tran != null && tran.getTranTruckVisit() != null) {
				chassisProfile = tran.getTranTruckVisit().getTvdtlsChassisProfile();
			}
		}
		return chassisProfile;
	}

	/**
	 * Utility to convert fieldChanges to Map
	 * @param inChanges - fieldchanges to be converted
	 * @return - Map object
	 */
	private Map convertToMap(FieldChanges inChanges) {
		Map fieldsMap = new HashMap();
		if (inChanges != null) {
			for (Iterator itr = inChanges.getIterator(); itr.hasNext(); ) {
				FieldChange change = (FieldChange) itr.next();
				// If the same metafield appears more than once, the later change's value
				// overwrites the earlier one. A null input gives an empty map.
				fieldsMap.put(change.getMetafieldId(), change.getNewValue());
			}
		}
		return fieldsMap;
	}

	/**
	 * Facade to print all documents
	 * @param inPrintRequests
	 */
	@Override
	public void printAllDocuments(final PrintRequestList inPrintRequests){
		if(inPrintRequests != null){
			for (PrintRequestEntry request : inPrintRequests.getEntries()) {
				DocumentType docType = DocumentType.findDocumentType(request.getDocTypeId());
				// Each queued request is printed as a single copy.
				this.printDocument(request.getDocGkey(), request.getPrinterGkey(), docType, 1);
			}
		}
	}

	/**
	 * Facade to print document. This method delegate the call directly to {@link PrintUtil} as this has document and printer information business objects.
	 * @param inDocGkey - Document to be printed
	 * @param inPrinterGkey - Printer gkey
	 * @param inDocType - Document type
	 * @param inNumberOfCopies - number of copies
	 */
	@Override
	public void printDocument(Long inDocGkey, Long inPrinterGkey, DocumentType inDocType, int inNumberOfCopies){
		Printer printer = Printer.loadPrinterByPrimaryKey(inPrinterGkey);
		// An unknown printer key prints nothing and reports nothing.
		if(printer != null){
			if(printer.getHwHostAddress() != null){
				Document doc = Document.loadDocByPrimaryKey(inDocGkey);
				byte[] printOutput = doc.transformData(printer.getPrinterDriver());
				PrintUtil.print(printOutput, printer.getHwHostAddress(), printer.getPrtrQueueName(),inNumberOfCopies);
			}else{
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,RoadPropertyKeys.GATE__ERROR_INVALID_PRINTER_ADDRESS,null,new String[]{printer.getHwId()});
			}
		}
	}

	/**
	 * Handle cancel ufv if the new stage lesser than receival and delivery stage at that time cancel truck transactions
	 * @param inUfv - UnitFacilityVisit
	 * @param inPriorStage - Prior Stage
	 * @param inNewStage - Changed Stage
	 */
	@Override
	public void handleUfvRectify(UnitFacilityVisit inUfv, UfvTransitStateEnum inPriorStage, UfvTransitStateEnum inNewStage) {
		//Handle transit states that need cancellation of truck transactions (numeric transit state values)
		int priorStage = UnitFacilityVisit.getTransitStateValue(inPriorStage);
		int newStage = UnitFacilityVisit.getTransitStateValue(inNewStage);
		// Receival transactions are cancelled only when moving from above 1 down to 1 or below.
		// For example, prior 4 and new 1 sets both flags, and prior 4 and new 2 sets only the
		// delivery flag.
		boolean cancelReceivalTransactions = (newStage <= 1) && (priorStage > 1);
		// Transit states are compared as numbers, so their order matters. Delivery transactions
		// are cancelled only when the prior state was above 3 and the new one is 3 or below, or
		// exactly 7. For example, prior 5 and new 2 cancels deliveries, while prior 2 and new 7
		// does not.
		boolean cancelDeliveryTransactions = ((newStage <= 3) || (newStage == 7)) && (priorStage > 3);
		CancelReason reason = CancelReason.ufvRectify();

		if (cancelReceivalTransactions || cancelDeliveryTransactions) {
			for (TruckTransaction tran : RoadManagerUtil.getTruckTransactionsForUfv(inUfv)) {
				// A failed cancel is logged and the loop goes on, so one violation does not stop
				// the remaining transactions from being cancelled.
				try {
					if (cancelReceivalTransactions && tran.isReceival()) {
						cancelTruckTransaction(tran, reason, false);
					} else if (cancelDeliveryTransactions && tran.isDelivery()){
						cancelTruckTransaction(tran, reason, false);
					}
				} catch (BizViolation bve) {
					LOGGER.error(bve.getMessage());
				}
			}
		}
	}

	/**
	 * Cancel the truck visit transaction if user has permission
	 *
	 * @deprecated
	 * Use {@link #cancelTruckTransaction(TruckTransaction, CancelReason, boolean)} API instead.
	 *
	 * @param inTruckTransaction transaction to cancel
	 * @throws BizViolation
	 */
	@Override
	@Deprecated
	public void cancelTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation {
		// Delegates with no cancel reason.
		cancelTruckTransaction(inTruckTransaction, null, false);
	}

}
