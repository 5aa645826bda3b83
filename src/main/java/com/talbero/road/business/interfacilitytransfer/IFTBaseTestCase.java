/*
 * Shared base for gate tests of transfers between facilities. Before each test, setUp opens a
 * session at yard 1111, builds the gate from an XML configuration on the classpath, ensures a line
 * operator exists, and ends the session. Helpers then create units, containers, bookings, Groovy
 * plugins and drivers; those that call sessionForYard... wrap the work in a transaction of their
 * own, while the rest use whatever session the caller has open. The inner TestIFTHandler collects
 * field changes through chained setters and sends them to the "rodValidateIFTUnit" request,
 * asserting either success or one expected error key. It can also edit the cached gate stage's
 * on-submit task list. It reads the gate that setUp stored, so setUp must run first.
 */
package com.talbero.road.business.interfacilitytransfer;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.IGroovyRoadHandler;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Also takes in the gate template and parameter constants, so names from those interfaces can be
 * used here without a prefix.
 */
public class IFTBaseTestCase extends AbstractRoadBusinessTasksTestCase implements GateConfigurationTemplateConstants, GateConfigurationParameterConstants {
    /* ***************************************************************************************
     *  Constructor
     **************************************************************************************** */
    public IFTBaseTestCase(String inS) {
        super(inS);
    }
    /* ***************************************************************************************
     *  Test management methods
     **************************************************************************************** */
    protected void setUp() throws Exception {
        // The parent setup must run first, because the session and test fixtures used below depend
        // on it.
        super.setUp();
        startHibernateAtYard1111();
        createIFTGate();
        createLineOperator();
        endHibernate();
    }

    /* ***************************************************************************************
     *  Gate management
     **************************************************************************************** */
    protected void createIFTGate() {
        LOGGER.info("Create Gate");
        String cfgXml = loadFileAsStringFromClasspath(IFT_GATE_CONFIG);
        GateConfiguration cfg = GateConfiguration.findOrCreateGateConfigById(IFT_GATE_ID, cfgXml);
        // The same constant is passed as both the gate's id and its second argument. Because the
        // lookup is find-or-create, running setUp again reuses the existing gate and
        // configuration. The result is kept in _iftGate for getGate and for validateUnit.
        _iftGate = Gate.findOrCreateGateById(IFT_GATE_ID, IFT_GATE_ID, cfg);
    }

    /* ***************************************************************************************
     *  Booking/Vessel visit management
     **************************************************************************************** */

    protected CarrierVisit getVesselVisit(String inCvId) {
        // Vessel visits made here belong to the default line operator held in LINE_ID.
        return createTestVesselVisit(inCvId, LINE_ID);
    }

    protected CarrierVisit getVesselVisitForLine(String inCvId, String inLine) {
        return createTestVesselVisit(inCvId, inLine);
    }


    /**
     * Removes every unit with this equipment id inside its own yard 1111 transaction, so a test
     * can start with no leftover unit for that container.
     */
    protected void purgeUnit(final String inEquipmentId) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {


                purgeUnitsByEqId(inEquipmentId);
            }

        });
    }

    /**
     * Find-or-create, so calling it twice with one id leaves a single container, created with the
     * fixed type code shown.
     */
    protected void createContainer(final String inCtrId) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                findOrCreateTestCtr(inCtrId, "2200");
            }
        });
    }

    /* ***************************************************************************************
     *  Unit Session management
     **************************************************************************************** */

    protected void createImportUnitInYard(final String inCtrId) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                try {
                    UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * Same as createImportUnitInYard, except the transaction runs at yard 1121, so the unit sits
     * at a different facility from the gate, which is configured under yard 1111.
     */
    protected void createImportUnitInYardAtDiffFcy(final String inCtrId) {

        sessionForYard1121().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                try {
                    UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * Both keys are reloaded inside the new transaction, so entities loaded in an earlier session
     * are never reused. A missing unit returns quietly with nothing reserved; a BizViolation from
     * the reservation fails the test.
     */
    protected void reserveUnitToOrderItem(final Long inUnitGkey, final Long inOrderItemGkey) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, inOrderItemGkey);
                Unit unit = reloadUnit(inUnitGkey);
                if (unit == null) {
                    return;
                }
                try {
                    // Reservation works on the unit's primary equipment, not on the unit itself,
                    // which is what preadviseUnitToOrderItem passes instead.
                    eqoi.reserveEq(unit.getUnitPrimaryUe().getUeEquipment());
                } catch (BizViolation bv) {
                    TestCase.fail("Exception encountered while reserving a container: " + bv.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors reserveUnitToOrderItem, but links the whole unit to the order item as a preadvice. A
     * missing unit likewise returns without any change.
     */
    protected void preadviseUnitToOrderItem(final Long inUnitGkey, final Long inOrderItemGkey) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, inOrderItemGkey);
                Unit unit = reloadUnit(inUnitGkey);
                if (unit == null) {
                    return;
                }
                try {
                    eqoi.preadviseUnit(unit);
                } catch (BizViolation bv) {
                    TestCase.fail("Exception encountered while preadvising an unit: " + bv.getMessage());
                }
            }
        });
    }

    /**
     * Export counterpart of createImportUnitInYard: same yard state and session, category EXPORT.
     */
    protected void createExportUnitInYard(final String inCtrId) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                try {
                    UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }


    /* ***************************************************************************************
     *  Booking creation methods
     **************************************************************************************** */

    /**
     * Create simple booking with default values.
     *
     * @param inBkgNbr  - String - booking number.
     * @param inCvId    - String - cv ID,
     * @return - created booking.
     */
    @Nullable
    protected Booking getBooking(String inBkgNbr, String inCvId) {

        // Opens no session of its own, so the caller must already have one open. The booking is
        // full-container (FCL), loads at the routing point of the vessel visit's facility and
        // discharges at routing point 3. Because the lookup is find-or-create, an existing booking
        // number is returned as it is.
        try {
            CarrierVisit cv = getVesselVisit(inCvId);
            ScopedBizUnit lineOperator = createLineOperator();
            return Booking.findOrCreateBooking(inBkgNbr,
                    lineOperator, cv, FreightKindEnum.FCL,
                    cv.getCvFacility().getFcyRoutingPoint(),
                    getRoutingPoint3(), null);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // Reached only when failOnException returns instead of throwing, which is why the method
        // is marked @Nullable.
        return null;
    }


    /**
     * Create simple booking with default values for specific line.
     *
     * @param inBkgNbr  - String - booking number.
     * @param inCvId    - String - cv ID,
     * @param inLine    -- String; line's ID
     * @return - created booking.
     */
    @Nullable
    protected Booking getBookingForLine(String inBkgNbr, String inCvId, String inLine) {

        try {
            // Unlike getBooking, the operator and the vessel visit both use inLine, so the
            // booking, its carrier and its visit all belong to that line.
            ScopedBizUnit lineOperator = createLineOperator(inLine);
            CarrierVisit cv = getVesselVisitForLine(inCvId, inLine);
            return Booking.findOrCreateBooking(inBkgNbr,
                    lineOperator, cv, FreightKindEnum.FCL,
                    cv.getCvFacility().getFcyRoutingPoint(),
                    getRoutingPoint3(), null);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }


    /**
     * Create simple booking with default values + set it as hazardous.
     *
     * @param inBkgNbr  - String - booking number.
     * @param inCvId    - String - cv ID,
     * @return - created booking.
     */
    @Nullable
    protected Booking getHazardBooking(String inBkgNbr, String inCvId) {

        try {
            CarrierVisit cv = getVesselVisit(inCvId);
            ScopedBizUnit lineOperator = createLineOperator();
            Booking bkg = Booking.findOrCreateBooking(inBkgNbr,
                    lineOperator, cv, FreightKindEnum.FCL,
                    cv.getCvFacility().getFcyRoutingPoint(),
                    getRoutingPoint3(), null);
            // A new Hazards entity is attached to the booking, and then two IMDG items (classes 1
            // and 4.2 by their enum names) are added to it. Each item is saved explicitly in the
            // caller's session. Calling this again for an existing booking attaches another
            // Hazards entity.
            Hazards haz = Hazards.createHazardsEntity();
            bkg.attachHazards(haz);
            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "U01");
            HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");
            Roastery.getHibernateApi().saveOrUpdate(imdg1);
            Roastery.getHibernateApi().saveOrUpdate(imdg42);
            return bkg;

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;

    }

    /**
     * Find or create default booking carrier.
     *
     * @return -- ScopedBizUnit; default booking carrier
     */
    @Nullable
    protected ScopedBizUnit createLineOperator() {

        // Find-or-create under role LINEOP, so the call from setUp and later calls from the
        // booking helpers all return the same business unit.
        return findOrCreateTestScopedBizUnit(LINE_ID, BizRoleEnum.LINEOP);
    }

    /**
     * Find or create Booking Carrier with the specified ID.
     *
     * @param  inLine --  String; line's ID
     * @return -- ScopedBizUnit; default booking carrier
     */
    @Nullable
    protected ScopedBizUnit createLineOperator(String inLine) {

        // Same as the no-argument version, but for any line id; bookings built by
        // getBookingForLine take their carrier from here.
        return findOrCreateTestScopedBizUnit(inLine, BizRoleEnum.LINEOP);
    }

    /* ***************************************************************************************
     * Groovy plugin management
     **************************************************************************************** */
    protected void createGroovyPlugin(final String inGroovyClass, final String inGroovyPlugin) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                String groovyScript = ArgoUtils.loadClasspathFileAsString(GROOVY_TESTDATA_DIR + '/' + inGroovyClass);


                DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
                boolean isCreating = (digitalAsset == null);
                String groovyCode = groovyScript;

                if (isCreating) {
                    // The plugin name fills both name arguments, and the script is turned into
                    // bytes with the platform default charset.
                    digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyPlugin, inGroovyPlugin, groovyCode.getBytes());
                    HibernateApi.getInstance().save(digitalAsset);
                } else if (groovyCode != null) {
                    FieldChanges newChanges = new FieldChanges();
                    newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyCode);
                    digitalAsset.applyFieldChanges(newChanges);
                }

            }
        });
    }


    /**
     * Looks the asset up by plugin name and deletes it in its own transaction, so a plugin
     * installed by createGroovyPlugin does not carry over into later tests.
     */
    protected void deleteGroovyPlugin(final String inGroovyPlugin) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
                HibernateApi.getInstance().delete(digitalAsset, true);
            }
        });
    }

    /**
     * Invokes the named custom groovy method through the road groovy handler.
     *
     * @param inCustomCode --  String; method name
     * @param inUnitBean   --  IUnitBean
     */
    protected void executeGroovy(final String inCustomCode, final IUnitBean inUnitBean) {

        try {

            // The handler comes from the bean registry by name and is called with the method name,
            // a null second argument and the unit bean. Any exception is logged and then fails the
            // test, so errors in the script show up as test failures.
            IGroovyRoadHandler groovyHandler = (IGroovyRoadHandler) Roastery.getBean("roadGroovyRoadHandler");
            groovyHandler.invoke(inCustomCode, null, inUnitBean);
        } catch (Exception e) {
            String msg = "error invoking custom groovy code method";
            LOGGER.error(msg, e);
            failOnException(msg, e);
        }
    }

    /* ***************************************************************************************
     * Truck Driver Management
     **************************************************************************************** */
    protected void createDriver(String inDriverName, String inDriverLic, String inTruckingCompany) {

        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);

        TruckDriver.findOrCreate(inDriverName, inDriverLic, null, tc, null, null);
    }

    /**
     * Rebuilds the gate if setUp has not stored one. It then reloads it by key, because the stored
     * object was loaded in setUp's session, which has since ended, and callers need an instance
     * bound to their current session.
     */
    protected Gate getGate() {
        if (_iftGate == null) {
            createIFTGate();
        }

        return (Gate) _hibernateApi.load(Gate.class, _iftGate.getGateGkey());
    }

    /* ***************************************************************************************
     * IFT Handlers
     **************************************************************************************** */
    protected TestIFTHandler getTestREIftHandler() {
        // Each call returns a new handler with empty field changes, so settings never leak between
        // handlers. RE and DI differ only in the transaction subtype they send and in the stage
        // configuration they edit.
        return new TestIFTHandler(TranSubTypeEnum.RE);
    }

    protected TestIFTHandler getTestDIIftHandler() {
        return new TestIFTHandler(TranSubTypeEnum.DI);
    }


    /* ***************************************************************************************
     * IFT Handler  Class
     **************************************************************************************** */

    protected class TestIFTHandler {
        /**
         * The stage is always IFT_STAGE_ID; only the subtype varies between handlers.
         */
        private TestIFTHandler(TranSubTypeEnum inTranSubTypeEnum) {
            _tranSubType = inTranSubTypeEnum;
            _stageId = IFT_STAGE_ID;
        }

        /**
         * Field values are gkeys, ids or enums as each setter's parameter type shows, not entity
         * objects, because they travel as field changes inside the CRUD request.
         */
        protected TestIFTHandler setUnitId(String inUnitId) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inUnitId);
            return this;
        }

        protected TestIFTHandler setEquipmentType(Long inEqTypeGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEqTypeGkey);
            return this;
        }

        protected TestIFTHandler setLineOprGkey(Long inLineGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLineGkey);
            return this;
        }

        protected TestIFTHandler setCommodity(Long inCommodityGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_CMDTY, inCommodityGkey);
            return this;
        }

        protected TestIFTHandler setTranSubType(TranSubTypeEnum inSubType) {
            // Also called by validateUnit just before the request is built, so the subtype given
            // to the constructor is written last.
            _iftFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inSubType);
            return this;
        }

        protected TestIFTHandler setOBCarrierVisit(Long inCvGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UFV_INTENDED_OB_CV, inCvGkey);
            return this;
        }

        protected TestIFTHandler setIBCarrierVisit(Long inCvGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UFV_ACTUAL_IB_CV, inCvGkey);
            return this;
        }

        protected TestIFTHandler setBookingNbr(String inBkgNbr) {
            _iftFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, inBkgNbr);
            return this;
        }

        protected TestIFTHandler setBookingGkey(Long inBkgGkey) {
            _iftFieldChanges.setFieldChange(RoadField.TRAN_EQO, inBkgGkey);
            return this;
        }

        protected TestIFTHandler setPOD1(Long inPod1Gkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_RTG_POD1, inPod1Gkey);
            return this;
        }

        protected TestIFTHandler setPOD2(Long inPod2Gkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_RTG_POD2, inPod2Gkey);
            return this;
        }

        protected TestIFTHandler setNotes(String inNotes) {
            _iftFieldChanges.setFieldChange(RoadBizMetafield.IFT_NOTES, inNotes);
            return this;
        }

        protected TestIFTHandler setFreightKind(FreightKindEnum inFreightKindEnum) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, inFreightKindEnum);
            return this;
        }

        protected TestIFTHandler setGrossWeight(Double inGrossWeight) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inGrossWeight);
            return this;
        }

        protected TestIFTHandler setVGMWeight(Double inVGMWeight) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, inVGMWeight);
            return this;
        }

        protected TestIFTHandler setVGMVerifier(String inVGMVerifier) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_VGM_ENTITY, inVGMVerifier);
            return this;
        }

        protected TestIFTHandler setDestination(Long inDestination) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_DESTIN, inDestination);
            return this;
        }

        protected TestIFTHandler setIsOOG(Boolean isOOG) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_IS_OOG, isOOG);
            return this;
        }

        public TestIFTHandler setImportReleaseNbr(String inImportReleaseNbr) {
            _iftFieldChanges.setFieldChange(RoadField.TRAN_IMPORT_RELEASE_NBR, inImportReleaseNbr);
            return this;
        }

        protected TestIFTHandler setGroup(Long inGroupGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_RTG_GROUP, inGroupGkey);
            return this;
        }

        /**
         * Looks up the reefer value object under T_TRAN_REEFER_VAO and creates and registers an
         * empty one on first use. The reefer setters below all write through the object held under
         * that field instead of each adding a new one. For example, setTempRequired(-18.0)
         * followed by setVentRequired(25.0) leaves both values inside one reefer entry.
         */
        private ValueObject getReeferVao() {
            ValueObject reeferVao;
            if (!_iftFieldChanges.hasFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO)) {
                reeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
                _iftFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
            } else {
                reeferVao = (ValueObject) _iftFieldChanges.getFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO).getNewValue();
            }
            return reeferVao;
        }

        protected TestIFTHandler setTempRequired(Double inTempReqd) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inTempReqd);
            return this;
        }

        protected TestIFTHandler setTempObserved(Double inTempObs) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inTempObs);
            return this;
        }

        protected TestIFTHandler setTempSetting(Double inTempSetting) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inTempSetting);
            return this;
        }

        protected TestIFTHandler setReeferHours(Double inReeferHours) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_REEFER_HOURS, inReeferHours);
            return this;
        }

        protected TestIFTHandler setVentRequired(Double inVentReqd) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVentReqd);
            return this;
        }

        protected TestIFTHandler setVentSetting(Double inVentSetting) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_VENT_SETTING, inVentSetting);
            return this;
        }

        protected TestIFTHandler setVentUnit(VentUnitEnum inVentUnitEnum) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVentUnitEnum);
            return this;
        }

        protected TestIFTHandler setHumidityReqd(Double inHumReqd) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inHumReqd);
            return this;
        }

        protected TestIFTHandler setO2Required(Double inO2Reqd) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inO2Reqd);
            return this;
        }

        protected TestIFTHandler setCO2Required(Double inCo2Reqd) {
            ValueObject reeferVao = getReeferVao();
            reeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inCo2Reqd);
            return this;
        }

        /**
         * Unlike the reefer setters, this builds a new value object on every call, so a second
         * call replaces all five dimensions, and any argument passed as null is stored as null.
         */
        protected TestIFTHandler setOOG(Long inOOGBack, Long inOOGFront, Long inOOGLeft, Long inOOGRight, Long inOOGTop) {
            ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
            oogVao.setFieldValue(RoadField.TRAN_OOG_BACK, inOOGBack);
            oogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, inOOGFront);
            oogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, inOOGLeft);
            oogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, inOOGRight);
            oogVao.setFieldValue(RoadField.TRAN_OOG_TOP, inOOGTop);

            _iftFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
            return this;
        }

        protected TestIFTHandler setIsHazardous(Boolean isHazardous) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_GDS_IS_HAZARDOUS, isHazardous);
            return this;
        }

        /**
         * Hazard items are passed straight through as value holders under the hazard items field;
         * nothing is checked or built here.
         */
        protected TestIFTHandler setHazards(ValueHolder[] inHazardsVao) {

            _iftFieldChanges.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, inHazardsVao);
            return this;
        }

        protected TestIFTHandler setObCvOperator(Long inOperatorGkey) {
            _iftFieldChanges.setFieldChange(UnitField.UFV_INTENDED_OB_OPERATOR, inOperatorGkey);

            return this;
        }

        protected TestIFTHandler setUnitCurrentPosition(String inPositionID) {
            _iftFieldChanges.setFieldChange(UnitField.UNIT_CURRENT_POSITION, inPositionID);

            return this;
        }

        /**
         * Generic setter for any metafield id, used for flex string fields that have no setter of
         * their own.
         */
        protected TestIFTHandler setUnitFlexString(MetafieldId inId, String inValue) {
            _iftFieldChanges.setFieldChange(inId, inValue);
            return this;
        }

        /**
         * A null key means the request is expected to succeed.
         */
        public TestIFTHandler validateUnit() {
            validateUnit(null);
            return this;
        }

        /**
         * Uses the gate saved by setUp through _iftGate and the stage id, both sent as request
         * parameters, so setUp must have run or this fails with a null dereference. The field
         * changes travel as one CRUD operation on entity TruckTransaction. With a null key the
         * message collector must show success; otherwise the request must fail with exactly that
         * key.
         */
        public TestIFTHandler validateUnit(PropertyKey inPropertyKey) {
            BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
            req.setParameter(RoadField.GATE_ID.getFieldId(), _iftGate.getGateId());
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);

            setTranSubType(_tranSubType);

            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", _iftFieldChanges, null);

            req.addCrudOperation(crud);

            // The named business request validates the unit against the gate's configured tasks,
            // so the outcome depends on any changes made by excludeTask or includeTask.
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodValidateIFTUnit");

            MessageCollector mc = response.getMessageCollector();
            if(inPropertyKey == null) {
                assertTrueResponseSuccess(mc);
            }
            else {
                assertResponseFailed(mc, inPropertyKey);
            }
            return this;
        }

        /**
         * Edits the gate configuration held by GateConfigFactory, not the database, so the change
         * lasts beyond this handler until that configuration is rebuilt. The task is looked up in
         * the master configuration under the handler's subtype, version 1 and stage type IFT.
         */
        public TestIFTHandler excludeTask(String inBizTask) {
            startHibernateAtYard1111();

            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);

            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, GateStageTypeEnum.IFT);
            // The set must be built before clear() below, because it is copied from the very list
            // that clear() empties. A LinkedHashSet also drops duplicate tasks and keeps the
            // list's order.
            Set bizSet = new LinkedHashSet(bizTasks);
            // An entry is dropped only if it equals the master lookup result; if the lookup
            // returns null, nothing is removed.
            bizSet.remove(taskToExclude);
            stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
            stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);

            endHibernate();
            return this;
        }

        /**
         * Appends a clone of the master task without parameter overrides to the on-submit list. An
         * unknown task id leaves the list unchanged, and calling this twice with one id adds the
         * task twice.
         */
        public TestIFTHandler includeTask(String inBizTask) {
            startHibernateAtYard1111();

            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);

            CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, GateStageTypeEnum.IFT);
            if (masterTask != null) {
                // A clone is added so that later parameter changes on the stage's copy never reach
                // the master configuration's task object.
                bizTasks.add(cloneTask(masterTask, null));
            }
            stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);

            endHibernate();
            return this;
        }


        /**
         * Each row of inParameters is read as a pair, name at index 0 and value at index 1; a null
         * array keeps the master's parameters. CloneNotSupportedException is wrapped by BizFailure
         * and thrown, so callers need no checked handling.
         */
        private CachedGateTask cloneTask(CachedGateTask inMasterTask, String[][] inParameters) {
            try {
                CachedGateTask task = (CachedGateTask) inMasterTask.clone();
                if (inParameters != null) {
                    for (String[] param : inParameters) {
                        task.setParameter(param[0], param[1]);
                    }
                }
                return task;
            } catch (CloneNotSupportedException cnse) {
                throw BizFailure.wrap(cnse);
            }

        }

        @Nullable
        private CachedGateStageBaseConfiguration getStageCfg() {
            // The gate is looked up by IFT_GATE_ID in the factory's configuration, and the stage
            // is chosen by this handler's subtype and stage id. A missing stage gives null, which
            // excludeTask and includeTask dereference without a check.
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(IFT_GATE_ID);
            return gateObj.getSubTypeStage(_tranSubType, _stageId);
        }

        /**
         * Holds all values set so far; it lives as long as the handler and is sent whole on each
         * validateUnit call.
         */
        private FieldChanges _iftFieldChanges = new FieldChanges();
        private String _stageId;
        private TranSubTypeEnum _tranSubType;
    }

    /**
     * Writes the whole response text at warn level.
     */
    private void displayResponse(BizResponse inResponse) {
        LOGGER.warn(inResponse.toString());
    }

    /* ***************************************************************************************
     *  Member variables
     **************************************************************************************** */

    private Gate _iftGate = null;

    /**
     * Used both as the gate id and as the id to look up its cached configuration; IFT_STAGE_ID
     * holds the same string value but names the stage.
     */
    protected static final String IFT_GATE_ID = "IFT GATE";
    /**
     * Resource name read from the classpath by createIFTGate.
     */
    protected static final String IFT_GATE_CONFIG = "IFTGate.xml";
    protected static final String IFT_STAGE_ID = "IFT GATE";

    /**
     * Id of the default line operator, used by createLineOperator() and getVesselVisit.
     */
    private static final String LINE_ID = "MSC";
    // Directory for test files relative to classpath
    private static final String GROOVY_TESTDATA_DIR = "testdata";

    /**
     * Shared by the outer class and TestIFTHandler, which runs createIFTGate as well as the error
     * logging in executeGroovy.
     */
    private static final Logger LOGGER = Logger.getLogger(IFTBaseTestCase.class);
}
