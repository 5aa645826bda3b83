package com.talbero.road.business;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

    public void testCancelTransactionPurgeCUEWithoutError() {
        String cvId = "SEN616";
        String ctrId = "SENT2980977";
        String bkgNbr = ArgoTestUtil.getUniqueId("MDB", 5);
        String drvName = getUniqueId("KSB", 5);
        String drvLNbr = getUniqueId("AJI",4);
        String batNbr = getUniqueId("AB",4);
        String trkcId = getUniqueId("ABITC",3);
        // Single-element arrays let the lambdas store values that later sessions read, since
        // captured locals must be effectively final.
        final UnitFacilityVisit[] ufv = {null};
        Serializable[] unitGkey = new Serializable[1];
        final Booking[] bkg = new Booking[1];
        // The container id is fixed, so any unit and open RE left by an earlier run are purged and
        // cancelled first; otherwise the preadvised unit created next could collide with that
        // leftover state.
        sessionForYard1111().invokeRunnable(() -> {
                //Purge Unit
                purgeUnitsByEqId("SENT2980977");
                cancelTransaction("SENT2980977", TranSubTypeEnum.RE);
        });
        sessionForYard1111().invokeRunnable(() -> {
            Facility fcy = ContextHelper.getThreadFacility();
            assertNotNull(fcy);

            LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obVisit = CarrierVisit.findOrCreateVesselVisit(fcy, "SEN616");

            ufv[0] = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                "SENT2980977", eqType,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
                lineOp,
                genTruckVisit,
                obVisit,
                DataSourceEnum.TESTING, null);
            unitGkey[0] = ufv[0].getUfvUnit().getUnitGkey();

            bkg[0] = getBooking(bkgNbr,"SEN616", "APL");
        }).throwIfError();
        //Record RE
        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setBkg(bkg[0]).excludeTask("RejectContainerSeal1Required").save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        sessionForYard1111().invokeRunnable(()-> {

                UnitEventExtractor eventExtractor = (UnitEventExtractor)Roastery.getBean("unitEventExtractor");
                // Chargeable unit events are created only by extraction, so the query below would
                // find nothing without this call.
                eventExtractor.extractUnitEvents(new Serializable[]{ufv[0].getUfvGkey()});

                DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, "SENT2980977"));
                List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                // At least one UNIT_IN_GATE event must exist here, so the zero count after the
                // cancel shows the cancel removed it, not that it was never created.
                assertTrue(chargeableUnit.size() > 0);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->   {
            // The cancel runs in its own session so that the checks in the next session see its
            // committed result.
            cancelTransaction("SENT2980977", TranSubTypeEnum.RE);
        });

        sessionForYard1111().invokeRunnable(() ->   {
            DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, "SENT2980977"));
            List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            // After the cancel, both the gate event and the unit visit are expected to be gone.
            assertTrue(chargeableUnit.size() == 0);
            SearchResults sr = getFinder().findUfvByDigits("SENT2980977",false,false);
            assertTrue("Ufv does not purged", sr.getFoundCount() == 0);
        });
    }

    private UnitFinder getFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    public void testUnitOutGateEventUpdateDrayOutAndBackScenario() throws BizViolation {
        String ctrId = getUniqueId("SENU",7);
        String drvName = "RFADN";
        String drvLNbr = "RFALN";
        String batNbr = "RF934";
        String dest = "D1";
        String seal1 = "S1";
        String trkcId = "RFACO";
        String chsId = getUniqueId("SENC",7);
        double grossWt = 6788;

        String newChsId = getUniqueId("NSEC",7);

        final String cvId[] = {"SENRFVE"};
        final String eqType[] = {"2200"};

        final Unit[] unit = {null};
        final Serializable[] unitGkey  = {null};
        final Serializable[] ufvGkey = {null};
        final Long[] unitOutGateVisitGkey = {null};
        final String[] unitOutGateRoutingObId = {null};
        final UnitEventExtractor[] eventExtractor = {null};

        //1. Enable property for retaining unit events properties
        sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV, Boolean.TRUE));

        //Create an import unit in the yard and attach a chassis
        sessionForYard1111().invokeRunnable(() -> {

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            ContextHelper.getThreadUserContext();
            try {
                CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId[0]);
                Equipment Eq = findOrCreateTestContainer(ctrId, eqType[0]);
                unit[0] = createYardUnit(Eq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
                unit[0].updateCategory(UnitCategoryEnum.IMPORT);
                // An import unit that is OFFSITE and carries a chassis sets up the
                // dray-out-and-back case: the DE takes it out and the RI brings it back.
                unit[0].updateDrayStatus(DrayStatusEnum.OFFSITE);
                Chassis chs = findOrCreateTestChs(chsId);
                unit[0].attachCarriage(chs);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
        });

        // Any open DE or RI for this container is cancelled so that both gate transactions start
        // from a clean state.
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).includeTask("PrintDocument").save();
        assertTrueResponseSuccess(de.getResponse());
        // Completing this stage lets the unit depart, which the next block checks through the
        // S70_DEPARTED state.
        de.proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //Extract Unit Out Gate Event

        sessionForYard1111().invokeRunnable(() -> {

            eventExtractor[0] = (UnitEventExtractor)Roastery.getBean("unitEventExtractor");
            unit[0] = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
            assertNotNull(unit);

            UnitFacilityVisit depUfv = unit[0].getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
            assertNotNull(depUfv);
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
            eventExtractor[0].extractUnitEvents(new Serializable[]{depUfv.getUfvGkey()});

            //check if unit event is getting raised and created
            ChargeableUnitEvent unitOutGateCue = findCue(ctrId, "UNIT_OUT_GATE");
            // The visit gkey and outbound id are captured before the RI, so the later comparison
            // shows whether the dray-in changed them.
            unitOutGateVisitGkey[0] = unitOutGateCue.getBexuUfvGkey();
            unitOutGateRoutingObId[0] = unitOutGateCue.getBexuObId();

            UnitFacilityVisit liveUfv = unit[0].getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            assertNotNull(liveUfv);
            // The test expects a second, live visit in S10_ADVISED alongside the departed one,
            // ready for the unit's return.
            assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
            // The new chassis is created in advance so the RI can attach it by number.
            findOrCreateTestChs(newChsId);
        });

        // Dray the unit back in with a new chassis
        TestRI newRI = getRI(drvLNbr, batNbr, drvName, trkcId);
        newRI.includeTask("RecordUnitDrayIn").includeTask("AttachChsAcc")
                .includeTask("ApplyPodDestinationToRouting").includeTask("ApplyContainerSeals").includeTask("ApplyContainerHazards")
                .includeTask("ApplyReeferDetails").includeTask("ApplyOogDetails").includeTask("PlaceUnitIntoYard")
                .excludeTask("RejectReeferDetailsNotRequired");
        newRI.setCtrNbr(ctrId).setChsNbr(newChsId).setSealNbr1("S1").save().proceedToNextStage();
        assertTrueResponseSuccess(newRI.getResponse());

        // The UNIT_OUT_GATE event keeps its visit and routing properties after the dray in
        sessionForYard1111().invokeRunnable(() -> {
            // After the dray-in, the newest visit is the one the RI created.
            UnitFacilityVisit drayInUfv = unit[0].getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assertNotNull(drayInUfv);
            eventExtractor[0].extractUnitEvents(new Serializable[]{drayInUfv.getUfvGkey()});

            ChargeableUnitEvent unitOutGateCue = findCue(ctrId, "UNIT_OUT_GATE");
            // Extracting events for the new visit must leave the UNIT_OUT_GATE event tied to the
            // departed visit and its routing.
            assertEquals(unitOutGateCue.getBexuUfvGkey(), unitOutGateVisitGkey[0]);
            assertEquals(unitOutGateCue.getBexuObId(), unitOutGateRoutingObId[0]);
        });

        //2. Disable the property again
        sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV, Boolean.FALSE));
    }

    // Returns the single UNIT_OUT_GATE event for the container at the thread facility. No match or
    // more than one match fails the test.
    private ChargeableUnitEvent findCue(String inCtrId, String inEventTypeId) {
        //check if unit event is getting raised and created
        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_OUT_GATE"))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, inCtrId));

        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);
        ChargeableUnitEvent cue = (ChargeableUnitEvent) chargeableUnit.get(0);
        return cue;
    }

    @Override
    protected TestRE getRE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId, PersistenceTemplate inSessionForScope) {
        return super.getRE(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, inSessionForScope);
    }
}
