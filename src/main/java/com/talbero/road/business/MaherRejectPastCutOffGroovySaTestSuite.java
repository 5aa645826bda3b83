/*
 * Checks a gate plugin script that raises the GATE__PAST_AUTO_CUTOFF message on an RE truck
 * transaction. Each test builds a container, truck and plugin, then sets or leaves unset the
 * vessel visit's flex date 01 and the transaction's commodity. It captures gkeys in one Hibernate
 * session, creates the truck visit between sessions, and reloads the entities by gkey in a second
 * session. It then attaches an RE transaction, runs the script against a holder of visit and
 * transaction, and checks the message collector. Of the five cases, only an AUTOMOBILES commodity
 * with a cut-off already in the past expects the message.
 */
package com.talbero.road.business;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * Each test is self-contained: it purges and recreates its own container, uses its own truck,
 * container and carrier visit ids, and deletes the plugin before ending its last session.
 */
public class MaherRejectPastCutOffGroovySaTestSuite extends RoadBaseTestCase {

    /**
     * Script file name handed to createGroovyPlugin in every test to register the plugin body.
     */
    private static final String GROOVY_CLASS = "GvyRejectCarrierVisitPastCutOffForAuto.groovy";
    /**
     * Registered plugin name; it must equal the name inside CUSTOMCODE's getGroovyClassInstance
     * call, and it is the name deleteGroovyPlugin removes at the end of each test.
     */
    private static final String GROOVY_PLUGIN = "GvyRejectCarrierVisitPastCutOffForAuto";
    /**
     * Script run by executeGroovy: it fetches the plugin instance by name and calls execute with
     * inDao, then drops the reference to the instance.
     */
    private static final String CUSTOMCODE = "def myGroovy = api.getGroovyClassInstance(\"GvyRejectCarrierVisitPastCutOffForAuto\")\n" +
            "myGroovy.execute(inDao)\n" +
            "myGroovy = null";

    /**
     * The test name is passed unchanged to the base test case.
     */
    public MaherRejectPastCutOffGroovySaTestSuite(String inS) {
        super(inS);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Carrier visit CV01 has no cut-off date and the transaction has no commodity, so the plugin
     * must stay silent.
     */
    public void testRejCVPastCutOffDateNotProvided() throws BizViolation {

        String TRUCK_ID = "RCVTR01";
        String TRUCKING_COMPANY = "ACME";
        String RE_CTR_ID = "RCVP025452";
        String CV_ID = "CV01";

        // Purging first lets reruns start from a fresh container even if an earlier run left the
        // unit behind.
        purgeUnit(RE_CTR_ID);
        createTruck(TRUCK_ID);
        createContainer(RE_CTR_ID);
        createGroovyPlugin(GROOVY_CLASS, GROOVY_PLUGIN);

        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);


        assertNotNull(RE_CTR_ID);
       assertNotNull(truckingCompany);
        // Gkeys are kept because the entities found here belong to this session; the second
        // session reloads them by these keys.
        Long ctrGkey = reCtr.getEqGkey();
        CarrierVisit cv = getVesselVisit(CV_ID);
        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        assertNotNull(cv);
        assertNotNull(vvd);
        // Precondition on the fixture: CV01 must have no value in flex date 01, otherwise this
        // case would not test the missing-date path.
        assertNull(vvd.getVvFlexDate01());
        Long cvGkey = cv.getCvGkey();
        // The session ends before the truck visit handler runs, and a new one starts afterwards to
        // load what it created.
        endHibernate();
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        // Builds the truck visit for the ACME company with its next stage set to office; the
        // visit's gkey is read back right after.
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        startHibernateAtYard1111();
        // Loads the visit, carrier visit and container into the new session so the transaction
        // refers to objects from one session.
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
        reCtr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey);

        assertNotNull(tvdtls);
        assertNotNull(cv);


        // The RE transaction gets the container and carrier visit but no commodity in this case.
        TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        reTran.setTranContainer(reCtr);
        reTran.setTranCarrierVisit(cv);
        // The transaction is added to the visit's collection only when that collection exists;
        // with a null collection the visit does not list it.
        if (tvdtls.getTvdtlsTruckTrans() != null) {
            tvdtls.getTvdtlsTruckTrans().add(reTran);
        }

        // A fresh holder carries the visit and transaction that the script receives as inDao.
        TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
        dao.setTv(tvdtls);
        dao.setTran(reTran);
        executeGroovy(CUSTOMCODE, dao);
        // No past-cut-off message may be collected when the cut-off date is missing.
        assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PAST_AUTO_CUTOFF));
        // Cleanup runs inside the session: cancel the transaction, delete the plugin, then close
        // the session.
        reTran.cancelTransaction();
        deleteGroovyPlugin(GROOVY_PLUGIN);
        endHibernate();


    }

    /**
     * Cut-off date is in the past, but the commodity is NONAUTO, so the message must not be
     * raised.
     */
    public void testRejCVPastCutOffNonAutoCommodityWithAutoCutOffDate() throws BizViolation {

        String TRUCK_ID = "RCVTR03";
        String TRUCKING_COMPANY = "ACME";
        String RE_CTR_ID = "RCVP055452";
        String CV_ID = "CV04";
        // The base time comes from TimeUtils.getCurrentTimeMillis, the same clock the other
        // date-based tests use.
        Date now = new Date(TimeUtils.getCurrentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Moves the cut-off back one day, so at 10:00 on day D it becomes 10:00 on day D-1. The
        // date has passed, so only the commodity keeps the message from being raised.
        cal.add(Calendar.DATE, -1);
        Date AUTO_CUT_OFF_DATE = cal.getTime();

        purgeUnit(RE_CTR_ID);
        createTruck(TRUCK_ID);
        createContainer(RE_CTR_ID);
        createGroovyPlugin(GROOVY_CLASS, GROOVY_PLUGIN);

        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        // Finds the NONAUTO commodity or creates it, so the test does not depend on it being
        // seeded.
        Commodity commodity = Commodity.findOrCreateCommodity("NONAUTO", "NON AUTO COMM", "Non Auto Commodity");
        CarrierVisit cv = getVesselVisit(CV_ID);
        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        // The cut-off is written to flex date 01 on the vessel visit details of CV04 inside the
        // first session, then checked as non-null.
        vvd.setFieldValue(VesselField.VV_FLEX_DATE01, AUTO_CUT_OFF_DATE);

        assertNotNull(RE_CTR_ID);
        assertNotNull(truckingCompany);
        assertNotNull(commodity);
        assertNotNull(cv);
        assertNotNull(vvd);
        assertNotNull(vvd.getVvFlexDate01());
        Long ctrGkey = reCtr.getEqGkey();
        // The commodity's gkey is kept so it can be reloaded into the second session along with
        // the other entities.
        Long commodityGkey = commodity.getCmdyGkey();
        Long cvGkey = cv.getCvGkey();

        endHibernate();
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        startHibernateAtYard1111();
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
        reCtr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey);
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);

        TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        reTran.setTranContainer(reCtr);
        reTran.setTranCarrierVisit(cv);
        // Unlike the first test, the transaction carries a commodity, which is the variable this
        // case changes.
        reTran.setTranCommodity(commodity);
        if (tvdtls.getTvdtlsTruckTrans() != null) {
            tvdtls.getTvdtlsTruckTrans().add(reTran);
        }

        TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
        dao.setTv(tvdtls);
        dao.setTran(reTran);
        executeGroovy(CUSTOMCODE, dao);
        // Past date plus a non-auto commodity must leave the collector without the message.
        assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PAST_AUTO_CUTOFF));
        reTran.cancelTransaction();
        deleteGroovyPlugin(GROOVY_PLUGIN);
        endHibernate();
    }


    /**
     * Commodity is AUTOMOBILES but CV05 has no cut-off date, so the message must not be raised.
     */
    public void testRejCVPastCutOffAutoCommodityButCutOffDateNull() throws BizViolation {

        String TRUCK_ID = "RCVTR06";
        String TRUCKING_COMPANY = "ACME";
        String RE_CTR_ID = "RCVP087452";
        String CV_ID = "CV05";
        purgeUnit(RE_CTR_ID);
        createTruck(TRUCK_ID);
        createContainer(RE_CTR_ID);
        createGroovyPlugin(GROOVY_CLASS, GROOVY_PLUGIN);

        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        // Same AUTOMOBILES commodity as the two later tests; findOrCreate returns the existing row
        // when one of them ran first.
        Commodity commodity = Commodity.findOrCreateCommodity("AUTOMOBILES", "AUTO COMMODITY", "Auto Commodity");

        CarrierVisit cv = getVesselVisit(CV_ID);
        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);


        assertNotNull(RE_CTR_ID);
        assertNotNull(truckingCompany);
        assertNotNull(commodity);
        assertNotNull(cv);
        assertNotNull(vvd);
        // Precondition that CV05 has no flex date 01 value, since this test never sets one.
        assertNull(vvd.getVvFlexDate01());
        Long ctrGkey = reCtr.getEqGkey();
        Long commodityGkey = commodity.getCmdyGkey();
        Long cvGkey = cv.getCvGkey();
        endHibernate();
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        startHibernateAtYard1111();
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
        reCtr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey);
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);

        TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        reTran.setTranContainer(reCtr);
        reTran.setTranCarrierVisit(cv);
        // An auto commodity is attached while the carrier visit still has no cut-off.
        reTran.setTranCommodity(commodity);
        if (tvdtls.getTvdtlsTruckTrans() != null) {
            tvdtls.getTvdtlsTruckTrans().add(reTran);
        }

        TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
        dao.setTv(tvdtls);
        dao.setTran(reTran);
        executeGroovy(CUSTOMCODE, dao);
        // An auto commodity alone, with no cut-off date, must not trigger the message.
        assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PAST_AUTO_CUTOFF));
        reTran.cancelTransaction();
        deleteGroovyPlugin(GROOVY_PLUGIN);
        endHibernate();
    }


    /**
     * Auto commodity with a cut-off in the future; a transaction made now is before the cut-off
     * and must pass.
     */
    public void testRejCVPastCutOffAutoCommodityTranBeforeCutOffTime() throws BizViolation {

        String TRUCK_ID = "RCVTR08";
        String TRUCKING_COMPANY = "ACME";
        String RE_CTR_ID = "RCVP033742";
        String CV_ID = "CV06";
        Date now = new Date(TimeUtils.getCurrentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Moves the cut-off five days ahead, for example 10:00 on day D becomes 10:00 on day D+5.
        cal.add(Calendar.DATE, 5);
        Date AUTO_CUT_OFF_DATE = cal.getTime();

        purgeUnit(RE_CTR_ID);
        createTruck(TRUCK_ID);
        createContainer(RE_CTR_ID);
        createGroovyPlugin(GROOVY_CLASS, GROOVY_PLUGIN);

        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        Commodity commodity = Commodity.findOrCreateCommodity("AUTOMOBILES", "AUTO COMMODITY", "Auto Commodity");
        CarrierVisit cv = getVesselVisit(CV_ID);
        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        vvd.setFieldValue(VesselField.VV_FLEX_DATE01, AUTO_CUT_OFF_DATE);
        assertNotNull(RE_CTR_ID);
        assertNotNull(truckingCompany);
        assertNotNull(commodity);
        assertNotNull(cv);
        assertNotNull(vvd);
        assertNotNull(vvd.getVvFlexDate01());
        // Confirms the stored cut-off is after the base time, so the case really tests a
        // transaction before the cut-off.
        assertTrue(vvd.getVvFlexDate01().after(now));
        Long ctrGkey = reCtr.getEqGkey();
        Long commodityGkey = commodity.getCmdyGkey();
        Long cvGkey = cv.getCvGkey();
        endHibernate();
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        startHibernateAtYard1111();
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
        reCtr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey);
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);

        TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        reTran.setTranContainer(reCtr);
        reTran.setTranCarrierVisit(cv);
        reTran.setTranCommodity(commodity);
        if (tvdtls.getTvdtlsTruckTrans() != null) {
            tvdtls.getTvdtlsTruckTrans().add(reTran);
        }

        TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
        dao.setTv(tvdtls);
        dao.setTran(reTran);
        executeGroovy(CUSTOMCODE, dao);
        // A future cut-off must not produce the message even with an auto commodity.
        assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PAST_AUTO_CUTOFF));
        reTran.cancelTransaction();
        deleteGroovyPlugin(GROOVY_PLUGIN);
        endHibernate();
    }


    /**
     * The one positive case: AUTOMOBILES commodity and a cut-off one day in the past, so the
     * message must be raised.
     */
    public void testRejCVPastCutOffAutoCommodityTranAfterCutOffTime() throws BizViolation {

        String TRUCK_ID = "RCVTR15";
        String TRUCKING_COMPANY = "ACME";
        String RE_CTR_ID = "RCVP163742";
        String CV_ID = "CV07";
        Date now = new Date(TimeUtils.getCurrentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Cut-off set one day back, for example 10:00 on day D gives 10:00 on day D-1.
        cal.add(Calendar.DATE, -1);
        Date AUTO_CUT_OFF_DATE = cal.getTime();

        purgeUnit(RE_CTR_ID);
        createTruck(TRUCK_ID);
        createContainer(RE_CTR_ID);
        createGroovyPlugin(GROOVY_CLASS, GROOVY_PLUGIN);

        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        Commodity commodity = Commodity.findOrCreateCommodity("AUTOMOBILES", "AUTO COMMODITY", "Auto Commodity");
        CarrierVisit cv = getVesselVisit(CV_ID);
        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        vvd.setFieldValue(VesselField.VV_FLEX_DATE01, AUTO_CUT_OFF_DATE);

        assertNotNull(RE_CTR_ID);
        assertNotNull(truckingCompany);
        assertNotNull(commodity);
        assertNotNull(cv);
        assertNotNull(vvd);
        assertNotNull(vvd.getVvFlexDate01());
        // Confirms the stored cut-off is before the base time, so the past-cut-off condition holds
        // when the script runs.
        assertTrue(vvd.getVvFlexDate01().before(now));
        Long ctrGkey = reCtr.getEqGkey();
        Long commodityGkey = commodity.getCmdyGkey();
        Long cvGkey = cv.getCvGkey();
        endHibernate();
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        startHibernateAtYard1111();
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
        reCtr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey);
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);

        TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        reTran.setTranContainer(reCtr);
        reTran.setTranCarrierVisit(cv);
        // The auto commodity and the past date set on CV07 together meet the condition under test.
        reTran.setTranCommodity(commodity);
        if (tvdtls.getTvdtlsTruckTrans() != null) {
            tvdtls.getTvdtlsTruckTrans().add(reTran);
        }

        TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
        dao.setTv(tvdtls);
        dao.setTran(reTran);
        executeGroovy(CUSTOMCODE, dao);
        // The collector must contain GATE__PAST_AUTO_CUTOFF after the script runs.
        assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__PAST_AUTO_CUTOFF));
        reTran.cancelTransaction();
        deleteGroovyPlugin(GROOVY_PLUGIN);
        endHibernate();
    }


    /**
     * Returns a new holder on each call, so a visit or transaction set in one test never carries
     * into another.
     */
    public TransactionAndVisitHolder getTransasctionAndVisitHolder() {
        return new TransactionAndVisitHolder();
    }
}
