package com.talbero.external.road;

import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.IYardPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionContext;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a custom automated exchange lane selector extension.
 *
 */
public class AbstractTransactionExchangeLaneSelectorInterceptor extends AbstractExtensionCallback implements ETransactionExchangeLaneSelectorInterceptor {

  /**
   * Selects an exchange lane for the transaction.
   * <p/>
   * The default implementation walks the lanes of the exchange area in ascending assignment order and
   * selects the first active lane whose id ends with the row of the container's yard position.
   * If no lane matches, no lane is selected.
   *
   * @param inExchangeLaneSelectorContext - {@link ExchangeLaneSelectorExtensionContext}
   * @param inExchangeLaneSelectorResponse - {@link ExchangeLaneSelectorExtensionResponse}
   */
  public void executeExchangeLaneSelector(ExchangeLaneSelectorExtensionContext inExchangeLaneSelectorContext, ExchangeLaneSelectorExtensionResponse inExchangeLaneSelectorResponse) {


    // Stays null unless a matching lane is found. The response receives null when no yard or lane
    // matches.
    ExchangeLane selectedExchangeLane = null;
    Map map = inExchangeLaneSelectorContext.getParameters();
    // The parameters must hold these three keys, because their values are cast directly.
    Serializable yardGkey = (Serializable) map.get("YARD_GKEY");
    Yard theYard = Yard.hydrate(yardGkey);
    IYardPosition yardPosition = (IYardPosition) map.get("CNTR_YARD_POSITION");
    String exchangeAreaId = (String) map.get("EXCHANGE_AREA_ID");

    // A gkey that resolves to no yard skips the lane search entirely.
    if (theYard != null) {
      ExchangeArea theExchangeArea = ExchangeArea.findById(exchangeAreaId,theYard,null);
      // The yard position must be present whenever the yard resolves, because its row is read
      // here.
      String rowName = yardPosition.getRow();
      List<ExchangeLane> orderedExchangeLanes = theExchangeArea.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);
      for (ExchangeLane aLane : orderedExchangeLanes) {

        // This is a suffix match. For example, row "12" matches lane ids "L12" and "L112". The
        // first active match in ascending order wins.
        if (LifeCycleStateEnum.ACTIVE.equals(aLane.getLifeCycleState()) && aLane.getLaneId().endsWith(rowName)) {

          selectedExchangeLane = aLane;
          break;
        }

      }

    }
    inExchangeLaneSelectorResponse.setSelectedExchangeLane(selectedExchangeLane);

  }


  /**
   * Accumulates the [UserMessage] objects produced during the execution of the
   * Sample Task.
   *
   * @param inMessages List of {@link UserMessage}s to be accumulated.
   */
  public void addMessages(List<UserMessage> inMessages) {
    _messages.addAll(inMessages);
    for (int i = 0; i < inMessages.size() && !_hasError; i++) {
      UserMessage expMsg = inMessages.get(i);
      _hasError = MessageLevel.SEVERE.equals(expMsg.getSeverity());
    }
  }

  /**
   * Returns the accumulated messages as [UserMessage] objects.
   *
   * @return {@link java.util.List} of {@link UserMessage}s
   *         associated with the Sample Task.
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

  List<UserMessage> _messages = new ArrayList<UserMessage>();
  boolean _hasError = false;

}
