/*
 * Builds a table of gate business-task rows from default values handed over by the form controller
 * that opened it, and lets the user edit the selected rows in place. createCustomModel reads those
 * rows, the appointment flag, the filter entity id and the parent widget from the controller, then
 * keeps them in fields for later calls. Each editing method walks the current selection and stamps
 * every row with the current time in the user's time zone and the user's id, then writes its own
 * setting. The appointment flag read from the controller also decides whether the dispatch include
 * and exclude actions are granted.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.presentation.ui.IGateBizTaskVariformButtonWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GateBizTasksSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * Set only from the controller's parentWidget attribute, so it stays null until
   * createCustomModel has found a controller.
   */
  private IGateBizTaskVariformButtonWidget _parentWidget;
  /**
   * Acts as a cache: once it holds at least one row, createCustomModel returns these rows without
   * consulting the controller again, so later changes to the controller's attributes are not seen.
   */
  private ValueHolder[] _defaultValues;
  /**
   * Stays false unless the controller supplies the flag.
   */
  private boolean _isForAppointment;
  private String _filterEntityId;

  @Nullable
  @SuppressWarnings("unchecked")
  public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    // A new list is built on every call, so having no rows gives an empty list rather than null.
    List<ValueHolder> bizTaskList= new ArrayList<ValueHolder>();
    if (_defaultValues != null && _defaultValues.length > 0){
      Collections.addAll(bizTaskList, _defaultValues);
    }else{
      FormController controller = (FormController)  getAttribute("sourceFormController");
      if (controller != null){
        _defaultValues = (ValueHolder[])controller.getAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId());
        _filterEntityId = (String) controller.getAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId());
        // The null check keeps the Boolean unboxing below from throwing NullPointerException when
        // the attribute is absent; in that case the flag keeps its earlier value.
        if (controller.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId()) != null) {
          _isForAppointment = (Boolean) controller.getAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId());
        }
        _parentWidget = (IGateBizTaskVariformButtonWidget)controller.getAttribute("parentWidget");
      }
      // If there is no controller or it supplies no rows, the result is empty and the next call
      // asks the controller again.
      if (_defaultValues != null && _defaultValues.length > 0){
        Collections.addAll(bizTaskList, _defaultValues);
      }
    }
    return bizTaskList;
  }

  @Override
  public boolean isGrantedBySecurity(final UserAction inAction) {
    // Only the two dispatch include and exclude actions depend on the appointment flag; every
    // other action falls back to the inherited security check.
    if (ArgoUserActions.ROD_INCLUDE_DISPATCH_BIZ_TASK.equals(inAction) ||
            ArgoUserActions.ROD_EXCLUDE_DISPATCH_BIZ_TASK.equals(inAction)) {
      return _isForAppointment;
    } else {
      return super.isGrantedBySecurity(inAction);
    }
  }

  public void includeTask(IncludeExcludeEnum inIncludeExclude){
    // A null or empty selection changes nothing. Each selected row must be a ValueObject, or the
    // cast below throws ClassCastException.
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        // The time is taken once per row, so rows edited in one call can carry slightly different
        // change times.
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        gateBizTaskVao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, inIncludeExclude);
        // BIZTASK_IS_INCLUDED is written back with its own current value, so the flag itself stays
        // as it was.
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED));
      }
    }
  }

  public void includeDispatchBizTask(IncludeExcludeEnum inIncludeExclude){
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        // Same stamping as includeTask, but the choice goes to the dispatch selection field, and
        // the dispatch flag is the one written back unchanged.
        gateBizTaskVao.setFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, inIncludeExclude);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED_DISPATCH,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED_DISPATCH));
      }
    }
  }

  public void setParamValues(Map inValueMap){
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        // The same map instance is stored on every selected row.
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_PARAMS, inValueMap);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED));
      }
    }
  }

  public void setFailureAction(Long inTruckActionGkey,String inTruckActionid){
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        // Both the gkey and the id are stored, and each call replaces both on every selected row.
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, inTruckActionGkey);
        gateBizTaskVao.setFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, inTruckActionid);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED));
      }
    }
  }

  public void setFilter(Long inFilterGkey,String inFilterId){
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        // As in setFailureAction, the filter gkey and filter id are always written as a pair.
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_FILTER, inFilterGkey);
        gateBizTaskVao.setFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID, inFilterId);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED));
      }
    }
  }

  public void setCustomCode(Object inCode){
    List<ValueHolder> selectedVaoList = getCurrentSelection();
    if (selectedVaoList != null && !selectedVaoList.isEmpty()){
      for (ValueHolder valueHolder : selectedVaoList) {
        ValueObject gateBizTaskVao = (ValueObject) valueHolder;
        final Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), getRequestContext().getUserContext().getTimeZone());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGED,timeNow);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CHANGER,getRequestContext().getUserContext().getUserId());
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_CUSTOM_CODE, inCode);
        gateBizTaskVao.setFieldValue(RoadField.BIZTASK_IS_INCLUDED,gateBizTaskVao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED));
      }
    }
  }

  public IGateBizTaskVariformButtonWidget getParentWidget() {
    // Null until createCustomModel has read a controller that supplies it.
    return _parentWidget;
  }

  public String getFilterEntityId() {
    return _filterEntityId;
  }

  public boolean isForAppointment() {
    return _isForAppointment;
  }


}
