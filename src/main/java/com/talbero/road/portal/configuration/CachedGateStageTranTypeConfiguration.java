/*
 * Stores the settings of one gate stage for one transaction subtype, adding to the shared stage
 * configuration it extends. Boolean settings may be left unset, and their is-getters report an
 * unset value as false. Both appointment task lists merge the master system tasks for the subtype
 * and stage type with this stage's ON_SUBMIT tasks that pass a filter, in a TreeMap keyed by
 * display order.
 */
package com.talbero.road.portal.configuration;

import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CachedGateStageTranTypeConfiguration extends CachedGateStageBaseConfiguration {

  public CachedGateStageTranTypeConfiguration(CachedGateStage inStage, TranSubTypeEnum inSubType) {
    super(inStage);
    // The subtype is dereferenced by getSubTypeId, getSubTypeOrLeg and both appointment task
    // methods, so a null subtype makes each of them throw NullPointerException.
    _subType = inSubType;
  }

  /**
   * Get sub-type id.
   *
   * @return String
   */
  public String getSubTypeId() {
    return _subType.getKey();
  }

  public TranSubTypeEnum getSubType() {
    return _subType;
  }

  public boolean isAutoSubmit() {
    // A null Boolean here means the setting was never configured; returning it directly would
    // throw on unboxing, so it is mapped to false.
    return _isAutoSubmit != null ? _isAutoSubmit : false;
  }

  public boolean isProceedIfTrouble() {
    return _isProceedIfTrouble != null ? _isProceedIfTrouble : false;
  }

  public void setAutoSubmit(Boolean inIsAutoSubmit) {
    _isAutoSubmit = inIsAutoSubmit;
  }

  public void setProceedIfTrouble(Boolean inProceedIfTrouble) {
    _isProceedIfTrouble = inProceedIfTrouble;
  }

  /**
   * Sets whether inspection info is prepopulated.
   *
   * @param inIsPrepopulateInspInfo
   */
  public void setPrepopulateInspInfo(Boolean inIsPrepopulateInspInfo) {
    _isPrepopulateInspInfo = inIsPrepopulateInspInfo;
  }


  public boolean isPrepopulateInspInfo() {
    return _isPrepopulateInspInfo != null ? _isPrepopulateInspInfo : false;
  }

  public void setPollScaleInterval(Long inPollScaleInterval) {
    _pollScaleInterval = inPollScaleInterval;
  }

  public Long getPollScaleInterval() {
    return _pollScaleInterval;
  }

  public Integer getOrder() {
    return _order;
  }

  public void setOrder(Integer inOrder) {
    _order = inOrder;
  }

  public List<CachedGateTask> getAppointmentDisptachBizTasks() {

    // Keying by display order makes the result ascending by that order, and a stage task put later
    // replaces a system task with the same order value. For example, a system task at order 10 and
    // a stage task at order 10 leave only the stage task.
    Map<Integer, CachedGateTask> allTasks = new TreeMap<Integer, CachedGateTask>();
     //Adding System Pre tasks at first
    allTasks.putAll(GateTasksMasterConfiguration.getSystemTasks(_subType.getKey(), getStage().getStageType()));
    //Adding predefined BT (bizTasks) according to appointment-dispatch
    List<CachedGateTask> bizTasks = getTasks(GateTaskTimingEnum.ON_SUBMIT);
    for (CachedGateTask task : bizTasks) {
      // Only tasks flagged for dispatch are merged; this filter is the one difference from
      // getAppointmentBizTasks.
      if (task.isIncludedDispatch()) {
        allTasks.put(task.getDOrder(), task);
      }
    }

    List<CachedGateTask> allTasksList = new ArrayList<CachedGateTask>();
    allTasksList.addAll(allTasks.values());
    return allTasksList;
  }

  public List<CachedGateTask> getAppointmentBizTasks() {
    Map<Integer, CachedGateTask> allTasks = new TreeMap<Integer, CachedGateTask>();
    //Adding System Pre tasks at first
    allTasks.putAll(GateTasksMasterConfiguration.getSystemTasks(_subType.getKey(), getStage().getStageType()));
    //Adding predefined BT (bizTasks) according to appointment-include
    List<CachedGateTask> bizTasks = getTasks(GateTaskTimingEnum.ON_SUBMIT);
    for (CachedGateTask task : bizTasks) {
      if (task.isIncluded()) {
        allTasks.put(task.getDOrder(), task);
      }
    }
    List<CachedGateTask> allTasksList = new ArrayList<CachedGateTask>();
    allTasksList.addAll(allTasks.values());
    return allTasksList;
  }

  @Override
  public String getSubTypeOrLeg() {
    // The base class uses this subtype key to look up the master system tasks.
    return _subType.getKey();
  }

  /////////////////
  // Member variables
  /////////////////
  private TranSubTypeEnum              _subType;


  private Boolean                      _isAutoSubmit;
  private Boolean                      _isPrepopulateInspInfo;
  private Long                         _pollScaleInterval;
  private Boolean                      _isProceedIfTrouble;
  private Integer                      _order;
}
