/*
 * Opens the ZK transaction type form for the in-gate RM type through HostLauncher and checks its
 * business task widget. The widget's default values must number as many as
 * GateTasksMasterConfiguration's master list for the type, and its value must hold the stage's
 * stored tasks in order. A second screen run changes the type field to DI and checks that the
 * master list follows the new type while no task is included.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.view.ZForm;
import com.talbero.road.RoadField;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The gate business task widget of the ZK transaction type form ("--ui zk:stageTranType STAGE/TYPE"): opened on the
 * shipped in-gate RM type it holds the master list of RM tasks with the stage's stored tasks included; changing the
 * type loads the other type's master list, none included.
 */
public class ZkGateBizTaskVariformWidgetTest extends TestCase {

    /**
     * Checks the widget on the stored in-gate RM type first, then on a fresh run where the type is
     * changed to DI.
     */
    public void testWidgetHoldsTheStoredTasksOverTheTypesMasterList() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();

        // The key names the stage and the type as stage/type, here ingate/RM.
        ZForm form = (ZForm) launcher.runScreen("zk:stageTranType", Arrays.asList("key=ingate/RM"));
        ZkGateBizTaskVariformWidget widget = (ZkGateBizTaskVariformWidget) GateZkFormTest.find(form, ZkGateBizTaskVariformWidget.class);
        // Only the lengths are compared, so the defaults are checked against the master list by
        // count, not by content.
        assertEquals(GateTasksMasterConfiguration.getBizTasksAsValueHolder("RM").length, widget.getDefaultValues().length);
        // The stored tasks' ids are compared as an ordered list.
        assertEquals(Arrays.asList("RejectContainerRequired", "CreateNewContainer", "CreateContainerVisit", "PlaceUnitIntoYard",
                "UpdateAppointmentStateToUsed", "CreateDocument"), taskIds((ValueHolder[]) widget.getValue()));

        // A fresh screen run opens ingate/RM again, then changes the type field to DI.
        form = (ZForm) launcher.runScreen("zk:stageTranType", Arrays.asList("key=ingate/RM", "change:basetypeForm.dformId=DI"));
        widget = (ZkGateBizTaskVariformWidget) GateZkFormTest.find(form, ZkGateBizTaskVariformWidget.class);
        assertEquals(GateTasksMasterConfiguration.getBizTasksAsValueHolder("DI").length, widget.getDefaultValues().length);
        // The value is null rather than an empty array when no task is included.
        assertNull(widget.getValue());
    }

    /**
     * Reads each task's BIZTASK_ID field in array order; an empty array gives an empty list.
     */
    private static List<Object> taskIds(ValueHolder[] inTasks) {
        List<Object> ids = new ArrayList<Object>();
        for (ValueHolder task : inTasks) {
            ids.add(task.getFieldValue(RoadField.BIZTASK_ID));
        }
        return ids;
    }
}
