package com.talbero.road.webservice;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * These tests send gate XML through invokeArgoWS and check the gate-response. Each test builds its
 * data in its own session and ends that session before the request is sent.
 */
public class GateWebserviceSaTestSuite
        extends BaseGateWebservice2TestCase
        implements RoadTestConstants, IGateWebserviceTestHelper {

    /**
     * This holds the gkey of the first vessel visit so it can be reloaded in a later session. It
     * is null if no visit was returned.
     */
    private Serializable _vvGkey;


    public void testSubmitTransactionByTranFields() {
        // Tests a transaction submitted with its field values in the request

        Long testKey = getTestKey(68);
        // The two appointment numbers differ only in the last digit. For example, a test key of 7
        // gives 71 and 72. Distinct test keys therefore never share a pair.
        Long dropoffApptNbr = (testKey * 10) + 1;
        Long pickupApptNbr = (testKey * 10) + 2;
        String ctrId = "PSRU6691564";
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        createAppointmentsForTransactions(dropoffApptNbr, pickupApptNbr);
        
        Gate gate = Gate.findGateById("MG", true);
        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
        Truck.findOrCreate("GATE123", "ted23", null, null, null, trkc);
    
        TruckVisitDetails tvdtls = null;
        // An active visit for the truck is reused if one exists, and only the first is taken when
        // there are several. Reuse keeps repeated runs from creating another active visit for the
        // same licence.
        List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("GATE123");
        if (visits != null && !visits.isEmpty()) {
            tvdtls = visits.get(0);
        }
        if (tvdtls == null) {
            tvdtls  = TruckVisitDetails.create(gate, null, "GATE123");
        }
        tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
        tvdtls.setTvdtlsTrkCompany(trkc);
        tvdtls.setTvdtlsNextStageId("office");
        Long tvKey = tvdtls.getCvdGkey();
        // The carrier visit of the truck visit is set to ARRIVED before the transaction is
        // submitted against it.
        tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

        // Remove any leftover container, unit, transactions and documents from earlier runs
        Container ctr = Container.findContainer(ctrId);
        if (ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                // Only active transactions of subtype RE for the unit are removed here. Other
                // subtypes are left in place.
                List<TruckTransaction> transactions = TruckTransaction.findTranActiveBySubTypeAndUnitGkey(TranSubTypeEnum.RE,
                                                                unit);
                // For each receival transaction, its documents are deleted one at a time, always
                // the latest, until none is found. Only then is the transaction itself deleted, so
                // no document is left referring to a deleted transaction.
                for (TruckTransaction tran : transactions) {
                    boolean documents = true;
                    while (documents) {
                        com.talbero.road.business.model.Document doc = com.talbero.road.business.model.Document
                                                                .findLatestDocumentForTransaction(tran);
                        if (doc != null) {
                            Roastery.getHibernateApi().delete(doc);
                        } else {
                            documents = false;
                        }
                    }
                    Roastery.getHibernateApi().delete(tran);
                }
                // The deletes are flushed before the unit and the container are purged, so they
                // reach the database ahead of those purges.
                Roastery.getHibernateApi().flush();

                unit.purge();
            }
            ctr.purge();
        }

        // Set-up ends its session here, before invokeArgoWS is called, so the request does not run
        // inside the set-up session.
        endHibernate();

        Element eTranDropoff = new Element("truck-transaction");
        XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#3B06C", eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "tank-rails", "BOTH", eTranDropoff.getNamespace());
        Element eCtr = new Element("container");
        eTranDropoff.addContent(eCtr);
        XmlUtil.setAttribute(eCtr, "eqid", ctrId, eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "type", "4200", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "seal-1", "S975420", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "gross-weight", "11500", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "commodity-id", "ALUM", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "departure-order-nbr", "TESTBKG123", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "tank-rails", "BOTTOM", eCtr.getNamespace());

        String xps = "false";
        try {
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction xps=\"" + xps + "\">" +
                        "<gate-id>" + "MG" + "</gate-id>" + 
                        "<stage-id>" + "office" + "</stage-id>" +
                        "<lane-id>" + "L1" + "</lane-id>" +
                        "<truck-visit tv-key=\"" + tvKey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());
            Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eTransactionResponse);
            
            Namespace ns = eTransactionResponse.getNamespace();
            // Children of the response are looked up in its namespace, because JDOM's getChild
            // without a namespace matches only elements with no namespace.
            Element eTruckTrans = eTransactionResponse.getChild("truck-transactions",ns);
            assertNotNull("<truck-transactions> is missing", eTruckTrans);
            
            Element eTruckTran = eTruckTrans.getChild("truck-transaction",ns);
            assertNotNull("<truck-transaction> is missing", eTruckTran);

            // The request carries BOTH on the transaction and BOTTOM on the container. Both the
            // transaction and the container in the response are expected to come back as BOTTOM.
            assertEquals("tank-rails","BOTTOM",XmlUtil.getAttributeStringValue(eTruckTran,"tank-rails",eTruckTran.getNamespace()));
            
            Element eCtnr = eTruckTran.getChild("container",ns);
            assertNotNull("<container> is missing", eCtnr);
            assertEquals("tank-rails","BOTTOM",XmlUtil.getAttributeStringValue(eCtnr,"tank-rails",eCtnr.getNamespace()));

        } catch (Exception e) {
            // Any exception becomes a test failure that shows the full stack trace.
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }
    
    
    public void testSubmitTransactionByAppointmentNbr() {
        // Tests gating with an appointment-nbr.

        Long testKey = getTestKey(69);
        Long dropoffApptNbr = (testKey * 10) + 1;
        Long pickupApptNbr = (testKey * 10) + 2;
        Long tvKey = null;
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        createAppointmentsForTransactions(dropoffApptNbr, pickupApptNbr);
        Gate gate = Gate.findGateById("MG", true);
    
        TruckVisitDetails tvdtls = null;
        List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("NPE105X");
        if (visits != null && !visits.isEmpty()) {
            tvdtls = visits.get(0);
        }
        if (tvdtls == null) {
            tvdtls  = TruckVisitDetails.create(gate, null, "NPE105X");
        }
        tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
        tvdtls.setTvdtlsTrkCompany(trkc);
        tvdtls.setTvdtlsNextStageId("office");
        tvKey = tvdtls.getCvdGkey();
        endHibernate();

        Element eTranDropoff = new Element("truck-transaction");
        // The transaction is identified only by the appointment number, with no tran-type or
        // container. It relies on the appointment made by createAppointmentsForTransactions above.
        XmlUtil.setAttribute(eTranDropoff, "appointment-nbr", dropoffApptNbr, eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#3B06C", eTranDropoff.getNamespace());

        try {
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction>" +
                        "<gate-id>" + "MG" + "</gate-id>" + 
                        "<stage-id>" + "office" + "</stage-id>" +
                        "<lane-id>" + "L1" + "</lane-id>" +
                        "<truck-visit tv-key=\"" + tvKey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());
            Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eTransactionResponse);

            eTransactionResponse.getNamespace();
            
            Element eTranPickup = new Element("truck-transaction");
            XmlUtil.setAttribute(eTranPickup, "appointment-nbr", pickupApptNbr, eTranPickup.getNamespace());

            
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }
    

    public void testAutoRollNextVisitForDepartBookingCv() {
        // Requires a roll to the next vessel visit by booking number
        Long testKey = getTestKey(70);
        String ctrId = "VEDU3454353";
        startHibernateAtYard1111();
        UnitFinder unitFinder1 = (UnitFinder)Roastery.getBean("unitFinder");
        // Any active unit left over from an earlier run for this container is purged in its own
        // session first.
        Equipment equipment1 = Equipment.findEquipment(ctrId);
        if (equipment1 != null) {
        
           Unit unit1 = unitFinder1.findActiveUnit(ContextHelper.getThreadComplex(), equipment1);
           UnitManager unitMgr1 = (UnitManager)Roastery.getBean("unitManager");
           if (unit1 != null) {
               unitMgr1.purgeUnit(unit1);
           }
        }
        endHibernate();
        String lopId = "MSN";
        startHibernateAtYard1111();
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lopId);
        // Turns on the late-container roll flag for line MSN. The dropoff below uses this line, so
        // the roll under test depends on this flag being set.
        lineOperator.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR, Boolean.valueOf(true));
        UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
        try {
            Container ctr = findOrCreateTestContainer(ctrId, "2000");

            // The container is pre-advised as an export FCL unit on the generic truck and vessel
            // visits, ahead of the gate dropoff.
            unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId,
                                                       ctr.getEqEquipType(), UnitCategoryEnum.EXPORT,
                                                       FreightKindEnum.FCL, lineOperator,
                                                       CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                       CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                   DataSourceEnum.TESTING, "gatewebsrv unit test data");

        } catch (Exception e) {
        }
        endHibernate();
        startHibernateAtYard1111();

        String itineraryId = "MSITN";
        String serviceId = "MSSRV11";
        String vesselClassId = "MSVSLCL";
        String vesselId1 = getVesselId(testKey, 1);
        String vesselId2 = getVesselId(testKey, 2);
        String vesselId3 = getVesselId(testKey, 3);
        String cvId1 = getVesselVisitId(testKey, 1);
        String cvId2 = getVesselVisitId(testKey, 2);
        String cvId3 = getVesselVisitId(testKey, 3);
        
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
        itinerary.addCarrierCall("OAK", "1", "O", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("LYT", "1", "L", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("LAX", "1", "A", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("KHH", "1", "K", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("SIN", "1", "S", new String[] { "LYT", "LAX" });

        CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL, itinerary);
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);

        Vessel vessel1 = Vessel.findOrCreateVessel(vesselId1, getLloydsId(testKey, 1), getCallSign(testKey, 1), vesselId1,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        Vessel vessel2 = Vessel.findOrCreateVessel(vesselId2, getLloydsId(testKey, 2), getCallSign(testKey, 2), vesselId2,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        Vessel vessel3 = Vessel.findOrCreateVessel(vesselId3, getLloydsId(testKey, 3), getCallSign(testKey, 3), vesselId3,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        // All three visits share the same service and itinerary, so the roll can choose among
        // them.
        VesselVisitDetails cvd1 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId1, vessel1, service,
                itinerary, "175", "175", "1");
        _vvGkey = cvd1 != null ? cvd1.getCvdGkey() : null;

        VesselVisitDetails cvd2 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId2, vessel2, service,
                itinerary, "176", "176", "1");
        VesselVisitDetails cvd3 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId3, vessel3, service,
                itinerary, "177", "177", "1");
        // cvd1 is moved through ARRIVED to WORKING, while the other two visits are only ARRIVED.
        cvd1.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        cvd1.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        cvd2.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        cvd3.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        // ETAs are spaced one hour apart: 3600000 ms is 1 hour and 7200000 ms is 2 hours. This
        // ordering decides which visit a rolled transaction moves to.
        cvd1.setFieldValue(ArgoField.CVD_E_T_A, ArgoUtils.timeNow());
        cvd2.setFieldValue(ArgoField.CVD_E_T_A, new Date(ArgoUtils.timeNow().getTime() + 3600000L));
        cvd3.setFieldValue(ArgoField.CVD_E_T_A, new Date(ArgoUtils.timeNow().getTime() + 7200000L));

        endHibernate();
        startHibernateAtYard1111();
        String bkgNbr = "MYEXBKG15";
        RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");
        VesselVisitDetails cvd11 = null;
        if (_vvGkey != null) {
            // Only the gkey crosses the session boundary, and the visit is reloaded in the new
            // session. If _vvGkey is null, cvd11 stays null, and the NullPointerException at the
            // booking call is reported by the catch as a failure.
            cvd11 = (VesselVisitDetails) _hibernateApi.load(VesselVisitDetails.class, _vvGkey);
        }
        EquipType eqType = EquipType.findOrCreateEquipType("2000");
        try {
            Booking bkg = Booking.findOrCreateBooking(bkgNbr, lineOperator, cvd11.getCvdCv(), FreightKindEnum.FCL,
                    ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);
            assertNotNull("Booking is Null", bkg);
            Commodity commodity = Commodity.findOrCreateCommodity("MYRCOMMS");
            // The booking gets an order item for 100 units of type 2000 with commodity MYRCOMMS,
            // matching the container sent below.
            EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), eqType);
            eqoitem.setFieldValue(OrdersField.EQOI_COMMODITY ,commodity);
            // The booking was created on cvd1 while it was WORKING. Departing the visit only now
            // leaves the booking pointing at a departed visit, which is what the gate submission
            // has to roll away from.
            cvd11.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
            HibernateApi.getInstance().saveOrUpdate(cvd11);
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        endHibernate();
        String gateId="MG";
        String laneId="L1";
        String stageId="office";
        String truckLicenseNbr="TrkZeb15";
        String driverLicenseNbr = "DrvZeb15";
        long gosTvKey = 13502;
        Long tvGkey = null;
        Long tranGkey = null;
        try {
            String xml;
            xml = 
                "<gate>" +
                   "<create-truck-visit>" +
                      "<gate-id>" + gateId + "</gate-id>" + 
                      "<stage-id>" + stageId + "</stage-id>" +
                      "<lane-id>" + laneId + "</lane-id>" +
                      "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + "ACME" + "\"/>" +
                      "<driver license-nbr=\"" + driverLicenseNbr + "\" />" +
                      "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"F124\"  />" +
                      "<timestamp>2009-09-28T17:49:22</timestamp>" +
                   "</create-truck-visit>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response",eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Namespace ns = eCreateTruckVisitResponse.getNamespace();
            Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit",ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            // The tv-key returned by the create-truck-visit request is the visit that the
            // transaction is submitted against. A missing attribute throws here and is reported as
            // a failure by the catch.
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // Transaction
        try {
            Element eTranDropoff = new Element("truck-transaction");
            XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());

            Element eCtr = new Element("container");
            eTranDropoff.addContent(eCtr);
            XmlUtil.setAttribute(eCtr, "eqid", ctrId, eTranDropoff.getNamespace());
            XmlUtil.setAttribute(eCtr, "type", "2000", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "seal-1", "Seal123", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "gross-weight", "4050", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "commodity-id", "MYRCOMMS", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "line-id", lopId, eCtr.getNamespace());
            // The departure order is the booking whose vessel visit has just departed.
            XmlUtil.setAttribute(eCtr, "departure-order-nbr", bkgNbr, eCtr.getNamespace());

            String xps = "false";
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction xps=\"" + xps + "\">" +
                        "<gate-id>" + gateId + "</gate-id>" + 
                        "<stage-id>" + stageId + "</stage-id>" +
                        "<truck-visit tv-key=\"" + tvGkey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

             Element eResponse = invokeArgoWS(xml, true);
             assertEquals("gate-response",eResponse.getName());
             Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
             assertNotNull("<submit-transaction-response>", eTransactionResponse);
             Element eTruckTransactions = eTransactionResponse.getChild("truck-transactions");
             Namespace ns = eTruckTransactions.getNamespace();
             Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction",ns);
             // The tran-key is kept so the transaction can be loaded once the new session starts
             // below.
             tranGkey = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // Check that the transaction was rolled to the second vessel visit, then clean up
        startHibernateAtYard1111();
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        Equipment equipment = Equipment.findEquipment(ctrId);
        // These are Java assert statements, which are checked only when assertions are enabled.
        assert(equipment !=null);
        Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), equipment);
        assert(unit != null);
        TruckTransaction tTran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The expected visit is cvId2 because cvd1 departed after the booking was placed on it,
        // and cvd2 has the next ETA (one hour later) ahead of cvd3 (two hours later).
        assertEquals("Transaction has Vesselvisit2 as CV",tTran.getTranCarrierVisit().getCvId(),cvId2);
        RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
        try {
            // The transaction is cancelled only if it is not already cancelled, so the check
            // leaves it in CANCEL either way.
            if (tTran != null && !tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tTran);
            }
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
        // unitMgr was obtained in an earlier session and is reused here. Purging the unit lets the
        // next run recreate it.
        unitMgr.purgeUnit(unit);
        endHibernate();
    }
    
}
