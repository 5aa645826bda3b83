package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.printing.drivers.DriverFormatException;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants,
																													 GateApiConstants {

	public static final String VALIDATE_CONTAINER_GROOVY_CLASS = "GateInspCtrValidateCustomGroovyImpl";

	public static final String VALIDATE_CONTAINER_METHOD = "validateContainer";

	public static final String VALIDATE_GATE_INSPECTION_COMMIT = "GateInspCommitCustomGroovyImpl";
	public static final String VALIDATE_CHANGES_METHOD = "validateChanges";

	private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

	private static final String VALIDATE_COMMIT_CONFIRM_FIELDS = "validateCommitConfirmFields";

	private static final MetafieldIdList BLFIELDS           = new MetafieldIdList(new MetafieldId[]{
			InventoryCargoField.BL_NBR,
			InventoryCargoField.BL_LINE_OPERATOR,
			InventoryCargoField.BL_CARRIER_VISIT});

	/**
	 * Returns an empty list, not null, when the damages are null or have no items. Unlike
	 * obtainDmgsDamageItemsVao, it also copies size, location and the repaired and reported
	 * values.
	 */
	@Nullable
 	private static List<ValueObject> getDmgItemVao(UnitEquipDamages inDmgs) {
		List<ValueObject> vaolst = new ArrayList<ValueObject>();
		if (inDmgs != null && !inDmgs.getDmgsItems().isEmpty()) {
			Iterator it = inDmgs.getDamageItemsIterator();
			while (it.hasNext()) {
				UnitEquipDamageItem dmgitem = (UnitEquipDamageItem) it.next();
				ValueObject vao = dmgitem.getValueObject();
				vao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgitem.getDmgitemType().getEqdmgtypId());
				vao.setFieldValue(UnitField.DMGITEM_TYPE_DESC, dmgitem.getDmgitemType().getEqdmgtypDescription());
				vao.setFieldValue(InventoryField.DMGITEM_COMPONENT, dmgitem.getDmgitemComponent().getEqcmpId());
				vao.setFieldValue(UnitField.DMGITEM_CMP_DESC, dmgitem.getDmgitemComponent().getEqcmpDescription());
				vao.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, dmgitem.getDmgitemDescription());
				vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY,  dmgitem.getDmgitemType().getEqdmgtypGkey());
				vao.setFieldValue(ArgoRefField.EQCMP_GKEY,  dmgitem.getDmgitemComponent().getEqcmpGkey());
				vao.setFieldValue(InventoryField.DMGITEM_LENGTH,  dmgitem.getDmgitemLength());
				vao.setFieldValue(InventoryField.DMGITEM_WIDTH,  dmgitem.getDmgitemWidth());
				vao.setFieldValue(InventoryField.DMGITEM_DEPTH, dmgitem.getDmgitemDepth());
				vao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgitem.getDmgitemLocation());
				vao.setFieldValue(InventoryField.DMGITEM_REPAIRED, dmgitem.getDmgitemRepaired());
				vao.setFieldValue(InventoryField.DMGITEM_REPORTED, dmgitem.getDmgitemReported());
				vaolst.add(vao);
			}
		}
		return vaolst;
	}

	/**
	 * Obtains a list of the damage items in the given Damages object as Value Objects, and optionally filters the
	 * damage list to only include currently un-repaired damage.
	 *
	 * @param inDmgs           The damages to get the list of value objects from.
	 * @param inIgnoreRepaired Whether the damages list should ignore damage items that are repaired
	 *
	 * @return List of valueobjects representing the damages
	 */
	private static List<ValueObject> obtainDmgsDamageItemsVao(UnitEquipDamages inDmgs, boolean inIgnoreRepaired) {
		// The damages must not be null here, since their items are read without a check.
		Collection<UnitEquipDamageItem> items = inDmgs.getDmgsItems();
		List<ValueObject> dmgList = new ArrayList<ValueObject>();
		for (UnitEquipDamageItem damageItem : items) {
			// An item counts as repaired whenever its repaired value is non-null, whatever that
			// value is.
			if (inIgnoreRepaired && damageItem.getDmgitemRepaired() != null) {
				continue;
			}
			ValueObject vao = damageItem.getValueObject();
			vao.setFieldValue(InventoryField.DMGITEM_TYPE, damageItem.getDmgitemType().getEqdmgtypId());
			vao.setFieldValue(UnitField.DMGITEM_TYPE_DESC, damageItem.getDmgitemType().getEqdmgtypDescription());
			vao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageItem.getDmgitemComponent().getEqcmpId());
			vao.setFieldValue(UnitField.DMGITEM_CMP_DESC, damageItem.getDmgitemComponent().getEqcmpDescription());
			vao.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, damageItem.getDmgitemDescription());
			vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageItem.getDmgitemType().getEqdmgtypGkey());
			vao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageItem.getDmgitemComponent().getEqcmpGkey());
			dmgList.add(vao);
		}
		return dmgList;
	}

	/**
	 * Visit values only fill fields that are absent or null in the value object and never replace
	 * one already there. The same object is returned, or null when it was null.
	 */
	private static ValueObject updateUnscannedValuesFromTruckVisitDetails(TruckVisitDetails inTvdtls, ValueObject
			inTvdtlsVao) {
		if (inTvdtlsVao != null && inTvdtls != null) {
			// Fill in truck visit values that the value object does not already carry
			if (inTvdtls.getTvdtlsBatNbr() != null) {
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_BAT_NBR, inTvdtls.getTvdtlsBatNbr());
			}
			if (inTvdtls.getTvdtlsTruckId() != null) {
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_TRUCK_ID, inTvdtls.getTvdtlsTruckId());
			}
			if (inTvdtls.getTvdtlsTrkCompany() != null) {
				// The trucking company is sent as its gkey, not as the entity.
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_TRK_COMPANY, inTvdtls.getTvdtlsTrkCompany()
						.getBzuGkey());
			}
		}
		return inTvdtlsVao;
	}

	private void updateTruckVisitFlexFields(TruckVisitDetails inTvdtls, ScanSet inScan, ValueObject inTvdtlsVao) {
		if (inTvdtlsVao != null && inTvdtls != null && inScan != null) {

			// If there were any unscannable changes in the other flex fields, be sure to send them back as well
			for (int i = 0; i < SCAN_TV_FLEX_FIELDS_METAFIELDIDS.length; i++) {
				// The two flex-field arrays are read in parallel, so they must have the same
				// length and order, with entry i of each naming the same field.
				MetafieldId scanMetafieldId = SCAN_TV_FLEX_FIELDS_METAFIELDIDS[i];
				MetafieldId tvMetafieldId = TV_FLEX_FIELDS_METAFIELDIDS[i];
				// A visit value is sent back only for fields the scan left unset. Unlike the
				// unscanned values above, it overwrites whatever the value object already holds.
				if(inScan.getField(scanMetafieldId) == null && inTvdtls.getField(tvMetafieldId) != null) {
						// Only copy values that are not blank
						String tvFF = (String)inTvdtls.getField(tvMetafieldId);
						if(StringUtils.isNotBlank(tvFF)){
							inTvdtlsVao.setFieldValue(tvMetafieldId, tvFF);
						}
				}
			}
		}
	}

	public static Date getDate() {
		Calendar cal = Calendar.getInstance();
		return (DateUtil.getDSTSafeCalendarTime(cal));
	}

	/**
	 * The provider is looked up from the bean registry on every call.
	 */
	private static RoadConfigurableFormFieldProvider getRoadFormFieldProvider(){
		return (RoadConfigurableFormFieldProvider)Roastery.getBean("roadFormFieldProvider");
	}

	@Override
	public void n4ApplicationVersionInformation(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	}

	@Override
	public void test(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	}

	@Override
	public void submitTruckVisit(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Only the first CRUD operation is read, and the truck visit gkey travels in its CVD_GKEY
		// change. With no operation the gkey stays null and nothing is submitted.
		Iterator crudIterator = inRequest.getCrudOperationIterator();
		Long tvdtlsGkey = null;
		if (crudIterator.hasNext()) {
			CrudOperation crud = (CrudOperation) crudIterator.next();
			FieldChanges fields = crud.getFieldChanges();
			tvdtlsGkey = (Long) fields.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
		}
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		boolean forceStage = false;
		// The flag counts only when it is the String "true"; a Boolean TRUE or any other value
		// leaves forceStage false.
		if (inRequest.getParameterValue("forceStageFlag") != null)
			forceStage = inRequest.getParameterValue("forceStageFlag").equals("true");
		PrintRequestList printRequests = new PrintRequestList();
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			if (tvdtlsGkey != null) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				if (tvdtls != null) {
					tvdtls.setOverrideErrors((Boolean)inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId()));
					Gate gate = Gate.findGateById(gateId, true);
					// Without a gate configuration the visit goes to trouble by default and the
					// all-done check is off.
					Boolean sendToTrouble = true;
					CachedGateConfiguration config= tvdtls.getGateConfiguration();
					boolean checkIfAllDone  = false;
					if(config!= null) {
						CachedGateStage stage = config.getRequiredStage(stageId);
						sendToTrouble = stage.openBarrierOnTrouble();
						checkIfAllDone = stage.getCheckIfAllDone();
					}

					// Resubmitting is skipped only when the stage asks for the all-done check and
					// the visit is already COMPLETE with no next stage; the response then carries
					// no result.
					if(checkIfAllDone && tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.COMPLETE) && tvdtls.getTvdtlsNextStageId() == null){
						LOGGER.info("TruckVisit completed already");
					}
					else {
						// An explicit force flag from the request wins. Otherwise the stage is
						// forced only when the visit has a trouble transaction and the manager
						// allows it to proceed under the visit's gate configuration.
						if (!forceStage)
							forceStage = tvdtls.hasTroubleTransaction() && manager.canTruckVisitProceedToNextStageIfTrouble(tvdtls, tvdtls.getGateConfiguration());
						manager.submitTruckVisit(tvdtls, forceStage, gate, stageId, null, GateClientTypeEnum.CLERK, printRequests, false, sendToTrouble, null);
						// The print requests become the result only when some were produced;
						// otherwise the response has no result.
						if (!printRequests.isEmpty()) {
							ValueObject vao = new ValueObject("printRequestEntry");
							vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
							inOutResponse.setResult(vao);
						}
					}

				}
			}
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	@Override
	public void loadTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Iterator crudIterator = inRequest.getCrudOperationIterator();
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

		if (crudIterator.hasNext()) {
			CrudOperation crud = (CrudOperation) crudIterator.next();
			FieldChanges fields = crud.getFieldChanges();
			FieldChange fcTrkLicNbr = fields.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
			FieldChange fcTrkTranNbr = fields.getFieldChange(RoadField.TRAN_NBR);
			FieldChange fcTrkTranGkey = fields.getFieldChange(RoadField.TRAN_GKEY);
			FieldChange fcDrvLicNbr = fields.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
			FieldChange fcGosTvKey = fields.getFieldChange(RoadField.TVDTLS_GOS_TV_KEY);
			FieldChange fcTruckId = fields.getFieldChange(RoadField.TVDTLS_TRUCK_ID);
			FieldChange fcDriverCardId = fields.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID);
			FieldChange fcBatNbr = fields.getFieldChange(RoadField.TVDTLS_BAT_NBR);
			Gate gate = Gate.findGateById(gateId, false);
			Long gosTvKey = null;
			if (fcGosTvKey != null)
				gosTvKey = (Long) fcGosTvKey.getNewValue();
			FieldChange requiredFields = fields.getFieldChange(MetafieldIdFactory.valueOf("reqFields"));
			MetafieldIdList returnMfList;
			if (requiredFields != null) {
				returnMfList = new MetafieldIdList((MetafieldId[]) requiredFields.getNewValue());
			}
			else
				returnMfList = new MetafieldIdList();
			// These three are always returned on top of the requested fields, so the caller gets
			// back the CVD_GKEY that submitTruckVisit later reads as the visit key.
			returnMfList.add(RoadField.TVDTLS_NEXT_STAGE_ID);
			returnMfList.add(RoadField.TVDTLS_GATE);
			returnMfList.add(ArgoField.CVD_GKEY);

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			try {
				// Every change except the GOS key is dereferenced directly, so the request must
				// carry each of them, even when its value is null.
				TruckVisitDetails tvdtls = roadMgr.loadTruckVisit(gate, stageId, (String) fcTrkLicNbr.getNewValue(), (Long) fcTrkTranNbr.getNewValue(), (Long) fcTrkTranGkey.getNewValue(), (String) fcDrvLicNbr.getNewValue(), gosTvKey, (String) fcTruckId.getNewValue(), (String) fcDriverCardId.getNewValue(), (String) fcBatNbr.getNewValue());
				// A result is returned only when the collector holds no errors; messages on the
				// visit and transaction are then added as warnings, not errors.
				if (!RoadBizUtil.getMessageCollector().hasError() && tvdtls != null) {
					inOutResponse.setResult(tvdtls.getValueObject(returnMfList));
					List<MetafieldUserMessage> messages = tvdtls.getAllLatestMgsByTruckVisitAndTran();
					ArgoUtils.appendMessagesToCollectorAsWarnings(messages);
					// This must run after setResult, because it edits the "TruckVisitDetails"
					// value object already placed in the response.
					fillVAOWithTransactionDtls(inOutResponse, tvdtls, fcTrkTranNbr.getNewValue(), fcTrkTranGkey.getNewValue());
				}
			} catch (BizViolation bve) {
				inOutResponse.registerExceptions(bve);
			}
		}
	}

	/**
	 * Marks the transaction that matches the given number or gkey. If neither is given nothing
	 * changes, and if several transactions match, the last one seen wins.
	 */
	private void fillVAOWithTransactionDtls(BizResponse inOutResponse, TruckVisitDetails inTvdtls, Object inTranNumber,
											Object inTranGkey) {
		if (inTranNumber != null || inTranGkey != null) {
			ValueObject vao = inOutResponse.getValueObject("TruckVisitDetails");
			Iterator itr = inTvdtls.getTvdtlsTruckTrans().iterator();

			while (itr.hasNext()) {
				TruckTransaction tran = (TruckTransaction) itr.next();
				if ((tran.getTranNbr() != null && tran.getTranNbr().equals(inTranNumber)) || (tran.getTranGkey() != null && tran.getTranGkey().equals(inTranGkey))) {
					vao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, tran.getTranGkey());
				}
			}
		}
	}


	@Override
	public void submitTransaction(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		Boolean slotOverride = (Boolean) inRequest.getParameterValue("slotIsEntered");
		FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
		FieldChanges tranChanges = getFieldChanges(inRequest);
		PrintRequestList printRequests = new PrintRequestList();
		RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

		// A gate gkey takes precedence over a gate id when both are given.
		Long gateGkey = (Long) inRequest.getParameterValue(RoadField.GATE_GKEY.getFieldId());
		Gate gate;
		if (gateGkey != null) {
			gate = Gate.findGateByGkey(gateGkey);
		} else {
			String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
			gate = Gate.findGateById(gateId, true);
		}

		// The transaction changes must carry the truck visit key; the gate configuration is then
		// chosen by whether that visit is internal.
		Long tvdtlsGkey = (Long) tranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, tvdtls.isInternal(), true);
		CachedGateStage stage = config.getRequiredStage(stageId);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Executing RoadFacade submitTransaction for truck visit: " + tvdtls + " at stage: " + stage);
		}
		TruckTransaction tran = roadMgr.submitTransaction(gate, stage, tvdtls, slotOverride, tranChanges, nonTranChanges, printRequests, (TruckActionsHolder) null, GateClientTypeEnum.CLERK, (List) null);
		CrudResult cr = new CrudResult();
		cr.registerNewInstanceKey(tran.getPrimaryKey());
		inOutResponse.addCrudResult(cr);
		// Failed tasks are passed back only when non-transaction changes were supplied.
		if (nonTranChanges != null)
			inOutResponse.setAttribute(RoadBizMetafield.FAILED_TASKS.getFieldId(), nonTranChanges.getFieldChange(RoadBizMetafield.FAILED_TASKS));
		// When errors were collected, the result carries only the transaction number and any print
		// requests are not returned. Print requests are returned only on an error-free submit.
		if (TransactionParms.getBoundParms().getMessageCollector().hasError()) {
			ValueObject vao = new ValueObject("TruckTransaction");
			vao.setFieldValue(RoadField.TRAN_NBR, tran.getTranNbr());
			inOutResponse.setResult(vao);
		} else if (!printRequests.isEmpty()) {
			ValueObject vao = new ValueObject("printRequestEntry");
			vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
			inOutResponse.setResult(vao);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Done executing RoadFacade.submitTransaction");
		}
	}

	public void getDocByGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long docGkey = (Long) inRequest.getParameterValue(RoadField.DOC_PK.getFieldId());
		Document doc = (Document) HibernateApi.getInstance().load(Document.class, docGkey);
		PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());

		try {
			populateDocumentVao(doc, inOutResponse, printerDriver);
		} catch (DriverFormatException driverFormatException) {
			// A document the printer driver cannot format is reported as invalid for the
			// transaction, naming its document type id.
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{doc.getDocDocType().getDoctypeId()});
		}
	}

	@Override
	public void getDocByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
		PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		// When no transaction exists for the gkey, the response is left empty and no violation is
		// raised.
		if (tran != null) {
			// Only the latest document for the transaction is returned. When there is none, a
			// violation naming the transaction number is thrown.
			Document doc = Document.findLatestDocumentForTransaction(tran);
			if (doc == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{tran.getTranNbr()});
			}

			try {
				this.populateDocumentVao(doc, inOutResponse, printerDriver);
			} catch (DriverFormatException driverFormatException) {
				throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{doc.getDocDocType().getDoctypeId()});
			}
		}

	}

}
