/*
 * Tests the import-unit validation of the inter-facility transfer handler. Each test first seeds
 * data through base-class helpers: a container, a unit, or an advised unit facility visit. It then
 * checks that data in a short session opened with a startHibernateAt helper and closed with
 * endHibernate. Finally it configures the test handler with a task name and unit attributes, and
 * calls validateUnit with the property key it expects, or with no key. Side-effect tests capture
 * gkeys in the first session, reopen a session after validation, reload the unit and group by
 * those gkeys, and compare the unit's routing.
 */
package com.talbero.road.business.interfacilitytransfer;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;

public class IFTImportUnitSaTestSuite extends IFTBaseTestCase {

    public IFTImportUnitSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /* ******************* IFT Import UnitSA Tests ************************* */

    public void testRejContainerReqd() throws BizViolation {
        // The blank id is the input under test, so the expected key is the container-required one.
        final String CTR_ID = "";

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectContainerRequired");

        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__CTR_REQUIRED);
    }

    public void testRejCtrNotAtFacilityUnitAtDifferentFcy() throws BizViolation {
        final String CTR_ID = "CNAF8793372";

        // The unit is placed in the yard of another facility, so the container exists but is not
        // at the facility being validated.
        createImportUnitInYardAtDiffFcy(CTR_ID);

        startHibernateAtFcy112();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        // A non-null active unit proves the rejection below comes from the facility check, not
        // from an unknown container.
        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectContainerNotAtFacility");

        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__CTR_NOT_AT_FACILITY);
    }

    public void testRejCtrNotAtFacilityUnitUnknown() throws BizViolation {
        final String CTR_ID = "CNAF9834572";

        // Only the container is created, with no unit, which is why findActiveUnit below returns
        // null.
        createContainer("CNAF9834572");

        startHibernateAtFcy112();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNull(unit);
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectContainerNotAtFacility");

        // With no active unit, the same RejectContainerNotAtFacility task is expected to report an
        // unknown container rather than a wrong facility.
        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__CTR_UNKNOWN);
    }

    public void testRejCtrNotAtFacilityPositionUnknown() throws BizViolation {
        final String CTR_ID = "CNAF6754972";

        createContainer(CTR_ID);

        // The advised unit facility visit is created inside a transaction callback for yard 1111.
        // Any BizViolation from makeUfv fails the test at once instead of leaving the setup half
        // done.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED);

                } catch (BizViolation inBizviolation) {
                    failOnException("", inBizviolation);
                }
            }
        });

        startHibernateAtYard1111();
        Equipment ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        // An advised unit is found only through findAdvisedUnitByLandModes; findActiveUnit is not
        // used for this setup.
        Unit unit = _unitFinder.findAdvisedUnitByLandModes(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectContainerNotAtFacility");

        // Although an advised unit exists, the expected key is still GATE__CTR_UNKNOWN, the same
        // result as having no unit at all.
        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__CTR_UNKNOWN);
    }

    public void testRejCtrNotAtYardPosNull() throws BizViolation {
        final String CTR_ID = "CNIY7836202";

        createContainer(CTR_ID);

        // The setup matches the previous test: an advised visit in yard 1111. The test name ties
        // this state to a null yard position.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED);

                } catch (BizViolation inBizviolation) {
                    failOnException("", inBizviolation);
                }
            }
        });

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);
        Unit unit = _unitFinder.findAdvisedUnitByLandModes(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        // The RejectContainerNotInYard task is expected to reject this advised unit with the
        // not-located-in-yard key.
        iftHandler.includeTask("RejectContainerNotInYard");

        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(RoadPropertyKeys.GATE__CTR_NOT_LOCATED_IN_YARD);
    }

    public void testRejCtrNotImport() throws BizViolation {
        final String CTR_ID = "RCNI332572";

        createContainer(CTR_ID);
        // An export unit is created so that the import check has a category to reject.
        createExportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        // The assertion confirms the seeded unit really is EXPORT, so a failure later cannot come
        // from wrong setup.
        assertEquals("Unit category not import", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectContainerNotImport");

        iftHandler
                .setUnitId(CTR_ID)
                .validateUnit(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC);
    }

    public void testRejReleaseNbrUnknown() throws BizViolation {
        final String CTR_ID = "RRNU5473257";
        final String IMPORT_RELEASE_NBR = "UNKNOWN";

        // purgeUnit runs for the fixed container id before the container and the import unit are
        // created.
        purgeUnit(CTR_ID);

        createContainer(CTR_ID);
        createImportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectReleaseNbrUnknown");

        // The release number "UNKNOWN" is passed without an inbound carrier visit and is expected
        // to give the invalid-release-number key.
        iftHandler
                .setUnitId(CTR_ID)
                .setImportReleaseNbr(IMPORT_RELEASE_NBR)
                .validateUnit(RoadPropertyKeys.GATE__INVALID_RELEASE_NBR);

    }

    public void testRejReleaseNbrUnknownWithoutError() throws BizViolation {
        final String CTR_ID = "RRNU58757";
        final String GROUP_ID = "RELNBRGrp";

        purgeUnit(CTR_ID);

        createContainer(CTR_ID);
        createImportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assertNotNull(ufv);

        CarrierVisit cv = ufv.getInboundCarrierVisit();
        // Only gkeys leave this session. The entities are reloaded by gkey in the later session
        // opened after validation.
        final Long unitGkey = unit.getUnitGkey();
        final Long ibCv = cv.getCvGkey();
        // findOrCreateGroup makes sure a group with GROUP_ID exists, so the release number set
        // below names a real group.
        Group group = Group.findOrCreateGroup(GROUP_ID);
        assertNotNull(group);
        final Long groupGkey = group.getGrpGkey();
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();
        iftHandler.includeTask("RejectReleaseNbrUnknown");

        // The release number equals the group id, and validateUnit is called with no expected key,
        // so this run should pass the RejectReleaseNbrUnknown task.
        iftHandler
                .setUnitId(CTR_ID)
                .setIBCarrierVisit(ibCv)
                .setImportReleaseNbr(GROUP_ID)
                .validateUnit();

        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);

        final Routing rtg = unit.getUnitRouting();
        assertNotNull(rtg);
        Group grp = rtg.getRtgGroup();
        assertNotNull(grp);

        group = (Group) HibernateApi.getInstance().load(Group.class, groupGkey);
        // Validation is expected to have set the unit's routing group to the group named by the
        // release number.
        assertEquals(group, grp);
        endHibernate();

    }

    public void testUpdateRtgGroup() throws BizViolation {
        final String CTR_ID = "URTGG44934";
        final String GROUP_ID = "ERTGGroup";
        purgeUnit(CTR_ID);

        createContainer(CTR_ID);
        createImportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assertNotNull(ufv);

        CarrierVisit cv = ufv.getInboundCarrierVisit();
        final Long unitGkey = unit.getUnitGkey();
        final Long ibCv = cv.getCvGkey();
        Group group = Group.findOrCreateGroup(GROUP_ID);
        assertNotNull(group);
        final Long groupGkey = group.getGrpGkey();
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();

        // No task is included here. The group is handed over by gkey rather than through a release
        // number.
        iftHandler
                .setUnitId(CTR_ID)
                .setIBCarrierVisit(ibCv)
                .setGroup(groupGkey)
                .validateUnit();

        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);

        final Routing rtg = unit.getUnitRouting();
        assertNotNull(rtg);
        Group grp = rtg.getRtgGroup();
        assertNotNull(grp);

        group = (Group) HibernateApi.getInstance().load(Group.class, groupGkey);
        // The routing group must be the same group whose gkey was passed to setGroup.
        assertEquals(group, grp);
        endHibernate();

    }

    public void testApplyContainerNotes() throws BizViolation{

        final String CTR_ID = "ACNIMP44934";
        final String NOTES = "IFT IMPORT NOTES";
        purgeUnit(CTR_ID);

        createContainer(CTR_ID);
        createImportUnitInYard(CTR_ID);

        startHibernateAtYard1111();
        Container ctr = Container.findContainerByFullId(CTR_ID);
        assertNotNull(ctr);

        Unit unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assertNotNull(ufv);

        CarrierVisit cv = ufv.getInboundCarrierVisit();
        final Long unitGkey = unit.getUnitGkey();
        final Long ibCv = cv.getCvGkey();
        endHibernate();

        TestIFTHandler iftHandler = getTestDIIftHandler();

        // Notes are supplied together with the inbound carrier visit gkey taken from the unit's
        // live facility visit.
        iftHandler
                .setUnitId(CTR_ID)
                .setIBCarrierVisit(ibCv)
                .setNotes(NOTES)
                .validateUnit();

        startHibernateAtYard1111();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
        assertNotNull(unit);

        final Routing rtg = unit.getUnitRouting();
        assertNotNull(rtg);
        // The notes passed to the handler are expected to end up as the routing description.
        assertEquals("Notes not equal to IFT IMPORT NOTES", NOTES, rtg.getRtgDescription());

        assertNotNull(rtg);

        endHibernate();

    }

    /**
     * The finder bean is looked up once when each test instance is created, and every test uses it
     * inside its own open session.
     */
    private UnitFinder _unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

}
