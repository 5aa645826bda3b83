package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate and appointment lookups and lane actions. Each method reads its inputs from the request
 * parameters and puts a value object or query result on the response. When an input is missing or
 * nothing matches, most methods return without setting any result.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

	/**
	 * Returns nothing when no appointment number is given or no appointment has that number.
	 * Related entities are put on the value object as keys or ids, such as order primary key,
	 * equipment type id or driver card id, and each is set only when present.
	 */
	@Override
	public void findAppointmentDetailsById(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long apptNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.getFieldId());
		GateAppointment gateAppt;
		if (apptNbr == null) {
			return;
		} else {
			gateAppt = GateAppointment.findGateAppointment(apptNbr);
			if (gateAppt == null) {
				return;
			}
		}
		ValueObject vao = gateAppt.getValueObject();

        EqBaseOrder order = gateAppt.getGapptOrder();
        if (order != null) {
            vao.setFieldValue(RoadApptsField.GAPPT_ORDER, order.getPrimaryKey());
            // The order number goes under a compound field id, order then number. Callers can then
            // show it without loading the order.
            MetafieldId apptBkg =
                    MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_ORDER, InventoryField.EQBO_NBR);
            vao.setFieldValue(apptBkg, order.getEqboNbr());
            EqBaseOrderItem item = gateAppt.getGapptOrderItem();
            if (item != null)
                vao.setFieldValue(RoadApptsField.GAPPT_ORDER_ITEM, item.getPrimaryKey());
        }
        EquipType ctrEqType = gateAppt.getGapptCtrEquipType();
        if (ctrEqType != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ctrEqType.getEqtypId());
        EquipType chsEqType = gateAppt.getGapptChassisEquipType();
        if (chsEqType != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE, chsEqType.getEqtypId());
        ScopedBizUnit line = gateAppt.getGapptLineOperator();
        if (line != null)
            vao.setFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR, line.getPrimaryKey());
        if (gateAppt.getGapptTruckingCompany() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, gateAppt.getGapptTruckingCompany().getBzuGkey());
        if (gateAppt.getGapptTruckDriver() != null) {
            vao.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, gateAppt.getGapptTruckDriver().getDriverCardId());
        }
		if (gateAppt.getGapptVesselVisit() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT, gateAppt.getGapptVesselVisit().getCvGkey());
		}
		if (gateAppt.getGapptPol() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POL, gateAppt.getGapptPol().getPointGkey());
		}
		if (gateAppt.getGapptPod1() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD1, gateAppt.getGapptPod1().getPointGkey());
		}
		if (gateAppt.getGapptPod2() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD2, gateAppt.getGapptPod2().getPointGkey());
		}
		if (gateAppt.getGapptPod1Optional() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL, gateAppt.getGapptPod1Optional().getPointGkey());
		}

		if (gateAppt.getGapptShipper() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_SHIPPER, gateAppt.getGapptShipper().getPrimaryKey());

		if (gateAppt.getGapptConsignee() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_CONSIGNEE, gateAppt.getGapptConsignee().getPrimaryKey());

		if (gateAppt.getGapptOrigin() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_ORIGIN, gateAppt.getGapptOrigin());

		if (gateAppt.getGapptDestination() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_DESTINATION, gateAppt.getGapptDestination());

		if (gateAppt.getGapptCtrVGMWeight() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT, gateAppt.getGapptCtrVGMWeight());

        if (gateAppt.getGapptCtrVGMEntity() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY, gateAppt.getGapptCtrVGMEntity());

        if (gateAppt.getGapptUnitCategory() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_UNIT_CATEGORY, gateAppt.getGapptUnitCategory());

        if (gateAppt.getGapptImportDeliveryOrder() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER, gateAppt.getGapptImportDeliveryOrder().getIdoGkey());

        if (gateAppt.getGapptBl() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL, gateAppt.getGapptBl().getBlGkey());

        if (gateAppt.getGapptUnit() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_UNIT, gateAppt.getGapptUnit().getUnitGkey());

        if (gateAppt.getGapptBlItem() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL_ITEM, gateAppt.getGapptBlItem().getBlitemGkey());

        if (gateAppt.getGapptCargoServiceOrder() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER, gateAppt.getGapptCargoServiceOrder().getSrvoGkey());

        if (gateAppt.getGapptCargoServiceOrderItem() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM, gateAppt.getGapptCargoServiceOrderItem().getCrgsoiGkey());

        if (gateAppt.getGapptBlItemQty() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL_ITEM_QTY, gateAppt.getGapptBlItemQty());

        if (gateAppt.getGapptIsHaz() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_IS_HAZ, gateAppt.getGapptIsHaz());

        if (gateAppt.getGapptTotalVolumeCm3() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_TOTAL_VOLUME_CM3, gateAppt.getGapptTotalVolumeCm3());

        if (gateAppt.getGapptCommodity() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_COMMODITY, gateAppt.getGapptCommodity().getCmdyGkey());

        if (gateAppt.getGapptPackageType() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_PACKAGE_TYPE, gateAppt.getGapptPackageType().getPkgtypeGkey());

        if (gateAppt.getGapptBlitemBulkUnitEnum() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM, gateAppt.getGapptBlitemBulkUnitEnum());

		//if TRAN_APPOINTMENT_NBR is set on a transaction, consider that as an implicit link.
		TranStatusEnum[] active = new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE};
		// The appointment number is stored on transactions as a string, so the Long is converted
		// before the search. Only transactions in OK, TROUBLE or INCOMPLETE status count as
		// linked.
		List<TruckTransaction> trans = TruckTransaction.findTransactionsByAppointmentNbr(String.valueOf(apptNbr), active);
		// The container id is a fallback search. It runs only when no active transaction carries
		// the appointment number, and it is skipped when the appointment has a blank container id.
		if (trans.isEmpty()) {
			String gapptCtrNbr = gateAppt.getGapptCtrId();
			if (StringUtils.isNotBlank(gapptCtrNbr)) {
				//search for an active tran that matches the container id of the appt
				trans = TruckTransaction.findTransactionsByAppointmentContainerNbr(gapptCtrNbr, active);
			}
		}
		if (!trans.isEmpty()) {
			// When several transactions match, only the first in the finder's order is linked. The
			// others are ignored.
			TruckTransaction tran = trans.get(0);
			vao.setFieldValue(RoadField.TRAN_GKEY, tran.getTranGkey());
		}
		inOutResponse.setResult(vao);
	}


    /**
     * Returns a result only for a bill of lading, a group or a booking. The checks run in that
     * order, so a document that matches more than one type is reported under the first match.
     */
    @Override
    public void populateTransactionByReleaseNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String releaseNbr = (String) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_RELEASE_NBR.getFieldId());
        if (releaseNbr != null) {
            // is it BL or Booking number or group number?
            RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
            IReleaseDocument releaseDoc = roadManager.findReleaseDocument(releaseNbr, null);
            ReleaseDocumentTypeEnum releaseDocumentType = null;
            if (releaseDoc instanceof IBillOfLading) {
                releaseDocumentType = ReleaseDocumentTypeEnum.BL;
            } else if (releaseDoc instanceof Group) {
                releaseDocumentType = ReleaseDocumentTypeEnum.GROUP;
            } else if (releaseDoc instanceof Booking) {
                releaseDocumentType = ReleaseDocumentTypeEnum.BOOK;
            }
            if (releaseDocumentType != null) {
                ValueObject vao = new ValueObject("ReleaseDocument");
                vao.setFieldValue(RoadBizMetafield.T_TRAN_RELEASE_NBR, releaseNbr);
                vao.setFieldValue(RoadBizMetafield.T_TRAN_RELEASE_DOCUMENT_TYPE, releaseDocumentType);
                inOutResponse.setResult(vao);
            }
        }
    }

	/**
	 * Nothing is returned for a blank container number. Otherwise a "Unit" value object is always
	 * returned, even when no field was populated.
	 */
	@Override
	public void populateTransactionByCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject vao = null;
		String ctrNbr = (String) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_CTR_NUMBER.getFieldId());
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		TranSubTypeEnum tranSubType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());

		if (StringUtils.isNotBlank(ctrNbr)) {
			// The latest active transaction is looked up before any fields are populated. Its key
			// is added only at the end.
			TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			List<TransactionClassEnum> searchTransactionClasses = new ArrayList<TransactionClassEnum>();
			searchTransactionClasses.addAll(TransactionClassEnum.getEnumList());

			FieldChanges populatedFields = new FieldChanges();

			//Linking Appt to this transaction
			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			List<GateAppointment> appointments = af.findAppointmentsForContainerTranType(ctrNbr, gateId, tranSubType, AppointmentStateEnum.CREATED);
			// An appointment is linked only when exactly one CREATED appointment matches the
			// container, gate and subtype. With more than one, a SEVERE message is added and
			// nothing is linked, but population still goes on.
			if (appointments.size() == 1) {
				GateAppointment appointment = appointments.get(0);
				populatedFields.setFieldChange(RoadBizMetafield.T_TRAN_APPT_NUMBER, appointment.getGapptNbr());
			} else if (appointments.size() > 1) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.GATE__TOO_MANY_APPOINTMENTS, null, new Object[]{ctrNbr});

			}
			manager.populateTransactionFieldsByCtrNbr(populatedFields, ctrNbr, true, TransactionClassEnum.getEnumList());
			vao = new ValueObject("Unit");
			if (populatedFields.getFieldChangeCount() > 0) {
				Iterator<FieldChange> itr = populatedFields.getIterator();
				while (itr.hasNext()) {
					FieldChange field = itr.next();
					// Every collected field change becomes a field on the value object, using its
					// new value.
					vao.setFieldValue(field.getMetafieldId(), field.getNewValue());
				}
			}
			// Transactions with subtype UK are never linked. This is set after the copied fields,
			// so it replaces any transaction key they held.
			if (tran != null && !TranSubTypeEnum.UK.equals(tran.getTranSubType())) {
				vao.setFieldValue(RoadField.TRAN_GKEY, tran.getTranGkey());
			}
		}
		if (vao != null) {
			inOutResponse.setResult(vao);
		}
	}

	/**
	 * The equipment id comes from the request parameter first. Only when that is null is it read
	 * from the finder query on the request.
	 */
	@Override
	public void findRecentInspectionByEqId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String eqId = (String) inRequest.getParameterValue(RoadField.INSP_EQ_ID.getFieldId());
		if (eqId == null) {
			FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
			eqId = (String) finderQuery.getQueryParameter(RoadField.INSP_EQ_ID.getFieldId());
		}
		RoadInspection inspection = RoadInspection.findRecentInspection(eqId, null);
		if (inspection != null) {
			ValueObject vao = inspection.getValueObject();
			if (inspection.getInspEqGrade() != null) {
				vao.setFieldValue(RoadField.INSP_EQ_GRADE, inspection.getInspEqGrade().getEqgrdGkey());
			}
			if (inspection.getInspEqFtr() != null) {
				vao.setFieldValue(RoadField.INSP_EQ_FTR, inspection.getInspEqFtr().getEqftrGkey());
			}

			MnrStatus mnr = null;
			if ((mnr = inspection.getInspMnrStatus()) != null) {
				vao.setFieldValue(RoadField.INSP_MNR_STATUS, mnr.getMnrstatGkey());
			}

			// The damage, bundle and placard values and the safe weight are set even when they are
			// null.
			vao.setFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO, inspection.getInspDamageVao());
			vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_VAO, inspection.getInspBndleVao());
			vao.setFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO, inspection.getInspPlacardsVao());
			// Both the genset type key and its id are returned. One serves as the stored reference
			// and the other as the readable value.
			if (inspection.getInspGensetType() != null) {
				vao.setFieldValue(RoadField.INSP_GENSET_TYPE, inspection.getInspGensetType().getEqtypGkey());
				vao.setFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID, inspection.getInspGensetType().getEqtypId());
			}
			vao.setFieldValue(RoadField.INSP_SAFE_WT, inspection.getInspSafeWt());
			inOutResponse.setResult(vao);
		}
	}

	/**
	 * Returns no result when no console key is given, the console has no selected lane, the lane
	 * is CLOSED, or the lane has no scan set.
	 */
	@Override
	public void getTruckScaleWeight(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
		if (conGkey != null) {
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if (lane != null && !LaneStatusEnum.CLOSED.equals(lane.getLaneStatus())) {
				ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
				if (scan != null) {
					ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
					Double scaleWeight = scan.getScanScaleWeight();
					// A blank scan unit counts as kilograms. Example: a reading of 12000 with no
					// unit is passed with kilograms on both sides, so 12000 is returned.
					String scaleWeightUnit = StringUtils.isEmpty(scan.getScanScaleWeightUnit()) ? MassUnitEnum.KILOGRAMS.getKey() : scan.getScanScaleWeightUnit();
					tvdtlsVao.setFieldValue(RoadField.TVDTLS_SCALE_WEIGHT,
							(Serializable) UnitUtils.convertToValue(scaleWeight, MassUnit.KILOGRAMS, MassUnitEnum.getEnum(scaleWeightUnit)));
					inOutResponse.setResult(tvdtlsVao);
				}
			}
		}
	}

	/**
	 * Unlike the scale-weight lookup, this does not check whether the lane is closed. Scans are
	 * cleared on any selected lane.
	 */
	@Override
	public void clearLaneScanSetKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
		if (conGkey != null) {
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if (lane != null) {
				getLaneManager().clearScans(lane);
				// The lane is saved after its scans are cleared so that the cleared state is
				// written.
				HibernateApi.getInstance().saveOrUpdate(lane);
			}
		}
	}

	@Override
	public void retryAutoGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		TranStatusEnum tranStatus = (TranStatusEnum) inRequest.getParameterValue(RoadField.TRAN_STATUS.getFieldId());
		// Only an explicit TROUBLE status sends the truck to trouble. Any other status, or none,
		// means false.
		boolean sendToTrouble = TranStatusEnum.TROUBLE.equals(tranStatus);
		List<UserMessage> msgs = new ArrayList<UserMessage>();
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			String failureAction = manager.retryAutoGate(ContextHelper.getThreadUserContext(), msgs, laneGkey, sendToTrouble);
			ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ACTION, failureAction);
			List vaos = new ArrayList();
			vaos.add(tvdtlsVao);
			inOutResponse.setQueryResult(new QueryResultImpl(vaos));
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	@Override
	public void pullTruckForward(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			Element eStageDoneResponse = manager.pullTruckForward(laneGkey);
			// read the truck action and next stage from the truck-visit element of the response
			Namespace ns = eStageDoneResponse.getNamespace();
			Element eTruckVisit = eStageDoneResponse.getChild("truck-visit");
			ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ACTION, XmlUtil.getAttributeStringValue(eTruckVisit, "action", ns));
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_NEXT_STAGE_ID, XmlUtil.getAttributeStringValue(eTruckVisit, "next-stage-id", ns));
			List vaos = new ArrayList();
			vaos.add(tvdtlsVao);
			inOutResponse.setQueryResult(new QueryResultImpl(vaos));
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	@Override
	public void clearTruckFromLane(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			manager.clearTruckFromLane(laneGkey);
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	/**
	 * Each selected lane is reset on its own. A violation on one lane is registered and the loop
	 * goes on with the rest. A null key array does nothing.
	 */
	@Override
	public void resetPedestal(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		//process each lanegkey selected
		Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
		if (inPrimaryKeys != null) {
			for (Serializable laneGkey : inPrimaryKeys) {
				try {
					RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
					manager.resetPedestal(laneGkey);
				} catch (BizViolation bv) {
					inOutResponse.registerExceptions(bv);
				}
			}
		}
	}
}
