/*
 * Tests for the CSC expiry gate task that build a real container, in-yard unit, delivery order and
 * order item, then run the task inside a yard session on a DM transaction and inspect the returned
 * message collector. Each test differs only in the CSC strings on the container and the order item
 * and, for the value comparisons, a fixed transaction creation date. Missing, malformed or
 * non-date values on either side must leave the response successful. Only a valid container date
 * earlier than six months after the transaction creation time must produce the
 * GATE__CTR_CSC_EXPIRY_MISMATCH failure. setUp purges leftover units for the shared container
 * number and resolves the task bean before each test.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class RejectOrderItemCSCMismatchSaTestSuite extends AbstractRoadBusinessTasksTestCase {

    public RejectOrderItemCSCMismatchSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();

        // Units left over for the shared container number are purged in their own transaction, so
        // createInYardUfv in each test starts from an empty yard for that container.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Delete units in yard
                purgeUnitsByEqId(CTR_ID_1);

            }
        });


        // The line operator is created or found in a separate session and kept in a field, so each
        // test can assign it as the container's operator.
        startHibernateAtYard1111();

        _lineOperator = LineOperator.findOrCreateLineOperator("POPEYE");

        endHibernate();

        // The task comes from the bean container by its BEAN_ID, so the test runs the configured
        // instance rather than a hand-built one.
        _task = (RejectOrderItemCSCMismatch) Roastery
                .getBean(RejectOrderItemCSCMismatch.BEAN_ID);

    }

    /**
     * Both CSC values are null, so the task's null check short-circuits and no message is
     * expected.
     */
    public void testRejectOrderItemCSCMismatch() throws Exception {

        startHibernateAtYard1111();
        final Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        setEqOperator(ctr, _lineOperator, DataSourceEnum.TESTING);
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, null);
        assertNull("Ctr CSC Expiration is not null", ctr.getEqCscExpiration());

        // Each test turns the container into an empty storage unit in the yard and saves it, then
        // reloads it by key inside the task session.
        UnitFacilityVisit ufv = createInYardUfv(ctr);

        Unit unit;
        Serializable unitGkey = null;
        // If no visit or unit is produced, unitGkey stays null and the transaction is later given
        // whatever Unit.hydrate returns for null.
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            if (unit != null) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                HibernateApi.getInstance().save(unit);
            }
        }

        // The EDO and an order item for 100 units of type 2200 are created in the same session as
        // the container, before endHibernate closes it.
        final EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        final EquipmentOrderItem eqoi = createOrderItem(edo, 100L, EquipType.findEquipType("2200"));
        eqoi.updateCscExpiryDate(null);
        assertNull("CSC Expiration in EQOI is not null", eqoi.getEqoiCscExpiration());
        endHibernate();


        final String SOME_TRKC_ID = "TRI01";
        // A final copy is needed because unitGkey is reassigned above and the anonymous callback
        // can only capture final or effectively final locals.
        final Serializable tranUnitGkey = unitGkey;
        // The task runs inside a yard-scoped transaction, and invoke hands back the message
        // collector that the assertion inspects.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                // A DM subtype is set on every transaction; the task itself does not look at the
                // subtype.
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranEqoItem(eqoi);
                // The transaction's CSC date is copied from the container, so the container value
                // is the one the task compares.
                tran.setTranCscDate(ctr.getEqCscExpiration());

                // No creation date is set here, which is fine because the task returns before it
                // reads the creation time.
                _task.execute(tvh);

            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Exercises both halves of the validity guard: first an invalid order item date with a valid
     * container date, then the reverse. Both runs must pass.
     */
    public void testRejectOrderItemCSCMismatchWrongCSCFormat() throws Exception {

        startHibernateAtYard1111();
        final Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        setEqOperator(ctr, _lineOperator, DataSourceEnum.TESTING);
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, "0409");
        assertTrue("Ctr CSC is Valid", EquipmentOrderItem.isCSCDateValid(ctr.getEqCscExpiration()));

        UnitFacilityVisit ufv = createInYardUfv(ctr);

        Unit unit;
        Serializable unitGkey = null;
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            if (unit != null) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                HibernateApi.getInstance().save(unit);
            }
        }

        final EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        final EquipmentOrderItem eqoi = createOrderItem(edo, 100L, EquipType.findEquipType("2200"));
        // "02T10" fails isCSCDateValid, which the next assertion confirms, so the task skips the
        // comparison even though the container date is valid.
        eqoi.updateCscExpiryDate("02T10");
        assertFalse("CSC Expiration in EQOI is Valid :" + eqoi.getEqoiCscExpiration(),
                    EquipmentOrderItem.isCSCDateValid(eqoi.getEqoiCscExpiration()));
        endHibernate();


        final String SOME_TRKC_ID = "TRI01";
        final Serializable tranUnitGkey = unitGkey;
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranEqoItem(eqoi);
                tran.setTranCscDate(ctr.getEqCscExpiration());

                _task.execute(tvh);

            }
        });

        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        // The second scenario flips the sides: the order item becomes valid and the container
        // becomes "09T10", which is invalid.
        eqoi.updateCscExpiryDate("0710");
        assertTrue("EQOI CSC expiry is valid", EquipmentOrderItem.isCSCDateValid(eqoi.getEqoiCscExpiration()));
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, "09T10");
        assertFalse("ctr CSC is not Valid", EquipmentOrderItem.isCSCDateValid(ctr.getEqCscExpiration()));
        endHibernate();

        // The same transaction setup is rebuilt in a fresh session so the updated container value
        // is picked up.
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranEqoItem(eqoi);
                tran.setTranCscDate(ctr.getEqCscExpiration());

                _task.execute(tvh);

            }
        });

        assertTrueResponseSuccess(mc);
    }


    /**
     * A non-date marker on the container must be treated as invalid and skipped, not reported as a
     * mismatch.
     */
    public void testRejectOrderItemCSCMismatchCTRCscAsACEP() throws Exception {

        startHibernateAtYard1111();
        final Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        setEqOperator(ctr, _lineOperator, DataSourceEnum.TESTING);
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, "ACEP");
        assertEquals("ACEP", ctr.getEqCscExpiration());
        assertFalse("Ctr CSC is ACEP", EquipmentOrderItem.isCSCDateValid(ctr.getEqCscExpiration()));

        UnitFacilityVisit ufv = createInYardUfv(ctr);

        Unit unit;
        Serializable unitGkey = null;
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            if (unit != null) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                HibernateApi.getInstance().save(unit);
            }
        }

        final EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        final EquipmentOrderItem eqoi = createOrderItem(edo, 100L, EquipType.findEquipType("2200"));
        // The order item date is valid here, so only the container's "ACEP" value makes the task
        // skip the check.
        eqoi.updateCscExpiryDate("0910");
        endHibernate();


        final String SOME_TRKC_ID = "TRI01";
        final Serializable tranUnitGkey = unitGkey;
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranEqoItem(eqoi);
                tran.setTranCscDate(ctr.getEqCscExpiration());

                _task.execute(tvh);

            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Container "1008" converts to early October 2008. The creation date 2008-08-21 plus six
     * months gives 2009-02-21, so the container date is earlier and the mismatch must be reported.
     */
    public void testRejectOrderItemCSCMismatchValidValuesError() throws Exception {

        startHibernateAtYard1111();
        final Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        setEqOperator(ctr, _lineOperator, DataSourceEnum.TESTING);
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, "1008");
        assertEquals("1008", ctr.getEqCscExpiration());
        assertTrue("Ctr CSC is Valid", EquipmentOrderItem.isCSCDateValid(ctr.getEqCscExpiration()));

        UnitFacilityVisit ufv = createInYardUfv(ctr);

        Unit unit;
        Serializable unitGkey = null;
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            if (unit != null) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                HibernateApi.getInstance().save(unit);
            }
        }

        final EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        final EquipmentOrderItem eqoi = createOrderItem(edo, 100L, EquipType.findEquipType("2200"));
        // The order item date only has to pass validation; its later month has no effect, because
        // the task compares only the container date.
        eqoi.updateCscExpiryDate("1108");
        endHibernate();

        // A fixed creation date is needed so the six-month threshold does not depend on when the
        // test runs.
        final Date tranDate = DateUtil.dateStringToDate("2008-08-21");

        final String SOME_TRKC_ID = "TRI01";
        final Serializable tranUnitGkey = unitGkey;
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranCreated(tranDate);
                tran.setTranEqoItem(eqoi);
                tran.setTranCscDate(ctr.getEqCscExpiration());

                _task.execute(tvh);

            }
        });

        // The failure must carry this exact message key, not just any severe message.
        assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_CSC_EXPIRY_MISMATCH);
    }

    /**
     * Same setup as the failing case, except the container date is "0409". Early April 2009 is not
     * before the 2009-02-21 threshold, so no message is expected.
     */
    public void testRejectOrderItemCSCMismatchValidValuesNoError() throws Exception {

        startHibernateAtYard1111();
        final Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        setEqOperator(ctr, _lineOperator, DataSourceEnum.TESTING);
        ctr.setFieldValue(ArgoGuiMetafield.EQ_CSC_EXPIRATION, "0409");
        assertEquals("0409", ctr.getEqCscExpiration());
        assertTrue("Ctr CSC is Valid", EquipmentOrderItem.isCSCDateValid(ctr.getEqCscExpiration()));

        UnitFacilityVisit ufv = createInYardUfv(ctr);

        Unit unit;
        Serializable unitGkey = null;
        if (ufv != null) {
            unit = ufv.getUfvUnit();
            if (unit != null) {
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                HibernateApi.getInstance().save(unit);
            }
        }

        final EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        final EquipmentOrderItem eqoi = createOrderItem(edo, 100L, EquipType.findEquipType("2200"));
        eqoi.updateCscExpiryDate("1108");
        endHibernate();

        final Date tranDate = DateUtil.dateStringToDate("2008-08-21");

        final String SOME_TRKC_ID = "TRI01";
        final Serializable tranUnitGkey = unitGkey;
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(SOME_TRKC_ID, "TLN01");

                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);

                Unit unit = Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);

                tran.setTranEqo(edo);
                tran.setTranCreated(tranDate);
                tran.setTranEqoItem(eqoi);
                tran.setTranCscDate(ctr.getEqCscExpiration());

                _task.execute(tvh);

            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Builds or reuses the EDO for the POPEYE line operator and a shipper named SHIPPER. The
     * checked BizViolation is rethrown through BizFailure.wrap, so callers need no throws clause.
     */
    private EquipmentDeliveryOrder createEDO(String inEDONbr) {
        LOGGER.info("*****  Create EDO " + inEDONbr);
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("POPEYE");
        Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");

        EquipmentDeliveryOrder edo;
        try {
            edo = EquipmentDeliveryOrder.findOrCreateEdo(inEDONbr, lineOp, null, shpr.getBzuId());
        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
        return edo;
    }

    /**
     * Finds or creates an order item on the given EDO with the given quantity and equipment type;
     * the tests use 100 units of type 2200.
     */
    private EquipmentOrderItem createOrderItem(EquipmentDeliveryOrder inEdo,
                                               Long inQty, EquipType inEqtype) {
        LOGGER.info("*****  Create EDO Order Item ");

        EquipmentOrderItem oi = EquipmentOrderItem.findOrCreateOrderItem(inEdo, inQty, inEqtype);

        return oi;
    }

    /**
     * Order number and container number shared by every test; setUp purges units for this
     * container number.
     */
    private String EDO_NBR = "EDOTEST01";
    private String CTR_ID_1 = "MSCU5551101";

    /**
     * Line operator resolved in setUp and set as the operator of each test's container.
     */
    private ScopedBizUnit _lineOperator;

    /**
     * Task under test, fetched from the bean container in setUp.
     */
    private RejectOrderItemCSCMismatch _task;

    private static final Logger LOGGER = Logger.getLogger(RejectOrderItemCSCMismatchSaTestSuite.class);

}
