/*
 * Drives the mobile gate inspection screens through an HttpUnit-backed JSF session, then checks
 * what reached the database. setUp creates fixture rows in one yard transaction: a pre-advised
 * road unit carrying four seals, plus a container-class and an accessory-class damage type and
 * component pair. tearDown deletes those rows, resets the two mobile prepopulation settings and
 * purges units by the export and genset ids. The tests log in, type an id on variform MROD001 and
 * move between variforms with send, commit, go and screen buttons. They then assert rendered field
 * values or open a Hibernate session and read back the most recent RoadInspection. The bundle
 * damage tests share goToBundleScreen, makeBundleUfvs, getBundleDamageLov and assertBundleDamages.
 */
package com.talbero.road.web;

import com.meterware.httpunit.WebForm;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.security.license.BaseArgoLicenseTestCase;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.BaseOrdersTestCase;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.model.Bundle;
import com.talbero.road.business.model.RoadInspection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.apache.log4j.Logger;

/**
 * This class supports testCases for Mobile Inspections Functionality
 *
 */
public class MobileGateInspectionWebTestSuite extends ArgoJSFWebTestCase {

    /**
     * Program label used in two places: passed as the program argument on login, and searched as a
     * button label in testDeveloperLicense.
     */
    private static final String GATE_INSPECTION_G = "Gate Inspection(g)";
    /**
     * Admin user id and password, passed together on every login call in this class.
     */
    private static final String ADMIN_UID = "admin";
    private static final String ADMIN_PWD = "admin";
    /**
     * The four scope ids are always passed in this order, right after the credentials, to both
     * login helpers.
     */
    private static final String OPR1 = "OPR1";
    private static final String CPX11 = "CPX11";
    private static final String FCY111 = "FCY111";
    private static final String YRD1111 = "YRD1111";
    /**
     * CRACKED and SIDE are both the id and the description of the container-class damage type and
     * component made in setUp. That is why the LOV labels picked later read "CRACKED (CRACKED)"
     * and "SIDE (SIDE)".
     */
    private static final String CRACKED = "CRACKED";
    private static final String SIDE = "SIDE";

    /**
     * The parent setUp runs before any fixture row is created here.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Every fixture row is built inside one callback that sessionForYard1111().invoke runs
        // through doInTransaction, before any test logs in.
        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Find-or-create: a rerun reuses the container with id _preAdvise and ISO type
                    // "2200" rather than failing on a duplicate.
                    Equipment eq1 = Container.findOrCreateContainer(_preAdvise, "2200", DataSourceEnum.TESTING);
                    // A pre-advised road unit on that container is what later lets the details
                    // screen prefill seals for _preAdvise.
                    Unit unit = _helper.findOrCreatePreadvisedRoadUnit(eq1);
                    // These four seal values are the ones testSealsPrePopulation expects. "123456"
                    // should appear as M_SEAL on MROD002 and again as M_SEAL1 on MROD009, and the
                    // other three should appear as M_SEAL2 to M_SEAL4.
                    unit.setFieldValue(UnitField.UNIT_SEAL_NBR1, "123456");
                    unit.setFieldValue(UnitField.UNIT_SEAL_NBR2, "234567");
                    unit.setFieldValue(UnitField.UNIT_SEAL_NBR3, "345678");
                    unit.setFieldValue(UnitField.UNIT_SEAL_NBR4, "456789");
                    // The seal changes are saved explicitly before the callback returns.
                    HibernateApi.getInstance().save(unit);
                    // tearDown hydrates the unit through this gkey and then sets it back to null.
                    _unitGkey = unit.getUnitGkey();

                    // Container-class damage type, set ACTIVE. testFullGateInspection selects it
                    // from the MROD004 type LOV by its label and later compares the saved damage
                    // item against it.
                    EquipDamageType dmgTyp = EquipDamageType.findOrCreateEquipDamageType(CRACKED, CRACKED, EquipClassEnum.CONTAINER);
                    dmgTyp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    // The id read here, together with the class, is what tearDown uses to find and
                    // delete this damage type.
                    _eqdmgtypGkey = dmgTyp.getEqdmgtypGkey();
                    _eqDmgTypeId = dmgTyp.getEqdmgtypId();
                    EqComponent eqComp = EqComponent.findOrCreateEqComponent(SIDE, SIDE, EquipClassEnum.CONTAINER);
                    eqComp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    _eqcmpId = eqComp.getEqcmpId();

                    // Accessory-class pair HOLE and BACK, set ACTIVE. Only the genset damage
                    // screen MROD019 in testFullGateInspection picks these, under the labels "HOLE
                    // (HOLE)" and "BACK (BACK)".
                    dmgTyp = EquipDamageType.findOrCreateEquipDamageType("HOLE", "HOLE", EquipClassEnum.ACCESSORY);
                    dmgTyp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    _accDmgTypeId = dmgTyp.getEqdmgtypId();
                    eqComp = EqComponent.findOrCreateEqComponent("BACK", "BACK", EquipClassEnum.ACCESSORY);
                    eqComp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    _accCmpId = eqComp.getEqcmpId();
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getMessage());
                }
            }
        });
    }

    /**
     * The parent tearDown runs first, and then the fixture cleanup runs in its own yard
     * transaction.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The unit is rehydrated from the stored gkey because the setUp transaction has
                // ended by now.
                Unit unit = Unit.hydrate(_unitGkey);
                ArgoUtils.carefulDelete(unit);
                _unitGkey = null;

                // For each class, the component is removed before the damage type. Container and
                // accessory entries are each looked up with their own EquipClassEnum, because the
                // ids alone are not enough to find them.
                EqComponent eqComp = EqComponent.findEqComponent(_eqcmpId, EquipClassEnum.CONTAINER);
                ArgoUtils.carefulDelete(eqComp);
                EquipDamageType eqType = EquipDamageType.findEquipDamageType(_eqDmgTypeId, EquipClassEnum.CONTAINER);
                ArgoUtils.carefulDelete(eqType);

                eqComp = EqComponent.findEqComponent(_accCmpId, EquipClassEnum.ACCESSORY);
                ArgoUtils.carefulDelete(eqComp);
                eqType = EquipDamageType.findEquipDamageType(_accDmgTypeId, EquipClassEnum.ACCESSORY);
                ArgoUtils.carefulDelete(eqType);

                // Each prepopulation flag is written back to FALSE only when it reads TRUE.
                // Unboxing in the if needs the setting to hold a non-null Boolean. The ISO flag is
                // read through _argoTestCase, while the seals flag below goes through _helper.
                Boolean stopISOPrepopulation = (Boolean) _argoTestCase.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO);
                if (stopISOPrepopulation) {
                    _argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO, Boolean.FALSE);
                }

                // testSealsPrePopulation also forces this flag to FALSE before it logs in, so that
                // seals are prepopulated for that test.
                Boolean stopSealsPrepopulation = (Boolean) _helper.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS);
                if (stopSealsPrepopulation) {
                    _helper.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS, Boolean.FALSE);
                }
                // These two ids cover the units that testGensetPrePopulation creates. The purge
                // runs after every test, even when no such unit exists.
                _invTestSuite.purgeUnitsByEqId(_yardPrimaryEqId, ContextHelper.getThreadComplex());
                _invTestSuite.purgeUnitsByEqId(_gensetId, ContextHelper.getThreadComplex());
            }
        });
    }

    /**
     * Orders test helper that this class uses to create the pre-advised road unit and advised
     * facility visits, and to read and write settings.
     */
    BaseOrdersTestCase _helper = new BaseOrdersTestCase("MobileGateInspectionWebTestSuite");
    /**
     * Container id typed in most tests. It is pre-advised in setUp, and testFullGateInspection
     * compares it with its upper-case form.
     */
    String _preAdvise = "AAAA1234566";
    /**
     * The damage type and component ids are filled by setUp and read by tearDown to delete the
     * rows.
     */
    String _eqcmpId;
    String _eqDmgTypeId;
    String _accCmpId;
    String _accDmgTypeId;
    /**
     * Export container id. _yardPrimaryEqId below starts from this same value.
     */
    String _preAdviseExport = "BBBB1234566";
    String _bookingNbr = "exp123";
    String _vv1 = "_vv1";
    /**
     * Because this equals _preAdviseExport, tearDown's purge by _yardPrimaryEqId removes the
     * container unit that testGensetPrePopulation builds.
     */
    private String _yardPrimaryEqId = _preAdviseExport;
    /**
     * Accessory id attached as a genset in testGensetPrePopulation and purged in tearDown.
     */
    private String _gensetId = "CCCC1234566";
    /**
     * Set in setUp and cleared in tearDown once the unit is deleted.
     */
    Long _unitGkey;
    Serializable _eqdmgtypGkey;

    /**
     * Receives the BizViolation messages that setUp and makeBundleUfvs catch and log without
     * failing.
     */
    private static final Logger LOGGER = Logger.getLogger(MobileGateInspectionWebTestSuite.class);

    /**
     * The Gate Inspection button is visible only when a global license exists.
     */
    public void testDeveloperLicense() {

        // Login here names no program, so the page is the mobile menu. The expected visibility of
        // the button follows whether a global license exists.
        loginAsForScope(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111);
        if (_baseArgoLicenseTestCase.getBaseLicenseTestCase().globalLicenseExists()) {
            assertTrue("should be able to see Gate Inspection button", jsCanFindButtonWithLabel(GATE_INSPECTION_G));
        } else {
            assertFalse("should not be able to see Gate Inspection button", jsCanFindButtonWithLabel(GATE_INSPECTION_G));
        }
    }

    /**
     * Shortest complete flow: container id, send to details, commit, then the inspection is read
     * back from the database.
     */
    public void testMinimalGateInspection() {

        // This id gets no fixture, yet the flow is expected to reach MROD002 and to store an
        // inspection under it.
        String equipId = "AOLU2565312";

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        // The container id goes into the only field the test fills on MROD001.
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, equipId);

        // Send moves from the container entry variform to the details variform MROD002.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MROD002");

        // Commit with nothing else filled still has to store an inspection and return to MROD001.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);   // we're back at the top

        // Opens a Hibernate session for the direct lookup. The endHibernate call at the end of the
        // test closes it.
        _argoTestCase.startHibernateAtYard1111();
        // The stored id is compared with the id exactly as typed. It is already upper case, so no
        // toUpperCase call is needed here.
        RoadInspection ri = RoadInspection.findRecentInspection(equipId, 1L);
        assertNotNull(ri);
        assertEquals("Inserted road inspection is not found", ri.getInspEqId(), equipId);

        _argoTestCase.endHibernate();
    }

    /**
     * Fills every sub-screen reachable from the details page in one inspection, commits, then
     * checks each persisted field, both damage items, the OOG sizes and the bundles.
     */
    public void testFullGateInspection() {
        // Free-text values come back upper-cased. The checks below compare against toUpperCase(),
        // so for example "note" must be stored as "NOTE" and "acep" as "ACEP".
        String license = "License";
        String iso = "2200";
        String cscDate = "acep";
        String seal = "seal1";
        String note = "note";
        String gensetId = "gensetId";
        String seal2 = "seal2";
        String seal3 = "seal3";
        String seal4 = "seal4";
        String seal5 = "seal5";
        // Six bundle ids, one for each of the slots M_BUNDLE_I_D1 to M_BUNDLE_I_D6 on MROD010.
        String bundle1 = "UAEU9601368";
        String bundle2 = "TESTYARD006";
        String bundle3 = "TESTLOAD002";
        String bundle4 = "TESTDSCH008";
        String bundle5 = "TAHU2308569";
        String bundle6 = "TAHU2308570";
        String loc = "L1";

        // Doubles are checked with Double.equals after commit, so each value must be stored
        // exactly. For example, a tare weight of 2304.0 must read back as 2304.0.
        Double tareWt = 2304.0;
        Double safeWt = 1321.0;
        Double length = 4.0;
        Double width = 5.0;
        Double depth = 6.0;
        Double temperature = 100.0;
        // The OOG sizes are entered as whole numbers through intValue() and read back as Doubles.
        // For example, oTop goes in as 100 and must come back as 100.0.
        Double oTop = 100.0;
        Double oLeft = 200.0;
        Double oRight = 300.0;
        Double oFore = 400.0;
        Double oAft = 500.0;
        // The quantity is sent as the string "1" and read back as the Long 1.
        Long quantity = 1L;

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        // Using the pre-advised _preAdvise means the unit from setUp is found. The M_SEAL value
        // typed below replaces any prefilled seal.
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, _preAdvise);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // We should be on details screen
        assertStaticMetafieldsPresent("MROD002");
        assertStaticMetafieldsPresent("MROD002Buttons");

        // One map is reused for every screen. It is cleared before each new variform so values
        // meant for one screen are not sent to another.
        Map<MetafieldId, Object> values = new HashMap<>();
        // The line operator entry is picked by its label "UNK". The inspection stores this entry's
        // gkey, which is the value checked after commit.
        MobileLov lineOpr = getMobileLov(RoadMobileGuiMetafield.M_L_OPR, "UNK");
        values.put(RoadMobileGuiMetafield.M_LICENSE, license);
        values.put(RoadMobileGuiMetafield.M_TROUBLE, Boolean.TRUE);
        values.put(RoadMobileGuiMetafield.M_POS_ON_TRUCK, 1);
        values.put(RoadMobileGuiMetafield.M_I_S_O, iso);
        values.put(RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, Boolean.TRUE);
        values.put(RoadMobileGuiMetafield.M_TARE_WT, tareWt);
        values.put(RoadMobileGuiMetafield.M_SAFE_WT, safeWt);
        values.put(RoadMobileGuiMetafield.M_C_S_C_DATE, cscDate);
        values.put(RoadMobileGuiMetafield.M_MATERIAL, EquipMaterialEnum.STEEL);
        values.put(RoadMobileGuiMetafield.M_SEAL, seal);
        values.put(RoadMobileGuiMetafield.M_NOTES, note);
        values.put(RoadMobileGuiMetafield.M_L_OPR, lineOpr);
        // All details fields are written into MROD002 in one call before any sub-screen button is
        // pressed.
        setMetafieldValuesInVariform("MROD002", values);

        // Fill in container damages screen and submit it
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_CTR_DAMAGES_BUTTON);

        // These labels select the container-class SIDE component and CRACKED type made in setUp.
        MobileLov component = getMobileLov(RoadMobileGuiMetafield.M_DAMAGE_C1, "SIDE (SIDE)");
        MobileLov type = getMobileLov(RoadMobileGuiMetafield.M_DAMAGE_T1, "CRACKED (CRACKED)");

        values.clear();
        values.put(RoadMobileGuiMetafield.M_DAMAGE_S1, EqDamageSeverityEnum.MAJOR);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_C1, component);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_L1, loc);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_T1, type);
        // Quantity and length are given as strings while width and depth are given as Doubles. All
        // four must still persist as the numbers checked later.
        values.put(RoadMobileGuiMetafield.M_DAMAGE_Q1, quantity.toString());
        values.put(RoadMobileGuiMetafield.M_DAMAGE_L_N1, length.toString());
        values.put(RoadMobileGuiMetafield.M_DAMAGE_W1, width);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_D1, depth);
        setMetafieldValuesInVariform("MROD004", values);
        // Send leaves the damage screen and returns to the details page, whose buttons are used
        // next.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Fill Reefer screen
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_REEFER_BUTTON);
        // MROD006 and MROD007 are both asserted without another navigation, so the reefer and
        // genset variforms are on the same page.
        assertStaticMetafieldsPresent("MROD006");

        values.clear();
        values.put(RoadMobileGuiMetafield.M_REEFER_TEMPERATURE, temperature.toString());
        // With observation unit "C", a reading of 100.0 must be stored as 100.0 in
        // inspTempObserved.
        values.put(RoadMobileGuiMetafield.M_TEMP_OBV_UNIT, "C");
        setMetafieldValuesInVariform("MROD006", values);

        // Fill Genset screen and submit it
        assertStaticMetafieldsPresent("MROD007");
        values.clear();
        values.put(RoadMobileGuiMetafield.M_GENSET_ID, gensetId);
        setMetafieldValuesInVariform("MROD007", values);
        // The genset damages button is on MROD007 itself and opens MROD019.
        jsfSubmitButton("MROD007", RoadMobileGuiMetafield.M_GENSET_DAMAGES_BUTTON);
        assertStaticMetafieldsPresent("MROD019");

        // On the genset damage screen the component, location and type use the M_GENSET_DAMAGE_*
        // ids. Severity, quantity and the three sizes reuse the container M_DAMAGE_* ids.
        component = getMobileLov(RoadMobileGuiMetafield.M_GENSET_DAMAGE_C1, "BACK (BACK)");
        type = getMobileLov(RoadMobileGuiMetafield.M_GENSET_DAMAGE_T1, "HOLE (HOLE)");

        values.clear();
        values.put(RoadMobileGuiMetafield.M_DAMAGE_S1, EqDamageSeverityEnum.MINOR);
        values.put(RoadMobileGuiMetafield.M_GENSET_DAMAGE_C1, component);
        values.put(RoadMobileGuiMetafield.M_GENSET_DAMAGE_L1, loc);
        values.put(RoadMobileGuiMetafield.M_GENSET_DAMAGE_T1, type);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_Q1, quantity.toString());
        values.put(RoadMobileGuiMetafield.M_DAMAGE_L_N1, length.toString());
        values.put(RoadMobileGuiMetafield.M_DAMAGE_W1, width);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_D1, depth);
        setMetafieldValuesInVariform("MROD019", values);
        // Two sends are needed: the first leaves the genset damage screen and the second leaves
        // the reefer and genset page, so the next button press happens on the details page again.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Fill OOG dimensions
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_OVERSIZE_BUTTON);
        assertStaticMetafieldsPresent("MROD014");

        values.clear();
        // These values become 100, 200, 300, 400 and 500 and must come back as 100.0 to 500.0.
        values.put(RoadMobileGuiMetafield.M_OVER_HEIGHT, oTop.intValue());
        values.put(RoadMobileGuiMetafield.M_OVER_LEFT, oLeft.intValue());
        values.put(RoadMobileGuiMetafield.M_OVER_RIGHT, oRight.intValue());
        values.put(RoadMobileGuiMetafield.M_OVER_FORE, oFore.intValue());
        values.put(RoadMobileGuiMetafield.M_OVER_AFT, oAft.intValue());
        setMetafieldValuesInVariform("MROD014", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Fill Seals
        jsfSubmitButton("MROD002", RoadMobileGuiMetafield.M_SEALS_BUTTON);
        assertStaticMetafieldsPresent("MROD009");
        // The first seal slot is prefilled from the M_SEAL value "seal1" typed on the details
        // page, so only slots two to five are filled here.
        assertMetafieldsValue("MROD009", RoadMobileGuiMetafield.M_SEAL1, seal);

        values.clear();
        values.put(RoadMobileGuiMetafield.M_SEAL2, seal2);
        values.put(RoadMobileGuiMetafield.M_SEAL3, seal3);
        values.put(RoadMobileGuiMetafield.M_SEAL4, seal4);
        values.put(RoadMobileGuiMetafield.M_SEAL5, seal5);
        setMetafieldValuesInVariform("MROD009", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Fill Bundles
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);
        values.clear();
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D1, bundle1);
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D2, bundle2);
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D3, bundle3);
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D4, bundle4);
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D5, bundle5);
        values.put(RoadMobileGuiMetafield.M_BUNDLE_I_D6, bundle6);
        setMetafieldValuesInVariform("MROD010", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Set placards
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_PLACARDS_BUTTON);
        // MROD011, together with a grade and material field on MROD016, is expected on the
        // placards page.
        assertStaticMetafieldsPresent("MROD011");
        assertMetafieldPresent("MROD016", RoadMobileGuiMetafield.M_GRADE);
        assertMetafieldPresent("MROD016", RoadMobileGuiMetafield.M_MATERIAL);
        setMetafieldValue("MROD011", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX, Boolean.TRUE);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Check that the placards field is carried back to the details screen
        String hasPlacards = getMetafieldValue("MROD002", RoadMobileGuiMetafield.M_HZ_PLACARD_BOX);
        assertEquals("Has placards field has not been set correctly", "true", hasPlacards);

        // Commit saves the whole inspection, including the entries from every sub-screen, and
        // returns to MROD001.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);   // we're back at the top

        // Verification session. The endHibernate call after the bundle checks closes it.
        _argoTestCase.startHibernateAtYard1111();
        RoadInspection ri = RoadInspection.findRecentInspection(_preAdvise, new Long(1));
        assertNotNull(ri);

        assertEquals("Inserted road inspection is not found", ri.getInspEqId(), _preAdvise.toUpperCase());
        assertEquals("License is not found", ri.getInspLicense(), license.toUpperCase());
        assertEquals("Trouble is not checked", ri.getInspHadTrouble(), Boolean.TRUE);
        assertEquals("PositonOnTruck is not set", ri.getInspPosOnTruck(), Integer.valueOf(1));
        assertEquals("ISO is not set", ri.getInspEqtypId(), iso);
        assertEquals("Placard box is not checked", ri.getInspIsPlacarded(), Boolean.TRUE);
        assertEquals("TareWt is not set", ri.getInspTareWt(), tareWt);
        assertEquals("SafeWt is not set", ri.getInspSafeWt(), safeWt);
        assertEquals("cscDate is not set", ri.getInspCscDate(), cscDate.toUpperCase());
        assertEquals("MAT is not set", ri.getInspEqMaterial(), EquipMaterialEnum.STEEL);
        assertEquals("Seal is not set", ri.getInspSealNbr1(), seal.toUpperCase());
        assertEquals("Seal2 is not set", ri.getInspSealNbr2(), seal2.toUpperCase());
        assertEquals("Seal3 is not set", ri.getInspSealNbr3(), seal3.toUpperCase());
        assertEquals("Seal4 is not set", ri.getInspSealNbr4(), seal4.toUpperCase());
        assertEquals("Seal5 is not set", ri.getInspSealNbr5(), seal5.toUpperCase());
        assertEquals("Note is not set", ri.getInspNotes(), note.toUpperCase());
        // The stored line operator is compared with the gkey of the LOV entry picked on the
        // details page, not with its label.
        assertEquals("Line Operator is not set", ri.getInspLineOp(), lineOpr.getGkey());
        assertEquals("Is Placarded flag is not set correctly", Boolean.TRUE, ri.getInspIsPlacarded());

        // The checks depend on list order: the container damage from MROD004 is expected at index
        // 0 and the genset damage from MROD019 at index 1.
        UnitEquipDamages ueDamages = ri.getInspDamages();
        List<UnitEquipDamageItem> list = ueDamages.getDmgsItems();
        UnitEquipDamageItem dmgItem = list.get(0);

        // findOrCreate returns the setUp rows here, and the damage item's component and type must
        // be equal to them.
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(SIDE, SIDE, EquipClassEnum.CONTAINER);
        assertEquals("Component is not set", dmgItem.getDmgitemComponent(), eqComp);

        EquipDamageType dmgTyp = EquipDamageType.findOrCreateEquipDamageType(CRACKED, CRACKED, EquipClassEnum.CONTAINER);
        assertEquals("Type is not set", dmgItem.getDmgitemType(), dmgTyp);

        assertEquals("Severity is not set", dmgItem.getDmgitemSeverity(), EqDamageSeverityEnum.MAJOR);
        assertEquals("Location is not set", dmgItem.getDmgitemLocation(), loc);
        assertEquals("Quantity is not set", dmgItem.getDmgitemQuantity(), quantity);
        assertEquals("Length is not set", dmgItem.getDmgitemLength(), length);
        assertEquals("Width is not set", dmgItem.getDmgitemWidth(), width);
        assertEquals("Depth is not set", dmgItem.getDmgitemDepth(), depth);

        // Second damage item: accessory-class BACK and HOLE with MINOR severity, carrying the same
        // location, quantity and sizes as the first.
        dmgItem = list.get(1);
        eqComp = EqComponent.findOrCreateEqComponent("BACK", "BACK", EquipClassEnum.ACCESSORY);
        assertEquals("Component is not set", dmgItem.getDmgitemComponent(), eqComp);

        dmgTyp = EquipDamageType.findOrCreateEquipDamageType("HOLE", "HOLE", EquipClassEnum.ACCESSORY);
        assertEquals("Type is not set", dmgItem.getDmgitemType(), dmgTyp);

        assertEquals("Severity is not set", dmgItem.getDmgitemSeverity(), EqDamageSeverityEnum.MINOR);
        assertEquals("Location is not set", dmgItem.getDmgitemLocation(), loc);
        assertEquals("Quantity is not set", dmgItem.getDmgitemQuantity(), quantity);
        assertEquals("Length is not set", dmgItem.getDmgitemLength(), length);
        assertEquals("Width is not set", dmgItem.getDmgitemWidth(), width);
        assertEquals("Depth is not set", dmgItem.getDmgitemDepth(), depth);

        // The temperature checked here is the value entered on MROD006 with unit "C", unchanged.
        assertEquals("Temperature is not set or converted properly", ri.getInspTempObserved(), temperature);
        assertEquals("GensetId is not set", ri.getInspGensetId(), gensetId.toUpperCase());
        assertEquals("Oversize top is not set", ri.getInspOogTop(), oTop);
        assertEquals("Oversize left is not set", ri.getInspOogLeft(), oLeft);
        assertEquals("Oversize right is not set", ri.getInspOogRight(), oRight);
        assertEquals("Oversize front is not set", ri.getInspOogFront(), oFore);
        assertEquals("Oversize back is not set", ri.getInspOogBack(), oAft);

        // Bundles come back as a Set with no order, so only their equipment ids are collected and
        // checked for membership. Extra bundles would not fail these checks.
        Set<Bundle> bundles = ri.getInspBundles();
        Set bundleIds = new HashSet();
        for (Bundle bundle : bundles) {
            bundleIds.add(bundle.getBndlEqId());
        }

        assertTrue(bundleIds.contains(bundle1));
        assertTrue(bundleIds.contains(bundle2));
        assertTrue(bundleIds.contains(bundle3));
        assertTrue(bundleIds.contains(bundle4));
        assertTrue(bundleIds.contains(bundle5));
        assertTrue(bundleIds.contains(bundle6));

        _argoTestCase.endHibernate();

    }

    /**
     * Runs two validations in turn. A container id is expected to fail the check digit test and is
     * then sent anyway, and then a CSC value of six characters is rejected at commit against a
     * limit of 5.
     */
    public void testValidationMessages() {
        String equipId = "88888888";
        String cscDate = "123456";

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, equipId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertJsfValidation("Container check digit validation failed.");
        // SEND_NO_VALIDATE moves on to MROD002 even though the check digit test failed.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE);

        assertStaticMetafieldsPresent("MROD002");

        setMetafieldValue("MROD002", RoadMobileGuiMetafield.M_C_S_C_DATE, cscDate);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        // "123456" has 6 characters, one more than the 5 allowed, so the error appears only at
        // commit.
        assertJsfValidation("The entered value \"123456\" is not allowed for \"CSC\". The maximum length for this field is 5.");
    }

    /**
     * The bundle id is the concatenation "UAEU96013687" plus "898777", 12 plus 6 characters, 18 in
     * all. That is 6 over the 12 allowed for the slot labelled "1.", and the expected message
     * quotes the joined string.
     */
    public void testBundlingValidationMessages() {
        String equipId = "MSRD1122334";
        String bundle1 = "UAEU96013687" + "898777";

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, equipId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertJsfValidation("Container check digit validation failed.");
        // After the expected check digit failure, SEND_NO_VALIDATE is what reaches the details
        // screen.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE);

        // We should be on details screen
        assertStaticMetafieldsPresent("MROD002");
        assertStaticMetafieldsPresent("MROD002Buttons");

        // Fill Bundles
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);
        setMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D1, bundle1);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // This error appears on send from MROD010, before the inspection is committed.
        assertJsfValidation("The entered value \"UAEU96013687898777\" is not allowed for \"1.\". The maximum length for this field is 12.");
    }

    /**
     * Uses shortcut codes with GO instead of screen buttons. "g" from the menu opens the container
     * screen, and after a container is sent, "2", "3" and "0" are expected to reach MROD006,
     * MROD014 and MROD002 in that order. "g" then returns to MROD001.
     */
    public void testNavigation(){
        // Login without a program, so navigation starts from the mobile menu rather than from the
        // inspection screen.
        loginAsForScope(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111);

        // Navigate from menu screen to certain screen
        setShortcutFieldValue("g");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);

        // Go through workflow
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, _preAdvise);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Go to certain screens, using backwards and forward navigation options
        setShortcutFieldValue("2");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MROD006");

        setShortcutFieldValue("3");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MROD014");

        setShortcutFieldValue("0");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MROD002");

        setShortcutFieldValue("g");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);   // we're back at the top
    }

    /**
     * Checks that the four seals stored on the pre-advised unit in setUp appear on both the
     * details page and the seals page.
     */
    public void testSealsPrePopulation() {
        String iso = "4200";
        Booking bkg = null;

        // The setting is changed inside its own Hibernate session, which is closed before the web
        // login so the flag applies to the screens that follow.
        _argoTestCase.startHibernateAtYard1111();
        Boolean stopSealsPrepopulation = (Boolean) _helper.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS);
        if (stopSealsPrepopulation) {
            _helper.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS, Boolean.FALSE);
        }
        _argoTestCase.endHibernate();

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, _preAdvise);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // We should be on details screen
        assertMetafieldsValue("MROD002", RoadMobileGuiMetafield.M_SEAL, "123456");

        // A new ISO value is typed before leaving MROD002. The seal checks that follow must still
        // show the setUp values.
        setMetafieldValue("MROD002", RoadMobileGuiMetafield.M_I_S_O, iso);

        // To Seals screen
        jsfSubmitButton("MROD002", RoadMobileGuiMetafield.M_SEALS_BUTTON);
        // Each slot must show the matching setUp seal, in the same order: 123456, 234567, 345678,
        // 456789.
        assertMetafieldsValue("MROD009", RoadMobileGuiMetafield.M_SEAL1, "123456");
        assertMetafieldsValue("MROD009", RoadMobileGuiMetafield.M_SEAL2, "234567");
        assertMetafieldsValue("MROD009", RoadMobileGuiMetafield.M_SEAL3, "345678");
        assertMetafieldsValue("MROD009", RoadMobileGuiMetafield.M_SEAL4, "456789");
    }

    /**
     * Position on truck and door direction must be present both on the details variform and on the
     * position screen MROD015 opened from its buttons.
     */
    public void testDDAndPotMetafieldsPresence() {

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, _preAdvise);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // We should be on details screen
        assertStaticMetafieldsPresent("MROD002");
        assertStaticMetafieldsPresent("MROD002Buttons");
        assertMetafieldPresent("MROD002", RoadMobileGuiMetafield.M_POS_ON_TRUCK);
        assertMetafieldPresent("MROD002", RoadMobileGuiMetafield.M_DOOR_DIRECTION);

        // Go to Position screen
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_POSITION_BUTTON);
        assertMetafieldPresent("MROD015", RoadMobileGuiMetafield.M_POS_ON_TRUCK);
        assertMetafieldPresent("MROD015", RoadMobileGuiMetafield.M_DOOR_DIRECTION);
    }

    public void testRemovalofOtherButton() {

        String equipId = "AOLU2565312";

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID and go to main entry screen
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, equipId);
        // Send from the container screen must land on MROD002 before the absence of the button is
        // checked.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MROD002");
        // The "Other" button must not be rendered on the details screen, neither on its main
        // variform MROD002 nor among its page buttons on MROD002Buttons.
        assertMetafieldNotPresent("MROD002", "mOtherButton");
        assertMetafieldNotPresent("MROD002Buttons", "mOtherButton");
    }

    /**
     * Inspects by chassis id. It ensures a chassis of type C20 exists, sends its id from MROD005,
     * expects MROD022, commits, and reads back the inspection stored under that id.
     */
    private void fixMeTestChsInspection() {
        String equipId = "MATZ9051841";
        String chsType20 = "C20";

        _argoTestCase.startHibernateAtYard1111();
        // The equipment type is ensured before the chassis that names it is created.
        EquipType.findOrCreateEquipType(chsType20);
        try {
            Chassis.findOrCreateChassis(equipId, chsType20, DataSourceEnum.TESTING);
        } catch (Exception ex) {
            // Any exception while creating the chassis ends the test with the exception message.
            fail("Failed to create chassis " + ex.getMessage());
        }
        _argoTestCase.endHibernate();

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);

        // Provide chassis Id and submit
        assertMetafieldPresent("MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID);
        setMetafieldValue("MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID, equipId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MROD022");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        // After commit, both the container entry field and the chassis entry field must be shown
        // again.
        assertMetafieldPresent("MROD005", RoadMobileGuiMetafield.INSP_CHASSIS_ID);

        _argoTestCase.startHibernateAtYard1111();

        RoadInspection ri = RoadInspection.findRecentInspection(equipId, new Long(1));
        assertNotNull(ri);
        assertEquals("Inserted road inspection is not found", ri.getInspEqId(), equipId);

        _argoTestCase.endHibernate();
    }

    /**
     * Builds a yard container unit with a genset accessory attached. It then expects the accessory
     * id to be prefilled on the genset variform when that container is inspected.
     */
    public void testGensetPrePopulation() {
        Unit unit1 = null;
        Unit unit2 = null;
        try {
            _argoTestCase.startHibernateAtYard1111();
            // The accessory type MG01 is created only when the lookup returns null, so reruns
            // reuse it.
            EquipType eqType = EquipType.findEquipType("MG01");
            if (eqType == null) {
                eqType = EquipType.createEquipType("MG01", EquipClassEnum.ACCESSORY);
            }

            // The container is created on _yardPrimaryEqId, the export id, so tearDown's purge
            // removes the unit built on it.
            Equipment eq1 = Container.findOrCreateContainer(_yardPrimaryEqId, "4200", DataSourceEnum.TESTING);
            if (eq1 != null) {
                unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit1);

            // The genset is a separate accessory unit in the same yard position, created with the
            // same generic truck and vessel visits.
            Equipment eq2 = Accessory.findOrCreateAccessory(_gensetId, "MG01", DataSourceEnum.TESTING);
            if (eq2 != null) {
                unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit2);

            // The accessory equipment is taken from unit2 and attached to unit1 with role
            // ACCESSORY.
            unit1.attachEquipment(unit2.getUnitEquipment(_gensetId).getUeEquipment(), EqUnitRoleEnum.ACCESSORY, true);
            // Both units are rehydrated by gkey so the related-unit check reads their state after
            // the attach.
            unit1 = Unit.hydrate(unit1.getUnitGkey());
            unit2 = Unit.hydrate(unit2.getUnitGkey());

            assertEquals("Accessory " + _gensetId + " has not been attached", unit1, unit2.getUnitRelatedUnit());
            _argoTestCase.endHibernate();
        } catch (Exception ex) {
            fail("Failed to create yard units " + ex.getMessage());
        }

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, _yardPrimaryEqId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // We should be on details screen
        assertStaticMetafieldsPresent("MROD002");
        assertStaticMetafieldsPresent("MROD002Buttons");
        assertMetafieldPresent("MROD002", RoadMobileGuiMetafield.M_EQUIP_ID);
        // The equipment id field on MROD002 must echo the container id typed on MROD001.
        assertMetafieldsValue("MROD002", RoadMobileGuiMetafield.M_EQUIP_ID, _yardPrimaryEqId);

        // Fill in Reefer, Genset information and pre-population of genset check
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_REEFER_BUTTON);
        assertStaticMetafieldsPresent("MROD006");
        assertStaticMetafieldsPresent("MROD007");
        // The genset id comes only from the attached accessory, because nothing is typed on
        // MROD007 in this test.
        assertMetafieldsValue("MROD007", RoadMobileGuiMetafield.M_GENSET_ID, _gensetId);
    }

    /**
     * Bundle Damage on MROD 023
     */
    public void testBundleDamagesOnMROD023() {
        // Both ids come from ArgoTestUtil.getUniqueId with a four-letter prefix.
        // assertBundleDamages looks up the inspection by ctrId.
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        // Slot n and its damage button lead to variform MROD022+n. Here slot 1 and button 1 give
        // MROD023, and the five tests after this one use slots 2 to 6 for MROD024 to MROD028.
        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D1, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1);
        // These labels match the MSIDE component and MCRACKED type that makeBundleUfvs ensures.
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD023", values);

        // Two sends are needed before commit. The same send, send, commit sequence ends each
        // bundle damage test.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        // assertBundleDamages checks the first bundle of the committed inspection and its first
        // damage item.
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Same flow as the MROD023 test, using bundle slot 2 and damage button 2, which lead to
     * MROD024.
     */
    public void testBundleDamagesOnMROD024() {
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D2, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2);
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD024", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Same flow using bundle slot 3 and damage button 3, which lead to MROD025.
     */
    public void testBundleDamagesOnMROD025() {
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D3, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON3);
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD025", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Same flow using bundle slot 4 and damage button 4, which lead to MROD026.
     */
    public void testBundleDamagesOnMROD026() {
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D4, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON4);
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD026", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Same flow using bundle slot 5 and damage button 5, which lead to MROD027.
     */
    public void testBundleDamagesOnMROD027() {
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D5, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON5);
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD027", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Same flow using bundle slot 6 and damage button 6, which lead to MROD028.
     */
    public void testBundleDamagesOnMROD028() {
        String ctrId = ArgoTestUtil.getUniqueId("MBNU", 7);
        String bndlId = ArgoTestUtil.getUniqueId("SBNU", 7);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";

        goToBundleScreen(ctrId, bndlId, RoadMobileGuiMetafield.M_BUNDLE_I_D6, RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON6);
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD028", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId);
    }

    /**
     * Records damage for two bundles on one inspection. The first goes through MROD023 and the
     * second through MROD024, each after a check digit failure that is bypassed.
     */
    public void testBundleDamages() {
        String ctrId = ArgoTestUtil.getUniqueId("MCTU", 8);
        String bndlId1 = ArgoTestUtil.getUniqueId("SCTU", 8);
        String bndlId2 = ArgoTestUtil.getUniqueId("ACTU", 8);
        ArgoTestUtil.getUniqueId("BCTU", 8);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";
        // Only the container gets an advised facility visit here. The bundle ids have no unit
        // before the inspection.
        makeBundleUfvs(new String[]{ctrId});

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram();

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // To Bundle menu screen
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);

        // To Bundle Details
        setMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D1, bndlId1);
        jsfSubmitButton("MROD010", RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON1);

        // The generated bundle id is expected to fail the check digit test when its damage button
        // is pressed.
        assertJsfValidation("Container check digit validation failed.");

        // SEND_NO_VALIDATE is what opens the bundle damage screen despite that failure.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE);

        // Insert values into bundle detail screen
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD023", values);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Confirm Bundle Details screen again with 2nd slave bundle
        setMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D2, bndlId2);

        // Go to damage screen for 2nd slave bundle and confirm validation message
        jsfSubmitButton("MROD010", RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2);
        assertJsfValidation("Container check digit validation failed.");


        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE);
        // The second bundle's damage screen must open with no component or type chosen, showing
        // "~~ ---- ", rather than copying the first bundle's damage.
        assertEquals("No Value should be selected", "~~ ---- ", getMetafieldValue("MROD024", RoadMobileGuiMetafield.M_DAMAGE_C1));
        assertEquals("No Value should be selected", "~~ ---- ", getMetafieldValue("MROD024", RoadMobileGuiMetafield.M_DAMAGE_T1));

        // Enter data to 2nd slave bundle damage screen
        setMetafieldValuesInVariform("MROD024", values);

        // Confirm Comment screen and Final Screen( for bundles)
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId1);
        assertBundleDamages(ctrId, bndlId2);
    }

    /**
     * Enters two bundle ids but records damage only through the second slot's button, which opens
     * MROD024, and then checks the damage stored for the second bundle.
     */
    public void testBundleDamagesForSecondSlave() {
        String ctrId = ArgoTestUtil.getUniqueId("MCTU", 8);
        String bndlId1 = ArgoTestUtil.getUniqueId("SCTU", 8);
        String bndlId2 = ArgoTestUtil.getUniqueId("DCTU", 8);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";
        // Only the container gets an advised facility visit, so both bundle ids are new to the
        // inspection.
        makeBundleUfvs(new String[]{ctrId});

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram();

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // To Bundle menu screen
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);

        // Enter Bundle IDs
        setMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D1, bndlId1);
        setMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D2, bndlId2);

        // Go to damage screen for 2nd slave bundle and confirm validation message
        jsfSubmitButton("MROD010", RoadMobileGuiMetafield.M_BUNDLE_DAMAGE_BUTTON2);
        assertJsfValidation("Container check digit validation failed.");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND_NO_VALIDATE);
        // The first slot's bundle id has no damage, and the second slot's screen must open with no
        // component or type selected.
        assertEquals("No Value should be selected", "~~ ---- ", getMetafieldValue("MROD024", RoadMobileGuiMetafield.M_DAMAGE_C1));
        assertEquals("No Value should be selected", "~~ ---- ", getMetafieldValue("MROD024", RoadMobileGuiMetafield.M_DAMAGE_T1));

        // Insert values into bundle detail screen
        Map<MetafieldId, Object> values = getBundleDamageLov("MSIDE (MSIDE)", "MCRACKED (MCRACKED)", EqDamageSeverityEnum.MAJOR);
        setMetafieldValuesInVariform("MROD024", values);

        // Confirm Bundle Details screen again with 2nd slave bundle
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Assert main master container id after commit event
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        assertBundleDamages(ctrId, bndlId2);
    }

    /**
     * Sets OOG sizes and remarks on a yard unit with a bundle payload. It then checks that the
     * details, oversize and bundle screens are prefilled from that unit.
     */
    public void testBundleOOGNotesValuePopulationInGateInspection() {
        String ctrId = ArgoTestUtil.getUniqueId("ASKU", 8);
        String bndlId1 = ArgoTestUtil.getUniqueId("VAIU", 8);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";
        // The anonymous callback can only capture effectively final locals, so the gkey is written
        // into a one-element array instead of a local variable.
        final Serializable[] unitGkey = new Serializable[1];
        // Every OOG value is 10, so each oversize field is expected to show the string "10".
        final Long backOOG = 10L;
        final Long frontOOG = 10L;
        final Long leftOOG = 10L;
        final Long rightOOG = 10L;
        final Long topOOG = 10L;
        final String remark = "LGK Remark Test ARGO-113202 ";

        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Equipment eq1 = null;
                Equipment eq2 = null;
                try {
                    // Both ids become containers of type "2200" with yard units at "Y54.1". The
                    // second one is then attached as a payload of the first.
                    eq1 = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
                    Unit unit = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

                    eq2 = Container.findOrCreateContainer(bndlId1, "2200", DataSourceEnum.TESTING);
                    _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));


                    assertNotNull(unit);
                    // The gkey is taken before the payload, OOG and remark updates are made.
                    unitGkey[0] = unit.getUnitGkey();

                    unit.attachPayload(Container.findContainer(bndlId1));
                    // The five values are passed in the order back, front, left, right, top.
                    unit.updateOog(backOOG, frontOOG, leftOOG, rightOOG, topOOG);
                    unit.updateRemarks(remark);

                } catch (BizViolation bv) {


                }
            }
        });

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram();

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // assert if Remark field has the same value as defined in UFV
        assertEquals("Remark value is not set ", remark, getMetafieldValue("MROD002", RoadMobileGuiMetafield.M_NOTES));

        // go to over screen and assert if oog values are set as defined in UFV
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_OVERSIZE_BUTTON);
        assertStaticMetafieldsPresent("MROD014");

        assertEquals("Top OOG value is not set ", topOOG.toString(), getMetafieldValue("MROD014", RoadMobileGuiMetafield.M_OVER_HEIGHT));
        assertEquals("Left OOG value is not set ", leftOOG.toString(), getMetafieldValue("MROD014", RoadMobileGuiMetafield.M_OVER_LEFT));
        assertEquals("Right OOG value is not set ", rightOOG.toString(), getMetafieldValue("MROD014", RoadMobileGuiMetafield.M_OVER_RIGHT));
        assertEquals("Front OOG value is not set ", frontOOG.toString(), getMetafieldValue("MROD014", RoadMobileGuiMetafield.M_OVER_AFT));
        assertEquals("Back OOG value is not set ", backOOG.toString(), getMetafieldValue("MROD014", RoadMobileGuiMetafield.M_OVER_FORE));

        // go to next bundle screen and see if bundle is populated to MROD10
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);
        // The payload attached in the setup must already fill the first bundle slot, without
        // anything being typed.
        assertEquals("Bundle value is not set ", bndlId1, getMetafieldValue("MROD010", RoadMobileGuiMetafield.M_BUNDLE_I_D1));

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Purge bundle and main container
        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                _invTestSuite.purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
                _invTestSuite.purgeUnitsByEqId(bndlId1, ContextHelper.getThreadComplex());
            }
        });
    }

    /**
     * Creates two units for one container id with different seals and states. It then expects the
     * details screen to take its seal from the unit left ACTIVE rather than from the ADVISED one.
     */
    public void testPopulateContainerIfMoreThanOneContainerExistInGateInspection() {
        String ctrId = ArgoTestUtil.getUniqueId("ASKU", 8);
        String component = "MSIDE (MSIDE)";
        String type = "MCRACKED (MCRACKED)";
        // Two slots, because the anonymous callback can capture only effectively final locals and
        // records both unit gkeys.
        final Serializable[] unitGkey = new Serializable[2];

        final String activeUnitSeal = "123456";
        final String advisedUnitSeal = "654321";

        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Equipment eq1 = null;
                Equipment eq2 = null;
                Unit activeUnit = null;
                Unit advisedUnit = null;
                try {
                    UnitFacilityVisit ufv = null;
                    eq1 = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
                    activeUnit = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
                    assertNotNull(activeUnit);
                    unitGkey[0] = activeUnit.getUnitGkey();
                    RectifyParms parms;
                    // The first unit gets seal 123456 and is moved to S10_ADVISED and ADVISED,
                    // before the second visit is made for the same id.
                    activeUnit.setFieldValue(UnitField.UNIT_SEAL_NBR1, activeUnitSeal);
                    ufv = activeUnit.getUnitActiveUfvNowActive();
                    parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
                    parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
                    ufv.rectify(parms);

                    // The second visit is made at S40_YARD, and its unit takes seal 654321 before
                    // it is rectified to S10_ADVISED and ADVISED.
                    UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);

                    advisedUnit = ufv1.getUfvUnit();
                    advisedUnit.setFieldValue(UnitField.UNIT_SEAL_NBR1, advisedUnitSeal);
                    unitGkey[1] = advisedUnit.getUnitGkey();
                    parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
                    parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
                    ufv1.rectify(parms);

                    // The first visit is rectified last, to S60_LOADED and ACTIVE. The final
                    // states are 123456 on an ACTIVE unit and 654321 on an ADVISED one, so the
                    // screen must show 123456.
                    parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
                    parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
                    ufv.rectify(parms);

                } catch (BizViolation bv) {


                }
            }
        });

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram();

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Check if the seal picked up plus matches the seal defined in ACTIVE UFV defined above
        assertEquals("Advised Unit selected instead of Active unit from Gate Inspection  ", activeUnitSeal, getMetafieldValue("MROD002", RoadMobileGuiMetafield.M_SEAL));
    }

    /**
     * Shared lead-in for the single-bundle damage tests. It makes advised visits for the container
     * and the bundle, logs in, sends the container, opens the bundle screen, fills the given slot
     * and presses the given damage button. The slot and button must be the matching pair, and the
     * browser is left on that bundle's damage variform.
     */
    private void goToBundleScreen(String inCtrId, String inBndlId, MetafieldId inBundleMfId, MetafieldId inBundleDamageBtn) {
        makeBundleUfvs(new String[]{inCtrId, inBndlId});

        // Login to Gate Inspection Screen
        loginAsForScopeAndProgram();

        // Enter container ID
        assertMetafieldPresent("MROD001", RoadMobileGuiMetafield.M_CONTAINER);
        setMetafieldValue("MROD001", RoadMobileGuiMetafield.M_CONTAINER, inCtrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // To Bundle menu screen
        jsfSubmitButton("MROD002Buttons", RoadMobileGuiMetafield.M_BUNDLE_BUTTON);

        // To Bundle Details
        setMetafieldValue("MROD010", inBundleMfId, inBndlId);
        // The damage button is pressed on MROD010 itself, which submits the bundle id just typed.
        jsfSubmitButton("MROD010", inBundleDamageBtn);
    }

    /**
     * Builds the three inputs shared by every bundle damage variform: severity, plus component and
     * type resolved from their display labels under the M_DAMAGE_C1 and M_DAMAGE_T1 ids.
     */
    private Map<MetafieldId, Object> getBundleDamageLov(String inEqDmgComponentId, String inEqdmgtypId, EqDamageSeverityEnum inSeverity) {
        Map<MetafieldId, Object> values = new HashMap<>();
        values.put(RoadMobileGuiMetafield.M_DAMAGE_S1, inSeverity);
        values.put(RoadMobileGuiMetafield.M_DAMAGE_C1, getMobileLov(RoadMobileGuiMetafield.M_DAMAGE_C1, inEqDmgComponentId));
        values.put(RoadMobileGuiMetafield.M_DAMAGE_T1, getMobileLov(RoadMobileGuiMetafield.M_DAMAGE_T1, inEqdmgtypId));

        return values;
    }

    /**
     * Gives each id an advised unit visit and ensures the MCRACKED type and MSIDE component exist
     * as ACTIVE container-class entries. Find-or-create means repeated calls reuse the same damage
     * rows.
     */
    private void makeBundleUfvs(final String[] inCtrIds) {
        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    for (String ctrId : inCtrIds) {
                        _helper.makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
                    }
                    EquipDamageType dmgTyp = EquipDamageType.findOrCreateEquipDamageType("MCRACKED", "MCRACKED", EquipClassEnum.CONTAINER);
                    dmgTyp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

                    EqComponent eqComp = EqComponent.findOrCreateEqComponent("MSIDE", "MSIDE", EquipClassEnum.CONTAINER);
                    eqComp.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

                } catch (BizViolation bv) {
                    // A failure is logged and the test goes on, so any later failure shows up in
                    // the web flow or in assertBundleDamages.
                    LOGGER.error(bv.getMessage());
                }
            }
        });
    }

    /**
     * Runs in its own transaction. It finds the latest inspection for the container, takes the
     * first bundle from its set, checks the bundle id, then checks that the first damage item is
     * the MCRACKED container type.
     */
    private void assertBundleDamages(final String inCtrId, final String inBndlId) {
        _argoTestCase.sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // The second lookup argument is null here, unlike the 1L used in the tests that
                // read back a full inspection.
                RoadInspection roadInsp = RoadInspection.findRecentInspection(inCtrId, null);
                assertNotNull(roadInsp);

                Set<Bundle> inspBundle = roadInsp.getInspBundles();
                assertTrue(!inspBundle.isEmpty());

                //Assume only one bundle for now
                Bundle bndl = inspBundle.iterator().next();
                // With more than one bundle on the inspection, which bundle is first depends on
                // the set's iteration order.
                assertTrue(bndl.getBndlEqId().equals(inBndlId));

                UnitEquipDamages dmgs = bndl.getBndlDmg();
                assertNotNull(dmgs);

                List<UnitEquipDamageItem> dmgItems = dmgs.getDmgsItems();
                assertTrue(!dmgItems.isEmpty());

                //Assume only one damage for now
                UnitEquipDamageItem item = dmgItems.get(0);
                EquipDamageType dmgTyp = item.getDmgitemType();

                EquipDamageType crackedDmgTyp = EquipDamageType.findEquipDamageType("MCRACKED", EquipClassEnum.CONTAINER);
                assertEquals(dmgTyp, crackedDmgTyp);
            }
        });
    }

    /**
     * Passes when the current page has no form. Otherwise it fails only if a form parameter name
     * matches the built client id exactly.
     */
    private void assertMetafieldNotPresent(String inVariformId, String inMetafieldId) {
        // Reads the HttpUnit form of the page currently shown in the dialog.
        WebForm form = getDialog().getForm();
        boolean isMetafieldPresent = false;
        if (form != null) {
            String formId = form.getName();
            // Rebuilds the client id the JSF form gives an input: form name, ":", variform id,
            // "-", metafield id, then "_input". For a form named "f", this looks for
            // "f:MROD002-mOtherButton_input", and only an exact name match counts.
            String clientId = formId + ":" + inVariformId + "-" + inMetafieldId + "_input";
            String[] names = form.getParameterNames();

            // The loop does not stop early; a single match is enough to mark the field present.
            for (String name : names) {
                if (name.equals(clientId)) {
                    isMetafieldPresent = true;
                }
            }
        }
        if (isMetafieldPresent) {
            // Assert.fail names both the variform and the metafield id in its message.
            Assert.fail(inVariformId + " " + inMetafieldId + " is present on the current page");
        }
    }

    /**
     * Shortcut that logs in with the admin credentials, the four fixed scope ids and the gate
     * inspection program.
     */
    private void loginAsForScopeAndProgram() {
        loginAsForScopeAndProgram(ADMIN_UID, ADMIN_PWD, OPR1, CPX11, FCY111, YRD1111, GATE_INSPECTION_G);
    }

    /**
     * License helper used only by testDeveloperLicense to ask whether a global license exists.
     */
    private BaseArgoLicenseTestCase _baseArgoLicenseTestCase = new BaseArgoLicenseTestCase("LicenseTesting");
    /**
     * Inventory helper used to create yard units and to purge units by equipment id in tearDown
     * and in the tests.
     */
    private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");


}
