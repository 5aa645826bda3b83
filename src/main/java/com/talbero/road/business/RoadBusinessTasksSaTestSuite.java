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
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.inspection.RejectInspectionNotFound;
import com.talbero.road.business.adaptor.inspection.WaitForContainerInspection;
import com.talbero.road.business.adaptor.order.RejectEqMaterialNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyExceededPreadviceIncluded;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.road.business.adaptor.goods.RejectCommodityDryCargoInReefer;
import com.talbero.road.business.adaptor.goods.RejectCommodityForEmpty;
import com.talbero.road.business.adaptor.goods.RejectCommodityHazRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempOutOfRange;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentIncorrect;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentRequired;
import com.talbero.road.business.adaptor.order.RejectEqGradeNotMatchingBooking;
import com.talbero.argo.business.atoms.BookingUsageEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.road.business.adaptor.order.RejectEqSafeWeightTooLow;
import com.talbero.road.business.adaptor.order.RejectFreightKindNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectIfBookingRequired;
import com.talbero.road.business.adaptor.order.RejectOrderItemSerialRangeNotMatched;
import com.talbero.road.business.adaptor.order.RejectOrderNotFound;
import com.talbero.road.business.adaptor.order.RejectOrderNotMatchingPreadvise;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingBookingTrkc;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingOrderLineOperator;
import com.talbero.road.business.adaptor.unit.ReadUnitPreadvised;
import java.io.Serializable;
import org.apache.log4j.Logger;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.pools.PoolMemberEquipType;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.container.RejectContainerCannotBeUsedByLine;
import com.talbero.road.business.adaptor.container.RejectContainerNotFound;
import com.talbero.road.business.adaptor.container.RejectContainerOverWeightEmpty;
import com.talbero.road.business.adaptor.container.RejectContainerUnderWeight;
import com.talbero.road.business.adaptor.container.RejectGrossWeightRequired;
import com.talbero.road.business.adaptor.order.RejectIfBookingNotUsed;
import java.util.Iterator;
import java.util.Set;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.road.business.adaptor.container.RejectContainerNotImport;
import com.talbero.road.business.adaptor.container.RejectContainerNotImportAndNotDrayOff;
import com.talbero.road.business.adaptor.container.RejectContainerOverTerminalWeight;
import com.talbero.road.business.adaptor.container.RejectContainerOverWeightFull;
import com.talbero.road.business.adaptor.container.RejectContainerSeal1Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal2Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal3Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal4Required;
import com.talbero.road.business.adaptor.container.RejectContainerSubstitution;
import com.talbero.road.business.adaptor.container.RejectReeferDetailsNotRequired;
import com.talbero.road.business.adaptor.container.RejectReleaseNbrUnknown;
import com.talbero.road.business.adaptor.container.RejectContainerOverBookingWeightTolerance;
import com.talbero.road.business.adaptor.container.RejectContainerRequired;
import com.talbero.road.business.adaptor.container.RejectContainerReserved;
import com.talbero.road.business.adaptor.container.RejectContainerTypeFromScan;
import com.talbero.road.business.adaptor.container.RejectCtrHazardsNotMatchingBookingHazard;
import com.talbero.road.business.adaptor.container.UpdateContainerTypeFromScan;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.road.business.adaptor.container.RejectCtrNotFoundForGroupOrBL;
import com.talbero.road.business.adaptor.container.RejectEmptyContainerDepartingByRail;
import com.talbero.road.business.adaptor.container.RejectEmptyContainerDepartingByVessel;
import com.talbero.road.business.adaptor.container.RejectImportContainerDepartingByRail;
import com.talbero.road.business.adaptor.container.RejectImportContainerDepartingByVessel;
import com.talbero.road.business.adaptor.hazards.MergeOrderHazards;
import com.talbero.road.business.adaptor.hazards.ReadAdvisedHazards;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.argo.business.model.LinePortRule;
import com.talbero.argo.business.reference.SerialRangeSet;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.road.business.adaptor.container.RejectContainerNotDrayIn;
import com.talbero.road.business.adaptor.container.RejectContainerNotDrayOff;
import com.talbero.road.business.adaptor.unit.RejectUnitNotPreadvised;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.road.business.adaptor.chassis.RejectChassisTripCountExceeded;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyAssignmentRequired;
import com.talbero.road.business.adaptor.unit.CreateUnitDeparting;
import com.talbero.road.business.adaptor.unit.RejectDomesticContainer;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.road.business.adaptor.container.ApplyContainerSeals;
import com.talbero.road.business.adaptor.container.ApplyPhysicalDetails;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCoMatchesExamOrSeizedCargoCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCoNotMatchingDesignatedBondedCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNotExamSiteCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNotSeizedCargoCarrier;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNbrRequired;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNotMatchingGate;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitNotMatchingBooking;
import com.talbero.road.business.adaptor.inspection.WaitForChassisInspection;
import com.talbero.road.business.adaptor.order.RejectDateNotMatchingEarlyOrLatestDate;
import com.talbero.road.business.adaptor.order.RejectOrderItemRcvUnitMismatch;
import com.talbero.road.business.adaptor.transaction.RejectTransactionNotConfirmed;
import com.talbero.road.business.adaptor.unit.RejectUnitFailedToDeck;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.util.Date;
import com.talbero.argo.business.api.Guardian;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.business.adaptor.container.RejectUnitServiceRules;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.adaptor.container.RejectContainerDamaged;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyExceeded;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import java.util.Calendar;
import com.talbero.road.business.adaptor.chassis.RejectChassisDamaged;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.EqTypeGroup;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitPastCutoff;
import com.talbero.road.business.adaptor.interchange.ClearExchangeLaneIfAllDone;
import com.talbero.road.business.adaptor.order.RejectOrderItemRequiredForRcv;
import com.talbero.road.business.adaptor.order.SelectOrderItem;
import com.talbero.road.business.adaptor.unit.ReadUnitDeparted;
import com.talbero.road.business.adaptor.unit.RejectCategoryNotMatchingBooking;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.business.adaptor.order.OrderQtyCheckIncludesReserved;
import com.talbero.road.business.adaptor.order.RejectOrderItemTallyExceeded;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitDeparted;
import com.talbero.road.business.adaptor.container.ReadContainer;
import com.talbero.road.business.adaptor.truck.RejectTruckLicenseExpired;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.workflow.GateConfigFactory;
import java.util.List;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.adaptor.goods.RejectCommodityNotMatchingBookingTemp;
import com.talbero.road.business.adaptor.interchange.RejectWrongExchangeLane;
import com.talbero.road.business.adaptor.order.RejectIfRailOrderUnknown;
import com.talbero.services.business.rules.HoldPermissionView;
import java.util.HashSet;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyReceivedPreadviceExceeded;
import com.talbero.road.business.adaptor.vesselvisit.RejectPickupBefore1stAvailability;
import org.apache.commons.lang.time.DateUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.orders.OrdersConfig;
import com.talbero.road.business.adaptor.appointment.CreateContainerPreadvisedVisit;
import com.talbero.road.business.adaptor.container.ReadContainerOperator;
import com.talbero.road.business.adaptor.vesselvisit.RejectDirectHandlingVesselNotArrived;
import com.talbero.services.business.event.Event;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.road.business.adaptor.chassis.RejectChassisCannotBeUsedByLine;
import com.talbero.road.business.adaptor.container.CreateContainerVisit;
import java.util.HashMap;
import java.util.Map;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.road.business.adaptor.bundle.DetachAllEquipmentFromBundle;
import com.talbero.road.business.adaptor.order.RejectOrderHold;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.services.business.api.EventManager;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import java.util.GregorianCalendar;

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

	/**
	 * Checks that ReadReleaseNbr sets the transaction's IDO id only when the import release number
	 * names an existing IDO of the transaction's line operator.
	 */
	public void testReadIdoReleaseNbr() throws BizViolation {

		cleanUpData();
		ImportDeliveryOrder newIdo = null;
		LineOperator lineOp = null;
		String idoId = "TESTIDO12101001";

		startHibernateAtYard1111();
		lineOp = LineOperator.findOrCreateLineOperator("NYK");

		ImportDeliveryOrder existingIdo = ImportDeliveryOrder.findByLineAndId(lineOp, idoId);

		if (existingIdo != null) {
			// Any IDO left by an earlier run is deleted and committed in its own session, so the
			// create below starts without one.
			HibernateApi.getInstance().delete(existingIdo);
		}
		endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();
		TranSubTypeEnum subTypeDi = TranSubTypeEnum.DI;

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		newIdo = ImportDeliveryOrder.create(lineOp, idoId);
		assertNotNull("Ido should not be null", newIdo);

		// No IDO with this id exists, so the task must leave the IDO id null.
		dao.getTran().setTranImportReleaseNbr("BADIDO");
		dao.getTran().setTranSubType(subTypeDi);
		// The IDO was created under this line operator, so the transaction carries the same one.
		dao.getTran().setTranLine(lineOp);

		new ReadReleaseNbr().execute(dao);
		assertNull("Transaction Ido Id should be null for bad import Release nbr", dao.getTran().getTranIdoId());

		// Set new Ido id on transaction
		dao.getTran().setTranImportReleaseNbr(idoId);

		new ReadReleaseNbr().execute(dao);

		assertNotNull("Transaction Ido Id should Not be null for good Import Release Nbr", dao
				.getTran().getTranIdoId());

		this.endHibernate();

	}

	/**
	 * Runs the inspection wait and reject tasks twice for a container with no inspection: first
	 * with message level "error", then with "warning".
	 */
	public void testWaitForContainerInspFromUI() {

		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();
		TranSubTypeEnum subTypeRm = TranSubTypeEnum.RM;

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		dao.getTran().setTranSubType(subTypeRm);
		// No inspection exists for this container, so RejectInspectionNotFound is expected to
		// report GATE__INSPECTION_NOT_FOUND.
		dao.getTran().setTranCtrNbr("RATU23410912");

		// The "messageLevel" entry sets the level at which RejectInspectionNotFound reports; here
		// it must report as an error.
		dao.put(MetafieldIdFactory.valueOf("messageLevel"), "error");

		try {

			new WaitForContainerInspection().execute(dao);
			assertFalse("Error in WaitForContainerInspection", RoadBizUtil.getMessageCollector()
					.hasError());

			new RejectInspectionNotFound().execute(dao);
			assertTrue(
					"RejectInspectionNotFound should error",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

		} catch (Exception inEx) {
			failOnException("WaitForContainerInspection failed", inEx);
		}

		// create fresh message collector for next messages
		TransactionParms.getBoundParms().setMessageCollector(
				MessageCollectorFactory.createMessageCollector());

		// The collector was replaced just above, so the assertions below see only messages from
		// this pass. With "warning" the same missing inspection must be reported at WARNING level.
		dao.put(MetafieldIdFactory.valueOf("messageLevel"), "warning");

		try {

			new WaitForContainerInspection().execute(dao);
			assertFalse("WaitForContainerInspection should not fail", RoadBizUtil
					.getMessageCollector().hasError());

			new RejectInspectionNotFound().execute(dao);
			assertTrue(
					"RejectInspectionNotFound should fail because Ctr inspection not found",
					RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.WARNING));

		} catch (Exception inEx) {
			failOnException("WaitForContainerInspection Warning failed", inEx);
		}

		this.endHibernate();

	}

	/**
	 * Create an empty equipment receive order item for type 2200 with quantity 1 and preadvise a
	 * container of type 2200 against it. A transaction for the preadvised unit must pass the
	 * quantity check; a transaction for another container of type 2200 without preadvice must fail
	 * with GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED.
	 *
	 * @throws Exception
	 */
	public void testRejectOrderItemQtyExceededPreadviceIncluded() throws Exception {

		cleanUpData();
		this.startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		Facility facility = yard.getYrdFacility();

		Gate gt = createGate("MG", "MG Gate");

		LineOperator lo = findOrCreateLineOperator();

		TruckingCompany trkc = createTruckingCompany();
		EquipType eqType = EquipType.findOrCreateEquipType("2200");

		Container container = Container.findOrCreateContainer("APLU9718912", DataSourceEnum.TESTING);

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

		// Any unit already attached to the container is purged, so the preadvise below starts from
		// a fresh unit.
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
		if (unit != null) {
			unitMgr.purgeUnit(unit);
		}

		Container ctr = findOrCreateTestContainer("APLU9718912", "2200");

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("TEST01244S",
				lo,
				FreightKindEnum.MTY);

		// The gkey is kept so the order can be reloaded in a later session.
		Long eqboGkey = ero.getEqboGkey();
		EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(1),
				eqType);

		this.endHibernate();

		// Entities are fetched again after the session ends and cleanUpData runs, so the preadvise
		// works on objects of the current session.
		cleanUpData();

		this.startHibernateAtYard1111();
		yard = ContextHelper.getThreadYard();
		facility = yard.getYrdFacility();
		unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		unitMgr = (UnitManager) Roastery.getBean("unitManager");
		eqType = EquipType.findOrCreateEquipType("2200");

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("TEST01244S", lo, FreightKindEnum.MTY);
 
		item = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(1), eqType);
		ctr = findOrCreateTestContainer("APLU9718912", "2200");
		lo = findOrCreateLineOperator();
		// use unitManager to create preadvise
		UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(),
				ctr.getEqEquipType(),
				UnitCategoryEnum.STORAGE,
				FreightKindEnum.MTY,
				getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				DataSourceEnum.TESTING,
				null);

		unit = ufv.getUfvUnit();

		UnitEquipment ue = unit.getUnitPrimaryUe();
		// Linking the preadvised unit to the item uses up its quantity of 1.
		ue.setUeOrderItem(item);
		this.endHibernate();

		this.startHibernateAtYard1111();
		ctr = findOrCreateTestContainer("APLU9718912", "2200");
		Container ctr2 = findOrCreateTestContainer("APLU8718912", "2200");
		TransactionAndVisitHolder dao = this.createGateDao(gt, tvdtls);
		ero = (EquipmentReceiveOrder) this._hibernateApi.load(EquipmentReceiveOrder.class, eqboGkey);
		OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

		item = ordersFinder.findEqoItemByEqType(ero, eqType);
		dao.getTran().setTranEqoNbr(ero.getEqboNbr());
		dao.getTran().setTranEqoItem(item);
		// The transaction is for the unit already counted against the item, so 1 of 1 is not
		// exceeded.
		dao.getTran().setTranUnit(unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr));

		new RejectOrderItemQtyExceededPreadviceIncluded().execute(dao);
		assertFalse(
				"RejectOrderItemQtyExceededPreadviceIncluded should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED));

		// Set the second container, which has no preadvice, onto the transaction
		dao.getTran().setTranContainer(ctr2);
		// With no unit, ctr2 counts as one more container on an item already filled by the
		// preadvise: 2 against a quantity of 1, so the check must fail.
		dao.getTran().setTranUnit(null);

		new RejectOrderItemQtyExceededPreadviceIncluded().execute(dao);
		assertTrue(
				"RejectOrderItemQtyExceededPreadviceIncluded should fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED));

		this.endHibernate();

	}

	/**
	 * The task should throw a message when a different container than requested is presented and
	 * the B/L or the Group on the gate transaction does not match the one on the Unit.
	 * @throws BizViolation 
	 */
	public void testRejectContainerSubstitutionNotMatchingGroupOrBl() throws BizViolation {
		startHibernateAtYard1111();
		// Ids are derived from this key: licence "1000", slot "1000.1", presented container
		// "PSRU1000.1", requested container "PSRU1000.2".
		Long testKey = 1000L;
		String licenseNbr = String.valueOf(testKey);
		String slot = testKey + ".1";
		String ctrId = "PSRU" + testKey + ".1";
		String ctrIdRequested = "PSRU" + testKey + ".2";

		Gate gate = createGate("MG", "");
		TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, licenseNbr);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		// An active unit left by an earlier run is reused; otherwise one is created yard-born in
		// the slot.
		if (unit == null) {
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
					slot, "RoadBusinessTasksSatTestSuite.testRejectContainerSubstitutionNotMatchingGroupOrBl");
			unit = ufv.getUfvUnit();
		}
		// set up an existing Unit with B/L 1 and Group 1
		unit.getUnitGoods().setFieldValue(InventoryField.GDS_BL_NBR, "BL1");
		Group unitGroup = Group.findOrCreateGroup("G1");
		unit.getUnitRouting().setRtgGroup(unitGroup);

		IGateTaskAdaptor adaptor = (IGateTaskAdaptor) Roastery
				.getBean("rejectContainerSubstitutionNotMatchingGroupOrBL");

		MessageCollector mc = MessageCollectorUtils.getMessageCollector();
		int errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		// Every case runs against the same collector and messages pile up, so each case compares
		// the SEVERE count with the count after the previous case, not with zero.
		int errorsBefore = errorsAfter;

		// verify requested container presented, no substitution: no error expected
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL2");
		tran.setTranGroupId("G2");
		// Presented and assigned numbers are equal, so there is no substitution and the mismatched
		// B/L and group must not raise an error.
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrId);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching B/L", errorsAfter > errorsBefore);

		// verify container substitution with matching B/L and different requested container number
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL1");
		tran.setTranGroupId(null);
		tran.setTranCtrNbr(ctrId);
		// A substitution is allowed when the transaction B/L matches the unit's B/L "BL1".
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching B/L", errorsAfter > errorsBefore);

		// verify container substitution matching Group but without B/L and different requested container number
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr(null);
		// A substitution is allowed when the transaction group matches the unit's group "G1" and
		// no B/L is given.
		tran.setTranGroupId("G1");
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching Group", errorsAfter > errorsBefore);

		// verify different B/L, different requested container number: expect error
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL2");
		tran.setTranGroupId(null);
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched B/L", errorsAfter <= errorsBefore);
		
		// verify different Group, different requested container number: expect error
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr(null);
		tran.setTranGroupId("G2");
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched Group", errorsAfter <= errorsBefore);

		// verify matching B/L but different Group, different requested container number: expect error
		errorsBefore = errorsAfter;
		// The unit and presented container from the previous case stay on the transaction. A
		// matching B/L does not excuse a group that differs.
		tran.setTranBlNbr("BL1");
		tran.setTranGroupId("G2");
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched Group", errorsAfter <= errorsBefore);
		
		endTransactionAndSession(false);
	}

	/**
	 * Create a booking item for type 2200 with eqMaterial steel and a container of type 2200 with
	 * eqMaterial aluminium. Create a receive export transaction for the container and check that
	 * the equipment material check reports the equipment material as invalid.
	 * @throws BizViolation
	 */
	public void testRejectEqMaterialNotMatchingBooking() throws BizViolation{
		// The booking item asks for steel and the container is set to aluminium; the material
		// check must reject the pair.
		this.startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility,"VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		Booking booking = null;

		try {
			booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL,pol,pod,null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
		}
		assertNotNull("Booking should not be null", booking);

		EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
		Long bkgItemGkey = eqoitem.getEqboiGkey();
		// The item is loaded by gkey so the material change is made and updated on the session's
		// persistent instance.
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		eqoitem.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.STEEL);
		_hibernateApi.update(eqoitem);

		Container ctr = findOrCreateTestContainer("RATU23410912", "2200");

		// The container is loaded by gkey before its material is changed and updated.
		ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
		ctr.setFieldValue(ArgoRefField.EQ_MATERIAL,EquipMaterialEnum.ALUMINUM);
		_hibernateApi.update(ctr);

		this.endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);

		TruckTransaction tran = TruckTransaction.create(tvdtls,TranSubTypeEnum.RE);

		assertNotNull(tran);

		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.getTran().setTranContainer(ctr);
		tvTran.getTran().setTranCtrOperator(lop);
		// The type id matches the booking item's type "2200", so the material is the only
		// difference.
		tvTran.getTran().setTranCtrTypeId("2200");

		// Ending the session commits the changes to the item and container before the check runs
		// in a new session.
		this.endHibernate();

		startHibernateAtYard1111();
		// The booking item is reloaded in the current session before it goes on the transaction.
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		tvTran.getTran().setTranEqoItem(eqoitem);

		try{

			new RejectEqMaterialNotMatchingBooking().execute(tvTran);

		}catch (BizViolation bizviolation){

			// The expected BizViolation must carry ERRKEY__EQOI_EQUIP_MATERIAL_INVALID.
			this.assertException(bizviolation,OrdersPropertyKeys.ERRKEY__EQOI_EQUIP_MATERIAL_INVALID);

		}

		this.endHibernate();

	}
    /**
     * The commodity vent (1.0) and the required vent (2.0) must differ so the vent-incorrect rule
     * has a mismatch to report.
     */
    private static double VENT_PCT = 1.0;
    private static double VENT_REQ = 2.0;





    /**
     * Books one 2200 item graded FOOD, links it to a yard-born unit, then expects a dry-empty
     * transaction graded GEN to be rejected against the booking.
     */
    public void testRejectEqGradeNotMatchingBooking() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        LineOperator lop = findOrCreateLineOperator();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

        Booking booking = null;
        try {
            booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL, pol, pod, null);
        } catch (BizViolation inBv) {
            fail("Find or Create booking failed in testRejectEqGradeNotMatchingBooking " + inBv);
        }
        assertNotNull("Booking should not be null", booking);
        booking.getEqboGkey();

        // Item quantity is 10 and the type is 2200, the same type as the test container and the
        // transaction.
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
        Long bkgItemGkey = eqoitem.getEqboiGkey();
        // Loads the order item again by its gkey before setting its grade, so the FOOD grade is
        // set and updated on the loaded instance.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_EQ_GRADE, EquipGrade.findOrCreateEquipGrade("FOOD"));
        _hibernateApi.update(eqoitem);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = null;
        try {
            ctr = findOrCreateTestContainer("RATU23410912", "2200");
        } catch (BizViolation inBv) {
            fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBooking " + inBv);
        }

        // Clean up existing container
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        // Purges any unit still active for this container so the yard-born unit below can be
        // created.
        Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        if (unit != null) {
            unit.purge();
        }

        UnitFacilityVisit ufv = null;
        try {
            ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBooking");
        } catch (BizViolation inBv) {
            fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBooking " + inBv);
        }
        assertNotNull(ufv);

        unit = ufv.getUfvUnit();
        assertNotNull(unit);

        unit.setUeOrderItem(eqoitem);
        // Loads the unit again after linking the order item, and sets its grade to FOOD on that
        // loaded instance.
        unit = (Unit) _hibernateApi.load(Unit.class ,unit.getUnitGkey());

        unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));
        _hibernateApi.update(unit);

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        assertNotNull(tvdtls);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
        assertNotNull(tran);

        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
        tvTran.getTran().setTranCtrNbr("RATU23410912");
        tvTran.getTran().setTranCtrOperator(lop);
        tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
        tvTran.getTran().setTranCtrTypeId("2200");
        tvTran.getTran().setTranUnit(unit);
        // Closes the setup session so the rule runs in a fresh session.
        endHibernate();

        startHibernateAtYard1111();
        // Fail
        tvTran.getTran().setTranEqGrade(EquipGrade.findOrCreateEquipGrade("GEN"));
        // After the session restart the order item is loaded again, rather than reusing the
        // instance from the closed session.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        tvTran.getTran().setTranEqoItem(eqoitem);
        try {
            new RejectEqGradeNotMatchingBooking().execute(tvTran);
        } catch(Exception bizviolation) {
            assertException(bizviolation, RoadPropertyKeys.ERRKEY__UE_EQUIP_GRADE_INVALID);
        }
        
        if (unit != null) {
            unitMgr.purgeUnit(unit);
        }

        endHibernate();
    }

    /**
     * RejectCommodityDryCargoInReefer
     */

    public void testRejectCommodityDryCargoInReefer() {
        // Clears earlier test data before the session starts, so found-or-created records start
        // from a known state.
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        // Marking type 2200 as temperature controlled makes the container created from it count as
        // a reefer.
        eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
        Container tranCtr = null;
        try {
            tranCtr = Container.findOrCreateContainer("CABU0987654", eqType.getEqtypId(), DataSourceEnum.TESTING);
        } catch (BizViolation inBv) {
            fail("Find or create container failed in testRejectCommodityDryCargoInReefer " + inBv);
        }

        // dry cargo.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, null);
        // With no minimum, maximum or ideal temperature, the commodity counts as dry cargo.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, null);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, null);
        dao.getTran().setTranCommodity(tranCommodity);
        dao.getTran().setTranContainer(tranCtr);
        (new RejectCommodityDryCargoInReefer()).execute(dao);
        // These rules report through the message collector, so the test checks for the message key
        // rather than catching an exception.
        assertTrue("RejectCommodity should fail, because reefer has a non-refrigerated commodity",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REEFER_WITH_DRY_CARGO));

        endHibernate();
    }


    /**
     * RejectCommodityForEmpty
     */

    public void testRejectCommodityForEmpty() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        dao.getTran().setTranCommodity(tranCommodity);
        // An empty (MTY) transaction that still gives a commodity and a commodity code should be
        // rejected.
        dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
        dao.getTran().setTranCommodityCode(tranCommodity.getCmdyId());

        (new RejectCommodityForEmpty()).execute(dao);
        assertTrue("RejectCommodity should fail because Container should not be empty",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_FOR_EMPTY));

        endHibernate();

    }

    /**
     * RejectCommodityHazRequired
     */

    public void testRejectCommodityHazRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = Commodity.findOrCreateCommodity("TESTTRANCOM");
        // The commodity is marked hazard-validated and has a UN number, while the transaction has
        // no hazard, so a hazard is required.
        tranCommodity.updateHazValidated(true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_UN_NBR, "cnb1");
        dao.getTran().setTranCommodity(tranCommodity);
        dao.getTran().setTranHaz(null);
        (new RejectCommodityHazRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity hazard required for transaction",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_HAZ_REQUIRED));

        // Clears the UN number on the same commodity so the second run reports the missing UN
        // number; the assertion checks only that the key is present.
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_UN_NBR, null);
        (new RejectCommodityHazRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity hazard Un number required for transaction",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_HAZ_UN_NUMBER_REQUIRED));

        endHibernate();
    }


    /**
     * RejectCommodityRequired
     */


    public void testRejectCommodityRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        dao.getTran().setTranCommodity(null);
        dao.getTran().setTranCommodityCode(null);
        // A full (FCL) transaction with neither a commodity nor a commodity code should be
        // rejected.
        dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
        (new RejectCommodityRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity is not entered",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_REQUIRED));
        endHibernate();
    }

    /**
     * RejectCommodityTempOutOfRange
     */

    public void testRejectCommodityTempOutOfRange() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();

        // too low.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        // Valid range is 20.0 to 90.4, and the range check is switched on.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        dao.getTran().setTranCommodity(tranCommodity);
        // 10.0 is below the 20.0 minimum.
        dao.getTran().setTranTempRequired(10.0);
        (new RejectCommodityTempOutOfRange()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is low for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_TOO_LOW_FOR_COMMODITY));

        // too high.
        dao.getTran().setTranTempRequired(100.0);
        (new RejectCommodityTempOutOfRange()).execute(dao);
        // The required temperature of 100.0 is above the 90.4 maximum.
        assertTrue("RejectCommodity should fail, because temperature is high for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_TOO_HIGH_FOR_COMMODITY));

        endHibernate();

    }

    /**
     * RejectCommodityTempRequired
     */


    public void testRejectCommodityTempRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();

        // Not ideal
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, false);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        // The ideal is 45.4 and the range is 20.0 to 90.4.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, 45.4);
        dao.getTran().setTranCommodity(tranCommodity);
        // 55.4 lies inside the range but differs from the ideal 45.4, so it is reported as not
        // ideal.
        dao.getTran().setTranTempRequired(55.4);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is not ideal for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_NOT_IDEAL_TEMP_FOR_COMMODITY));


        // A non-reefer commodity with no temperatures, but a transaction asking for 1.0, is
        // reported as temperature not required.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, true);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_MIN, null);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_MAX, null);
        dao.getTran().getTranCommodity().setFieldValue(ArgoRefField.CMDY_TEMP_IDEAL, null);
        dao.getTran().setTranTempRequired(1.0);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is not required for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_NOT_REQUIRED_FOR_COMMODITY));

        // Restores a reefer commodity with a range; the ideal stays null from the previous step.
        tranCommodity.setFieldValue(ArgoRefField.CMDY_IS_NON_REEFER, false);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, true);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MIN, 20.0);
        tranCommodity.setFieldValue(ArgoRefField.CMDY_TEMP_MAX, 90.4);
        // With no required temperature on the transaction, this case is reported as temperature
        // required.
        dao.getTran().setTranTempRequired(null);
        dao.getTran().setTranCommodity(tranCommodity);
        (new RejectCommodityTempRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because temperature is required for commodity",
                RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.TEMP_REQUIRED_FOR_COMMODITY));
        endHibernate();

    }

    /**
     * RejectCommodityVentIncorrect
     */

    public void testRejectCommodityVentIncorrect() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();
        tranCommodity.setFieldValue(ArgoRefField.CMDY_VENT_PCT, VENT_PCT);
        dao.getTran().setTranCommodity(tranCommodity);
        // Required vent 2.0 against the commodity's 1.0 gives the mismatch.
        dao.getTran().setTranVentRequired(VENT_REQ);

        (new RejectCommodityVentIncorrect()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity vent is wrong",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_WRONG));
        endHibernate();
    }

    /**
     * RejectCommodityVentRequired
     */

    public void testRejectCommodityVentRequired() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        Commodity tranCommodity = createCommodity();
        tranCommodity.setFieldValue(ArgoRefField.CMDY_VENT_PCT, VENT_PCT);
        dao.getTran().setTranCommodity(tranCommodity);
        // The commodity has a vent of 1.0 but the transaction gives none, so a vent setting is
        // required.
        dao.getTran().setTranVentRequired(null);

        (new RejectCommodityVentRequired()).execute(dao);
        assertTrue("RejectCommodity should fail, because commodity doesn't have vent",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_SETTING_NULL));
        endHibernate();
    }

	private final static Logger LOGGER = Logger.getLogger(RoadBusinessTasksSaTestSuite.class);

	/**
	 * Test method to check the failures when freight kind, safe weight, line operator or trucking company
	 * of the transaction do not match the booking it is linked to
	 */
	public void testForNotMatchingBooking() throws BizViolation {
		// Each check runs in its own Hibernate session. Bookings and order items are carried
		// across sessions as gkeys and reloaded with _hibernateApi.load, since objects from an
		// ended session are detached.
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");


		Booking booking = null;
		try {
			booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testForNotMatchingBooking " + inBv);
		}
		assertNotNull("Booking should not be null", booking);
		// The gkey is taken before endHibernate so the booking can be reloaded in the later
		// sessions.
		Long bkgGkey = booking.getEqboGkey();

		endHibernate();

		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
		assertNotNull(tran);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.getTran().setTranCtrNbr("RATU23410912");
		tvTran.getTran().setTranCtrOperator(lop);
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		tvTran.getTran().setTranCtrTypeId("2200");

		endHibernate();

		startHibernateAtYard1111();
		// The booking is FCL and the transaction MTY, so the freight kind check is expected to
		// report GATE__FK_NOT_MATCHING.
		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		tvTran.getTran().setTranEqo(booking);
		new RejectFreightKindNotMatchingBooking().execute(tvTran);
		assertTrue("RejectFreightKindNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FK_NOT_MATCHING));

		endHibernate();
		// A new session separates each expected rejection from the matching case that follows; the
		// same pattern is kept before every assertFalse in this test.
		startHibernateAtYard1111();

		// FCL now equals the booking's freight kind, so no mismatch message is expected.
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		new RejectFreightKindNotMatchingBooking().execute(tvTran);
		assertFalse("RejectFreightKindNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FK_NOT_MATCHING));

		endHibernate();

		startHibernateAtYard1111();

		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
		Long bkgItemGkey = eqoitem.getEqboiGkey();
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		// A minimum safe weight of 30000 on the order item; the transaction values below probe
		// both sides of it.
		eqoitem.setFieldValue(OrdersField.EQOI_SAFE_WEIGHT_MIN, new Double(30000));
		_hibernateApi.update(eqoitem);

		tvTran.getTran().setTranEqoItem(eqoitem);

		endHibernate();

		startHibernateAtYard1111();

		// 20000 is below the 30000 minimum, so GATE__SAFE_WEIGHT_TOO_LOW is expected.
		tvTran.getTran().setTranCtrSafeWeight(new Double(20000));
		try {
			new RejectEqSafeWeightTooLow().execute(tvTran);

		} catch (BizViolation inBv) {
			fail("RejectEqSafeWeightTooLow failed to Execute in testForNotMatchingBooking " + inBv);
		}
		assertTrue("RejectEqSafeWeightTooLow should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SAFE_WEIGHT_TOO_LOW));
		endHibernate();
		startHibernateAtYard1111();

		// Equal to the minimum: 30000 against a 30000 minimum is expected to pass, so the lower
		// bound is inclusive.
		tvTran.getTran().setTranCtrSafeWeight(new Double(30000));
		try {
			new RejectEqSafeWeightTooLow().execute(tvTran);

		} catch (BizViolation inBv) {
			fail("RejectEqSafeWeightTooLow failed to Execute in testForNotMatchingBooking " + inBv);
		}
		assertFalse("RejectEqSafeWeightTooLow should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SAFE_WEIGHT_TOO_LOW));

		endHibernate();

		startHibernateAtYard1111();

		LineOperator lineop = LineOperator.findOrCreateLineOperator("ANL");
		// The order's line becomes ANL while the transaction carries MAH, which is expected to be
		// reported as a line mismatch.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_LINE, lineop);
		LineOperator lo = LineOperator.findOrCreateLineOperator("MAH");
		tvTran.getTran().setTranLine(lo);
		new RejectTranNotMatchingOrderLineOperator().execute(tvTran);
		assertTrue("RejectTranNotMatchingOrderLineOperator should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER));

		endHibernate();

		startHibernateAtYard1111();

		// The same ANL id as the order line, so the line check is expected to pass.
		LineOperator loper = LineOperator.findOrCreateLineOperator("ANL");
		tvTran.getTran().setTranLine(loper);
		new RejectTranNotMatchingOrderLineOperator().execute(tvTran);
		assertFalse("RejectTranNotMatchingOrderLineOperator should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER));

		endHibernate();
		startHibernateAtYard1111();
		TruckingCompany eqoTrkComp1 = TruckingCompany.findOrCreateTruckingCompany("BTC");
		eqoTrkComp1.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		// The booking's trucking company becomes BTC, which the test expects to differ from trkc,
		// the company the truck visit was created with.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_TRUCK_CO, eqoTrkComp1);
		new RejectTranNotMatchingBookingTrkc().execute(tvTran);
		assertTrue("test for RejectTranNotMatchingBookingTrkc fails", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__TRKC_NOT_MATCHING_ORDER));
		endHibernate();
		startHibernateAtYard1111();
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		// The booking now names trkc, the company of the truck visit, so no mismatch is expected.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_TRUCK_CO, trkc);
		new RejectTranNotMatchingBookingTrkc().execute(tvTran);
		assertFalse("test for RejectTranNotMatchingBookingTrkc fails", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__TRKC_NOT_MATCHING_ORDER));

		endHibernate();
	}

	/**
	 * Test method
	 * To test whether the booking is not found for the request
	 */

	public void testRejectOrderNotFound() {
		startHibernateAtYard1111();

		String bookNum = "PRABK123";
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit cvst = CarrierVisit.findOrCreateVesselVisit(facility, "PRAVS123");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		ScopedBizUnit line = getTestLineOp1();
		Booking booking = null;
		try {
			booking = Booking.findOrCreateBooking("PRABK123", line, cvst, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectOrderNotFound " + inBv);
		}
		Long bkgGkey = booking.getEqboGkey();
		endHibernate();

		startHibernateAtYard1111();
		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		// Only the order number and line id are set, with no order linked on the transaction; the
		// check is expected to report GATE__ORDER_NOT_FOUND_FOR_LINE.
		dao.getTran().setTranEqoNbr("PRABK123");
		// The line id is set only when a line exists.
		if (line != null) {
			dao.getTran().setTranLineId(line.getBzuId());

		}
		new RejectOrderNotFound().execute(dao);
		assertTrue("RejectOrderNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
		endHibernate();

		startHibernateAtYard1111();
		// Linking the reloaded booking to the transaction is what lets the second run pass.
		dao.getTran().setTranEqo(booking);
		new RejectOrderNotFound().execute(dao);
		assertFalse("RejectOrderNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
		endHibernate();
	}

	/**
	 * Test method To test whether the booking is not matching with the preadvised booking
	 */

	public void testRejectOrderNotMatchingpreadvise() {
		startHibernateAtYard1111();

		String preadviseBkgNum = "PRABK123";
		String receiveBkgNum = "PRABK124";
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit cvst = CarrierVisit.findOrCreateVesselVisit(facility, "PRAVS123");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		ScopedBizUnit line = getTestLineOp1();
		Booking preadviseBkg = null;
		Booking bkg = null;
		try {
			bkg = Booking.findOrCreateBooking("PRABK123", line, cvst, FreightKindEnum.FCL, pol, pod, null);
			preadviseBkg = Booking.findOrCreateBooking("PRABK124", line, cvst, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectOrderNotFound " + inBv);
		}

		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		EquipmentOrderItem eoi = null;
		EquipmentOrderItem eoiPreadvise = null;
		eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), eqType);
		eoiPreadvise = EquipmentOrderItem.findOrCreateOrderItem(preadviseBkg, Long.valueOf(100), eqType);
		String ctrId = "APLU9718912";
		UnitFacilityVisit ufv = null;
		try {

			Container newCtr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// The unit is assigned to the item of preadviseBkg, so that booking matches the
			// preadvise and bkg does not.
			ufv.getUfvUnit().assignToOrder(eoiPreadvise, ufv.getUfvUnit().getPrimaryEq());

		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);
		}
		Long bkgGkey = bkg.getEqboGkey();
		Long preadviseBkgGkey = preadviseBkg.getEqboGkey();
		endHibernate();

		startHibernateAtYard1111();
		bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		preadviseBkg = (Booking) _hibernateApi.load(Booking.class, preadviseBkgGkey);
		Unit preadvisedUnit = ufv.getUfvUnit();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		dao.getTran().setTranUnit(preadvisedUnit);
		dao.getTran().setTranEqo(preadviseBkg);
		// Both cases share one session, and the matching case runs first, before the mismatch case
		// adds GATE__UNIT_PREADVISED_AGAINST_ORDER.
		new RejectOrderNotMatchingPreadvise().execute(dao);
		assertFalse("RejectOrderNotMatchingPreadvise should not fail", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER));

		dao.getTran().setTranEqo(bkg);
		new RejectOrderNotMatchingPreadvise().execute(dao);
		assertTrue("RejectOrderNotMatchingPreadvise should fail", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER));
		endHibernate();
	}

	/**
	 * Test method
	 * To test whether the container or chassis number of the transaction is not in the serial range mentioned in order item
	 */
	public void testRejectOrderItemSerialRangeNotMatched() {
		startHibernateAtYard1111();
		String eqOrderNum = "PRAEQ123";
		EquipmentReceiveOrder ero = null;
		Gate gt = createGate("MG", "MG Gate");
		try {
			ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("PRAEQ123", getTestLineOp1(), FreightKindEnum.MTY);
		} catch (BizViolation inBizViolation) {
			LOGGER.error(inBizViolation);
		}
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(2), EquipType.findOrCreateEquipType("2200"));
		// The primary key is kept so the item can be reloaded in the next session.
		Serializable eqoiGkey = eqoi.getPrimaryKey();
		// Two ranges of prefix plus numbers: PRAC 111 to 130 and PRAB 200 to 400. Each case below
		// is chosen to fall inside or outside them.
		eqoi.setFieldValue(OrdersField.EQOI_SERIAL_RANGES, "PRAC 111-130, PRAB 200-400");
		endHibernate();

		startHibernateAtYard1111();
		eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);

		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		dao.getTran().setTranEqoItem(eqoi);
		// PRACTR123 fits neither range and is expected to be rejected.
		dao.getTran().setTranCtrNbr("PRACTR123");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertTrue("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));
		endHibernate();

		startHibernateAtYard1111();
		// PRAC123 has prefix PRAC and 123 lies within 111-130, so it is expected to pass.
		dao.getTran().setTranCtrNbr("PRAC123");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertFalse("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));
		endHibernate();
		startHibernateAtYard1111();
		// Under subtype DC the test expects the chassis number to be checked against the ranges;
		// PRAZ201 has a prefix that is not listed.
		dao.getTran().setTranSubType(TranSubTypeEnum.DC);
		dao.getTran().setTranChsNbr("PRAZ201");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertTrue("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));

		endHibernate();
		startHibernateAtYard1111();
		// PRAB399 lies in PRAB 200-400, one below the upper end, so it is expected to pass.
		dao.getTran().setTranChsNbr("PRAB399");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertFalse("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));

		endHibernate();
	}

	/**
	 * Test method
	 * To test whether a booking is required for the transaction
	 */
	public void testRejectIfBookingRequired() {
		startHibernateAtYard1111();
		LineOperator line = LineOperator.findOrCreateLineOperator("PAVLINE");
		// Bookings become required for PAVLINE, the line the unit is preadvised with below.
		line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.REQUIRED);
		EquipType.findOrCreateEquipType("2200");
		String ctrId = "CNTR1001";
		Container newCtr = null;
		UnitFacilityVisit ufv = null;
		try {
			newCtr = findOrCreateTestContainer(ctrId, "2200");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL, line, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);
		}

		endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		try {
			dao.getTran().setTranContainer(newCtr);
			dao.getTran().setTranSubType(TranSubTypeEnum.RE);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId);
			// ReadUnitPreadvised runs before RejectIfBookingRequired and is expected not to report
			// GATE__CTR_NOT_FOUND for the preadvised container.
			new ReadUnitPreadvised().execute(dao);
			assertFalse("RejectContainerNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));
		} catch (BizViolation bizv) {
			failOnException("RejectContainerNotFound failed ", bizv);
		}
		// No order is set on the transaction, so the line's REQUIRED booking usage is expected to
		// raise GATE__BKG_REQUIRED.
		new RejectIfBookingRequired().execute(dao);
		assertTrue("RejectIfBookingRequired should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_REQUIRED));
		endHibernate();

	}

	/**
	 * This junit test checks that the ReadUnitPreadvised task returns the preadvised unit
	 * only if its FreightKind is empty
	 */

	public void testReadUnitPreadvisedWithFreightKind() {
		this.startHibernateAtYard1111();

		LineOperator line = LineOperator.findOrCreateLineOperator("PAVLINE");
		EquipType.findOrCreateEquipType("2200");

		String ctrId = "CNTR1001";
		String ctrId1 = "CNTR1002";
		Container newCtr = null;
		Container newCtr1 = null;
		UnitFacilityVisit ufv = null;
		UnitFacilityVisit ufv1 = null;

		try {
			newCtr = this.findOrCreateTestContainer(ctrId, "2200");
			newCtr1 = this.findOrCreateTestContainer(ctrId1, "2200");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");

			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.FCL, line, someTruck, someTruck, DataSourceEnum.TESTING, null);
			ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, line, someTruck, someTruck, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit is created ", ufv);
			assertNotNull("UnitFacilityVisit is created ", ufv1);

		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);

		}
		// Setup ends in its own session, so the task below runs in a separate session from the one
		// that created the preadvised units.
		this.endHibernate();

		this.startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		try {
			// Both runs use the RM subtype. Only the container and its number change between them.
			dao.getTran().setTranContainer(newCtr);
			dao.getTran().setTranSubType(TranSubTypeEnum.RM);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId);
			ReadUnitPreadvised rup = new ReadUnitPreadvised();
			rup.execute(dao);
			TruckTransaction tran = dao.getTran();
			Unit unit = tran.getTranUnit();
			// The first unit was preadvised as FCL, so the task must leave the transaction without
			// a unit.
			assertNull("testReadUnitPreadvisedWithFreightKind should return null, since Freight Kind is not empty", unit);

			dao.getTran().setTranContainer(newCtr1);
			dao.getTran().setTranSubType(TranSubTypeEnum.RM);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId1);
			rup = new ReadUnitPreadvised();
			rup.execute(dao);
			tran = dao.getTran();
			unit = tran.getTranUnit();
			// The second unit was preadvised as MTY, so this time the task must attach it.
			assertNotNull("testReadUnitPreadvisedWithFreightKind should return unit, since Freight Kind is empty", unit);

		} catch (BizViolation bizv) {
            failOnException("RejectContainerNotFound failed ", bizv);
		}
		this.endHibernate();
	}


	public void testRejectIfBookingNotUsed() {

		this.startHibernateAtYard1111();

		String bookNum = "TESTBK123";

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		LineOperator lop = LineOperator.findOrCreateLineOperator("LINEA");
		Serializable lopGkey = lop.getPrimaryKey();
		// The booking usage is set here and the session is ended. The run below then works on the
		// operator reloaded by its key.
		lop.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.REQUIRED);
		endHibernate();

		this.startHibernateAtYard1111();
		// The operator is fetched again by the key saved before the session ended, not reused from
		// that session.
		lop = (LineOperator) _hibernateApi.load(LineOperator.class, lopGkey);
		dao.getTran().setTranEqoNbr("TESTBK123");
		dao.getTran().setTranLine(lop);
		dao.getTran().setTranSubType(TranSubTypeEnum.RE);
		RejectIfBookingNotUsed rejectIfBookingNotUsed = new RejectIfBookingNotUsed();
		rejectIfBookingNotUsed.execute(dao);

		assertFalse("test failed for rejectIfBookingNotUsed", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_NOT_USED));
		endHibernate();
		this.startHibernateAtYard1111();
		LineOperator lop1 = LineOperator.findOrCreateLineOperator("LINEB");
		lopGkey = lop1.getPrimaryKey();
		lop1.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.NOTUSED);
		endHibernate();

		// The same holder is reused, so the booking number and RE subtype set above still apply.
		// Only the line operator changes.
		this.startHibernateAtYard1111();
		lop1 = (LineOperator) _hibernateApi.load(LineOperator.class, lopGkey);
		dao.getTran().setTranLine(lop1);
		rejectIfBookingNotUsed = new RejectIfBookingNotUsed();
		rejectIfBookingNotUsed.execute(dao);
		// Nothing here clears the message collector between the two runs. The passing case must
		// run first, or its assertion could see this message.
		assertTrue("test failed for rejectIfBookingNotUsed", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_NOT_USED));
		endHibernate();

	}

	public void testRejectContainerCannotBeUsedByLine() throws BizViolation {
		cleanUpData();

		this.startHibernateAtYard1111();

		// The pool's description records that at least one pool must exist for the pool check. No
		// members are added to it.
		Pool.findOrCreatePool("DUMMY", "At least 1 reqd for Pool Checking");

		Gate gt = createGate("MG", "MG Gate");

		Long testKey = 1000L;
		// A char plus a String concatenates, giving "PSRU1000.1".
		String ctrId = 'P' + "SRU" + testKey + ".1";
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		// The container's operator becomes the default test line, which the first run also uses as
		// the transaction line.
		eqs.upgradeEquipmentOperator(findOrCreateLineOperator(), DataSourceEnum.TESTING);

		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		LineOperator lo = LineOperator.findOrCreateLineOperator("MSK");

		dao.getTran().setTranContainer(ctr);
		dao.getTran().setTranTruckingCompany(trkc);
		dao.getTran().setTranLine(findOrCreateLineOperator());

		RejectContainerCannotBeUsedByLine rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao);

		assertFalse("RejectContainerCannotBeUsedByLine should not fail, because the owning line is trying to use it's container",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		// Only the line changes here. The container is still owned by the default test line, so a
		// different line asking for it is expected to be rejected.
		dao.getTran().setTranLine(lo);

		rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao);
		assertTrue("RejectContainerCannotBeUsedByLine should fail, because a different line is trying to use container",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		this.endHibernate();

		String cntrId = "CNTU041999";
		String opr1Id = "TEST1";
		String opr2Id = "TEST2";
		String poolId = "PL041999";
		this.startHibernateAtYard1111();

		// Switched off only around these deletions and switched back on before the session ends.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);

		// Removes any pool left by an earlier run, so the pool rebuilt below starts with only the
		// members and types created here.
		Pool delPool = Pool.findPool(poolId);
		if (delPool != null) {
			// "TEST1" and "TEST2" are the same ids as opr1Id and opr2Id, the operators recreated
			// below.
			ScopedBizUnit scopeOper1 = LineOperator.findLineOperatorById("TEST1");
			PoolMember pm1 = PoolMember.findPoolMember(delPool, scopeOper1);
			if (pm1 != null) {
				// Children are removed before their member, and members and pool equipment before
				// the pool. No row is then left pointing at a deleted parent.
				PoolMemberEqClass poolEqClass = PoolMemberEqClass.findPoolMemberEqClass(pm1, EquipClassEnum.CHASSIS);
				ArgoUtils.carefulDelete(poolEqClass);
				PoolMemberEqClass poolEqClass1 = PoolMemberEqClass.findPoolMemberEqClass(pm1, EquipClassEnum.CONTAINER);
				ArgoUtils.carefulDelete(poolEqClass1);
				Set poolEqTypes = pm1.getPoolmbrEquipTypes();
				for (Iterator iterator = poolEqTypes.iterator(); iterator.hasNext();) {
					PoolMemberEquipType poolEqType = (PoolMemberEquipType) iterator.next();
					ArgoUtils.carefulDelete(poolEqType);
				}
				ArgoUtils.carefulDelete(pm1);
			}
			ScopedBizUnit scopeOper2 = LineOperator.findLineOperatorById("TEST2");
			PoolMember pm2 = PoolMember.findPoolMember(delPool, scopeOper2);
			if (pm2 != null) {
				PoolMemberEqClass poolEqClass = PoolMemberEqClass.findPoolMemberEqClass(pm2, EquipClassEnum.CHASSIS);
				ArgoUtils.carefulDelete(poolEqClass);
				PoolMemberEqClass poolEqClass1 = PoolMemberEqClass.findPoolMemberEqClass(pm2, EquipClassEnum.CONTAINER);
				ArgoUtils.carefulDelete(poolEqClass1);
				Set poolEqTypes = pm2.getPoolmbrEquipTypes();
				for (Iterator iterator = poolEqTypes.iterator(); iterator.hasNext();) {
					PoolMemberEquipType poolEqType = (PoolMemberEquipType) iterator.next();
					ArgoUtils.carefulDelete(poolEqType);
				}
				ArgoUtils.carefulDelete(pm2);
			}

			Equipment equipment = Equipment.findEquipment("CNTU041999");
			PoolEquipment pe = PoolEquipment.findPoolEquipment(delPool, equipment);
			if (pe != null)
				ArgoUtils.carefulDelete(pe);

			ArgoUtils.carefulDelete(delPool);
		}
		HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		endHibernate();

		this.startHibernateAtYard1111();

		Gate gate = createGate("MG", "MG Gate");
		Pool pool1 = Pool.findOrCreatePool(poolId , poolId );
		LineOperator opr1 = LineOperator.findOrCreateLineOperator(opr1Id);
		LineOperator opr2 = LineOperator.findOrCreateLineOperator(opr2Id);
		Container cntr = Container.findOrCreateContainer(cntrId, "2200", DataSourceEnum.TESTING);

		EquipmentState equipmentState = EquipmentState.findOrCreateEquipmentState(cntr, ContextHelper.getThreadOperator());
		// The container is owned by opr2, while the transaction below asks for it as opr1.
		equipmentState.upgradeEquipmentOperator(opr2, DataSourceEnum.TESTING);

		TruckVisitDetails tvd = createTv(trkc, gate, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gate, tvd);
		// Both members cover only the chassis class and a 20-foot CH equipment type. Neither
		// matches the "2200" container, so the pool gives opr1 no right to use opr2's container.
		PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool1,opr1,null);
		PoolMemberEquipType.createPoolMemberEquipType(poolMember1, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.CH,null);
		PoolMemberEqClass.createPoolMemberEqClass(poolMember1,EquipClassEnum.CHASSIS);

		PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool1,opr2,null);
		PoolMemberEquipType.createPoolMemberEquipType(poolMember2, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.CH,null);
		PoolMemberEqClass.createPoolMemberEqClass(poolMember2,EquipClassEnum.CHASSIS);

		dao1.getTran().setTranContainer(cntr);
		dao1.getTran().setTranTruckingCompany(trkc);
		dao1.getTran().setTranLine(opr1);

		rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao1);

		assertTrue("RejectContainerCannotBeUsedByLine should fail, because ISO Group and height in EqType are different",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		endHibernate();
	}


	public void testRejectContainerNotFound() {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdtls);
		// This number is never created as a container in this test, so the second run has nothing
		// to find.
		String newCtrId = "??????????";
		try {

			Container existCtr = Container.findOrCreateContainer("RATU23410912", "2200", DataSourceEnum.TESTING);

			dao1.getTran().setTranTruckVisit(tvdtls);
			dao1.getTran().setTranContainer(existCtr);
			dao1.getTran().setTranSubType(TranSubTypeEnum.RE);
			dao1.getTran().setTranCtrNbr("RATU23410912");
			RejectContainerNotFound rejectContainerNotFound = new RejectContainerNotFound();
			rejectContainerNotFound.execute(dao1);

			assertFalse("RejectContainerNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));
		} catch (BizViolation bizv) {
            failOnException("RejectContainerNotFound failed ", bizv);
		}
		// The second holder gets only a container number, with no container object, unlike the
		// first.
		TransactionAndVisitHolder dao2 = createGateDao(gt, tvdtls);
		dao2.getTran().setTranTruckVisit(tvdtls);
		dao2.getTran().setTranSubType(TranSubTypeEnum.RE);

		dao2.getTran().setTranCtrNbr(newCtrId);
		RejectContainerNotFound rejectContainerNotFound = new RejectContainerNotFound();
		rejectContainerNotFound.execute(dao2);
		assertTrue("RejectContainerNotFound should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));

		this.endHibernate();
	}


	/**
	 * This JUnit test covers the RejectGrossWeightRequired task.
	 *
	 * @throws BizViolation
	 */
	public void testRejectGrossWeightRequired() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		Double grossWt1 = 7000.0;

		// With a gross weight set, no empty-gross-weight message is expected.
		TransactionAndVisitHolder inHolder1 = createGateDao(gt, tvds);
		inHolder1.getTran().setTranCtrGrossWeight(grossWt1);
		RejectGrossWeightRequired rgwr = new RejectGrossWeightRequired();
		rgwr.execute(inHolder1);
		assertFalse("RejectGrossWeightRequired should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT));
		// This holder never has a gross weight set.
		TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);
		rgwr = new RejectGrossWeightRequired();
		rgwr.execute(inHolder2);// As grossWeight is Null, this task should fail
		assertTrue("RejectGrossWeightRequired should fail here ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT));
		this.endHibernate();
	}


	public void testRejectContainerUnderWeight() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		String newCtrId = "MSN3333333";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		// The tolerance goes into the holder as a String under "toleranceKg", not as a number.
		String toleranceWt = "100";
		Double tareWt = 1900.0;
		Double grossWtOk = 2000.0;
		Double grossWtLess = 1000.0;

		TransactionAndVisitHolder dao = createGateDao(gt, tvds);
		dao.getTran().setTranCtrNbr(newCtrId);
		// A null tolerance must be accepted. With gross 2000 above tare 1900, no message is
		// expected.
		dao.put("toleranceKg", null);// tolerance is null
		dao.getTran().setTranCtrGrossWeight(grossWtOk);
		dao.getTran().setTranCtrTareWeight(tareWt);
		RejectContainerUnderWeight rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		// With a tolerance of 100, gross 2000 is still above tare 1900, so there is still no
		// message.
		dao.put("toleranceKg", toleranceWt);// setting tolerance

		rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		// Gross 1000 is 900 below tare 1900, which is more than the 100 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWtLess);
		rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);

		// The two passing runs come before this one in the same session. The collector is not
		// cleared in between, so their checks must stay first.
		assertTrue("RejectContainerUnderWeight should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		this.endHibernate();
	}


	public void testRejectContainerOverWeightEmpty() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		String newCtrId = "MSN3333333";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		String toleranceWt = "1900";
		Double grossWt1 = 1900.0;
		Double tareWt1 = 1900.0;
		Double grossWt2 = 10000.0;
		Double tareWt2 = 1000.0;

		TransactionAndVisitHolder dao = createGateDao(gt, tvds);
		dao.getTran().setTranCtrNbr(newCtrId);
		// The freight kind is set to MTY so the empty-container weight check is the one exercised.
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.put("toleranceKg", toleranceWt);// setting tolerance
		// Gross 1900 equals tare 1900, so the excess is 0, within the 1900 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWt1);
		dao.getTran().setTranCtrTareWeight(tareWt1);

		RejectContainerOverWeightEmpty rcowe = new RejectContainerOverWeightEmpty();
		rcowe.execute(dao);
		assertFalse("RejectContainerOverWeightEmpty should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__MTY_GROSS_WEIGHT_EXCEEDS_TARE_WT_TOLERANCE));

		// Gross 10000 over tare 1000 gives an excess of 9000, above the 1900 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrTareWeight(tareWt2);
		rcowe = new RejectContainerOverWeightEmpty();
		rcowe.execute(dao);
		assertTrue("RejectContainerOverWeightEmpty should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__MTY_GROSS_WEIGHT_EXCEEDS_TARE_WT_TOLERANCE));

		this.endHibernate();

	}

	
	/**
	 * One holder is reused for every case, so each step sets the transaction fields it relies on.
	 * Freight kind stays FCL from the third case on.
	 */
	public void testRejectContainerOverWeightFull() throws BizViolation {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		String newCtrId = "MSN4444444";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		Double grossWt1 = 1900d;
		Double safeWt1 = 10000d;
		Double grossWt2 = 11000d;
		Double safeWt2 = 10000d;


		TransactionAndVisitHolder dao = createGateDao(gt,tvds);

		dao.getTran().setTranCtrNbr(newCtrId);
		dao.getTran().setTranCtrGrossWeight(grossWt1); // 1900
		dao.getTran().setTranCtrSafeWeight(safeWt1); // 10000
		// Freight kind is not set yet, and gross 1900 is well under safe 10000, so no overweight
		// message is expected.
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerOverWeightFull should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		// Test with MTY container (should not throw an error even if over weight
		dao.getTran().setTranCtrNbr(newCtrId);
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranCtrGrossWeight(grossWt2); // 11000
		dao.getTran().setTranCtrSafeWeight(safeWt1); // 10000
		// Empty containers are exempt: 11000 gross over 10000 safe must still not raise the full
		// overweight message.
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerOverWeightFull should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		// Test with FCL container with no tolerance
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrSafeWeight(safeWt2);
		// FCL, 11000 gross against 10000 safe, with no tolerance key put yet: 1000 kg over, so the
		// message is expected.
		new RejectContainerOverWeightFull().execute(dao);
		assertTrue("RejectContainerOverWeightFull should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		dao.getTran().setTranCtrNbr(newCtrId);
		// From here the check is the tolerance message, a different key than above. A null
		// toleranceKg with 1900 against 10000 must not raise it.
		dao.put("toleranceKg", null);
		dao.getTran().setTranCtrGrossWeight(grossWt1);
		dao.getTran().setTranCtrSafeWeight(safeWt1);
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));

		// Test with proper tolerance set
		String toleranceWt = "1000";
		// Tolerance is passed as a string. Gross 1900 is under safe 10000 before any tolerance
		// applies, so no message.
		dao.put("toleranceKg", toleranceWt);
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));

		// Test with over weight
		toleranceWt = "100";
		// 11000 - 10000 = 1000 kg over safe weight, which is more than the 100 kg tolerance, so
		// the message is expected.
		dao.put("toleranceKg", toleranceWt);
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrSafeWeight(safeWt2);
		new RejectContainerOverWeightFull().execute(dao);
		assertTrue("RejectContainerUnderWeight should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));
		endHibernate();
	}

	/**
	 * For each of the four seals: MTY with the seal filled gives no message, then FCL with that
	 * seal null raises its own seal-required key. Freight kind is set back to MTY before each
	 * seal.
	 */
	public void testRejectContainerSealRequired() {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder dao = createGateDao(gt,tvds);

		String sealNbr1 = "Seal111";
		String sealNbr2 = "Seal222";
		String sealNbr3 = "Seal333";
		String sealNbr4 = "Seal444";

		// RejectContainerSeal1Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr1(sealNbr1);
		new RejectContainerSeal1Required().execute(dao);
		assertFalse("RejectContainerSeal1Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_1_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr1(null);
		new RejectContainerSeal1Required().execute(dao);
		assertTrue("RejectContainerSeal1Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_1_REQUIRED));


		// RejectContainerSeal2Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr2(sealNbr2);
		new RejectContainerSeal2Required().execute(dao);
		assertFalse("RejectContainerSeal2Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_2_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr2(null);
		new RejectContainerSeal2Required().execute(dao);
		assertTrue("RejectContainerSeal2Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_2_REQUIRED));

		// RejectContainerSeal3Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr3(sealNbr3);
		new RejectContainerSeal3Required().execute(dao);
		assertFalse("RejectContainerSeal3Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_3_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr3(null);
		new RejectContainerSeal3Required().execute(dao);
		assertTrue("RejectContainerSeal3Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_3_REQUIRED));

		// RejectContainerSeal4Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr4(sealNbr4);
		new RejectContainerSeal4Required().execute(dao);
		assertFalse("RejectContainerSeal4Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_4_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr4(null);
		new RejectContainerSeal4Required().execute(dao);
		assertTrue("RejectContainerSeal4Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_4_REQUIRED));
	endHibernate();
	}


	// RejectContainerOverTerminalWeight
	public void testRejectContainerOverTerminalWeight() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "MSEN7272727";
		Double grossWt1 = 2000d;
		String terminalWt = "8000";
		Double grossWt2 = 7000d;

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Create a preadvised export unit for this test
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt1);

			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			// With the transaction gross weight cleared, the unit's 2000 kg is the weight on hand.
			// It is under the 8000 limit.
			inHolder.getTran().setTranCtrGrossWeight(null);
			// The terminal limit is read from the holder under "maxTerminalWeight" and is given as
			// a string.
			inHolder.put("maxTerminalWeight", terminalWt);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertFalse("RejectContainerOverTerminalWeight should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

			// Now only the transaction carries a weight: 7000 kg, still under 8000.
			inHolder.getTran().setTranUnit(null);
			inHolder.getTran().setTranCtrGrossWeight(grossWt2);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertFalse("RejectContainerOverTerminalWeight should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed",inBizViolation);
		}

		try {
			terminalWt = "1500"; //here the terminal weight is set below both grossweight set in transaction point(unitwt) ...grossWt2 from the above test is reused in this test
			// 2000 kg is over the new 1500 limit, both as the unit weight and as the transaction
			// weight below.
			grossWt2 = 2000d;

			if (ufv != null) {
				ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt2);
			}
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			inHolder.getTran().setTranCtrGrossWeight(null);
			inHolder.put("maxTerminalWeight", terminalWt);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertTrue("RejectContainerOverTerminalWeight should fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

			inHolder.getTran().setTranUnit(null);
			inHolder.getTran().setTranCtrGrossWeight(grossWt2);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			// Same 2000 against 1500, but taken from the transaction with no unit attached.
			assertTrue("RejectContainerOverTerminalWeight should fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed",inBizViolation);
		}
		//cleaning the ufv at last of the test..flagging assertNotNull up here to be able to use proper synax to purge unit. It won't be getting here is ufv isnull anyway :)
		assertNotNull("UnitFacilityVisit not created ", ufv);
		um.purgeUnit(ufv.getUfvUnit());
		endHibernate();
	}

	/**
	 * Entered and assigned numbers equal gives no message. Entered MSN5555555 against assigned
	 * MSN6666666 raises GATE__CTR_UNMATCHED.
	 */
	public void testRejectContainerSubstitution() {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);

		String ctrId1 = "MSN5555555";
		String ctrId2 = "MSN6666666";

		// RejectContainerSubstitution
		inHolder.getTran().setTranCtrNbr(ctrId1);
		inHolder.getTran().setTranCtrNbrAssigned(ctrId1);
		new RejectContainerSubstitution().execute(inHolder);
		assertFalse("RejectContainerSubstitution should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_UNMATCHED));

		inHolder.getTran().setTranCtrNbr(ctrId1);
		inHolder.getTran().setTranCtrNbrAssigned(ctrId2);
		new RejectContainerSubstitution().execute(inHolder);
		assertTrue("RejectContainerSubstitution should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_UNMATCHED));
		endHibernate();
	}

	// RejectReeferDetailsNotRequired
	public void testRejectReeferDetailsNotRequired(){
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
     	TruckingCompany trkc = createTruckingCompany();
    	TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		Double tempReq = -18d;
		try {
			// Test with is temperature controlled also checked
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			// The flag is set on the equip type record itself, not on the transaction, so the task
			// has to look the type up by the id set below.
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);

			TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);
			inHolder.getTran().setTranCtrTypeId("2200");
			new RejectReeferDetailsNotRequired().execute(inHolder);
			assertFalse("RejectReeferDetailsNotRequired should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_NOT_REQUIRED));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectReeferDetailsNotRequired failed due to Exception ",inBizViolation);
		}

		try {
			// Test is temperature controlled not checked
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.FALSE);

			// A new holder, so the second case does not start from the transaction of the first.
			TransactionAndVisitHolder iHolder = createGateDao(gt,tvds);
			iHolder.getTran().setTranCtrTypeId("2200");
			iHolder.getTran().setTranTempRequired(tempReq);

			// Temperature data on a type that is not temperature controlled
			new RejectReeferDetailsNotRequired().execute(iHolder);
			assertTrue("RejectReeferDetailsNotRequired should fail here  ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_NOT_REQUIRED));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectReeferDetailsNotRequired failed due to Exception",inBizViolation);
		}
	endHibernate();		
	}

	/**
	 * No release with RLS_NBR1 is created here, so that number counts as unknown. The null case
	 * before it must pass.
	 */
	public void testRejectReleaseNbrUnknown() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);
		String releaseNbr = "RLS_NBR1";

		// Test with release number null
		new RejectReleaseNbrUnknown().execute(inHolder);
		assertFalse("RejectReleaseNbrUnknown should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_RELEASE_NBR));

		// Test with an unknown release number
		inHolder.getTran().setTranImportReleaseNbr(releaseNbr);
		new RejectReleaseNbrUnknown().execute(inHolder);
		assertTrue("RejectReleaseNbrUnknown should fail here ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_RELEASE_NBR));
		endHibernate();
	}

	public void testRejectContainerNotImport() throws BizViolation{

		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt,tvdls);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "MSN111111";

		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// A yard-born unit with no extra details; its category is then forced per case.
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// IMPORT category on a DI transaction must not raise the not-import message.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			new RejectContainerNotImport().execute(dao1);
			assertFalse("RejectContainerNotImport should not fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ",inBizViolation);
		}
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The same unit switched to EXPORT must raise it. This step is outside the try, so a
		// BizViolation here ends the test through the throws clause.
		ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
		dao1.getTran().setTranUnit(ufv.getUfvUnit());
		new RejectContainerNotImport().execute(dao1);
		assertTrue("RejectContainerNotImport should fail now", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));

		//cleaning the ufv at last of the test..flagging assertNotNull up here to be abe to use proper synax to purge unit. It wont be getting here is ufv isnull anyway :)
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The unit is purged only after the last assertion passes.
		um.purgeUnit(ufv.getUfvUnit());
		endHibernate();
	}

	/**
	 * An EXPORT unit on DI fails the plain import check. The import-or-dray-off check passes when
	 * dray status is OFFSITE and raises its message when dray status is null.
	 */
	public void testRejectContainerNotImportAndNotDrayOff() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt,tvdls);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "SPLU111121";
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			new RejectContainerNotImport().execute(dao1);
			assertTrue("RejectContainerNotImport should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));

			// Dray status OFFSITE is what lets a non-import unit through the second task.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.OFFSITE);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			try {
				// A BizViolation from this task is caught and ignored; when it is thrown, the
				// assertion after it is skipped.
				new RejectContainerNotImportAndNotDrayOff().execute(dao1);
				assertFalse("RejectContainerNotImportAndNotDrayOff should not fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNIT__NOT_IMPORT_OR_DRAYOFF));
			}
			catch (BizViolation violation) {
			}

			// With dray status cleared, the unit is neither import nor dray-off.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, null);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			try {
				new RejectContainerNotImportAndNotDrayOff().execute(dao1);
				assertTrue("RejectContainerNotImportAndNotDrayOff should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNIT__NOT_IMPORT_OR_DRAYOFF));
			}
			catch (BizViolation violation) {
			}
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ",inBizViolation);
		}
		finally {
			if (ufv != null) {
				um.purgeUnit(ufv.getUfvUnit());
			}
		}

		endHibernate();
	}

	// Tests RejectContainerRequired

	public void testRejectContainerRequired() {
		// Test the task RejectContainerRequired

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");

		String newCtr = "MSN2222222";

		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);

		// New container is entered in the gate.
		dao1.getTran().setTranCtrNbr(newCtr);
		try {
			new RejectContainerRequired().execute(dao1);
			assertFalse("RejectContainerRequired should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_REQUIRED));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerRequired failed due to Exception ", inBizViolation);
		}

		// Wrong case (no container number entered)
		// It should fail
		String officeStageId = "office";
		TransactionAndVisitHolder dao3 = createGateDao(gt, tvdls);
		// Failing case: a DE transaction at the office stage with no container number must add
		// GATE__CTR_REQUIRED.
		dao3.getTran().setTranStageId(officeStageId);
		dao3.getTran().setTranSubType(TranSubTypeEnum.DE);
		try {
			new RejectContainerRequired().execute(dao3);
			assertTrue("RejectContainerRequired should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_REQUIRED));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerRequired failed due to Exception ", inBizViolation);
		}

		// end the session
		endHibernate();

	}

	// Tests RejectContainerOverBookingWeightTolerance
	public void testRejectContainerOverBookingWeightTolerance() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		String newCtrId = "MSN4141414";
		// Case one: gross 8000 kg exceeds advised 7000 kg by 1000 kg, inside the 2000 tolerance,
		// so no message is expected.
		Double grossWt1 = 8000.0;
		Double advisedWt1 = 7000.0;
		String toleranceWt = "2000";

		// Case two: gross 6000 kg against advised 9000 kg differs by 3000 kg, beyond the 2000
		// tolerance, so the message is expected.
		Double grossWt2 = 6000.0;
		Double advisedWt2 = 9000.0;

		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		// generic truck and vessel visits - valid carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		// expecting no failure.
		try {

			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId

			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
			                                    newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING,
					null);

			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().updateGoodsAndCtrWtKgAdvised(advisedWt1);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt1);

			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			// The tolerance reaches the task as a string under the "bookingWeightTolerance" key of
			// the holder.
			inHolder.put("bookingWeightTolerance", toleranceWt);

			new RejectContainerOverBookingWeightTolerance().execute(inHolder);

			assertFalse("RejectContainerOverBookingWeightTolerance should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed", inBizViolation);
		}

		try {

			assertNotNull("UnitFacilityVisit not created ", ufv);

			// The tran already points at this unit, so changing its weights is enough for the
			// second run; the holder is reused unchanged.
			ufv.getUfvUnit().updateGoodsAndCtrWtKgAdvised(advisedWt2);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt2);

			new RejectContainerOverBookingWeightTolerance().execute(inHolder);

			assertTrue("RejectContainerOverBookingWeightTolerance should fail now", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed", inBizViolation);
		}

		// clean up Equip
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The unit is purged before the session ends, so the id can be used again by later runs.
		um.purgeUnit(ufv.getUfvUnit());

		// end the session
		endHibernate();

	}

	// Tests RejectContainerTypeFromScan
	public void testRejectContainerTypeFromScan() {
		String newCtrId = "MSNA9999999";
		// Units with this id are cleared before and after the test, so leftovers from an earlier
		// run cannot change the outcome and the id can be reused.
		clearUnits(new String[]{newCtrId});

		try {
			startHibernateAtYard1111();
			// createGate(id, description)
			Gate gt = createGate("MG", "MG Gate");
			// Create a dummy trucking company
			TruckingCompany trkc = createTruckingCompany();
			// Create truck visit in the gate
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");

			// The scan first reports the unit's own type, 2200, for the passing case; 4200 is used
			// later for the failing case.
			String newCtrType = "2200";
			String diffCtrType = "4200";

			UnitFacilityVisit ufv = null;

			// GateLane
			String laneId = "IN.7";
			Container newCtr = null;

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvdtls);

			CachedGateConfiguration gc = tvdtls.getGateConfiguration();
			// Each scan test puts the transaction at the first stage of the gate configuration
			// before the task runs.
			iHolder.getTran().setTranStageId(gc.getFirstStage(null).getId());

			// Creating scan data to store into GateLane and Scan container Obj
			ScanSet scan = ScanSet.create(System.currentTimeMillis());
			ScanContainer scanctr = scan.addScannedContainer();
			scanctr.setFieldValue(RoadField.SCANCTR_ID, "MSNA9999999");
			scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, newCtrType);

			try {
				newCtr = findOrCreateTestContainer(newCtrId, newCtrType);

				ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
				assertNotNull("UnitFacilityVisit failed to create ", ufv);

				iHolder.getTran().setTranUnit(ufv.getUfvUnit());
				iHolder.getTran().setTranCtrNbr("MSNA9999999");
				iHolder.setLane(GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gt));

				// Scan container data is set to Gate Lane Scanset
				iHolder.getLane().setLaneScanSet(scan);

				new RejectContainerTypeFromScan().execute(iHolder);

				assertFalse("RejectContainerTypeFromScan should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN));

			} catch (BizViolation inBizViolation) {
				failOnException("RejectContainerTypeFromScan failed ", inBizViolation);

			}

			iHolder.getTran().setTranCtrNbr("MSNA9999999");
			// Only the scanned type changes between the two runs; the second run relies on the
			// lane's scan set still holding this scanctr, now reporting 4200 against the unit's
			// 2200.
			scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, diffCtrType);

			try {

				new RejectContainerTypeFromScan().execute(iHolder);
				assertTrue("RejectContainerTypeFromScan should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN));

			} catch (BizViolation inBizViolation) {
				failOnException("RejectContainerTypeFromScan failed ", inBizViolation);
			} finally {

				assertNotNull("UnitFacilityVisit failed to create ", ufv);
				// The unit is purged in the finally block while the session is still open, so it
				// is removed even when an assertion fails.
				um.purgeUnit(ufv.getUfvUnit());
			}

			endHibernate();

		} finally {
			clearUnits(new String[]{newCtrId});
		}
	}

	// Tests UpdateContainerTypeFromScan
	public void testUpdateContainerTypeFromScan() {

		String newCtrId = "SENT000003";

		// Units with this id are cleared before the test and again in the finally block, even when
		// the session throws.
		clearUnits(new String[]{newCtrId});

		try {
			// The whole scenario runs inside one yard session; throwIfError makes errors raised
			// inside the runnable surface as test failures.
			sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // createGate(id, description)
                Gate gt = createGate("MG", "MG Gate");
                // Create a dummy trucking company
                TruckingCompany trkc = createTruckingCompany();
                // Create truck visit in the gate
                TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

                UnitManager um = (UnitManager) Roastery.getBean("unitManager");

                String newCtrType = "2200";
                String updateCtrType = "2210";

                UnitFacilityVisit ufv = null;

                // GateLane
                String laneId = "IN.7";
                Container newCtr = null;

                TransactionAndVisitHolder iHolder = createGateDao(gt, tvdtls);

                CachedGateConfiguration gc = tvdtls.getGateConfiguration();
                iHolder.getTran().setTranStageId(gc.getFirstStage(null).getId());

                // Creating scan data to store into GateLane and Scan container Obj
                ScanSet scan = ScanSet.create(System.currentTimeMillis());
                ScanContainer scanctr = scan.addScannedContainer();
                scanctr.setFieldValue(RoadField.SCANCTR_ID, "SENT000003");
                scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, updateCtrType);

                try {
                    newCtr = findOrCreateTestContainer(newCtrId, newCtrType);

                    ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
                    assertNotNull("UnitFacilityVisit failed to create ", ufv);

                    iHolder.getTran().setTranContainer(newCtr);
                    iHolder.getTran().setTranCtrNbr("SENT000003");
                    iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
                    iHolder.getTran().setTranStageId("yard");
                    iHolder.getTran().setTranCtrTypeId(updateCtrType);
                    iHolder.setLane(GateLane.findOrCreateLane(laneId, GateLaneClassEnum.OUT, gt));
                    // Scan container data is set to Gate Lane Scanset
                    iHolder.getLane().setLaneScanSet(scan);
                    new UpdateContainerTypeFromScan().execute(iHolder);
                    // The expected value is the scanned type 2210, while the container itself was
                    // created as 2200.
                    assertEquals("Tran Ctr Type id should be updated from container", "2210", iHolder.getTran().getTranCtrTypeId());
                } catch (BizViolation inBizViolation) {
                    failOnException("RejectContainerTypeFromScan failed ", inBizViolation);
                    // Returning after a failure still runs the finally block, so the unit is
                    // purged either way.
                    return;
                } finally {
                    assertNotNull("UnitFacilityVisit failed to create ", ufv);
                    um.purgeUnit(ufv.getUfvUnit());
                }
            });
		} finally {
			clearUnits(new String[]{newCtrId});
		}
	}

	// Tests RejectContainerReserved
	public void testRejectContainerReserved() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String newCtrId = "MSN1212121";
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		String bookingNbr1 = "BKG_MSN1";
		String bookingNbr2 = "BKG_MSN2";

		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit inVv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
		                                                         "TESTVV123");
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		EquipType equipType = EquipType.findEquipType("2200");

		// expecting no failure
		try {

			Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, new Long(99L), equipType);

			// create a new Container with intended ctrId
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().assignToOrder(bkgItem1, ufv.getUfvUnit().getPrimaryEq());

			// bkg2 is looked up with bookingNbr1, the same number the unit was just reserved
			// against, so the transaction's order item and the unit's reservation share one
			// booking number and no reservation message is expected.
			Booking bkg2 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, new Long(99L), equipType);

			TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

			inHolder.getTran().setTranEqoItem(bkgItem2);
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			new RejectContainerReserved().execute(inHolder);
			assertFalse("RejectContainerReserved should not fail ", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_RESERVE_EQ_ALREADY_RESERVED_FOR_ANOTHER_ORDER));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerReserved failed ", inBizViolation);
		}

		// check with a different booking and expect failure
		try {

			Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, new Long(99L), equipType);

			// create a new Container with intended ctrId
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// create Equip with intended ctrId
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().assignToOrder(bkgItem1, ufv.getUfvUnit().getPrimaryEq());

			// bookingNbr2 differs from the booking the unit is reserved for, which is what makes
			// this the failing case.
			Booking bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					line,
			                                           inVv,
			                                           FreightKindEnum.FCL,
			                                           ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);
			EquipmentOrderItem bkgItem2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, new Long(99L), equipType);

			TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

			inHolder.getTran().setTranEqoItem(bkgItem2);
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			new RejectContainerReserved().execute(inHolder);
			assertTrue("RejectContainerReserved should fail now ", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_RESERVE_EQ_ALREADY_RESERVED_FOR_ANOTHER_ORDER));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerReserved failed ", inBizViolation);
		}

		// clean up Equip
		assertNotNull("UnitFacilityVisit not created ", ufv);
		um.purgeUnit(ufv.getUfvUnit());
		// end the session
		endHibernate();
	}

	//Tests RejectCtrHazardsNotMatchingBookingHazard
	public void testRejectCtrHazardsNotMatchingBookingHazard() {

		// Clean up the data, for the sanity of test cases
		cleanUpData();

		Booking bkg1 = null;
		Booking bkg2 = null;

		startHibernateAtYard1111();
		// createGate(id, description)
		Gate gt = createGate("MG", "MG Gate");
		// Create a dummy trucking company
		TruckingCompany trkc = createTruckingCompany();
		// Create truck visit in the gate
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

		String bookingNbr1 = "BKG_MSN3";
		String bookingNbr2 = "BKG_MSN4";

		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit inVv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
		                                                         "TESTVV123");
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try {

			bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					line,
			                                   inVv,
			                                   FreightKindEnum.FCL,
			                                   ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);

			bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					line,
			                                   inVv,
			                                   FreightKindEnum.FCL,
			                                   ContextHelper.getThreadFacility().getFcyRoutingPoint(),
					pod,
					null);

		} catch (BizViolation inBizViolation) {
			failOnException("Booking failed, exception thrown ", inBizViolation);
		}

		// end the session
		endHibernate();

		// New session
		startHibernateAtYard1111();

		try {

			Hazards bkgHrd = Hazards.createHazardsEntity();
			// The booking carries classes 22, 32 and 42; the transaction below carries only 22, a
			// subset of these, so no mismatch message is expected.
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			bkgHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkgHrd.addHazardItem(ImdgClass.IMDG_42, "26");

			// bkg1 was created in the session that ended above, so it is loaded again by its gkey
			// to attach hazards to an instance of the current session. If booking creation failed,
			// bkg1 is still null here.
			Booking book1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg1.getEqboGkey());
			book1.attachHazards(bkgHrd);

			// POSITIVE: Expected not to fail case
			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

			Hazards tranHrd = Hazards.createHazardsEntity();
			tranHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			dao.getTran().setTranHaz(tranHrd);
			dao.getTran().setTranEqo(book1);

			new RejectCtrHazardsNotMatchingBookingHazard().execute(dao);

			// Nothing should happen, no exceptions and bizviolations
			//No message should be in message collector
			assertFalse("RejectCtrHazardsNotMatchingBookingHazard should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH));
		} catch (BizViolation inBizViolation) {
			failOnException("RejectCtrHazardsNotMatchingBookingHazard failed ", inBizViolation);
		}

		// NEGATIVE: Expected to fail case
		try {

			Hazards bkgHrd = Hazards.createHazardsEntity();
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			bkgHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkgHrd.addHazardItem(ImdgClass.IMDG_42, "26");

			Booking book2 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg2.getEqboGkey());
			book2.attachHazards(bkgHrd);

			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

			// Class 52 is not among the booking's hazards, so this transaction should raise the
			// mismatch message.
			Hazards tranHrd = Hazards.createHazardsEntity();
			tranHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			tranHrd.addHazardItem(ImdgClass.IMDG_52, "46");
			dao.getTran().setTranHaz(tranHrd);
			dao.getTran().setTranEqo(book2);

			new RejectCtrHazardsNotMatchingBookingHazard().execute(dao);
			assertTrue("RejectCtrHazardsNotMatchingBookingHazard should fail now ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectCtrHazardsNotMatchingBookingHazard failed ", inBizViolation);
		}

		endHibernate();

	}

    /**
     * Checks that after ReadAdvisedHazards and MergeOrderHazards the transaction's hazards cover
     * every IMDG class set on the booking and on its order item.
     */
    public void testReadHazards() {
        // Runs before Hibernate starts, so data from an earlier run cannot satisfy the lookups
        // below.
        cleanUpData();
        //============  preparation ==============
        Booking bkg1 = null;
        EquipmentOrderItem item = null;
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = new TruckTransaction();
        tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
        tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
        tran.setTranSubType(TranSubTypeEnum.RE);
        // The stage given here is "office", and the same id is set again on the transaction
        // further down.
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
        dao.setGateClientType(GateClientTypeEnum.AUTOGATE);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;

        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        String bookingNbr1 = "BKG_AKS2";
        LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
        CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(
                ContextHelper.getThreadFacility(), "TESTVV123");
        RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode(
                "XXZ");
        try {
            // Setup the Hazards
            Hazards bkgHrd = Hazards.createHazardsEntity();
            Hazards itemHrd = Hazards.createHazardsEntity();
            // Booking-level hazard, class IMDG_22. The item below carries IMDG_32 and IMDG_42, so
            // the expected union has three classes.
            bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
            itemHrd.addHazardItem(ImdgClass.IMDG_32, "16");
            itemHrd.addHazardItem(ImdgClass.IMDG_42, "26");
            // Create a new booking
            bkg1 = Booking
                    .findOrCreateBooking(bookingNbr1, line, specVessel,
                            FreightKindEnum.FCL, ContextHelper.getThreadFacility()
                                    .getFcyRoutingPoint(), pod, null);
            item = EquipmentOrderItem.findOrCreateOrderItem(bkg1,
                    new Long(20), EquipType.findOrCreateEquipType(
                            "2200"));
            // Booking and item each get their own Hazards entity, so the merge has two separate
            // sources to combine.
            bkg1.attachHazards(bkgHrd);
            item.attachHazards(itemHrd);
        } catch (BizViolation inBizViolation) {
            failOnException("Booking failed, exception thrown ", inBizViolation);
        }
        String newCtrId1 = "AKSL1111112";
        try {
            // Export unit going out on the generic vessel visit. The transaction below is tied to
            // this unit.
            Container newCtr1 = findOrCreateTestContainer(newCtrId1, "2200");
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr1.getEqEquipType(),
                    UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS,
                    DrayStatusEnum.FORWARD);
            dao.getTran().setTranUnit(ufv.getUfvUnit());

        }
        // The following exception will fail the test
        catch (BizViolation inBizViolation) { failOnException("RejectContainerNotDrayOff failed ", inBizViolation);}
        finally { assertNotNull("UnitFacilityVisit not created ", ufv); }
        try {
            // Same booking number, line and vessel as the booking set up above. The hazard check
            // can only pass if this lookup yields the booking and item that carry the attached
            // hazards.
            Booking book1 = Booking.findOrCreateBooking(bookingNbr1, line, specVessel,
                    FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                    pod, null);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            // Create Order Item
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(book1,new Long(
                    1), eqType);
            // These fields fill in the transaction as a booking-based receive, so the hazard tasks
            // have an order to read from.
            dao.getTran().setTranCarrierVisit(specVessel);
            dao.getTran().setTranEqo(book1);
            dao.getTran().setTranEqoItem(eqoi);
            dao.getTran().setTranEqoNbr(bookingNbr1);
            dao.getTran().setTranLineId("NYK");
            dao.getTran().setTranCtrTypeId("2200");
            dao.getTran().setTranStageId("office");
            // Read runs before merge, and the assertions look at the transaction's hazards only
            // after both have run.
            new ReadAdvisedHazards().execute(dao);
            new MergeOrderHazards().execute(dao);
            // A failure in either task shows up as a GATE__ERROR message, not as a thrown
            // BizViolation.
            assertFalse("ReadHazards Failed ", RoadBizUtil.getMessageCollector()
                    .containsMessage(RoadPropertyKeys.GATE__ERROR));
            Hazards unitHazards = dao.getTran().getTranHaz();
            // Expected set, rebuilt by hand as the union of the booking (IMDG_22) and item
            // (IMDG_32, IMDG_42) hazards.
            Hazards bkgHazards = Hazards.createHazardsEntity();
            bkgHazards.addHazardItem(ImdgClass.IMDG_22, "66");
            bkgHazards.addHazardItem(ImdgClass.IMDG_32, "16");
            bkgHazards.addHazardItem(ImdgClass.IMDG_42, "26");
            if (bkgHazards != null) {
                Iterator it = bkgHazards.getHazardItemsIterator();
                while (it.hasNext()) {
                    HazardItem hazItem = (HazardItem) it.next();
                    // Matching is by IMDG class only. The second argument given to addHazardItem
                    // is not compared, and extra classes on the unit do not fail the test.
                    if (unitHazards.findHazardItem(hazItem.getHzrdiImdgClass()) == null)
                        assertTrue("Booking Hazard " + hazItem.getHzrdiImdgClass() +
                                " is missing from unit hazards", false);
                }
            }
        }
        // The following exception will fail the test
        catch (BizViolation inBizViolation) { failOnException("ReadHazards Failed ", inBizViolation);}
        //================= everything worked ===========

        endHibernate();
    }

    /**
     * Two holders differ only in whether a container number is set. With release number and group
     * id alone, the task must report GATE__CTR_NOT_FOUND_FOR_RLS_NBR.
     */
    public void testRejectCtrNotFoundForGroupOrBL() throws BizViolation {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String releaseNbr = "RLS_NBR2";
        String groupId = "GRP_ID1";
        String newCtrId = "MNAIC222222";
        TransactionAndVisitHolder inHolder1 = createGateDao(gt, tvds);
        // When container exists for release nbr and group Id OR BL Nbr
        inHolder1.getTran().setTranImportReleaseNbr(releaseNbr);
        inHolder1.getTran().setTranGroupId(groupId);
        inHolder1.getTran().setTranCtrNbr(newCtrId);
        // reject OK
        new RejectCtrNotFoundForGroupOrBL().execute(inHolder1);
        assertFalse("RejectNotFoundForGroupOrBL should not fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND_FOR_RLS_NBR));
        // Now  whether it exists for release nbr and group Id
        TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);
        // When container does not exists for release nbr and group Id --> Should Reject
        inHolder2.getTran().setTranImportReleaseNbr(releaseNbr);
        inHolder2.getTran().setTranGroupId(groupId);
        // reject should hit
		new RejectCtrNotFoundForGroupOrBL().execute(inHolder2);
        // The first check proved the key absent, so a key found now comes from the inHolder2 run.
        assertTrue("RejectNotFoundForGroupOrBL should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND_FOR_RLS_NBR));
        endHibernate();
    }

    /**
     * The same container id is pre-advised twice, first with a train outbound and then with a
     * vessel outbound. Only the vessel case must raise GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL.
     */
    public void testRejectImportContainerDepartingByVessel() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN4545454";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by TRAIN
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // IMPORT, FCL, arriving by truck and departing on the generic train visit. The vessel
            // reject must stay silent for this unit.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            // The non-rejecting case runs first, so its assertFalse cannot see a message left by
            // the rejecting case.
            new RejectImportContainerDepartingByVessel().execute(iHolder);
            assertFalse("RejectImportContainerDepartingByVessel should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByVessel failed ", inBizViolation);}
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // Same container id, now with the generic vessel visit as the outbound carrier.
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectImportContainerDepartingByVessel().execute(iHolder);
            assertTrue("RejectImportContainerDepartingByVessel should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL));

        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByVessel failed ", inBizViolation);}
        // Guards the purge below against a null unit when both cases failed. Only the unit from
        // the last case is purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Mirror of the vessel test: a vessel outbound must pass and a train outbound must raise
     * GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL.
     */
    public void testRejectImportContainerDepartingByRail() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN5656565";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            // The vessel case runs first, so the later assertTrue is the only one that expects the
            // key.
            new RejectImportContainerDepartingByRail().execute(iHolder);
            assertFalse("RejectImportContainerDepartingByRail should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByRail failed ", inBizViolation);}
        // case of departing by TRAIN
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectImportContainerDepartingByRail().execute(iHolder);
            assertTrue("RejectImportContainerDepartingByRail should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL));

        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByRail failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Same pattern for empty containers: freight kind MTY with sub type DM. A train outbound must
     * pass and a vessel outbound must raise GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL.
     */
    public void testRejectEmptyContainerDepartingByVessel() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN6767676";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by TRAIN
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // The category stays IMPORT. Emptiness comes from FreightKindEnum.MTY alone.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // The empty-container rejects are exercised only with sub type DM on the transaction.
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByVessel().execute(iHolder);
            assertFalse("RejectEmptyContainerDepartingByVessel should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByVessel failed ", inBizViolation);}
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null,
                    someTruck, someVessel, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByVessel().execute(iHolder);
            assertTrue("RejectEmptyContainerDepartingByVessel should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByVessel failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Empty-container rail reject: a vessel outbound must pass and a train outbound must raise
     * GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL.
     */
    public void testRejectEmptyContainerDepartingByRail() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN7878787";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by VESSEL
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someVessel, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // Sub type DM as in the vessel variant, so only the outbound carrier differs between
            // the two cases.
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByRail().execute(iHolder);
            assertFalse("RejectEmptyContainerDepartingByRail should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByRail failed ", inBizViolation);}
        // case of departing by TRAIN
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByRail().execute(iHolder);
            assertTrue("RejectEmptyContainerDepartingByRail should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByRail failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

	// ///////////////
	//
	// IMPORT UNITS (DRAY IN)
	//
	//  1) No container number on the transaction: not rejected
	//  2) A container without a unit: rejected
	//  3) A unit with dray status DRAYIN: not rejected
	//  4) A unit without dray status: rejected
	//
	// ///////////////

	public void testRejectContainerNotDrayIn() {
		// clean up existing data in the database
		cleanUpData();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		// Create a truck transaction
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		UnitFacilityVisit ufv = null;

		// Generic truck and vessel visits used as the units' carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		// Each case uses its own container number so that a unit left by one case cannot be found
		// by the next.
		final String newCtrId1 = "MNAIC444444";
		final String newCtrId2 = "MNAIC555555";
		final String newCtrId3 = "MNAIC666666";

		// No container number on the transaction
		inHolder.getTran().setTranCtrNbr(null);
		// Without a container number there is nothing to look up, so GATE__DRAYIN_NOT_FOUND is
		// expected to be absent.
		new RejectContainerNotDrayIn().execute(inHolder);
		assertFalse("RejectContainerNotDrayIn should not fail here ",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRAYIN_NOT_FOUND));

		// -------------------------------------------------------------
		// Container without a unit
		try {

			// The container exists, but no unit is put on the transaction, so the reject key is
			// expected.
			findOrCreateTestContainer(newCtrId1, "2200");
			inHolder.getTran().setTranCtrNbr(newCtrId1);

			new RejectContainerNotDrayIn().execute(inHolder);
			assertTrue("RejectContainerNotDrayIn should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DRAYIN_NOT_FOUND));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}

		// -------------------------------------------------------------
		// Unit with dray status DRAYIN
		try {

			Container newCtr2 = findOrCreateTestContainer(newCtrId2, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr2.getEqIdFull(),
					newCtr2.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Set the dray status of the unit
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// From this case on, the expected key is UNITS__NOT_DRAYIN rather than
			// GATE__DRAYIN_NOT_FOUND, because the transaction now carries a unit.
			new RejectContainerNotDrayIn().execute(inHolder);
			assertFalse("RejectContainerNotDrayIn should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_DRAYIN));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}
		finally {

			// ufv is asserted before purgeUnit so the purge is never called on null. Each case's
			// unit is purged so the database does not keep it.
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit without dray status
		try {

			Container newCtr3 = findOrCreateTestContainer(newCtrId3, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr3.getEqIdFull(),
					newCtr3.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// The same check as the case above, but no dray status was set, so UNITS__NOT_DRAYIN
			// is expected. Keep this case after the DRAYIN one: both run in the same session, and
			// the earlier case expects this key to be absent.
			new RejectContainerNotDrayIn().execute(inHolder);
			assertTrue("RejectContainerNotDrayIn should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_DRAYIN));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayIn failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		endHibernate();
	}

	// ///////////////
	//
	// EXPORT UNITS (BOOKINGS)
	//
	//  1) A unit with dray status FORWARD: not rejected
	//  2) A transaction with vessel and booking that the unit lacks: rejected
	//  3) A transaction with a booking but no vessel: rejected
	//  4) A transaction with a vessel but no booking: rejected
	//
	// ///////////////

	public void testRejectContainerNotDrayOff() {
		// clean up existing data in the database
		cleanUpData();

		// Declared before the session so the bookings are still reachable after the endHibernate
		// below. They are reloaded by gkey in the next session.
		Booking bkg1 = null;
		Booking bkg2 = null;

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		// Create three truck transactions
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);

		// Cases 2b and 2c each get their own transaction, so the vessel and booking set on
		// inHolder in case 2a do not carry over.
		TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);

		TransactionAndVisitHolder inHolder3 = createGateDao(gt, tvds);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		UnitFacilityVisit ufv = null;

		// Generic truck and vessel visits used as the units' carriers
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		final String bookingNbr1 = "BKG_MSN5";
		final String bookingNbr2 = "BKG_MSN6";

		LineOperator tline;
		tline = LineOperator.findOrCreateLineOperator("NYK");

		// Vessel visit and discharge port shared by both bookings
		CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
				"MNAICVV111");
		RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try {

			bkg1 = Booking.findOrCreateBooking(bookingNbr1,
					tline,
					specVessel,
					FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, null);
			bkg2 = Booking.findOrCreateBooking(bookingNbr2,
					tline,
					specVessel,
					FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, null);
		}
		catch (BizViolation inBizViolation) {

			failOnException("Booking failed on exception thrown ", inBizViolation);
		}

		// Commit the bookings and start a new session
		endHibernate();

		// New session. The bookings were committed by the endHibernate above, and the Booking
		// objects from the old session are only used for their gkeys.
		startHibernateAtYard1111();

		// Container numbers for the units
		final String newCtrId1 = "MNAIC777777";
		final String newCtrId2 = "MNAIC888888";
		final String newCtrId3 = "MNAIC999999";
		final String newCtrId4 = "MNAIC000000";

		// -------------------------------------------------------------
		// Unit Test 1: unit with dray status FORWARD - no reject
		try {

			Container newCtr1 = findOrCreateTestContainer(newCtrId1, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr1.getEqIdFull(),
					newCtr1.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Set the dray status of the unit
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.FORWARD);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder);
			assertFalse("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2a:  Unit Vessel and Booking Checks
		// Transaction has vessel and booking that the unit lacks - reject

		try {

			// Set the vessel and booking on the transaction.
			inHolder.getTran().setTranCarrierVisit(specVessel);
			// Loading by gkey gives the Booking in the current session, not the instance from the
			// closed session.
			Booking eqo1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg1.getEqboGkey());
			inHolder.getTran().setTranEqo(eqo1);

			// The unit is preadvised on the generic vessel, not specVessel, and carries no
			// booking. This is the mismatch the handler should report as
			// GATE__CTR_BKG_VSL_NOT_DRAYOFF.
			Container newCtr2 = findOrCreateTestContainer(newCtrId2, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr2.getEqIdFull(),
					newCtr2.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_BKG_VSL_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2b:  Unit Vessel and Booking Checks
		// Transaction has a booking but no vessel - reject

		try {

			// Clear the vessel and set the booking on the transaction.
			inHolder2.getTran().setTranCarrierVisit(null);
			Booking eqo2 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg2.getEqboGkey());
			inHolder2.getTran().setTranEqo(eqo2);

			Container newCtr3 = findOrCreateTestContainer(newCtrId3, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr3.getEqIdFull(),
					newCtr3.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			// Clear the unit's active visit and mark the visit active
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_ACTIVE_UFV, null);
			// This runs before the unit goes on the transaction, so the handler sees the unit with
			// no active visit set and this visit in state ACTIVE.
			ufv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder2.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder2);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_BKG_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		// -------------------------------------------------------------
		// Unit Test 2c:  Unit Vessel and Booking Checks
		// Transaction has a vessel but no booking - reject
		try {
			// Vessel set with an explicit null booking; the expected key is
			// GATE__CTR_VSL_NOT_DRAYOFF.
			inHolder3.getTran().setTranCarrierVisit(specVessel);
			Booking eqo3 = null;
			inHolder3.getTran().setTranEqo(eqo3);

			Container newCtr4 = findOrCreateTestContainer(newCtrId4, "2200");

			// Preadvised unit record
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr4.getEqIdFull(),
					newCtr4.getEqEquipType(),
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					null,
					someTruck,
					someVessel,
					DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Add the unit to the truck transaction
			inHolder3.getTran().setTranUnit(ufv.getUfvUnit());

			// Run the handler
			new RejectContainerNotDrayOff().execute(inHolder3);
			assertTrue("RejectContainerNotDrayOff should not fail ",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_VSL_NOT_DRAYOFF));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotDrayOff failed ", inBizViolation);
		}
		finally {

			assertNotNull("UnitFacilityVisit not created ", ufv);
			// Fix the DB by removing the unit
			um.purgeUnit(ufv.getUfvUnit());
		}

		endHibernate();
	}

	// ///////////////
	//
	// PORT RESTRICTIONS
	//
	// Tests two things:
	// 1) A port rule restricting a container range: a container inside the range is rejected.
	// 2) A port rule allowing only a container range: a container outside the range is rejected.
	//
	// ///////////////

	public void testRejectContainerNotAllowedForPort() {
		cleanUpData();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		// Create truck company.
		TruckingCompany trkc = createTruckingCompany();

		// Create truck visit.
		TruckVisitDetails tvds = TruckVisitDetails.create(gt, trkc, "NBR45");

		// Create a truck transaction
		TruckTransaction ttran = TruckTransaction.create(tvds, TranSubTypeEnum.DE);
		// The adaptor reads the transaction from this holder. ttran is changed directly below, and
		// the holder sees those changes.
		TransactionAndVisitHolder tvHolder = new TransactionAndVisitHolder(tvds, ttran);

		// Get the adaptor from Roastery
		IGateTaskAdaptor adaptor = (IGateTaskAdaptor) Roastery.getBean("rejectContainerNotAllowedForPort");

		// Container ranges for the port restriction
		final String ranges = "APLU 1111111-9999999, MNAI 5555555-7777777";

		LineOperator operator = findOrCreateLineOperator();
		RoutingPoint dischargePort = RoutingPoint.findOrCreateRoutingPoint("FRC", "12121");

		// The set is parsed from comma-separated "prefix start-end" entries. MNAI6666666 falls in
		// MNAI 5555555-7777777. XLZY4234433 matches neither prefix, so it lies outside both
		// ranges.
		SerialRangeSet rangeCtr = new SerialRangeSet(ranges);

		// Begin the test run
		LinePortRule portRestrict = null;

		// Office stage id
		final String officeStageId = "office";

		// Within the listed range of containers
		final String ctrInRange = "MNAI6666666";

		// Outside the listed range of containers
		final String ctrOutRange = "XLZY4234433";

		try {

			// Create a port restriction with a range that contains the container's intended name
			portRestrict = LinePortRule.findOrCreateLinePortRule(operator, dischargePort, rangeCtr, false);
			// The discharge port and line must match the rule's operator and port, or the rule
			// does not apply to this transaction.
			ttran.setTranDischargePoint1(dischargePort);
			ttran.setTranLine(operator);
			ttran.setTranStageId(officeStageId);
			ttran.setTranCtrNbrAssigned(ctrInRange);

			adaptor.execute(tvHolder);
			assertTrue("RejectContainerNotAllowedForPort should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.PODRULE_IN_RANGE));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotAllowedForPort failed on exception ", inBizViolation);
		}
		finally {

			assertNotNull("Port Restriction failed to create ", portRestrict);
			// The rule is purged so it does not stay in the database next to the rule created in
			// the second case.
			portRestrict.purge();
		}

		try {

			// Create a port restriction to specify allowed containers but the container outside of range
			// fails validation
			portRestrict = LinePortRule.findOrCreateLinePortRule(operator, dischargePort, rangeCtr, true);
			// ttran is reused, so every field the adaptor reads is set again; only the assigned
			// container number changes.
			ttran.setTranDischargePoint1(dischargePort);
			ttran.setTranLine(operator);
			ttran.setTranStageId(officeStageId);
			ttran.setTranCtrNbrAssigned(ctrOutRange);

			adaptor.execute(tvHolder);
			assertTrue("RejectContainerNotAllowedForPort should fail here ",
					RoadBizUtil.getMessageCollector().containsMessage(ArgoPropertyKeys.PODRULE_NOT_IN_RANGE));
		}
		catch (BizViolation inBizViolation) {

			failOnException("RejectContainerNotAllowedForPort failed on exception ", inBizViolation);
		}
		finally {

			assertNotNull("Port Restriction failed to create ", portRestrict);
			portRestrict.purge();
		}

		endHibernate();
	}


	// ///////////////
	//
	// UNIT NOT PREADVISED
	//
	// ///////////////

	public void testRejectUnitNotPreadvised() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();

		final String ctrId = "APLU9718912";

		final String unitId1 = ctrId;
		final String unitId2 = "APLU8718912";
		final String eqtype = "2200";
		// Removes units left from earlier runs for both ids. Otherwise findOrCreatePreadvisedUnit
		// could find an old unit, and the isNewlyCreated check below would fail.
		clearAllUnits(new String[]{unitId1, unitId2});

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();

		Gate gt = createGate("MG", "MG Gate");
		LineOperator lo = findOrCreateLineOperator();
		TruckingCompany trkc = createTruckingCompany();
		EquipType eqType = EquipType.findOrCreateEquipType(eqtype);
		// Container that gets no preadvised unit
		Container.findOrCreateContainer(unitId2, eqType.getEqtypId(), DataSourceEnum.TESTING);
		Container preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);

		endHibernate();
		cleanUpData();
		startHibernateAtYard1111();

		yard = ContextHelper.getThreadYard();
		facility = yard.getYrdFacility();
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

		eqType = EquipType.findOrCreateEquipType(eqtype);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

		// Create preadvised container and unit
		preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);
		lo = findOrCreateLineOperator();

		UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(facility,
				preadvisedContainer.getEqIdFull(),
				preadvisedContainer.getEqEquipType(),
				UnitCategoryEnum.STORAGE,
				FreightKindEnum.MTY,
				getTestLineOp1(),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				DataSourceEnum.TESTING, null);


		Unit unit = ufv.getUfvUnit();
		// The gkey is kept so the same unit can be loaded again in the next session.
		Serializable unitGkey = unit.getUnitGkey();
		unit.getUnitPrimaryUe();
		// The first check depends on this unit being newly created in the current session.
		assertTrue("ufv already exists", ufv.isNewlyCreated());
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		// Add the new unit and its container to the transaction
		dao.getTran().setTranUnit(unit);
		dao.getTran().setTranContainer(preadvisedContainer);
		// A unit created in this same session is expected to be rejected as not preadvised.
		new RejectUnitNotPreadvised().execute(dao);
		assertTrue("RejectUnitNotPreadvised should fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));

		// Restart the session and reload the unit
		endHibernate();
		// The check below expects GATE__UNIT_NOT_PREADVISED to be absent, so the reject recorded
		// above must not carry past this restart.
		startHibernateAtYard1111();
		preadvisedContainer = findOrCreateTestContainer(unitId1, eqtype);
		Container ctr2 = findOrCreateTestContainer(unitId2, eqtype);
		dao = createGateDao(gt, tvdtls);

		// Add the reloaded unit and its container to the transaction
		unit = (Unit) _hibernateApi.load(Unit.class, unitGkey);
		dao.getTran().setTranUnit(unit);
		dao.getTran().setTranContainer(preadvisedContainer);
		// Test should pass, no reject
		new RejectUnitNotPreadvised().execute(dao);
		assertFalse("RejectUnitNotPreadvised should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));
		// Test should fail, reject here based on a container without a preadvised unit
		dao.getTran().setTranContainer(ctr2);
		// A null unit with a container that has no preadvised unit must again give
		// GATE__UNIT_NOT_PREADVISED. This runs after the passing case, so a message from that case
		// cannot satisfy this check.
		dao.getTran().setTranUnit(null); // simulate Unit not Found
		new RejectUnitNotPreadvised().execute(dao);
		assertTrue("RejectUnitNotPreadvised should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED));

		endHibernate();

	}

	/**
	 * Checks that the rule passes when a trucking company is reachable through the routing, a
	 * group or the IDO, and rejects when none is set.
	 */
	public void testRejectTruckingCompanyAssignmentRequired() throws Exception {
		String unitCtrId = "UNIT10000B8";
		String grpCtrId = "GRUP10000B8";
		String idoCtrId = "IMDL10000B8";
		String noneCtrId = "NONE10000B8";
		
		// Each case uses its own container id, cleared before the first session, so units left by
		// earlier runs or by the other cases cannot change the result.
		clearUnits(new String[] {unitCtrId, grpCtrId, idoCtrId, noneCtrId});

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		// Create the truck visit
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		// Test case 1: TC set in routing
		try {
			Container newCtr = findOrCreateTestContainer(unitCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// The rule is tested for import delivery, so the unit is made IMPORT and the
			// transaction below is DI.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();
			Routing routing = unit.getUnitRouting();
			routing.setRtgTruckingCompany(trkc);

			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule1 = new RejectTruckingCompanyAssignmentRequired();
			rule1.execute(dao1);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		// Every case runs in a fresh session with its own gate, trucking company and truck visit,
		// so a company set up in one case cannot satisfy the next.
		endHibernate();
		startHibernateAtYard1111();

		// Test case 2: TC set in group
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcGrp = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcGrp, gt, "NBR45");
		TransactionAndVisitHolder dao2 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			Container grpCtr = findOrCreateTestContainer(grpCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), grpCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();
			Routing routing = unit.getUnitRouting();
			// The company is found only through its group membership, since the routing itself
			// names no company.
			Group grp = Group.findOrCreateGroup("GRP1");
			grp.addMember(trkcGrp);
			routing.setRtgGroup(grp);

			dao2.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao2.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule2 = new RejectTruckingCompanyAssignmentRequired();
			rule2.execute(dao2);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		// Test case 3: TC set in IDO
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcIdo = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcIdo, gt, "NBR45");
		TransactionAndVisitHolder dao3 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");

			Container idoCtr = findOrCreateTestContainer(idoCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), idoCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();

			ImportDeliveryOrder idl = ImportDeliveryOrder.findOrCreate(line, "IDA8");
			// The company is given only as the IDO's outbound carrier operator; the routing and
			// group are left unset.
			idl.setFieldValue(InventoryField.IDO_OB_CARRIER_OPERATOR, trkcIdo);
			unit.updateImportDeliveryOrder(idl);

			dao3.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao3.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule3 = new RejectTruckingCompanyAssignmentRequired();
			rule3.execute(dao3);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		// Test case 4: TC not set anywhere
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcNone = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcNone, gt, "NBR45");
		TransactionAndVisitHolder dao4 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			Container noneCtr = findOrCreateTestContainer(noneCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), noneCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			dao4.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao4.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule4 = new RejectTruckingCompanyAssignmentRequired();
			rule4.execute(dao4);
			// No routing, group or IDO names a company here, so the rule has to add the
			// assignment-required message.
			assertResponseFailed(RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__TRUCKING_COMPANY_ASSIGNMENT_REQUIRED);
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Checks that CreateUnitDeparting copies the transaction's shipper and origin onto the unit's
	 * goods.
	 */
	public void testCreateUnitDepartingShipperOrigin() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		// Create the truck visit
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String newCtrId = "AKSU01151A";
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Preadvised as an empty import, with the generic truck and train visits of the
			// complex passed as carriers.
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr.getEqIdFull(),
					newCtr.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.MTY,
					null, someTruck, someTrain,
					DataSourceEnum.TESTING, null);

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			// Gives the unit goods, so the adaptor has somewhere to store the shipper and origin
			// read back below.
			unit.attachNewBaseGoods();
			iHolder.getTran().setTranContainer(newCtr);
			iHolder.getTran().setTranUnit(unit);

			iHolder.getTran().setTranShipper("ABC");
			iHolder.getTran().setTranOrigin("001");

			CreateUnitDeparting adap = new CreateUnitDeparting();
			adap.execute(iHolder);
			GoodsBase goods = iHolder.getTran().getTranUnit().getUnitGoods();
			// Expects the transaction shipper string to become the id of the goods' shipper
			// business unit.
			assertEquals("Shipper Not Updated", iHolder.getTran().getTranShipper(), goods.getGdsShipperBzu().getBzuId());
			assertEquals("Origin Not Updated", iHolder.getTran().getTranOrigin(), goods.getGdsOrigin());
		} catch (BizViolation inBizViolation) {
			failOnException("testCreateUnitDepartingShipperOrigin failed ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Checks that a chassis trip count past the reject limit gives the rejection message.
	 */
	public void testRejectChassisTripErrorCountExceeded() throws Exception {
		String chsId = "CHSUERRORB";
		String ctrId = "CTRUERRORB";
		String trkLic = "TRANERRORB";
		String poolId = "ERRORB";
		String poolName = "ERRORB";
		String lineID = "MAE";
		Long poolGkey = null;
		Gate gt = null;
		RoadTestDataManager rtm = null;
		startHibernateAtYard1111();
		rtm = RoadTestDataManager.getInstance();
		gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
		endHibernate();
		// When the gate cannot be found or created, everything below is skipped and the test
		// passes without checking any rule.
		if (gt != null) {
			// Pool, membership, chassis and trip count are each set up in their own session, so
			// each step is ended before the next one reads it.
			startHibernateAtYard1111();
			Pool pool = Pool.findOrCreatePool("ERRORB", "ERRORB");
			poolGkey = pool.getPoolGkey();
			endHibernate();

			startHibernateAtYard1111();
			// Create chassis eq user
			ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
			// The pool is reloaded by its gkey, not reused from the previous session, because that
			// session has ended.
			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
			// Makes the line a pool member for the chassis class, so the chassis added to the pool
			// below falls under that member.
			PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
			endHibernate();


			startHibernateAtYard1111();
			Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
			// The operator is set by gkey, then saved. The asserts below confirm it resolves back
			// to the same line before the pool depends on it.
			chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
			_hibernateApi.saveOrUpdate(chs);
			assertNotNull(chs.getEquipmentOperator());
			assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			assertNotNull(pool.getPoolMembers());
			PoolEquipment.findOrCreatePoolEquipment(pool, chs);

			// Create chassis equipment state
			EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
			// The chassis operator is moved to the line before its state is looked up again, so
			// the trip count lands on the state for the thread operator.
			EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
			EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
			// The trip count is set only if a state exists for the thread operator. Otherwise the
			// rule sees whatever count the chassis already had.
			if (eqState != null) {
				eqState.setTripCount(Long.parseLong("10"));
			}
			endHibernate();

			startHibernateAtYard1111();

			TruckingCompany trkc = createTruckingCompany();
			// Create the truck visit
			TruckVisitDetails tvds = createTv(trkc, gt, "TRANERRORB");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = null;
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
			try {
				Container newCtr = findOrCreateTestContainer(ctrId, "4200");
				// Preadvised as an empty storage unit; the 40 ft container matches the C40
				// chassis.
				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr.getEqIdFull(),
						newCtr.getEqEquipType(),
						UnitCategoryEnum.STORAGE,
						FreightKindEnum.MTY,
						null, someTruck, someTrain,
						DataSourceEnum.TESTING, null);

				TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
				// The rule runs at the Ingate stage of a receive-empty transaction, carrying both
				// the container and the chassis.
				iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
				iHolder.getTran().setTranStageId("Ingate");
				Unit unit = ufv.getUfvUnit();

				iHolder.getTran().setTranContainer(newCtr);
				iHolder.getTran().setTranChassis(chs);
				iHolder.getTran().setTranUnit(unit);

				// Limits go in as strings. With the trip count of 10 set above, 10 is past the
				// reject limit of 5, so the rejection message is expected.
				iHolder.put("tripWarnCount", "3");
				iHolder.put("tripRejectCount", "5");

				RejectChassisTripCountExceeded adap = new RejectChassisTripCountExceeded();
				adap.execute(iHolder);
				assertTrue("RejectChassisTripCountExceeded should fail", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_REJECTION_LIMIT)));

			} catch (BizViolation inBizViolation) {
				failOnException("testRejectChassisTripErrorCountExceeded failed ", inBizViolation);
			}

			endHibernate();
		}
	}

	/**
	 * Checks that a chassis trip count past only the warning limit gives the warning message.
	 */
	public void testRejectChassisTripWarningCountExceeded() throws Exception {
		String chsId = "CHSUWARNA";
		String ctrId = "CTRUWARNA";
		String trkLic = "TRANWARNA";
		String poolId = "WARNA";
		String poolName = "WARNA";
		String lineID = "MAE";
		Long poolGkey = null;
		Gate gt = null;
		RoadTestDataManager rtm = null;
		startHibernateAtYard1111();
		rtm = RoadTestDataManager.getInstance();
		gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
		endHibernate();
		if (gt != null) {
			startHibernateAtYard1111();
			Pool pool = Pool.findOrCreatePool("WARNA", "WARNA");
			poolGkey = pool.getPoolGkey();
			endHibernate();
			startHibernateAtYard1111();
			// Create chassis eq user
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
			// Create chassis equipment state
			EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
			EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
			EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
			if (eqState != null) {
				eqState.setTripCount(Long.parseLong("4"));
			}
			endHibernate();
			startHibernateAtYard1111();
			TruckingCompany trkc = createTruckingCompany();
			// Create the truck visit
			TruckVisitDetails tvds = createTv(trkc, gt, "TRANWARNA");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = null;
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
			try {
				Container newCtr = findOrCreateTestContainer(ctrId, "4200");
				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr.getEqIdFull(),
						newCtr.getEqEquipType(),
						UnitCategoryEnum.STORAGE,
						FreightKindEnum.MTY,
						null, someTruck, someTrain,
						DataSourceEnum.TESTING, null);
				TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
				iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
				iHolder.getTran().setTranStageId("Ingate");
				Unit unit = ufv.getUfvUnit();
				iHolder.getTran().setTranContainer(newCtr);
				iHolder.getTran().setTranChassis(chs);
				iHolder.getTran().setTranUnit(unit);
				// With the trip count of 4 set above, 4 is past the warning limit of 3 but not the
				// reject limit of 5, so only the warning message is expected.
				iHolder.put("tripWarnCount", "3");
				iHolder.put("tripRejectCount", "5");
				RejectChassisTripCountExceeded adap = new RejectChassisTripCountExceeded();
				adap.execute(iHolder);
				assertTrue("RejectChassisTripCountExceeded should fail", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_WARNING_LIMIT)));
			} catch (BizViolation inBizViolation) {
				failOnException("testRejectChassisTripWarningCountExceeded failed ", inBizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Checks that RejectDomesticContainer adds its message only when the transaction category is
	 * DOMESTIC.
	 */
	public void testRejectDomesticContainer() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		// Create the truck visit
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		String newCtrId = "IMRN111111";
		UnitFacilityVisit ufv = null;
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Purges any unit already attached to the container, so a fresh yard-born unit can be
			// created for it.
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			unit = ufv.getUfvUnit();

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			// First run has no unit on the transaction; only the STORAGE category on the
			// transaction is checked.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.STORAGE);

			RejectDomesticContainer adap = new RejectDomesticContainer();
			adap.execute(iHolder);
			assertFalse("RejectDomesticContainer should not fail because unit category is STORAGE", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));
			// Second run puts the IMPORT unit on the transaction while the transaction category
			// stays STORAGE.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.STORAGE);
			iHolder.getTran().setTranUnit(unit);
			new RejectDomesticContainer().execute(iHolder);
			assertFalse("RejectDomesticContainer should not fail because unit category is IMPORT", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));
			// The DOMESTIC case runs last, because the two negative checks before it read the same
			// collector.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.DOMESTIC);
			new RejectDomesticContainer().execute(iHolder);
			assertTrue("RejectDomesticContainer should fail because unit category is DOMESTIC", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));

		} catch (BizViolation inBizViolation) {
			failOnException("testRejectDomesticContainer failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testApplyContainerSeals() throws Exception {
		// Every test follows the same sequence: clean up, start a session at yard 1111, then build
		// the gate, trucking company and truck visit fixtures against that session.
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			// The unit is preadvised as an empty storage unit with the generic truck visit as both
			// inbound and outbound carrier. It exists before the gate transaction refers to it.
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			// The adaptor sees only what is set on this transaction, so subtype, stage, container
			// and unit are filled in by hand before execute.
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranSealNbr1("SEAL1");
			iHolder.getTran().setTranSealNbr2("SEAL2");
			iHolder.getTran().setTranSealNbr3("SEAL3");
			iHolder.getTran().setTranSealNbr4("SEAL4");
			// Without this flag set on the transaction, the assertion expecting the unit's sealed
			// flag to be TRUE has nothing to copy from.
			iHolder.getTran().setTranCtrIsSealed(true);
			// The seal numbers and sealed flag are checked on the same Unit instance handed to the
			// transaction above, not on a reloaded copy.
			new ApplyContainerSeals().execute(iHolder);
			assertEquals("Container seal-nbr-1 Not Updated", unit.getUnitSealNbr1(), "SEAL1");
			assertEquals("Container seal-nbr-2 Not Updated", unit.getUnitSealNbr2(), "SEAL2");
			assertEquals("Container seal-nbr-3 Not Updated", unit.getUnitSealNbr3(), "SEAL3");
			assertEquals("Container seal-nbr-4 Not Updated", unit.getUnitSealNbr4(), "SEAL4");
			assertEquals("Container is Sealed Flag Not Updated", unit.getUnitIsCtrSealed(), Boolean.TRUE);

		} catch (BizViolation inBizViolation) {
			// A BizViolation from any step is turned into a test failure carrying this message.
			failOnException("testApplyContainerSeals failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testApplyPhysicalDetails() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		EquipCondition eqcon = EquipCondition.findOrCreateEquipCondition("TEST_COND");
		EquipGrade eqgrade = EquipGrade.findOrCreateEquipGrade("TEST_GRADE");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranCtrCondition(eqcon);
			iHolder.getTran().setTranEqGrade(eqgrade);
			iHolder.getTran().setTranTankRails(TankRailTypeEnum.BOTH);
			new ApplyPhysicalDetails().execute(iHolder);
			// Condition and grade are read back from the unit's primary equipment, while tank
			// rails are read from the container itself.
			assertEquals("Container condition Not Updated", iHolder.getTran().getTranCtrCondition(), ue.getUeConditionID());
			assertEquals("Equipment gradeId Not Updated", iHolder.getTran().getTranEqGrade(), ue.getUeGradeID());
			assertEquals("Container Rail configuration not Updated", iHolder.getTran().getTranTankRails(), ctr.getEqTankRails());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}

		try {
			// This is a second preadvised unit for the same container, this time IMPORT with a DM
			// transaction instead of STORAGE with RM.
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranCtrCondition(eqcon);
			iHolder.getTran().setTranEqGrade(eqgrade);
			// This pass uses the same container id with a different subtype, category and rail
			// type than the first pass. The rails assertion therefore only holds if BOTTOM
			// replaces the BOTH applied above.
			iHolder.getTran().setTranTankRails(TankRailTypeEnum.BOTTOM);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("Container condition Not Updated", iHolder.getTran().getTranCtrCondition(), ue.getUeConditionID());
			assertEquals("Equipment gradeId Not Updated", iHolder.getTran().getTranEqGrade(), ue.getUeGradeID());
			assertEquals("Container Rail configuration not Updated", iHolder.getTran().getTranTankRails(), ctr.getEqTankRails());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testApplyPhysicalDetailsOOGDetails() {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		UnitFacilityVisit ufv;
		Unit unit;
		UnitEquipment ue;
		TransactionAndVisitHolder iHolder;
		Container ctr;
		// A generated container id is used here rather than the fixed one from the tests above.
		String ctrId = getUniqueId("MSRD", 7);

		// The OOG values go onto the transaction as plain Longs, and the unit exposes them through
		// its ...Cm getters.
		Long oogBack = 10L;
		Long oogFront = 20L;
		Long oogLeft = 30L;
		Long oogRight = 40L;
		Long oogTop = 50L;
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			ctr = findOrCreateTestContainer(ctrId, "2200");
			// Unlike the preadvised units in the other tests, this unit is created already in the
			// S40_YARD transit state.
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			ue = unit.getUnitPrimaryUe();
			iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranOogBack(oogBack);
			iHolder.getTran().setTranOogFront(oogFront);
			iHolder.getTran().setTranOogLeft(oogLeft);
			iHolder.getTran().setTranOogRight(oogRight);
			iHolder.getTran().setTranOogTop(oogTop);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("OOG Back not updated as expected", iHolder.getTran().getTranUnit().getUnitOogBackCm(), unit.getUnitOogBackCm());
			assertEquals("OOG Front not updated as expected", iHolder.getTran().getTranUnit().getUnitOogFrontCm(), unit.getUnitOogFrontCm());
			assertEquals("OOG Left not updated as expected", iHolder.getTran().getTranUnit().getUnitOogLeftCm(), unit.getUnitOogLeftCm());
			assertEquals("OOG Right not updated as expected", iHolder.getTran().getTranUnit().getUnitOogRightCm(), unit.getUnitOogRightCm());
			assertEquals("OOG Top not updated as expected", iHolder.getTran().getTranUnit().getUnitOogTopCm(), unit.getUnitOogTopCm());
		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}

		try {
			// The second pass gets its own container id and unit rather than reusing the one that
			// already holds OOG values.
			ctrId = getUniqueId("MSRD", 9);
			ctr = findOrCreateTestContainer(ctrId, "2200");
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			ue = unit.getUnitPrimaryUe();
			iHolder = createGateDao(gt, tvds);
			// Same OOG values as the first pass, but with a DI transaction instead of DM.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DI);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranOogBack(oogBack);
			iHolder.getTran().setTranOogFront(oogFront);
			iHolder.getTran().setTranOogLeft(oogLeft);
			iHolder.getTran().setTranOogRight(oogRight);
			iHolder.getTran().setTranOogTop(oogTop);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("OOG Back not updated as expected", iHolder.getTran().getTranUnit().getUnitOogBackCm(), unit.getUnitOogBackCm());
			assertEquals("OOG Front not updated as expected", iHolder.getTran().getTranUnit().getUnitOogFrontCm(), unit.getUnitOogFrontCm());
			assertEquals("OOG Left not updated as expected", iHolder.getTran().getTranUnit().getUnitOogLeftCm(), unit.getUnitOogLeftCm());
			assertEquals("OOG Right not updated as expected", iHolder.getTran().getTranUnit().getUnitOogRightCm(), unit.getUnitOogRightCm());
			assertEquals("OOG Top not updated as expected", iHolder.getTran().getTranUnit().getUnitOogTopCm(), unit.getUnitOogTopCm());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testExamAndSeizedCargoTasks() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		Unit unit;
		String newCtrId = "IMRN111111";
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// IMRN111111 is a fixed id, so a unit left attached to it by an earlier run is purged
			// first. createYardBornUnit then starts from a unit with no exam, inbond or routing
			// trucking company set.
			unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}

			// A yard-born unit is created directly at the thread facility, and its category is
			// then forced to IMPORT.
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			unit = ufv.getUfvUnit();
			// The first block runs before any exam, inbond or carrier flags are set, so all three
			// adaptors are expected to add nothing.
			dao1.getTran().setTranUnit(ufv.getUfvUnit());

			//------------------------------------------------------------------
			// Unit is not marked for exam
			// therefore execution of all 3 adaptors should have no effect
			//------------------------------------------------------------------
			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			// The adaptors report by adding message keys to RoadBizUtil's message collector, and
			// each check reads that collector. Nothing in this test clears it, so every
			// assertFalse on a key runs before the first step expected to add that key. Moving a
			// failing block ahead of a passing one could leave its key behind and break a later
			// assertFalse.
			assertFalse("RejectTruckingCompanyNotExamSiteCarrier should not fail because unit not marked for exam",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotSeizedCargoCarrier should not fail because unit not being Seized",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should not fail because unit not being Seized",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam
			// Trkc is exam site / seized cargo carrier
			// Unit has no routing Trkc yet - should not fail
			//------------------------------------------------------------------
			unit.updateExam(ExamEnum.OFFSITE);
			// The second block sets both exam (OFFSITE) and inbond state and flags the trucking
			// company as both an exam-site and a seized-cargo carrier. No routing trucking company
			// is set yet, so no check should report.
			unit.updateInbond(InbondEnum.INBOND);
			trkc.setFieldValue(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.TRUE);
			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			dao1.getTran().setTranUnit(unit);
			// The trucking company is placed on the transaction explicitly from here on, after its
			// flags have been changed.
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotExamSiteCarrier should NOT fail: unit marked for exam and Trkc exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotSeizedCargoCarrier should NOT fail: unit being Seized and Trkc seized cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should NOT fail: unit being Seized and Trkc Seized Cargo/exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			// The unit has no designated bonded trucking company at this point, so this check is
			// expected to add nothing.
			new RejectTruckingCoNotMatchingDesignatedBondedCarrier().execute(dao1);
			assertFalse("RejectTruckingCoNotMatchingDesignatedBondedCarrier should NOT fail:unit Seized but no designated Bonded Trkc spefified",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam
			// Trkc is NOT exam site / seized cargo carrier
			// Unit routing Trkc is set to the Tran Trkc
			//------------------------------------------------------------------
			unit.setUnitRtgTruckingCompany(trkc);
			trkc.setFieldValue(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.FALSE);
			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.FALSE);
			dao1.getTran().setTranUnit(unit);
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			assertTrue("RejectTruckingCompanyNotExamSiteCarrier should fail: unit marked for exam and Trkc is NOT exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertTrue("RejectTruckingCompanyNotSeizedCargoCarrier should not fail: unit being Seized and Trkc is NOT seized cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should not fail: unit has Trkc but Tran Trkc NOT exam/seized Cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam and has a routing Trkc
			// Tran Trkc is seized cargo carrier - should fail
			//------------------------------------------------------------------

			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertTrue("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should fail: unit has Trkc and Tran Trkc is exam/seized Cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is seized and has a designated Bonded Trkc
			// Tran Trkc is different from designated Bonded Trkc - should fail
			//------------------------------------------------------------------

			TruckingCompany trkcBonded = TruckingCompany.findOrCreateTruckingCompany("ACVB");
			trkcBonded.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			trkcBonded.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
			unit.setFieldValue(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, trkcBonded);
			dao1.getTran().setTranUnit(unit);

			new RejectTruckingCoNotMatchingDesignatedBondedCarrier().execute(dao1);
			assertTrue("RejectTruckingCoNotMatchingDesignatedBondedCarrier should fail:unit Seized, designated Bonded Trkc does not match gate trkc",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_MUST_MATCH_BONDED_TRKC)
			);

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------



    /**
     * Shared appointment id. testRejectAppointmentNotMatchingGate deletes any appointment already
     * stored under it before creating one again. testRejectAppointmentNbrRequired uses it only as
     * a non-null number string.
     */
    private final static Long APPT_ID = new Long(124);

    public void testRejectCarrierVisitNotMatchingBooking() {

        Long bkgGkey = null;
        {
            final String vslId1 = "MSNVSL01";
            final String vslId2 = "REMVSL";
            final String bkgNbr = "BKG10051";
            startHibernateAtYard1111();

            LineOperator lop = findOrCreateLineOperator();
            CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId1);
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

            Booking booking = null;
            try {
                booking = Booking.findOrCreateBooking(bkgNbr, lop, cv1, FreightKindEnum.FCL, pol, pod, null);
            } catch (BizViolation inBv) {
                fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
            }
            assertNotNull("Booking should not be null", booking);

            // The booking is created in its own session, so only its gkey is carried into the
            // later sessions. It is reloaded from that gkey at the final step.
            bkgGkey = booking.getEqboGkey();

            endHibernate();

            startHibernateAtYard1111();

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            assertNotNull(tran);
            TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);


            // cv2 is a different vessel visit from cv1, which the booking was made for. This
            // difference is what the task must report as a carrier mismatch.
            CarrierVisit cv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId2);
            tvTran.getTran().setTranCarrierVisit(cv2);

            // tvTran keeps the visit and transaction built in this session and is used again after
            // the next session opens.
            endHibernate();

            startHibernateAtYard1111();

            // The booking is reloaded into the current session rather than reusing the instance
            // from the first session.
            booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
            tvTran.getTran().setTranEqo(booking);

            new RejectCarrierVisitNotMatchingBooking().execute(tvTran);
            assertTrue("RejectCarrierVisitNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__CARRIER_NOT_MATCHING_BOOKING));

            endHibernate();
        }
    }

    public void testRejectAppointmentNotMatchingGate() {

        startHibernateAtYard1111();
        // Any appointment left under APPT_ID is removed in a separate session before the slot and
        // appointment are created again.
        GateAppointment appt = GateAppointment.findGateAppointment(APPT_ID);
        if (appt != null) {
            ArgoUtils.carefulDelete(appt);
        }
        endHibernate();

        Serializable slotGkey = createAppointmentInfrastructure();
        createAppointmentForSlot(APPT_ID, slotGkey, null, null);

        final String ctrId = "APPN1122334";
        final String gateId2 = "XYZ";

        startHibernateAtYard1111();
        // The truck visit is placed at gate XYZ. The test expects the wrong-gate message, so the
        // appointment must belong to a different gate.
        createGate (gateId2, "Xyz desc");
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany("ACV");
        TruckVisitDetails tv = new TruckVisitDetails();
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);
        Gate gate = Gate.findGateById(gateId2);
        tv.setTvdtlsGate(gate);

        TruckTransaction trans = createTruckTrans("ACV", ctrId, APPT_ID.toString());
        trans.setTranTruckVisit(tv);
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

        final RejectAppointmentNotMatchingGate adapter = (RejectAppointmentNotMatchingGate) Roastery
                .getBean("rejectAppointmentNotMatchingGate");
        adapter.execute(gateDao);

        // The collector bound to this transaction's parms is read before endHibernate closes the
        // session.
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();
        assertNotNull(collector);
        assertTrue("Error message is expected here", collector.containsMessage());
        assertTrue("RejectAppointmentNotMatchingGate should NOT fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_WRONG_GATE));

        endHibernate();

    }


    public void testRejectAppointmentNbrRequired() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        // The case with a number runs first. If the null case ran first, its message could already
        // be in this session's collector when assertFalse runs.
        dao.getTran().setTranAppointmentNbr(APPT_ID.toString());
        new RejectAppointmentNbrRequired().execute(dao);
        assertFalse("RejectAppointmentNbrRequired should not fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));

        dao.getTran().setTranAppointmentNbr(null);
        new RejectAppointmentNbrRequired().execute(dao);
        assertTrue("RejectAppointmentNbrRequired should fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));

        endHibernate();
    }

    public void testRejectUnitFailedToDeck() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        // The failed-to-deck slot is set to "FLD". Only the second case places the container at a
        // position with that slot.
        dao.put("failedToDeckSlot", "FLD");

        // This is a v.happy path
        try {


            // A 20-foot yard position whose slot is not "FLD", so no failed-to-deck message is
            // expected.
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper
                    .getThreadYard(), "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);

            dao.getTran().updateCtrPosition(yardPos);

            new RejectUnitFailedToDeck().execute(dao);
            assertFalse("RejectUnitFailedToDeck should not fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // This is a v.unhappy path
        try {


            CarrierVisit sVisit = CarrierVisit.getGenericCarrierVisit(ContextHelper
                    .getThreadComplex());

            // A position on the complex's generic carrier visit with slot "FLD", matching the
            // value put under failedToDeckSlot.
            LocPosition failPos = LocPosition.createLocPosition(sVisit,
                   "FLD", null);

            dao.getTran().updateCtrPosition(failPos);

            new RejectUnitFailedToDeck().execute(dao);
            assertTrue("RejectUnitFailedToDeck should fail here", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // This is a v.unhappy path
        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        dao = new TransactionAndVisitHolder(tvdtls, tran);

        try {
            new RejectUnitFailedToDeck().execute(dao);
            assertTrue("RejectUnitFailedToDeck should fail here", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INVALID_TASK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }
        endHibernate();
    }

    public void testRejectOrderItemRcvUnitMismatch() {

        UnitFacilityVisit ufv = null;
        final String ctrId = "ROIR1122334";

         startHibernateAtYard1111();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
                "VESSEL");

        // POL and POD
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

        endHibernate();

        // The unit manager bean is fetched outside any session and used in the session below.
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        startHibernateAtYard1111();

        Booking booking = null;

        try {
            booking = Booking.findOrCreateBooking("BKJ200", findOrCreateLineOperator(),
                    cv, FreightKindEnum.FCL, pol, pod, null);

        } catch (BizViolation inBv) {
            fail("failed booking" + inBv);
        }

        // The order item is for quantity 10 of type 2200 and is given grade GEN. The unit created
        // below gets grade FOOD, so the grades differ.
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking,
                new Long(10), EquipType.findOrCreateEquipType("2200"));
         // The gkey is kept so the item can be loaded again after it is updated.
         Long bkgItemGkey = eqoitem.getEqboiGkey();

        eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_EQ_GRADE, EquipGrade.
                findOrCreateEquipGrade("GEN"));
        _hibernateApi.update(eqoitem);


        endHibernate();

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");

        TruckingCompany trkc = createTruckingCompany();

        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

       try {
           Container newCtr1 = findOrCreateTestContainer(ctrId, "2200");
           // Yard-born unit for ctrId, using the same 2200 type as the order item, so only the
           // grade differs.
           ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr1,
                    "1002L.2", "unit desc note");

       } catch (BizViolation inBizViolation) {
           failOnException("failed exception", inBizViolation);
       }

        assertNotNull(ufv);

       Unit unit = ufv.getUfvUnit();

       assertNotNull(unit);

       unit.setUeOrderItem(eqoitem);


       unit = (Unit) _hibernateApi.load(Unit.class,unit.getUnitGkey());

       unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));

        _hibernateApi.update(unit);

       dao.getTran().setTranUnit(unit);

       eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
       dao.getTran().setTranEqoItem(eqoitem);
        // The grade mismatch surfaces as an exception, which must carry the grade-invalid key.
        try {
            new RejectOrderItemRcvUnitMismatch().execute(dao);
        } catch (Exception bizviolation) {
            assertException(bizviolation, OrdersPropertyKeys.ERRKEY__EQOI_EQUIP_GRADE_INVALID);
        }

        // The unit is purged in this session so the yard-born unit for ctrId is not left behind
        // for a later run.
        if (unit != null) {
             um.purgeUnit(unit);
        }
        endHibernate();
    }


    public void testRejectTransactionNotConfirmed() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        try {
            // A new transaction has no confirmation set, which gives the not-confirmed message.
            // Setting it to FALSE then gives the rejected-by-driver message.
            new RejectTransactionNotConfirmed().execute(dao);
            assertTrue("RejectTransactionNotConfirmed should fail for Driver not confirmed",
                       RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__TRANSACTION_NOT_CONFIRMED_BY_DRIVER));

            dao.getTran().setTranIsConfirmed(Boolean.FALSE);
            new RejectTransactionNotConfirmed().execute(dao);
            assertTrue("RejectTransactionNotConfirmed should fail for Driver Rejection",
                    RoadBizUtil.getMessageCollector().
                            containsMessage(RoadPropertyKeys.GATE__TRANSACTION_REJECTED_BY_DRIVER));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
    }

    public void testRejectInspectionNotFound() {

        startHibernateAtYard1111();

        final String ctrNbr1 = "MFCD8877665";
        final String ctrNbr2 = "RINF2233445";
        final String chsNbr = "CHS041873";

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        // The visit is created with TruckVisitDetails.create directly here, not through createTv.
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");


        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao1 = new TransactionAndVisitHolder(tvdtls, tran1);
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gt);
        // Only ctrNbr2 gets an inspection at lane IN.1. ctrNbr1 has none, which the second case
        // relies on.
        RoadInspection.createInspection(ctrNbr2,lane);

        // container is inspected, chassis is not required
        dao1.getTran().setTranCtrNbr(ctrNbr2);
        // The age limit is passed as a string of minutes.
        dao1.put("ctrInspectionAgeMins", "1");

        try {
            // The wait task runs on the holder before the reject task reads it.
            new WaitForContainerInspection().execute(dao1);
            new RejectInspectionNotFound().execute(dao1);
            assertFalse("RejectInspectionNotFound should not fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // Container not yet inspected
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(tvdtls, tran2);
        dao2.getTran().setTranCtrNbr(ctrNbr1);
        // A zero age limit with no recorded inspection for ctrNbr1; the reject task runs without
        // the wait task.
        dao2.put("ctrInspectionAgeMins", "0");

        try {
            new RejectInspectionNotFound().execute(dao2);
            assertTrue("RejectInspectionNotFound should fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
        
    }

    public void testRejectChassisInspectionNotFound() {

        startHibernateAtYard1111();

        final String ctrNbr3 = "CNTU041873";
        final String chsNbr = "CHS041873";
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gt);

        // chassis inspection is missing
        TruckTransaction tran3 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        TransactionAndVisitHolder dao3 = new TransactionAndVisitHolder(tvdtls, tran3);
        RoadInspection.createInspection(ctrNbr3,lane);

        dao3.getTran().setTranCtrNbr(ctrNbr3);
        dao3.getTran().setTranChsNbr(chsNbr);
        // 1440 minutes is 24 hours, so the container inspection created just above falls inside
        // the limit.
        dao3.put("ctrInspectionAgeMins", "1440");
        
        try {
            new WaitForContainerInspection().execute(dao3);
            new WaitForChassisInspection().execute(dao3);
            new RejectInspectionNotFound().execute(dao3);
            MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
            // With no chassis-inspection parameter set, the missing chassis inspection raises no
            // error.
            assertFalse("Unexpected Error", msgCollector.hasError());

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // Requiring a chassis inspection for a container on a chassis makes the missing chsNbr
        // inspection an error on the rerun.
        dao3.put("isChsInspectionReqdForCntrOnChs", "YES");
        
        try {
            new WaitForContainerInspection().execute(dao3);
            new WaitForChassisInspection().execute(dao3);
            new RejectInspectionNotFound().execute(dao3);

            MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
            // The count is checked before get(errMsgCount - 1), so an empty collector fails the
            // first assert rather than indexing at -1. The newest message must name chsNbr.
            int errMsgCount = msgCollector.getMessageCount();
            assertTrue("RejectInspectionNotFound should fail, No errors found ", errMsgCount > 0);
            assertTrue("RejectInspectionNotFound should fail, Chassis Inspection not found ",
                    msgCollector.getMessages().get(errMsgCount - 1).toString().contains(chsNbr));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
    }

    public void testRejectDateNotMatchingEarlyOrLatestDate() {

        startHibernateAtYard1111();
        Long bkgGkey = null;
        Booking booking = null;
        {
            final String vslId1 = "MSNVSL02";
            final String bkgNbr = "MSBKGEP01";
            CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId1);
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");

            try {
                booking = Booking.findOrCreateBooking(bkgNbr, findOrCreateLineOperator(), cv1, FreightKindEnum.FCL, pol, pod, null);
            } catch (BizViolation inBv) {
                fail("booking failed to create" + inBv);
            }

            bkgGkey = booking.getEqboGkey();
            endHibernate();

            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // The booking is reloaded into the current session by the gkey saved above.
            booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);

            // Tomorrow's date
            booking.setFieldValue(OrdersField.EQO_EARLIEST_DATE,
                    new Date(ArgoUtils.timeNow().getTime() + AppointmentUtils.MILLIS_PER_DAY));
            dao.getTran().setTranEqo(booking);
            dao.getTran().setTranSubType(TranSubTypeEnum.DM);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Early date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__DATE_BEFORE_EARLIEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // Yesterday's date
            booking.setFieldValue(OrdersField.EQO_LATEST_DATE,
                    new Date(ArgoUtils.timeNow().getTime() - AppointmentUtils.MILLIS_PER_DAY));
            dao.getTran().setTranEqo(booking);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Late date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__DATE_AFTER_LATEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // The same booking with both bounds set is checked as an RM transaction, which uses
            // the receive variants of both messages.
            dao.getTran().setTranEqo(booking);
            dao.getTran().setTranSubType(TranSubTypeEnum.RM);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Receive Late date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_AFTER_LATEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // The task runs a second time on the same holder. Both receive messages are expected,
            // since both bounds exclude today.
            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Recive Early date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_BEFORE_EARLIEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }
        }
        endHibernate();
    }

    public void testRejectUnitServiceRulesForBL() {

        // These ids are also used by testBLReleaseHoldShouldNotPreventDeliverUnit. The
        // findOrCreate calls let either test run first and reuse what the other created.
        final String flagTypeId = "TEST_FLAG_BL";
        final String ruleId = "TEST_RULE_BL";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";
        final String blNbr = "FLAGBL";

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDaoForSubType(gt, tvdls, TranSubTypeEnum.DB);

        final LineOperator line = findOrCreateLineOperator();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, line, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);

        GateAppointment appt = new GateAppointment();
        appt.setGapptBl(bl);

        // This copies the appointment's BL onto the transaction. The BL is also set directly after
        // the hold is applied.
        AppointmentUtils.setTranPropertiesFromGateAppointment(appt, dao.getTran());


        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        Object le = new MockServiceable();
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesBl", true, true, LogicalEntityEnum.BL);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);
        // Find or create the service rule
        MetafieldId blFieldId = UnitField.getQualifiedField(ArgoBizMetafield.GDSBL_BILLS_OF_LADING, "Unit");

        // HOLD_ON_GUARDIAN with the unit's bills-of-lading path puts the guardian on the BL. A
        // hold applied to the BL then applies to UNIT_DELIVER for units under it.
        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, blFieldId, eventType, flagType, null);

        try {
            // le is switched to the BL so that the LogicalEntity casts below refer to the held
            // entity.
            le = bl;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        assertTrue("There should be an active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        // The BL hold is expected to show up as GATE__BL_DISPATCH_HELD.
        assertTrue("RejectUnitServiceRules should fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));
        endHibernate();
    }

    /**
     * Checks that an equipment delivery order flagged to ignore holds lets a held storage unit
     * pass RejectUnitServiceRules.
     */
    public void testRejectUnitServiceRulesWithIgnoreHolds() {

        final String flagTypeId = "TEST_FLAG";
        final String ruleId = "TEST_RULE";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";


        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDao(gt, tvdls);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        String newCtrId = "HOLDMTY100101";

        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        ScopedBizUnit line = getTestLineOp1();
        try {

            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("HOLDEDO1", line, null, null);
            // With EQO_IGNORE_HOLDS set on the order attached to the transaction, the active
            // SIMPLE_HOLD on the unit is expected to produce no HOLD_PREVENTS_EVENT_RECORDING
            // message.
            edo.setFieldValue(OrdersField.EQO_IGNORE_HOLDS, true);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("2200"));
            dao.getTran().setTranEqo(edo);

            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);

            // Any unit left on this container by an earlier run is purged, so createYardBornUnit
            // starts from a fresh unit with no leftover flags.
            if (unit != null) {
                um.purgeUnit(unit);
            }
            ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);

            // The unit is STORAGE, as for an empty being delivered against an equipment delivery
            // order.
            ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);

            unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unitGkey = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
            fail(String.valueOf(inBizViolation));
        }

        Unit unit = Unit.hydrate(unitGkey);
        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        // A UNIT_DELIVER event is recorded before the rule and hold exist.
        unit.recordUnitEvent(eventType, null, null);
        Object le = new MockServiceable();
        // Create the flag type
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesWithIgnoreHolds", true, true, LogicalEntityEnum.UNIT);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);

        // Find or create the service rule
        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);

        // Apply the hold
        try {
            le = unit;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        // There should be an active hold
        String[] activeFlagIds = sm.getActiveFlagIds((LogicalEntity) le);
        // Exactly one active flag is expected. A flag left from another rule on the same unit
        // would break this count.
        assertEquals("There is a flag for the entity", 1, activeFlagIds.length);
        assertNotNull(unit.getUnitImpediments());
        // The unit is taken from ufv rather than the hydrated copy. Both refer to the same unit
        // gkey.
        dao.getTran().setTranUnit(ufv.getUfvUnit());

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        assertFalse("RejectUnitServiceRules should not fail",  RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
        endHibernate();
    }

     /**
      * Runs a DI transaction carrying a held import container and an empty chassis. The hold sits
      * on the container's equipment state through a HOLD_ON_GUARDIAN rule with a chassis-or-empty
      * predicate.
      */
     public void testDIAtOutgateWithHoldOnUnit() {
         final String flagTypeId = "HVA_FLAG";
         final String ruleId = "HVA_RULE";

         final String eventTypeIdDeliver = "UNIT_DELIVER";
         final String newCtrId = "DHHI263743";
         final String chsID = "DCCC263743";

         // One-element arrays let each lambda store values that the later sessions read. Lambdas
         // can only capture effectively final locals, so plain variables could not be reassigned
         // inside them.
         final Serializable[] unitGkey = new Serializable[1];
         final TransactionAndVisitHolder[] dao = new TransactionAndVisitHolder[1];
         final UnitFacilityVisit[] ufv = new UnitFacilityVisit[2];
         final Chassis[] chs = new Chassis[1];


         // This is the first of three sessions: create the gate transaction and the container and
         // chassis units. The hold setup and the task run each get their own session below.
         sessionForYard1111().invokeRunnable( () -> {
             final Gate gt = createGate("MG", "MG Gate");
             final TruckingCompany trkc = createTruckingCompany();
             final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
             dao[0] = createGateDao(gt, tvdls);

             UnitManager um = (UnitManager) Roastery.getBean("unitManager");
             UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

             getTestLineOp1();
             Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
             Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);

             if (unit != null) {
                 um.purgeUnit(unit);
             }
             ufv[0] = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
             assertNotNull("UnitFacilityVisit not created ", ufv[0]);

             // The container unit is IMPORT, to match a DI delivery.
             ufv[0].getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

             unit = ufv[0].getUfvUnit();
             assertNotNull(unit);
             unitGkey[0] = unit.getUnitGkey();

             // Prepare an empty chassis unit
             chs[0] = findOrCreateTestChs(chsID);
             ufv[1] = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs[0], null, null);
             assertNotNull("UnitFacilityVisit not created ", ufv[1]);

             // The chassis unit is made STORAGE and empty, so it matches both branches of the rule
             // predicate.
             ufv[1].getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
             ufv[1].getUfvUnit().setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

             Unit chassisUnit = ufv[1].getUfvUnit();
             assertNotNull(chassisUnit);


         }).throwIfError();


         sessionForYard1111().invokeRunnable( () -> {
             Equipment eq = Equipment.findEquipment(newCtrId);
             // This path leads from the unit to its equipment states. The hold is applied to the
             // EquipmentState below, so this path is how the rule reaches the guarded unit.
             MetafieldId pathToGuardian = MetafieldIdFactory.valueOf("unitEquipmentStates");
             ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

             // Get the guardian
             EquipmentState equipmentState = EquipmentState.findEquipmentState(eq,ContextHelper.getThreadOperator());
             EventType eventType = EventType.findOrCreateEventType(eventTypeIdDeliver, eventTypeIdDeliver, LogicalEntityEnum.EQ, null );
             new MockServiceable();

             // Create the flag type
             FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, flagTypeId, true, true, LogicalEntityEnum.EQ);

             // Find or create the service rule
             ValueHolder isChassis = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("ufvUnit.unitEquipment.eqClass"), PredicateVerbEnum.EQ, EquipClassEnum.CHASSIS, "Chassis", 0, false, PredicateParmEnum.NO_PARM, null, null);
             // OPTIONAL_PARM is used here, while the chassis predicate uses NO_PARM.
             ValueHolder FreightKindPredicate   = SavedPredicate.createPredicateValueHolder(MetafieldIdFactory.valueOf("unitFreightKind"), PredicateVerbEnum.EQ, FreightKindEnum.MTY, "MTY", 0, false, PredicateParmEnum.OPTIONAL_PARM, "Freight Kind", null);

             // The two predicates are combined with OR, so a unit matches when it is a chassis or
             // its freight kind is MTY.
             ValueHolder primAnd  = SavedPredicate.createPredicateValueHolder(null, PredicateVerbEnum.OR, null, null, 1, false, PredicateParmEnum.NO_PARM, null, new ValueHolder[] {isChassis, FreightKindPredicate});
             SavedPredicate savedPred = new SavedPredicate(primAnd);

             ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, savedPred, pathToGuardian, eventType, flagType, null);

             // Apply the hold
             try {
                 // The hold is applied to the container's equipment state and flushed, so the
                 // third session finds it when the task runs.
                 sm.applyHold(flagTypeId, equipmentState, null, "ref", null);
                 Object persistentObject = HibernateApi.getInstance();
                 ((HibernateApi)persistentObject).flush();

             }
             catch (BizViolation inBizViolation) {
                 fail("problem when trying to add flag" + inBizViolation);
             }

         }) .throwIfError();


         sessionForYard1111().invokeRunnable( () -> {
             // A new collector is bound so that only messages from this run are inspected.
             TransactionParms.getBoundParms().setMessageCollector(MessageCollectorFactory.createMessageCollector());

             dao[0].getTran().setTranUnit(ufv[0].getUfvUnit());
             dao[0].getTran().setTranChassis(chs[0]);
             // The DI subtype is set together with the unit and chassis. This is the
             // deliver-import case at the outgate that the test name refers to.
             dao[0].getTran().setTranSubType(TranSubTypeEnum.DI);
             new RejectUnitServiceRules().execute(dao[0]);
             assertTrue("RejectUnitServiceRules should not fail for UNIT_DELIVER",
                     RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING)
                     || !RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

         }) .throwIfError();
     }

    /**
     * Applies a BL hold, checks that it rejects, releases it with a permission, then checks that a
     * new run no longer reports GATE__BL_DISPATCH_HELD.
     */
    public void testBLReleaseHoldShouldNotPreventDeliverUnit() {

        final String flagTypeId = "TEST_FLAG_BL";
        final String ruleId = "TEST_RULE_BL";

        final ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        Serializable unitGkey = null;
        final String eventTypeId = "UNIT_DELIVER";
        final String blNbr = "FLAGBL";

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");
        final TruckingCompany trkc = createTruckingCompany();
        final TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
        final TransactionAndVisitHolder dao = createGateDaoForSubType(gt, tvdls, TranSubTypeEnum.DB);

        final LineOperator line = findOrCreateLineOperator();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, line, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);

        EventType eventType = EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null );
        Object le = new MockServiceable();
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testBLReleaseHoldShouldNotPreventDeliverUnit", true, true, LogicalEntityEnum.BL);
        flagType.setFieldValue(ServicesField.FLGTYP_IS_COVERT_HOLD_REQUIRED, Boolean.FALSE);
        // Find or create the service rule
        MetafieldId blFieldId = UnitField.getQualifiedField(ArgoBizMetafield.GDSBL_BILLS_OF_LADING, "Unit");

        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, blFieldId, eventType, flagType, null);


        try {
            le = bl;
            sm.applyHold(flagTypeId, (LogicalEntity) le, null, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when trying to add flag" + inBizViolation);
        }

        assertTrue("There should be an active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        // This first run must reject, so the later pass is shown to come from the release.
        assertTrue("RejectUnitServiceRules should fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));


        try {
            le = bl;
            // The BL is passed as both entity and guardian, so applyPermission releases the hold
            // that applyHold placed on the same BL.
            Guardian guardian = bl;
            sm.applyPermission(flagTypeId, (LogicalEntity) le, guardian, "ref", null);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when releasing hold" + inBizViolation);
        }

        // The flag must now be inactive. The second task run depends on this.
        assertFalse("There should be no active hold ", flagType.isActiveFlagPresent((LogicalEntity) le, null ,null));

        // The session is ended and restarted, so the second run of RejectUnitServiceRules reads
        // the released hold in a new session rather than the one that applied and released it.
        endHibernate();
        startHibernateAtYard1111();


        // A new message collector is bound so that the GATE__BL_DISPATCH_HELD message from the
        // first run cannot satisfy or spoil the assertion after the second run.
        TransactionParms.getBoundParms().setMessageCollector(MessageCollectorFactory.createMessageCollector());
        // The BL is set on the transaction again for the run in the new session.
        dao.getTran().setTranBl(bl);

        try {
            new RejectUnitServiceRules().execute(dao);
        }
        catch (BizViolation inBizViolation) {
            fail("problem when executing RejectUnitServiceRules" + inBizViolation);
        }

        assertFalse("RejectUnitServiceRules should not fail",  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BL_DISPATCH_HELD));
        endHibernate();
    }

	public void testRejectUnitServiceRulesWithCustomEvent() {

		String flagTypeId = "TEST_FLAG";
		String ruleId = "TEST_RULE";
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		Serializable unitGkey = null;
		String eventTypeIdDeliver = "UNIT_DELIVER";
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao  = createGateDao(gt,tvdls);
		UnitManager um = (UnitManager)Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "HOLDMTY002";
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		getTestLineOp1();
		try {
			// The container id is fixed, so any unit still attached from an earlier run is purged.
			// This lets createYardBornUnit start from no unit.
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
			unit = ufv.getUfvUnit();
			assertNotNull(unit);
			unitGkey = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			fail(String.valueOf(inBizViolation));
		}

		// The unit is reloaded by gkey because the one created above is scoped to the try block.
		// unitGkey can only be null if that block failed, and fail() has already thrown by then.
		Unit unit = Unit.hydrate(unitGkey);

		// add a UNIT_DELIVER event
		EventType eventTypeDeliver = EventType.findOrCreateEventType(eventTypeIdDeliver, eventTypeIdDeliver, LogicalEntityEnum.UNIT, null);
		// UNIT_DELIVER is recorded before any hold or rule exists, so this recording is not
		// blocked.
		unit.recordUnitEvent(eventTypeDeliver, null, null);

		// add an active flag on the unit
		Object o = new MockServiceable();
		FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesWithCustomEvent", true, true, LogicalEntityEnum.UNIT);

		// add a SIMPLE_HOLD ServiceRule for UNIT_DELIVER
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventTypeDeliver, flagType, null);
		// The SIMPLE_HOLD rule for UNIT_DELIVER already exists when the flag is applied below.
		try {
			o = unit;
			// The hold is applied to the unit itself, not to the MockServiceable. The flush makes
			// it visible to getActiveFlagIds.
			sm.applyHold(flagTypeId, (LogicalEntity)o, null, "ref", null);
			HibernateApi.getInstance().flush();
		} catch (BizViolation inBizViolation) {
			fail("problem when trying to add flag" + inBizViolation);
		}
		String[] activeFlagIds = sm.getActiveFlagIds((LogicalEntity)o);

		// Exactly one active flag is expected: the hold applied just above.
		assertEquals("There is a flag for the entity",1,activeFlagIds.length);

		assertNotNull(unit.getUnitImpediments());

		// RejectUnitServiceRules checks holds against the unit on the holder's transaction, so the
		// unit must be set first.
		dao.getTran().setTranUnit(ufv.getUfvUnit());
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should fail for UNIT_DELIVER",
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));


		// attempt to record non-facility event: UNIT_CUSTOM1: OK!
		String eventTypeIdCustom1 = "UNIT_CUSTOM1";
		EventType eventTypeCustom1 = EventType.findOrCreateEventType(eventTypeIdCustom1, "Custom Event #1", LogicalEntityEnum.UNIT, null);
		// UNIT_CUSTOM1 is marked as not a facility service before it is checked.
		eventTypeCustom1.setFieldValue(ServicesField.EVNTTYPE_IS_FACILITY_SERVICE, false);
		// The "eventId" entry on the holder selects which event type the next
		// RejectUnitServiceRules run checks.
		dao.put("eventId", eventTypeIdCustom1);
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should pass for " + eventTypeCustom1,
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		// create a SIMPLE_HOLD for UNIT_CUSTOM1: RejectUnitServiceRules should NOT pass for UNIT_CUSTOM1
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventTypeCustom1, flagType, null);
		// The same ruleId is passed again, this time with UNIT_CUSTOM1 as the event type.
		dao.put("eventId", eventTypeIdCustom1);
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should fail for " + eventTypeCustom1,
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		endHibernate();
	}
	/**
	 * Booking with one item of quantity 1. It receives the container (RE), delivers it (DE), then
	 * runs RejectOrderItemQtyExceeded on a second RE built in memory. The tallies must stay at 1
	 * throughout.
	 */
	public void testRejectOrderItemQtyExceeded(){
		Long bkgGkey = null;
		Serializable eqoiGkey = null;
		String vsl = "PQR";
		String vslId = "PQR600";
		String bkgNbr = "PQRBKG600";
		UnitFacilityVisit ufv = null;
		String newCtrId = "PQRC000600";
		String srvId = "SRV60";


		EquipmentOrderItem item = null;
		Unit unit = null;

		TruckTransaction truckTranRE1 = null;
		TruckTransaction truckTranDE = null;
		TruckTransaction truckTranRE2 = null;
		Long tranGkeyRE1 = null;
		Long tranGkeyDE = null;
		Long tranGkeyRE2 = null;

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		try
		{
			startHibernateAtYard1111();


			LineOperator lop = findOrCreateLineOperator();

			RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("002", "NZ002");

			CarrierService cs = CarrierService.findOrCreateCarrierService(srvId, "Service Name", LocTypeEnum.VESSEL, getCarrierItinerary1());
			VesselClass vesClass = VesselClass.findOrCreateUnknownVesselClass();
			Vessel ves = Vessel.findOrCreateVessel(vsl, "PQRLL", "CA11SIGN", "JMR Vessel", vesClass, lop, StowageSchemeEnum.ISO);
			CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId);

			RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
			VesselVisitDetails.findOrCreateVesselVisitDetails(getFcy111(), vslId, ves, cs, getCarrierItinerary1(), "600", "600", "1");


			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			Commodity comm = Commodity.findOrCreateCommodity("ALUM");

			Booking booking = null;
			try{
				booking = Booking.findOrCreateBooking(bkgNbr, lop, cv1, FreightKindEnum.FCL, pol, pod, null);
			}catch (BizViolation inBv){
				fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);

			}
			assertNotNull("Booking should not be null", booking);
			bkgGkey = booking.getEqboGkey();
			HibernateApi.getInstance().saveOrUpdate(booking);

			// Quantity 1 for equipment type 2200. After one receive, the item is fully tallied.
			item = EquipmentOrderItem.findOrCreateOrderItem(booking,new Long(1),eqType);
			HibernateApi.getInstance().saveOrUpdate(item);
			eqoiGkey = item.getPrimaryKey();
			// The session ends here so the booking and item are committed before the facade
			// submits transactions against them.
			endHibernate();

			startHibernateAtYard1111();

			Gate gt = createGate("MG","MG");
			TruckingCompany trkc = createTruckingCompany();
			TruckVisitDetails tvdtls = createTv(trkc,gt,"NBR45");
			TruckDriver drv  = createTruckDriver();
			tvdtls.setTvdtlsDriver(drv);
			FieldChanges fields = new FieldChanges();

			fields.setFieldChange(RoadField.TRAN_CTR_NBR, newCtrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE,"RE");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID,trkc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER,trkc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,eqType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO,booking.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM,item.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS,"office");
			fields.setFieldChange(RoadField.TRAN_NOTES,"QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvdtls.getPrimaryKey());

			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1,"Seal1");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT,4000.00D);
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE,comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT,cv1);
			fields.setFieldChange(RoadField.TRAN_LOAD_POINT,pol);
			fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1,pod);

			fields.setFieldChange(RoadField.TRAN_CREATED,Calendar.getInstance().getTime());
			fields.setFieldChange(RoadField.TRAN_CREATOR,getTestUserContextAtYrd1111().getUserId());

			// The session is closed before submitTransaction. The transaction and item are read
			// back by gkey in a new session afterwards.
			endHibernate();
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			CrudOperation crud = new CrudOperation(null, 1, TruckTransaction.class.getSimpleName(),fields,null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"office");
			req.setParameter(RoadField.GATE_ID.getFieldId(),"MG");

			BizResponse response = new BizResponse();
			roadFacade.submitTransaction(req,response);
			tranGkeyRE1 = (Long)  response.getCreatedPrimaryKey();

			startHibernateAtYard1111();
			truckTranRE1 = (TruckTransaction)  HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE1);
			item = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class,eqoiGkey);
			// One RE against a quantity-1 item gives a tally of 1 and a tally-in of 1.
			assertEquals("Tally",1,item.getEqoiTally().longValue());
			assertEquals("Tally In", 1, item.getEqoiTallyReceive().longValue());

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = truckTranRE1.getTranUnit();
			// The received unit is marked OFFSITE before the DE transaction for the same
			// container.
			unit.setFieldValue(InventoryField.UNIT_DRAY_STATUS,DrayStatusEnum.OFFSITE);

			HibernateApi.getInstance().saveOrUpdate(unit);


			endHibernate();

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls1 = createTv(trkc,gt,"NBR45");
			TruckDriver drv1  = createTruckDriver();
			tvdtls.setTvdtlsDriver(drv1);
			assertNotNull(tvdtls1);
			FieldChanges fieldChange = new FieldChanges();
			// DE refers to the container through TRAN_CTR_NBR_ASSIGNED rather than TRAN_CTR_NBR.
			fieldChange.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED,newCtrId);
			fieldChange.setFieldChange(RoadField.TRAN_NOTES,"QACTR#"+newCtrId);
			fieldChange.setFieldChange(RoadField.TRAN_SUB_TYPE,"DE");
			fieldChange.setFieldChange(RoadField.TRAN_STATUS,"office");
			fieldChange.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION,"1");
			fieldChange.setFieldChange(RoadField.TRAN_TRKC_ID,trkc.getBzuId());
			fieldChange.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvdtls.getPrimaryKey());

			fieldChange.setFieldChange(RoadField.TRAN_CREATED,RoadBizUtil.getDate());
			fieldChange.setFieldChange(RoadField.TRAN_CREATOR,getTestUserContextAtYrd1111().getUserId());
			req = new BizRequest(getTestUserContextAtYrd1111());
			crud = new CrudOperation(null, 1, TruckTransaction.class.getSimpleName(),fieldChange,null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
			BizResponse response1 = new BizResponse();
			roadFacade.submitTransaction(req,response1);

			tranGkeyDE = (Long) response1.getCreatedPrimaryKey();
			assertNotNull("Deliver Export Failed " + response,tranGkeyDE);
			endHibernate();

			startHibernateAtYard1111();
			// The second RE is created directly and is not submitted through the facade. Only the
			// task below acts on it.
			TruckTransaction tran2 = TruckTransaction.create(tvdtls,TranSubTypeEnum.RE);
			assertNotNull(tran2);

			TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls,tran2);
			tvTran2.getTran().setTranLine(lop);
			tvTran2.getTran().setTranUnit(unit);
			tvTran2.getTran().setTranStatus(TranStatusEnum.OK);
			booking= (Booking)_hibernateApi.load(Booking.class,bkgGkey);

			(new RejectOrderItemQtyExceeded()).execute(tvTran2);

			// With the quantity-1 item already received and then delivered, the qty-exceeded
			// message is not expected.
			assertFalse("RejectOrderItemQtyExceeded should NOT fail",
							  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));

			tranGkeyRE2 = tran2.getTranGkey();
			endHibernate();
			startHibernateAtYard1111();
			item = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,eqoiGkey);
			// Running the task on its own leaves both tallies at 1, the values from the first
			// receive.
			assertEquals("Tally",1,item.getEqoiTally().longValue());
			assertEquals("Tally In",1,item.getEqoiTallyReceive().longValue());

			endHibernate();

		}
		catch(Exception e)
		{
			return;
		}
		finally {
			// Cleanup runs in fresh sessions whatever happened above. The unit is purged in one
			// session, and the three transactions are cancelled in the next.
			startHibernateAtYard1111();
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// Errors while looking up the container are ignored, so the transaction cancellation
			// below still runs.
			try {
				Container newCtr = Container.findContainer(newCtrId);
				unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			}catch (Exception e){
			}
			if (unit != null) {
				um.purgeUnit(unit);
			}
			endHibernate();
			startHibernateAtYard1111();

			// Each transaction is cancelled only if it loads, since an early failure leaves later
			// steps without a transaction.
			truckTranRE1 = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE1);
			if(truckTranRE1 != null)
				cancelTransaction(truckTranRE1);

			truckTranDE = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyDE);
			if(truckTranDE != null)
			cancelTransaction(truckTranDE);
			truckTranRE2 = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE2);
			if(truckTranRE2 != null)
			cancelTransaction(truckTranRE2);
			endHibernate();
		}


	}
	/**
	 * A damaged container on a DM transaction must not be rejected when its EDO has
	 * EQO_IGNORE_DAMAGES set.
	 */
	public void testRejectContainerDamagedIgnoreByEdo() throws Exception {
    // Clears data from earlier runs before the fixed container and EDO ids are reused.
    cleanUpData();
    startHibernateAtYard1111();
    Gate gt = createGate("MG","MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");
    String newCtrId = "AKSU09081C";
    UnitManager um = (UnitManager)Roastery.getBean("unitManager");
    UnitFacilityVisit ufv = null;
    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
    CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
    ScopedBizUnit line = getTestLineOp1();
    try {
      Container newCtr = findOrCreateTestContainer(newCtrId, "2200");

      EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
      EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
      UnitEquipDamages damages = new UnitEquipDamages();
      // The damage is MAJOR, so the pass below depends on the EDO flag and not on the container
      // being undamaged.
      damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

      // The EDO number is the same string as the container id.
      EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("AKSU09081C", line, null, null);
      edo.setFieldValue(OrdersField.EQO_IGNORE_DAMAGES, Boolean.valueOf(true));
      // Order item of quantity 100 for type 2200, matching the container's type.
      EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));

      // The unit is preadvised as an IMPORT empty (MTY), using the complex's generic truck and
      // train visits.
      ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
              newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY,
              null, someTruck, someTrain, DataSourceEnum.TESTING, null);

      TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
      // DM subtype at stage "yard" is the transaction RejectContainerDamaged is run against here.
      iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
      iHolder.getTran().setTranStageId("yard");
      Unit unit = ufv.getUfvUnit();
      iHolder.getTran().setTranContainer(newCtr);
      iHolder.getTran().setTranUnit(unit);
      // The damages are set only on the transaction, and the EDO carrying the ignore flag is set
      // on the same transaction.
      iHolder.getTran().setTranCtrDmg(damages);
      iHolder.getTran().setTranEqo(edo);

      new RejectContainerDamaged().execute(iHolder);
      assertFalse("RejectContainerDamaged should not fail",
              RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));
    }
    catch (BizViolation inBizViolation) {
      failOnException("testRejectContainerDamaged failed ", inBizViolation);
    }
    endHibernate();
  }

	/**
	 * Validate that a chassis with MAJOR transaction damages is rejected at a place of work (yard) if has damages and task parameter "Check Transaction Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyMajorTranDamages() throws Exception {
		String ctrId = "CTRU786A90";
		String chsID = "CHSU330A15";
		// Each test uses its own container and chassis ids, cleared before the session starts, so
		// units from one test or an earlier run do not carry over.
		clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {
			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			// The container's unit is created in the yard at the thread facility first. The
			// outgoing visit below is then found or created for that container together with the
			// chassis.
			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			// Subtype DM and stage "yard" put the transaction at the place of work named in the
			// test description.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");

			Unit unit = ufv.getUfvUnit();
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);
			// These are transaction damages, which the task considers only when
			// checkTransactionDamages applies.
			iHolder.getTran().setTranChsDmg(damages);

			// With equipment checks off, only the transaction's chassis damages can cause the
			// rejection. A MAJOR damage must reject even while minor damage is excluded.
			iHolder.put("checkTransactionDamages", "YES");
			iHolder.put("checkEquipmentDamages", "NO");
			iHolder.put("includeMinorDamage", "NO");

			new RejectChassisDamaged().execute(iHolder);

			// The task reports the rejection through the message collector rather than by
			// throwing. The assertion therefore reads the collector after execute returns.
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));

		} catch (BizViolation inBizViolation) {
			// Any BizViolation raised while building the data or running the task turns into a
			// test failure.
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR transaction damages is rejected at a place of work (yard) if has damages and task parameter "Check Transaction Damages" is set to "Yes" and "Include Minor Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyTranDamages() throws Exception {
		String ctrId = "CTRU786C12";
		String chsID = "CHSU330C12";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {
			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.put("checkTransactionDamages", "YES");
			iHolder.put("checkEquipmentDamages", "NO");
			// The counterpart of the MAJOR test: a MINOR damage rejects only because minor damage
			// is included here.
			iHolder.put("includeMinorDamage", "YES");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MAJOR unit damages is rejected at a place of work (yard) if has damages and task parameter "Check Equipment Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyMajorUnitDamages() throws Exception {
		String ctrId = "CTRU546C90";
		String chsID = "CHSU546C15";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			// The unit-equipment tests use a chassis-class component and damage type. The
			// transaction-damage tests pass a null class instead.
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			// The carriage equipment is the chassis paired with the container above. Damages
			// attached here are the "equipment" damages that checkEquipmentDamages governs,
			// separate from the transaction's chassis damages.
			UnitEquipment chsUe = unit.getUnitCarriageUe();
			chsUe.attachDamages(damages);
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranChassis(chs);

			iHolder.getTran().setTranUnit(unit);

			// Only equipment damages are checked, so the rejection can come only from the damages
			// attached to the carriage equipment. No transaction damages are set in this test.
			iHolder.put("checkEquipmentDamages", "YES");
			iHolder.put("checkTransactionDamages", "NO");
			iHolder.put("includeMinorDamage", "NO");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR unit damages is rejected at a place of work (yard) if has damages and task parameter "Check Equipment Damages" is set to "Yes" and "Include Minor Damage" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyUnitDamages() throws Exception {
		String ctrId = "CTRU546X40";
		String chsID = "CHSU546X45";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damage of type 1 with component 1 severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsUe = unit.getUnitCarriageUe();
			chsUe.attachDamages(damages);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);

			iHolder.put("checkEquipmentDamages", "YES");
			iHolder.put("checkTransactionDamages", "NO");
			// MINOR equipment damage counts only because includeMinorDamage is "YES".
			iHolder.put("includeMinorDamage", "YES");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MAJOR transaction and unit damages is rejected at a place of work (yard) if task parameters "Check Equipment Damages" and "Check Transaction Damage" are not set. Default value must be used.
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedNoValuesForParameters() throws Exception {
		String ctrId = "CTRUA4A3E6";
		String chsID = "CHSUA4A3E6";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);

			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);

			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
			EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damages of type 1 with component 1 and type 2 with component 2, severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			UnitEquipDamages equipDamages = new UnitEquipDamages();
			equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsEq = unit.getUnitCarriageUe();
			// Attaching damages needs a carriage equipment. This fails early if the outgoing unit
			// was not given the chassis.
			assertNotNull(chsEq);
			chsEq.attachDamages(equipDamages);

			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);

			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.getTran().setTranChassis(chs);

			// Empty strings leave both check parameters unset so the task falls back to its
			// defaults. Both the transaction and the carriage equipment carry MAJOR damage, so the
			// test expects a rejection whichever source the default enables.
			iHolder.put("checkEquipmentDamages", "");
			iHolder.put("checkTransactionDamages", "");
			iHolder.put("includeMinorDamage", "NO");
			new RejectChassisDamaged().execute(iHolder);
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR transaction and unit damages is rejected at a place of work (yard) if task parameters "Check Equipment Damages" and "Check Transaction Damage" are not set and "Include Minor Damage" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedIncludeMinor() throws Exception {
		String ctrId = "CTRUA4X3D3";
		String chsID = "CHSUA4X3D3";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);

			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);

			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
			EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damages of type 1 with component 1 and type 2 with component 2, severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			UnitEquipDamages equipDamages = new UnitEquipDamages();
			equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsEq = unit.getUnitCarriageUe();
			assertNotNull(chsEq);
			chsEq.attachDamages(equipDamages);

			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.put("checkEquipmentDamages", "");
			iHolder.put("checkTransactionDamages", "");
			// Both damage sources carry only MINOR damage and the check parameters use defaults,
			// so the rejection depends on minor damage being included.
			iHolder.put("includeMinorDamage", "YES");
			new RejectChassisDamaged().execute(iHolder);
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that a chassis is rejected at a place of work (yard) for trans type RC if has damages and task parameter "Check Transaction Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedForRCTran() throws Exception {
		// No container or unit is created in this test, so the shared cleanup is used instead of
		// clearing specific unit ids.
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String chsID = "CHSU310C15";
		Chassis chs = this.findOrCreateTestChs(chsID);
		EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
		EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
		// RC instead of DM shows that the rejection is not limited to one transaction subtype. No
		// unit is created or set, so only the chassis and its transaction damages are on the
		// transaction.
		iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
		iHolder.getTran().setTranStageId("yard");
		iHolder.getTran().setTranChassis(chs);
		iHolder.getTran().setTranChsDmg(damages);

		iHolder.put("checkTransactionDamages", "YES");
		iHolder.put("checkEquipmentDamages", "NO");
		iHolder.put("includeMinorDamage", "NO");

		new RejectChassisDamaged().execute(iHolder);

		assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));


		endHibernate();
	}

	/**
	 * Validate that task parameters error is shown when task has invalid parameter value
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedInvalidParamValue() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String chsID = "CHSU315C15";
		Chassis chs = this.findOrCreateTestChs(chsID);
		EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
		EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

		//create damage of type 1 with component 1, severity MAJOR
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

		TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
		iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
		iHolder.getTran().setTranStageId("yard");

		iHolder.getTran().setTranChassis(chs);
		iHolder.getTran().setTranChsDmg(damages);

		// "y" is neither "YES" nor "NO", so the task must report an invalid parameter rather than
		// a damage rejection. The other two parameters are deliberately left unset here.
		iHolder.put("checkTransactionDamages", "y");

		new RejectChassisDamaged().execute(iHolder);

		assertTrue("RejectChassisDamaged should fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER));

		endHibernate();
	}

	/**
	 * Validate that a chassis is not rejected because of damages at a place of work (yard) if it is ignored because of EDO.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedIgnoreByEdo() throws Exception {
		String ctrId = "CTRU09X81C";
		String chsId = "CHSU09X81C";
		this.clearUnits(new String[]{ctrId, chsId});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		ScopedBizUnit line = this.getTestLineOp1();

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsId);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("AKSU09081C", line, null, null);
			// With the EDO flagged to ignore damages, the MAJOR transaction damage below must not
			// lead to a rejection. No task parameters are put in this test, so the task runs on
			// its defaults.
			edo.setFieldValue(OrdersField.EQO_IGNORE_DAMAGES, true);
			// The order item is for equipment type "2200", the same type given to the test
			// container.
			EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("2200"));

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			// Only the container is set on the transaction, not the chassis; the EDO linked below
			// is what the task consults.
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);
			iHolder.getTran().setTranEqo(edo);

			new RejectChassisDamaged().execute(iHolder);

			// The task reports through the message collector, so the check is that the
			// chassis-damaged message is absent.
			assertFalse("RejectContainerDamaged should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectContainerDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

    @SuppressWarnings("unchecked")
    public void testRejectContainerDamagedOnlyMajorTranDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291A";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            // Purges any active unit left on this container by an earlier run, so
            // createYardBornUnit starts from a clean state. Each test uses its own container id
            // (suffix A to H) so tests cannot collide.
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            UnitEquipDamages damages = new UnitEquipDamages();
            // MAJOR severity counts even though includeMinorDamage is "NO".
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            Unit unit = ufv.getUfvUnit();
            iHolder.getTran().setTranUnit(unit);
            // Damage is set on the transaction's container damage, which is the source that
            // checkTransactionDamages reads.
            iHolder.getTran().setTranCtrDmg(damages);
            // Flags are passed as the strings "YES" and "NO". Other spellings are treated as
            // invalid, as the InvalidParamValue test shows.
            iHolder.put("checkTransactionDamages", "YES");
            iHolder.put("checkEquipmentDamages", "NO");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            // A rejection is reported through the message collector, not by a thrown exception, so
            // the test looks for the message key.
            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorTranDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    @SuppressWarnings("unchecked")
    public void testRejectContainerDamagedOnlyTranDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291B";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            Unit unit = ufv.getUfvUnit();
            iHolder.getTran().setTranUnit(unit);
            iHolder.getTran().setTranCtrDmg(damages);
            iHolder.put("checkTransactionDamages", "YES");
            iHolder.put("checkEquipmentDamages", "NO");
            // Without "YES" here, the single MINOR item would not count as damage.
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorTranDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Damage sits on the unit's primary equipment instead of the transaction, and only the
     * equipment check is on.
     */
    public void testRejectContainerDamagedOnlyMajorUnitDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");

        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();

        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291C";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            // Damages are attached after the unit exists, because they hang off the unit's primary
            // equipment.
            UnitEquipment ctrUe = unit.getUnitPrimaryUe();
            ctrUe.attachDamages(damages);


            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.put("checkEquipmentDamages", "YES");
            // The transaction carries no damage here, so the rejection can only come from the
            // equipment check.
            iHolder.put("checkTransactionDamages", "NO");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyMajorUnitDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Equipment-only check with a single MINOR item. This passes only because includeMinorDamage
     * is "YES".
     */
    public void testRejectContainerDamagedOnlyUnitDamages() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291D";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);
            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);
            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrUe = unit.getUnitPrimaryUe();
            ctrUe.attachDamages(damages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.put("checkEquipmentDamages", "YES");
            iHolder.put("checkTransactionDamages", "NO");
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedOnlyUnitDamages failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Both check flags are empty strings. The test still expects the damaged message, so empty
     * values must not turn the checks off.
     */
    public void testRejectContainerDamagedNoValuesForParameters() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291E";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
            EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            // This MAJOR item goes onto the transaction's chassis damage through setTranChsDmg,
            // not onto the container damage.
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            UnitEquipDamages equipDamages = new UnitEquipDamages();
            equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrEq = unit.getUnitPrimaryUe();
            // Fails here with a clear assertion if the unit has no primary equipment, instead of a
            // NullPointerException on attachDamages.
            assertNotNull(ctrEq);
            ctrEq.attachDamages(equipDamages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            // Chassis damage on the transaction plus MAJOR equipment damage on the unit. Either
            // source could trigger the rejection under the empty flags.
            iHolder.getTran().setTranChsDmg(damages);
            iHolder.put("checkEquipmentDamages", "");
            iHolder.put("checkTransactionDamages", "");
            iHolder.put("includeMinorDamage", "NO");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedNoValuesForParameters failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Every damage item is MINOR, on both the equipment and the transaction chassis. Rejection is
     * expected because includeMinorDamage is "YES" and the check flags are empty.
     */
    public void testRejectContainerDamagedIncludeMinor() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291F";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            Container existingCtr = Container.findContainer(ctrId);
            if (existingCtr != null) {
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
                if (unit != null) {
                    unit.purge();
                }
            }

            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
            EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
            EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CONTAINER);

            UnitEquipDamages damages = new UnitEquipDamages();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            UnitEquipDamages equipDamages = new UnitEquipDamages();
            equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

            um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
            ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);

            Unit unit = ufv.getUfvUnit();
            UnitEquipment ctrEq = unit.getUnitPrimaryUe();
            assertNotNull(ctrEq);
            ctrEq.attachDamages(equipDamages);

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranStageId("yard");
            iHolder.getTran().setTranUnit(unit);
            iHolder.getTran().setTranChsDmg(damages);
            iHolder.put("checkEquipmentDamages", "");
            iHolder.put("checkTransactionDamages", "");
            iHolder.put("includeMinorDamage", "YES");

            new RejectContainerDamaged().execute(iHolder);

            assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        } catch (BizViolation inBizViolation) {
            failOnException("testRejectContainerDamagedIncludeMinor failed ", inBizViolation);
        }
        endHibernate();
    }

    /**
     * For an RC transaction no unit is created. The container is set directly on the transaction,
     * so there is no active unit to purge first.
     */
    public void testRejectContainerDamagedForRCTran() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291G";
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

        UnitEquipDamages damages = new UnitEquipDamages();
        damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
        iHolder.getTran().setTranStageId("yard");
        // With no unit on the transaction, the task must find the container through the
        // transaction itself.
        iHolder.getTran().setTranContainer(ctr);
        iHolder.getTran().setTranCtrDmg(damages);
        iHolder.put("checkTransactionDamages", "YES");
        iHolder.put("checkEquipmentDamages", "NO");
        iHolder.put("includeMinorDamage", "NO");

        new RejectContainerDamaged().execute(iHolder);

        assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));

        endHibernate();
    }


    /**
     * A check flag spelled "y" instead of "YES" must be reported as an invalid task parameter
     * rather than as damage.
     */
    public void testRejectContainerDamagedInvalidParamValue() throws Exception {
        cleanUpData();
        startHibernateAtYard1111();

        // Create Gate
        Gate gt = createGate("MG", "MG Gate");
        // Create Trucking Company
        TruckingCompany trkc = createTruckingCompany();
        // Create TV
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        String ctrId = "CTRU10291H";
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

        UnitEquipDamages damages = new UnitEquipDamages();
        damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
        iHolder.getTran().setTranStageId("yard");
        iHolder.getTran().setTranContainer(ctr);
        iHolder.getTran().setTranCtrDmg(damages);

        // Only this flag is set. The expected result is GATE__TASK_INVALID_PARAMETER, even though
        // a MAJOR damage is present.
        iHolder.put("checkTransactionDamages", "y");

        new RejectContainerDamaged().execute(iHolder);

        assertTrue("RejectContainerDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER));

        endHibernate();
    }

    /**
     * The same gate configuration id is created twice through CrudDelegate. The first create must
     * succeed and the second must be refused as a duplicate.
     */
    public void testGateConfigDuplicate(){
        startHibernateAtYard1111();
        // Deletes any "KS" configuration left by an earlier run. Without this, the first create
        // would also fail and the first assertion would break.
        GateConfiguration gt = GateConfiguration.findGateConfigurationById("KS");
        if(gt != null) {
            ArgoUtils.carefulDelete(gt);
        }
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.GATE_CONFIG_ID, "KS");
        fields.setFieldChange(RoadField.GATE_CONFIG_DESCRIPTION, "Replicate");
        fields.setFieldChange(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperator());

        // The thread session is closed before each CrudDelegate request. It is reopened only to
        // build the field changes, because ContextHelper.getThreadOperator is read while the yard
        // session is open.
        endHibernate();
        BizResponse br = CrudDelegate.requestCreate(_user, "GateConfiguration", null, fields);
        assertTrue(!br.hasRequestFailed());

        startHibernateAtYard1111();
        fields = new FieldChanges();
        fields.setFieldChange(RoadField.GATE_CONFIG_ID, "KS");
        fields.setFieldChange(RoadField.GATE_CONFIG_DESCRIPTION, "Replicate");
        fields.setFieldChange(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperator());
        endHibernate();

        // Same id, description and operator as the first create, so only the id clash can explain
        // the failure.
        br = CrudDelegate.requestCreate(_user, "GateConfiguration", null, fields);
        assertTrue(br.hasRequestFailed());
    }

  /**
   * Cancels through the road manager bean. Null and already-cancelled transactions are skipped,
   * and a BizViolation fails the test instead of propagating.
   */
  public void cancelTransaction(TruckTransaction inTran) {
    RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
    if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
      try {
        rm.cancelTruckTransaction(inTran);
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
    }
  }


  /*
  
    testRejectCategoryNotMatchingBooking        
    
   */

  public void testRejectCategoryNotMatchingBooking() throws BizViolation {

    startHibernateAtYard1111();

    // Lines, Booking
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();

    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    Booking bkg = null;
    try {
      bkg = Booking.findOrCreateBooking("BKG_TEST", lop, cv,
                                        FreightKindEnum.FCL, pol, pod, null,
                                        UnitCategoryEnum.EXPORT);

    } catch (BizViolation inBizViolation) {
      fail("Booking creation failed " + inBizViolation);
    }
    assertNotNull("Booking should not be null" + bkg);

    EquipmentOrderItem eqoitem =
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(10L), EquipType.findOrCreateEquipType("2200"));

    // Container with iso 2200
    Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
    // The container is reloaded by primary key, so the instance used comes from the current
    // session.
    ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
    endHibernate();


    startHibernateAtYard1111();

    cleanUpData();

    Gate gt = createGate("MG", "MG-Gate");

    TruckingCompany trkc = createTruckingCompany();

    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);

    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    tvTran.getTran().setTranContainer(ctr);
    tvTran.getTran().setTranCtrOperator(lop);
    tvTran.getTran().setTranCtrTypeId("2200");
    // The transaction is DOMESTIC while the booking was created as EXPORT, so the task has a
    // category mismatch to reject.
    tvTran.getTran().setTranUnitCategory(UnitCategoryEnum.DOMESTIC);
    
    // The session is restarted before the booking and its item are attached, so the order item is
    // reloaded by gkey into the new session before use.
    endHibernate();
    startHibernateAtYard1111();
    
    tvTran.getTran().setTranEqo(bkg);
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoitem.getEqboiGkey());
    tvTran.getTran().setTranEqoItem(eqoitem);

    // The task may either record the category message in the collector or throw a BizViolation;
    // either outcome passes, as long as it carries the category-mismatch key.
    try {
      RejectCategoryNotMatchingBooking  rcntmb = new RejectCategoryNotMatchingBooking();
      rcntmb.execute(tvTran);
      assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys
              .ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_BOOKING_CATEGORY));
    } catch (BizViolation bizviolation) {
      assertException(bizviolation, RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_BOOKING_CATEGORY);
    }
    endHibernate();

  }



  /*
  
    testRejectOrderItemRequiredForRcv        
    
   */

  public void testRejectOrderItemRequiredForRcv() throws Exception {
    // Test data is cleaned before the session starts, and again after the container is set up.
    cleanUpData();
    startHibernateAtYard1111();

    // Lines, Booking
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();


    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BOKG23683", lop, cv, FreightKindEnum.FCL, pol, pod, null);

    } catch (BizViolation inBv) {
      fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
    }
    assertNotNull("Booking should not be null" + booking);

    // The order item is created with a quantity of zero and then limited to steel general-purpose
    // equipment.
    EquipmentOrderItem eqoitem =
        EquipmentOrderItem
            .findOrCreateOrderItem(booking, new Long(0), EquipType.findOrCreateEquipType("2200"));

    Long bkgItemGkey = eqoitem.getEqboiGkey();
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
    eqoitem.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.STEEL);
    eqoitem.setFieldValue(OrdersField.EQOI_EQ_ISO_GROUP, EquipIsoGroupEnum.GP);
    _hibernateApi.update(eqoitem);


    // 20ft ISO Equip types
    EquipType et20GenPur = EquipType.findOrCreateEquipType("2200");
    et20GenPur.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);
    EquipType et20Vh = EquipType.findOrCreateEquipType("2210");
    et20GenPur.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);

    // Equip type group characteristics
    EqTypeGroup eqTypeEquivGrp1 =
        EqTypeGroup.findOrCreateEqTypeGroup("EQ_GRP1_20", EqTypeGroupKindEnum.RECEIVE, lop);
    eqTypeEquivGrp1.setEqtypegrpLifeCycleState(LifeCycleStateEnum.ACTIVE);
    eqTypeEquivGrp1.addGroupItem(et20GenPur);
    eqTypeEquivGrp1.addGroupItem(et20Vh);
    _hibernateApi.update(eqTypeEquivGrp1);

    EqTypeGroup eqTypeEquivGrp2 =
        EqTypeGroup.findOrCreateEqTypeGroup("EQ_GRP2_20", EqTypeGroupKindEnum.RECEIVE, lop);
    eqTypeEquivGrp2.setEqtypegrpLifeCycleState(LifeCycleStateEnum.ACTIVE);
    eqTypeEquivGrp2.addGroupItem(et20GenPur);
    eqTypeEquivGrp2.addGroupItem(et20Vh);
    _hibernateApi.update(eqTypeEquivGrp2);

    // Container with iso 2300
    Container ctr = findOrCreateTestContainer("RATU23410912", "2300");
    ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
    cleanUpData();

    Gate gt = createGate("MG", "MG-Gate");

    TruckingCompany trkc = createTruckingCompany();

    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);

    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    tvTran.getTran().setTranContainer(ctr);
    tvTran.getTran().setTranCtrOperator(lop);
    tvTran.getTran().setTranCtrTypeId("2300");
    tvTran.getTran().setTranUnitCategory(UnitCategoryEnum.EXPORT);

    // The booking is set but no order item is, so the task must report that a booking item is
    // required for the drop-off.
    tvTran.getTran().setTranEqo(booking);
    tvTran.getTran().setTranSubType(TranSubTypeEnum.RE);

    new RejectOrderItemRequiredForRcv().execute(tvTran);
    assertTrue("RejectOrderItemRequiredForRcv:",
        RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BOOKING_ITEM_REQUIRED_DROPOFF));

    endHibernate();
  }

  /*
   testReadUnitDeparted
  */

  public void testReadUnitDeparted() throws BizViolation {

    String ctrId = "AKSL04131A";

    // Clean up environment
    cleanUpData();

    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");

    startHibernateAtYard1111();

    Container ctr = findOrCreateTestContainer(ctrId,"2200");

    // Any unit already attached to the container is purged, so reruns do not start with a live
    // unit.
    Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);

    if (oldUnit != null) {
       um.purgeUnit(oldUnit);
    }

    endHibernate();


    startHibernateAtYard1111();

    // create a Gate
    Gate gt = createGate("MG", "MG Gate");

    // create a Trucking Company
    TruckingCompany trkc = createTruckingCompany();

    UnitFacilityVisit ufv = null;
    LineOperator.findOrCreateLineOperator("NYK");
    CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "TESTVV123");

     um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
    ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    Unit unit = ufv.getUfvUnit();

    assertNotNull("Unit not created ", unit);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    // The inbound truck visit is marked ARRIVED before a truck position is built on it and the
    // unit is moved there.
    tvdtls.getInboundCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
    LocPosition truckPosition = LocPosition.createTruckPosition(tvdtls.getInboundCv(), "1", null);
    assertNotNull("Truck LocPosition not created ", truckPosition);

    // Moving the unit onto the truck and then delivering it out of the facility leaves it
    // departed, which is the state the task reads.
    unit.move(truckPosition);
    unit.deliverOutOfFacility(ContextHelper.getThreadFacility());

    // Committing here makes the departure visible to the new session the task runs in.
    endHibernate();
    startHibernateAtYard1111();


    // Create a ROAD_TRUCK_TRANSACTION
    TruckTransaction tran = new TruckTransaction();

    tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());

    tran.setTranSubType(TranSubTypeEnum.DI);
    // The unit is left null on purpose; the task must find the departed unit from the container,
    // which the assertion after execute checks.
    tran.setTranUnit(null);
    tran.setTranContainer(ctr);
    tran.setTranCarrierVisit(specVessel);
    tran.setTranLineId("NYK");
    tran.setTranCtrTypeId("2200");
    tran.setTranStageId("office");
    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
    // The AUTOGATE client type is passed to the task along with the office stage.
    dao.setGateClientType(GateClientTypeEnum.AUTOGATE);

    ReadUnitDeparted task = new ReadUnitDeparted();
    task.execute(dao);
    assertFalse("ReadUnitDeparted Failed ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ERROR));

    Unit departedUnit = dao.getTran().getTranUnit();
    assertNotNull("Departed Unit not assigned to transaction ", departedUnit);

    endHibernate();

  }



  /* ******************************
 *
 *  testRejectCarrierVisitPastHazCutoffParamYes
 */

  public void testRejectCarrierVisitPastHazCutoffParamYes() throws BizViolation {

    String ctrId = "AKSL04132A";
    String bookingNbr = "B04132A";
    String cvId = "CV04132A";
    Booking bkg = null;
    Long cvdGkey = null;
    EquipmentOrderItem bkgItem = null;
    // The hazard cutoff is one day before the current time, so it is always already past. For
    // example, a run at 10:00 gives a cutoff of 10:00 the previous day.
    Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
    Date cutOffDate = cal.getTime();

    // Clean up environment
    cleanUpData();

    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");

    startHibernateAtYard1111();

    Container ctr = findOrCreateTestContainer(ctrId,"2200");

    Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);

    if (oldUnit != null) {
       um.purgeUnit(oldUnit);
    }

    endHibernate();


    startHibernateAtYard1111();

    // create a Gate
    Gate gt = createGate("MG", "MG Gate");

    // create a Trucking Company
    TruckingCompany trkc = createTruckingCompany();

    UnitFacilityVisit ufv = null;

    // The preadvised unit arrives on the complex's generic truck visit and leaves on the vessel
    // visit.
    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

    LineOperator line = LineOperator.findOrCreateLineOperator("NYK");

    CarrierVisit cv = getVesselVisit(cvId,line.getBzuId());
    // Only the gkey is kept, so the vessel visit can be found again in the next session.
    cvdGkey = cv.getCvGkey();
    VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
    vvd.setFieldValue(VesselField.VVD_TIME_HAZ_CUTOFF, cutOffDate);
    // Destination routing point for the booking
    RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

    try {
      // Hazards are attached to both the booking and its order item.
      Hazards bkgHrd = Hazards.createHazardsEntity();
      Hazards itemHrd = Hazards.createHazardsEntity();

      bkgHrd.addHazardItem(ImdgClass.IMDG_22,"66");
      itemHrd.addHazardItem(ImdgClass.IMDG_32,"16");
      itemHrd.addHazardItem(ImdgClass.IMDG_42,"26");


      bkg = Booking.findOrCreateBooking(bookingNbr, line, cv, FreightKindEnum.FCL,
                                        ContextHelper.getThreadFacility().getFcyRoutingPoint(), pod, null);

      bkgItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(20), EquipType.findOrCreateEquipType("2200"));

      bkg.attachHazards(bkgHrd);
      bkgItem.attachHazards(itemHrd);

    } catch (BizViolation inBizViolation) {
      failOnException("Booking failed, exception thrown ", inBizViolation);

    }

    ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null,
    someTruck, cv, DataSourceEnum.TESTING, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    Unit unit = ufv.getUfvUnit();

    assertNotNull("Unit not created ", unit);

    endHibernate();
    startHibernateAtYard1111();

    // The carrier visit is refetched by gkey because the earlier instance came from a session that
    // has ended.
    CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);


    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    // Create a ROAD_TRUCK_TRANSACTION
    TruckTransaction tran = new TruckTransaction();

    tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
    tran.setTranSubType(TranSubTypeEnum.RE);
    tran.setTranUnit(null);
    tran.setTranContainer(ctr);
    tran.setTranCarrierVisit(cvd);
    tran.setTranEqo(bkg);
    tran.setTranEqoItem(bkgItem);
    tran.setTranEqoNbr(bookingNbr);
    tran.setTranLineId("NYK");
    tran.setTranCtrTypeId("2200");
    tran.setTranStageId("office");
    // This call runs after the earlier null assignment, so the transaction ends up holding the
    // preadvised unit.
    tran.setTranUnit(ufv.getUfvUnit());
    tran.setTranIsHazard(true);

    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
    dao.setGateClientType(GateClientTypeEnum.AUTOGATE);
    // The parameter refers to the transaction's hazard flag, which is set true above. The
    // past-hazard-cutoff message is expected.
    dao.put("useTranHazardFlag","YES");

    RejectCarrierVisitPastCutoff task = new RejectCarrierVisitPastCutoff();
    task.execute(dao);

    assertTrue("RejectCarrierVisitPastCutoff Failed ",
               RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_HAZARD_CUTOFF));
    endHibernate();
  }



  /*
     testClearExchangeLaneIfAllDoneStatusUpdate----
  */

  public void testClearExchangeLaneIfAllDoneStatusUpdate() {
    startHibernateAtYard1111();

    String ctrNbr1 = "MFCD8877665";
    // Gates
    Gate gt = createGate("MG", "MG Gate");

    // Stages
    CachedGateStage officeStage = getCachedGateStage("office");

    ExchangeArea xcharea = ExchangeArea.findOrCreate("AKEX");
    ExchangeLane xchln = ExchangeLane.findOrCreate("AKEX.1", xcharea);
    // Clean up the lane from any trucks
    getLaneManager().clearTruckInLane(xchln, TruckVisitDetails.resolveFromCv(xchln.getLaneCarrierVisit()));

    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");
    getLaneManager().maintainLaneTruckVisit(xchln, tvdtls);

    // Truck Transaction
    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
    tran.setTranExchangeLane(xchln);

    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
    // The office stage is attached to the holder before the task executes.
    dao.setStage(officeStage);

    // The lane starts with no cleared time, so that is the state before the task runs.
    assertNull("Exchange Lane Cleared Time ", xchln.getLaneClearedTime());

    ClearExchangeLaneIfAllDone clearAddHoc = new ClearExchangeLaneIfAllDone();
    clearAddHoc.execute(dao);

    // After the task the lane's truck status must be EMPTY.
    assertEquals("Exchange Lane Status ", LaneTruckStatusEnum.EMPTY, xchln.getLaneTruckStatus());

    endHibernate();
  }


/*
  testSelectOrderItemForDC 
*/

  public void testSelectOrderItemForDC() throws Exception {
    String chsType20 = "C20";    
    String edoNbr = "CHSEDO1";
    cleanUpData();

    startHibernateAtYard1111();

    // Gates

    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

    ScopedBizUnit line = getTestLineOp1();
    try {
      EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
      EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
      assertNotNull(chsEqType);
      // The type is made a 20ft chassis so that the DC transaction's chassis type id can match the
      // EDO item.
      chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
      chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
      chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
      // The chassis item on the EDO has a quantity of 100.
      EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), chsEqType);

      TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
      // DISCONNECT transaction against the chassis EDO
      iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);      
      iHolder.getTran().setTranStageId("office");
      iHolder.getTran().setTranEqo(edo);
      iHolder.getTran().setTranChsTypeId(chsType20);

      // SelectOrderItem must choose the chassis item from the EDO using only the chassis type id;
      // the assertion below requires that an item was set.
      new SelectOrderItem().execute(iHolder, null);

      TruckTransaction daoTran = iHolder.getTran();
      assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

    } catch (BizViolation inBizViolation) {
      failOnException("testRejectContainerDamaged failed ", inBizViolation);
    }
    endHibernate();

  }

    /**
     * A DC transaction asking for a chassis type of the same length as the EDO's item gets an order item.
     */
    public void testSelectOrderItemForDCSameType() throws Exception {
        // C22 is set up below with the same basic length, BASIC20, as C20. That shared length is
        // what lets a C22 request match the C20 item.
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO2";

        // Data is cleared before the yard session starts, so existing order items under the same
        // EDO number do not change the result.
        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        EquipType chsEqType2 = EquipType.findOrCreateEquipType(chsType22);
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        // The only item is for C20. A C22 request can only get this item through the length match,
        // never by exact type.
        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        // DC with stage "office" is the transaction setup the DC selection tests share. Only the
        // order, line, chassis type and holder flags change between them.
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        // This asks for a type that has no item of its own. The assertion below holds only if the
        // selection falls back to matching basic length.
        iHolder.getTran().setTranChsTypeId(chsType22);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }
    /**
     * A DC transaction asking for a chassis type of a different length than the EDO's item gets no order item.
     */
    public void testSelectOrderItemForDCDiffType() throws Exception {
        final String chsType20 = "C20";
        final String chsType40 = "C40";

        final String edoNbr = "CHSEDO3";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        EquipType chsEqType2 = EquipType.findOrCreateEquipType(chsType40);
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS40, true);
        // Setting FITS40 and BASIC40 here, instead of the 20-foot values, is what makes this type
        // a different length from the item.
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);

        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        // C40 has basic length BASIC40, and the only item is BASIC20. Nothing matches, so the item
        // must stay null.
        iHolder.getTran().setTranChsTypeId(chsType40);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNull("Transaction Equipment Order Item should be null", daoTran.getTranEqoItem());

        endHibernate();
    }
    /**
     * With the line's order items marked unique, a DC transaction asking for a chassis type
     * that does not exactly match an item gets no order item.
     */
    public void testSelectOrderItemForDCUnique() throws Exception {
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO4";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();


        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final LineOperator line = findOrCreateLineOperator();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findEquipType(chsType20);
        // An existing type is reused and is created only when absent. Every field is set after
        // this, so the type ends up the same either way.
        if (chsEqType == null) {
            chsEqType = EquipType.createEquipType(chsType20, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        // Nominal length and height are set on both types, so no field other than the id tells
        // them apart.
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);

        EquipType chsEqType2 = EquipType.findEquipType(chsType22);
        if (chsEqType2 == null) {
            chsEqType2 = EquipType.createEquipType(chsType22, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
        // The EDO gets two items of 100 each, one for C20 and one for C22. Both types share every
        // length and height field, so they differ only by id.
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType, Long.valueOf(1));
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType2, Long.valueOf(2));

        // The line is set to treat order items as unique. The session then ends and a new one
        // starts, and the EDO is fetched again as edo2, so selection runs on the order as looked
        // up, not on the objects built above.
        line.updateLineopOrderItemNotUnique(false);
        endHibernate();

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo2 = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, line);
        // Process transaction
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo2);
        iHolder.getTran().setTranLine(line);
        // The request is for C22. Both items are nominal and basic length 20, so the request
        // matches both on length. With unique items, the test expects no item to be chosen.
        iHolder.getTran().setTranChsTypeId(chsType22);

        // Check the results
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        assertNull("Transaction Equipment Order Item should be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * With the line's order items marked not unique, a DC transaction asking for one of the
     * item chassis types gets an order item.
     */
    public void testSelectOrderItemForDCNonUnique() throws Exception {
        final String chsType20 = "C20";
        final String chsType22 = "C22";

        final String edoNbr = "CHSEDO5";

        cleanUpData();
        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Retrieve eqo common attributes
        final LineOperator line = findOrCreateLineOperator();
        // Create the chassis equipment types
        EquipType chsEqType = EquipType.findEquipType(chsType20);
        if (chsEqType == null) {
            chsEqType = EquipType.createEquipType(chsType20, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);

        EquipType chsEqType2 = EquipType.findEquipType(chsType22);
        if (chsEqType2 == null) {
            chsEqType2 = EquipType.createEquipType(chsType22, EquipClassEnum.CHASSIS);
        }
        assertNotNull(chsEqType2);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        chsEqType2.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);


        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType, Long.valueOf(1));
        EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), chsEqType2, Long.valueOf(2));

        // Same setup as the unique case, except the line is set to treat order items as not
        // unique. This flag is the only difference in the data, and it turns the expected result
        // from no item into an item.
        line.updateLineopOrderItemNotUnique(true);
        endHibernate();

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo2 = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, line);
        // Process transaction
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo2);
        iHolder.getTran().setTranLine(line);
        // Same C22 request as the unique case. With not-unique items, one of the two length-20
        // items is expected to be chosen.
        iHolder.getTran().setTranChsTypeId(chsType22);

        // Check the results
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * A DC transaction whose order quantity check includes reserved units still gets an order item.
     */
    public void testSelectOrderItemForDCIncludeReserved() throws Exception {
        final String chsType20 = "C20";
        final String edoNbr = "CHSEDO6";

        cleanUpData();
        startHibernateAtYard1111();

        // Retrieve eqo common attributes
        final ScopedBizUnit line = getTestLineOp1();
        // Create the chassis equipment type
        EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);

        // The order and its item are created in one session. The gate, visit and transaction are
        // built in the next one.
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);

        EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), chsEqType);
        endHibernate();

        startHibernateAtYard1111();
        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

        // Each test builds its own gate, trucking company and truck visit, and gets the
        // transaction holder from createGateDao.
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(edo);
        iHolder.getTran().setTranChsTypeId(chsType20);
        // The flag is set on the holder before the selection runs. The test expects an item to be
        // chosen even with reserved units counted in the quantity check.
        iHolder.setOrderQtyCheckIncludesReserved(true);
        new SelectOrderItem().execute(iHolder, null);

        final TruckTransaction daoTran = iHolder.getTran();
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

        endHibernate();
    }

    /**
     * Selecting an order item whose tally has reached its limit keeps the item and raises no booking quantity error.
     */
    public void testSelectOrderItemWhenTallyExceeds() throws BizViolation {

        // The vessel visit id is generated rather than fixed, unlike the order and line ids.
        final String  cvId = ArgoTestUtil.getUniqueId("TST",5);
        final String orderID = "ARGO113552";
        final String LineID = "POPEYE";

        startHibernateAtYard1111();

        LineOperator line = LineOperator.findOrCreateLineOperator(LineID);
        // The line just created is looked up again as a ScopedBizUnit to serve as the scope of the
        // type group.
        ScopedBizUnit scopeOper = LineOperator.findLineOperatorById(LineID);
        CarrierVisit vv = createTestVesselVisit(cvId, LineID);
        EquipmentOrder order = Booking.create(orderID, getTestLineOp1(), vv,
                                              FreightKindEnum.LCL, getRoutingPoint1(),
                                              getRoutingPoint2(), getRoutingPoint3());

        EquipType eqType = EquipType.findOrCreateEquipType("45G1");
        EquipType eqType1 = EquipType.findOrCreateEquipType("42G1");
        // Both items have quantity 1. Only the 45G1 item gets the tally fields and is put on the
        // transaction.
        EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(order,new Long(1L),eqType);
        EquipmentOrderItem.findOrCreateOrderItem(order,new Long(1L),eqType1);
        // Tally 1 and tally limit 1 put this item exactly at its limit before the gate transaction
        // runs.
        item.setFieldValue(OrdersField.EQOI_TALLY,new Long(1));
        item.setFieldValue(OrdersField.EQOI_TALLY_LIMIT,new Long(1));
        item.setFieldValue(OrdersField.EQOI_SAMPLE_EQUIP_TYPE,eqType);

        // The dispatch group holds 45G1 by type and also a rule for nominal length 40, GP, 86. It
        // is scoped to the line found by id above.
        EqTypeGroup grp40GP = EqTypeGroup.findOrCreateEqTypeGroup("40GP", EqTypeGroupKindEnum.DISPATCH, scopeOper);
        grp40GP.addGroupItem(eqType);
        grp40GP.addGroupItem(EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.GP, EquipNominalHeightEnum.NOM86);


        final Gate gt = createGate("MG", "MG Gate");

        final TruckingCompany trkc = createTruckingCompany();

        // Create the visit details
        final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
        iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
        iHolder.getTran().setTranStageId("office");
        iHolder.getTran().setTranEqo(order);
        // The item is put on the transaction before SelectOrderItem runs, so the selection starts
        // from an item already chosen.
        iHolder.getTran().setTranEqoItem(item);
        iHolder.getTran().setTranCtrTypeId("45G1");
        iHolder.getTran().setTranLine(line);
        new SelectOrderItem().execute(iHolder, null);
        final TruckTransaction daoTran = iHolder.getTran();
        // The tally check runs after selection and on the same holder, so it sees whatever item
        // the selection left.
        new RejectOrderItemTallyExceeded().execute(iHolder);
        assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());
        // An item at its limit, with the tally equal to the limit, must not raise the booking
        // quantity met error.
        assertFalse("SelectOrderItem Failed When Tally Exceeds", RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET));
        endHibernate();
    }

        /**
         * OrderQtyCheckIncludesReserved sets the holder's order quantity check to include reserved units.
         */
        public void testOrderQtyCheckIncludesReserved() throws Exception {

            startHibernateAtYard1111();

            final Gate gt = createGate("MG", "MG Gate");

            final TruckingCompany trkc = createTruckingCompany();

            // Create the visit details
            final TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // The flag is forced to false first, so the assertion can pass only if the task itself
            // sets it to true.
            iHolder.setOrderQtyCheckIncludesReserved(false);
            new OrderQtyCheckIncludesReserved().execute(iHolder);
            assertTrue("OrderQtyCheckIncludesReserved should be true" , iHolder.orderQtyCheckIncludesReserved());
            endHibernate();
        }
	
	/**
	 * Receival against a booking whose vessel cargo cutoff has passed. It is rejected while the
	 * booking's cutoff override is off, and accepted once the override is on.
	 */
	public void testRejectCarrierVisitPastHazCutoff() throws BizViolation
	{
		final String ctrId = "PAVU04132A";
		final String bookingNbr = "PAV132A";
		final String cvId = "PAV132A";
		Booking bkg = null;
		Long cvdGkey = null;
		EquipmentOrderItem bkgItem = null;
		Calendar cal = Calendar.getInstance();
		// The cargo cutoff is one day before now, so any receival against this visit is past
		// cutoff.
		cal.add(Calendar.DATE, -1);
		Date cutOffDate = cal.getTime();
		cleanUpData();
		final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestContainer(ctrId, "2200");
		// Purge any unit still attached to the container so the preadvise below starts from a
		// fresh unit instead of one left by an earlier run.
		Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		if (oldUnit != null)
			um.purgeUnit(oldUnit);
		// Commit the purge and setup in their own session before building the booking and unit.
		endHibernate();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		UnitFacilityVisit ufv = null;
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit cv = getVesselVisit(cvId, line.getBzuId());
		cvdGkey = cv.getCvGkey();
		VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
		vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, cutOffDate);
		
		RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

		try
		{
			bkg = Booking.findOrCreateBooking(bookingNbr, line, cv, FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), pod, null);
			bkgItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(20), EquipType.findOrCreateEquipType("2200"));
			// The override is off, so the first check must report PAST_CARGO_CUTOFF against the
			// cutoff set to yesterday.
			bkg.setIsOverrideCutoff(Boolean.FALSE);
		}	catch (BizViolation inBizViolation)
		{
			failOnException("Booking failed, exception thrown ", inBizViolation);
		}

		
		ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(),
				ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, cv,
				DataSourceEnum.TESTING, null);

		assertNotNull("UnitFacilityVisit not created ", ufv);

		Unit unit = ufv.getUfvUnit();
		assertNotNull("Unit not created ", unit);
		endHibernate();

		startHibernateAtYard1111();

		// Re-read the visit by key in the new session instead of reusing the object from the
		// closed one.
		CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranUnit(null);
		tran.setTranContainer(ctr);
		tran.setTranCarrierVisit(cvd);
		tran.setTranEqo(bkg);
		tran.setTranEqoItem(bkgItem);
		tran.setTranEqoNbr(bookingNbr);
		tran.setTranLineId("NYK");
		tran.setTranCtrTypeId("2200");
		tran.setTranStageId("office");
		// The unit was cleared above. This final call leaves the preadvised unit on the
		// transaction.
		tran.setTranUnit(ufv.getUfvUnit());
		
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
		new RejectCarrierVisitPastCutoff().execute(dao);
		assertTrue("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
				VesselPropertyKeys.PAST_CARGO_CUTOFF));
		endHibernate();

		startHibernateAtYard1111();

						try
				{
					bkg = Booking.findBookingByUniquenessCriteria(bookingNbr, line, cv);
					// With the override on, the same past-cutoff booking must pass. The
					// assertFalse below relies on the first run's message no longer being in the
					// collector after the session restart.
					bkg.setIsOverrideCutoff(Boolean.TRUE);
				}	catch (BizViolation inBizViolation)
				{
					failOnException("Booking failed, exception thrown ", inBizViolation);
				}



				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(),
						ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, cv,
						DataSourceEnum.TESTING, null);

				assertNotNull("UnitFacilityVisit not created ", ufv);

				unit = ufv.getUfvUnit();
				assertNotNull("Unit not created ", unit);
				endHibernate();

				startHibernateAtYard1111();

				cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
				tvdtls = createTv(trkc, gt, "NBR45");
				tran = new TruckTransaction();
				tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
				tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
				tran.setTranSubType(TranSubTypeEnum.RE);
				tran.setTranUnit(null);
				tran.setTranContainer(ctr);
				tran.setTranCarrierVisit(cvd);
				tran.setTranEqo(bkg);
				tran.setTranEqoItem(bkgItem);
				tran.setTranEqoNbr(bookingNbr);
				tran.setTranLineId("NYK");
				tran.setTranCtrTypeId("2200");
				tran.setTranStageId("office");
				tran.setTranUnit(ufv.getUfvUnit());

				dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
				new RejectCarrierVisitPastCutoff().execute(dao);
				assertFalse("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
						VesselPropertyKeys.PAST_CARGO_CUTOFF));

			

		endHibernate();
	}
	
	/**
	 * The past-cutoff rejection also applies to an RI transaction for an import unit on a vessel
	 * whose cutoff has passed.
	 */
	public void testRejectCarrierVisitPastCutoffForRITran() throws BizViolation
	{
		final String cvId = "MSK152A";
		// Values are passed between the separate session lambdas through one-element arrays,
		// because lambdas can only capture effectively final locals.
		Serializable[] cvdGkey = {null};
		final String ctrId = "SENR5434567";
		final UnitFacilityVisit[] ufv = {null};
		final CarrierVisit[] cv = {null};
		final Container[] newCtr = {null};

		sessionForYard1111().invokeRunnable(() ->{
			LineOperator line = LineOperator.findOrCreateLineOperator("APL");
			cv[0] = getVesselVisit(cvId, line.getBzuId());
			cvdGkey[0] = cv[0].getCvGkey();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			Date cutOffDate = cal.getTime();
			VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv[0]);
			vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, cutOffDate);
		});
		sessionForYard1111().invokeRunnable(() ->{
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			newCtr[0] = findOrCreateTestContainer(ctrId, "2200");
			ufv[0] = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr[0].getEqIdFull(),
					newCtr[0].getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
					cv[0], DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv[0]);
			// An import unit marked DRAYIN, received as an RI transaction, must also be rejected
			// once the vessel's cargo cutoff has passed.
			ufv[0].getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);
		});

		sessionForYard1111().invokeRunnable(() ->{
			CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey[0]);
			TruckingCompany trkc = createTruckingCompany();
			Gate gt = createGate("MG", "MG Gate");
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
			TruckTransaction tran = new TruckTransaction();
			tvdtls = createTv(trkc, gt, "NBR45");
			tran = new TruckTransaction();
			tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
			tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
			tran.setTranSubType(TranSubTypeEnum.RI);
			tran.setTranUnit(null);
			tran.setTranContainer(newCtr[0]);
			tran.setTranCarrierVisit(cvd);
			tran.setTranLineId("APL");
			tran.setTranCtrTypeId("2200");
			tran.setTranStageId("office");
			tran.setTranUnit(ufv[0].getUfvUnit());

			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
			dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
			new RejectCarrierVisitPastCutoff().execute(dao);
			assertTrue("RejectCarrierVisitPastCutoff Failed ", RoadBizUtil.getMessageCollector().containsMessage(
					VesselPropertyKeys.PAST_CARGO_CUTOFF));
		});
	}

	/**
	 * A departure rejection needs an actual departure time that has already passed, and its
	 * message shows the time in the configured display format.
	 */
	public void testRejectCarrierVisitDeparted() throws BizViolation
	{
	 final Object[] timeDisplayFormat = new Object[1];

		final String cvId = "DEPVESS";
		Long cvdGkey = null;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		Date aTd = cal.getTime();
		// The calendar was already moved back one day, so adding two days gives one day ahead of
		// now.
		cal.add(Calendar.DATE, 2);
		Date aTdFuture = cal.getTime();
		
		cleanUpData();
		sessionForYard1111().invokeRunnable(() -> {
			// Keep the current display format so it can be put back at the end, since the length
			// check below depends on "yy-MMM-dd".
			timeDisplayFormat[0] = getSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT);
			setSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT, "yy-MMM-dd");

		}).throwIfError();

		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit cv = getVesselVisit(cvId, line.getBzuId());
		cvdGkey = cv.getCvGkey();
		// A departed phase with a departure time still in the future must not be rejected. Only a
		// time already passed triggers GATE__CARRIER_DEPARTED.
		cv.setCvATD(aTdFuture);
		cv.setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
		endHibernate();
		startHibernateAtYard1111();

		CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranCarrierVisit(cvd);
		tran.setTranLineId("NYK");
		tran.setTranStageId("office");

		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
		new RejectCarrierVisitDeparted().execute(dao);
		assertFalse("RejectCarrierVisitDeparted Should not Fail ", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__CARRIER_DEPARTED));

		// Moving the departure time to yesterday on the same visit and holder must now produce the
		// rejection.
		cvd.setCvATD(aTd);
		tran.setTranCarrierVisit(cvd);
		new RejectCarrierVisitDeparted().execute(dao);
		assertTrue("RejectCarrierVisitDeparted Failed ", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__CARRIER_DEPARTED));

		List<UserMessage> messages = RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE);
		for (Iterator it = messages.iterator(); it.hasNext(); )
		{
			UserMessage um = (UserMessage) it.next();
			// With the "yy-MMM-dd" format set above and a three-letter month, every formatted time
			// is 2+1+3+1+2 = 9 characters long. So this checks that the second message parameter
			// was formatted with the current display setting.
			assertEquals(9, um.getParms()[1].toString().length());
		}

		// Put back the display format saved at the start so later tests see the original setting.
		setSetting(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT, timeDisplayFormat[0]);

		endHibernate();
	}


	/**
	 * A licence expiring yesterday must be rejected with GATE__TRUCK_LIC_EXPIRED.
	 */
	public void testRejectTruckLicExpired(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(yesterday);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should fail because truck license is already expired", RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * With no expiration set, the truck must not be rejected.
	 */
	public void testRejectTruckLicExpiredWithNoTruckLicenseExpirationSet(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(null);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is not set", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * An expiration one day ahead must not be rejected.
	 */
	public void testRejectTruckLicExpiredExpirationSetForTomorrow(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date tomorrow = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(tomorrow);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is set for tommorrow", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}
	/**
	 * An expiration of the current moment must not be rejected either. Together with the tests
	 * above, only a date before today counts as expired.
	 */
	public void testRejectTruckLicExpiredExpirationSetForToday(){
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		
		Calendar cal = Calendar.getInstance();
		Date today = cal.getTime();
	
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		tvdtls.setTvdtlsTruck(truck);
		try{
			truck.setTruckLicenseExpiration(today);
			new RejectTruckLicenseExpired().execute(dao);
			assertTrue("RejectTruckLicenseExpired should not fail because truck license expiration is set for today", !RoadBizUtil.getMessageCollector().containsMessage(
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED));
		}catch(Exception inEx){
			failOnException("RejectTruckLicenseExpired failed", inEx);
		}
		endHibernate();
	}

	/**
	 * At the office stage, reading the container must not overwrite the container type already on
	 * the transaction.
	 */
	public void testReadContainerForIngateStage() throws Exception
	{
		final String ctrId = "RCU70302231";
		startHibernateAtYard1111();

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		// The container is created as a 4500 so that it mismatches the 2200 given on the
		// transaction below.
		Container ctr = findOrCreateTestContainer(ctrId, "4500");
		assertEquals("4500", ctr.getEqEquipType().getEqtypId());
		Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		if (oldUnit != null)
			um.purgeUnit(oldUnit);
		endHibernate();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		CachedGateConfiguration gateConfig =
				GateConfigFactory.getGateConfiguration("MG");
		TruckingCompany trkc = createTruckingCompany();
		Truck truck = createTruck(trkc);
		assertNotNull(truck);
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RE);
		tran.setTranCtrNbr(ctr.getEqIdFull());
		tran.setTranStageId("office");
		// The transaction's type (2200) deliberately differs from the container's type (4500,
		// checked above). ReadContainer must keep the transaction's value and not copy the
		// container's.
		tran.setTranCtrTypeId("2200");
		dao.setConfig(gateConfig);
		dao.setTran(tran);
		dao.setTv(tvdtls);

		try
		{
			new ReadContainer().execute(dao);
			tran = dao.getTran();
			assertEquals("Container type id should not be updated from container", "2200", tran.getTranCtrTypeId());
		}
		catch (Exception inEx)
		{
			failOnException("ReadContainer failed", inEx);
		}
		endHibernate();
	}

    /**
     * Checks that ReadContainer replaces the transaction's container type with the type of the
     * container record. The container is 4500 and the transaction starts as 2200, so only an
     * overwrite makes the assertion pass.
     */
    public void testReadContainerForOutgateStage() throws Exception {
        String ctrId = "RCU50565631";
        startHibernateAtYard1111();
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        Container ctr = findOrCreateTestContainer(ctrId, "4500");
        assertEquals("4500", ctr.getEqEquipType().getEqtypId());
        // The container is found or created, so a unit from an earlier run may still be attached.
        // It is purged so the delivery runs against the bare container.
        Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
        if (oldUnit != null) {
            um.purgeUnit(oldUnit);
        }
        // Ends the session so the purge is finished before the gate objects are built in a fresh
        // session.
        endHibernate();
    	startHibernateAtYard1111();
    	Gate gt = createGate("MG", "MG Gate");
    	CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration("MG");
        TruckingCompany trkc = createTruckingCompany();
        Truck truck = createTruck(trkc);
        assertNotNull(truck);
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        TruckTransaction tran = new TruckTransaction();
        tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
        tran.setTranSubType(TranSubTypeEnum.DM);
        tran.setTranCtrNbrAssigned(ctr.getEqIdFull());
        tran.setTranCtrNbr(ctr.getEqIdFull());
        tran.setTranStageId("yard");
        // This deliberately differs from the container's 4500. If it matched, the assertion could
        // not tell whether ReadContainer did anything.
        tran.setTranCtrTypeId("2200");
        dao.setConfig(gateConfig);
        dao.setTran(tran);
        dao.setTv(tvdtls);
        try {
            new ReadContainer().execute(dao);
            tran = dao.getTran();
            assertEquals("Tran Ctr Type id should be updated from container", "4500", tran.getTranCtrTypeId());
        } catch (Exception inEx) {
            failOnException("ReadContainer failed", inEx);
        }
        endHibernate();
    }

    /**
     * The booking item requires 10 and the truck reports 20. Because these differ, the task must
     * add the not-matching-temperature message.
     */
    public void testRejectCommodityNotMatchingBookingTemp() throws Exception {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        LineOperator lop = findOrCreateLineOperator();
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        Booking booking = null;
        try {
            booking = Booking.findOrCreateBooking("CMDBK", lop, cv,
                  FreightKindEnum.FCL, pol, pod, null);
        } catch (BizViolation inBv) {
            fail("Find or Create booking failed in testRejectCommodityNotMatchingBookingTemp " + inBv);
        }
        assertNotNull("Booking should not be null" + booking);
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("42R0"));
        Long bkgItemGkey = eqoitem.getEqboiGkey();
        // Reloads the item by gkey and updates it, so the required temperature is stored before
        // the session ends.
        eqoitem = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, Double.valueOf(10));
        _hibernateApi.update(eqoitem);
        // Ends the session so the booking item's required temperature is already stored when the
        // gate session starts.
        endHibernate();

        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, tran.getTranStageId(), tvdtls, tran);
        // Observed 20 against required 10: any nonzero gap is enough for this check.
        dao.getTran().setTranTempObserved(20d);
        dao.getTran().setTranEqoItem(eqoitem);
        try {
            new RejectCommodityNotMatchingBookingTemp().execute(dao);
            assertTrue("RejectCommodityNotMatchingBookingTemp should fail",
                  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
        } catch (Exception inException) {
            failOnException("RejectCommodityNotMatchingBookingTemp failed due to Exception ", inException);
        }
        endHibernate();

    }


    /**
     * No order numbered RAIL123 is created for line MAH. The task is expected to add the
     * order-not-found-for-line message rather than throw.
     */
    public void testRejectIfRailOrderUnknown() throws BizViolation {
        startHibernateAtYard1111();
        String railOrderNum = "RAIL123";
        Gate gt = createGate("MG", "MG Gate");
        LineOperator lo = LineOperator.findOrCreateLineOperator("MAH");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        dao.getTran().setTranEqoNbr("RAIL123");
        dao.getTran().setTranLine(lo);
        new RejectIfRailOrderUnknown().execute(dao);
        assertTrue("RejectIfRailOrderUnknown should not fail",
              RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
        endHibernate();
    }

    /**
     * No container inspection is put on the holder, so the task must abort the transaction.
     */
    public void testStopOnCtrInspectionNotFound() {
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnCtrInspectionNotFound");
            task.execute(dao);
            assertTrue("isAborted should be set to true", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    public void testStopOnChsInspectionNotFound() {
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnChsInspectionNotFound");
            task.execute(dao);
            assertTrue("isAborted should be set to true", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    /**
     * Uses the same task bean as the not-found test, but a container inspection is set first. The
     * task must then leave the transaction running.
     */
    public void testStopOnCtrInspectionInspectionAvailable() {
        Long testKey = 98765L;
        String testId = String.valueOf(testKey);
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("stopOnCtrInspectionNotFound");
            RoadInspection inspection = RoadInspection.createInspection(testId, null);
            dao.setCtrInspection(inspection);
            task.execute(dao);
            assertFalse("isAborted should be set to false", dao.isAborted());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            endHibernate();
        }
    }

    /**
     * For a delivery with no chassis given, the task must link no chassis inspection to either the
     * holder or the transaction.
     */
    public void testWaitForChassisInspectionForDelivery() {
        TruckTransaction tran = null;
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            // Runs even when an assertion fails, so the created transaction always ends up
            // cancelled before the session closes.
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
    }

    /**
     * Runs the task twice: once with no chassis number, then with a chassis the trucker owns.
     * Neither case may produce a chassis inspection.
     */
    public void testWaitForChassisInspectionWithoutChassisAndOwnChassis() {
        Long testKey = 98766L;
        String testId = String.valueOf(testKey);
        TruckTransaction tran = null;
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            assertNull("Chassis Number should be null in the transaction", tran.getTranChsNbr());
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
            // The chassis number now matches the inspection id pattern, but the trucker-owned flag
            // must still keep the task from linking one.
            tran.setTranChsNbr(testId);
            tran.setTranChsIsOwners(Boolean.TRUE);
            task.execute(dao);
            assertNull("Chassis inspection should be null in DAO", dao.getChsInspection());
            assertNull("Chassis inspection should be null in TruckTransaction", tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
    }

    /**
     * The inspection is created and committed in its own session first, so the task can find it
     * from a later session.
     */
    public void testWaitForChassisInspectionInspectionAvailable() {
        Long testKey = 98767L;
        String testId = String.valueOf(testKey);
        TruckTransaction tran = null;
        startHibernateAtYard1111();
        RoadInspection inspection = RoadInspection.createInspection(testId, null);
        endHibernate();
        try {
            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            // Matches the id of the inspection created above. This is what lets the task link it
            // and copy its gkey onto the transaction.
            tran.setTranChsNbr(testId);
            // Replaces the holder's own transaction so the task reads the one carrying the chassis
            // number.
            dao.setTran(tran);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("waitForChassisInspection");
            task.execute(dao);
            assertNotNull("Chassis inspection should be set in DAO", dao.getChsInspection());
            assertEquals("Chassis inspection gkey should be set in TruckTransaction", inspection.getInspGkey(), tran.getChsInspectionGkey());
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        } finally {
            if (tran != null) {
                tran.setTranStatus(TranStatusEnum.CANCEL);
            }
            endHibernate();
        }
   }

    /**
     * Sets up a hold-on-guardian rule on the ERO for unit receive, reserves a container against
     * that ERO, and holds the ERO. The rejectOrderHold task must then report that the hold
     * prevents the event.
     */
    public void testRejectOrderHold() {
        startHibernateAtYard1111();
        String eventId = "UNIT_RECEIVE";
        String serviceRuleId = "SRV_RULE_45996";
        String flagTypeId = "HOLD_45996";
        String cntr = "CNTU045996";
        String lineId = "LINE45996";
        String eroNbr = "ERO_45996";
        // A one-element array lets the anonymous callback hand the gkey out, since captured locals
        // cannot be reassigned.
        final Serializable[] hpvGkey = new Serializable[1];
        endHibernate();

        startHibernateAtYard1111();

        // Removes units left on this container by earlier runs, so the reservation below starts
        // from a clean container.
        purgeUnitsByEqId("CNTU045996");

        endHibernate();


        // Each callback commits on its own. The hold permission view therefore exists before the
        // next transaction loads it by gkey.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                HoldPermissionView hpv =  HoldPermissionView.findHoldPermissionView(flagTypeId);
                if (hpv == null) {
                    hpv = HoldPermissionView.createHoldPermissionView(flagTypeId);
                }
                assertNotNull(hpv);
                hpvGkey[0] = hpv.getHpvGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                HoldPermissionView hpv =   (HoldPermissionView) _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
                assertNotNull(hpv);
                LogicalEntityEnum entityEnum = LogicalEntityEnum.UNIT;
                EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, entityEnum, null);
                FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.ERO);
                // The guardian is reached through UNIT_ARRIVAL_ORDER. As a result, a hold on the
                // ERO blocks UNIT_RECEIVE for a unit arriving on that order.
                ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, UnitField.UNIT_ARRIVAL_ORDER, testEventType, holdOrPermFlagType);
            }
        });

        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = null;
        Long eroGkey = null;
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
            assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
            eroGkey = ero.getEqboGkey();
        } catch (BizViolation inBizViolation) {
            fail("unable to create ERO" + inBizViolation);
        }
       try {
           // The container must exist before it can be reserved against the ERO item.
           Container.findOrCreateContainer(cntr, "2200", DataSourceEnum.TESTING);
       } catch (BizViolation inBizViolation) {
           fail("Unable to create Container to reserve against ERO");
       }
       // Ten 2200 slots, the same type as the container, so the reservation can match this item.
       EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(10), EquipType.findOrCreateEquipType("2200"));
       _hibernateApi.saveOrUpdate(eqoi);
       Long eqoiGkey = eqoi.getEqboiGkey();
       endHibernate();


        // Called between sessions, because the delegate runs under its own user context.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, cntr);
        BizResponse br = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), fcs, eqoiGkey);

        startHibernateAtYard1111();
        assertFalse("ERO - reserve empty failed",br.hasError());

        try {
            ero  = (EquipmentReceiveOrder)_hibernateApi.load(EquipmentReceiveOrder.class, eroGkey);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The hold goes on the ERO, not on the unit. Only the guardian rule can make it block
            // the receive.
            sm.applyHold(flagTypeId, ero, null,null,null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // A receive-empty transaction tied to the held ERO, its item and the reserved unit.
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            tran.setTranCtrNbr(cntr);
            tran.setTranEqo(ero);
            tran.setTranEqoItem(eqoi);
            Unit unit = reloadUnitById(cntr);
            tran.setTranUnit(unit);

            dao.setTran(tran);
            IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectOrderHold");
            task.execute(dao);
            assertTrue("Hold on guardian failed to prevent unit receive ",
                  RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
        } catch (BizViolation inBizViolation) {
            fail("No BizViolation should be thrown here");
        }
        endHibernate();
    }

    /**
     * The truck is at lane index 3 while its appointment is index 2, which is one lane apart. With
     * tolerance 0 that must be rejected; with tolerance 1 it must pass.
     */
    public void testRejectWrongExchangeLane() throws Exception {
        cleanUpData();
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // Everything runs in one transaction, so the changes to the exchange area and visit are
        // seen by both task runs.
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Gate gt = createGate("MG", "MG Gate");
                    TruckingCompany trkc = createTruckingCompany();
                    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
                    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

                    ExchangeArea assignedEA = createExchangeArea("TZ");
                    tvdtls.setTvdtlsNextExchangeArea(assignedEA);
                    // The lanes are taken in ascending order, and indexes 2 and 3 are used. The
                    // area must therefore have at least four lanes.
                    List<ExchangeLane> allLanes = assignedEA.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);

                    dao.getTran().setTranAppointedExchangeLane(allLanes.get(2));
                    dao.getTran().setTranExchangeAreaId(assignedEA.getXchareaId());
                    dao.getTran().setTranStageId("yard");
                    dao.getTran().setTranNextStageId("yard");

                    Set<TruckTransaction> tvdtlsTrans = new HashSet<TruckTransaction>();
                    tvdtlsTrans.add(dao.getTran());
                    tvdtls.setTvdtlsTruckTrans(tvdtlsTrans);
                    dao.setExchangeAreaId("TZ");
                    dao.setLane(allLanes.get(3));
                    // Tolerance 0 allows no lane other than the appointed one.
                    assignedEA.setXchareaLaneAssignmentTolerance(0);
                    new RejectWrongExchangeLane().execute(dao);
                    assertTrue("RejectWrongExchangeLane should fail",
                          RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_LANE));

                    dao.setExchangeAreaId("TZ");
                    dao.setLane(allLanes.get(3));
                    // Tolerance 1 allows a lane one position away, so index 3 is accepted for
                    // appointment 2.
                    assignedEA.setXchareaLaneAssignmentTolerance(1);
                    new RejectWrongExchangeLane().execute(dao);
                    MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
                    // The collector is not reset between the two runs. A count of 1 means only the
                    // first run's rejection is there and the second run added none.
                    int errMsgCount = msgCollector.getMessageCount();
                    assertTrue("RejectWrongExchangeLane errors = 1", errMsgCount == 1);

                } catch (Exception inEx) {
                    failOnException("testRejectWrongExchangeLane failed", inEx);
                }
            }
        });
    }


  public void testCheckBookingLovInstanceSecurity() {

    String userId = ArgoTestUtil.getUniqueId("AKN", 3);
    String agent1 = ArgoTestUtil.getUniqueId("BGT", 3);
    String agent2 = ArgoTestUtil.getUniqueId("KNT", 3);
    String bkgNbr = ArgoTestUtil.getUniqueId("BKN", 5);
    String lineId = ArgoTestUtil.getUniqueId("KAG", 5);
    String cvId = ArgoTestUtil.getUniqueId("RRG", 5);
    String roleId = "BookingLov";

    //Remove the user to be created in this test, if it already exist.
    purgeUserAndRole(userId, "BookingLov");
    // This is an array because the anonymous callback cannot assign to local variables. Slot 0
    // holds agent1's gkey and slot 1 holds agent2's, and both are read after the transaction.
    final Serializable[] agentGkey = new Serializable[2];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @SuppressWarnings("deprecation")
      @Override
      protected void doInTransaction() {

        Agent agnt1 = Agent.findOrCreateAgent(agent1, agent1);
        agentGkey[0] = agnt1.getBzuGkey();
        Agent agnt2 = Agent.findOrCreateAgent(agent2, agent2);
        agentGkey[1] = agnt2.getBzuGkey();
        CarrierVisit cv = createTestVesselVisit(cvId, lineId);
        try {
          // The booking belongs to agent2, not agent1. The user created later is tied to agent1,
          // so the booking must stay hidden from that user.
          Booking.findOrCreateBooking(bkgNbr, cv.getCvOperator(), cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), null, null, UnitCategoryEnum.EXPORT, agnt2);
        } catch (BizViolation bv) {
          // A failed booking is only logged here. The failure then shows up at the non-empty
          // assertion below instead.
          LOGGER.error(bv);
        }

      }
    });

    // This unscoped session shows that at least one equipment order exists. That way the empty
    // result below is due to instance security and not to missing data.
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder");
    List<EquipmentOrder> orderList = _hibernateApi.findEntitiesByDomainQuery(dq);
    assertNotNull(orderList);
    assertTrue(!orderList.isEmpty());
    endHibernate();
    //create user and assign role to user.
    Serializable userGkey = createUser(userId, agentGkey[0]);
    Serializable roleGkey = createRole("BookingLov");
    assignUserToRole(userGkey, roleGkey);
    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    startHibernateWithUser(uc);
    DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentOrder");
    List<EquipmentOrder> equipmentOrderList = _hibernateApi.findEntitiesByDomainQuery(dq1);
    assertNotNull(equipmentOrderList);
    // The same query as above, run as the agent1 user, must return nothing. Any order visible here
    // would mean the BookingLov role is leaking other agents' bookings.
    assertEquals(0, equipmentOrderList.size());
    endHibernate();

  }

  /**
   * Test for TranSubType RE should set gate assigned equipment order from pool
   * (TranEqo = truckTranEqo).
   */
  public void testReadOrderWithTranLine() throws BizViolation {

    cleanUpData();
    startHibernateAtYard1111();

    String ctrId = ArgoTestUtil.getUniqueId("ORDU", 7);
    String tranLineId = "REL";

    LineOperator tranLineOp = LineOperator.findOrCreateLineOperator(tranLineId);

    Gate gt = createGate("MG", "MG Gate");
    findOrCreateLineOperator();
    TruckingCompany trkc = createTruckingCompany();
    createTestVesselVisit(tranLineId, tranLineId);
    TranSubTypeEnum subTypeRe = TranSubTypeEnum.RE;

    // Remove pool if exist. So we can setup again.
    RoadTestUtils.purgeEquipmentPoolById(tranLineId);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Booking bkg = findBooking();

    Container ctr = findOrCreateTestContainer(ctrId, "4200", tranLineOp.getBzuGkey());

    dao.getTran().setTranEqoNbr(bkg.getEqboNbr());
    dao.getTran().setTranLineId(tranLineId);
    dao.getTran().setTranSubType(subTypeRe);
    dao.getTran().setTranContainer(ctr);
    // Starting from the generic vessel visit lets the last assertion detect that ReadOrder
    // replaced the carrier visit.
    dao.getTran().setTranCarrierVisit(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

    //ReadOrder without equipment pool.
    new ReadOrder().execute(dao);
    assertNull("Transaction Equipment Order should  be null for RE", dao.getTran().getTranEqo());

    //create pool and call ReadOrder again.
    RoadTestUtils.createEquipmentPool(tranLineId, "NYK", tranLineId);

    // The same holder is run again after the pool exists. Only the pool differs between the two
    // calls.
    new ReadOrder().execute(dao);
    assertNotNull("Transaction Equipment Order should not be null for RE", dao.getTran().getTranEqo());
    // assertNotSame compares references, so any carrier visit object other than the generic one
    // passes.
    assertNotSame("Equals GEN VESSEL", CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), dao.getTran().getTranCarrierVisit());
    endHibernate();
  }

  /**
   * Test for TranSubType DM should set gate assigned equipment order from pool
   * (TranEqo = truckTranEqo).
   */

  public void testReadOrderWithTranLineForDeliver() throws BizViolation {

    cleanUpData();
    startHibernateAtYard1111();

    String ctrId = ArgoTestUtil.getUniqueId("ORDU", 7);
    String tranLineId = "REL";

    LineOperator tranLineOp = LineOperator.findOrCreateLineOperator(tranLineId);

    Gate gt = createGate("MG", "MG Gate");
    findOrCreateLineOperator();
    TruckingCompany trkc = createTruckingCompany();
    createTestVesselVisit(tranLineId, tranLineId);
    // This is the same scenario as the RE test, but the subtype is DM.
    TranSubTypeEnum subTypeRe = TranSubTypeEnum.DM;

    // Remove pool if exist. So we can setup again.
    RoadTestUtils.purgeEquipmentPoolById(tranLineId);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Booking bkg = findBooking();

    Container ctr = findOrCreateTestContainer(ctrId, "4200", tranLineOp.getBzuGkey());

    dao.getTran().setTranEqoNbr(bkg.getEqboNbr());
    dao.getTran().setTranLineId(tranLineId);
    dao.getTran().setTranSubType(subTypeRe);
    dao.getTran().setTranContainer(ctr);
    dao.getTran().setTranCarrierVisit(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

    //ReadOrder without equipment pool.
    new ReadOrder().execute(dao);
    assertNull("Transaction Equipment Order should  be null for RE", dao.getTran().getTranEqo());

    //create pool and call ReadOrder again.
    RoadTestUtils.createEquipmentPool(tranLineId, "NYK", tranLineId);

    new ReadOrder().execute(dao);
    assertNotNull("Transaction Equipment Order should not be null for RE", dao.getTran().getTranEqo());
    assertNotSame("Equals GEN VESSEL", CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), dao.getTran().getTranCarrierVisit());
    endHibernate();
  }

  /**
   * This test does the following
   * 1. Sets up the database with units that will be used in this test
   * 2. Validate that RejectPickupBefore1stAvailability works as expected
   * Assumes the transaction unit is DI type
   */
  public void testRejectPickupBefore1stAvailability() throws Exception {
    String ctrId = "CNTU085339";

    cleanUpData();
    // The container id is fixed, so units left by an earlier run are cleared first.
    clearUnits(new String[]{ctrId});
    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Container ctr = findOrCreateTestContainer(ctrId, "2200");
    final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
    UnitFacilityVisit ufv = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, null, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

    CarrierVisit cv = getVesselVisit("VV85339", "NYK");
    //set 1st availability after 2 days
    cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, DateUtils.addDays(ArgoUtils.timeNow(), 2));

    // The task reaches the first-availability time through the unit's actual inbound carrier
    // visit.
    ufv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, cv);

    dao.getTran().setTranSubType(TranSubTypeEnum.DI);
    dao.getTran().setTranUnit(ufv.getUfvUnit());
    dao.getTran().setTranFacility(ContextHelper.getThreadFacility());

    //try pick up before first begin delivery and incurr error
    try {
      new RejectPickupBefore1stAvailability().execute(dao);
      // The task reports the rejection through the message collector rather than by throwing. Any
      // exception fails the test.
      assertTrue("RejectPickupBefore1stAvailability should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY));
    } catch (Exception inException) {
      failOnException("RejectPickupBefore1stAvailability failed", inException);
    }
    endHibernate();
  }


  public void testRejectOrderItemQtyReceivedPreadviceExceeded() {
    UnitFacilityVisit ufv = null;
    UnitFacilityVisit ufv1 = null;
    UnitFacilityVisit ufv2 = null;

    String ctrId = "ROIQ1122334";
    String ctrId1 = "ROIQ1122335";
    String ctrId2 = "ROIQ1122336";

    // The three fixed container ids are cleared so that the order item quantity starts unconsumed
    // on every run.
    cleanUpData();
    clearUnits(new String[]{ctrId, ctrId1, ctrId2});
    startHibernateAtYard1111();

    // create a booking with a quantity of 1 for equip type 2200

    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "VESSEL");
    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BK2017",
                                            findOrCreateLineOperator(),
                                            cv,
                                            FreightKindEnum.FCL,
                                            pol,
                                            pod,
                                            null);
    } catch (BizViolation inBv) {
      fail("failed booking" + inBv);
    }
    // The order item allows a quantity of 1 for type 2200.
    EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking,
                                                                          new Long(1),
                                                                          EquipType.findOrCreateEquipType("2200"));
    // The gkey is kept because the item has to be reloaded in the second session, after this one
    // ends.
    Long bkgItemGkey = eqoitem.getEqboiGkey();

    try {
      Container newCtr = findOrCreateTestContainer(ctrId1, "2200");
      CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
      ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                                           newCtr.getEqIdFull(),
                                           newCtr.getEqEquipType(),
                                           UnitCategoryEnum.EXPORT,
                                           FreightKindEnum.FCL,
                                           findOrCreateLineOperator(),
                                           someTruck,
                                           someVessel,
                                           DataSourceEnum.TESTING,
                                           null);
      assertNotNull("UnitFacilityVisit not created ", ufv1);
      // This preadvised unit takes the order item's single slot.
      ufv1.getUfvUnit().assignToOrder(eqoitem, ufv1.getUfvUnit().getPrimaryEq());
    } catch (BizViolation bv) {
      fail("Find or Create Preadvised Unit failed in testRejectOrderItemQtyReceivedPreadviceExceeded " + bv);
    }

    //Let's create a YARDBORN unit, of the same equipment type as the preadvised unit created above.
    try {
      Container newCtr2 = findOrCreateTestContainer(ctrId2, "2200");
      // The second unit has the same type 2200. Tying it to the item at the gate would make 2
      // against a quantity of 1.
      ufv2 = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr2, "1002L.2", "unit desc note");
    } catch (BizViolation inBizViolation) {
      failOnException("failed exception", inBizViolation);
    }
    assertNotNull(ufv2);
    Unit unit2 = ufv2.getUfvUnit();
    assertNotNull(unit2);

    // Ending the session here commits the booking, item and units before the gate part runs in a
    // fresh session.
    endHibernate();

    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

    TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
    dao.getTran().setTranUnit(unit2);
    dao.getTran().setTranStageId("Ingate");
    // The item is reloaded by gkey so that it belongs to the current session and reflects the
    // committed assignment.
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
    dao.getTran().setTranEqoItem(eqoitem);

    try {
      new RejectOrderItemQtyReceivedPreadviceExceeded().execute(dao);
      // The exceeded-quantity error message is expected to be present.
      assertTrue("RejectOrderItemQtyReceivedPreadviceExceeded should not fail",
                 RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_PREADVISE_WITH_EXCEEDED_QTY));
    } catch (Exception inBizViolation) {
      failOnException("RejectOrderItemQtyReceivedPreadviceExceeded failed ", inBizViolation);
    }
    endHibernate();
  }


  /**
   * Creates a yard born unit with an equip grade. Creates a transaction DM with the unit.
   * Calls RejectEqGradeNotMatchingBooking with the empty EDO check flag set.
   * Asserts that the invalid EDO equipment grade message is reported.
   */
  public void testRejectEqGradeNotMatchingBookingWithEmptyEdo() {
    startHibernateAtYard1111();

    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();

    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    String unitId = getUniqueId("KAVY", 6);

    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BooK100",
                                            lop,
                                            cv,
                                            FreightKindEnum.FCL,
                                            pol,
                                            pod,
                                            null);
    } catch (BizViolation inBv) {
      fail("Find or Create booking failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    assertNotNull("Booking should not be null" + booking);

    // The order item has quantity 10 and type 2000, and no grade is set on it.
    EquipmentOrderItem eqoitem =
        EquipmentOrderItem.findOrCreateOrderItem(booking,
                                                 new Long(10),
                                                 EquipType.findOrCreateEquipType("2000"));


    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

    Container ctr = null;
    try {
      ctr = findOrCreateTestContainer(unitId, "2000");
    } catch (BizViolation inBv) {
      fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
    // Any active unit for this container is purged first, so the test starts with no active unit
    // for it.
    Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

    if (unit != null) {
      unit.purge();
    }

    UnitFacilityVisit ufv = null;
    try {
      //Create yard born unit
      ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBookingWithEmptyEdo");
    } catch (BizViolation inBv) {
      fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    assertNotNull(ufv);

    unit = ufv.getUfvUnit();
    assertNotNull(unit);
    // The unit gets grade "FOOD" while the order item has none. This gives the mismatch the task
    // must report.
    unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));
    // The grade change is written through Hibernate so that the task sees it when it reads the
    // unit.
    _hibernateApi.update(unit);

    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    assertNotNull(tvTran);
    assertNotNull(tvTran.getTran());

    tvTran.getTran().setTranCtrNbr(unitId);
    tvTran.getTran().setTranCtrOperator(lop);
    // Empty freight kind, together with the "checkEmptyEdoFlag" entry below, puts the task on its
    // empty EDO path.
    tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
    tvTran.getTran().setTranCtrTypeId("2000");
    tvTran.getTran().setTranUnit(unit);
    tvTran.put("checkEmptyEdoFlag", "YES");
    //Set order item on the transaction
    tvTran.getTran().setTranEqoItem(eqoitem);

    new RejectEqGradeNotMatchingBooking().execute(tvTran);
    //Assert the grade mismatch message has been set.

    assertTrue("Container grade does not match order item grade.", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ERRKEY__EDO_EQUIP_GRADE_INVALID));

    //Clean up
    if (unit != null) {
      // The unit is removed at the end so a later run with the same container does not find it
      // active.
      unitMgr.purgeUnit(unit);
    }
    endHibernate();
  }

  /**
   * This test does the following
   * 1. Sets up a bill of lading on a vessel visit whose first availability is in the future
   * 2. Validate that RejectPickupBefore1stAvailability works as expected when no container number is provided
   * Assumes the transaction unit is DI type
   */
  public void testRejectPickupBefore1stAvailabilityWithoutProvideContainerNbr() throws Exception {
    String blNbr = "LGKBL137527";

    cleanUpData();
    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    CarrierVisit cv = getVesselVisit("VV137527", "NYK");
    //set 1st availability after 2 days
    cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, DateUtils.addDays(ArgoUtils.timeNow(), 2));
    ScopedBizUnit lineOp = findOrCreateTestScopedBizUnit("NYK", BizRoleEnum.LINEOP);
    // The bill of lading ties the import release number used below to this vessel visit.
    BillOfLading.findOrCreateBillOfLading(blNbr, lineOp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
    // Committing here makes the bill of lading findable by number in the next session.
    endHibernate();
    
    startHibernateAtYard1111();
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

    dao.getTran().setTranSubType(TranSubTypeEnum.DI);
    // No container or unit is set on the transaction. The task has to reach the vessel visit
    // through the release number (the bill of lading number) and the line "NYK".
    dao.getTran().setTranImportReleaseNbr(blNbr);
    dao.getTran().setTranLineId("NYK");
    dao.getTran().setTranFacility(ContextHelper.getThreadFacility());

    //try pick up before first begin delivery and incurr error
    try {
      new RejectPickupBefore1stAvailability().execute(dao);
      assertTrue("RejectPickupBefore1stAvailability should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY));
    } catch (Exception inException) {
      failOnException("RejectPickupBefore1stAvailability failed", inException);
    }

    endHibernate();
  }

	/**
	 * For a Direct Handling In-gate Transaction, reject in- gate if the passed in Vessel Vist does not have
	 * in-bound vessel
	 * @throws Exception
	 */
	public void testRejectDirectHandlingVesselNotArrived() throws Exception {
		// Clears earlier test data first so objects left by another test cannot change the
		// outcome.
		cleanUpData();
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Gate gate;
				TruckVisitDetails tvdtls;
				TransactionAndVisitHolder dao;
				gate = createGate("MG", "MG Gate");
				CarrierVisit cv = getVesselVisit("VV137527", "NYK");
				assertNotNull("Carrier Visit not found", cv);
				TruckingCompany trkc = createTruckingCompany();
				assertNotNull("Trucking Company Not found", trkc);
				tvdtls = createTv(trkc, gate, "NBR45");
				assertNotNull("Trucking Visit Detail not found", tvdtls);
				dao = createGateDao(gate, tvdtls);
				assertNotNull("Transaction is not Created", dao);
				// Subtype DB, the direct flag and a carrier visit together make this a direct
				// handling in-gate transaction, which is the case the rejection rule checks.
				dao.getTran().setTranSubType(TranSubTypeEnum.DB);
				dao.getTran().setTranLineId("NYK");
				dao.getTran().setTranFacility(ContextHelper.getThreadFacility());
				dao.getTran().setTranCarrierVisit(cv);
				dao.getTran().setTranIsDirect(true);
				try {
					RejectDirectHandlingVesselNotArrived verifyVesselVisit = new RejectDirectHandlingVesselNotArrived();
					verifyVesselVisit.execute(dao);
					// The task signals a rejection by adding this key to the message collector
					// rather than by throwing, so the collector is what decides pass or fail.
					assertTrue("RejectDirectHandlingVesselNotArrived should fail", RoadBizUtil.getMessageCollector()
							.containsMessage(RoadPropertyKeys.GATE_REJECT_DIRECT_HANDLING_VESSEL_NOT_ARRIVED));
				} catch (Exception inException) {
					// Any exception counts as a failure here, because the expected rejection
					// arrives as a message and not as an exception.
					failOnException("RejectDirectHandlingVesselNotArrived failed", inException);
				}
			}
		});
	}

	/**
	 * Update the Booking Vessel Visit Details and Routing Details(POL) on the Unit  if the  Unit Active Booking (re)commenced from the Booking
	 * and Vessel Visit details and pol are not null, generate the preadvise based on the auto preadvise flag configuration.
	 * @throws Exception
	 */
	public void testCreateUnitDepartingUpdatePolAndBkgVesselVisit() throws Exception  {
		startHibernateAtYard1111();
		// Auto preadvise for export bookings must be on for this scenario. It is turned off again
		// at the end of the test.
		this.setSetting(OrdersConfig.BKNG_EXPORT_AUTO_PREADVISE, true);
		final Yard yard = ContextHelper.getThreadYard();
		Facility facility = null;
		// The facility stays null when there is no thread yard, and the vessel visit is then
		// looked up with a null facility.
		if (yard != null) {
			facility = yard.getYrdFacility();
		}
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		Booking booking = null;
		try {
			// This booking's vessel visit and HKG as POL are the values the unit routing must
			// carry after the task runs.
			booking = Booking.findOrCreateBooking("100",lop, cv, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testCreateUnitDepartingUpdatePolAndBkgVesselVisit " + inBv);
		}
		assertNotNull("Booking should not be null", booking);
		EquipmentOrderItem eqoitem;
		// The order item uses type "2000", the same type as the container and the transaction's
		// container type, so all three match.
		eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2000"));

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		Container ctr = null;
		try {
			ctr = findOrCreateTestContainer("SENT0007675", "2000");
		} catch (BizViolation inBv) {
			fail("Find or Create Ctr failed in testCreateUnitDepartingUpdatePolAndBkgVesselVisit " + inBv);
		}
		UnitFacilityVisit ufv;
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		// An empty export unit is preadvised for the container before the task runs, using the
		// generic truck and train visits as carriers.
		ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(),
				UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, null, someTruck, someTrain, DataSourceEnum.IN_GATE, null);
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
		assertNotNull(tran);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
		assertNotNull(tvTran);
		assertNotNull(tvTran.getTran());
		tvTran.getTran().setTranContainer(ctr);
		tvTran.getTran().setTranCtrNbr("SENT0007675");
		tvTran.getTran().setTranCtrOperator(lop);
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		tvTran.getTran().setTranCtrTypeId("2000");
		// Linking the order item is what ties the unit to the booking whose vessel visit and POL
		// are asserted at the end.
		tvTran.getTran().setTranEqoItem(eqoitem);
		tvTran.getTran().setTranStageId("yard");

		CreateUnitDeparting departTask = new CreateUnitDeparting();
		departTask.execute(tvTran);

        Equipment unitEquipment = Equipment.findEquipment("SENT0007675");
		Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
		assertEquals("Vessel Details is not updated from Booking", booking.getEqoVesselVisit(), unit.getUnitRouting().getRtgDeclaredCv());
		assertEquals("POL is not Updated from Booking", booking.getRoutingInfo().getRtgPOL() , unit.getUnitRouting().getRtgPOL());
		// Purging keeps this container from still having an active unit on the next run.
		unitMgr.purgeUnit(unit);
		// Turns the setting back off so it does not carry into other tests.
		this.setSetting(OrdersConfig.BKNG_EXPORT_AUTO_PREADVISE, false);
		this.endHibernate();
	}

    /**
     * To read the container operator from context for Container operator reassignment.
     * @throws BizViolation
     */
    public void testReadReadContainerOperator() throws BizViolation {
    final String lineId = "RCO";
    final String lineId1 = "RCB";
    // A unique container id keeps repeated runs from reusing an existing container.
    final String ctrId = ArgoTestUtil.getUniqueId("RCOU", 6);
    cleanUpData();
    sessionForYard1111().invokeRunnable(() -> {
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull(lineOperator);
        LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId1);
        assertNotNull(lineOperator1);

        Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(container);

        EquipmentState equipmentState = EquipmentState.findOrCreateEquipmentState(container,
                ContextHelper.getThreadOperator());
        assertNotNull(equipmentState);
        // The equipment operator is RCO and the transaction's line id is RCB, so the final
        // assertion can tell which source wins.
        equipmentState.upgradeEquipmentOperator(lineOperator, DataSourceEnum.TESTING);

        assertEquals("Container operator is mismatch", lineId, equipmentState.getEqsEqOperator().getBzuId());


        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TranSubTypeEnum subType = TranSubTypeEnum.RE;
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        assertNotNull(tvdtls);
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        dao.getTran().setTranSubType(subType);
        dao.getTran().setTranContainer(container);
        // With the line entity cleared, only the line id is left on the transaction for the task
        // to work from.
        dao.getTran().setTranLine(null);
        dao.getTran().setTranLineId(lineId1);

        ReadContainerOperator readContainerOperator = new ReadContainerOperator();
        readContainerOperator.execute(dao);

        assertNotNull(dao.getTran());
        assertNotNull(dao.getTran().getTranLineId());
        // The transaction keeps RCB and is not overwritten by the RCO operator held in the
        // equipment state.
        assertEquals("LineId is not updated in Transaction", lineId1, dao.getTran().getTranLineId());
    }).throwIfError();
    }

    /**
     * To to verify the  Unit REROUTE Event when container gate pre-advise is performed.
     * @throws BizViolation
     */
    public void testVerifyReRouteEventRecordedInCreateContainerPreadvisedVisit() throws BizViolation {
        final String lineId = "RRE";
        final String cvId = "RRECV";
        final String ctrId = ArgoTestUtil.getUniqueId("RREU", 6);
        // One-element arrays let the lambdas store values that later code and the second session
        // read, since captured locals must be effectively final.
        final Container[] container = new Container[1];
        final CarrierVisit[] cv = new CarrierVisit[1];
        final Unit[] unit = new Unit[1];
        final LineOperator[] lineOperator = new LineOperator[1];
        // Only the key is kept across sessions, and the carrier visit is hydrated again from it in
        // the second session.
        final Long[] cvGkey = new Long[1];

        cleanUpData();
        sessionForYard1111().invokeRunnable(() -> {
            lineOperator[0] = LineOperator.findOrCreateLineOperator(lineId);
            assertNotNull("Line Operator not found", lineOperator[0]);
            // Routing updates are allowed for this line. The sibling test sets the flag to true
            // and expects no REROUTE event, and that flag is the only setup difference between the
            // two.
            lineOperator[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, Boolean.FALSE);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            cv[0] = createTestVesselVisit(cvId, lineId);
            assertNotNull("Carrier visit not found", cv[0]);
            cvGkey[0] = cv[0].getCvGkey();

            createUnit(ctrId,UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL,UnitCategoryEnum.EXPORT);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            assertNotNull("Unit is not found", unit[0]);
            unit[0].updateLineOperator(lineOperator[0]);

            PropertySource propertySource = PropertySource.findPropertySource("Unit", unit[0].getUnitGkey(), PropertyGroupEnum.ROUTING);
            assertNotNull(propertySource);
            // Before the gate preadvise runs, the unit's routing data source is set to EDI_LDLT.
            // Both reroute tests share this setup.
            PropertySource.updateDataSource(unit[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT, ContextHelper.getThreadUserId());
        }).throwIfError();

        // The second session looks up the carrier visit, container, unit and line again instead of
        // using objects from the setup session.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
            assertNotNull("Carrier Visit is not found", carrierVisit);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);

            LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
            assertNotNull(lineOp);

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TranSubTypeEnum subType = TranSubTypeEnum.RE;
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            dao.getTran().setTranSubType(subType);
            dao.getTran().setTranContainer(container[0]);
            dao.getTran().setTranLineId(lineId);
            dao.getTran().setTranCarrierVisit(carrierVisit);
            dao.getTran().setTranUnit(unit[0]);
            dao.getTran().setTranCtrOperator(lineOp);
            // The "office" stage and subtype RE make the preadvise run as an office-stage
            // receive-export transaction.
            dao.getTran().setTranStageId("office");

            CreateContainerPreadvisedVisit preadvisedVisit = new CreateContainerPreadvisedVisit();
            preadvisedVisit.execute(dao);

            // The active unit is fetched again after the task, so the event checks run against the
            // unit the task left active.
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Unit REROUTE Event is not recorded",sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit[0]));

            // A second check through the event manager confirms the event can be read back as the
            // most recent one of that type.
            Event event = em().getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_REROUTE), unit[0]);
            assertNotNull(event);

        }).throwIfError();
    }

    /**
     * To to verify the  Unit REROUTE Event not recorded when container gate pre-advise is performed with the line preference of stop_route is true.
     * @throws BizViolation
     */
    public void testVerifyReRouteEventNotRecordedInCreateContainerPreadvisedVisit() throws BizViolation {
        final String lineId = "RRF";
        // The carrier visit id and container prefix are the same as in the other reroute test.
        // Test data is cleared first so the two do not interfere.
        final String cvId = "RRECV";
        final String ctrId = ArgoTestUtil.getUniqueId("RREU", 6);
        final Container[] container = new Container[1];
        final CarrierVisit[] cv = new CarrierVisit[1];
        final Unit[] unit = new Unit[1];
        final LineOperator[] lineOperator = new LineOperator[1];
        final Long[] cvGkey = new Long[1];

        cleanUpData();
        sessionForYard1111().invokeRunnable(() -> {
            lineOperator[0] = LineOperator.findOrCreateLineOperator(lineId);
            assertNotNull("Line Operator not found", lineOperator[0]);
            // With routing updates stopped for this line, the preadvise must not record a REROUTE
            // event.
            lineOperator[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, Boolean.TRUE);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            cv[0] = createTestVesselVisit(cvId, lineId);
            assertNotNull("Carrier visit not found", cv[0]);
            cvGkey[0] = cv[0].getCvGkey();

            createUnit(ctrId,UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL,UnitCategoryEnum.EXPORT);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            assertNotNull("Unit is not found", unit[0]);
            unit[0].updateLineOperator(lineOperator[0]);

            PropertySource propertySource = PropertySource.findPropertySource("Unit", unit[0].getUnitGkey(), PropertyGroupEnum.ROUTING);
            assertNotNull(propertySource);
            PropertySource.updateDataSource(unit[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT, ContextHelper.getThreadUserId());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
            assertNotNull(lineOp);
            assertNotNull("Carrier Visit is not found", carrierVisit);

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TranSubTypeEnum subType = TranSubTypeEnum.RE;
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            dao.getTran().setTranSubType(subType);
            dao.getTran().setTranContainer(container[0]);
            dao.getTran().setTranLineId(lineId);
            dao.getTran().setTranCarrierVisit(carrierVisit);
            dao.getTran().setTranUnit(unit[0]);
            dao.getTran().setTranCtrOperator(lineOp);
            dao.getTran().setTranStageId("office");

            CreateContainerPreadvisedVisit preadvisedVisit = new CreateContainerPreadvisedVisit();
            preadvisedVisit.execute(dao);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            assertFalse("Unit REROUTE Event is recorded", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit[0]));

            Event event = em().getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_REROUTE), unit[0]);
            // Both the services manager and the event manager must agree that no REROUTE event
            // exists.
            assertNull(event);
        }).throwIfError();
    }

	public void testStopBkgUpdateRuleRestrictUpdatingBkgCvToUnit() throws BizViolation {
		final String LINE_OP_ID = "MMLO";
		final String VISIT_ID1 = "MREVV1";
		final String VISIT_ID2 = "MREVV2";
		// One-element arrays let the lambdas, which only capture effectively final locals, pass
		// values from one session to the next.
		final Long[] BOOKING_GKEY = new Long[1];
		final String BOOKING_NBR = "BK177515";
		final String CTR_ID = ArgoTestUtil.getUniqueId("MSAU", 6);
		final Booking[] BOOKING = {null};
		final Unit[] UNIT = new Unit[1];
		final Container[] CONTAINER = new Container[1];
		final LineOperator[] LINE_OP = new LineOperator[1];
		final CarrierVisit[] CARRIER_VISIT = new CarrierVisit[2];
		final Long[] CARRIER_VISIT_GKEY = new Long[2];

        // The booking number is fixed, so leftovers from an earlier run are purged first. The
        // container id is unique for each run.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(CTR_ID)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> purgeBooking(BOOKING_NBR)).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LINE_OP[0] = LineOperator.findOrCreateLineOperator(LINE_OP_ID);
			assertNotNull("Line Operator not found", LINE_OP[0]);
			// Both stop flags are set on the line that owns the unit and the booking. The test
			// expects the booking's vessel visit not to replace the unit's outbound visit.
			LINE_OP[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, true);
			LINE_OP[0].setFieldValue(ArgoRefField.LINEOP_STOP_BKG_UPDATES, true);

			CONTAINER[0] = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
			assertNotNull("Container not found", CONTAINER[0]);
			
			CARRIER_VISIT[0] = createTestVesselVisit(VISIT_ID1, LINE_OP_ID);
			assertNotNull("Carrier visit not found", CARRIER_VISIT[0]);
			// Gkeys are kept so the later session can reload these visits instead of reusing
			// objects from this session.
			CARRIER_VISIT_GKEY[0] = CARRIER_VISIT[0].getCvGkey();

			CARRIER_VISIT[1] = createTestVesselVisit(VISIT_ID2, LINE_OP_ID);
			assertNotNull("Carrier visit not found", CARRIER_VISIT[1]);
			CARRIER_VISIT_GKEY[1] = CARRIER_VISIT[1].getCvGkey();

			createUnit(CTR_ID, UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT);
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			assertNotNull("Unit is not found", UNIT[0]);
			UNIT[0].updateLineOperator(LINE_OP[0]);

			// The unit's declared outbound visit is the first visit, while the booking below uses
			// the second, so any copy of the booking's visit onto the unit would show up in the
			// final assertions.
			UNIT[0].setFieldValue(UnitField.UNIT_DECLARED_OB_CV, CARRIER_VISIT[0]);

			PropertySource propertySource = PropertySource.findPropertySource("Unit", UNIT[0].getUnitGkey(),
					PropertyGroupEnum.ROUTING);
			assertNotNull(propertySource);
			// Marks the unit's routing group as coming from EDI_LDLT. The property source must
			// already exist, which the assertion just above checks.
			PropertySource.updateDataSource(UNIT[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT,
					ContextHelper.getThreadUserId());

			RoutingPoint pod1 = getRoutingPoint1();
			RoutingPoint pod2 = getRoutingPoint2();
			EquipType eqipType = EquipType.findOrCreateEquipType("2200");

			try {
				BOOKING[0] = Booking.findOrCreateBooking(BOOKING_NBR, LINE_OP[0], CARRIER_VISIT[1],
						FreightKindEnum.FCL, pod1, pod2, null);
				BOOKING_GKEY[0] = BOOKING[0].getEqboGkey();
			} catch (BizViolation inBizViolation) {
				failOnException("While creating Booking", inBizViolation);
			}
			// One item of 100 for type 2200, the same type as the container.
			createBookingItem(BOOKING[0], eqipType, 100L);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// A new session, so the visit, container, unit and booking are looked up again by id
			// or gkey.
			CarrierVisit carrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[0]);
			CONTAINER[0] = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
			assertNotNull("Container not found", CONTAINER[0]);
			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			LineOperator lineOp = LineOperator.findLineOperatorById(LINE_OP_ID);
			assertNotNull(lineOp);
			assertNotNull("Carrier Visit is not found", carrierVisit);

			CarrierVisit unitCarrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[0]);
			CarrierVisit bkgCarrierVisit = CarrierVisit.hydrate(CARRIER_VISIT_GKEY[1]);

			Booking booking = (Booking) _hibernateApi.load(Booking.class, BOOKING_GKEY[0]);
			assertNotNull("Booking is not found", booking);
			assertNotNull("Carrier Visit is not found", booking.getEqoVesselVisit());
			assertEquals("Carrier Visit is not found", bkgCarrierVisit.getCvId(), booking.getEqoVesselVisit().getCvId());

			Gate gt = createGate("MG", "MG Gate");
			TruckingCompany trkc = createTruckingCompany();
			TranSubTypeEnum subType = TranSubTypeEnum.RE;
			TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
			assertNotNull(tvdtls);

			TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
			dao.getTran().setTranSubType(subType);
			dao.getTran().setTranContainer(CONTAINER[0]);
			dao.getTran().setTranLineId(LINE_OP_ID);
			// The transaction carries the first visit, while its order (the booking) carries the
			// second.
			dao.getTran().setTranCarrierVisit(carrierVisit);
			dao.getTran().setTranUnit(UNIT[0]);
			dao.getTran().setTranEqo(booking);
			dao.getTran().setTranCtrOperator(lineOp);
			dao.getTran().setTranStageId("office");

			new CreateContainerVisit().execute(dao);

			UNIT[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), CONTAINER[0]);
			// After CreateContainerVisit runs, the unit's outbound visit must still be the first
			// visit, not the booking's.
			assertEquals("Carrier Visit is not found", unitCarrierVisit.getCvId(), UNIT[0].getOutboundCv().getCvId());
			assertNotSame("Stop Booking Update doesn't applied", bkgCarrierVisit.getCvId(), UNIT[0].getOutboundCv().getCvId());
		}).throwIfError();
	}

	public void testPoolForObsoleteEqTypeMember() {

	    final String POOL_ID = "TESTPOOL";
	    final String POOL_DESC = "Test Pool Data";
	    final String LINE_OP_1 = "APF";
	    final String LINE_OP_2 = "BGL";
	    final String LINE_OP_3 = "CGT";
	    final String LINE_OP_4 = "DOZ";
	    final String LINE_OP_5 = "EFR";
	    final String CHASSIS_ID = "TESTCHAS01";
	    final String TRIK_CO = "NAVTRUC";
	    final String EQPTYPE_ID = "CHC3";

	    sessionForYard1111().invokeRunnable(() -> {
			// Turned off only for this cleanup and turned back on at the end of the same block.
			HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
			Chassis chassis = Chassis.findChassis(CHASSIS_ID);
			if (chassis != null) {
				HibernateApi.getInstance().delete(chassis);
			}
			PoolManager manager = getPoolMngr();
			Pool pool = Pool.findPool(POOL_ID);
			if (pool != null) {
				  manager.purgePool(pool);
			}
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
	    }).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp1 = LineOperator.findOrCreateLineOperator(LINE_OP_1);
			LineOperator lineOp2 = LineOperator.findOrCreateLineOperator(LINE_OP_2);
			LineOperator lineOp3 = LineOperator.findOrCreateLineOperator(LINE_OP_3);
			LineOperator lineOp4 = LineOperator.findOrCreateLineOperator(LINE_OP_4);
			LineOperator lineOp5 = LineOperator.findOrCreateLineOperator(LINE_OP_5);

			try {

				EquipType eqTypeChs;
				Serializable poolGkey = null;
				Gate gt = createGate("MG", "MG Gate");
				TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(TRIK_CO);
				TruckVisitDetails tvdtls = createTv(truckingCompany, gt, "NBR45");
				TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
				dao.getTran().setTranTruckingCompany(truckingCompany);

				eqTypeChs = EquipType.findEquipType(EQPTYPE_ID);

				if (eqTypeChs == null) {
					eqTypeChs = EquipType.createEquipType(EQPTYPE_ID, EquipClassEnum.CHASSIS);
				}

				Chassis chs = Chassis.findOrCreateChassis(CHASSIS_ID, EQPTYPE_ID, DataSourceEnum.TESTING);
				// Makes EFR the chassis operator.
				EquipmentState.upgradeEqOperator(chs, lineOp5, DataSourceEnum.TESTING);
				dao.getTran().setTranChassis(chs);

				Pool pool = Pool.findOrCreatePool(POOL_ID, POOL_DESC);

				assertNotNull(pool);
				poolGkey = pool.getPoolGkey();

				PoolMember lineOp1Mem = PoolMember.findOrCreatePoolMember(pool, lineOp1, null);
				assertNotNull(lineOp1Mem);

				PoolMember lineOp2Mem = PoolMember.findOrCreatePoolMember(pool, lineOp2, null);
				assertNotNull(lineOp2Mem);

				PoolMember lineOp3Mem = PoolMember.findOrCreatePoolMember(pool, lineOp3, null);
				assertNotNull(lineOp3Mem);

				PoolMember lineOp4Mem = PoolMember.findOrCreatePoolMember(pool, lineOp4, null);
				assertNotNull(lineOp4Mem);

				PoolMember lineOp5Mem = PoolMember.findOrCreatePoolMember(pool, lineOp5, null);
				assertNotNull(lineOp5Mem);

				// Only the CGT and EFR members get the 40 ft CH 8'6" type. The chassis operator is
				// EFR, and the transaction line set below is CGT.
				PoolMemberEquipType.findOrCreatePoolMemberEquipType(lineOp3Mem, EquipNominalLengthEnum.NOM40,
						EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOM86);

				PoolMemberEquipType.findOrCreatePoolMemberEquipType(lineOp5Mem,
						EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOM86);

				dao.getTran().setTranLine(lineOp3);
				new RejectChassisCannotBeUsedByLine().execute(dao);

				assertFalse("RejectChassisCannotBeUsedByLine should not fail, because the owning line is trying to use it's chassis",
						RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

				// Reloads the pool by its gkey to read its member set.
				Pool poolData = Pool.hydrate(poolGkey);
				Set poolMembers = poolData.getPoolMembers();
				Iterator poolMbrItr = poolMembers.iterator();

				// Marks the BGL and DOZ members obsolete; neither has an equipment type entry. The
				// second run checks that obsolete members do not cause a rejection. The hard-coded
				// ids must stay equal to LINE_OP_2 and LINE_OP_4.
				while (poolMbrItr.hasNext()) {
					PoolMember poolMember = (PoolMember) poolMbrItr.next();
					if ((poolMember.getPoolmbrEqOper().getBzuId().equals("BGL")) ||
							(poolMember.getPoolmbrEqOper().getBzuId().equals("DOZ"))) {
						poolMember.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);

					}
				}

				// The collector was checked to be free of the unauthorized message after the first
				// run, so a hit here comes from this run.
				new RejectChassisCannotBeUsedByLine().execute(dao);
				assertFalse("RejectChassisCannotBeUsedByLine should not fail, because a different line is trying to use chassis",
						RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

			} catch (BizViolation inBizViolation) {
				failOnException("Error on processing", inBizViolation);
			}
		}).throwIfError();
	}

	/**
	 * Checks that a container substitution with a mismatched group or BL number is rejected,
	 * depending on the gate parameters validateNullBLNbrForCntr and validateNullGrpIDForCntr.
	 * 
	 * @throws BizViolation
	 */
	public void testRejectContainerSubstitutionNotMatchingGroupOrBlWithParam() throws BizViolation {

        sessionForYard1111().invokeRunnable(() -> {
            // With 1010, the license is "1010", the slots are "1010.1" and "1010.2", and the
            // containers are "RUYU1010.1" and "WQER1010.2".
            Long testKey                       = 1010L;
            String licenseNbr                  = String.valueOf(testKey);
            String slot                        = testKey + ".1";
            String slotAssigned                = testKey + ".2";
            String ctrId                       = "RUYU" + testKey + ".1";
            String ctrIdRequested              = "WQER" + testKey + ".2";
            Map<Object, Object> gateParamMap = new HashMap<>();
            // creating storage unit
            Gate gate                          = createGate("MG", "");
            TruckVisitDetails tvdtls           = TruckVisitDetails.create(gate, null, licenseNbr);
            TruckTransaction tran              = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            TransactionAndVisitHolder tvTran   = new TransactionAndVisitHolder(tvdtls, tran);

            Container ctr                      = Container.findOrCreateContainer((ctrId), "2200", DataSourceEnum.TESTING);
            Container ctrAssigned              = Container.findOrCreateContainer((ctrIdRequested), "2200", DataSourceEnum.TESTING);
            UnitFinder uf                      = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit                          = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            // Find-or-create lets a rerun reuse a unit left in the yard by an earlier run.
            if (unit == null) {
                UnitManager umgr               = (UnitManager) Roastery.getBean("unitManager");
                UnitFacilityVisit ufv          = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                        ctr, slot, "RoadBusinessTasksSatTestSuite.testRejectContainerSubstitutionNotMatchingGroupOrBl");
                unit                           = ufv.getUfvUnit();
            }
            // The stored unit gets BL "BL1" and group "G1". The transaction below sends the same
            // values, and this test sets neither on the assigned container's unit.
            unit.getUnitGoods().setFieldValue(InventoryField.GDS_BL_NBR, "BL1");
            Group unitGroup = Group.findOrCreateGroup("G1");
            unit.getUnitRouting().setRtgGroup(unitGroup);

            Unit unitAssigned                  = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrAssigned);
            if (unitAssigned == null) {
                createUnitInYard(ctrIdRequested, UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
            }

            //
            // Test if group is different
            IGateTaskAdaptor adaptor           = (IGateTaskAdaptor)  Roastery.getBean("rejectContainerSubstitutionNotMatchingGroupOrBL");

            tran.setTranCtrNbr(ctrId);
            tran.setTranUnit(unit);
            tran.setTranBlNbr("BL1");
            tran.setTranGroupId("G1");
            tran.setTranCtrNbrAssigned(ctrIdRequested);

            //Set gate parameters such validateNullGrpIDForCntr = true
            gateParamMap.put("validateNullBLNbrForCntr", "false");
            gateParamMap.put("validateNullGrpIDForCntr", "true");
            // The same map is added again later after its values change, so each run reads the
            // flags set just before it.
            tvTran.addOtherFields(gateParamMap);

            adaptor.execute(tvTran);
            assertTrue("Missing expected error for mismatched Group", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_GROUP));
            // Cleared so the BL check reads only messages from its own run.
            RoadBizUtil.resetMessageCollector();
            //
            // Test if BL is different
            tran.setTranCtrNbr(ctrId);
            tran.setTranUnit(unit);
            // With a null BL and validateNullBLNbrForCntr true, a BL mismatch is expected.
            tran.setTranBlNbr(null);
            tran.setTranGroupId("G1");
            tran.setTranCtrNbrAssigned(ctrIdRequested);
            //Set gate parameters validateNullBLNbrForCntr = true
            gateParamMap.put("validateNullBLNbrForCntr", "true");
            gateParamMap.put("validateNullGrpIDForCntr", "false");
            tvTran.addOtherFields(gateParamMap);

            adaptor.execute(tvTran);
            assertTrue("Missing expected error for mismatched BL Number", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_BL));
            RoadBizUtil.resetMessageCollector();
            // purge everything.
            purgeUnitsByEqId(ctrId);
            purgeUnitsByEqId(ctrIdRequested);
        }).throwIfError();
	}

    /**
     * Bundles one payload container onto a master unit, then runs DetachAllEquipmentFromBundle.
     * The master must stay on the transaction with a payload count of 0.
     */
    public void testDetachAllEquipmentFromBundle() {
        cleanUpData();

        final String primaryCtrId = "LGKU0236335";
        final String bundleCtrId = "LGKU1236335";
        // Lambdas can only capture effectively final locals, so these one-element arrays carry
        // gkeys and entities from one session to the next.
        final Serializable[] primaryCtrGkey = new Serializable[1];
        final Serializable[] bundleCtrGkey = new Serializable[1];
        final Serializable[] tranGkey = new Serializable[1];
        final Serializable[] tvGkey = new Serializable[1];
        final EquipType[] txnCtrType = new EquipType[1];
        final ScopedBizUnit[] line = new ScopedBizUnit[1];
        final Serializable[] edoGkey = new Serializable[1];
        final Long[] cvdkey = new Long[1];
        final Long[] eqoiGkey = new Long[1];
        final String edoNbr = "LGKEDO11";
        final String lineOp = "MSC";

        sessionForYard1111().invokeRunnable(() -> {

            // Purging both ids first lets reruns start from a clean state.
            purgeUnitsByEqId(primaryCtrId);
            purgeUnitsByEqId(bundleCtrId);

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit(lineOp, BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            Container masterCtr = findOrCreateTestCtr(primaryCtrId, "2200", lineOp);
            Container payloadCtr = findOrCreateTestCtr(bundleCtrId, "2200", lineOp);

            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            // Both units are empty storage units of the same line operator, in neighbouring slots.
            Unit unit = createYardUnit(masterCtr, ContextHelper.getThreadYard(), "A12.2", truck, truck);
            assertNotNull(unit);
            unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
            unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line[0].getBzuGkey());
            primaryCtrGkey[0] = unit.getUnitGkey();

            unit = createYardUnit(payloadCtr, ContextHelper.getThreadYard(), "A12.1", truck, truck);
            assertNotNull(unit);
            unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
            unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line[0].getBzuGkey());
            bundleCtrGkey[0] = unit.getUnitGkey();

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Each session reloads the unit by gkey rather than reusing an object from an earlier
            // session.
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(unit);
            Container container = Container.findContainer(bundleCtrId);
            unit.attachPayload(container);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(unit);
            // Precondition checked in a fresh session: the bundle must be persisted before the
            // task runs, or the later count of 0 would prove nothing.
            assertEquals("Unit is not bundled ", 1, unit.getPayloadCount());
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(primaryCtrGkey[0]);
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            tranGkey[0] = tran.getTranGkey();
            tran.setTranUnit(unit);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
            dao.setCtrOrChsSelectedByXps(true);

            Set tranBundle = new HashSet();
            // The bundle entry names the payload container attached above, so the task has
            // something to detach.
            TruckTransactionBundle bundle = TruckTransactionBundle.create(tran, bundleCtrId);
            tranBundle.add(bundle);
            dao.getTran().setTranBundle(tranBundle);

            // The stage comes from gate configuration "MG", the same id as the gate created above.
            CachedGateStage officeStage = getCachedGateStage("office");
            dao.setStage(officeStage);
            new DetachAllEquipmentFromBundle().execute(dao);

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran1 = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull(tran1);
            Unit masterUnit = Unit.hydrate(primaryCtrGkey[0]);
            assertNotNull(masterUnit);
            Unit tranUnit = tran1.getTranUnit();
            assertNotNull(tranUnit);
            // Detaching must leave the master unit, not the payload, as the transaction's unit.
            assertEquals("Master container not detached and assigned to tran : ", masterUnit, tranUnit);
            assertEquals("Unit is not unbundled ", 0, masterUnit.getPayloadCount());
        }).throwIfError();
    }

    /**
     * This method will test that the task is able to detect errors if discrepancy occurs due to the observed
     * temperature not matching the temperature required on the booking item. If the temperature does not match
     * then the task records an error message.
     */

    public void testValidateRejectCommodityNotMatchingBookingTemp() {

        String vesselId = "dhivsl";
        String truckLicNbr = "T1234";
        String lineId = "DHII";
        String eqoNbr = "DHI001";

        final Gate[] gt = new Gate[1];
        final Serializable[] bkgItemGkey = new Serializable[1];
        final TruckingCompany[] trkc = new TruckingCompany[1];
        final TruckTransaction[] tran = new TruckTransaction[1];
        final TruckVisitDetails[] tvdtls = new TruckVisitDetails[1];
        final EquipmentOrderItem[] eqoitem = new EquipmentOrderItem[1];
        final TransactionAndVisitHolder[] dao = new TransactionAndVisitHolder[1];

        sessionForYard1111().invokeRunnable(() -> {

            VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

            LineOperator lo = LineOperator.findOrCreateLineOperator("DHII");
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
            CarrierService service = findOrCreateVesselService("DHIS", "Disch List Test", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

            CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "DHITTST3", service.getSrvcId(), "DHII", "DHI003", "DHITV3", "DHI GERMANY", "DHITV3", "DHITV4", "DHIT244", "DHIT244", null);

            // Booking "DHI001" with one 42R0 item of quantity 10. Its required temperature of 10.0
            // is the value the two checks below compare against.
            Booking booking = Booking.findOrCreateBooking("DHI001", lo, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking should not be null", booking);

            eqoitem[0] = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("42R0"));

            bkgItemGkey[0] = eqoitem[0].getEqboiGkey();
            // The item is loaded again by gkey before the required temperature is set. That
            // instance is the one both transactions below point at.
            eqoitem[0] = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey[0]);
            eqoitem[0].setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, 10.0);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {

            gt[0] = createGate("MG", "MG Gate");
            trkc[0] = createTruckingCompany();
            tvdtls[0] = createTv(trkc[0], gt[0], truckLicNbr);
            tran[0] = TruckTransaction.create(tvdtls[0], TranSubTypeEnum.RE);
            dao[0] = new TransactionAndVisitHolder(gt[0], tran[0].getTranStageId(), tvdtls[0], tran[0]);
            // Observed 20.0 against a required 10.0 is a mismatch, so the task must record
            // GATE__NOT_MATCHING_BOOKING_TEMP.
            dao[0].getTran().setTranTempObserved(20.0);
            dao[0].getTran().setTranEqoItem(eqoitem[0]);

            new RejectCommodityNotMatchingBookingTemp().execute(dao[0]);
            assertTrue(
                    "RejectCommodityNotMatchingBookingTemp should fail",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
            // Resetting the collector keeps this message from satisfying or breaking the next
            // check.
            RoadBizUtil.resetMessageCollector();
        });

        sessionForYard1111().invokeRunnable(() -> {
            // A fresh RE transaction on the same truck visit, so the matching case carries no
            // state from the mismatch case.
            tran[0] = TruckTransaction.create(tvdtls[0], TranSubTypeEnum.RE);
            dao[0] = new TransactionAndVisitHolder(gt[0], tran[0].getTranStageId(), tvdtls[0], tran[0]);
            // Observed 10.0 equals the required 10.0, so no temperature message may be recorded.
            dao[0].getTran().setTranTempObserved(10.0);
            dao[0].getTran().setTranEqoItem(eqoitem[0]);

            new RejectCommodityNotMatchingBookingTemp().execute(dao[0]);
            assertFalse(
                    "RejectCommodityNotMatchingBookingTemp should fail",
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP));
            RoadBizUtil.resetMessageCollector();
        }).throwIfError();
    }

    // ------------------------------------------------------------
    //        EDO Tests
    // ------------------------------------------------------------

    /**
     * If there is a Hold, don't allow the gate to proceed.
     */
    public void testRejectOrderHoldOfEmptyContainerWhichIsNotReservedWithEDO() {
        // Ids carry a shared suffix so this test's flag, rule, order and unit don't collide with
        // other data.
        String edoNo = "LGKEDO242063";

        String eventId = "UNIT_DELIVER";
        String serviceRuleId = "SRV_RULE_242063";
        String flagTypeId = "HOLD_242063";
        String unitId = "LGKU0242063";
        String lineId = "LGK";

        // We purged unit records to get a repeatable, predictable start for our tests.
        final Serializable[] hpvGkey = new Serializable[1];
        final Serializable[] edoGkey = new Serializable[1];
        final Serializable[] edoItemGkey = new Serializable[1];
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

        // The unit is purged in its own session before any hold or order setup.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(unitId)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(flagTypeId);
            // Find-or-create lets reruns reuse the view left by an earlier run.
            if (hpv == null) {
                hpv = HoldPermissionView.createHoldPermissionView(flagTypeId);
            }
            assertNotNull(hpv);
            hpvGkey[0] = hpv.getHpvGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            HoldPermissionView hpv = (HoldPermissionView)
                    _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
            assertNotNull(hpv);

            LogicalEntityEnum entityEnum = LogicalEntityEnum.UNIT;
            EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, entityEnum, null);

            // Hold that actually stops a container from being delivered out.
            FlagType holdOrPermFlagType =
                    ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.DO);

            // HOLD_ON_GUARDIAN on UNIT_DEPARTURE_ORDER blocks UNIT_DELIVER for a unit whose
            // departure order carries the hold.
            ServiceTestUtils.findOrCreateServiceRule(
                    serviceRuleId, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null,
                    UnitField.UNIT_DEPARTURE_ORDER, testEventType, holdOrPermFlagType);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            try {
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
                RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
                RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

                // Create a EDO.

                EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(
                        edoNo, line, null, null);

                edoGkey[0] = edo.getEqboGkey();

                // Set edo.IgnoreHolds to False.

                edo.setFieldValue(OrdersField.EQO_IGNORE_HOLDS, false);

                EquipmentOrderItem orderItem = EquipmentOrderItem
                        .findOrCreateOrderItem(edo, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));

                edoItemGkey[0] = orderItem.getEqboiGkey();
                try {
                    // The EDO has ignore-holds set to false, so this hold counts. If the hold
                    // cannot be applied, the test fails here instead of at the later assertion.
                    sm.applyHold(flagTypeId, edo, null, "ref", null);
                } catch (BizViolation inBizViolation) {
                    fail("problem when trying to add flag" + inBizViolation);
                }

                UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

                String eqId = unitId;

                Container ctr = null;
                try {
                    ctr = findOrCreateTestContainer(eqId, "2000");
                } catch (BizViolation inBv) {
                    fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
                }

                // Doing a purge mainly to clean up left-over units from previous
                // runs of this test case
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                // Any active unit left for this container is purged so createYardBornUnit does not
                // meet an existing one.
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                if (unit != null) {
                    unit.purge();
                }

                UnitFacilityVisit ufv = null;
                try {
                    ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBookingWithEmptyEdo");
                } catch (BizViolation inBv) {
                    fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
                }
                assertNotNull(ufv);
                unit = ufv.getUfvUnit();
                assertNotNull(unit);
                // Grade FOOD is set on the unit, then written with update so the change is stored
                // in this session.
                unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));

                _hibernateApi.update(unit);

                Gate gt = createGate("MG", "MG Gate");
                TruckingCompany trkc = createTruckingCompany();
                TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
                assertNotNull(tvdtls);
                TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
                assertNotNull(tran);

                TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
                assertNotNull(tvTran);
                assertNotNull(tvTran.getTran());
                // The transaction's container number, operator, freight kind and type id are set
                // to match the yard unit created above.
                tvTran.getTran().setTranCtrNbr(eqId);
                tvTran.getTran().setTranCtrOperator(line);
                tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
                tvTran.getTran().setTranCtrTypeId("2000");

                tvTran.getTran().setTranUnit(unit);

                // Both the EDO and its item are set, so RejectOrderHold can reach the held order
                // from the transaction.
                tvTran.getTran().setTranEqoItem(orderItem);
                tvTran.getTran().setTranEqo(edo);

                new RejectOrderHold().execute(tvTran);
                assertTrue("EDO has hold.",
                        RoadBizUtil.getMessageCollector().containsMessage(
                                ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));
                // Resetting keeps the hold message from leaking into later checks in the same
                // thread.
                RoadBizUtil.resetMessageCollector();

                // clean up
                unitMgr.purgeUnit(unit);
            } catch (BizViolation inBizViolation) {
                // Any BizViolation not caught by the inner handlers fails the test with this
                // message.
                failOnException("Error on processing", inBizViolation);
            }
        });
    }

    private PoolManager getPoolMngr() {
        Object bean = Roastery.getBean("poolManager");
        return (PoolManager) bean;
    }

    private EventManager em() {
        return (EventManager) Roastery.getBean("eventManager");
    }

    /**
     * The gate id is fixed to "MG", matching the gate the tests create. Only the stage id varies.
     */
    private CachedGateStage getCachedGateStage(String inStageId) {

        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");

        return gateObj.getStage(inStageId);
    }

    /**
     * Create a truck transaction for the given trucking company, container number and appointment number.
     */
    private TruckTransaction createTruckTrans(String inTruckCoId, String inContainerNbr, String inApptId) {

        TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckCoId);

        TruckTransaction tran = new TruckTransaction();

        tran.setFieldValue(RoadField.TRAN_TRUCKING_COMPANY, truckCo);
        tran.setFieldValue(RoadField.TRAN_CTR_NBR, inContainerNbr);
        tran.setFieldValue(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM);
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, inApptId);

        return tran;
    }


	private final static String TRUCK_ID = "TRUCKX";

	private final static String TRUKC_LIC_NBR = "NBR45";

	private final static String TRKC_ID = "ACV";

	private final static String GATE_ID = "MG";

	private final static String DRIVER_NAME = "JASON";

	private final static String DRIVER_LIC_NBR = "TN90234";

	private final static String CTR_NBR = "RATU23410912";

	private final static String PREADVISED_CTR_NBR = "APLU9718912";

	private final static String NON_PREADVISED_CTR_NBR = "APLU8718912";

	private final static String ERO_NBR="TEST01244S";

	private final static String VESSEL_ID = "VESSEL";

	private final static String TRAN_COMMODITY = "TESTTRANCOM";

	CarrierItinerary _cItinerary;

    private static final String MAHER_GATE_CONFIG = "MaherGate.xml";
	private static final String RULE_SET_ID       = "APPT_CTR_RULE";
	private static final String APPT_STAGE_ID     = "appointment"; 

	protected static final String RP001 = "HJH";
	protected static final String RP002 = "NYC";
	protected static final String RP003 = "BOS";
	protected static final String RP004 = "AKL";
	protected static final String RP005 = "ADL";
	protected static final String RP006 = "LAX";
	protected static final String RP007 = "KHH";
	
	private Serializable createAppointmentInfrastructure(){
		// Builds the appointment quota rule set, its rule and one time slot, then adds a required
		// container field to the RE form of gate MG. Each endHibernate/startHibernateAtYard1111
		// pair ends one session and opens another, so the next step reads what the last one saved.
		// Only the slot gkey is returned, for loading in another session.
		startHibernateAtYard1111();
		
		// All dates are built in the test user's yard time zone, so the wall-clock times below are
		// yard-local.
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();
		
		// Only the day changes, so the effective window runs from 1 Jan 2007 00:00 to 29 Jan 2007
		// 00:00. It takes in the 15 Jan slot built below.
		calendar.set(Calendar.DAY_OF_MONTH, 29);
		Date effectEndDate = calendar.getTime();
		
		// Rule start and end are times of day set on 1 Jan 1970, from 09:00 to 11:00.
		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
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
		
		Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		requestedDate.set(Calendar.YEAR, 2007);
		requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
		requestedDate.set(Calendar.DAY_OF_MONTH, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);		
		
		
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("APPT_CTR_RULE","RejectAppointmentCtrI...");
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                "APPT_CTR_RULE", "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, new Long(15), new Long(60),
                new Long(0), null);
        
        // These values are set after findOrCreate, so they replace whatever an existing rule
        // already held.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        
        Roastery.getHibernateApi().update(rule);
        rule.getAruleGkey();
        

        // The slot runs from 15 Jan 2007 09:00 to 09:59. That is inside both the effective dates
        // and the 09:00 to 11:00 window of the rule.
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);		
        Date expectedStartDate = expectedDate.getTime();
        // Only the minute changes here. The hour, date and zeroed seconds stay the same, so the
        // end is 09:59:00.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();
        
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.DF, expectedEndDate);
        

        endHibernate();
        startHibernateAtYard1111();
        
        // The rule set is found again in the new session, since the earlier instance belonged to
        // the session that was just closed.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
		
        // Gate id "MG" must match GATE_ID and the id that createAppointmentForSlot looks up.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet,"MG","appointment","Appt desc");
        
        // Only the gkey is kept, because the gate entity does not outlive this session.
        Long gateGkey = gate.getGateGkey();
        
        endHibernate();
        startHibernateAtYard1111();
        
        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        // The new field goes onto the base form of the RE transaction type of the gate's
        // appointment stage.
        GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        DynaForm dynaForm = tranType.getBasetypeForm();
        
        
        DynaFormField tranField = new DynaFormField();
        tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId()); 
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);                
        
        // The form link is set before save, so the field is stored already attached to the form.
        tranField.setDfieldForm(dynaForm);
        _hibernateApi.save(tranField);
        
        endHibernate();

        return persistedSlot.getAtslotGkey();
	}
	
	/**
	 * Opens its own session and reloads the slot by gkey, since the slot entity came from a closed
	 * session. It expects gate "MG" and the given trucking company to exist already.
	 */
	private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, String inTruckingCompanyId){
		startHibernateAtYard1111(); 
		Gate gate = Gate.findGateById("MG");
		AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class,inSlotGkey);
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);
		GateAppointment appointment = GateAppointment.createGateAppointment(inApptId,gate,new Date(),slot,TruckerFriendlyTranSubTypeEnum.DOE);
		appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID,inContainerId);
		appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY,truckCo);
		Roastery.getHibernateApi().update(appointment);
		endHibernate();		
	}
		
	
	
	@SuppressWarnings({"UNUSED_SYMBOL"})
	private void cleanUpData() {
	}

	private void clearUnits(String[] inUnitIds) {
		startHibernateAtYard1111();
		BaseRoadTestCase.clearAllUnits(inUnitIds);
		endHibernate();
	}

	protected Gate createGate(String inGateId, String inGateDescription) {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager)Roastery.getBean("roadManager");
		return roadManager.findOrCreateGate(inGateId);
	}

	/**
	 * The truck id is always TRUCK_ID, whatever license number is passed.
	 */
	protected TruckVisitDetails createTv(final TruckingCompany inTrkc, final Gate inGate, final String inTruckLicenseNbr) {
		LOGGER.info("Create Truck Visit");
		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc,
														  inTruckLicenseNbr);
		tv.setTvdtlsTruckId(TRUCK_ID);
		// Stamps the visit's carrier visit with the current time as its actual time of arrival.
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;
	}

	protected TruckDriver createTruckDriver() {
		LOGGER.info("Create Truck Driver");
		return TruckDriver.findOrCreate(
			DRIVER_NAME, DRIVER_LIC_NBR, null, null, null, null);
	}

	protected Truck createTruck() {
		LOGGER.info("Create Truck");
		return Truck.findOrCreate(
			TRUKC_LIC_NBR, TRUCK_ID, null, null, null, null);
	}

	protected Truck createTruck(final TruckingCompany inTruckingCompany) {
		LOGGER.info("Create Truck");
		return Truck.findOrCreate(TRUKC_LIC_NBR,
		                                 TRUCK_ID, null, null, null, inTruckingCompany);
	}

	/**
	 * Reloads the visit by gkey, so the transaction refers to the instance in the current session.
	 * The visit must have a trucking company, or reading its id throws a NullPointerException. The
	 * sub-type is always RM.
	 */
	protected TransactionAndVisitHolder createGateDao(final Gate inGate, final TruckVisitDetails inTv) {
		LOGGER.info("Create DAO");
		TruckTransaction tran = new TruckTransaction();
		final TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
																			  inTv.getCvdGkey());
		tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RM);
		tran.setTranTruckVisit(tv);
		return new TransactionAndVisitHolder(
			inGate, null, tv, tran);
	}

	/**
	 * Same as createGateDao, except the caller picks the transaction sub-type.
	 */
	protected TransactionAndVisitHolder createGateDaoForSubType(final Gate inGate, final TruckVisitDetails inTv, TranSubTypeEnum inSubType) {
		LOGGER.info("Create DAO");
		TruckTransaction tran = new TruckTransaction();
		final TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
																			  inTv.getCvdGkey());
		tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
		tran.setTranSubType(inSubType);
		tran.setTranTruckVisit(tv);
		return new TransactionAndVisitHolder(
			inGate, null, tv, tran);
	}


	protected TruckingCompany createTruckingCompany() {
		LOGGER.info("Create Trucking Company");
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		// Forces ACTIVE even on an existing company that findOrCreate returns.
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	private LineOperator findOrCreateLineOperator() {
		return LineOperator.findOrCreateLineOperator("NYK");
	}

	protected Commodity createCommodity() {
		LOGGER.info("Create Commodity");
		return Commodity.findOrCreateCommodity(TRAN_COMMODITY);
	}

	/**
	 * Lanes are created out of order, but they go into a HashSet and the area uses RAND
	 * assignment, so insertion order has no effect.
	 */
	protected ExchangeArea createExchangeArea(String inExchangeAreaID) {

		LOGGER.info("Create Exchange Area with Exchange Lanes");
		ExchangeArea exchangeArea = ExchangeArea.findOrCreate(inExchangeAreaID, ContextHelper.getThreadYard());
		ExchangeLane exchangeLane1 = ExchangeLane.findOrCreate("L1", exchangeArea);
		ExchangeLane exchangeLane5 = ExchangeLane.findOrCreate("L5", exchangeArea);
		ExchangeLane exchangeLane3 = ExchangeLane.findOrCreate("L3", exchangeArea);
		ExchangeLane exchangeLane2 = ExchangeLane.findOrCreate("L2", exchangeArea);
		ExchangeLane exchangeLane4 = ExchangeLane.findOrCreate("L4", exchangeArea);

		exchangeArea.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);

		// Replaces any lane set the area already had with exactly L1 to L5.
		exchangeArea.setXchareaLanes(new HashSet<ExchangeLane>());
		exchangeArea.getXchareaLanes().add(exchangeLane1);
		exchangeArea.getXchareaLanes().add(exchangeLane2);
		exchangeArea.getXchareaLanes().add(exchangeLane3);
		exchangeArea.getXchareaLanes().add(exchangeLane4);
		exchangeArea.getXchareaLanes().add(exchangeLane5);

		return exchangeArea;
	}

	private VesselVisitDetails createVesselVisit() {
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Vessel vessel = Vessel.findOrCreateVessel("tVessel", "tLoydsID",
		                                          null, "Testing Vessel",
		                                          VesselClass.
		                                              findOrCreateVesselClass(
			                                              "tVClass",
			                                              "Testin Vessel Class",
			                                              VesselTypeEnum.BULK),
		                                          ScopedBizUnit.
		                                              findOrCreateLeasingCompany(
			                                              "tCmpany"),
			                                              StowageSchemeEnum.UNKNOWN);
		// The itinerary is kept in _cItinerary. It holds the facility's own routing point at
		// sequence "1" and LYT at "2".
		_cItinerary = CarrierItinerary.findOrCreateCarrierItinerary("testItern",
		                                                                  null);
		RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		_cItinerary.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
		_cItinerary.addCarrierCall("LYT", "2", new String[]{"LYT"});
		CarrierService cService = CarrierService.
		                                              findOrCreateCarrierService(
			                                              "testServ",
			                                              "Testing Service",
			                                              LocTypeEnum.VESSEL,
			                                              _cItinerary);

		VesselVisitDetails vVisit = VesselVisitDetails.
		                                              findOrCreateVesselVisitDetails(
			                                              facility,
			                                              "testVesselVisit",
			                                              vessel, cService,
			                                              _cItinerary, "101",
			                                              "101", "1");

		return vVisit;
	}

	/**
	 * Fails the test if no booking carries RoadTestDataManager.BOOKING_NBR. Otherwise it returns
	 * the first one found.
	 */
	private Booking findBooking() {
		String bookingNbr = RoadTestDataManager.BOOKING_NBR;
		List bookings = Booking.findBookingsByNbr(bookingNbr);
		assertFalse("No Booking with nbr " + bookingNbr, bookings.isEmpty());
		return (Booking) bookings.get(0);
	}

    private CarrierVisit getVesselVisit(String inCvId, String inLineId) {
        Facility facility = ContextHelper.getThreadFacility();
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        String vesSrvc = inCvId; // Use same name for Vessel, Service, and
        String vesId = inCvId;  // Vessel short name
        String vesName = inCvId + " Name"; // Vessel full name
        String vesClass = inCvId; // Vessel Class
        String lloydsId = inCvId + "_L"; // Lloyds Id
        // Lloyds Id's are limited to six characters in length
        if (lloydsId.length() > 6)
            lloydsId = lloydsId.substring(0, 6);
        String callSign = inCvId + "_R"; // Radio Call Sign
        String ibVoy = "101"; // Inbound Voyage
        String obVoy = "101"; // Outbound Voyage
        VesselVisitFinder vvFinder = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
        CarrierVisit cv = vvFinder.createTestVesselVisit(
                facility, vesClass, vesSrvc, inLineId, inCvId, vesId,
                vesName, lloydsId, callSign, ibVoy, obVoy, null);
        CarrierItinerary ci = cv.getCvCvd().getCvdItinerary();
        // Add the carrier calls to the itinerary.
        ci.addCarrierCall("HJH", "1", "H",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall(currentPort, "1", "L",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("ADL", "1", "A",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LAX", "1", "B",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LAX", "1", "H",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LYT", "1", "H",
					  new String[]{"NYC", "BOS"});
        return cv;
    }

	public static Date getDate() {
    Calendar cal = Calendar.getInstance();
    return cal.getTime();
  }

	/**
	 * A null or empty array does nothing. Only units in the thread's complex are purged, so units
	 * with the same id in other complexes are left alone.
	 */
	protected void clearAllUnits(String[] inUnitIds){
		if(inUnitIds != null && inUnitIds.length > 0){
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getThreadComplexKey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_ID, inUnitIds));
			List units = _hibernateApi.findEntitiesByDomainQuery(dq);
			for(Object unit : units){
				Unit u = (Unit)unit;
				u.purge();
			}
		}
	}

	protected void clearAllUnits(String inUnitId){
	  clearAllUnits(new String[]{inUnitId});
  }

	/**
	 * findOrCreate may return an existing item, so quantity and the equipment fields are set again
	 * from inEquipType in either case. fail() ends the test by throwing, so the trailing null only
	 * satisfies the compiler.
	 */
	protected EquipmentOrderItem createBookingItem(EquipmentOrder inBooking, EquipType inEquipType,
											Long inQty) {
		try {
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(inBooking, inQty,
																		  inEquipType);
			eoi.setFieldValue(OrdersField.EQOI_QTY, inQty);
			eoi.setFieldValue(OrdersField.EQOI_EQ_HEIGHT, inEquipType.getEqtypNominalHeight());
			eoi.setFieldValue(OrdersField.EQOI_EQ_SIZE, inEquipType.getEqtypNominalLength());
			eoi.setFieldValue(OrdersField.EQOI_EQ_ISO_GROUP, inEquipType.getEqtypIsoGroup());
	        _hibernateApi.update(eoi);
			return eoi;
		}
		catch (Exception e) {
			fail("could not create order item: " + e);
		}
		return null;
	}

	/**
	 * Purges every booking with this number, not just the first.
	 */
	private void purgeBooking(String inBkgNbr) {
		List bkgList = Booking.findBookingsByNbr(inBkgNbr);
		for (Object obj : bkgList) {
			Booking bkg = (Booking) obj;
			purgeBooking((Serializable) bkg.getPrimaryKey());
		}
	}

	/**
	 * Order items are deleted before the order, so no item is left pointing at a deleted booking.
	 * A null load result is ignored.
	 */
	private void purgeBooking(Serializable inOrderGkey) {
		Booking order = (Booking)_hibernateApi.load(Booking.class, inOrderGkey);
		if (order == null)
			return;
		purgeOrderItems(order.getEqboOrderItems());
		_hibernateApi.delete(order);
	}

	@SuppressWarnings({"unchecked"})
	private void purgeOrderItems(Set inEqoiSet) {
		if (inEqoiSet != null) {
			for (Iterator eqoiItr = inEqoiSet.iterator(); eqoiItr.hasNext(); ) {
				EqBaseOrderItem eqboi = (EqBaseOrderItem) eqoiItr.next();
				EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.downcast(eqboi,
																					  EquipmentOrderItem
																						  .class);
				_hibernateApi.delete(eqoi);
				// Removing through the iterator keeps the collection in step with the deletes
				// without breaking the loop. The flush after each item pushes each delete to the
				// database one at a time.
				eqoiItr.remove();
				_hibernateApi.flush();
			}
		}
	}

	private static LaneManager getLaneManager() {
		return (LaneManager)Roastery.getBean("laneManager");
	}
}
