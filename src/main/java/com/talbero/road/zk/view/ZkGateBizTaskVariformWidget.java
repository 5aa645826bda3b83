/*
 * Wraps a variform-backed launch button so it holds an array of business-task default values, and
 * keeps a copy of the last array it was given so that array can be applied again later. setValue
 * records the incoming array as the originals, lets RoadPresentationUtils reconcile the defaults
 * against it, and then has the wrapped form controller reconfigure the launch button. getValue
 * reads the result back from the defaults, not from the originals. When the variform controller is
 * replaced, five business-task attributes are copied from the old controller to the new one.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.ui.IGateBizTaskVariformButtonWidget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.event.EventListener;

public class ZkGateBizTaskVariformWidget extends ZkVariformBackedButtonAdapterWidget implements IGateBizTaskVariformButtonWidget {
    /**
     * Defaults that setValue reconciles and getValue converts into the returned value.
     */
    private ValueHolder[] _defaultValues;
    /**
     * The last array passed to setValue, which restoreToOriginals applies again.
     */
    private ValueHolder[] _originalValues;

    /**
     * Calls initialize before returning, so callers get a widget already bound to the field usage.
     */
    public static ZkGateBizTaskVariformWidget newInstance(@NotNull FieldUsage inFieldUsage) {
        ZkGateBizTaskVariformWidget zvw = new ZkGateBizTaskVariformWidget();
        zvw.initialize(inFieldUsage);
        return zvw;

    }

    @Override
    public ValueHolder[] getDefaultValues() {
        return _defaultValues;
    }

    @Override
    public void setDefaultValues(ValueHolder[] inDefaultValues) {
        _defaultValues = inDefaultValues;
    }


    @Override
    public void setValues(Object inValues) {
        setValue(inValues);
    }

    @Override
    public void restoreToOriginals() {
        // Goes through setValue, so the stored originals are reconciled into the defaults again
        // and the launch button is refreshed.
        setValue(_originalValues);
    }

    @Nullable
    public Object getValue() {
        return RoadPresentationUtils.getValuesToReturn(getDefaultValues());
    }

    public void setValue(Object inValue) {
        // The cast needs a ValueHolder array (or null); any other type makes this throw before the
        // defaults or the button are touched.
        _originalValues = (ValueHolder[]) inValue;
        RoadPresentationUtils.reconcileDefaultValues(getDefaultValues(), inValue);
        getWrappedFormController().configureLaunchButton(getDefaultValues(), getOpenButton(), this);
    }

    /**
     * Registers a listener for the enter key (ZK "onOK" event).
     *
     * @param inListener the carina listener wrapping the ZK listener
     */
    public void addEnterKeyListener(ICarinaEventListener inListener) {
        // The native listener must be a ZK EventListener, or this cast throws.
        addEventListener("onOK", (EventListener) inListener.getNativeListener());
    }

    /**
     * Override resetVariformCommandAndController to carry the biz task attributes over
     * from the old controller to the new one.
     */
    @Override
    protected void resetVariformCommandAndController() {
        // Captured before the superclass call, because after that call getWrappedFormController
        // returns the replacement.
        ValueHolderFormController oldController = getWrappedFormController();

        super.resetVariformCommandAndController();

        // A null old controller means there is nothing to copy, so the new controller keeps its
        // own attributes.
        if (oldController != null) {
            ValueHolderFormController newController = getWrappedFormController();

            newController.setAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId(),
                                       oldController.getAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId()));
            newController.setAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId(),
                                       oldController.getAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId()));
            newController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_TRUCK_VISIT.getFieldId(),
                                       oldController.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_TRUCK_VISIT.getFieldId()));
            newController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId(),
                                       oldController.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId()));
            newController.setAttribute("entityGkey", oldController.getAttribute("entityGkey"));
        }
    }

}
