/*
 * Checks how a test IFT handler validates and updates export containers at the gate, with one
 * scenario per test method, against data reached through Hibernate. Each test rebuilds its
 * container and export unit with the base-class helpers. It then opens a session with
 * startHibernateAtYard1111 and sets up line operator, booking, order item, equipment prefix or
 * vessel visit data, and closes the session with endHibernate before the handler runs. The handler
 * comes from getTestREIftHandler, is limited to named tasks with includeTask or excludeTask, gets
 * transaction values from chained setters, and ends with validateUnit: given a property key, that
 * key is the rejection the scenario expects; given none, the run must pass. Passing scenarios then
 * open a new session, reload the unit by the gkey kept earlier, and assert that weight, hazards,
 * out-of-gauge sizes, notes, commodity, reefer data or verified weight reached it.
 */
package com.talbero.road.business.interfacilitytransfer;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipPrefix;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.atoms.OwnedLeasedEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Export-receive scenarios built on IFTBaseTestCase, which supplies the session helpers, the
 * fixture builders and the handler factory. The only state this class adds is the unit finder
 * field declared at the end.
 */
public class IFTExportUnitSaTestSuite extends IFTBaseTestCase {


    /**
     * The test name is passed unchanged to the base case.
     */
    public IFTExportUnitSaTestSuite(final String inName) {
        super(inName);
    }

    /**
     * Does nothing beyond the base setUp, so every test starts from the state the base case
     * prepares.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }


    /**
     * Runs the gross-weight task twice on the same unit. The first run sends no weight and must be
     * rejected with GATE__EMPTY_GROSS_WEIGHT. The second run sends 10000 kg, must pass, and must
     * leave exactly 10000 as the unit's goods-and-container weight.
     */
    public void testContainerGrossWeightReqd() throws BizViolation {
        String CTR_ID = "CRGW632922";
        Double GROSS_WT = 10000D;
        Unit unit = null;
        Container ctr = null;
        Long unitGkey = null;
        // The order is purge, then create the container, then create the export unit on it, so
        // each run with this fixed id starts from a unit it built itself.
        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        // The gkey is kept because the unit object belongs to the session closed on the next line;
        // the final check reloads the unit by this gkey in a new session.
        unitGkey = unit.getUnitGkey();
        endHibernate();
        // Only RejectGrossWeightRequired is included, and setGrossWeight is not called, so this
        // run reaches the handler without a weight.
        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectGrossWeightRequired");
        iftHandler.setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT);

        // The handler is fetched again for the second run. This run carries the weight, and
        // validateUnit without a key means no rejection is expected.
        iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectGrossWeightRequired");
        iftHandler.setUnitId(CTR_ID)
                .setGrossWeight(GROSS_WT)
                .validateUnit();

        startHibernateAtYard1111();
        // reloadUnit reads the unit in the new session, so the assertion sees what validation
        // stored rather than the object from the first session.
        unit = reloadUnit(unitGkey);
        // Validate gross weight in EQ
        assertEquals("Gross Weight not equal to " + GROSS_WT, GROSS_WT, unit.getUnitGoodsAndCtrWtKg());
        endHibernate();
    }


    /**
     * The unit gets a line operator, and the transaction names a booking number for which this
     * test creates no booking. The order lookup for that line must then fail with
     * GATE__ORDER_NOT_FOUND_FOR_LINE.
     */
    public void testRejectOrderNotFoundWithLine() throws BizViolation {
        String CTR_ID = "RONF3299221";
        String CTR_TYPE_ID = "2200";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "RONFBKG1";

        Container ctr = null;
        LineOperator line = null;
        Long lineGkey = null;
        Unit unit = null;
        EquipType eqTyp = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        // Only the gkey is carried out of the session; it is passed to setLineOprGkey after
        // endHibernate.
        lineGkey = line.getBzuGkey();

        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        // updateLineOperator changes the unit in memory, and saveOrUpdate registers the change
        // with the open session before endHibernate.
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        // findOrCreateEquipType returns the type with this id or creates it, so the test does not
        // rely on reference data being present for it.
        eqTyp = EquipType.findOrCreateEquipType(CTR_TYPE_ID);
        assertNotNull(eqTyp);

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectOrderNotFound");
        iftHandler.setUnitId(CTR_ID)
                .setGrossWeight(6000D)
                .setLineOprGkey(lineGkey)
                .setEquipmentType(eqTyp.getEqtypGkey())
                .setBookingNbr(BOOKING_NBR)
                .validateUnit(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE);
    }


    /**
     * The unit is set to LCL and the booking comes from getBooking. The freight-kind task compares
     * the two and must reject with GATE__FK_NOT_MATCHING.
     */
    public void testRejectTranFreightKindNotMatchingBooking() throws BizViolation {
        String CTR_ID = "FKNB3299221";
        String CTR_TYPE_ID = "2200";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "FKNMBKG1";
        String CV_ID = "FKNMCV01";

        EquipType eqTyp = null;
        Container ctr = null;
        Unit unit = null;
        Booking bkg = null;
        LineOperator line = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        // The freight kind is put on the unit itself, because the transaction built below sends no
        // freight kind.
        unit.updateFreightKind(FreightKindEnum.LCL);
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);

        eqTyp = EquipType.findOrCreateEquipType(CTR_TYPE_ID);
        assertNotNull(eqTyp);

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectFreightKindNotMatchingBooking");
        // After the session has closed, only simple ids are read from line and bkg: the line gkey
        // and the booking number.
        iftHandler.setUnitId(CTR_ID).setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(eqTyp.getEqtypGkey())
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__FK_NOT_MATCHING);
    }


    /**
     * The booking is marked LEASED, and the container's id prefix gets the line's id as its owner.
     * The leased-only task must then reject with GATE__NOT_LEASED_PREFIX.
     */
    public void testRejectOrderForLeasedOnly() throws BizViolation {
        String CTR_ID = "ROLO5433212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "ROLOBKG1";
        String CV_ID = "ROLOCV01";

        Container ctr = null;
        Booking bkg = null;
        LineOperator line = null;
        Unit unit = null;
        EquipPrefix eqPrefix = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        // Ownership is set through the generic field setter and saved, so the booking row carries
        // LEASED when the handler reads it.
        bkg.setFieldValue(OrdersField.EQO_OWNED_OR_LEASED, OwnedLeasedEnum.LEASED);
        HibernateApi.getInstance().saveOrUpdate(bkg);

        // findOrCreateEquipPrefix makes sure a CONTAINER-class prefix exists for this container's
        // id prefix, so the owner can be set on it.
        eqPrefix = EquipPrefix.findOrCreateEquipPrefix(ctr.getEqIdPrefix(), EquipClassEnum.CONTAINER);
        assertNotNull(eqPrefix);
        // The owner is the same line that is set on the unit and sent in the transaction, which
        // links prefix, unit and booking to one line.
        eqPrefix.setFieldValue(ArgoRefField.EQPFX_OWNER_ID, line.getBzuId());

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectOrderForLeasedOnly");
        iftHandler.setUnitId(CTR_ID).setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__NOT_LEASED_PREFIX);

    }


    /**
     * The booking is marked OWNED, and any prefix row for the container is deleted. The owned-only
     * task must then reject with GATE__NOT_OWNED_PREFIX.
     */
    public void testRejectOrderForOwnedOnly() throws BizViolation {

        String CTR_ID = "ROOO5433212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "ROOOBKG1";
        String CV_ID = "ROOOCV01";


        Container ctr = null;
        Booking bkg = null;
        LineOperator line = null;
        Unit unit = null;
        EquipPrefix eqPrefix = null;
        Long eqPrefixGkey = null;


        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        bkg.setFieldValue(OrdersField.EQO_OWNED_OR_LEASED, OwnedLeasedEnum.OWNED);
        HibernateApi.getInstance().saveOrUpdate(bkg);

        // findEquipPrefix looks the prefix up without creating one and may return null; in that
        // case eqPrefixGkey stays null and the delete below is skipped.
        eqPrefix = EquipPrefix.findEquipPrefix(ctr.getEqIdPrefix());
        if (eqPrefix != null) {
            eqPrefixGkey = eqPrefix.getEqpfxGkey();
        }

        endHibernate();
        if (eqPrefixGkey != null) {
            // The delete goes through CrudDelegate with a yard user context, after the Hibernate
            // session has ended, which is why only the prefix gkey was kept.
            CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "EquipPrefix", eqPrefixGkey);
        }

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectOrderForOwnedOnly");
        iftHandler.setUnitId(CTR_ID).setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__NOT_OWNED_PREFIX);

    }


    /**
     * Two units on the same line are built. The second is made empty, given the generic truck
     * visit as its outbound carrier, and reserved to an order item of quantity 1. The first unit
     * then asks for the same booking: 1 reserved + 1 requested = 2 > 1, so the expected rejection
     * is GATE__BKG_QTY_EXCEEDED.
     */
    public void testRejectOrderItemQtyExceeded() throws BizViolation {
        String CTR_ID = "OIQE7433212";
        String RESERVED_UNIT_ID = "OIQE8733212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "OIQEBKG1";
        String CV_ID = "OIQECV01";

        EquipType equipType = null;
        Container ctr = null;
        Container reservedCtr = null;
        Unit unit = null;
        Unit reservedUnit = null;
        UnitFacilityVisit ufv = null;
        Booking bkg = null;
        EquipmentOrderItem eoi = null;

        // Both ids are purged and rebuilt, so the reservation count starts from the two units made
        // here.
        purgeUnit(CTR_ID);
        purgeUnit(RESERVED_UNIT_ID);
        createContainer(CTR_ID);
        createContainer(RESERVED_UNIT_ID);
        createExportUnitInYard(CTR_ID);
        createExportUnitInYard(RESERVED_UNIT_ID);


        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        reservedCtr = Container.findContainerByFullId(RESERVED_UNIT_ID);
        assertNotNull(reservedCtr);
        // upgradeEqOperator records the line as the equipment operator of both containers, in
        // addition to the line set on the units below.
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        EquipmentState.upgradeEqOperator(reservedCtr, line, DataSourceEnum.TESTING);
        equipType = EquipType.findOrCreateEquipType("2200");
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        reservedUnit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), reservedCtr);
        assertNotNull(reservedUnit);
        reservedUnit.updateFreightKind(FreightKindEnum.MTY);
        reservedUnit.updateLineOperator(line);
        // The unit's visit at the thread's facility is needed to set the outbound carrier; the
        // assertion stops the test if no live visit exists there.
        ufv = reservedUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assertNotNull(ufv);
        // The generic truck visit of the thread's complex becomes the reserved unit's outbound
        // carrier before both the visit and the unit are saved.
        ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        HibernateApi.getInstance().saveOrUpdate(ufv);
        HibernateApi.getInstance().saveOrUpdate(reservedUnit);

        bkg = getBooking("OIQEBKG1", "OIQECV01");
        assertNotNull(bkg);
        // Quantity is 1 for equipType, so the single reservation made next already fills the item.
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1L, equipType);
        assertNotNull(eoi);
        // reserveUnitToOrderItem takes the two gkeys and runs inside the open session, before
        // endHibernate.
        reserveUnitToOrderItem(reservedUnit.getUnitGkey(),eoi.getEqboiGkey());
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectOrderItemQtyExceeded");
        iftHandler.setUnitId(CTR_ID)
                .setEquipmentType(equipType.getEqtypGkey())
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);
    }


    /**
     * No order item is created on the booking in this test, so the task that requires an order
     * item for receiving must reject with GATE__BOOKING_ITEM_REQUIRED_DROPOFF.
     */
    public void testRejectOrderItemRqdForRcv() throws BizViolation {
        String CTR_ID = "OIRR1663212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "OIRRBKG1";
        String CV_ID = "OIRRCV01";

        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        Long ctrTypeGkey = null;
        Booking bkg = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);
        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        // ctrTypeGkey, the container's own type, is what the transaction sends; the type fetched
        // on the line below is not passed to the handler.
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = EquipType.findOrCreateEquipType("2200");
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);
        HibernateApi.getInstance().saveOrUpdate(unit);

        bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectOrderItemRequiredForRcv");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setEquipmentType(ctrTypeGkey)
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__BOOKING_ITEM_REQUIRED_DROPOFF);
    }


    /**
     * The first run uses a hazard booking and sends no hazards, so it must be rejected with
     * GATE__HAZARD_BOOKING. The second run sends two hazard items and must pass. The reloaded unit
     * must then be flagged hazardous and hold as many hazard items as were sent.
     */
    public void testApplyContainerHazards() throws BizViolation {
        String CTR_ID = "ACHU4533212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "ACHUBKG1";
        String CV_ID = "ACHUCV01";

        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        EquipmentOrderItem eoi = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;
        Long unitGkey = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        // The container's type gkey and id are read while the session is open; the gkey goes into
        // the transaction, and the id is used to find or create equipType.
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        ctrTypeId = ctr.getEqEquipType().getEqtypId();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = equipType.findOrCreateEquipType(ctrTypeId);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        unit.updateLineOperator(line);

        HibernateApi.getInstance().saveOrUpdate(unit);

        // getHazardBooking supplies the booking used here, unlike the plain getBooking used by the
        // other tests.
        Booking bkg = getHazardBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        // The order item has quantity 100 for the container's type.
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, equipType);
        assertNotNull(eoi);

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingHazardBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setEquipmentType(ctrTypeGkey)
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__HAZARD_BOOKING);

        startHibernateAtYard1111();
        // The Hazards entity is built in its own session and turned into value holders. The
        // holders, not the entity, are handed to the handler after this session ends.
        Hazards haz = Hazards.createHazardsEntity();
        HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
        HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");

        // Each hazard item is saved on its own before the value holders are read.
        Roastery.getHibernateApi().saveOrUpdate(imdg1);
        Roastery.getHibernateApi().saveOrUpdate(imdg42);

        ValueHolder[] hazardValueHolder = haz.getHazardsHazItemsVao();

        endHibernate();

        iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingHazardBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setEquipmentType(ctrTypeGkey)
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .setHazards(hazardValueHolder)
                .validateUnit();

        startHibernateAtYard1111();
        unit = reloadUnit(unitGkey);
        ValueHolder[] unitHazards = unit.getHazardsHazItemsVao();
        assertTrue(unit.getUnitIsHazard());
        assertNotNull(unitHazards);
        // Only the count is compared: two items sent, so the unit must report two. The item
        // contents are not checked.
        assertEquals(hazardValueHolder.length, unitHazards.length);
        endHibernate();
    }


    /**
     * The order item is marked out of gauge. The first run sends no sizes and must be rejected
     * with GATE__OOG_BOOKING_NON_OOG_FLAG. The second run sends back 10 and front 16, must pass,
     * and must leave those sizes on the unit.
     */
    public void testOOGBookingUnitNonOOG() throws BizViolation {
        String CTR_ID = "BOUNO18212";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "BONOBKG1";
        String CV_ID = "BONOCV01";

        Long OOGBACK = 10L;
        Long OOGFront = 16L;
        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        EquipmentOrderItem eoi = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;
        Long unitGkey = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        ctrTypeId = ctr.getEqEquipType().getEqtypId();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = equipType.findOrCreateEquipType(ctrTypeId);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        unit.updateLineOperator(line);

        HibernateApi.getInstance().saveOrUpdate(unit);

        Booking bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, equipType);
        assertNotNull(eoi);
        // The OOG flag goes on the order item, not the booking, and is saved before the session
        // closes.
        eoi.setEqoiIsOog(true);
        HibernateApi.getInstance().saveOrUpdate(eoi);

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingOOGBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(ctrTypeGkey)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__OOG_BOOKING_NON_OOG_FLAG);

        // setOOG takes back, then front, then three more dimensions, all null here. This is the
        // same argument order used with updateOog in a later test.
        iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingOOGBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setEquipmentType(ctrTypeGkey)
                .setGrossWeight(6000D)
                .setBookingNbr(bkg.getEqboNbr())
                .setOOG(OOGBACK,
                        OOGFront,
                        null, null, null)
                .validateUnit();

        startHibernateAtYard1111();
        // The unit is reloaded and must be flagged out of gauge with back 10 cm and front 16 cm,
        // the exact values sent.
        unit = reloadUnit(unitGkey);
        assertTrue(unit.isOutOfGuage());
        assertEquals(OOGBACK, unit.getUnitOogBackCm());
        assertEquals(OOGFront, unit.getUnitOogFrontCm());
        endHibernate();
    }


    /**
     * The reverse of the previous case: the order item is not out of gauge, but the transaction
     * sends back 10 and front 16, so the expected rejection is GATE__NON_OOG_BOOKING_OOG_FLAG.
     */
    public void testNonOOGBookingOOGEntered() throws BizViolation {
        String CTR_ID = "NOBUO15112";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "NOBUOBKG1";
        String CV_ID = "NOBUCV01";

        Long OOGBACK = 10L;
        Long OOGFront = 16L;
        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        EquipmentOrderItem eoi = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        ctrTypeId = ctr.getEqEquipType().getEqtypId();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = equipType.findOrCreateEquipType(ctrTypeId);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);

        HibernateApi.getInstance().saveOrUpdate(unit);

        Booking bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, equipType);
        assertNotNull(eoi);
        eoi.setEqoiIsOog(false);
        HibernateApi.getInstance().saveOrUpdate(eoi);
        // Confirms the item's flag is false before the session closes, so the rejection cannot
        // come from an item left flagged by an earlier run.
        assertFalse(eoi.getEqoiIsOog());
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingNonOOGBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(ctrTypeGkey)
                .setBookingNbr(bkg.getEqboNbr())
                .setOOG(OOGBACK,
                        OOGFront,
                        null, null, null)
                .validateUnit(RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG);
    }


    /**
     * Same non-OOG order item, but here the sizes are stored on the unit and the transaction sends
     * none. The same GATE__NON_OOG_BOOKING_OOG_FLAG rejection is still expected.
     */
    public void testNonOOGBookingUnitIsOOG() throws BizViolation {
        String CTR_ID = "NBUO563112";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "BNUOBKG1";
        String CV_ID = "BNUOCV01";

        Long OOGBACK = 10L;
        Long OOGFRONT = 16L;
        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        EquipmentOrderItem eoi = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;


        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        ctrTypeId = ctr.getEqEquipType().getEqtypId();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = equipType.findOrCreateEquipType(ctrTypeId);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);
        // Back 10 and front 16 go on the unit in the same argument order that setOOG uses, with
        // the three remaining dimensions null.
        unit.updateOog(OOGBACK,OOGFRONT,null, null, null);

        HibernateApi.getInstance().saveOrUpdate(unit);

        Booking bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, equipType);
        assertNotNull(eoi);
        eoi.setEqoiIsOog(false);
        HibernateApi.getInstance().saveOrUpdate(eoi);
        assertFalse(eoi.getEqoiIsOog());
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingNonOOGBooking");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(ctrTypeGkey)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG);
    }


    /**
     * Sets the vessel visit's begin-receive time one day ahead and expects
     * VESSEL_BEFORE_EXPORT_RECEIVE. It then moves that time back one day and expects the same
     * transaction to pass.
     */
    public void testValidateBeforeBeginReceive() throws BizViolation {
        String CTR_ID = "VBBR63112";
        String LINE_ID = "MSC";
        String BOOKING_NBR = "VBBRBKG1";
        String CV_ID = "VBBRCV01";

        // Example: if the current time reads day D at 10:00, cal becomes D+1 at 10:00, and
        // BEGIN_RECEIVE lies one day after the gate run.
        Date now = new Date(TimeUtils.getCurrentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        Date BEGIN_RECEIVE = cal.getTime();

        Container ctr = null;
        Unit unit = null;
        EquipType equipType = null;
        EquipmentOrderItem eoi = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;
        CarrierVisit cv = null;
        VesselVisitDetails vvd = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        ctrTypeId = ctr.getEqEquipType().getEqtypId();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        equipType = equipType.findOrCreateEquipType(ctrTypeId);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);

        HibernateApi.getInstance().saveOrUpdate(unit);

        Booking bkg = getBooking(BOOKING_NBR, CV_ID);
        assertNotNull(bkg);
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, equipType);
        assertNotNull(eoi);
        // The carrier visit is mapped to its vessel visit details, where the begin-receive field
        // lives; the assertion stops the test if none exist.
        cv = getVesselVisit(CV_ID);
        vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        assertNotNull(vvd);
        vvd.setFieldValue(VesselField.VVD_TIME_BEGIN_RECEIVE, BEGIN_RECEIVE);
        HibernateApi.getInstance().saveOrUpdate(vvd);

        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectCarrierVisitBeforeBeginReceive");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(ctrTypeGkey)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit(VesselPropertyKeys.VESSEL_BEFORE_EXPORT_RECEIVE);

        startHibernateAtYard1111();
        // cal still holds D+1, so adding minus one day gives back the captured time D, which is
        // already past when the second validation runs.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        BEGIN_RECEIVE = cal.getTime();
        // The carrier visit and details are fetched again, because the earlier objects belong to
        // the session that was closed.
        cv = getVesselVisit(CV_ID);
        vvd = VesselVisitDetails.resolveVvdFromCv(cv);
        assertNotNull(vvd);
        vvd.setFieldValue(VesselField.VVD_TIME_BEGIN_RECEIVE, BEGIN_RECEIVE);
        HibernateApi.getInstance().saveOrUpdate(vvd);
        endHibernate();

        iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectCarrierVisitBeforeBeginReceive");
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setGrossWeight(6000D)
                .setEquipmentType(ctrTypeGkey)
                .setBookingNbr(bkg.getEqboNbr())
                .validateUnit();
    }


    /**
     * The container and unit belong to one line, while getBookingForLine creates the booking for
     * another. The transaction sends the unit's line with that booking, so it must be rejected
     * with GATE__LINE_NOT_MATCHING_ORDER.
     */
    public void testRejectTranNotMatchingOrderLine() throws BizViolation {
        String CTR_ID = "TRLNMO212";
        String LINE_ID = "MSC"; //This is treat as the container owning line.
        String BOOKING_NBR = "TOLMBKG1";
        String BOOKING_LINE = "MAT";
        String CV_ID = "TOLMCV01";

        Container ctr = null;
        Unit unit = null;
        Booking bkg = null;
        LineOperator line = null;
        Long ctrTypeGkey = null;
        String ctrTypeId = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();

        line = LineOperator.findOrCreateLineOperator(LINE_ID);
        assertNotNull(line);
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        ctrTypeGkey = ctr.getEqEquipType().getEqtypGkey();
        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.TESTING);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unit.updateLineOperator(line);

        HibernateApi.getInstance().saveOrUpdate(unit);

        // BOOKING_LINE, not LINE_ID, is given as the booking's line; this difference is what the
        // task detects.
        bkg = getBookingForLine(BOOKING_NBR, CV_ID, BOOKING_LINE);
        assertNotNull(bkg);
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectTranNotMatchingOrderLineOperator");
        // This is the only test here that passes the booking by gkey through setBookingGkey
        // instead of by number.
        iftHandler.setUnitId(CTR_ID)
                .setLineOprGkey(line.getBzuGkey())
                .setEquipmentType(ctrTypeGkey)
                .setGrossWeight(6000D)
                .setBookingGkey(bkg.getEqboGkey())
                .validateUnit(RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER);
    }


    /**
     * Sends notes together with a weight; RejectOrderItemRequiredForRcv is excluded and no booking
     * is set. The notes must then appear as the description of the unit's routing.
     */
    public void testApplyContainerNotes() throws BizViolation {
        String CTR_ID = "ACN748493";
        Double GROSS_WT = 10000D;
        String NOTES = "IFT NOTES";

        Container ctr = null;
        Unit unit = null;
        Routing rtg = null;
        Long unitGkey = null;
        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        endHibernate();
        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        // includeTask returns the handler, so excludeTask can be chained onto it; both lists apply
        // to the single validateUnit call below.
        iftHandler.includeTask("RejectGrossWeightRequired").excludeTask("RejectOrderItemRequiredForRcv");
        iftHandler.setUnitId(CTR_ID).setNotes(NOTES)
                .setGrossWeight(GROSS_WT).validateUnit();


        startHibernateAtYard1111();
        // The unit is loaded by class and gkey in the new session. The notes are then checked on
        // its routing, not on the unit itself.
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);
        rtg = unit.getUnitRouting();
        assertNotNull(rtg);
        assertEquals("Notes not equal to " + NOTES, NOTES, rtg.getRtgDescription());
        endHibernate();
    }


    /**
     * A commodity is found or created, and only its gkey is sent in the transaction. The reloaded
     * unit's goods must then point to that same commodity.
     */
    public void testUpdateCommodityCode() throws BizViolation {
        String CTR_ID = "UCCU876493";
        Double GROSS_WT = 10000D;
        String COMMODITY_ID = "FOOD";
        String COMMODITY_DESC = "FOOD COMMODITY";
        String COMMODITY_NAME = "FOOD";

        Container ctr = null;
        Unit unit = null;
        GoodsBase gds = null;
        Commodity cmdy = null;
        Commodity commodity = null;
        Long unitGkey = null;
        Long commodityGkey = null;

        purgeUnit(CTR_ID);
        createContainer(CTR_ID);
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        // findOrCreateCommodity takes id, name and description in that order; the gkey is kept for
        // the transaction and for the final load.
        commodity = Commodity.findOrCreateCommodity(COMMODITY_ID, COMMODITY_NAME, COMMODITY_DESC);
        assertNotNull(commodity);
        commodityGkey = commodity.getCmdyGkey();
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectGrossWeightRequired").excludeTask("RejectOrderItemRequiredForRcv");
        iftHandler.setUnitId(CTR_ID).setCommodity(commodityGkey)
                .setGrossWeight(GROSS_WT).validateUnit();

        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);
        gds = unit.getUnitGoods();
        assertNotNull(gds);
        cmdy = gds.getGdsCommodity();
        assertNotNull(cmdy);
        // The commodity is loaded in the same session as the unit, so assertEquals compares two
        // entities from one session.
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);
        assertEquals(commodity, cmdy);
        endHibernate();
    }


    /**
     * The order item carries the reefer requirements, and the transaction carries the readings.
     * After validation, the unit's goods must hold the item's requirements, and the unit's latest
     * reefer record must hold the readings.
     */
    public void testApplyReeferDetails() throws BizViolation {
        String ctrId = "ARD728293";
        String ctrTypeId = "4230";
        Double grossWt = 10000D;
        String commodityId = "FISH";
        String commodityDesc = "FISH COMMODITY";
        String commodityName = "FISH";
        String bookingNbr = "ARDBKG1";
        String cvId = "ARDCV01";

        Double tempReqd = 12D;
        Double tempObs = 13D;
        Double tempSetting = 11D;
        Double reeferHours = 5D;
        Double ventReqd = 13D;
        VentUnitEnum ventUnit = VentUnitEnum.PERCENTAGE;
        Double ventSetting = 13D;
        Double o2Reqd = 60D;
        Double co2Reqd = 40D;
        Double humReqd = 33D;


        Container ctr = null;
        Unit unit = null;
        EquipType eqTyp = null;
        EquipmentOrderItem eoi = null;
        Booking bkg = null;
        Commodity commodity = null;
        Commodity cmdy = null;
        GoodsBase gds = null;
        ReeferRqmnts rqmnts = null;
        ReeferRecord rfrRec = null;
        Long unitGkey = null;
        Long commodityGkey = null;

        purgeUnit(ctrId);
        createContainer(ctrId);
        createExportUnitInYard(ctrId);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(ctrId);
        assertNotNull(ctr);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        eqTyp = EquipType.findOrCreateEquipType(ctrTypeId);
        assertNotNull(eqTyp);
        // upgradeEqType changes the container to the reefer type id in the first session, before
        // the order item is matched to that type's dimensions in the second session.
        ctr.upgradeEqType(ctrTypeId, DataSourceEnum.TESTING);
        endHibernate();

        startHibernateAtYard1111();
        commodity = Commodity.findOrCreateCommodity(commodityId, commodityName, commodityDesc);
        assertNotNull(commodity);
        // The commodity is saved explicitly after findOrCreateCommodity, and its gkey is read
        // afterward for the transaction.
        HibernateApi.getInstance().save(commodity);
        commodityGkey = commodity.getCmdyGkey();
        bkg = getBooking(bookingNbr, cvId);
        assertNotNull(bkg);
        // The order item is matched by the type's nominal length, ISO group and nominal height,
        // not by the type entity, with quantity 10.
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 10L, eqTyp.getEqtypNominalLength(), eqTyp.getEqtypIsoGroup(), eqTyp.getEqtypNominalHeight());
        assertNotNull(eoi);
        eoi.updateCommodity(commodity, commodity.getCmdyDescription());
        // Note the argument order: CO2 40, O2 60, vent 13, vent unit PERCENTAGE, temperature 12,
        // humidity 33. This differs from the order the locals are declared in.
        eoi.updateReeferDetails(co2Reqd, o2Reqd, ventReqd, ventUnit, tempReqd, humReqd);
        endHibernate();

        //TODO assert if Order item has the commodity.

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        // Only the weight task is included. The booking number links the unit to the order item
        // that carries the commodity and the reefer requirements.
        iftHandler.includeTask("RejectGrossWeightRequired");
        iftHandler.setUnitId(ctrId)
                .setBookingNbr(bookingNbr)
                .setCommodity(commodityGkey)
                .setGrossWeight(grossWt)
                .setTempObserved(tempObs)
                .setTempSetting(tempSetting)
                .setVentSetting(ventSetting)
                .setReeferHours(reeferHours)
                .validateUnit();


        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);
        gds = unit.getUnitGoods();
        assertNotNull(gds);
        cmdy = gds.getGdsCommodity();
        assertNotNull(cmdy);
        commodity = (Commodity) HibernateApi.getInstance().load(Commodity.class, commodityGkey);
        assertEquals(commodity, cmdy);
        rqmnts = gds.getGdsReeferRqmnts();
        assertNotNull(rqmnts);

        // None of these six values was sent in the transaction, so each must have been copied from
        // the order item during validation.
        assertEquals("Temperature required is different from order item's", tempReqd, rqmnts.getRfreqTempRequiredC());
        assertEquals("Vent required is different from Order item's", ventReqd, rqmnts.getRfreqVentRequired());
        assertEquals("Vent unit is different from Order item's", ventUnit, rqmnts.getRfreqVentUnit());
        assertEquals("O2 required is different from Order item's", o2Reqd, rqmnts.getRfreqO2Pct());
        assertEquals("CO2 required is different from Order item's", co2Reqd, rqmnts.getRfreqCO2Pct());
        assertEquals("Humidity required is different from Order item's", humReqd, rqmnts.getRfreqHumidityPct());

        rfrRec = unit.getLatestReeferRecord();
        assertNotNull(rfrRec);
        // Readings map as follows: observed 13 becomes the return temperature, setting 11 becomes
        // the setpoint, and vent setting 13 and hours 5 are stored as sent.
        assertEquals(tempObs, rfrRec.getRfrecReturnTmp());
        assertEquals(tempSetting, rfrRec.getRfrecSetPointTmp());
        assertEquals(ventSetting, rfrRec.getRfrecVentSetting());
        // The record's vent unit must be PERCENTAGE, the unit stored on the order item, because
        // the transaction sends no vent unit.
        assertEquals(ventUnit, rfrRec.getRfrecVentUnit());
        assertEquals(reeferHours, rfrRec.getRfrecReeferHours());
        endHibernate();
    }

    /**
     * Sends gross weight 10000 with verified gross weight 20000 and verifier TESTVGM. The unit
     * must keep 20000 as its verified gross weight and TESTVGM as its VGM entity.
     */
    public void testVGMWtandVerifier() throws BizViolation {
        // The container, booking and visit ids are the same as in testApplyReeferDetails. The
        // purge and rebuild below give this test its own unit.
        String ctrId = "ARD728293";
        String ctrTypeId = "4230";
        Double grossWt = 10000D;
        Double vgmWt = 20000D;
        String vgmVerifier ="TESTVGM";
        String bookingNbr = "ARDBKG1";
        String cvId = "ARDCV01";


        Container ctr = null;
        Unit unit = null;
        EquipType eqTyp = null;
        EquipmentOrderItem eoi = null;
        Booking bkg = null;
        Long unitGkey = null;

        purgeUnit(ctrId);
        createContainer(ctrId);
        createExportUnitInYard(ctrId);

        startHibernateAtYard1111();
        ctr = Container.findContainerByFullId(ctrId);
        assertNotNull(ctr);
        unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        unitGkey = unit.getUnitGkey();
        eqTyp = EquipType.findOrCreateEquipType(ctrTypeId);
        assertNotNull(eqTyp);
        // The container type is changed in its own session before the order item is matched to
        // that type's dimensions.
        ctr.upgradeEqType(ctrTypeId, DataSourceEnum.TESTING);
        endHibernate();

        startHibernateAtYard1111();
        bkg = getBooking(bookingNbr, cvId);
        assertNotNull(bkg);
        // This order item has quantity 10 and gets no commodity or reefer details; it only makes
        // the booking usable for the unit.
        eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 10L, eqTyp.getEqtypNominalLength(), eqTyp.getEqtypIsoGroup(), eqTyp.getEqtypNominalHeight());
        assertNotNull(eoi);
        endHibernate();

        IFTBaseTestCase.TestIFTHandler iftHandler = getTestREIftHandler();
        iftHandler.includeTask("RejectGrossWeightRequired");
        iftHandler.setUnitId(ctrId)
                .setBookingNbr(bookingNbr)
                .setGrossWeight(grossWt)
                .setVGMVerifier("TESTVGM")
                .setVGMWeight(vgmWt)
                .validateUnit();


        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);
        // The verified weight, 20000, is read separately from the gross weight of 10000 sent in
        // the same transaction.
        assertEquals(unit.getUnitGoodsAndCtrWtKgVerfiedGross(),vgmWt);
        assertEquals(unit.getUnitVgmEntity(),"TESTVGM");
        endHibernate();
    }

    /**
     * The finder is looked up by the bean name unitFinder when the test instance is created. Each
     * test uses it with the thread's complex to find the active unit for its container.
     */
    private UnitFinder _unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

    private static final Logger LOGGER = Logger.getLogger(IFTExportUnitSaTestSuite.class);
}
