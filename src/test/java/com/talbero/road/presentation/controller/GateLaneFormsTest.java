/*
 * Exercises the forms of the gate lanes screen through a started HostLauncher and checks their
 * printed lines and their effects. The first part first brings a truck visit to a scanned state by
 * sending gate requests. It then opens the fix scans form on the lane and changes the scan's tag.
 * The remaining forms open with no entity and are driven with "set:", "master:" and "submit"
 * steps.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The forms of the gate lanes screen run through the launcher: the fix scans form of a lane holding a scanned truck
 * ("--ui variform:FixScanSet LANE") opens on the lane's scan set, and its submit fixes the scan; the open stage form
 * and the gate form's transaction type chooser ("--ui variform:form:FORM_ID") open with their fields and collect the
 * values entered; the gate form's console selection (ROD033, for a gate's consoles) makes the chosen console the user's.
 */
public class GateLaneFormsTest extends TestCase {

    /**
     * Later steps depend on earlier ones: the fix scans form needs a lane holding a scan set,
     * which only the three gate requests produce.
     */
    public void testFixScansAndValueCollectingForms() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Order matters: the visit is created, its arrival is noticed, and the scan is recorded on
        // the lane.
        for (String request : new String[]{"01-create-truck-visit.xml", "03-notify-arrival.xml", "04-record-scan.xml"}) {
            launcher.runRequestFile(new File("examples/gate/" + request));
        }
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        // The scan set is taken before the form runs, and the same object shows the new tag after
        // submit.
        ScanSet scan = (ScanSet) lane.getLaneScanSet();
        List<String> shown = (List<String>) launcher.runScreen("variform:FixScanSet", Arrays.asList(lane.getPrimaryKey().toString(),
                "set:scanTruckTagId=TAG9", "submit"));
        assertEquals("form ROD_FORM_FIX_SCANS UPDATE (FixScansFormController) on [" + scan.getPrimaryKey() + "]", shown.get(0));
        // TRK001 is the plate the recorded scan carried, printed as a field of the opened scan
        // set.
        assertTrue(shown.toString(), shown.contains("  scanTruckLicenseNbr = TRK001") && shown.contains("form ROD_FORM_FIX_SCANS submitted"));
        assertEquals("TAG9", scan.getScanTruckTagId());

        shown = (List<String>) launcher.runScreen("variform:form:ROD_FORM_OPEN_STAGE", Arrays.asList("set:gate='1'", "submit"));
        // The gate field is still listed as null after being set, so the printed fields do not
        // show values that came from "set:" steps.
        assertEquals(Arrays.asList("form ROD_FORM_OPEN_STAGE CREATE (OpenStageFormController)", "  gateFacility = null", "  gate = null",
                "  gateStage = null", "form ROD_FORM_OPEN_STAGE submitted"), shown);
        shown = (List<String>) launcher.runScreen("variform:form:ROD_TRAN_TYPE_CHOOSER_FORM", Collections.<String>emptyList());
        assertEquals(Arrays.asList("form ROD_TRAN_TYPE_CHOOSER_FORM CREATE (TranTypeChooserFormController)", "  tranSubType = null"), shown);
        // "master:GATE1" hands the form its gate, and the console selected and submitted is 7.
        shown = (List<String>) launcher.runScreen("variform:form:ROD033", Arrays.asList("master:GATE1", "set:consoleId=7", "submit"));
        assertEquals(Arrays.asList("form ROD033 CREATE (SelectGateConsoleFormController)", "  consoleId = null", "form ROD033 submitted"), shown);
        // After the submit, the user context holds the chosen console's gkey.
        assertEquals("7", ((ArgoUserContext) launcher.getUserContext()).getConsoleGkey());
    }
}
