package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import junit.framework.TestCase;

/**
 * The ZK gate form ("--ui zk:gate") at a stage whose stored settings switch the groups tab on: the form holds the
 * groups table, with the columns of its table variform over the table's own in-memory model.
 */
public class GateGroupsZTableTest extends TestCase {

    public void testGroupsTabSwitchedOnShowsTheGroupsTable() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        GateAppointmentsZTableTest.switchOnTabs(null, DisplayModeEnum.EDITABLE);

        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Collections.<String>emptyList());

        GateGroupsZTable table = (GateGroupsZTable) GateZkFormTest.find(form, GateGroupsZTable.class);
        assertNotNull(table);
        assertNull(GateZkFormTest.find(form, GateAppointmentsZTable.class));
        assertEquals(Arrays.asList("grpId", "grpDescription"), GateAppointmentsZTableTest.fieldIds(table.getColumns()));
        assertTrue(table.getModel() instanceof ZInMemorySortQueryTableModel);
    }
}
