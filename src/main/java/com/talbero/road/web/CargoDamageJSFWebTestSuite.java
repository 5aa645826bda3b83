/*
 * Runs a mobile JSF cargo damage flow end to end and checks the database after each commit. It
 * seeds a cargo lot of 25 and a "BROKEN" damage type, records damage on 20 units, and checks that
 * the lot splits in two. It then repairs the damaged lot and checks that the units return to the
 * original lot. Each page step sets metafield values, uses assertPageVariform to confirm which
 * form is showing, then submits. Database reads sit between startHibernateAtYard1111 and
 * endHibernate.
 */
package com.talbero.road.web;

import com.meterware.httpunit.Button;
import com.meterware.httpunit.WebForm;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.business.atoms.CargoDamageSeverityEnum;
import com.talbero.cargo.business.model.CargoDamageType;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.web.FrameworkGuiMetafield;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CargoDamageJSFWebTestSuite extends ArgoJSFWebTestCase {
    private CargoWebTestData _testData;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Cleared so that each test method builds its own test data rather than reusing another
        // test's.
        _testData = null;
    }

    public void testCargoDamage() throws Exception {
        String str = String.valueOf(System.currentTimeMillis());
        // Appends the last three digits of the current millis to "9921": millis ending in 4567
        // give "9921567". This varies ids between runs, but only across 1000 values.
        String testId = "9921" + str.substring(str.length() - 3);
        _testData = new CargoWebTestData(testId);

        //setup test data
        //Create Cargo on Vessel with qty 25
        _testData.createCargoLoadTestData(testId, 1, 1, 0);
        _testData.startHibernateAtYard1111();
        //Create Damage Type and close session
        CargoDamageType.findOrCreateDamageType("BROKEN", "BROKEN");
        _testData.endHibernate();
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");
        //click record damage cargo
        jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_RECORD_DAMAGE_CARGO_BUTTON);
        //enter the lot id
        setMetafieldValue("MCRecordDamageCargo", CargoBizMetafield.MC_CARGO_LOT_ID, _testData.getCargoLot().getLotId());
        assertPageVariform("MCRecordDamageCargo");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        //Damage Details
        MobileLov dmgType = getMobileLov(CargoMobileGuiMetafield.MC_DAMAGE_TYPE1, "BROKEN (BROKEN)");
        setMetafieldValue("MCRecordDamageCargoValidate", CargoBizMetafield.MC_DAMAGE_TYPE1, dmgType);
        setMetafieldValue("MCRecordDamageCargoValidate", CargoBizMetafield.MC_DAMAGE_SEVERITY1, CargoDamageSeverityEnum.MAJOR);
        // Marks 20 of the lot's 25 units as damaged, so the commit should leave 5 on the original
        // lot and 20 on a new lot.
        setMetafieldValue("MCRecordDamageCargoValidate", CargoBizMetafield.MC_CARGO_LOT_QUANTITY, new Double(20.0));

        assertPageVariform("MCRecordDamageCargoValidate");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        //verify Lot quantity is 5
        _testData.startHibernateAtYard1111();
        String blGid = _testData.getBl().getBlGid().toString();
        // The original lot's id is the BL gid plus "-1-1", and the lot split off by the damage
        // record is "-1-2".
        CargoLot lot1 = CargoLot.findCargoLotById(blGid + "-1-1");
        assertNotNull(lot1);
        // Double.equals needs an exact match, so the stored quantity must be exactly 5.0, not
        // merely close to it.
        assertTrue(new Double(5.0).equals(lot1.getLotQuantity()));

        CargoLot lot2 = CargoLot.findCargoLotById(blGid + "-1-2");
        assertNotNull(lot2);
        assertTrue(new Double(20.0).equals(lot2.getLotQuantity()));

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        df.format(ArgoUtils.timeNow()).toString();
        _testData.endHibernate();

        //Do Cargo Repair -> Repair
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");
        //click repair damage cargo
        jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_REPAIR_DAMAGE_CARGO_BUTTON);
        // Only lot2's id is used here, and it was read in the session that has already ended.
        setMetafieldValue("MCRepairDamageCargo", CargoBizMetafield.MC_CARGO_LOT_ID, lot2.getLotId());
        assertPageVariform("MCRepairDamageCargo");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        setMetafieldValue("MCRepairDamageCargoValidate", CargoBizMetafield.MC_REPAIR_REMARKS1, lot2.getLotId());
        // Repairing all 20 damaged units should return the original lot to 25 and leave lot "-1-2"
        // in place with 0.
        setMetafieldValue("MCRepairDamageCargoValidate", CargoBizMetafield.MC_CARGO_LOT_QUANTITY, new Double(20.0));
        assertPageVariform("MCRepairDamageCargoValidate");

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        //verify Lot quantity is 25
        _testData.startHibernateAtYard1111();
        CargoLot lot3 = CargoLot.findCargoLotById(blGid + "-1-1");
        assertNotNull(lot3);
        assertTrue(new Double(25.0).equals(lot3.getLotQuantity()));

        CargoLot lot4 = CargoLot.findCargoLotById(blGid + "-1-2");
        assertNotNull(lot4);
        assertTrue(new Double(0.0).equals(lot4.getLotQuantity()));
        _testData.endHibernate();
    }

    /**
     * Passes when any form parameter name contains the variform id as a substring. It fails if the
     * form has no parameters, which catches a page that did not change as expected.
     */
    private void assertPageVariform(String inVariformId) {
        WebForm webForm = getDialog().getForm();
        assertNotNull(webForm.getParameterNames());
        assertTrue(webForm.getParameterNames().length > 0);

        boolean found = false;
        for (String parm : webForm.getParameterNames()) {
            if (parm.contains(inVariformId)) {
                found = true;
                break;
            }
        }
        assertTrue(found);
    }

    /**
     * Collects every form button whose name contains the given id as a substring, in the form's
     * order. It returns an empty list when none match.
     */
    private List<Button> getTableButtons(String inVariformId) {
        WebForm form = getDialog().getForm();
        Button[] buttons = form.getButtons();

        List<Button> tableButtons = new ArrayList<Button>();
        for (Button button : buttons) {
            if (button.getName().contains(inVariformId)) {
                tableButtons.add(button);
            }
        }
        return tableButtons;
    }

    /**
     * Only delegates to the base class, since this class keeps no resources beyond the test data
     * reference.
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

}
