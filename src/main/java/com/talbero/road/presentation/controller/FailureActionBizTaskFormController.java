/*
 * Edits the truck action applied when the selected gate biz task fails. configure drops the extra
 * LOV entry from the action list when rows are selected. afterValuesAssigned loads the row's
 * current action key into the widget, whether it is stored as a nested ValueObject or a plain
 * value. The save listener hands the chosen key and its displayed id to the table manager,
 * refreshes the table and closes the form.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the truck action taken when the selected gate business task fails.
 */
public class FailureActionBizTaskFormController extends DefaultGateBizTaskFormController {


    @Override
    public void configure() {
        super.configure();

        // configure the failure action LOV widget.
        ICarinaLovWidget codeWidget = (ICarinaLovWidget) getFormWidget(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
        if (codeWidget != null) {
            List<ValueHolder> selectedVaoList = getSelectedistVaoList();
            if (selectedVaoList != null && !selectedVaoList.isEmpty()) {
                List<ValueHolder> trackedObjs = new ArrayList<ValueHolder>(selectedVaoList.size());
                // With a non-empty selection the LOV is set to show no extra entry; with no
                // selection the widget's LOV setting is left as configured.
                codeWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    protected void addSaveButtonListener(final CarinaButton inSaveButton) {
        inSaveButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {

                ICarinaLovWidget codeWidget = (ICarinaLovWidget) getFormWidget(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);

                List<ValueHolder> selectedVaoList = getSelectedistVaoList();
                List<ValueHolder> trackedObjs = new ArrayList<ValueHolder>(selectedVaoList == null ? 0 : selectedVaoList.size());
                GateBizTasksSharedUiTableManager parentTableManager = getParentTableManager();


                // Save does nothing, and the form stays open, when the widget is absent or nothing
                // is selected.
                if (codeWidget == null || selectedVaoList == null || selectedVaoList.isEmpty()) {
                    return;
                }

                // The action key is the LOV value cast to Long, and the id is the widget's
                // displayed text; both are handed to the manager together.
                Long trkactGkey = (Long) codeWidget.getValue();
                String trkactId = codeWidget.getUiValue();
                parentTableManager.setFailureAction(trkactGkey, trkactId);
                parentTableManager.getTableController().refresh();
                hideFormController();
            }
        });
    }

    @Override
    protected void afterValuesAssigned() {
        ICarinaWidget codeWidget = getFormWidget(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
        if (codeWidget != null) {
            // The field may hold a ValueObject that wraps the key under the same field id, or the
            // key itself; any other content leaves the key null, and null is set on the widget.
            Object task = _valueObject.getFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
            Serializable trkactGkey = null;
            if (task instanceof ValueObject) {
                trkactGkey = (Serializable) ((ValueObject) task).getFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
            } else if (task instanceof Serializable) {
                trkactGkey = (Serializable) task;
            }

            codeWidget.setValue(trkactGkey);
        }
    }


}
