package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants,
		GateApiConstants {

	private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());
	/**
	 * Sets the value object of the given equipment order as the response result. For bookings this also
	 * adds the reefer requirements of the matching order item and replaces the vessel visit with the next
	 * valid carrier visit.
	 *
	 * @param inOutResponse
	 * @param inEqo
	 * @param inEq
	 */

	private void setEquipmentOrderResult( final BizResponse inOutResponse,
										  final EquipmentOrder inEqo,
										  final Equipment inEq) {
		// With no order the response is left untouched.
		if (inEqo == null) {
			return;
		}

		// With no equipment there is no type, so the reefer lookup for bookings is skipped and the
		// live-reefer flag stays false.
		final EquipType eqType = inEq == null ? null : inEq.getEqEquipType();

		MetafieldIdList mfList = new MetafieldIdList(
				InventoryField.EQBO_NBR, InventoryField.EQBO_GKEY,
				OrdersField.EQO_POD1, OrdersField.EQO_POD2,
				OrdersField.EQO_POL,OrdersField.EQO_SHIPPER,
				OrdersField.EQO_CONSIGNEE, OrdersField.EQO_DESTINATION,
				OrdersField.EQO_ORIGIN, OrdersField.EQO_VESSEL_VISIT,
				OrdersField.EQO_NOTES, OrdersField.EQO_TRAIN_VISIT,
				OrdersField.EQO_POD_OPTIONAL
		);

		// Add secondary data
		ValueObject vao;
		Booking bkg = Booking.resolveBkgFromEqo(inEqo);
		RailOrder ro = RailOrder.resolveRailOrderFromEqo(inEqo);
		// A booking takes precedence over a rail order when both resolve from the same order. The
		// extra fields are appended before the value object is read.
		if (bkg != null) {
			mfList.add(OrdersField.EQO_HOLD_PARTIALS);
			mfList.add(OrdersField.EQO_CATEGORY);
			vao = bkg.getValueObject(mfList);
		} else if (ro != null) {
			mfList.add(OrdersField.EQO_HOLD_PARTIALS);
			mfList.add(OrdersField.EQO_TRAIN_VISIT);
			mfList.add(OrdersField.EQO_CATEGORY);
			vao = ro.getValueObject(mfList);
		} else {
			vao = inEqo.getValueObject(mfList);
		}

		if (inEqo.getEqoShipper() != null) {
			vao.setFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING, inEqo.getShipperAsString());
		}
		if (inEqo.getEqoConsignee() != null) {
			vao.setFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING, inEqo.getConsigneeAsString());
		}
		if (inEqo.getEqoLine() != null) {
			vao.setFieldValue(OrdersField.EQO_LINE, inEqo.getEqoLine().getBzuGkey());
			// Set the line id unless already present.
			vao.setFieldIfNotPresent(RoadCompoundField.EQO_LINE_ID, inEqo.getEqoLine().getBzuId());
		}

		// Special handling for booking order
		if (inEqo.getEqboSubType().equals(EquipmentOrderSubTypeEnum.BOOK)) {
			// Special stow ids are copied only for booking-subtype orders that resolve to a
			// booking.
			if (bkg != null && bkg.getEqoSpecialStow() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW, bkg.getEqoSpecialStow().getStwId());
			}
			if (bkg != null && bkg.getEqoSpecialStow2() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW2, bkg.getEqoSpecialStow2().getStwId());
			}
			if (bkg != null && bkg.getEqoSpecialStow3() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW3, bkg.getEqoSpecialStow3().getStwId());
			}
		}

		if (inEqo.getEqoAgent() != null) {
			vao.setFieldValue(OrdersField.EQO_AGENT, inEqo.getEqoAgent().getBzuGkey());
		}

		if (inEqo.getEqoEqStatus() != null) {
			vao.setFieldValue(OrdersField.EQO_EQ_STATUS, inEqo.getEqoEqStatus());
		}

		// Set the hazard items vao and derive the hazardous and live reefer flags
		// used to look up the next valid carrier visit.
		if (bkg != null) {
			boolean isHazardous = false;
			boolean isLiveReefer = false;
			final Object hazItemsVao = bkg.getEqoHazardsHazItemsVao();
			vao.setFieldIfNotPresent(
					OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO,
					hazItemsVao);
			// Any hazard items value object marks the booking as hazardous for the carrier-visit
			// search.
			isHazardous = hazItemsVao != null;
			if (eqType != null) {
				try {
					// The matching receive item is looked up by equipment type. A BizViolation
					// here is only logged at debug level, so the reefer data is dropped but the
					// carrier-visit search below still runs.
					final EquipmentOrderItem eqoItem = bkg.findMatchingItemRcv(eqType, false, false);
					final ValueObject tranRfrVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
					if (eqoItem != null) {
						final ValueHolder eqoiRfrVao = eqoItem.getEqoiReeferVao();
						final Iterator itr = eqoiRfrVao.getFields()
								.iterator();
						while (itr.hasNext()) {
							final MetafieldId eqoiField = (MetafieldId) itr.next();
							if (	OrdersField.EQOI_TEMP_REQUIRED
									.equals(eqoiField)) {
								final Object tempRequired = eqoiRfrVao.getFieldValue(eqoiField);
								tranRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tempRequired);
								// A unit counts as a live reefer only when the matching item has a
								// required temperature. Vent, humidity, O2 and CO2 settings do not
								// affect the flag.
								isLiveReefer = tempRequired != null;
							}
							if (	OrdersField
									.EQOI_VENT_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField.EQOI_VENT_UNIT
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_VENT_UNIT, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_HUMIDITY_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_O2_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(
										RoadField.TRAN_O2_REQUIRED,
										eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_CO2_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
						}
						// Add the complex reefer vao to the transaction vao
						vao.setFieldIfNotPresent(
								RoadBizMetafield.T_TRAN_REEFER_VAO,
								tranRfrVao);
					}
				} catch (BizViolation inBizViolation) {
					LOGGER.debug(inBizViolation);
				}
			}

			// Find the next available valid carrier visit
			final Long cvGkey = (Long) vao.getFieldValue(OrdersField.EQO_VESSEL_VISIT);
			// The booking's vessel visit is only a starting point. It is replaced with the next
			// valid visit for the line, unit, hazard and live-reefer flags.
			CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
			final LineOperator lineOp = LineOperator.resolveLineOprFromScopedBizUnit(bkg.getEqoLine());
			final String unitId = inEq == null ? null : inEq.getEqIdFull();
			cv = ((RoadManager) Roastery.getBean("roadManager")).findNextValidCarrierVisit(cv,
					lineOp,
					unitId,
					isHazardous,
					isLiveReefer);
			vao.setFieldValue(OrdersField.EQO_VESSEL_VISIT, cv.getCvGkey());

		} else if (ro != null) {
			// For rail orders the hazard items are copied, but no reefer data or carrier-visit
			// search is added.
			vao.setFieldIfNotPresent(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO, ro.getEqoHazardsHazItemsVao());

		}
		// The result is set for every order kind, not only bookings.
		inOutResponse.setResult(vao);
	}

	/**
	 * Finds a driver by card id or license number and returns the driver's details. The response
	 * is left without a result when no driver matches.
	 */
	public void autoPopulateDriver(BizRequest inRequest,
								   BizResponse inOutResponse) throws BizViolation {
		String driverLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId());
		String driverCard = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
		TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(driverCard, driverLic);
		if (driver != null) {
			MetafieldIdList mfList = new MetafieldIdList(RoadField.DRIVER_NAME);
			// The BAT number is requested only when the driver has one.
			if (driver.getDriverBatNbr() != null) {
				mfList.add(RoadField.DRIVER_BAT_NBR);
			}
			mfList.add(RoadField.DRIVER_TRK_CO);
			//truck.licenseNbr
			MetafieldId truckLicNbr = MetafieldIdFactory.getCompoundMetafieldId(RoadField.DRIVER_TRUCK,
					RoadField.TRUCK_LICENSE_NBR);
			mfList.add(truckLicNbr);
			//TruckDriver.trkCo
			mfList.add(RoadField.DRIVER_TRK_CO);
			//TruckDriver.licenseNbr
			mfList.add(RoadField.DRIVER_LICENSE_NBR);
			//TruckDriver.cardId
			mfList.add(RoadField.DRIVER_CARD_ID);
			mfList.add(RoadField.DRIVER_IS_HAZARD_LICENSED);
			inOutResponse.setResult(driver.getValueObject(mfList));
		}
	}

	/**
	 * Returns one value object per trucking-company link of the driver with the given card id. The
	 * query result is empty when there are no links.
	 */
	@Override
	public void populateTruckCompanyDriver(final BizRequest inRequest,
										   final BizResponse inOutResponse) throws BizViolation {

		String driverCard = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
		final TruckDriver driver = TruckDriver.findDriverByCardId(driverCard);
		final List<ValueObject> vaos = new ArrayList<ValueObject>();
		final List<TruckCompanyDriver> truckCompanyDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver);
		if (!truckCompanyDrivers.isEmpty()) {
			for (TruckCompanyDriver truckCompanyDriver : truckCompanyDrivers) {
				final ValueObject vao = truckCompanyDriver.getValueObject();
				vao.setFieldValue(RoadField.TRKCDRV_GKEY, truckCompanyDriver.getTrkcdrvGkey());
				// The trucking company is returned by gkey, not as an entity.
				vao.setFieldValue(RoadField.TRKCDRV_TRK_CO, truckCompanyDriver.getTrkcdrvTrkCo().getBzuGkey());
				vao.setFieldValue(RoadField.TRKCDRV_DRIVER, truckCompanyDriver.getTrkcdrvDriver());
				vao.setFieldValue(RoadField.TRKC_DRIVER_EXPIRATION, truckCompanyDriver.getTrkcDriverExpiration());
				vaos.add(vao);
			}
		}
		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	/**
	 * Finds a truck from any of license, id, tag, BAT number or trucking company. Matching company
	 * and driver details are copied into the truck visit fields.
	 */
	public void autoPopulateTruck(BizRequest inRequest,
								  BizResponse inOutResponse) throws BizViolation {
		String truckLicNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
		String truckId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
		String batNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
		String truckTagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
		final Long trkcGkey = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TRK_COMPANY.getFieldId());
		// Without a company gkey in the request, the truck is searched without a company.
		final TruckingCompany trkc = (trkcGkey != null) ? TruckingCompany.load(trkcGkey) : null;
		Truck truck = Truck.findTruck(truckLicNbr, truckId, trkc, truckTagId, batNbr);
		if (truck != null) {
			ValueObject truckVao = truck.getValueObject();
			if (truck.getTruckTrkCo() != null) {
				truckVao.setFieldValue(RoadField.TRUCK_TRK_CO, truck.getTruckTrkCo().getBzuGkey());
				truckVao.setFieldValue(RoadField.TVDTLS_TRUCKING_CO_ID, truck.getTruckTrkCo().getBzuScac());
			}
			if (truck.getTruckDriver() != null) {
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_NAME, truck.getTruckDriver().getDriverName());
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID, truck.getTruckDriver().getDriverCardId());
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR, truck.getTruckDriver().getDriverLicenseNbr());

			}
			inOutResponse.setResult(truckVao);
		}
	}

	/**
	 * Looks up a truck by id and license number for an appointment. Each value is copied back only
	 * when the truck has it.
	 */
	public void populateTruck(BizRequest inRequest,
							  BizResponse inOutResponse) throws BizViolation {
		String truckLicNbr = (String) inRequest.getParameterValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR.getFieldId());
		String truckId = (String) inRequest.getParameterValue(RoadApptsField.TVAPPT_TRUCK_ID.getFieldId());
		// The id comes before the license number here, the reverse of the request reads above.
		Truck truck = Truck.findTruck(truckId, truckLicNbr);
		if (truck != null) {
			ValueObject truckVao = truck.getValueObject();
			if (truck.getTruckId() != null) {
				truckVao.setFieldValue(RoadApptsField.TVAPPT_TRUCK_ID, truck.getTruckId());
			}
			if (truck.getTruckLicenseNbr() != null) {
				truckVao.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, truck.getTruckLicenseNbr());
			}

			inOutResponse.setResult(truckVao);
		}
	}

	private void validateActiveTv(List inTvs, String inGateId, String inStageId,
								  BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Only the first visit in the list is validated; the list must not be empty.
		validateActiveTv((TruckVisitDetails) inTvs.get(0), inGateId, inStageId, inRequest, inOutResponse);
	}


	private void validateActiveTv(TruckVisitDetails inTvdtls, String inGateId, String inStageId,
								  BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		List<Serializable> extensionData = null;
		// Validation always runs as a clerk client with no extension data.
		GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
		Gate gate = Gate.findGateById(inGateId, true);
		WFTransactionManager wf = WFTransactionManager.getWFManager(
				gate,
				inStageId,
				GateTaskTimingEnum.PRE_STAGE,
				clientType,
				extensionData);
		// Pre-stage tasks run before the value object is read, so the result reflects any changes
		// the tasks make.
		wf.submitTruckVisitTasks(inTvdtls,
				gate,
				inStageId,
				null,
				null,
				null,
				false,
				GateTaskTimingEnum.PRE_STAGE);
		MetafieldIdList mfList;
		// A caller may pass a MetafieldId array under "reqFields" to choose the returned fields.
		// Otherwise the five default fields are used.
		if (inRequest.getParameterValue("reqFields") != null) {
			mfList = new MetafieldIdList((MetafieldId[]) inRequest.getParameterValue("reqFields"));
		} else {
			mfList = new MetafieldIdList(RoadField.TVDTLS_DRIVER_NAME,
					RoadField.TVDTLS_ENTRY_LANE,
					RoadField.TVDTLS_TRK_COMPANY,
					RoadField.TVDTLS_DRIVER_LICENSE_NBR,
					RoadField.TVDTLS_BAT_NBR
			);
		}
		// The carrier visit key is always returned, whatever fields were requested.
		mfList.add(ArgoField.CVD_GKEY);
		inOutResponse.setResult(inTvdtls.getValueObject(mfList));
	}

}
