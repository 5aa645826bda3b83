/*
 * Checks that the appointment manager's cargo business tasks accept or reject road cargo gate
 * appointments of the RB and DB transaction subtypes, and that the bill-of-lading lookup query
 * filters by subtype. setUp turns off two config settings and builds APPT-stage configuration for
 * every transaction subtype. Each appointment test creates a bill of lading with one item, a cargo
 * service order and a transient appointment carrying a chosen list of reject tasks. It then fills
 * in cargo details, changes a few fields and submits the appointment in a transaction, asserting
 * which message keys come back. Helpers run their work inside persistence callbacks and pass
 * results out through one-element arrays, because the anonymous callbacks can only capture final
 * variables.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLotIdentified;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.util.RoadUiUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.jetbrains.annotations.Nullable;

/**
 * Class to Test the Gate appointment business tasks of cargo TVs.
 *
 */
public class AppointmentCargoSaTestSuite extends BaseArgoTestCase {

    /**
     * The constructor.
     *
     * @param inS String
     */
    public AppointmentCargoSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * Runs before each test, after the base setup, so every test starts with the same yard-1111
     * configuration.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        // Set the ApptTimeOnTvAttach Property to 'false'
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                // Turns the appointment-time-on-truck-visit-attach setting off at facility scope
                // for facility 111.
                cp.persistConfigSetting(getTestUserContextAtYrd1111(), RoadConfig.APPT_TIME_ON_TV_ATTACH, false,
                                        ArgoScope.FACILITY, getFcy111().getFcyGkey());

                // Turns automatic truck-visit cancelling off at operator scope, using the thread's
                // user context rather than the yard test context.
                cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false,
                                        ArgoScope.OPERATOR, getOpr1().getOprGkey());
                //setup rule
                List<TranSubTypeEnum> tranSubTypeEnums = TranSubTypeEnum.getEnumList();
                AppointmentTestData data = new AppointmentTestData();
                // Sets up APPT-stage configuration for every subtype in the enum, not only RB and
                // DB, so any subtype has a configuration before an appointment of that subtype is
                // built.
                for (TranSubTypeEnum tranSubTypeEnum : tranSubTypeEnums) {

                    data.setUpConfig(GateStageTypeEnum.APPT, tranSubTypeEnum);
                }

            }
        });
    }


    /**
     * Starts from the within-limit details set by setCargoDetails, then raises quantity, weight
     * and volume to 5000. The BL item allows quantity 2000, weight 2000 kg and package volume 1
     * cm3, so all three item limits are exceeded. The line operator stays APL while the bill of
     * lading belongs to MSC, which is why a line-mismatch message is also expected.
     */
    public void testRBBizTasks() {

        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.RB);
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptQty(5000.0d);
        gappt[0].setGapptCtrGrossWeight(5000.0d);
        gappt[0].setGapptTotalVolumeCm3(5000.0d);
        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.BL_NBR_NOT_MATCH_WITH_LINE));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_QTY_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_WEIGHT_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_VOLUME_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_QTY_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_WEIGHT_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_VOLUME_EXCEEDS));
    }

    /**
     * The number BL112233 does not match the created bill's number, which starts with BLMSC.
     * setCargoDetails sets the bill entity but leaves this number as it is. Clearing the line
     * operator afterwards removes the APL/MSC difference, so an unknown-BL message is the one
     * asserted.
     */
    public void testRBErrorUnknownBL() {
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.RB);
        gappt[0].setGapptBlNbr("BL112233");
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptLineOperator(null);

        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.UNKNOWN_BL));
    }

    /**
     * Uses the default cargo values with the line operator cleared and expects no errors. The
     * saved appointment is then deleted by its number so it does not remain after the test.
     */
    public void testCreateRB() {
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.RB);
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptLineOperator(null);

        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertFalse(messageCollector.hasError());
        deleteAppointment(gappt[0].getApptNbr());
    }

    /**
     * Mirrors the RB over-limit test for DB. The service order item has quantity ordered 5 against
     * an appointment quantity of 5000, so the DO-item quantity message is expected. Unit id
     * BBKU112233 differs from every generated unit id (BBKU68 followed by five digits), so the
     * invalid-unit message is expected too.
     */
    public void testDBApptBizTasks() {
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.DB);
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptQty(5000.0d);
        gappt[0].setGapptCtrGrossWeight(5000.0d);
        gappt[0].setGapptTotalVolumeCm3(5000.0d);
        gappt[0].setGapptUnitId("BBKU112233");
        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.BL_NBR_NOT_MATCH_WITH_LINE));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_QTY_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_WEIGHT_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_BLITEM_CARGO_VOLUME_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_QTY_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_WEIGHT_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_MAX_CARGO_VOLUME_EXCEEDS));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.INVALID_BBK_UNIT));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.ERROR_DOITEM_CARGO_QTY_EXCEEDS));
    }

    /**
     * Keeps cargo values within limits and clears the line operator, then attaches a second
     * break-bulk unit. That unit is not the one the cargo lot was created for, and its visit is
     * marked inbound, so the unit-not-related and unit-not-in-yard messages are expected.
     */
    public void testDBBizTaskRejectInvalidBbkUnit() {
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.DB);
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptQty(5.0d);
        gappt[0].setGapptCtrGrossWeight(10.0d);
        gappt[0].setGapptTotalVolumeCm3(10.0d);
        gappt[0].setGapptLineOperator(null);
        Unit unit = createBreakBulkUnit(gappt[0].getGapptBl().getBlCarrierVisit());
        // The transit state is changed on the unit's active facility visit, the record that
        // carries yard status for the unit.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
        gappt[0].setGapptUnit(unit);
        gappt[0].setGapptUnitId(unit.getUnitId());
        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.BBK_UNIT_NOT_RELATED_TO_BLITEM));
        assertTrue(messageCollector.containsMessage(RoadApptsPropertyKeys.BBK_UNIT_NOT_IN_YARD));
    }

    /**
     * The DB counterpart of testCreateRB, with valid cargo values, no line operator and cleanup
     * afterwards.
     */
    public void testCreateDBCargoAppointment() {
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        final GateAppointment[] gappt = new GateAppointment[1];
        blGkey[0] = createBlAndBlItem();
        cargoServiceOrderGkey[0] = createCargoServiceOrder();
        gappt[0] = createTransientGappt(TranSubTypeEnum.DB);
        gappt[0] = setCargoDetails(gappt[0], blGkey[0], cargoServiceOrderGkey[0]);
        gappt[0].setGapptLineOperator(null);

        MessageCollector messageCollector = submitAppointment(gappt[0]);
        assertFalse(messageCollector.hasError());
        deleteAppointment(gappt[0].getApptNbr());
    }
    /**
     * Runs inside a yard-1111 session so the thread complex is available for the query. It checks
     * the query text: RB must mention IMPRT, DB must mention EXPRT, and RE must mention neither.
     */
    public void testGetDqForBlLov(){
        sessionForYard1111().invokeRunnable(() -> {
            Serializable complexGkey = ContextHelper.getThreadComplex().getPrimaryKey();
            TranSubTypeEnum tranSubTypeEnum = TranSubTypeEnum.RB;
            DomainQuery dq = RoadUiUtil.getDqForBlLov(tranSubTypeEnum,complexGkey);
            assertNotNull(dq);
            String queryStr = dq.toString();
            assertTrue(queryStr.contains("IMPRT"));

            tranSubTypeEnum = TranSubTypeEnum.DB;
            dq = RoadUiUtil.getDqForBlLov(tranSubTypeEnum,complexGkey);
            assertNotNull(dq);
            queryStr = dq.toString();
            assertTrue(queryStr.contains("EXPRT"));

            tranSubTypeEnum = TranSubTypeEnum.RE;
            dq = RoadUiUtil.getDqForBlLov(tranSubTypeEnum,complexGkey);
            assertNotNull(dq);
            queryStr = dq.toString();
            assertFalse(queryStr.contains("EXPRT"));
            assertFalse(queryStr.contains("IMPRT"));
        }).throwIfError();
    }


    /**
     * Submits in a new transaction under the yard-1111 test user and returns the collector filled
     * by the template, which the tests inspect for message keys. A BizViolation thrown by the
     * manager fails the test immediately rather than showing up in the collector.
     */
    private MessageCollector submitAppointment(final GateAppointment inGateAppointment) {
        final GateAppointment[] gappt = new GateAppointment[1];
        gappt[0] = inGateAppointment;

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    IAppointmentManager am = (IAppointmentManager) Roastery.getBean("appointmentManager");
                    // The appointment is submitted as a CLERK gate client. The other arguments are
                    // passed as they are.
                    am.submitGateAppointment(gappt[0], true, null, false, GateClientTypeEnum.CLERK);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        return messageCollector;


    }

    /**
     * Creates a service order for line MSC with location type TRUCK and returns only its primary
     * key. Later transactions load it again by that key instead of keeping the entity.
     */
    private Serializable createCargoServiceOrder() {
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {
                ScopedBizUnit scopedBizUnit = createLineOperator("MSC");
                CargoServiceOrder cargoServiceOrder = CargoServiceOrder.createCargoServiceOrder(scopedBizUnit, null, LocTypeEnum.TRUCK,
                                                                                                null, null, null);
                cargoServiceOrderGkey[0] = cargoServiceOrder.getPrimaryKey();

            }
        });
        return cargoServiceOrderGkey[0];
    }

    /**
     * Loads the bill and service order by key, creates a break-bulk unit and a cargo lot for that
     * unit, and links an order item to the lot. It then writes everything onto the appointment
     * along with baseline values: quantity 5, weight 10, volume 10 in KILOS, and BOX packaging.
     * Callers override individual fields after this returns, so any field set before the call and
     * not touched here, such as the BL number, survives.
     */
    private GateAppointment setCargoDetails(GateAppointment inGateAppointment, Serializable inBlGkey, Serializable inCargoServiceOrderGkey) {
        final GateAppointment[] gappt = new GateAppointment[1];
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cargoServiceOrderGkey = new Serializable[1];
        gappt[0] = inGateAppointment;
        blGkey[0] = inBlGkey;
        cargoServiceOrderGkey[0] = inCargoServiceOrderGkey;

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {

                BillOfLading bl = BillOfLading.hydrate(blGkey[0]);

                // Takes the first item of the bill. createBlAndBlItem adds exactly one, and an
                // empty set would make next() throw.
                BlItem blItem = (BlItem) bl.getBlItems().iterator().next();

                Unit unit = createBreakBulkUnit(bl.getBlCarrierVisit());

                // The lot is keyed by this unit's id and given quantity 100. Only this unit is
                // tied to the BL item, which testDBBizTaskRejectInvalidBbkUnit relies on when it
                // attaches a different unit.
                CargoLotIdentified cargoLotIdentified = CargoLotIdentified.findOrCreateCargoLot(blItem, blItem,
                                                                                                unit.getUnitId());
                cargoLotIdentified.updateLotQuantity(100.00d);

                CargoServiceOrder cargoServiceOrder = CargoServiceOrder.hydrate(cargoServiceOrderGkey[0]);

                CargoServiceOrderItem crgSoItem = CargoServiceOrderItem.createCargoServiceOrderItem(cargoLotIdentified,
                                                                                                    cargoServiceOrder, 1.0d);
                // The item is created with quantity 1.0 and then quantity ordered is set to 5.
                // This equals the default appointment quantity, so only larger quantities exceed
                // the DO item.
                crgSoItem.setFieldValue(OrdersField.CRGSOI_QTY_ORDERED, 5.0d);
                assertNotNull(crgSoItem);

                gappt[0].setGapptIsHaz(false);
                gappt[0].setGapptBl(bl);
                gappt[0].setGapptBlItem(blItem);
                gappt[0].setGapptUnitId(unit.getUnitId());
                gappt[0].setGapptUnit(unit);
                gappt[0].setGapptCargoServiceOrder(cargoServiceOrder);
                gappt[0].setGapptCargoServiceOrderItem(crgSoItem);
                // Uses line APL while the bill and service order use MSC. This gives the
                // line-mismatch case unless a test clears the operator.
                ScopedBizUnit scopedBizUnit = createLineOperator("APL");
                assertNotNull(scopedBizUnit);
                gappt[0].setGapptLineOperator(scopedBizUnit);
                gappt[0].setGapptIsHaz(false);

                gappt[0].setGapptQty(5.0d);
                gappt[0].setGapptCtrGrossWeight(10.0d);
                gappt[0].setGapptTotalVolumeCm3(10.0d);
                gappt[0].setGapptBlitemBulkUnitEnum(BulkUnitEnum.KILOS);
                gappt[0].setGapptPackageType(PackageType.findOrCreatePackageType("BOX", "BOX"));


            }
        });
        return gappt[0];
    }

    /**
     * Builds an unsaved appointment requested for the next day, with a reject-task list chosen by
     * subtype.
     */
    private GateAppointment createTransientGappt(final TranSubTypeEnum inTranSubTypeEnum) {
        Date nextDay = getEffectiveDate(1);
        final GateAppointment[] gappt = new GateAppointment[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {
                AppointmentTestData data = new AppointmentTestData();
                data.setRequestedDate(nextDay);
                // RB gets seven cargo checks. Any other subtype, including DB, gets those seven
                // plus RejectInvalidBbkUnit and RejectCargoQtyExceedsDoItem, which match the two
                // extra messages asserted in testDBApptBizTasks.
                if (TranSubTypeEnum.RB.equals(inTranSubTypeEnum)){
                        data.includeGapptTaks(inTranSubTypeEnum,
                                    "RejectCargoBLUnknownOrLineMismatch,RejectCargoQtyExceedsBlItem,RejectCargoVolumeExceedsBLItem,"+
                                            "RejectCargoWeightExceedsBLItem,RejectCargoMaxWeightQuotaExceeded,RejectCargoMaxVolumeQuotaExceeded,"+
                                            "RejectCargoMaxQtyQuotaExceeded");

                }else{
                    data.includeGapptTaks(inTranSubTypeEnum,
                            "RejectCargoBLUnknownOrLineMismatch,RejectCargoQtyExceedsBlItem,RejectCargoVolumeExceedsBLItem," +
                                    "RejectCargoWeightExceedsBLItem,RejectCargoMaxWeightQuotaExceeded,RejectCargoMaxVolumeQuotaExceeded," +
                                    "RejectCargoMaxQtyQuotaExceeded,RejectInvalidBbkUnit,RejectCargoQtyExceedsDoItem");
                }

                gappt[0] =  data.createTransientGappt(inTranSubTypeEnum);
            }
        });
        return gappt[0];
    }

    /**
     * Creates a break-bulk unit in the yard at the thread facility for the given carrier visit,
     * and fails the test on a BizViolation.
     */
    public Unit createBreakBulkUnit(final CarrierVisit inCarrierVisit) {
        final Unit[] unit = new Unit[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The id is BBKU68 followed by the last five digits of the current millisecond
                    // clock, so a clock ending in 98765 gives BBKU6898765. Two calls in the same
                    // millisecond produce the same id.
                    String ctrId = getUniqueId("BBKU68", 5);
                        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                        unit[0] = unitMgr.createBreakbulkUnitInYard(ContextHelper.getThreadFacility(),
                                                                    inCarrierVisit, ctrId, "G", "G");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        return unit[0];
    }

    /**
     * Builds the import bill for line MSC on the complex's generic vessel visit, with one APPLE
     * item. That item sets the limits the over-limit tests exceed: quantity 2000, package volume 1
     * cm3 and total weight 2000 kg. Only the bill's primary key is returned.
     */
    private Serializable createBlAndBlItem() {
        final Serializable[] blGkey = new Serializable[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {

                BillOfLading bl = null;

                CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                assertNotNull(carrierVisit);
                ScopedBizUnit scopedBizUnit = createLineOperator("MSC");
                assertNotNull(scopedBizUnit);
                // This uses ArgoTestUtil's id helper, not the override at the end of this class,
                // with a three-character suffix.
                String blNbr = ArgoTestUtil.getUniqueId("BLMSC", 3);
                String srvoNotes = "Test CrgLotDeliveryOrder";
                Long lotGkey = null;
                ProductType prdt = ProductType.findOrCreateProductType("FRUITS", "Fruits", "FRUITS");
                bl = BillOfLading.findOrCreateBillOfLading(blNbr, scopedBizUnit, UnitCategoryEnum.IMPORT, carrierVisit,
                                                           DataSourceEnum.TESTING);
                FieldChanges fc = new FieldChanges();
                fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, 2000.0d);
                fc.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_VOLUME_CM3, 1.0d);
                fc.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, 2000.0d);
                fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
                BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("APPLE"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
                blGkey[0] = bl.getPrimaryKey();

            }
        });
        return blGkey[0];
    }

    /**
     * Deletes the appointment in its own transaction. If no appointment has the given number,
     * nothing is deleted and no error is raised.
     */
    public void deleteAppointment(final Long inAppNbr) {
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.findGateAppointment(inAppNbr);
                if (appt != null) {
                    HibernateApi.getInstance().delete(appt, true);
                }
            }

        });
    }

    /**
     * Finds or creates a line operator for the given id, so repeated calls with "MSC" return the
     * same operator for the bill and the service order.
     */
    @Nullable
    private ScopedBizUnit createLineOperator(final String inLineOperator) {
        return findOrCreateTestScopedBizUnit(inLineOperator, BizRoleEnum.LINEOP);
    }

    /**
     * Appends the last inOffset digits of the current time in milliseconds to the prefix. An
     * offset larger than the length of the millisecond string gives a negative start index, and
     * substring then throws.
     */
    @Override
    public String getUniqueId(String inCtrId, int inOffset) {
        String strToApnd = String.valueOf(System.currentTimeMillis());
        return inCtrId + strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());
    }
}
