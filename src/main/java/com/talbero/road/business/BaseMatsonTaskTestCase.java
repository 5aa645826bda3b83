package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.SecurityBizMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageBaseType;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.IGateTask;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.security.business.user.SecRole;
import com.talbero.services.business.event.EventFieldChange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base test case for tasks on the Matson gate configuration. The transaction builders below wrap the gate API calls
 * to simplify the test code and avoid typical errors like incorrect parameters.
 */
public class BaseMatsonTaskTestCase extends AbstractRoadBusinessTasksTestCase
        implements GateConfigurationParameterConstants {

    public BaseMatsonTaskTestCase(String inTestName) {
        super(inTestName);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // This builds the gate before any test body runs. JUnit 3 creates a new instance for each
        // test method, so the gate field starts null and createNewGate runs for every test.
        getGate();
    }

    /**
     * Gate.
     *
     * @return gate.
     */
    protected Gate getGate() {
        return getMatHonTempGate();
    }

    protected Gate hydrate() {
        // This loads the gate by the cached gkey into the session that is open at call time. It
        // needs an open session and a prior createNewGate.
        return (Gate) _hibernateApi.load(Gate.class, _matsonGate.getGateGkey());
    }

    /**
     * Create new gate.
     *
     * @return new gate.
     */
    protected Gate createNewGate() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The configuration load and the document-type import share this transaction with
                // the clean-up below, so all of them commit together.
                GateConfiguration cfg = GateConfiguration.createOrUpdateGateConfiguration(loadFileAsStringFromClasspath(MASTON_HON_TEMP_CFG));
                importSnxFromFile(MASTON_SNX_DOC_TYPES, getTestUserContextAtYrd1111());

                Set stages = cfg.getActiveStages();
                boolean cfgChanged = false;
                for (Object stageObj : stages) {
                    GateConfigStage stage = (GateConfigStage) stageObj;
                    Set tranTypes = stage.getActiveTransactionTypes();
                    for (Object tranTypeObj : tranTypes) {
                        GateStageTranType tranType = (GateStageTranType) tranTypeObj;
                        Set tasks = tranType.getBasetypeBizTasks();
                        for (Object taskObj : tasks) {
                            GateBizTask task = (GateBizTask) taskObj;
                            // The custom code of every customized task in the active stages is
                            // cleared, so tests run the plain task logic of the loaded
                            // configuration file. While cfgChanged is true, the configuration is
                            // marked changed only once, however many tasks are cleared.
                            if (task.gatetaskIsCustomized()) {
                                task.setBiztaskCustomCode(null);

                                if (!cfgChanged) {
                                    cfg.markChanged();
                                    cfgChanged = true;
                                }
                            }
                        }
                    }

                    // The flag is reset here. As a result, the truck-visit tasks below record
                    // their change through setGateConfigChanged even if the transaction-type loop
                    // above already called markChanged. It also lets the next stage's loop call
                    // markChanged again.
                    cfgChanged = false;
                    GateStageTruckVisitType tvStage = stage.getStageTruckVisitConfiguration();
                    if (tvStage != null) {
                        Set tasks = tvStage.getBasetypeBizTasks();
                        for (Object taskObj : tasks) {
                            GateBizTask task = (GateBizTask) taskObj;
                            if (task.gatetaskIsCustomized()) {
                                task.setBiztaskCustomCode(null);

                                if (!cfgChanged) {
                                    cfg.setGateConfigChanged(RoadBizUtil.getDate());
                                    cfgChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        });
        // This runs after the callback above has committed, so the gate import works on the
        // already updated configuration.
        importSnxFromFile(MASTON_SNX_GATE, getTestUserContextAtYrd1111());
        try {
            // The gate is read in a short session that is closed again. The returned and cached
            // gate is therefore detached, and later callers go through hydrate to get a copy bound
            // to their own session.
            startHibernateAtYard1111();

            _matsonGate = Gate.findGateById(MATSON_GATE_ID);
        } finally {
            endHibernate();
        }
        return _matsonGate;
    }

    /**
     * Hon temp gate.
     *
     * @return gate.
     */
    protected Gate getMatHonTempGate() {
        // The first call in a test instance builds the gate. Later calls reload it by gkey through
        // hydrate, so they need an open session.
        return _matsonGate != null ? hydrate() : createNewGate();
    }

    /**
     * Get NYK.
     *
     * @return Bzu.
     */
    @Nullable
    protected ScopedBizUnit getNykBizUnit() {
        return findOrCreateTestScopedBizUnit("NYK", BizRoleEnum.LINEOP);
    }

    /**
     * Get NYK line.
     *
     * @return Line.
     */
    protected LineOperator getNykLine() {
        return LineOperator.findOrCreateLineOperator("NYK");
    }

    /**
     * Get MAT.
     *
     * @return Bzu.
     */
    @Nullable
    public ScopedBizUnit getMatBizUnit() {
        return findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);
    }

    /**
     * Get MAT line.
     *
     * @return Line.
     */
    protected LineOperator getMatLine() {
        return LineOperator.findOrCreateLineOperator("MAT");
    }

    /**
     * Vessel visit.
     *
     * @param inCvId Cv id.
     * @return Vessel visit.
     */
    public CarrierVisit getVesselVisit(String inCvId) {
        return createTestVesselVisit(inCvId, MAT);
    }

    /**
     * Booking.
     *
     * @param inBkgNbr Nbr.
     * @param inCvId   CV id.
     * @return Bkg.
     */
    @Nullable
    public Booking getBooking(String inBkgNbr, String inCvId) {

        try {
            CarrierVisit cv = getVesselVisit(inCvId);
            // The booking is always FCL and is tied to the vessel visit's facility routing point.
            return Booking.findOrCreateBooking(inBkgNbr, getMatBizUnit(), cv, FreightKindEnum.FCL,
                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        return null;
    }

    /**
     * Rail order.
     *
     * @param inRoNbr Nbr.
     * @param inCvId  CV id.
     * @return Rail order.
     */
    @Nullable
    public RailOrder getRailOrder(String inRoNbr, String inCvId, FreightKindEnum inFreightKind) {

        try {
            ScopedBizUnit line = findOrCreateTestScopedBizUnit(MAT, BizRoleEnum.LINEOP);
            CarrierVisit cv = getVesselVisit(inCvId);
            // The railroad biz unit is looked up with the rail order number as its id.
            ScopedBizUnit railRoadOp = ScopedBizUnit.findScopedBizUnit(inRoNbr, BizRoleEnum.RAILROAD);
            return RailOrder.findOrCreateRailOrder(inRoNbr, line, cv, inFreightKind,
                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), railRoadOp);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        return null;
    }

    /**
     * Rail order.
     *
     * @param inRoNbr Nbr.
     * @param inCvId  CV id.
     * @param inLineId Line id.
     * @return Rail order.
     */
    @Nullable
    private RailOrder getRailOrder(String inRoNbr, String inCvId, String inLineId, FreightKindEnum inFreightKind) {

        try {
            ScopedBizUnit line = findOrCreateTestScopedBizUnit(inLineId, BizRoleEnum.LINEOP);
            CarrierVisit cv = createTestVesselVisit(inCvId, inLineId);
            // The vessel visit must exist, or the test fails before the order is looked up.
            assertNotNull(cv);
            ScopedBizUnit railRoadOp = ScopedBizUnit.findScopedBizUnit(inRoNbr, BizRoleEnum.RAILROAD);
            return RailOrder.findOrCreateRailOrder(inRoNbr, line, cv, inFreightKind,
                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), railRoadOp);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        return null;
    }

    /**
     * Booking.
     *
     * @param inBkgNbr Nbr.
     * @param inCvId   CV id.
     * @param inLineId Line id.
     * @return Bkg.
     */
    @Nullable
    protected Booking getBooking(String inBkgNbr, String inCvId, String inLineId) {

        try {
            CarrierVisit cv = createTestVesselVisit(inCvId, inLineId);
            LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
            return Booking.findOrCreateBooking(inBkgNbr, line, cv, FreightKindEnum.FCL,
                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        return null;
    }

    /**
     * EDO.
     *
     * @param inEdoNbr Nbr.
     * @return EDO.
     */
    @Nullable
    protected EquipmentDeliveryOrder getEDO(String inEdoNbr) {

        try {
            // The EDO is found or created for the default line's biz unit, with no further
            // details.
            return EquipmentDeliveryOrder.findOrCreateEdo(inEdoNbr, getMatBizUnit(), null, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        return null;
    }

    /**
     * Mat trkc.
     *
     * @param inTrkcId Trkc id.
     * @return Trkc.
     */
    protected TruckingCompany createMatTrkc(String inTrkcId) {

        // An existing company is returned unchanged. Only a newly created company gets the line
        // agreement with the default line.
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
        if (trkc != null) {
            return trkc;
        }

        trkc = super.createTruckingCompany(inTrkcId);
        trkc.addLineAgreement(getMatLine(), false);
        return trkc;
    }

    /**
     * Truck visit with RE tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with RE tran.
     */
    protected TestRE getRE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getRE(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId,
                sessionForYard1111());
    }

    /**
     * Truck visit with DM tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with DM tran.
     */
    protected TestDM getDM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getDM(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }


    /**
     * Truck visit with DM tran, optionally returning the changes applied to the tvdtls.
     *
     * @param inTvdtlsChangesReq true if the tvdtls changes are to be kept on the DM tran
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @return TV Details with DM tran.
     */
    protected TestDM getDM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId, boolean inTvdtlsChangesReq) {
        return getDM(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111(), inTvdtlsChangesReq);
    }

    /**
     * Truck visit with DC tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with DC tran.
     */
    protected TestDC getDC(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getDC(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with DE tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with DE tran.
     */
    protected TestDE getDE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getDE(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with RI tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with RI tran.
     */
    protected TestRI getRI(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getRI(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with RM tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with RM tran.
     */
    public TestRM getRM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getRM(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with RM tran.
     *
     * @param inSessionForScope The session for the test scope.
     * @return TV Details with RM tran.
     */
    public TestRM getRM(PersistenceTemplate inSessionForScope) {
        // These ids get a 3-digit suffix here. The license and name get another 4 digits in
        // TruckVisitDetailsTran. For example, "EUL" may become "EUL345" and then "EUL3452345".
        String drvName = ArgoTestUtil.getUniqueId("EUD", 3);
        String drvLNbr = ArgoTestUtil.getUniqueId("EUL", 3);
        String batNbr = ArgoTestUtil.getUniqueId("EUB", 3);
        String trkcId = ArgoTestUtil.getUniqueId("EOBCO", 3);
        return getRM(drvLNbr, batNbr, drvName, trkcId, inSessionForScope);
    }

    /**
     * Truck visit with RM tran.
     *
     * @return TV Details with RM tran.
     */
    public TestRM getRM() {
        return getRM(sessionForYard1111());
    }

    /**
     * Truck visit with RB tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with RB tran.
     */
    protected TestRB getRB(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getRB(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with DB tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with DB tran.
     */
    protected TestDB getDB(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getDB(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with RE tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with RE tran.
     */
    protected TestRE getRE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, INGATE);
        inSessionForScope.invoke(tvdtlsTran);
        TestRE re = new TestRE(tvdtlsTran.getTvdtls(), inSessionForScope);
        // Receive wrappers on the ingate always include PlaceTestUnitIntoYard in the cached
        // on-submit tasks, so that units are given a yard position.
        re.includeTask("PlaceTestUnitIntoYard");
        return re;
    }

    /**
     * Truck visit with DM tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with DM tran.
     */
    protected TestDM getDM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, OUTGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestDM(tvdtlsTran.getTvdtls(), inSessionForScope);
    }


    /**
     * Truck visit with DM tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @param inTvdtlsChangesReq true if the tvdtls changes are to be kept on the DM tran
     * @return TV Details with DM tran.
     */
    protected TestDM getDM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope, boolean inTvdtlsChangesReq) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, OUTGATE);
        MessageCollector mc = inSessionForScope.invoke(tvdtlsTran);

        // With inTvdtlsChangesReq, the wrapper also keeps the visit creation changes and the
        // creation messages. Otherwise it keeps only the messages.
        return inTvdtlsChangesReq ? new TestDM(tvdtlsTran.getTvdtls(), inSessionForScope, mc, tvdtlsTran.getTvdtlsChanges())
                : new TestDM(tvdtlsTran.getTvdtls(), inSessionForScope, mc);
    }


    /**
     * Truck visit with DC tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with DC tran.
     */
    protected TestDC getDC(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, OUTGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestDC(tvdtlsTran.getTvdtls(), inSessionForScope);
    }

    /**
     * Truck visit with DE tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with DE tran.
     */
    protected TestDE getDE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, OUTGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestDE(tvdtlsTran.getTvdtls(), inSessionForScope);
    }

    /**
     * Truck visit with RI tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with RI tran.
     */
    protected TestRI getRI(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, INGATE);
        inSessionForScope.invoke(tvdtlsTran);
        TestRI ri = new TestRI(tvdtlsTran.getTvdtls(), inSessionForScope);
        ri.includeTask("PlaceTestUnitIntoYard");
        return ri;
    }

    /**
     * Truck visit with RM tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with RM tran.
     */
    protected TestRM getRM(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, INGATE);
        inSessionForScope.invoke(tvdtlsTran);
        TestRM rm = new TestRM(tvdtlsTran.getTvdtls(), inSessionForScope);
        // RM also drops PlanUnitIntoYard from the cached on-submit tasks, so yard placement comes
        // only from PlaceTestUnitIntoYard.
        rm.includeTask("PlaceTestUnitIntoYard");
        rm.excludeTask("PlanUnitIntoYard");
        return rm;
    }

    /**
     * Truck visit with RB tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with RB tran.
     */
    protected TestRB getRB(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, INGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestRB(tvdtlsTran.getTvdtls(), inSessionForScope);
    }

    /**
     * Truck visit with DB tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with DB tran.
     */
    protected TestDB getDB(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, OUTGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestDB(tvdtlsTran.getTvdtls(), inSessionForScope);
    }

    /**
     * Truck visit with RC tran.
     *
     * @param inDriverLicNbr Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr       Bat.
     * @param inDriverName   Driver name. Will have unique appended to sample values.
     * @param inTrkcId       Trkc.
     * @return TV Details with RC tran.
     */
    protected TestRC getRC(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId) {
        return getRC(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, sessionForYard1111());
    }

    /**
     * Truck visit with RC tran.
     *
     * @param inDriverLicNbr     Driver license nbr. Will have unique value appended to sample values.
     * @param inBatNbr           Bat.
     * @param inDriverName       Driver name. Will have unique appended to sample values.
     * @param inTrkcId           Trkc.
     * @param inSessionForScope  The session for the test scope.
     * @return TV Details with RC tran.
     */
    protected TestRC getRC(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        TruckVisitDetailsTran tvdtlsTran = new TruckVisitDetailsTran(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, INGATE);
        inSessionForScope.invoke(tvdtlsTran);
        return new TestRC(tvdtlsTran.getTvdtls(), inSessionForScope);
    }

    private Long createTruckVisit(final String inDriverLicNbr, final String inBatNbr, final String inDriverName,
                                  final String inTrkcId, final String inStageId) {
        final Long[] tvdtlsGkey = new Long[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        tvdtlsGkey[0] =
                                createTruckVisitInTransaction(inDriverLicNbr, inBatNbr, inDriverName,
                                        inTrkcId, inStageId);

                    }
                }
        );
        return tvdtlsGkey[0];
    }


    private Long createTruckVisitInTransaction(String inDriverLicNbr, String inBatNbr, String inDriverName,
                                               String inTrkcId, String inStageId) {
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        TruckingCompany trkc = createMatTrkc(inTrkcId);
        String driverLicNbr = getUniqueId(inDriverLicNbr, 4);
        String batNbr = inBatNbr;
        String driverName = getUniqueId(inDriverName, 4);

        String truckId = inTrkcId;
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, inDriverName);
        Long tvdtlsGkey = null;

        try {
            roadMgr.createTruckVisit(getGate().getGateId(), inStageId,
                    null, null, null, truckId, (String) null,
                    (String) null, inTrkcId, trkc.getBzuGkey(),
                    driverName, driverLicNbr, null, batNbr,
                    changes, GateClientTypeEnum.CLERK, null);
        } catch (BizViolation inBizViolation) {
            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
            assert mc != null;
            mc.registerExceptions(inBizViolation);
        }
        return tvdtlsGkey;
    }

    /**
     * Create truck visit.
     */
    private class TruckVisitDetailsTran extends CarinaPersistenceCallback {
        private String _driverLicNbr;
        private String _batNbr;
        private String _driverName;
        private String _trkcId;
        private String _truckId;
        private TruckVisitDetails _tvdtls;
        private String _stageId;
        private TruckingCompany _trkc;

        private FieldChanges _changes;

        public String getDriverLicNbr() {
            return _driverLicNbr;
        }

        public String getBatNbr() {
            return _batNbr;
        }

        public String getDriverName() {
            return _driverName;
        }

        public String getTrkcId() {
            return _trkcId;
        }

        public String getTruckId() {
            return _truckId;
        }

        public String getStageId() {
            return _stageId;
        }

        public TruckingCompany getTrkc() {
            return _trkc;
        }

        /**
         * This is only valid after doInTransaction has run, because _changes and _trkc are set
         * there. It adds license, bat number and company gkey to the same FieldChanges that was
         * used to create the visit.
         */
        public FieldChanges getTvdtlsChanges() {
            _changes.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, _driverLicNbr);
            _changes.setFieldChange(RoadField.TVDTLS_BAT_NBR, _batNbr);
            _changes.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, _trkc.getBzuGkey());
            return _changes;
        }

        /**
         * The driver license and driver name get a 4-digit clock suffix, so repeated runs create
         * distinct drivers. The bat number and company id are used as given. The truck id is the
         * same as the company id.
         */
        private TruckVisitDetailsTran(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                                      String inStageId) {
            inDriverLicNbr = getUniqueId(inDriverLicNbr, 4);
            _driverLicNbr = inDriverLicNbr;
            _batNbr = inBatNbr;
            inDriverName = getUniqueId(inDriverName, 4);
            _driverName = inDriverName;
            _trkcId = inTrkcId;
            _truckId = _trkcId;
            _stageId = inStageId;
        }

        protected void doInTransaction() {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            // This reuses an existing company with the given id, or creates one with an agreement
            // for the default line.
            _trkc = createMatTrkc(_trkcId);
            _changes = new FieldChanges();
            _changes.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, _driverName);
            try {
                _tvdtls = roadMgr.createTruckVisit(getGate().getGateId(), _stageId,
                        null, null, null, _truckId, (String) null,
                        (String) null, _trkcId, _trkc.getBzuGkey(),
                        _driverName, _driverLicNbr, null, _batNbr,
                        _changes, GateClientTypeEnum.CLERK, null);
                // Visit tasks run right after the visit is created, in the same transaction, so
                // they are part of the same commit.
                submitVisitTasks(GateTaskTimingEnum.PRE_STAGE, GateTaskTimingEnum.VALIDATION);
            } catch (BizViolation inBizViolation) {
                // If creation throws, _tvdtls stays null and the violation is returned by the
                // invoke call instead.
                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                assert mc != null;
                mc.registerExceptions(inBizViolation);
            }
        }

        void submitVisitTasks(GateTaskTimingEnum... inTiming) throws BizViolation {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            roadMgr.submitVisitTasks(_tvdtls, _tvdtls.getTvdtlsGate(), _stageId, null, null, null,
                    false, GateClientTypeEnum.CLERK, GateTaskTimingEnum.PRE_STAGE, null);
        }

        private TruckVisitDetails getTvdtls() {
            return _tvdtls;
        }
    }

    /**
     * RM transaction.
     */
    public class TestRM extends AbstractTranType {

        private TestRM(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, INGATE, inSessionForScope);
            // Every ingate wrapper starts with YRDPOS in the transaction notes. setNotes or
            // setYardPosition can later write to the same field.
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set appt nbr.
         *
         * @param inApptNbr Appt nbr.
         * @return This.
         */
        public TestRM setAppointmentNbr(String inApptNbr) {
            _changes.setFieldChange(RoadField.TRAN_APPOINTMENT_NBR, inApptNbr);
            return this;
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRM setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestRM setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestRM setOwnChassis() {
            // An owner's chassis is flagged and given the literal chassis number "OWN" instead of
            // a real id.
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRM setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inOrder Order.
         * @return This.
         */
        public TestRM setBkg(EqBaseOrder inOrder) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inOrder.getEqboGkey());
            return this;
        }

        /**
         * Set placard vao.
         *
         * @param inPlacardVao the placards to set on the transaction.
         * @return This.
         */
        public TestRM setPlacardVao(ValueHolder[] inPlacardVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, inPlacardVao);
            return this;
        }

        /**
         * Set Bkg gkey attribute for ro.
         *
         * @param inEqboGkey The Bkg gkey.
         * @return This.
         */
        public TestRM setBkgGkey(Serializable inEqboGkey) {
            _changes.setFieldChange(InventoryField.EQBO_GKEY, inEqboGkey);
            return this;
        }

        /**
         * Set Bkg nbr attribute for ro.
         *
         * @param inEqboNbr The Bkg nbr.
         * @return This.
         */
        public TestRM setBkgNbr(String inEqboNbr) {
            _changes.setFieldChange(InventoryField.EQBO_NBR, inEqboNbr);
            return this;
        }

        /**
         * Set order item.
         *
         * @param inEqoiGkey Eqoi gkey.
         * @return This.
         */
        public TestRM setOrderItem(Serializable inEqoiGkey) {
            _changes.setFieldChange(RoadField.TRAN_EQO_ITEM, inEqoiGkey);
            return this;
        }

        public TestRM save() {
            return (TestRM) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RM;
        }

        /**
         * Set trkc.
         *
         * @param inTrkcGkey Trkc gky.
         * @return This.
         */
        public TestRM setTruckingCompany(Serializable inTrkcGkey) {
            _changes.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, inTrkcGkey);
            return this;
        }

        /**
         * Override overridable errors.
         *
         * @return This.
         */
        public TestRM setOverrideErrors() {
            // The override flag goes with the non-transaction changes, not with the transaction
            // fields.
            _nonTranchanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, Boolean.TRUE);
            return this;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }

        /**
         * Submit a receive empty transaction and proceed to the next stage.
         *
         * @param inCtrId    container id
         * @param inOrder    ERO
         * @param inEqoiGkey Item ID
         * @return The Message Collector
         */
        public MessageCollector submitReceiveEmpty(final String inCtrId, final EqBaseOrder inOrder, final Serializable inEqoiGkey) {
            // The fields are set before the save, so they go into the submitted transaction. The
            // returned collector holds the save messages with the proceed messages appended.
            setCtrNbr(inCtrId);
            setBkg(inOrder);
            setOrderItem(inEqoiGkey);
            setOwnChassis();
            save();
            proceedToNextStage();
            return getResponse();
        }

        /**
         * Auto-populate and set values for equip order items and bkg and order nbr.
         *
         * @param inCtrNbr ctr nbr.
         * @return This.
         */
        public TestRM setEqoValues(String inCtrNbr) {
            // This asks the autopopulate call for the order that fits the container. Only when an
            // EquipmentReceiveOrder value object comes back are its gkey and number copied onto
            // the transaction.
            BizResponse bizres = findEqoByCtrNbr(inCtrNbr, TranSubTypeEnum.RM);
            assertTrueResponseSuccess(bizres);
            ValueObject eqoVao = bizres.getValueObject("EquipmentReceiveOrder");
            if (eqoVao != null) {
                Serializable eqoGkey = (Serializable) eqoVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) eqoVao.getFieldValue(InventoryField.EQBO_NBR);
                setBkgGkey(eqoGkey);
                setBkgNbr(eqoNbr);
            }
            return this;
        }
    }

    /**
     * Submit a receive empty transaction on a new truck visit and proceed to the next stage.
     *
     * @param inCtrId    container id
     * @param inOrder    ERO
     * @param inEqoiGkey Item ID
     * @return The Message Collector
     */
    public MessageCollector submitReceiveEmpty(final String inCtrId, final EqBaseOrder inOrder, final Serializable inEqoiGkey) {
        TestRM rm = getRM();
        return rm.submitReceiveEmpty(inCtrId, inOrder, inEqoiGkey);
    }


    /**
     * DM transaction.
     */
    protected class TestDM extends AbstractTranType {

        private TestDM(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, OUTGATE, inSessionForScope);
        }

        private TestDM(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope, MessageCollector inMessageCollector) {
            // The creation messages are kept as the visit collector and no creation changes are
            // stored, so getTvdtlsChanges returns null.
            super(inTvdtls, OUTGATE, inSessionForScope, inMessageCollector, null);
        }

        private TestDM(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope, MessageCollector inMessageCollector, FieldChanges inTvdtlsChanges) {
            super(inTvdtls, OUTGATE, inSessionForScope, inMessageCollector, inTvdtlsChanges);
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDM setCtrNbr(String inCtrId) {
            // A delivery fills both the entered and the assigned container number with the same
            // id.
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrId);
            return this;
        }

        /**
         * Set ctr acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDM setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestDM setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inBkg bkg.
         * @return This.
         */
        public TestDM setBkg(EqBaseOrder inBkg) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inBkg.getEqboGkey());
            return this;
        }

        /**
         * Set order item.
         *
         * @param inEqoiGkey Eqoi gkey.
         * @return This.
         */
        public TestDM setOrderItem(Serializable inEqoiGkey) {
            _changes.setFieldChange(RoadField.TRAN_EQO_ITEM, inEqoiGkey);
            return this;
        }

        /**
         * Set tran notes.
         *
         * @param inNotes Notes.
         * @return This.
         */
        public TestDM setTranNotes(String inNotes) {
            _changes.setFieldChange(RoadField.TRAN_NOTES, inNotes);
            return this;
        }

        /**
         * Set notes.
         *
         * @param inNotes Notes.
         * @return This.
         */
        public TestDM setNotes(String inNotes) {
            _changes.setFieldChange(RoadField.TRAN_NOTES, inNotes);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestDM setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Container damages.
         *
         * @param inDamageVao Damages.
         * @return This.
         */
        public TestDM setDamageVao(ValueHolder[] inDamageVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamageVao);
            return this;
        }

        public TestDM save() {
            return (TestDM) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.DM;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * RE transaction.
     */
    protected class TestRE extends AbstractTranType {

        private TestRE(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, INGATE, inSessionForScope);
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRE setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestRE setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set ctr acc nbr.
         *
         * @param inCtrAccId Ctr acc id.
         * @return This.
         */
        public TestRE setCtrAccNbr(final String inCtrAccId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_ACC_NBR, inCtrAccId);
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inChsAccId Chs acc id.
         * @return This.
         */
        public TestRE setChsAccNbr(String inChsAccId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inChsAccId);
            return this;
        }

        /**
         * Set rail tank setting.
         *
         * @param inTankRailType Rail tank setting.
         * @return This.
         */
        public TestRE setRailTank(TankRailTypeEnum inTankRailType) {
            _changes.setFieldChange(RoadField.TRAN_TANK_RAILS, inTankRailType);
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inBkg Bkg.
         * @return This.
         */
        public TestRE setBkg(Booking inBkg) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inBkg.getEqboGkey());
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inBkg EquipmentOrder.
         * @return This.
         */
        public TestRE setEquipmentOrder(EquipmentOrder inBkg) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inBkg.getEqboGkey());
            return this;
        }

        /**
         * Set order item.
         *
         * @param inEqoiGkey Eqoi gkey.
         * @return This.
         */
        public TestRE setOrderItem(Serializable inEqoiGkey) {
            _changes.setFieldChange(RoadField.TRAN_EQO_ITEM, inEqoiGkey);
            return this;
        }

        /**
         * Set trkc.
         *
         * @param inTrkcGkey Trkc gky.
         * @return This.
         */
        public TestRE setTruckingCompany(Serializable inTrkcGkey) {
            _changes.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, inTrkcGkey);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestRE setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set seals.
         *
         * @param inSeal1 Seal 1.
         * @param inSeal2 Seal 2.
         * @param inSeal3 Seal 3.
         * @param inSeal4 Seal 4.
         * @return This.
         */
        public TestRE setSealValues(String inSeal1, @Nullable String inSeal2, @Nullable String inSeal3,
                                    @Nullable String inSeal4) {
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR1, inSeal1);
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR2, inSeal2);
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR3, inSeal3);
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR4, inSeal4);
            return this;
        }

        /**
         * Gross weight.
         *
         * @param inGrossWr Gross weight.
         * @return This.
         */
        public TestRE setGrossWt(double inGrossWr) {
            _changes.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, inGrossWr);
            return this;
        }

        /**
         * Set the vgm weight
         *
         * @param inTranVgmWt The vgm weight.
         * @return This
         */
        public TestRE setVgmWt(Double inTranVgmWt) {
            _changes.setFieldChange(RoadField.TRAN_CTR_V_G_M_WEIGHT, inTranVgmWt);
            return this;
        }

        /**
         * Set yard position.
         *
         * @return This.
         */
        public TestRE setYardPosition() {
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
            return this;
        }

        /**
         * Copy the most recent inspection data of the container onto the transaction.
         *
         * @param inCtrId Container id.
         * @return This.
         */
        public TestRE setInspectionData(String inCtrId) {
            // This copies the most recent inspection for the container. When there is none, the
            // transaction is left unchanged.
            ValueObject inspVao = getInspecData(inCtrId);
            if (inspVao != null) {
                setSealChanges(inspVao);
                setOogChanges(inspVao);
                _changes.setFieldChange(RoadField.TRAN_CSC_DATE, inspVao.getFieldValue(RoadField.INSP_CSC_DATE));
                _changes.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, inspVao.getFieldValue(RoadField.INSP_EQTYP_ID));
                _changes.setFieldChange(RoadField.TRAN_CTR_TARE_WEIGHT, inspVao.getFieldValue(RoadField.INSP_TARE_WT));
                _changes.setFieldChange(RoadField.TRAN_CTR_SAFE_WEIGHT, inspVao.getFieldValue(RoadField.INSP_SAFE_WT));
                _changes.setFieldChange(RoadField.TRAN_EQ_GRADE, inspVao.getFieldValue(RoadField.INSP_EQ_GRADE));
                _changes.setFieldChange(RoadField.TRAN_CTR_MNR_STATUS, inspVao.getFieldValue(RoadField.INSP_MNR_STATUS));
                _changes.setFieldChange(RoadField.TRAN_MATERIAL, inspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL));
                _changes.setFieldChange(RoadField.TRAN_IS_PLACARDED, inspVao.getFieldValue(RoadField.INSP_IS_PLACARDED));
                _changes.setFieldChange(RoadField.TRAN_CTR_BUILD_DATE, inspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE));
            }

            return this;
        }

        private void setSealChanges(ValueObject inInspVao) {
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR1, inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR1));
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR2, inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR2));
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR3, inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR3));
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR4, inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR4));
        }

        private void setOogChanges(ValueObject inInspVao) {
            // Inspection out-of-gauge values are Double, while transaction values are Long.
            // longValue truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
            Double oogFront = (Double) inInspVao.getFieldValue(RoadField.INSP_OOG_FRONT);
            Double oogBack = (Double) inInspVao.getFieldValue(RoadField.INSP_OOG_BACK);
            Double oogLeft = (Double) inInspVao.getFieldValue(RoadField.INSP_OOG_LEFT);
            Double oogRight = (Double) inInspVao.getFieldValue(RoadField.INSP_OOG_RIGHT);
            Double oogTop = (Double) inInspVao.getFieldValue(RoadField.INSP_OOG_TOP);
            if (oogFront != null) {
                _changes.setFieldChange(RoadField.TRAN_OOG_FRONT, Long.valueOf(oogFront.longValue()));
            }
            if (oogBack != null) {
                _changes.setFieldChange(RoadField.TRAN_OOG_BACK, Long.valueOf(oogBack.longValue()));
            }
            if (oogLeft != null) {
                _changes.setFieldChange(RoadField.TRAN_OOG_LEFT, Long.valueOf(oogLeft.longValue()));
            }
            if (oogRight != null) {
                _changes.setFieldChange(RoadField.TRAN_OOG_RIGHT, Long.valueOf(oogRight.longValue()));
            }
            if (oogTop != null) {
                _changes.setFieldChange(RoadField.TRAN_OOG_TOP, Long.valueOf(oogTop.longValue()));
            }
            // The out-of-gauge flag is set as soon as any one of the five sides has a value. When
            // none do, the flag is left as it is.
            if (oogFront != null || oogBack != null || oogLeft != null || oogRight != null || oogTop != null) {
                _changes.setFieldChange(RoadField.TRAN_IS_OOG, Boolean.valueOf(true));
            }
        }

        /**
         * Container damages.
         *
         * @param inDamageVao Damages.
         * @return This.
         */
        public TestRE setDamageVao(ValueHolder[] inDamageVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamageVao);
            return this;
        }

        /**
         * Container placards.
         *
         * @param inPlacardVao Placards.
         * @return This.
         */
        public TestRE setPlacardVao(ValueHolder[] inPlacardVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, inPlacardVao);
            return this;
        }

        /**
         * Container OOG entries.
         *
         * @param inOogVao OOG details.
         * @return This.
         */
        public TestRE setOogVao(ValueHolder[] inOogVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO, inOogVao);
            return this;
        }

        /**
         * Container OOG entries.
         *
         * @param inBack  back
         * @param inTop   top
         * @param inFront front
         * @param inRight right
         * @param inLeft  left
         * @return This.
         */
        public TestRE setOogDetails(Long inBack, Long inFront, Long inLeft, Long inRight, Long inTop) {
            // All five sides are written even when null, and the out-of-gauge flag is always set
            // to true.
            _changes.setFieldChange(RoadField.TRAN_OOG_BACK, inBack);
            _changes.setFieldChange(RoadField.TRAN_OOG_FRONT, inFront);
            _changes.setFieldChange(RoadField.TRAN_OOG_LEFT, inLeft);
            _changes.setFieldChange(RoadField.TRAN_OOG_RIGHT, inRight);
            _changes.setFieldChange(RoadField.TRAN_OOG_TOP, inTop);
            _changes.setFieldChange(RoadField.TRAN_IS_OOG, Boolean.valueOf(true));
            return this;
        }

        @Nullable
        private ValueObject getInspecData(final String inCtrId) {
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inCtrId);
            // This looks up the inspection through the rodFindRecentInspectionByEqId request,
            // running as the yard 1111 test user.
            CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
            return response.getValueObject("RoadInspection");
        }

        /**
         * Set destination.
         *
         * @param inDestination destination.
         * @return This.
         */
        public TestRE setDestination(String inDestination) {
            _changes.setFieldChange(RoadField.TRAN_DESTINATION, inDestination);
            return this;
        }

        /**
         * Set Transaction Flex Fields.
         *
         * @param inTranStringFlexField Flex Field.
         * @param inFlexValue           flex Value.
         * @return This.
         */
        public TestRE setTranFlexFields(MetafieldId inTranStringFlexField, String inFlexValue) {
            _changes.setFieldChange(inTranStringFlexField, inFlexValue);
            return this;
        }

        @Override
        public TestRE save() {
            return (TestRE) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RE;
        }

        /**
         * Set appointment nbr.
         *
         * @param inApptNbr Appt nbr.
         * @return This.
         */
        public TestRE setAppointmentNbr(String inApptNbr) {
            _changes.setFieldChange(RoadField.TRAN_APPOINTMENT_NBR, inApptNbr);
            return this;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * DC transaction.
     */
    protected class TestDC extends AbstractTranType {

        private TestDC(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, OUTGATE, inSessionForScope);
        }

        /**
         * Save transaction.
         *
         * @return This.
         */
        @Override
        public TestDC save() {
            return (TestDC) super.save();
        }


        /**
         * Set chs nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDC setChsNbr(String inCtrId) {
            // For DC, the chassis id fills both the assigned and the entered chassis number.
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED, inCtrId);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inCtrId);
            return this;
        }

        /**
         * Set ctr acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDC setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inBkg Bkg.
         * @return This.
         */
        public TestDC setBkg(Booking inBkg) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inBkg.getEqboGkey());
            return this;
        }

        /**
         * Set EDO.
         *
         * @param inEdo EDO.
         * @return This.
         */
        public TestDC setEdo(EquipmentDeliveryOrder inEdo) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inEdo.getEqboGkey());
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestDC setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set tran notes.
         *
         * @param inNotes Notes.
         * @return This.
         */
        public TestDC setNotes(String inNotes) {
            _changes.setFieldChange(RoadField.TRAN_NOTES, inNotes);
            return this;
        }

        /**
         * Chassis damages.
         *
         * @param inDamageVao Damages.
         * @return This.
         */
        public TestDC setChsDamageVao(ValueHolder[] inDamageVao) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, inDamageVao);
            return this;
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.DC;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * DE transaction.
     */
    protected class TestDE extends AbstractTranType {

        private TestDE(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, OUTGATE, inSessionForScope);
        }

        /**
         * Set assigned ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDE setCtrNbr(String inCtrId) {
            // For DE, only the assigned container number is set. The entered number stays empty.
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDE setChsNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestDE setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDE setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set seal nbr 1.
         *
         * @param inSealNbr1 Seal 1.
         * @return This.
         */
        public TestDE setSealNbr1(String inSealNbr1) {
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR1, inSealNbr1);
            return this;
        }

        /**
         * Set tran notes.
         *
         * @param inNotes Notes.
         * @return This.
         */
        public TestDE setNotes(String inNotes) {
            _changes.setFieldChange(RoadField.TRAN_NOTES, inNotes);
            return this;
        }

        /**
         * Save transaction.
         *
         * @return This.
         */
        @Override
        public TestDE save() {
            return (TestDE) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.DE;
        }

        /**
         * Override overridable errors.
         *
         * @return This.
         */
        public TestDE setOverrideErrors() {
            _nonTranchanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, Boolean.TRUE);
            return this;
        }

        /**
         * Set trkc.
         *
         * @param inTrkcGkey Trkc gky.
         * @return This.
         */
        public TestDE setTruckingCompany(Serializable inTrkcGkey) {
            _changes.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, inTrkcGkey);
            return this;
        }

        /**
         * Set a customCode for the input biztaskId .
         *
         * @param inBizTask     biztaskid
         * @param inCustomCode  custom code function body
         * @return this
         */
        @Override
        public AbstractTranType setBiztaskCustomCode(String inBizTask, String inCustomCode) {
            return super.setBiztaskCustomCode(inBizTask, inCustomCode);
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * RI transaction.
     */
    protected class TestRI extends AbstractTranType {

        private TestRI(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, INGATE, inSessionForScope);
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRI setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestRI setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestRI setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set Bkg.
         *
         * @param inBkg bkg booking.
         * @return This.
         */
        public TestRI setBkg(Booking inBkg) {
            _changes.setFieldChange(RoadField.TRAN_EQO, inBkg.getEqboGkey());
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Container number.
         * @return This.
         */
        public TestRI setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set discharge point 1.
         *
         * @param inPOD1 POD1
         * @return This.
         */
        public TestRI setDischargePoint1(RoutingPoint inPOD1) {
            _changes.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, inPOD1.getPointGkey());
            return this;
        }

        /**
         * Set Destination.
         *
         * @param inDestination - text
         * @return This.
         */
        public TestRI setDestination(String inDestination) {
            _changes.setFieldChange(RoadField.TRAN_DESTINATION, inDestination);
            return this;
        }

        /**
         * Set HAZ vao.
         *
         * @param inHazVaos hazvaos.
         * @return this.
         */
        public TestRI setHaz(ValueHolder[] inHazVaos) {
            _changes.setFieldChange(RoadBizMetafield.T_TRAN_HAZ_VAO, inHazVaos);
            return this;
        }

        /**
         * Set Temp Setting
         *
         * @param inTempSetting tempsetting
         * @return This.
         */
        public TestRI setTempSetting(Double inTempSetting) {
            _changes.setFieldChange(RoadField.TRAN_TEMP_SETTING, inTempSetting);
            return this;
        }

        /**
         * Set Temp Observed
         *
         * @param inTempObserved temp observed
         * @return This.
         */
        public TestRI setTempObserved(Double inTempObserved) {
            _changes.setFieldChange(RoadField.TRAN_TEMP_OBSERVED, inTempObserved);
            return this;
        }

        /**
         * Set Temp Required
         *
         * @param inTempRequired tempRequired
         * @return This.
         */
        public TestRI setTempRequired(Double inTempRequired) {
            _changes.setFieldChange(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
            return this;
        }

        /**
         * Set CO2 Required
         *
         * @param inCo2Required co2required
         * @return This.
         */
        public TestRI setCo2Required(Double inCo2Required) {
            _changes.setFieldChange(RoadField.TRAN_CO2_REQUIRED, inCo2Required);
            return this;
        }

        /**
         * Set O2 Required
         *
         * @param inO2Required O2Required
         * @return This.
         */
        public TestRI setO2Required(Double inO2Required) {
            _changes.setFieldChange(RoadField.TRAN_O2_REQUIRED, inO2Required);
            return this;
        }

        /**
         * Set Humidity Required
         *
         * @param inHumidityReq humidityreq
         * @return This.
         */
        public TestRI setHumidityRequired(Double inHumidityReq) {
            _changes.setFieldChange(RoadField.TRAN_HUMIDITY_REQUIRED, inHumidityReq);
            return this;
        }

        /**
         * Set VentReq
         *
         * @param inVentReq ventreq
         * @return This.
         */
        public TestRI setVentRequired(Double inVentReq) {
            _changes.setFieldChange(RoadField.TRAN_VENT_REQUIRED, inVentReq);
            return this;
        }

        /**
         * Set VentSetting
         *
         * @param inVentSetting ventSetting
         * @return This.
         */
        public TestRI setVentSetting(Double inVentSetting) {
            _changes.setFieldChange(RoadField.TRAN_VENT_SETTING, inVentSetting);
            return this;
        }

        /**
         * Set vent unit
         *
         * @param inVentUnit unit
         * @return This.
         */
        public TestRI setVentUnit(VentUnitEnum inVentUnit) {
            _changes.setFieldChange(RoadField.TRAN_VENT_UNIT, inVentUnit);
            return this;
        }

        /**
         * Container OOG entries.
         *
         * @param inBack  back
         * @param inTop   top
         * @param inFront front
         * @param inRight right
         * @param inLeft  left
         * @return This.
         */
        public TestRI setOogDetails(Long inBack, Long inFront, Long inLeft, Long inRight, Long inTop) {
            _changes.setFieldChange(RoadField.TRAN_OOG_BACK, inBack);
            _changes.setFieldChange(RoadField.TRAN_OOG_FRONT, inFront);
            _changes.setFieldChange(RoadField.TRAN_OOG_LEFT, inLeft);
            _changes.setFieldChange(RoadField.TRAN_OOG_RIGHT, inRight);
            _changes.setFieldChange(RoadField.TRAN_OOG_TOP, inTop);
            _changes.setFieldChange(RoadField.TRAN_IS_OOG, Boolean.valueOf(true));
            return this;
        }

        /**
         * Set seal nbr 1.
         *
         * @param inSealNbr1 Seal 1.
         * @return This.
         */
        public TestRI setSealNbr1(String inSealNbr1) {
            _changes.setFieldChange(RoadField.TRAN_SEAL_NBR1, inSealNbr1);
            return this;
        }

        /**
         * Set scale weight
         *
         * @param inScaleWt scaleweight
         * @return this
         */
        public TestRI setScaleWeight(Double inScaleWt) {
            _changes.setFieldChange(RoadField.TRAN_SCALE_WEIGHT, inScaleWt);
            return this;
        }

        /**
         * Set truck tare weight
         *
         * @param inTruckTareWt truck tare weight
         * @return this
         */
        public TestRI setTruckTareWeight(Double inTruckTareWt) {
            _changes.setFieldChange(RoadField.TRAN_TRUCK_TARE_WEIGHT, inTruckTareWt);
            return this;
        }

        /**
         * Set container tare weight
         *
         * @param inCtrTareWt container tare weight
         * @return this
         */
        public TestRI setCtrTareWeight(Double inCtrTareWt) {
            _changes.setFieldChange(RoadField.TRAN_CTR_TARE_WEIGHT, inCtrTareWt);
            return this;
        }

        /**
         * Set chassis tare weight
         *
         * @param inChsTareWt chassis tare weight
         * @return this
         */
        public TestRI setChsTareWeight(Double inChsTareWt) {
            _changes.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inChsTareWt);
            return this;
        }

        /**
         * Set chassis accessory tare weight
         *
         * @param inChsAccTareWt chs acc tare weight
         * @return this
         */
        public TestRI setChsAccTareWeight(Double inChsAccTareWt) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_TARE_WEIGHT, inChsAccTareWt);
            return this;
        }

        /**
         * Set container gross weight
         *
         * @param inCtrGrossWt ctr gross weight
         * @return this
         */
        public TestRI setCtrGrossWeight(Double inCtrGrossWt) {
            _changes.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, inCtrGrossWt);
            return this;
        }

        /**
         * Save transaction.
         *
         * @return This.
         */
        @Override
        public TestRI save() {
            return (TestRI) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RI;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * RB transaction.
     */
    protected class TestRB extends AbstractTranType {

        private TestRB(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, INGATE, inSessionForScope);
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRB setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestRB setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestRB setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRB setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set the tran BL.
         *
         * @param inTranBl tran BL obj.
         * @return This.
         */
        public TestRB setTranBl(BillOfLading inTranBl) {
            _changes.setFieldChange(RoadField.TRAN_BL_NBR, inTranBl.getBlNbr());
            _changes.setFieldChange(RoadField.TRAN_BL, inTranBl.getBlGkey());
            return this;
        }

        /**
         * Set the tran BL Item.
         *
         * @param inTranBlItem tran BL Item obj.
         * @return This.
         */
        public TestRB setTranBlItem(BlItem inTranBlItem) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM, inTranBlItem.getBlitemGkey());
            return this;
        }

        /**
         * Set the tran Cargo lot Quantity.
         *
         * @param inTrancargolotQuantity tran Cargo lot Quantity.
         * @return This.
         */
        public TestRB setTrancargolotQuantity(Double inTrancargolotQuantity) {
            _changes.setFieldChange(RoadField.TRANCARGOLOT_QUANTITY, inTrancargolotQuantity);
            return this;
        }

        /**
         * Set the tran BL Item Quantity.
         *
         * @param inTranBlItemQty tran BL Item Quantity.
         * @return This.
         */
        public TestRB setTranBlItemQty(Double inTranBlItemQty) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inTranBlItemQty);
            return this;
        }

        /**
         * Set the tran BL Item Moved Quantity.
         *
         * @param inTranBlItemQtyMoved tran BL Item Moved Quantity.
         * @return This.
         */
        public TestRB setTranBlItemQtyMoved(Double inTranBlItemQtyMoved) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, inTranBlItemQtyMoved);
            return this;
        }

        /**
         * Set trancargolots.
         *
         * @param inManifestedLot Cargo lots.
         * @return This.
         */
        public TestRB setTranTranCargoLotsVao(CargoLot inManifestedLot) {
            // The cargo lot values go into the non-transaction changes. Whether they are shaped
            // for loading or unloading depends on isLoad for this sub-type.
            _nonTranchanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, prepareCargoLots(inManifestedLot));
            return this;
        }

        @Override
        public TestRB save() {
            return (TestRB) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RB;
        }

        /**
         * Set a rejectCondition fieldid, value and message  parameters for the input biztaskId.
         *
         * @param inFieldId     fieldId
         * @param inTaskId      biztaskid
         * @param inValue       value
         * @param inVisitTask   visitTask
         */
        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * DB transaction.
     */
    protected class TestDB extends AbstractTranType {

        private TestDB(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, OUTGATE, inSessionForScope);
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set ctr nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDB setCtrNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
            return this;
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestDB setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestDB setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestDB setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        /**
         * Set the tran BL.
         *
         * @param inTranBl tran BL obj.
         * @return This.
         */
        public TestDB setTranBl(BillOfLading inTranBl) {
            _changes.setFieldChange(RoadField.TRAN_BL_NBR, inTranBl.getBlNbr());
            _changes.setFieldChange(RoadField.TRAN_BL, inTranBl.getBlGkey());
            return this;
        }

        /**
         * Set the tran BL Item.
         *
         * @param inTranBlItem tran BL Item obj.
         * @return This.
         */
        public TestDB setTranBlItem(BlItem inTranBlItem) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM, inTranBlItem.getBlitemGkey());
            return this;
        }

        /**
         * Set the tran Cargo lot Quantity.
         *
         * @param inTrancargolotQuantity tran Cargo lot Quantity.
         * @return This.
         */
        public TestDB setTrancargolotQuantity(Double inTrancargolotQuantity) {
            _changes.setFieldChange(RoadField.TRANCARGOLOT_QUANTITY, inTrancargolotQuantity);
            return this;
        }

        /**
         * Set the tran BL Item Quantity.
         *
         * @param inTranBlItemQty tran BL Item Quantity.
         * @return This.
         */
        public TestDB setTranBlItemQty(Double inTranBlItemQty) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inTranBlItemQty);
            return this;
        }

        /**
         * Set the tran BL Item Moved Quantity.
         *
         * @param inTranBlItemQtyMoved tran BL Item Moved Quantity.
         * @return This.
         */
        public TestDB setTranBlItemQtyMoved(Double inTranBlItemQtyMoved) {
            _changes.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, inTranBlItemQtyMoved);
            return this;
        }

        /**
         * Set trancargolots.
         *
         * @param inManifestedLot Cargo lots.
         * @return This.
         */
        public TestDB setTranTranCargoLotsVao(CargoLot inManifestedLot) {
            _nonTranchanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, prepareCargoLots(inManifestedLot));
            return this;
        }

        @Override
        public TestDB save() {
            return (TestDB) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.DB;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * RC transaction.
     */
    protected class TestRC extends AbstractTranType {

        private TestRC(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
            super(inTvdtls, INGATE, inSessionForScope);
            _changes.setFieldChange(RoadField.TRAN_NOTES, YRDPOS);
        }

        /**
         * Set chs nbr.
         *
         * @param inChsId Chs id.
         * @return This.
         */
        public TestRC setChsNbr(String inChsId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
            return this;
        }

        /**
         * Set chs is owners and nbr to OWN.
         *
         * @return This.
         */
        public TestRC setOwnChassis() {
            _changes.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, Boolean.TRUE);
            _changes.setFieldChange(RoadField.TRAN_CHS_NBR, "OWN");
            return this;
        }

        /**
         * Set chs acc nbr.
         *
         * @param inCtrId Ctr id.
         * @return This.
         */
        public TestRC setChsAccNbr(String inCtrId) {
            _changes.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inCtrId);
            return this;
        }

        @Override
        public TestRC save() {
            return (TestRC) super.save();
        }

        TranSubTypeEnum getTranSubType() {
            return TranSubTypeEnum.RC;
        }

        @Override
        public void setRejectConditionTrueParms(String inFieldId, String inTaskId, String inValue, boolean inVisitTask) {
            super.setRejectConditionTrueParms(inFieldId, inTaskId, inValue, inVisitTask);
        }
    }

    /**
     * Transaction base.
     **/
    protected abstract class AbstractTranType {
        private String _stage;
        private Long _tvdtlsGkey;
        /**
         * _changes carries the transaction attributes passed to submitTransaction. _nonTranchanges
         * carries the extra inputs sent with them, such as IGNORE_OVERRIDABLE_ERRORS and the cargo
         * lot value holders. A field put in the wrong map reaches the gate API in the wrong
         * argument.
         */
        protected FieldChanges _changes;
        protected FieldChanges _tvdtlsChanges;
        private MessageCollector _msgCollector;
        private MessageCollector _tvMsgCollector;
        private List<Long> _tranGkeys;
        private PersistenceTemplate _sessionForScope;
        protected FieldChanges _nonTranchanges;
        protected Boolean _isLoad;

        private AbstractTranType(TruckVisitDetails inTvdtls, String inStage, PersistenceTemplate inSessionForScope) {
            this(inTvdtls, inStage, inSessionForScope, null, null);
        }

        private AbstractTranType(TruckVisitDetails inTvdtls, String inStage, PersistenceTemplate inSessionForScope,
                                 MessageCollector inTvMsgCollector, FieldChanges inTvdtlsChanges) {
            // The wrapper keeps only the visit gkey, not the entity, so that each later call can
            // reload the visit in its own session. Every saved transaction is tied to this visit
            // through TRAN_TRUCK_VISIT.
            _tvdtlsGkey = inTvdtls.getCvdGkey();
            _changes = new FieldChanges();
            _changes.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtls.getCvdGkey());
            // This calls the abstract getTranSubType from inside the constructor, before any
            // subclass constructor body has run. Every override must therefore return a constant
            // and must not read subclass fields, which are still unset at this point.
            _changes.setFieldChange(RoadField.TRAN_SUB_TYPE, getTransactionSubType());
            _stage = inStage;
            _tranGkeys = new ArrayList<>();
            _sessionForScope = inSessionForScope;
            _nonTranchanges = new FieldChanges();
            _tvMsgCollector = inTvMsgCollector;
            _tvdtlsChanges = inTvdtlsChanges;
        }

        /**
         * Save but do not process tran.
         *
         * @return this.
         */
        public AbstractTranType save() {
            // Each save runs in its own transaction and replaces _msgCollector, so messages from
            // an earlier save or proceed are dropped from getResponse.
            _msgCollector = _sessionForScope.invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            saveInSession();
                        }
                    }
            );
            return this;
        }

        /**
         * Submit tran as trouble transaction.
         *
         * @return this.
         */
        public AbstractTranType proceedToTrouble() {
            // This replaces _msgCollector with the result of the trouble submit, so the earlier
            // messages are only kept inside the trouble transaction.
            _msgCollector = _sessionForScope.invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                            // getResponse must already hold a collector from an earlier save or
                            // proceed. Its messages become the trouble messages passed to
                            // submitTroubleTransaction.
                            MessageCollector response = getResponse();
                            List errorMsgs = response.getMessages();
                            Map msgMap = new HashMap();
                            for (int i = 0; i < errorMsgs.size(); i++) {
                                Object msgObj = errorMsgs.get(i);
                                msgMap.put("TROUBLEMSG-" + i, msgObj);
                            }

                            PrintRequestList printRequests = new PrintRequestList();
                            try {
                                manager.submitTroubleTransaction(null, _changes, _nonTranchanges, null, null,
                                        printRequests, errorMsgs, GateClientTypeEnum.CLERK, (List) null);
                            } catch (BizViolation inBizViolation) {
                                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                                assert mc != null;
                                mc.registerExceptions(inBizViolation);
                            }

                        }
                    }
            );
            return this;
        }

        /**
         * Save transaction.
         *
         * @return This.
         */
        private AbstractTranType saveInSession() {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            // The gate is reloaded by gkey inside this session, so that submitTransaction gets an
            // entity from the same session as the transaction it creates.
            Gate matsonGate = Gate.findGateByGkey(getGate().getGateGkey());
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(matsonGate, false, true);
            CachedGateStage stage = config.getStage(_stage, true);
            try {
                PrintRequestList printRequests = new PrintRequestList();
                TruckTransaction tran = roadMgr.submitTransaction(matsonGate, stage, null, null, _changes,
                        _nonTranchanges, printRequests, (TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
                // Only a successful submit adds a gkey, so getTranGkey(i) returns the transaction
                // from the (i+1)-th successful save. After a BizViolation nothing is added, and
                // indexes shift.
                _tranGkeys.add(tran.getTranGkey());
            } catch (BizViolation inBizViolation) {
                // A BizViolation is registered on the bound collector instead of being thrown. The
                // invoke that wraps this call then returns it as the response.
                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                assert mc != null;
                mc.registerExceptions(inBizViolation);
            }
            return this;
        }

        /**
         * Save transaction and proceed to next stage.
         *
         * @return This.
         */
        public AbstractTranType saveAndProceed() {
            _msgCollector = _sessionForScope.invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            // Save and proceed share one transaction, so the stage submit sees the
                            // transaction just created. If the save registers a violation, the
                            // proceed step still runs.
                            saveInSession();
                            proceedToNextStageInTransaction(_tvdtlsGkey, _stage);
                        }
                    }
            );
            return this;
        }

        /**
         * Proceed to next stage without overriding errors.
         */
        public void proceedToNextStage() {
            MessageCollector msgC = _sessionForScope.invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            proceedToNextStageInTransaction(_tvdtlsGkey, _stage);
                        }
                    }
            );
            // Proceed messages are appended to the collector from the last save. Call save or
            // saveAndProceed first so that _msgCollector is set.
            MessageCollectorUtils.appendMessages(_msgCollector, msgC);
        }

        private void proceedToNextStageInTransaction(Long inTvdtlsGkey, String inStageId) {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            try {
                manager.submitTruckVisit(ContextHelper.getThreadUserContext(), inTvdtlsGkey, false, getGate().getGateId(),
                        inStageId, null, GateClientTypeEnum.CLERK, null, false, null);
            } catch (BizViolation inBizViolation) {
                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                assert mc != null;
                mc.registerExceptions(inBizViolation);
            }
        }

        /**
         * Proceed to next stage and track error.
         *
         * @param inOverrideErrors override errors.
         */
        public void proceedToNextStage(boolean inOverrideErrors) {
            MessageCollector msgC = _sessionForScope.invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                            try {
                                // The visit is reloaded in this session, because the override flag
                                // has to be set on the persistent visit before submitTruckVisit
                                // reads it.
                                TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, _tvdtlsGkey);
                                tvdtls.setOverrideErrors(inOverrideErrors);
                                manager.submitTruckVisit(tvdtls, false, getGate(), _stage, null, GateClientTypeEnum.CLERK, null, false, null);
                            } catch (BizViolation inBizViolation) {
                                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                                assert mc != null;
                                mc.registerExceptions(inBizViolation);
                            }
                        }
                    }
            );
            MessageCollectorUtils.appendMessages(_msgCollector, msgC);
        }

        /**
         * Get response.
         *
         * @return Response.
         */
        public MessageCollector getResponse() {
            return _msgCollector;
        }

        /**
         * Returns the messages on the truckvisit
         * @return MessageCollector
         */
        public MessageCollector getTvMsgCollector() {
            return _tvMsgCollector;
        }

        /**
         * Get changes.
         *
         * @return Changes.
         */
        public FieldChanges getChanges() {
            return _changes;
        }

        /**
         * Returns the changes applied to tvdtls at creation time
         * @return - FieldChanges might be null
         */
        public FieldChanges getTvdtlsChanges() {
            return _tvdtlsChanges;
        }

        /**
         * Is task included in stage.
         *
         * @param inTaskId Task id.
         * @return true if included, false if not.
         */
        public boolean isTaskIncluded(final String inTaskId) {
            try {
                startHibernateAtYard1111();
                CachedGateStageBaseConfiguration stageCfg = getStageCfg();
                // Only on-submit tasks are checked. A missing stage configuration counts as "not
                // included".
                return stageCfg != null && stageCfg.containsTask(inTaskId, GateTaskTimingEnum.ON_SUBMIT);
            } finally {
                endHibernate();
            }
        }

        /**
         * Exclude a task.
         *
         * @param inBizTask Task id.
         * @return this.
         */
        public AbstractTranType excludeTask(String inBizTask) {
            try {
                startHibernateAtYard1111();

                CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                assert stageConfig != null : "StageConfig is null";

                // This acts only on the cached stage configuration from GateConfigFactory. No
                // GateConfiguration is marked changed here, unlike in includeTranTypeBizTask.
                List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);

                // The task is looked up by this wrapper's sub-type key, with occurrence 1. If the
                // lookup finds nothing, remove(null) leaves the set unchanged.
                CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(
                        getTranSubType().getKey(), inBizTask, 1, false);

                Set bizSet = new LinkedHashSet(bizTasks);
                bizSet.remove(taskToExclude);

                // The set copy is taken before clear(), so clearing the task list cannot empty it.
                // Because the copy is a LinkedHashSet, the original order of the remaining tasks is
                // kept.
                stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
                stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
            } finally {
                endHibernate();
            }

            return this;
        }

        /**
         * Remove all on-submit tasks.
         *
         * @return The transaction type.
         */
        public AbstractTranType excludeTaskAll() {
            try {
                startHibernateAtYard1111();
                CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                assert stageConfig != null : "StageConfig is null";
                // This clears every on-submit task for the sub-type and stage in the cached
                // configuration only. Truck-visit tasks are not touched.
                stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
                stageConfig.setTasks(new HashSet(), GateTaskTimingEnum.ON_SUBMIT);
            } finally {
                endHibernate();
            }
            return this;
        }

        /**
         * Include a cached task.
         *
         * @param inBizTask Task id.
         * @return this.
         */
        public AbstractTranType includeTask(String inBizTask) {
            try {
                startHibernateAtYard1111();
                CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                assert stageConfig != null;

                List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
                CachedGateTask taskToInclude = null;

                taskToInclude =
                        GateTasksMasterConfiguration.getTaskById(getTranSubType().getKey(), inBizTask, 1, false);

                // Avoid duplicate tasks in the biztask list
                if (taskToInclude != null) {
                    // Any equal entry is removed first, so the task appears exactly once and sits
                    // at the end of the on-submit list. If the lookup returns null, nothing
                    // changes.
                    if (bizTasks.contains(taskToInclude)) {
                        bizTasks.remove(taskToInclude);
                    }
                    taskToInclude.setTaskIsIncluded(Boolean.TRUE);
                    bizTasks.add(taskToInclude);
                    stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
                }
            } finally {
                endHibernate();
            }
            return this;
        }

        /**
         * Include a new task.
         *
         * @param inBizTask Task id.
         * @param inOccurrence Occurrence.
         * @return this.
         */
        public AbstractTranType includeTranTypeBizTask(final String inBizTask, final int inOccurrence) {
            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            GateConfiguration cfg = getGate().getGateConfig();
                            CachedGateStageBaseConfiguration stageConfig = getStageCfg();


                            // Unlike includeTask, this marks the persistent configuration as
                            // changed and then asks GateConfigFactory for the gate's configuration
                            // again. The cached copy used by later saves therefore reflects the
                            // change.
                            if (stageConfig != null) {
                                List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
                                // The task is looked up by this wrapper's sub-type key and by
                                // inOccurrence, so a task that can occur more than once can be
                                // picked by its position.
                                CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(
                                        getTranSubType().getKey(), inBizTask, inOccurrence, false);
                                // Avoid duplicate tasks in the biztask list
                                if (bizTasks.contains(taskToInclude)) {
                                    bizTasks.remove(taskToInclude);
                                }

                                bizTasks.add(taskToInclude);
                                stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
                                cfg.markChanged();
                                GateConfigFactory.getGateConfiguration(getGate().getGateId());
                            }
                        }
                    }
            );

            return this;
        }

        /**
         * Set the task paramter value for truck visit type
         *
         * @param inBizTask     biztaskrefid
         * @param inParamId     paramId
         * @param inParamValue  paramValue
         * @return this
         */
        public AbstractTranType setTruckVisitBizTaskparamValue(final String inBizTask, final String inParamId, final String inParamValue) {
            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            GateConfiguration cfg = getGate().getGateConfig();
                            GateConfigStage stage = cfg.getStageById(_stage);
                            if (stage != null) {
                                GateStageTruckVisitType tvType = stage.getStageTruckVisitConfiguration();
                                if (tvType != null) {
                                    Set<GateBizTask> tasks = tvType.getBasetypeBizTasks();
                                    for (GateBizTask task : tasks) {
                                        if (task.getId().equals(inBizTask)) {
                                            Set<GateBizTaskParam> params = task.getBiztaskParams();
                                            // This only updates parameters that already exist on
                                            // the task. A missing parameter is not created here,
                                            // unlike in setBiztaskparamValue.
                                            if (params != null && !params.isEmpty()) {
                                                for (GateBizTaskParam bizTaskParam : params) {
                                                    if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
                                                        bizTaskParam.setBiztaskparamValue(inParamValue);
                                                        HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
                                                    }
                                                }
                                            }
                                            // The configuration is marked changed and reloaded for
                                            // every task whose id matches, even when no parameter
                                            // on that task matched inParamId.
                                            cfg.markChanged();
                                            GateConfigFactory.getGateConfiguration(getGate().getGateId());
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
            return this;
        }

        /**
         * Include a bizTask to stage truckVisit type.
         *
         * @param inBizTask bizTask Id
         * @param inOccurrence occurrence
         * @param inStageType stageType
         * @return this.
         */
        public AbstractTranType includeTruckVisitTypeBizTask(final String inBizTask, final int inOccurrence, final GateStageTypeEnum inStageType) {
            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            GateConfiguration cfg = getGate().getGateConfig();
                            GateConfigStage stage = cfg.getStageById(_stage);
                            GateStageTruckVisitType tvType = stage.getStageTruckVisitConfiguration();

                            if (tvType != null) {
                                Collection<GateBizTask> bizTasks = tvType.getBasetypeBizTasks();
                                // The array has one slot more than the existing truck-visit tasks.
                                // The existing tasks fill slots 0 to n-1 in iterator order, and
                                // the new task goes in slot n. For example, 3 existing tasks give
                                // an array of 4 with the new task at index 3.
                                ValueHolder[] vh = new ValueHolder[bizTasks.size() + 1];

                                Iterator<GateBizTask> taskItr = bizTasks.iterator();
                                for (int i = 0; i < bizTasks.size(); i++) {
                                    vh[i] = convertBizTasksToValueHolder(taskItr.next());
                                }

                                // The new task is looked up by the stage type key passed in, not
                                // by this wrapper's transaction sub-type.
                                CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(
                                        inStageType.getKey(), inBizTask, inOccurrence, false);
                                ValueObject taskToIncludeVao = convertBizTasksToValueHolder(taskToInclude);
                                taskToIncludeVao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, IncludeExcludeEnum.INCLUDE);
                                vh[bizTasks.size()] = taskToIncludeVao;
                                // The whole task list is replaced by these value holders. Each one
                                // carries its own include or exclude selection, and the added task
                                // is always set to INCLUDE.
                                tvType.setGateBizTasks(vh);
                                cfg.markChanged();
                                GateConfigFactory.getGateConfiguration(getGate().getGateId());
                            }
                        }
                    }
            );
            return this;
        }

        protected ValueObject convertBizTasksToValueHolder(IGateTask inTask) {
            // This builds a new, unsaved GateBizTask only to get its value object. The id is also
            // used as the description. The selection field is derived from the included flag.
            GateBizTask bizTask = new GateBizTask();
            bizTask.setBiztaskId(inTask.getId());
            bizTask.setBiztaskDescription(inTask.getId());
            bizTask.setBiztaskCustomCode(inTask.getCustomCode());
            bizTask.setBiztaskTruckActionOnFail(TruckAction.findById(inTask.getTruckActionId()));
            bizTask.setBiztaskFilter(inTask.getFilter());
            bizTask.setBiztaskIsIncluded(inTask.isIncluded());
            bizTask.setBiztaskIsIncludedDispatch(inTask.isIncludedDispatch());
            ValueObject vao = bizTask.getValueObject();
            vao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT,
                    bizTask.isIncluded() ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE);
            return vao;
        }

        /**
         * Set a customCode for the input biztaskId .
         *
         * @param inBizTask     biztaskid
         * @param inCustomCode  custom code function body
         * @return this
         */
        public AbstractTranType setBiztaskCustomCode(final String inBizTask, final String inCustomCode) {
            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            GateConfiguration cfg = getGate().getGateConfig();
                            GateConfigStage stage = cfg.getStageById(_stage);

                            if (stage != null) {
                                // The transaction type is matched by the name of this wrapper's
                                // sub-type, inside the stage given to the constructor.
                                GateStageTranType tranType = stage.getTranTypeById(getTransactionSubType().getName());

                                if (tranType != null) {
                                    Set<GateBizTask> tasks = tranType.getBasetypeBizTasks();
                                    for (GateBizTask task : tasks) {
                                        if (task.getId().equals(inBizTask)) {
                                            task.setBiztaskCustomCode(inCustomCode);
                                            cfg.markChanged();
                                            GateConfigFactory.getGateConfiguration(getGate().getGateId());
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
            return this;
        }

        /**
         * Set a parameter value for the input biztaskId and parameterId.
         *
         * @param inBizTask        biztaskrefid
         * @param inParamId        paramId
         * @param inParamValue     paramValue
         * @param inIsVisitTypeFlg true if visitType task, false otherwise
         * @return this
         */
        public AbstractTranType setBiztaskparamValue(final String inBizTask, final String inParamId, final String inParamValue, final boolean inIsVisitTypeFlg) {
            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            GateConfiguration cfg = getGate().getGateConfig();
                            GateConfigStage stage = cfg.getStageById(_stage);

                            if (stage != null) {
                                // inIsVisitTypeFlg picks the stage's truck-visit configuration;
                                // otherwise the transaction type of this wrapper's sub-type is
                                // used. A missing stage or base type leaves everything unchanged.
                                GateStageBaseType baseType = inIsVisitTypeFlg ? stage.getStageTruckVisitConfiguration()
                                        : stage.getTranTypeById(getTransactionSubType().getName());

                                if (baseType != null) {
                                    Set<GateBizTask> tasks = baseType.getBasetypeBizTasks();
                                    for (GateBizTask task : tasks) {
                                        if (task.getId().equals(inBizTask)) {
                                            addOrUpdateBizTaskParam(task, inParamId, inParamValue);
                                            cfg.markChanged();
                                            GateConfigFactory.getGateConfiguration(getGate().getGateId());
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
            return this;
        }

        private void addOrUpdateBizTaskParam(GateBizTask inTask, String inParamId, String inParamValue) {
            Set<GateBizTaskParam> params = inTask.getBiztaskParams();
            // A task without a parameter set gets an empty one, so that later lookups on it see an
            // empty set rather than null.
            if (params == null) {
                params = new HashSet<>();
                inTask.setBiztaskParams(params);
            }

            GateBizTaskParam bizTaskParam = findBizTaskParam(inTask, inParamId);
            if (bizTaskParam == null) {
                // A new parameter is tied to its task through the biztask reference and is saved
                // below. An existing parameter is saved again with its new value.
                bizTaskParam = new GateBizTaskParam();
                bizTaskParam.setBiztaskparamId(inParamId);
                bizTaskParam.setBiztaskparamBiztask(inTask);
            }

            bizTaskParam.setBiztaskparamValue(inParamValue);
            HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
        }

        @Nullable
        private GateBizTaskParam findBizTaskParam(GateBizTask inTask, String inParamId) {
            GateBizTaskParam param = null;
            Set<GateBizTaskParam> params = inTask.getBiztaskParams();
            if (params != null) {
                Iterator<GateBizTaskParam> itr = params.iterator();
                // The loop stops at the first parameter whose id matches, so only that one is
                // returned if ids repeat.
                while (itr.hasNext() && param == null) {
                    GateBizTaskParam bizTaskParam = itr.next();
                    if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
                        param = bizTaskParam;
                    }
                }
            }

            return param;
        }

        /**
         * Has trouble.
         *
         * @return true if trouble, false if not.
         */
        public boolean hasTrouble() {
            try {
                startHibernateAtYard1111();
                // The visit is reloaded in a fresh session, so the trouble check reflects the
                // committed state after the last invoke.
                TruckVisitDetails tvdtls =
                        (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, _tvdtlsGkey);
                return tvdtls.hasTroubleTransaction();
            } finally {
                endHibernate();
            }
        }

        /**
         * TV Details gkey.
         *
         * @return Gkey.
         */
        public Long getTvdtlsGkey() {
            return _tvdtlsGkey;
        }

        @Nullable
        private CachedGateStageBaseConfiguration getStageCfg() {
            // This can be null when the gate has no configuration for this sub-type in this stage.
            return getGateConfiguration().getSubTypeStage(getTranSubType(), _stage);
        }

        /**
         * Cancel truck visit.
         */
        public void cancelTruckVisit() {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            // The visit is cancelled through the rodCancelTruckVisit request. The first response
            // becomes the collector, and later responses are appended to it.
            request.setParameter(ArgoField.CV_GKEY.toString(), _tvdtlsGkey);
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTruckVisit");
            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * Cancel a transaction.
         *
         * @param inTranGkey Tran gkey
         */
        public void cancelTruckTransaction(Long inTranGkey) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            // The cancel and close requests expect an array of gkeys, even when only one
            // transaction is affected.
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[]{inTranGkey});
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTransactions");
            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * Cancel a transaction.
         *
         * @param inTranGkey Tran gkey
         * @param inCancelReasonGkey Cancel Reason GKey
         */
        public void cancelTruckTransaction(Long inTranGkey, Long inCancelReasonGkey) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[]{inTranGkey});
            request.setParameter(RoadField.CR_CODE.toString(), inCancelReasonGkey);
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTransactions");
            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * Close transaction.
         *
         * @param inTranGkey Tran gkey.
         */
        public void closeTransaction(Long inTranGkey) {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            request.setParameter(RoadField.TRAN_GKEY.toString(), new Serializable[]{inTranGkey});
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodCloseTransactions");
            if (_msgCollector == null) {
                _msgCollector = response;
            } else {
                MessageCollectorUtils.appendMessages(_msgCollector, response);
            }
        }

        /**
         * Get tran gkey.
         *
         * @param inIdx Index.
         * @return Gkey.
         */
        public Long getTranGkey(int inIdx) {
            // The index follows save order and counts only successful saves. An index at or past
            // the count throws IndexOutOfBoundsException.
            return _tranGkeys.get(inIdx);
        }

        /**
         * This is the public, final entry point to the package-private abstract getTranSubType, so
         * outside callers cannot override it.
         */
        public final TranSubTypeEnum getTransactionSubType() {
            return getTranSubType();
        }

        /**
         * Set a rejectCondition fieldid, value and message  parameters for the input biztaskId.
         *
         * @param inFieldId     fieldId
         * @param inTaskId      biztaskid
         * @param inValue       value
         * @param inVisitTask   visitTask
         */
        public void setRejectConditionTrueParms(String inFieldId, final String inTaskId, String inValue, boolean inVisitTask) {
            final String parmRejectConditionField = "fieldId";
            final String parmComparasionOperator = "comparisonOperator";
            final String paramRejectConditionValue = "value";
            final String paramRejectConditionMsgLevel = "messageLevel";
            final String paramRejectConditionMsgNumber = "userMessageNbr";
            final String paramRejectConditionAndFieldId = "andFieldId";
            final String paramRejectConditionAndComparisonOperator = "andComparisonOperator";
            final String paramRejectConditionAndValue = "andValue";

            // Every call below opens its own transaction and reloads the configuration. Eight
            // parameters mean eight transactions, and each one marks the configuration changed.
            setBiztaskparamValue(inTaskId, parmRejectConditionField, inFieldId, inVisitTask);
            // The condition is fixed to an "eq" comparison that raises an error with user message
            // number "1" when inFieldId holds inValue.
            setBiztaskparamValue(inTaskId, parmComparasionOperator, "eq", inVisitTask);
            setBiztaskparamValue(inTaskId, paramRejectConditionValue, inValue, inVisitTask);
            setBiztaskparamValue(inTaskId, paramRejectConditionMsgLevel, "error", inVisitTask);
            setBiztaskparamValue(inTaskId, paramRejectConditionMsgNumber, "1", inVisitTask);
            // The three "and" parameters are overwritten with empty strings on every call, which
            // replaces any values left from an earlier call.
            setBiztaskparamValue(inTaskId, paramRejectConditionAndFieldId, "", inVisitTask);
            setBiztaskparamValue(inTaskId, paramRejectConditionAndComparisonOperator, "", inVisitTask);
            setBiztaskparamValue(inTaskId, paramRejectConditionAndValue, "", inVisitTask);
        }

        abstract TranSubTypeEnum getTranSubType();

        /**
         *
         * check if this is a load transaction
         *
         * @return true if load else false
         */
        public Boolean isLoad() {
            // Delivery sub-types count as load here. This decides which cargo lot layout
            // prepareCargoLots builds.
            return TransactionTypeUtil.isDelivery(getTranSubType());
        }

        /**
         *
         * prepare cargo lot composite object including lots and moves based on
         * transaction type
         *
         * @param inYardLot ctr lot
         * @return composite object
         */
        public ValueHolder[] prepareCargoLots(CargoLot inYardLot) {
            if (isLoad()) {
                return prepareCargoLotsForLoad(inYardLot);
            } else {
                return prepareCargoLotsForUnLoad(inYardLot);
            }
        }

        public ValueHolder[] prepareCargoLotsForLoad(CargoLot inYardLot) {

            ValueHolder[] lotValueHolder = new ValueHolder[1];
            // With a null lot, the result is a one-element array holding null.
            if (inYardLot != null) {
                ValueObject lotObject = inYardLot.getValueObject();
                // The move quantity defaults to the lot's full quantity only when the lot value
                // object has no value for it yet.
                lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, inYardLot.getLotQuantity());
                lotValueHolder[0] = lotObject;
            }
            return lotValueHolder;
        }

        public ValueHolder[] prepareCargoLotsForUnLoad(@NotNull CargoLot inYardLot) {

            // The unload path always adds exactly one move, with the fixed position "E03.1" and a
            // quantity of 100.0, whatever the lot's own quantity is.
            ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
            posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION, "E03.1");
            posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, Double.valueOf(100.00));

            ValueHolder[] moveValueHolder = new ValueHolder[1];
            moveValueHolder[0] = posQtyValueObject;

            ValueHolder[] lotValueHolder = new ValueHolder[1];
            ValueObject lotObject = inYardLot.getValueObject();
            // As in the load path, the lot's move quantity and moves are only filled in when they
            // are absent or null. inYardLot must be non-null.
            lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, inYardLot.getLotQuantity());
            lotObject.setFieldIfNotPresentOrNull(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO, moveValueHolder);
            lotValueHolder[0] = lotObject;
            return lotValueHolder;
        }
    }

    protected CachedGateConfiguration getGateConfiguration() {
        // The configuration is fetched by gate id through GateConfigFactory, the same source that
        // excludeTask and includeTask change.
        return GateConfigFactory.getGateConfiguration(MATSON_GATE_ID);
    }

    /**
     * Cancel an active tran.
     *
     * @param inEqId        Tran eq id.
     * @param inTranSubType Sub-type
     * @return Error, if any.
     */
    @Nullable
    protected MessageCollector cancelTransaction(String inEqId, TranSubTypeEnum inTranSubType) {
        return cancelTransaction(inEqId, inTranSubType, sessionForYard1111());
    }

    /**
     * Cancel an active tran.
     *
     * @param inEqId            Tran eq id.
     * @param inTranSubType     Sub-type
     * @param inSessionForScope The session for the test scope.
     * @return Error, if any.
     */
    @Nullable
    protected MessageCollector cancelTransaction(final String inEqId, final TranSubTypeEnum inTranSubType, PersistenceTemplate inSessionForScope) {
        return inSessionForScope.invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // The equipment id is matched against the entered and the assigned
                        // container and chassis numbers. This covers transactions that only have
                        // an assigned number.
                        Junction eqEqualsTranEq = PredicateFactory.disjunction()
                                .add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId))
                                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inEqId));
                        // Only transactions whose status is neither CANCEL nor CLOSED, and that
                        // have the given sub-type, are cancelled.
                        TranStatusEnum[] notActive = new TranStatusEnum[]{TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};
                        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                                .addDqPredicate(eqEqualsTranEq)
                                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType))
                                .addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

                        RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                        List<TruckTransaction> trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                        for (TruckTransaction tran : trans) {
                            tran.getTranTruckVisit();
                            try {
                                manager.cancelTruckTransaction(tran);
                            } catch (BizViolation inBizViolation) {
                                // A failed cancel is logged and registered on the bound collector,
                                // and the loop goes on to the next transaction. The returned
                                // collector then holds every failure.
                                LOGGER.error(inBizViolation);
                                MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                                assert mc != null;
                                mc.registerExceptions(inBizViolation);
                            }
                        }

                    }
                }
        );
    }

    /**
     * Find eventFieldChange recorded on given entity.
     */
    public boolean hasEventFieldChange(final Set<EventFieldChange> inEventFieldChanges,
                                       final MetafieldId inFieldId) {
        // Fields are matched by the string form of the metafield id. An empty set gives false.
        for (EventFieldChange ef : inEventFieldChanges) {
            if (ef.getEvntfcMetafieldId().equals(inFieldId.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check eventFieldChange recorded on given entity.
     *
     * @param inEventFieldChanges Evnt Field Changes.
     * @param inMetafieldId       Metafield to check.
     */
    public void verifyEvntHasFieldChange(final Set<EventFieldChange> inEventFieldChanges,
                                         final MetafieldId inMetafieldId) {
        assertTrue(inMetafieldId + " not recorded",
                hasEventFieldChange(inEventFieldChanges, inMetafieldId));
    }

    /**
     * Check eventFieldChange recorded on given entity.
     *
     * @param inEventFieldChanges Evnt Field Changes.
     * @param inMetafieldIdList   Metafield List to check.
     */
    public void verifyEvntHasFieldChange(final Set<EventFieldChange> inEventFieldChanges,
                                         final List<MetafieldId> inMetafieldIdList) {
        // The assertion stops at the first field that is missing, so later fields are not checked.
        for (MetafieldId mfId : inMetafieldIdList) {
            verifyEvntHasFieldChange(inEventFieldChanges, mfId);
        }
    }

    /**
     * Get MfIds that are recorded as EventFieldChange for Entity EVNT.
     */
    public List<MetafieldId> getEvntFieldList() {
        // A new list is built on each call, so callers may change it freely.
        List<MetafieldId> mfIdList = new ArrayList<MetafieldId>();

        mfIdList.add(InventoryBizMetafield.UNIT_WORST_HAZARD_CLASS);
        mfIdList.add(InventoryBizMetafield.UNIT_CHS_ACRY_ID);
        mfIdList.add(InventoryField.GDS_DESTINATION);
        mfIdList.add(InventoryField.UNIT_CARRIAGE_UE);
        mfIdList.add(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
        mfIdList.add(InventoryField.RTG_P_O_D1);
        mfIdList.add(InventoryField.UNIT_SEAL_NBR1);
        mfIdList.add(InventoryField.RFREQ_TEMP_REQUIRED_C);
        mfIdList.add(InventoryField.RFREQ_VENT_REQUIRED);
        mfIdList.add(InventoryField.RFREQ_C_O2_PCT);
        mfIdList.add(InventoryField.RFREQ_O2_PCT);
        mfIdList.add(InventoryField.RFREQ_HUMIDITY_PCT);
        mfIdList.add(InventoryField.UNIT_OOG_FRONT_CM);
        mfIdList.add(InventoryField.UNIT_OOG_LEFT_CM);

        return mfIdList;
    }

    @Override
    public String getUniqueId(String inCtrId, int inOffset) {
        // Builds an id by appending the last inOffset digits of the current millisecond clock to
        // inCtrId. For example, if the clock text ends in "2345" and inOffset is 4, "DRV" becomes
        // "DRV2345". inOffset must be between 0 and the clock text's length, or substring throws.
        // Two calls in the same millisecond, or 10^inOffset ms apart, give the same suffix, so
        // callers cannot count on distinct ids in those cases.
        String strToApnd = String.valueOf(System.currentTimeMillis());
        return inCtrId + strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());
    }

    /**
     * Find an ERO by order nbr and line op.
     *
     * @param inEroNbr Nbr.
     * @param inLine   Line.
     * @return Ero.
     */
    @Nullable
    public EquipmentReceiveOrder findEroByNbrAndLine(String inEroNbr, ScopedBizUnit inLine) {
        // This needs an open session. With no match it returns null, and inLine must be non-null.
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentReceiveOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, inEroNbr))
                .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_LINE, inLine.getBzuGkey()));
        return (EquipmentReceiveOrder) _hibernateApi.getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find or create a 2200 equip type.
     *
     * @return 2200 equip type.
     */
    public EquipType getBasic2200EquipType() {
        return findOrCreateArchType("2200", EquipNominalHeightEnum.NOM86,
                EquipIsoGroupEnum.GP, EquipNominalLengthEnum.NOM20);
    }

    /**
     * Find or create a basic  equip type.
     *
     * @param inEqTypeId Eq type id.
     * @return equip type.
     */
    public EquipType getBasicEquipType(String inEqTypeId) {
        // "2200" and "4200" go through the archetype checks. Any other id uses plain
        // find-or-create, with no check of its attributes.
        if ("2200".equals(inEqTypeId)) {
            return getBasic2200EquipType();
        }
        if ("4200".equals(inEqTypeId)) {
            return getBasic4200EquipType();
        }
        return EquipType.findOrCreateEquipType(inEqTypeId);
    }

    /**
     * Find or create a 4200 equip type.
     *
     * @return 4200 equip type.
     */
    public EquipType getBasic4200EquipType() {
        return findOrCreateArchType("4200", EquipNominalHeightEnum.NOM86,
                EquipIsoGroupEnum.GP, EquipNominalLengthEnum.NOM40);
    }

    public EquipType findOrCreateArchType(String inEquipType, EquipNominalHeightEnum inNomHeight, EquipIsoGroupEnum inIsoGroup, EquipNominalLengthEnum inNomLength) {
        EquipType equipType = EquipType.findEquipType(inEquipType);
        if (equipType == null) {
            equipType = createArchEquipType(inEquipType, inNomHeight, inIsoGroup, inNomLength);
        } else {
            // An existing type with a different height, length or ISO group fails the test instead
            // of being changed.
            if (!equipType.getEqtypNominalHeight().equals(inNomHeight) ||
                    !equipType.getEqtypNominalLength().equals(inNomLength) ||
                    !equipType.getEqtypIsoGroup().equals(inIsoGroup)) {
                fail("found equiptype with id " + inEquipType + ", but specifications differ. " +
                        "Expected: " + inNomHeight + ", " + inNomLength + ", " + inIsoGroup +
                        ", found: " + equipType.getEqtypNominalHeight() + ", " + equipType.getEqtypNominalLength() +
                        ", " + equipType.getEqtypIsoGroup());
            }
        }
        return equipType;
    }

    public ServicesManager sm() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }

    public Serializable createNonMatTruckingCompany(final String inTrkcId, final UserContext inUc) {
        final Serializable[] trkcGkey = new Serializable[1];
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckingCompany trkc = createTruckingCompany(inTrkcId);
                Set<TruckingCompanyLine> trkcLines = trkc.getTrkcLines();
                // Any agreement with the default line is removed from the company's line set, so
                // that this company has no such agreement.
                TruckingCompanyLine trkcLine = trkc.getLineAgreement(getMatBizUnit());
                if (trkcLine != null) {
                    trkcLines.remove(trkcLine);
                }
                trkcGkey[0] = trkc.getBzuGkey();
            }
        });
        return trkcGkey[0];
    }

    protected EquipType createArchEquipType(String inEquipType, EquipNominalHeightEnum inNomHeight, EquipIsoGroupEnum inIsoGroup, EquipNominalLengthEnum inNomLength) {
        EquipType equipType = EquipType.createEquipType(inEquipType);
        equipType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, inNomHeight);
        equipType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, inNomLength);
        equipType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, inIsoGroup);
        // New types are saved as archetypes with the given height, length and ISO group.
        equipType.setFieldValue(ArgoRefField.EQTYP_IS_ARCHETYPE, Boolean.TRUE);
        _hibernateApi.save(equipType);
        return equipType;
    }

    /**
     * Field changes to preadvise a unit on a booking.
     *
     * @param inCtrId       Ctr id.
     * @param inBkgGkey     EQ Order gkey.
     * @param inEqTypeGkey  Unit equip type gkey.
     * @return Changes.
     */
    protected FieldChanges getPreadviseFieldChanges(String inCtrId, Serializable inBkgGkey,
                                                    Serializable inEqTypeGkey) {
        Booking bkg;
        ScopedBizUnit line;
        CarrierVisit cv;
        try {
            // The booking, line and vessel visit are read in a short session, and their values are
            // used after it closes.
            startHibernateAtYard1111();
            bkg = (Booking) _hibernateApi.load(Booking.class, inBkgGkey);
            line = bkg.getEqoLine();
            cv = bkg.getEqoVesselVisit();
        } finally {
            endHibernate();
        }

        FieldChanges preadviseChanges = new FieldChanges();
        preadviseChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
        // The preadvise is fixed to a truck carrier mode and FCL. The other values come from the
        // booking.
        preadviseChanges.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, LocTypeEnum.TRUCK);
        preadviseChanges.setFieldChange(OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT, cv.getCvGkey());
        preadviseChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR, line.getBzuGkey());
        preadviseChanges.setFieldChange(UnitField.UNIT_DEPARTURE_ORDER_NBR, bkg.getEqboNbr());
        preadviseChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEqTypeGkey);
        preadviseChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        preadviseChanges.setFieldChange(UnitField.UNIT_RTG_POL, bkg.getEqoPol().getPointGkey());
        preadviseChanges.setFieldChange(UnitField.UNIT_RTG_POD1, bkg.getEqoPod1().getPointGkey());
        return preadviseChanges;
    }

/**
 * Purge inspection data by inspected equipment id.
 *
 * @param inCtrid ctr id
 */
protected void purgeInspectDataByInspEqId(String inCtrid) {
    // Every inspection recorded for the equipment id is deleted. This needs an open session.
    DomainQuery dq = QueryUtils.createDomainQuery("RoadInspection")
             .addDqPredicate(PredicateFactory.eq(RoadField.INSP_EQ_ID, inCtrid));
    List<RoadInspection> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object aList : list) {
        RoadInspection roadInspection = (RoadInspection) aList;
        ArgoUtils.carefulDelete(roadInspection);
    }
}

/**
 * Get the ufvs departing on the cv whose category differs from the category of their departure order.
 *
 * @param inCvGkey cv gkey
 * @return ufvs whose category does not match the departure order's category.
 */
 protected List<UnitFacilityVisit> getUfvList(Serializable inCvGkey) {
     MetafieldId bkgCategoryMfid = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DEPARTURE_ORDER,
              OrdersField.EQO_CATEGORY);
     MetafieldId bkgCvMfid = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DEPARTURE_ORDER,
              OrdersField.EQO_VESSEL_VISIT);
     // This matches visits that leave on this vessel visit under an order for the same vessel
     // visit, but whose category differs from the order's. Wrapping it in a one-element
     // disjunction does not change the match.
     Junction categoryIsWrong = PredicateFactory.conjunction()
          .add(PredicateFactory.eq(InventoryField.UFV_ACTUAL_OB_CV, inCvGkey))
          .add(PredicateFactory.eq(bkgCvMfid, inCvGkey))
          .add(PredicateFactory.not(PredicateFactory.eqProperty(bkgCategoryMfid, UnitField.UFV_CATEGORY)));
     DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
          .addDqPredicate(PredicateFactory.disjunction().add(categoryIsWrong));
     return _hibernateApi.findEntitiesByDomainQuery(dq);
 }

 /**
  * Update Bkg and hazards.
  *
  * @param inFieldChanges Field changed.
  * @param inBkgGkey    Bkg gkey.
  * @return Response.
  */
 protected BizResponse updateBooking(FieldChanges inFieldChanges, Serializable inBkgGkey) {
     // Booking and hazard changes go through OrdersDelegate as the yard 1111 test user.
     return OrdersDelegate.updateBookingAndHazards(getTestUserContextAtYrd1111(), inFieldChanges, inBkgGkey);
}

/**
 * Preadvise a unit for outbound.
 *
 * @param inInput Field changes.
 * @return Response.
 */
protected BizResponse submitPreadviseExport(FieldChanges inInput) {
    return submitPreadviseExport(inInput, getTestUserContextAtYrd1111());
}

 /**
 * Preadvise a unit for outbound.
 *
 * @param inInput Field changes.
 * @return Response.
 */
protected BizResponse submitPreadviseExport(FieldChanges inInput, UserContext inUserContext) {
    // Preadvise goes through the generic submit with the ordPreadviseExport request.
    return submit(inInput, "ordPreadviseExport", inUserContext);
}


/**
 * Create role with privs.
 *
 * @param inRoleId Role id.
 * @param inPrivs  Privs.
 * @return Role gkey.
 */
protected Serializable createRole(final String inRoleId, final String[] inPrivs) {
    // The role is created and committed with two fixed privileges first. It is then reloaded by
    // gkey in a second transaction, where inPrivs are applied as a field change from its current
    // privileges.
    final Serializable[] roleGkey = new Serializable[1];
    sessionForYard1111().invoke(
        new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(inRoleId);
                role.setRoleSecName(inRoleId);
                role.setRoleDescription(inRoleId);
                role.setRoleCreator("admin");
                role.setArgroleOperator(ContextHelper.getThreadOperator());
                role.addPrivilege(ArgoPrivs.ORGANIZATIONS_ADD);
                role.addPrivilege(ArgoPrivs.ORGANIZATIONS_VIEW);
                roleGkey[0] = role.getRoleGkey();
            }
        }
    );

    sessionForYard1111().invoke(
        new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoSecRole role =
                        (ArgoSecRole) HibernateApi.getInstance().load(ArgoSecRole.class, roleGkey[0]);
                FieldChanges changes = new FieldChanges();
                changes.setFieldChange(SecurityBizMetafield.ROLE_PRIVILEGES, role.getRolePrivileges(), inPrivs);
                role.applyFieldChanges(changes);
            }
        }
    );
    return roleGkey[0];
}

/**
 * Assign role to user.
 *
 * @param inUserGkey User gkey.
 * @param inRoleGkey Role gkey.
 */
protected void assignRole(final Serializable inUserGkey, final Serializable inRoleGkey) {
    sessionForYard1111().invoke(
        new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                SecRole role = (SecRole) _hibernateApi.load(SecRole.class, inRoleGkey);
                ArgoUser user = ArgoUser.findByPrimaryKey(inUserGkey);
                // The user's role list is replaced by a set holding only this role.
                Set<SecRole> roles = new HashSet<SecRole>();
                roles.add(role);
                user.setBuserRoleList(roles);
            }
        }
    );

}

/**
 * Create an ERO with line operator and id.
 *
 * @param inEroNbr  ERO number.
 * @param inLineId  Line operator id.
 * @return ERO item GKEY.
 */
protected Long createEro(final String inEroNbr, final String inLineId) {
    return createEro(inEroNbr, inLineId, getTestUserContextAtYrd1111());
}

/**
 * Create an ERO with line operator and id.
 *
 * @param inEroNbr   Ero number.
 * @param inLineId   Line operator id.
 * @param inUserContext User Context.
 * @return ERO item GKEY.
 */
protected Long createEro(final String inEroNbr, final String inLineId, UserContext inUserContext) {
    // The defaults are a quantity of 4 and equipment type "4200".
    return createEro(inEroNbr, inLineId, Long.valueOf(4), "4200", inUserContext);
}

/**
 * Create an ERO with line operator and id.
 *
 * @param inEroNbr  Ero number.
 * @param inLineId  Line operator id.
 * @param inQty     Quantity of eq ordered.
 * @param inEquipTypeId Eq Type Id.
 * @param inUserContext User Context.
 * @return ERO item GKEY.
 */
protected Long createEro(final String inEroNbr, final String inLineId, final Long inQty, final String inEquipTypeId, UserContext inUserContext) {
    PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
    // Any ERO with the same number and line is deleted in its own transaction first, so the second
    // transaction creates a fresh order.
    pt.invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
            LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
            EquipmentReceiveOrder ero = findEroByNbrAndLine(inEroNbr, line);
            ArgoUtils.carefulDelete(ero);
        }
    });
    final Long[] eroEqoiGkey = new Long[1];
    pt.invoke(
        new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
                    EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(inEroNbr, line, FreightKindEnum.MTY);
                    EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, inQty, EquipType.findOrCreateEquipType(inEquipTypeId));
                    eroEqoiGkey[0] = eqboi.getEqboiGkey();
                } catch (BizViolation inBizViolation) {
                    // If the order cannot be created, the test fails, so a null gkey is never
                    // returned on that path.
                    fail("unable to create ERO" + inBizViolation);
                }
            }
        }
    );
    return eroEqoiGkey[0];
}

 /**
  * Create a test vessel visit.
  *
  * @param inUserContext User Context.
  * @param inCvId  Cv id.
  * @param inLineId Line id.
  * @return Cv.
  */
 public CarrierVisit createTestVesselVisit(UserContext inUserContext, String inCvId, String inLineId) {
     CarrierVisit cv = null;
     try {
         // The session opens as the given user, so the visit is created under that user's scope.
         startHibernateWithUser(inUserContext);

         cv = super.createTestVesselVisit(inCvId, inLineId);
         assertNotNull(cv);
     } finally {
         endHibernate();
     }

     return cv;
 }

/**
 * Update declared cv.
 *
 * @param inCv  Cv.
 * @param inUfvGkey Ufv gkey.
 */
public void updateDeclaredIbCv(CarrierVisit inCv, final Serializable inUfvGkey) {
    final CarrierVisit cv = inCv;
    sessionForYard1111().invoke(
    new CarinaPersistenceCallback() {
        protected void doInTransaction() {
            // The vessel visit and the unit facility visit are reloaded by gkey inside this
            // transaction, because the passed entity may belong to another session.
            CarrierVisit cv1 = CarrierVisit.hydrate(cv.getCvGkey());
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
            Unit unit = (Unit) ufv.getUfvUnit();
            unit.updateDeclaredIbCv(cv1);
        }
    }
  );
}

/**
 * Submit pre advise ERO for container.
 * @param inCtrId         Container id
 * @param inEroItemGkey   Ero item gkey
 * @return BizResponse
 */
protected BizResponse submitPreAdviseEro(final String inCtrId, final Long inEroItemGkey) {
    return submitPreAdviseEro(getTestUserContextAtYrd1111(), inCtrId, inEroItemGkey);
}

/**
 * Submit pre advise ERO for container.
 *
 * @param inUc           User Context
 * @param inCtrId        Container id
 * @param inEroItemGkey  Ero item gkey
 * @return BizResponse
 */
protected BizResponse submitPreAdviseEro(final UserContext inUc, final String inCtrId, final Long inEroItemGkey) {
    FieldChanges changes  = new FieldChanges();
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
    // The container is preadvised as an empty against the given ERO item.
    return OrdersDelegate.assignPreAdvisedStorageEmpty(inUc, changes, inEroItemGkey);
}

/**
 * Resolve a MAT ERO.
 *
 * @param inEroNbr Ero nbr.
 * @return ERO.
 */
protected EquipmentReceiveOrder resolveEro(String inEroNbr) {
    // The session opens before the try block, and the assertion runs after it closes. With no
    // order found, the test fails.
    startHibernateAtYard1111();
    EquipmentReceiveOrder ero = null;
    try {
        LineOperator line = LineOperator.findOrCreateLineOperator(MAT);
        ero = EquipmentReceiveOrder.findEroByUniquenessCriteria(inEroNbr, line);
    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
    } finally {
        endHibernate();
    }
    assertNotNull(ero);
    return ero;
}

/**
 * Assert unit is active.
 *
 * @param inUfvGkey Ufv gkey.
 */
protected void assertActiveUnit(final Serializable inUfvGkey) {
    try {
        startHibernateAtYard1111();
        // The unit is reached through its facility visit, inside a session that the finally block
        // always closes.
        Unit unit = UnitFacilityVisit.hydrate(inUfvGkey).getUfvUnit();
        assertTrue("Unit is not active " + unit, unit.isActive());
    } finally {
        endHibernate();
    }
}

/**
 * Assert unit active state.
 *
 * @param inUfvGkey Ufv gkey.
 * @param inIsActive true when unit is active expected.
 */
protected void assertActiveUnit(final Serializable inUfvGkey, final boolean inIsActive) {
    try {
        startHibernateAtYard1111();
        Unit unit = UnitFacilityVisit.hydrate(inUfvGkey).getUfvUnit();
        assertEquals("Unit active state " + unit, inIsActive, unit.isActive());
    } finally {
        endHibernate();
    }
}

/**
 * Invoke autopopulate for booking by container number and transaction type
 *
 * @param inCtrNbr ctr nbr.
 * @param inTranType tran sub type.
 * @return Response.
 */
protected BizResponse findEqoByCtrNbr(final String inCtrNbr, final TranSubTypeEnum inTranType) {
    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    // The container number is trimmed, so inCtrNbr must not be null.
    req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr.trim());
    req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inTranType);
    // autoApiToCall selects which autopopulate routine rodAutoPopulate runs.
    req.setParameter("autoApiToCall", "findEqoByCtrNbr");
    CrudOperation crudopr = new CrudOperation(null, 5, "TruckDriver", null, null);
    req.addCrudOperation(crudopr);
    return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
}

/**
 *  Assert transaction status.
 *
 * @param inTranGkey Tran gkey.
 * @param inTranStatus  tran status.
 */
protected void assertTransactionStatus(final Long inTranGkey, TranStatusEnum inTranStatus) {
    try {
        startHibernateAtYard1111();
        // The status is read from the committed transaction in a fresh session.
        TruckTransaction tran = TruckTransaction.loadByGkey(inTranGkey);
        assertEquals("Transaction status", inTranStatus, tran.getTranStatus());
    } finally {
        endHibernate();
    }
}

/**
 *  Assert transaction is active
 *
 * @param inTranGkey Tran gkey.
 */
protected void  assertTransactionActive(final Long inTranGkey) {
    try {
        startHibernateAtYard1111();
        TruckTransaction tran = TruckTransaction.loadByGkey(inTranGkey);
        assertTrue("Transaction should be active", tran.isActive());
    } finally {
        endHibernate();
    }
}

public static final Double GROSS_WEIGHT = Double.valueOf(25000.0);
private Gate _matsonGate;
private static final String MASTON_SNX_DOC_TYPES = "snxMatsonDocTypes.xml";
private static final String MASTON_HON_TEMP_CFG = "MatsonHonTempCfg.xml";
private static final String MASTON_SNX_GATE = "snxMatsonGate.xml";
/**
 * The same id names the gate in createNewGate and in getGateConfiguration, so both refer to one
 * gate.
 */
private static final String MATSON_GATE_ID = "SI GATE";
protected static final String GROOVY_TESTDATA_DIR = "testdata/";
protected static final String MAT = "MAT";
protected static final String NYK = "NYK";
/**
 * Ingate wrappers write this text into the transaction notes.
 */
private static final String YRDPOS = "QAPOS#123";
public static final Logger LOGGER = Logger.getLogger(BaseMatsonTaskTestCase.class);
/**
 * These are the stage ids passed to createTruckVisit and to the stage lookups. Receive types use
 * INGATE and the delivery helpers use OUTGATE.
 */
private static final String INGATE = "Ingate";
protected static final String OUTGATE = "Outgate";
}
