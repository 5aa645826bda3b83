/*
 * Integration tests that run gate workflow steps against a persistence session opened by
 * startHibernateAtYard1111 and check their effect on a truck transaction. Each test builds a gate,
 * a truck visit and a transaction, wraps the visit and transaction in a TransactionAndVisitHolder,
 * and hands that holder to the step under test. The age test drives WaitForContainerInspection and
 * then RejectInspectionNotFound through two helpers that each bind a fresh message collector. It
 * judges each outcome only by whether the reject step's collector holds an error. The two flex
 * field tests attach a prepared inspection to the holder and check that all fifteen inspection
 * unit flex strings land on the transaction.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.inspection.ApplyInspectionUnitFlexFields;
import com.talbero.road.business.adaptor.inspection.RejectInspectionNotFound;
import com.talbero.road.business.adaptor.inspection.WaitForContainerInspection;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Date;
import java.util.List;

public class ContainerInspectionSaTestSuite extends BaseArgoTestCase implements GateConfigurationParameterConstants {
    public ContainerInspectionSaTestSuite(String inTestName) {
        super(inTestName);
    }

    /**
     * Walks one container through four checks, with the age window held on the holder as a minute
     * count string under ctrInspectionAgeMins: no inspection with window 0 gives an error; a fresh
     * inspection with window 1 gives none; the same inspection backdated by 60001 ms with window 1
     * gives an error; and that same age with window 2 gives none.
     */
    public void testInspectionAge() throws Exception {

        // Opens the session used by every find, create and delete below; the finally block closes
        // it.
        startHibernateAtYard1111();

        try {
            String ctrNbr = "INSP000003";
            Gate gate = RoadTestDataManager.getInstance().createGateONE();

            // Cancels any active visit for the same truck license, together with its transactions,
            // so the run begins with no other active visit for INSPAGE.
            List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTVActiveByTruckLicenseNbr("INSPAGE");
            for (TruckVisitDetails tvdtls : existingTvs) {
                tvdtls.cancelTruckVisitAndTransactions();
            }

            // Removes every stored inspection for the container so the first check really runs
            // with none; a leftover inspection could satisfy the step and break the first
            // assertion.
            for (RoadInspection inspection : RoadInspection.findInspectionsForEq(ctrNbr, 10000L)) {
                Roastery.getHibernateApi().delete(inspection);
            }
            TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, "INSPAGE");

            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            tran.setTranCtrNbr(ctrNbr);
            TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

            // The window starts at 0 minutes and no inspection exists, so the reject step is
            // expected to report an error.
            tvTran.put("ctrInspectionAgeMins", "0");

            // No inspection exists yet
            MessageCollector mc = waitForContainerInspection(tvTran);

            // Only the reject step's collector is kept and asserted; whatever the wait step
            // reported is dropped along with the collector it returned.
            mc = rejectInspectionNotFound(tvTran);
            assertTrue("Expected error for no inspection", mc.hasError());
            tvTran.put("ctrInspectionAgeMins", "1");
            GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gate);
            // Creates or reuses an inspection for the container on lane IN.1; the reference is
            // kept so its time can be moved back before the next check.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrNbr, lane, 1L);
            // Inspection age OK
            mc = waitForContainerInspection(tvTran);
            mc = rejectInspectionNotFound(tvTran);
            // This passes only if the inspection just created is found for the container and
            // counts as fresh under the one-minute window.
            assertFalse("Didn't find inspection with 1 minute window", mc.hasError());

            // Inspection too old - return error
            inspection.setInspectionTime(new Date(System.currentTimeMillis() - 60000 - 1));
            // The inspection time now sits 60000 + 1 ms before the moment it was set, so by the
            // time of the check it is at least one millisecond past a one-minute window.
            mc = waitForContainerInspection(tvTran);
            mc = rejectInspectionNotFound(tvTran);
            assertTrue("Expected error for > 1 min old inspection", mc.hasError());
            // Widening to two minutes changes only the window; the inspection keeps its backdated
            // time, so the same age now falls inside the limit.
            tvTran.put("ctrInspectionAgeMins", "2");

            // Inspection old but within limit
            mc = waitForContainerInspection(tvTran);
            mc = rejectInspectionNotFound(tvTran);
            assertFalse("Didn't find > 1 min old inspection with 2 min window", mc.hasError());

        } finally {
            // Runs even when an assertion or a step fails, so the session opened above is closed
            // on every exit.
            endHibernate();
        }
    }

    /**
     * Fills all fifteen inspection unit flex strings with distinct values, attaches the inspection
     * as the container inspection of an RM transaction, runs ApplyInspectionUnitFlexFields, and
     * checks that each value reached the transaction flex string with the same index.
     */
    public void testApplyCtrInspectionUnitFlexFields() {

        startHibernateAtYard1111();
        String ctrNbr = "MSKU03110110";
        Gate gate = RoadTestDataManager.getInstance().createGateONE();
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        tran.setTranCtrNbr(ctrNbr);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gate);
        RoadInspection inspection = RoadInspection.findOrCreateRecentInspection("MSKU03110110", lane, 1L);
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING01, "CTRTESTSTR1");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING02, "CTRTESTSTR2");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING03, "CTRTESTSTR3");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING04, "CTRTESTSTR4");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING05, "CTRTESTSTR5");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING06, "CTRTESTSTR6");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING07, "CTRTESTSTR7");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING08, "CTRTESTSTR8");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING09, "CTRTESTSTR9");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING10, "CTRTESTSTR10");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING11, "CTRTESTSTR11");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING12, "CTRTESTSTR12");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING13, "CTRTESTSTR13");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING14, "CTRTESTSTR14");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING15, "CTRTESTSTR15");
        // The step reads the inspection from this holder slot; the chassis test below uses
        // setChsInspection instead.
        dao.setCtrInspection(inspection);

        try {
            // A BizViolation from the step is turned into a test failure through failOnException
            // rather than thrown, so the method needs no throws clause.
            new ApplyInspectionUnitFlexFields().execute(dao);
        } catch (BizViolation bv) {
            failOnException("ApplyInspectionUnitFlexFields failed due to Exception ", bv);
        }
        // Each assertion pairs index n on the inspection with index n on the transaction, so a
        // shifted or skipped copy fails at the first wrong index.
        assertEquals("unit_flex_str01", dao.getTran().getTranUnitFlexString01(), "CTRTESTSTR1");
        assertEquals("unit_flex_str02", dao.getTran().getTranUnitFlexString02(), "CTRTESTSTR2");
        assertEquals("unit_flex_str03", dao.getTran().getTranUnitFlexString03(), "CTRTESTSTR3");
        assertEquals("unit_flex_str04", dao.getTran().getTranUnitFlexString04(), "CTRTESTSTR4");
        assertEquals("unit_flex_str05", dao.getTran().getTranUnitFlexString05(), "CTRTESTSTR5");
        assertEquals("unit_flex_str06", dao.getTran().getTranUnitFlexString06(), "CTRTESTSTR6");
        assertEquals("unit_flex_str07", dao.getTran().getTranUnitFlexString07(), "CTRTESTSTR7");
        assertEquals("unit_flex_str08", dao.getTran().getTranUnitFlexString08(), "CTRTESTSTR8");
        assertEquals("unit_flex_str09", dao.getTran().getTranUnitFlexString09(), "CTRTESTSTR9");
        assertEquals("unit_flex_str10", dao.getTran().getTranUnitFlexString10(), "CTRTESTSTR10");
        assertEquals("unit_flex_str11", dao.getTran().getTranUnitFlexString11(), "CTRTESTSTR11");
        assertEquals("unit_flex_str12", dao.getTran().getTranUnitFlexString12(), "CTRTESTSTR12");
        assertEquals("unit_flex_str13", dao.getTran().getTranUnitFlexString13(), "CTRTESTSTR13");
        assertEquals("unit_flex_str14", dao.getTran().getTranUnitFlexString14(), "CTRTESTSTR14");
        assertEquals("unit_flex_str15", dao.getTran().getTranUnitFlexString15(), "CTRTESTSTR15");

        endHibernate();
    }

    /**
     * Same check for a chassis: an RC transaction carries the chassis number, the inspection is
     * attached with setChsInspection, and values use a CHS prefix so they differ from those in the
     * container test.
     */
    public void testApplyChsInspectionUnitFlexFields() {

        startHibernateAtYard1111();
        String chsNbr = "MSKU03170110";
        Gate gate = RoadTestDataManager.getInstance().createGateONE();
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RC);
        tran.setTranChsNbr(chsNbr);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gate);
        RoadInspection inspection = RoadInspection.findOrCreateRecentInspection("MSKU03170110", lane, 1L);
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING01, "CHSTESTSTR1");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING02, "CHSTESTSTR2");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING03, "CHSTESTSTR3");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING04, "CHSTESTSTR4");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING05, "CHSTESTSTR5");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING06, "CHSTESTSTR6");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING07, "CHSTESTSTR7");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING08, "CHSTESTSTR8");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING09, "CHSTESTSTR9");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING10, "CHSTESTSTR10");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING11, "CHSTESTSTR11");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING12, "CHSTESTSTR12");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING13, "CHSTESTSTR13");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING14, "CHSTESTSTR14");
        inspection.setFieldValue(RoadField.INSP_UNIT_FLEX_STRING15, "CHSTESTSTR15");
        dao.setChsInspection(inspection);

        try {
            new ApplyInspectionUnitFlexFields().execute(dao);
        } catch (BizViolation bv) {
            failOnException("ApplyInspectionUnitFlexFields failed due to Exception ", bv);
        }
        assertEquals("unit_flex_str01", dao.getTran().getTranUnitFlexString01(), "CHSTESTSTR1");
        assertEquals("unit_flex_str02", dao.getTran().getTranUnitFlexString02(), "CHSTESTSTR2");
        assertEquals("unit_flex_str03", dao.getTran().getTranUnitFlexString03(), "CHSTESTSTR3");
        assertEquals("unit_flex_str04", dao.getTran().getTranUnitFlexString04(), "CHSTESTSTR4");
        assertEquals("unit_flex_str05", dao.getTran().getTranUnitFlexString05(), "CHSTESTSTR5");
        assertEquals("unit_flex_str06", dao.getTran().getTranUnitFlexString06(), "CHSTESTSTR6");
        assertEquals("unit_flex_str07", dao.getTran().getTranUnitFlexString07(), "CHSTESTSTR7");
        assertEquals("unit_flex_str08", dao.getTran().getTranUnitFlexString08(), "CHSTESTSTR8");
        assertEquals("unit_flex_str09", dao.getTran().getTranUnitFlexString09(), "CHSTESTSTR9");
        assertEquals("unit_flex_str10", dao.getTran().getTranUnitFlexString10(), "CHSTESTSTR10");
        assertEquals("unit_flex_str11", dao.getTran().getTranUnitFlexString11(), "CHSTESTSTR11");
        assertEquals("unit_flex_str12", dao.getTran().getTranUnitFlexString12(), "CHSTESTSTR12");
        assertEquals("unit_flex_str13", dao.getTran().getTranUnitFlexString13(), "CHSTESTSTR13");
        assertEquals("unit_flex_str14", dao.getTran().getTranUnitFlexString14(), "CHSTESTSTR14");
        assertEquals("unit_flex_str15", dao.getTran().getTranUnitFlexString15(), "CHSTESTSTR15");

        endHibernate();
    }

    /**
     * Binds a new collector to the current transaction parameters before running the wait step, so
     * the returned collector holds only what this step reported; a BizViolation is passed on to
     * the caller.
     */
    private MessageCollector waitForContainerInspection(TransactionAndVisitHolder inTvTran) throws BizViolation {
        MessageCollector mc = new MessageCollectorImpl();
        TransactionParms.getBoundParms().setMessageCollector(mc);
        new WaitForContainerInspection().execute(inTvTran);
        return mc;
    }

    /**
     * Same pattern as the wait helper; the age test's error assertions read only the collector
     * returned here.
     */
    private MessageCollector rejectInspectionNotFound(TransactionAndVisitHolder inTvTran) throws BizViolation {
        MessageCollector mc = new MessageCollectorImpl();
        TransactionParms.getBoundParms().setMessageCollector(mc);
        new RejectInspectionNotFound().execute(inTvTran);
        return mc;
    }
}
