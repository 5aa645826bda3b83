/*
 * Retries auto gate for the truck in the first selected lane and reports the result. It reads the
 * lane's id, carrier visit, scan set and truck status to decide whether a truck is present. If one
 * is, GateLaneActionDelegate retries and the table is refreshed. A failure action of trouble desk
 * or exit replaces the delegate's messages with an info message. Whichever collector results is
 * displayed once at the end.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.presentation.GateLaneActionDelegate;

import java.io.Serializable;
import java.util.Map;

/**
 * This command retries auto gate for the truck in the selected lane.
 */
public class RetryAutoGateCommand extends AbstractBaseCommand {

  @Override
  public Object execute(final Map<String, Object> inArguments) {
    // An empty selection does nothing and returns null.
    if (getSourceAsArray().length > 0) {
      Serializable laneGkey = getSourceAsArray()[0];

      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      MetafieldIdList fields = new MetafieldIdList(
              new MetafieldId[]{ArgoField.LANE_ID, ArgoField.LANE_CARRIER_VISIT,
                      ArgoField.LANE_SCAN_SET, ArgoField.LANE_TRUCK_STATUS});
      ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("Lane", laneGkey, fields, false);
      Serializable tvdtlsGkey = (Serializable) vao.getFieldValue(ArgoField.LANE_CARRIER_VISIT);
      Serializable scanGkey = (Serializable) vao.getFieldValue(ArgoField.LANE_SCAN_SET);
      Serializable laneTruckStatus = (Serializable) vao.getFieldValue(ArgoField.LANE_TRUCK_STATUS);
      String laneId = (String) vao.getFieldValue(ArgoField.LANE_ID);

      boolean laneHasScans = scanGkey != null;
      // A known truck status decides the case: null status falls back to scans, so status null
      // with a scan set counts as occupied, while status EMPTY counts as empty even when scans
      // exist.
      boolean isLaneEmpty = laneTruckStatus != null ? LaneTruckStatusEnum.EMPTY.equals(laneTruckStatus) : !laneHasScans;
      // The lane is also treated as having no truck when it has neither a carrier visit nor a scan
      // set.
      if ((tvdtlsGkey == null && scanGkey == null) || isLaneEmpty) {
        mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_TRUCK_IN_LANE, null, new Object[]{laneId});
      } else {
        GateLaneActionDelegate delegate = new GateLaneActionDelegate(laneGkey);
        mc = delegate.retryAutoGate(FrameworkPresentationUtils.getUserContext());
        // The table is refreshed straight after the retry so that the lane's new state is shown
        // before any message.
        TableControllerHelper.refreshTableFromCommand(this);
        //if the truck was sent to trouble or to exit, display a message saying so.
        TruckActionEnum failureAction = TruckActionEnum.getEnum(delegate.getFailureAction());
        if (TruckActionEnum.TROUBLE_DESK.equals(failureAction)) {
          // The delegate's messages are discarded here; only the sent-to-trouble info message is
          // displayed.
          mc = getInfoMessage(RoadPropertyKeys.TRUCK_SENT_TO_TROUBLE, null);
        } else if (TruckActionEnum.EXIT.equals(failureAction)) {
          mc = getInfoMessage(RoadPropertyKeys.TRUCK_SENT_TO_EXIT, null);
        }
      }
      FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_RETRY_AUTOGATE);
    }
    return null;
  }

  /**
   * Builds a fresh collector holding one INFO message; null parameters become an empty array, so
   * the message always receives an array.
   */
  private static MessageCollector getInfoMessage(final PropertyKey inMsgKey, final String[] inParams) {
    MessageCollector mc = new MessageCollectorImpl();
    mc.appendMessage(MessageLevel.INFO, inMsgKey, null, inParams != null ? inParams : new String[]{});
    return mc;
  }
}
