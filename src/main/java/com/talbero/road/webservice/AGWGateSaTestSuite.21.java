package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import org.jdom.Element;

/**
 * Gate web-service tests for gate "AGW-M", driven by the API messages in AGW-messages.xml under
 * the "AGW" prefix.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {
	
	private GateLane _inspectionLane1;
	private GateLane _inspectionLane2;
	private GateLane _pregateLane1;
	private GateLane _pregateLane2;
	private GateLane _outLane1;
	
	private ExchangeLane _l24Lane1;
	private ExchangeLane _l25Lane1;
	private ExchangeLane _l21Lane1;
	
	private ExchangeLane _park2Lane1;
	
	private String _console1 = "CON01";
	

  /**
   * A preadvised export unit gets seal "90" before the gate messages run; the test checks that the
   * seal and the sealed flag are still on the unit after the transaction is submitted.
   */
  public void testRetainPreadvisedUnitSealNumberViaApi() throws Exception {
    final Long testKey = 1009L;
    final String testId = String.valueOf(testKey);
    final String ctrId = getCtrId(testKey, 1);
    final String cvId = "MAT298";
    // One-element arrays let the lambda hand values back out, since a lambda can only capture
    // effectively final locals.
    final Container[] ctr = new Container[1];
    final Serializable[] unitGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      // Gate transaction details left by an earlier run with the same key are cleared first, so
      // the test starts from a known state.
      clearExistingGateTranDetails(testKey, ctrId);
      final Facility fcy = ContextHelper.getThreadFacility();

      assertNotNull(fcy);
      final LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
      final EquipType eqType = EquipType.findOrCreateEquipType("2200");

      final CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      final CarrierVisit obVisit = CarrierVisit.findOrCreateVesselVisit(fcy, "MAT298");

      final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId, eqType,
                                                                                            UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, lineOp, genTruckVisit,
                                                                                            obVisit, DataSourceEnum.TESTING, null);
      // The unit gkey is kept so the final check can hydrate the unit again in a separate session.
      unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
      // Only the first seal is set here; the final assertions read seal 1 and the sealed flag.
      ufv.getUfvUnit().updateSeals("90", null, null, null);

      final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("APL"));
      // The order item uses the same equipment type (2200) as the preadvised unit.
      EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, eqType);
    }).throwIfError();

    // The message order is fixed: index 0 must be the create-truck-visit request and index 1 the
    // submit-transaction request.
    List<Element> msgs = getMessages(testId);
    String createTruckVisit = msgs.get(0).getText();
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
    assertEquals("gate-response", eResponse.getName());
    Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
    Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    assertNotNull("tv-key is missing", tvGkey);

    // A separate session confirms that the truck visit from the response was persisted, not only
    // returned.
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
      assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
    }).throwIfError();

    String submitTransaction = msgs.get(1).getText();
    eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
    assertEquals("gate-response", eResponse.getName());

    Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

    Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
    List<Element> transactions = eTransactions.getChildren("truck-transaction");
    // Exactly one truck transaction is expected for this message.
    assertEquals("Transaction count", 1, transactions.size());
    Element eTransaction = transactions.get(0);
    assertAttributeEquals(eTransaction, "status", "OK");
    XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

    // Reading the unit in a new session shows what the submit actually stored.
    sessionForYard1111().invokeRunnable(() -> {
      final Unit unit = Unit.hydrate(unitGkey[0]);
      assertEquals("90", unit.getUnitSealNbr1());
      assertEquals(Boolean.TRUE, unit.getUnitIsCtrSealed());
    }).throwIfError();
  }

	/**
	 * Itinerary calls run from the facility's own routing point (call "1") to LYT (call "2"). The
	 * carrier visit and vessel ids both take the test id.
	 */
	protected CarrierVisit createVesselVisitDetails(ScopedBizUnit inLine,String inTestId){
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
		VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
		Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId,inTestId,inTestId,vslClass, inLine, StowageSchemeEnum.ISO);
		
		CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
		RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId()  });
		crrItnry.addCarrierCall("LYT", "2", new String[] { "LYT"  });
		VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cv.getCvId(), vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");
		
		return cv;
	}
	
	
	// Converts a file path to its URI string form.
	private static String convertFiletoURI (String inPath){
		// A relative path resolves against the JVM working directory, so the "../extrafiles"
		// scripts are found only when the tests run from the expected directory.
		File file = new File(inPath);		
		return file.toURI().toString();
	}
	
	
	@Override
	public void loadGroovy() {
		// All three scripts are cleared, but only RecordArrivalAtArea is loaded again. The other
		// two stay cleared for this suite.
		clearAllGroovy("RecordArrivalAtArea");
		clearAllGroovy("GateCustomApiCreateAppointment");
		clearAllGroovy("GateWebservicePreInvokeInTx");
		
		// Loading the script needs an open Hibernate session under the test user; it is ended
		// right after.
		startHibernateWithUser(getUserContext());
		RoadTestUtils.loadGroovy("RecordArrivalAtArea", convertFiletoURI("../extrafiles/AGW/RecordArrivalAtArea.groovy"));
		endHibernate();
	}
	
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        _gate = rtm.findOrCreateGateWithDefaultStages("AGW-M", "AGW-M.xml");
        
        // This rule set id must match the one given to createDefaultAppointmentTimeSlots.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
	
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        // In-lanes are set not to require an appointment, so transactions can pass them without
        // one.
        _pregateLane1.setGatelnNeedsAppointment(false);
        
        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);
        
        GateLane pClosed = rtm.findOrCreateGateLane(_gate, "PX", GateLaneClassEnum.IN);
        // Lane PX is created closed, giving the gate a closed in-lane alongside the open ones.
        pClosed.setLaneStatus(LaneStatusEnum.CLOSED);
        
        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);
        
        ExchangeArea l21 = ExchangeArea.findOrCreate("L21");
        ExchangeArea l22 = ExchangeArea.findOrCreate("L22");
        ExchangeArea l23 = ExchangeArea.findOrCreate("L23");        
        ExchangeArea l24 = ExchangeArea.findOrCreate("L24");
        ExchangeArea l25 = ExchangeArea.findOrCreate("L25");
        
     	ExchangeArea park1 = ExchangeArea.findOrCreate("PARK1");
     	ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
     	        
        
        // Every exchange area gets truck flow sequence 1.
        l21.setXchareaTruckFlowSeqNbr(1);
        l22.setXchareaTruckFlowSeqNbr(1);
        l23.setXchareaTruckFlowSeqNbr(1);
        
        l24.setXchareaTruckFlowSeqNbr(1);
        l25.setXchareaTruckFlowSeqNbr(1);
        
        park1.setXchareaTruckFlowSeqNbr(1);
        park2.setXchareaTruckFlowSeqNbr(1);
        
       
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", l21);
        
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", l25);     
        _park2Lane1 = ExchangeLane.findOrCreate("PARK2.1", park2);
        
        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);
             
        
        
        // Only the TROUBLE ticket uses the TROUBLE usage; all other ticket types use ANY.
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();
        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();
        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();
        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();
        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();
        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();


		// Work queue 1 is created in the thread's yard.
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}
	
	
	/**
	 * This builds the same lanes, areas and ticket types as createGate, but from
	 * GctGateConfiguration.xml under gate "GCT GATE". Changes to one layout need to be made in the
	 * other as well.
	 */
	private void createGCTGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        _gate = rtm.findOrCreateGateWithDefaultStages("GCT GATE", "GctGateConfiguration.xml");
        
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
	
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        _pregateLane1.setGatelnNeedsAppointment(false);
        
        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);
        
        GateLane pClosed = rtm.findOrCreateGateLane(_gate, "PX", GateLaneClassEnum.IN);
        pClosed.setLaneStatus(LaneStatusEnum.CLOSED);
        
        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);
        
        ExchangeArea l21 = ExchangeArea.findOrCreate("L21");
        ExchangeArea l22 = ExchangeArea.findOrCreate("L22");
        ExchangeArea l23 = ExchangeArea.findOrCreate("L23");        
        ExchangeArea l24 = ExchangeArea.findOrCreate("L24");
        ExchangeArea l25 = ExchangeArea.findOrCreate("L25");
        
     	ExchangeArea park1 = ExchangeArea.findOrCreate("PARK1");
     	ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
     	        
        
        l21.setXchareaTruckFlowSeqNbr(1);
        l22.setXchareaTruckFlowSeqNbr(1);
        l23.setXchareaTruckFlowSeqNbr(1);
        
        l24.setXchareaTruckFlowSeqNbr(1);
        l25.setXchareaTruckFlowSeqNbr(1);
        
        park1.setXchareaTruckFlowSeqNbr(1);
        park2.setXchareaTruckFlowSeqNbr(1);
        
       
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", l21);
        
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", l25);     
        _park2Lane1 = ExchangeLane.findOrCreate("PARK2.1", park2);
        
        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);
             
        
        
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();
        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();
        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();
        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();
        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();
        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();


		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}
	
	@Override
	protected void createAppointmentTimeSlots(){
		// The rule set id must match the one attached to the gate in createGate and createGCTGate.
		createDefaultAppointmentTimeSlots("AGW_RULE_SET", "AGW_GAPPT_RULE", "AGW_TVAPPT_RULE");
		
	} 
	
	  /**
	   * The suite adds no extra settings.
	   */
	  @Override
	  protected void configSettings() {
	  }

	

	@Override
	protected String getApiMessagesFilename() {
		return "AGW-messages.xml";
	}

	@Override
	protected String getPrefix() {
		return "AGW";
	}

	/**
	 * This ties console CON01 to the given gate and makes it the console of the thread's user
	 * context. _pregateLane1 must already be set by createGate.
	 */
	private void createLanesAndConsoles(Gate inGate){
		GateLane lane= GateLane.findOrCreateLane(_pregateLane1.getLaneId(), GateLaneClassEnum.IN, inGate);
		assertNotNull(lane);
		
		Console cons = Console.findOrCreateConsole(_console1);
		assertNotNull(cons);
		// Clears any lane the console had selected from earlier use.
		cons.updateHwLaneSelected(null);
		cons.updateHwconsoleIdExternal(_console1);
		
		GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), inGate.getGateGkey());
    	// A gate console is created only when none exists for this console and gate.
    	if (gc == null) {
    		gc = GateConsole.createGateConsole(cons, inGate);
    	}
		
		((ArgoUserContext) ContextHelper.getThreadUserContext()).setConsoleGkey(cons.getPrimaryKey());		
		
	}	
	
	/**
	 * The stage id is read in a short session that is ended before the request is sent.
	 * RoadDelegate then runs the submit on its own.
	 */
	private void proceedToNextStage(Serializable inTranGkey, Long inTvGkey) {
		startHibernateAtYard1111();
		
		TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
		String stageId = tran.getStage().getId();
		
		endHibernate();
		
		
		BizRequest req = new BizRequest(getUserContext());
		FieldChanges fcs = new FieldChanges();
		// The truck visit is identified by its gkey through the CVD_GKEY field change.
		fcs.setFieldChange(ArgoField.CVD_GKEY, inTvGkey);

		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
		// The gate id must match the gate built in createGate ("AGW-M").
		req.setParameter(RoadField.GATE_ID.getFieldId(), "AGW-M");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		req.addCrudOperation(crud);
		RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
	}

	/**
	 * This runs the truck visit's trouble tasks as a CLERK client at the transaction's current
	 * stage. As in proceedToNextStage, the stage is read in a short session first.
	 */
	private void proceedToTrouble(Serializable inTranGkey,Long inTvGkey) {
        startHibernateAtYard1111();
		
		TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
		String stageId = tran.getStage().getId();
		
		endHibernate();
		
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        
        roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, "AGW-M", inTvGkey, stageId, GateClientTypeEnum.CLERK );
	}

	protected BillOfLading getImportBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv) {
    	return findOrCreateBL(inTestId, inLine, inCv, UnitCategoryEnum.IMPORT);
    }
	
	  /**
	   * Like createVesselVisitDetails, but it also makes sure the visit is at the facility and has
	   * visit details attached.
	   */
	  protected CarrierVisit getVesselVisitDetails(ScopedBizUnit inLine,String inTestId){

	    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
	    VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
	    Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId, inTestId, inTestId, vslClass, inLine, StowageSchemeEnum.ISO);

	    CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
	    RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
	    crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId() });
	    crrItnry.addCarrierCall("LYT", "2", new String[] { "LYT" });
	    VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cv.getCvId(), vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

	    // Make sure the visit has arrived at the facility.
	    if (!cv.isAtFacility()) {
	      cv.arriveToFacility(null);
	    }
	    assertNotNull(cv);
	    assertNotNull("Carrier Visit " + cv.toString() + " should have a valid visit details attached to it ", cv.getCvCvd());
	    return cv;
	  }

	  private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId) throws BizViolation {
		    // Delegates with null for the last argument.
		    return createTransactionFromLaneScan(inStageId, inLaneGkey, inTruckId, null);
		  }

}
