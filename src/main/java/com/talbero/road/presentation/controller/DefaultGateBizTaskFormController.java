/*
 * Base form for the gate biz task editors. configure reads the shared table manager from the
 * "sourceTableSharedUiManager" attribute, keeps the first selected row as _valueObject, and uses
 * its task id as both the form title and the "developerName" attribute. Subclasses read
 * _valueObject in afterValuesAssigned, use the manager and selection accessors in their save
 * listeners, and close through hideFormController.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.util.List;

/**
 * Base form for editing a gate business task selected in the parent table.
 */
public class DefaultGateBizTaskFormController extends FormController {

    /**
     * Selected vao (the first of the current selection, or an empty one if nothing is selected).
     */
    protected ValueObject       _valueObject;
    /**
     * Biz task id
     */
    private String              _bizTaskId;

    @Override
    public void configure() {
        super.configure();
        final GateBizTasksSharedUiTableManager parentTableManager = (GateBizTasksSharedUiTableManager) getAttribute(
                "sourceTableSharedUiManager");

        final List<ValueHolder> selectedVaoList = parentTableManager.getCurrentSelection();
        // With a null or empty selection, a new ValueObject built with null takes its place, so
        // _valueObject is never null once configure has run.
        _valueObject = selectedVaoList == null || selectedVaoList.isEmpty() ? new ValueObject(
                null) : (ValueObject) selectedVaoList.get(0);
        _bizTaskId = (String) _valueObject.getFieldValue(RoadField.BIZTASK_ID);

        setAttribute("developerName", _bizTaskId);
    }

    @Override
    public String createFormViewTitle() {
        return _bizTaskId;
    }

    public GateBizTasksSharedUiTableManager getParentTableManager() {
        return (GateBizTasksSharedUiTableManager) getAttribute("sourceTableSharedUiManager");
    }

    /**
     * Returns the manager's live selection, not the row copied during configure.
     */
    protected List<ValueHolder> getSelectedistVaoList() {
        return getParentTableManager().getCurrentSelection();
    }

    protected void hideFormController() {
        getFormUiProcessor().hideWindow(this);
    }
}
