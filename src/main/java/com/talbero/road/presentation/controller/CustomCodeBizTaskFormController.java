/*
 * Edits a gate business task's custom code in a form opened from the shared biz task table. When
 * values are assigned, the selected row's custom code is copied into the widget. On save, the
 * widget value goes back through the table manager, the table is refreshed and the form closes.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

/**
 * Edits the custom code of the selected gate business task.
 */
public class CustomCodeBizTaskFormController extends DefaultGateBizTaskFormController {


    /**
     * {@inheritDoc}
     */
    protected void addSaveButtonListener(final CarinaButton inSaveButton) {
        // Save writes only to the shared table manager, not to the server; if the code widget is
        // missing, a null code is stored.
        inSaveButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {

                ICarinaWidget codeWidget = getFormWidget(RoadField.BIZTASK_CUSTOM_CODE);
                GateBizTasksSharedUiTableManager parentTableManager = (GateBizTasksSharedUiTableManager) getAttribute(
                        "sourceTableSharedUiManager");

                Object code = codeWidget == null ? null : codeWidget.getValue();
                parentTableManager.setCustomCode(code);
                // The refresh follows setCustomCode so the table redraws with the new code.
                parentTableManager.getTableController().refresh();
                hideFormController();
            }
        });
    }

    @Override
    protected void afterValuesAssigned() {
        ICarinaWidget codeWidget = getFormWidget(RoadField.BIZTASK_CUSTOM_CODE);
        if (codeWidget != null) {
            codeWidget.setValue(_valueObject.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE));
        }
    }
}
