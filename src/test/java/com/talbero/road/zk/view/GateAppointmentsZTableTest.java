/*
 * Runs the ZK gate screen with a truck license entered and checks the appointments table and the
 * truck details the form fills in. Each test starts a launcher, loads reference data from SNX
 * files and request examples, then runs "zk:gate" with one change step. The table is found through
 * GateZkFormTest.find, and its rows are read from the in-memory table model as ValueHolders keyed
 * by field. switchOnTabs and fieldIds are package-level helpers: one sets the in-gate stage's tab
 * modes on the stored stage objects, the other turns table columns into their field ids in order.
 */
package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ZK gate form ("--ui zk:gate") at the shipped in-gate stage, whose settings switch the appointments tab on: the
 * appointments table has the columns of its table variform, and when the truck's license is entered in the truck
 * details panel it lists the truck's company's stored appointment. A stored truck with no visit has its company and
 * driver filled in from the store (rodAutoPopulateTruck, rodAutoPopulateDriver, rodPopulateTruckCompanyDriver).
 */
public class GateAppointmentsZTableTest extends TestCase {

    public void testEnteredTruckListsItsCompanysAppointments() throws Exception {
        // This output is kept to check the listitem text the table prints.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        // A visit is created for TRK001 before the screen opens, unlike the next test, where the
        // truck has no visit.
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // The license change alone must fill the table with the company's appointments.
        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Collections.singletonList("change:tvdtlsTruckLicenseNbr=TRK001"));

        GateAppointmentsZTable table = (GateAppointmentsZTable) GateZkFormTest.find(form, GateAppointmentsZTable.class);
        // fieldIds keeps column order, so this checks both which columns the table has and their
        // order.
        assertEquals(Arrays.asList("gapptNbr", "gapptTranType", "gapptCtrId", "gapptTruckLicenseNbr", "gapptState"),
                fieldIds(table.getColumns()));
        // Rows are read from the table's in-memory model, not from the rendered list.
        List<ValueHolder> rows = ((ZInMemorySortQueryTableModel) table.getModel()).getInnerList();
        assertEquals(1, rows.size());
        assertEquals("TCLU1000001", rows.get(0).getFieldValue(RoadApptsField.GAPPT_CTR_ID));
        // The printed listitem shows the rendered row's values in column order.
        assertTrue(out.toString().contains("Listitem \"1 | DOM | TCLU1000001 | TRK001 | CREATED\""));
    }

    public void testStoredTruckWithNoVisitFillsItsCompanyAndDriver() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Companies, drivers and trucks are loaded in this order before the appointment that
        // refers to them.
        for (String snx : new String[]{"trucking-companies", "truck-drivers", "trucks"}) {
            launcher.importSnxFile(new File("examples/snx/" + snx + ".xml"));
        }
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        // No visit exists, so any company or driver the form shows can only come from the stored
        // truck.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").isEmpty());

        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Collections.singletonList("change:tvdtlsTruckLicenseNbr=TRK001"));

        GateFormController controller = (GateFormController) form.getFormController();
        assertEquals("DRV001", controller.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue());
        // The company widget holds the company's gkey, not its id TRKC1.
        assertEquals(TruckingCompany.findTruckingCompany("TRKC1").getBzuGkey(), controller.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue());
        GateAppointmentsZTable table = (GateAppointmentsZTable) GateZkFormTest.find(form, GateAppointmentsZTable.class);
        List<ValueHolder> rows = ((ZInMemorySortQueryTableModel) table.getModel()).getInnerList();
        assertEquals(1, rows.size());
        // Even without a visit, the entered truck lists its company's appointment.
        assertEquals("TRK001", rows.get(0).getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));
    }

    /** Sets the stored in-gate stage's appointments and groups tab modes, which the gate form reads. */
    static void switchOnTabs(DisplayModeEnum inAppointments, DisplayModeEnum inGroups) {
        // Every stored stage is read and only those with stage id ingate are changed. Both modes
        // are set on the loaded objects and nothing else is called.
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("GateConfigStage"))) {
            GateConfigStage stage = (GateConfigStage) o;
            if ("ingate".equals(stage.getStageId())) {
                stage.setStageIncludeAppointmentsTab(inAppointments);
                stage.setStageIncludeGroupsTab(inGroups);
            }
        }
    }

    /**
     * Returns the columns' field ids in the given order, so a list assertion also checks the
     * order.
     */
    static List<String> fieldIds(List<MetafieldId> inColumns) {
        List<String> ids = new ArrayList<String>();
        for (MetafieldId id : inColumns) {
            ids.add(id.getFieldId());
        }
        return ids;
    }
}
