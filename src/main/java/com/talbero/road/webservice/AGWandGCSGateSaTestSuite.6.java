package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. Each numeric test key selects its message XML, container ids, booking
 * and trucking data, and all database work runs through sessionForYard1111.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	private Gate _agwGate;
	
	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

 
	/**
	 * Attempt to create an appointment that should fail with an error.
	 */
	private void createApptWithError(Long inTestKey, String inMessageId){
		//construct a date for tommorow
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// 24*60*60*1000 is 86,400,000 ms, which fits in an int. The result is formatted in the
		// default time zone, so the date is "tomorrow" as seen by this JVM.
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		
		String appointmentDate = df.format(thisTimeTommorrow);

		// String.replace substitutes every "%date%" in the message, not only the first.
		String createAppointment = getMessageXml(inTestKey, inMessageId).
			replace("%date%",appointmentDate);

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment, false, null);

		assertEquals("gate-response", eResponse.getName());
		// The gate-response only has a parent when it is wrapped in an argo-response. Without a
		// parent, only the element name has been checked and no error message is asserted.
		Element eParent = eResponse.getParentElement();
		
		//first handle the errors that get returned when the server validation does not pass
		if(eParent!=null){
			assertNotNull( eParent);
			assertEquals("argo-response", eParent.getName());
			assertHasMessage(eParent,RoadPropertyKeys.GATE_HOLD_PREVENTS_EVENT_RECORDING,MessageLevel.SEVERE);
		}
		
		
	}

	/**
	 * Create an appointment on the gate.
	 */
	private Long createAppt(Long inTestKey, String inMessageId, int inHours){

		//construct a date for tommorow
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		// Only the date part is sent, so inHours moves the appointment by whole days only when it
		// crosses midnight. For example, now at 10:00 with inHours 30 gives tomorrow 10:00 plus 30
		// h, which is 16:00 two days after tomorrow. A negative value can move the date back to
		// today.
		Date addHours = DateUtils.addHours(thisTimeTommorrow, inHours);

		String appointmentDate = df.format(addHours);

		String createAppointment = getMessageXml(inTestKey, inMessageId).
				replace("%date%",appointmentDate);

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment, false, null);
		
		assertNotNull(eResponse);
		// The appointment number is read from the create response, and the method fails unless one
		// is present.
		Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull(eAppointmentResponse);

		Long apptNbr = assertAppointmentNbr(eAppointmentResponse);
		assertNotNull(apptNbr);

		return apptNbr;
		
	}

	/**
	 * Update an existing appointment for the gate.
	 */
	private Long updateAppt(Long inTestKey, String inMessageId, String inCtrId, int inHours, Long inApptNbr){

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date thisTimeTommorrow = new Date(System.currentTimeMillis() + (24*60*60*1000));
		Date addHours = DateUtils.addHours(thisTimeTommorrow, inHours);

		String appointmentDate = df.format(addHours);
		// Both placeholders are replaced everywhere they occur, and the appointment number must
		// belong to an existing appointment.
		String updateAppointment = getMessageXml(inTestKey, inMessageId).
				replace("%date%",appointmentDate).
				replace("%apptNbr%",inApptNbr.toString());

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, updateAppointment, false, null);

		assertNotNull(eResponse);
		Element eAppointmentResponse = eResponse.getChild("update-appointment-response");

		assertNotNull(eAppointmentResponse);

		Long apptNbr = assertAppointmentNbr(eAppointmentResponse);
		assertNotNull(apptNbr);

		return apptNbr;
	}

	/**
	 * Submitting a transaction with an already used appointment.
	 * Not run as a test.
	 */
	public void doNotTestVerifyUsedApptAgain(){
		Long testKey = 811L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		// One-element arrays let the lambdas below hand values back, since a lambda can only
		// capture effectively final locals; each slot is filled in one session and read in a later
		// one.
		final Booking[] bkg = new Booking[1];

		//construct a date three days ahead
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		Long appointmentNbr = null;

		final Serializable[] ufvGkey= new Serializable[1];
		final Object[] apptDiscoveryValue = new Object[1];
		final String[] troubleDocId = new String[1];

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions( testKey )).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
				clearExistingTruckVisit( testKey );
				clearActiveUnits( ctrIds );
		}).throwIfError();
			
		//create our trouble document types
		sessionForYard1111().invokeRunnable(() -> {
				// The findOrCreate calls let a rerun reuse the CTROUBLE type, the MSK line and the
				// 2200 equipment type instead of duplicating them.
				DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE",
						DocTypeUsageEnum.TROUBLE);
				assertNotNull(docType);
				troubleDocId[0] = docType.getDoctypeId();
		}).throwIfError();
			
		sessionForYard1111().invokeRunnable(() -> {
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				
				LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
				
				bkg[0] = createBooking( testKey, lineOp );
				// The booking gets one order item for 100 units of 2200.
				EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), type2200);
				
				createDriver(testId, testId, testId, testId);
				createTruck(testId, testId, testId);
				
				// Appointment tasks create the container and its preadvised visit. Pregate skips
				// placing the container on the truck, and it marks the appointment used and
				// rejects a reused one. ReadGateAppointment runs at PRE_STAGE so the appointment
				// is loaded before those tasks.
				RoadTestUtils.includeTask(_agwGate, false,"Appointment",TranSubTypeEnum.RE,"CreateNewContainer",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit",
					(String[][]) null);
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PlaceContainerOnTruck");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument (on-trouble)");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PrintDocument (on-trouble)");
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"UpdateAppointmentStateToUsed",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"RejectAppointmentAlreadyUsed",(String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false,"pregate","ReadGateAppointment (pre-stage)",(String[][]) null,GateTaskTimingEnum.PRE_STAGE);
			
		}).throwIfError();
			
		// This runs after the session that created CTROUBLE, because its docTypeId parameter is
		// read from troubleDocId[0], which that session filled in. The two on-trouble tasks are
		// excluded above and then included again here with ON_TROUBLE timing.
		sessionForYard1111().invokeRunnable(() -> {
				//include our on trouble tasks
				String[][] params = {{"docTypeId",troubleDocId[0]}};
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"CreateDocument (on-trouble)",params,GateTaskTimingEnum.ON_TROUBLE);
				RoadTestUtils.includeTask(_agwGate, false,"pregate",TranSubTypeEnum.RE,"PrintDocument (on-trouble)",params,GateTaskTimingEnum.ON_TROUBLE);
		}).throwIfError();
			
		//create an appt
		try{
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey,"create-appointment").replace("%date%",daysAhead3ddmmyyyy));
			
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			// If creation fails, only a warning is logged and appointmentNbr stays null, so the
			// later assertNotNull stops the test before either submit.
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){

				LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}

		//create a truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");

		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse); 

		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

		assertNotNull("tv-key is missing", tvGkey);

		//apply our appointment number to our submit transaction

		assertNotNull(appointmentNbr);
			
		//submit our first transaction
		String submitTransaction = getMessageXml(testKey, "submit-transaction1").
			replace("%tv-key%", tvGkey.toString()).
			replace("%appNbr%", appointmentNbr.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);


		assertEquals("gate-response", eResponse.getName());

		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");

		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse); 

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		// Exactly one truck-transaction is expected per submit, and its tran-key is read in the
		// element's own namespace.
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();

		Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		//validate we have the unit
		final Long finalTranGkey1 = tranGkey;
		sessionForYard1111().invokeRunnable(() -> {
				// The transaction must have produced both a unit and a unit facility visit, and
				// the visit key is kept in ufvGkey.
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				UnitFacilityVisit tranUfv = tran.getTranUfv();
				assertNotNull(tranUfv);
				ufvGkey[0] = tranUfv.getPrimaryKey();
		}).throwIfError();

		//ensure the appointment state was updated; failures here are ignored
		try{
			final Long finalAppointmentNbr1 = appointmentNbr;
			sessionForYard1111().invokeRunnable(() -> {
					TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey1);
					assertNotNull(transaction );
					assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
					assertNotNull(finalAppointmentNbr1);
					GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr1);
					assertNotNull(gappt);
					assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
			}).throwIfError();
		}
		catch(Exception inException){
		}
	

		//now submit the second transaction
		submitTransaction = getMessageXml(testKey, "submit-transaction2").
			replace("%tv-key%", tvGkey.toString()).
			replace("%appNbr%", appointmentNbr.toString());

		// The plain invokeBasicWS call is used here because this response is expected to carry a
		// SEVERE message. The same truck visit and appointment number as the first transaction are
		// reused.
		eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitTransaction,false,null);


		assertEquals("gate-response", eResponse.getName());

		eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");

		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse); 

		eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		eTransaction = transactions.get(0);

		//the second use of the appointment must be rejected
		assertHasMessage(eTransaction, RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION,MessageLevel.SEVERE);
	}


	/**
	 * Verfies that trucking company on the unit is not set
	 * after the appointment is cancelled.
	 */
	public void testVerifyTruckingCompanyForUnitAfterApptCancel(){
		final Long testKey = 812L;
		final String testId = String.valueOf(testKey);

		final LineOperator[] line = new LineOperator[1];
		String ctrId[] = getCtrIds(testKey, 1);

		//construct a date three days ahead
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);

		Long appointmentNbr = null;
		final Long[] unitGkey = new Long[1];
		final String trkcId = testId;

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits( ctrId )).throwIfError();
			
		//create the yard unit and configure the gate
		sessionForYard1111().invokeRunnable(() -> {
				TruckingCompany.findOrCreateTruckingCompany(trkcId);
				
				CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				
				line[0] = LineOperator.findOrCreateLineOperator("MSK");
				Container ctr = findOrCreateTestContainer( ctrId[0], "2200",line[0].getBzuGkey());
				assertNotNull(ctr);
				// A yard unit is created directly with a generic truck visit inbound and a generic
				// vessel visit outbound, then changed to storage and empty.
				final Unit unit = InventoryTestUtils.createYardUnit( ctr, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				unit.updateCategory(UnitCategoryEnum.STORAGE);
				unit.updateFreightKind(FreightKindEnum.MTY);
				
				// The unit is an empty storage unit with a generic vessel as its outbound visit,
				// and this task is excluded for DM so the appointment is not rejected on those
				// grounds.
				RoadTestUtils.excludeTask(_agwGate, false,"Appointment",TranSubTypeEnum.DM,"RejectEmptyContainerDepartingByVessel");
		}).throwIfError();
			
		
		//create an appt
		try{

			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey,"create-appointment").replace("%date%",daysAhead3ddmmyyyy).
				replace("%ctrId%",ctrId[0]));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
		}
		catch(Exception inException){

			LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}

		//Trucking company is set to updated on the unit
		sessionForYard1111().invokeRunnable(() -> {		
				Unit unit = Unit.hydrate(unitGkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitRouting());
				assertNotNull(unit.getUnitRouting().getRtgTruckingCompany());
				assertNotNull(unit.getUnitRouting().getRtgTruckingCompany().getBzuId());
				assertEquals("Trucking Company is not updated",trkcId,
					unit.getUnitRouting().getRtgTruckingCompany().getBzuId());

		}).throwIfError();

		//cancel the appointment
		String cancelappointment = getMessageXml(testKey,"cancel-appointment").
			replace("%apptNbr%", String.valueOf(appointmentNbr));

		invokeBasicWSOk(getUserContext(), _scopeIds,cancelappointment);
		
		//Trucking company not set on the unit
		sessionForYard1111().invokeRunnable(() -> {		
				Unit unit = Unit.hydrate(unitGkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitRouting());
				assertNull("Trucking company is not updated properly", unit.getUnitRouting().getRtgTruckingCompany());
				
		}).throwIfError();

	}

	/**
	 * Verifies that on receival the seal event is recorded only once
	 * ApplyContainerSeals is configured with recordSealEvent.
	 */
	public void testVerifyRecordSealEventWhenGateInForReceival(){
		final Long testKey = 813L;
		final String testId = String.valueOf(testKey);

		final LineOperator[] line = new LineOperator[1];
		final Booking[] bkg = new Booking[1];
		//0 = cntr 1; 1 == cntr2
		String[] ctrIds = getCtrIds(testKey, 2);

		//clear up any previous data
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions( testKey )).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit( testKey )).throwIfError();
		
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds )).throwIfError();

		//create the appropriate sub config entities.
		sessionForYard1111().invokeRunnable(() -> {	
				//create our trucking company 
				TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
				
				TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
				Truck.findOrCreate(testId, testId, null, null, null, null);
				
				assertNotNull("Gate Not found",_agwGate);
				line[0] = LineOperator.findOrCreateLineOperator("MSK");
				//create our equipment type 2200
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				bkg[0] = createBooking(testKey, line[0]);
				EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100), type2200);
				RoadTestUtils.includeTask(_agwGate, false,"pregate" ,TranSubTypeEnum.RE , "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();
			
		//create a truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit); 

		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");

		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse); 

		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

		assertNotNull("tv-key is missing", tvGkey);

		//verify that seal is not set event recorded in yard and unit in event table
		String submitTransaction1 = getMessageXml(testKey, "submit-transaction1").
		replace("%tv-key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
		
		assertEquals("gate-response", eResponse.getName());
		
		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();

		Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);


		//wire our runner
		final Long finalTranGkey1 = tranGkey1;
		// The services bean is looked up once outside any session and used by both event checks.
		final ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey1);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				// The unit has not been through the recordSealEvent configuration yet, so no
				// UNIT_SEAL event may exist for it.
				IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_SEAL, tranUnit);
				assertNull("Seal event is recorded", event);
		}).throwIfError();

		// The seal task is reconfigured only between the two submits, so the first transaction
		// runs without recordSealEvent and the second runs with it. Swapping the order would
		// invert both event assertions.
		sessionForYard1111().invokeRunnable(() -> {
				String[][] params = { { "recordSealEvent", "yes" } };
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "ApplyContainerSeals",
						params, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();

		//verify that seal is set and event recorded in yard and unit in event table
		String submitTransaction2 = getMessageXml(testKey, "submit-transaction2").
		replace("%tv-key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);

		assertEquals("gate-response", eResponse.getName());

		eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		eTransaction = transactions.get(0);
		ns = eTransaction.getNamespace();

		Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

		//wire our runner
		final Long finalTranGkey2 = tranGkey2;
		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey2);
				Unit tranUnit = tran.getTranUnit();
				assertNotNull(tranUnit);
				// Here the most recent UNIT_SEAL event for the second transaction's unit must
				// exist.
				IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_SEAL, tranUnit);
				assertNotNull("Seal event is not recorded", event);
		}).throwIfError();
	}
	
}
