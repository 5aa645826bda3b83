/*
 * Checks the ZK gate form's groups tab against stored data. The test switches the tab on through a
 * helper of GateAppointmentsZTableTest, stores reference data by SNX, and creates a truck visit
 * and a transaction through gate requests. It imports the unit groups last, then opens the gate
 * form by entering licence TRK001. The groups table is found in the component tree with
 * GateZkFormTest.find, and its columns and in-memory rows are compared with the expected group.
 */
package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ZK gate form ("--ui zk:gate") at a stage whose stored settings switch the groups tab on: the form holds the
 * groups table, with the columns of its table variform over the table's own in-memory model; when the truck is entered,
 * it lists the IFT delivery group of the driver's company (stored by SNX) that has a unit in the yard.
 */
public class GateGroupsZTableTest extends TestCase {

    public void testGroupsTabSwitchedOnShowsTheGroupsTable() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        // The groups tab depends on this stored setting; the helper is given a null first argument
        // and the EDITABLE display mode.
        GateAppointmentsZTableTest.switchOnTabs(null, DisplayModeEnum.EDITABLE);
        // The four files are imported in this fixed order before any gate request runs.
        for (String snx : new String[]{"line-operators", "trucking-companies", "truck-drivers", "delivery-groups"}) {
            launcher.importSnxFile(new File("examples/snx/" + snx + ".xml"));
        }
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        // Unit groups are imported last, after both gate requests have run.
        launcher.importSnxFile(new File("examples/snx/unit-groups.xml"));

        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Collections.singletonList("change:tvdtlsTruckLicenseNbr=TRK001"));

        GateGroupsZTable table = (GateGroupsZTable) GateZkFormTest.find(form, GateGroupsZTable.class);
        assertNotNull(table);
        // With the groups tab on, the form must hold no appointments table.
        assertNull(GateZkFormTest.find(form, GateAppointmentsZTable.class));
        assertEquals(Arrays.asList("grpId", "grpDescription"), GateAppointmentsZTableTest.fieldIds(table.getColumns()));
        // The rows come from the model's inner list of ValueHolders rather than from the rendered
        // list; the printed Listitem check below covers the rendering.
        List<ValueHolder> rows = ((ZInMemorySortQueryTableModel) table.getModel()).getInnerList();
        assertEquals(1, rows.size());
        assertEquals("DLV1", rows.get(0).getFieldValue(MetafieldIdFactory.valueOf("grpId")));
        assertTrue(out.toString().contains("Listitem \"DLV1 | Rail ramp deliveries\""));
    }
}
