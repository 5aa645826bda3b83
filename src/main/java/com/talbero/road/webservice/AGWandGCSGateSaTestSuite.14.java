package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import junit.framework.TestCase;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Used to test AGW and GCS Gate service methods.
 *
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Gate whose pregate and appointment task lists these tests change with RoadTestUtils before
	 * posting requests.
	 */
	private Gate _agwGate;
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

		/**
	 * Posts a visit request against an existing truck via submit transaction and checks if an updated truck tag id from
	 * visit request is updated during this.
	 */
	
	public void testVerifyTruckTagUpdatedForExistingTruckWithSubmitTranApi() {

		// Define document-specific attributes
		final Long testKey = 840L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		// One-element array so the lambda below can hand the new truck's key back; a captured
		// local must be effectively final.
		final Long[] truckGkey = new Long[1];

		// setup data
		sessionForYard1111().throwIfError().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Removes visits, transactions and active units left by an earlier run
						// with the same test key, so each run starts from the same state.
						clearExistingTruckVisit(testKey);
						clearExistingTransactions(testKey);
						clearActiveUnits(ctrIds);
					}
				});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				Container ctr1 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

					TestCase.assertNotNull("contaainer not exist", ctr1);

				} catch (BizViolation violation) {
					// pass
				}

				EquipType type4200 = EquipType.findOrCreateEquipType("4200");
				Booking bkg = createBooking(testKey,
						LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg,
						Long.valueOf(100), type4200);

				// The later check that the tag becomes TRG2 depends on UpdateTruck being active in
				// the pregate flow for RE transactions.
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck",
						(String[][]) null);
			}
		});

		sessionForYard1111().invokeRunnable(
				() -> {
					createDriver("DRN1", "DRL1", "DRC1", "TC1");
					Truck truck = createTruck("TRL1", "TRI1", "TC1");;
					truckGkey[0] = truck.getTruckGkey();
					// The stored tag TRG1 differs from the TRG2 sent in the visit request, so any
					// update by the gate can be seen.
					truck.setTruckAeiTagId("TRG1");
				}).throwIfError();
        
        

		//Create Truck Visit via AGW
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit.replace("%truckId%", "TRI1");
		createTruckVisit = createTruckVisit.replace("%truckLicNo%", "TRL1");
		// TRG2 must stay different from the stored TRG1, or the before and after assertions cannot
		// tell an update from no change.
		createTruckVisit = createTruckVisit.replace("%truckTagId%", "TRG2");
		createTruckVisit = createTruckVisit.replace("%drCardId%", "DRC1");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		// assert tv-key
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// check the truck still has its existing tag id
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG1", truck.getTruckAeiTagId());
				}).throwIfError();

		
        
		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// The tv-key returned by create-truck-visit ties this transaction to the visit just
		// created.
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());
		submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-840");
		submitTransaction = submitTransaction.replace("%eqIdNotes%", "QACTR#AGWU840.1");
		submitTransaction = submitTransaction.replace("%eqId%", "AGWU840.1");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected, so index 0 below is the one just submitted.
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);

		Namespace ns = eTransaction.getNamespace();
		// tran-key is read in the transaction element's own namespace.
		Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG2", truck.getTruckAeiTagId());

					// Cancel truck-transaction
					final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
					final RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
					// Cancels the transaction this test created, after the tag has been checked.
					roadManager.cancelTruckTransaction(transaction, null, false);;
				}).throwIfError();
	}
	
	/**
	 * Posts a visit request against an existing truck via process-truck and checks if an updated truck tag id from
	 * visit request is updated during this.
	 */
	
	public void testVerifyTruckTagUpdatedForExistingTruckWithProcessTruckApi() {

		// Define document-specific attributes
		final Long testKey = 841L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		// Same one-element holder trick as the previous test, so the lambda can return the truck
		// key.
		final Long[] truckGkey = new Long[1];
		String tranGkeyStr = null;
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				clearExistingTruckVisit(testKey);
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}
		});

		// setup data
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType type4200 = EquipType.findOrCreateEquipType("4200");
				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type4200);

				Container ctr1 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);

					final LineOperator lineOperator = LineOperator.findOrCreateLineOperator("POPEYE");
					final Unit preAdvUnit = InventoryTestUtils.findOrCreatePreadvisedRoadUnit(
							ctr1, lineOperator);

					TestCase.assertNotNull("contaainer not exist", ctr1);

					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

					// Gives the pre-advised unit's routing the generic vessel visit as declared
					// carrier, and only when the unit has a routing.
					if (bkg != null && preAdvUnit != null && preAdvUnit.getUnitRouting() != null) {
						assert bkg != null;
						preAdvUnit.getUnitRouting().setRtgDeclaredCv(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
					}
				} catch (BizViolation violation) {
					// pass
				}

				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck",
						(String[][]) null);
			}
		});

		sessionForYard1111().invokeRunnable(
				() -> {
					createDriver("DRN3", "DRL3", "DRC3", "TC3");
					Truck truck = createTruck("TRL3", "TRI3", "TC3");;
					truckGkey[0] = truck.getTruckGkey();
					// Stored tag TRG3 differs from the TRG4 sent in the visit request, so the
					// update in process-truck can be detected.
					truck.setTruckAeiTagId("TRG3");
				}).throwIfError();
        
		//Create Truck Visit via AGW
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit.replace("%truckId%", "TRI3");
		createTruckVisit = createTruckVisit.replace("%truckLicNo%", "TRL3");
		createTruckVisit = createTruckVisit.replace("%truckTagId%", "TRG4");
		createTruckVisit = createTruckVisit.replace("%drCardId%", "DRC3");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		// assert tv-key
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// check the truck still has its existing tag id
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					assertEquals("TRG3", truck.getTruckAeiTagId());
				}).throwIfError();

		// Call Process Truck
		try{
			final String processTruck1 = getMessageXml(testKey, "process-truck")
			.replace("%drCardId%", "DRC3")
			.replace("%eqId%", "AGWU841.1");
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());

			Element eProcessTruckResponse = eGateResponse.getChild(
					"process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

			eTruckVisit = eProcessTruckResponse.getChild("truck-visit");

			// assert transaction
			Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
			assertNotNull("truck-transactions", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("truck-transaction", eTruckTransaction);
			String tranStatus = eTruckTransaction.getAttribute("status").getValue();
			assertEquals("OK", tranStatus);
			tranGkeyStr = eTruckTransaction.getAttribute("tran-key").getValue();
		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while posting process-truck API:" + inException);
		}

		// tranGkeyStr is assigned inside the try, so it is not effectively final; this copy lets
		// the lambda capture it.
		final String finalTranGkey = tranGkeyStr;
		sessionForYard1111().invokeRunnable(
				() -> {
					Truck truck = Truck.hydrate(truckGkey[0]);
					assertNotNull(truck);
					// Process-truck, unlike create-truck-visit, is expected to have written the
					// request's tag TRG4 onto the truck.
					assertEquals("TRG4", truck.getTruckAeiTagId());
					// Cancel truck-transaction
					final TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey);
					final RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
					roadManager.cancelTruckTransaction(transaction, null, false);;
				}).throwIfError();
    }

	/**
	 * Posts a Single GCS Entry and checks if the vent and humidity required are in tran after process truck API.
	 */
	
	public void testVerifyVentHumidityWithProcessTruckApi() {

		// Define document-specific attributes
		final Long testKey = 842L;
        final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		final Long[]  truckGkey= new Long[1];
		Container[] ctr1 = new Container[] {null};
		// Appointment date three days ahead. The pattern gives year-month-day, whatever the
		// variable name below says.
		final Date daysahead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysahead3);
		// Both numbers start as null so the finally block can run even when an early step fails
		// before they are set.
		Long tvapptNbr = null;
		Long apptNbr = null;

		// setup data
		sessionForYard1111().invokeRunnable(
				() -> {
					clearExistingTruckVisit(testKey);
					clearExistingTransactions(testKey);
					clearActiveUnits(ctrIds);

				}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> { 
				// The unit's outbound carrier is the generic vessel visit, so these rules would
				// reject the delivery this test posts.
				RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
				
			final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

			EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");
			Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), type22R1);
			// 5 percent vent and 15 humidity are the values the transaction must carry over,
			// checked after process-truck.
			eqoi.setFieldValue(OrdersField.EQOI_VENT_REQUIRED, Double.valueOf(5));
			eqoi.setFieldValue(OrdersField.EQOI_VENT_UNIT, VentUnitEnum.PERCENTAGE);
			eqoi.setFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED, Double.valueOf(15));

			ctr1[0] = Container.findOrCreateContainer(ctrIds[0], "22R1", DataSourceEnum.TESTING);

			final LineOperator lineOperator = LineOperator.findOrCreateLineOperator("POPEYE");
			final Unit unit1 = InventoryTestUtils.createYardUnit(ctr1[0], ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
			assertNotNull(unit1);
			// The unit is made empty to match the booking item the delivery is made against.
			unit1.updateFreightKind(FreightKindEnum.MTY);
			}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					// The test key string serves as every driver and truck identifier, keeping the
					// data unique to this test.
					createDriver(testId, testId, testId, testId);
					createTruck(testId, testId, testId);

				}).throwIfError();

		try{
			// The create-appointment template gets the three-days-ahead date; its appointment
			// number then feeds the truck visit appointment.
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			apptNbr = assertAppointmentNbr(eAppointmentResponse);
			assert apptNbr != null;

			final String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
			.replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", apptNbr.toString());

			// process-create-truck-visit-appointment request
			eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
			Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt,
					"create-truck-visit-appointment-response");
			Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
			tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
			assert tvapptNbr != null;
			
			// Call Process Truck

			final String processTruck = getMessageXml(testKey, "process-truck")
			.replace("%tvAppNbr%", tvapptNbr.toString())
			.replace("%eqId%", ctrIds[0]);

			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eResponse.getName());

			Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
			Namespace ns = eProcessTruckResponse.getNamespace();
			assertNotNull("<process-truck-response>", eProcessTruckResponse);

			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
			assertNotNull("<truck-visit> is missing", eTruckVisit);
			Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
			assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
			final Long rTvGkey = new Long(eTruckVisitKey.getValue());

			Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
			List<Element> transactionElements = eTransactions.getChildren("truck-transaction");

			Element eTransaction = transactionElements.get(0);
			// Reads tran-key in the namespace of process-truck-response.
			final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

			sessionForYard1111().invokeRunnable(
					() -> {
						// Asserts run inside the session so the transaction can be loaded;
						// throwIfError passes any failure back to the test.
						assertNotNull(tranGkey);
						TruckTransaction tran = (TruckTransaction) HibernateApi
								.getInstance().load(TruckTransaction.class, tranGkey);

						assertNotNull(tran);
						assertEquals("Vent Required not matched",tran.getTranVentRequired(),Double.valueOf(5));
						assertEquals("Vent Unit not matched",tran.getTranVentUnit(),VentUnitEnum.PERCENTAGE);
						assertEquals("Humidity Required not matched",tran.getTranHumidityRequired(),Double.valueOf(15));
					}).throwIfError();;


		} finally {
			//CleanUp
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTruckVisit(testKey)).throwIfError();
			clearAppointments(new Long[]{apptNbr});
			clearTVAppointment(tvapptNbr,null);					
		}
	}
}
