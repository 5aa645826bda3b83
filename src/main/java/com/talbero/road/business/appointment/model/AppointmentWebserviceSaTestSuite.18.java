package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	private static final Logger LOGGER = Logger.getLogger(AppointmentWebserviceSaTestSuite.class);

	protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

	public void testRejectUnknownTruckingCompanyErrorMessage() throws Exception {
		Long testKey = 14064L;
		String errorMessage = "Trucking Company with Id 14064TC is unknown";
		String messageText = "message-text";

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		// Drops the first 11 characters, the width of a yyyy-MM-dd date plus one separator. The
		// rest fills %apptTime% below.
		String reqtime = dateStr.substring(11);

		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTruckingCompanyUnknown");

		sessionForYard1111().invokeRunnable(() -> {

			String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");

			// If the date is null, %apptDate% stays in the request as literal text.
			if (dateWithTime != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String date = df.format(dateWithTime);
				truckVisitAppt = truckVisitAppt.replace("%apptDate%", date);
			}

			truckVisitAppt = truckVisitAppt.replace("%apptTime%", reqtime);

			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, truckVisitAppt, false, null);
			assertEquals("gate-response", eResponse.getName());
			Element eParent = eResponse.getParentElement();
			assertNotNull(eParent);
			assertEquals("argo-response", eParent.getName());
			// The request must fail with a SEVERE unknown-trucking-company message. Its
			// message-text is then compared word for word, so any change to the message wording
			// breaks this test.
			assertHasMessage(eParent, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);

			Element eMessage = getMessageElement(eParent, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);

			String msgId = XmlUtil.getAttributeStringValue(eMessage, messageText, eParent.getNamespace());

			assertEquals(errorMessage, msgId);
		})
				.throwIfError();

	}


	/**
	 * Creates a preadvised import FCL unit for a 2200 container on the generic truck and vessel
	 * visits, carrying one 4.1 hazard item. Any exception becomes a test failure instead of
	 * escaping the session.
	 */
	private void createPreadviseUnitUfvWithHazard(String inCtrNbr) {
		sessionForYard1111().invokeRunnable(() -> {
			try {

				Container newCtr1 = findOrCreateTestContainer(inCtrNbr, "2200");


				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

				UnitManager um = (UnitManager) Roastery.getBean("unitManager");

				UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr1.getEqIdFull(),
						newCtr1.getEqEquipType(),
						UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL,
						null,
						someTruck, someVessel, DataSourceEnum.TESTING, null);

				Unit unit = ufv.getUfvUnit();

				Hazards hazards = Hazards.createHazardsEntity();
				hazards.addHazardItem(createHazardItem(hazards, "4.1", ImdgClass.IMDG_41));
				unit.attachHazards(hazards);
			} catch (BizViolation e) {
				fail("Exception encountered while reservation: " + e.getMessage());
			} catch (Exception ex) {
				fail("Exception encountered while reservation: " + ex.getMessage());
			}
		})
				.throwIfError();
	}
	/**
	 * Creates a booking for line MSC and returns only its primary key, so later sessions reload
	 * the booking by key.
	 */
	private Serializable caseDataInitialize(Long inTestKey) {

		// A one-element holder, because the lambda can only capture effectively final locals.
		Serializable[] bookingGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {

			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			Booking bkg = createBooking(inTestKey, line);
			assertNotNull(bkg);
			bookingGkey[0] = bkg.getPrimaryKey();
		}).throwIfError();

		return bookingGkey[0];
	}

	/**
	 * Does nothing when the booking key is null. Otherwise it ensures an order item of type 2200
	 * with quantity 1000. Each non-null class is attached as its own Hazards entity, one at
	 * booking level and one at item level, and both can be set at once. The class key is used both
	 * as the hazard class id and as secondary IMO1.
	 */
	private void addHazToBookingOrItem(Long inTestKey,
									   Serializable inBookingGkey,
									   ImdgClass inImdgClassForBkgLevel,
									   ImdgClass inImdgClassForBkgItemLevel) {

		sessionForYard1111().invokeRunnable(() -> {

			if (inBookingGkey != null) {
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				Booking bkg = (Booking) HibernateApi.getInstance().load(Booking.class, (Long) inBookingGkey);
				assertNotNull(bkg);

				EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				assertNotNull(item);

				if ((inImdgClassForBkgLevel != null) || (inImdgClassForBkgItemLevel != null)) {

					if(inImdgClassForBkgLevel != null) {
						Hazards hazards = Hazards.createHazardsEntity();
						hazards.addHazardItem(createHazardItem(hazards, inImdgClassForBkgLevel.getKey(), inImdgClassForBkgLevel));
						bkg.attachHazards(hazards);
					}
					if(inImdgClassForBkgItemLevel != null) {
						Hazards hazards = Hazards.createHazardsEntity();
						hazards.addHazardItem(createHazardItem(hazards, inImdgClassForBkgItemLevel.getKey(), inImdgClassForBkgItemLevel));
						item.attachHazards(hazards);
					}
				}
			}
		}).throwIfError();
	}

	private void stageHandlerInitialize() {
		TestGateAppoinmentConfigHandler apptHandler =
				new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit")
				.includeTaskForAppointment("ReadAdvisedHazards")
				.includeTaskForAppointment("ApplyContainerHazards");

		TestGateAppoinmentConfigHandler stageHandler =
				new TestGateAppoinmentConfigHandler("InStage", TruckerFriendlyTranSubTypeEnum.DOE);
		stageHandler.includeTaskForTran("MergeOrderHazards").includeTaskForTran("ApplyContainerHazards");
	}

	/**
	 * Removes appointments, the container's unit (only if the container exists) and the test's
	 * transactions, so a rerun starts from the same state.
	 */
	private void clearData(Long inTestKey, String inCtrNbr) {
		clearGateAppointments(inTestKey);
		clearTruckVisitAppointments(inTestKey);
		sessionForYard1111().invokeRunnable(() -> {
			Container ctr = Container.findContainer(inCtrNbr);
			if(ctr != null){
				purgeUnit(ContextHelper.getThreadComplex(), ctr);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(inTestKey);
		}).throwIfError();
	}

	/**
	 * Collects secondary IMO1/IMO2 keys from two places: the stored unit hazards of the first
	 * transaction and the container hazards in the response XML. It then checks them against the
	 * expected set for inCase. Checks use contains, so extra keys pass. An inCase outside 1 to 11
	 * asserts only the container count.
	 */
	private void assertHazIMODetails(Element inElement, int inCase) {
		ArrayList hazIMOs1 = new ArrayList();
		ArrayList hazIMOs2 = new ArrayList();
		ArrayList unitHazIMOs1 = new ArrayList();
		ArrayList unitHazIMOs2 = new ArrayList();

		Element tranElement = getTruckTransactionsElement(inElement);
		Element eTran = getTruckTransactionElement(tranElement, 0);
		Long getTranGkey = getTranGkey(eTran);
		// A one-element holder so the lambda can hand out the unit's hazard item list.
		List[] unitHazItem = new List[1];

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran =
					(TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, getTranGkey);
			assertNotNull(tran);

			UnitFacilityVisit ufv = tran.getTranUfv();

			if (ufv!= null && ufv.getUfvUnit() != null && ufv.getUfvUnit().getUnitGoods() != null) {
				Hazards unitHazards = ufv.getUfvUnit().getUnitGoods().getGdsHazards();
				if (unitHazards != null) {
					List unitHazItems = unitHazards.getHzrdItems();
					for(int j=0;j<unitHazItems.size();j++) {
						if(unitHazItems != null && ((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO1() != null) {
							unitHazIMOs1.add(((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO1().getKey());
						}
						if(unitHazItems != null && ((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO2() != null) {
							unitHazIMOs2.add(((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO2().getKey());
						}
					}
					// Set whenever the unit has a Hazards entity, even if its item list is empty.
					unitHazItem[0]=unitHazItems;
				}
			}

			List<Element> eContainers = eTran.getChildren("container");
			// Exactly one container element is expected per transaction.
			assertEquals("Container element count", 1, eContainers.size());
			Element eContainer = eContainers.get(0);

			List eHazards = eContainer.getChildren("hazards");
			// Only the first hazards element is read; a missing one leaves both XML lists empty.
			if (!eHazards.isEmpty()) {
				Element eHazard = (Element) eHazards.get(0);
				List hazard = eHazard.getChildren("hazard");
				for (int i = 0; i < hazard.size(); i++) {
					Element haz = (Element) eHazard.getChildren("hazard").get(i);
					if (haz != null) {
						if (haz.getAttributeValue("secondary-imo-1") != null) {
							hazIMOs1.add(haz.getAttributeValue("secondary-imo-1"));
						}
						if (haz.getAttributeValue("secondary-imo-2") != null) {
							hazIMOs2.add(haz.getAttributeValue("secondary-imo-2"));
						}
					}
				}
			}
			// Cases 1 and 2 need no IMO1 in the XML and no Hazards entity on the unit at all. An
			// empty Hazards entity would still fail the second check.
			if (inCase == 1 || inCase == 2) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.isEmpty());
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazItem[0] == null);
			} else if (inCase == 3) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));;
			} else if (inCase == 4 || inCase == 5) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
			} else if (inCase == 6) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));
			} else if (inCase == 7 || inCase == 8) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.3"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.3"));
			} else if (inCase == 9) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.3"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.3"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));
			} else if (inCase == 10) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("3.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("5.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("3.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("5.1"));
			} else if (inCase == 11) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("3.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("5.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("6.1"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("6.2"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("3.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("5.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("6.1"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("6.2"));
			}
		}).throwIfError();
	}

	private static HazardItem createHazardItem(Hazards inHazards, String inImdgClassId, ImdgClass inImdgClass) {

		try {
			HazardItem hzi = inHazards.addHazardItem(inImdgClassId, "UN");

			hzi.setFieldValue(InventoryField.HZRDI_QUANTITY, new Long(3));
			hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, "PKG");
			hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "MSC");
			hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, "510-267");
			hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.I);
			hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
			hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, new Double(500.00));
			hzi.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O1, inImdgClass);

			HibernateApi.getInstance().save(hzi);
			return hzi;
		} catch (BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item", bizv);
		}
		return null;

	}
	/**
	 * Deletes every booking with this number for the line. An unknown line id deletes nothing.
	 */
	private void purgeBooking(String inEqoNbr, String inLineId) {
		LineOperator line = LineOperator.findLineOperatorById(inLineId);
		if (line != null) {
			List<Booking> bkglst = _ordersFinder.findBookingByNbrAndLine(inEqoNbr, line);
			for (Booking bkg : bkglst) {
				if (bkg != null) {
					ArgoUtils.carefulDelete(bkg);
				}
			}
		}
	}
	/**
	 * Fills %ctrNbr1%; the overload below fills %ctrNbr% in the message named by inMsgId.
	 */
	private Long createAppointment(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime) {
		String createAppointment1 = getMessageXml(inTestKey, "create-appointment");
		createAppointment1 = createAppointment1.replace("%ctrNbr1%", inCtrNbr);
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, inDateWithTime, inApptTime));
		assertNotNull(apptNbr);
		return apptNbr;
	}

	private Long createAppointment(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime, String inMsgId) {
		String createAppointment1 = getMessageXml(inTestKey, inMsgId);
		createAppointment1 = createAppointment1.replace("%ctrNbr%", inCtrNbr);
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, inDateWithTime, inApptTime));
		assertNotNull(apptNbr);
		return apptNbr;
	}
	/**
	 * Fills the time and date placeholders itself and accepts a response at WARNING level. A null
	 * date leaves %apptDate% as literal text. The appointment number is read straight from
	 * create-appointment-response/appointment-nbr.
	 */
	private Long createAppointmentWithWarn(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime, String inMsgId) {
		String createAppointment1 = getMessageXml(inTestKey, inMsgId);
		createAppointment1 = createAppointment1.replace("%ctrNbr%", inCtrNbr);
		if(createAppointment1 != null) {
			createAppointment1 = createAppointment1.replace("%apptTime%", inApptTime);
		}
		if (inDateWithTime != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(inDateWithTime);
			createAppointment1 = createAppointment1.replace("%apptDate%", date);
		}
		Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment1, MessageLevel.WARNING, null, true);
		Element eCreateAppointmentResponse = assertHasElement(eGateResponse, "create-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateAppointmentResponse, "appointment-nbr");
		Long apptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assertNotNull(apptNbr);
		return apptNbr;
	}

	/**
	 * replaceFirst takes a regex and changes only the first match. These placeholders hold no
	 * regex metacharacters, so they match literally. A null number leaves its placeholder in
	 * place.
	 */
	private Long createTruckVisitAppointment(Long inTestKey, Long inApptNbr1, Long inApptNbr2, Date inDateWithTime,String inMsgId) {
		String truckVisitAppt = getMessageXml(inTestKey, inMsgId);
		if (inApptNbr1 != null) {
			truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr1%", String.valueOf(inApptNbr1));
		}
		if (inApptNbr2 != null) {
			truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr2%", String.valueOf(inApptNbr2));
		}
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inDateWithTime, null));
		assertNotNull(tvApptNbr);
		return tvApptNbr;
	}
	private Long createTruckVisitAppointment(Long inTestKey, Long inApptNbr, Date inDateWithTime) {
		String truckVisitAppt = getMessageXml(inTestKey, "create-tv-appointment");
		// A null inApptNbr is inserted as the text "null", since String.valueOf(Object) returns
		// that for null.
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(inApptNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inDateWithTime, null));
		assertNotNull(tvApptNbr);
		return tvApptNbr;
	}

	/**
	 * Returns null when the equipment or its attached unit is not found. Otherwise it returns the
	 * unit's newest visit at the thread facility.
	 */
	@Nullable
	private UnitFacilityVisit reloadUfvById(String inPrimaryEqId) {
		Equipment eq = Equipment.findEquipment(inPrimaryEqId);
		if (eq == null) {
			return null;
		}
		Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), eq);
		if (unit == null) {
			return null;
		}
		UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
		return ufv;
	}
	private UnitFinder getFndr() {
		Object bean = Roastery.getBean("unitFinder");
		return (UnitFinder)bean;
	}

	/* Records a yard move of the given unit facility visit to the given yard position */
	private void recordYardMove(String inCtrId1,
								Serializable inUfvGkey,
								String inYardPos)
	{
		// The container id goes in UNIT_DIGITS and the target slot in UNIT_YARD_SLOT. The visit is
		// selected by inUfvGkey and the request runs as invRecordYardMove. Any unsuccessful
		// response fails the test.
		FieldChanges fcs = new FieldChanges();
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inCtrId1);
		fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, inYardPos);
		CrudOperation crudOperation = new CrudOperation(null, 1,
				"UnitFacilityVisit", fcs, new Object[]{inUfvGkey});
		req.addCrudOperation(crudOperation);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invRecordYardMove");
		assertTrueResponseSuccess(response);

	}


}
