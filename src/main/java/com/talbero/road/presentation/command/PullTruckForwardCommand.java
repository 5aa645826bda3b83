/*
 * Pulls the truck in the first selected gate lane forward and reports the outcome. The lane's
 * carrier visit decides the path: with none, a severe no-truck message is queued. Otherwise
 * GateLaneActionDelegate pulls the truck, the table is refreshed and, when the delegate returns no
 * messages, the visit's next stage is looked up through CarrierVisit and TruckVisitDetails to
 * build an info message. Whichever collector mc holds at the end is displayed once.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.GateLaneActionDelegate;

import java.io.Serializable;
import java.util.Map;

/*
  This command pulls the truck in the selected lane forward.
 */
public class PullTruckForwardCommand extends AbstractBaseCommand {

  @Override
  public Object execute(final Map<String, Object> inArguments) {
    // An empty selection does nothing and returns null.
    if (getSourceAsArray().length > 0) {
      Serializable laneGkey = getSourceAsArray()[0];

      MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]
              {ArgoField.LANE_ID, ArgoField.LANE_CARRIER_VISIT});
      ValueObject vao = FrameworkPresentationUtils.
              getEntityFieldValues("GateLane", laneGkey, fields, false);
      Serializable cvGkey = (Serializable) vao.getFieldValue(ArgoField.LANE_CARRIER_VISIT);
      String laneId = (String) vao.getFieldValue(ArgoField.LANE_ID);
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      // A null carrier visit on the lane is taken to mean no truck is in the lane; the lane id
      // fills the message.
      if (cvGkey == null) {
        mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, new Object[]{laneId});
      } else {
        GateLaneActionDelegate delegate = new GateLaneActionDelegate(laneGkey);
        mc = delegate.pullTruckForward(FrameworkPresentationUtils.getUserContext());
        // The table is refreshed right after the pull, whatever messages the pull returned, so the
        // grid shows the lane's new state.
        TableControllerHelper.refreshTableFromCommand(this);
        delegate.getFailureAction();
        // Only a collector with no messages at all counts as success; any message the delegate
        // returned, of any level, is shown as it is.
        if (mc.getMessageCount() == 0) {
          //display a message indicating that the truck is pulled forward.
          MetafieldIdList fieldCvd = new MetafieldIdList(new MetafieldId[]{ArgoField.CV_CVD});
          ValueObject vaoCv = FrameworkPresentationUtils.
                  getEntityFieldValues("CarrierVisit", cvGkey, fieldCvd, false);
          // The carrier visit's CV_CVD value is used as the TruckVisitDetails key from which the
          // next stage id is read.
          Long tvdtlsGkey = (Long) vaoCv.getFieldValue(ArgoField.CV_CVD);
          MetafieldIdList field = new MetafieldIdList(new MetafieldId[]{RoadField.TVDTLS_NEXT_STAGE_ID});
          vao = FrameworkPresentationUtils.
                  getEntityFieldValues("TruckVisitDetails", tvdtlsGkey, field, false);
          String nextStage = (String) vao.getFieldValue(RoadField.TVDTLS_NEXT_STAGE_ID);
          // A fresh collector is used so that the success message, with the next stage as its
          // parameter, is the only message shown.
          mc = new MessageCollectorImpl();
          mc.appendMessage(MessageLevel.INFO, RoadPropertyKeys.TRUCK_PULLED_FORWARD, null, new String[]{nextStage});
        }
      }
      // The no-truck, failure and success paths all end here, so the user gets one message display
      // labelled with LABEL_PULL_FORWARD.
      FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_PULL_FORWARD);
    }
    return null;
  }
}
