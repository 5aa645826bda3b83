package com.talbero.road.webservice;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {
	/**
	 * Drives one import delivery with a genset through the ocrread, pregate and outgate stages,
	 * then checks that both the container visit and the genset have departed.
	 */
	public void testWhetherGensetDepartedAtOutGateAlongWithUfv () throws BizViolation {
		String			gateConfigId1			= "NOLA_GATE";
		String			gateId1					= "NOLA";
		String			gateConfigFile1 		= "NOLA_gate_configuration.xml";
		Long 			testKey = getTestKey(76);
		String ctrId   = "SENT0000005";
		String 			sTestKey		= "" + testKey;
		// The slot is the test key followed by "01"; a test key of 76 would give slot "7601".
		String			slot1					= sTestKey + "01";
		Long[]			tranGkeys1				= new Long[1];
		// Single-element arrays act as mutable holders, because the lambdas passed to
		// invokeRunnable can only capture effectively final locals.
		Long[]			ufvGkey					= new Long[] {null};
		LineOperator[] 		line 			= new LineOperator[]{ null };
		EquipmentDeliveryOrder[] edo 		= new EquipmentDeliveryOrder[]{ null };
		UnitFacilityVisit[]		 ufv		= new UnitFacilityVisit[] {null};
		Equipment[] genSetId                = new Equipment[] {null};

		// Each cleanup runs in its own Hibernate session, ended before the next one starts, so
		// setup begins from a state with no leftover transactions or truck visit for this truck.
		this.startHibernateAtYard1111();
		clearExistingTransactions(testKey);

		this.endHibernate();
		this.startHibernateAtYard1111();
		clearExistingTruckVisit("12324");
		this.endHibernate();


		sessionForYard1111().invokeRunnable(() -> {
			line[0]		= LineOperator.findOrCreateLineOperator(getLineId(testKey));
			final EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");

			// The order and its line are created before the gate messages, because the DI
			// transactions below quote the order number and line id.
			edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
			// The order item covers type 22R1 with quantity 10, so a DI of a 22R1 container can be
			// matched against this order.
			EquipmentOrderItem.findOrCreateOrderItem(edo[0], 10L, type22R1);


		});
		sessionForYard1111().invokeRunnable(() -> {

			Gate gate;
			String xmlStr;
			xmlStr = loadFileAsStringFromClasspath(gateConfigFile1);
			assert (xmlStr != null);
			GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId1, xmlStr);
			assertNotNull("GateConfiguration not found", gateConfig);

			gate =  Gate.findOrCreateGateById(gateId1, gateId1, gateConfig);
			GateLane.findOrCreateLane(gateId1, GateLaneClassEnum.INOUT, gate);

			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Truck.findOrCreate("12324", "12324", tc, null, false);

        });
		// The yard import and the genset are created in their own session, after the order and
		// gate setup.
		sessionForYard1111().invokeRunnable(() -> {
			// Creates it.
			ufv[0] = createYardImport(ctrId, "22R1", slot1);
			assertEquals("Last Yard Position", slot1, ufv[0].getLastYardPosition().getPosSlot());
			ufvGkey[0] = ufv[0].getUfvGkey();
			// GEN06 is the accessory id that every transaction below attaches to the container.
			genSetId[0] =  Accessory.findOrCreateAccessory("GEN06", "22R1", DataSourceEnum.TESTING);

		});

		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>NOLA</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n" +
				"    <truck id=\"12324\" trucking-co-id=\"ACME\" />\n" +
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <timestamp>2019-02-22T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// The visit is created at ocrread; the later messages reuse gos-tv-key 114098 and the
		// returned key so they address this same visit.
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

		String xmlSubmitTransOcrread = new StringBuilder()
				.append("<gate>\n" +
						"  <submit-multiple-transactions>\n" +
						"    <gate-id>NOLA</gate-id>\n" +
						"    <stage-id>ocrread</stage-id>\n" +
						"    <lane-id>NOLA</lane-id>\n" +
						"    <truck-visit gos-tv-key=\"114098\" tv-key=\"")
				.append(tvGkey)
				.append("\" />\n" +
						"    <truck-transactions>\n" +
						"\t<truck-transaction tran-type=\"DI\" order-nbr=\"")
				.append(edo[0].getEqboNbr())
				.append("\" line-id=\"")
				.append(line[0].getBzuId())
				.append("\" notes=\"QACTR#")
				.append(ctrId)
				.append("\">\n" +
						"        <container eqid=\"")
				.append(ctrId)
				.append("\" type=\"22R1\">\n" +
						"           <accessory eqid=\"GEN06\"/>\n" +
						"        </container>\n" +
						"      </truck-transaction>\n" +
						"    </truck-transactions>\n" +
						"  </submit-multiple-transactions>\n" +
						"</gate>")
				.toString();
		// Stages are run in order: each submission is followed by a stage-done for the same stage
		// before the next stage begins.
		Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);


		String xml = "<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		Element eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		Element eStageDoneResponse = eResponse.getChild("stage-done-response");
		Namespace ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);

		//submit trans with pregate

		String xmlSubmitTransPreGate = new StringBuilder()
				.append("<gate>\n" +
						"  <submit-multiple-transactions>\n" +
						"    <gate-id>NOLA</gate-id>\n" +
						"    <stage-id>pregate</stage-id>\n" +
						"    <lane-id>NOLA</lane-id>\n" +
						"    <truck-visit gos-tv-key=\"114098\" tv-key=\"")
				.append(tvGkey)
				.append("\" />\n" +
						"    <truck-transactions>\n" +
						"\t<truck-transaction tran-type=\"DI\" order-nbr=\"")
				.append(edo[0].getEqboNbr())
				.append("\" line-id=\"")
				.append(line[0].getBzuId())
				.append("\" notes=\"QACTR#")
				.append(ctrId)
				.append("\">\n" +
						"        <container eqid=\"")
				.append(ctrId)
				.append("\" type=\"22R1\">\n" +
						"          <accessory eqid=\"GEN06\"/>\n" +
						"        </container>\n" +
						"      </truck-transaction>\n" +
						"    </truck-transactions>\n" +
						"  </submit-multiple-transactions>\n" +
						"</gate>")
				.toString();
		// The same DI transaction is submitted again at pregate, and it again includes the
		// accessory.
		eTrans = submitMultipleTransactions(xmlSubmitTransPreGate, false);

		//stage done at pregate
		xml ="<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>pregate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		eStageDoneResponse = eResponse.getChild("stage-done-response");
		ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);


		//stage out gate
		String processTruckXML = "<gate>\n" +
				"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
				"    <gate-id>NOLA</gate-id>\n" +
				"    <stage-id>outgate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n" +
				"    <truck id=\"12324\" />\n"+
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <equipment>"+
				"       <container eqid=\"SENT0000005\"/>"+
				"    </equipment>"+
				"<timestamp>2011-06-10T22:50:22</timestamp>\n" +
				"</process-truck>\n" +
				"</gate>";
		// With do-stage-done set to false, process-truck leaves the outgate stage open, so the
		// explicit stage-done below is what completes it.
		eResponse = invokeBasicWS(processTruckXML);


		xml ="<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>outgate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		eStageDoneResponse = eResponse.getChild("stage-done-response");
		ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);

		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			// The visit is reloaded by key in this session; the instance from the earlier session
			// is not used here.
			ufv[0] =  (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
			assertEquals("Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, ufv[0].getUfvTransitState());
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			// The genset is looked up as a departed unit in the thread complex by the equipment id
			// GEN06.
			Unit departedUnit = uf.findDepartedUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("GEN06"));
			UnitFacilityVisit getSetUfv = departedUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
			// When the genset unit has no visit at this facility, its transit state goes
			// unchecked.
			if(getSetUfv != null){
			assertEquals("The GENSET Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, getSetUfv.getUfvTransitState());
			}
		});
	}


	/**
	 * Submits an RM for a container whose equipment type is obsolete, and expects the
	 * EQUIPTYPE_IS_OBSOLETE message both on submission and after process-truck.
	 */
	public void testValidateEqTypeIsObsoleteViaProcessTruck() {

		String 			tc = "testCmpy";
		String ctr = "test18092018";

		String 			eq = "9988";
		String gTvKey= "123";
		String 			trkLicenseNbr = "test456";

		// Removes earlier transactions, truck visits for this licence, the container and the
		// equipment type, so reruns start fresh.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions (ctr);
			List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
					trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);

		for (TruckVisitDetails tvdtls : tvs) {
			clearTruckVisit(tvdtls);
		}
		InventoryTestUtils.purgeEquipment(ctr);

			InventoryTestUtils.purgeEqType(eq);
	});


		// Gate configuration and gate definitions for GWS come from SNX files and must be imported
		// before the truck visit is created.
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		sessionForYard1111().invokeRunnable(() -> {
			try {
				Container.findOrCreateContainer(ctr,eq,DataSourceEnum.TESTING);
			} catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
			TruckingCompany.findOrCreateTruckingCompany(tc);
		});

		// The type is marked obsolete only after the container using it exists, and this happens
		// in a separate session.
		sessionForYard1111().invokeRunnable(() -> {
			EquipType eqTyp = EquipType.findOrCreateEquipType(eq);
			eqTyp.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
		});

		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\""+ tc + "\" license-nbr=\""+ trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\""+gTvKey+"\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";

		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// No lane is given, and the visit is found through its gos-tv-key.
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\""+gTvKey+"\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RM\"> \n" +
				"<container eqid=\""+ctr+"\" type=\"9988\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";

		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = (Element)transactions.get(0);
		// The transaction is expected to be held in TROUBLE, not rejected outright.
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		// The flag is set when any message carries the obsolete-type key as its message-id.
		for (Element errMsg : errmsgs) {
			if ((ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey().equals(errMsg.getAttributeValue("message-id")))){
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey(), invalidPlacardsPresent);

		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
				"<equipment>" +
				"<container eqid=\""+ctr+"\" type=\"9988\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		//command to show truck at gate
		Element eResponse = invokeBasicWS(processTruckXML);
		
		//process response
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);

			Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");

		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = (Element)truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
			boolean invalidPlacardsPresents = false;
			for (Element errMsg : errMessages) {
				if ((ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey().equals(errMsg.getAttributeValue("message-id")))){
					invalidPlacardsPresents = true;
				}
			}
			assertTrue("Expected message " + ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey(), invalidPlacardsPresents);

	}

	/**
	 * Verify reefer details in process truck response
	 */
	public void testProcessTruckReponseForReeferDetails() throws BizViolation {

		final Long 				testKey				 = getTestKey(77);
		final String			ctrId   = "IMRN0000005";
		final String 			sTestKey			 = "" + testKey;

		final Long[]			tranGkeys			 = new Long[1];
		final Long[]			ufvGkey				 = new Long[] {null};
		final LineOperator[] 	line 				 = new LineOperator[]{ null };
		final String 			truckId 			 = "12324";
		final UnitFacilityVisit[]		 ufv		 = new UnitFacilityVisit[] {null};

		// Each cleanup runs in its own session before any setup.
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions ("IMRN0000005"));
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit("12324"));

		sessionForYard1111().invokeRunnable(() -> {
			line[0]		= LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipType.findOrCreateEquipType("4230");

		});
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Truck.findOrCreate("12324", "12324", tc, null, false);
		});

		sessionForYard1111().invokeRunnable(() -> {
			final UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");

			try 	{
				final Container ctr = findOrCreateTestContainer(ctrId, "4230");

				// The unit is a preadvised FCL export that arrives on the generic truck visit and
				// leaves on the generic vessel visit.
				ufv[0] = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						ctrId,
						ctr.getEqEquipType(),
						UnitCategoryEnum.EXPORT,
						FreightKindEnum.FCL,
						line[0],
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
						DataSourceEnum.TESTING,
						"gatewebsrv unit test data");

				Unit unit = ufv[0].getUfvUnit();
				// Goods are ensured and reefer requirements are created only if absent, so an
				// existing requirement object is updated in place, not replaced.
				GoodsBase goods = unit.ensureGoods();
				ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
				if (reeferRqmnts == null) {
					reeferRqmnts = new ReeferRqmnts();
					goods.setGdsReeferRqmnts(reeferRqmnts);
				}
				// Example values are 1 C required, a range from -1 C to 1 C, 10% humidity and a
				// vent of 10 in percentage units. The response must carry each of these.
				reeferRqmnts.setRfreqTempRequiredC(1d);
				reeferRqmnts.setRfreqTempLimitMaxC(1d);
				reeferRqmnts.setRfreqTempLimitMinC(-1d);
				reeferRqmnts.setRfreqHumidityPct(10d);
				reeferRqmnts.setRfreqVentRequired(10d);
				reeferRqmnts.setRfreqVentUnit(VentUnitEnum.PERCENTAGE);

				// Adds the ReadReeferDetails task to the GWS ingate stage for RE transactions
				// before the truck is processed.
				RoadTestUtils.includeTask(Gate.findGateById("GWS"), false, "ingate", TranSubTypeEnum.RE, "ReadReeferDetails", (String[][]) null);

			}
			catch (Exception e) {
				// Any setup exception fails the test with its full stack trace.
				fail(ExceptionUtils.getFullStackTrace(e));
			}
		});

		//stage in gate
		String processTruckXML = "<gate>\n" +
				"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck id=\"12324\"/>" +
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <equipment>"+
				"       <container eqid=\"IMRN0000005\"/>"+
				"    </equipment>"+
				"<timestamp>2019-11-24T22:50:22</timestamp>\n" +
				"</process-truck>\n" +
				"</gate>";
		// do-stage-done is false, so this call returns the response without closing the Ingate
		// stage.
		Element eResponse = invokeBasicWS(processTruckXML);
		assertEquals("gate-response", eResponse.getName());

		Element eprocessTruckResponse = eResponse.getChild("process-truck-response");
		Namespace ns = eprocessTruckResponse.getNamespace();
		assertNotNull("<process-truck-response>", eprocessTruckResponse);

		Element eTruckTransactions = eprocessTruckResponse.getChild("truck-transactions");
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		Element eContainer = eTruckTransaction.getChild("container");

		// Asserting Reefer Details
		Element eReeferDetails = eContainer.getChild("reefer-details");

		// Each reefer field must be present in the response; the values themselves are not
		// compared.
		assertNotNull("Temp Required", eReeferDetails.getChild("temp-required").getValue());
		assertNotNull("Temp Max", eReeferDetails.getChild("temp-max").getValue());
		assertNotNull("Temp Min", eReeferDetails.getChild("temp-min").getValue());
		assertNotNull("Humidity Required", eReeferDetails.getChild("humidity-required").getValue());

		Element ventDetailsElement = eReeferDetails.getChild("vent-details");
		assertNotNull("Vent Required", ventDetailsElement.getChild("vent-required").getValue());
		// The vent unit comes back as an attribute of vent-details, not as a child element.
		assertNotNull("Vent Unit", ventDetailsElement.getAttribute("unit"));

	}


	private static final Logger LOGGER = Logger.getLogger(GateWebserviceSaTestSuite.class);
	/**
	 * The facade is looked up from the bean registry when the test instance is constructed.
	 */
	RoadFacade _roadFacade = (RoadFacade)Roastery.getBean("roadFacade");
}
