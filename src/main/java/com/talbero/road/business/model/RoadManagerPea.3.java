package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants,
		GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	/**
	 * Submits only those transactions whose next stage equals inStageId; others are passed over.
	 * Returns true when none of the submitted ones report errors, so a null or empty set, or one
	 * with no match, also gives true.
	 */
	private boolean submitTransactions(TruckVisitDetails inTvdtls,
									   Set<TruckTransaction> inTransactions,
									   Gate inGate, String inStageId,
									   Long inScanSetKey,
									   boolean inForceStage,
									   GateClientTypeEnum inClientType,
									   PrintRequestList inOutPrintRequests,
									   Map inDocuments,
									   List<? extends Serializable> inExtensionData) throws BizViolation {

		boolean anyTransactionFailed = false;
		if (inTransactions != null) {
			for (TruckTransaction tran : inTransactions) {
				if (LOGGER.isDebugEnabled()) LOGGER.debug("Submitting transaction: " + tran);

				// Only transactions whose next stage is this stage are submitted.
				if (tran.getTranNextStageId() != null && tran.getTranNextStageId().equals(inStageId)) {
					// These four calls run before the workflow submit, so the transaction reaches
					// the workflow already carrying this stage, this gate and an OK status.
					tran.setTranStageId(inStageId);
					tran.setTranGate(inGate);
					tran.determineNextStage();
					tran.setStatusOkForStage();
					WFTransactionManager wfmanager = WFTransactionManager.getWFManager(
							inGate, inStageId, tran.getTranSubType(), inClientType, inExtensionData);
						
					TransactionAndVisitHolder tvTran = wfmanager.submitTransaction(
							tran, inGate, new FieldChanges(), null, false, inOutPrintRequests);

					// Documents are keyed by transaction gkey, so inDocuments must be non-null
					// once any transaction matches this stage.
					inDocuments.put(tvTran.getTran().getTranGkey(), tvTran.getDocumentsForTransaction());				
					// A failed transaction does not stop the loop; the remaining transactions are
					// still submitted.
					if (tvTran.hasErrors())
						anyTransactionFailed = true;
				}

				if (LOGGER.isDebugEnabled()) LOGGER.debug("Done submitting transaction " + tran
						+ " anyTransactionFailed? " + anyTransactionFailed);
			}
		}
		return !anyTransactionFailed;
	}


	/**
	 * Builds the transaction field changes from the appointment, its unit, truck, chassis and
	 * latest inspection, fills gaps in the truck visit, then submits one transaction at the given
	 * stage.
	 */
	@Override
	public TruckTransaction submitTransactionByAppointment(Gate inGate,
												   CachedGateStage inStage,
												   TruckVisitDetails inTvdtls,
												   FieldChanges inTranChanges,
												   FieldChanges inNonTranChanges,
												   Long inAppointmentNbr,
												   Map<Long, String> inAppointmentScanMap,
                                                   Map<Long, String> inAppointmentScanChassisMap,
                                                   Long inScanSetkey,
												   String inPin,
												   PrintRequestList inOutPrintRequests,
                                                   TruckActionsHolder inActions,
												   GateClientTypeEnum inClientType,
												   List<? extends Serializable> inExtensionData) throws BizViolation {

		GateAppointment appt = GateAppointment.findGateAppointment(inAppointmentNbr);
		if (appt == null) {
			// An appointment number with no matching appointment is rejected, with the number as
			// the message parameter.
			throw BizViolation.create(RoadPropertyKeys.GATE__APPT_UNKNOWN, null,
					new String[]{inAppointmentNbr.toString()});
		}
			
		// If no CtrNbr in appt, then take it from the scan map passed in.
		String ctrId = appt.getGapptCtrId();
		// The scan map is keyed by appointment gkey.
		if (ctrId == null && inAppointmentScanMap != null) {
			ctrId = inAppointmentScanMap.get(appt.getGapptGkey());
		}	

		TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(
				TransactionTypeUtil.getTranSubTypeEnum(appt.getGapptTranType()));

		// Appointment notes are copied here only when XpsAdaptor.hasTestKey accepts them.
		if (XpsAdaptor.hasTestKey(appt.getGapptNotes())) {
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_NOTES, appt.getGapptNotes());
		}
		String apptNbr = String.valueOf(inAppointmentNbr);
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_APPOINTMENT_NBR, apptNbr);
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_UNIT, appt.getGapptUnit());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_PIN_NBR, inPin);

		String truckLicNbr = appt.getGapptTruckLicenseNbr();
		if (truckLicNbr != null) {
			Truck truck = Truck.findTruckByLicNbr(truckLicNbr);
			if (truck != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_TRUCK_SAFE_WEIGHT, truck.getTruckSafeWeight());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_TRUCK_TARE_WEIGHT, truck.getTruckTareWeight());
			}
		}

		String chassisId = appt.getGapptChassisId();
		Boolean chassisIsOwners = appt.getGapptChsIsOwners();

        // A scanned chassis is used only when the appointment names none.
        if (chassisId == null && inAppointmentScanChassisMap != null) {
			chassisId = inAppointmentScanChassisMap.get(appt.getApptGkey());

                //SCAN SET
                if (chassisId != null && inScanSetkey != null) {
                    ScanSet.findById(inScanSetkey);
                    Set<ScanChassis> scannedChassis = ScanSet.getScannedChassis(inScanSetkey);
                    Iterator<ScanChassis> scannedChassisItr = scannedChassis.iterator();
                    while (scannedChassisItr.hasNext()) {
                        ScanChassis scanchs = scannedChassisItr.next();
                        chassisIsOwners = scanchs.getScanchsIsChsOwners();
                    }
                }
		}

		if (chassisId != null) {
			Chassis chassis = Chassis.findChassis(chassisId);
			if (chassis != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_SAFE_WEIGHT, chassis.getEqSafeWeightKg());
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CHS_TARE_WEIGHT, chassis.getEqTareWeightKg());
			}
		}

		Equipment eq = Equipment.findEquipment(ctrId);
		Unit unit = appt.getGapptUnit();
		if (unit == null && eq != null) {
			// No unit on the appointment: look it up by the equipment.
			UnitFinder unitFinder = getUnitFinder();
			// A pickup takes the active unit in the complex; other classes try the preadvised unit
			// in the facility first and fall back to the active unit.
			if (TransactionClassEnum.PICKUP.equals(tranClass)) {
				unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			} else {
				UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
				unit = ufv != null ? ufv.getUfvUnit() : unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			}
		}

		if (unit != null) {
			// Only container and chassis units add fields here; a unit of any other class
			// contributes its routing alone.
			if (EquipClassEnum.CONTAINER.equals(unit.getPrimaryEq().getEqClass())) {

				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_UNIT, unit);

				// For a truck change of an export unit the unit is left unset.
				if (inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE) != null &&
					TranSubTypeEnum.TC.equals(inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue())
						&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
					inTranChanges.setFieldChange(RoadField.TRAN_UNIT, null);
				}

				String ctrNbr = unit.getUnitId();
				UnitEquipment ueCarriage = unit.getUnitCarriageUe();
				Equipment carriage = ueCarriage != null ? ueCarriage.getUeEquipment() : null;
				Goods goods = unit.getUnitGoods();
				Commodity cmdy = goods != null ? goods.getGdsCommodity() : null;
				// A carriage already mounted on the unit takes precedence over the appointment or
				// scanned chassis, and the chassis-owner flag is then passed as false.
				RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
					unit.getUnitFreightKind(), ctrNbr, unit.getUnitAcryId(),
					unit.getUnitGoodsAndCtrWtKg(), unit.getUnitSealNbr1(),
					unit.getUnitSealNbr2(), unit.getUnitSealNbr3(), unit.getUnitSealNbr4(),
					unit.getUnitLineOperator(), unit.getPrimaryEq().getEqEquipType(),
					carriage != null ? carriage.getEqIdFull() : chassisId,
					carriage == null ? chassisIsOwners : false,
				    carriage != null ? unit.getUnitAcryId() : null,
					carriage != null ? carriage.getEqEquipType() : null,
					appt.getGapptOrder(), appt.getGapptOrderItem(),
					appt.getGapptTruckingCompany(), appt.getGapptTranType(),
					appt.getGapptIsXrayRequired(), tranClass,
					cmdy != null ? cmdy.getCmdyId() : null,
					appt.getGapptImportReleaseNbr(), appt.getGapptNotes());

				// Populate custom internal key to match up with the transaction.
				populateKeyForMatchingTransaction(inTranChanges, inTvdtls, ctrNbr, null, apptNbr);

			} else if (EquipClassEnum.CHASSIS.equals(unit.getPrimaryEq().getEqClass())) {

				String chsNbr = unit.getUnitId();
				RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
						unit.getUnitFreightKind(), null, null,
						null, null, null, null, null,
						appt.getGapptLineOperator(), null, chsNbr, chassisIsOwners, unit.getUnitAcryId(),
						unit.getPrimaryEq().getEqEquipType(), appt.getGapptOrder(),
						appt.getGapptOrderItem(), appt.getGapptTruckingCompany(), appt.getGapptTranType(),
						appt.getGapptIsXrayRequired(), tranClass,null,
						appt.getGapptImportReleaseNbr(), appt.getGapptNotes());

				populateKeyForMatchingTransaction(inTranChanges, inTvdtls, null, chsNbr, apptNbr);
			}
			//Update routing fields on the transaction from the unit.
			Routing routing = unit.getUnitRouting();
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CARRIER_VISIT, routing.getRtgDeclaredCv());
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT1, routing.getRtgPOD1());
			setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT2, routing.getRtgPOD2());
			// The load point is set only when the routing has one, whereas the carrier visit and
			// discharge points are passed even when null.
			if (routing.getRtgPOL() != null) {
				setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LOAD_POINT, routing.getRtgPOL());
			}

		} else {
			RoadManagerUtil.populateTransactionFieldsFromAppointment(inTranChanges,
				appt.getGapptFreightKind(), ctrId, appt.getGapptCtrAccessoryId(),
				appt.getGapptCtrGrossWeight(), appt.getGapptCtrSealNbr1(),
				appt.getGapptCtrSealNbr2(), appt.getGapptCtrSealNbr3(), appt.getGapptCtrSealNbr4(),
				appt.getGapptLineOperator(), appt.getGapptCtrEquipType(), chassisId, chassisIsOwners,
				appt.getGapptChassisAccessoryId(),
				appt.getGapptChassisEquipType(), appt.getGapptOrder(),
				appt.getGapptOrderItem(), appt.getGapptTruckingCompany(), appt.getGapptTranType(),
				appt.getGapptIsXrayRequired(), tranClass, null,
				appt.getGapptImportReleaseNbr(), appt.getGapptNotes());
			populateKeyForMatchingTransaction(inTranChanges, inTvdtls, ctrId, chassisId, apptNbr);
		}

		// A truck position or door direction already in the changes is kept; otherwise the
		// appointment value is set, even when null.
		if (!inTranChanges.hasFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION)) {
			inTranChanges.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, appt.getGapptCtrTruckPosition());
		}

		if (!inTranChanges.hasFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION)) {
			inTranChanges.setFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION, appt.getGapptCtrDoorDirection());
		}

		// Seal numbers from the most recent inspection replace any seals set above, null ones
		// included.
		RoadInspection inspection = RoadInspection.findRecentInspection(ctrId, null);
		if (inspection != null) {
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, inspection.getInspSealNbr1());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR2, inspection.getInspSealNbr2());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR3, inspection.getInspSealNbr3());
			inTranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR4, inspection.getInspSealNbr4());
		}

		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_CARRIER_VISIT, appt.getGapptVesselVisit());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_LOAD_POINT, appt.getGapptPol());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT1, appt.getGapptPod1());
		setFieldChangeIfNull(inTranChanges, RoadField.TRAN_DISCHARGE_POINT2, appt.getGapptPod2());
		if (inTvdtls.getTvdtlsTruckId() == null) {
			inTvdtls.setTvdtlsTruckId(appt.getGapptTruckId());
		}
		if (inTvdtls.getTvdtlsTruckLicenseNbr()== null) {
			inTvdtls.setTvdtlsTruckLicenseNbr(appt.getGapptTruckLicenseNbr());
		}
		// The carrier visit id falls back in this order: truck id, truck licence, bat number,
		// driver card id. The driver card taken from the appointment further down is not part of
		// this choice.
		String cvId = inTvdtls.getTvdtlsTruckId();
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsTruckLicenseNbr();
		}
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsBatNbr();
		}
		if (cvId == null) {
			cvId = inTvdtls.getTvdtlsDriverCardId();
		}

		boolean isCvIdChanged = false;
		CarrierVisit cv = null;
		if (cvId != null) {
			cv = inTvdtls.getCvdCv();
			// The change is measured before updateCvId, so isCvIdChanged is true only when the id
			// really differs.
			isCvIdChanged = !cvId.equals(cv.getCvId());
			cv.updateCvId(cvId);
		}

		if (inTvdtls.getTvdtlsTrkCompany() == null) {
			inTvdtls.setTvdtlsTrkCompany(appt.getGapptTruckingCompany());
		}
		if (inTvdtls.getTvdtlsDriver() == null && appt.getGapptTruckDriver() != null) {
			inTvdtls.setTvdtlsDriver(appt.getGapptTruckDriver());
			inTvdtls.setTvdtlsDriverCardId(appt.getGapptTruckDriver().getDriverCardId());
			inTvdtls.setTvdtlsDriverLicenseNbr(appt.getGapptTruckDriver().getDriverLicenseNbr());
			inTvdtls.setTvdtlsDriverName(appt.getGapptTruckDriver().getDriverName());
		}
		// When the id changed, the visit is reloaded by gkey, updated and committed on its own.
		// Any exception here is discarded and submission still goes ahead.
		if(isCvIdChanged){
			try {
				Serializable cvGkey = cv.getCvGkey();
				CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey);
				carrierVisit.updateCvId(cvId);
				RoadBizUtil.commit();
			} catch (Exception e) {}
		}
		
		TruckTransaction tran = submitTransaction(inGate, inStage, inTvdtls, Boolean.FALSE, inTranChanges,
		        inNonTranChanges, inOutPrintRequests, inActions, inClientType, inExtensionData);

		return tran;
	}

}
