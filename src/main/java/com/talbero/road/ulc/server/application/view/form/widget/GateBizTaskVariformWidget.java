/*
 * A variform-backed button widget for gate business tasks that keeps two arrays besides the value
 * handed to its parent class: the default values, from which getValue's result is derived, and a
 * snapshot of the last value set, used for restoring. Setting a value passes it to the parent
 * class, records the snapshot and reconciles the defaults with it. The truck-visit, appointment
 * and filter-entity settings are plain fields. When the variform controller is rebuilt, the
 * matching controller attributes are copied to the new controller.
 */
package com.talbero.road.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
import com.talbero.framework.ulc.server.application.view.form.widget.VariformBackedButtonFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.ui.IGateBizTaskVariformButtonWidget;

public class GateBizTaskVariformWidget extends VariformBackedButtonFormWidget
        implements IGateBizTaskVariformButtonWidget {
    private ValueHolder[] _defaultValues;
    private boolean _isForTruckVisit;
    private boolean _isForAppointment;
    private String _filterEntityId;
    private ValueHolder[] _originalValues;

    public GateBizTaskVariformWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    /**
     * The result is derived from the default values, not from the last value passed in, so it
     * depends on the reconciliation done in internalSetValue.
     */
    protected Object internalGetValue() {
        return RoadPresentationUtils.getValuesToReturn(getDefaultValues());
    }

    @Override
    protected void internalSetValue(Object inValue) {
        super.internalSetValue(inValue);
        // Snapshot for restoreToOriginals. Any value that is not null, a ValueObject or a
        // ValueHolder[] is recorded as null.
        _originalValues = extractValueHolder(inValue);
        RoadPresentationUtils.reconcileDefaultValues(getDefaultValues(), inValue);
    }

    @Override
    public void restoreToOriginals() {
        // Passes the snapshot to setValue. Before any value has been set, the snapshot field is
        // still null.
        setValue(_originalValues);
    }

    @Override
    public ValueHolder[] getDefaultValues() {
        return _defaultValues;
    }

    @Override
    public void setValues(Object inValues) {
        this.internalSetValue(inValues);
    }

    @Override
    public void setDefaultValues(ValueHolder[] inDefaultValues) {
        _defaultValues = inDefaultValues;
    }

    public boolean isForTruckVisit() {
        return _isForTruckVisit;
    }

    public void setForTruckVisit(boolean inIsForTruckVisit) {
        _isForTruckVisit = inIsForTruckVisit;
    }

    public boolean isForAppointment() {
        return _isForAppointment;
    }

    public void setForAppointment(boolean inIsForAppointment) {
        this._isForAppointment = inIsForAppointment;
    }

    public String getFilterEntityId() {
        return _filterEntityId;
    }

    public void setFilterEntityId(String inFilterEntityId) {
        _filterEntityId = inFilterEntityId;
    }

    @Override
    protected void resetVariformCommandAndController() {
        // Captured before the parent reset so its attributes can be copied to the controller that
        // getWrappedFormController returns afterwards.
        ValueHolderFormController oldController = this.getWrappedFormController();
        super.resetVariformCommandAndController();

        // Skipped when there was no earlier controller, so the first build copies nothing. The new
        // controller is used without a null check.
        if (oldController != null) {
            ValueHolderFormController newController = this.getWrappedFormController();
            newController.setAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId(), oldController.getAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId()));
            newController.setAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId(), oldController.getAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId()));
            newController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_TRUCK_VISIT.getFieldId(), oldController.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_TRUCK_VISIT.getFieldId()));
            newController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId(), oldController.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId()));

            newController.setAttribute("entityGkey", oldController.getAttribute("entityGkey"));
        }
    }

    private static ValueHolder[] extractValueHolder(Object inValue) {
        ValueHolder[] values = null;
        if (inValue == null) {
            values = new ValueHolder[0];
        } else if (inValue instanceof ValueObject) {
            values = new ValueHolder[]{(ValueObject) inValue};
        } else if (inValue instanceof ValueHolder[]) {
            // The array itself is kept, not a copy, so later changes the caller makes to it also
            // change the snapshot.
            values = (ValueHolder[]) inValue;
        }

        return values;
    }
}
