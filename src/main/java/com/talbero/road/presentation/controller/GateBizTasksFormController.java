/*
 * Controls the gate business tasks form. The tasks table widget always gets an empty value object
 * and is enabled, while configure turns on enableTheEnablers. The cancel listener captures the
 * parent biz-task widget's default rows, calls handleCancelEvent, and then edits those default
 * rows in place by index. For each inclusion row it toggles the select flag and clears the task's
 * settings.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.presentation.ui.IGateBizTaskVariformButtonWidget;
import com.talbero.road.web.RoadGuiMetafield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * GateBizTasksFormController
 * Form controller for the gate business tasks table.
 */
public class GateBizTasksFormController extends ValueHolderFormController {

  /**
   * Sets the value of a form widget. The gate biz tasks table widget gets an empty value object and is enabled;
   * all other widgets are handled by the default implementation.
   *
   * @param inWidget widget that's corresponding to a metafield
   * @param inValue  corresponding value
   */
  @Override
  public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
    if (RoadGuiMetafield.GATE_BIZ_TASKS_TABLE.equals(inWidget.getMetafieldId())) {
      inWidget.setValue(new ValueObject(null));
      inWidget.setEnabled(true);
    } else {
      super.setWidgetValue(inWidget, inValue);
    }
  }

  @Override
  protected void configure() {
    super.configure();
    setAttribute("enableTheEnablers", Boolean.TRUE);
  }

  /**
   * This is to add event listener for the cancel button. The listener resets the form and updates the
   * default values of the biz task widget.
   *
   * @param inCancelButton A carina button
   */
  protected void addCancelButtonListener(CarinaButton inCancelButton) {
    inCancelButton.addListener(new AbstractCarinaEventListener("onClick") {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        // The default rows are read before handleCancelEvent resets the form; the loop below then
        // edits the widget's default rows at the same index.
        IGateBizTaskVariformButtonWidget bizTaskWidget = getBizTaskWidget();
        ValueHolder[] values = bizTaskWidget.getDefaultValues();
        //reset values
        handleCancelEvent();

        // The null check in the loop condition means a widget with no default rows skips the whole
        // reset.
        for (int count = 0; values != null && count < values.length; count++) {
          ValueObject value = (ValueObject) values[count];
          // Only rows whose last field is one of the two inclusion fields are touched, and that
          // last field decides whether the row is a dispatch row or a regular task row.
          if (RoadField.BIZTASK_IS_INCLUDED_DISPATCH.equals(value.getFields().get(value.getFieldCount() - 1))
                  || RoadField.BIZTASK_IS_INCLUDED.equals(value.getFields().get(value.getFieldCount() - 1))) {

            IncludeExcludeEnum taskSelect = (IncludeExcludeEnum) value.getFieldValue(RoadBizMetafield.BIZTASK_SELECT);
            // EXCLUDE becomes INCLUDE, and any other value, including null, becomes EXCLUDE; for
            // example a row stored as INCLUDE is written back as EXCLUDE.
            taskSelect = IncludeExcludeEnum.EXCLUDE.equals(taskSelect) ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
            IncludeExcludeEnum dispatchSelect = (IncludeExcludeEnum)
                    value.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);

            // The same toggle is applied to the dispatch selection, but only dispatch rows store
            // this result.
            dispatchSelect = IncludeExcludeEnum.EXCLUDE.equals(dispatchSelect) ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
            //reset values
            if (RoadField.BIZTASK_IS_INCLUDED_DISPATCH.equals(value.getFields().get(value.getFieldCount() - 1))) {
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, dispatchSelect);
            } else {
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadBizMetafield.BIZTASK_SELECT, taskSelect);
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadField.BIZTASK_CUSTOM_CODE, null);
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, null);
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, null);
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadField.BIZTASK_FILTER, null);
              ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID, null);
              // Parameters are blanked only when the row has a non-empty defined-params list and a
              // params map. Each existing parameter id is kept but mapped to an empty string, so
              // {A=5, B=x} becomes {A=, B=}.
              if (value.getFieldValue(RoadBizMetafield.BIZTASK_DEFINED_PARAMS) != null
                      && value.getFieldValue(RoadGuiMetafield.BIZTASK_PARAMS) != null
                      && !((ArrayList) value.getFieldValue(RoadBizMetafield.BIZTASK_DEFINED_PARAMS)).isEmpty()) {
                Map map = new HashMap();
                for (Iterator itr = ((HashMap) value.getFieldValue(RoadGuiMetafield.BIZTASK_PARAMS)).keySet().iterator(); itr.hasNext(); ) {
                  String paramId = (String) itr.next();
                  map.put(paramId, "");
                }
                ((ValueObject) bizTaskWidget.getDefaultValues()[count]).setFieldValue(RoadGuiMetafield.BIZTASK_PARAMS, map);
              }

            }
          }
        }
      }
    });
  }

  /**
   * Returns the parent widget itself when it implements the biz-task interface, otherwise casts
   * its native component; if neither is an IGateBizTaskVariformButtonWidget the cast throws
   * ClassCastException.
   */
  private IGateBizTaskVariformButtonWidget getBizTaskWidget() {
    if (getParentWidget() instanceof IGateBizTaskVariformButtonWidget) {
      return (IGateBizTaskVariformButtonWidget) getParentWidget();
    } else {
      return (IGateBizTaskVariformButtonWidget) getParentWidget().getNativeComponent();
    }

  }
}
