package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps a built-in gate task. setInternalTask must be called before execute or executeInternal.
 */
public abstract class AbstractGateTaskInterceptor extends AbstractExtensionCallback implements EGateTaskInterceptor {

  public void preProcess(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.preProcess()");

  }

  public void execute(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.execute()");
    executeInternal(inWfCtx);
  }

  /**
   * Final, so a subclass that overrides execute can still run the built-in task exactly as this
   * base class does.
   */
  public final void executeInternal(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.executeInternal()");
    try {
      // Customizable tasks take a second argument, which is passed as null here.
      if (_internalTask instanceof ICustomizableGateTaskAdaptor){
        ((ICustomizableGateTaskAdaptor)_internalTask).execute(inWfCtx, null);
      }else{
        _internalTask.execute(inWfCtx);
      }
    } catch(BizViolation bve) {
      // A BizViolation is appended to the exception chain instead of thrown, so this method
      // returns normally.
      RoadBizUtil.appendExceptionChain(bve);
    }
  }


  public IGateTaskAdaptor getTask() {
    return _internalTask;
  }

  public void postProcessSuccess(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.postProcessSuccess()");
    postProcess(inWfCtx);
  }

  /**
   * Success and error both route to postProcess, so overriding postProcess alone covers both
   * outcomes.
   */
  public void postProcessError(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.postProcessError()");
    postProcess(inWfCtx);
  }

  public void postProcess(TransactionAndVisitHolder inWfCtx) {
    LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateTaskInterceptor.postProcess()");
  }


  public void setInternalTask(IGateTaskAdaptor inTask) {
    _internalTask = inTask;
  }
  /**
   * Accumulates the [UserMessage] objects produced during the execution of the
   * Task.
   *
   * @param inMessages
 * 		    List of {@link UserMessage}s to be accumulated.
   */
  public void addMessages(List<UserMessage> inMessages) {
    _messages.addAll(inMessages);
    // The loop stops at the first SEVERE message. Once set, _hasError stays true until
    // resetHasError, even if later batches hold no severe message.
    for (int i = 0; i < inMessages.size() && !_hasError; i++) {
      UserMessage expMsg = inMessages.get(i);
      _hasError = MessageLevel.SEVERE.equals(expMsg.getSeverity());
    }
  }

  /**
   * Returns the accumulated messages as [UserMessage] objects.
   *
   * @return  {@link java.util.List} of {@link UserMessage}s
   *	      associated with the Task.
   */
  public List<UserMessage> getMessages() {
    // Returns the live list, so callers also see messages added later.
    return _messages;
  }

  /**
   * Returns true if any of the messages associated with the
   * Task object have been designated as being severe.
   *
   * @return True if severe messages, False otherwise.
   */
  public boolean hasError() {
    return _hasError;
  }

  /**
   * Initializes the stored messages list to be empty.
   *
   * @return The new, empty messages list.
   */
  public List<UserMessage> resetMessages() {
    // Replaces the list instead of clearing it, so a list obtained earlier keeps its old messages.
    // This does not reset _hasError.
    _messages = new ArrayList<UserMessage>();
    return _messages;
  }

  /**
   * Initializes the _hasError variable.
   */
  public void resetHasError() {
    _hasError = false;
  }

  private List<UserMessage> _messages = new ArrayList<UserMessage>();
  private boolean _hasError = false;
  private static final Logger LOGGER = Logger.getLogger(AbstractGateTaskInterceptor.class);


  private IGateTaskAdaptor _internalTask;
}
