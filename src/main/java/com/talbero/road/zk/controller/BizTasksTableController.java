/*
 * Adjusts a business-task table after the base table controller has composed it. Each row's entity
 * primary key is set to the row itself. The shared table manager then decides which variant is
 * shown: outside appointments the include and exclude dispatch actions are hidden and their select
 * column is removed, and for appointments the timing column is removed instead.
 */
package com.talbero.road.zk.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;

public class BizTasksTableController  extends ArgoDefaultTableController {
    @Override
    public void doAfterCompose(Component inComp) {
        super.doAfterCompose(inComp);
        // Nothing can be adjusted when composition produced no table.
        if (getTable() == null) {
            return;
        }
        List<ValueHolder> biztasks = getTable().getModel();
        for (ValueHolder vao : biztasks) {
            // The cast assumes every model row is a ValueObject, and any other row type throws
            // ClassCastException.
            ValueObject valueObject = (ValueObject) vao;
            valueObject.setEntityPrimaryKey(vao);
        }
        // The cast requires this controller to be paired with a gate biz-task shared table
        // manager.
        boolean isForAppointment = ((GateBizTasksSharedUiTableManager)getSharedUiTableManager()).isForAppointment();
        if(!isForAppointment) {
            Map<IBaseCommand, Component> commandMap = getTable().getActionsButton().getCommandMap();
            for (Map.Entry<IBaseCommand, Component> cmdEntry : commandMap.entrySet()) {
                // User actions are matched by name without regard to case.
                if (ArgoUserActions.ROD_INCLUDE_DISPATCH_BIZ_TASK.getName().equalsIgnoreCase(cmdEntry.getKey().getUserAction())
                        || ArgoUserActions.ROD_EXCLUDE_DISPATCH_BIZ_TASK.getName().equalsIgnoreCase(cmdEntry.getKey().getUserAction())) {
                    cmdEntry.getValue().setVisible(false);
                    getTable().getMenuPopup().removeColumnFromHeader(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);
                }
            }
         }
         else {
            //Appointment tables do not show the biz task timing column.
            getTable().getMenuPopup().removeColumnFromHeader(RoadBizMetafield.BIZTASK_TIMING);
         }
    }
}
