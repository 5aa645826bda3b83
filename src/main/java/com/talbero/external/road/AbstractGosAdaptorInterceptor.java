package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.extension.gos.GosAdaptorExtensionContext;
import com.talbero.road.extension.gos.GosAdaptorExtensionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Default GOS adaptor interceptor. It leaves the address unset and only offers message
 * accumulation for subclasses.
 */
public class AbstractGosAdaptorInterceptor extends AbstractExtensionCallback implements EGosAdaptorInterceptor {
  /**
   * Default implementation leaves the GOS address in the response unset.
   */
  @Override
  public void getGosAddress(GosAdaptorExtensionContext inContext, GosAdaptorExtensionResponse inExtensionResponse) {
  }
  /**
   * Accumulates the [UserMessage] objects produced during the execution of the
   * Sample Task.
   *
   * @param inMessages
   *            List of {@link UserMessage}s to be accumulated.
   */
  public void addMessages(List<UserMessage> inMessages) {
    _messages.addAll(inMessages);
    for (int i = 0; i < inMessages.size() && !_hasError; i++) {
      UserMessage expMsg = inMessages.get(i);
      // Once a SEVERE message is seen, the loop ends and _hasError stays true. This class has no
      // way to reset it.
      _hasError = MessageLevel.SEVERE.equals(expMsg.getSeverity());
    }
  }

  /**
   * Returns the accumulated messages as [UserMessage] objects.
   *
   * @return  {@link List} of {@link UserMessage}s
   *	      associated with the Sample Task.
   */
  public List<UserMessage> getMessages() {
    return _messages;
  }

  /**
   * Returns true if any of the messages associated with the Sample Task
   * object have been designated as being severe.
   *
   * @return True if severe messages, False otherwise.
   */
  public boolean hasError() {
    return _hasError;
  }
  /**
   * Package-private, so classes in this package can read or replace the list directly.
   */
  List<UserMessage> _messages = new ArrayList<UserMessage>();
  boolean _hasError = false;
}
