/*
 * Opens the fix-scans form in update mode for the scan set attached to the first selected lane. If
 * that lane has no scan set, it shows a severe message naming the lane instead. The scan set key
 * is looked up from the source list and the lane id is read only for that message. The form then
 * runs with the scan set as its source and the lane key under gateLaneGkey.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FixScanSetCommand extends AbstractBaseCommand {

    @Override
    public Object execute(Map<String, Object> inAttributes) {

        // With nothing selected the command does nothing.
        if (this.getSourceAsArray().length == 0) {
            return null;
        }

        // getSource must be an ArrayList for a scan set to be found; any other source gives null
        // and ends in the no-scan-details message.
        Long scanSetGkey = getScanSetGkeyForLane(this.getSource());
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{ArgoField.LANE_ID});
        // The lane id is read from the first selected key and is used only to fill the error
        // message.
        ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("Lane", getSourceAsArray()[0], fields, false);
        String laneId = (String) vao.getFieldValue(ArgoField.LANE_ID);

        List<Serializable> sourceKeys = new ArrayList<Serializable>();
        sourceKeys.add(scanSetGkey);
        VariformUiCommand innerCommand = new VariformUiCommand("ROD_FORM_FIX_SCANS");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Without a scan set there is nothing to fix, so the user is told and the form is never
        // opened.
        if (scanSetGkey == null) {
            mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_SCAN_DETAILS_FOR_LANE, null, new Object[]{laneId});
            FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.LABEL_FIX_SCANS, RoadPropertyKeys.LABEL_FIX_SCANS);
            return null;
        } else {
            // The form's source is the single scan set key, not the lane keys that were selected.
            innerCommand.setSource(sourceKeys);
            // Pass the lane source on to the form as gateLaneGkey
            if (inAttributes.containsKey("source")) {
                inAttributes.put("gateLaneGkey", inAttributes.get("source"));
                // The caller's map is changed in place, so after this call it holds gateLaneGkey
                // and no longer holds a "source" entry.
                inAttributes.remove("source");
            }
            inAttributes.put("formAction", FormAction.UPDATE);
            try {
                innerCommand.execute(inAttributes);
            } catch (Exception inException) {
                // Errors from the form are logged with their stack trace and are not shown to the
                // user.
                LOGGER.error(("Exception while executing FixScanSetCommand ") + inException.getLocalizedMessage(), inException);
            }
        }
        return null;
    }

    /**
     * Returns the scan set gkey of the first lane when the source is a non-empty ArrayList of Lane Gkeys, otherwise null.
     */
    private static Long getScanSetGkeyForLane(Object inLaneGkeys) {
        Long scanGkey = null;
        Serializable laneGkey = null;
        // A null or non-list argument, or an empty list, skips the lookup and returns null.
        if (inLaneGkeys instanceof ArrayList) {

            if (!(((ArrayList) inLaneGkeys).isEmpty())) {
                laneGkey = (Serializable) ((ArrayList) inLaneGkeys).get(0);
                // Only the first lane counts; its LANE_SCAN_SET field value is cast to Long, and a
                // lane with no scan set yields null.
                scanGkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("Lane",
                        laneGkey, ArgoField.LANE_SCAN_SET);
            }
        }
        return scanGkey;
    }

    private static final Logger LOGGER = Logger.getLogger(FixScanSetCommand.class);

}
