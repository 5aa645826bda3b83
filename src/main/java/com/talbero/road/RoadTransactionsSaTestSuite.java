package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadStatistics;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.Logger;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.api.RoadManager;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.road.presentation.RoadDelegate;
import java.util.Date;
import java.util.TimeZone;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.road.business.model.TruckVisitImage;
import junit.framework.TestCase;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.container.RejectContainerNotFound;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.security.business.organization.Organization;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import java.util.Set;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.adaptor.order.RejectAppointmentOrderItemQtyExceeded;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import java.util.GregorianCalendar;
import com.talbero.argo.business.api.IEvent;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Placard;
import java.util.HashSet;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadManagerPea;
import com.talbero.road.business.model.Truck;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.road.business.adaptor.unit.PlaceUnitOnTruck;
import com.talbero.vessel.api.VesselVisitField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.orders.OrdersPropertyKeys;
import java.util.ArrayList;
import org.jdom.Document;
import org.jdom.Element;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.services.business.rules.AutoUpdateField;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.orders.business.PreadviseSaTestSuite;
import com.talbero.orders.business.eqorders.BasePreadviseTestCase;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.argo.ArgoConfig;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import java.util.Collection;
import org.apache.commons.lang.time.DateUtils;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.test.TestUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;

public class RoadTransactionsSaTestSuite
    extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;
    private ConfigProvider _cp;
    private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

    public RoadTransactionsSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(RoadTransactionsSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        _user = getTestUserContextAtYrd1111();

        startHibernateWithUser(_user);
        _cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Cancelling a unit action at facility 111 is configured to return the container. This is
        // saved in its own session before any test data is created.
        _cp.persistConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL,
            "RETURN_CONTAINER", ArgoScope.FACILITY, getFcy111().getFcyGkey());
        endHibernate();

        // Vessel data and the test gate are created in separate sessions, each ended before the
        // next step starts.
        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();

        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestGate();
        endHibernate();

        startHibernateWithUser(_user);
        final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // Purge any unit attached to the first test container
        Container container = findOrCreateTestContainer("APLU0011", "2200");
        if(container != null) {
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
            if(unit != null) {
                unitMgr.purgeUnit(unit);
            }
        }

        //Purge any unit attached to the second test container
        container = findOrCreateTestContainer("NAVD1231221", "2200");
        if(container != null) {
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
            if(unit != null) {
                unitMgr.purgeUnit(unit);
            }
        }

        //Cancel any active truck visits for LICNBR111
        List<TruckVisitDetails> tvdList = TruckVisitDetails.findTVActiveByTruckLicenseNbr("LICNBR111"); 
        if (!tvdList.isEmpty())	{ 
        	for (TruckVisitDetails tvd :  tvdList) {
               tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        	}
        }
        
        //Cancel any active truck visits for driver L01
        tvdList = TruckVisitDetails.findTVActiveByDriver("L01");
        if (!tvdList.isEmpty())	{ 
        	for (TruckVisitDetails tvd :  tvdList) {
        		tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        	}
        }
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    private TruckingCompany findOrcreateTruckingCompany() {
    	return TruckingCompany.findOrCreateTruckingCompany("ACME");
    }

    private LineOperator findOrcreateLineOperator() {
    	return LineOperator.findOrCreateLineOperator("NYK");
    }

    private Gate findGate() {
    	return Gate.findGateById("MG");
    }

    private GateLane findOrCreateGateLane() {
    	return GateLane.findOrCreateLane("INL1",GateLaneClassEnum.INOUT,findGate());
    }

    private Booking findBooking() {
    	// If no booking has this number, get(0) throws IndexOutOfBoundsException.
    	List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
    	return  (Booking) bookings.get(0);
    }

    private EquipmentOrderItem findBookingItem() {
    	List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
    	Booking booking = (Booking) bookings.get(0);
    	EquipmentOrderItem orderItem = null;
    	// get(0) has already thrown if the list was empty, so this check only covers a null
    	// element in the list.
    	if(booking != null) {
    	orderItem = (EquipmentOrderItem)booking.getEqboOrderItems().iterator().next();
    	}
    	return orderItem;
    }

    /**
     * Quantity, height, length and ISO group are written onto the item whether it was found or
     * newly created, and then the item is updated. Any exception fails the test, so the null
     * return is only reached to satisfy the compiler.
     */
    protected
    EquipmentOrderItem createBookingItem( EquipmentOrder inBooking, EquipType inEquipType, Long inQty ) {
        try {
            EquipmentOrderItem eoi =
                EquipmentOrderItem.findOrCreateOrderItem( inBooking, inQty, inEquipType );
            eoi.setFieldValue( OrdersField.EQOI_QTY, inQty );
            eoi.setFieldValue( OrdersField.EQOI_EQ_HEIGHT, inEquipType.getEqtypNominalHeight() );
            eoi.setFieldValue( OrdersField.EQOI_EQ_SIZE, inEquipType.getEqtypNominalLength() );
            eoi.setFieldValue( OrdersField.EQOI_EQ_ISO_GROUP, inEquipType.getEqtypIsoGroup() );
            _hibernateApi.update( eoi );
            return eoi;
        } catch( Exception e ) {
            fail( "could not create order item: " + e );
            return null;
        }
    }

    /**
     * The checked BizViolation is rewrapped as an unchecked BizFailure, so callers need no throws
     * clause.
     */
    private EquipmentDeliveryOrder createEDO(String inEDONbr) {
        LOGGER.info("*****  Create EDO " + inEDONbr );
    	LineOperator lineOp = findOrcreateLineOperator();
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
     * Finds EDO "EDO-555" for line operator NYK and returns its order item for equipment type
     * "2016", created with quantity 100 if it is missing.
     */
    private EquipmentOrderItem findEDOOrderItem() throws BizViolation {
    	LineOperator lineOp = findOrcreateLineOperator();
    	EquipType eqTyp = findOrcreateTranCtrType();
    	EquipmentDeliveryOrder edo;
        try {
           edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder("EDO-555", lineOp);
        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
        return EquipmentOrderItem.findOrCreateOrderItem(edo, new Long("100"), eqTyp);
    }

    private EquipType findOrcreateTranBundleEquipType() {
    	return EquipType.findOrCreateEquipType("TDR20");
    }

    private EquipType findOrcreateTranCtrType() {
    	return EquipType.findOrCreateEquipType("2016");
    }

    private SpecialStow findOrcreateSpecialStow() {
    	return SpecialStow.findOrCreateSpecialStow("LTD");
    }

    /**
     * Creates the shared test data and then makes sure the trucking company, equipment types, gate
     * and lane exist. The returned objects are discarded.
     */
    public void populateNecessaryData() {
    	populateTestData();
    	findOrcreateTruckingCompany();
    	findOrcreateTranBundleEquipType();
    	findOrcreateTranCtrType();
    	findGate();
    	findOrCreateGateLane();
    }

    public void populateTestData() {
        RoadTestDataManager.getInstance().createTestData();
    }

    private EquipDamageType findOrCreateDamageType(String inDamageTypeId, String inDamageTypeDescription ) {
        return EquipDamageType.findOrCreateEquipDamageType(inDamageTypeId, inDamageTypeDescription, null);
    }

    private EqComponent findOrCreateComponent(String inComponentId, String inComponentDescription ) {
        return EqComponent.findOrCreateEqComponent(inComponentId, inComponentDescription, null);
    }

    /**
     * All steps share one transaction. Errors it reports fail the test through the collector check
     * at the end.
     */
    public void testCancelTruckVisitMinutesInYard() throws Exception {
    	MessageCollector messageCollector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

            	TruckVisitDetails tvd = null;
            	//The first part of set up - create truck visit and check if truck visit is created
        		try {

        	        tvd = createTruckVisit("MG", "office");
        	        assertNotNull("Could not create Truck Visit for Internal Truck without separate Gate Config for Internal truck", tvd);

        			Calendar calendar=Calendar.getInstance();
        			// Entry time is moved one hour into the past so the visit has a nonzero age in
        			// the yard before it is cancelled.
        			calendar.add(Calendar.HOUR, -1);
        			tvd.setTvdtlsEnteredYard(calendar.getTime());
        			HibernateApi.getInstance().save(tvd);
        			assertTrue(tvd.getTvdtlsAgeInYard()!=0);

        			// Set status to CANCEL
        			tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        			HibernateApi.getInstance().save(tvd);
        			// Age in Yard should be 0
        			assertTrue(tvd.getTvdtlsAgeInYard()==0);

        		} catch (Exception inEx) {
            		LOGGER.error("Exception occured: " + inEx.getMessage());
            	}

            }
        });
        assertTrueResponseSuccess("testCancelTruckVisitMinutesInYard failed ", messageCollector);
    }

    public void testVerifyDefaultPositionForRMWhenXpsDown() {

        Long testKey = 998873L;
        String testId = String.valueOf(testKey);
        String ctrId = "DHI" + testId;
        String chsId = "CHI" + testId;
        // A one-element array carries the created transaction key from the submit session to the
        // checking session, because the lambdas can only capture effectively final locals.
        Serializable[] tranGkey = new Serializable[1];

        // Leftovers from an earlier run are cleared before the equipment is recreated: units for
        // both ids, open RM transactions for the container, and truck visits for the id. With
        // testKey 998873 the ids are "DHI998873" and "CHI998873".
        purgeUnit(ctrId);
        purgeUnit(chsId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(testId);

        createContainer(ctrId);
        createChassis(chsId);

        sessionForYard1111().invokeRunnable(() -> {}).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Exclude the reject and place tasks; plan the unit and the dismounted chassis into the yard
            Gate gate = findGate();
            // Every included plan task receives defaultPositionId = "TIP", the slot the later
            // assertions expect.
            final String[][] parameters = {{"defaultPositionId", "TIP"}};
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverNotProvided");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverUnknown");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectGrossWeightRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectCommodityRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceDismountedChassisIntoYard");

            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanUnitIntoYard", parameters );
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanDismountedChassisIntoYard", parameters );
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // create a Truck Visit Details for the test gate id
            final TruckVisitDetails tvd = createTruckVisit("MG", "office");
            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
            assertNotNull(truckingCompany);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            fields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            // The trucking company id is passed as its gkey in string form, while the owner field
            // takes the company object itself.
            String trkcId = truckingCompany.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, truckingCompany);
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields,	null);
            req.addCrudOperation(crud);
            // Stage "office" and gate "MG" must match the stage and gate whose RM tasks were
            // excluded or included above. Otherwise the plan tasks under test would not run for
            // this request.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            displayResponse(response);
            tranGkey[0] = (Long)response.getCreatedPrimaryKey();
            assertFalse("Failed to create RM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // The position checks below run only when the message collector holds a warning; if
            // there is no warning, this session passes without asserting anything.
            if (RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.WARNING)) {
                assertTrue("XPS down -- warning messages encountered.", RoadBizUtil.getMessageCollector()
                        .containsMessage(RoadPropertyKeys.GATE__UNIT_ASSIGNED_TO_DEFAULT_POSITION));
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                assertEquals(TranStatusEnum.OK, tran.getTranStatus());
                assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
                assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
                assertEquals("TIP", tran.getTranCtrPosition().getPosSlot());
                assertEquals("TIP", tran.getTranChsPosition().getPosSlot());
                Equipment chsEq = Chassis.findChassis(chsId);
                Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
                assertNotNull(chsUnit);
                UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
                assertNotNull(chsUfv);
                assertEquals("Chassis should be in ECIN location", UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
                // The dismounted chassis is only planned into the yard, not placed, so it stays
                // inbound (S30_ECIN) with its last known position still on the truck.
                assertEquals("Chassis should be in Truck as only PlanDismountedChassisToYard", LocTypeEnum.TRUCK, chsUfv.getUfvLastKnownPosition().getPosLocType());
            }

        }).throwIfError();

    }

    public void testVerifyTruckPositionForRM() {

        Long testKey = 9876543L;
        String testId = String.valueOf(testKey);
        String ctrId = "DHI" + testId;
        String chsId = "CHI" + testId;
        Serializable[] tranGkey = new Serializable[1];

        // The same cleanup runs here with its own key, 9876543, so this test and the
        // default-position test never share equipment.
        purgeUnit(ctrId);
        purgeUnit(chsId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(testId);

        createContainer(ctrId);
        createChassis(chsId);

        sessionForYard1111().invokeRunnable(() -> {}).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Exclude the reject and place tasks; plan the unit and the dismounted chassis into the yard
            Gate gate = findGate();
            // Unlike the default-position test, the plan tasks here receive truckPosition = "TIP".
            // The chassis operational position id is then expected to read "TIP".
            final String[][] parameters = {{"truckPosition", "TIP"}};
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverNotProvided");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectDriverUnknown");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectGrossWeightRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "RejectCommodityRequired");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
            RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.RM, "PlaceDismountedChassisIntoYard");
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanUnitIntoYard", parameters );
            RoadTestUtils.includeTask(gate, false, "office", TranSubTypeEnum.RM, "PlanDismountedChassisIntoYard", parameters );
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {

            // create a Truck Visit Details for the test gate id
            final TruckVisitDetails tvd = createTruckVisit("MG", "office");
            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
            assertNotNull(truckingCompany);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            fields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            String trkcId = truckingCompany.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkcId);
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, truckingCompany);
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields,	null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            displayResponse(response);
            tranGkey[0] = (Long)response.getCreatedPrimaryKey();
            assertFalse("Failed to create RM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);
            assertEquals(TranStatusEnum.OK, tran.getTranStatus());
            assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
            assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
            Equipment chsEq = Chassis.findChassis(chsId);
            Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
            assertNotNull(chsUnit);
            UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
            assertNotNull(chsUfv);
            // The truckPosition parameter shows up as the chassis operational position id, while
            // the location type stays TRUCK.
            assertEquals("TIP", chsUfv.getUfvLastKnownPosition().getPosOperationalPosId());
            assertEquals("Chassis should be in ECIN location", UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
            assertEquals("Chassis should be in Truck as only PlanDismountedChassisToYard", LocTypeEnum.TRUCK, chsUfv.getUfvLastKnownPosition().getPosLocType());

        }).throwIfError();


    }

    /**
	 * This method would test truck turn time performance.
	 */
    public void testTruckTurnTime() throws Exception {

        // Processing a visit to stage done first leaves a completed transaction for the turn-time
        // statistics to count.
        testCallStageDoneForYard();

        startHibernateWithUser(_user);

        RoadStatistics roadStat = (RoadStatistics) Roastery.getBean("roadStatistics");

        // Keys are time buckets as strings. Only the "0-10" bucket is asserted, and its count must
        // be above 0. All buckets are logged.
        Map map = roadStat.calcTruckTurnTimes();
        Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			LOGGER.warn(new StringBuffer(key).append(" ==> ").append(map.get(key)));
			if (key.equals("0-10")) {
				assertTrue("There is no transaction completed within 10 minutes",
						(Integer.parseInt(map.get(key).toString()) > 0));
			}
		}

		endHibernate();

    }


    /*
     * Creates a receive-export truck transaction with a container and a chassis, dismounts the chassis,
     * cancels the transaction and checks that neither the container unit nor the chassis unit stays active.
     */
    public void testCancelRETruckTransactionWithDismountedChassis() throws Exception {
        String truckLic = "T12053";
        String truckingCo = "T12053";
        String ingateStageId = "ingate";
        String laneId = "LN1";
        String ctrNbr = "CTRU12055";
        String chsNbr = "CHSU12055";
        String eqType = "2200";
        String chsType = "CH20";
        String lineId = "APL";
        String drvLic = "DRV1";
        String drvCardId = "DRV1";
        String drvName = "DRV1";
        String bkgNbr = "BKG12053";
        Long tranGkey = null;

        // The lane and the receive-export ingate tasks are set up under the test user, then
        // committed before the chassis is created in the yard-scoped session.
        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewContainer");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewChassis");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderItemIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AssignTrkcToDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AdjustTally");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateContainerVisit");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceContainerOnTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceTestUnitIntoYard");
        endHibernate();
        // The chassis record exists before the transaction names it, so the chassis number in the
        // transaction refers to known equipment.
        startHibernateAtYard1111();
        //Create a Chassis that is used in a transaction.
        Chassis.findOrCreateChassis(chsNbr, chsType, DataSourceEnum.TESTING);

        endHibernate();
        startHibernateWithUser(_user);

        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);

        // The visit's next stage is the same "ingate" stage the tasks were included for, so the
        // transaction runs those tasks.
        TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        //Load the truck and container into the yard.  There are no appointments involved.
        // There are no rules involved.
        FieldChanges tranFieldChangesRcv = new FieldChanges();
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_NBR, chsNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_OWNER_ID, lineId);

        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
        TruckTransaction tran = RoadTestUtils.createReceiveExportTruckTransaction(tv, tranFieldChangesRcv);

        // Only the key is kept across sessions; the transaction is reloaded by key in each later
        // session rather than reusing the instance from this one.
        tranGkey = tran.getTranGkey();
        endHibernate();
        // With no key, everything below is skipped and the test ends without any assertion.
        if (tranGkey != null) {
            startHibernateWithUser(_user);
            TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = transaction.getTranUnit();
            // With no unit on the transaction, the yard placement and dismount are skipped and
            // only the post-cancel checks run.
            if (tranUnit != null) {
                //Rectify Unit to S40_YARD stage for EXPECTED transaction
                if (!tranUnit.isUnitInYard()) {
                    // The unit is forced into the yard only when it is not already there. This
                    // uses its newest visit at the thread's facility, placed at a fixed slot.
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E02.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                //Dismount the chassis (so they are on separate units, to mimic a 1C1C transaction).
                tranUnit.dismount();
                //Validate that the dismounted chassis was found.
                Chassis chs = Chassis.findChassis(chsNbr);
                // After the dismount the chassis must have its own active unit, separate from the
                // container's unit. The cancel below is expected to remove both.
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                assertNotNull("Chassis should not be null", chsUnit);
                assertNotSame("Main unit should be different than chassis unit", tranUnit, chsUnit);
            }
            // The yard placement and dismount are committed first, so the cancel works on the
            // persisted two-unit state.
            endHibernate();
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            roadMgr.cancelTruckTransaction(tran2, null, false);
            //Validate that the cancel has deleted all units (the main unit, and the chassis unit).
            UnitFinder unitFinder2 = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr2 = Container.findContainer(ctrNbr);
            Unit mainUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), ctr2);
            Chassis chs2 = Chassis.findChassis(chsNbr);
            // If the chassis record no longer exists, only the container unit is checked.
            if (chs2 != null) {
                Unit chsUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), chs2);
                assertNull("Chassis unit should be null", chsUnit2);
            }
            // The container must have no active unit left after the cancel.
            assertNull("Container unit should be null", mainUnit2);
            endHibernate();
        }

    }

    /*
     * Creates a receive-export truck transaction with a container and a chassis, leaves the chassis mounted,
     * cancels the transaction and checks that neither the container unit nor the chassis unit stays active.
     */
    public void testCancelRETruckTransactionWithMountedChassis() throws Exception {
        String truckLic = "T12056";
        String truckingCo = "T12056";
        String ingateStageId = "ingate";
        String laneId = "LN1";
        String ctrNbr = "CTRU12056";
        String chsNbr = "CHSU12056";
        String eqType = "2200";
        String chsType = "CH20";
        String lineId = "APL";
        String drvLic = "DRV12";
        String drvCardId = "DRV12";
        String drvName = "DRV12";
        String bkgNbr = "BKG12054";
        Long tranGkey = null;

        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewTruck");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewContainer");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateNewChassis");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderIfUnknown");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateOrderItemIfUnknown");

        includeTask(TranSubTypeEnum.RE, ingateStageId, "AssignTrkcToDriver");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "AdjustTally");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "CreateContainerVisit");
        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceContainerOnTruck");

        includeTask(TranSubTypeEnum.RE, ingateStageId, "PlaceTestUnitIntoYard");
        endHibernate();
        startHibernateAtYard1111();
        //Create a Chassis that is used in a transaction.
        Chassis.findOrCreateChassis(chsNbr, chsType, DataSourceEnum.TESTING);

        endHibernate();
        startHibernateWithUser(_user);

        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);

        TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        //Load the truck and container into the yard.  There are no appointments involved.
        // There are no rules involved.
        FieldChanges tranFieldChangesRcv = new FieldChanges();
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_NBR, chsNbr);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsType);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CHS_OWNER_ID, lineId);

        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
        TruckTransaction tran = RoadTestUtils.createReceiveExportTruckTransaction(tv, tranFieldChangesRcv);

        tranGkey = tran.getTranGkey();
        endHibernate();
        if (tranGkey != null) {
            startHibernateWithUser(_user);
            TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            Unit tranUnit = transaction.getTranUnit();
            // Same flow as the dismounted case, but the chassis is never dismounted.
            if (tranUnit != null) {
                 //Rectify Unit to S40_YARD stage for EXPECTED transaction
                if (!tranUnit.isUnitInYard()) {
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E01.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                //Validate that the chassis unit was found.
                Chassis chs = Chassis.findChassis(chsNbr);
                // Even while mounted, the chassis is expected to be found as an active unit
                // distinct from the transaction's unit.
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                assertNotNull("Chassis should not be null", chsUnit);
                assertNotSame("Main unit should be different than chassis unit", tranUnit, chsUnit);
            }
            endHibernate();
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            // After this cancel both the container unit and the chassis unit must be gone, as in
            // the dismounted case.
            roadMgr.cancelTruckTransaction(tran2, null, false);
            //Validate that the cancel has deleted all units (the main unit, and the chassis unit)
            UnitFinder unitFinder2 = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr2 = Container.findContainer(ctrNbr);
            Unit mainUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), ctr2);
            Chassis chs2 = Chassis.findChassis(chsNbr);
            if (chs2 != null) {
                Unit chsUnit2 = unitFinder2.findActiveUnit(ContextHelper.getThreadComplex(), chs2);
                assertNull("Chassis unit should be null",chsUnit2);
            }
            assertNull("Container unit should be null", mainUnit2);
            endHibernate();
        }
    }

    /*
     * Preadvises a container against one booking, then submits a receive-export transaction against
     * another booking and checks that a unit roll event is recorded for the unit.
     */
    public void testRecordUnitRollForChangedBooking() throws  Exception {
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("MMLO");
        TruckingCompany tc = findOrcreateTruckingCompany();
        TruckVisitDetails tvd = createTruckVisit("MG", "office");
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        String vslId = "MMVSL";
        String lloydsId = "MMYDX";
        String callSign = "MMALL";
        String vslClsId = "MMCLS";
        String vvId = "MMVV";
        String bkgNbr = "MMBK1";
        String bkgNbr2  	 = "MMBK2";
        String ctrNbr = "37494CNT1";
        Booking bkg2 = null;
        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls first at this facility's own routing point and then at "LYT".
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"}); 
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                                                                                   vvId,
                                                                                   vsl,
                                                                                   getVslService1(),
                                                                                   crrItnry,
                                                                                   "UIB",
                                                                                   "UOB",
                                                                                   "1");
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();
        // Keys are read while the session is open, because the entities are not used again after
        // it ends.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        Long rpgkey = rPoint.getPointGkey();
        Long rpgkey2= pod2.getPointGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");
        // The session is closed before the delegate call, which takes its own user context and is
        // not tied to this session.
        endHibernate(); 
        // The container is preadvised against the first booking, "MMBK1". It is preadvised on the
        // vessel visit created above, with the facility as one routing point and the second
        // routing point's key as the other.
        FieldChanges input = getUserInputForExportPreadvise(ctrNbr, "2200", bkgNbr, cvGkey,
                                                            line.getBzuId(),
                                                            LocTypeEnum.TRUCK,
                                                            new Double("9000"),
                                                            rpgkey,
                                                            rpgkey2);


        BizResponse res = OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input);
        // The rest of the test needs the preadvise to have succeeded.
        assertFalse(res.hasRequestFailed());
        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        try {
           // The second booking is on the same vessel visit as the first. Only the booking
           // differs, not the voyage.
           bkg2 = Booking.findOrCreateBooking(bkgNbr2, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
           assertNotNull("Booking not found", bkg2);
        }
        catch (BizViolation inBizViolation) {
          // A violation while creating the booking fails the test here instead of leaving bkg2
          // null for later steps.
          failOnException("While creating Booking", inBizViolation);
        }
        // The item uses the same "2200" type as the preadvised container, so the container can be
        // received against this booking.
        createBookingItem(bkg2, eqipType, 99L);
        // The booking key is kept as a Serializable because it is passed as the TRAN_EQO field
        // value after the session ends.
        Serializable bkggkey2 = bkg2.getEqboGkey();
        endHibernate();
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        // The transaction names "MMBK2", not the preadvised "MMBK1". This booking change is what
        // the unit roll assertion depends on.
        fields.setFieldChange(RoadField.TRAN_EQO, (bkggkey2));
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");

        // Since we set gross weight in the request, the new container being created will have the weight.
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        // This uses the same _user the request is built with below.
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        // Stage "office" and gate "MG" match the truck visit created at the start of this test.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        res = new BizResponse();
        _roadFacade.submitTransaction(req, res);
        // The cast assumes the submit created a transaction. If it did not, the load below
        // receives a null key.
        Long tranGkey = (Long) res.getCreatedPrimaryKey();
        displayResponse(res);
        endHibernate();
        startHibernateAtYard1111();        
        TruckTransaction tranTwo = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);        
        Unit unit = tranTwo.getTranUnit();
        // A UNIT_ROLL event must have been recorded against the unit the transaction ended up
        // with.
        assertTrue("Unit Roll Event is not recorded",getServiceManager().
                hasEventTypeBeenRecorded(getEvnttyp(EventEnum.UNIT_ROLL),unit));              
        endHibernate();

    }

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

  /**
   * Reserves the container against the EDO item, submits a DM transaction against that EDO and
   * item, then cancels it. The unit must still carry the EDO item as its departure order item
   * after the cancel.
   */
  public void notestCreateDMTruckTransactionAgainstEDOWithReserving() throws Exception {
    TruckingCompany tc = findOrcreateTruckingCompany();
    TruckVisitDetails tvd = createTruckVisit("MG", "office");
    EquipmentDeliveryOrder edo = createEDO("EDO-555");
    EquipmentOrderItem eqoi = findEDOOrderItem();
    final Serializable eqoiGkey = eqoi.getEqboiGkey();
    final Container ctr = findOrCreateTestCtr("NAVDM568", "2016", "NYK");
    // Any active unit left for this container by an earlier run is purged, so that createYardUnit
    // starts from a fresh unit.
    final Unit existingActiveUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    if(existingActiveUnit != null){
      getMngr().purgeUnit(existingActiveUnit);
    }
     CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
     Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A14.2",someTruck,someTruck);

    unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

    // The flush writes the empty unit to the database before the reservation transaction below
    // looks up the container.
    HibernateApi.getInstance().saveOrUpdate(unit);
    HibernateApi.getInstance().flush();
       
    // The reservation runs in its own transaction. The order item is fetched again by gkey inside
    // it rather than reusing eqoi from the outer session. eqoiGkey and ctr are final because the
    // anonymous callback captures them.
    sessionForFacility111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        try {
          EquipmentOrderItem eqoi = (EquipmentOrderItem) HibernateApi.getInstance().get(EquipmentOrderItem.class,eqoiGkey);
          eqoi.reserveEq(ctr);
        }
        catch (BizViolation e) {
          // The overriding doInTransaction declares no checked exceptions, so BizViolation cannot
          // propagate and is turned into a test failure here.
          TestCase.fail("Exception encountered while reservation: " + e.getMessage());
        }
      }
    });
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVDM568");
    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
    fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
    fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
    fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2016");
    fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVDM178");
    fields.setFieldChange(RoadField.TRAN_EQO, edo.getPrimaryKey());
    fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
    BizRequest req = new BizRequest(_user);
    // The callup tests pass 2 in this position together with an existing TRAN_GKEY. Here it is 1,
    // with no gkey.
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
    req.addCrudOperation(crud);
    // Gate and stage travel as request parameters, not as field changes.
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
    BizResponse response = new BizResponse();

    _roadFacade.submitTransaction(req, response);
    Long tranGkey = (Long) response.getCreatedPrimaryKey();
    displayResponse(response);
    assertFalse("Failed to create DM truck transaction--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
    // Cancelling must not release the reservation. The check only runs when the transaction has a
    // unit with a primary equipment.
    if (tran != null) {
      cancelTransaction(tran);
      if (tran.getTranUnit() != null && tran.getTranUnit().getUnitPrimaryUe() != null) {
        EqBaseOrderItem depOrderItem = tran.getTranUnit().getUnitPrimaryUe().getUeDepartureOrderItem();
        assertNotNull("Unit not reserved against EDO after the transaction is cancelled.", depOrderItem);
      }
    }
  }

  /**
   * With DIRECT_DELIVERY_RAIL forced to ALWAYS, cancelling a DI transaction for a unit taken off
   * an arrived train must record UNIT_RETURN_TO_INBOUND_CARRIER. That event must be absent before
   * the cancel.
   */
  public void testDirectDeliveryCancel() throws Exception {
    String ctr1Id = "TSTU3131313";
    String trainId = "IN3113";
    String carId = "CAR113";
    String carSlot = "CAR113.1B1";
    String trkLicNbr = "NAV131";
    String batNbr = "1313";
    String driverCardNbr = "DC131";
    String driverLicNbr = "B33314";

    startHibernateAtYard1111();
    // The setting is expected as a one-element String array. Its single value is kept so it can be
    // written back near the end.
    String[] configValues = (String[]) getSetting(InventoryConfig.DIRECT_DELIVERY_RAIL);
    assertNotNull(configValues);
    assertTrue(configValues.length == 1);
    final String directDeliveryConfigAtTestStart = configValues[0];
    setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, "ALWAYS");
    // The ALWAYS value is saved in its own session, before the session the test body runs in.
    endHibernate();
    assertNotNull(directDeliveryConfigAtTestStart);
    try {
      startHibernateAtYard1111();
      Yard yard = ContextHelper.getThreadYard();
      Facility facility = yard.getYrdFacility();
      Container container = Container.findContainer(ctr1Id);
      // Leftovers from earlier runs are purged: the unit attached to the container and all visits
      // for the railcar id.
      if (container != null) {
        Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
        if (unit != null) {
          getMngr().purgeUnit(unit);
        }
      }
      purgeAllVisits(facility.getFcyComplex(), carId);
      LOGGER.info("Find or create the equipment");
      Equipment ctr = findOrCreateTestContainer(ctr1Id, "2200");

      CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility,trainId);

      TruckVisitDetails tvd = createTruckVisit(trkLicNbr, batNbr,driverCardNbr,driverLicNbr);

      Serializable tvPkey = tvd.getPrimaryKey();
      // The truck visit is moved to ARRIVED before it is used as the unit's outbound carrier.
      tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

      // IMPORT FCL unit whose inbound carrier is the train and whose outbound carrier is the truck
      // visit.
      UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(facility,ctr.getEqIdFull(), ctr.getEqEquipType(),
               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, getTestLineOp1(),
               trainVisit, tvd.getCvdCv(), DataSourceEnum.TESTING, null);
      Unit unit = ufv.getUfvUnit();
      Long unitInRailcarGkey = unit.getUnitGkey();
      // The railcar slot position is resolved using the unit's basic length.
      LocPosition railcarPos = LocPosition.resolvePosition(facility, LocTypeEnum.TRAIN, trainId, carSlot, null,
                                                           ufv.getBasicLength());
      unit.adviseToFacility(facility, railcarPos, trainVisit);

      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The train is moved to ARRIVED and its units are transitioned with it. The unit is then on
      // board the inbound carrier that the cancel should return it to.
      trainVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, trainVisit,null,false);

      assertNotNull(tvPkey);
      assertNotNull(unitInRailcarGkey);

      FieldChanges fields = new FieldChanges();
      fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
      // The unit is referenced by gkey, not by container number.
      fields.setFieldChange(RoadField.TRAN_UNIT, unitInRailcarGkey);
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvPkey);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
      fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctr1Id);

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
      BizResponse response = new BizResponse();

      _roadFacade.submitTransaction(req, response);

      displayResponse(response);
      assertFalse("Failed to create truck transaction for direct delivery.",
                  response.containsMessageLevel(MessageLevel.SEVERE));

      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);

      TruckTransaction tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

      if(tTran != null){
        // The transaction is bound to the unit, and the unit is moved onto the truck at position
        // "1". This takes it off the railcar before the cancel.
        tTran.setTranUnit(unit);

        tvd = tTran.getTranTruckVisit();
        CarrierVisit cv = tvd.getCvdCv();
        LocPosition truckPos = LocPosition.createTruckPosition(cv, "1" , null);
        unit.move(truckPos);

        HibernateApi.getInstance().save(tTran);
      }
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      // Precondition: the return event must not already exist. Otherwise the later assertTrue
      // would prove nothing.
      boolean statusDetailsCreated =
          srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, unit);
      assertFalse("Unit " + ctr1Id +
                  " already has a UNIT_RETURN_TO_INBOUND_CARRIER event recorded.", statusDetailsCreated);

      RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
      // Cancel is only called when the transaction is not already cancelled.
      if (tTran != null && !TranStatusEnum.CANCEL.equals(tTran.getTranStatus())) {
        rm.cancelTruckTransaction(tTran);
      }

      statusDetailsCreated =
          srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, unit);
      assertTrue("Unit " + ctr1Id +
                  " does not have a UNIT_RETURN_TO_INBOUND_CARRIER event recorded.", statusDetailsCreated);

      // Writes back the DIRECT_DELIVERY_RAIL value read at the start of the test.
      setSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, directDeliveryConfigAtTestStart);

      endHibernate();
    }
    catch (Exception e) {
      // Any exception in the body is reported as a test failure with this prefix.
      failOnException("Exception while cancelling the transaction: ", e);
    }
  }

   /**
    * search truck visit/truck transaction  at gate MG and the given stage by tran nbr 
   * @return Whether any  truck visit/truck transaction matches
    */
  private boolean searchForTTOrTV(String inStageId, Long inTranNbr) {
    // Returns true only when the response holds a TruckVisitDetails value object. The license and
    // gkey lookups are sent as null, so only the tran number narrows the search.
    BizRequest req = new BizRequest(_user);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbr);
    fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR , null);
    fcs.setFieldChange(RoadField.TRAN_GKEY,null);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    MetafieldId[] reqFields = {
      RoadField.TVDTLS_TRUCK_LICENSE_NBR,
      RoadField.TVDTLS_TRK_COMPANY,
      RoadField.TVDTLS_DRIVER_LICENSE_NBR,
      RoadField.TVDTLS_DRIVER_NAME
    };
    // The list of visit fields to load travels as a field change keyed "reqFields".
    fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);

    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodLoadTruckVisit");
    displayResponse(response);
    ValueObject vao = response.getValueObject("TruckVisitDetails");
    if(vao == null){
      return false;
    }
    return true;
}

  /**
   * Test call stage done for callup
   * @throws Exception
   */
  public void testCallStageDoneForCallup() throws Exception{
    TruckVisitDetails tvd = createTruckVisit("MG","callup");

    BizRequest req = new BizRequest(_user);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "callup");
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

    // The transaction is created directly on the visit. The request then refers to it by
    // TRAN_GKEY, with 2 in the operation slot, instead of creating a new one.
    TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DM);

    fcs.setFieldChange(RoadField.TRAN_GKEY, tran.getTranGkey());

    CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = new BizResponse();
    _roadFacade.submitTransaction(req, response);

    displayResponse(response);
    assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
  }

  public void testCallStageDoneForYard() throws Exception{
     TruckVisitDetails tvd = createTruckVisit("MG","callup");
     // The visit is created with next stage callup and then switched to yard, the stage this
     // request is submitted at.
     tvd.setTvdtlsNextStageId("yard");
     BizRequest req = new BizRequest(_user);
     FieldChanges fcs = new FieldChanges();
     fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
     fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

     req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "yard");
     req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

     TruckTransaction tran = TruckTransaction.create(tvd, TranSubTypeEnum.DM);

     fcs.setFieldChange(RoadField.TRAN_GKEY, tran.getTranGkey());

     CrudOperation crud = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
     req.addCrudOperation(crud);

     BizResponse response = new BizResponse();
     _roadFacade.submitTransaction(req, response);

     displayResponse(response);
     assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                 response.containsMessageLevel(MessageLevel.SEVERE));
   }

  /**
   * Creates a truck visit at the given gate with the given next stage.
   */
  private TruckVisitDetails createTruckVisit(String inGateId,String inNextStageId) throws Exception {
    // Every visit made here has the same truck and driver license values, and uses one lane for
    // both entry and exit.
    LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);
    TruckingCompany tc = findOrcreateTruckingCompany();
    Gate gate = findGate();
    GateLane gateLane = findOrCreateGateLane();

    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
    fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
    fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
    fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
    fields.setFieldChange(RoadField.TVDTLS_CREATED,getDate());
    fields.setFieldChange(RoadField.TVDTLS_CREATOR,_user.getUserId());
    fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
    fields.setFieldChange(ArgoField.CVD_DATA_SOURCE,DataSourceEnum.TESTING);

    BizRequest req = new BizRequest(_user);
    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields,null);
    req.addCrudOperation(crud);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

    BizResponse response = new BizResponse();
    _roadFacade.createTruckVisit(req, response);
    displayResponse(response);
    // The new visit is read back by the key reported in the response.
    return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,response.getCreatedPrimaryKey());
  }


  /**
   * Test the creation of the truck visit without truck license nbr and bat nbr.
   *
   * @throws Exception
   */
  public void testCreateTruckVisit() throws Exception {
    Gate gate = findGate();
    BizRequest request = new BizRequest(_user);
    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "L01");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "C01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, "T01");
    // Truck license and BAT number are sent explicitly as null. The visit must still get a carrier
    // visit id.
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, null);

    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
    request.addCrudOperation(crud);

    request.setParameter(RoadField.GATE_ID.getFieldId(), gate.getGateId());
    BizResponse response = new BizResponse();

    RoadFacade facade = (RoadFacade) Roastery.getBean("roadFacade");
    facade.createTruckVisit(request, response);

    Serializable tvdtlsGkey = response.getCreatedPrimaryKey();
    assertNotNull(tvdtlsGkey);
    TruckVisitDetails tvd = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey);
    assertNotNull(tvd);

    assertNotNull("CvId is not null when truck license nbr and bat nbr are null",
                  tvd.getCvdCv().getCvId());

  }

  /**
   * Test the creation of the truck visit Image for CAP
   *
   * @throws Exception
   */
  public void testCreateTruckVisitImageForCap() throws Exception {
    Gate gate = findGate();
    String testId = "TVID01";
    Date now = new Date();
    QueryUtils.createDomainQuery("TruckVisitDetails").addDqPredicate(
        PredicateFactory.eq(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TVIL01"));
    BizRequest request = new BizRequest(_user);
    FieldChanges fields = new FieldChanges();

    fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "TVIL01");
    fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "TVIC01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, "TVIT01");
    fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
    fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, null);


    CrudOperation crud = new CrudOperation(null, 1,
                                           "TruckVisitDetails", fields, null);
    request.addCrudOperation(crud);

    request.setParameter(RoadField.GATE_ID.getFieldId(), gate.getGateId());
    BizResponse response = new BizResponse();

    RoadFacade facade = (RoadFacade) Roastery.getBean("roadFacade");
    facade.createTruckVisit(request, response);

    Serializable tvdtlsGkey = response.getCreatedPrimaryKey();
    assertNotNull(tvdtlsGkey);
    TruckVisitDetails tvd = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
                                                                  tvdtlsGkey);

    // The image is attached to the visit first. Its set id and subject are set afterwards.
    TruckVisitImage tvimg = TruckVisitImage.create("TVID01",
                                                    " http://localhost:8280//apex//images//truck.xp.gif",
                                                    now);
    tvd.attachImage(tvimg);
    tvimg.setTvimgSetId("INGATE");
    tvimg.setTvimgSubject("License Nbr");

    tvd.getCvdGkey();
    tvimg.getTvimgGkey();

    assertNotNull(tvd);

    assertNotNull("CvId is not null when truck license nbr and bat nbr are null",
                  tvd.getCvdCv().getCvId());

  }

  /**
   * Each lookup test uses its own identifiers, so the finder matches this test's visit; get(0)
   * throws if the finder returns nothing, so a missing visit fails with an exception rather than
   * an assertion.
   */
  public void testFindActiveTvByDriverLicNbr() {
    String truckLicenseNbr = "L1";
    String driverLicNbr = "DL1";
    createTruckVisit(truckLicenseNbr,null,null,driverLicNbr);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByDriver(driverLicNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsDriverLicenseNbr().equals(driverLicNbr));
    endHibernate();
  }

  public void testFindActiveTvByDriverCardId() {
    String truckLicenseNbr = "L9";
    String driverCardId = "DC9";
    createTruckVisit(truckLicenseNbr,null,driverCardId,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsDriverCardId().equals(driverCardId));
    endHibernate();
  }

  public void testFindActiveTvByBatNbr() {
    String truckLicenseNbr = "L8";
    String batNbr = "B8";
    createTruckVisit(truckLicenseNbr,batNbr,null,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByBat(batNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsBatNbr().equals(batNbr));
    endHibernate();
  }

  public void testFindActiveTvByTruckLicenseNbr() {
    String truckLicenseNbr = "L3";
    createTruckVisit(truckLicenseNbr,null,null,null);
    startHibernateWithUser(_user);
    List tvdtlsList = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLicenseNbr);
    TruckVisitDetails visitDtls = (TruckVisitDetails) (tvdtlsList.get(0));
    assertTrue(visitDtls.getTvdtlsTruckLicenseNbr().equals(truckLicenseNbr));
    endHibernate();
  }

  /**
   * This test checks that Containers can be substituted at OUT gate, but they should be a valid
   * container, or else errors will be displayed,
   */

  public void testForInvalidCtrSubstitutedAtOutgate() {
    // The task runs inside a transaction callback, so the messages it raises collect in the
    // returned MessageCollector, which the assertion below checks.
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Neither container number on this transaction is ever created by the test, so the reject
        // task is expected to report GATE__CTR_NOT_FOUND.
        final TransactionAndVisitHolder tvh = getDeliveryTransaction("TRI01", "TLN01");
        RejectContainerNotFound task = (RejectContainerNotFound)Roastery.getBean("rejectContainerNotFound");
        task.execute(tvh);
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_NOT_FOUND);

  }

  /**
   * Builds a DI transaction for a new visit at gate "MG". Only the visit is saved here; the
   * transaction is built in memory and handed back inside the holder.
   */
  private TransactionAndVisitHolder getDeliveryTransaction(String inTrkcId, String inTruckLicenseNbr) {
    LOGGER.info("Create Gate");
    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
    Gate gt = roadManager.findOrCreateGate("MG");
    LOGGER.info("Create Trucking Company");
    TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTrkcId);
    // The company is set to ACTIVE whether it was found or newly created.
    trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
    LOGGER.info("Create Truck Visit");
    TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, inTruckLicenseNbr);
    // The truck id is the licence number plus "T", e.g. "TLN01" gives "TLN01T".
    tvdtls.setTvdtlsTruckId(inTruckLicenseNbr + "T");
    tvdtls.getCvdCv().arriveToFacility(RoadBizUtil.getDate());
    tvdtls.setTvdtlsGate(gt);
    HibernateApi.getInstance().save(tvdtls);
    LOGGER.info("Create DAO");
    TruckTransaction tran = new TruckTransaction();
    // The visit is reloaded by its gkey after the save, and the transaction is linked to the
    // reloaded instance.
    TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtls.getCvdGkey());
    tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
    tran.setTranCtrNbr("ABCD"); //required field, were unknown, put some value here
    tran.setTranCtrNbrAssigned("TFIU1234009");
    tran.setTranTruckVisit(tv);
    tran.setTranStageId("yard");
    final TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(gt, null, tv, tran);
    // The subtype is set through the holder after construction, on the same transaction object
    // built above.
    gateDao.getTran().setTranSubType(TranSubTypeEnum.DI);
    return gateDao;
  }

  /**
   * Submits a DM transaction at stage "office" of gate "MG" for a visit created at that gate and
   * stage. It passes when the response has no SEVERE message; messages at other levels are
   * ignored.
   */
  public void testCallStageDoneForOffice() throws Exception {
    TruckVisitDetails tvd = createTruckVisit("MG", "office");
    BizRequest req = new BizRequest(_user);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT,
                        tvd.getPrimaryKey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");

    CrudOperation crud = new CrudOperation();
    crud.setFieldChanges(fcs);

    req.addCrudOperation(crud);
    BizResponse response = new BizResponse();
    _roadFacade.submitTransaction(req, response);

    displayResponse(response);


    assertFalse("Failed to advance truck to done stage--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
  }

  /**
   * Puts a chassis in a pool, resets its trip count to zero, and moves an RM transaction through
   * IngateInsp and Ingate. It then expects a trip count of exactly 1.
   */
  public void testIncrementChassisTripCount() throws Exception {

    Long tranGkey = null;
    Long poolGkey = null;
    final String chsId = "CHSU04102I";
    final String ctrId = "CTRU04102I";
    final String trkLic = "TRAN04102I";
    final String poolId = "RCPOOL2I";
    final String poolName = "POOLNAME2I";
    final String lineID = "MAE";
    RoadTestDataManager rtm = RoadTestDataManager.getInstance();
    Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
    // If the gate cannot be found or created, the whole body is skipped and the test passes
    // without asserting anything.
    if (gate != null) {
      startHibernateAtYard1111();

      Pool pool = Pool.findOrCreatePool(poolId, poolName);
      // Only the gkey crosses the session boundary; the pool is reloaded by it in each later
      // session.
      poolGkey = pool.getPoolGkey();
      endHibernate();
      startHibernateAtYard1111();

      ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
      pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
      PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
      PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);

      endHibernate();
      startHibernateAtYard1111();

      Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
      chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
      _hibernateApi.saveOrUpdate(chs);
      assertNotNull(chs.getEquipmentOperator());
      assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

      pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
      assertNotNull(pool.getPoolMembers());

      PoolEquipment.findOrCreatePoolEquipment(pool, chs);
      EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
      EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
      // start the chassis from a zero trip count
      EquipmentState chsState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
      // The count is reset only when the state exists and already has a count; a null count stays
      // null.
      if ((chsState != null) && (chsState.getEqsTripCount() != null)) {
        chsState.setTripCount(Long.parseLong("0"));
      }
      // Setup is closed out in its own session before any gate request is made.
      endHibernate();
      startHibernateAtYard1111();

      LineOperator lo = (LineOperator) scopeEqUser;
      TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");
      GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

      FieldChanges tvFields = new FieldChanges();
      tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
      tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
      // The same lane serves as both the entry and the exit lane.
      tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
      tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
      tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
      tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
      tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
      tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
      tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
      tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

      BizRequest tvReq = new BizRequest(_user);
      CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);

      tvReq.addCrudOperation(tvCrud);
      tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
      // The next stage matches the stage used for the first transaction submit below.
      tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");

      BizResponse tvResponse = new BizResponse();
      _roadFacade.createTruckVisit(tvReq, tvResponse);

      displayResponse(tvResponse);
      // The visit is read back by the created primary key; its key links the transactions to this
      // visit.
      TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());

      EquipType txnCtrType = findOrcreateTranCtrType();

      FieldChanges inspFields = new FieldChanges();
      inspFields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
      inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
      inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
      inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      inspFields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      inspFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
      inspFields.setFieldChange(RoadField.TRAN_CTR_BUILD_DATE, "2002-10-10");

      BizRequest inspReq = new BizRequest(_user);
      CrudOperation inspCrud = new CrudOperation(null, 1, "TruckTransaction", inspFields, null);

      inspReq.addCrudOperation(inspCrud);
      inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
      inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");

      BizResponse inspResponse = new BizResponse();
      _roadFacade.submitTransaction(inspReq, inspResponse);
      // The gkey of the created transaction is kept so that the ingate request names this same
      // transaction through TRAN_GKEY.
      tranGkey = (Long) (inspResponse.getCreatedPrimaryKey());

      displayResponse(inspResponse);
      assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                  inspResponse.containsMessageLevel(MessageLevel.SEVERE));

      FieldChanges ingateFields = new FieldChanges();
      ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
      ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
      ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

      BizRequest ingateReq = new BizRequest(_user);
      CrudOperation ingateCrud = new CrudOperation(null, 1, "TruckTransaction", ingateFields, null);

      ingateReq.addCrudOperation(ingateCrud);
      ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
      ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");

      BizResponse ingateResponse = new BizResponse();
      BizResponse visitResponse = new BizResponse();
      // The same request goes to both the transaction and the truck visit submit, each with its
      // own response, and both must be free of SEVERE messages.
      _roadFacade.submitTransaction(ingateReq, ingateResponse);
      _roadFacade.submitTruckVisit(ingateReq, visitResponse);

      assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                  ingateResponse.containsMessageLevel(MessageLevel.SEVERE));
      assertFalse("Error in submit stage transaction",
                  visitResponse.containsMessageLevel(MessageLevel.SEVERE));
      // The trip count is read in a fresh session after the ingate work has ended.
      endHibernate();
      startHibernateAtYard1111();

      String resultCount = "0";
      Chassis chsNow = Chassis.findChassis(chsId);
      EquipmentState eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
      // A missing state or a null count is reported as "0", so the assertion fails on the value
      // instead of throwing.
      if ((eqState != null) && (eqState.getEqsTripCount() != null)) {
        resultCount = eqState.getEqsTripCount().toString();
      }
      // Starting from zero, the single ingate of the RM transaction carrying this chassis must add
      // one trip. The values are compared as strings.
      assertEquals("Chassis Trip Count. ", "1", resultCount);
      endHibernate();
    }
  }

	/**
	 * Sets the chassis trip count to 5, runs an "RC" chassis inspection and then an ingate on one
	 * truck visit, and expects the stored count to be 0 afterwards.
	 */
	public void testResetChassisTripCount() throws Exception {

		{
			Long tranGkey = null;
			Long poolGkey = null;
			String chsId = "CHSURESETF";
			String trkLic = "TRANRESETF";
			String poolId = "RESETF";
			String poolName = "RESETF";
			String lineID = "MAE";

			RoadTestDataManager rtm = RoadTestDataManager.getInstance();
			Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-AUX", "Maher-AUX.xml");

			if (gate != null) {

				// Each setup step runs in its own session, so its rows are committed before the
				// next step reads them by key.
				startHibernateAtYard1111();
				Pool pool = Pool.findOrCreatePool(poolId, poolName);
				poolGkey = pool.getPoolGkey();
				endHibernate();

				startHibernateAtYard1111();
				ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
				// Reloaded by gkey because the instance from line 73 belongs to a session that has
				// already ended.
				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
				PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
				endHibernate();

				startHibernateAtYard1111();
				Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);

				// The operator is set through the metafield by gkey; the two asserts confirm it
				// resolves to the line operator just created.
				chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
				_hibernateApi.saveOrUpdate(chs);
				assertNotNull(chs.getEquipmentOperator());
				assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				assertNotNull(pool.getPoolMembers());

				PoolEquipment.findOrCreatePoolEquipment(pool, chs);
				// The state is keyed by the thread operator, and the reads at lines 99 and 199
				// must use that same operator to find it.
				EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
				EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);

				EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
				if (eqState != null) {
					// The seeded count is only written when a state exists, and it is committed by
					// the endHibernate below.
					eqState.setTripCount(Long.parseLong("5"));
				}

				endHibernate();

				startHibernateAtYard1111();
				// The cast holds because the unit came from LineOperator.findOrCreateLineOperator.
				LineOperator lo = (LineOperator) scopeEqUser;

				TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

				GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

				FieldChanges tvFields = new FieldChanges();

				tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
				tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
				tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
				tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

				// Create truck visit
				BizRequest tvReq = new BizRequest(_user);
				CrudOperation tvCrud = new CrudOperation(null, 1,
						"TruckVisitDetails", tvFields, null);
				tvReq.addCrudOperation(tvCrud);
				// The gate ID must match the gate set up at line 68. The next stage "IngateInsp"
				// is the stage the inspection transaction is submitted to at line 156.
				tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");
				BizResponse tvResponse = new BizResponse();
				_roadFacade.createTruckVisit(tvReq, tvResponse);
				displayResponse(tvResponse);
				// Loaded by the key the create call reports. If creation failed this is null, and
				// line 148 throws.
				TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());


				// Create chassis inspection transaction - RC
				FieldChanges inspFields = new FieldChanges();
				inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
				inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
				inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RC");
				inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
				inspFields.setFieldChange(RoadField.TRAN_CHS_OWNER, tc);
				inspFields.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, "C40");
				inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

				BizRequest inspReq = new BizRequest(_user);
				CrudOperation inspCrud = new CrudOperation(null, 1,
						"TruckTransaction", inspFields, null);
				inspReq.addCrudOperation(inspCrud);
				inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
				inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				BizResponse inspResponse = new BizResponse();
				_roadFacade.submitTransaction(inspReq, inspResponse);
				// The created key is kept so the ingate request at line 173 updates this
				// transaction instead of creating another one.
				tranGkey = (Long) inspResponse.getCreatedPrimaryKey();


				displayResponse(inspResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						inspResponse.containsMessageLevel(MessageLevel.SEVERE));

				// Do the ingate step
				FieldChanges ingateFields = new FieldChanges();
				ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
				ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
				ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

				BizRequest ingateReq = new BizRequest(_user);
				CrudOperation ingateCrud = new CrudOperation(null, 1,
						"TruckTransaction", ingateFields, null);
				ingateReq.addCrudOperation(ingateCrud);
				ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				BizResponse ingateResponse = new BizResponse();

				BizResponse visitResponse = new BizResponse();
				// The same request goes first to the transaction and then to the truck visit, so
				// the visit is submitted after its transaction has reached ingate.
				_roadFacade.submitTransaction(ingateReq, ingateResponse);
				_roadFacade.submitTruckVisit(ingateReq, visitResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						ingateResponse.containsMessageLevel(MessageLevel.SEVERE));

				assertFalse("Error in submit stage transaction", visitResponse.containsMessageLevel(MessageLevel.SEVERE));
				endHibernate();

				// A fresh session reads the committed trip count rather than the copy cached in
				// the earlier session.
				startHibernateAtYard1111();
				String resultCount = "0";
				Chassis chsNow = Chassis.findChassis(chsId);
				eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
				if (eqState != null && eqState.getEqsTripCount() != null) {
					resultCount = eqState.getEqsTripCount().toString();
				}

				assertEquals("Chassis Trip Count. ", "0", resultCount);

				endHibernate();

			}
		}
	}

	/**
	 * Sets the chassis trip count to 0, runs an "RM" inspection of a container on the chassis,
	 * then ingate, then cancels. Expects the count to be 0 again after the cancel.
	 */
	public void testDecrementChassisTripCount() throws Exception {
		{
			Long tranGkey = null;
			Long poolGkey = null;
			String chsId = "CHSUCANCLB";
			String ctrId = "CTRUCANCLB";
			String trkLic = "TRANCANCLB";
			String poolId = "CANCLB";
			String poolName = "CANCLB";
			String lineID = "MAE";

			Long tvGkey = null;

			RoadTestDataManager rtm = RoadTestDataManager.getInstance();
			// Uses a different gate, chassis, pool and licence from the reset test, so the two
			// tests do not share rows.
			Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");

			if (gate != null) {

				startHibernateAtYard1111();
				Pool pool = Pool.findOrCreatePool(poolId, poolName);
				poolGkey = pool.getPoolGkey();
				endHibernate();

				startHibernateAtYard1111();
				ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
				PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
				endHibernate();

				startHibernateAtYard1111();
				Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);

				chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
				_hibernateApi.saveOrUpdate(chs);
				assertNotNull(chs.getEquipmentOperator());
				assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				assertNotNull(pool.getPoolMembers());

				PoolEquipment.findOrCreatePoolEquipment(pool, chs);
				EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
				EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);

				// Starts from 0 so that, after the cancel, any count left over from the ingate
				// shows up as a nonzero result.
				eqs.setTripCount(Long.valueOf(0));

				endHibernate();

				startHibernateAtYard1111();
				LineOperator lo = (LineOperator) scopeEqUser;

				TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

				GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

				FieldChanges tvFields = new FieldChanges();

				tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
				tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
				tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
				tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

				// Create truck visit
				BizRequest tvReq = new BizRequest(_user);
				CrudOperation tvCrud = new CrudOperation(null, 1,
						"TruckVisitDetails", tvFields, null);
				tvReq.addCrudOperation(tvCrud);
				tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");
				BizResponse tvResponse = new BizResponse();
				_roadFacade.createTruckVisit(tvReq, tvResponse);
				displayResponse(tvResponse);

				// Kept so the visit can be reloaded by key in the cancel session at line 364.
				tvGkey = (Long) tvResponse.getCreatedPrimaryKey();

				TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

				EquipType txnCtrType = findOrcreateTranCtrType();

				// Create container inspection transaction - RM
				FieldChanges inspFields = new FieldChanges();
				inspFields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
				inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
				inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
				inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
				inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
				inspFields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
				// The container type ID comes from the inherited helper rather than a literal, so
				// the type exists before the transaction refers to it.
				inspFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
				inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
				inspFields.setFieldChange(RoadField.TRAN_CTR_BUILD_DATE, "2002-10-10");

				BizRequest inspReq = new BizRequest(_user);
				CrudOperation inspCrud = new CrudOperation(null, 1,
						"TruckTransaction", inspFields, null);
				inspReq.addCrudOperation(inspCrud);
				inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
				inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				BizResponse inspResponse = new BizResponse();
				_roadFacade.submitTransaction(inspReq, inspResponse);
				tranGkey = (Long) inspResponse.getCreatedPrimaryKey();

				displayResponse(inspResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						inspResponse.containsMessageLevel(MessageLevel.SEVERE));

				// Do the ingate step
				FieldChanges ingateFields = new FieldChanges();
				ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
				ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
				ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

				BizRequest ingateReq = new BizRequest(_user);
				CrudOperation ingateCrud = new CrudOperation(null, 1,
						"TruckTransaction", ingateFields, null);
				ingateReq.addCrudOperation(ingateCrud);
				ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				BizResponse ingateResponse = new BizResponse();

				BizResponse visitResponse = new BizResponse();
				_roadFacade.submitTransaction(ingateReq, ingateResponse);
				_roadFacade.submitTruckVisit(ingateReq, visitResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						ingateResponse.containsMessageLevel(MessageLevel.SEVERE));

				BaseRoadTestCase.assertNoErrors("Error in submit stage transaction", visitResponse.getMessageCollector());
				endHibernate();

				startHibernateAtYard1111();

				// The cancel runs in its own session, after the ingate work has been committed.
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
				if (tran != null) {
					cancelTransaction(tran);
				}

				// When the auto-cancel setting is off, the remaining active transactions and then
				// the visit are cancelled here. When it is on, this step is skipped.
				if (!RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
					TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

					for (TruckTransaction tvd2tran : tvd2.getActiveTransactions()) {
						tvd2tran.cancelTransaction();
					}
					tvd2.cancelTruckVisit();
				}
				endHibernate();

				startHibernateAtYard1111();
				// Starts at "1" so that a missing state or trip count fails the check instead of
				// passing it.
				String resultCount = "1";
				Chassis chsNow = Chassis.findChassis(chsId);
				EquipmentState eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
				if (eqState != null && eqState.getEqsTripCount() != null) {
					resultCount = eqState.getEqsTripCount().toString();
				}

				assertEquals("Chassis Trip Count. ", "0", resultCount);

				endHibernate();

			}
		}
	}

	/**
	 * Makes a scoped line-operator unit an equipment owner linked to a leasing-company master
	 * unit, and expects the owner query to find it. After the owner flag is cleared, the query
	 * should no longer find it.
	 */
	public void testRoadLovCtrOwners() {

		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		facility.getFcyComplex();


		// Find-or-create calls keep reruns against the same database from failing on duplicate
		// IDs.
		Organization createOrganization = Organization.findOrCreateOrganization("SKMORG", "SKMTRC3", "CO");
		MasterBizUnit createBizUnit = MasterBizUnit.findOrCreateBizUnit("SKMMAS", BizRoleEnum.LEASINGCO, createOrganization);
		createBizUnit.setBizuIsEqOperator(false);
		createBizUnit.setBizuIsEqOwner(true);

		String companyId = "SKM91";
		IBizUnitManager bean = (IBizUnitManager) Roastery.getBean("bizUnitManager");
		assertNotNull("Bean Null", bean);

		ScopedBizUnit company = bean.findOrCreateScopedBizUnit(companyId, BizRoleEnum.LINEOP);

		assert company != null;
		// The role text is set on the unit itself, separately from the LINEOP role it was created
		// with.
		company.setBzuBizRoleMisc("LEASINGCO");
		company.setFieldValue(ArgoRefField.BZU_BIZU, createBizUnit.getBizuGkey());
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE);
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OPERATOR, Boolean.FALSE);
		// Both counts run in the same session with no explicit flush in between, so the query has
		// to see the in-session change to the owner flag.
		int lv = findEquipmentOwnerCount(company);
		assertTrue("Equipment Owner is not found", lv > 0);
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.FALSE);
		lv = findEquipmentOwnerCount(company);
		assertEquals("Equipment Owner is found", lv, 0);
		endHibernate();
	}

	/**
	 * Counts units that have the given unit's BZU_ID and have the owner flag set to true. The
	 * result is 0 when no such unit exists, and at most the number of units sharing that ID.
	 */
	private int findEquipmentOwnerCount(ScopedBizUnit inScopedBizUnit) {
		DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
				.addDqPredicate(
						PredicateFactory.eq(ArgoRefField.BZU_ID, inScopedBizUnit.getFieldValue(ArgoRefField.BZU_ID)))

				.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE))
				.addDqField(ArgoRefField.BZU_ID)
				.addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

		return HibernateApi.getInstance().findCountByDomainQuery(dq);
	}

	/**
	 * Writes the whole response, including its messages, to the log so a failed step can be
	 * traced.
	 */
	private void displayResponse(BizResponse inResponse) {
		LOGGER.warn(inResponse.toString());

	}

	/**
	 * Return the current date from Calendar.getInstance().getTime().
	 *
	 * @return Date
	 */
	public static Date getDate() {
		// Reads the clock on every call, so the visit and each transaction get their own creation
		// time.
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	/**
	 * The RE submit may fail for other reasons; this test fails only when a severe message is
	 * present and it is ArgoPropertyKeys.XPS_TPC_ERROR.
	 */
	public void testREtransactionWhenXPSdown() throws Exception {

		final String ctrId = "MAHU1253689";
		// Purging the unit and cancelling any open RE for this container lets the test be rerun
		// against the same container number.
		startHibernateAtYard1111();
		{
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.RE);
		}
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		EquipType txnCtrType = findOrcreateTranCtrType();
		Commodity comm = Commodity.findOrCreateCommodity("ALUM");
		Booking bkg = findBooking();
		// The booking must have an item for the transaction container type; the RE below refers to
		// this booking by its gkey.
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);
		assertNotNull(eqoi);
		endHibernate();

		// Give the PlanUnitIntoYard task of the RE task list a default position
		startHibernateAtYard1111();
		Gate gate = Gate.findGateById("MG");
		// Each call in this chain returns the object the next one uses, so the gate MG must have
		// an "office" stage with an RE transaction type, or this throws a NullPointerException.
		Set gateBizTasks = gate.getGateConfig().getStageById("office").getTranTypeById("RE").getBasetypeBizTasks();
		for (Object gateTask : gateBizTasks) {
			GateBizTask task = (GateBizTask) gateTask;
			// Only the PlanUnitIntoYard task gets the defaultPositionId parameter; every other RE
			// task is left as configured.
			if ("PlanUnitIntoYard".equals(task.getBiztaskId())) {
				GateBizTaskParam gateBiztaskParam = new GateBizTaskParam();
				gateBiztaskParam.setBiztaskparamId("defaultPositionId");
				gateBiztaskParam.setBiztaskparamValue("12345");
				gateBiztaskParam.setBiztaskparamBiztask(task);
				gateBiztaskParam.setBiztaskparamLifeCycleState(LifeCycleStateEnum.ACTIVE);
				// The parameter goes into the task's own set, which is then set back on the task
				// before saveOrUpdate.
				Set bizParms = task.getBiztaskParams();
				bizParms.add(gateBiztaskParam);
				task.setBiztaskParams(bizParms);
				HibernateApi.getInstance().saveOrUpdate(task);
			}
		}
		endHibernate();


		// Can now add a RE.
		startHibernateAtYard1111();

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());

		fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, 22222.0d);
		fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
		fields.setFieldChange(RoadField.TRAN_CREATED, Calendar.getInstance().getTime());
		fields.setFieldChange(RoadField.TRAN_CREATOR, getTestUserContextAtYrd1111().getUserId());

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		// Stage and gate go as request parameters and match the "MG"/"office" truck visit created
		// above.
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

		BizResponse response = new BizResponse();

		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		roadFacade.submitTransaction(req, response);
		// XPS_TPC_ERROR is looked for only when severe messages exist; with none, the test passes
		// without checking it.
		if (response.containsMessageLevel(MessageLevel.SEVERE)) {
			assertFalse("XPS down -- severe messages encountered.", response.getMessageCollector().containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR));
		}
		endHibernate();

	}

	public void testGateTransactionForBundleContainers() throws Exception {

		// Add a RM for Primary Unit. Bundle Unit must be preadvised
		final String primaryCtrId = "MAHU1939201";
		final String bundleCtrId = "BUNU1939220";
        Serializable tranGkey = null;
		Serializable primaryCtrGkey = null;
		Serializable bundleCtrGkey = null;


		// Purge if exists:
		startHibernateAtYard1111();
		{
			purgeUnit(primaryCtrId);
			purgeUnit(bundleCtrId);
			cancelTransaction(primaryCtrId, TranSubTypeEnum.RM);
		}
		endHibernate();

		startHibernateAtYard1111();

		// The bundle container must exist before use in truck transaction
		EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
		ScopedBizUnit line = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
		assertNotNull(line);
		endHibernate();
		// Called between sessions; the helper submits its own request through CrudDelegate with
		// the yard 1111 user context.
		preadviseRMcontainer(primaryCtrId, txnCtrType, line);
		// The bundle container is preadvised the same way as the primary, so it exists as a
		// preadvised unit before the RM names it as a bundle.
		preadviseRMcontainer(bundleCtrId, txnCtrType, line);

		// Now get the primary unit and bundle unit and their gkeys
		startHibernateAtYard1111();
		// Both gkeys are taken now, while the units are still preadvised, and used later to
		// hydrate them after the gate transaction.
		UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(),Container.findContainer(primaryCtrId));
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		assertNotNull(unit);
		primaryCtrGkey = unit.getUnitGkey();

		ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(),Container.findContainer(bundleCtrId));
		assertNotNull(ufv);
		unit = ufv.getUfvUnit();
		assertNotNull(unit);
		bundleCtrGkey = unit.getUnitGkey();

		endHibernate();

		startHibernateAtYard1111();
		findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");

		endHibernate();

		startHibernateAtYard1111();

		ValueObject tranbundlevao = new ValueObject("TruckTransactionBundle");
		tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
		tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, bundleCtrId);
		ValueHolder[] bundleVh = {tranbundlevao};

		TestTruckTransactionHandler tran = getTestRMTruckTransaction();
		// Both tasks are enabled only for this transaction: CreateContainerVisit for the primary
		// unit and AttachBundle for the bundle entry set below.
		tran.includeTask("CreateContainerVisit").includeTask("AttachBundle");
		tran.setContainer(primaryCtrId).setCtrType().setTruckVisitDetails(tvd.getCvdGkey())
				.setCtrOperator(line.getBzuGkey()).setNotes()
				.setTranSubType(TranSubTypeEnum.RM)
				.setBundle(bundleVh).submitTransaction();

        tranGkey = tran.getTranGkey();

		// Verify that the transaction was created
		assertNotNull(tranGkey);
		endHibernate();

		// check the bundle payload on the primary unit
		startHibernateAtYard1111();
		Unit primaryUnit = Unit.hydrate(primaryCtrGkey);
		// Exactly one payload is expected, so the payload id string below must equal the single
		// bundle unit id.
		assertTrue(primaryUnit.getAttachedPayloadCount() == 1);
		String bundlePayload = primaryUnit.getUnitAttachedPayloadEquipIds();
		
		// check the bundle attached to primary unit is correct, and is active in yard
		Unit bundledUnit = Unit.hydrate(bundleCtrGkey);
		assertEquals(bundledUnit.getUnitId(), bundlePayload);
		// The bundle was only preadvised before the RM; after it, it must be ACTIVE.
		assertTrue(UnitVisitStateEnum.ACTIVE.equals(bundledUnit.getUnitVisitState()));
		
		endHibernate();

	}

	/**
	 * Preadvises an empty storage container arriving by truck, with no carrier id and no remark,
	 * through "ordPreadviseStorageEmpty". It fails the test if the request fails.
	 */
	private void preadviseRMcontainer(String inCtrId, EquipType inEquipType, ScopedBizUnit inLine) {

		FieldChanges input = new FieldChanges();
		input.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
		input.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEquipType.getEqtypGkey());
		input.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, LocTypeEnum.TRUCK);
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
		input.setFieldChange(UnitField.UNIT_REMARK, null);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "", input, null);
		request.addCrudOperation(crudOperation);

		BizResponse response = CrudDelegate.executeBizRequest(request, "ordPreadviseStorageEmpty");

		// confirm the preadvise transaction is successful
		assertFalse(response.hasRequestFailed());
	}

	public void testReceiveEmptyTransactionWithApplyContainerHazards() throws Exception {

		// Add a RM
		final String ctrId = "RMTY210410";
		// Single-element arrays let the lambdas below store results for later lambdas, since a
		// lambda can capture only effectively final locals.
		final Serializable[] tranGkey = new Serializable[1];
		final Serializable[] ctrGkey = new Serializable[1];
		final EquipType[] txnCtrType = new EquipType[1];
		final ScopedBizUnit[] line = new ScopedBizUnit[1];
		final TruckingCompany[] tc = new TruckingCompany[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];

		//
		// Purge if exists:
		//
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.RM);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
			Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType[0].getEqtypId(), DataSourceEnum.TESTING);
			line[0] = findOrCreateTestScopedBizUnit("APL", BizRoleEnum.LINEOP);
			assertNotNull(line[0]);
			// The generic truck visit of the complex serves as both the arrival and the departure
			// carrier of the preadvised unit.
			CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			// The unit is preadvised with no hazards; any hazards found at the end came from the
			// transaction.
			getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
			assertNotNull(ufv);
			Unit unit = ufv.getUfvUnit();
			assertNotNull(unit);
			ctrGkey[0] = unit.getUnitGkey();

			Gate gate = findGate();
			// The final hazard check depends on ApplyContainerHazards running on the office stage
			// for RM at this gate.
			RoadTestUtils.
					includeTask(gate, false, "office", TranSubTypeEnum.RM, "ApplyContainerHazards", (String[][]) null);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			// The hazard travels on the transaction (TRAN_HAZ), not on the unit.
			Hazards haz = Hazards.createHazardsEntity();
			haz.addHazardItem(ImdgClass.IMDG_11, "1100");

			tc[0] = findOrcreateTruckingCompany();
			tvd[0] = createTruckVisit("MG", "office");

			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType[0].getEqtypId());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
			fields.setFieldChange(RoadField.TRAN_HAZ, haz);
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

			BizResponse response = new BizResponse();
			// A BizViolation from the submit is ignored here; the outcome is judged only by the
			// hazard check in the next session.
			try {
				_roadFacade.submitTransaction(req, response);
			} catch (BizViolation v) {
			}
		}).throwIfError();

		// Verify the unit has hazards
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(ctrGkey[0]);
			// Passes only if ApplyContainerHazards moved the transaction hazards onto the
			// preadvised unit.
			assertTrue("Unit is not hazards", unit.getGoods().getGdsIsHazardous());
		}).throwIfError();
	}

	/**
	 * Here the hazard is attached to the yard unit before the DM, and the unit is reserved to an
	 * EDO so the DM can name it directly.
	 */
	public void testDeliverEmptyTransactionWithApplyContainerHazards() throws Exception {

		// Add a DM
		final String ctrId = "DMTY210410";
		final String edoNbr = "MTEDO210410";
		final Serializable[] tranGkey = new Serializable[1];
		final Serializable[] ctrGkey = new Serializable[1];
		final EquipType[] txnCtrType = new EquipType[1];
		final ScopedBizUnit[] line = new ScopedBizUnit[1];
		final TruckingCompany[] tc = new TruckingCompany[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
		final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
		final EquipmentOrderItem[] orderItem = new EquipmentOrderItem[1];
		final GoodsBase[] goods = new GoodsBase[1];

		//
		// Purge if exists:
		//
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.DM);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
			Container ctr = findOrCreateTestCtr(ctrId, txnCtrType[0].getEqtypId(), "MSC");
			line[0] = findOrCreateTestScopedBizUnit("MSC", BizRoleEnum.LINEOP);
			assertNotNull(line[0]);
			CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			// Create the unit in the yard
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", truck, truck);
			unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
			unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

			// Attach a hazard to the container in the yard
			Hazards haz = Hazards.createHazardsEntity();
			haz.addHazardItem(ImdgClass.IMDG_11, "1100");
			unit.attachHazards(haz);

			edo[0] = getEDO(edoNbr);
			assertNotNull(edo[0]);
			orderItem[0] = EquipmentOrderItem.findOrCreateOrderItem(edo[0], Long.valueOf(100), ctr.getEqEquipType());
			assertNotNull(orderItem[0]);

			// Reserve the container for the EDO
			orderItem[0].reserveEq(ctr);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = reloadUfvById(ctrId);
			assertNotNull(ufv);
			Unit unit = ufv.getUfvUnit();
			assertNotNull(unit);
			ctrGkey[0] = unit.getUnitGkey();

			Gate gate = findGate();
			RoadTestUtils.
					includeTask(gate, false, "office", TranSubTypeEnum.DM, "ApplyContainerHazards", (String[][]) null);

			// With these two tasks excluded, the container comes from the fields below, where
			// ctrId is both the number and the assigned number.
			RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.DM, "SelectEmptyContainer");
			RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.DM, "RejectContainerRequired");
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			tc[0] = findOrcreateTruckingCompany();
			tvd[0] = createTruckVisit("MG", "office");

			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
			fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType[0].getEqtypId());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#DMTY170410");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
			fields.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, orderItem[0].getEqboiGkey());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

			BizResponse response = new BizResponse();
			try {
				_roadFacade.submitTransaction(req, response);
				// If the submit throws, tranGkey[0] stays null and the next session has no
				// transaction to load.
				tranGkey[0] = (Long) response.getCreatedPrimaryKey();
				assertNotNull(tranGkey[0]);
			} catch (BizViolation v) {
			}
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			// Verify the unit associated with the transaction has hazards
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran);
			// Checked through the transaction's own unit, so this also confirms the DM was
			// attached to the reserved unit.
			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);
			goods[0] = tranUnit.getUnitGoods();
			assertTrue("Unit is not hazards", goods[0].getGdsIsHazardous());
		}).throwIfError();
	}

	//
	// Helpers
	//

	private TruckVisitDetails createTruckVisit(String inTruckLicNbr, String inBatNbr, String inDriverCardId, String inDriverLicNbr) {
		// Builds a truck visit at the gate from findGate() with status OK, created now, and the
		// given BAT, driver card and licence numbers.
		Gate gate = findGate();
		TruckVisitDetails visit;

		// Any earlier visit for this truck licence is purged first, so each run starts with a new
		// visit.
		purgeCarrierVisit(inTruckLicNbr);

		visit = TruckVisitDetails.createTestVisit(inTruckLicNbr, gate);
		visit.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		visit.setTvdtlsCreated(ArgoUtils.timeNow());
		visit.setTvdtlsBatNbr(inBatNbr);
		visit.setTvdtlsDriverCardId(inDriverCardId);
		visit.setTvdtlsDriverLicenseNbr(inDriverLicNbr);
		return visit;
	}

   ////////////////////////////////////////////////////////////
	// Test methods
	////////////////////////////////////////////////////////////

   /**
	 * Create a truck visit.
	 * Select DI transaction showing temperature-controlled unit.
	 * Verify the temperature-controlled unit has its Reefer Details field populated.
	 */
	public void testReeferDetailsWithDITran(){
      // These ids are fixed, so the purge and cancel calls below clear leftovers from earlier runs
      // before anything is created.
      String ctrId = "CTRU90515A";
      String truckId = "TRAN90515A";
		String drvLic = "DRV90515A";
		String truck = "ACME";

		createTruck(truckId);

      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
		TruckDriver driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, trkc, null, null);

      purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DI);

		// clear any active truckvisits with this truckid and trucking company 
		TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(truckId,
                                    trkc.getBzuGkey(), 1);
		if (cancelTvd != null) {
			cancelTrkVisit(cancelTvd);
		}
		// The visit is built in one session, created after that session ends, and its gkey is read
		// back in a fresh session.
		startHibernateAtYard1111();
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setDriverLicense(drvLic);
		TestTruckVisitHandler tvh = trVisit01.
				setTruckId(truckId).
				setTruckingCompany(trkc.getBzuGkey()).
				setTruckDriver(driver.getDriverGkey()).
				setNextStageId("office");
		endHibernate();
		tvh.createTruckVisit();	

		startHibernateAtYard1111();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);
		endHibernate();

		startHibernateAtYard1111();		
		try {
         TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			// Pick Vessel 
         CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// findOrCreate EqType - Temperature Controlled Type
			EquipType eqType = EquipType.findOrCreateEquipType("4230");
			// The flag is set on every run because findOrCreate may hand back an existing 4230
			// type. The reefer-details check at the end depends on the unit being temperature
			// controlled.
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
         Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
      	Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
         unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		} catch (BizViolation bv) {
			fail("Exception encountered while reservation: " + bv.getMessage());
		} catch (Exception qe) {
			fail("Exception encountered while reservation: " + qe.getMessage());
		}
		endHibernate();

		// Create a DI transaction.
		startHibernateAtYard1111();
      TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Include the 'Apply Reefer Details' Task.
		diTran.includeTask("ApplyReeferDetails").
				excludeTask("RejectDriverUnknown").
				excludeTask("RejectDriverNotProvided");

      // The 10.0 set here must come back as the unit's required temperature in Celsius. The final
      // assertEquals compares Double objects, so only an exact 10.0 passes.
      diTran.setTruckVisitDetails(truckVisitGkey).
            setTranSubType(TranSubTypeEnum.DI).
				setContainer(ctrId).
               setTempRequired(10.0).
				setContainerAssigned(ctrId).
				setNotes("QACTR#" + ctrId).
				submitTransaction();

		// Store the Truck Transaction GKey for later use.
      Long tranGkey1 = diTran.getTranGkey();
		assertNotNull(tranGkey1);
		endHibernate();

		// Verify the temperature(s).
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
		assertNotNull(tran);
		Unit tranUnit = tran.getTranUnit();
		assertNotNull(tranUnit);
		// With no reefer requirement on the goods, this test fails on the assertNotNull below.
		GoodsBase goods = tranUnit.getUnitGoods();
		ReeferRqmnts reeferReq = goods.getGdsReeferRqmnts();
		assertNotNull(reeferReq);
		Double tempRequired = reeferReq.getRfreqTempRequiredC();
		assertNotNull(tempRequired);		
		assertEquals("Temp Required.", Double.valueOf(10.0), tempRequired);
		endHibernate();
	}


   /**
    * Create a RE transaction with a domestic DOMESTIC booking
    *
    * Create a DOMESTIC booking.
    *
    * Then submit a truck transaction for RE
    * with a valid order nbr and trucking company.
    */
   public void testREtransactionWithDomesticBooking() throws Exception {

      // These are captured in the first session so the unit's category can be compared with the
      // booking's after the transaction is submitted.
      UnitCategoryEnum bkgCategory= null;
      EquipmentOrderItem  eqoi=null;
      Booking bkg = null;
      startHibernateAtYard1111();

      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckVisitDetails tvd = createTruckVisit("MG", "office1");

      EquipType txnCtrType = findOrcreateTranCtrType();
      Commodity comm = Commodity.findOrCreateCommodity("ALUM");
      ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");
      CarrierVisit  vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NYK-0001");
      RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

      bkg = Booking.findOrCreateBooking("DOMESTIC_BOOK",  line,
                                        vv, FreightKindEnum.FCL,
                                        rp, null, null, UnitCategoryEnum.DOMESTIC);
      HibernateApi.getInstance().saveOrUpdate(bkg);

      assertEquals(UnitCategoryEnum.DOMESTIC, bkg.getEqoCategory());
      bkgCategory = bkg.getEqoCategory();
      eqoi =  EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, txnCtrType);
      HibernateApi.getInstance().saveOrUpdate(eqoi);

      endHibernate();

      startHibernateAtYard1111();

      FieldChanges fields = new FieldChanges();
      // The order item is looked up again inside this session, using the same booking, quantity
      // 100 and container type that were saved above.
      eqoi =  EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, txnCtrType);
      fields.setFieldChange(RoadField.TRAN_CTR_NBR, "APLU001234");
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      tc.getBzuGkey().toString();
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,
                            txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO,
                             bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM,
                            eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1,"TruckTransaction",fields , null);
      req.addCrudOperation(crud);
      // The stage and gate go in as request parameters, separate from the field changes. They must
      // match the "office" stage and "MG" gate of the truck visit created above.
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
      BizResponse response = new BizResponse();
      _roadFacade.submitTransaction(req, response);
      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);
      displayResponse(response);

      endHibernate();

      String failMsg = "Failed to create RE domestic truck transaction--severe messages encountered.";
      // This runs after the session ends; the check reads only the response messages gathered
      // during submit.
      assertFalse(failMsg, response.containsMessageLevel(MessageLevel.SEVERE));
      startHibernateAtYard1111();
// Get the truck transaction. See that it has a Unit with Unit Category DOMESTIC
      TruckTransaction tt = (TruckTransaction) _hibernateApi.load(TruckTransaction.class,
                                  tranGkey);
      Unit unit = tt.getTranUnit();
      // If the transaction has no unit, the category checks are skipped and the test still passes.
      if (unit != null) {
         UnitCategoryEnum unitCategory = unit.getUnitCategory();
         assertEquals(unitCategory, bkgCategory);
         assertEquals(UnitCategoryEnum.DOMESTIC, unitCategory);
      }
      endHibernate();

   }

   /**
    * The purpose of the test is to insure that a DM can be performed for an
    * unknown booking and that the unit and booking attributes are as expected.
    *
    * Run a DM transaction for an unknown booking.
    *
    * Make sure the booking has the expected attributes. Make sure the unit has the expected attributes.
    */
   public void donottestDMtransactionForUnknownBooking() throws Exception {

      final String testGateId = "TEST_GATE";

      // These strings describe a truck transaction.
      String ctrId = ArgoTestUtil.getUniqueId("DMU", 7);
      String bookingId = ArgoTestUtil.getUniqueId("DM_BOOK", 3);
      String trkLic = "UBTV0411";
      String trkCompany = "UBTRK10401";
      String lineId = "APL";
      String carrierVisit = "UBK-0001";
      String ingateStageId = "ingate";

      String vesselId = "NE5";
      String lloydsId = "NE45";
      String callSign = "NE45";

      // Create the necessary objects to go into the test transaction.
      startHibernateAtYard1111();

      // Trucking company
      TruckingCompany tc = findOrcreateTruckingCompany();
      // Line operator
      ScopedBizUnit line = LineOperator.findOrCreateLineOperator("LINE_ID");
      line.setFieldValue(ArgoGuiMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
      // Container type
      EquipType txnCtrType = findOrcreateTranCtrType();
      Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(), DataSourceEnum.TESTING);

      //associate the container with the line operator
      setEqOperator(ctr, line, DataSourceEnum.TESTING);

      //create a unit for the container in the yard
      UnitFacilityVisit ufv = createInYardUfv(ctr);
      // The unit starts empty; the final checks expect it to stay MTY even though the new booking
      // is FCL.
      ufv.getUfvUnit().setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

      // Carrier visit
      CarrierVisit cv = getVvFinder().createTestVesselVisit(
            ContextHelper.getThreadFacility(), "VSLCLS", "VSLSRV", "LINE_ID", "UBK-0001",
                  vesselId, vesselId, lloydsId, lloydsId, "UIB1", "UOB1", null);
      assertNotNull("carrier visit is null ", cv);
      VisitDetails vvd = cv.getCvCvd();
      assertNotNull(vvd);

      CarrierItinerary itinerary = vvd.getCvdItinerary();
      RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
      // The itinerary calls at this facility's own routing point first and LYT second.
      itinerary.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId() });
      itinerary.addCarrierCall("LYT", "2", new String[] { "LYT" });

      RoutingPoint pod1 = getRoutingPoint1();

      endHibernate();

      // Configure the gate tasks.
      startHibernateAtYard1111();

      // get the gate and include the ReadUnitActive, CreateOrderIfUnknown and CreateOrderItemIfUnknown
      // tasks for the DM transaction type at the ingate stage.
      Gate gate = RoadTestUtils.findOrCreateTestGate();

      // With this parameter set to "true", the booking created for the unknown number is expected
      // to be EXPORT, while the unit's category is expected to be STORAGE.
      String[][] parameters = new String[][] {{"setCategoryAsExportOnCreatingBooking", "true"}};
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "ReadUnitActive", (String[][]) null);
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "CreateOrderIfUnknown", parameters);
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "CreateOrderItemIfUnknown", (String[][]) null);

      // Create the truck visit object.
      FieldChanges visitFieldChanges = new FieldChanges();
      visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);

      TruckVisitDetails tvd = RoadTestUtils.createTruckVisit(trkLic, trkCompany, visitFieldChanges);

      // Submit the DM truck transaction.

      FieldChanges fields = new FieldChanges();
      fields.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
      fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_LINE_ID, "LINE_ID");
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO_NBR, bookingId);
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      // The same carrier visit and line are used later to find the booking by its uniqueness
      // criteria.
      fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, vvd.getCvdCv().getCvGkey());
      fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, pod1);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1,"TruckTransaction",fields , null);
      req.addCrudOperation(crud);
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), ingateStageId);
      req.setParameter(RoadField.GATE_ID.getFieldId(), testGateId);
      BizResponse response = new BizResponse();
      _roadFacade.submitTransaction(req, response);

      // Get the key and check that it exists.
      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);
      displayResponse(response);

      endHibernate();

      // Spot check results: booking freight kind and category, unit freight kind and category.
      startHibernateAtYard1111();
      // Get the truck transaction.
      TruckTransaction tt = (TruckTransaction) _hibernateApi.load(TruckTransaction.class,
                                  tranGkey);
      // Get the Unit out of the tt.
      Unit unit = tt.getTranUnit();
      // Get the booking.
      Booking bkg = Booking.findBookingByUniquenessCriteria(bookingId, line, vvd.getCvdCv());

      assertEquals(FreightKindEnum.FCL, bkg.getEqoEqStatus());
      assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind());
      assertEquals(UnitCategoryEnum.EXPORT, bkg.getEqoCategory());
      assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());

      endHibernate();
   }

	/**
	 * Create a truck visit.
	 * Configure Proceed If Trouble on the current stage DI trantype.
	 * Execute DI transaction which is sent to trouble.
	 * Transaction should move to next stage due to proceed if trouble.
	 */
	public void testProceedIfTroubleConfiguration(){

		String ctrId = "CTRU7281A";
		String truckId = "TRAN7281A";
		String truck = "ACME";
		String currentStageId="office";
		String nextStageId="callup";
		startHibernateAtYard1111();
		// RejectDriverUnknown is turned off at gate level for the office stage. The DI transaction
		// below turns it back on for itself, and with no driver on this visit that task is
		// expected to send the transaction to trouble.
		RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown", GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
		purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DI);
		// Any leftover visit for this truck id is cancelled so that the visit created below is the
		// active one.
		cancelTruckVisitByTruckId(truckId);
		createTruck(truckId);

		startHibernateAtYard1111();
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);

		endHibernate();
		startHibernateAtYard1111();
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		TestTruckVisitHandler tvh = trVisit01.
				setTruckId(truckId).
				setTruckingCompany(trkc.getBzuGkey()).
				setNextStageId(currentStageId);

		endHibernate();
		tvh.createTruckVisit();

		startHibernateAtYard1111();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);
		TruckVisitDetails tvd01 = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
		Gate gate = tvd01.getTvdtlsGate();
		// Each link in the chain may be missing. If the DI type is not found at this stage,
		// nextStageId keeps its default "callup" and Proceed If Trouble is not set.
		if(gate!=null){
			GateConfiguration gateConfig = gate.getGateConfig();
			sleep(60);
			if(gateConfig!=null){ 
				GateConfigStage gateConfigStage = gateConfig.getStageById(currentStageId);
				if(gateConfigStage != null ){
					GateStageTranType tranType = gateConfigStage.getTranTypeById(TranSubTypeEnum.DI.getKey());
					if(tranType != null){
						// This is the stage the DI transaction should reach despite trouble, and
						// it is what the final assertion compares against.
						nextStageId= tranType.getTrantypeNextStageId();
						tranType.setTrantypeProceedIfTrouble(true);
						gateConfig.markChanged();
					}
				}
				// Saved whenever a configuration exists, even if the stage or transaction type was
				// not found and nothing changed.
				HibernateApi.getInstance().saveOrUpdate(gateConfig);
			}
		}

		endHibernate();
		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			// Pick Vessel 
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// findOrCreate EqType - Temperature Controlled Type
			EquipType eqType = EquipType.findOrCreateEquipType("4230");
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
			Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
			Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		} catch (BizViolation bv) {
			fail("Exception encountered while reservation: " + bv.getMessage());
		} catch (Exception qe) {
			fail("Exception encountered while reservation: " + qe.getMessage());
		}

		endHibernate();

		// Create a DI transaction.
		startHibernateAtYard1111();
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Include the 'Reject Driver Unknown' Task.
		diTran.includeTask("RejectDriverUnknown");

		// submitTransactionSendToTrouble expects the transaction to end up in trouble. The check
		// below then expects it to have advanced anyway, because of Proceed If Trouble.
		diTran.setTruckVisitDetails(truckVisitGkey).
		setTranSubType(TranSubTypeEnum.DI).
		setContainer(ctrId).
				setTempRequired(10.0).
		setContainerAssigned(ctrId).
		setNotes().submitTransactionSendToTrouble();

		// Store the Truck Transaction GKey for later use.
		Long tranGkey1 = diTran.getTranGkey();
		assertNotNull(tranGkey1);
		endHibernate();

		// Verify the Tran and next stage:
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,tranGkey1);
		assertNotNull(tran);
		assertEquals("Next Stage ID:", nextStageId, tran.getTranNextStageId());

		endHibernate();
	}

    /**
     * Sends a DI tran to trouble upon submit, proceeds it to callup and checks that the tran
     * and the truck visit keep the trouble status.
     */
    public void testIfTroubleStatusMaintained() {

        String ctrId = "CTRU8101A";
        String truckId = "TRAN8101A";
        String truck = "ACME";
        String currentStageId = "office";
        String nextStageId = "callup";

        // Ids are fixed strings, so leftovers from earlier runs are removed before the test
        // creates them again.
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        cancelTruckVisitByTruckId(truckId);

        createTruck(truckId);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        startHibernateAtYard1111();
        RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown",
                GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        startHibernateAtYard1111();
        //create visit
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        TestTruckVisitHandler tvh = trVisit01.setTruckId(truckId).setTruckingCompany(trkc.getBzuGkey()).setNextStageId(
                currentStageId);
        endHibernate();

        tvh.createTruckVisit();
        startHibernateAtYard1111();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created

        TruckVisitDetails tvd01 = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);

        Gate gate = tvd01.getTvdtlsGate();
        if (gate != null) {
            GateConfiguration gateConfig = gate.getGateConfig();
            sleep(60);
            if (gateConfig != null) {
                GateConfigStage gateConfigStage = gateConfig.getStageById(currentStageId);
                if (gateConfigStage != null) {
                    GateStageTranType tranType = gateConfigStage.getTranTypeById(TranSubTypeEnum.DI.getKey());
                    if (tranType != null) {
                        nextStageId = tranType.getTrantypeNextStageId();
                        // The callup step below depends on this flag. A DI tran sent to trouble
                        // has to be allowed to proceed to callup. saveOrUpdate below writes the
                        // change before the session ends.
                        tranType.setTrantypeProceedIfTrouble(true);  // for call up condition
                    }
                }
                HibernateApi.getInstance().saveOrUpdate(gateConfig);
            }
        }
        endHibernate();

        startHibernateAtYard1111();
        try {

            TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            EquipType eqType = EquipType.findOrCreateEquipType("4230");
            // The type is marked temperature controlled to match setTempRequired(10.0) in the gate
            // checks below.
            eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

            Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
            // The unit's outbound carrier is the truck visit's carrier visit, so it is tied to
            // this truck visit.
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
            // The unit is made an IMPORT so it can be the subject of the DI tran.
            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        } catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }
        catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();

        startHibernateAtYard1111();
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        // The stage setup above excluded RejectDriverUnknown on submit. It is turned back on for
        // this tran only, so that the submit sends the tran to trouble.
        diTran.includeTask("RejectDriverUnknown");
        diTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransactionSendToTrouble().
                proceedToCallup();
        Long tranGkey1 = diTran.getTranGkey(); // save for callup
        assertNotNull(tranGkey1);

        // The callup handler is built from the saved gkey, so it acts on the same tran that went
        // to trouble, not on a new one.
        TestTruckTransactionHandler diTranCallup = getTestDITruckTransactionCallup(tranGkey1);
        // The driver and exchange lane tasks are excluded so this submit and proceed run without
        // those tasks. The trouble state is then the only thing the asserts below test.
        diTranCallup.
                excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided").
                excludeTask("AssignExchangeLane").
                excludeTask("NotifyXpsOfExchangeLane");
        diTranCallup.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransaction().proceedToYard();


        endHibernate();
        //Test that trouble status got maintained on the tran and TV when appear into trouble stage
        startHibernateAtYard1111();
        // The tran is loaded in a fresh session, so the status comes from what was persisted, not
        // from the handler's objects.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran);

        // tran status shld be Trouble here
        assertEquals("Tran Status:", TranStatusEnum.TROUBLE, tran.getTranStatus());

        TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
        assertEquals("Visit Status:", TruckVisitStatusEnum.TROUBLE, tvd.getTvdtlsStatus());


        endHibernate();
    }
    /**
     * Sends a DI tran to trouble upon submit and checks that the tran has the flag
     * TranHadTrouble set.
     */
    public void testTranHadTroubleRecorded() {

        String ctrId = "CTRU9101A";
        String truckId = "TRAN9101A";
        String truck = "ACME";
        String currentStageId = "office";
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        cancelTruckVisitByTruckId(truckId);

        startHibernateAtYard1111();
        // The same stage setup as in the first test. The tran re-includes the task so that submit
        // goes to trouble.
        RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown", GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        createTruck(truckId);
        startHibernateAtYard1111();
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        endHibernate();

        startHibernateAtYard1111();
        //create visit
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        TestTruckVisitHandler tvh = trVisit01.setTruckId(truckId).setTruckingCompany(trkc.getBzuGkey()).setNextStageId(
                currentStageId);
        endHibernate();

        tvh.createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created

        startHibernateAtYard1111();
        try {

            TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            EquipType eqType = EquipType.findOrCreateEquipType("4230");
            eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

            Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        } catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }
        catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();

        startHibernateAtYard1111();
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        diTran.includeTask("RejectDriverUnknown");
        diTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(ctrId).
                setTempRequired(10.0). // for gate check
                setContainerAssigned(ctrId). // for gate check
                setNotes().
                submitTransactionSendToTrouble();
        // Only the gkey outlives this session, and the flag is read after reloading.
        Long tranGkey1 = diTran.getTranGkey();
        assertNotNull(tranGkey1);
        endHibernate();

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran);

        // tran Had Trouble shld be TRUE
        assertEquals("Tran Had Trouble:", Boolean.TRUE, tran.getTranHadTrouble());
  
        endHibernate();
    }

    /**
     * Books an appointment against an order item, then checks that RejectAppointmentOrderItemQtyExceeded
     * rejects a container that is not the appointed one and accepts the appointed container.
     */
    public void testRejectAppointmentOrderItemQtyExceeded() {
        String ctrId1 = "VEVU1231234";
        String ctrId2 = "KEKU7657654";
        String ctrId3 = "GEGU4564567";

        final String trkId = "TETU01";
        final String trkCmpyId = "ACME";
        final String bkgNbr = "BKGMUM1";
        final String vslId = "VSVL01";
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeUnit(ctrId3);
        cancelTransaction(ctrId1, TranSubTypeEnum.RE);
        createTruck(trkId);
        createContainer(ctrId1);


        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId1);
        assertNotNull(ctr);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        TruckingCompany trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);
        Booking bkg = getBooking(bkgNbr, vslId);
        assertNotNull(bkg);
        // The order item is for 2 units of type 2200, which is the quantity the rejection check
        // later counts against.
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 2l, eqType);
        bkg.getEqboGkey();
        // The gkey is kept so the order item can be reloaded in each later session.
        Long eoiGkey = eoi.getEqboiGkey();
        endHibernate();

//create truck visit
        TestTruckVisitHandler trVisit = getTestTruckVisitDetails();
        trVisit.setTruckId(trkId).setTruckingCompany(trkCmpy.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey); //Make sure that visit is created
//create receive tran
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();
        reTran.excludeTask("RejectDriverNotProvided").
                excludeTask("RejectDriverUnknown").
                excludeTask("RejectGrossWeightRequired").
                excludeTask("RejectCommodityRequired").
                excludeTask("AdjustTally");
        reTran.setTruckVisitDetails(truckVisitGkey).
                setTranSubType(TranSubTypeEnum.RE).
                setContainer(ctrId1).
                setSeal("SEAL1").
                setBooking(bkg.getEqboNbr()).
                setOrderItem(eoi.getEqboiGkey()).
                setNotes().
                submitTransaction();
        // This RE tran for ctrId1 is the first use of the order item. It must end with status OK
        // for the quantity count below to hold.
        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey); //Make sure that tran is created
        //Check the tran status
        startHibernateAtYard1111();
        // The assert message is shown when the status is not OK.
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //Tran status should be ok
        assertEquals("Transaction is in Trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        //######create appt quota

        String ruleSetId = "MRRLSET002";
        String ruleId = "MRRLEID002";

//                Create AppointmentQuotaRuleSet and AppointmentQuotaRule

        java.util.Calendar calendar = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2009);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();
        // The effect window runs from 2009-01-01 00:00 to 2009-01-29 00:00, and the requested day,
        // Jan 15, falls inside it.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();
        Calendar time = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Only the time of day matters for the rule window. The date is pinned to 1970-01-01 and
        // the hours are 09:00 and 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        Date startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);
        Date endTimeDate = time.getTime();
        Calendar requestedDate = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2009);
        requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        //======================for booking the first appt====================//

        Calendar expectedDate = new java.util.GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2009);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();

        // The slot end is 09:59:00, one minute before the next hour.
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();

        startHibernateAtYard1111();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");
        AppointmentQuotaRule rule = AppointmentQuotaRule.
                findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "RuleSetQuota created",
                        startTimeDate, endTimeDate, 15L, 60L, 0L, null);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // Receive and deliver full quotas are both 10, so one appointment stays well within the
        // quota.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));

        // The field values set above are persisted here before the session ends.
        Roastery.getHibernateApi().update(rule);
        // Only the gkey is kept, because the rule entity is not reused in later sessions.
        Serializable ruleGkey = rule.getAruleGkey();
        endHibernate();

        // Find the quota rule set and a gate with that quota rule set
        startHibernateAtYard1111();
        String gateQuotaRuleSetId = "APPT_CTR_RULE";

        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(gateQuotaRuleSetId);
        // Create gate appt if it doesn't exist
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT",
                "AppointmentGateConfig");

        Long gateGkey = gate.getGateGkey();
        endHibernate();
        //find or create line operator

        startHibernateAtYard1111();
        ScopedBizUnit lop = findOrcreateLineOperator();

        //appt1

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        // This appointment reserves ctrId2 against the same booking and order item that the RE
        // tran for ctrId1 used.
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.DOE);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey());

        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkg.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());

        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        // The slot is given explicitly as 09:00 to 09:59 on Jan 15. It lies inside the rule's
        // 09:00 to 11:00 window, not around the requested 14:30.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        BizResponse res = new BizResponse();

        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }

        // The facade can report errors in the response without throwing, so the response is
        // checked separately from the catch.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();
        //================================== select the same order and order item
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG");
        TruckingCompany trkc = createTruckingCompany("ACR");
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran2.setTranStageId("office");
        assertNotNull(tran2);
        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tran2);
        // The order item is reloaded in this session instead of using the instance from the
        // earlier one.
        eoi = (EquipmentOrderItem)
                _hibernateApi.load(EquipmentOrderItem.class, eoiGkey);
        tvTran2.getTran().setTranEqoItem(eoi);
        tvTran2.getTran().setTranSubType(TranSubTypeEnum.RE);
        tvTran2.getTran().setTranCtrNbr(ctrId3);
        // The stage is set from the gate config, because the task is run directly on the holder
        // and not through a submit.
        tvTran2.setStage(tvTran2.getConfig().getStage(tran2.getTranStageId()));
        // The appointment number is cleared, so the task cannot match an appointment by number and
        // has to decide from the order item quantity and the container id.
        tvTran2.getTran().setTranAppointmentNbr(null);
        try {
            // The order item allows 2 units. The RE tran for ctrId1 already uses one and the
            // appointment reserves the other for ctrId2, so 2 - 1 - 1 = 0 remain and ctrId3 must
            // be rejected.
            new RejectAppointmentOrderItemQtyExceeded().execute(tvTran2);
            // The task reports the rejection through the message collector and does not throw, so
            // the test checks for the message key instead of an exception.
            assertTrue("RejectAppointmentOrderItemQtyExceeded should fail here",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();

        // use the container booked by appointment1
        startHibernateAtYard1111();
        TruckTransaction tran3 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        tran3.setTranStageId("office");

        TransactionAndVisitHolder tvTran3 = new TransactionAndVisitHolder(tvdtls, tran3);
        eoi = (EquipmentOrderItem)
                _hibernateApi.load(EquipmentOrderItem.class, eoiGkey);

        tvTran3.getTran().setTranEqoItem(eoi);
        tvTran3.getTran().setTranSubType(TranSubTypeEnum.RE);
        // ctrId2 is the container reserved by the first appointment, so it fits the reserved unit
        // even though the tran carries no appointment number.
        tvTran3.getTran().setTranCtrNbr(ctrId2);
        tvTran3.setStage(tvTran3.getConfig().getStage(tran3.getTranStageId()));
        tvTran3.getTran().setTranAppointmentNbr(null);

        try {
            RejectAppointmentOrderItemQtyExceeded task = new RejectAppointmentOrderItemQtyExceeded();

            task.execute(tvTran3);
            // This check expects no GATE__BKG_QTY_EXCEEDED message from tran2 to remain in the
            // collector used in this new session.
            assertFalse("RejectAppointmentOrderItemQtyExceeded should NOT fail here",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));
        } catch (Exception e) {
            failOnException("failed on exception", e);
        }

        endHibernate();
        // Cleanup removes all three containers so the fixed ids can be reused on the next run.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeUnit(ctrId3);


        startHibernateAtYard1111();
        // The first RE tran is reloaded by gkey, cancelled and then deleted so it no longer counts
        // against the booking.
        tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        cancelTransaction(tran);
        HibernateApi.getInstance().delete(tran, true);
        endHibernate();
    }

	public void testFacilitySensitiveTruckVisitSearch() {

		// Constants

		String trkLic = "TRKLIC7"; 
		String trkId = "TRK7";

		String ctctMainGatePreCheckStage = "Pre Check";
		String ctmptMainGatePreCheckStage = "Pre Check";
		
		String ctr1 = "MAHU2051983";
		String ctr2 = "MAHU2382007";

		
		// Clean up before we start testing. Delete Units, TVDs etc from previous test runs.

		purgeUnitsByEqId(ctr1);
		purgeUnitsByEqId(ctr2);

		TruckingCompany trkC = TruckingCompany.findTruckingCompany(trkId);
		// Leftover truck visits are looked up and cancelled once per yard, each in that yard's
		// session, because the same truck may have a visit in both facilities.
		if (trkC != null) {
			startHibernateAtYard1111();
			TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId,
					trkC.getBzuGkey(), 1);
			if (cancelTvd != null) {
				cancelTvd.cancelTruckVisitAndTransactions();
			}
			endHibernate();

			startHibernateAtYard1121();
			cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId, trkC.getBzuGkey(), 1);
			if (cancelTvd != null) {
				cancelTvd.cancelTruckVisitAndTransactions();
			}
			endHibernate();
		}


		// Create data that will be needed for testing
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		startHibernateAtYard1111();
		Gate ctctGate = rtm.findOrCreateGateWithDefaultStages("CTCT-GATE", "CTCT_MainGate.xml");
		assertNotNull(ctctGate); 
		endHibernate();

		startHibernateAtYard1121();
		Gate ctmptGate = rtm.findOrCreateGateWithDefaultStages("CTMPT-GATE", "CTMPT_Gate.xml");
		assertNotNull(ctmptGate);
		Serializable ctmptGateGkey = ctmptGate.getGateGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(trkId);
		Serializable tcGkey = trkCompany.getBzuGkey();

		// Create a truck visit in CTCT facility at CTCT Main Gate. Set status as OK but do nothing else.
		TruckVisitDetails tvdFcy111 = TruckVisitDetails.create(ctctGate, trkCompany, trkLic);
		tvdFcy111.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		tvdFcy111.setTvdtlsNextStageId(ctctMainGatePreCheckStage);
		endHibernate();

		//2. Create Truck visit detail
		
		startHibernateAtYard1121();
		FieldChanges tvFields = new FieldChanges();
		tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
		tvFields.setFieldChange(RoadField.TVDTLS_GATE, ctmptGateGkey);
		tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tcGkey);
		tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

		BizRequest tvReq = new BizRequest(ContextHelper.getThreadUserContext());
		CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);
		tvReq.addCrudOperation(tvCrud);
		tvReq.setParameter(RoadField.GATE_ID.getFieldId(), ctmptGate.getGateId());
		tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), ctmptMainGatePreCheckStage);

	   BizResponse tvResponse = new BizResponse();
	   try
	   {
		   _roadFacade.createTruckVisit(tvReq, tvResponse);
	   }
	   catch (BizViolation inBizViolation) 
	   {
		   failOnException("", inBizViolation);
	   }
	   displayResponse(tvResponse);
	   // The new visit is fetched by the primary key from the response, not from the request
	   // fields.
	   TruckVisitDetails tvdFcy112 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());
       assertNotNull(tvdFcy112);
       // Both visits share the truck license and trucking company but belong to different
       // facilities. The lookup at yard 1121 must make a new visit rather than return the yard
       // 1111 one, so the keys must differ.
       assertFalse(tvdFcy112.getPrimaryKey().equals(tvdFcy111.getPrimaryKey()));
  
       
	   // Clean up
	   
	   endHibernate();
	}
	
	
	public void testCancelDITranForActiveUfv() 
	{

		String ctrId = "MAHU1982734";
		String truckId = "TRAN734";
		String drvLic = "DRV734";

		// Creates DI transaction at office stage
		
		Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);
		
		// Now that we have the transactin gkye above, do following :		
		// Cancel truck transaction.
				
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran.getTranUfv());
		Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
		
		cancelTransaction(tran);
		endHibernate();
		
		
		// Find the transaction just cancelled and verify that it is now in CANCEL status

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// Cancelling a DI at the office stage must leave the UFV in the yard, S40_YARD.
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		endHibernate();
	
	}

public void testCancelDMTranForECOUTstate() {
	
	String ctrId = "MADU4738291";
	Long tranGkey = null;
	
	UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

	try {
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		// The visit is moved to ARRIVED before any transaction is submitted against it.
		tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		Booking booking;
			booking = findBooking();

		Container ctr = findOrCreateTestCtr(ctrId, "2200", "NYK");
		
		//Remove the old unit from database
		Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		if(existingActiveUnit != null){
			unitMgr.purgeUnit(existingActiveUnit);
		}
		
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "", someTruck, someTruck);
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
	
		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
			fields.setFieldChange(RoadField.TRAN_EQO, booking.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, findBookingItem().getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);

		// did we succeed?
		tranGkey = (Long) response.getCreatedPrimaryKey();
		assertFalse("Failed to create DM truck transaction--severe messages encountered.",
				response.containsMessageLevel(MessageLevel.SEVERE));

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);

		RectifyParms parms = new RectifyParms();
		// The UFV is forced to S50_ECOUT, as if already dispatched. The cancel below must bring it
		// back to S40_YARD at the same yard position.
		parms.setUfvTransitState(UfvTransitStateEnum.S50_ECOUT);
		unitMgr.rectifyUfv(tran.getTranUfv(), parms);

		// Verify that UFV is in correct state and corrct position before cancel.
		
		if (tran != null) {
			// Both the current and the last yard position are checked, so a position change by the
			// cancel would show up as a failure.
			assertEquals("UFV Current Position", "Y-YRD1111", tran.getTranUfv().getUfvLastKnownPosition().getPosName());
			assertEquals("UFV Last Yard Position", "Y-YRD1111", tran.getTranUfv().getLastYardPosition().getPosName());
			assertEquals("UFV Transit State (before cancel)", UfvTransitStateEnum.S50_ECOUT, tran.getTranUfv()
					.getUfvTransitState());

			// Cancel Delivery transaction
			cancelTransaction(tran);

			assertEquals("Transaction Status", TranStatusEnum.CANCEL, tran.getTranStatus());
			assertEquals("UFV Transit State (after cancel)", UfvTransitStateEnum.S40_YARD, tran
					.getTranUfv().getUfvTransitState());
			
		}
		endHibernate();
	
	} catch (BizViolation inBizViolation) {
		failOnException("failed on exception ", inBizViolation);
	} catch (Exception e) {
		failOnException("failed on exception ", e);
	} finally {
		startHibernateAtYard1111();
		purgeUnit(ctrId);
		endHibernate();
	}
}
public void testCancelDMTranForLoadedstate() {

	String ctrId = "SRIU1453999";
	// A one-element array holds the key because the lambdas can capture only effectively final
	// locals. The key set in one session is read in the next.
	final Long[] tranGkey = new Long[1];

	UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

	// The purge runs in a separate session before the test data is created, so the new unit does
	// not clash with a leftover one.
	sessionForYard1111().invokeRunnable(() -> {
		purgeUnit("SRIU1453999");
	}).throwIfError();

	sessionForYard1111().invokeRunnable(() -> {
		TruckingCompany tc = findOrcreateTruckingCompany();

		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		tvd.setOverrideErrors(true);
		tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("EDO-555",
				findOrcreateLineOperator(), null, null);

		Container ctr = findOrCreateTestCtr("SRIU1453999", "2016", "NYK");

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "", someTruck, someTruck);
		// The unit is tied to the EDO order item. Line 349 then checks that the cancel cleared the
		// reservation.
		unit.setUeOrderItem(findEDOOrderItem());
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "SRIU1453999");
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2016");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#SRIU1453999");
		fields.setFieldChange(RoadField.TRAN_EQO, edo.getEqboGkey());
		fields.setFieldChange(RoadField.TRAN_EQO_ITEM, findEDOOrderItem().getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");

		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);

		// did we succeed?
		tranGkey[0] = (Long) response.getCreatedPrimaryKey();
		assertFalse("Failed to create DM truck transaction--severe messages encountered.",
				response.containsMessageLevel(MessageLevel.SEVERE));
			}
	).throwIfError();
	
	sessionForYard1111().invokeRunnable(() -> {
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey[0]);
				
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
		// The outbound carrier is set to this truck visit, so the UFV counts as loaded on this
		// truck.
		parms.setObCv(tran.getTranTruckVisit().getCvdCv());
		unitMgr.rectifyUfv(tran.getTranUfv(), parms);
		
		assertEquals("UFV Transit State (before cancel)", UfvTransitStateEnum.S60_LOADED, tran.getTranUfv()
				.getUfvTransitState());
		// Cancel Delivery transaction
		RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
		// For a DM whose unit is already loaded, the expected status after the cancel is
		// RETURNING, not CANCEL.
		rm.cancelTruckTransaction(tran, null, true);
		
		assertEquals("Transaction Status", TranStatusEnum.RETURNING, tran.getTranStatus());
		assertFalse("Error: Unit reservation has not been cancelled!", tran.getTranUnit().isReservedForBooking());
	}).throwIfError();
}
	public void testCancelDITranForCompletedUfv() 
	{

		String ctrId = "MAHU2346876";
		String truckId = "TRAN876";
		String drvLic = "DRV876";

		// Create DI transaction at office stage
		
		Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);
		
		// Now that we have the transactin gkye above, do following :		
		// 1) Proceed to YARD Stage in office role, therefore advancing UFV and completing transction.
		
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckVisitDetails tranTvd = tran.getTranTruckVisit();
		assertNotNull(tranTvd);
		assertNotNull(tranTvd.getTvdtlsGate());
		// Moving the first DI past the office stage completes it and advances its UFV.
		proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());
		endHibernate();
		
		// 2) Using gate role, Create new DI transaction in office stage to pickup the container 

		startHibernateAtYard1111();
		// The listed tasks are left out of the flow, so the callup needs no driver details and no
		// exchange lane.
		TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);
		diTranCallUp.excludeTask("RejectDriverUnknown")
		.excludeTask("RejectDriverNotProvided")
		.excludeTask("AssignExchangeLane")
		.excludeTask("NotifyXpsOfExchangeLane");
		diTranCallUp
			.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
			.setContainer(ctrId)
			.setContainerAssigned(ctrId)
			.setNotes()
			.submitTransaction()
			.proceedToYard();
		// From here on tranGkey names the second DI transaction. ufvGkey, taken in step 3, still
		// tracks the UFV both transactions share.
		tranGkey =  diTranCallUp.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();
		
		// 3) Using gate role, Proceed previous delivery transaction through Yard stage and complete the transaction.
		// At this point Ufv is in departed state from where it can be rescued if need be.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
		assertNotNull(tran.getTranUfv());
		// The UFV gkey is kept so the UFV can be looked up again by hydrate after the transaction
		// moves on.
		Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
		endHibernate();
		
		startHibernateAtYard1111();
		TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);
		diTranYard.excludeTask("RejectDriverUnknown")
		.excludeTask("RejectDriverNotProvided");
		// The yard-stage submit completes the second DI, which must leave the UFV and unit
		// departed.
		diTranYard
			.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
			.submitTransaction();
		tranGkey =  diTranYard.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();
		
		// 4) Using gate role, Cancel delivery transaction from second stage.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// Before the cancel, both the UFV transit state and the unit visit state must be departed.
		// Otherwise the test does not cover cancelling a completed delivery.
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
		assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));
		endHibernate();
		
		// The cancel runs in its own session, so the checks below read the committed result.
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		cancelTransaction(tran); 
		endHibernate();
		
		// 5) Again using Gate role verify status of transaction and UFV.
		
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertTrue(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		// Count UNIT_ACTIVATE events in the unit history, stopping at the second. Cancelling from
		// departed may bring the unit back with at most one activate event.
		List srvList = getServiceManager().getEventHistory(ufv.getUfvUnit());
		Iterator itr = srvList.iterator();
		int count = 0;
		while (itr.hasNext()) {
			String event = ((IEvent) itr.next()).getEventTypeId();
			if(EventEnum.UNIT_ACTIVATE.getKey().equals(event)) {
				count++;
				if(count > 1) {
					break;
				}
			}			
		}
		assertFalse("UNIT_ACTIVATE event should not be recorded", count > 1);
		endHibernate();
		
	}

    public void testCancelDuplicateDITroubleTran() {
        String truck = "ACME";
        String ctrId = "DHIV987210";
        String truckId = "TRAN210";
        String drvLic = "DRV210";
        String drvLic2 = "DRV211";
        // One-element arrays let the lambdas and callbacks below assign results that later
        // sessions read. Java forbids assigning to captured locals.
        final Long[] tranGkey = new Long[1];
        final Serializable[] ufvGkey = new Serializable[]{null};
        final Serializable[] gApptGkey = new Serializable[]{null};
        final TruckVisitDetails[] tranTvd = {null};
        // Slot 0 holds the original DI transaction and slot 1 holds the duplicate created after
        // the unit departs.
        final TruckTransaction[] tran = new TruckTransaction[2];
        final GateAppointment[] gateAppointment = new GateAppointment[]{null};
        final AppointmentQuotaRuleSet[] quotaRuleSet = new AppointmentQuotaRuleSet[]{null};
        final Long[] gateGkey = new Long[1];
        final ScopedBizUnit[] lop = new ScopedBizUnit[]{null};
        final Serializable[] ruleGkey = new Serializable[]{null};
        final Gate[] gt = new Gate[]{null};
        final String[] gateId = new String[1];

        // Removes units left for this container so the new transaction starts without them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("DHIV987210");
            }
        });

        //Create DI Transaction

        tranGkey[0] = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        //Create the default Appointment Setup for the Yard
        String ruleSetId = "DHIVSET002";
        String ruleId = "DHIVID002";
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2019);
        calendar.set(Calendar.MONTH, Calendar.OCTOBER);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        Date effectStartDate = calendar.getTime();
        // Only the day changes, so the rule is effective from 2019-10-01 00:00 to 2019-10-31 00:00
        // in the yard's time zone.
        calendar.set(Calendar.DATE, 31);

        Date effectEndDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.OCTOBER);
        time.set(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        Date startTimeDate = time.getTime();
        // Rule window is 09:00 to 11:00, both on the fixed date 1970-10-01.
        time.set(Calendar.HOUR_OF_DAY, 11);

        Date endTimeDate = time.getTime();

        //Create appointment for truck DI Transaction


        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Requested for 2019-10-15 14:30, inside the rule's effective dates.
        requestedDate.set(Calendar.YEAR, 2019);
        requestedDate.set(Calendar.MONTH, Calendar.OCTOBER);
        requestedDate.set(Calendar.DATE, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2019);
        expectedDate.set(Calendar.MONTH, Calendar.OCTOBER);
        expectedDate.set(Calendar.DATE, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 00);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();

        // Only the minute changes, so the slot runs 09:00:00 to 09:59:00 on 2019-10-15.
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();


        sessionForYard1111().invokeRunnable(() -> {
            quotaRuleSet[0] = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");
            AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet[0], ruleId, "RuleSetQuota created", startTimeDate, endTimeDate, 15L, 60L, 0L, null);
            rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
            rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
            rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(150));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(150));
            Roastery.getHibernateApi().update(rule);
            ruleGkey[0] = (Serializable) rule.getAruleGkey();
        }).throwIfError();
        //Create appointment gate lane

        sessionForYard1111().invokeRunnable(() -> {
            // The gate config is built on the APPT_CTR_RULE set, which replaces the set created in
            // the previous session.
            quotaRuleSet[0] = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
            Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet[0], "MG", "APPOINTMENT", "AppointmentGateConfig");
            gateGkey[0] = gate.getGateGkey();
            lop[0] = findOrcreateLineOperator();
        }).throwIfError();


        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey[0]);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUI);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop[0].getBzuGkey());
        // Ties the appointment to the rule saved above, whose gkey came from the earlier session.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey[0]);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        sessionForYard1111().invokeRunnable(() -> {
            BizRequest req = new BizRequest(_user);
            // 1 = insert operation
            CrudOperation crud = new CrudOperation(null, 1,
                    "GateAppointment",
                    changes,
                    null);
            req.addCrudOperation(crud);
            BizResponse res = new BizResponse();
            try {
                IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
                apptFacade.submitGateAppointment(req, res);
                // The created key is what the next session loads to read the appointment number.
                gApptGkey[0] = res.getCreatedPrimaryKey();
            } catch (BizViolation inBizViolation) {
                // A violation fails the test here rather than leaving the response to be checked
                // without a key.
                failOnException("failed on exception", inBizViolation);
            }
            assertTrueResponseSuccess("No exception expected", res);
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            //Assign appointment to truck transaction

            tran[0] = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran[0]);
            gateAppointment[0] = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gApptGkey[0]);
            tran[0].setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment[0].getApptNbr().toString());
            tran[0].setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.OK);

            HibernateApi.getInstance().update(tran[0]);
            // Flushes the appointment number and OK status before the truck visit and gate id are
            // read.
            HibernateApi.getInstance().flush();
            tranTvd[0] = tran[0].getTranTruckVisit();
            gateId[0] = tranTvd[0].getTvdtlsGate().getGateId();
        }).throwIfError();

        //proceed to next stage

        proceedToNextStage(tranGkey[0], tran[0].getTranStageId(), gateId[0]);


        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey[0]);
        // Driver-rejection and exchange-lane tasks are excluded, and the appointment update task
        // is included, so this callup also drives the appointment that was just assigned.
        diTranCallUp.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided")
                .excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane")
                .includeTask("UpdateAppointmentStateToUsed");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd[0].getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes()
                .submitTransaction()
                .proceedToYard();

        // Later loads use the gkey returned by the handler rather than the office-stage one.
        tranGkey[0] = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran[0]);

            assertTrue(TranStatusEnum.OK.equals(tran[0].getTranStatus()));
            assertNotNull(tran[0].getTranUfv());
            // Keeps the unit visit key so its departure can be checked after the yard stage.
            ufvGkey[0] = (Serializable) tran[0].getTranUfv().getUfvGkey();
        }).throwIfError();

        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey[0]);
        diTranYard.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd[0].getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();

        tranGkey[0] = diTranYard.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(() -> {
            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);

            assertTrue(TranStatusEnum.COMPLETE.equals(tran[0].getTranStatus()));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);

            assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
            assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));
        }).throwIfError();

        //Create new truck visit with same container in it

        sessionForYard1111().invokeRunnable(() -> {
            // Reuses gate MG and creates and saves it only when it is missing.
            gt[0] = Gate.findGateById("MG");
            if (gt[0] == null) {
                RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                gt[0] = roadManager.findOrCreateGate("MG");
                _hibernateApi.save(gt[0]);
            }
        }).throwIfError();

        // Builds the duplicate: a second DI transaction on a new truck visit for the same
        // container. It uses a different driver, TROUBLE status, the unit of the completed
        // transaction and the same appointment number.
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
            TruckDriver driver = TruckDriver.findOrCreate(drvLic2, drvLic2, drvLic2, trkc, null, null);
            TruckVisitDetails tvdtls = TruckVisitDetails.create(gt[0], trkc, truckId);
            tvdtls.setTvdtlsDriver(driver);
            tran[1] = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            tran[1].setCtrNbr(ctrId, DataSourceEnum.IN_GATE);
            tran[1].setTranCtrNbrAssigned(ctrId);
            tran[1].setTranNotes("QA" + "CTR#" + ctrId);
            tran[1].setTranStatus(TranStatusEnum.TROUBLE);
            tran[1].setTranUnit(tran[0].getTranUnit());
            tran[1].setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment[0].getApptNbr().toString());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tran[1].getTranGkey());
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // The cancel and its assertions run only when the duplicate is not already CANCEL. An
            // already cancelled transaction passes without any check.
            if (!truckTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                try {
                    rm.cancelTruckTransaction(truckTran);
                } catch (BizViolation inBizViolation) {
                    // The violation is only printed here, so a refused cancel shows up as a
                    // failure of the status assertion below.
                    inBizViolation.printStackTrace();
                }
                assertEquals("Transaction should be canceled", TranStatusEnum.CANCEL, truckTran.getTranStatus());
                // Cancelling the duplicate must leave the shared unit DEPARTED, as the first
                // transaction left it.
                assertTrue(UnitVisitStateEnum.DEPARTED.equals(truckTran.getTranUnit().getUnitVisitState()));
            }

        }).throwIfError();

    }

    public void testCancelDITranForCompletedUfvHavingAnotherUnitInCpx() {

        String ctrId = "MAHU8735423";
        String truckId = "TRAN423";
        String drvLic = "DRV423";

        // The purge runs at yard 1121, where this test later creates the second visit.
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("MAHU8735423");
            }
        });

        //Create DI Transaction

        Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        // Each stage runs in its own session, and each is ended before the next starts, so later
        // loads read the stored state instead of objects cached by an earlier session.
        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        TruckVisitDetails tranTvd = tran.getTranTruckVisit();
        assertNotNull(tranTvd);
        assertNotNull(tranTvd.getTvdtlsGate());
        proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());

        endHibernate();

        startHibernateAtYard1111();

        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);
        diTranCallUp.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided")
                .excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes()
                .submitTransaction()
                .proceedToYard();

        tranGkey = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey);

        endHibernate();
        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        assertNotNull(tran.getTranUfv());
        final Serializable ufvGkey = (Serializable) tran.getTranUfv().getUfvGkey();

        endHibernate();
        startHibernateAtYard1111();

        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);
        diTranYard.excludeTask("RejectDriverUnknown")
                .excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();

        tranGkey = diTranYard.getTranGkey();
        assertNotNull(tranGkey);

        endHibernate();
        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));

        // The yard stage must complete the transaction and leave both the visit and its unit
        // departed before the peer-facility visit is added.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
        assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));

        endHibernate();
        // Switches to yard 1121 and puts the same equipment into the yard there at A14.3. The
        // container then has a departed visit at 1111 and an active S40_YARD visit at the peer
        // facility when the 1111 transaction is cancelled.
        startHibernateAtYard1121();

        Equipment equipment = Equipment.findEquipment(ctrId);
        assertNotNull(equipment);
        UnitFacilityVisit ufvInPeerFcy = createInYardUfv(equipment, "A14.3");
        assertNotNull(ufvInPeerFcy);
        assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufvInPeerFcy.getUfvTransitState()));

        endHibernate();
        startHibernateAtYard1111();

        // Cancelling either succeeds or throws a BizViolation, which is logged as expected and
        // returns. The finally block runs in both cases, so the departed-state check applies to
        // every outcome. If the transaction is null or already CANCEL, no cancel is attempted and
        // only that check runs.
        try {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            LOGGER.info("Expected error- " + inBizViolation.toString());
            return;
        } finally {
            // Ends the session that attempted the cancel and opens a new one, so the visit is
            // re-read instead of taken from that session's objects.
            endHibernate();
            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertTrue("Unit should not be rectified back to yard", UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
            endHibernate();
        }
    }

    // ----------------------------------------------------
    /**
     * Completes a DI transaction in the main facility, retires the departed UFV and creates a new unit
     * for the same equipment in the peer facility. Then tries to cancel the old DI tran in the main facility.
     * The retired UFV in the main facility should not be rectified back to the yard.
     */
    public void testCancelDITranForCompletedUfvWithNewUnitInCpx() {
        final String ctrId = "MAHU4386024";
        final String truckId = "TRAN024";
        final String drvLic = "DRV024";
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This literal must match ctrId; the purge runs at the peer yard so leftover units
                // from earlier runs do not block creating the new unit there.
                purgeUnitsByEqId("MAHU4386024");
            }
        });

        //create a DI tran at the office stage
        Long tranGkey = createDITruckTransactionAtOfficeStage(ctrId, truckId, drvLic);

        //Terminal
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        TruckVisitDetails tranTvd = tran.getTranTruckVisit();

        assertNotNull(tranTvd);
        assertNotNull(tranTvd.getTvdtlsGate());
        // Moves the office-stage transaction on to the next stage at its own gate, so the yard
        // callup below can pick it up.
        proceedToNextStage(tranGkey, tran.getTranStageId(), tranTvd.getTvdtlsGate().getGateId());

        endHibernate();

        //yard callup
        startHibernateAtYard1111();
        TestTruckTransactionHandler diTranCallUp = getTestDITruckTransactionCallup(tranGkey);

        // These tasks are skipped for this callup, so the transaction is not rejected over driver
        // data and no exchange lane is assigned.
        diTranCallUp.excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided").
                excludeTask("AssignExchangeLane").
                excludeTask("NotifyXpsOfExchangeLane");

        diTranCallUp.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .setContainer(ctrId)
                .setContainerAssigned(ctrId)
                .setNotes().submitTransaction().proceedToYard();
        // The handler may return a different transaction key, and every later load uses this
        // reassigned key.
        tranGkey = diTranCallUp.getTranGkey();
        assertNotNull(tranGkey);
        endHibernate();

        //Terminal
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));
        assertNotNull(tran.getTranUfv());
        // The UFV is remembered by its gkey because each step ends its Hibernate session; later
        // steps re-hydrate it in a fresh session.
        Serializable ufvGkey = tran.getTranUfv().getUfvGkey();
        endHibernate();

        //yard
        startHibernateAtYard1111();
        TestTruckTransactionHandler diTranYard = getTestDITruckTransactionYard(tranGkey);

        diTranYard.excludeTask("RejectDriverUnknown").
                excludeTask("RejectDriverNotProvided");

        diTranYard.setTruckVisitDetails((Long) tranTvd.getPrimaryKey())
                .setTranSubType(TranSubTypeEnum.DI)
                .submitTransaction();
        tranGkey = diTranYard.getTranGkey();
        assertNotNull(tranGkey);
        endHibernate();

        // verify Depart status in Main Facility at Terminal.
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertTrue(TranStatusEnum.COMPLETE.equals(tran.getTranStatus()));
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
        assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));

        endHibernate();

        //Retire the Departed UFV to allow the creation of new unit with the same container number
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        RectifyParms rParms = new RectifyParms();
        rParms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
        rParms.setUnitVisitState(UnitVisitStateEnum.RETIRED);
        try {
            // Transit state and visit state are both set to retired in one rectify. A BizViolation
            // fails the test, since every later step depends on this state.
            ufv.rectify(rParms);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The old unit's gkey is kept so the peer facility's unit can be shown to be a different
        // one.
        Long oldUnitGkey = ufv.getUfvUnit().getUnitGkey();
        endHibernate();

        //At Peer Facility, create an in-yard UFV for a new unit with the same container number
        startHibernateAtYard1121();
        Equipment equipment = Equipment.findEquipment(ctrId);
        assertNotNull(equipment);

        UnitFacilityVisit ufvInPeerFcy = createInYardUfv(equipment, "A14.3");
        assertNotNull(ufvInPeerFcy);
        assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufvInPeerFcy.getUfvTransitState()));
        Long newUnitGkey = ufvInPeerFcy.getUfvUnit().getUnitGkey();
        // The peer facility must hold a distinct unit for the same equipment; reusing the old unit
        // would not test the conflict the cancel has to respect.
        assertFalse(
                "oldUnitGkey and newUnitGkey should not be equal.", newUnitGkey.equals(oldUnitGkey)
        );
        endHibernate();

        //go back to Terminal, and try to cancel the tran
        startHibernateAtYard1111();
        // Cancelling may either throw BizViolation or succeed; both are accepted outcomes, and the
        // finally block checks the retired UFV on either path.
        try {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancelling is skipped when the transaction is already CANCEL, or when the load
            // returns null.
            if (tran != null && !(tran.getTranStatus().equals(TranStatusEnum.CANCEL))) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            // A rejected cancel is an accepted result here; the return still runs the finally
            // block, so the retired-state assertion is never skipped.
            LOGGER.info("Expected error- " + inBizViolation.toString());
            return;
        } finally {
            endHibernate();

            // ensure that the UFV in main facility "Terminal" stays retired.
            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // This is the real check: whether the cancel succeeded or not, the old UFV must still
            // be S99_RETIRED and not be moved back to the yard.
            assertTrue("Unit should not be rectified back to yard", UfvTransitStateEnum.S99_RETIRED.equals(ufv.getUfvTransitState()));
            endHibernate();
        }

    }

    /**
     * Test Scenario
     * 1. Create a Unit with one damage, repair it, process a DI, i.e. Delivery from office.
     * 2. Post this transaction, we shall observe that the transaction is not marked damaged.
     * 3. Create another Unit with two damages, repair one of them, process a DI, i.e. Delivery from office.
     * 4. Post this transaction, we shall observe that the transaction is marked damaged.
     */
    public void testIncorrectDamageFlagShownAfterTransaction() {
        // Each scenario uses its own container so their units and transactions cannot collide.
        final String ctrId = "MEKU6473829";
        final String ctrIds = "ZPON9182736";
        TruckVisitDetails tvd = null;

        /**
         * A. Clear any past Unit, Cancel any Past Transaction
	     * B. Create an Import Unit in the yard with one major damage
	     * C. Repair the damage and verify the repaired severity
	     * D. Create a Delievery Transaction for the Unit and verify that it is not marked damaged
	     * E. Clear the Data
         */

        startHibernateAtYard1111();
        // Purge and cancel first so that a rerun after a failed run starts with no unit or open DI
        // transaction for this container.
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DI);
        endHibernate();
        try {

            startHibernateAtYard1111();
            tvd = createTruckVisit("TRC115", "413", "DVH567", "DLM734");
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "E34.2", someVessel,tvd.getCvdCv());

            unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

            EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKED", "BROKED", EquipClassEnum.CONTAINER);
            EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);

            // A single MAJOR damage item; repairing it later should leave the unit with no
            // unrepaired damage.
            unit1.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            Serializable unitGkey = unit1.getUnitGkey();
            assertTrue("Damage present in the Unit ", unit1.isDamaged(ctr));
            ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Damage Event is not recorded!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit1));
            endHibernate();

            startHibernateAtYard1111();
            Unit unitLoaded = (Unit) _hibernateApi.load(Unit.class, unitGkey);
            // Java assert statements only run when the JVM has assertions enabled.
            assert unitLoaded != null;
            //Repair the first damage item
            UnitEquipment ue = unitLoaded.getUnitPrimaryUe();
            UnitEquipDamages damages = unitLoaded.getDamages(unitLoaded.getPrimaryEq());
            assert damages != null;
            Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
            // The unit has exactly one damage item, so next() returns it; with no items it would
            // throw NoSuchElementException.
            UnitEquipDamageItem item1 = damageItemsIterator.next();
            item1.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
            // Re-attaching after marking the only item repaired; the assertion below expects the
            // equipment severity to read REPAIRED.
            ue.attachDamages(damages);
            assertEquals("Repaired Damage severity is not recorded!", EqDamageSeverityEnum.REPAIRED, ue.getUeDamageSeverity());
            endHibernate();

            // Creating Delivery- OFFICE Tran; Should not have Damaged Flag Marked "Yes"
            startHibernateAtYard1111();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            // Stage and gate are passed as request parameters, not as transaction fields.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            // Only SEVERE messages count as failure here; warnings and lower levels still let the
            // test go on.
            assertFalse("Gate Transaction failed for Delievery!", response.containsMessageLevel(MessageLevel.SEVERE));
            Serializable tranGkey = response.getCreatedPrimaryKey();

            assertNotNull(tranGkey);
            endHibernate();


            startHibernateAtYard1111();
            TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
            // Transaction shall not be marked damaged for this Unit.
            assertEquals(Boolean.FALSE, truckTran.getTranCtrIsDamaged());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);
        } finally {
            // Cleanup runs even when an assertion fails, so the second scenario and later runs do
            // not find this unit or transaction.
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.DI);
        }


        /**
         * A. Clear any Past Unit
	     * B. Create an Import Unit in the yard with two major damages
	     * C. Repair only the first damage and verify the severity stays major
	     * D. Create a Delievery Transaction for the Unit and verify that it is marked damaged
	     * E. Clear the Data
         */

        purgeUnit(ctrIds);
        try {
            startHibernateAtYard1111();
            tvd = createTruckVisit("VRK205", "862", "KJK112", "GLD634");
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

            Container ctr = findOrCreateTestContainer(ctrIds, "2200");
            Unit unit2 = createYardUnit(ctr, ContextHelper.getThreadYard(), "E34.2", someVessel,tvd.getCvdCv());

            unit2.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

            EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKED", "BROKED", EquipClassEnum.CONTAINER);
            EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);

            unit2.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            // A different damage type and component give the unit a second, separate damage item.
            damageType = EquipDamageType.findOrCreateEquipDamageType("CRACKD", "CRACKD", EquipClassEnum.CONTAINER);
            component = EqComponent.findOrCreateEqComponent("FRONT", "FRONT", EquipClassEnum.CONTAINER);

            unit2.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR,ArgoUtils.timeNow(),null);

            Serializable unitGkey = unit2.getUnitGkey();
            assertTrue("Damage present in the Unit ", unit2.isDamaged(ctr));
            ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Damage Event is not recorded!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit2));
            endHibernate();

            startHibernateAtYard1111();
            Unit unitLoaded = (Unit) _hibernateApi.load(Unit.class, unitGkey);

            assert unitLoaded != null;
            //Repair the first damage item only
            UnitEquipment ue = unitLoaded.getUnitPrimaryUe();
            UnitEquipDamages damages = unitLoaded.getDamages(unitLoaded.getPrimaryEq());
            assert damages != null;
            Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
            // next() takes whichever item the iterator yields first; only that one is repaired and
            // the other stays open.
            UnitEquipDamageItem item11 = damageItemsIterator.next();
            item11.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
            // Re-attaching the damages after the repair timestamp is set; the severity assertion
            // below reads the result from the unit equipment.
            ue.attachDamages(damages);
            // A partial repair must not record UNIT_REPAIRED for the unit.
            assertFalse("Repair Event will not be recorded for single repair!", servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unitLoaded));
            // One MAJOR item is still unrepaired, so the equipment severity must stay MAJOR and
            // not fall to REPAIRED.
            assertEquals("Major Damage severity is not recorded!", EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);

        }

        // Creating Delivery- OFFICE Tran; Should have Damaged Flag Marked "Yes"
        try {
            startHibernateAtYard1111();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrIds);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
            fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrIds);
            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

            BizResponse response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            assertFalse("Gate Transaction failed for Delievery!", response.containsMessageLevel(MessageLevel.SEVERE));
            Serializable tranGkey = response.getCreatedPrimaryKey();

            assertNotNull(tranGkey);
            endHibernate();

            startHibernateAtYard1111();
            TruckTransaction truckTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
            // Transaction shall be marked damaged, since one damage item is still unrepaired.
            assertEquals(Boolean.TRUE, truckTran.getTranCtrIsDamaged());
            endHibernate();

        } catch (BizViolation inBizViolation) {
            failOnException("Failed on exception ", inBizViolation);
            return;
        } finally {
            // Cleanup runs whether the delivery step passes or fails.
            purgeUnit(ctrIds);
            cancelTransaction(ctrIds, TranSubTypeEnum.DI);
        }
    }

  private static final String GATE_ID = "MG";


  /**
   * Preadvises an RE container and attaches a hazard that requires placard CLASS 1.4. It then
   * records that placard at inspection and submits INGATE twice: once with CLASS 1.5, expecting
   * the missing-placard message, and once with CLASS 1.4, expecting none.
   */
  public void testREWithPlacardsInPreadviseAndInspection() {
    String ctrId = "NEKU1310000";
    String lineId = "NE5";
    String vesselId = "NE5";
    String lloydsId = "NE45";
    String callSign = "NE45";
    String vesClsId = "NE45";
    String shipName = "NE45";
    String license = "NE45";
    String vvId = "NE5";
    String gateConfigFile = "TipsB4GateConfiguration.xml";
    String gateName = "TIPSB4GATE";

    startHibernateAtYard1111();
    // Removes any unit left for this container, so the only active unit found at the later lookup
    // is the one this preadvise creates.
    purgeUnitsByEqId(ctrId);
    endHibernate();

    // Gate configuration and gate are created in their own transaction, so the gate lookup by id
    // in a later session can find them.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        String xmlStr = loadFileAsStringFromClasspath("TipsB4GateConfiguration.xml");
        assert (xmlStr != null);

        //Gate Configuration
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("TIPSB4GATE", xmlStr);
        TestCase.assertNotNull("GateConfiguration not found", gateConfig);

        //Create Gate
        Gate myGate = Gate.findOrCreateGateById("TIPSB4GATE", "TIPSB4GATE", gateConfig);
        TestCase.assertNotNull("Gate not found", myGate);

      }
    });

    startHibernateAtYard1111();

    //Create a unit, truck transaction and inspect it..
    //At Inspection, the hazards will be checked and then must be submitted at gate.
    //Pass the value of m.hazards in Units Hazards and value of hzrdi.placard_set in TRUCK_TRANSACTION placard value object..
    //The placard expected is CLASS 1.4,Test Hazard Placard, 10.5

    EquipType eqType = EquipType.findOrCreateEquipType("2200");
    Container ctr = createContainer(ctrId, "2200");
    assertNotNull("creation of Container " + ctrId + " failed!", ctr);

    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
    Shipper shipper = Shipper.findOrCreateShipperByName(shipName);
    assertNotNull("Shipper not found", shipper);

    VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesClsId, vesClsId, VesselTypeEnum.CELL);
    Vessel vsl = Vessel.findOrCreateVessel(vesselId, lloydsId, callSign, vesselId, vslClass, lineOp, StowageSchemeEnum.UNKNOWN);
    assertNotNull("Vessel not found", vsl);

    VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), getCarrierItinerary1(), "77I", "77O", "1");
    assertNotNull("VesselVisitDetails not found", vvd);
    CarrierItinerary cvdItinerary = vvd.getCvdCv().getCvCvd().getCvdItinerary();
    cvdItinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
    cvdItinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId);
    assertNotNull("CarrierVisit not found", vesselVisit);
    endHibernate();
    // The gate is looked up again in a fresh session after the reference and vessel data above are
    // written.
    startHibernateAtYard1111();

    Gate gate = Gate.findGateById("TIPSB4GATE");
    assertNotNull("Gate not found", gate);

    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoRefField.EQ_ID_FULL, ctrId);
    fcs.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqType.getEqtypGkey());
    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
    fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, new Double(12345));
    fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
    fcs.setFieldChange(UnitField.UNIT_FLEX_STRING02, "1234");
    fcs.setFieldChange(UnitField.UNIT_FLEX_STRING01, "CASH");
    fcs.setFieldChange(UnitField.RTG_DECLARED_CV, vesselVisit);
    fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, vesselVisit.getCvGkey());
    fcs.setFieldChange(UnitField.RTG_P_O_L, pol);
    fcs.setFieldChange(UnitField.RTG_P_O_D1, pod);
    fcs.setFieldChange(InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipName);
    fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineOp.getBzuGkey());
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
    // The field changes carry only ids, gkeys and entities read above. The session ends before the
    // preadvise request is executed.
    endHibernate();

    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PREADVISE");
    request.setParameter(RoadField.GATE_ID.getFieldId(), "TIPSB4GATE");
    CrudOperation crudPre = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    request.addCrudOperation(crudPre);
    // The preadvise response is only displayed. Its success is proven later, when an active unit
    // is found for the container.
    BizResponse responsePre = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
    displayResponse(responsePre);

    startHibernateAtYard1111();
    Hazards hazards = Hazards.createHazardsEntity();
    assertNotNull("Hazards not found", hazards);

    HazardItem hzItem = hazards.addHazardItem(ImdgClass.IMDG_14, "UN");
    HibernateApi.getInstance().save(hzItem);
    Placard placard = Placard.findPlacard("CLASS 1.4");

    // Creates the placard only when none exists, so repeated runs reuse the same CLASS 1.4 record
    // with weight 10.5.
    if (placard == null) {
      placard = Placard.createPlacard("CLASS 1.4", "Test Hazard Placard", new Double(10.5));
    }
    // This single-element placard array is used twice: as the placards found at inspection and as
    // the correct placards at gate-in.
    ValueHolder[] placardVaoArray = new ValueHolder[1];
    ValueObject placardVao = placard.getValueObject();
    placardVaoArray[0] = placardVao;

    HazardItemPlacard hzItemPlacard = new HazardItemPlacard();
    hzItemPlacard.setFieldValue(InventoryField.HZRDIP_PLACARD, placard);
    hzItemPlacard.setFieldValue(InventoryField.HZRDIP_HAZARD_ITEM, hzItem);
    HibernateApi.getInstance().saveOrUpdate(hzItemPlacard);

    Set<HazardItemPlacard> hzItemPlacardSet = new HashSet<HazardItemPlacard>();
    hzItemPlacardSet.add(hzItemPlacard);

    // Links the CLASS 1.4 placard to the hazard item. This is the placard the gate treats as
    // required, so CLASS 1.4 must stay in step with the expected message and the inspection
    // placards.
    hzItem.setFieldValue(InventoryField.HZRDI_PLACARD_SET, hzItemPlacardSet);

    HibernateApi.getInstance().saveOrUpdate(hazards);
    // Hazard value holders are captured while the session is open, then reused unchanged by both
    // gate submits.
    ValueHolder[] hazardsVhArray = hazards.getHazardsHazItemsVao();

    endHibernate();

    startHibernateAtYard1111();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    ctr = Container.findContainer(ctrId);
    assertNotNull("Container is null..", ctr);
    Unit preadvisedUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),
            ctr);
    assertNotNull("Unit not found", preadvisedUnit);
    // Attaches the hazards to the unit the preadvise created. If the preadvise failed, the unit
    // lookup above finds nothing and the test stops at its assert.
    preadvisedUnit.attachHazards(hazards);
    HibernateApi.getInstance().saveOrUpdate(preadvisedUnit);
    endHibernate();

    //Inspection Steps
    startHibernateAtYard1111();
    FieldChanges inpectionsFields = new FieldChanges();
    inpectionsFields.setFieldChange(RoadField.INSP_EQ_ID, ctrId);
    inpectionsFields.setFieldChange(RoadField.INSP_EQTYP_ID, eqType.getEqtypId());
    inpectionsFields.setFieldChange(RoadField.INSP_IS_PLACARDED, Boolean.TRUE);
    inpectionsFields.setFieldChange(RoadField.INSP_HAD_TROUBLE, Boolean.FALSE);

    // Placards found at inspection.
    inpectionsFields.setFieldChange(RoadBizMetafield.INSP_PLACARDS_VAO, placardVaoArray);
    endHibernate();

    CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "RoadInspection", null, inpectionsFields);

    startHibernateAtYard1111();

    //Create Truck Visit
    TruckingCompany tc = findOrcreateTruckingCompany();
    FieldChanges fieldsTv = new FieldChanges();
    fieldsTv.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
    fieldsTv.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, license);
    fieldsTv.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
    fieldsTv.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
    fieldsTv.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
    fieldsTv.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

    BizRequest reqTv = new BizRequest(_user);
    CrudOperation crudTv = new CrudOperation(null, 1, "TruckVisitDetails", fieldsTv, null);
    reqTv.addCrudOperation(crudTv);
    reqTv.setParameter(RoadField.GATE_ID.getFieldId(), "TIPSB4GATE");
    // The truck visit is created with OUTGATE as its next stage.
    reqTv.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "OUTGATE");

    BizResponse responseTv = new BizResponse();
    try {
      _roadFacade.createTruckVisit(reqTv, responseTv);
    } catch (BizViolation bizv) {
      LOGGER.error("Problem in creating Truck Transaction", bizv);
    }
    assertNotNull("TruckVisitDetails not found", responseTv);

    // The truck visit is read by the key returned in the response. It is passed to both gate
    // submits, which use its primary key.
    TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,
            responseTv.getCreatedPrimaryKey());

    endHibernate();

    startHibernateAtYard1111();
    UserContext user = ContextHelper.getThreadUserContext();
    ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

    // The scope key at level 1 of the current user's coordinates is used as the operator-scope key
    // for the setting.
    Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);

    // Sets the inspection age to 60 minutes at operator scope, keyed by the level-1 scope
    // coordinate read above, before any gate submit reads it.
    cp.persistConfigSetting(user, RoadConfig.INSP_AGE_MINUTES, 60, ArgoScope.OPERATOR, scopeGkey);
    endHibernate();

    startHibernateAtYard1111();
    //Wrong Placard
    Placard wrongPlcrd = Placard.findPlacard("CLASS 1.5");

    if (wrongPlcrd == null) {
      wrongPlcrd = Placard.createPlacard("CLASS 1.5", "Test Wrong Hazard Placard", new Double(10.5));
    }
    ValueHolder[] wrongPlacardVh = new ValueHolder[1];
    ValueObject wrongPlacardVao = wrongPlcrd.getValueObject();
    wrongPlacardVh[0] = wrongPlacardVao;
    endHibernate();

    //Expect failure in gateIn as we are passing wrong placard
    BizResponse gateErResponse = submitRoadTransactionWithInspection(ctrId, "2000", lineOp, shipName,
            vesselVisit, pol, pod, tc, tvd, hazardsVhArray,
            wrongPlacardVh, "TIPSB4GATE", "INGATE");
    assertNotNull(gateErResponse);
    // CLASS 1.5 is not the CLASS 1.4 linked to the hazard item, so the required placard counts as
    // missing.
    assertTrue("Missing Required Placard[s] CLASS 1.4 error message not found",
            gateErResponse.containsMessage(RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT));

    //Pass the gateIn
    BizResponse gateResponse = submitRoadTransactionWithInspection(ctrId, "2000", lineOp, shipName,
            vesselVisit, pol, pod, tc, tvd, hazardsVhArray,
            placardVaoArray, "TIPSB4GATE", "INGATE");
    assertNotNull(gateResponse);
    // Only the absence of the placard message is checked here. Other messages in this response do
    // not fail the test.
    assertFalse("Missing Required Placard[s] CLASS 1.4 error message found",
            gateResponse.containsMessage(RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT));

    //Set the inspection age to 25 minutes
    cp.persistConfigSetting(user, RoadConfig.INSP_AGE_MINUTES, 25, ArgoScope.OPERATOR, scopeGkey);
  }


  /**
   * Builds and submits one RE truck transaction carrying the given hazards and placards at the
   * given gate and stage. The response is returned without checks, and callers assert on its
   * messages.
   */
  private BizResponse submitRoadTransactionWithInspection(String inCtrId,
                                                          String inEqType,
                                                          LineOperator inLineOp,
                                                          String inShpId,
                                                          CarrierVisit inCv,
                                                          RoutingPoint inPOL,
                                                          RoutingPoint inPOD,
                                                          TruckingCompany inTrkCmp,
                                                          TruckVisitDetails inTvd,
                                                          ValueHolder[] inHzdsVhArray,
                                                          ValueHolder[] inPlacardVao,
                                                          String inGateName,
                                                          String inGateStage) {
    // The session is open only while field values are read from the passed entities. It ends
    // before the request is executed.
    startHibernateAtYard1111();
    FieldChanges gateFields = new FieldChanges();
    gateFields.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
    gateFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, inEqType);
    gateFields.setFieldChange(RoadField.TRAN_CTR_FREIGHT_KIND, FreightKindEnum.FCL);
    gateFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
    gateFields.setFieldChange(RoadField.TRAN_LINE_ID, inLineOp.getBzuId());
    gateFields.setFieldChange(RoadField.TRAN_SHIPPER, inShpId);
    gateFields.setFieldChange(UnitField.UNIT_FLEX_STRING02, "1233");
    gateFields.setFieldChange(UnitField.UNIT_FLEX_STRING01, "CASH");
    gateFields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, inCv);
    gateFields.setFieldChange(RoadField.TRAN_CTR_TARE_WEIGHT, new Double(1900));
    // Gross weight 12345 matches the 12345 kg declared at preadvise. Tare is 1900.
    gateFields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(12345));
    // Marks hazards as checked, so the gate compares the hazard items below with the submitted
    // placards.
    gateFields.setFieldChange(RoadField.TRAN_IS_HAZARD_CHECKED, Boolean.TRUE);
    gateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");

    gateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#44");
    gateFields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
    gateFields.setFieldChange(RoadField.TRAN_UNIT_FLEX_STRING03, "Seal1");
    gateFields.setFieldChange(RoadField.TRAN_MATERIAL, EquipMaterialEnum.STEEL);

    gateFields.setFieldChange(RoadField.TRAN_LOAD_POINT, inPOL);
    gateFields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, inPOD);

    gateFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    gateFields.setFieldChange(RoadField.TRAN_TRKC_ID, inTrkCmp.getBzuId());
    gateFields.setFieldChange(RoadField.TRAN_CTR_OWNER, inTrkCmp);
    // Only the truck visit's primary key is sent, so inTvd must not be null.
    gateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());

    gateFields.setFieldChange(RoadField.TRAN_CTR_OPERATOR, inLineOp.getBzuGkey());
    gateFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    gateFields.setFieldChange(RoadBizMetafield.T_TRAN_HAZ_VAO, inHzdsVhArray);
    // These placards are compared with the placards required by the hazard items in
    // T_TRAN_HAZ_VAO.
    gateFields.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, inPlacardVao);

    endHibernate();

    BizRequest gateReq = new BizRequest(_user);
    CrudOperation gateCrud = new CrudOperation(null, 1, "TruckTransaction", gateFields, null);

    gateReq.addCrudOperation(gateCrud);
    gateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inGateStage);
    gateReq.setParameter(RoadField.GATE_ID.getFieldId(), inGateName);

    return CrudDelegate.executeBizRequest(gateReq, "rodSubmitTransaction");
  }

  /**
   * Submits the truck visit that owns the given transaction to the given stage at the given gate.
   */
  private void proceedToNextStage(Long inTranGkey, String inStageId, String inGateId) {
    startHibernateAtYard1111();
    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().
            load(TruckTransaction.class, inTranGkey);
    // Only the truck visit gkey is carried past endHibernate. The transaction entity is not used
    // after its session.
    Long truckVisitGkey = tran.getTranTruckVisit().getCvdGkey();

    endHibernate();

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, truckVisitGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

    // Only SEVERE messages fail the stage move, and warnings pass. The response is displayed
    // first, so its messages appear before the failing assert.
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      assertFalse("Error in submit stage transaction",
              response.containsMessageLevel(MessageLevel.SEVERE));
    }
  }

	/**
	 * Creates a DI transaction at the office stage for the given container, truck and driver.
	 * @return transaction gkey created.
	 */
	private Long createDITruckTransactionAtOfficeStage(String inCtrId, String inTruckId, String inDrvLic) {

		//create truck, truck company and truck driver
		final String truck = "ACME";
		createTruck(inTruckId);
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);

		String drvLic = inDrvLic;
		TruckDriver driver =TruckDriver.findOrCreate(drvLic, drvLic, drvLic
		                                            , trkc, null, null);

		//delete any existing data for the same container id, then create new data
		purgeUnit(inCtrId);
		// Data left from an earlier run under the same container id is removed first. Later
		// lookups then find only what this method creates.
		cancelTransaction(inCtrId, TranSubTypeEnum.DI);


		//find truck visit and cancel it
		TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(inTruckId,
		                                                                                          trkc.getBzuGkey(),
		                                                                                          1);
		// A visit already found for this truck and trucking company is cancelled before a new one
		// is created for the same truck.
		if (cancelTvd != null) {
			cancelTrkVisit(cancelTvd);
		}
		startHibernateAtYard1111();


		//build truck visit details using build pattern.
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setDriverLicense(inDrvLic);

		//set some truck & driver and create the visit.
		TestTruckVisitHandler tvh = trVisit01.setTruckId(inTruckId)
			.setTruckingCompany(trkc.getBzuGkey()).setTruckDriver(driver.getDriverGkey())
			.setNextStageId("office");
		// The session is closed before the visit is created. The visit's gkey is read back only in
		// a new session.
		endHibernate();
		tvh.createTruckVisit();

		startHibernateAtYard1111();

		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);
		endHibernate();

		//create an import unit in the yard for the container

		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			EquipType eqType = EquipType.findOrCreateEquipType("2200");

			Container ctr = findOrCreateTestContainer(inCtrId, eqType.getEqtypId());
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			// Marking the unit IMPORT makes it match the DI transaction submitted below for the
			// same container.
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		startHibernateAtYard1111();
	
		//build DI tran using build pattern.
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Excluding these tasks keeps the driver, unit service rule and delivery confirmation
		// checks out of this submission. The DI is then left at the office stage.
		diTran.excludeTask("RejectDriverUnknown")
		          .excludeTask("RejectDriverNotProvided")
		          .excludeTask("RejectUnitServiceRules")
		          .excludeTask("ConfirmDelivery");


		//set the attributes and submit the transaction.
		diTran.setTruckVisitDetails(truckVisitGkey)
		      .setTranSubType(TranSubTypeEnum.DI)
		      .setContainer(inCtrId)
		      .setContainerAssigned(inCtrId)
		      .setNotes("QACTR#" + inCtrId)
		      .submitTransaction();
		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);
		endHibernate();

		startHibernateAtYard1111();
		// The transaction is reloaded by gkey in a fresh session. A non-null unit shows the
		// submission linked the container to the yard unit created above.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		Unit tranUnit = tran.getTranUnit();
		assertNotNull(tranUnit);
			// Only the gkey is returned because the session is closed here. Callers must load the
			// transaction in their own session.
			endHibernate();
		return tranGkey;
	}




	/**
	 * Insp notes should be updated after insp is performed
	 * @throws Exception
	 */
	 public void testRoadInspectionNotesUpdate() throws Exception {
	
		String truckLic="T106251";
		final String truckingCo="T106251";
	
		final String ingateStageId = "ingate";
		final String laneId = "LN1";
		final String ctrNbr = "CTR106251";
		final String eqType = "2200";
		final String lineId = "APL";
		final String drvLic = "DRV1";
		final String drvCardId = "DRV1";
		final String drvName = "DRV1";
		final String inspNotes = "NOTES FROM INSP";
	
		Long tranGkey = null;
	
	
		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN , gate);
		// The final assertion depends on these two tasks running for RM at the ingate stage.
		// Without them the inspection notes are not applied to the transaction.
		includeTask(TranSubTypeEnum.RM, ingateStageId, "WaitForContainerInspection");
		includeTask(TranSubTypeEnum.RM, ingateStageId, "ApplyInspectionPhysicalDetails");
	
		// The inspection is looked up by the same container number the transaction uses later. Its
		// notes are saved and the session is closed before the transaction is created.
		RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrNbr, lane, 60L);
		inspection.setFieldValue(RoadField.INSP_NOTES, inspNotes);
		HibernateApi.getInstance().saveOrUpdate(inspection);
		endHibernate();
	
		startHibernateWithUser(_user);
	
	
	
	
		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
	
		TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
	
		FieldChanges tranFieldChangesRcv = new FieldChanges();
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
	
		TruckTransaction tran = RoadTestUtils.createReceiveEmptyTruckTransaction(tv, tranFieldChangesRcv);
	
		tranGkey = tran.getTranGkey();
		
		endHibernate();
	
	
	
	
	
		// If no gkey came back, the check below is skipped and the test ends without asserting
		// anything.
		if (tranGkey != null) {
			startHibernateWithUser(_user);
			TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			String tranNotes = transaction.getTranNotes();
			// A null from getTranNotes ends the test with a NullPointerException rather than with
			// the assertion message.
			boolean hasInspNotes = tranNotes.contains(inspNotes);
			assertTrue("Tran Notes Should have Inespection Notes in it", hasInspNotes);
			endHibernate();
		}
	}




	/**
	 * Confirm behavior for the failed empty delivery swap.
	 */
	 public void testEmptyDeliverySwap() {
		String trkLic = "TV010411";
		final String trkCompany = "TRKCO10401";
		
		String ctr1Id = "TST0104050";
		String ctr1slot = "A12.1";
		
	
		String ctr2Id = "TST0104060";
		String ctr2Slot = "A14.1";
		
		final String eqtp = "2200";
		final String edoNbr = "MTY010401";
		final String ingateStageId = "ingate";
		
		startHibernateAtYard1111();
	
		// Clean up context before proceeding.
		purgeUnitsByEqId("TST0104050");
		purgeUnitsByEqId("TST0104060");
	
		purgeCarrierVisit(trkLic);
		endHibernate();
	
	
		// Setup data, load a single container in the yard.
		Serializable ufv1Gkey = null;
		Serializable tranGkey = null;
	
		try {
			startHibernateAtYard1111();
			Yard yrd = getYrd1111();
			Complex cpx = getCpx11();
	
			CarrierVisit genVisit = CarrierVisit.getGenericTruckVisit(cpx);
	
			// Only the second container is created in the yard. The first is brought in through
			// the delivery transaction at slot A12.1.
			Equipment eq2 = Container.findOrCreateContainer(ctr2Id, eqtp, DataSourceEnum.TESTING);
			Unit unit2 = createYardUnit(eq2, yrd, ctr2Slot, genVisit, genVisit);
	
			RoadTestUtils.findOrCreateTestGate();
	
			FieldChanges visitFieldChanges = new FieldChanges();
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
	
			final TruckVisitDetails tv = RoadTestUtils.createTruckVisit(trkLic, trkCompany, visitFieldChanges);
	
			ScopedBizUnit lo = getTestLineOp1();
			FieldChanges tranFieldChangesDlv = new FieldChanges();
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, "EDO-555");
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqtp);
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, lo.getBzuId());
			tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
	
			final TruckTransaction dlvTran = RoadTestUtils.createDeliverEmptyTruckTransaction(tv, ctr1slot, tranFieldChangesDlv);
	
			assertNotNull(dlvTran);
			tranGkey = dlvTran.getTranGkey();
	
			UnitFacilityVisit ufv1 = dlvTran.getTranUfv();
			assertNotNull(ufv1);
	
			ufv1Gkey = ufv1.getUfvGkey();
	
			// Rectifying the delivery's visit to S50_ECOUT makes the assigned container look as if
			// it already left through the gate. The final check expects the swap check to move it
			// back to S40_YARD.
			RectifyParms rp = new RectifyParms();
			rp.setUfvTransitState(UfvTransitStateEnum.S50_ECOUT);
			ufv1.rectify(rp);
	
			UnitFacilityVisit ufv2 = unit2.getUnitActiveUfvNowActive();
			assertNotNull(ufv2);
			// The swap target must already be in the yard when the swap is checked. Otherwise the
			// check would run against a container that could not be delivered.
			assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv2.getUfvTransitState()));
	
			endHibernate();
		} catch (Exception e) {
			failOnException("Exception while creating test data in testEmptyDeliverySwap ", e);
		}
	
		// Both gkeys are kept as Serializable so the entities can be reloaded in the later
		// sessions. Null means data setup did not finish.
		assertNotNull(ufv1Gkey);
		assertNotNull(tranGkey);
	
		startHibernateAtYard1111();
	
		// Check delivery swaps of the transaction against the second container.
		RoadManager roadManager = (RoadManager)Roastery.getBean("roadManager");
		// checkDeliverySwaps is called on RoadManagerPea, not on the RoadManager interface. Any
		// other bean behind "roadManager" fails the test here.
		if (roadManager instanceof RoadManagerPea) {
			RoadManagerPea rmp = (RoadManagerPea)roadManager;
	
			TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			// The swap is checked against the second container, not the one assigned on the
			// transaction. The assertions after this block cover only the first container's visit.
			rmp.checkDeliverySwaps(tran, "TST0104060");
	
		} else {
			fail("Excepted to downcast roadManager to roadManagerPea.");
		}
	
		endHibernate();
	
	
		startHibernateAtYard1111();
	
		// Load ufv by gkey and confirm expected ctr (A12.1) has been moved to 'in yard' state.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
		assertNotNull(ufv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
	
		endHibernate();
	}





	/**
	 * Test that the unit's dray status matches the booking's dray status after a receive transaction.
	 * @throws Exception
	 */

	public void testUpdateDrayStatus() throws Exception {
	
	   String drvLic = "BALADR";
	   String trkLic = "BALATRK";
	   String vcId = "VAN";
	   String lineId = "VAN204";
	   Booking bkg = null;
	   EquipmentOrderItem eqoi = null;
	   String trkId = "TK100";
	   String ctrId = "CTRBALA2043";
	   Serializable tranGkey = null;
	
		try{
			purgeUnit(ctrId);
			
			startHibernateAtYard1111();
			
			//create line operator if not present
		    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
		    assertNotNull("Line Operator Not Found", lineOp);
		    
		    //create vessel visit
		    VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		    CarrierItinerary itinerary = getCarrierItinerary("GAT-T");
			CarrierService service = getVslService("GAT-T", "GAT-T", itinerary);
		    
		    //create a truck company and truck driver
		    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(trkId);
		    TruckDriver driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);
		    EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
			Commodity comm = Commodity.findOrCreateCommodity("GE");
			
			CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility()
			, vcId
			, service.getSrvcId()
			, lineId
			, "VE-100"
			, "VE-100"
			, "G-TES"
			, "LE-100"
			, "CE-100"
			, "20"
			, "20"
			, null);
		    assertNotNull("CarrierVisit not found", cv);
		    
		    final Truck trk = Truck.findOrCreate(trkLic, trkLic, null, null, null, tc);
		    assertNotNull("Truck not found", trk);
		    
		    RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		    RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
	
		    bkg = Booking.findOrCreateBooking("BKG2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
			// The final assertion compares the unit's dray status with this FORWARD value. The
			// receive submission must copy the booking's dray status onto the unit it creates.
			bkg.setDrayOff(DrayStatusEnum.FORWARD);

		    assertNotNull("Booking not found", bkg);
		    
		    eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);
		    eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
		    
		    assertNotNull("Equipment Order not found", eqoi);
		    // The session is closed before the visit is created, as in the DI helper. A new one
		    // starts before the transaction is built.
		    endHibernate();
			
		    
		    //build truck visit details using build pattern.
			TestTruckVisitHandler trVisit = getTestTruckVisitDetails();
		    String trkcId = tc.getBzuGkey().toString();
		    //set some truck & driver and create the visit.
		    trVisit.setTruckId(trkcId)
		    	   .setTruckDriver(driver.getDriverGkey()).setTruckLicNbr(trkLic)
				   .setTruckingCompany(tc.getBzuGkey())
				   .setNextStageId("office")
				   .createTruckVisit();
				   
			Long truckVisitGkey = trVisit.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);
		    
		    
			startHibernateAtYard1111();
		    
		    FieldChanges fields = new FieldChanges();
		    fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
		    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
		    fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		    fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		    fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
		    // The booking and its item are linked by key. That link is how the received unit can
		    // take its dray status from the booking.
		    fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
		    fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
		    fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		    fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
		    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, trVisit.getTruckVisitDetailsGkey());
		    fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		    fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
		    fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
		    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		    BizRequest req = new BizRequest(_user);
		    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		    req.addCrudOperation(crud);
		    // Stage and gate are passed as request parameters, not as transaction field changes.
		    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
		    req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
		    BizResponse response = new BizResponse();
		    _roadFacade.submitTransaction(req, response);
	
		    // The unit was purged at the start, so an active unit here can only come from the
		    // receive submission above.
		    Container ctr = Container.findContainer(ctrId);
		    Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		    assertNotNull("Unit not found with CtrId " + ctrId, unit);
	
		    // Both dray statuses must be non-null and equal. A unit without a dray status fails
		    // here even if the booking's is set.
		    DrayStatusEnum ds1 = bkg.getEqoDrayOff();
		    assertNotNull("Dray Status not found with Booking ", ds1);
		    
		    DrayStatusEnum ds = unit.getUnitDrayStatus();
		    assertNotNull("Dray Status not found with Unit ", ds);
		    
		    assertEquals("Both Dray Status are not Equal", ds, ds1);
		
		    endHibernate();
		}catch (Exception ez){
			failOnException ("Error Due to ", ez);
		}
	}




	/**
	 * Looking up a truck visit with a null gkey must return null. Any exception fails the test.
	 */
	public void testFindTruckVisitByNullGkey() {
		
		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(null);
			assertNull("TruckVisitDetails", tvdtls);
			
		} catch (Exception e) {
			failOnException("testFindTruckVisitByNullGkey", e);
		}
		endHibernate();		
	}


    // STAGE: Transactions
    public void testNextStageFromTransactions()
    {
        final String trkLic = "TV010511";
        final String trkCompany = "TRKCO10501";
        final String ctr1Id = "TST0105050";
        final String ctr1Slot = "A12.1";
        final String eqtp = "2200";
        final String edoNbrNextStage = "MTY010501";
        final String ingateStageId = "ingate";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctr1Id);
        // Close any open visit still on this licence, so earlier runs can't add transactions that
        // change the next stage.
        for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic, 2))
        {
          tvdtls.autoClose();
        }
        endHibernate();

        try
        {
            startHibernateAtYard1111();

            Gate gate = RoadTestUtils.findOrCreateTestGate();

            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, false, true);
            CachedGateStage ingate = config.getStage(ingateStageId);
            assertNotNull("ingate stage", ingate);

            TruckVisitDetails tv = RoadTestUtils.createTruckVisit(trkLic, trkCompany, new FieldChanges());

            // A new visit with no transactions goes straight from ingate to "outgate".
            String nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage (no transactions)", "outgate", nextStageId);

            FieldChanges tranFieldChangesDlv = new FieldChanges();

            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbrNextStage);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqtp);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, getTestLineOp1().getBzuId());
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);


            //iterate over all unfinished transactions for this visit
            //If any of the transactions has a Next Stage that’s set to a particular stage,
            // this method will return it.

            TruckTransaction tranDM = RoadTestUtils.createDeliverEmptyTruckTransaction(tv, ctr1Slot, tranFieldChangesDlv);
            assertNotNull(tranDM);
            // One delivery-empty transaction at the ingate stage moves the visit's next stage to
            // "yard".
            nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage", "yard", nextStageId);


            // These transactions are created without a stage and never started, so both their
            // stage id and next stage id stay null.
            TruckTransaction tranNotStarted1 = TruckTransaction.create(tv, TranSubTypeEnum.UK);
            tranNotStarted1.setTranStatus(TranStatusEnum.INCOMPLETE);
            assertNull("Tran (not started) stage Id", tranNotStarted1.getTranStageId());
            assertNull("Tran (not started) next stage Id", tranNotStarted1.getTranNextStageId());

            TruckTransaction tranNotStarted2 = TruckTransaction.create(tv, TranSubTypeEnum.UK);
            tranNotStarted2.setTranStatus(TranStatusEnum.INCOMPLETE);
            assertNull("Tran (not started) stage Id", tranNotStarted2.getTranStageId());
            assertNull("Tran (not started) next stage Id", tranNotStarted2.getTranNextStageId());

            // The sequence numbers put the started delivery between the two unstarted
            // transactions. The result must not depend on whether an unstarted one comes first or
            // last.
            tranNotStarted1.setTranSeqNbr(1);
            tranDM.setTranSeqNbr(2);
            tranNotStarted2.setTranSeqNbr(3);

            // Unstarted transactions with a null next stage must not override the started
            // delivery, so the answer stays "yard".
            nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage", "yard", nextStageId);


            endHibernate();
        } catch (Exception e)
        {
            failOnException("Unexpected Exception", e);
        } finally
        {
            // Cleanup runs in its own session whether the test passed or failed. It leaves no unit
            // for this container and no open visit for this licence.
            startHibernateAtYard1111();
            purgeUnitsByEqId(ctr1Id);
            for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic, 2))
            {
              tvdtls.autoClose();
            }
            endHibernate();
        }
    }

    /**
     * Test that a unit preadvised with category DOMESTIC is created with category DOMESTIC
     */
    public void testCreatePreadvisedDomesticUnit()
    {
        final String gateConfigFile = "CTD+Gate+Configuration.xml";
        final String gateName = "CTD";

        final String ctrId = "TESU20133876";
        final String lineId = "SR2043";
        final String rONbr = "R33876";
        final String vvId = "VV33876";

        RailOrder ro = null;

        // The rail order's gkey is held here so the transaction can reference the order by key
        // after its session has ended.
        final Serializable[] bkgGkey = new Serializable[1];

        startHibernateAtYard1111();
        // Remove any unit left for this container so the later lookup finds only the unit created
        // by this preadvise.
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // STEP: create gate and route
        startHibernateAtYard1111();
        Container ctr = createContainer(ctrId, "2200");
        assertNotNull("creation of Container " + ctrId + " failed!",ctr);
        LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull("Line Operator Not Found", lineOp);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        CarrierVisit cv = createTestVesselVisit(vvId, lineId);
        assertNotNull("Carrier Visit Not Found", cv);
        try
        {
            ro = RailOrder.findOrCreateRailOrder(rONbr, lineOp, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(),
                                                 getRoutingPoint3(), getRoutingPoint2(), null);
            assertNotNull("RailOrder Not Found", ro);
            bkgGkey[0] = ro.getEqboGkey();
            //Setting Equipment Order Category as DOMESTIC
            ro.setFieldValue(OrdersField.EQO_CATEGORY,  UnitCategoryEnum.DOMESTIC);
        }
        catch (BizViolation inBizViolation)
        {
            failOnException("", inBizViolation);
        }

        endHibernate();


        // The gate and its configuration are committed in their own transaction. The preadvise
        // request, which runs outside any session opened here, can then find gate CTD.
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {

            @Override
            protected void doInTransaction()
            {
                // The configuration file must be on the classpath; a missing file stops the test
                // here.
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }

        });


        // Keys from the container, line, vessel visit and routing points are read inside a
        // session. Unit fields and transaction fields go into one change set, which creates both
        // the transaction and its unit.
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();

        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        fcs.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.DOMESTIC);
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UFV_FLEX_STRING02, "UF02");
        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cv.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POL, pol.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, pod.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 12345.0D);

        fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, rONbr);
        fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

        endHibernate();

        //Submit the preadvise at gate CTD
        BizRequest request = new BizRequest(_user);
        // The preadvise is submitted at stage "2" of gate CTD, so that stage must exist in the
        // configuration loaded above.
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "2");
        request.setParameter(RoadField.GATE_ID.getFieldId(), "CTD");

        final CrudOperation crudPre = new CrudOperation(null, 1,
                "TruckTransaction", fcs, null);

        request.addCrudOperation(crudPre);

        // The request runs in its own persistence context, so the unit is looked up afterwards in
        // a new session.
        BizResponse responsePre = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");

        displayResponse(responsePre);


        startHibernateAtYard1111();
        ctr = Container.findContainer(ctrId);
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), (ctr));
        assertNotNull("Unit is null",unit);

        // The unit must keep the DOMESTIC category given in the preadvise.
        assertEquals(UnitCategoryEnum.DOMESTIC,unit.getUnitCategory());

        endHibernate();
    }

    /**
     * Test that submitting an export receive transaction after the vessel's cargo cut-off reports PAST_CARGO_CUTOFF.
     *
     * @throws Exception If the test case fails unexpectedly.
     */
    public void testCheckRelayCutOff() throws Exception
    {

      final Long testKey = BaseRoadTestCase.getTestKey(getClass(), 49);
      final String drvLic = "SPDR";
      final String vcId = "VAN";
      Booking bkg = null;
      EquipmentOrderItem eqoi = null;
      CarrierVisit cv = null;
      TruckingCompany tc = null;
      final String trkId = "TK100";
      final String ctrId = "SPLU989881";
      Serializable tranGkey = null;

      try
      {


        startHibernateWithUser(getTestUserContextAtYrd1121());
        // Test data for this key is created at yard 1121, with gate GATE_ID on the main
        // configuration and EMPTYGATE on the empty-gate configuration.
        RoadTestDataManager.getInstance().createTestData(testKey, GATE_ID, "LpcMainGateConfiguration.xml", "EMPTYGATE",
                                                         "LpcEmptyGateConfiguration.xml");
        endHibernate();

        startHibernateAtCpx11();
        // A relay between the two facilities is set up at complex level, before the vessel visit
        // and booking are created at yard 1111.
        FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
                                                                  LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
        endHibernate();

        // Start from no unit for this container, so the receive is treated as a new arrival.
        purgeUnit(ctrId);

        //from here is Yard 1111 session
                startHibernateAtYard1111();
                LineOperator lineOp = findOrcreateLineOperator();
                assertNotNull("Line Operator Not Found", lineOp);
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
                final CarrierItinerary itinerary = getCarrierItinerary("GAT-T");
                CarrierService service = getVslService("GAT-T", "GAT-T", itinerary);
                tc = findOrcreateTruckingCompany();
                TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null,null);
                EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                Commodity comm = Commodity.findOrCreateCommodity("GE");
                // The vessel visit is created at the thread's facility in this yard 1111 session.
                // The booking below is placed on it, so the receive checks this visit's cut-off.
                cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(), "VE-101", "VE-101", "G-TSE",
                                               "LE-101", "CE-101", "21", "21", null);
                assertNotNull("CarrierVisit not found", cv);
                VisitDetails vvd = cv.getCvCvd();

                // Cut-off is set to the current time, so any transaction submitted later in this
                // test is already past cargo cut-off for this visit.
                vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, ArgoUtils.timeNow());//SET CUTOFF
                Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
                assertNotNull("Truck not found", trk);
                RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
                bkg = Booking.findOrCreateBooking("BKG2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
                assertNotNull("Booking not found", bkg);
                eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);
                eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
                assertNotNull("Equipment Order not found",eqoi);

                endHibernate();

            // LPC OFFICE

            startHibernateAtYard1121();
            // The truck visit and transaction are created at yard 1121, the yard whose gate test
            // data was set up above.
            TruckVisitDetails trVisit = createTruckVisit(GATE_ID, "office");
            Long truckVisitGkey = trVisit.getCvdGkey();
            assertNotNull(truckVisitGkey);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR,  ctrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE,  "RE");
            fields.setFieldChange(RoadField.TRAN_TRKC_ID,  tc.getBzuId());
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
            fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,  txnCtrType.getEqtypId());
            fields.setFieldChange(RoadField.TRAN_EQO,  bkg.getEqboGkey());
            fields.setFieldChange(RoadField.TRAN_EQO_ITEM,  eqoi.getPrimaryKey());
            // The transaction is submitted at the office stage, where the cut-off check is
            // expected to reject it.
            fields.setFieldChange(RoadField.TRAN_STATUS,  "OFFICE");
            fields.setFieldChange(RoadField.TRAN_NOTES,  "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,  truckVisitGkey);
            fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
            fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            BizRequest req = new BizRequest(_user);

            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction",
                                                   fields, null);

            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
            BizResponse response = new BizResponse();
            // The cut-off violation may come back as a thrown BizViolation or only as a message in
            // the collector. Both paths must reach the collector checks below, which need the
            // error either way.
            try
            {
              _roadFacade.submitTransaction(req, response);
            }
            catch (BizViolation inBizViolation)
            {
                assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
            }
            // This passes only if the submit recorded an error. A transaction accepted without
            // PAST_CARGO_CUTOFF fails here, even when nothing was thrown.
            assertTrue(RoadBizUtil.getMessageCollector().hasError());
            assertTrue("Should throw VesselPropertyKeys.PAST_CARGO_CUTOFF error", RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_CARGO_CUTOFF));

            endHibernate();
            }
            catch (Exception ez)
            {
            failOnException("Error Due to ",ez);
            }

      }


  /**
   * Receives a hazardous reefer container against a booking whose vessel visit is past its reefer
   * and hazard cutoffs, and expects both errors.
   */
  public void testCheckRelayReeferandHazCutOff() throws Exception
  {

    // Each test passes its own number (50 here, 51 in the next test), so the two tests get
    // different test keys.
    Long testKey = BaseRoadTestCase.getTestKey(getClass(), 50);
    String drvLic = "SPDR12";
    String vcId = "VAN11";

    Booking bkg = null;
    EquipmentOrderItem eqoi = null;

    String trkId = "TK1123";
    String ctrId = "GPEU987651";

    Serializable tranGkey = null;
    try
    {
      UserContext user = getTestUserContextAtYrd1121();
      startHibernateWithUser(user);
      RoadTestDataManager.getInstance().createTestData(testKey, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
      endHibernate();

      startHibernateAtCpx11();
      // The relay is created in the complex-level session, before any yard session opens. Being
      // find-or-create, it reuses an existing relay on reruns.
      FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(), LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
      endHibernate();

      // Any unit left with this container number is cleared first, so each run starts without it.
      purgeUnit(ctrId);
      // The vessel visit, booking and order item are built in this yard's session. The gate
      // transaction is submitted later in a different yard's session.
      startHibernateAtYard1111();

      LineOperator lineOp = findOrcreateLineOperator();
      assertNotNull("Line Operator Not Found", lineOp);
      VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

      CarrierItinerary itinerary = getCarrierItinerary("GAT-E");
      CarrierService service = getVslService("GAT-E", "GAT-E", itinerary);
      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

      EquipType txnCtrType = EquipType.findOrCreateEquipType("2230");
      Commodity comm = Commodity.findOrCreateCommodity("GE");
      Hazards eqoihaz = Hazards.createHazardsEntity();

      eqoihaz.addHazardItem(ImdgClass.IMDG_11, "1100");

      CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(),
                                                  "VE101", "VE101", "GTSE", "LE101", "CE101", "101", "101", null);
      assertNotNull("CarrierVisit not found", cv);

      VisitDetails vvd = cv.getCvCvd();
      // Both cutoffs are set to the current time, so they have already passed when the transaction
      // is submitted later in another session.
      vvd.setFieldValue(VesselField.VVD_TIME_REEFER_CUTOFF, ArgoUtils.timeNow());
      vvd.setFieldValue(VesselField.VVD_TIME_HAZ_CUTOFF, ArgoUtils.timeNow());

      Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
      assertNotNull("Truck not found", trk);

      RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

      bkg = Booking.findOrCreateBooking("BKG2034", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
      assertNotNull("Booking not found", bkg);

      eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);

      eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
      eqoi.setFieldValue(OrdersField.EQOI_HAZARDS, eqoihaz);
      // The required temperature and the hazards above give the order item the reefer and hazard
      // traits. Without them the matching cutoff messages are not expected.
      eqoi.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, Double.valueOf(10.0));

      assertNotNull("Equipment Order not found", eqoi);

      // This setup session is ended before the gate session opens.
      endHibernate();

      startHibernateAtYard1121();
      TruckVisitDetails trVisit = createTruckVisit("MG", "office");

      Long truckVisitGkey = trVisit.getCvdGkey();
      assertNotNull(truckVisitGkey);

      FieldChanges fields = new FieldChanges();

      fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      // The transaction carries the same hazards object as the order item, so it is hazardous on
      // both sides.
      fields.setFieldChange(RoadField.TRAN_HAZ, eqoihaz);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud;
      crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);

      // Stage and gate must match the truck visit created above ("MG", "office") and the gate
      // loaded by createTestData.
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

      BizResponse response = new BizResponse();

      // Submission may either throw or only record errors. A thrown violation must be the cargo
      // cutoff. Either way the message collector checks below still run.
      try
      {
        _roadFacade.submitTransaction(req, response);

      }
      catch (BizViolation inBizViolation)
      {
        assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
      }

      // This must hold on both paths, whether submitTransaction threw or returned normally.
      assertTrue(RoadBizUtil.getMessageCollector().hasError());
      assertTrue("Should throw VesselPropertyKeys.PAST_REEFER_CUTOFF error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_REEFER_CUTOFF));
      assertTrue("Should throw VesselPropertyKeys.PAST_HAZARD_CUTOFF error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_HAZARD_CUTOFF));

      endHibernate();

    }
    catch (Exception ez)
    {
      // Only Exceptions are routed here. Assertion failures are Errors and propagate unchanged.
      failOnException("Error Due to ", ez);
    }

  }

  /**
   * Receives a container against a booking whose vessel visit has not yet begun receiving, and
   * expects the before-export-receive error.
   */
  public void testCheckRelayBeginReceive() throws Exception
  {

    Long testKey = BaseRoadTestCase.getTestKey(getClass(), 51);
    String drvLic = "BSSDR";
    String vcId = "SAN";

    Booking bkg = null;
    EquipmentOrderItem eqoi = null;

    String trkId = "TRK199";
    String ctrId = "BESU183761";

    Serializable tranGkey = null;
    try
    {
      UserContext user = getTestUserContextAtYrd1121();
      startHibernateWithUser(user);
      RoadTestDataManager.getInstance().createTestData(testKey, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
      endHibernate();

      startHibernateAtCpx11();
      FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(), LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
      endHibernate();

      purgeUnit(ctrId);
      startHibernateAtYard1111();

      LineOperator lineOp = findOrcreateLineOperator();
      assertNotNull("Line Operator Not Found", lineOp);
      VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

      CarrierItinerary itinerary = getCarrierItinerary("GAT-L");
      CarrierService service = getVslService("GAT-L", "GAT-L", itinerary);
      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

      EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
      Commodity comm = Commodity.findOrCreateCommodity("GE");

      CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(),
                                                  "VL101", "VL101", "GLSE", "LL101", "CL101", "33", "33", null);
      assertNotNull("CarrierVisit not found", cv);

      VisitDetails vvd = cv.getCvCvd();
      Date now = new Date(TimeUtils.getCurrentTimeMillis());
      Calendar cal = Calendar.getInstance();
      cal.setTime(now);
      // Begin-receive is put two days ahead (e.g. now = day D 10:00 gives D+2 10:00), so the gate
      // transaction arrives before export receiving opens.
      cal.add(Calendar.DAY_OF_MONTH, 2);
      Date beginReceive = cal.getTime();

      vvd.setFieldValue(VesselField.VVD_TIME_BEGIN_RECEIVE, beginReceive);

      Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
      assertNotNull("Truck not found", trk);

      RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

      bkg = Booking.findOrCreateBooking("RSB2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
      assertNotNull("Booking not found", bkg);

      eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);

      eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
      assertNotNull("Equipment Order not found", eqoi);

      endHibernate();

      startHibernateAtYard1121();
      TruckVisitDetails trVisit = createTruckVisit("MG", "office");

      Long truckVisitGkey = trVisit.getCvdGkey();
      assertNotNull(truckVisitGkey);

      FieldChanges fields = new FieldChanges();

      fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud;
      crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
      req.addCrudOperation(crud);

      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

      BizResponse response = new BizResponse();

      try
      {
        _roadFacade.submitTransaction(req, response);

      }
      catch (BizViolation inBizViolation)
      {
        assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
      }

      // Only the begin-receive message is asserted. This visit has no reefer or hazard cutoff set.
      assertTrue(RoadBizUtil.getMessageCollector().hasError());
      assertTrue("Should throw VesselPropertyKeys.VESSEL_BEFORE_EXPORT_RECEIVE error",
                 RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.VESSEL_BEFORE_EXPORT_RECEIVE));
      endHibernate();

    }
    catch (Exception ez)
    {
      failOnException("Error Due to ", ez);
    }

  }

    /**
     * Uses a delivery order with one item of quantity 2 on a gate with the
     * "RejectAppointmentOrderItemTallyExceeded" appointment task. A first appointment is created for the item,
     * a delivery transaction is linked to it and the item tally is set to 1; then a second appointment is
     * submitted for the same item.
     */
    public void testRejectAppointmentOrderItemQtyExceededForDelivery() {
        // Test data common for APPOINTMENT section
        String ctrId1 = "APTU1234177";
        String ctrId2 = "APTU1234388";
        String trkId = "RET05";
        String trkCmpyId = "ACME";
        String edoNbr = "EDOLGK10";
        String drvLic = "LGKDR";
        String trkLic = "LGKTRK";

        // Declare variables
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        Serializable gApptGkey = null;
        TruckingCompany trkCmpy = null;
        EquipmentDeliveryOrder edo = null;
        Gate gate = null;
        Serializable gateGkey = null;
        Serializable[] edoGkey = new Serializable[1];
        Serializable[] eqoiGkey = new Serializable[1];
        TruckingCompany tc = null;
        TruckDriver driver = null;
        Serializable tranGkey = null;


        String eqTypeStr = "2200";

        // Test data specific for DELIVERY order
        String ruleSetId = "MRRLSET002";
        String ruleId = "MRRLEID002";

        // Leftover units, appointments and DM transactions from earlier runs are removed first, so
        // reruns start from the same state.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeAppointmentsForUser();
        cancelTransaction(ctrId1, TranSubTypeEnum.DM);

        //creating truck
        createTruck(trkId);
        //creating container
        createContainer(ctrId1);

        // Starting as Yard 1111
        startHibernateAtYard1111();

        // Retrieving container
        Container ctr = Container.findContainer(ctrId1);
        assertNotNull(ctr);

        //creating/finding eqtype
        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeStr);

        //finding trucking company
        trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);

        //Getting the delivery order
        edo = getEDO(edoNbr);
        assertNotNull(edo);

        // The order item has quantity 2. Line 339 later sets its tally to 1, leaving one unit open
        // when the second appointment is submitted.
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 2L, eqType);
        edoGkey[0] = edo.getEqboGkey();
        eqoiGkey[0] = eqoi.getEqboiGkey();

        // Creating trucking company
        tc = TruckingCompany.findOrCreateTruckingCompany(trkId);
        // Creating driver for previous trucking company
        driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

        endHibernate();     // Done with the set up.

        /**
         *
         * Preparing for Appt Quota settings and set all appts available
         *
         */
        // Preparing Appointments.

        // Creating appointment Quota settings
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Calendar months are zero-based, so month 0 is January. The effective window runs from
        // 2009-01-01 00:00 to 2009-01-29 00:00 in the yard's time zone.
        calendar.set(Calendar.YEAR, 2009);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // A new GregorianCalendar starts at the current instant, so every field left unset would
        // keep today's value. Zeroing seconds and milliseconds keeps the built dates exact and the
        // same on every run.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is pinned to 1970-01-01, so the two values differ only by time of day:
        // 09:00 and, after line 173, 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, 0);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        Date startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);

        Date endTimeDate = time.getTime();

        // Requested date and time
        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The requested time is 2009-01-15 14:30, inside the rule's effective window of 2009-01-01
        // to 2009-01-29.
        requestedDate.set(Calendar.YEAR, 2009);
        requestedDate.set(Calendar.MONTH, 0);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        // Expected Start Slot
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The expected slot is 2009-01-15 09:00 to 09:59. The end is the same calendar with the
        // minute moved to 59.
        expectedDate.set(Calendar.YEAR, 2009);
        expectedDate.set(Calendar.MONTH, 0);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = null;
        AppointmentQuotaRule rule = null;

        startHibernateAtYard1111();


        // Creating rule set
        quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");

        // Creating rule with quota
        rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "RuleSetQuota created",
                startTimeDate, endTimeDate, 15L, 60L, 0L, null);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);

        /**
         * Full quota settings: All appointments slots are available for available days and times
         */
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(10));
        // The field changes only reach the database through this update, before the session ends.
        Roastery.getHibernateApi().update(rule);
        // Only the gkey crosses sessions. Entities are reloaded by key in later sessions.
        Serializable ruleGkey = rule.getAruleGkey();
        endHibernate();
        // Open existing gate with association to the appointment quota rule set
        startHibernateAtYard1111();

        // The gate is tied to the rule set with id "APPT_CTR_RULE". The rule created above reaches
        // the appointments only through ruleGkey.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
        gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT", "AppointmentGateConfig");
        gateGkey = gate.getGateGkey();
        endHibernate();

        //Include the order item tally exceeded rejection task
        startHibernateAtYard1111();
        // The gate is reloaded in this session because the instance from the previous session is
        // no longer attached.
        gate = (Gate) HibernateApi.getInstance().load(Gate.class, gateGkey);
        // With ON_SUBMIT timing the tally check runs inside submitGateAppointment, so the second
        // submission below is what exercises it.
        RoadTestUtils.includeApptTask(gate,
                false,   // isInGate,
                "APPOINTMENT",// pTaskId
                TranSubTypeEnum.DM,   // pTranType
                "RejectAppointmentOrderItemTallyExceeded",    // rejectionType
                null,    // pSequenceNamePairs
                GateTaskTimingEnum.ON_SUBMIT);
        gateGkey = gate.getGateGkey();
        endHibernate();


        // Real test begins from here

        // Creating 1st appointment
        startHibernateAtYard1111();
        // The line operator is found again in each session that needs it, rather than reused
        // across sessions.
        ScopedBizUnit lop = findOrcreateLineOperator();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey()); // Serializable
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey()); // Serializable

        // Rule and slot are passed explicitly, so the appointment books the 09:00 to 09:59 slot of
        // the quota rule created above.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        BizResponse res = new BizResponse();

        try {
            IAppointmentFacade apptFacade =
                    (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
            // This key is kept so the appointment can be hydrated in a later session to read its
            // number.
            gApptGkey = res.getCreatedPrimaryKey();
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }
        // failOnException covers a thrown BizViolation. This assertion also catches failures that
        // are only reported in the response.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();

        // Preparing for appointments and transactions
        startHibernateAtYard1111();

        // New trucking company
        TruckingCompany trkc = createTruckingCompany("ACR");

        // Assigning truck to Gate MG
        TruckVisitDetails tvdtls = createTv(trkc, gate, trkLic);

        // Creating unit
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        try {
            ctr = findOrCreateTestContainer(ctrId1, eqTypeStr);
            // The unit is placed in the yard at Y54.4, outbound on the truck visit's carrier visit
            // and inbound on the generic vessel visit.
            unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.4", someVessel, tvdtls.getCvdCv());
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            ufv = unit.getUnitActiveUfvNowActive();

            Group unitGroup = Group.findOrCreateGroup("ICD");
            assertNotNull("Group not created ", unitGroup);
            unit.getUnitRouting().setRtgGroup(unitGroup);
        }
        catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        } catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }

        // Saving unit changes by hand
        HibernateApi.getInstance().save(unit);

        Container ctnr = Container.findContainer(ctrId1);
        assertNotNull("unable to find the container ", ctnr);

        // Creating a delivery transaction for the unit
        TruckTransaction tranDlv = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        tranDlv.setTranUnit(ufv.getUfvUnit());
        tranDlv.setTranStageId("office");
        assertNotNull(tranDlv);
        // The transaction gkey is read while the session is open, so the next session can reload
        // the transaction.
        tranGkey = tranDlv.getTranGkey();
        endHibernate();

        // Linking the transaction to the 1st appointment and counting one item as delivered
        startHibernateAtYard1111();

        // To simulate appointments ok
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        GateAppointment gateAppointment = GateAppointment.hydrate(gApptGkey);
        // Copying the first appointment's number onto the transaction, with status OK, links the
        // transaction to that appointment.
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment.getApptNbr().toString());
        tran.setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.OK);
        HibernateApi.getInstance().update(tran);
        // The flush writes the transaction changes before the order item tally is changed in the
        // same session.
        HibernateApi.getInstance().flush();

        eqoi = (EquipmentOrderItem) HibernateApi.getInstance().get(EquipmentOrderItem.class, eqoiGkey[0]);
        // A tally of 1 against a quantity of 2 marks one unit of the item as already counted.
        eqoi.setFieldValue(OrdersField.EQOI_TALLY, new Long(1));
        HibernateApi.getInstance().update(eqoi);

        endHibernate();

        // Creating 2nd appointment

        startHibernateAtYard1111();
        lop = findOrcreateLineOperator();
        changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        // The second appointment uses a different container but the same order and order item, so
        // the item's tally check applies to it.
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey()); // Serializable
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey()); // Serializable

        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        req = new BizRequest(_user);
        crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        res = new BizResponse();

        try {
            IAppointmentFacade apptFacade =
                    (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }

        // The test expects the second appointment to be accepted, with one unit of the item still
        // open.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();
    }

    /**
     * Looks up the unit finder bean.
     * @return the unit finder
     */
    private UnitFinder getUnitFndr() {
        Object bean = Roastery.getBean("unitFinder");
        return (UnitFinder) bean;
    }


    /**
     * Find or create an itinerary calling at LAX, OAK, DUR, SIN and HKG.
     * @return CarrierItinerary the carrier itinerary; may be newly created
     */
    protected CarrierItinerary getCarrierItinerary(String inId) {
        // The itinerary is built only when none exists with this id. An existing itinerary is
        // returned as it is, whatever its calls.
        CarrierItinerary itinerary = CarrierItinerary.findCarrierItinerary(inId);
        if (itinerary == null) {
            itinerary = CarrierItinerary.createCarrierItinerary(inId, null);

            RoutingPoint p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});

            // Only a newly built itinerary is saved here.
            _hibernateApi.saveOrUpdate(itinerary);
        }
        return itinerary;
    }

    /**
     * Find or create a vessel service with the given id
     * @return CarrierService the carrier service; may be newly created
     */
    protected CarrierService getVslService(String inServiceId, String inServiceName, CarrierItinerary inItinerary) {
        // An existing service is returned unchanged. The name and itinerary are used only when
        // creating one.
        CarrierService service = CarrierService.findCarrierService(inServiceId);
        if (service == null) {
            service = CarrierService.createCarrierService(inServiceId, inServiceName, LocTypeEnum.VESSEL, inItinerary);
        }
        return service;
    }

    /**
     * Search for the Order Item based on the EquipType, creating it if none is found.
     *
     * @param inBooking the order to search for items
     * @param inQuantity quantity of container
     * @param inEqType to use for search criteria
     * @return the order item that matches the equipment type
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItem(Booking inBooking, Long inQuantity, EquipType inEqType) {
        // inQuantity is used only when a new item is created. An existing item keeps its own
        // quantity.
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemByEqType(inBooking, inEqType);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inBooking, inQuantity, inEqType);
        }

        return eqoi;
    }

    private OrdersFinder getOrdersFndr() {
        Object bean = Roastery.getBean("ordersFinder");
        return (OrdersFinder) bean;
    }


    /**
     * Preadvises an export container against a booking, then submits an RE truck transaction that
     * references that booking, and expects no severe message.
     */
    public void testCreateTruckTransactionWithDocumentForCAP() throws Exception {
        startHibernateAtYard1111();
        // The container is purged in its own session before setup starts.
        purgeUnit("CAPC0101011");
        endHibernate();
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("FST");
        TruckingCompany tc = findOrcreateTruckingCompany();
        TruckVisitDetails tvd = createTruckVisit("MG", "office");
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        String vslId = "CAPV";
        String lloydsId = "CAPX";
        String callSign = "CAPL";
        String vslClsId = "CAPS";
        String vvId = "CAPID";
        String bkgNbr = "CAP000001";

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line,StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls at this facility's routing point first, then at LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

        // Only gkeys are kept past endHibernate. The preadvise and later sessions work from them.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        Long rpgkey = rPoint.getPointGkey();
        Long rpgkey2 = getRoutingPoint2().getPointGkey();
        endHibernate();

        FieldChanges input = getUserInputForExportPreadvise("CAPC0101011", "2200", bkgNbr, cvGkey, line.getBzuId(), LocTypeEnum.TRUCK,
                new Double("9000"), rpgkey, rpgkey2);

        // The preadvise runs between sessions under the yard user context. The booking it refers
        // to is looked up afterwards by number, line and visit.
        BizResponse response = OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input);
        assertFalse(response.hasRequestFailed());

        startHibernateAtYard1111();

        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        Long bkgGkey = (Long) Booking.findBookingGkeyByUniquenessCriteria(bkgNbr, line, cv);
        // The line is found again in this session before its order-item-not-unique flag is set to
        // true, ahead of the transaction submit.
        line = LineOperator.findOrCreateLineOperator("FST");
        line.updateLineopOrderItemNotUnique(Boolean.TRUE);
        endHibernate();

        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        // "RE" is the transaction subtype and "OFFICE" on line 506 is the status, both passed as
        // strings.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        // TRAN_EQO takes the booking gkey found after the preadvise.
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        // Stage and gate go in as request parameters rather than as transaction fields.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        endHibernate();
        // Only SEVERE messages fail the test. Lower-level messages in the response are allowed.
        assertFalse("RE transaction failed", response.containsMessageLevel(MessageLevel.SEVERE));
    }

    /**
     * Moves an import unit onto a truck and then between two positions on that same truck visit.
     */
    public void testTruckToTruckUnitMove() throws Exception {
        // Purges the container's unit first so the yard unit below is created fresh on every run.
        purgeUnit("ESWU1231221");
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG");
        TruckingCompany trkc = createTruckingCompany("ACR");
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
       
        // The unit arrives on the generic vessel visit and leaves on this truck visit, which
        // matches the DI delivery below.
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Container ctr = findOrCreateTestContainer("ESWU1231221", "2200");
        Unit u = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.4", someVessel, tvdtls.getCvdCv());
        // The category is set to IMPORT after the unit is created, before the delivery transaction
        // is built against it.
        u.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UnitFacilityVisit ufv = u.getUnitActiveUfvNowActive();
        Group unitGroup = Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ", unitGroup);
        u.getUnitRouting().setRtgGroup(unitGroup);
        HibernateApi.getInstance().save(u);
        Container ctnr = Container.findContainer("ESWU1231221");
        assertNotNull("unable to find the container ", ctnr);
        TruckTransaction tranDlv = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        tranDlv.setTranUnit(ufv.getUfvUnit());
        tranDlv.setTranStageId("office");
        assertNotNull(tranDlv);
        // The session is ended and restarted here so that the placement task below runs in a
        // separate session from the setup.
        endHibernate();
        startHibernateAtYard1111();

        TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls, tranDlv);
        PlaceUnitOnTruck task = (PlaceUnitOnTruck) Roastery.getBean("placeUnitOnTruck");
        task.execute(tvTran2);
        endHibernate();

        startHibernateAtYard1111();
        // The truck position uses the truck visit's carrier visit, slot "2" and the aft door
        // direction.
        LocPosition pos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "2", DoorDirectionEnum.AFT.getKey());
        ufv.getUfvUnit().move(pos);
        endHibernate();

        startHibernateAtYard1111();
        // A second move to slot "3" on the same truck visit exercises a move from one truck
        // position to another.
        LocPosition pos1 = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "3", DoorDirectionEnum.AFT.getKey());
        ufv.getUfvUnit().move(pos1);
        endHibernate();
    }

	/**
	 * Checks that the equipment order lookup reports the next vessel visit on the service once the
	 * booking's own visit is complete.
	 */
	public void testPopulateNextVisitForCompletedBooking() throws Exception {
		// set up the test data
        String ctrId = "ESWU0041072";
        String bkgId = "BKGU41072";
        String cvId1 = "4107x";
        String cvId2 = "4107y";
        String lineId = "L41072";
        
        // Both of the first visit's times come before both of the second's, so cv2 is the later
        // call on the same service.
        Date cvETA1 = getDate(3, 2, 30, 0, 0).getTime();
        Date cvETA2 = getDate(4, 2, 30, 0, 0).getTime();
        Date cvETD1 = getDate(3, 18, 30, 0, 0).getTime();
        Date cvETD2 = getDate(4, 18, 30, 0, 0).getTime();
        
        Booking bkg = null;
        EquipmentOrderItem eqoi = null;
        Container ctr = null;
	    
	    startHibernateAtYard1111();
	    // Old units and both visits are purged in their own session, so the visits are created
	    // fresh below.
	    purgeUnitsByEqId(ctrId);
	    purgeCarrierVisit(cvId1);
	    purgeCarrierVisit(cvId2);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
	    assertNotNull(lineOp);
	    // The line operator has the roll-late-container flag turned on, and the final assertion
	    // expects the lookup to move the booking to cv2.
	    lineOp.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR, Boolean.TRUE);
	    _hibernateApi.save(lineOp);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    
	    VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
	    CarrierItinerary itinerary = getCarrierItinerary("41072");
	    CarrierService service = getVslService("41072", "41072", itinerary);

	    CarrierVisit cv1 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), cvId1, service.getSrvcId(), lineId
	    ,cvId1,cvId1,cvId1,cvId1,cvId1,"20","20", cvETA1);
	    VisitDetails visitCv1 = cv1.getCvCvd();
	    visitCv1.setFieldValue(ArgoField.CVD_E_T_D, cvETD1);
	    // The actual arrival is set equal to the estimated arrival, and work starts at the same
	    // time.
	    cv1.setCvATA(cvETA1);
	    visitCv1.setFieldValue(VesselVisitField.VVD_TIME_START_WORK, cvETA1);
	    visitCv1.setFieldValue(VesselVisitField.VVD_TIME_END_WORK, cvETA1);

	    // The phase is advanced one step at a time, in order, up to WORKING.
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
	    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

	    CarrierVisit cv2 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), cvId2, service.getSrvcId(), lineId
            ,cvId2,cvId2,cvId2,cvId2,cvId2,"15","15", cvETA2);
	    VisitDetails visitCv2 = cv2.getCvCvd();
	    visitCv2.setFieldValue(ArgoField.CVD_E_T_D, cvETD2);
	    cv2.setCvATA(cvETA2);
	    // No end-of-work time is set, so cv2 stays a working visit when cv1 is completed.
	    visitCv2.setFieldValue(VesselVisitField.VVD_TIME_START_WORK, cvETA2);

	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
	    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
	    
        //Create a booking on the first vessel
        RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
        // The booking is placed on cv1, the visit that gets completed below.
        bkg = Booking.findOrCreateBooking(bkgId, lineOp, cv1, 
                FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
        assertNotNull("Booking not found", bkg);
        
        EquipType equipType = EquipType.findOrCreateEquipType("2200");
        // Item quantity 99 with equipment type 2200, the same type as the test container.
        eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, equipType);

        //create a preadvised export unit and assign it to the booking item
        UnitFacilityVisit ufv = null;

		try
		{
			ctr = findOrCreateTestCtr(ctrId, "2200");
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// The pre-advised unit comes in on the generic truck visit and goes out on the
			// booking's vessel visit.
			ufv = unitMgr.findOrCreatePreadvisedUnit(
                ContextHelper.getThreadFacility(),
				ctr.getEqIdFull(),
				ctr.getEqEquipType(),
				UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL,
				bkg.getEqoLine(),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				bkg.getEqoVesselVisit(),
                DataSourceEnum.TESTING,
                null);

            Unit unit = ufv.getUfvUnit();
            Equipment eq = unit.getPrimaryEq();
            unit.assignToOrder(eqoi, eq);
		}
		catch (BizViolation inBizViolation)
		{
			// On failure the test returns at once, so cv1 is never completed.
			failOnException("could not make UFV", inBizViolation);
			return;
		}

        //Complete first vessel
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
        // The session is ended before the lookup because that call goes through its own request.
        endHibernate();
        
        BizResponse bizres = findEqoByCtrNbr(ctrId, TranSubTypeEnum.RE);
        assertTrueResponseSuccess(bizres);
        displayResponse(bizres);
        
        QueryResult queryResult = bizres.getQueryResult();
        // Only the first result row is checked.
        ValueHolder vao = queryResult.getValueHolder(0);
        
        // Gkeys are compared, because the field holds the visit's key and not the entity.
        assertEquals("Carrier Visit Mismatch: ", cv2.getCvGkey(), vao.getFieldValue(OrdersField.EQO_VESSEL_VISIT));
	}
	
    /**
     * Runs the "findEqoByCtrNbr" auto-populate call through the "rodAutoPopulate" request handler
     * for one container and transaction subtype.
     */
    protected BizResponse findEqoByCtrNbr(String inCtrId, TranSubTypeEnum inTranType) {
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // The container number is trimmed before use, and a null id throws here.
        req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrId.trim());
        req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inTranType);

        req.setParameter("autoApiToCall", "findEqoByCtrNbr");
        CrudOperation crudopr = new CrudOperation(null, 5, "TruckTransaction", null, null);
        req.addCrudOperation(crudopr);

        return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
    }
    /**
     * A TC transaction at pregate, with the gross-weight task included, should copy both weights
     * and the line onto the unit.
     */
    public void testApplyContainerGrossWeight() throws Exception{

        Long tranGkey = null;
        String ctrId = "CTR0041202";
        String trkLic = "TRK01202";
        Long tvGkey = null;
        Double grossWt = 7777.0;
        Double vgmWt = 7777.0;

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        Container container = Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING);
        assertNotNull("container is not found", container);
        // A container created fresh after the purge has no operator, so the line assertion at the
        // end shows the value came from the transaction.
        assertNull("conainer operator is not null", container.getEquipmentOperator());
        LineOperator line = LineOperator.findOrCreateLineOperator("NYK");

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        Gate gate = rtm.findOrCreateGateWithDefaultStages("TCGATE", "AGW-M.xml");
        // Adds the ApplyContainerGrossWeight task to the pregate stage of TC transactions for this
        // test.
        RoadTestDataManager.includeTask(TranSubTypeEnum.TC, "pregate", "ApplyContainerGrossWeight");
        
        endHibernate();

        // The truck visit and the transaction are created only when the gate was found.
        if(gate!=null){

          startHibernateAtYard1111();
          TruckingCompany tc = findOrcreateTruckingCompany();
          GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

          //create truck visit transaction to include in TC transaction.
          FieldChanges tvFields = new FieldChanges();
          tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR,trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR,trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
          tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
          tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
          tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
          tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
          tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
          tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY,tc.getBzuGkey());
          tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

          BizRequest tvReq = new BizRequest(_user);
          CrudOperation tvCrud = new CrudOperation(null, 1, "TruckVisitDetails", tvFields, null);
          tvReq.addCrudOperation(tvCrud);
          tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "TCGATE");
          // The truck visit is created with "DPWACD" as its next stage.
          tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "DPWACD");
          BizResponse tvResponse = new BizResponse();
          _roadFacade.createTruckVisit(tvReq, tvResponse);
          displayResponse(tvResponse);
          // The created truck visit's key is used to load it and link the transaction to it.
          tvGkey = (Long)tvResponse.getCreatedPrimaryKey();

          TruckVisitDetails tvd = (TruckVisitDetails)HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

          //create Transaction to register TC well under pregate.
          EquipType txnCtrType = findOrcreateTranCtrType();
          FieldChanges fields = new FieldChanges();
          fields.setFieldChange(RoadField.TRAN_CTR_NBR,ctrId);
          fields.setFieldChange(RoadField.TRAN_LINE, line);
          fields.setFieldChange(RoadField.TRAN_SUB_TYPE,"TC");
          fields.setFieldChange(RoadField.TRAN_TRKC_ID,tc.getBzuId());
          // The container owner is set to the trucking company, while the line comes from
          // TRAN_LINE.
          fields.setFieldChange(RoadField.TRAN_CTR_OWNER,tc);
          fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,txnCtrType.getEqtypId());
          fields.setFieldChange(RoadField.TRAN_NOTES,"QAPOS#123");
          fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvd.getPrimaryKey());
          fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
          fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
          fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWt);
          fields.setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWt);

          BizRequest preReq = new BizRequest(_user);
          CrudOperation inspCrud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
          preReq.addCrudOperation(inspCrud);
          preReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
          preReq.setParameter(RoadField.GATE_ID.getFieldId(), "TCGATE");
          BizResponse preResponse = new BizResponse();
          _roadFacade.submitTransaction(preReq, preResponse);
          tranGkey = (Long)preResponse.getCreatedPrimaryKey();
          displayResponse(preResponse);
          // Only SEVERE messages fail this step, so lower-level messages are allowed.
          assertFalse("Failed to create TC truck transaction--severe messages encountered.", preResponse.containsMessageLevel(MessageLevel.SEVERE));
          endHibernate();

          // The results are read in a new session, after the pregate submission's session has
          // ended.
          startHibernateAtYard1111();
          TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
          if(tran!=null){
              Unit tranUnit =tran.getTranUnit();
              assertEquals("GrossWeight should be equal :", grossWt, tranUnit.getUnitGoodsAndCtrWtKg());
              assertEquals("VGMWeight should be equal :", vgmWt, tranUnit.getUnitGoodsAndCtrWtKgVerfiedGross());
              assertEquals("Line operator should get updated :", line, tranUnit.getUnitLineOperator());
          }
          endHibernate();

        }
    }

    /**
     * A unit that is received, set to dray status TRANSFER, delivered and then received again must
     * leave the booking item's tally at 1.
     */
    public void testValidateTallyOutForDrayStatusTransfer() throws Exception {
        String vslId = "JMVSL";
        String lloydsId = "JMYDX";
        String callSign = "JMALL";
        String vslClsId = "JMCLS";
        String vvId = "JMVV";
        String bkgNbr ="JMBK1";
        Booking bkg = null;
        Long qty = 1L;
        Long tallyOut = 1L;
        Serializable bkgGkey = null;

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("JMLO");
        TruckingCompany tc = findOrcreateTruckingCompany();
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);

        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);

        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls first at this facility's own routing point and then at LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});

        VesselVisitDetails vvd =
                VesselVisitDetails.findOrCreateVesselVisitDetails(
                        ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");
        endHibernate();
        // The purge and cancellations run between sessions, to clear units, transactions and truck
        // visits left by earlier runs.
        purgeUnit("CAPC0101011");
        cancelTransaction("CAPC0101011", TranSubTypeEnum.RE);
        cancelTransaction("CAPC0101011", TranSubTypeEnum.DE);
        cancelTruckVisitByTruckId(tc.getBzuId());
        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        try{
            bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
            assertNotNull("Booking not found", bkg);
            bkgGkey = bkg.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("While creating Booking", inBizViolation);
        }
        // The booking item holds quantity 1, the value checked at the end.
        EquipmentOrderItem eqoi = createBookingItem(bkg, eqipType,1L);
        Serializable orderItemGkey = eqoi.getEqboiGkey();
        TruckVisitDetails tvd1 = createTruckVisit("MG", "office");
        endHibernate();

        // First receival of an export against the booking, with no existing unit passed in.
        Serializable unitGkey = performRE(tc,bkgGkey,tvd1,comm,null);

        startHibernateAtYard1111();
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);
        // Dray status TRANSFER is set in its own session before the delivery is made.
        unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
        HibernateApi.getInstance().saveOrUpdate(unit);
        endHibernate();

        startHibernateAtYard1111();
        TruckVisitDetails tvd2 = createTruckVisit("MG", "office");
        endHibernate();

        // Delivers the unit out on a second truck visit. The returned unit is then received again
        // below.
        unit = performDE(tc,tvd2);

        startHibernateAtYard1111();
        TruckVisitDetails tvd3 = createTruckVisit("MG", "office");
        endHibernate();

        // Second receival, reusing the delivered unit on a third truck visit.
        unitGkey = performRE(tc,bkgGkey,tvd3,comm,unit);

        startHibernateAtYard1111();
        EquipmentOrderItem orderItem = (EquipmentOrderItem)HibernateApi.getInstance().load(EquipmentOrderItem.class, orderItemGkey);
        // Two receivals and one delivery against the item: quantity stays 1, and the tally is
        // expected to be 1, not 2.
        assertEquals("Order Item Qty should be 1", qty, orderItem.getEqoiQty());
        assertEquals("Order Tally Out should be 1", tallyOut, orderItem.getEqoiTally());

        endHibernate();

    }

    /**
     * Submits an RE transaction for container CAPC0101011 against booking inBkgGkey, asserts no
     * SEVERE message, then sets the unit's newest visit here to S40_YARD at slot E02.2 and
     * completes the transaction and its truck visit. inUnit may be null, and then TRAN_UNIT is
     * left unset. Returns the unit gkey, or null when the transaction has no unit.
     */
    private Serializable performRE(TruckingCompany inTruckingCompany, Serializable inBkgGkey,
                                   TruckVisitDetails inTvd, Commodity inCmdy, Unit inUnit) throws Exception {
        Serializable unitGkey = null;

        // Opens its own session and closes it before returning, so callers must end theirs first,
        // as the test does before calling this helper and performDE.
        startHibernateAtYard1111();

        //ok, submit the RE transaction
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");

        inTruckingCompany.getBzuGkey().toString();

        fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckingCompany.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, inTruckingCompany);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_EQO, inBkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, inCmdy.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        if (inUnit != null)
            fields.setFieldChange(RoadField.TRAN_UNIT, inUnit.getUnitGkey());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        // Stage "office" and gate "MG" match the visits made by createTruckVisit("MG", "office"),
        // which the truck visit key above points to.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        // The session is closed before the assertion, so a failed assertion does not leave it
        // open.
        endHibernate();
        assertFalse(
                "RE transaction failed",
                response.containsMessageLevel(MessageLevel.SEVERE));
        // The transaction is reloaded by its key in a new session rather than reused from the
        // submit session.
        startHibernateAtYard1111();

        //rectify the unit into the yard
        TruckTransaction transaction =
                (TruckTransaction) HibernateApi.getInstance().
                        load(TruckTransaction.class, tranGkey);
        Unit tranUnit = transaction.getTranUnit();

        // With no unit on the transaction, nothing is moved and the returned gkey stays null.
        if (tranUnit != null) {
            unitGkey = tranUnit.getUnitGkey();
            UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setSlot("E02.2");

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.rectifyUfv(ufv, parms);
        }

        transaction.setTranStatus(TranStatusEnum.COMPLETE);

        // Reloaded by gkey because inTvd was loaded in an earlier session.
        TruckVisitDetails tvDetails =
                (TruckVisitDetails) HibernateApi.getInstance().
                        load(TruckVisitDetails.class, inTvd.getCvdGkey());
        tvDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);

        //End Hibernate here..
        endHibernate();

        return unitGkey;
    }

    /**
     * Submits a DE transaction for the same container number as performRE, then sets the unit's
     * newest visit at this facility to S70_DEPARTED with no slot, and completes the transaction
     * and its truck visit. Returns the transaction's unit, or null if it has none.
     */
    private Unit performDE(TruckingCompany inTruckingCompany, TruckVisitDetails inTvd) throws Exception {
        Unit tranUnit = null;

        startHibernateAtYard1111();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DE");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckingCompany.getBzuId());
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, RoadBizUtil.getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        endHibernate();

        //rectify the unit out of the yard
        startHibernateAtYard1111();

        TruckTransaction transaction =
                (TruckTransaction) HibernateApi.getInstance().
                        load(TruckTransaction.class, tranGkey);
        tranUnit = transaction.getTranUnit();

        if (tranUnit != null) {
            UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.rectifyUfv(ufv, parms);
        }

        transaction.setTranStatus(TranStatusEnum.COMPLETE);

        TruckVisitDetails tvDetails =
                (TruckVisitDetails) HibernateApi.getInstance().
                        load(TruckVisitDetails.class, inTvd.getCvdGkey());
        tvDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);

        endHibernate();

        return tranUnit;
    }

    /**
     * Test to verify that the Unit I/B Actual Operator is set when an RM transaction is created
     * with the trucking company at transaction level.
     */
    public void testVerifyIBActualOprOnUnitWithTrkcAtTranLevel() throws Exception {
        // Checks that an RM transaction fills the unit's inbound carrier operator when the
        // trucking company is given only on the transaction.
        Long tranGkey = null;
        String containerId = "MMAU536641";
        startHibernateAtYard1111();
        TruckingCompany tc = findOrcreateTruckingCompany();

        // Removes the unit, RM transactions and truck visits left by earlier runs of this
        // container and company.
        purgeUnit(containerId);
        cancelTransaction(containerId, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(tc.getBzuId());

        // The visit has no trucking company, so the only source for it is TRAN_TRUCKING_COMPANY
        // below.
        TruckVisitDetails tvd = createTruckVisitWithoutTrkCompany("MG", "office");
        EquipType txnCtrType = findOrcreateTranCtrType();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, containerId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        // Given here by primary key, while performRE passes the company id in TRAN_TRKC_ID.
        fields.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, tc.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        tranGkey = (Long) response.getCreatedPrimaryKey();

        assertFalse("Failed to create RM truck transaction--severe messages encountered.",
                response.containsMessageLevel(MessageLevel.SEVERE));
        endHibernate();

        startHibernateAtYard1111();

        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            // Passes only when the inbound carrier visit's operator has an id.
            assertNotNull("Unit I/B Actual Operator is null ", unit.getInboundCv().getCarrierOperator().getBzuId());
        }
        endHibernate();
    }


    /**
     * Helper for creating a truck visit without Trk Company
     */
    private TruckVisitDetails createTruckVisitWithoutTrkCompany(String inGateId, String inNextStageId) throws Exception {
        LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId +
                ", nextStageId=" + inNextStageId);

        Gate gate = findGate();
        GateLane gateLane = findOrCreateGateLane();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);


        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckVisitDetails",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

        BizResponse response = new BizResponse();
        _roadFacade.createTruckVisit(req, response);

        displayResponse(response);

        return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,
                        response.getCreatedPrimaryKey());
    }

    /**
     * Verify the scenario: Tran RE cancelled after DE and RE again.
     */
    public void testVerifyRETranCancelledAfterCompleteDrayOutAndBack() throws Exception {
        String vslId = "MMVSL";
        String lloydsId = "MMYDX";
        String callSign = "MMALL";
        String vslClsId = "MMCLS";
        String vvId = "MMVV";
        String bkgNbr = "MMBK1";
        Booking bkg = null;
        Serializable bkgGkey = null;
        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator("MMLO");

        TruckingCompany tc = findOrcreateTruckingCompany();

        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        // Create vessel
        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // Call 1 is this facility's own routing point and call 2 is LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vvId, vsl,
                this.getVslService1(), crrItnry, "MIB", "MOB", "1");

        //Find pods
        RoutingPoint pod1 = getRoutingPoint1();
        RoutingPoint pod2 = getRoutingPoint2();

        // Only the key is kept, because the session ends below and the carrier visit is reloaded
        // from it later.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        EquipType eqipType = EquipType.findOrCreateEquipType("2200");

        endHibernate();

        // Clears units, RE and DE transactions and truck visits left by earlier runs, so that
        // reruns start from the same state.
        purgeUnit("CAPC0101011");
        cancelTransaction("CAPC0101011", TranSubTypeEnum.RE);
        cancelTransaction("CAPC0101011", TranSubTypeEnum.DE);
        cancelTruckVisitByTruckId(tc.getBzuId());

        startHibernateAtYard1111();
        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);

        try {
            bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL, pod1, pod2, null);
            assertNotNull("Booking not found", bkg);
            bkgGkey = bkg.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("While creating Booking", inBizViolation);
        }

        // One booking item of type 2200, the same type code the RE transactions send in
        // TRAN_CTR_TYPE_ID.
        EquipmentOrderItem eqoi = createBookingItem(bkg, eqipType, (long) 1);
        eqoi.getEqboiGkey();
        // Every transaction gets a fresh truck visit because performRE and performDE set the visit
        // they used to COMPLETE.
        TruckVisitDetails tvd1 = createTruckVisit("MG", "office");

        endHibernate();

        // No unit is passed, so the first RE leaves TRAN_UNIT unset.
        Serializable unitGkey = performRE(tc, bkgGkey, tvd1, comm, null);

        startHibernateAtYard1111();

        Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        // Marks the unit as drayed off site before the DE, which is the "dray out" part of the
        // scenario.
        unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
        HibernateApi.getInstance().saveOrUpdate(unit);


        endHibernate();

        startHibernateAtYard1111();

        TruckVisitDetails tvd2 = createTruckVisit("MG", "office");

        endHibernate();

        // The returned unit was loaded in a session that is now closed; only its gkey is read
        // later, when the second RE is built.
        unit = performDE(tc, tvd2);

        startHibernateAtYard1111();

        TruckVisitDetails tvd3 = createTruckVisit("MG", "office");

        endHibernate();

        startHibernateAtYard1111();
        //ok, submit the RE transaction
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd3.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        // The second RE is tied to the unit returned by the DE when there is one.
        if (unit != null)
            fields.setFieldChange(RoadField.TRAN_UNIT, unit.getUnitGkey());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null,
                1,
                "TruckTransaction",
                fields,
                null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        endHibernate();

        assertFalse(
                "RE transaction failed",
                response.containsMessageLevel(MessageLevel.SEVERE));

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancelled only when not already CANCEL, so the assertion below holds either way.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            failOnException("Exception occurred on cancelling the transaction (testVerifyDrayStausAfterCancelDrayInTransaction)... "
                    , inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());

        endHibernate();
    }

    /**
     * Here the unit is preadvised before the gate transaction is submitted, so the transaction
     * attaches to an existing unit.
     */
    public void testCanceltransactionDeleteCUE() throws Exception {
        final String ctrId = "APLU063745";
        EquipmentOrderItem eqoi = null;
        Booking bkg = null;
        // The vessel, class, visit, itinerary and booking ids are shared with the second test, so
        // whichever test runs second reuses these records through the find-or-create calls. Only
        // the container id differs between the tests.
        String vslId = "VSL63745";
        String lloydsId = "VSL63745";
        String callSign = "VSL63745";
        String vslClsId = "VSL63745";
        String vvId = "VV_63745";

        // The purge runs in its own session, ahead of any setup, so a unit left by an earlier run
        // cannot be picked up by the find-or-create calls below.
        startHibernateAtYard1111();

        // Purge the unit if it exists before the test
        purgeUnit(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        findOrCreateTestContainer(ctrId, "2016");
        Unit unit = findOrCreatePreadvisedRoadUnit(Equipment.findEquipment(ctrId));
        // Moves the unit's create time back by 1,000,000 ms, which is 1,000 s or about 16 min 40
        // s, so the unit dates from before the transaction submitted below.
        unit.setFieldValue(InventoryField.UNIT_CREATE_TIME, new Date(unit.getUnitCreateTime().getTime() - 1000000));
        endHibernate();

        //create some truck transaction and cancel the transaction this will delete CUE
        startHibernateAtYard1111();
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office1");

        final EquipType txnCtrType = findOrcreateTranCtrType();
        final Commodity comm = Commodity.findOrCreateCommodity("ALUM");
        final ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("Itern_63745", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "MIB", "MOB", "1");
        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        bkg = Booking.findOrCreateBooking("BKG_63745", line, vvd.getCvdCv(), FreightKindEnum.FCL, rp, null,
                null, UnitCategoryEnum.EXPORT);
        HibernateApi.getInstance().saveOrUpdate(bkg);
        // The quantity 100 and equipment type here must match the call in the next session, or
        // that call will not find this same order item.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        HibernateApi.getInstance().saveOrUpdate(eqoi);
        endHibernate();

        //create fieldchanges
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        // Fetches the order item again because the object from the previous session cannot be used
        // once that session has ended.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());

        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, getRoutingPoint1());

        //Now Submit this
        BizRequest req = new BizRequest(_user);
        // operation type 1: create
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        // The stage and gate parameters travel on the request, not in the field changes. Gate "MG"
        // is the same gate the truck visit was created with.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        // The response object outlives this session, and the created transaction key is read from
        // it later.
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);
        endHibernate();
        startHibernateAtYard1111();

        Container ctr = Container.findContainer(ctrId);
        assertNotNull("Container is null..", ctr);

        // The unit is looked up at complex scope through its container, not through the
        // transaction.
        unit = getUnitFndr().findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull("Unit is null..", unit);

        // extract unit events for testing
        UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        // The events must be extracted before the query below, which expects exactly one event to
        // exist already.
        eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

        // The filters on facility, container, QUEUED status and this visit's key keep events from
        // other units or runs out of the count. A second matching event would fail the size check.
        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));
        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);

        endHibernate();
        startHibernateAtYard1111();
        // The key comes from the submit response, so the transaction is loaded fresh in this new
        // session.
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        assertNotNull(tranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Cancels only when the transaction is not already cancelled, so the status assertion
            // below holds either way.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            // Turns a business violation raised by the cancel into a test failure instead of an
            // error.
            failOnException("Exception occurred on cancelling the transaction (testCanceltransactionDeleteCUE)... ", inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
        endHibernate();
        startHibernateAtYard1111();

        // Repeats the earlier query. Only the visit's key is reused from the earlier session, not
        // the visit object itself.
        dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));

        chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        // The query filters on QUEUED, so the assertion passes whether the cancel deletes the
        // event or moves it off QUEUED status.
        assertTrue("ChargeableUnitEvent is not deleted on cancel of gate transaction", chargeableUnit.isEmpty());
        endHibernate();
    }

    /**
     * Same flow as the first test, but no unit is created before the submit. The unit checked
     * below can only come from submitting the transaction itself.
     */
    public void testCanceltransactionDeleteCUEIfUnitNotExist() throws Exception {
        final String ctrId = "APLU163745";
        EquipmentOrderItem eqoi = null;
        Booking bkg = null;
        String vslId = "VSL63745";
        String lloydsId = "VSL63745";
        String callSign = "VSL63745";
        String vslClsId = "VSL63745";
        String vvId = "VV_63745";

        // The purge runs in its own session so that no unit for this container exists when the
        // transaction is submitted.
        startHibernateAtYard1111();

        // Purge the unit if it exists before the test
        purgeUnit(ctrId);
        endHibernate();

        //create some truck transaction and cancel the transaction this will delete CUE
        startHibernateAtYard1111();
        final TruckingCompany tc = findOrcreateTruckingCompany();
        final TruckVisitDetails tvd = createTruckVisit("MG", "office1");

        final EquipType txnCtrType = findOrcreateTranCtrType();
        final Commodity comm = Commodity.findOrCreateCommodity("ALUM");
        final ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");


        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line, StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("Itern_63745", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "MIB", "MOB", "1");
        RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        bkg = Booking.findOrCreateBooking("BKG_63745", line, vvd.getCvdCv(), FreightKindEnum.FCL, rp, null,
                null, UnitCategoryEnum.EXPORT);
        HibernateApi.getInstance().saveOrUpdate(bkg);
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);
        HibernateApi.getInstance().saveOrUpdate(eqoi);
        endHibernate();

        //create fieldchanges
        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        // Fetches the order item from the previous session again, using the same booking, quantity
        // and type.
        eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, txnCtrType);

        fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
        fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
        fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());

        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());

        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, getRoutingPoint1());

        //Now Submit this
        BizRequest req = new BizRequest(_user);
        // operation type 1: create
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        // The created key is later read from this response in a new session.
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);
        endHibernate();
        startHibernateAtYard1111();

        Container ctr = Container.findContainer(ctrId);
        assertNotNull("Container is null..", ctr);

        Unit unit = getUnitFndr().findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        // Since no unit was created beforehand, this asserts that submitting the transaction
        // created the unit.
        assertNotNull("Unit is null..", unit);

        // extract unit events for testing
        UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        // Extraction must come before the query, which expects exactly one queued event.
        eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));
        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        // Exactly one event is required, so duplicates from an earlier run would fail here. The
        // purge at the start is what prevents that.
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);

        endHibernate();
        startHibernateAtYard1111();
        Long tranGkey = (Long) response.getCreatedPrimaryKey();

        assertNotNull(tranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            // Skips the cancel when the transaction is already cancelled, so the following
            // assertion still applies.
            if (tran != null && !tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tran);
            }
        } catch (BizViolation inBizViolation) {
            failOnException("Exception occurred on cancelling the transaction (testCanceltransactionDeleteCUE)... ", inBizViolation);
        }
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
        endHibernate();
        startHibernateAtYard1111();

        dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()));

        chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Filtering on QUEUED means an event that the cancel moved to another status also counts
        // as gone.
        assertTrue("ChargeableUnitEvent is not deleted on cancel of gate transaction", chargeableUnit.isEmpty());
        endHibernate();
    }

	public void testVoidGuaranteeForImport() throws BizViolation {
		// create storage calendar
		String calenderId = ArgoTestUtil.getUniqueId("CAL", 5);
		String ctrId = ArgoTestUtil.getUniqueId("GANU", 7);
		String vvId = ArgoTestUtil.getUniqueId("GANV", 4);
		String storageRuleId = ArgoTestUtil.getUniqueId("GANSTRRULE", 2);
		String lineId = ArgoTestUtil.getUniqueId("GAN", 1);
		Guarantee guarantee = null;
		String guaranteeId = null;
		try {
			// Paired with nullifyStorageCueCpx in the outer finally, so the setting is undone even
			// when an assertion fails.
			setStorageCueCpx();
			startHibernateWithUser(_user);
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(
					CalendarTypeEnum.STORAGE, calenderId,
					"Test Storage Calendar", false);

			// create storage rule
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(
					storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
					Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);

			assertNotNull(storageRule);

			// create line operator
			LineOperator lineOperator = LineOperator
					.findOrCreateLineOperator(lineId);
			lineOperator.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator.setFieldValue(
					ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
			lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,
					CreditStatusEnum.OAC);
			// The rule is keyed on ufvUnit.unitId equal to ctrId, so it applies only to the
			// container stowed below.
			ValueHolder storageRuleDto = createRule("ufvUnit.unitId", ctrId,
					storageRuleId, storageRule.getSruleGkey(), 1, null);
			lineOperator
					.setLineStorageRuleDto(storageRuleDto);

			// stow container and discharge it
			FieldChanges inUnitFieldChanges = getDefaultVesselStowplanFieldChanges(
					ctrId, vvId, lineId);

			inUnitFieldChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID,
					lineId);
			BizResponse response = this.stowPlanContainer(inUnitFieldChanges);

			assertTrueResponseSuccess(response);

			Serializable ufvGkey = this
					.extractUfvGkeyFromResponse(response);

			// The stow plan is committed before the discharge runs in a fresh session at yard
			// 1111.
			endHibernate();
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

			// discharge container
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			ufvGkey = this.extractUfvGkeyFromResponse(dischResponse);
			// The discharge is committed before a new session looks up the CUE it produced.
			endHibernate();

			// Make sure the storage CUE is created
			startHibernateAtYard1111();
			// A storage CUE appears only because storage CUE creation was switched on at the start
			// and the line carries a storage rule for this container.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Chargeable unit event not created - aborting test!", cue);
			Long extractGkey = cue.getBexuGkey();

			// Relate Gurantee for cue should go to INV.
			String xmlStringWithExtractGkey = RECORD_GUARANTEE_REQUEST_N4USER
					.replaceAll("EXTRACT_GKEY", String.valueOf(extractGkey));
			xmlStringWithExtractGkey = xmlStringWithExtractGkey.replaceAll(
					"LINE_ID", lineId);
			xmlStringWithExtractGkey = xmlStringWithExtractGkey.replaceAll(
					"UNIT_ID", ctrId);

			Document xmlDocument = XmlUtil.parse(xmlStringWithExtractGkey);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory
					.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();
			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl(); 
				impl.processUpdate(inOutMessageCollector, inOutMessage,
						_user, element, null);
				_extractGkeys.add(extractGkey);
				List list = Guarantee.getGuaranteeListForCUEs(_extractGkeys,
						BillingExtractEntityEnum.INV);

				if (list != null) {
					// Takes the first guarantee the lookup returns. If the list is null, guarantee
					// and guaranteeId stay null for the void step.
					guarantee = (Guarantee) list.get(0);
					assertNotNull(guarantee);
					guaranteeId = guarantee.getGnteGuaranteeId();
					assertNotNull(guaranteeId);
				}
			} catch (Exception inBizViolation) {
				inOutMessageCollector.registerExceptions(inBizViolation);
				fail("Guarantee creation failed due to "
						+ inBizViolation.toString());
			} finally {
				endHibernate();
			}

			// Create Gate Truck Transaction
			if (!inOutMessageCollector.hasError()) {
				try {
					startHibernateWithUser(_user);
					ufv = UnitFacilityVisit.hydrate(ufvGkey);
					TruckVisitDetails tv = createTruckVisit("MG", "office");
					TruckingCompany tc = findOrcreateTruckingCompany();
					EquipType txnCtrType = findOrcreateTranCtrType();
					FieldChanges fcs1 = new FieldChanges();

					fcs1.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
					fcs1.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, 1);
					fcs1.setFieldChange(RoadField.TRAN_TRUCK_VISIT,
							tv.getPrimaryKey());
					fcs1.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
					fcs1.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
					fcs1.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
					fcs1.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType
							.getEqtypId());
					fcs1.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
					fcs1.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
					fcs1.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
					fcs1.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
					fcs1.setFieldChange(RoadField.TRAN_CREATED, getDate());
					fcs1
							.setFieldChange(RoadField.TRAN_CREATOR, _user
									.getUserId());
					fcs1
							.setFieldChange(RoadField.TRAN_UNIT, ufv.getUfvUnit()
									.getPrimaryKey());
					BizRequest req = new BizRequest(_user);
					CrudOperation crud = new CrudOperation(null,
							1, "TruckTransaction", fcs1, null);
					req.addCrudOperation(crud);
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),
							"office");
					req.setParameter(RoadField.GATE_ID.getFieldId(),
							GATE_ID);
					response = new BizResponse();
					// Office-stage DI transaction tied to the discharged unit via TRAN_UNIT. Its
					// existence is what the void request is expected to run into.
					_roadFacade.submitTransaction(req, response);
					displayResponse(response);
					assertFalse("Failed to create DI truck transaction--severe messages encountered.",
							response.containsMessageLevel(MessageLevel.SEVERE));
					endHibernate();
				} catch (Exception inViolation) {
					inOutMessageCollector.registerExceptions(inViolation);
					failOnException("Cannot create Truck Visit", inViolation);
				}
			}

			// void guarantee for import
			startHibernateAtYard1111();
			if (!inOutMessageCollector.hasError()) {
				String xmlVoidStrWithExtractGkey = VOID_GUARANTEE_REQUEST_N4USER
						.replaceAll("EXTRACT_GKEY", String.valueOf(extractGkey));
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("UNIT_ID", ctrId);
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("LINE_ID", lineId);
				// guaranteeId must be non-null here, because String.replaceAll throws
				// NullPointerException on a null replacement. The token spelling must match the
				// request template exactly.
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("GURANTEE_ID", guaranteeId);
				Document xmlVoidDocument = XmlUtil
						.parse(xmlVoidStrWithExtractGkey);
				assertNotNull(xmlVoidDocument);

				EntityUpdateWebserviceMessage inOutVoidMessage = new EntityUpdateWebserviceMessage();
				Element voidElement = xmlVoidDocument.getRootElement();
				try {
					BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl(); 
					impl.processUpdate(inOutMessageCollector,
							inOutVoidMessage, _user, voidElement, null);
					// Passing either way means the void was refused: with no exception, the
					// guarantee must still match its related guarantee; with an exception, the
					// catch expects ERROR_VALID_GATE_TRANSACTION_EXISTS. Both depend on the DI
					// transaction created above for the same unit.
					assertTrue("Guarantee is voided but it should not void",
							Guarantee
									.getListOfGuaranteesForMatchedRelatedGuaranteeGkey(guarantee));
				} catch (Exception ex) {
					inOutMessageCollector.registerExceptions(ex);
					assertResponseFailed(inOutMessageCollector,
							ArgoPropertyKeys.ERROR_VALID_GATE_TRANSACTION_EXISTS);
				}
			} else
				assertTrueResponseSuccess(inOutMessageCollector);

		} finally {
			endHibernate();
			nullifyStorageCueCpx();
		}
	}

	// the same EDO number exists at two facilities; submitting a transaction
	// for one of them must not report too many orders
	public void testValidateEDOOnSumitTransaction() throws Exception {
		String edoNbr = "EDO123537";
		String currentStageId = "office";
		/*
		 * First set up test data. Exclude the wrong gate task on submit for the
		 * current stage.
		 */
		startHibernateAtYard1111();
		// Removes RejectWrongGate from office-stage submit, so a wrong-gate rejection cannot mask
		// the EDO check.
		RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectWrongGate",
				GateTaskTimingEnum.ON_SUBMIT);
		// The task exclusion is committed before the test data and submit run in the next session.
		endHibernate();
		startHibernateAtYard1111();
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		
		LineOperator lop = findOrcreateLineOperator();
		// With EDO numbers unique per facility, the two same-numbered EDOs created below at
		// facilities 111 and 112 should not count as duplicates for this lookup.
		lop.updateLineopIsEDOUniqueByFacility(true);

		Container ctr = findOrCreateTestCtr("NAVDM123537", "2200", "NYK");
		// Purges any active unit left for this container, so createYardUnit starts from no active
		// unit.
		Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		if(existingActiveUnit != null) {	            
			unitMgr.purgeUnit(existingActiveUnit);
		} 
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		
		// Both EDOs share edoNbr and equipment type 2200 but belong to different facilities. The
		// transaction references only the facility 111 order and item.
		EquipmentDeliveryOrder edoFcy1 = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, lop, null, null, getFcy111());
		EquipmentOrderItem eqoiFcy1 = EquipmentOrderItem.findOrCreateOrderItem(edoFcy1, 10000l, EquipType.findOrCreateEquipType("2200"));

		EquipmentDeliveryOrder edoFcy2 = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, lop, null, null, getFcy112());
		EquipmentOrderItem.findOrCreateOrderItem(edoFcy2, 10000l, EquipType.findOrCreateEquipType("2200"));

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVDM123537");
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVDM123537");
		fields.setFieldChange(RoadField.TRAN_EQO_NBR, edoFcy1.getEqboNbr());
		fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiFcy1.getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), currentStageId);
		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);
		// This reads the thread's message collector from RoadBizUtil, not the response. Only the
		// too-many-orders key is checked; other errors do not fail the test.
		assertFalse("Too many Orders exists with same order", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR));

	}

	// test method to make sure we can cancel RE gate transaction if the config
	// says do not change cycle/active state of UFV
	public void testCancelREGateTransactionWithNOACTION() throws BizViolation {
		// set the config to say that do not change cycle status of UFV Upon
		// cancel
		sessionForYard1111().invokeRunnable(() -> {
			_cp = (ConfigProvider)Roastery.getBean("configProvider");

			// Clears any earlier value first, so NO_ACTION is the only setting for facility 111.
			_cp.clearConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL);

			_cp
			.persistConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL,
					"NO_ACTION", ArgoScope.FACILITY,
					getFcy111().getFcyGkey());
		});
		
		// Purges the container's attached unit, so the unit checked at the end can only come from
		// this test's RE transaction.
		sessionForYard1111().invokeRunnable(() -> {
			/*
			 * purge any existing unit of the test container
			 */
			
			Container container = Container.findContainer("APLU00299");
			if (container != null) {
				Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
				if (unit != null) {
					getMngr().purgeUnit(unit);
				}
			}
		});
		
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = findOrcreateTruckingCompany();
			EquipmentOrderItem eqoi = null;
			EquipType txnCtrType = null;
			TruckVisitDetails tvd = null;
			Commodity comm = null;
			Booking bkg = null;
			try {
				tvd = createTruckVisit("MG", "office");
				txnCtrType = findOrcreateTranCtrType();
				comm = Commodity.findOrCreateCommodity("GOLD");
				SpecialStow splStow = findOrcreateSpecialStow();
				bkg = findBooking();
				bkg.setSpecialStow(splStow);
				HibernateApi.getInstance().saveOrUpdate(bkg);
				eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100), txnCtrType);
			} catch (Exception e) {
			}

			// Reloads the order item after the booking's special stow was saved in the same
			// session.
			Roastery.getHibernateApi().refresh(eqoi);
			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, "APLU00299");
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
			tc.getBzuGkey().toString();
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal2");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
			BizResponse response = new BizResponse();
			try {
				_roadFacade.submitTransaction(req, response);
			} catch (BizViolation violation) {
			}

			// Primary key of the RE transaction just created; it is loaded and cancelled in the
			// same session.
			Long tranGkey = (Long) response.getCreatedPrimaryKey();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager manager = (RoadManager)Roastery.getBean("roadManager");
			manager.cancelTruckTransaction(tran);

		});
		
		// Only this block rethrows its errors via throwIfError; failures inside the earlier
		// invokeRunnable blocks are not rethrown by those calls.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			// check whether the config param has taken effect
			// My unit is APLU00299
			Container ctr = Container.findContainer("APLU00299");
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

			assertNotNull("Unit should not be NULL", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UFV should not be NULL", ufv);
			// With NO_ACTION, cancelling must leave the unit active with its UFV still in
			// S40_YARD.
			assertTrue("UFV transit state should not be changed after cancel;"
					+ "because the setting RoadConfig.UNIT_ACTION_ON_CANCEL is set to NO_ACTION", UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		}).throwIfError();
		// clean up the config setting.

		// Deploy the config as it was same as before this test
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Removes the facility-level setting written at the start. This runs only if the check
			// above did not throw.
			@Override
			protected void doInTransaction() {
				_cp = (ConfigProvider)Roastery.getBean("configProvider");

				_cp.clearConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL);
			}
		});

	}
	/**
	 * Static and only ever appended to, so it keeps the extract gkeys of every run of the
	 * guarantee test within one JVM. The INV guarantee lookup receives all of them.
	 */
	private static List _extractGkeys = new ArrayList();

    private Serializable _autoUpdateRuleGKey;
    private Serializable _tranGkey;

    /**
     * Checks that with an active auto update rule on UNIT_VGM_ASSIGNED, the unit's gross weight
     * stays at the VGM value of 30000 through the office and callup stages, even though each stage
     * also submits a gross weight of 19000.
     */
    public void testAutoUpdateRuleUnitGrossWeightShouldNotChangeThroughGateStages() throws BizViolation {

        final String ctrNbr = "SENT9700999";
        final String vslId = "MMVSL";
        final String lloydsId = "MMYDX";
        final String callSign = "MMALL";
        final String vslClsId = "MMCLS";
        final String vvId = "MMVV";
        final String bkgNbr = "S100";
        // Single element arrays let the lambdas below store results, since lambdas can only
        // capture effectively final locals.
        Booking[] bkg = {null};
        TruckingCompany[] tc = {null};
        Commodity[] comm = {null};
        TruckVisitDetails[] tvd = {null};

        Long[] tranGkey = {null};
        TruckTransaction[] tran = {null};

        Long[] bkgGkey = new Long[1];
        Long[] cvGkey = new Long[1];
        Long[] rpgkey = new Long[1];
        Long[] rpgkey2 = new Long[1];
        LineOperator[] line = new LineOperator[1];
        // The two weights differ so the assertions can tell which one reached the unit: 19000 is
        // the declared gross and 30000 is the verified gross.
        Double grossWeight = 19000d;
        Double vgmGrossWeight = 30000d;

        Serializable[] unitGkey = {null};
        Unit[] unit = {null};


        //Create an auto update rule with VGM Field copied to Unit Ufv field mapped
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            EventType eventType = EventType.updateOrCreateEventType(EventEnum.UNIT_VGM_ASSIGNED.getId(), EventEnum.UNIT_VGM_ASSIGNED.getDescription(), LogicalEntityEnum.UNIT, null);
            AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule("SEN_RL", eventType, null, null, null);
            assertNotNull(autoUpdateRule);

            // The rule is activated here because the gross weight assertions later in the test
            // depend on it.
            autoUpdateRule.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

            // Ties the verified gross metafield to the unit's verified gross field, and the next
            // call fixes the gross weight source to VGM.
            AutoUpdateField autoUpdateField = ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS_VALUES.getQualifiedId(), UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.getQualifiedId());
            ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, UnitField.UNIT_GROSS_WEIGHT_SOURCE.getQualifiedId(), "VGM");
            assertNotNull(autoUpdateField);
            // The primary key is kept beyond this session so the rule can still be reached after
            // the session ends.
            _autoUpdateRuleGKey = autoUpdateRule.getPrimaryKey();
        });

        //Create the Tran entities
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            line[0] = LineOperator.findOrCreateLineOperator("MMLO");
            tc[0] = findOrcreateTruckingCompany();
            tvd[0] = createTruckVisit("MG", "office");
            comm[0] = Commodity.findOrCreateCommodity("ALUM");
            //create the Vessel Visit
            VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId,
                    vslClsId, VesselTypeEnum.CELL);
            Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass,
                    line[0], StowageSchemeEnum.UNKNOWN);
            //Create CarrierVisit
            CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
            // The itinerary calls at this facility's own routing point first and at LYT second.
            RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
            crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
            crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
            VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                    vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

            RoutingPoint pod1 = getRoutingPoint1();
            RoutingPoint pod2 = getRoutingPoint2();
            cvGkey[0] = vvd.getCvdCv().getCvGkey();
            rpgkey[0] = rPoint.getPointGkey();
            // Plain keys are kept rather than entities because the preadvise below uses them
            // outside this session.
            rpgkey2[0] = pod2.getPointGkey();

            EquipType eqipType = EquipType.findOrCreateEquipType("2200");
            try {
                bkg[0] = Booking.findOrCreateBooking(bkgNbr, line[0], vvd.getCvdCv(),
                                                     FreightKindEnum.FCL, pod1, pod2, null);
                bkgGkey[0] = bkg[0].getEqboGkey();
            } catch (BizViolation inBizViolation) {
                // Without a booking there is nothing to preadvise against, so the test stops here.
                failOnException("While creating Booking", inBizViolation);
            }
            // The preadvise below is made against a booking item of equipment type 2200.
            createBookingItem(bkg[0], eqipType, 100L);

        });

        //Do gate preadvise
        FieldChanges input = getUserInputForExportPreadvise(ctrNbr, "2200", bkgNbr, cvGkey[0],
                line[0].getBzuId(), LocTypeEnum.TRUCK, new Double("19000"), rpgkey[0], rpgkey2[0]);
        // Runs outside the yard sessions through the delegate with the test user context, and it
        // must succeed or no preadvised unit will exist.
        BizResponse[] response = {OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input)};
        assertFalse(response[0].hasRequestFailed());

        //Get the unit gkey created post gate preadvise
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Container ctr = Container.findContainer(ctrNbr);
            // The unit only exists because the preadvise above created it. Its gkey is the handle
            // for reloading it in later sessions.
            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
            assertNotNull("Preadvised UFV should not be NULL", ufv);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();

        });

        //Checkin the truck
        FieldChanges[] fields = {new FieldChanges()};

        // Office stage: submits a new truck transaction carrying both the declared gross weight
        // and the VGM weight.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            fields[0].setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
            fields[0].setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            tc[0].getBzuGkey().toString();
            fields[0].setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
            fields[0].setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
            fields[0].setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            fields[0].setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            fields[0].setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fields[0].setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields[0].setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());


            fields[0].setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            fields[0].setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
            fields[0].setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmGrossWeight);

            fields[0].setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm[0].getCmdyId());
            fields[0].setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields[0].setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            BizRequest req = new BizRequest(_user);
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields[0], null);
            req.addCrudOperation(crud);
            // Stage and gate go in as request parameters, not as field changes on the transaction.
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            response[0] = new BizResponse();
            _roadFacade.submitTransaction(req, response[0]);
        });

        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            //Get the PK of the created transaction
            _tranGkey = response[0].getCreatedPrimaryKey();
            tranGkey[0] = (Long) _tranGkey;

            tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            unit[0] = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey[0]);

            //Verify the Unit's Goods and Ctr Weight (Gross)
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKg());
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKgVerfiedGross());

            //The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier
            assertEquals("The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier", unit[0].getUnitGoodsAndCtrWtKg(), vgmGrossWeight);

        });

        //Proceed for the next gate transaction (callup stage)
        FieldChanges fcs = new FieldChanges();
        // Callup stage: resends the transaction fields with the gkey of the transaction already
        // created.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            BizRequest req = new BizRequest(_user);
            fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
            fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "callup");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
            // Points this request at the transaction created in the office stage, which is why
            // that key had to be captured first.
            fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
            fcs.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
            tc[0].getBzuGkey().toString();
            fcs.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
            fcs.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
            fcs.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            fcs.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
            fcs.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());


            fcs.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // The 19000 gross weight is sent again here, and the check after this stage expects it
            // not to replace the VGM value on the unit.
            fcs.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
            fcs.setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmGrossWeight);

            fcs.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm[0].getCmdyId());
            fcs.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fcs.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
            req.addCrudOperation(crud);
            response[0] = new BizResponse();
            _roadFacade.submitTransaction(req, response[0]);

        });

        // The unit is reloaded in a new session so the check reads its state after the callup
        // stage.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            //Verify the Unit's Goods and Ctr Weight (Gross)
            unit[0] = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey[0]);
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKg());
            assertNotNull(unit[0].getUnitGoodsAndCtrWtKgVerfiedGross());

            //The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier
            assertEquals("The Unit's Gross weight and VGM weight should be same since we setup the auto update rule earlier", unit[0].getUnitGoodsAndCtrWtKg(), vgmGrossWeight);

        });

        //Delete the auto update rule
        deleteAutoUpdateRule();
    }

    /**
     * Used only as a helper to create the booking in the first test.
     */
    private BasePreadviseTestCase _preadviseTestCase = new PreadviseSaTestSuite() {
    };

    public void testChassisProfileForMultipleTransactions() {
        final String ctrId1 = "SURU2987683";
        final String ctrId2 = "BABU5789639";
        final String chsprofileId = "FrthFeet";
        final String stageId = "pregate";
        final String bkgNbr = "BKG298";
        final String visitId = "VVK876";
        final String lineId = "KNS29";
        final String tcId = "TC200";
        final String cmdyId = "ALUM";
        final String truckId = "TRKID";
        // Single-element arrays let the anonymous callbacks below hand generated keys back to this
        // method, because captured locals cannot be reassigned.
        final Serializable[] eqoiGkey = new Serializable[1];
        final Serializable[] chsprofileGkey = new Serializable[1];
        final Serializable[] trkCmpGkey = new Serializable[1];
        final Serializable[] tvdGkey = new Serializable[1];
        final Serializable[] bkgGkey = new Long[1];
        final Serializable[] gateGkey = new Serializable[1];

        Object oldSetting = null;
        // The container, truck and booking ids are fixed literals, so units and transactions left
        // by an earlier run are purged or cancelled before the data is built again.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
                purgeUnit(ctrId1);
                purgeUnit(ctrId2);
                cancelTransaction(ctrId1, TranSubTypeEnum.RE);
                cancelTransaction(ctrId2, TranSubTypeEnum.RE);
                cancelTruckVisitByTruckId(truckId);
            }
        });
        //	-------   DATA PREPARATION
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // This setting stays off for the whole test. The finally block at the end writes
                // it again.
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, Boolean.FALSE);

                RoadTestDataManager rtm = RoadTestDataManager.getInstance();
                Gate gate = rtm.findOrCreateGateWithDefaultStages("DBGT", "DBGT.xml");
                gateGkey[0] = gate.getGateGkey();
                // Adding this task to the stage for RE transactions is what allows the second
                // submission below to be rejected on chassis profile TEUs.
                RoadTestUtils.includeTask(gate, false, stageId, TranSubTypeEnum.RE, "RejectTranExceedsChassisProfileTEU", (String[][]) null);
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(tcId);
                trkCmpGkey[0] = tc.getBzuGkey();
                EquipType equipType = EquipType.findOrCreateEquipType("4200");

                Commodity.findOrCreateCommodity(cmdyId);

                Booking bkg = _preadviseTestCase.createBooking(bkgNbr, visitId, lineId);
                bkgGkey[0] = bkg.getEqboGkey();

                // Both transactions point at this one booking item through TRAN_EQO_ITEM.
                EquipmentOrderItem eqoi = createBookingItem(bkg, equipType, 5L);
                eqoiGkey[0] = eqoi.getPrimaryKey();

                // The second transaction depends on this profile's TEU limits to be rejected. Line
                // 224 later raises one of them so that a resubmit is accepted.
                ChassisProfile profile = ChassisProfile.findOrCreate(chsprofileId, 2, null, null, null, null);
                chsprofileGkey[0] = profile.getChproGkey();

                createUnit(ctrId1, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
                createUnit(ctrId2, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
            }
        });

        // ---    Truck visit Creation
        try {
            final FieldChanges truckVisitChanges = new FieldChanges();
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TLRN200");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
            // Tying the profile to the visit makes the reject task check every transaction on this
            // visit against it.
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chsprofileGkey[0]);

            final BizRequest tvdReq = new BizRequest(_user);
            final BizResponse tvdResp = new BizResponse();
            final CrudOperation crudVisit = new CrudOperation(null, 1, "TruckVisitDetails", truckVisitChanges, null);
            tvdReq.addCrudOperation(crudVisit);
            tvdReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.createTruckVisit(tvdReq, tvdResp);
                    } catch (BizViolation inBizViolation) {
                        failOnException("Exceptions raised while creating truck visit !", inBizViolation);
                    }
                    displayResponse(tvdResp);
                    // Later transactions and the update need this key to attach to the same visit.
                    tvdGkey[0] = tvdResp.getCreatedPrimaryKey();
                }
            });


            // Create and submit first transaction
            final FieldChanges tranOneChanges = new FieldChanges();
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId1);
            tranOneChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
            tranOneChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);

            final BizRequest tranOneReq = new BizRequest(_user);
            final CrudOperation tranOneCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranOneChanges, null);
            final BizResponse tranOneResp = new BizResponse();
            tranOneReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranOneReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
            tranOneReq.addCrudOperation(tranOneCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranOneReq, tranOneResp);
                        assertTrueResponseSuccess("Unexpected exception occured when creating service rule", tranOneResp);

                        TruckVisitDetails tvDetails = TruckVisitDetails.hydrate(tvdGkey[0]);
                        // After the first submit the visit must hold exactly one active
                        // transaction. That count is the baseline the final assertion checks
                        // against.
                        TestCase.assertEquals(1, tvDetails.getActiveTransactionCount());
                    } catch (BizViolation inViolation) {
                        failOnException("Unexpected exception raised while doing first gate transaction !", inViolation);
                    }
                    displayResponse(tranOneResp);
                }
            });

            final BizRequest tvdUpdateReq = new BizRequest(_user);
            final BizResponse response = new BizResponse();
            // The update reuses the create's field changes. The existing visit is named by the
            // TRAN_TRUCK_VISIT parameter, not by the changes.
            final CrudOperation updateOperation = new CrudOperation(null, 2, "TruckVisitDetails", truckVisitChanges, null);
            tvdUpdateReq.addCrudOperation(updateOperation);
            tvdUpdateReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdUpdateReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
            tvdUpdateReq.setParameter(RoadField.TRAN_TRUCK_VISIT.getFieldId(), tvdGkey[0]);
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.updateTruckVisit(tvdUpdateReq, response);
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while updating truck visit !", inViolation);
                    }
                    displayResponse(response);
                }
            });


            // 2nd transaction creation, this transaction will be rejected because of the chassis profile's teu counts
            final FieldChanges tranTwoChanges = new FieldChanges();
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId2);
            tranTwoChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranTwoChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // Apart from container number and weight, this matches the first transaction, so any
            // rejection comes from the chassis profile check and not from booking data.
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "92000");
            tranTwoChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);

            final BizRequest tranTwoReq = new BizRequest(_user);
            final CrudOperation tranTwoCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranTwoChanges, null);
            tranTwoReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranTwoReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
            tranTwoReq.addCrudOperation(tranTwoCrudOp);
            final BizResponse tranTwoResp = new BizResponse();

            // Unlike the other sessions, this one has no throwIfError, because this submission is
            // expected to be rejected.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranTwoReq, tranTwoResp);
                        // The pass condition is the TEU rejection message in the message
                        // collector, not a successful response.
                        TestCase.assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.TRAN_TEUS_IS_MORE_THAN_CHASSIS_PROFILE_TOTAL_TEUS));
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while doing second gate transaction !", inViolation);
                    }
                    displayResponse(tranTwoResp);
                }
            });


            // Increase total teus count for chassis profile
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    ChassisProfile chassisProfile = (ChassisProfile) _hibernateApi.load(ChassisProfile.class, chsprofileGkey[0]);
                    // The profile is loaded by the key captured during data preparation and
                    // changed in its own session before the resubmit.
                    chassisProfile.setChproChassis2Teu(2);
                }
            });


            final BizRequest tranReq = new BizRequest(_user);
            tranReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
            // The same crud operation as the rejected attempt is added to a fresh request, so the
            // field changes stay identical.
            tranReq.addCrudOperation(tranTwoCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranReq, new BizResponse());
                        TruckVisitDetails tvDetails = TruckVisitDetails.hydrate(tvdGkey[0]);
                        // A count of 2 shows the second transaction was accepted once the profile
                        // limit was raised.
                        TestCase.assertEquals(2, tvDetails.getActiveTransactionCount());
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while doing second gate transaction !", inViolation);
                    }
                }
            });
        } finally {
            // Revert old security settings
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting);
                }
            });
        }

    }

    /**
     * Checks that the UNIT_IN_GATE event of a received export unit is still recorded
     * after the unit is rectified to inbound.
     */
    public void testHistoryGateInEventDeletedForExportUnit() {
        final String ctrId1 = "LAKG2977683";
        final String chsprofileId = "FrthFeet";
        final String stageId = "pregate";
        final String bkgNbr = "BKG298";
        final String visitId = "VVK876";
        final String lineId = "KNS29";
        final String tcId = "TC200";
        final String cmdyId = "ALUM";
        final String truckId = "TRKID";
        // One-element arrays let the callbacks and lambdas below store results in an enclosing
        // local, which must itself stay final. Each slot is filled in one transaction and read in
        // a later one.
        final Serializable[] eqoiGkey = new Serializable[1];
        final Serializable[] chsprofileGkey = new Serializable[1];
        final Serializable[] trkCmpGkey = new Serializable[1];
        final Serializable[] tvdGkey = new Serializable[1];
        // The runtime type is Long[], so storing anything other than a Long in this slot throws
        // ArrayStoreException, although the declared type is Serializable[].
        final Serializable[] bkgGkey = new Long[1];
        final Serializable[] gateGkey = new Serializable[1];
        final Object[] deleteHistoryOldSetting = new Object[]{null};
        // Remember the old setting and clean up data left from earlier runs
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The current value is saved before it is overwritten so that the finally block
                // can put it back. A null here is restored as null.
                deleteHistoryOldSetting[0] = getSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT);
                // Leftovers from an earlier run (unit, receive-export transaction, truck visit)
                // are removed in their own transaction before any new data is created.
                purgeUnit(ctrId1);
                cancelTransaction(ctrId1, TranSubTypeEnum.RE);
                cancelTruckVisitByTruckId(truckId);
            }
        });
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This XML marks events with delete="False", so rectifying the unit keeps its
                // history. The UNIT_IN_GATE assertion below depends on this value being in force.
                setSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT, getXMLString());
                RoadTestDataManager rtm = RoadTestDataManager.getInstance();
                Gate gate = rtm.findOrCreateGateWithDefaultStages("DBGT", "DBGT.xml");
                gateGkey[0] = gate.getGateGkey();
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(tcId);
                trkCmpGkey[0] = tc.getBzuGkey();
                EquipType equipType = EquipType.findOrCreateEquipType("4200");
                Commodity.findOrCreateCommodity(cmdyId);
                Booking bkg = _preadviseTestCase.createBooking(bkgNbr, visitId, lineId);
                bkgGkey[0] = bkg.getEqboGkey();
                EquipmentOrderItem eqoi = createBookingItem(bkg, equipType, 5L);
                eqoiGkey[0] = eqoi.getPrimaryKey();
                ChassisProfile profile = ChassisProfile.findOrCreate(chsprofileId,
                        2, null, null, null, null);
                chsprofileGkey[0] = profile.getChproGkey();
                // The unit is created as an EXPORT unit in S20_INBOUND with the same container id,
                // line and type "4200" that the RE transaction below submits.
                createUnit(ctrId1, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
            }

        });
        // The setting is changed for the whole yard. The try/finally restores it even when the
        // gate steps or the assertion fail.
        try {

            FieldChanges truckVisitChanges = new FieldChanges();
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TLRN200");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chsprofileGkey[0]);

            final BizRequest tvdReq = new BizRequest(_user);
            final BizResponse tvdResp = new BizResponse();
            CrudOperation crudVisit = new CrudOperation(null, 1, "TruckVisitDetails", truckVisitChanges, null);
            tvdReq.addCrudOperation(crudVisit);
            tvdReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.createTruckVisit(tvdReq, tvdResp);
                    } catch (BizViolation inBizViolation) {
                        failOnException("Exceptions raised while creating truck visit !", inBizViolation);
                    }
                    displayResponse(tvdResp);
                    // The created truck visit key links the gate transaction to this visit at
                    // TRAN_TRUCK_VISIT.
                    tvdGkey[0] = tvdResp.getCreatedPrimaryKey();
                }
            });

            FieldChanges tranOneChanges = new FieldChanges();
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId1);
            tranOneChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // Here the gross weight is passed as a String, while the position test passes a
            // Double.
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "33882");
            tranOneChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);


            final BizRequest tranOneReq = new BizRequest(_user);
            CrudOperation tranOneCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranOneChanges, null);
            final BizResponse tranOneResp = new BizResponse();
            tranOneReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranOneReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
            tranOneReq.addCrudOperation(tranOneCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranOneReq, tranOneResp);
                        // The assertion sits inside the try, but an AssertionError is not a
                        // BizViolation, so the catch below does not intercept it.
                        assertTrueResponseSuccess("Unexpected exception occured when creating service rule", tranOneResp);
                    } catch (BizViolation inViolation) {
                        failOnException("Unexpected exception raised while doing first gate transaction !",
                                inViolation);
                    }

                }
            });

            sessionForYard1111().invokeRunnable(() -> {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(ctrId1);
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
                UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                RectifyParms parms = new RectifyParms();

                // Rectify the unit back to inbound
                UfvTransitStateEnum priorStage = ufv.getUfvTransitState();
                UfvTransitStateEnum transitState = UfvTransitStateEnum.S20_INBOUND;
                RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                rm.handleUfvRectify(ufv, priorStage, transitState);
                UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                parms.setUfvTransitState(transitState);
                unitMgr.rectifyUfv(ufv, parms);
            }).throwIfError();

            // A new session looks the unit up again, so the check sees what the rectify session
            // committed.
            sessionForYard1111().invokeRunnable(() -> {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(ctrId1);
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);

                // Assertion: after rectify the UNIT_IN_GATE event is still recorded.
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));
            }).throwIfError();

        } finally {
            // This session does not call throwIfError, so a failure while restoring the setting is
            // not thrown from here. An assertion error from the try block stays the one reported.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(ArgoConfig.CUSTOMIZE_DELETE_EVENT_HISTORY_OF_UNIT, deleteHistoryOldSetting[0]);
                }
            });
        }
    }

    /**
     * The bean is looked up again on every call.
     */
    private ServicesManager sm() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }


    /**
     * Returns an events element with delete="False" and no child entries.
     */
    private static String getXMLString() {
        final String eventXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "    <events delete=\"False\">\n" +
                "    </events>";

        return eventXml;

    }


    /**
     * Checks that the yard position sent with a receive-export transaction becomes the unit's
     * current position.
     */
    public void testReadContainerPositionForReceiveExport() {
        final Long[] bkgGkey = {null};
        final Serializable[] eqoiGkey = {null};


        final String vsl = "MATV";
        final String vslId = "MATV01";
        final String bkgNbr = "MATBKG100";
        UnitFacilityVisit ufv1 = null;
        final String newCtrId = "MATU100101";
        final String srvId = "SRV01";
        final String driverName = "DRIVER";
        final String driverLnNumber = "DLN1010";
        final EquipmentOrderItem[] item = {null};
        Unit unit1 = null;
        final Gate[] gt = new Gate[1];
        final TruckingCompany[] trkc = new TruckingCompany[1];
        final TruckVisitDetails[] tvdtls = new TruckVisitDetails[1];
        final TruckDriver[] drv = new TruckDriver[1];
        final EquipType[] eqType = new EquipType[1];
        final TruckTransaction[] truckTranRE1 = {null};
        final Booking[] booking = new Booking[1];
        final CarrierVisit[] cv1 = new CarrierVisit[1];
        final RoutingPoint[] pol = new RoutingPoint[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final LocPosition[] pos = new LocPosition[1];
        final Long[] tranGkeyRE1 = {null};

        sessionForYard1111().invokeRunnable(() -> {
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            LineOperator lop = LineOperator.findOrCreateLineOperator("NYK");
            pod[0] = RoutingPoint.findOrCreateRoutingPoint("002", "NZ002");
            CarrierService cs = CarrierService.findOrCreateCarrierService(srvId, "Service Name", LocTypeEnum.VESSEL, getCarrierItinerary1());
            VesselClass vesClass = VesselClass.findOrCreateUnknownVesselClass();
            Vessel ves = Vessel.findOrCreateVessel(vsl, "MATLI", "MATCS1", "MAT Vessel", vesClass,
                    lop, StowageSchemeEnum.ISO);
            cv1[0] = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId);
            pol[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            VesselVisitDetails.findOrCreateVesselVisitDetails(getFcy111(), vslId, ves, cs, getCarrierItinerary1(), "600", "600", "1");

            eqType[0] = EquipType.findOrCreateEquipType("2200");
            try {
                booking[0] = Booking.findOrCreateBooking(bkgNbr, lop, cv1[0], FreightKindEnum.FCL, pol[0], pod[0], null);
            } catch (BizViolation inBv) {
                fail("Find or Create booking failed " + inBv);
            }
            assertNotNull("Booking should not be null", booking[0]);
            bkgGkey[0] = booking[0].getEqboGkey();

            // The order item has a quantity of 100 for type "2200"; the test receives only one
            // container against it.
            item[0] = EquipmentOrderItem.findOrCreateOrderItem(booking[0], new Long(100), eqType[0]);
            eqoiGkey[0] = item[0].getPrimaryKey();

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            gt[0] = createGate(GATE_ID, GATE_ID);
            trkc[0] = findOrcreateTruckingCompany();
            tvdtls[0] = createTv(trkc[0], gt[0], "NBR45");
            drv[0] = TruckDriver.findOrCreate(driverName, driverLnNumber, null, null, null, null);
            tvdtls[0].setTvdtlsDriver(drv[0]);
            final String rePosSlot = "MTX";

            // These office-stage tasks for RE are excluded on this gate, so the submission at
            // "office" does not run them.
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "CreateDocument");
            RoadTestUtils.excludeTask(gt[0], false, "office", TranSubTypeEnum.RE, "RejectDischargePointNotInRotation");

            // Slot "MTX" with a 20-foot basic length. The same object is sent as TRAN_CTR_POSITION
            // and compared with the unit's position later.
            pos[0] = LocPosition.createYardPosition(ContextHelper.getThreadYard(), rePosSlot, null, EquipBasicLengthEnum.BASIC20, false);

        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, newCtrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, trkc[0].getBzuId());
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, trkc[0]);
            fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType[0].getEqtypId());
            fields.setFieldChange(RoadField.TRAN_EQO, booking[0].getEqboGkey());
            fields.setFieldChange(RoadField.TRAN_EQO_ITEM, item[0].getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_STATUS, "office");
            // The notes carry the same slot name as rePosSlot.
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + "MTX");

            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtls[0].getPrimaryKey());
            fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "SealM");
            fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, Double.valueOf(29000.0));
            fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cv1[0]);
            fields.setFieldChange(RoadField.TRAN_LOAD_POINT, pol[0]);
            fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, pod[0]);
            fields.setFieldChange(RoadField.TRAN_CTR_POSITION, pos[0]);

            fields.setFieldChange(RoadField.TRAN_CREATED, Calendar.getInstance().getTime());

            fields.setFieldChange(RoadField.TRAN_CREATOR, getTestUserContextAtYrd1111().getUserId());
            Commodity comm = Commodity.findOrCreateCommodity("ALUM");
            fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
            final RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
            final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            final CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
            final BizResponse response = new BizResponse();
            roadFacade.submitTransaction(req, response);
            // The cast assumes the created key is a Long. It is null when no transaction was
            // created, and the next assertion catches that.
            tranGkeyRE1[0] = (Long) response.getCreatedPrimaryKey();
            assertNotNull("Receive Export Failed " + response, tranGkeyRE1[0]);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            com.talbero.argo.business.reference.Equipment unitEquipment = com.talbero.argo.business.reference.Equipment.findEquipment(newCtrId);
            Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
            LocPosition unitPos = (LocPosition) unit.getField(UnitField.UNIT_CURRENT_POSITION);
            // The position read from the unit must equal the LocPosition submitted with the
            // transaction.
            assertEquals("Slot Position Updated in Equipment", unitPos, pos[0]);

            truckTranRE1[0] = TruckTransaction.hydrate(tranGkeyRE1[0]);
            assertNotNull(tranGkeyRE1[0]);
            // The transaction is cancelled after the check. The history test instead cleans up
            // before it starts.
            cancelTransaction(truckTranRE1[0]);
        }).throwIfError();
    }


  public void testRejectPowerChargesTransaction() {
    String ctrId = "POWU6789911";
    String powerRuleId = "POWU_RULE";
    String lineId = "POW";
    // Single-element arrays let the lambdas, which can only capture effectively final locals,
    // carry keys and objects from one session to the next.
    final Serializable[] unitGkey = new Serializable[1];
    final Serializable[] lineGkey = new Serializable[1];
    final Serializable[] tvdGkey = new Serializable[1];
    final Long[] cvdGkey = new Long[1];

    // This clears any unit or DI transaction left on this container from an earlier run, so the
    // unit below starts fresh.
    sessionForYard1111().invokeRunnable(() -> {
      purgeUnit(ctrId);
      cancelTransaction(ctrId, TranSubTypeEnum.DI);
    }).throwIfError();

    // This runs in a complex-scoped session of its own, before any of the yard-scoped sessions
    // below.
    sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE)).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Create storage rule
      ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "POW_CAL", "pow calendar", false);
      StorageRule psrStorageRule = StorageRule.createPowerStorageRule(powerRuleId, "YARD_IN", "YARD_OUT", calendar);
      psrStorageRule.setFieldValue(InventoryField.SRULE_POWER_CHARGE_BY, PowerChargeEnum.HOUR);
    }).throwIfError();
    // The rule is looked up by id here, so it must have been created and committed in the previous
    // session.
    sessionForYard1111().invokeRunnable(() -> {
      StorageRule powerRule = StorageRule.findStorageRule(powerRuleId);
      LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
      lineOperator.setFieldValue(ArgoRefField.BZU_NAME, lineId);
      lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
      // The power rule only matches units whose category is IMPORT, and line 106 gives the test
      // unit that category.
      ValueHolder powerRuleDto = createPowerRule("ufvUnit.unitCategory", UnitCategoryEnum.IMPORT, powerRule.getSruleId(), powerRule.getSruleGkey(), 0, null);
      lineOperator.setLinePowerRuleDto(powerRuleDto);
      lineGkey[0] = lineOperator.getPrimaryKey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      // The equipment type is flagged temperature controlled before the container is created from
      // it and given reefer requirements.
      EquipType eqType = EquipType.findOrCreateEquipType("4230");
      eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
      Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
      CarrierVisit.getGenericVesselVisit(getCpx11());
      Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericVesselVisit(getCpx11()), CarrierVisit.getGenericTruckVisit(getCpx11()));
      unit.updateLineOperator(LineOperator.findLineOperatorById(lineId));
      unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
      ReeferRqmnts rfrRqmnts = new ReeferRqmnts();
      // The required temperature is 20.0 C, with limits from 10.0 to 20.0 C, so it sits at the
      // upper limit.
      rfrRqmnts.setRfreqTempRequiredC(20.0);
      rfrRqmnts.setRfreqTempLimitMaxC(20.0);
      rfrRqmnts.setRfreqTempLimitMinC(10.0);
      unit.getUnitGoods().setGdsReeferRqmnts(rfrRqmnts);
      unitGkey[0] = unit.getPrimaryKey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      Unit unit = Unit.hydrate(unitGkey[0]);
      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
      // Arrival is backdated by 5 hours, so power charged by HOUR has elapsed hours to count.
      ufv.setFieldValue(UnitField.UFV_TIME_IN, DateUtils.addHours(new Date(), -5));
    }).throwIfError();

    // Power is only switched on once the unit, its line and its time in are committed by the
    // sessions above.
    sessionForYard1111().invokeRunnable(()-> {
      Unit unit = Unit.hydrate(unitGkey[0]);
      unit.updateRequiresPower(true);
      unit.updateOnPowerStatus(true, true, true);
    }).throwIfError();
  }

  /**
	 * This test case creates a gate tran for RE, then call the cancel gate tran via RoadManager to
	 * cancel the gate tran. This scenario will result into deletion of the pre-advised unit if RoadManager
	 * is not set for keeping the advised unit on facility during cancellation of an RE.
	 * @throws BizViolation
	 */
	public void testCancelREGateTransactionRetainUnitUsingSetting() throws BizViolation
	{
		// Any earlier value is cleared, then the facility-scoped value this test relies on is
		// stored; it is cleared again at the end.
		sessionForYard1111().invokeRunnable(() -> {
			_cp = (ConfigProvider) Roastery.getBean("configProvider");
			_cp.clearConfigSetting(_user, RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME);
			_cp.persistConfigSetting(_user,
					RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME, 0,
					ArgoScope.FACILITY, getFcy111().getFcyGkey());
		});

		// Any unit still attached to this container is purged, so the RE below creates a new
		// advised unit. Both null checks cover a first run where nothing exists yet.
		sessionForYard1111().invokeRunnable(() -> {
			Container container = Container.findContainer("SENT00299");
			if (container != null) {
				Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
				if (unit != null) {
					getMngr().purgeUnit(unit);
				}
			}
		});

		/*Creating a gate tran for RE with advised unit, for testing purpose*/
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = findOrcreateTruckingCompany();
			final String CmdyId = "GOLD";
			//Booking insertions
			EquipmentOrderItem eqoi = null;
			EquipType txnCtrType = null;
			TruckVisitDetails tvd = null;
			Commodity comm = null;
			Booking bkg = null;
			try
			{
				tvd = createTruckVisit("MG","office");
				txnCtrType = findOrcreateTranCtrType();
				comm = Commodity.findOrCreateCommodity(CmdyId);
				SpecialStow splStow = findOrcreateSpecialStow();
				bkg = findBooking();
				bkg.setSpecialStow(splStow);
				HibernateApi.getInstance().saveOrUpdate(bkg);
				eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100), txnCtrType);
			} catch(Exception ex){
			}
			Roastery.getHibernateApi().refresh(eqoi);
			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, "SENT00299");
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
			tc.getBzuGkey().toString();
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM,eqoi.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal4");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
			BizRequest req = new BizRequest(_user);
			// The operation creates a TruckTransaction from the field changes above, and its key
			// is read back from the response.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			// The stage and gate are passed as request parameters, not as transaction fields.
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG") ;
			BizResponse response = new BizResponse();
			try
			{
				_roadFacade.submitTransaction(req,response);
			}
			catch(BizViolation bv)
			{
			}
			Long tranGkey =  (Long) response.getCreatedPrimaryKey();
			TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			// The cancel runs in the same session that created the transaction.
			manager.cancelTruckTransaction(tran);
		});

		// A fresh session is used so the lookup sees the committed result of the cancellation.
		sessionForYard1111().invokeRunnable(() -> {
			//Transaction is cancelled now. Check the ufv is created as advised and it exists on the facility
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Container ctr  = Container.findContainer("SENT00299");
			Unit u = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			assertNotNull("Unit should not be NULL", u);
			UnitFacilityVisit ufv = u.getUnitActiveUfvNowActive();
			assertNotNull("UFV should not be NULL", ufv);
		}).throwIfError();

		// The setting is cleared so later tests do not inherit the facility-scoped value.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				_cp = (ConfigProvider) Roastery.getBean("configProvider");
				_cp.clearConfigSetting(_user, RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME);
			}
		});
	}
	
		/**
	 * DI truck transaction is creates bundled units in "Office" stage and then pushed to "Yard" and "Gate". Bundled units should be in advised state after transaction reached to "Gate" stage.
	 */
	public void testCreatedPayloadUnitOnDepartingOffsiteBundleContainer() {
		final String  truckId = "TRK447";
		final String  drvLic = "DR447";
		final String masterCtrId = "LGKU0230447";
		final String slaveCtrId = "LGKU1230447";
		final Long[] tranGkey = new Long[1];
		final Serializable[] ufvGkey = new Serializable[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
		final TruckTransaction[] tran = new TruckTransaction[1] ;
		final TruckVisitDetails[] tranTvd = new TruckVisitDetails[1];
		final String[] stageId = new String[1] ;
		final String[] gateId = new String[1];
		final TestTruckTransactionHandler[] tranHandler = new TestTruckTransactionHandler[1];
		final Serializable[] tvGkey = new Serializable[1];
		
		// This returns the key of a DI transaction whose bundled units were created at the office
		// stage.
		tranGkey[0] = createDITruckTransactionOfBundledUnitAtOfficeStage(masterCtrId, slaveCtrId, truckId ,drvLic);
		
		// The stage and gate ids are read inside a session because proceedToNextStage needs them
		// as plain values.
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			tranTvd[0] = tran[0].getTranTruckVisit();
			assertNotNull(tranTvd[0]);
			assertNotNull(tranTvd[0].getTvdtlsGate());
			stageId[0] = tran[0].getTranStageId();
			gateId[0] = tranTvd[0].getTvdtlsGate().getGateId();
		}).throwIfError();
		
		proceedToNextStage(tranGkey[0], stageId[0], gateId[0]);
		
		tranHandler[0] = getTestDITruckTransactionCallup(tranGkey[0]);
		//Exclude driver authentication.
		tranHandler[0]
				.excludeTask("RejectDriverUnknown")
				.excludeTask("RejectDriverNotProvided")
				.excludeTask("AssignExchangeLane")
				.excludeTask("NotifyXpsOfExchangeLane");
		tranHandler[0].setTruckVisitDetails((Long)tranTvd[0].getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
				.setContainer(masterCtrId)
				.setContainerAssigned(masterCtrId)
				.setNotes()
				.submitTransaction()
		.proceedToYard();
		
		// Later steps use the key the handler holds after submitting, not the one created at line
		// 250.
		tranGkey[0] = tranHandler[0].getTranGkey();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran[0]);
			// After the callup stage the transaction is only OK; it reaches COMPLETE at line 309
			// after the yard stage.
			assertTrue(TranStatusEnum.OK.equals(tran[0].getTranStatus()));
			assertNotNull(tran[0].getTranUfv());
			ufvGkey[0] = tran[0].getTranUfv().getUfvGkey();
			
		}).throwIfError();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			tranTvd[0] = tran[0].getTranTruckVisit();
			assertNotNull(tranTvd[0]);
			
			// The truck visit key is kept so the yard handler can be pointed at the same visit.
			tvGkey[0] = tranTvd[0].getPrimaryKey();
		}).throwIfError();

		tranHandler[0] = getTestDITruckTransactionYard(tranGkey[0]);
		//Exclude driver authentication.
		tranHandler[0].excludeTask("RejectDriverUnknown").excludeTask("RejectDriverNotProvided");
		tranHandler[0].setTruckVisitDetails((Long)tvGkey[0])
					.setTranSubType(TranSubTypeEnum.DI)
					.submitTransaction();
		
		tranGkey[0] = tranHandler[0].getTranGkey();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran[0]);
			assertTrue(TranStatusEnum.COMPLETE.equals(tran[0].getTranStatus()));
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() ->{
			Container ctr = Container.findContainer(masterCtrId);
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit masterUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),	ctr);
			UnitFacilityVisit masterAdvisedUfv = masterUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertNotNull(masterAdvisedUfv);
			assertEquals("Advised unit is not created for master unit ", UfvTransitStateEnum.S10_ADVISED, masterAdvisedUfv.getUfvTransitState());
			// Exactly two visits are expected: the departing one and the new S10_ADVISED one.
			assertTrue("Advised unit is not created for master unit ", masterUnit.getUnitUfvSet().size() == 2);
			// The master carries one bundled payload, the slave container.
			assertTrue(masterUnit.getAttachedPayloadCount() == 1);
			masterUnit.getUnitAttachedPayloadEquipIds();

			Container ctr1 = Container.findContainer(slaveCtrId);
			Collection<Unit> units = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr1);
			// The slave must still have a single unit, so no duplicate unit was created for it;
			// its advised visit is then found by equipment.
			assertTrue(units.size() == 1);
			UnitFacilityVisit slaveAdvisedUfv = unitFinder.findLiveUfvByEquipment(ContextHelper.getThreadFacility(),	ctr1);
			assertNotNull(slaveAdvisedUfv);
		}).throwIfError();		
	}

    /**
     * Test new cancelled transactions modifies the associated truck visit correctly.
     */
    public void testTvStatusOfCancelledRETranWhichHasUnitCreatedInTransaction() throws Exception {

        String vslId = "LGVSL";
        String lloydsId = "LGYDX";
        String callSign = "LGALL";
        String vslClsId = "LGCLS";
        String vvId = "LGVV";
        String bkgNbr = "LGBK1";

        // Single-element arrays stand in for locals, because lambdas can capture only effectively
        // final variables. They carry entities and gkeys from one session into the next.
        Booking[] bkg = new Booking[1];
        Serializable[] bkgGkey = new Serializable[1];
        Serializable[] cvGkey = new Serializable[1];

        Serializable[] tranGkey  = new Serializable[1];
        String unitId = "LGKU0233276";

        TruckingCompany[] tc = new TruckingCompany [1];
        LineOperator[] line = new LineOperator[1];
        String commId = "ALUM";

        Unit[] unit = new Unit[1];
        EquipType[] eqipType = new EquipType[1];
        TruckVisitDetails[] tvd1 = new TruckVisitDetails[1];
        Commodity[]  comm = new Commodity[1];

        Serializable[] unitGkey = new Serializable[1];
        Object[] autoCancel = new Object[1];

        // The finally block puts back the auto-cancel setting saved in the first session, even
        // when an assertion fails partway through the test.
        try {
            // enable auto cancel of truck visits and set up the vessel visit
            sessionForYard1111().invokeRunnable(() -> {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                // Keeps the setting in effect before the test so the finally block can restore it.
                // Null is kept as is if nothing was set.
                autoCancel[0] = cp.getEffectiveSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT);
                // Auto-cancel is set to true at operator scope. The final check expects the truck
                // visit to be CANCEL after its only transaction is cancelled, and that depends on
                // this setting.
                cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());

                line[0] = LineOperator.findOrCreateLineOperator("LGK");
                tc[0] = findOrcreateTruckingCompany();
                comm[0] = Commodity.findOrCreateCommodity(commId);
                VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId , vslClsId, VesselTypeEnum.CELL);
                Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line[0], StowageSchemeEnum.UNKNOWN);
                CarrierItinerary crrItnry =  CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
                Facility facility = ContextHelper.getThreadFacility();
                assertNotNull(facility);

                RoutingPoint rPoint = facility.getFcyRoutingPoint();
                crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] {rPoint.getPointId()});
                crrItnry.addCarrierCall("LYT", "2", new String[] {"LYT"});
                //Create a vessel visit
                VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(
                    ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), crrItnry, "LIB", "LOB", "1");
                cvGkey[0] = vvd.getCvdCv().getCvGkey();
                eqipType[0] = EquipType.findOrCreateEquipType("2200");
            });

            // Leftovers from an earlier run with the same container number are removed before
            // anything is created. This needs tc[0], so it must run after the first session.
            sessionForYard1111().invokeRunnable(() -> {
                    // delete unit and transaction left over from an earlier run
                    Container container = Container.findContainer(unitId);
                    // Cleanup runs only when both the container and an attached unit exist.
                    // Otherwise there is nothing to purge.
                    if(container != null){
                        Unit unit1 = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
                        if (unit1!= null){
                            getMngr().purgeUnit(unit1);
                            cancelTransaction(unitId,TranSubTypeEnum.RE);
                            cancelTruckVisitByTruckId(tc[0].getBzuId());
                        }
                    }
                });

            sessionForYard1111().invokeRunnable(() -> {
                // Create a booking
                RoutingPoint pod1 = getRoutingPoint1();
                RoutingPoint pod2 = getRoutingPoint2();
                // Only the gkey crosses sessions, so the carrier visit is loaded again inside this
                // session.
                CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey[0]);
                try
                {
                    bkg[0] = Booking.findOrCreateBooking(bkgNbr, line[0], cv,
                            FreightKindEnum.FCL, pod1, pod2, null);
                    assertNotNull("Booking not found", bkg[0]);
                    bkgGkey[0] = bkg[0].getEqboGkey();

                }
                catch (BizViolation inBizViolation)
                {
                    failOnException("While creating Booking",inBizViolation);
                }
                // Create Equipment booking item
                EquipmentOrderItem eqoi = createBookingItem(bkg[0], eqipType[0], 1L);
                eqoi.getEqboiGkey();

                // Gate "MG" and stage "office" must match the gate and stage parameters on the
                // request below.
                tvd1[0] = createTruckVisit("MG", "office");
            });

          // call by transaction service
            sessionForYard1111().invokeRunnable(() -> {
                // Fill in the receival transaction fields
                FieldChanges fields = new FieldChanges();
                fields.setFieldChange(RoadField.TRAN_CTR_NBR, unitId);
                fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
                tc[0].getBzuGkey().toString();
                fields.setFieldChange(RoadField.TRAN_TRKC_ID,tc[0].getBzuId());
                fields.setFieldChange(RoadField.TRAN_CTR_OWNER,tc[0]);

                fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
                // Links the receival to the booking created above, by its gkey.
                fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
                fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd1[0].getPrimaryKey());
                fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
                fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
                fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, commId);
                fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
                fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
                //Create web request
                BizRequest req = new BizRequest(_user);
                CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                req.addCrudOperation(crud);
                req.setParameter( RoadField.TRAN_STAGE_ID.getFieldId(), "office");
                req.setParameter( RoadField.GATE_ID.getFieldId(), "MG");
                //Submit it to the road facade
                BizResponse response = new BizResponse();
                _roadFacade.submitTransaction(req, response);

                displayResponse(response);
                //Grab the new transaction

                tranGkey[0] = (Long) response.getCreatedPrimaryKey();
                assertFalse("RE transaction failed", response.containsMessageLevel(MessageLevel.SEVERE));
            });

            // plan a work instruction for the transaction's unit
            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction transaction = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                Unit tranUnit = transaction.getTranUnit();
                assertNotNull(tranUnit);
                UnitFacilityVisit ufv = tranUnit.getUnitActiveUfvNowActive();
                assertNotNull(ufv);
                // The unit created by the transaction is expected to have exactly one yard visit,
                // and the work instruction is planned against it.
                assertEquals(1, ufv.getUfvUyvList().size());
                UnitYardVisit uyv = (UnitYardVisit) ufv.getUfvUyvList().get(0);
                Yard yard = ContextHelper.getThreadYard();
                WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), Long.valueOf(2804));
                wq.setFieldValue(MovesField.WQ_NAME, "Road Queue");
                wq.setFieldValue(MovesField.WQ_POS_LOC_ID, "TQ");
                wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.TRUCK);
                wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.YARD);
                WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.TRUCK);
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, "ACME");
                wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Receival);
                wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
                CarrierVisit cv = transaction.getTranTruckVisit().getCvdCv();
                LocPosition positionOnTruck = LocPosition.createTruckPosition(cv, "1", null, null);
                wi.setFieldValue(MovesField.WI_POSITION, positionOnTruck);
                // The instruction is saved and flushed as PLANNED first. Only then is it advanced
                // to CARRY_UNDERWAY and tied to the transaction, so it is stored in both stages in
                // that order.
                HibernateApi.getInstance().saveOrUpdate(wi);
                HibernateApi.getInstance().flush();
                wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY);
                wi.setFieldValue(MovesField.WI_TRAN_GKEY, tranGkey[0]);
                HibernateApi.getInstance().saveOrUpdate(wi);
                HibernateApi.getInstance().flush();
            });

            // complete the task
            sessionForYard1111().invokeRunnable(() -> {

                TruckTransaction transaction = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                Unit tranUnit = transaction.getTranUnit();

                // Without a transaction unit there is nothing to rectify, and only the statuses
                // are changed.
                if (tranUnit != null) {
                    unitGkey[0] = tranUnit.getUnitGkey();
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    // Puts the unit in the yard at slot E02.2. The unit is then active in the yard
                    // before the cancel, and the last session expects the cancel to remove it.
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E02.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                // Transaction and truck visit are set COMPLETE here. The CANCEL statuses checked
                // later can then only come from the cancel step.
                transaction.setTranStatus(TranStatusEnum.COMPLETE);
                TruckVisitDetails tvDetails = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvd1[0].getCvdGkey());
                tvd1[0].setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
            });

            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                try {
                    RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                    // The cancel is skipped when the transaction is already CANCEL, so this step
                    // never cancels twice.
                    if (!tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                        rm.cancelTruckTransaction(tran);
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occurred on cancelling the transaction (testTvStatusOfCancelledRETranWhichHasUnitCreatedInTransaction)... ", inBizViolation);
                }
            });
            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
                TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvd1[0].getPrimaryKey());
                assertNotNull(tvd);
                // The visit reaches CANCEL only through auto-cancel when its transaction is
                // cancelled.
                assertEquals("Truck visit details is expected to Cancel...", TruckVisitStatusEnum.CANCEL, tvd.getTvdtlsStatus());
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Container ctr = Container.findContainer(unitId);
                // The unit was created by the cancelled transaction, so no active unit may remain
                // for the container.
                Unit unit1 = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                assertNull(" Unit is not purging ", unit1);
            }).throwIfError();
        } finally {
            // throwIfError makes a failed restore fail the test. Otherwise the changed setting
            // could go unnoticed and affect later tests.
            sessionForYard1111().invokeRunnable(() -> {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, autoCancel[0], ArgoScope.OPERATOR, getOpr1().getOprGkey());
            }).throwIfError();
        }
    }
    /**
     * Test for setting gateId from truck visit details.
     */
    public void testSubmitTransactionToVerifyGateId() throws Exception {

        String ctrId = "SRIU1939333";
        Serializable[] tranGkey  = new Serializable[1];
        Long[] tvdGkey = new Long[1];
        ScopedBizUnit[] line = new ScopedBizUnit[1];

        // Purges the unit and cancels any RM transaction left for this container, so the preadvise
        // below starts fresh.
        sessionForYard1111().invokeRunnable(()-> {
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.RM);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            //Create unit in advance
            EquipType equipType = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            // The empty storage unit is preadvised with the generic truck visit as both its
            // inbound and outbound carrier.
            getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                    ctrId, equipType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
                    getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            //Create truck visit detail.
            findOrcreateTruckingCompany();
            // The visit is created at gate "MG". The assertion at the end expects the transaction
            // to carry this gate id.
            TruckVisitDetails tvd =  createTruckVisit("MG", "office");
            tvdGkey[0] = tvd.getCvdGkey();
        }).throwIfError();

        // The handler submits the RM transaction with the CreateContainerVisit task included,
        // using the visit and line operator from the sessions above.
        RoadBaseTestCase.TestTruckTransactionHandler tranHandler = getTestRMTruckTransaction();
        tranHandler.includeTask("CreateContainerVisit");
        tranHandler.setContainer(ctrId).setCtrType().setTruckVisitDetails(tvdGkey[0]).setCtrOperator(line[0].getBzuGkey())
                .setNotes().setTranSubType(TranSubTypeEnum.RM)
                .submitTransaction();
        tranGkey[0] = tranHandler.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(()-> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull("Truck transaction is not created", tran);
            // The expected gate is the one the truck visit was created with.
            assertEquals("MG", tran.getTranGateId());
        }).throwIfError();
    }

    /**
     * Test that transactions which cause troubled are created with an tracVisitDetail with a gate id.
     */
    public void testSubmitTroubleTransactionToVerifyGateId() throws Exception {

        String ctrId = "SRIU1939444";
        Serializable[] tranGkey  = new Serializable[1];
        Long[] tvdGkey = new Long[1];
        ScopedBizUnit[] line = new ScopedBizUnit[1];

        // Same cleanup as the RM gate-id test. The container number differs so the two tests do
        // not share a unit.
        sessionForYard1111().invokeRunnable(()-> {
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.RM);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            //Create unit in advance
            EquipType equipType = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                    ctrId, equipType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
                    getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            //Create truck visit detail.
            findOrcreateTruckingCompany();
            TruckVisitDetails tvd =  createTruckVisit("MG", "office");
            tvdGkey[0] = tvd.getCvdGkey();
        }).throwIfError();

        RoadBaseTestCase.TestTruckTransactionHandler tranHandler = getTestRMTruckTransaction();
        tranHandler.includeTask("CreateContainerVisit");
        // No container number is set, so the submit is expected to go to trouble with
        // GATE__CTR_REQUIRED. The transaction should still be created and carry the visit's gate.
        tranHandler.setCtrType().setTruckVisitDetails(tvdGkey[0]).setCtrOperator(line[0].getBzuGkey())
                .setNotes().setTranSubType(TranSubTypeEnum.RM)
                .submitTransactionSendToTrouble(RoadPropertyKeys.GATE__CTR_REQUIRED);
        tranGkey[0] = tranHandler.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(()-> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull("Truck transaction is not created", tran);
            // The gate id must be set even on a transaction that went to trouble.
            assertEquals("MG", tran.getTranGateId());
        }).throwIfError();

    }

    // Does nothing when no rule gkey is held. Otherwise the rule is deleted in its own session,
    // and the delete must succeed.
    private void deleteAutoUpdateRule() {
        if (_autoUpdateRuleGKey != null) {
            PersistenceTemplate persistenceTemplate = sessionForYard1111();
            MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    ServiceTestUtils.deleteAutoUpdateRule(_autoUpdateRuleGKey);
                }
            });
            TestUtils.assertTrueResponseSuccess(messageCollector);
        }
    }

    /**
     * Excludes and then re-includes a task for a transaction type and stage on the test gate.
     *
     * @param inTranType TranSubTypeEnum transaction type the task belongs to
     * @param inStageId  transaction stage of the task
     * @param inTaskId   The task id to include
     */
    private static void includeTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        // The task is excluded first and then included again on TEST_GATE for the given type and
        // stage. No extra parameters are passed with the include.
        Gate gate = Gate.findGateById("TEST_GATE", true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, (String[][]) null);

    }

    /**
     * Deletes every gate appointment and every truck visit appointment the finders return for the
     * current user, in one yard-1111 transaction. A null or empty list deletes nothing.
     */
    private void purgeAppointmentsForUser() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            @Override
            protected void doInTransaction() {
                final AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();

                if (gapptList != null && !gapptList.isEmpty()) {
                    //Clean up the existing gate appointments for this user
                    for (GateAppointment ga : gapptList) {
                        // Gate appointments are deleted before truck visit appointments within the
                        // same transaction.
                        ArgoUtils.carefulDelete(ga);
                    }
                }

                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                if (tvaList != null && !tvaList.isEmpty()) {
                    for (TruckVisitAppointment tva : tvaList) {
                        ArgoUtils.carefulDelete(tva);
                    }
                }

            }
        });
    }

    /**
     * Builds a delivery-import (DI) transaction for a bundle at the office stage. It creates a
     * truck, a driver and a truck visit. It then creates two import units in the yard, attaches
     * the slave's equipment to the master, and submits a DI for the master with the slave listed
     * in the bundle. Returns the gkey of the submitted transaction.
     */
    private Long createDITruckTransactionOfBundledUnitAtOfficeStage(String inMasterId, String inSlaveId, String inTruckId, String inDrvLic) {

        final String truck = "ACME";
        // Single-element arrays let the lambdas below write results that later steps read, since
        // captured locals must be effectively final.
        Long[] tranGkey = new Long[1];
        Long[] truckVisitGkey = new Long[1];
        Serializable[] masterUnitGkey = new Serializable[1];
        Serializable[] slaveUnitGkey = new Serializable[1];
        EquipType[] txnCtrType = new EquipType[1];
        TestTruckVisitHandler[] tvh = new TestTruckVisitHandler[1];
        final TestTruckVisitHandler[] tvHandler = new TestTruckVisitHandler[1];

        createTruck(inTruckId);

        //Create truck driver if not defined in test setup
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        TruckDriver driver = TruckDriver.findOrCreate(inDrvLic, inDrvLic, inDrvLic, trkc, null, null);


        //Cleanup any previous test run data
        purgeUnit(inMasterId);
        purgeUnit(inSlaveId);

        // Any DI still open for the master from an earlier run is cancelled before its unit is
        // recreated.
        cancelTransaction(inMasterId, TranSubTypeEnum.DI);


        // A leftover visit for this truck and company is cancelled so that createTruckVisit starts
        // a fresh one.
        TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(inTruckId, trkc.getBzuGkey(), 1);
        if (cancelTvd != null) {
            cancelTrkVisit(cancelTvd);
        }
        // The handler is configured inside a yard-1111 session and submitted only after
        // endHibernate, outside it.
        startHibernateAtYard1111();
        tvHandler[0] = getTestTruckVisitDetails();
        tvHandler[0].setDriverLicense(inDrvLic);
        // Next stage "office" is the stage the DI below is submitted against.
        tvh[0] = tvHandler[0].setTruckId(inTruckId).setTruckingCompany(trkc.getBzuGkey()).setTruckDriver(driver.getDriverGkey()).setNextStageId("office");
        endHibernate();
        //Submit the Truck Visit Transaction
        tvh[0].createTruckVisit();

        // The visit gkey is read in its own session after submission and reused as the parent of
        // the DI.
        sessionForYard1111().invokeRunnable(() -> {

            truckVisitGkey[0] = tvHandler[0].getTruckVisitDetailsGkey();

            assertNotNull(truckVisitGkey);
        }).throwIfError();

        // Both units are created in one session at yard slot "Y54.1" with the same equipment type.
        // Both are marked IMPORT to fit a DI. Any exception becomes a test failure, and
        // throwIfError rethrows errors raised inside the session.
        sessionForYard1111().invokeRunnable(
                () -> {

                    try {
                        final CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                        // The "2200" type is found or created, so repeated runs reuse it.
                        txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
                        Container masterCtr = findOrCreateTestContainer(inMasterId, txnCtrType[0].getEqtypId());
                        Unit masterUnit = createYardUnit(masterCtr, ContextHelper.getThreadYard(), "Y54.1", someVessel, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
                        masterUnit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
                        masterUnitGkey[0] = masterUnit.getUnitGkey();


                        Container slaveCtr = findOrCreateTestContainer(inSlaveId, txnCtrType[0].getEqtypId());
                        Unit slaveUnit = createYardUnit(slaveCtr, ContextHelper.getThreadYard(), "Y54.1", someVessel, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
                        slaveUnit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
                        slaveUnitGkey[0] = slaveUnit.getUnitGkey();


                    } catch (BizViolation e) {
                        fail("Exception encountered while reservation: " + e.getMessage());
                    } catch (Exception ex) {
                        fail("Exception encountered while reservation: " + ex.getMessage());
                    }
                }
        ).throwIfError();

        // A new session reloads both units by the gkeys captured above.
        sessionForYard1111().invokeRunnable(
                () -> {

                    Unit masterUnit = Unit.hydrate(masterUnitGkey[0]);
                    Unit payLoadUnit = Unit.hydrate(slaveUnitGkey[0]);
                    try {
                        masterUnit.attachPayload(payLoadUnit.getUnitEquipment());
                    } catch (BizViolation violation) {
                        //Silently ignoring the error
                    }
                    // The master is set to OFFSITE dray status before the DI is submitted.
                    masterUnit.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.OFFSITE);
                    // The payload unit must still have an active facility visit after being
                    // attached.
                    final UnitFacilityVisit payLoadUfv = payLoadUnit.getActiveUfvNowActiveInAnyUnit();
                    assertNotNull(payLoadUfv);


                }
        ).throwIfError();


        // The bundle entry names the slave by number with the shared equipment type. The
        // transaction itself names only the master.
        ValueObject tranbundlevao = new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType[0]);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, inSlaveId);
        ValueHolder[] bundleVh = {tranbundlevao};
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        //Exclude these tasks from the transaction
        diTran.excludeTask("RejectDriverUnknown").excludeTask("RejectDriverNotProvided").excludeTask("RejectUnitServiceRules").excludeTask("ConfirmDelivery");

        //Submit the DI transaction
        diTran.setTruckVisitDetails(truckVisitGkey[0]).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(inMasterId).
                setContainerAssigned(inMasterId).
                setNotes("QACTR#" + inMasterId).
                setBundle(bundleVh).submitTransaction();
        // A null gkey here means the submit did not create a transaction.
        tranGkey[0] = diTran.getTranGkey();
        assertNotNull(tranGkey[0]);

        // The transaction is reloaded in a fresh session to check that it was linked to a unit.
        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);

            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
        }).throwIfError();

        return tranGkey[0];
    }

    ;

    private static final String DBCT_GATE_ID = "DBGT";
    private static final String DBCT_GATE_CONFIG = "DBGT.xml";
    private static final String TRUCK_LICENSE_NBR = "LICNBR111";
    private static final String GATE_LANE_ID = "INL1";
    private static final String TRUCKING_COMPANY_ID = "ACME";
    private static final String LINE_OPERATOR_ID = "NYK";
    private static final String TXN_BUNDLE_TYPE_ID = "TDR20";
    private static final String DAMAGE_TYPE_ID = "DENT";
    private static final String DAMAGE_TYPE_DESC = "Test damage type";
    private static final String COMPONENT_ID = "DENT";
    private static final String COMPONENT_DESC = "Test damage type";
    /**
     * Distinct from the "2200" type used by the bundle helper above.
     */
    private static final String TXN_CTR_TYPE_ID = "2016";
    private static final String SPECIAL_STOW = "LTD";
    private static final String RE_CTR_NBR = "APLU0013";
    private static final String RE_CTR_NBR_2 = "APLU00199";
    private static final String RE_CTR_NBR_3 = "APLU00299";
    private static final String RE_CTR_NBR_4 = "SENT00299";
    private static final String CAP_CTR_NBR = "CAPC0101011";
    private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

    private static final String ERO_CTR_NBR = "APLU601621";
    private static final String ERO_NBR = "TESTER0y23";
    private static final String EDO_NBR = "EDO-555";

    private static final String MAHER_GATE_CONFIG = "MaherGate.xml";
    private static final String MAHER_AUX_CONFIG = "Maher-AUX.xml";
    private static final String CTCT_GATE_CONFIG = "CTCT_MainGate.xml";
    private static final String CTMPT_GATE_CONFIG = "CTMPT_Gate.xml";
    private static final String RULE_SET_ID = "APPT_CTR_RULE";
    private static final String APPT_STAGE_ID = "APPOINTMENT";
    private static final String TRUKC_LIC_NBR = "NBR45";


    private static final String TC_GATE_CONFIG = "AGW-M.xml";
    private static final String TC_GATE_ID = "TCGATE";
    private static final String EXTRACT_GKEY = "EXTRACT_GKEY";
    private static final String UNIT_ID = "UNIT_ID";
    private static final String LINE_ID = "LINE_ID";

    private static final String GUARANTEE_ID = "GURANTEE_ID";

    /**
     * Guarantee-create request template. EXTRACT_GKEY, UNIT_ID and LINE_ID in the text are the
     * same strings as the constants above. A rename on either side breaks any matching on those
     * tokens.
     */
    private static String RECORD_GUARANTEE_REQUEST_N4USER = "<billing>\n" +
            "        <record-guarantee-request>\n" +
            "                        <action>CREATE</action> \n" +
            "            <appliedToClass>INV</appliedToClass>\n" +
            "            <!-- Chargeable Unit Event Gkey-->\n" +
            "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +
            "            <appliedToNaturalKey>UNIT_ID</appliedToNaturalKey>\n" +
            "            <n4UserId>qauser</n4UserId>\n" +
            "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
            "            <guaranteeType>OAC</guaranteeType>\n" +
            "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
            "            <guaranteeStartDay>2009-01-27 13:00:00 -0800</guaranteeStartDay>\n" +
            "            <guaranteeEndDay>2009-01-30 13:00:00 -0800</guaranteeEndDay>\n" +
            "            <guaranteeAmount>10000.00</guaranteeAmount>\n" +
            "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
            "            <notes>Recorded using generic webservice tester </notes>\n" +
            "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
            "            <paymentType>CREDIT</paymentType>\n" +
            "            <guaranteeCustomer>LINE_ID</guaranteeCustomer>      \n" +
            "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
            "            <authorizationNbr>1234</authorizationNbr>\n" +
            "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
            "            <transactionReference>8787</transactionReference>\n" +
            "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
            "        </record-guarantee-request>\n" +
            "    </billing>";


    /**
     * Void request template. It names the guarantee by the token GURANTEE_ID, which matches the
     * GUARANTEE_ID constant's value exactly as spelled. It carries no start day, end day, amount
     * or customer, only the void date.
     */
    private static String VOID_GUARANTEE_REQUEST_N4USER = "<billing>\n" +
            "        <record-guarantee-request>\n" +
            "                        <action>VOID</action> \n" +
            "            <appliedToClass>INV</appliedToClass>\n" +
            "            <!-- Chargeable Unit Event Gkey-->\n" +
            "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +
            "            <appliedToNaturalKey>UNIT_ID</appliedToNaturalKey>\n" +
            "            <n4UserId>qauser</n4UserId>\n" +
            "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
            "            <guaranteeType>OAC</guaranteeType>\n" +
            "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
            "            <voidedOrExpiredDate>2009-01-27 13:00:00 -0800</voidedOrExpiredDate>\n" +
            "            <notes>Voided using generic webservice tester </notes>\n" +
            "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
            "            <paymentType>CREDIT</paymentType>\n" +
            "             <guaranteeId>GURANTEE_ID</guaranteeId>     \n" +
            "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
            "            <authorizationNbr>1234</authorizationNbr>\n" +
            "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
            "            <transactionReference>8787</transactionReference>\n" +
            "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
            "        </record-guarantee-request>\n" +
            "    </billing>";
}
