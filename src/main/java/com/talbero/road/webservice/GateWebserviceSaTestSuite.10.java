package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * End-to-end tests of the gate webservice. Each test first clears data left under its fixed ids,
 * builds reference data in short Hibernate sessions, sends gate XML, and then checks the stored
 * transactions in a fresh session.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {
    /**
     * Its time is used as the appointment time when the gate appointment is created, so it must be
     * non-null by then.
     */
    private Calendar _appointmentTime;


    /**
     * Creates a truck visit, submits an RM transaction at stage INGATE, then cancels it through
     * <cancel-transaction>. The cancel request carries only the container number, and the
     * transaction must end in status CANCEL.
     */
    public void testCancelTransaction() {
        // Every id below derives from this key: driver "DRVR-44", container "440876524", truck
        // "TID-44".
        final long testKey = 44;
        final String testId = String.valueOf(testKey);
        final String driverId = "DRVR-" + testId;
        final String ctrReceive = testId +"0876524";
        final String truckId = "TID-" + testId;
        final String tagId = null;
        Long tranRMGkey = null;
        Long tvGkey = null;
        Long rmTranNbr = null;
        // Runs in its own committed session so that leftovers from an earlier run with the same
        // ids cannot clash with the new visit.
        startHibernateWithUser(getUserContext());
        //delete previous data.
        EquipType.findOrCreateEquipType("4200");
        EquipType.findOrCreateEquipType("2200");
        deleteUnitsForContainer(ctrReceive);
        deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));
        endHibernate();
        // The finally block removes the truck visit even when a step fails.
        try {
            // ------------------------------------
            // 1. Create a test truck visit. First time around, use the API.
            // ------------------------------------
            startHibernateWithUser(getUserContext());
            // "ACME" must match TRAN_TRKC_ID set on the RM transaction.
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
            trkc.getBzuGkey();

            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

            try {
                TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE" /* gateId */,
                        "INGATE" /* enterLaneId */, null /* exitLaneId */, null /* preferredLaneId */, (Long) null /* appointmentNbr */,
                        null /* cvd */, tagId, truckId, "ACME" /* trkCid */, trkc.getBzuGkey(),
                        null /* DriverPeronId */, driverId /* driverCardId */, 44L, null /*truckLicenseNbr*/, null /*chassisTagId*/,
                        GateClientTypeEnum.AUTOGATE /* gateClientType */, null /* chassisID */);
                // Only the gkey is kept, because the session ends below; later sessions look the
                // visit up again by this key.
                tvGkey = tvdtls.getCvdGkey();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
            // Commits the visit so step 2 can find it as active.
            endHibernate();

            // ------------------------------------
            // 2. Test processing transactions for the test truck visit
            // ------------------------------------
            startHibernateWithUser(getUserContext());
            Gate gate = Gate.findGateById("ONE");
            CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
            CachedGateStage inGate = cfg.getStage("INGATE", true);
            TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
            FieldChanges nonTranChanges = new FieldChanges();
            FieldChanges rmChanges = new FieldChanges();
            // The cancel request identifies the transaction only by this container number, so it
            // must be unique to this test.
            rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
            rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
            rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
            rmChanges.setFieldChange(RoadField.TRAN_LINE_ID, "line-id");
            rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
            rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
            RoadManager roadMgr1 = (RoadManager) Roastery.getBean("roadManager");
            PrintRequestList printRequests = new PrintRequestList();

            try {
                TruckTransaction tranRM = roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, nonTranChanges, printRequests,(TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
                // Kept so the transaction can be reloaded after the cancel, in a later session.
                tranRMGkey = tranRM.getTranGkey();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
            // Closed before the webservice call, so the submitted transaction is committed when
            // the cancel arrives.
            endHibernate();
            // ------------------------------------
            // 3. Provide a <cancel-transaction> to the AWS
            // ------------------------------------
            try {
                String xml = "<gate>\n" + "  <cancel-transaction>\n" + "      <truck-transaction ctr-nbr=\"" + ctrReceive + "\"/>\n" + "  </cancel-transaction>\n" + "</gate>";
                Element eResponse = invokeArgoWS(xml, true);
                assertEquals("gate-response", eResponse.getName());
                Element eStageDoneResponse = eResponse.getChild("cancel-transaction-response");
                eStageDoneResponse.getNamespace();
                assertNotNull("<stage-done-response>", eStageDoneResponse);
                startHibernateWithUser(getUserContext());
                // Reloaded in a new session so the status reflects what the webservice stored.
                TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranRMGkey);
                assertEquals("Transaction Status", TranStatusEnum.CANCEL.getKey(), tran.getTranStatus().getKey());
                endHibernate();
            } catch (Exception e) {
                failOnException(e);
            }
        } finally {
            startHibernateWithUser(getUserContext());
            deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));
            endHibernate();
        }
    }


    /**
     * Sends process-truck at IN_GATE with no prior transaction for a preadvised export unit that
     * has full routing. Checks that the created transaction copies POD1, POD2, optional POD1, POL,
     * origin, destination and line from the unit, and that tank-rails is echoed in the response.
     */
    public void testGateProcessTruckSuccessNoRoutingError() {
        final String gateConfigFile = "RSGT_Gate_Configurations.xml";
        final String gateConfigId = "RSGT_GATE";
        final String gateName = "MAIN GATE";
        String ctrId = "ELIU3004007";
        String licNo = "NEKLIC";
        String vessId = "NEKVESID";
        String serID = "ELI1";
        String dest = "DESTINATION";
        String orgn = "ORIGIN";

        // Clears the container's units and cancels its earlier transactions, committed before
        // setup starts.
        startHibernateAtYard1111();
        deleteUnitsForContainer(ctrId);
        cancelTransactionsByCtrNbr(ctrId);
        endHibernate();
        startHibernateAtYard1111();

        //Create equip type.
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        //Create routing points
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        RoutingPoint pod2 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
        //Create Line Operator.
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);

        //Create carrier itinaurary & carrier service.
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELI1", null);
        // Adds calls for OAK, LYT, LAX, KHH and SIN to the service's itinerary, in that order.
        itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

        CarrierService service = CarrierService.findOrCreateCarrierService(serID, serID, LocTypeEnum.VESSEL, itinerary);
        //Create vessel visit.
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
        Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
        VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
        // The literal must equal vessId, the visit id created on the line above.
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        //Create Truck
        Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
        assertNotNull("Truck not found", trk);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        try {
            // Export FCL unit, preadvised with the generic truck visit as its base carrier and the
            // vessel visit as outbound carrier.
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(),      /* facility */
                    ctrId,                                  /* theUnitId */
                    eqType,                                 /* theEquipType */
                    UnitCategoryEnum.EXPORT,                /* category atom */
                    FreightKindEnum.FCL,                    /* theFreightKind */
                    line,                                   /* theLine */
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),/* baseCarrier */
                    cv,               /* obCv */
                    DataSourceEnum.TESTING,/* dataSource */
                    "test gate webservice",                 /* comments */
                    pod
            );

            Unit unit = ufv.getUfvUnit();
            // Routing expected by the asserts below: POD1 LYT, POL SIN, POD2 OAK, and all three
            // optional PODs LAX.
            unit.setFieldValue(UnitField.UNIT_RTG_POD1, pod);
            unit.setFieldValue(UnitField.UNIT_RTG_POL, pol);
            unit.setFieldValue(UnitField.UNIT_RTG_POD2, pod2);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT1, opt1);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT2, opt1);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT3, opt1);
            GoodsBase gds = unit.getUnitGoods();
            gds.setDestination(dest);
            gds.setOrigin(orgn);
            // Persists the routing and goods changes before the session ends.
            HibernateApi.getInstance().update(unit);
        } catch (Exception e) {
            // ignored
        }
        endHibernate();

        // Loads the gate configuration from the classpath file in its own transaction and binds
        // gate "MAIN GATE" to it. That name must equal the <gate-id> sent in the request.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert xmlStr != null;
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }
        });

        //Processtruck without transaction in-gate.
        String processTruckXML = "<gate>" +
                "<process-truck>" +
                "<gate-id>" + "MAIN GATE" + "</gate-id>" +
                "<stage-id>" + "IN_GATE" + "</stage-id>" +
                "<truck license-nbr=\"" + licNo + "\"/>" +
                "<equipment>" +
                "<container eqid=" + "\"" + ctrId + "\"" + " type=" + "\"" + "2200" + "\"" + " seal-4=" + "\"" + "Exists" + "\"" + " seal-1=" + "\"" + "12" + "\"" + " notes=" + "\"" + "" + "\"" + " tank-rails=" + "\"" + "TOP" + "\"" + "/>" +
                "</equipment>" +
                "<timestamp>" + "2011-01-25T10:25:12" + "</timestamp>" +
                "</process-truck>" +
                "</gate>";

        Element eResponse = invokeBasicWS(processTruckXML);

        startHibernateWithUser(getUserContext());
        // Read in a new session, after the webservice has committed its work.
        List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrId);
        assertNotNull("TruckTransaction not found", truckTran);
        TruckTransaction tran = truckTran.get(0);
        assertTrue("POD not found", tran.getTranDischargePoint1().equals(pod));
        assertTrue("POD2 not found", tran.getTranDischargePoint2().equals(pod2));
        assertTrue("Optional POD1 not found", tran.getTranOptionalPod1().equals(opt1));
        assertTrue("Destination not found", tran.getTranDestination().equals(dest));
        assertTrue("Origin not found", tran.getTranOrigin().equals(orgn));
        assertTrue("POL not found", tran.getTranLoadPoint().equals(pol));
        // The line id on the transaction comes from the unit's line operator.
        assertEquals("Line Id not equals", line.getBzuId(), tran.getTranLineId());

        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        // Child elements are looked up in the response element's namespace.
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckTrans = eProcessTruckResponse.getChild("truck-transactions", ns);
        assertNotNull("<truck-transactions> is missing", eTruckTrans);
        Element eTruckTran = eTruckTrans.getChild("truck-transaction", ns);
        assertNotNull("<truck-transaction> is missing", eTruckTran);
        Element eCtr = eTruckTran.getChild("container", ns);
        assertNotNull("<container> is missing", eCtr);
        // "TOP" is the tank-rails value sent on <container> in the request.
        assertEquals("tank-rails", "TOP", XmlUtil.getAttributeStringValue(eCtr, "tank-rails", eCtr.getNamespace()));
        endHibernate();
    }

    /**
     * Sends process-truck at stage "office" in lane IN01, giving a driver card and appointment
     * 1104 but no container. Checks that the transaction found by container number carries the
     * unit's POD and POL and the vessel visit.
     */
    public void testGateProcessTruckUpdatesRouting() {
        String ctrId = "ELIU1004007";
        String licNo = "ELIU1";
        Long appId = new Long(1104);
        new Long(1105);
        String laneId = "IN01";
        String serID = "ELIU1";
        String vessId = "ELIU1";

        // Delete any previous transactions for the appointment and the appointment itself
        startHibernateAtYard1111();
        // Removes the transactions and the appointment left under 1104 by an earlier run.
        deleteTransactionsForAppointment(appId.toString());
        deleteAppointment(appId);
        endHibernate();
        // ------------------------------------
        // 1. Get test data straightened out
        // ------------------------------------

        startHibernateAtYard1111();

        // Create equip type.
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        // Create rounting point
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
        // Create Line Operator.
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);
        //Create carrier itinaurary & carrier service.
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELIU1", null);
        itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

        CarrierService service = CarrierService.findOrCreateCarrierService(serID, serID, LocTypeEnum.VESSEL, itinerary);
        //Create vessel visit.
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
        Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
        VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vessId);

        // TruckingCompany and TruckDriver
        assertNotNull("CarrierVisit not found", cv);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
        assertNotNull("TruckingCompany not found", trkc);
        // The card id is licNo, which the request sends as <driver card-id>.
        TruckDriver driver = TruckDriver.findOrCreate(licNo, licNo, licNo, trkc, null, null);
        //Create Truck
        Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
        assertNotNull("Truck not found", trk);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        try {
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(),      /* facility */
                    ctrId,                                  /* theUnitId */
                    eqType,                                 /* theEquipType */
                    UnitCategoryEnum.EXPORT,                /* category atom */
                    FreightKindEnum.FCL,                    /* theFreightKind */
                    line,                                   /* theLine */
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),/* baseCarrier */
                    cv,               /* obCv */
                    DataSourceEnum.TESTING,/* dataSource */
                    "test gate webservice",                 /* comments */
                    pod
            );

            Unit unit = ufv.getUfvUnit();
            unit.setFieldValue(UnitField.UNIT_RTG_POD1, pod);
            unit.setFieldValue(UnitField.UNIT_RTG_POL, pol);
            HibernateApi.getInstance().update(unit);
        } catch (Exception e) {
            // ignored
        }
        endHibernate();

        // Returns the time slot's key; the slot itself is loaded in the next session.
        Serializable appTimeSlotGkey = createAppointmentInfrastructure("ELIU_R");
        // Create an appointment for the container
        startHibernateAtYard1111();
        // find gate
        Gate gate = Gate.findGateById("MG");
        assertNotNull("Gate not found", gate);
        AppointmentTimeSlot appTimeSlot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, appTimeSlotGkey);
        // Appointment 1104 for a DOE, linked to gate "MG" and the slot created above.
        GateAppointment appt = GateAppointment.findOrCreateGateAppointment(appId, gate, _appointmentTime.getTime(), appTimeSlot, TruckerFriendlyTranSubTypeEnum.DOE);
        assertNotNull("GateAppointment not found", appt);
        // The number stored on the appointment is the one sent in <appointment-nbr>.
        Long aptNo = appt.getApptNbr();
        // The container exists only on the appointment, because the request names none. This is
        // how the transaction is found by container number below.
        appt.setGapptCtrId(ctrId);
        appt.setGapptNotes("QAPOS#123");
        appt.setGapptTruckLicenseNbr(licNo);
        appt.setGapptState(AppointmentStateEnum.CREATED);
        appt.setGapptTruckDriver(driver);
        appt.setGapptTruckingCompany(trkc);
        endHibernate();

        startHibernateAtYard1111();
        GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT, gate);
        // Clears any truck left in the lane, so a truck from an earlier run does not keep this one
        // out of lane IN01.
        getLaneManager().clearAnyTruckFromLane(lane);
        endHibernate();

        String processTruckXML = "<gate>\n" +
                "<process-truck scan-status=\"0\" scan-set-id=\"9234\" xps=\"false\">\n" +
                "<gate-id>" + "MG" + "</gate-id>\n" +
                "<stage-id>" + "office" + "</stage-id>\n" +
                "<lane-id>" + laneId + "</lane-id>\n" +
                "<driver card-id=\"" + licNo + "\"/>" +
                "<scale-weight-kg>" + "20000" + "</scale-weight-kg>\n" +
                "<appointment-nbrs>\n" +
                "<appointment-nbr>" + aptNo + "</appointment-nbr>\n" +
                "</appointment-nbrs>\n" +
                "<timestamp>" + "2011-06-10T22:50:22" + "</timestamp>\n" +
                "</process-truck>\n" +
                "</gate>";

        invokeBasicWS(processTruckXML);
        startHibernateWithUser(getUserContext());
        // Load TruckTrans.
        List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrId);
        assertNotNull("TruckTransaction not found", truckTran);
        TruckTransaction tran = truckTran.get(0);
        assertNotNull("POD not found", tran.getTranDischargePoint1());
        assertTrue("POD is not the same", tran.getTranDischargePoint1().equals(pod));
        assertNotNull("POL not found", tran.getTranLoadPoint());
        assertTrue("POL is not the same", tran.getTranLoadPoint().equals(pol));
        assertNotNull("Carrier visit not found", tran.getTranCarrierVisit());
        assertTrue("Carrier visit is not the same", tran.getTranCarrierVisit().equals(cv));
        endHibernate();
    }

}
