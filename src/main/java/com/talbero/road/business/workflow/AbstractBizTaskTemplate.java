package com.talbero.road.business.workflow;

import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Task template following TemplateMethod pattern. Facilitates recording overridden errors so later the
 * entire transaction will be committed.
 */
public abstract class AbstractBizTaskTemplate {

  /**
   * Create a BizTaskTemplate.
   *
   * @param inBaseGateConfigHolder a parallel config holder so that it may create the correct template subclass.
   * @return the template
   */
  public static AbstractBizTaskTemplate create(BaseGateConfigHolder inBaseGateConfigHolder) {
    // The holder picks the concrete subclass, so the template always matches the holder that will
    // run it.
    return inBaseGateConfigHolder.createBizTaskTemplate();
  }

  /**
   * Protected- Only instances of appropriate subclass should be instantiated.
   */
  protected AbstractBizTaskTemplate(BaseGateConfigHolder inBaseGateConfigHolder) {
    _baseGateConfigHolder = inBaseGateConfigHolder;
  }

  /**
   * Task implementation to perform the task's function once task initialization has occurred, and
   * before task completion.
   *
   * @param inTask the task
   */
  protected abstract void execute(CachedGateTask inTask);


  /**
   * Template operation executing task initialization, execution and termination.
   *
   * @param inTask the task.
   * @return false if a filter indicated that it should not be executed.
   */
  public boolean executeTask(CachedGateTask inTask) {
    // Counted before the filter check, so skipped tasks still advance the number printed in the
    // task log.
    ++_taskCount;
    if (!_baseGateConfigHolder.matchesFilter(inTask.getQueryFilter())) {
      return false;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("executeTasks: Doing " + inTask);
    }
    initTaskExecution(inTask);
    executeBizTask(inTask);
    postTaskExecution(inTask);
    return true;
  }

  /**
   * A hook for some subclasses to do something before the task is executed.  Most do not need this.
   *
   * @param inTask the task
   */
  protected void preTaskExecution(CachedGateTask inTask) {
  }

  /**
   * Called if the task has failed and task errors are not overriding.
   *
   * @param inTask the task.
   */
  protected void onTaskFailure(CachedGateTask inTask) {
  }

  // ------------------------------------------------------------------------
  // PRIVATE

  // States for transition to next succeeding state

  private void initTaskExecution(CachedGateTask inTask) {
    // Taken before the pre hook, so the logged duration covers setup, execution and
    // post-processing.
    _taskStart = new Date(TimeUtils.getCurrentTimeMillis());
    preTaskExecution(inTask);

    // Parameters available to entire task
    _baseGateConfigHolder.addTaskParameters(inTask);
    // Saves the collector bound before any swap, so it can be put back after the task.
    _tranMc = RoadBizUtil.getMessageCollector();
    // Must follow the save above, or the original collector would be lost once a fresh one is
    // bound.
    replaceMessageCollectorIfTaskOverrideable(inTask);
    _baseGateConfigHolder.setGateTask(inTask);
  }

  private void postTaskExecution(CachedGateTask inTask) {
    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector mc = parms.getMessageCollector();
    // Counts SEVERE messages on the collector that was bound while the task ran, which may be the
    // fresh one.
    _errorCountAfterTask = RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE);
    if (_baseGateConfigHolder.getFailedTasks() != null) {
      Map<CachedGateTask, Boolean> failedTasks = _baseGateConfigHolder.getFailedTasks();
      if (taskHasErrors()) {
        // True marks a failure that may be overridden; false marks a failure with no override.
        if (isTaskOverrideable(inTask) || isTaskOverridden(inTask)) {
          // Rebinds the saved collector, so messages gathered in the per-task collector are no
          // longer in the bound one.
          parms.setMessageCollector(_tranMc); // warnings go to session, not tx
          failedTasks.put(inTask, true);
        }
        else {
          failedTasks.put(inTask, false); // indicate failed, overriding not chosen
        }
      }
    }
    else if (isTaskOverrideable(inTask)) {
      parms.setMessageCollector(_tranMc); // warnings go to session, not tx
    }

    // Recounted because the bound collector may have just been swapped back.
    _errorCountAfterTask = RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE);
    if (hasTaskFailed(inTask)) {
      onTaskFailure(inTask);
    }

    logTask(inTask);
    if (_baseGateConfigHolder.getFailedTasks() != null && !taskHasErrors() &&
            (isTaskOverrideable(inTask) || isTaskOverridden(inTask))) {
      parms.setMessageCollector(_tranMc); // warnings go to session, not tx
    }
  }

  private boolean isTaskOverridden(CachedGateTask inTask) {
    Map<CachedGateTask, Boolean> failedTasks = _baseGateConfigHolder.getFailedTasks();
    // The containsKey check keeps a missing key from unboxing a null Boolean.
    return failedTasks != null &&
            failedTasks.containsKey(inTask) &&
            failedTasks.get(inTask);
  }

  private void executeBizTask(CachedGateTask inTask) {
    // Counted after any collector swap, so with a fresh collector this baseline is zero.
    _errorCountBeforeTask = RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE);
    execute(inTask);
  }

  private boolean taskHasErrors() {
    // A task has errors only if the SEVERE count rose; warnings and info never count.
    return _errorCountAfterTask > _errorCountBeforeTask;
  }

  private boolean hasTaskFailed(CachedGateTask inTask) {
    // Overrideable tasks never trigger the failure hook, even when they raised errors.
    return !isTaskOverrideable(inTask) && taskHasErrors();
  }

  /**
   * Is this task overrideable.
   *
   * @param inTask the task
   * @return <code>TRUE</code> if this task is overrideable.
   */
  private boolean isTaskOverrideable(CachedGateTask inTask) {
    boolean isTaskOverrideable = isOverrideSelected() && inTask.isAllowedTaskOverride();
    if (_baseGateConfigHolder.getFailedTasks() != null) {
      // When a failed-task map exists, only tasks already recorded in it qualify.
      isTaskOverrideable = isTaskOverrideable && _baseGateConfigHolder.getFailedTasks().containsKey(inTask);
    }
    return isTaskOverrideable;
  }

  private void replaceMessageCollectorIfTaskOverrideable(CachedGateTask inTask) {
    // keep a separate messageCollector so we can later decide to refuse/throw the overriddable stuff
    if (isTaskOverrideable(inTask) || isTaskOverridden(inTask)) {
      final TransactionParms parms = TransactionParms.getBoundParms();
      parms.setMessageCollector(MessageCollectorFactory.createMessageCollector());
    }
  }

  /**
   * For tracking, log the completion times of tasks within a transaction
   *
   * @param inTask the task
   */
  private void logTask(CachedGateTask inTask) {
    long duration = TimeUtils.getCurrentTimeMillis() - _taskStart.getTime();
    MessageCollector mc = RoadBizUtil.getMessageCollector();
    if (taskHasErrors()) {
      // The first SEVERE message this task added sits at the old count; e.g. 2 before and 3 after
      // gives index 2.
      MetafieldUserMessage msg = (MetafieldUserMessage) mc.getMessages(MessageLevel.SEVERE).get(_errorCountBeforeTask);
      // Padding the id to 40 characters keeps the duration column aligned.
      LOGGER.info("Task " + _taskCount + " " + StringUtils.rightPad(inTask.getId(), 40) +
              "  " + duration + " ERROR " + msg.getMessageKey().getKey());
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("Task was: " + inTask.toStringExtended());
      }
    }
    else {
      LOGGER.info("Task " + _taskCount + " " + StringUtils.rightPad(inTask.getId(), 40) +
              "  " + duration);
    }
  }

  private boolean isOverrideSelected() {
    // A missing setting is read as false.
    return _baseGateConfigHolder.get(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS) != null ? (Boolean) _baseGateConfigHolder.get(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS) : Boolean.FALSE;
  }

  private MessageCollector _tranMc;
  private int _errorCountBeforeTask;
  private int _errorCountAfterTask;
  private Date _taskStart;
  private int _taskCount;
  private BaseGateConfigHolder _baseGateConfigHolder;
  private static final Logger LOGGER = Logger.getLogger(AbstractBizTaskTemplate.class);
}
