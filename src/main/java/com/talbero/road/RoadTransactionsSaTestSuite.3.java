package com.talbero.road;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class tests road truck transactions.
 */
@SuppressWarnings("deprecation")
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private RoadFacade  _roadFacade;
    private UserContext       _user;

    /**
     * A truck visit details needed for the transactions.
     */
    private TruckVisitDetails _tvd;
    /**
     * A Truck Transaction used in this test suite.
     */
    private TruckTransaction  _tTran;
    /**
     * A Truck Transaction used in this test suite.
     */
    private TruckTransaction  _tTran2;


    /**
     * Test method.
     *
     * @throws Exception for hibernate exceptions.
     */
    public void testCreateRETruckTransactionForOrderItemUniqueness() throws Exception {
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("FST");
        // Initialize
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office");
        final Commodity comm = Commodity.findOrCreateCommodity("ALUM");
        // Strings
        String vslId = "USDV";
        String lloydsId = "UYDX";
        String callSign = "UALL";
        String vslClsId = "UCLS";
        String vvId = "UVVID";
        String bkgNbr = "UNIQUE";

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId,vslClsId,VesselTypeEnum.CELL);

        Vessel vsl = Vessel.findOrCreateVessel(vslId,lloydsId,callSign,vslId,vslClass,line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);

        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls at this facility first and at "LYT" second. The preadvise later uses
        // the facility point as load port and routing point 2 as discharge port.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] {rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[] {"LYT"});

        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(
                ContextHelper.getThreadFacility(), vvId, vsl,getVslService1(),
                crrItnry, "UIB", "UOB", "1");

        Long cvGkey =vvd.getCvdCv().getCvGkey();
        Long rpgkey = rPoint.getPointGkey();
        Long rpgkey2 = getRoutingPoint2().getPointGkey();
        // The helper below opens and ends its own session, so this session has to be closed first.
        // The gkeys above are kept as plain Long values so later sessions can reload the same rows
        // by key.
        endHibernate();

        FieldChanges input =getUserInputForExportPreadvise("APLU00199","2200", bkgNbr, cvGkey, line.getBzuId(), LocTypeEnum.TRUCK, new Double("9000"), rpgkey, rpgkey2);

        BizResponse response = OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input);
        assertFalse(response.hasRequestFailed());
        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        // The booking is looked up by number, line and vessel visit together, so the preadvise
        // above must have succeeded first or there is no booking key to put on the transaction.
        Long  bkgGkey = (Long)Booking.findBookingGkeyByUniquenessCriteria(bkgNbr,line,cv);
        // Update line operator so that order items need not be unique
        line = LineOperator.findOrCreateLineOperator("FST");
        line.updateLineopOrderItemNotUnique(Boolean.TRUE);
        endHibernate();
        startHibernateAtYard1111();

        FieldChanges fields = new FieldChanges();

        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "APLU00199");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR,_user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        // Stage "office" and gate "MG" match the truck visit created at the start of this test.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        // Submit the transaction
        response = new BizResponse();
        // The facade fills the response that is passed in and returns nothing. Only severe
        // messages count as failure, so warnings are allowed.
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);
        endHibernate();
        assertFalse("RE transaction failed", response.containsMessageLevel(MessageLevel.SEVERE));
    }

    /**
     * Builds the input for an export preadvise. It opens and ends its own session, so the caller
     * must not have one open. Only keys, ids and enums go into the result, so it stays usable once
     * the session is closed.
     */
    private FieldChanges getUserInputForExportPreadvise(String inEqId, String inEqTypeId, String inBkgNbr, Long inCvGkey, String inLineOpId,
            LocTypeEnum inArrivalMode, Double inGrossWtinKg, Long inRpGkey, Long inPodGkey) {
        FieldChanges input = new FieldChanges();
        startHibernateAtYard1111();
        // resolve the line operator and allow ad-hoc bookings for it
        EquipType et = EquipType.findEquipType(inEqTypeId);
        ScopedBizUnit line = findOrCreateTestScopedBizUnit(inLineOpId, BizRoleEnum.LINEOP);
        LineOperator lineOp = com.talbero.argo.business.reference.LineOperator.resolveLineOprFromScopedBizUnit(line);
        lineOp.setFieldValue(ArgoRefField.LINEOP_BKG_ADHOC, Boolean.TRUE);
        _hibernateApi.update(lineOp);
        endHibernate();
        input.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inEqId);
        input.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, et.getEqtypGkey());
        input.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
        input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inArrivalMode);
        // No carrier id is given; only the arrival mode is set.
        input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
        input.setFieldChange(UnitField.UNIT_DEPARTURE_ORDER_NBR, inBkgNbr);
        input.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        input.setFieldChange(OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT, inCvGkey);
        input.setFieldChange(UnitField.UNIT_RTG_POL, inRpGkey);
        input.setFieldChange(UnitField.UNIT_RTG_POD1, inPodGkey);
        input.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inGrossWtinKg);
        return input;
    }

    /**
     * Cancels the second truck transaction unless it is already cancelled.
     */
    public void cancelTransaction() {
        startHibernateWithUser(_user);

        // Find the Transaction Manager bean
        final RoadManager rm = (RoadManager) Roastery.getBean("roadManager");

        // Any exception is swallowed, including one raised when no second transaction was ever
        // created, so the session is always ended below.
        try {
            _tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, _tTran2.getTranGkey());

            // An already cancelled transaction is skipped, so calling this twice does no harm.
            if (_tTran != null && !_tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                // Call the transaction manager to cancel the truck transaction
                rm.cancelTruckTransaction(_tTran);
            }
        } catch(Exception e) {
            //do nothing
        }

        endHibernate();
    }

    /**
     * Cancels the given truck transaction unless it is already cancelled.
     * 
     * @param inTran Truck transaction
     */
    public void cancelTransaction(TruckTransaction inTran) {
        // Find the Transaction Manager bean
        final RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
            try {
                // Call the transaction manager to cancel the truck transaction
                rm.cancelTruckTransaction(inTran);
            } catch (BizViolation inBizViolation) {
                // A business violation from the cancel fails the test instead of being passed on.
                failOnException("", inBizViolation);
            }
        }
    }

    /**
     * Creates a failure for the transaction to drill the exception Thrown.
     */
    public void failTransaction() {
        // Builds an RM transaction with no container number. It goes through the delegate under
        // the request name "rodSubmitTransaction" instead of the facade.
        final TruckingCompany tc = findOrcreateTruckingCompany();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,_tvd.getCvdGkey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR,_user.getUserId());
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag"), Boolean.FALSE);
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranBundle"), Boolean.FALSE);
        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
        // Submit the transaction
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
        displayResponse(response);
        // Exactly one severe message is required, not just at least one, so an extra validation
        // error also fails.
        assertEquals("The error Count doesnt match.", response.getMessageCount(MessageLevel.SEVERE), 1);
    }

    /**
     * Test method.
     * 
     * @throws Exception for hibernate exceptions.
     */
    public void testCreateDITruckTransaction() throws Exception {

        final TruckVisitDetails tvd = createTruckVisit("MG", "office");

        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Container ctr = findOrCreateTestContainer("NAVD1231221", "2200");
        final Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
        unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        final UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
        ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, ArgoUtils.timeNow());
        Group unitGroup = Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ", unitGroup);
        // The final assertion expects the transaction to carry a group id. This routing group on
        // the unit is the one set up for it.
        unit1.getUnitRouting().setRtgGroup(unitGroup);
        // The unit is saved so the gate submission below finds it with its category, free day and
        // group.
        HibernateApi.getInstance().save(unit1);
        Container ctnr = Container.findContainer("NAVD1231221");
        assertNotNull("unable to find the container ", ctnr);

        FieldChanges fields = new FieldChanges();
        // A delivery names the yard container through the assigned-number field, not the plain
        // container number used by receives.
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVD1231221");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR,_user.getUserId());
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVD1231221");

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        // Submit the transaction
        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);
        assertFalse("Failed to create DI truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        // The created key is read from the response before a new session is opened to load the
        // transaction.
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        startHibernateWithUser(_user);
        TruckTransaction truckTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull("Gate Transaction GroupID is not found", truckTran.getTranGroupId());
        endHibernate();
    }

    /**
     * This method returns yesterdays date.
     * 
     * @return Date
     */
    public static Date yesterday() {
        TimeZone timeZone = ContextHelper.getThreadUserContext().getTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(ArgoUtils.timeNowMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * test creation of RI transaction.
     * 
     * @throws Exception for hibernate exceptions.
     */
    public void testCreateRITransaction() throws Exception {

        final TruckVisitDetails tvd = createTruckVisit("MG", "office");

        // Receive of the same container number as the DI test, given by number and type only. No
        // unit is set up beforehand.
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "NAVD1231221");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RI");
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR,_user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        // Submit the transaction
        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);
        assertFalse("Failed to create RI truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
    }

    /**
     * Test method.
     * 
     * @throws Exception for hibernate exceptions.
     */
    public void testCreateDMTruckTransaction() throws Exception {
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office");
        Booking booking = findBooking();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        // Any active unit left on this container is purged first, so the yard unit below is always
        // a fresh one and a rerun starts clean.
        Container ctr = findOrCreateTestCtr("NAVDM168", "2200", "NYK");
        Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        if (existingActiveUnit != null) {
            unitMgr.purgeUnit(existingActiveUnit);
        }
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        final Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
        // The unit is made empty to match the DM subtype.
        unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVDM168");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR,_user.getUserId());
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVDM168");
        // Both the booking and its item are given, so the delivered unit is reserved against the
        // booking. The checks after the cancel expect that reservation to be gone.
        fields.setFieldChange(RoadField.TRAN_EQO, booking.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, findBookingItem().getPrimaryKey());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

        // Submit the transaction
        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        displayResponse(response);
        assertFalse("Failed to create DM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));

        // This session has to be open before cancelling, because the single-argument cancel opens
        // none of its own.
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        

        if (tran != null) {
            cancelTransaction(tran);
            // The reservation checks run only when the transaction has a unit with a primary
            // equipment. Otherwise the test passes on the severity check alone.
            if (tran.getTranUnit() != null && tran.getTranUnit().getUnitPrimaryUe() != null) {
                EqBaseOrderItem depOrderItem = tran.getTranUnit().getUnitPrimaryUe().getUeDepartureOrderItem();
                assertNull("Unit is still reserved against Booking", depOrderItem);
                EquipmentOrder order = tran.getTranEqo();
                assertNull("Unit is still reserved against Booking", order);
                // Check to make sure TRAN_EQO_NBR got assigned after
                // cancelTruckTransaction
                String eqoNbr = tran.getTranEqoNbr();
                assertNotNull("Equipment Order Number in the cancelled Transaction should not be null", eqoNbr);
            }
        }
        endHibernate();

    }

}
