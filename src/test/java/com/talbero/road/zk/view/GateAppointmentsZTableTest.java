package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;
import com.talbero.road.business.model.GateConfigStage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ZK gate form ("--ui zk:gate") at a stage whose stored settings switch the appointments tab on: the form
 * holds the appointments table, with the columns of its table variform over the table's own in-memory model.
 */
public class GateAppointmentsZTableTest extends TestCase {

    public void testAppointmentsTabSwitchedOnShowsTheAppointmentsTable() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        GateZkForm plain = (GateZkForm) launcher.runScreen("zk:gate", Collections.<String>emptyList());
        assertNull(GateZkFormTest.find(plain, GateAppointmentsZTable.class));

        switchOnTabs(DisplayModeEnum.VIEW_ONLY, null);
        GateZkForm form = (GateZkForm) launcher.runScreen("zk:gate", Collections.<String>emptyList());

        GateAppointmentsZTable table = (GateAppointmentsZTable) GateZkFormTest.find(form, GateAppointmentsZTable.class);
        assertNotNull(table);
        assertNull(GateZkFormTest.find(form, GateGroupsZTable.class));
        assertEquals(Arrays.asList("gapptNbr", "gapptTranType", "gapptCtrId", "gapptTruckLicenseNbr", "gapptState"),
                fieldIds(table.getColumns()));
        assertTrue(table.getModel() instanceof ZInMemorySortQueryTableModel);
    }

    /** Sets the stored in-gate stage's appointments and groups tab modes, which the gate form reads. */
    static void switchOnTabs(DisplayModeEnum inAppointments, DisplayModeEnum inGroups) {
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("GateConfigStage"))) {
            GateConfigStage stage = (GateConfigStage) o;
            if ("ingate".equals(stage.getStageId())) {
                stage.setStageIncludeAppointmentsTab(inAppointments);
                stage.setStageIncludeGroupsTab(inGroups);
            }
        }
    }

    static List<String> fieldIds(List<MetafieldId> inColumns) {
        List<String> ids = new ArrayList<String>();
        for (MetafieldId id : inColumns) {
            ids.add(id.getFieldId());
        }
        return ids;
    }
}
