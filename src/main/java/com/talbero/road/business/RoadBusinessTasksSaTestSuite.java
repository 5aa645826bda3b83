package com.talbero.road.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.ReadReleaseNbr;
import com.talbero.road.business.adaptor.container.RejectCtrHazardsNotChecked;
import com.talbero.road.business.adaptor.order.ReadOrder;
import com.talbero.road.business.adaptor.truckdriver.RejectDriverCardExpired;
import com.talbero.road.business.adaptor.truckdriver.RejectDriverHazLicExpired;
import com.talbero.road.business.adaptor.truckdriver.RejectDriverNoHazLicense;
import com.talbero.road.business.adaptor.truckdriver.RejectDriverUnknown;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyExpiredDriverAgreement;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNoDriverAgreement;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNoLineAgreement;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckCompanyDriver;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 tests for the road gate business tasks. Each test builds a gate, trucking company and
 * truck visit, runs one task against the transaction holder, then checks whether the message
 * collector holds that task's property key. The data is built in the test's own Hibernate session.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    private UserContext _user;
    private static final String LINE_OPERATOR_ID = "NYK";
    private static final String LINE_OPERATOR_ID2 = "MSK";

    public RoadBusinessTasksSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Collects every public test* method of this class into one suite.
     */
    public static Test suite() {
        return new TestSuite(RoadBusinessTasksSaTestSuite.class);
    }

    @Override
    protected void setUp()
        throws Exception {
        // Vessel data is created and committed in a separate session, so each test can open its
        // own session afterwards.
        super.setUp();
        _user = getTestUserContextAtYrd1111();
        this.startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestVesselData();
        this.endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testRejectCtrHazardsNotChecked() {
        this.cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        // The transaction must carry at least one hazard item and be marked not checked. The task
        // is expected to report only when both are true.
        Hazards haz = Hazards.createHazardsEntity();
        haz.addHazardItem(ImdgClass.IMDG_22, "66");
        dao.getTran().setTranIsHazardChecked(Boolean.FALSE);
        dao.getTran().setTranHaz(haz);
        try {
            RejectCtrHazardsNotChecked rc = new RejectCtrHazardsNotChecked();
            rc.execute(dao);
            assertTrue("RejectCtrHazNotChecked should fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__HAZARDOUS_CTR_NOT_CHECKED));
        } catch (BizViolation bv) {
            failOnException("RejectCtrHazNotChecked failed", bv);
        }
        endHibernate();
    }

    public void testRejectDriverNoHazLicense() {
        this.cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        // Hazards on the transaction make the driver's hazard license relevant. The driver from
        // createTruckDriver gets no hazard license here, so the rejection message is expected.
        Hazards haz = Hazards.createHazardsEntity();
        haz.addHazardItem(ImdgClass.IMDG_22, "66");
        dao.getTran().setTranHaz(haz);
        TruckDriver drv = createTruckDriver();
        tvdtls.setTvdtlsDriver(drv);
        RejectDriverNoHazLicense rc = new RejectDriverNoHazLicense();
        rc.execute(dao);

        assertTrue("RejectDriverNoHazLicense should fail, because driver doesn't have haz license",
            RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRIVER_HAS_NO_HAZARD_LICENSE));
        endHibernate();
    }

    public void testRejectDriverHazLicExpired() {
        this.cleanUpData();
        // This test runs inside a PersistenceTemplate transaction instead of start/endHibernate.
        // The template opens and closes the session around doInTransaction.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Gate gt = createGate("MG", "MG Gate");
                TruckingCompany trkc = createTruckingCompany();
                TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
                TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
                Hazards haz = Hazards.createHazardsEntity();
                haz.addHazardItem(ImdgClass.IMDG_22, "66");
                dao.getTran().setTranHaz(haz);
                TruckDriver drv = createTruckDriver();
                tvdtls.setTvdtlsDriver(drv);
                try {
                    // 2006-12-12 lies well before any run date, so the license is always past
                    // expiry.
                    drv.updateDriverHazLicenseExp(DateUtil.dateStringToDate("2006-12-12"));
                    RejectDriverHazLicExpired rc = new RejectDriverHazLicExpired();
                    rc.execute(dao);
                    TestCase.assertTrue("RejectDriverHazLicExpired should fail because Haz license is already expired",
                        RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRIVER_HAZARD_LIC_ALREADY_EXPIRED));
                } catch (Exception ex) {
                    failOnException("RejectDriverHazLicExpired failed", ex);
                }
            }
        });
    }

    public void testRejectDriverCardExpired() {
        this.cleanUpData();
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        // The gate is looked up or created in its own short session and then used in a new one. If
        // no gate comes back, the body is skipped and no assertion runs.
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = createTruckDriver();
            tvdtls.setTvdtlsDriver(drv);

            // The not-expired case runs first on purpose. Its assertFalse is then checked before
            // this session has collected any expiry message from the second case.
            try {
                // 2049-12-12 is far enough ahead to count as unexpired on any run before that
                // date.
                drv.setFieldValue(RoadField.DRIVER_CARD_EXPIRATION, DateUtil.dateStringToDate("2049-12-12"));
                RejectDriverCardExpired rc = new RejectDriverCardExpired();
                rc.execute(dao);
                assertFalse("RejectDriverCardExpired should not fail because Driver Card is not expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRIVER_CARD_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectDriverCardExpired failed", ex);
            }

            try {
                // The same driver and holder are reused with a past date, 2006-12-12, so only the
                // expiration value differs between the two runs.
                drv.setFieldValue(RoadField.DRIVER_CARD_EXPIRATION, DateUtil.dateStringToDate("2006-12-12"));
                RejectDriverCardExpired rc = new RejectDriverCardExpired();
                rc.execute(dao);
                assertTrue("RejectDriverCardExpired should fail because Driver Card is already expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRIVER_CARD_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectDriverCardExpired failed", ex);
            }
            this.endHibernate();
        }
    }

    public void testRejectDriverCardExpiredToday() {
        this.cleanUpData();
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = createTruckDriver();
            tvdtls.setTvdtlsDriver(drv);

            try {
                // Boundary case: an expiration equal to today's date from RoadBizUtil.getDate()
                // must not count as expired, so the card is valid through its expiry day.
                drv.setFieldValue(RoadField.DRIVER_CARD_EXPIRATION, RoadBizUtil.getDate());
                RejectDriverCardExpired rc = new RejectDriverCardExpired();
                rc.execute(dao);
                assertFalse("RejectDriverCardExpired should not fail because Driver Card is not expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRIVER_CARD_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectDriverCardExpired failed", ex);
            }
            this.endHibernate();
        }
    }

    public void testRejectDriverUnknownWithDriverDetails() {
        this.cleanUpData();
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // No driver is set on the visit here. The task must not raise a severe error when
            // driver details are absent, which is why hasSevereErrorOccured is asserted instead of
            // a specific message.
            RejectDriverUnknown rc = new RejectDriverUnknown();
            rc.execute(dao);
            assertFalse("RejectDriverUnknown should not fail because Driver details are not provided",
                RoadBizUtil.hasSevereErrorOccured());
            this.endHibernate();
        }
    }

    public void testRejectTruckingCompanyExpiredDriverAgreement() {
        this.cleanUpData();
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = createTruckDriver();
            tvdtls.setTvdtlsDriver(drv);
            // Not-expired case first, for the same reason as the driver card test: its assertFalse
            // runs before any expiry message is collected in this session.
            try {
                TruckCompanyDriver trkcDriver = TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, drv);
                trkcDriver.setFieldValue(RoadField.TRKC_DRIVER_EXPIRATION, DateUtil.dateStringToDate("2049-12-12"));
                RejectTruckingCompanyExpiredDriverAgreement rc = new RejectTruckingCompanyExpiredDriverAgreement();
                rc.execute(dao);
                assertFalse("RejectTruckingCompanyExpiredDriverAgreement should not fail because Truck Driver agreement is not expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DRIVER_AGREEMENT_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectTruckingCompanyExpiredDriverAgreement failed", ex);
            }
            try {
                // The company-driver link is fetched again because the variable from the first
                // block is out of scope. Only its expiration changes, to 2006-12-12.
                TruckCompanyDriver trkcDriver = TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, drv);
                trkcDriver.setFieldValue(RoadField.TRKC_DRIVER_EXPIRATION, DateUtil.dateStringToDate("2006-12-12"));
                RejectTruckingCompanyExpiredDriverAgreement rc = new RejectTruckingCompanyExpiredDriverAgreement();
                rc.execute(dao);
                assertTrue("RejectTruckingCompanyExpiredDriverAgreement should fail because Truck Driver agreement is already expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DRIVER_AGREEMENT_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectTruckingCompanyExpiredDriverAgreement failed", ex);
            }
            this.endHibernate();
        }
    }

    public void testRejectTruckingCompanyExpiredDriverAgreementToday() {
        this.cleanUpData();
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = createTruckDriver();
            tvdtls.setTvdtlsDriver(drv);
            try {
                TruckCompanyDriver trkcDriver = TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, drv);
                // Boundary case: an agreement expiring today must still be accepted.
                trkcDriver.setFieldValue(RoadField.TRKC_DRIVER_EXPIRATION, RoadBizUtil.getDate());
                RejectTruckingCompanyExpiredDriverAgreement rc = new RejectTruckingCompanyExpiredDriverAgreement();
                rc.execute(dao);
                assertFalse("RejectTruckingCompanyExpiredDriverAgreement should not fail because Truck Driver agreement is not expired",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DRIVER_AGREEMENT_EXPIRED));
            } catch (Exception ex) {
                failOnException("RejectTruckingCompanyExpiredDriverAgreement failed", ex);
            }
            this.endHibernate();
        }
    }

    public void testRejectTruckingCompanyNoDriverAgreementFailure() {
        this.cleanUpData();
        // These ids differ from the AKC2/AKD2 pair in the with-agreement test. That keeps the
        // company-driver link created there from being found here.
        String trkcId = "AKC1";
        String driverId = "AKD1";
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
            // The company is made ACTIVE so that only the missing driver agreement can trigger the
            // rejection.
            trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = TruckDriver.findOrCreate(driverId, driverId, null, null, null, null);
            tvdtls.setTvdtlsDriver(drv);
            RejectTruckingCompanyNoDriverAgreement rc = new RejectTruckingCompanyNoDriverAgreement();
            rc.execute(dao);
            assertTrue("RejectTruckingCompanyNoDriverAgreement should fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DRIVER_NO_AGREEMENT));
            this.endHibernate();
        }
    }

    public void testRejectTruckingCompanyNoDriverAgreementWithAgreement() {
        this.cleanUpData();
        String trkcId = "AKC2";
        String driverId = "AKD2";
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
            trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            TruckDriver drv = TruckDriver.findOrCreate(driverId, driverId, null, null, null, null);
            tvdtls.setTvdtlsDriver(drv);
            // Creating the company-driver link is what supplies the agreement. Without this call
            // the outcome would match the failure test.
            TruckCompanyDriver.findOrCreateTruckCompanyDriver(trkc, drv);
            RejectTruckingCompanyNoDriverAgreement rc = new RejectTruckingCompanyNoDriverAgreement();
            rc.execute(dao);
            assertFalse("RejectTruckingCompanyNoDriverAgreement should not fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DRIVER_NO_AGREEMENT));
            this.endHibernate();
        }
    }

    public void testRejectTruckingCompanyNoLineAgreement() {
        this.cleanUpData();
        String trkcId = "AKC1";
        String lineId = "POPEYE";
        Gate gt = null;
        RoadTestDataManager rtm = null;
        this.startHibernateAtYard1111();
        rtm = RoadTestDataManager.getInstance();
        gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
        this.endHibernate();
        if (gt != null) {
            startHibernateAtYard1111();
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            TruckingCompanyLine trkcLine = TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(line, trkc);
            // An ACTIVE line agreement between the company and the line should let the task pass.
            trkcLine.setFieldValue(RoadField.TRKCLINE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // The task reads the company, line and subtype from the transaction, so all three are
            // set explicitly, not left to the visit.
            dao.getTran().setTranTruckingCompany(trkc);
            dao.getTran().setTranLine(line);
            dao.getTran().setTranSubType(TranSubTypeEnum.DI);
            RejectTruckingCompanyNoLineAgreement rc = new RejectTruckingCompanyNoLineAgreement();
            rc.execute(dao);
            assertFalse("RejectTruckingCompanyNoLineAgreement should NOT fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT));
            // Moving the same agreement to OBSOLETE should make it count as missing. The pass case
            // runs first so its assertFalse is checked before this rejection message is collected.
            trkcLine.setFieldValue(RoadField.TRKCLINE_LIFE_CYCLE_STATE, LifeCycleStateEnum.OBSOLETE);
            rc = new RejectTruckingCompanyNoLineAgreement();
            rc.execute(dao);
            assertTrue("RejectTruckingCompanyNoLineAgreement should fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT));
            this.endHibernate();
        }
    }

    public void testReadOrderForInvalidOrderType() throws BizViolation {
        this.cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        // Sets up the line operator before the booking is looked up.
        findOrCreateLineOperator();
        TruckingCompany trkc = createTruckingCompany();
        TranSubTypeEnum subTypeRm = TranSubTypeEnum.RM;
        TranSubTypeEnum subTypeRe = TranSubTypeEnum.RE;
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        Booking bkg = findBooking();

        // The booking number is set once and both subtypes are run against it. Only the subtype
        // decides whether the order is attached.
        dao.getTran().setTranEqoNbr(bkg.getEqboNbr());

        // RM is checked first, while tranEqo has not yet been filled in by the RE run.
        dao.getTran().setTranSubType(subTypeRm);
        ReadOrder readOrder = new ReadOrder();
        readOrder.execute(dao);
        assertNull("Transaction Equipment Order should be null for RM", dao.getTran().getTranEqo());

        dao.getTran().setTranSubType(subTypeRe);
        readOrder = new ReadOrder();
        readOrder.execute(dao);
        assertNotNull("Transaction Equipment Order should Not be null for RE", dao.getTran().getTranEqo());
        endHibernate();

    }

    public void testReadReleaseNbr() throws BizViolation {
        this.cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TranSubTypeEnum subTypeDi = TranSubTypeEnum.DI;
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        Group group = Group.findOrCreateGroup("ICD");

        // "BAD!!" matches no group id, so no group should be resolved from it.
        dao.getTran().setTranImportReleaseNbr("BAD!!");
        dao.getTran().setTranSubType(subTypeDi);
        dao.getTran().setTranLine(findOrCreateLineOperator());

        ReadReleaseNbr readRelNbr = new ReadReleaseNbr();
        readRelNbr.execute(dao);
        assertNull("Transaction Group Id should be null for bad import Release nbr", dao.getTran().getTranGroupId());

        // The release number is matched against group ids. Using the id of the group created above
        // should resolve it.
        dao.getTran().setTranImportReleaseNbr(group.getGrpId());
        readRelNbr = new ReadReleaseNbr();
        readRelNbr.execute(dao);
        assertNotNull("Transaction Group Id should Not be null for good Import Release Nbr", dao.getTran().getTranGroupId());

        endHibernate();

    }


}
