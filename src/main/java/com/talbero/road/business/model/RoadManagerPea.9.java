package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Session implementation of RoadManager that creates and updates truck visits and hands OOG,
 * equipment and transaction field population to RoadManagerUtil.
 */
public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {
	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public TruckVisitDetails createTruckVisit(String inGateId, String inStageId, String inExchangeAreaId,
											  String inLaneId, Long inScanSetKey, String inTruckId,
											  String inTruckTagId, String inTruckLicenseNbr, String inTrkcId,
											  Long inTrkcGkey, String inDriverCardId,
											  String inDriverLicenseNbr, Long inGosTvKey, String inBatNbr,
											  FieldChanges inFieldChanges,
											  GateClientTypeEnum inClientType,
											  List<? extends Serializable> inExtensionData) throws BizViolation {

		Truck truck = Truck.findTruck(inTruckLicenseNbr, inTruckId, TruckingCompany.load(inTrkcGkey), null, null);
		TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId, inDriverLicenseNbr);
		boolean internalCarrier = false;

		// A truck marked internal, or a driver with a CHE logon id, selects the internal-carrier
		// gate configuration.
		if (truck != null && truck.isInternal()) {
			internalCarrier = true;
		} else if (driver != null && StringUtils.hasLength(driver.getDriverCheLogonId())) {
			internalCarrier = true;
		}

		Gate gate = null;
		CachedGateStage stage = null;
		Boolean isRequired = Boolean.TRUE;

		if (StringUtils.hasLength(inGateId)) {
			gate = Gate.findGateById(inGateId, true);
			CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, internalCarrier, true);
			stage = config.getStage(inStageId);
			// Without a gate id the lookup stays strict with TRUE; with a gate, a visit is
			// required only if the stage exists and asks for one.
			isRequired = (stage != null && stage.isTruckVisitRequired());
		}

		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisit(
			null, inGosTvKey, inTruckId, null, inTrkcGkey, inTruckTagId, inTruckLicenseNbr, inBatNbr, inDriverCardId,
			inDriverLicenseNbr, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS,
			isRequired.booleanValue());

		// Errors raised by the lookup end the call here, possibly returning null.
		if (RoadBizUtil.getMessageCollector().hasError()) {
			return tvdtls;
		}

		if (tvdtls != null) {
			// With no gate id given, the gate and stage come from the visit already found.
			if (gate == null) {
				gate = tvdtls.getTvdtlsGate();
				CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, internalCarrier, true);
				stage = config.getStage(inStageId);
			}

			// A trouble stage only warns when the visit has nothing to resolve and never submits
			// stage tasks.
			if (CachedGateStage.isTrouble(inStageId)) {
				if (!tvdtls.hasTroubleOrIncomplete()) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING,
						RoadPropertyKeys.GATE__VISIT_HAS_NO_TROUBLE, null, null);
				}
			} else {
				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

				// When ignoring overridable errors is requested, move that flag onto the visit and drop the FieldChange.
				if (inFieldChanges != null && inFieldChanges.hasFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS)) {
					tvdtls.setOverrideErrors((Boolean) inFieldChanges.getFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS).getNewValue());
					// The flag is removed here so the applyFieldChanges call further down never
					// receives it as an ordinary field.
					inFieldChanges.removeFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS);
				}

				TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(tvdtls, tvdtls.getTvdtlsGate(), inStageId,
						inExchangeAreaId, inLaneId, inScanSetKey, null, false, inClientType,
						GateTaskTimingEnum.PRE_STAGE, inExtensionData);
				// The returned flag is not used; failures surface through the message collector
				// check below.
				wfCtx.isOk();
			}
		}

		// Task errors on an existing visit stop the update before any field is touched.
		if (RoadBizUtil.getMessageCollector().hasError()) {
			return tvdtls;
		}
		// A new visit is built only when none was found and no error was collected.
		if (tvdtls == null) {
			// Create a fresh one
			final UserContext userContext = ContextHelper.getThreadUserContext();
			tvdtls = new TruckVisitDetails();

			// One timestamp is used for both entered-yard and created times.
			Date startTime = new Date();

			tvdtls.setTvdtlsTruckLicenseNbr(inTruckLicenseNbr);
			tvdtls.setTvdtlsTruckAeiTagId(inTruckTagId);
			tvdtls.setTvdtlsTruck(truck);
			tvdtls.setTvdtlsTruckId(inTruckId);
			tvdtls.setTvdtlsBatNbr(inBatNbr);
			tvdtls.setTvdtlsGate(gate);
			tvdtls.setFieldValue(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.IN_GATE);

			tvdtls.setTvdtlsEnteredYard(startTime);
			tvdtls.setTvdtlsCreated(startTime);
			tvdtls.setTvdtlsCreator(userContext.getUserId());


			String cvId = null;
			// The configured preference is honoured only when that input has text; otherwise the
			// fallback order is truck id, driver card, truck license, BAT number, and the tag id
			// is never a fallback.
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_ID", userContext)
					&& StringUtils.hasText(inTruckId)) {
				cvId = inTruckId;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("DRIVER_CARD_ID", userContext)
					&& StringUtils.hasText(inDriverCardId)) {
				cvId = inDriverCardId;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_LICENSE", userContext)
					&& StringUtils.hasText(inTruckLicenseNbr)) {
				cvId = inTruckLicenseNbr;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("BAT_NBR", userContext)
					&& StringUtils.hasText(inBatNbr)) {
				cvId = inBatNbr;
			} else if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_TAG_ID", userContext)
					&& StringUtils.hasText(inTruckTagId)) {
				cvId = inTruckTagId;
			} else if (StringUtils.hasText(inTruckId)) {
				cvId = inTruckId;
			} else if (StringUtils.hasText(inDriverCardId)) {
				cvId = inDriverCardId;
			} else if (StringUtils.hasText(inTruckLicenseNbr)) {
				cvId = inTruckLicenseNbr;
			} else if (StringUtils.hasText(inBatNbr)) {
				cvId = inBatNbr;
			} else {
				// Last resort: a 15-digit id from a two-digit year down to milliseconds.
				cvId = new SimpleDateFormat("yyMMddHHmmssSSS").format(ArgoUtils.timeNow());
				LOGGER.warn("Timestamp set to CarrierVisit id" + cvId);
			}

			// The detail is attached to its carrier visit before it is saved.
			CarrierVisit cv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);
			cv.setFieldValue(ArgoField.CV_A_T_A, new Date());
			cv.addVisitDetail(tvdtls);
			HibernateApi.getInstance().save(tvdtls);
		}

		// A blank card id keeps the stored one, unlike the license number, which is always
		// overwritten.
		if (StringUtils.hasText(inDriverCardId)) {
			tvdtls.setTvdtlsDriverCardId(inDriverCardId);
		}

		//Always use License passed in
		tvdtls.setTvdtlsDriverLicenseNbr(inDriverLicenseNbr);

		//Always use driver if we found one
		if (driver != null) {
			tvdtls.setTvdtlsDriver(driver);

			// A driver name already on the visit is kept.
			if (!StringUtils.hasLength(tvdtls.getTvdtlsDriverName())) {
				tvdtls.setTvdtlsDriverName(driver.getDriverName());
			}
		}

		boolean updateTrkc = false;

		// A trucking company key takes precedence over the id; with only an id, the raw id is
		// stored even when no company matches.
		if (inTrkcGkey != null) {
			tvdtls.updateTvdtlsTrkCompany(TruckingCompany.load(inTrkcGkey));
		} else if (StringUtils.hasLength(inTrkcId)) {
			TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
			tvdtls.updateTvdtlsTrkCompany(trkc);
			tvdtls.setTvdtlsTruckingCoId(inTrkcId);
		}

		if (inScanSetKey != null) {
			ScanSet scanSet = (ScanSet) Roastery.getHibernateApi().get(ScanSet.class, inScanSetKey);
			// An unknown scan set leaves the scale weight unchanged.
			if (scanSet != null) {
				tvdtls.setTvdtlsScaleWeight(scanSet.getScanScaleWeightKg());
			}
		}

		if (inGosTvKey != null) {
			tvdtls.setTvdtlsGosTvKey(inGosTvKey);
		}

		tvdtls.setTvdtlsNextStageId(inStageId);

		// The appointment number is read before any field change is applied, so an incoming null
		// cannot clear an existing number.
		Long tvApptNbr = tvdtls.getTvdtlsTvAppointmentNbr();


		//If you are setting the new value as null and the old value was not null, we will preserve the new FC with value.
		if (inFieldChanges != null && inFieldChanges.hasFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR)
				&& inFieldChanges.getFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR).getNewValue() == null
				&& tvApptNbr != null) {
			//Remove and add it back with the existing appointment number.
			inFieldChanges.removeFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
			inFieldChanges.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR, tvApptNbr);
		}

		if (inFieldChanges != null) {
			// Applied after the driver, trucking company, scale weight and stage setters above, so
			// any of those fields present in the changes win over the values set earlier.
			tvdtls.applyFieldChanges(inFieldChanges);
		}

		tvdtls.updateTvdtlsLane(gate, stage, inLaneId);

		// Every call resets the status to OK, including on an existing visit.
		tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);

		// The carrier visit operator follows the visit's trucking company.
		tvdtls.getCvdCv().updateCvOperator(tvdtls.getTvdtlsTrkCompany());

		// Stage timing is recorded only when a stage id is given.
		if (inStageId != null) {
			RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean("roadStatsManager");
			statsManager.recordStageStart(gate, inStageId, tvdtls);
		}

		return tvdtls;
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public void updateTruckVisit(final TruckVisitDetails inTvdtls, final Gate inGate, final CachedGateStage inStage,
								 String inLaneId, final FieldChanges inFieldChanges) throws BizViolation {

		inTvdtls.updateTvdtlsLane(inGate, inStage, inLaneId);

		// Changes are collected in a copy so setFieldChange below never alters the collection
		// being iterated.
		FieldChanges newFC = new FieldChanges(inFieldChanges);

		//use the stored value as prior value where it differs from the given one.
		Iterator itr = inFieldChanges.getIterator();

		while (itr.hasNext()) {
			FieldChange fc = (FieldChange) itr.next();
			Object dbValue = inTvdtls.getFieldValue(fc.getMetafieldId());
			//if database value is null, keep it no matter what.
			if (dbValue != null && !dbValue.equals(fc.getPriorValue())) {
				// The stored value replaces the caller's prior value, so change detection compares
				// against what is persisted; with prior "A" passed, "B" stored and new "A", the
				// change becomes B to A and still counts as a change.
				newFC.setFieldChange(fc.getMetafieldId(), dbValue, fc.getNewValue());
			}
		}

		// Each changed field goes through its own update method; applyFieldChanges at the end then
		// applies the whole set, these fields included.
		if (isFieldChanged(RoadField.TVDTLS_TRK_COMPANY, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_TRK_COMPANY);
			Long trkcGkey = (Long) fieldChange.getNewValue();
			TruckingCompany trckCompany = TruckingCompany.load(trkcGkey);
			inTvdtls.updateTvdtlsTrkCompany(trckCompany);
		}

		if (isFieldChanged(RoadField.TVDTLS_BAT_NBR, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_BAT_NBR);
			inTvdtls.updateTvdtlsBatNbr((String) fieldChange.getNewValue());

		}


		if (isFieldChanged(RoadField.TVDTLS_TRUCK_LICENSE_NBR, newFC)) {
			String truckLicNbr = (String) newFC.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getNewValue();
			inTvdtls.updateTvdtlsTruckLicenseNbr(truckLicNbr);
		}

		if (isFieldChanged(RoadField.TVDTLS_TRUCK_ID, newFC)) {
			String truckId = (String) newFC.getFieldChange(RoadField.TVDTLS_TRUCK_ID).getNewValue();
			inTvdtls.updateTvdtlsTruckId(truckId);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_CARD_ID, newFC)) {
			String driverCardId = (String) newFC.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID).getNewValue();
			inTvdtls.updateTvdtlsDriverCardId(driverCardId);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_LICENSE_NBR, newFC)) {
			String driverLicNbr = (String) newFC.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getNewValue();
			inTvdtls.updateTvdtlsDriverLicNbr(driverLicNbr);
		}

		if (isFieldChanged(RoadField.TVDTLS_DRIVER_NAME, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_DRIVER_NAME);
			inTvdtls.updateTvdtlsDriverName((String) fieldChange.getNewValue());
		}

		if (isFieldChanged(RoadField.TVDTLS_SCALE_WEIGHT, newFC)) {
			final FieldChange fieldChange = newFC.getFieldChange(RoadField.TVDTLS_SCALE_WEIGHT);
			inTvdtls.updateTvdtlsScaleWeight((Double) fieldChange.getNewValue());
		}

		if (inTvdtls.getTvdtlsTruckTrans() != null) {
			Iterator itr1 = inTvdtls.getTvdtlsTruckTrans().iterator();

			while (itr1.hasNext()) {
				TruckTransaction tran = (TruckTransaction) itr1.next();

				// Work instructions are refreshed only when the truck license or BAT number
				// changed.
				if (isFieldChanged(RoadField.TVDTLS_TRUCK_LICENSE_NBR, newFC)
						|| isFieldChanged(RoadField.TVDTLS_BAT_NBR, newFC)) {
					tran.updateWorkInstruction();
				}
				UnitFacilityVisit ufv = tran.getTranUfv();
				if (ufv == null) {
					continue;
				}

				LocPosition pos = ufv.getTruckPositionIfAvailable();
				if (pos == null) {
					continue;
				}

				//Build new position.
				LocPosition newPos = LocPosition.createTruckPosition(
						inTvdtls.getCvdCv(), pos.getPosSlot(), pos.getPosOrientation(), pos.getPosOperationalPosId());

				// The new position keeps slot, orientation and operational position but sits on
				// the visit's carrier visit; an unchanged position needs no update.
				if (pos.isSamePosition(newPos)) {
					continue;
				}

				// A receival with a specific inbound carrier visit also moves its arrive position;
				// a delivery moves only the last known position, and other transactions are left
				// alone.
				if (tran.isReceival() && pos.resolveInboundCarrierVisit() != null
						&& !pos.resolveInboundCarrierVisit().isGenericCv()) {
					ufv.updateLastKnownPositionOnTruck(newPos);
					ufv.updateArrivePosition(newPos);
				} else if (tran.isDelivery()) {
					ufv.updateLastKnownPositionOnTruck(newPos);
				}
			}
		}

		// Applied last, after the dedicated update methods above have run.
		inTvdtls.applyFieldChanges(newFC);
	}

	private boolean isFieldChanged(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		return ArgoUtils.isFieldChanged(inFieldId, inFieldChanges);
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	@Nullable
	public UnitEquipDamages getDamages(Equipment inEquipment) {
		UnitEquipDamages unitEquipDamages = null;

		// The damages are taken from the active unit equipment that uses this equipment.
		if (inEquipment != null) {
			// The active unit equipment is searched in any role within the thread's operator and
			// complex; null equipment or no active unit gives null.
			UnitEquipment ue = getUnitFinder()
					.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(),
							ContextHelper.getThreadComplex(), inEquipment);

			unitEquipDamages = ue != null ? ue.getUeDamages() : null;
		}

		return unitEquipDamages;
	}

	@Override
	public void setFieldChangesForOog(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		RoadManagerUtil.setFieldChangesForOog(inFieldChanges, inTruckTransaction);
	}

	@Override
	public void setFieldChangesForEquipmentDtls(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction) {
		RoadManagerUtil.setFieldChangesForEquipmentDtls(inFieldChanges, inTruckTransaction);
	}

	/**
	 * See Javadoc on RoadManager method of same name.
	 */
	@Override
	public void populateTransactionFieldsByCtrNbr(FieldChanges inTranChanges,
												  String inCtrNbr,
												  boolean inIncludeNonTranFields,
												  List<TransactionClassEnum> inIncludeTransactionClasses)
			throws BizViolation {
		RoadManagerUtil.populateTransactionFieldsByCtrNbr(inTranChanges, inCtrNbr, inIncludeNonTranFields, inIncludeTransactionClasses);
	}

	/**
	 * @see RoadManager#populateKeyForMatchingTransaction
	 */
	@Override
	public void populateKeyForMatchingTransaction(FieldChanges inOutChanges, TruckVisitDetails inTvdtls,
												  String inCtrNbr, String inChsNbr, String inAppointmentNbr) {
		RoadManagerUtil.populateKeyForMatchingTransaction(inOutChanges, inTvdtls, inCtrNbr, inChsNbr, inAppointmentNbr);
	}


}
