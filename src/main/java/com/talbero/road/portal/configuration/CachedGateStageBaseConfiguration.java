package com.talbero.road.portal.configuration;

import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration of one gate stage: routing ids and statuses, polling flags, UI fields, and tasks
 * grouped by timing. Subclasses supply the sub-type or leg used to look up system tasks.
 */
public abstract class CachedGateStageBaseConfiguration implements GateConfigurationConstants {

  public CachedGateStageBaseConfiguration(CachedGateStage inStage) {
    _stage = inStage;
  }

  /**
   * Get stage id.
   *
   * @return String
   */
  public String getId() {
    return _id;
  }

  /**
   * Tells whether this stage represents either in-gate or out-gate.
   *
   * @return
   */
  public boolean isGateStage() {
    return _stage.isInStage() || _stage.isOutStage();
  }

  /**
   * Returns the specified task in the specified timing. Note that this method will return just one task if
   * the task is one of the multiples of the specified task type.
   *
   * @param inTaskId
   * @param inTaskTiming
   * @return
   */
  @Nullable
  public CachedGateTask getTask(String inTaskId, GateTaskTimingEnum inTaskTiming) {
    CachedGateTask task = null;
    // The loop condition stops at the first match. Only the first letter of inTaskId is
    // upper-cased, so "print" matches "Print" but not "PRINT". A null inTaskId matches nothing and
    // yields null.
    for (Iterator<CachedGateTask> itr = getTasks(inTaskTiming).iterator(); itr.hasNext() && task == null;) {
      CachedGateTask checkTask = itr.next();
      if (checkTask.getId().equals(StringUtils.capitalize(inTaskId))) {
        // first match ends the search
        task = checkTask;
      }
    }
    return task;
  }

  /**
   * Returns all the multiples/mutators of the specified task-type with the executeAtTVLevel parameter enabled.
   *
   * @param inTaskId
   * @param inTaskTiming
   * @return
   */
  @Nullable
  public List<CachedGateTask> getTasks(String inTaskId, GateTaskTimingEnum inTaskTiming) {
    List tasks = new ArrayList();
    for (Iterator<CachedGateTask> task = getTasks(inTaskTiming).iterator(); task.hasNext(); ) {
      CachedGateTask checkTask = task.next();
      String paramValue = checkTask.getParameterValue("executeAtTVLevel");
      boolean printAtTv = false;
      if (paramValue!=null) {
        // Trimmed and lower-cased, so " YES " and "True" both count as enabled.
        paramValue = paramValue.trim().toLowerCase();
        // y, yes and true all count as enabled
        if ("y".equals(paramValue) || "yes".equals(paramValue) || "true".equals(paramValue)) {
          printAtTv = true;
        }
        // This is a substring test, so "Print" also matches ids such as "PrintTicket 2". Tasks
        // without the parameter are never returned. The result is always a list, empty when
        // nothing matches.
        if (checkTask.getId().contains(StringUtils.capitalize(inTaskId)) && printAtTv) {
          tasks.add(checkTask);
        }
      }
    }
    return tasks;
  }

  /**
   * Returns true if the specified task is configured to be performed for this stage of the specified timing.
   * Note that a true result is possible even if the task is one of multiples of the specified task type.
   *
   * @param inTaskId
   * @param inTaskTiming
   * @return
   */
  public boolean hasTask(String inTaskId, GateTaskTimingEnum inTaskTiming) {
    return getTask(inTaskId, inTaskTiming) != null;
  }

  /**
   * Returns all the tasks, for the specified timing, configured under this stage.
   *
   * @param inTaskTiming
   * @return
   */
  public List<CachedGateTask> getTasks(GateTaskTimingEnum inTaskTiming) {
    List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
    // A null timing collects every timing, in the order the timings were first put. An unknown
    // timing gives an empty list. Either way the list is new, so callers can change it without
    // touching the stored tasks.
    if (inTaskTiming == null) {
      for (List<CachedGateTask> tasksPerTiming : _tasks.values()) {
        tasks.addAll(tasksPerTiming);
      }
    } else if (_tasks.containsKey(inTaskTiming)) {
      tasks.addAll(_tasks.get(inTaskTiming));
    }

    return tasks;
  }

  /**
   * Returns all the tasks, for the specified timing, as of the specified type configured under this stage.
   *
   * @param inTaskTiming
   * @param inInstanceOfFilter
   * @return
   */
  public List<CachedGateTask> getTasks(GateTaskTimingEnum inTaskTiming, Class inInstanceOfFilter) {
    List tasks = new ArrayList();
    for (CachedGateTask task : getTasks(inTaskTiming)) {
      // inInstanceOfFilter must be non-null. Instances of subclasses of the filter type also pass.
      if (inInstanceOfFilter.isInstance(task)) {
        tasks.add(task);
      }
    }
    return tasks;
  }

  /**
   * Returns a list of UI field configs configured for this stage.
   *
   * @return
   */
  public List<CachedDynaFormField> getUIFields() {
    // Returns the stored list itself, so changes made by callers change this stage's fields.
    return _uiFields;
  }

  /**
   * Sets UI field config list for this stage.
   *
   * @param inUiFields
   */
  public void setUIFields(List<CachedDynaFormField> inUiFields) {
    _uiFields = inUiFields;
  }

  public CachedGateStage getStage() {
    return _stage;
  }

  public String getTroubleStatus() {
    return _troubleStatus;
  }

  public String getResolvedTroubleStatus() {
    return _resolvedTroubleStatus;
  }
  
  public String getResolvedTroubleStageId() {
    return _resolvedTroubleStageId;
  }
  

  public String getOkStatus() {
    return _okStatus;
  }

  public boolean isResolvedTroubleRequeued() {
    return _isResolvedTroubleRequeued;
  }


  /////////////////////////
  // Property modifiors
  /////////////////////////
  public void setId(String inId) {
    _id = inId;
  }

  public void setOkStatus(String inOkStatus) {
    _okStatus = inOkStatus;
  }

  public void setTroubleStatus(String inTroubleStatus) {
    _troubleStatus = inTroubleStatus;
  }

  public void setResolvedTroubleRequeued(String inResolvedTroubleRequeued) {
    _isResolvedTroubleRequeued = false;
    // Only "yes", in any case, enables this. "true" or "Y" leave it false, unlike the
    // executeAtTVLevel check. The reset to false keeps an earlier true from surviving a later call
    // with null or other text.
    if (StringUtils.isNotEmpty(inResolvedTroubleRequeued) && INTRUETEXT.equals(inResolvedTroubleRequeued.toUpperCase())) {
      _isResolvedTroubleRequeued = true;
    }
  }

  public void setNextStageId(String inNextStageId) {
    _nextStageId = inNextStageId;
  }

  public void setAddAllowed(Boolean inAddAllowed) {
    // Null is stored as false. Before any call the field is null, so getAddAllowed can return null
    // while isAddAllowed returns false.
    _addAllowed = Boolean.TRUE.equals(inAddAllowed);
  }

  public void setPollScale(Boolean inPollScale) {
    _pollScale = inPollScale;
  }

  public Boolean getPollScale() {
    return _pollScale;
  }

  public Boolean getAddAllowed() {
    return _addAllowed;
  }

  public boolean isAddAllowed() {
    return _addAllowed != null && _addAllowed;
  }

  public void setTroubleStageId(String inTroubleStageId) {
    _troubleStageId = inTroubleStageId;
  }

  public String getNextStageId() {
    return _nextStageId;
  }

  public String getTroubleStageId() {
    return _troubleStageId;
  }

  public void setResolvedTroubleStatus(String inResolvedTroubleStatus) {
    _resolvedTroubleStatus = inResolvedTroubleStatus;
  }
  public void setResolvedTroubleStageId(String inResolvedTroubleStageId) {
    _resolvedTroubleStageId = inResolvedTroubleStageId;
  }

  /**
   * Sets the task-list for a specified timing.
   *
   * @param inTasks
   * @param inTaskTiming
   */
  public void setTasks(Collection<CachedGateTask> inTasks, GateTaskTimingEnum inTaskTiming) {
    // Copies inTasks, so later changes to the caller's collection don't reach this stage. Replaces
    // any list already held for this timing.
    List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
    tasks.addAll(inTasks);
    _tasks.put(inTaskTiming, tasks);
  }

  /**
   * Injects a task-map with the specified timings as keys.
   *
   * @param inTaskMap
   */
  public void setAllTasks(Map<GateTaskTimingEnum, Set<CachedGateTask>> inTaskMap) {
    // Replaces the whole map, so timings missing from inTaskMap are dropped. Each set is copied in
    // its own iteration order.
    _tasks = new LinkedHashMap<GateTaskTimingEnum, List<CachedGateTask>>();
    for (Map.Entry<GateTaskTimingEnum, Set<CachedGateTask>> entry : inTaskMap.entrySet()) {
      List<CachedGateTask> tasks = new ArrayList<CachedGateTask>();
      tasks.addAll(entry.getValue());
      _tasks.put(entry.getKey(), tasks);
    }
  }

  public Boolean getPollNextTruck() {
    return _pollNextTruck;
  }

  public void setPollNextTruck(Boolean inPollNextTruck) {
    _pollNextTruck = inPollNextTruck;
  }

  public void setPollTruckInterval(Long inPollTruckInterval) {
    _pollTruckInterval = inPollTruckInterval;
  }

  public Long getPollTruckInterval() {
    return _pollTruckInterval;
  }

  public Boolean getAllowTransactionEdit(){
    // A null setting on the stage reads as false.
    return getStage().isTransactionEditAllowed() != null ? getStage().isTransactionEditAllowed() : false;
  }

  public Boolean getExchangeLaneAssignmentBooth() {
    return getStage().isExchangeLaneAssignmentBooth() != null ? getStage().isExchangeLaneAssignmentBooth() : false;
  }


  public boolean containsTask(String inCheckTaskId, GateTaskTimingEnum inTaskTiming) {
    boolean taskFound = false;

    // Case-insensitive. An id matches exactly, or as a prefix followed by a space: "check" matches
    // "Check 2" but not "Checkout". A null inCheckTaskId throws NullPointerException.
    String lcCheckTaskId = inCheckTaskId.toLowerCase();
    for (Iterator itr = getTasks(inTaskTiming).iterator(); itr.hasNext() && !taskFound; ) {
      CachedGateTask task = (CachedGateTask)itr.next();
      String lcTaskId = task.getId().toLowerCase();
      taskFound = lcTaskId.equals(lcCheckTaskId) || lcTaskId.startsWith(lcCheckTaskId + " ");
    }

    return taskFound;
  }

  public abstract String getSubTypeOrLeg();

  private Map getSystemTasks() {
    String subTypeOrLeg = getSubTypeOrLeg();
    // System tasks are looked up by sub-type or leg, plus the stage type derived from this stage's
    // leg.
    return GateTasksMasterConfiguration.getSystemTasks(subTypeOrLeg, CachedGateStage.getLeg2StageType(getStage().getLeg()));
  }

  private Map getSystemTasks(GateTaskTimingEnum inTiming) {
    Map systemTasks = getSystemTasks();

    // Keyed by DOrder, so the result is in ascending DOrder. Of two system tasks with the same
    // DOrder, the later one replaces the earlier. A null inTiming throws here.
    Map systemTasksWithTiming = new TreeMap<Integer, CachedGateTask>();

    Collection<CachedGateTask> tasks = systemTasks.values();
    for (CachedGateTask sysTask : tasks) {
      if (inTiming.equals(sysTask.getTiming())) {
        systemTasksWithTiming.put(sysTask.getDOrder(), sysTask);
      }
    }
    return systemTasksWithTiming;
  }

  public List<CachedGateTask> getAllTasks(GateTaskTimingEnum inTaskTiming) {
    List<CachedGateTask> allTasksList = new ArrayList<CachedGateTask>();
    // System tasks go in first. A configured task with the same DOrder then replaces the system
    // task. Example: system DOrder 10 and 20 plus configured 20 and 30 give 10, configured 20, 30.
    Map<Integer, CachedGateTask> allTasks = new TreeMap<Integer, CachedGateTask>();
    allTasks.putAll(getSystemTasks(inTaskTiming));
    List<CachedGateTask> tasks = getTasks(inTaskTiming);
    for (CachedGateTask task : tasks) {
      allTasks.put(task.getDOrder(), task);
    }
    allTasksList.addAll(allTasks.values());
    return allTasksList;
  }

  /////////////////
  // Constants
  /////////////////

  private static final String INTRUETEXT = "YES";

  ////////////////////////////////
  // Member variables
  ////////////////////////////////

  private List<CachedDynaFormField>               _uiFields   = new LinkedList<CachedDynaFormField>();
  private Map<GateTaskTimingEnum, List<CachedGateTask>> _tasks      = new LinkedHashMap<GateTaskTimingEnum, List<CachedGateTask>>();
  private String                                  _id;
  private String                                  _nextStageId;
  private String                                  _okStatus;
  private String                                  _troubleStageId;
  private String                                  _troubleStatus;
  private String                                  _resolvedTroubleStageId;
  private String                                  _resolvedTroubleStatus;
  private boolean                                 _isResolvedTroubleRequeued;
  private CachedGateStage                         _stage;
  private Boolean                                 _pollNextTruck;
  private Boolean                                 _addAllowed;
  private Long                                    _pollTruckInterval;
  private Boolean                                 _pollScale;


}
